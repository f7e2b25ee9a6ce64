/*
 * Holds topic objects as a sortable list and renders them as an HTML table whose optional columns
 * depend on what the topics contain. Elements arrive through setVector, which appends them and
 * calls sort(); sort() picks one of seven comparators from the current sort field. setSortBy and
 * setDispNameMode change the shared sort and dispnamemode fields and re-sort at once, because the
 * name comparators read dispnamemode for their keys. toHtml first scans the whole list with the
 * has and oneHasDifferent predicates to choose columns. It then passes the same flags to the
 * header builder and to every row, so cells line up. The select, selected and deselectAll methods
 * work through each topic's own selection flag.
 */
package lists;

import dradanix.ANglobalEnv;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import login.User;

import objects.ANtopicObject;

/**
 * This class is for getting the list of all topics. It will return the list in
 * a vector format (vector of ANtopicObject).
 *
 */
public class ANtopicList
    extends ArrayList {

  /**
   * Serves both as the prefix of every debug message and as the language-bundle section for the
   * two-argument getMsg.
   */
  private static final String sectionN = "ANtopicList";


  // sort modes
  public static final int SORTBYNAME_A_Z = 0;
  /**
   * Each sort constant is a case in sort(); a value outside 0 to 6 matches no case, so sort()
   * leaves the order unchanged.
   */
  public static final int SORTBYNAME_Z_A = 1;
  public static final int SORTBYCOMPANY_A_Z = 2;
  public static final int SORTBYCOMPANY_Z_A = 3;
  public static final int SORTBYSERVER_A_Z = 4;
  public static final int SORTBYSERVER_Z_A = 5;
  public static final int SORTBYMASTER = 6;
  /**
   * Default mode; the three-argument constructor keeps it when given a negative sort value.
   */
  private int sort = SORTBYNAME_A_Z;
  /**
   * This list's display-name mode, read by its name comparators and its display names.
   */
  private String dispnamemode = "";

  /**
   * Stays -1 until a constructor sets it; getDispName and toHtml compare it against ANbase
   * topic-type constants to pick labels and headings.
   */
  private int listtype = -1;
  /**
   * When null, toHtml takes the heading from the language bundle instead of using this text.
   */
  private String listname = null;

  private static void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }

  /**
   * Looks msgID up in this class's own bundle section; the three-argument form lets a caller name
   * another section.
   */
  protected String getMsg(String lang, String msgID) {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }

  protected String getMsg(String lang, String mysection, String msgID) {
    return LanguageBundle.getMsg(lang, mysection, msgID);
  }

  /*******************************************************************
   *  sort
   *******************************************************************/
  /**
   * define the compare functions to use with sort
   */
  final Comparator cmpByNameAZ = new Comparator() {
    // Compares lowercased sort keys one char at a time, giving the same order as String.compareTo
    // on them. Example: "abc" vs "abd" returns 'c'-'d' = -1; "ab" vs "abc" has no differing char
    // in the first 2, so it returns 2-3 = -1 and the shorter key comes first.
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      // getSortName reads this list's dispnamemode.
      String n1 = getSortName(dispnamemode, po1).toLowerCase();
      String n2 = getSortName(dispnamemode, po2).toLowerCase();

      // Equal keys return 0, so the stable Collections.sort keeps such topics in their previous
      // relative order.
      if (n1.equals(n2)) {
        return 0;
      } else {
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
    }
  };

  /**
   * Mirror of the A to Z comparator with operands swapped: "abd" sorts before "abc", and "abc"
   * before "ab".
   */
  final Comparator cmpByNameZA = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      String n1 = getSortName(dispnamemode, po1).toLowerCase();
      String n2 = getSortName(dispnamemode, po2).toLowerCase();

      if (n1.equals(n2)) {
        return 0;
      } else {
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
    }
  };

  /**
   * Orders by lowercased company name, and a null name counts as empty, so such topics come first.
   * Topics with equal company names fall back to the name A to Z order.
   */
  final Comparator cmpByCompanyAZ = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      // A topic without a company name sorts as one with an empty name.
      String n1 = (po1.getCompanyName() == null ? "" : po1.getCompanyName()).toLowerCase();
      String n2 = (po2.getCompanyName() == null ? "" : po2.getCompanyName()).toLowerCase();

      if (n1.equals(n2)) {
        return cmpByNameAZ.compare(o1, o2);
      } else {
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
    }
  };

  /**
   * Reverses the company order, but ties still fall back to name A to Z rather than Z to A.
   */
  final Comparator cmpByCompanyZA = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      String n1 = (po1.getCompanyName() == null ? "" : po1.getCompanyName()).toLowerCase();
      String n2 = (po2.getCompanyName() == null ? "" : po2.getCompanyName()).toLowerCase();

      if (n1.equals(n2)) {
        return cmpByNameAZ.compare(o1, o2);
      } else {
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
    }
  };

  /**
   * Server-name keys are lowercased without a null check, so a topic whose getServerName returns
   * null throws NullPointerException here. Equal servers fall back to name A to Z.
   */
  final Comparator cmpByServerAZ = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      String n1 = po1.getServerName().toLowerCase();
      String n2 = po2.getServerName().toLowerCase();

      if (n1.equals(n2)) {
        return cmpByNameAZ.compare(o1, o2);
      } else {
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
    }
  };

  /**
   * Reverse server order; ties are broken by name A to Z.
   */
  final Comparator cmpByServerZA = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      String n1 = po1.getServerName().toLowerCase();
      String n2 = po2.getServerName().toLowerCase();

      if (n1.equals(n2)) {
        return cmpByNameAZ.compare(o1, o2);
      } else {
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
    }
  };

  /**
   * Static and independent of dispnamemode: compares raw names case-sensitively, after prefixing
   * each variant with its master name. Example: variant "B" of master "A" gets key "A B". It
   * follows "A", being longer with the same first char, and precedes "AB", since ' ' (32) is less
   * than 'B' (66).
   */
  final static Comparator cmpByMaster = new Comparator() {
    public int compare(Object o1, Object o2) {
      ANtopicObject po1 = (ANtopicObject) o1;
      ANtopicObject po2 = (ANtopicObject) o2;
      String n1 = po1.getName();
      String n2 = po2.getName();

      // variants are prefixed with their master name so they sort next to it
      if (po1.getTopicType() == ANbase.I2K_ORDER_TOPIC) {
        String m1 = po1.getMasterName();
        // Only order topics with a type above 0 and a non-empty master name get the prefix; all
        // others compare by plain name.
        if ( (po1.getType() > 0) && (m1 != null) && !m1.equals("")) {
          n1 = m1 + " " + n1;
        }
      }
      if (po2.getTopicType() == ANbase.I2K_ORDER_TOPIC) {
        String m2 = po2.getMasterName();
        if ( (po2.getType() > 0) && (m2 != null) && !m2.equals("")) {
          n2 = m2 + " " + n2;
        }
      }

      if (n1.equals(n2)) {
        return 0;
      } else {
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
    }
  };

  /**
   * Chooses the comparator from the current sort field; an unrecognised value leaves cmp null and
   * the list untouched.
   */
  public void sort() {
    Comparator cmp = null;

    switch (sort) {
      case ANtopicList.SORTBYNAME_A_Z:
        cmp = cmpByNameAZ;
        break;
      case ANtopicList.SORTBYNAME_Z_A:
        cmp = cmpByNameZA;
        break;
      case ANtopicList.SORTBYCOMPANY_A_Z:
        cmp = cmpByCompanyAZ;
        break;
      case ANtopicList.SORTBYCOMPANY_Z_A:
        cmp = cmpByCompanyZA;
        break;
      case ANtopicList.SORTBYSERVER_A_Z:
        cmp = cmpByServerAZ;
        break;
      case ANtopicList.SORTBYSERVER_Z_A:
        cmp = cmpByServerZA;
        break;
      case ANtopicList.SORTBYMASTER:
        cmp = cmpByMaster;
        break;
    }
    if (cmp != null) {
      // Sorts this list in place; Collections.sort is stable, so topics that compare equal keep
      // their order.
      Collections.sort(this, cmp);
    }
  }

  /*******************************************************************
   *  set/get member vector
   *******************************************************************/
  /**
   * set the member vector (and sort it)
   */
  public void setVector(Vector v) {
    // Appends to whatever the list already holds rather than replacing it, then re-sorts every
    // element together. A null vector throws on v.size().
    for (int i = 0; i < v.size(); i++) {
      add(v.elementAt(i));
    }
    sort();
  }

  /**
   * returns the member vector
   */
  public Vector getVector() {
    // The new Vector is presized to the list size and receives the same element references in the
    // current sorted order.
    Vector v = new Vector(size());

    Iterator it = iterator();
    while (it.hasNext()) {
      v.add(it.next());
    }
    return v;
  }

  /*******************************************************************
   *  constructors
   *******************************************************************/
  /**
   * creates a new instance
   */
  public ANtopicList(int type, String listname) {
    // Leaves the list empty and the sort mode at its default; nothing is sorted until elements are
    // added through setVector.
    listtype = type;
    this.listname = listname;
  }

  /**
   * creates a new instance, sets the member vector and sorts it
   */
  public ANtopicList(int type, Vector v, int sort) {
    listtype = type;
    listname = null;
    // A negative value keeps the default name A to Z mode.
    if (sort >= 0) {
      this.sort = sort;
    }
    // Runs after the sort mode is set, so the first ordering already uses the requested mode.
    setVector(v);
  }

  /*******************************************************************
   *  set/get sort mode
   *******************************************************************/
  public void setSortBy(int sort) {
    // Re-sorts immediately; an unknown mode is stored but leaves the current order as it was.
    this.sort = sort;
    sort();
  }

  public int getSortBy() {
    return sort;
  }

  /*******************************************************************
   *  set/get display name mode
   *******************************************************************/
  public void setDispNameMode(String modestr) {
    // Sets the mode of this list's sort keys and display names, then re-sorts it.
    dispnamemode = modestr;
    // Needed because cmpByNameAZ and cmpByNameZA build their keys from dispnamemode, so the old
    // order may no longer match.
    sort();
  }

  public String getDispNameMode() {
    return dispnamemode;
  }

  /*******************************************************************
   *  get special display name mode
   *******************************************************************/
  private static String getNameFromMode(ANtopicObject obj, int mode) {
    // Maps one display-mode code to a field of the topic; an unrecognised code and DISPMODE_EMPTY
    // both give an empty string.
    if (mode == User.DISPMODE_EMPTY) {
      return "";
    } else if (mode == User.DISPMODE_SHORTNAME) {
      return obj.getName();
    } else if (mode == User.DISPMODE_DESCRIPTION) {
      return obj.getDesc();
    } else if (mode == User.DISPMODE_NUMBER) {
      return obj.getNumber();
    } else {
      return "";
    }
  }

  /**
   * Builds a label from up to three mode-selected fields joined by ":" and skips an empty second
   * or third part. Example: short name "X1" and description "Foo" with an empty third mode give
   * "X1:Foo". If only the first part is empty and the second is "Foo", the result is ":Foo".
   */
  private String getDispName(ANtopicObject obj) {
    String s = "";

    // Tree-folder lists and lists without a display-name mode always use the topic's default HTML.
    if ( (listtype == ANbase.TREEFOLDER_TOPIC) ||
        (dispnamemode == null) ||
        dispnamemode.equals("")) {
      return obj.toHtml();
    }
    String dname = getNameFromMode(obj, User.getTopicDispNameMode1(dispnamemode));
    s = getNameFromMode(obj, User.getTopicDispNameMode2(dispnamemode));
    if ( (s != null) && !s.equals("")) {
      dname += (":" + s);
    }
    s = getNameFromMode(obj, User.getTopicDispNameMode3(dispnamemode));
    if ( (s != null) && !s.equals("")) {
      dname += (":" + s);
    }
    // If every part came out empty, the topic's default HTML is used instead of an empty label.
    if ( (dname != null) && !dname.equals("")) {
      return obj.toHtml(dname);
    }
    return obj.toHtml();
  }

  /**
   * Builds the same colon-joined key as getDispName, but as plain text for the name comparators.
   * It tests the topic's own type rather than listtype, and falls back to getName when the key is
   * empty.
   */
  private static String getSortName(String modestr, ANtopicObject obj) {

    if ( (obj.getTopicType() == ANbase.TREEFOLDER_TOPIC) ||
        (modestr == null) || modestr.equals("")) {
      return obj.getName();
    }
    String dname = getNameFromMode(obj, User.getTopicDispNameMode1(modestr));
    String s = getNameFromMode(obj, User.getTopicDispNameMode2(modestr));
    if ( (s != null) && !s.equals("")) {
      dname += (":" + s);
    }
    s = getNameFromMode(obj, User.getTopicDispNameMode3(modestr));
    if ( (s != null) && !s.equals("")) {
      dname += (":" + s);
    }
    if ( (dname != null) && !dname.equals("")) {
      return dname;
    }
    return obj.getName();
  }

  /*******************************************************************
   *  select
   *******************************************************************/
  /**
   * selects the specified Topic object in the list
   */
  public void select(String ordername) {
    // Marks only the first topic whose name equals ordername exactly, case-sensitively. Other
    // topics keep their selection state, and no match changes nothing.
    ANtopicObject obj = null;

    for (int i = 0; i < size(); i++) {
      obj = (ANtopicObject) get(i);
      if (obj.getName().equals(ordername)) {
        obj.setSelected();
        return;
      }
    }
  }

  /*******************************************************************
   *  selected
   *******************************************************************/
  /**
   * returns selected Topic object
   */
  public ANtopicObject selected() {
    // Returns the first selected topic in the current sort order, or null if none is selected.
    ANtopicObject obj = null;

    for (int i = 0; i < size(); i++) {
      obj = (ANtopicObject) get(i);
      if (obj.getSelected()) {
        return obj;
      }
    }
    return null;
  }

  /* deselect */
  /**
   * serves for deselecting all Topic objects in the list
   */
  public void deselectAll() {
    ANtopicObject obj = null;

    for (int i = 0; i < size(); i++) {
      obj = (ANtopicObject) get(i);
      // Null entries are skipped here, though the other loops would fail on them.
      if (obj != null) {
        obj.setUnselected();
      }
    }
  }

  /*******************************************************************
   *  search
   *******************************************************************/
  /**
   * returns the Topic object specified through given ID,
   * returns null if the list hasn't got an object with that topic ID
   */
  public ANtopicObject searchTopic(String topicID) {
    // Matches IDs case-insensitively and logs every comparison; a null topicID throws on the first
    // element.
    ANtopicObject obj = null;
    String id = null;

    for (int i = 0; i < size(); i++) {
      obj = (ANtopicObject) get(i);
      id = obj.getUniqueID();

      debug("searchTopic, (actual obj).ID=" + id + ", searchForID=" + topicID);
      if (topicID.equalsIgnoreCase(id)) {
        return obj;
      }
    }
    return null;
  }

  /*******************************************************************
   *  emit html
   *******************************************************************/
  /**
   * returns a html string containing a warning that the list is empty
   */
  private String emitEmptyList(String lang) {
    // The text comes from this class's bundle section under key "listEmpty".
    return "<h3 color=\"#FF0000\">" + getMsg(lang, "listEmpty") + "</h3>";
  }

  /**
   * returns the header string of a list of ANtopicObject
   */
  protected String getHeaderString() {
    // ANtreeFolderList overrides this with a bundle message.
    return "Items:";
  }

  /**
   * returns true if any topic in list has at least one Booklet
   */
  private boolean hasBooklets() {
    // Only order topics are checked; booklets on other topic types are ignored.
    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getTopicType() == ANbase.I2K_ORDER_TOPIC) &&
          obj.getBooklets()) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic in list has a special display mode
   * (i.e. displays only a page aka Seite or V format pic)
   */
  private boolean hasSpecDispMode() {
    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO) ||
          (obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER)) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic in list has a different display mode
   * than the first topic of the list */
  private boolean oneHasDifferentSpecDispMode() {
    // -1 marks "no mode seen yet"; the first topic's mode becomes the reference for all later
    // ones.
    int dispMode = -1;

    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);

      if (dispMode == -1) {
        dispMode = obj.getDisplayMode();
      } else if (obj.getDisplayMode() != dispMode) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic has a server name
   */
  private boolean hasServerNames() {
    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getServerName() != null) && !obj.getServerName().equals("")) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic in list is on another server than
   * the first topic of the list that has a server name
   */
  private boolean oneHasDifferentServerName() {
    // Topics with a null or empty server name are skipped. A list with one named server and some
    // blank ones therefore gives false.
    String servername = null;

    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getServerName() != null) && !obj.getServerName().equals("")) {
        if (servername == null) {
          servername = obj.getServerName();
        } else if ( !servername.equals(obj.getServerName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * returns true if at least one topicobject in the list has a masterTopic defined
   */
  private boolean hasVariantTopic() {
    // Only order topics with a non-empty master name count, whatever their type value.
    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getTopicType() == ANbase.I2K_ORDER_TOPIC) &&
          (obj.getMasterName() != null) &&
          !obj.getMasterName().equals("")) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic has a company name
   */
  private boolean hasCompanyName() {
    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getCompanyName() != null) && !obj.getCompanyName().equals("")) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns true if at least one topic in list is of a different company than
   * the first topic of the list that has a company name
   */
  private boolean oneHasDifferentCompanyName() {
    // Blank company names are skipped. Example: "A", "", "A" gives false and "A", "B" gives true;
    // toHtml uses this, not hasCompanyName, to decide on the company column.
    String companyname = null;

    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      if ( (obj.getCompanyName() != null) && !obj.getCompanyName().equals("")) {
        if (companyname == null) {
          companyname = obj.getCompanyName();
        } else if ( !companyname.equals(obj.getCompanyName())) {
          return true;
        }
      }
    }
    return false;
  }

  ///////////////// page table
  private String emitColumnSortSwitch(boolean sel, String name, String id) {
    // Renders a header as a submit input whose name tells which sort column was clicked and whose
    // value is the label. The active column gets the selected CSS class and is underlined.
    String s = "";

    String classid = "topic-column";
    if (sel) {
      classid = "topic-column-selected";
    }

    if (sel) {
      s += "<u>";
    }

    s += ("<INPUT class=\"" + classid + "\"\n");
    s += ("       name=\"" + id + "\"\n");
    s += ("       value=\"" + name + "\"\n");
    s += ("       type=\"submit\">\n");
    s += "</INPUT>\n";

    if (sel) {
      s += "</u>";
    }
    return s;
  }

  /**
   * The column order must match getListTopicColumns exactly: variant type, display mode, name,
   * company, server, booklet, master, upload.
   */
  private String emitPageTableHead(String lang,
                                   boolean serverNameColumn,
                                   boolean bookletColumn,
                                   boolean variantColumn,
                                   boolean companyColumn,
                                   boolean dispModeColumn,
                                   boolean uploadColumn) {
    String s = "";
    boolean sel = false;

    //////////////// table head
    s += "<THEAD>\n";
    s += "<TR>\n";

    if (variantColumn) {
      s += "<TD class=\"topic-header\">";
      s += " ";
      s += "</TD>\n";
    }
    if (dispModeColumn) {
      s += "<TD class=\"topic-header\">";
      s += " ";
      s += "</TD>\n";
    }

    //////////////// name
    sel = (getSortBy() == ANtopicList.SORTBYNAME_A_Z) ||
        (getSortBy() == ANtopicList.SORTBYNAME_Z_A);
    // The name column is always present; its header is marked active for either name sort
    // direction.
    s += ("<TD class=\"topic-header\" align=\"center\">\n");
    s += emitColumnSortSwitch(sel, getMsg(lang, "html.file"), "sortByName");
    s += "</TD>\n";

    //////////////// company
    if (companyColumn) {
      sel = (getSortBy() == ANtopicList.SORTBYCOMPANY_A_Z) ||
          (getSortBy() == ANtopicList.SORTBYCOMPANY_Z_A);
      s += ("<TD class=\"topic-header\" align=\"center\" nowrap>\n");
      s += emitColumnSortSwitch(sel, getMsg(lang, "html.company"), "sortByCompany");
      s += "</TD>\n";
    }

    //////////////// server name
    if (serverNameColumn) {
      sel = (getSortBy() == ANtopicList.SORTBYSERVER_A_Z) ||
          (getSortBy() == ANtopicList.SORTBYSERVER_Z_A);
      s += ("<TD class=\"topic-header\" align=\"center\" nowrap>\n");
      s += emitColumnSortSwitch(sel, getMsg(lang, "html.server"), "sortByServer");
      s += "</TD>\n";
    }

    /////////////// booklet
    if (bookletColumn) {
      s += "<TD class=\"topic-header\" align=\"center\" nowrap>";
      s += getMsg(lang, "html.booklet");
      s += "</TD>\n";
    }

    /////////////// master
    if (variantColumn) {
      // The master header is active only for SORTBYMASTER, since that mode has no reverse
      // direction.
      sel = getSortBy() == SORTBYMASTER;
      s += "<TD class=\"topic-header\" nowrap>";
      s += emitColumnSortSwitch(sel, getMsg(lang, "html.master"), "sortByMaster");
      s += "</TD>\n";
    }

    /////////////// editor upload
    if (uploadColumn) {
      s += "<TD class=\"topic-header\">";
      s += "&nbsp;";
      s += "</TD>\n";
    }

    s += "</TR>\n";
    s += "</THEAD>\n";
    return s;
  }

  /**
   * Emits one table row; the flags must be the same values passed to emitPageTableHead, or the
   * cells shift under the wrong headers.
   */
  private String getListTopicColumns(ANtopicObject obj,
                                     String lang,
                                     boolean notClickable,
                                     boolean serverNameColumn,
                                     boolean bookletColumn,
                                     boolean variantColumn,
                                     boolean companyColumn,
                                     boolean dispModeColumn,
                                     boolean uploadColumn) {
    String s = "";

    s += "<TR class=\"topic-line\">\n";

    //////////////// type
    if (variantColumn) {
      s += "  <TD align=\"center\" title=\"" + obj.getBubbleHelp(lang, ANtopicObject.VARIANTTYPE_COLUMN) + "\">\n";
      // The type name appears for any type of 0 or more, while the master column further down
      // needs a type above 0.
      if (obj.getType() >= 0) {
        s += obj.getTypeName();
      }
      s += "  </TD>\n";
    }

    //////////////// dispModeCol
    if (dispModeColumn) {
      s += "  <TD align=\"center\" title=\"" + obj.getBubbleHelp(lang, ANtopicObject.SOLBEVIO_COLUMN) + "\">\n";
      if (obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO) {
        s += "S";
      } else if (obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER) {
        s += "V";
      }
      s += "  </TD>\n";
    }

    //////////////// name
    s += "  <TD align=\"center\" title=\"" + obj.getBubbleHelp(lang, ANtopicObject.NAME_COLUMN) + "\" nowrap>\n";
    // In a non-clickable list, the plain name and description replace the display-name HTML.
    if (notClickable) {
      s += obj.getNameDesc();
    } else {
      s += getDispName(obj);
    }
    s += "  </TD>\n";

    //////////////// company
    if (companyColumn) {
      s += "  <TD align=\"center\" nowrap>\n";
      if ( (obj.getCompanyName() != null) && !obj.getCompanyName().equals("")) {
        s += obj.getCompanyName();
      }
      s += "  </TD>\n";
    }

    //////////////// server name

    if (serverNameColumn) {
      s += "  <TD align=\"center\" nowrap>\n";
      if ( (obj.getServerName() != null) && !obj.getServerName().equals("")) {
        s += obj.getServerName();
      }
      s += "  </TD>\n";
    }

    //////////////// booklet
    if (bookletColumn) {
      s += "  <TD align=\"center\">\n";
      if (obj.getBooklets()) {
        s += obj.toHtml_booklet();
      }
      s += "  </TD>\n";
    }

    //////////////// master
    if (variantColumn) {
      s += "  <TD align=\"center\" title=\"" + obj.getBubbleHelp(lang, ANtopicObject.MASTERNMAME_COLUMN) + "\" nowrap>\n";
      if ( (obj.getType() > 0) &&
          (obj.getMasterName() != null) &&
          !obj.getMasterName().equals("")) {
        s += obj.getMasterName();
      }
      s += "  </TD>\n";
    }

    //////////////// editor upload
    if (uploadColumn) {
      s += "  <TD align=\"center\" title=\"" + obj.getBubbleHelp(lang, ANtopicObject.UPLOAD_COLUMN) + "\">\n";
      s += obj.getUploadName();
      s += "  </TD>\n";
    }

    s += "</TR>\n";

    return s;
  }

  /**
   * returns a html string representation of a list of ANtopicObject
   */
  public String toHtml(String lang, boolean javaScriptActivated) {
    StringBuffer buf = new StringBuffer();
    if (this == null) {
      return buf.toString();
    } else if (size() <= 0) {
      return "";
    }

    // The server column appears when the global setting asks for it or when the topics come from
    // more than one named server.
    boolean serverNames = ANglobalEnv.getDisplayServername() ||
        oneHasDifferentServerName();
    boolean booklets = hasBooklets();
    boolean variants = hasVariantTopic();
    // The company column appears only when at least two different non-empty company names occur.
    boolean company = oneHasDifferentCompanyName();
    boolean specDispMode = hasSpecDispMode();
    // The upload column is always emitted.
    boolean upload = true;

    String messid = "";
    // Selects the bundle key for the default heading; an unrecognised list type looks up the key
    // "???".
    if (listtype == ANbase.I2K_ORDER_TOPIC) {
      messid = "orderlist";
    } else if (listtype == ANbase.WORKFLOW_TOPIC) {
      messid = "workflowlist";
    } else if (listtype == ANbase.TREEFOLDER_TOPIC) {
      messid = "treefolderlist";
      // Tree-folder lists never show the display-mode column, even when a topic has a special
      // mode.
      specDispMode = false;

    } else {
      messid = "???";
    }
    debug("toHtml, " + messid + ": specDispMode=" + specDispMode);

    // Without an explicit list name, the heading comes from the "dradanix" section under the
    // list-type key.
    if (listname == null) {
      // The message is looked up in the "dradanix" section under the list-type key chosen above.
      buf.append("<h1>" + getMsg(lang, "dradanix", messid) + "</h1>");
    } else {
      buf.append("<h1>" + listname + "</h1>");
    }

    boolean notClickable = false;
    // Without JavaScript, a tree-folder list shows a red notice and renders names as plain text,
    // not as the clickable display-name HTML.
    if ( (listtype == ANbase.TREEFOLDER_TOPIC) && !javaScriptActivated) {
      buf.append("<font color=\"red\"><b>" +
                 getMsg(lang, "noscript.title") + getMsg(lang, "noscript.text") +
                 "</font></b><br><br>");

      notClickable = true;
    }

    buf.append("<dl>");

    // Tabellenanfang
    buf.append("<TABLE class=\"topic-table\"");

    buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");

    // The same flag values go to the header and to every row in the loop below, so all rows have
    // the header's column set.
    buf.append(emitPageTableHead(lang,
                                 serverNames,
                                 booklets,
                                 variants,
                                 company,
                                 specDispMode,
                                 upload));
    buf.append("<TBODY>\n");

    for (int i = 0; i < size(); i++) {
      ANtopicObject obj = (ANtopicObject) get(i);
      buf.append(getListTopicColumns(obj,
                                     lang,
                                     notClickable,
                                     serverNames,
                                     booklets,
                                     variants,
                                     company,
                                     specDispMode,
                                     upload));
    }
    buf.append("</TBODY>\n");
    buf.append("</TABLE>\n");
    buf.append("</dl>");

    return buf.toString();
  }

}
