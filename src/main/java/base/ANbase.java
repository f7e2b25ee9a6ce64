/*
 * Static helpers for the web application: byte sizes as MB or GB text, relative time stamps, a
 * temp directory path, HTML/URL text encoding, and lookup of image or document files that may
 * exist under several extensions. Time output is formatted through LanguageBundle in the caller's
 * language, and file probing goes through DirAcces. The temp directory path is static state:
 * createTempDir sets it and getTempDir only reads it, so callers should run createTempDir once
 * before relying on getTempDir.
 */
package base;

import dradanix.Userdata;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

public class ANbase {
	private static final String sectionN = "ANbase";

	public static final String CUSTOMER_DIR = "/customer";

	/**
	 * Window within which a time stamp counts as recent and is shown as time only; 16 hours is
	 * 57600 seconds.
	 */
	private static final long SAME_DAY_IN_SECONDS = 16 * 60 * 60; // 16 Stunden

	public static final String TEMP_DIR_NAME = "temp";

	public static final String EMPTYSTRING = "";

	// Topic-Typen
	public static final int I2K_ORDER_TOPIC = 0;
	public static final int WORKFLOW_TOPIC = 1;
	public static final int TREEFOLDER_TOPIC = 2;

	// Ausgabe-Arten
	public static final int undefEdition = 0;
	public static final int standardEdition = 1;
	public static final int masterEdition = 2;
	public static final int variantEdition = 3;

