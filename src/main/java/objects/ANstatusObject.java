package objects;

import dradanix.ANstatusType;

import java.io.Serializable;

/**
 * Description of one status value: display name (or message id), colour "#rrggbb" or
 * "rgb(...)", icon, menu position and sort number (count).
 */
public class ANstatusObject implements Serializable
{
  private int id = -1;
  private String dispName = "";       // leer: Text ueber msgID aus dem Sprachkatalog
  private String msgID = "";
  private String color = null;        // null: keine Farbe vom Server
  private String iconname = "";
  private int posInMenu = -1;         // -1: keine Menue-Position
  /**
   * Objects built with the empty constructor take their default selectability from ANstatusType.
   */
  private boolean selectable = ANstatusType.SELECTABLE;
  private int count = -1;             // Sortierzahl (Registrierungs-Reihenfolge im Typ)
  private boolean unused = false;

  /** leere Beschreibung, vom Client mit den Server-Daten gefuellt */
  public ANstatusObject()
  {
  }

  /** Eintrag eines ANstatusType; ohne Farbe gilt die Default-Farbe */
  public ANstatusObject(int id, String color, String msgID, boolean selectable, int count, String iconname)
  {
    this.id = id;
    // A null or "" colour becomes DEFAULT_COLOR, so objects built here always have a colour. Only
    // setColor can make it null.
    this.color = (color == null || color.equals("")) ? ANstatusType.DEFAULT_COLOR : color;
    this.msgID = msgID;
    this.selectable = selectable;
    this.count = count;
    this.iconname = iconname;
  }

  /** z.B. (255, 0, 16) gibt "#ff0010" */
  public static String colorIntToStr(int red, int green, int blue)
  {
    // %02x pads each part to two lower-case hex digits, e.g. 5 gives "05". Values above 255 give
    // more than two digits.
    return String.format("#%02x%02x%02x", red, green, blue);
  }

  public int getId() { return id; }
  public void setId(int id) { this.id = id; }

  public String getDispName() { return dispName; }
  public void setDispName(String dispName) { this.dispName = dispName; }

  public String getMsgID() { return msgID; }

  public String getColor() { return color; }
  public void setColor(String color) { this.color = color; }

  /** ein negativer Anteil (Server ohne Farbe) setzt keine Farbe (null) */
  public void setColor(int red, int green, int blue)
  {
    // A single negative part means no colour, e.g. (255, -1, 0) gives null.
    if (red > -1 && green > -1 && blue > -1)
      color = colorIntToStr(red, green, blue);
    else
      color = null;
  }

  public String getIconname() { return iconname; }
  public void setIconname(String iconname) { this.iconname = iconname; }

  public int getPosInMenu() { return posInMenu; }
  public void setPosInMenu(int posInMenu) { this.posInMenu = posInMenu; }

  public boolean getSelectable() { return selectable; }

  public int getCount() { return count; }

  /** nicht verwendete Status erscheinen in keinem Menue */
  public void setUnused() { unused = true; }
  public boolean unused() { return unused; }
}
