/*
 * A mutable record keyed by the user ID given at construction; every other field keeps its default
 * until a setter fills it. Only permissions, user type and the read-anno flag can be read back
 * singly, while toString joins every field into one bracketed line.
 */
package dradanix;

import java.io.Serializable;

/**
 * Personal data of a user as the server sends it (ANclient.getUserInfos).
 */
public class ANuserInfos implements Serializable
  {
  private String userID = null;
  private int permissions = -1;     // 1: Status aendern erlaubt, sonst nur ansehen
  private String email = "";
  private String company = "";
  private String logo = "";         // Pfad unter "temp", "" ohne Logo
  private int allowedTopics = 1;
  private boolean readAnno = true;  // Annotationen lesen
  private boolean deleteAnno = true;// Annotationen loeschen
  private String annoPerms = null;
  /**
   * Stays -1 until setUserType; the start servlet sends this value to the server when it reads the
   * topic lists.
   */
  private int userType = -1;
  private int colorMeasure = -1;

  public ANuserInfos(String userID)
    {
    this.userID = userID;
    }

  public void setPermissions(int permissions) { this.permissions = permissions; }
  /**
   * At login the servlet takes this value as the user's permissions instead of the checkPassword
   * result, so an unset -1 would pass through.
   */
  public int getPermissions() { return permissions; }
  public void setEMail(String email) { this.email = email; }
  public void setCompany(String company) { this.company = company; }
  public void setLogo(String logo) { this.logo = logo; }
  public void setAllowedTopics(int allowedTopics) { this.allowedTopics = allowedTopics; }
  public void setUserType(int userType) { this.userType = userType; }
  public int getUserType() { return userType; }
  public void setColorMeasure(int colorMeasure) { this.colorMeasure = colorMeasure; }

  /**
   * Sets all three anno fields together; a null annoPerms shows as "null" in toString.
   */
  public void setAnno(boolean readAnno, boolean deleteAnno, String annoPerms)
    {
    this.readAnno = readAnno;
    this.deleteAnno = deleteAnno;
    this.annoPerms = annoPerms;
    }

  public boolean getReadAnno() { return readAnno; }

  public String toString()
    {
    return "[" + userID + ": perm=" + permissions + " email=" + email + " company=" + company
      + " logo=" + logo + " allowedTopics=" + allowedTopics + " readAnno=" + readAnno
      + " deleteAnno=" + deleteAnno + " annoPerms=" + annoPerms + " userType=" + userType
      + " colorMeasure=" + colorMeasure + "]";
    }

  }