	/**
	 * Returns true for any number not divisible by two, negatives included, since -3 % 2 is -1 and
	 * not 0.
	 */
	public static boolean odd(int num) {
		if (num % 2 == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static String mb(long inbytes) {

		// Integer division truncates to whole mebibytes. Up to 2048 MB the value stays in MB;
		// above that it is divided by 1024.0, so 3221225472 bytes gives 3072 MB and then "3.0 GB".
		long inMB = inbytes / 1048576;
		if (inMB > 2048) {
			return (inMB / 1024.0) + " GB";
		} else {
			return inMB + " MB";
		}
	}

	public static Date rightNow() {
		return new Date();
	}

	/**
	 * Takes seconds since the epoch. If now is still earlier than secs plus 16 hours, only the
	 * time is shown; otherwise date and time are shown. For example, a stamp at 09:00 read at
	 * 20:00 shows the time, but read at 02:00 the next day it shows both. Stamps in the future
	 * also count as recent.
	 */
	public static String getDateTime(String lang, long secs) {
		if (rightNow().before(new Date((secs + SAME_DAY_IN_SECONDS) * 1000))) {
			return LanguageBundle.getTime(lang, secs * 1000);
		} else {
			return LanguageBundle.getDateTime(lang, secs * 1000);
		}
	}
	
	/**
	 * Integer division drops the milliseconds before delegating, so sub-second parts are lost.
	 */
	public static String getDateTime(String lang, Date date) {
		return getDateTime(lang, date.getTime()/1000);
	}
	
	/**
	 * Uses the same 16-hour rule as getDateTime, but older stamps show only the date.
	 */
	public static String getDateOrTime(String lang, long secs) {
		if (rightNow().before(new Date((secs + SAME_DAY_IN_SECONDS) * 1000))) {
			return LanguageBundle.getTime(lang, secs * 1000);
		} else {
			return LanguageBundle.getDate(lang, secs * 1000);
		}
	}
	
	public static String getDateOrTime(String lang, Date date) {
		return getDateOrTime(lang, date.getTime()/1000);
	}

	/**
	 * Always shows date plus time with no recency check; secs is scaled to milliseconds.
	 */
	public static String getDateAndTime(String lang, long secs) {
		return LanguageBundle.getDateTime(lang, secs * 1000);
	}
	
	public static String getDateAndTime(String lang, Date date) {
		return getDateAndTime(lang, date.getTime()/1000);
	}

	/**
	 * Shared by createTempDir and getTempDir; stays "./" until createTempDir has run.
	 */
	private static String tempName = "./";
	public static String createTempDir(Userdata ud) {
		// Prefers a temp subfolder of the application root and creates it if missing. If creation
		// fails, the root itself is used and remembered.
		tempName = ud.getApplicationRootDir() + File.separator + TEMP_DIR_NAME;
		if(!DirAcces.dirExists(tempName)) {
			if(!DirAcces.mkDir(tempName)) {
				tempName = ud.getApplicationRootDir();
			}
		}
		
		return tempName;
	}
	
	public static String getTempDir() {
		return tempName;
	}
	
	public static boolean isHTMLorJSP(String name) {
		// The suffix is compared case-insensitively against dotted extensions, so "index.HTM"
		// counts; a name without a suffix is rejected early.
		String suffix = DirAcces.suffixOf(name);
		if(suffix.equals("")) {
			return false;
		}
		
		return (suffix.equalsIgnoreCase(".html") || suffix.equalsIgnoreCase(".jsp") || suffix.equalsIgnoreCase(".htm"));
	}

	/**
	 * encodeSpecCharsForHTML(String name)
	 * 
	 * @param String -
	 *            name
	 * @return String
	 */
	public static String encodeSpecCharsForHTML(String name) {
		if (name == null) {
			return name;
		}
		if (name.equals("")) {
			return name;
		}
		// Spaces are swapped for a placeholder first because URLEncoder turns spaces into "+". The
		// placeholder passes through encoding unchanged and is then replaced by %20: "a b&c"
		// becomes "a-__-b&c", then "a-__-b%26c", then "a%20b%26c".
		String tmpname = name.replace(" ", "-__-");
		try {
			tmpname = URLEncoder.encode(tmpname, "UTF-8");
		} catch (Exception e) {
			debug("got Exception" + e.getStackTrace());
		}
		tmpname = tmpname.replace("-__-", "%20");
		return tmpname;

	}

	/**
	 * decodeSpecCharsFromHTML(String name)
	 * 
	 * @param String -
	 *            name
	 * @return String
	 */
	public static String decodeSpecCharsFromHTML(String name) {
		String decodedname = name;
		try {
			// Reverses %XX escapes and also turns "+" into a space. On a malformed escape the
			// exception is swallowed and the input is returned as it was.
			decodedname = URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
		}
		return decodedname;
	}

	/**
	 * encodeString(String s)
	 * 
	 * encodes every character of s as a numeric HTML entity
	 * 
	 * @param String -
	 *            s
	 * @return String
	 */
	@SuppressWarnings("unused")
	public static String encodeString(String s) {
		String str = "";
		// One entity per Unicode code point, so non-ASCII characters keep their value.
		for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
			// For example, "Ab" yields "&#65;&#98;" and "é" yields "&#233;".
			str += "&#" + s.codePointAt(i) + ";";
		}
		return str;
	}
	/**
	 * checkForJPGorGIForPNG(String path,String defaultname)
	 * 
	 * checks wether default-file is .jpg .JPG .gif .GIF .png ..PNG
	 * 
	 * @param String -
	 *            path of the file
	 * @param String -
	 *            defaultname (with or without suffix)
	 * @return String - name with path or empty if not found
	 */
	public static String checkForJPGorGIForPNG(String path, String defaultname) {
		// The name is tried exactly as given first; only if that file is missing is its suffix
		// stripped and the image extensions probed.
		String fname = DirAcces.includePath(path, defaultname);
		if (DirAcces.fileExists(fname)) {
			return fname;
		}
        String name = DirAcces.stripAnySuffix(defaultname);
		fname = DirAcces.includePath(path, name);
		// Probe order is jpg, then png, then gif, with the lowercase spelling preferred within
		// each pair. For defaultname "logo.bmp" where only logo.PNG exists, the result is the path
		// plus "logo.PNG". If none exists, "" is returned.
		if(!DirAcces.fileExists(DirAcces.addSuffix(fname, ".jpg")) && !DirAcces.fileExists(DirAcces.addSuffix(fname, ".JPG"))) {
			if(!DirAcces.fileExists(DirAcces.addSuffix(fname, ".png")) && !DirAcces.fileExists(DirAcces.addSuffix(fname, ".PNG"))) {
				if(!DirAcces.fileExists(DirAcces.addSuffix(fname, ".gif")) && !DirAcces.fileExists(DirAcces.addSuffix(fname, ".GIF"))) {
					return "";
				} else {
					if(DirAcces.fileExists(DirAcces.addSuffix(fname, ".gif"))) {
						return DirAcces.addSuffix(fname, ".gif");
					} else {
						return DirAcces.addSuffix(fname, ".GIF");
					}
				}
			} else {
				if(DirAcces.fileExists(DirAcces.addSuffix(fname, ".png"))) {
					return DirAcces.addSuffix(fname, ".png");
				} else {
					return DirAcces.addSuffix(fname, ".PNG");
				}
			}
		} else {
			if(DirAcces.fileExists(DirAcces.addSuffix(fname, ".jpg"))) {
				return DirAcces.addSuffix(fname, ".jpg");
			} else {
				return DirAcces.addSuffix(fname, ".JPG");
			}
		}
	}
	
	/**
	 * checkForPDForHTML(String path,String defaultname)
	 * 
	 * checks wether default-file is .pdf .PDF .HTML .html
	 * 
	 * @param String -
	 *            path of the file
	 * @param String -
	 *            defaultname (with or without suffix)
	 * @return String - name with path or empty if not found
	 */
	public static String checkForPDForHTML(String path, String defaultname) {
		String fname = DirAcces.includePath(path, defaultname);
		if (DirAcces.fileExists(fname)) {
			return fname;
		}
		String name = DirAcces.stripAnySuffix(defaultname);
		fname = DirAcces.includePath(path, name);
		// Probes pdf before html, lowercase first within each pair; ".htm" is not tried, and ""
		// means no match.
		if(!DirAcces.fileExists(DirAcces.addSuffix(fname, ".pdf")) && !DirAcces.fileExists(DirAcces.addSuffix(fname, ".PDF"))) {
			if(!DirAcces.fileExists(DirAcces.addSuffix(fname, ".html")) && !DirAcces.fileExists(DirAcces.addSuffix(fname, ".HTML"))) {
				return "";
			} else {
				if(DirAcces.fileExists(DirAcces.addSuffix(fname, ".html"))) {
					return DirAcces.addSuffix(fname, ".html");
				} else {
					return DirAcces.addSuffix(fname, ".HTML");
				}
			}
		} else {
			if(DirAcces.fileExists(DirAcces.addSuffix(fname, ".pdf"))) {
				return DirAcces.addSuffix(fname, ".pdf");
			} else {
				return DirAcces.addSuffix(fname, ".PDF");
			}
		}
		
	}
	
    private static void debug(String msg) {
        // Prefixes the class name so these lines can be told apart in the shared console output.
        ANlogger.debug("ANbase: " + msg);
    }
}
