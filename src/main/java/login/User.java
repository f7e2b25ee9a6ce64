/*
 * Holds one user's settings as plain fields with getters and setters: name, permission level,
 * language, and display preferences for page, file and topic lists. Integer constants define the
 * permission levels, list layouts, sort modes and topic display-name modes. The topic display-name
 * setting is stored as a single string of three mode names joined by "-". Static helpers split
 * that string and map names to mode numbers and back, and defaults fill any part that is missing
 * or unknown. Implements Serializable; every field is a primitive or a String.
 */
package login;

import java.io.Serializable;

public class User implements Serializable {

	//--------------------------------------------

	public static final int VIEW_PERMISSION = 0;
	/**
	 * Stored in permissions; toString prints any value other than VIEW_PERMISSION as EDIT.
	 */
	public static final int EDIT_PERMISSION = 1;

	public static final int LIST_AS_TEXT = 0;
	public static final int LIST_AS_ICON = 1;

	/**
	 * Upper bound that setIconPageListNrOfColumns applies.
	 */
	public static final int ICON_MAX_NUM_OF_COLUMNS = 5;

	/**
	 * Sort mode values for page, file and topic sorting. The numbering has a gap: SORTBYFORM_DOWN
	 * is 12 and 9 is unused, so compare against the constants rather than ranges.
	 */
	public static final int SORTBYSTATUS = 0;
	public static final int SORTBYPGNUM_UP = 1;
	public static final int SORTBYPGNUM_DOWN = 2;
	public static final int SORTBYDATE_YOUNGESTFIRST = 3;
	public static final int SORTBYDATE_OLDESTFIRST = 4;
	public static final int SORTBYNAME_A_Z = 5;
	public static final int SORTBYNAME_Z_A = 6;
	public static final int SORTBYFORM_UP = 7;
	public static final int SORTBYFORM_DOWN = 12;
	public static final int SORTBYSTATUS_INV = 8;
	// 9 free space!?
	public static final int SORTBYANNOSTATUS = 10;
	public static final int SORTBYANNOSTATUS_INV = 11;

	/**
	 * Numeric display modes, each paired with a name string below; nameToMode and modeToName
	 * convert between the two.
	 */
	public static final int DISPMODE_EMPTY = 0;
	public static final int DISPMODE_SHORTNAME = 1;
	public static final int DISPMODE_DESCRIPTION = 2;
	public static final int DISPMODE_NUMBER = 3;

	/**
	 * These names are the tokens written into dispnamemode, and none of them contains the "-"
	 * separator.
	 */
	public static final String DISPMODESTR_EMPTY = "<EMPTY>";
	public static final String DISPMODESTR_SHORTNAME = "SHORTNAME";
	public static final String DISPMODESTR_DESCRIPTION = "DESCRIPTION";
	public static final String DISPMODESTR_NUMBER = "NUMBER";


	private String name = "";

	private int permissions = 0;    // 0=Allow viewing of pages only, 1=Allow viewing and annotating pages

	//-----------------------------------------------------
	// last important settings (long-term attributes):
	//-----------------------------------------------------

	private String language = "<default>";

	/**
	 * All four counts start at -1 until a setter is called, and their setters store any value
	 * unchecked.
	 */
	private int pageListNrOfLines = -1;
	private int pageListNrOfColumns = -1;
	private int iconPageListNrOfLines = -1;
	private int iconPageListNrOfColumns = -1;
	/**
	 * Both list sortings start at SORTBYSTATUS.
	 */
	private int pageListSorting = SORTBYSTATUS;
	private int fileListSorting = SORTBYSTATUS;
	private int pageListType = LIST_AS_TEXT;
	private boolean openPDFinNewWindow = false;

	private boolean formsSeparated = false;

	private boolean commonProcessing = true;        // common processing

	private boolean iconPagesAsDouble = false;

	private String lastICCProfile = "";

	//-----------------------------------------------------
	// topic tree settings:
	//-----------------------------------------------------

	private int topicSorting = SORTBYSTATUS;

	/**
	 * Default is "SHORTNAME-DESCRIPTION-<EMPTY>", which decodes to modes 1, 2 and 0.
	 */
	private String dispnamemode = DISPMODESTR_SHORTNAME+"-"+DISPMODESTR_DESCRIPTION+"-"+DISPMODESTR_EMPTY;

	//-----------------------------------------------------
	// upload settings:
	//-----------------------------------------------------

	private int uploadmode = 0;

	//-----------------------------------------------------
	// JS style settings:
	//-----------------------------------------------------

