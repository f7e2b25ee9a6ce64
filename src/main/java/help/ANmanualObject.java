package help;

import base.DirAcces;
import base.LanguageBundle;

/**
 * Ein Handbuch, beschrieben durch seinen Dateinamen im Ordner dirs[mode]:
 * "[<Nummer>_]<Sprachkuerzel>_<Anzeigename>.<Endung>", z.B. "01_de_Erste_Schritte.pdf"
 * (Nummer 1, German, "Erste Schritte"). Ohne Nummer ist sie -1 (sortiert ans Ende); ohne
 * bekanntes Sprachkuerzel oder Anzeigename ist getDisplayName() null (kein Handbuch).
 * Die ID ist "<Ordner>/<Dateiname>", der Pfad unterhalb von customer-manuals.
 */
public class ANmanualObject
{
	/** Ordnernamen, Index ist der Modus (ANmanual.MODE_COMMON ... MODE_WORKFLOW) */
	public static final String[] dirs = { "common", "production", "preprint", "workflow" };

	private String filename;
	private int mode;
	private int num = -1;
	private String lang = null;
	private String displayName = null;

	public ANmanualObject(String filename, int mode)
	{
		this.filename = filename;
		this.mode = mode;
		// "01_de_Erste_Schritte.pdf" gives parts ["01","de","Erste","Schritte"], which yields num
		// 1 and name "Erste Schritte".
		String[] parts = DirAcces.stripAnySuffix(filename).split("_");
		int i = 0;
		// A number is taken only from a first part made only of digits; otherwise that part is
		// read as the language code.
		if ( parts[0].matches("\\d+") )
			num = Integer.parseInt(parts[i++]);
		if ( i < parts.length )
			lang = LanguageBundle.convertToLang(parts[i++]);
		// An unknown language code leaves displayName null even when a name follows.
		if ( lang != null && i < parts.length ) {
			StringBuilder sb = new StringBuilder(parts[i++]);
			while ( i < parts.length )
				sb.append(' ').append(parts[i++]);
			// Keeps an empty first name part from becoming an empty display name.
			if ( sb.length() > 0 )
				displayName = sb.toString();
		}
	}

	public ANmanualObject copy()
	{
		// Parses the filename again instead of copying fields, so the copy always matches what the
		// constructor derives.
		return new ANmanualObject(filename, mode);
	}

	public int getMode()			{ return mode; }
	public String getLang()			{ return lang; }
	public int getNum()				{ return num; }
	/**
	 * mode must be a valid index into dirs (0..3).
	 */
	public String getId()			{ return dirs[mode] + "/" + filename; }
	public String getDisplayName()	{ return displayName; }

	public String toString()
	{
		return getId() + " [" + num + ", " + lang + "] " + displayName;
	}
}
