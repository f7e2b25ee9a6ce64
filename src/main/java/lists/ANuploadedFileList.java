/*
 * Keeps a raw ArrayList of ANuploadedFileObject entries in name order and renders them as an HTML
 * table. The constructor copies a Vector into the list and sorts it by the chosen mode, setSortBy
 * re-sorts in place, and getVector copies the entries back out in their current order. Selection
 * is a flag on each entry: select flags the first entry whose name matches, selected returns the
 * first flagged entry, and deselectAll clears every flag. toHtml writes a localized heading, then
 * one table row per entry, each filled with the entry's own HTML.
 */
package lists;

import dradanix.Userdata;

import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import objects.ANuploadedFileObject;

public class ANuploadedFileList extends ArrayList {

	private static final String sectionN = "ANuploadedFileList";

	public static final int SORTBYNAME_A_Z = 0;
	public static final int SORTBYNAME_Z_A = 1;

	/**
	 * Current sort mode; any value other than the two constants makes sort() leave the order
	 * unchanged.
	 */
	private int sort = SORTBYNAME_A_Z;


	public ANuploadedFileList() {
	}

	/**
	 * A negative _sort keeps the A-Z default, and _u is not used. Entries from _v are appended and
	 * then the whole list is sorted once.
	 */
	public ANuploadedFileList(Userdata _u, Vector _v, int _sort) {
		super();
		if (_sort >= 0) sort = _sort;
		setVector(_v);
	}

	private String getMsg(String locale_str, String _key) {
		return LanguageBundle.getMsg(locale_str, sectionN, _key);
	}

	protected String getMsg(String locale_str, String section, String _key) {
		return LanguageBundle.getMsg(locale_str, section, _key);
	}

	//--------------------------------------------------------------

	static final Comparator cmpByNameAZ = new Comparator() {
		// Compares names char by char by UTF-16 code value, so uppercase sorts before lowercase
		// ("Zeta" before "alpha") and a name that is a prefix of the other sorts first ("ab"
		// before "abc"). Names must be non-null, because equals is called on n1.
		public int compare(Object o1, Object o2) {
			ANuploadedFileObject po1 = (ANuploadedFileObject)(o1);
			ANuploadedFileObject po2 = (ANuploadedFileObject)(o2);

			String n1 = po1.getName();
			String n2 = po2.getName();

			if (n1.equals(n2)) return 0;	// speedup
			int len1 = n1.length();
			int len2 = n2.length();
			int n = Math.min(len1, len2);
			for (int i = 0; i < n; i++) {
				char c1 = n1.charAt(i);
				char c2 = n2.charAt(i);
				if (c1 != c2) {
					return c1 - c2;
				}
			}
			return len1 - len2;
		}
	};

	/**
	 * Mirrors cmpByNameAZ with the operands swapped, so "abc" comes before "ab" and "alpha" before
	 * "Zeta".
	 */
	static final Comparator cmpByNameZA = new Comparator() {
		public int compare(Object o1, Object o2) {
			ANuploadedFileObject po1 = (ANuploadedFileObject)(o1);
			ANuploadedFileObject po2 = (ANuploadedFileObject)(o2);

			String n1 = po1.getName();
			String n2 = po2.getName();

			if (n1.equals(n2)) return 0;	// speedup
			int len1 = n1.length();
			int len2 = n2.length();
			int n = Math.min(len1, len2);
			for (int i = 0; i < n; i++) {
				char c1 = n1.charAt(i);
				char c2 = n2.charAt(i);
				if (c1 != c2) {
					return c2 - c1;
				}
			}
			return len2 - len1;
		}
	};

	/**
	 * sort the list by the current sort mode
	 */
	public void sort() {

		Comparator cmp = null;

		switch (sort) {

			case SORTBYNAME_A_Z:
				cmp = cmpByNameAZ;
				break;

			case SORTBYNAME_Z_A:
				cmp = cmpByNameZA;
				break;

			default:
				break;
		}

		// With an unknown mode cmp stays null and the list keeps its current order.
		if (cmp != null)
			Collections.sort(this, cmp);
	}

	/**
	 * Appends rather than replaces, so a second call keeps the earlier entries and re-sorts the
	 * combined list. A null _v throws.
	 */
	public void setVector(Vector _v) {
		for (int i = 0; i < _v.size(); i++) add(_v.elementAt(i));
		sort();
	}

	public Vector getVector() {
		Vector v = new Vector(size());
		for (Iterator it = iterator(); it.hasNext(); )
			v.add(it.next());
		return v;
	}

	/**
	 * Stores the mode without a range check and re-sorts at once.
	 */
	public void setSortBy(int _sort) {
		sort = _sort;
		sort();
	}

	public int getSortBy() {
		return sort;
	}

	//--------------------------------------------------------------
	public void select(String uploadedfilename) {
		// Flags only the first exact name match and leaves other entries' flags as they are, so
		// call deselectAll first to keep a single selection.
		for (int i=0; i<size(); i++) {
			ANuploadedFileObject obj = (ANuploadedFileObject)get(i);
			if (obj.getName().equals(uploadedfilename)) {
				obj.setSelected();
				return;
			}
		}
	}

	/**
	 * get currently selected uploaded file object
	 * @return ANuploadedFileObject obj
	 */
	public ANuploadedFileObject selected() {
		// Returns the first flagged entry in the current sort order, or null if none is flagged.
		for (int i=0; i<size(); i++) {
			ANuploadedFileObject obj = (ANuploadedFileObject)get(i);
			if (obj.getSelected()) return obj;
		}
		return null;
	}

	/**
	 * set all unselected
	 */
	public void deselectAll() {
		for (int i=0; i<size(); i++) {
			ANuploadedFileObject obj = (ANuploadedFileObject)get(i);
			if (obj != null) obj.setUnselected();
		}
	}

	//--------------------------------------------------------------
	//          public output
	//--------------------------------------------------------------

	protected String getHeaderString(String lang_str) {
		return getMsg(lang_str, "uploadedfiles");
	}

	//--------------------------------------------------------------

	/**
	 * generate HTML table row for given uploaded file
	 */
	private String getListItem (String lang_str,
	                            ANuploadedFileObject obj) {
		String s = "";

		s += "<TR class=\"topic-line\">\n";
		s += "  <TD align=\"center\">\n";
		// The cell holds the entry's own HTML for the given language.
		s += obj.toHtml(lang_str);
		s += "  </TD>\n";

		s += "</TR>\n";

		return s;
	}

	/**
	 * generate HTML text for all uploaded files from this list object
	 */
	public String toHtml(String lang_str) {
		// The heading text comes from getHeaderString, which subclasses may override. An empty
		// list still produces the heading and a table with an empty body.
		StringBuffer buf = new StringBuffer();

		//------------------------------------------------
		// print heading tag
		//------------------------------------------------

		buf.append("<h1>"+getHeaderString(lang_str)+":</h1>\n");

		//------------------------------------------------

		buf.append("<dl>\n");

		if (this != null) {

			buf.append("<TABLE class=\"topic-table\"");
			buf.append("      border=\"1\">\n");

			buf.append("<TBODY>\n");

			//print out all uploaded files

			for (int i = 0; i < size(); i++) {

				ANuploadedFileObject obj = (ANuploadedFileObject)get(i);

				//list single item (uploaded file)
				buf.append(getListItem(lang_str, obj));

			}// next i

			buf.append("</TBODY>\n");

			buf.append("</TABLE>\n");

		} // end if


		buf.append("</dl>\n");

		return buf.toString();
	}


}