	private boolean newstyleWithJS = false;


	//-----------------------------------------------------
	// tree width settings:
	//-----------------------------------------------------

	private int treewidth = 200;


	public User(String _name) {
		super();
		name = _name;
	}

	//-----------------------------------------------------

	public String getName() {
		return name;
	}

	//-----------------------------------------------------

	public void setPermissions(int p) {
		permissions = p;
	}

	public int getPermissions() {
		return permissions;
	}

	//-----------------------------------------------------

	public void setLanguage(String lang) {
		language = lang;
	}

	public String getLanguage() {
		return language;
	}


	//-----------------------------------------------------

	public void setPageListNrOfLines(int nr) {
		pageListNrOfLines = nr;
	}

	public int getPageListNrOfLines() {
		return pageListNrOfLines;
	}

	//-----------------------------------------------------

	public void setIconPageListNrOfLines(int nr) {
		iconPageListNrOfLines = nr;
	}

	public int getIconPageListNrOfLines() {
		return iconPageListNrOfLines;
	}

	//-----------------------------------------------------

	public void setPageListNrOfColumns(int nr) {
		pageListNrOfColumns = nr;
	}

	public int getPageListNrOfColumns() {
		return pageListNrOfColumns;
	}

	//-----------------------------------------------------

	public void setIconPageListNrOfColumns(int nr) {
		// Caps the column count at ICON_MAX_NUM_OF_COLUMNS, so 8 is stored as 5; values of 5 or
		// less, including zero and negatives, are stored unchanged.
		if (nr > ICON_MAX_NUM_OF_COLUMNS)
			iconPageListNrOfColumns = ICON_MAX_NUM_OF_COLUMNS;
		else
			iconPageListNrOfColumns = nr;
	}

	//-----------------------------------------------------

	public int getIconPageListNrOfColumns() {
		return iconPageListNrOfColumns;
	}

	//-----------------------------------------------------

	public void setPageListSorting(int sorting) {
		pageListSorting = sorting;
	}

	public int getPageListSorting() {
		return pageListSorting;
	}

	//-----------------------------------------------------

	public void setFileListSorting(int sorting) {
		fileListSorting = sorting;
	}

	public int getFileListSorting() {
		return fileListSorting;
	}

	//-----------------------------------------------------

	public void setPageListType(int typ) {
		pageListType = typ;
	}

	public int getPageListType() {
		return pageListType;
	}

	//-----------------------------------------------------

	public void setPDFinNewWindow(boolean switchOn) {
		openPDFinNewWindow = switchOn;
	}

	public boolean getPDFinNewWindow() {
		return openPDFinNewWindow;
	}

	//-------------------------------------------------------

	public void setCommonProcessing(boolean switchOn) {
		commonProcessing = switchOn;
	}

	public boolean getCommonProcessing() {
		return commonProcessing;
	}

	//-------------------------------------------------------

	public void setLastICCProfile(String lastProfile) {
		lastICCProfile = lastProfile;
	}

	public String getLastICCProfile() {
		return lastICCProfile;
	}
	
	//-------------------------------------------------------

	public void setNewStyleWithJS(boolean switchOn) {
		newstyleWithJS = switchOn;
	}

	public boolean getNewStyleWithJS() {
		return newstyleWithJS;
	}
	
	//-------------------------------------------------------

	public void setIconPagesAsDouble(boolean switchOn) {
		iconPagesAsDouble = switchOn;
	}

	public boolean getIconPagesAsDouble() {
		return iconPagesAsDouble;
	}

	//-------------------------------------------------------

	public void setFormsSeparated(boolean switchOn) {
		formsSeparated = switchOn;
	}

	public boolean getFormsSeparated() {
		return formsSeparated;
	}

	//-------------------------------------------------------

	public void setTopicSorting(int sort) {
		topicSorting = sort;
	}

	public int getTopicSorting() {
		return topicSorting;
	}

	public static int getTopicDispNameMode1(String dispnamemode) {
		// Reads the first "-" token; the default string yields "SHORTNAME", which maps to 1.
		// "-".split("-") gives an empty array, so that input falls back to SHORTNAME, and a null
		// argument throws.
		String[] s = dispnamemode.split("-");
		if (s != null && s.length > 0 && s[0] != null) {
			return nameToMode(s[0]);
		}
		return DISPMODE_SHORTNAME;
	}

	public static int getTopicDispNameMode2(String dispnamemode) {
		// Reads the second token. "NUMBER" alone has only one token, so it returns DESCRIPTION.
		String[] s = dispnamemode.split("-");
		if (s != null && s.length > 1 && s[1] != null) {
			return nameToMode(s[1]);
		}
		return DISPMODE_DESCRIPTION;
	}

