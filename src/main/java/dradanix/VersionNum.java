/*
 * Derives version strings from a source-control keyword string held in a static field, combined
 * with a fixed major version, and reads a release tag from a file on first request. All state is
 * static and shared by every caller. stripCVSversionString produces the revision part, which get,
 * getShort and getAsFloat each format differently. setPreVersion toggles a -PRE marker that
 * getShort appends.
 */
package dradanix;

import base.ANlogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

/** AC-Package Versionsnummer
  **/
public class VersionNum implements Serializable
  {
  private static final String sectionN = "VersionNum";
  private static final String AC_RELEASE_TAG_FILE = "ACReleaseTag"; // fuer releasing-zwecke
  private static String majorVersion = "2"; // im weiteren sinn
  private static boolean notReleasable = false; // no PRE-Version
  private static String version      = "$Id: VersionNum.java,v 1.164.2.2 2010-03-25 09:53:13 dev Exp $";
  private static VersionNum instance       = null;
  private static BufferedReader br = null;
  private static String acReleaseTag         = null;
  
  private VersionNum()
    {
    super();
    }
    
  private static String stripCVSversionString()
    {
    String[] splitted = null;
    // Keeps the text after the first comma and drops everything up to and including its first dot,
    // leaving the revision followed by the remaining space-separated keyword fields.
    String vStr = version; // immer lokale kopie
    
    splitted = vStr.split(",");
    vStr = splitted[1];

    splitted = vStr.split(".");
    vStr = vStr.substring(vStr.indexOf(".") +1);
    return vStr;
    }

  public static String get()
    {
    if (instance == null) instance = new VersionNum();
    return "$ V" + majorVersion+ "." + stripCVSversionString();
    }
    
  public static float getAsFloat()
    {
    if (instance == null) instance = new VersionNum();
    String[] splitted = stripCVSversionString().split(" "); // noch in die Einzelbestandteile zerlegen ...
    // a branch revision (164.2.2) counts by its first number only
    return Float.parseFloat(majorVersion + "." + splitted[0].split("\\.")[0]);
    }
    
  /** HTML-spezifisches branding **/
  public static String getShort(boolean html)
    {
    if (instance == null) instance = new VersionNum();
    String   preVer = "";
    // The marker is colored red only in the HTML form.
    if (notReleasable)
      {
      if (html)
        preVer = "<font color=\"red\">-PRE</font>";
      else
        preVer = "-PRE";
      }
    // Token 0 is the revision and token 1 the next keyword field, so the stripped string must
    // contain at least two space-separated fields.
    String[] splitted = stripCVSversionString().split(" "); // noch in die Einzelbestandteile zerlegen ...
    return "V" + majorVersion+ "." + splitted[0] + preVer + ", " + splitted[1];
    }
    
  public static String getShort()
    {
    // ohne HTML
    return getShort(false);
    }
    
  public static String getShortHTML()
    {
    // HTML-spezifisches branding
    return getShort(true);
    }
    
  /** releasing zwecken: liest den Release-Tag aus applRootDir */
  public static String getACReleaseTag(String applRootDir)
    {
    if (instance == null) instance = new VersionNum();
    // The file is read once; its first line is cached in acReleaseTag for all later calls,
    // whatever applRootDir they pass.
    if (acReleaseTag == null) // einmal lesen, dann beibehalten ...
      {
      try
        {
        if (br == null)
	  br = new BufferedReader(new FileReader(applRootDir+"/"+AC_RELEASE_TAG_FILE));
	    
    	if (br != null)
	  {
	  acReleaseTag = br.readLine();
	  ANlogger.debug("VersionNum: "+acReleaseTag);
	  br.close();
	  br = null;
	  }
        }
      catch (IOException e)
        {
        // IO-Fehler nur protokollieren
	ANlogger.debug("VersionNum: "+e.toString());
	// The exception text is cached instead, so this call returns an empty string, but later calls
	// return that text without trying the file again.
	acReleaseTag = e.toString();
        return ""; // beim ersten mal --> nichts
	}
      }
    return acReleaseTag;
    }
    
  public static void setPreVersion(boolean on)
    {
    notReleasable = on;
    }
    
  }