	public static int getTopicDispNameMode3(String dispnamemode) {
		// Reads the third token. split drops trailing empty tokens, so "NUMBER-SHORTNAME-" has
		// only two tokens and this returns EMPTY.
		String[] s = dispnamemode.split("-");
		if (s != null && s.length > 2 && s[2] != null) {
			return nameToMode(s[2]);
		}
		return DISPMODE_EMPTY;
	}

	/**
	 * Matches exactly and is case-sensitive, so anything else, such as "shortname", maps to
	 * SHORTNAME. A null name throws.
	 */
	public static int nameToMode(String name) {
		if (name.equals(DISPMODESTR_EMPTY))
			return DISPMODE_EMPTY;
		if (name.equals(DISPMODESTR_SHORTNAME))
			return DISPMODE_SHORTNAME;
		if (name.equals(DISPMODESTR_DESCRIPTION))
			return DISPMODE_DESCRIPTION;
		if (name.equals(DISPMODESTR_NUMBER))
			return DISPMODE_NUMBER;
		return DISPMODE_SHORTNAME;
	}

	/**
	 * An unknown number maps to "SHORTNAME", the same fallback that nameToMode uses, so it reads
	 * back as mode 1.
	 */
	public static String modeToName(int mode) {
		String s = DISPMODESTR_SHORTNAME;
		switch (mode) {
			case DISPMODE_EMPTY:
				s = DISPMODESTR_EMPTY;
				break;
			case DISPMODE_SHORTNAME:
				s = DISPMODESTR_SHORTNAME;
				break;
			case DISPMODE_DESCRIPTION:
				s = DISPMODESTR_DESCRIPTION;
				break;
			case DISPMODE_NUMBER:
				s = DISPMODESTR_NUMBER;
				break;
			default:
				break;
		}
		return s;
	}

	/**
	 * Stores the string as given; the three getters later supply defaults for parts that are
	 * missing or unknown.
	 */
	public void setTopicDispNameMode(String modeStr) {
		dispnamemode = modeStr;
	}

	/**
	 * A negative mode keeps the current part, and for mode1 zero also keeps it, so EMPTY cannot be
	 * set as the first part here. From the default string, (3, -1, 0) gives
	 * "NUMBER-DESCRIPTION-<EMPTY>" and (0, 0, 0) gives "SHORTNAME-<EMPTY>-<EMPTY>".
	 */
	public void setTopicDispNameMode(int mode1, int mode2, int mode3) {
		if (mode1 <= 0)
			mode1 = getTopicDispNameMode1(dispnamemode);
		if (mode2 < 0)
			mode2 = getTopicDispNameMode2(dispnamemode);
		if (mode3 < 0)
			mode3 = getTopicDispNameMode3(dispnamemode);
		// The result always holds three known names, even when the previous string was set
		// unchecked through the String overload.
		dispnamemode = modeToName(mode1) + "-"
				+ modeToName(mode2) + "-"
				+ modeToName(mode3);
	}

	public String getTopicDispNameMode() {
		return dispnamemode;
	}

	//-------------------------------------------------------

	public void setTopicUploadMode(int mode) {
		uploadmode = mode;
	}

	public int getTopicUploadMode() {
		return uploadmode;
	}

	//-------------------------------------------------------

	public void setTreeWidth(int treewidth) {
		this.treewidth = treewidth;
	}

	public int getTreeWidth() {
		return treewidth;
	}

	//-------------------------------------------------------

	public String toString() {
		// Shows the text-list dimensions when pageListType is LIST_AS_TEXT and the icon dimensions
		// for any other value. A new User("guest") prints "guest VIEW-only lang=<default>
		// listTyp=TEXT [y=-1, x=-1] processing=COMMON".
		String s = "";
		s += name;
		if (permissions == VIEW_PERMISSION)
			s += " VIEW-only";
		else
			s += " EDIT";
		s += " lang=" + language;
		if (pageListType == LIST_AS_TEXT) {
			s += " listTyp=TEXT";
			s += " [y=" + pageListNrOfLines + ", x=" + pageListNrOfColumns + "]";
		} else {
			s += " listTyp=ICON";
			s += " [y=" + iconPageListNrOfLines + ", x=" + iconPageListNrOfColumns + "]";
		}
		if (commonProcessing)
			s += " processing=COMMON";
		else
			s += " processing=SEPARAT";
		return s;
	}
}
