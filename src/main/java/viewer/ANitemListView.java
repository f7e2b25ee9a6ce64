/*
 * Renders a list of items as HTML, either as a text table with sortable column headings, status
 * and selection cells, or as an icon grid of framed thumbnails, with a pager bar above and below.
 * The public getHtml, getHtmlForm and getHtmlWithAllItems calls store the list, pager, form filter
 * and all-items flag in fields. In order mode generateDoublelItemlist then builds a page-pair
 * list, and asIcon picks the text or icon renderer. listSize() and the dispAsDoublePages flag
 * decide whether rows come from the item list or the pair list, and every renderer walks its
 * indexes through that choice. setTopicType and setAsText or setAsIcon need to run before
 * rendering, because orderMode() and the grid width dispCols are read from fields they set. The
 * innerHtmlItem and innerHtmlToggle calls rebuild one row, cell or checkbox for the same element
 * ids, so a page can swap that fragment in place.
 */
package viewer;

import dradanix.ANstatus;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import lists.ANdoubleList;
import lists.ANitemList;

import login.User;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANtopicObject;

public class ANitemListView {

	/**
	 * Used both as the prefix of every debug line and as the section key for this class's
	 * LanguageBundle messages, so renaming it changes which message entries getMsg finds.
	 */
	static final private String sectionN = "ANitemListView";

	public final static int LIST_AS_TEXT = 0;
	public final static int LIST_AS_ICON = 1;

	/**
	 * Selects the renderer: getHtml, getHtmlWithAllItems and innerHtmlItem produce the icon grid
	 * when true and the text table otherwise; setAsIcon sets it, setAsText and the constructor
	 * clear it.
	 */
	public boolean asIcon             = false;
	public boolean textListWithOvw    = true;  // if true, the list of the files can contains one ovw per file
	public boolean openPDFinNewWindow = true;
	public boolean formsSeparated     = false;
	/**
	 * Chooses between plain links or submit inputs and JavaScript handlers in the generated
	 * markup; setSpecDispMode overwrites it, so a direct assignment lasts only until the next call
	 * of that method.
	 */
	public boolean useJavaScript      = false;
	/**
	 * Copy of the constructor's JavaScript choice, restored by setSpecDispMode for any mode other
	 * than the two special ones; later writes to useJavaScript do not update it.
	 */
	private boolean savedUseJavaScript = false;
	public boolean specDispMode       = false; // used for special purposes

	/**
	 * Starts at -1 and is compared by orderMode() and treeMode() against the topic constants; page
	 * pairs, the page, form and multi-use columns and the single/double toggle all depend on it.
	 */
	private int topictype = -1;
	public ANitemList itemlist = null;
	public ANlistPager pager = null;
	private Userdata ud = null;
		
	private boolean dispAsDoublePages = false; // double pages: two pages with one image and control buttons
	
	private ANdoubleList doublelist = null; // needed for view with one image contains two pages, if topictype=0

	/**
	 * Form filter for the text table: getHtmlForm stores its argument here, getHtml and
	 * getHtmlWithAllItems reset it to -1, and rows are filtered by it only when it is above zero
	 * and forms are shown separately.
	 */
	private int formNum = -1;
	/**
	 * True only after getHtmlWithAllItems set it; it adds the activity column in innerHtmlItem,
	 * widens the span of pair rows by one and makes the icon table use its unpaged class.
	 */
	private boolean deliverAllItems = false;

	/**
	 * Lines per page handed to the pager; setAsText and setAsIcon fill it, and a value computed
	 * from the list size puts the whole list on one page.
	 */
	private int dispLines = -1; // number of lines
	/**
	 * Cells per icon row; stays -1 until setAsText (1) or setAsIcon (given value or 5) runs, and
	 * emitIconPageTableLine, emitIconPage and getHtml_page_table_icon_all use it as grid width and
	 * as divisor for the name width.
	 */
	private int dispCols = -1;  // number of columns (icon view)


	// ...................... constructors ..................................

	public ANitemListView(Userdata _ud,
												ANitemList list,
												ANlistPager pager,
												boolean _useJavaScript,
												boolean startWithDoublePages)
	{
		// Stores the session data, list and pager and starts in text view with the special display
		// mode off, saving the JavaScript choice for setSpecDispMode to restore later.
		this.ud = _ud;

		asIcon = false;
		this.itemlist = list;
		this.pager = pager;
		this.useJavaScript = _useJavaScript;
		savedUseJavaScript = this.useJavaScript;
		specDispMode = false;
		dispAsDoublePages = startWithDoublePages;

		// topictype is still -1 here, since setTopicType can only be called on the finished
		// object; the pair list is built now only if the order topic constant equals that value,
		// otherwise a later render call builds it once order mode is set.
		if (itemlist != null && orderMode()) {
			debug("init: generating ANdoubleList...");
			generateDoublelItemlist(itemlist);
		}
		else
			doublelist = null;
	}

	// ................................. translation methods ............................

	public Userdata ud()
	{
		return ud;
	}

	public void debug(String message)
	{
		ANlogger.debug(sectionN +": "+ message);
	}

	private String lang()
	{
		// Falls back to an empty language code when there is no session data; every message
		// lookup, status name and date text of this class passes this value on.
		String lang = "";
		if (ud != null) {
			lang = ud.lang();
		}
		return lang;
	}

	/** language dependent message of this section
	 */
	public String getMsg(String msgID)
	{
		return LanguageBundle.getMsg(lang(), sectionN, msgID);
	}

	/** language dependent message of the given section
	 */
	public String getMsg(String section, String msgID)
	{
		return LanguageBundle.getMsg(lang(), section, msgID);
	}

	// ------------------------------ private methods ---------------------------------------------

	protected int findIndexOfItem(int count)
	{
		// Linear search of the pair list for the pair whose count equals the given count,
		// returning its position or -1; it reads doublelist directly, so it needs the pair list,
		// which only exists in order mode.
		for (int i=0; i<doublelist.size(); i++) {
			ANdoubleObject dbl = (ANdoubleObject) doublelist.get(i);
			if (dbl.getCount() == count) {
				return i;
			}
		}
		return -1;
	}

	// ....................................................................

	public ANdoubleList getDoublelist() 
	{
		return doublelist;
	}

	public ANdoubleObject findDoubleItem(int id) 
	{
		// Delegates the lookup to the pair list, so it is usable only after the pair list was
		// built in order mode.
		return doublelist.findItem(id);
	}

	public ANdoubleObject findPreviousDoubleItem(int count) 
	{
		// Index -1 (not found) and 0 (first pair) both fall under this test, so there is no
		// previous pair in either case.
		int index = findIndexOfItem(count);
		if (index < 1)
			return null;
		return (ANdoubleObject) doublelist.get(index-1);
	}

	public ANdoubleObject findNextDoubleItem(int count) 
	{
		int index = findIndexOfItem(count);
		// Needs a found index with one more pair after it: for 4 pairs and a match at index 3, 3+1
		// is not below 4 and null is returned.
		if (index >= 0 && (index+1) < doublelist.size())
			return (ANdoubleObject) doublelist.get(index+1);
		else
			return null;
	}

	// ....................................................................

	public boolean displayOnly()
	{
		// With no list attached the view counts as editable; otherwise the list's display-only
		// flag decides whether status menus or only status texts are shown.
		if (itemlist == null)
			return false;
		return itemlist.getDisplayOnly();
	}

	// ....................................................................

	public void setAsText(int dispLines)
	{
		asIcon = false;
		// A line count of zero or less means the whole list on one page: linesInList with -1
		// columns returns listSize() unchanged, so 37 rows give 37 lines.
		if (dispLines <= 0)
			dispLines = linesInList(listSize(), -1);
		this.dispLines = dispLines;
		dispCols = 1;
		// The text view is one column wide; the pager gets the same width and length so that its
		// start and range arithmetic matches the rows this class emits.
		if (pager != null) {
			pager.setDispCols(1);
			pager.setDispLen(dispLines);
		}
	}

	public void setAsIcon(int dispLines, int dispCols)
	{
		asIcon = true;
		// Only a negative count is replaced, so 0 is kept as given. The count is computed with the
		// caller's column count before the default 5 is applied: 23 rows with 5 columns give 5
		// lines, with -1 columns 23 lines.
		if (dispLines < 0)
			dispLines = linesInList(listSize(), dispCols);
		this.dispLines = dispLines;

		if (dispCols < 0)
			dispCols = 5;
		this.dispCols = dispCols;

		if (pager != null) {
			pager.setDispCols(dispCols);
			pager.setDispLen(dispLines);
		}
	}

	public boolean getAsIcon()
	{
		return asIcon;
	}

	public void setDispAsDoublePages()
	{
		debug("####### setDispAs_Double_Pages ##########");
		// Ignored when no pair list exists, so outside order mode the view stays in single pages;
		// otherwise the pager is sized by the number of pairs instead of items.
		if (doublelist != null) {
			dispAsDoublePages = true;
			if (pager != null)
				pager.setNumbersOfElements(doublelist.size());
		}
	}

	public void setDispAsSinglePages()
	{
		debug("####### setDispAs_Single_Pages #########");
		// Always switches back and resizes the pager to the item count, which needs itemlist to be
		// set whenever a pager is attached.
		dispAsDoublePages = false;
		if (pager != null)
			pager.setNumbersOfElements(itemlist.size());
	}

	private boolean getDispAsDoublePages() 
	{
		return dispAsDoublePages;
	}

	public void setPDFinNewWindow(boolean switchOn)
	{
		openPDFinNewWindow = switchOn;
	}

	public boolean getPDFinNewWindow()
	{
		return openPDFinNewWindow;
	}

	public void setFormsSeparated(boolean switchOn)
	{
		formsSeparated = switchOn;
	}

	public boolean getFormsSeparated()
	{
		// Forms are separated only in the text view; in icon view this returns false whatever was
		// set, which also turns off form filtering in getHtml_page_table_text.
		return !asIcon && formsSeparated;
	}

	public void setTextListWithOvw(boolean switchOn)
	{
		textListWithOvw = switchOn;
	}

	public boolean getTextListWithOvw()
	{
		return textListWithOvw;
	}

	public void setSpecDispMode(int displayMode)
	{
		// Only the two named special modes count; they force JavaScript handlers on, and any other
		// mode restores the value saved in the constructor, so switching to SP_WEBCHECKVIEWER and
		// back returns useJavaScript to its constructor value.
		specDispMode = (displayMode == ANtopicObject.SP_SOLBEVIO || displayMode == ANtopicObject.SP_WEBCHECKVIEWER);
		if (specDispMode)
			useJavaScript = true;
		else
			useJavaScript = savedUseJavaScript;
	}

	public boolean getSpecDispMode()
	{
		return specDispMode;
	}

	public void setTopicType(int _topictype)
	{
		topictype = _topictype;
	}

	public int getTopicType()
	{
		return topictype;
	}


	// ----------------------------- private methods --------------------------------------

	protected int listSize()
	{
		// Number of rows the renderers iterate: the pair count when pairs are displayed and built,
		// otherwise the item count, and 0 without a list; pager ranges and loops compare against
		// this, so both must see the same mode.
		if (itemlist == null)
			return 0;
		if (getDispAsDoublePages() && doublelist != null)
			return doublelist.size();
		return itemlist.size();
	}

	protected int getNumber(ANitemObject obj)
	{
		// A missing object gets -1, which the callers read as no page number and so omit the page
		// bracket.
		if (obj == null)
			return -1;
		return obj.getNumber();
	}

	protected int getMode()
	{
		return -1;
	}

	private boolean orderMode()
	{
		// Order topics enable page pairs, the page, form and multi-use columns and the
		// single/double switch of the pager bar.
		return (topictype == ANbase.I2K_ORDER_TOPIC);
	}

	private boolean treeMode()
	{
		// Tree topics enable the version, action and variant block in icon cells and the page and
		// activity icons in the all-items table.
		return (topictype == ANbase.TREEFOLDER_TOPIC);
	}

	protected String emitEmptyList() 
	{
		return "<h3 color=\"#FF0000\">" + getMsg("html.listEmpty") + "</h3>";
	}

	private String emitStatusChangeMenu(ANitemObject obj, boolean colored)
	{
		// Delegates to the status object, passing the item count so the menu acts on this item,
		// the bitset of allowed target states and the session's JavaScript flag; it needs ud to be
		// set.
		return obj.getStatus().getHtmlMenuSegment(lang(), obj.getCount(), colored, obj.getAllowedStatus(), ud.getJavaScriptEnabled());
	}
	
	/** show status in one line (list version)
	 */
	private String emitStatus(ANitemObject obj) 
	{
		return "<DIV class=\"status-menu\">" + obj.statusName(lang()) + "</DIV>";
	}
	
	/**
	 * A null or empty name falls back to the localized unknown text; the trailing newline is part
	 * of the result and ends up inside the cell.
	 */
	private String emitName(String name) 
	{
		String s = "";
		if (name != null && name.length() > 0)
			s += name;
		else
			s += getMsg("html.unknown");
		s += "\n";
		return s;
	}

	public String emitPageTableNameString(ANitemObject obj)
	{
		return emitName(obj.getFilename());
	}
	
	public String emitDisplayJSPwithPageRef(ANitemObject obj, boolean booklet) 
	{
		// A booklet opens the booklet viewer with the count as formcount, otherwise the page
		// viewer with pgcount; the random x value makes each emitted URL different so the browser
		// does not reuse a cached reply, e.g. count 12 gives displayPDF.jsp?pgcount=12&x= followed
		// by a random fraction.
		String s = "";
		if (booklet)
			s += "displaybookletPDF.jsp" + "?formcount=";
		else
			s += "displayPDF.jsp" + "?pgcount=";
		s += obj.getCount();
		s += "&x=" + Math.random();
		return s;
	}
	
	public String emitDisplayJSPwithPageRef_Double(ANdoubleObject dbl) 
	{
		String s = "";
		// Same scheme for a page pair, always the double page viewer keyed by the pair count.
		s += "displaydoublePDF.jsp" + "?pgcount=";
		s += dbl.getCount();
		s += "&x=" + Math.random();
		return s;
	}

	private String emitIcon_text(ANitemObject obj) 
	{
		String s = "";

		String ovwname = obj.uniqueOvwName();   // ovws are names with the count number
		String imagename = ovwname;
		String title = null;
		// A bad status replaces the thumbnail with the status icon and supplies help text that is
		// appended to the title after the file name.
		if (obj.badStatus()) {
			imagename = obj.badStatusIcon();
			title = obj.badStatusBubbleHelp(lang());
		}

		s += "<img class=\"ovw-image-small\"";
		s += " src=\"" + imagename + "\"";
		
		// The alt text carries the escaped file name and, when the page number is known, the
		// number in brackets: file a.pdf on page 3 gives alt a.pdf[3]; without an overview name
		// the list's image-not-found text is used instead.
		if (ovwname != null && !ovwname.equals("")) {
			s += " alt=\"" + escapeHtml(obj.getFilename());
			if (getNumber(obj) >= 0)
				s += "["+ getNumber(obj)+ "]"+"\"";
			else
				s += "\"";
			if (title == null) {
				s += " title=\"" + escapeHtml(obj.getFilename()) + "\"";
			}
			else {
				s += " title=\"" + escapeHtml(obj.getFilename()) + ": " + title + "\"";
			}
		}
		else {
			s += " alt=\"" + itemlist.getImageNotFoundMsg(lang()) + "\"";
			s += " title=\"" + (title == null ? "" : title) + "\"";
		}
		s += "/>\n";
		
		return s;
	}

	private String emitPageTableNumString(ANitemObject obj) 
	{
		String s = "";

		// Names are passed through DirAcces.alignString with a width of 50; escaping happens
		// first, so the escaped text, entities included, is what gets aligned.
		int chars = 50;
		// An item with a cache file shows only its name; without one, the name if any is followed
		// by a bracket with the page label and number, plus the form label and number when the
		// list holds more than one form number.
		if (obj.hasCacheFile()) {
			String name = DirAcces.alignString(escapeHtml(emitPageTableNameString(obj)), chars);
			s += "    " + name;
		}
		else {
			if (obj.getFilename() != null && obj.getFilename().length() > 0) {
				String name = DirAcces.alignString(escapeHtml(emitPageTableNameString(obj)), chars);
				s += "    " + name;
				if (getNumber(obj) >= 0) {
				}
			}
			if (getNumber(obj) >= 0) {
				s += "[" + getMsg("html.page") +" "+ getNumber(obj);
				if (moreThanOneFormNum()) {
					s += ", " + getMsg("html.formnum") +" "+ obj.getFormNum();
				}
				s += "]"+"\n";
			}
		}
		return s;
	}

	private String emitPageTableNameButtonNewWindow_text(ANitemObject obj) 
	{
		String s = "";

		obj.getCount();

		String name = obj.getFilename();
		if (name != null && name.length() > 0) {
			// Without JavaScript and outside the special modes the name is a plain link opening
			// the page viewer in a new window; otherwise a div calls window.open on mouse-up with
			// the viewer's bars off. emitTextElement calls this only when openPDFinNewWindow is
			// true, so from there the target is _blank.
			if (!useJavaScript && !getSpecDispMode()) {
				s += "<a style=\"border-width: 0\" target=\"_blank\"";
				s += " href=\"" + emitDisplayJSPwithPageRef(obj, false) + "\">";
				s += escapeHtml(emitPageTableNameString(obj));
				s += "</a>\n";
			}
			else {
				// use JavaScript 
				String target = null;
				if (openPDFinNewWindow)
					target = "_blank";
				else
					target = "_self";
				s += "     <div onmouseup='window.open(\""
					 		+ emitDisplayJSPwithPageRef(obj, false)
					 		+"\"," + "\""+ target + "\"," 
					 		+ "\"" + "location=no"
							+ ",menubar=no"
							+ ",personalbar=no"
							+ ",status=yes"
							+ ",toolbar=no"
							+ ",scrollbars=yes"
							+ ",resizable=yes"
							+ ",alwaysRaised=yes"
							+ "\"" + ")'"
							+ "style='cursor:pointer;'"
							+ ">" + "\n";
				// The noscript text is shown by browsers without scripting, since the div carries
				// no link they could follow.
				s += "     " + "<noscript>" + getMsg("html.noscript")+ "</noscript>" + "\n";
				s += "     "+ escapeHtml(emitPageTableNameString(obj)) + "\n";
				s += "     " + "</div>" + "\n";
			}
		}
		else {
			// no filename => show numbers only
			s += emitPageTableNumString(obj);
		}

		return s;
	}

	private String emitPageTableNameButtonSameWindow_text(ANitemObject obj, int i) 
	{
		String s = "";
	
		int count = obj.getCount();
	
		// A submit input styled as plain text on the item's status color; its name copypage plus
		// the count tells the form handler which item was clicked, and its value is the file name
		// or the page bracket text.
		s += "<input style=\"border-width:0px; background-color: " + obj.statusColor() + "\";"+"\n";
		s +=   " type=\"submit\"" +
			" name=\"copypage" + count +"\"" +
			" value=\"";
			String name = obj.getFilename();
			if (name != null && name.length() > 0) {
			s +=  escapeHtml(name);
			}
			else 
			{
			s +=  emitPageTableNumString(obj);
			}
			
		s +=  "\"/>\n";
	
		return s;
	}


	/** show a sort selector for a table column.
	 *  @param sel indicates if the column has sort selected
	 */
	private String emitColumnSortSwitch(boolean sel, String textlabel, String id) 
	{
		String s = "";

		String title = "";

		String classid = "item-header";
		if (sel)
			classid = "item-header-selected";

		if (sel)
			s += "<u>";

		// With JavaScript the heading is a link that sends tablesort_ plus the id through the
		// page's request helper; without it the heading is a submit input named by the id, so the
		// posted form names the column. The selected column is underlined either way and gets the
		// selected class only in the form version.
		if (useJavaScript) {
			String onclick = " onclick=\"dradanix_xmlhttp.sendAction('tablesort_"+id+"')\"";
			s += "<a href=\"#\"" + title + onclick + ">";
			s += textlabel;
			s += "</a>\n";
		}
		else {

			s += "<INPUT class=\"" + classid + "\"" +"\n";
			s += "       name=\""  + id + "\"" +"\n";
			s += "       value=\"" + textlabel + "\""+"\n";
			s += "       type=\"submit\">" + "\n";
			s += "</INPUT>" + "\n";

		}
		if (sel)
			s += "</u>";
		
		return s;
	}

	private int getSortBy()
	{
	// Without a list the sort code is 0, which emitPageTableHead treats as a status sort.
	if (itemlist == null)
		return 0;
	
		return itemlist.getSort();
	}

	/**
	 * The header columns must match emitTextElement one for one, in the same order and under the
	 * same flags, or the cells shift against their headings. The first, unlabelled column is the
	 * selection checkbox.
	 */
	private String emitPageTableHead(boolean ovwColumn, 
						boolean annoColumn, boolean pagenumColumn, boolean activityColumn, boolean multiuseColumn, boolean formnumColumn,
						boolean actstatColumn, boolean newstatColumn, boolean versionColumn, boolean dateColumn)
	{
		String s = "";

		// Reassigned before each sortable column, so each heading is underlined only for the sort
		// codes of its own column.
		boolean sel = false; // used for sort

		s += "<THEAD>" + "\n";
		s += "<TR>" + "\n";

		// The first heading is an empty cell above the selection checkboxes and is always present,
		// matching the toggle cell every row starts with.
		s += "<TD class=\"item-header\"" + " title=\"" + getMsg("balloon.select") + "\">";
		s += "&nbsp;";
		s += "</TD>" + "\n";

		if (ovwColumn) {
			s += "<TD class=\"item-header\"" +
							" title=\"" + getMsg("balloon.ovwimg")+ "\""
							+">";
			s += "&nbsp;";
			s += "</TD>" + "\n";
		}

		if (annoColumn) {
			s += "<TD class=\"item-header\"" + " title=\"" + getMsg("balloon.annostat") + "\">";
			s += "&nbsp;";
			s += "</TD>" + "\n";
		}

		// The name sorts highlight the name column. Each column has its own set of codes, and
		// SORTBYSTATUS (0) is counted as a status sort.
		sel = (getSortBy() == User.SORTBYNAME_A_Z || getSortBy() == User.SORTBYNAME_Z_A);
		// The file column is always present and always sortable, whatever flags are passed.
		s += "<TD class=\"item-header\" align=\"left\" nowrap>" + "\n";
		s += emitColumnSortSwitch(sel, getMsg("html.file"), "items-sortByName");
		s += "</TD>" + "\n";

		if (pagenumColumn) {
			// Both directions of the page number sort mark the page heading.
			sel = (getSortBy() == User.SORTBYPGNUM_UP || getSortBy() == User.SORTBYPGNUM_DOWN);
			s += "<TD class=\"item-header\" align=\"center\" nowrap" +
							" title=\""+ getMsg("balloon.pagenum") +"\""
							+">";
			s += emitColumnSortSwitch(sel, getMsg("html.page"), "items-sortByPage");
			s += "</TD>" + "\n";
		}

		if (versionColumn) {
			s += "<TD class=\"item-header\"" +
							" title=\"" + getMsg("balloon.version") + "\""
							+">";
			// The version heading is a fixed V whose meaning is given only in its tooltip.
			s += "V";
			s += "</TD>" + "\n";
		}

		if (activityColumn) {
			s += "<TD class=\"item-header\"" +
							" title=\"" + getMsg("balloon.acti") + "\""
							+">";
			s +=  getMsg("html.acti");
			s += "</TD>" + "\n";
		}

		if (dateColumn) {
			s += "<TD class=\"item-header\"" +
							" title=\""+ getMsg("balloon.moddate") +"\""
							+">";
			s += getMsg("html.moddate");
			s += "</TD>" + "\n";
		}

		if (multiuseColumn) {
			s += "<TD class=\"item-header\"" +
							" title=\"" + getMsg("balloon.multuse") + "\""
							+">";
			s += getMsg("html.nutzen");
			s += "</TD>" + "\n";
		}

		if (formnumColumn) {
			sel = (getSortBy() == User.SORTBYFORM_UP || getSortBy() == User.SORTBYFORM_UP || getSortBy() == User.SORTBYFORM_DOWN);
			s += "<TD class=\"item-header\" align=\"center\" nowrap" +
							" title=\""+ getMsg("balloon.formnum") +"\""
							+">";
			s += emitColumnSortSwitch(sel, getMsg("html.formnum"), "items-sortByForm");
			s += "</TD>" + "\n";
		}

		if (actstatColumn) {
			sel = (getSortBy() == User.SORTBYSTATUS || getSortBy() == User.SORTBYSTATUS_INV || getSortBy() == User.SORTBYANNOSTATUS || getSortBy() == User.SORTBYANNOSTATUS_INV);
			s += "<TD class=\"item-header\" align=\"center\" nowrap" +
							" title=\""+ getMsg("balloon.actstat") +"\""
							+">";
			s += emitColumnSortSwitch(sel, getMsg("html.actstatus"), "items-sortByStat");
			s += "</TD>" + "\n";
		}
	
		if (newstatColumn) {
			s += "<TD class=\"item-header\" align=\"center\" nowrap" +
							" title=\""+ getMsg("balloon.newstat") +"\""
							+">";
			s += getMsg("html.newstatus");
			s += "</TD>" + "\n";
		}
	
		s += "</TR>" + "\n";
		s += "</THEAD>" + "\n";

		return s;
	}

	/**
	 * One text row. Its cells follow the same order and flags as emitPageTableHead.
	 */
	private String emitTextElement(ANitemObject obj,
						boolean ovwColumn, 
						boolean annoColumn, boolean pagenumColumn, boolean activityColumn, boolean multiuseColumn, boolean formnumColumn,
						boolean actstatColumn, boolean newstatColumn, boolean versionColumn, boolean dateColumn) 
	{
		String name = "";
		String status = getMsg("unchecked");
		status = obj.statusName(lang());
		String s = "";
		String classstr      = ""; // on preflight error: red frame around the overview cell
		String textcolor_ON  = ""; // on preflight error: start of red text
		String textcolor_OFF = ""; // on preflight error: end of red text


		String title = "";
		// The bad-status tooltip and the red frame for a preflight error are worked out once here
		// and then repeated on several cells of the row.
		if (obj != null) {
			if (obj.badStatus()) {
				title = " title=\"" + obj.badStatusBubbleHelp(lang()) + "\"";
			}
			if (obj.hasPreflightError()) {
				classstr = " class=\"framed-red\"";
				textcolor_ON = "<font color=\"red\"><b>";
				textcolor_OFF = "</font></b>";
			}
		}

		//-------------------------------------------------------------------------------------------------------
		s += "<TD width=\"30\"><CENTER>" + "\n";
		// The checkbox is wrapped in a div named after the item, so innerHtmlToggle can later
		// replace just the checkbox.
		s += emitToggle(obj);
		s += "</CENTER></TD>" + "\n";

		//-------------------------------------------------------------------------------------------------------
		if (ovwColumn) {
			s += "<TD" + title + classstr + " width=\"30\"><CENTER>" + "\n";
			s += emitIcon_text(obj);
			s += "</CENTER></TD>" + "\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (annoColumn) {
			s += "<TD><CENTER>" + "\n";
			String ansIcon = obj.getAnnoStatusIconname();
			if (ansIcon != null && !ansIcon.equals("")) {
				s += "      <img src=\"" + ansIcon + "\"" + " title=\""+ obj.getAnnoStatusIconBubbleHelp(lang()) +"\" border=\"0\" width=\"16px\" height=\"16px\">\n"; 
			}
			s += "</CENTER></TD>" + "\n";
		}

		//-------------------------------------------------------------------------------------------------------
		s += "<TD" + title + ">"+"\n";
		s += textcolor_ON;
		// The name cell follows the window setting: a link or script div when PDFs open in a new
		// window, a submit input naming the item otherwise.
		if (openPDFinNewWindow)
			s += emitPageTableNameButtonNewWindow_text(obj);
		else
			s += emitPageTableNameButtonSameWindow_text(obj, obj.getCount());
		s += textcolor_OFF;
		s += "</TD>\n";

		//-------------------------------------------------------------------------------------------------------
		if (pagenumColumn) {
			s += "<TD" + title + ">\n";
			// Only positive page numbers are printed in this column, while the bracket texts
			// elsewhere accept 0 as well.
			if (obj.getNumber() > 0)
				s += obj.getNumber();
			else
				s += "--";
			s += "</TD>"+"\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (versionColumn) {
			String vtitle = "";
			// An empty version gets the unknown-version tooltip and an empty cell; equals is
			// called on getVersion(), so this expects a non-null version string.
			if (obj.getVersion().equals(""))
				vtitle = " title=\"" +  getMsg("balloon.versionunknown") + "\"";
			else
				vtitle = " title=\"" +  getMsg("balloon.version")+ ": " + escapeHtml(obj.getVersion()) + "\"";
			s += "<TD" + vtitle + ">\n";
			s += escapeHtml(obj.getVersion());
			s += "</TD>"+"\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (activityColumn) {
			s += "<TD>\n";
			String icon = null;
			String bubl = "";
			// Print and fetch action icons appear only for tree topics with an action status, and
			// a variant merge icon only for tree-topic variants; empty icon names are skipped, so
			// the cell may stay empty.
			if (activityColumn) {
				if (treeMode() && obj.hasActionStatus()) {
					icon = obj.getActionStatusIcon(ANitemObject.ACTION_PRINT);
					bubl = obj.getActionStatusBubbleHelp(lang(), ANitemObject.ACTION_PRINT);
					if (icon != null && !icon.equals(""))
						s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";

					icon = obj.getActionStatusIcon(ANitemObject.ACTION_FETCH);
					bubl = obj.getActionStatusBubbleHelp(lang(), ANitemObject.ACTION_FETCH);
					if (icon != null && !icon.equals(""))
						s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";
				}
			}

			if (treeMode() && obj.isVariant()) {
				icon = obj.getVariantMergeStatusIcon();
				bubl = obj.getVariantMergeStatusBubbleHelp(lang());
				if (icon != null && !icon.equals(""))
					s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";
			}

			s += "</TD>" + "\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (dateColumn) {
			// The tooltip and the cell use the two forms of getDateAsStr; a date of 0 or less
			// prints a dash in the cell.
			String mytitle = " title=\"" + getMsg("balloon.moddate") + ": " + obj.getDateAsStr(lang(), false) + "\"";
			s += "<TD " + mytitle + " nowrap>\n";
			if (obj.getDate() > 0)
				s += obj.getDateAsStr(lang(), true);
			else
				s += "-";
			s += "</TD>"+"\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (multiuseColumn) {
			s += "<TD>"+"\n" + obj.getOneupNum() +"</TD>" + "\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (formnumColumn) {
			s += "<TD>"+ "\n" + obj.getFormNum() + "</TD>"+"\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (actstatColumn) {
			s += "<TD" + title + ">\n";
			// The current status name is printed only for items whose state is editable; otherwise
			// the cell stays empty.
			if (obj.getStateEditable())
				s += "" + status;
			s += "</TD>"+"\n";
		}

		//-------------------------------------------------------------------------------------------------------
		if (newstatColumn) {
			s += "<TD" + title + ">\n";

			// A menu appears only for editable items with a cache file and a file name while
			// neither the list is display-only nor the item forbids changes; those two cases show
			// the plain status, and a missing name shows ???.
			if (!obj.getStateEditable()) {
			 	// hidden status
				s += "";
			}
			else if (!obj.hasCacheFile()) {
				s += "";
			}
			else {
				name = obj.getFilename();
				if (!displayOnly() && !obj.noStatusChangeAllowed()) {
					if (name != null && name.length() > 0) {
						s += emitStatusChangeMenu(obj, false);
					}else {
					s += "???";
					}
				} else {
					s += emitStatus(obj);
				}
			}
			s += "</TD>\n";
		}

		return s;
	}

	//------------------------------------------------------------------------------------------------------------------------------

	/** text line for double pages in list mode: the check box, the pages' names with their PDF links
	 *  over the middle columns, then the status and its menu (as text if the list is display only)
	 */
	private String emitPageTableLine_text_double(ANdoubleObject dbl) 
	{
		String name = "";
		getMsg("unchecked");
		String s = "";

		// the columns of emitPageTableHead between check box and status: file, page, version, date, form
		// and those that depend on the settings
		int span = 5 + (textListWithOvw ? 1 : 0) + (getSpecDispMode() ? 1 : 0) + (deliverAllItems ? 1 : 0)
		           + (orderMode() && !itemlist.getCommonProcessing() ? 1 : 0);
		// With the thumbnail column on, no special mode, the paged table and separate multi-use
		// counting, the span is 5+1+0+0+1 = 7, so the row has 1+7+2 = 10 cells, the same count as
		// that table's headings.
		s += "<TD width=\"30\"><CENTER>\n" + emitToggle_Double(dbl) + "</CENTER></TD>\n";
		s += "<TD colspan=\"" + span + "\">\n" + escapeHtml(emitName(dbl.getPagenames()));
		// Special modes link each page to the single page viewer; otherwise one link opens the
		// pair in the double page viewer.
		if (getSpecDispMode())
			s += emitDisplayJSPwithPagesRefs(dbl, false);
		else
			s += emitDisplayJSPwithPagesRefs_ForDoublePDF(dbl);
		s += "</TD>\n";
		// The status name is shown only for an editable pair, as in the current-status column of
		// single items.
		s += "<TD>\n" + (dbl.getStateEditable() ? dbl.getStatus().getDispName(lang()) : "") + "</TD>\n";
		name = dbl.getFilename();
		s += "<TD>\n";
		// The last cell gets the change menu for an editable pair with a cache file and a file
		// name, or the plain status when the list is display-only or the pair forbids changes.
		if (dbl.getStateEditable() && dbl.hasCacheFile() && name.length() > 0)
			s += (!displayOnly() && !dbl.noStatusAllowed()) ? emitIconStatusChangeMenu(dbl, false) : emitIconStatus(dbl.getStatus());
		s += "</TD>\n";

		return s;
	}

	// ................................................................................

	private String emitPageTableColumnsSpec_text() 
	{
		// Relative column widths for a text table; the entries under orderMode() add the columns
		// only order topics have.
		String s = "";

		s += "<COL width=\"1*\" align=\"center\">\n";
		if (textListWithOvw)
			s += "<COL width=\"0*\" align=\"center\">\n";
		if (getSpecDispMode()) {
			s += "<COL width=\"0*\" align=\"center\">\n";
		}
		s += "<COL width=\"3*\" align=\"left\">\n";
		if (orderMode())
			s += "<COL width=\"0*\" align=\"center\">\n";
		s += "<COL width=\"0*\" align=\"center\">\n";
		if (orderMode() && !itemlist.commonProcessing)
			s += "<COL width=\"0*\" align=\"center\">\n";
		s += "<COL width=\"0*\" align=\"center\">\n";
		if (orderMode())
			s += "<COL width=\"0*\" align=\"center\">\n";
		s += "<COL width=\"1*\" align=\"center\">\n";
		s += "<COL width=\"1*\" align=\"center\">\n";
		s += "<COL width=\"1*\" align=\"center\">\n";
		
		return s;
	}

	private String emitPageTableFoot_text() {

		String s = "";

		s += "<TFOOT>";
		s += "<TR class=\"txt-small\">\n";
		if (textListWithOvw)
			s += "<TD colspan=\"1\" align=\"left\" nowrap> </TD>";
		s += "<TD colspan=\"1\" align=\"left\" nowrap>";
		// The backward buttons need a list longer than one page and a view that does not start at
		// the first line.
		if (pager.dispLines() < pager.linesInList() && pager.first() > 0) {
			s += "<input class=\"pager-txt\" type=\"image\" "
			+" title=\"" +getMsg("balloon.tostart")+ "\" "
			+" name=\"scrolllist-start\" "
			+" value=\"scrolllist-start\" "
			+" src=\"nav_z1.jpg\" "
			+" alt=\"|<\" "
			+" align=\"left\"/>\n";
		}
		if (pager.linesInList() > 0 && pager.first() > 0) {
			s += "<input class=\"pager-txt\" type=\"image\" "
			+" title=\"" +getMsg("balloon.pgback")+ "\" "
			+" name=\"scrolllist-backward\" "
			+" value=\"scrolllist-backward\" "
			+" src=\"nav_z2.jpg\" "
			+" alt=\"<<\" "
			+" align=\"left\"/>\n";
		}
		if (pager.first() > 0 && pager.dispLines() < pager.linesInList()) {
			s += "<input class=\"pager-txt\" type=\"image\" "
			+" title=\"" +getMsg("balloon.lineback")+ "\" "
			+" name=\"scrolllist-one-backward\" "
			+" value=\"scrolllist-one-backward\" "
			+" src=\"nav_z3.jpg\" "
			+" alt=\"<\" "
			+" align=\"left\"/>\n";
		}
		s += "</TD>\n";

		if (orderMode()) {
			if (!itemlist.commonProcessing)
				s += "<TD colspan=\"4\" align=\"center\" nowrap>";
			else
				s += "<TD colspan=\"3\" align=\"center\" nowrap>";
		}
		else
			s += "<TD colspan=\"1\" align=\"center\" nowrap>";
		
		// The range text appears only when paging is in effect: first 30, 10 lines shown and 37
		// rows give 31-37 followed by the from text and 37.
		if (pager.linesInList() > pager.dispLines()) {
			s += (pager.first() + 1) 
				+ "-" +
				Math.min(pager.first() + pager.dispLines(), listSize())
				+" "+ getMsg("html.from") +" "+ listSize()+ "\n";
		}

		s += "</TD>\n";

		s += "<TD style=\"width: 100px;\" align=\"right\" nowrap>";
		// Forward buttons need the start to lie before the last page start, linesInList minus
		// dispLines: with 40 lines and 10 shown, first 30 already shows the end and no forward
		// button is emitted.
		if (pager.first() < (pager.linesInList() - pager.dispLines()) && pager.dispLines() < pager.linesInList()) {
			s += "<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.toend")+ "\" "
			+" name=\"scrolllist-end\" "
			+" value=\"scrolllist-end\" "
			+" src=\"nav_v3.jpg\" "
			+" alt=\">|\" "
			+" align=\"right\"/>\n";
		}
		if (pager.linesInList() > 0 && pager.first() < (pager.linesInList() - pager.dispLines())) {
			s += "<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.pgforward") + "\" "
			+" name=\"scrolllist-forward\" "
			+" value=\"scrolllist-forward\" "
			+" src=\"nav_v2.jpg\" "
			+" alt=\">>\" "
			+" align=\"right\"/>\n";
		}
		if (pager.first() < (pager.linesInList() - pager.dispLines()) && pager.dispLines() < pager.linesInList()) {
			s += "<input class=\"pager-txt\" type=\"image\" "
			+" title=\"" +getMsg("balloon.lineforward")+ "\" "
			+" name=\"scrolllist-one-forward\" "
			+" value=\"scrolllist-one-forward\" "
			+" src=\"nav_v1.jpg\" "
			+" alt=\">\" "
			+" align=\"right\"/>\n";
		}
		s += "</TD>\n";

		s += "</TR>";
		s += "</TFOOT>";

		return s;
	}

	// ...................................................................................................

	private String emitTextElement_Double(ANdoubleObject dbl)
	{
		return emitPageTableLine_text_double(dbl);
	}

	protected String getHtml_page_table_text() 
	{
		StringBuffer buf = new StringBuffer();
		int linecounter = 1;
		
		// A missing or empty list skips the whole block and ends in the empty-list message.
		if (this != null && itemlist != null && listSize() > 0) {

			// These flags decide both the headings and every row, and innerHtmlItem repeats them
			// for the paged table, so a change here needs the same change there.
			boolean ovwColumn        = getTextListWithOvw();
			boolean annoColumn       = getSpecDispMode();	//show precompiled annotations
			boolean pagenumColumn    = orderMode();
			boolean activityColumn   = false;
			boolean multiuseColumn   = orderMode() && !itemlist.getCommonProcessing();
			boolean formnumColumn    = orderMode();
			boolean actstatColumn    = true;
			boolean newstatColumn    = true;
			boolean versionColumn    = true;
			boolean dateColumn       = true;
			
			boolean formwiseMode = (getFormsSeparated() && formNum > 0); // if set, show only items with formNum
			int numItems = itemlist.getNumOfFormItems(formNum);
			if (formwiseMode)
				debug("getHtml_page_table_text, formwiseMode="+formwiseMode + ", formNum="+formNum + ", numItems="+numItems);
			// Form-wise mode resizes the pager to the number of items in that form; otherwise
			// resetSize is called. This path needs a pager.
			if (formwiseMode)
				pager.newSize(0, numItems, -1, numItems);
			else
				pager.resetSize();
			// pagingNeeded is computed after the resize so it reflects it. The top bar below is
			// built with paging forced on, so its scroll buttons depend only on the pager
			// position, while the footer uses this flag.
			boolean pagingNeeded = (pager != null) && (pager.linesInList() > pager.dispLines());

			//-------------- Navigation header ----------
			buf.append(emitPageTablePager_icon(true, true));

			buf.append("\n<TABLE class=\"page-table-text\"" + " border = \"0\" cellspacing=\"1\" cellpadding=\"1\">"+"\n");
			buf.append(emitPageTableHead(ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn,
																		actstatColumn, newstatColumn, versionColumn, dateColumn));
			if (pager != null) {
			}
			buf.append("<TBODY>\n");

			if (itemlist != null) {
			}

			//-------------- Item lines ------------------
			if (itemlist != null && listSize() > 0) {
				// The last index is the first shown index plus one page of rows, capped at the
				// list end: with first 20, 10 lines, one column and 25 rows this is min(30, 25) -
				// 1 = 24, so rows 20 to 24 are emitted.
				int lastIndex = Math.min(pager.first()+pager.dispLines()*pager.dispColumns(), listSize()) - 1;
				// Form-wise mode runs from the pager start to the end of the list, and only the
				// form filter below limits the rows.
				if (formwiseMode) // only show items with the formNum
					lastIndex = listSize() - 1;
				for (int i = pager.first(); i <= lastIndex; i++) {

					ANitemObject obj = null;
					ANdoubleObject dbl = null;
					// Paired rows are emitted through emitTextElement_Double.
					if (getDispAsDoublePages() && doublelist != null) {
						// In pair view each index is a pair; pairs are filtered by passedFilter
						// but not by form number.
						dbl = (ANdoubleObject) doublelist.get(i);
						// Rows that fail the filter are skipped without a placeholder, so a page
						// can show fewer rows than dispLines; linecounter numbers only the emitted
						// rows.
						if (dbl != null && dbl.passedFilter()) {
							buf.append("<!-- Start Zeile " + linecounter + " -->\n");
							// The row id is the object's DIV id and its background the status
							// color; innerHtmlItem later returns the inner cells for this same
							// row.
							buf.append("<TR id=\""+ dbl.getDIVId() +"\"" + " style=\"background-color: "+dbl.statusColor()+"\">\n");

							buf.append(emitTextElement_Double(dbl));
									
							buf.append("</TR>\n");
							linecounter++;
						} //if dbl != null
					} else {
						obj = (ANitemObject)itemlist.get(i);
						if (obj != null && obj.passedFilter() && (!formwiseMode ||(obj.getFormNum() == formNum))) {
							buf.append("<!-- Start Zeile " + linecounter + " -->\n");
							buf.append("<TR id=\""+ obj.getDIVId()+"\"" + " style=\"background-color: "+obj.statusColor()+"\">\n");

							buf.append(emitTextElement(obj, ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn,
																						actstatColumn, newstatColumn, versionColumn, dateColumn));
									
							buf.append("</TR>\n");
							linecounter++;
						} //if obj != null
					}
				} //for
			}

			buf.append("</TBODY>\n");
			buf.append("</TABLE>\n");

			//-------------- Navigation Footer -------------
			buf.append(emitPageTablePager_icon(false, pagingNeeded));

			return buf.toString();
		}
		
		buf.append(emitEmptyList());
		return buf.toString();
	}


	
	//##############################################################################################################
	// special: deliver all items
	
	protected String getHtml_page_table_text_all() 
	{
		// Without a list this returns null, whereas the paged table returns the empty-list
		// message.
		if (this == null || itemlist == null)
			return null;

		StringBuffer buf = new StringBuffer();
		int linecounter = 1;
		
		//-------------------------------------------------------------------------------------

		boolean ovwColumn        = getTextListWithOvw();
		boolean annoColumn       = getSpecDispMode();	//show precompiled annotations
		// Compared with the paged table, the page column also appears for tree topics and the
		// activity column is always on; innerHtmlItem mirrors this through deliverAllItems.
		boolean pagenumColumn    = orderMode() || treeMode();
		boolean activityColumn   = true;
		boolean multiuseColumn   = orderMode() && !itemlist.getCommonProcessing();
		boolean formnumColumn    = orderMode();
		boolean actstatColumn    = true;
		boolean newstatColumn    = true;
		boolean versionColumn    = true;
		boolean dateColumn       = true;

		boolean formwiseMode = (getFormsSeparated() && formNum > 0); // if set, show only items with formNum
		int numItems = itemlist.getNumOfFormItems(formNum);
		if (formwiseMode)
			debug("getHtml_page_table_text_all, formwiseMode="+formwiseMode+ ", formNum="+formNum+ ", numItems="+numItems);

		// There is no pager bar: every row from 0 to listSize() - 1 is considered, still filtered
		// by passedFilter and, for single items, by form number.
		buf.append("\n<TABLE class=\"page-table-text\"" + " border = \"0\" cellspacing=\"1\" cellpadding=\"1\">"+"\n");
		buf.append(emitPageTableHead(ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn,
																	actstatColumn, newstatColumn, versionColumn, dateColumn));
		buf.append("<TBODY>\n");

		//-------------- Item lines ------------------
		int listsize = listSize();
		String s = null;
		String title = "";
		String color = "";
		if (listsize > 0) {
			for (int num=0; num < listsize; num++) {
				ANitemObject obj = null;
				ANdoubleObject dbl = null;
				if (getDispAsDoublePages() && doublelist != null) {
					dbl = (ANdoubleObject) doublelist.get(num);
					if (dbl != null && dbl.passedFilter()) {
						buf.append("<!-- Start Zeile " + linecounter + " -->\n");
						buf.append("<TR id=\""+ dbl.getDIVId() +"\"" + " style=\"background-color: "+dbl.statusColor()+"\">\n");

						buf.append(emitTextElement_Double(dbl));
								
						buf.append("</TR>\n");
						linecounter++;
					} //if dbl != null
				} else {
					obj = (ANitemObject)itemlist.get(num);
					if (obj != null && obj.passedFilter() && (!formwiseMode ||(obj.getFormNum() == formNum))) {
						buf.append("<!-- Start Zeile " + linecounter + " -->\n");
						buf.append("<TR id=\""+ obj.getDIVId()+"\"" + " style=\"background-color: "+obj.statusColor()+"\">\n");

						buf.append(emitTextElement(obj, ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn,
																				actstatColumn, newstatColumn, versionColumn, dateColumn));
								
						buf.append("</TR>\n");
						linecounter++;
					} //if obj != null
				}
			} //for
		}

		buf.append("</TBODY>\n");
		buf.append("</TABLE>\n");

		return buf.toString();
	}

	//##############################################################################################################
	
	private boolean isValidName(String fullname) 
	{
		return true;
	}

	/** encodes plain text for use in HTML content and attribute values
	 */
	private static String escapeHtml(String text)
	{
		// null comes back as null, which string concatenation in the callers prints as the word
		// null. Each of the five markup characters becomes an entity and every other character is
		// copied: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getClassStr(ANitemObject obj) 
	{
		String classStr = "";

		// The first matching rule wins: a bad status beats pair view, which beats portrait and
		// then landscape; an item that is neither gets the plain ovw-image class.
		if (obj.badStatus())
			classStr = "ovw-image" + "-badstatus";
		else if (getDispAsDoublePages())
			classStr = "ovw-image-double" + "page"; // two normal pages on one images
		else if (obj.hasPortraitFormat())
			classStr = "ovw-image" + "-portrait";
		else if (obj.hasLandscapeFormat())
			classStr = "ovw-image" + "-landscape";
		else
			classStr = "ovw-image";

		return classStr;
	}

	private String emitIconStatusChangeMenu(ANstatus stat, int count, boolean colored, BITSET allowedstatusbitset)
	{
		// All status menu variants end here; the count tells the menu which item or pair it acts
		// on.
		return stat.getHtmlMenuSegment(lang(),count, colored, allowedstatusbitset, ud.getJavaScriptEnabled());
	}

	private String emitIconStatusChangeMenu(ANitemObject obj, boolean colored)
	{
		return emitIconStatusChangeMenu(obj.getStatus(), obj.getCount(), colored, obj.getAllowedStatus());
	}

	private String emitIconStatusChangeMenu(ANdoubleObject dbl, boolean colored)
	{
		return emitIconStatusChangeMenu(dbl.getStatus(), dbl.getCount(), colored, dbl.getAllowedStatus());
	}



	/** shows the page as clickable thumbnail which submits the form (same window)
	 */
	private String emitIconSameWindow(ANitemObject obj) 
	{
		String s = "";

		String ovwname = obj.uniqueOvwName();
		String imagename = ovwname;

		int count = obj.getCount();

		// An image submit input named icon_copypage plus the count, so clicking the thumbnail
		// posts the form with the item named by the input.
		s +=   "<input class=\"" + getClassStr(obj) + "\" " + 
			   "type=\"image\" name=\"icon_copypage" + count +"\" " + "value=\"" + count + "\"";

		String title = null;
		// A bad status swaps in the status icon, the not-found alt text and the status tooltip;
		// otherwise alt is the file name plus the bracketed page number and the title is the file
		// name.
		if (obj.badStatus()) {
			imagename = obj.badStatusIcon();
			title = obj.badStatusBubbleHelp(lang());

			s += " alt=\"" + itemlist.getImageNotFoundMsg(lang()) + "\"";
			s += " title=\"" + title + "\"";
		}else {
			s += " alt=\"" + escapeHtml(obj.getFilename());
			if (obj.getNumber() >= 0)
				s += "["+ obj.getNumber()+ "]";
			s += "\"";
			s += " title=\"" + escapeHtml(obj.getFilename()) + "\"";
		}
		
		s += " src=\"" + imagename + "\"";
		s += "/>";

		return s;
	}
	
	private String emitIconNewWindow(ANitemObject obj, ANdoubleObject dbl, boolean forDouble) 
	{
		String s = "";
	
		String ovwname = obj.uniqueOvwName();		//ovws are names with the count number
	
		String imagename = ovwname;

		// The thumbnail is wrapped in a link opening a new window or, with JavaScript, in a div
		// calling window.open on mouse-up; a pair half with forDouble set opens the double page
		// viewer, everything else the single page viewer.
		if (!useJavaScript) {
			// use HTML link
			s += "<a style=\"border-width: 0\" target=\"_blank\"   href=\"";
			if (forDouble && dbl != null)
				s += emitDisplayJSPwithPageRef_Double(dbl);
			else
				s += emitDisplayJSPwithPageRef(obj, false);
			s += "\">";
		}
		else {
			// use JavaScript
			s += "     <div onmouseup='window.open(\"";
			if (forDouble && dbl != null)
				s += emitDisplayJSPwithPageRef_Double(dbl);
			else
				s += emitDisplayJSPwithPageRef(obj, false);
			
			String target = null;
			if (openPDFinNewWindow)
				target = "_blank";
			else
				target = "_self";
			s += "\"," + "\""+ target + "\"," 
					+ "\"" + "location=no"
					+ ",menubar=no"
					+ ",personalbar=no"
					+ ",status=yes"
					+ ",toolbar=no"
					+ ",scrollbars=yes"
					+ ",resizable=yes"
					+ ",alwaysRaised=yes"
					+ "\"" + ")'"
					+ "style='cursor:pointer;'"
					+ ">" + "\n";
		}

		if (useJavaScript) {
			s += "     " + "<noscript>" + getMsg("html.noscript")+ "</noscript>" + "\n";
		}

		s += "<img ";

		String classStr = "";
		String title = null;
		boolean showBubbleHelp = false;

		// Only a bad status sets a CSS class and a tooltip text; a normal thumbnail gets no class
		// attribute here.
		if (obj.badStatus()) {
			imagename = obj.badStatusIcon();
			title = obj.badStatusBubbleHelp(lang());
			showBubbleHelp = true;
			classStr = "class=\"" + getClassStr(obj) + "\"";
		}
		s +=  classStr;

		s += " src=\"" + imagename + "\"";
		if (ovwname != null && !ovwname.equals("")) {
			s += " alt=\"" + escapeHtml(obj.getFilename());
		}
		else {
			s += " alt=\"" + itemlist.getImageNotFoundMsg(lang());
		}
		
		if (obj.getNumber() >= 0)
			s += "["+ obj.getNumber()+ "]";
		s += "\"";
		// The title is the file name unless a bad status supplied its help text; equals is called
		// on the file name, so this expects a non-null name.
		if (!showBubbleHelp && !obj.getFilename().equals("")) {
		s += " title=\"" + escapeHtml(obj.getFilename()) + "\"";
		}
		else {
		s += " title=\"" + title + "\"";
		}
		s = s + "/>" + "\n";

		// The closing tag matches the wrapper opened above under the same JavaScript test.
		if (!useJavaScript) {
			s += "</a>" +"\n";
		}
		else {
			s += "     </div>"+"\n";
		}

		return s;
	}

	/**
	 * Transparent placeholder for an empty pair half: a missing half of a first or last pair, or a
	 * half whose file name is empty.
	 */
	private String emitEmptyImage()
	{
		String classStr = "";

		classStr = "class=\"" + "ovw-image" + "-doublepage" + "\"";
		classStr = "";

		return "<img " + classStr + " src=\"" + "transparent-1x1.png" + "\"" +
			" border=\"0\" " + "alt=\"blank page\"/>";
	}

	/**
	 * Warning image used where emitTwoPages finds a missing half of an inner pair or no defined
	 * half at all, and for a single-page pair without a left item; its tooltip is the list's
	 * not-found text.
	 */
	private String emitNotThereImage()
	{
		String classStr = "";

		classStr = "class=\"" + "ovw-image" + "-doublepage" + "\"";
		classStr = "";

		return "<img " + classStr + 
			" src=\"" + "icon_achtung.png" +"\" border=\"0\" " + 
			"alt=\"blank page\"" +
			"title=\"" + itemlist.getImageNotFoundMsg(lang()) + "\"" +
			"/>";
	}

	/**
	 * Thumbnail without any link or input, with the same alt and title rules as
	 * emitIconSameWindow.
	 */
	private String emitIconViewOnly(ANitemObject obj)
	{
		String s = "";

		String ovwname = obj.uniqueOvwName();
		String imagename = ovwname;

		String title = null;
		if (obj.badStatus()) {
			imagename = obj.badStatusIcon();
			title = obj.badStatusBubbleHelp(lang());
		}
		s += "<img class=\"" + getClassStr(obj) + "\"";
		s += " src=\"" + imagename + "\"" ;

		if (obj.badStatus()) {
			s += " alt=\""+ itemlist.getImageNotFoundMsg(lang())+"\"" +
				" title=\"" + title + "\"";
		}
		else {
			s += " alt=\"" + escapeHtml(obj.getFilename()) ;
			if (obj.getNumber() >= 0)
				s += "["+ obj.getNumber()+ "]";
			s += "\"";
			s += " title=\"" + escapeHtml(obj.getFilename()) + "\"";
		}
		
		s += "/>"+"\n";

		return s;
	}
	
	public int linesInList(int listSize, int dispColumns)
	{
		// Ceiling division for more than one column, rows unchanged otherwise: 23 rows in 5
		// columns give 23/5 = 4 remainder 3, so 5 lines; with 1, 0 or -1 columns the result is 23.
		if (dispColumns > 1) {
			int count = listSize / dispColumns;
			if (listSize % dispColumns > 0)
				count++;
			return count;
		}
		else
			return listSize;
	}

	/**
	 * A null item gives an empty string. The checkbox named sel_item plus the count is posted with
	 * the form, and with JavaScript the click also reports the count at once through selectItem.
	 */
	private String emitToggle(ANitemObject obj, boolean withdiv)
	{
	if (obj == null)
		return "";
		
		String s = "";
		String selected = "";
		if (obj.getSelected())
		selected = "checked=\"checked\"";
		String name = "sel_item" + obj.getCount();

		String onclick = "";
		if (ud.getJavaScriptEnabled()) {
			onclick = "onclick=\"dradanix_xmlhttp.selectItem (" + obj.getCount() + ")\"";
		}
		
		// The surrounding div carries the same id as the checkbox name; innerHtmlToggle builds the
		// checkbox without it so it can be placed inside the existing div.
		if (withdiv) {
			s += "<div id=\"" + name + "\">\n";
		}
		s += "    <input " + selected + " type=\"checkbox\" "+ " name=\"" + name + "\"" 
					+ " value=\"" + obj.getCount() + "\" "
					+ onclick
					+ "/>"+"\n";
		if (withdiv) {
			s += "</div>\n";
		}
		return s;
	}

	private String emitToggle(ANitemObject obj)
	{
		return emitToggle(obj, true);
	}

	/**
	 * Works like emitToggle but reports the click through selectDouble; it uses the same sel_item
	 * prefix, so pair counts and item counts share one name space in the form.
	 */
	private String emitToggle_Double(ANdoubleObject dbl, boolean withdiv)
	{
	if (dbl == null)
		return "";
		
		String s = "";
		String selected = "";
		if (dbl.getSelected())
		selected = "checked=\"checked\"";
		String name = "sel_item" + dbl.getCount();

		String onclick = "";
		if (ud.getJavaScriptEnabled()) {
			onclick = "onclick=\"dradanix_xmlhttp.selectDouble (" + dbl.getCount() + ")\"";
		}
		
		if (withdiv) {
			s += "<div id=\"" + name + "\">\n";
		}
		s += "    <input " + selected + " type=\"checkbox\" "+ " name=\"" + name + "\"" 
					+ " value=\"" + dbl.getCount() + "\" "
					+ onclick
					+ "/>"+"\n";
		if (withdiv) {
			s += "</div>\n";
		}

		return s;
	}

	private String emitToggle_Double(ANdoubleObject dbl)
	{
		return emitToggle_Double(dbl, true);
	}

	private String emitIconElement(ANitemObject obj, boolean moreThanOneFormnum, boolean minOneHasDate, int maxCols, int currCols)
	{
		String s = "";
		// The width is then scaled by the reference column count over the shown one: with maxCols
		// 5, 10 columns give 30*5/10 = 15 characters and 2 columns give 75; currCols must not be
		// 0.
		int chars = 30; // max number of characters for filename

		// The annotation status icon is shown only in the special display modes and only when the
		// item has an annotation status.
		boolean withAnnoStatusIcon = getSpecDispMode() && obj.getAnnoStatus() != null;
		
		// ------------ dynamic size of image box (shorter file names in one lines if more images in col)...
		chars = (chars * maxCols) / currCols;

		s += "<TABLE class=\"module\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" + "\n";
		s += "<TBODY>\n";

		//######################## TOP: Frame for toggle and page number
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"topl_g\" nowrap>" + "\n";
		// Items without a cache file get no checkbox and a centered top row, where the page label
		// takes the whole width.
		if (!obj.hasCacheFile())
			s += "      <center>"+"\n";
		
		s += "\n";
		s += "     <TABLE class=\"toggle_table\" style=\"background-color: transparent;\" align=\"left\">"+"\n";
		s += "       <TBODY><TR>" + "\n";

		if (obj.hasCacheFile()) {
			s += "         <TD style=\"width:20%\">"+"\n";
			s += emitToggle(obj);
			s += "         </TD>"+"\n";
			s += "         <TD style=\"width:80%\" nowrap>"+"\n";
		}
		else
			s += "         <TD style=\"width:100%\" nowrap>"+"\n";

		// The page bracket links to the single page viewer only when a cache file exists; an
		// unknown number leaves a blank label.
		if (getNumber(obj) >= 0) {
			// page number....
			s += "       <DIV align=\"center\" class=\"txt-small\">"+"\n";
			s += "<b>";
			if (obj.hasCacheFile())
				s += "<a target=\"_blank\" href=\" "+ emitDisplayJSPwithPageRef(obj, false) + "\">";
			s += " [" + getMsg("html.page") +" "+ getNumber(obj);
			if (moreThanOneFormnum) {
				s += ", " + getMsg("html.formnum") +" "+ obj.getFormNum();
			}
			s += "]";
			if (obj.hasCacheFile())
				s += "</a>";
			s += "</b>";
			s += "       </DIV>"+"\n";
			s += "       </TD>" + "\n";
		}
		else {
			// page number....
			s += "       <DIV class=\"txt-small\">";
			s += "&nbsp;";
			s += "       </DIV>"+"\n";
			s += "       </TD>" + "\n";
		}
	
		s += "     </TR></TBODY>"+"\n";
		s += "</TABLE>"+"\n";

		if (!obj.hasCacheFile())
			s += "      </center>"+"\n";
		
		s += "  </TD>"+"\n";
		s += "  <TD class=\"topr_g\">";
		s += "  </TD>"+"\n";
		s += "</TR>" + "\n";

		//###################### CENTER: Frame with filename
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"boxmid\">\n";
		
		//----------- filename
		s += "    <DIV class=\"txt-small\">";
		s += "      <center>"+"\n";
		// The name row follows the same rules as emitPageTableNumString, but with the scaled width
		// instead of 50.
		if (obj.hasCacheFile()) {
			String name = DirAcces.alignString(escapeHtml(emitPageTableNameString(obj)), chars);
			s += "    " + name;
		}
		else {
			if (obj.getFilename() != null && obj.getFilename().length() > 0) {
				String name = DirAcces.alignString(escapeHtml(emitPageTableNameString(obj)), chars);
				s += "    " + name;
				if (getNumber(obj) >= 0) {
				}
			}
			if (getNumber(obj) >= 0) {
				s += "[" + getMsg("html.page") +" "+ getNumber(obj);
				if (moreThanOneFormnum) {
					s += ", " + getMsg("html.formnum") +" "+ obj.getFormNum();
				}
				s += "]"+"\n";
			}
		}
		s += "      </center>"+"\n";
		s += "    </DIV>";


		s += "  </TD>" + "\n";
		s += "  <TD class=\"boxmidr\" >";
		s += "  </TD>" + "\n";
		s += "</TR>" + "\n";

		//######################## CENTER: Frame with icon-link
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"boxmid\">\n";

		s += "    <div class=\"boxgrid\">" +"\n";
		s += "      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">" + "\n";
		s += "        <div class=\"thumb\">"+"\n";
		s += "          <center>"+"\n";

		// The thumbnail follows the window setting, as the name cell does in the text view.
		if (openPDFinNewWindow)
			s += emitIconNewWindow(obj, null, false);
		else
			s += emitIconSameWindow(obj);

		s += "          </center>"+"\n";

		s += "        </div>"+"\n";    //of thumb -------------------------
		
		//------------- version, annotation status and activities (tree mode)
	    if (treeMode()) {
			// Tree topics add a row under the thumbnail with the version, the annotation icon and
			// the print, fetch and variant icons; a major version above 1 is printed in red.
			s += "\n";
			s += "     <TABLE style=\"background-color: transparent;\">"+"\n";
			s += "       <TBODY>" + "\n";
			s += "         <TR>" + "\n";

			// version
			if (obj.getVersion() != null && !obj.getVersion().equals("")) {
				String title = "";
				if (obj.getVersion().equals(""))
					title =  getMsg("balloon.versionunknown") ;
				else
					title =  getMsg("balloon.version")+ ": " + escapeHtml(obj.getVersion());
				s += "<TD align=\"left\" title=\"" + title + "\">";
				if (obj.getMajorVersion() > 1)
					s += "<font color=\"red\">"+escapeHtml(obj.getVersion())+"</font>";
				else
					s += escapeHtml(obj.getVersion());
				s += "</TD>" + "\n";
			}
			
			s += "<TD align=\"left\">";
			if (withAnnoStatusIcon) {
				String ansIcon = obj.getAnnoStatusIconname();
				String ansBubl = obj.getAnnoStatusIconBubbleHelp(lang());
				if (ansIcon != null && !ansIcon.equals("")) {
					s += "      <img class=\"icon-img\" src=\"" + ansIcon + "\" title=\""+ ansBubl +"\"" +" border=\"0\" height=\"16px\">\n"; 
				}
			}
			s += "</TD>";
			s += "<TD align=\"right\">";
			String icon = null;
			String bubl = "";
			
			if (obj.hasActionStatus()) {
				icon = obj.getActionStatusIcon(ANitemObject.ACTION_PRINT);
				bubl = obj.getActionStatusBubbleHelp(lang(), ANitemObject.ACTION_PRINT);
				if (icon != null && !icon.equals(""))
					s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";

				icon = obj.getActionStatusIcon(ANitemObject.ACTION_FETCH);
				bubl = obj.getActionStatusBubbleHelp(lang(), ANitemObject.ACTION_FETCH);
				if (icon != null && !icon.equals(""))
					s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";
			}

			if (obj.isVariant()) {
				icon = obj.getVariantMergeStatusIcon();
				bubl = obj.getVariantMergeStatusBubbleHelp(lang());
				if (icon != null && !icon.equals(""))
					s += "<img class=\"icon-img\" src=\"" + icon + "\"" + " title=\"" +  bubl + "\"" +" border=\"0\" height=\"16px\">\n";
			}

			s += "</TD>";
			s += "         </TR>" + "\n";
			s += "       </TBODY>"+"\n";
			s += "     </TABLE>"+"\n";

		} // if treeMode

		s += "      </DIV>"+"\n";    // end of thumbbox
		
		//------------- Date
		if (minOneHasDate && obj.getDate()>0) {
			// The date line appears only when at least one item in the list has a date and this
			// item has a positive one.
			String title = getMsg("balloon.moddate") + ": " + obj.getDateAsStr(lang(), false);
			s += "      <DIV class=\"txt-small\"" + " title=\"" + title + "\">";
			s += "      <center>"+"\n";	
			s += obj.getDateAsStr(lang(), true);
			s += "      </center>"+"\n";
			s += "      </DIV>"+"\n";
		}

		//------------ status icon
		s += "     <DIV" + " class=\"optionbox\">"+"\n";
		s += "      <center>"+"\n";

		// Outside tree topics the annotation icon sits in the status box, since the tree row that
		// would otherwise hold it is absent.
		if (!treeMode() && withAnnoStatusIcon) {
			String ansIcon = obj.getAnnoStatusIconname();
			String ansBubl = obj.getAnnoStatusIconBubbleHelp(lang());
			if (ansIcon != null && !ansIcon.equals("")) {
				s += "      <img src=\"" + ansIcon + "\"" + " title=\""+ ansBubl +"\" border=\"0\" width=\"16px\" height=\"16px\">\n"; 
			}
		}

	    // Same status rules as the new-status column of the text row: nothing for non-editable
	    // items or items without a cache file, else a menu, the plain status or ???.
	    String name = obj.getFilename();
	    if (!obj.getStateEditable()) {
				// hidden status
				s += "";
	    }
	    else if (!obj.hasCacheFile()) {
				s += "";
	    }
	    else {
				if (!displayOnly() && !obj.noStatusChangeAllowed()) {
					if (name != null && name.length() > 0) 
						s += emitIconStatusChangeMenu(obj, false);
					else
						s += "???";
	    	}
	    	else {
					if (displayOnly()) {
					}
					s += emitStatus(obj);
				}
	    }
		
		s += "      </center>"+"\n";
		s += "\n";
		s += "     </DIV>"+"\n"; 		// end of status-optionbox
		
		s += "    </DIV>"+"\n"; 		// end of boxgrid

		s += "  </TD>" +"\n";
		s += "  <TD class=\"boxmidr\" >";
		s += "  </TD>";
		s += "</TR>\n";

		//########################### BOTTOM: Frame
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"botl\">";
		s += "  </TD>\n";
		s += "  <TD class=\"botr\">";
		s += "  </TD>\n";
		s += "</TR>\n";

		s += "</TBODY>";
		
		s += "</TABLE>"+"\n";

		return s;
	}

	private String emitIconStatus(ANstatus stat)
	{
		return "<DIV class=\"status-menu\">" + stat.getDispName(lang()) + "</DIV>";
	}

	private String pageOvwName(ANitemObject obj)
	{
		// The overview name counts only when the pair class reports the page as defined; the empty
		// string then marks the half as undefined for emitIconElement_Double.
		if (ANdoubleObject.pageDefined(obj))
			return obj.getOvwName();
		else
			return "";
	}

	/**
	 * One link per existing half to the single page viewer, each labelled with its page number;
	 * formnumstr stays empty, so no form number is added.
	 */
	public String emitDisplayJSPwithPagesRefs(ANdoubleObject dbl, boolean booklet)
	{
		String s = "";

		String formnumstr = "";
		if (dbl.leftItem() != null) {
			s += "<a target=\"_blank\" href=\" "+ emitDisplayJSPwithPageRef(dbl.leftItem(), booklet) + "\">";
			s += "    [ " + getMsg("html.page") + " " + dbl.leftItem().getNumber() + formnumstr + " ] </a>";
		}
		if (dbl.rightItem() != null) {
			s += "<a target=\"_blank\" href=\" "+ emitDisplayJSPwithPageRef(dbl.rightItem(), booklet) + "\">";
			s += "    [ " + getMsg("html.page") + " " + dbl.rightItem().getNumber() + formnumstr + " ] </a>";
		}
		return s;
	}

	/**
	 * Builds one bracket for the pair: left 4 and right 5 give [ 4+5 ] after the localized page
	 * label, a single half shows only its number, and no halves give an empty string.
	 */
	private String getPageNumString(ANdoubleObject dbl)
	{
		String pagenum = "";
		if (dbl != null && (dbl.leftItem() != null || dbl.rightItem() != null)) {
			pagenum += "[ " + getMsg("html.page") + " ";
			if (dbl.leftItem() != null)
				pagenum += "" + dbl.leftItem().getNumber();
			if (dbl.rightItem() != null) {
				if (dbl.leftItem() != null)
					pagenum += "+" + dbl.rightItem().getNumber();
				else
					pagenum += "" + dbl.rightItem().getNumber();
			}
			pagenum += " ]";
		}
		else
			return "";
			
		return pagenum;
	}

	private String emitDisplayJSPwithPagesRefs_ForDoublePDF(ANdoubleObject dbl) 
	{
		// Unlike emitDisplayJSPwithPageRef_Double, this URL carries no random parameter.
		return "<a target=\"_blank\""
				+ " href=\""+"displaydoublePDF.jsp"+"?pgcount="+ dbl.getCount()+ "\">\n"
				+ getPageNumString(dbl) + "</a>\n";
	}
	
	/**
	 * The input name joins startdoublepages with a page number, taking the right half first, then
	 * the left, else -1: a pair with right page 7 posts startdoublepages7 with value 7.
	 */
	private String emitGoDoubleIcon(ANdoubleObject dbl)
	{
		String s = "";
	
		String name = "startdoublepages";
		String value = "-1";

		if (dbl.rightItem() != null)
			value = "" + dbl.rightItem().getNumber();
		else if (dbl.leftItem() != null)
			value = "" + dbl.leftItem().getNumber();

		s += "<input type=\"image\" " +
			"title=\"" +getMsg("html.dispDoublePage")+ "\"" + " " +
			"name=\"" + name+value + "\"" + " value=\"" + value + "\"" +
			" src=\"" + "go_double_view.png" + "\"" +
			" width=\"" + 20 + "\"" + " height=\"" + 20 + "\"" +
			" />";
	
		return s;
	}

	//#######################################################
	// --- methods for emitting page overviews as icons
	//#######################################################

	//method shows two pages pictures left and right
	private String emitTwoPages(ANdoubleObject dbl, boolean leftdef, boolean rightdef)
	{
		String s = "";
		s += "<table class=\"boxgrid\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">";
		s += "<tbody>"+"\n";

		s += "  <tr>"+"\n";

		// With neither half defined, one warning image replaces both pages.
		if (!leftdef && !rightdef) {
			s += "    <td align=\"center\">\n";
			s += emitNotThereImage();
			s += "    </td>"+"\n";
		}
		else {
			//left page
			s += "    <td align=\"right\">\n";
			// A missing left half shows the blank image for a first or last pair and the warning
			// image otherwise; a present half with an empty file name is also blank. The right
			// half below follows the same rules.
			if (dbl.leftItem() == null) {
				//left page missing
				if (dbl.isFirstOrLastHalf())
					s += emitEmptyImage();
				else
					s += emitNotThereImage();
			}
			else {
				debug("left=[" + dbl.leftItem().getFilename()+"]");
				if (dbl.leftItem().getFilename().equals("")) {
					s += emitEmptyImage();
				}
				else {
					// Each present half is a clickable thumbnail that opens the whole pair in the
					// double page viewer, since forDouble is true.
					s += emitIconNewWindow(dbl.leftItem(), dbl, true);
				}
			}
			s += "    </td>"+"\n";

			//right page
			s += "    <td align=\"left\">\n";
			if (dbl.rightItem() == null) {
				//right page missing
				if (dbl.isFirstOrLastHalf())
					s += emitEmptyImage();
				else
					s += emitNotThereImage();
			}
			else {
				debug("right=[" + dbl.rightItem().getFilename() + "]");
				if (dbl.rightItem().getFilename().equals("")) {
					s += emitEmptyImage();
				}
				else {
					s += emitIconNewWindow(dbl.rightItem(), dbl, true);
				}
			}
			s += "    </td>"+"\n";
		}
			
		s += "  </tr>"+"\n";

		s += "</tbody>";
		s += "</table>"+"\n";

		return s;
	}

	private String emitIconElement_Double(ANdoubleObject dbl, boolean moreThanOneFormnum, int maxCols, int currCols)
	{
		String s = "";

	if (dbl == null)
		return "";
		
		// A half counts as defined only when it exists and has an overview name; these flags pick
		// images or placeholders and decide whether the double-view button and the status box
		// contents appear.
		boolean leftdef  = (dbl.leftItem() != null && !pageOvwName(dbl.leftItem()).equals(""));
		boolean rightdef = (dbl.rightItem() != null && !pageOvwName(dbl.rightItem()).equals(""));
		int chars = 30; // max number of characters for filename
		// Room for the annotation icon cuts the name width from 30 to 22 characters before the
		// column scaling.
		boolean withStatusIcon = getSpecDispMode() && dbl.getAnnoStatus() != null;
		if (withStatusIcon)
			chars = 22;

		// ------------ dynamic size of image box (shorter file names in one lines if more images in col)...
		chars = (chars * maxCols) / currCols;
		
		s += "\n\n<TABLE" 
						+ " cellpadding=\"0\" cellspacing=\"0\" border=\"0\"" + " class=\"module\""
						+ ">" + "\n";
		s += "<TBODY>\n";

		//----------------------------------filename and number
		s += "<TR style=\"\">" + "\n";
		s += "  <TD class=\"topl_g\" nowrap>" + "\n";

		s += "    <DIV class=\"txt-small\">\n";
		  
				// The header is centered unless an annotation icon is shown for a pair with a
				// cache file.
				if (!withStatusIcon || !dbl.hasCacheFile())
					s += "      <center>"+"\n";
				if (withStatusIcon) {
					String ansIcon = dbl.getAnnoStatusIconname();
					String ansBubl = dbl.getAnnoStatusIconBubbleHelp(lang());
					if (ansIcon != null && !ansIcon.equals("")) {
						s += "      <img src=\"" + ansIcon + "\" title=\""+ ansBubl +"\" border=\"0\" width=\"16px\" height=\"16px\">\n"; 
					}
				}
		
		if (dbl.hasCacheFile()) {
			String name = DirAcces.alignString(escapeHtml(emitName(dbl.getPagenames())), chars);
			s += "    " + name;
		}
		else {
			// Without a cache file the pair shows its number bracket, or the unknown text when
			// getNumber returns null.
			if (dbl.getNumber() != null) {
				s += "[" + getMsg("html.page") +" "+ dbl.getNumber();
				if (moreThanOneFormnum) {
					s += ", " + getMsg("html.formnum") +" "+ dbl.getFormNum();
				}
				s += "]"+"\n";
			}
			else {
				s += getMsg("html.unknown");
			}
		}

		if (leftdef || rightdef)
			s += emitGoDoubleIcon(dbl) + "\n";

		if (!withStatusIcon || !dbl.hasCacheFile())
					s += "      </center>"+"\n";
    s += "    </DIV>";
		
		s += "  </TD>" + "\n";
		s += "  <TD class=\"topr_g\">";
		s += "  </TD>" + "\n";
		s += "</TR>" + "\n";

		//-------------------------------------page overview
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"boxmid\">\n";
		
		s += "    <div class=\"boxgrid\">" +"\n";
		s += "      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">" + "\n";
		s += "        <div class=\"thumb_double\">"+"\n";
		s += "           <center>"+"\n";

		// A pair marked as single page shows only its left item, opening the single page viewer; a
		// missing left item gives the warning image.
		if (!dbl.isSinglePage()) {
			s += emitTwoPages(dbl, leftdef, rightdef);
		} else {
			if (dbl.leftItem() != null)
				s += emitIconNewWindow(dbl.leftItem(), dbl, false);
			else
				s += emitNotThereImage();
		}

		s += "           </center>"+"\n";

		s += "     <TABLE " + 
				"style=\"background-color: transparent;\"" +
				" cellpadding=\"0\" cellspacing=\"0\" border=\"0\"" + " class=\"toggle_table\"" + ">" +
				"<TBODY><TR><TD style=\"width:20%\">" + "\n";

		//############# page number
		if (dbl.getNumber() != null && dbl.hasCacheFile()) {
			// The checkbox and the page links appear only for pairs with a number and a cache
			// file.
			s += emitToggle_Double(dbl);
			s += "\n     </TD><TD style=\"width:80%\" nowrap>\n";
	
			String formnumstr = "";
			if (moreThanOneFormnum)
				formnumstr = ", " + getMsg("html.formnum") + " " + dbl.getFormNum();
			s += "    <DIV class=\"txt-small\">";
			s += "      <center>"+"\n";
			s += "        <p>";
			if (getSpecDispMode())
				s += "          " + emitDisplayJSPwithPagesRefs(dbl, false);
			else
				s += "          " + emitDisplayJSPwithPagesRefs_ForDoublePDF(dbl);
			s += "        </p>\n";
			s += "      </center>"+"\n";
			s += "    </DIV>";
		} else {
			// the empty cell needs at least a blank
			s += "    <DIV class=\"txt-small\">";
			s += "      <center>"+"\n";
			s += "        <p>";
			s += "&nbsp;";
			s += "        </p>\n";
			s += "      </center>"+"\n";
			s += "    </DIV>";
		}
		
		// #############  page num end
		s += "\n     </TD></TR></TBODY></TABLE>\n"; 

		//------------------------------------------
		s += "      </div>\n"; // end of thumbbox
		
		// With no defined half the status box is empty; otherwise a non-editable pair shows its
		// status text, an editable one with a cache file and a name gets the change menu unless
		// the list is display-only or the pair forbids changes, and a missing name shows ???.
		if (!leftdef && !rightdef) {
			s += "      <div class=\"optionbox\">\n";
			s += "         <center>\n";
			s += "&nbsp;";
			s += "         </center>\n";
			
			s += "\n    </div>"+"\n"; // end of optionbox
		}
		else {
			s += "      <div class=\"optionbox\">\n";

			s += "         <center>\n";

			String name = dbl.getFilename();
			if (!dbl.getStateEditable()) {
					// hidden state
					s += emitIconStatus(dbl.getStatus());
			}
			else if (!dbl.hasCacheFile()) {
			}
			else {
					if (name != null && name.length() > 0) {
						if (!displayOnly() && !dbl.noStatusAllowed())
							s += emitIconStatusChangeMenu(dbl, false);
						else
							s +="";
			    	}
			    	else {
						s +=  "???";
			    	}
			}
			
			s += "         </center>\n";
			
			s += "\n    </div>"+"\n"; // end of optionbox
		}
		s += "    </div>"+"\n"; // end of boxgrid
		
		s += "  </TD>" + "\n";
		s += "  <TD class=\"boxmidr\" >";
		s += "  </TD>";
		s += "</TR>\n";
		
		s += "<TR style=\"\">\n";
		s += "  <TD class=\"botl\">";
		s += "  </TD>\n";
		s += "  <TD class=\"botr\">";
		s += "  </TD>\n";
		s += "</TR>\n";

		s += "</TBODY>";
		
		s += "</TABLE>\n\n";

		return s;
	}


	/** show a page with a filename and an icon for the PDF file (mixed with a click icon)
	 */
	protected String emitIconPage(int num, boolean moreThanOneFormnum, boolean minOneHasDate)
	{
		StringBuffer buf = new StringBuffer();
		String color = "";
		String title = "";

		ANdoubleObject dbl = null;
		ANitemObject obj = null;
		
		// Builds the whole cell for one index or returns null when the entry is missing or
		// filtered out, so getHtml_page_table_icon_all can skip it without using a grid slot; 5 is
		// the reference column count for the name width.
		if (getDispAsDoublePages() && doublelist != null) {
			dbl = (ANdoubleObject) doublelist.get(num);
			if (dbl != null && dbl.passedFilter()) {
				title = dbl.getBubbleHelp(1);
				if (title != null && !title.equals(""))
					title = " title=\"" + title + "\"";
				else
					title = "";
				color = dbl.statusColor();

				// Pair cells get the id statcol_ plus the DIV id and the inner div the DIV id
				// itself, which innerHtmlItem for pairs fills.
				buf.append("<TD id=\"statcol_"+ dbl.getDIVId() +"\"" + " align=\"center\" valign=\"top\"" + title + " style=\"background-color: " + color+"\">\n");
				buf.append("<DIV id=\""+ dbl.getDIVId()+"\">\n");

				buf.append(emitIconElement_Double(dbl, moreThanOneFormnum, 5, dispCols));

				buf.append("</DIV>\n");

				buf.append("</TD>\n");
				
				return buf.toString();
			}
		} else {
			obj = (ANitemObject) itemlist.get(num);
			// a null entry does not pass and takes no slot
			boolean passed = obj != null && obj.passedFilter();
			if (obj != null && passed) {
				title = obj.getBubbleHelp(1);
				if (title != null && !title.equals(""))
					title = " title=\"" + title + "\"";
				else
					title = "";
				color = obj.statusColor();

				buf.append("  <TD id=\""+ obj.getDIVId()+"\"" 
										+ " align=\"center\" valign=\"top\"" 
										+ title + " style=\"background-color: " + color+"\">\n");
				buf.append(emitIconElement(obj, moreThanOneFormnum, minOneHasDate, 5, dispCols));
				
				buf.append("  </TD>\n");

				return buf.toString();
			}
		}
		return null;
	}

	/** shows only one line of icon - for sequential listing or as cell of tabled view with num columns
	 */
	protected String emitIconPageTableLine(int line, int maxCols, int dispCols, int listsize, boolean moreThanOneFormnum, boolean minOneHasDate)
	{
		StringBuffer buf = new StringBuffer();
		String color = "";
		String title = "";

		// The loop uses the field dispCols as grid width, while the parameter of that name is
		// passed on as the shown column count; the caller passes the field, so both agree. Grid
		// row 2 with 5 columns covers indexes 10 to 14, and indexes from listsize on produce no
		// cell.
		for (int col=0; col < this.dispCols; col++) {
			int num = line*this.dispCols + col;
			if (num < listsize) {

				ANdoubleObject dbl = null;
				ANitemObject obj = null;
				
				if (getDispAsDoublePages() && doublelist != null) {
					dbl = (ANdoubleObject) doublelist.get(num);
					// A filtered pair produces no cell at all, so its row is shorter than the
					// others.
					if (dbl != null && dbl.passedFilter()) {
						title = dbl.getBubbleHelp(1);
						if (title != null && !title.equals(""))
							title = " title=\"" + title + "\"";
						else
							title = "";
						color = dbl.statusColor();

						buf.append("<TD id=\""+ dbl.getDIVId() +"\"" + " align=\"center\" valign=\"top\"" + title + " style=\"background-color: " + color+"\">\n");
						buf.append("<DIV id=\""+ dbl.getDIVId()+"\">\n");

						buf.append(emitIconElement_Double(dbl, moreThanOneFormnum, maxCols, dispCols));

						buf.append("</DIV>\n");
						buf.append("</TD>");
					}
				} else {
					obj = (ANitemObject)itemlist.get(num);
					if (obj != null && obj.passedFilter()) {
						title = obj.getBubbleHelp(1);
						if (title != null && !title.equals(""))
							title = " title=\"" + title + "\"";
						else
							title = "";
						
						color = obj.statusColor();

						buf.append("<TD id=\""+ obj.getDIVId()+"\"" 
												+ " align=\"center\" valign=\"top\"" 
												+ title + " style=\"background-color: " + color + "\">\n");
						buf.append(emitIconElement(obj, moreThanOneFormnum, minOneHasDate, maxCols, dispCols)); 
						buf.append("</TD>"+"\n");
					} else {
						// A missing or filtered item still gets an empty cell so the grid columns
						// stay aligned; the cell keeps the item's id when there is an item.
						debug("emitIconPageTableLine, obj NULL");
						buf.append("<TD" + (obj == null ? "" : " id=\""+ obj.getDIVId()+"\"")+">");
						buf.append("&nbsp;" );
						buf.append("</TD>"+"\n");
					}
				}
			}
		}

		return buf.toString();
	}

	/**
	 * The same pager bar is used above and below the list. atTop picks the table class. The
	 * reload and view-switch buttons are always present, and the single/double toggle appears only
	 * in order mode.
	 */
	public String emitPageTablePager_icon(boolean atTop, boolean pagingNeeded)
	{
		StringBuffer buf = new StringBuffer();

		// The top and bottom bars differ only in their table class.
		if (atTop)
			buf.append("<TABLE class=\"pager-table\"" + " border = \"0\">\n");
		else
			buf.append("<TABLE class=\"pager-table-inv\"" + " border = \"0\">\n");

		buf.append("<TBODY>\n");
		
		buf.append("<TR class=\"txt-small\">\n");

		//----------------- icons on the left side ---------------------------------------------------------
		buf.append("<TD style=\"width: 100px;\" align=\"right\" nowrap>");
		// Reload and view-switch buttons post their names; their values are looked up with an
		// empty section name instead of this class's section.
		buf.append("<input type=\"image\""
			+" title=\"" +getMsg("balloon.reload")+ "\""
			+" name=\"reread\""
			+" value=\"" + getMsg("", "dradanix.rereadButton") + "\""
			+" src=\"reload.png\""
			+" width=\"" + 24 + "\" height=\"" + 24 + "\""
			+" align=\"left\" />");

		buf.append("<input type=\"image\"" 
			+" title=\"" +getMsg("balloon.listAsIcon")+ "\""
			+" name=\"listtypeicon\""
			+" value=\"" + getMsg("", "dradanix.pref.listAsIcon") + "\""
			+ " src=\"icon_view.png\""
			+ " width=\"" + 24 + "\" height=\"" + 24 + "\""
			+ " align=\"left\" />");

		buf.append("<input type=\"image\"" 
			+" title=\"" +getMsg("balloon.listAsText")+ "\""
			+" name=\"listtypetext\""
			+" value=\"" + getMsg("", "dradanix.pref.listAsText") + "\""
			+ " src=\"text_view.png\""
			+ " width=\"" + 24 + "\" height=\"" + 24 + "\""
			+ " align=\"left\" />");

		// The single/double toggle offers the mode that is not active.
		if	(orderMode()) {
			if (!getDispAsDoublePages()) {
				buf.append("<input type=\"image\"" 
					+" title=\"" +getMsg("balloon.doublePages")+ "\""
					+" name=\"listtypedoublepages\""
					+" value=\"" + getMsg("", "dradanix.pref.doublePages") + "\""
					+" src=\"doublepage_view.png\""
					+ " width=\"" + 24 + "\" height=\"" + 24 + "\""
					+ " align=\"left\" />");
			}
			else {
				buf.append("<input type=\"image\"" 
					+" title=\"" +getMsg("balloon.singlePages")+ "\""
					+" name=\"listtypesinglepages\""
					+" value=\"" + getMsg("", "dradanix.pref.singlePages") + "\""
					+" src=\"singlepage_view.png\""
					+ " width=\"" + 24 + "\" height=\"" + 24 + "\""
					+ " align=\"left\" />");
			}
		}

		buf.append("</TD>"+"\n");

		//----------------- icons for previous page etc. ---------------------------------------------------------

		buf.append("<TD class=\"pager-txt\" style=\"width: 100px;\" align=\"left\" nowrap>");
		// Backward buttons need paging and a start after the first entry; the one-line step back
		// needs at least one full row before the start, i.e. first at least dispColumns.
		if (pagingNeeded && pager.first() > 0) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " +
			" title=\"" +getMsg("balloon.tostart")+ "\" "
			+" name=\"scrolllist-start\" "
			+" value=\"scrolllist-start\" "
			+" src=\"nav_z1.jpg\" "
			+" alt=\"|<\" "
			+" align=\"left\"/>\n");
		}
		if (pagingNeeded && pager.first() > 0) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.pgback")+ "\" "
			+" name=\"scrolllist-backward\" "
			+" value=\"scrolllist-backward\" "
			+" src=\"nav_z2.jpg\" "
			+" alt=\"<<\" "
			+" align=\"left\"/>\n");
		}
		if (pagingNeeded && pager.first() >= pager.dispColumns()) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.lineback")+ "\" "
			+" name=\"scrolllist-one-backward\" "
			+" value=\"scrolllist-one-backward\" "
			+" src=\"nav_z3.jpg\" "
			+" alt=\"<\" "
			+" align=\"left\"/>\n");
		}
		buf.append("</TD>\n");

		//----------------- range of displayed items ---------------------------------------------------------
		buf.append("<TD align=\"center\" nowrap>");
		if (pager != null) {
			// The range counts entries, not lines: first 10, 2 lines of 5 columns and 23 entries
			// give 11-20 followed by the from text and 23.
			buf.append((pager.first()+1) + "-" 
				+ Math.min(pager.first() + pager.dispLines()*pager.dispColumns(), listSize())
				+ " " + getMsg("html.from") + " "
				+ listSize()
				+ "\n");
		}

		buf.append("</TD>\n");
		
		//----------------- icons for next page etc. ---------------------------------------------------------
		buf.append("<TD style=\"width: 100px;\" align=\"right\" nowrap>");
		
		// Forward buttons need the start to lie before the last page start, linesInList times
		// dispColumns minus one page of entries: with 5 lines of 5 columns and 2 lines shown the
		// limit is 25 - 10 = 15, so first 10 shows them and first 15 does not.
		if (pagingNeeded && pager.first() < (pager.linesInList()*pager.dispColumns() - pager.dispColumns()*pager.dispLines())) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.toend")+ "\" "
			+" name=\"scrolllist-end\" "
			+" value=\"scrolllist-end\" "
			+" src=\"nav_v3.jpg\" "
			+" alt=\">|\" "
			+" align=\"right\"/>\n");
		}
		if (pagingNeeded && pager.first() < (pager.linesInList()*pager.dispColumns() - pager.dispColumns()*pager.dispLines())) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.pgforward") + "\" "
			+" name=\"scrolllist-forward\" "
			+" value=\"scrolllist-forward\" "
			+" src=\"nav_v2.jpg\" "
			+" alt=\">>\" "
			+" align=\"right\"/>\n");
		}
		if (pagingNeeded && pager.first() < (pager.linesInList()*pager.dispColumns() - pager.dispLines()*pager.dispColumns())) {
			buf.append("<input class=\"pager-txt\" type=\"image\" " 
			+" title=\"" +getMsg("balloon.lineforward")+ "\" "
			+" name=\"scrolllist-one-forward\" "
			+" value=\"scrolllist-one-forward\" "
			+" src=\"nav_v1.jpg\" "
			+" alt=\">\" "
			+" align=\"right\"/>\n");
		}

		buf.append("</TD>\n");
		//----------------- end -----------------------------------------------------------------

		buf.append("</TR>\n");
		
		buf.append("</TBODY>\n");

		buf.append("</TABLE>\n");

		return buf.toString();
	}

	private boolean moreThanOneFormNum() 
	{
		int formnum = -1;
		ANitemObject obj = null;
		// Only order topics compare forms. The first item with a form number above -1 becomes the
		// reference and the first differing item returns true: forms 1, 1, 2 give true, a list of
		// only 1s gives false.
		if (listSize() > 0 && orderMode()) {
			// every item, also in paired view, where listSize() counts the pairs
			for (int num=0; num < itemlist.size(); num++) {
				obj = (ANitemObject)itemlist.get(num);
				if (obj != null) {
					if (formnum <= -1)
						formnum = obj.getFormNum();
					else if (obj.getFormNum() != formnum)
						return true;
				}
			}
			return false;
		}
		return false;
	}


	// ------------------------------------------------------------------------------------------------------------------

	private boolean minOneHasDate()
	{
		ANitemObject obj = null;
		// True as soon as any item has a positive date; listSize() only gates the scan, which
		// always walks the item list.
		if (listSize() > 0) {
			for (int num=0; num < itemlist.size(); num++) {
				obj = (ANitemObject)itemlist.get(num);
				if (obj != null && obj.getDate() > 0 ) {
					return true;
				}
			}
		}
		return false;
	}

	protected String getHtml_page_table_icon() 
	{
		// An empty or missing list gives the empty-list message at once, unless all items are
		// delivered, in which case an empty table follows.
		if ((!deliverAllItems) && (this == null || itemlist == null || listSize() <=0)) {
			debug("getHtml_page_table_icon, list empty");
			return emitEmptyList();
		}

		StringBuffer buf = new StringBuffer();

		
		// resetSize runs before pagingNeeded is computed, so the flag reads the pager's reset
		// state.
		if (pager != null)
			pager.resetSize();
		
		int listsize = listSize();
		int firstLine = -1;
		int lastLine = -1;
		boolean pagingNeeded = (!deliverAllItems) && (pager != null) && (pager.linesInList() > pager.dispLines());

		//-------- stuff before the table
		if (!deliverAllItems) {
			buf.append(emitPageTablePager_icon(true, pagingNeeded));
		}

		if (deliverAllItems)
			buf.append("<TABLE class=\"page-table-icon-all\""+" border = \"0\">\n");
		else
			buf.append("<TABLE class=\"page-table-icon\""+" border = \"0\">\n");

		buf.append("<TBODY>\n");
		//-------- items
		if (listsize > 0) {

			if (!deliverAllItems && pager != null) {
				// The pager start is an entry index, so dividing by the columns gives the first
				// grid row: first 10 with 5 columns is row 2, and with 2 rows per page and 5 rows
				// in all the last row is min(4, 5) - 1 = 3.
				firstLine = pager.first()/pager.dispColumns();
				lastLine = Math.min(firstLine+pager.dispLines(), pager.linesInList())-1;
			}
			else {
				firstLine = 0;
				lastLine = linesInList(listsize, dispCols)-1;
			}

			for (int line=firstLine; line <= lastLine; line++) {
				buf.append("<TR>"+"\n");
				// The form and date scans run once per grid row, each over the full item list.
				buf.append(emitIconPageTableLine(line, 5, dispCols, listsize,
									moreThanOneFormNum(), minOneHasDate()));
				buf.append("</TR>"+"\n");
			}
		}
		else if (!deliverAllItems) {
			debug("getHtml_page_table_icon: list empty");
			buf.append(emitEmptyList());
		}

		buf.append("</TBODY>\n");
		buf.append("</TABLE>\n");

		// The bottom bar appears only when the list has more rows than one page shows.
		if ( (!deliverAllItems) && (pager != null) && (listsize > 0) 
				&& (pager.dispLines() < pager.linesInList()) 
		)
				buf.append(emitPageTablePager_icon(false, pagingNeeded));
			
		return buf.toString();
	}

	protected String getHtml_page_table_icon_all()
	{
		StringBuffer buf = new StringBuffer();

debug("getHtml_page_table_icon_all, start...");

		buf.append("<TABLE class=\"page-table-icon-all\""+" border = \"0\">\n");
		buf.append("<TBODY>\n");

		//-------- items
		int listsize = listSize();
		if (listsize > 0) {

			int line=0;
			int col=0;
			String s = null;
			// Rows are formed from the cells actually emitted: a null result from emitIconPage
			// takes no slot, and a row is closed after dispCols cells.
			for (int num=0; num < listsize; num++) {
				
				s = emitIconPage(num, moreThanOneFormNum(), minOneHasDate());

				if (s != null && !s.equals("")) {
					if (col == 0) {
						buf.append("<TR>"+"\n");
						col=0;
					}

					buf.append(s);
					col++;

					if (col >= dispCols) {
						buf.append("</TR>"+"\n");
						col = 0;
						line++;
					}
				}
			}
			// fill up a single short line with empty cells
			if (listsize < dispCols && col > 0 && col < dispCols) {
				// Padding applies only when the whole list is shorter than one row: 3 items in 5
				// columns get 2 empty cells, while the last 2 of 7 items get none and their row is
				// just closed.
				for (int i=col; i < dispCols; i++)
					buf.append("<TD><div class=\"thumb\">&nbsp;</div></TD>"+"\n");
			}
			if (col > 0 && col < dispCols) {
				buf.append("\n</TR>"+"\n");
			}
		}
				
		buf.append("</TBODY>\n");
		buf.append("</TABLE>\n");

		return buf.toString();
	}

	// --------------------- page list ----------------------------------------------------------------------------

	private void generateDoublelItemlist(ANitemList list)
	{
		// Every caller assigns itemlist before calling this with the same list, so the two are
		// equal and the pair list is built only while doublelist is null; an existing pair list is
		// kept for later calls.
		if (itemlist != list)
			debug("generateDoublelItemlist: list new");
		else
			debug("generateDoublelItemlist: list&itemlist are equal");

		// The pair list is derived from itemlist, and the pager is then sized by pairs or by rows
		// depending on the display mode.
		if (orderMode() && (itemlist != list || doublelist == null)) {
			debug("generateDoublelItemlist, generating doublelist...");
			doublelist = new ANdoubleList(itemlist);
			if (pager != null) {
				if (getDispAsDoublePages() && doublelist != null)
					pager.setNumbersOfElements(doublelist.size());
				else
					pager.setNumbersOfElements(listSize());
			}
		}
	}

	public String getHtml(Userdata ud, ANitemList list, ANlistPager pager)
	{
		// Resets the form filter and the all-items flag, so a previous getHtmlForm or
		// getHtmlWithAllItems does not carry over into this rendering.
		itemlist = list;
		this.pager = pager;
		formNum = -1;
		deliverAllItems = false;
		generateDoublelItemlist(list);
		if (asIcon)
			return getHtml_page_table_icon();
		else
			return getHtml_page_table_text();
	}

	public String getHtmlForm(Userdata ud, ANitemList list, ANlistPager pager, int formNr)
	{
		// Always renders the text table, whatever asIcon says; formNum takes effect only when
		// forms are shown separately and the number is above zero.
		itemlist = list;
		this.pager = pager;
		formNum = formNr;
		deliverAllItems = false;
		generateDoublelItemlist(list);
			return getHtml_page_table_text();
	}

	/** get all items without paging
	 */
	public String getHtmlWithAllItems(Userdata ud, ANitemList list)
	{
		// There is no pager, so setAsIcon(-1, 5) or setAsText(-1) sizes the view to the whole
		// list; this runs before generateDoublelItemlist, so the line count uses the pair list
		// only if it already exists.
		itemlist = list;
		this.pager = null;
		formNum = -1;
		deliverAllItems = true;
		if (asIcon)
			setAsIcon(-1, 5);
		else
			setAsText(-1);
		generateDoublelItemlist(list);
		if (asIcon) {
debug("getHtmlWithAllItems: as ICON");
			return getHtml_page_table_icon_all();
		}
		else {
debug("getHtmlWithAllItems: as TEXT");
			return getHtml_page_table_text_all();
		}
	}



	public String innerHtmlItem(ANitemList list, ANitemObject obj)
	{
	if (obj == null)
		return "";
		
		debug("innerHtmlItem...");

		// A different list is adopted first, so the form and date scans and the pair list refer to
		// it.
		if (itemlist != list) {
			debug("innerHtmlItem: uebernahme list nach this.itemlist");
			itemlist = list;
			generateDoublelItemlist(list);
		}

		String s = "";
		// The form and date checks scan the whole list, so a single cell gets the same brackets
		// and date line as in the full grid.
		boolean moreThanOneFormnum = moreThanOneFormNum();
		boolean minOneHasDate = minOneHasDate();
		if (asIcon) {
			debug("innerHtmlItem: as ICON...");
			// In icon view the result is the framed element that goes inside the item's cell; the
			// cell itself is not included.
			s = emitIconElement(obj, moreThanOneFormnum, minOneHasDate, 5, dispCols);
		}
		else {
			debug("innerHtmlItem: as TEXT...");
			boolean ovwColumn        = getTextListWithOvw();
			boolean annoColumn       = getSpecDispMode();	//show precompiled annotations
			// the columns of the table shown: the paged one (getHtml_page_table_text) or the one
			// with all items (getHtml_page_table_text_all)
			boolean pagenumColumn    = orderMode() || (deliverAllItems && treeMode());
			boolean activityColumn   = deliverAllItems;
			boolean multiuseColumn   = orderMode() && !itemlist.getCommonProcessing();
			boolean formnumColumn    = orderMode();
			boolean actstatColumn    = true;
			boolean newstatColumn    = true;
			boolean versionColumn    = true;
			boolean dateColumn       = true;
			// The result is the row's cells without the TR, meant to replace the contents of the
			// row that carries the item's DIV id.
			s = emitTextElement(obj, ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn,
									actstatColumn, newstatColumn, versionColumn, dateColumn);
		}

		return s;
	}

	public String innerHtmlItem(ANitemList list, ANdoubleObject dbl)
	{
	// Same for a pair: the icon element for the inner div carrying the pair's DIV id, or the text
	// cells of its row.
	if (dbl == null)
		return "";
		
		if (itemlist != list) {
			itemlist = list;
			generateDoublelItemlist(list);
		}

		String s = "";
		boolean moreThanOneFormnum = moreThanOneFormNum();
		minOneHasDate();
		if (asIcon)
			s += emitIconElement_Double(dbl, moreThanOneFormnum, 5, dispCols);
		else
			s += emitTextElement_Double(dbl);
		return s;
	}

	public String innerHtmlItem(ANitemList list, String itemid)
	{
		// Returns null without a list, or without a pair list in pair view, and an empty string
		// when no entry has that id; the lookup uses the current itemlist and display mode, while
		// the found entry is rendered against the given list.
		if (itemlist == null)
			return null;

		if (!getDispAsDoublePages()) {
			ANitemObject obj = itemlist.searchId(itemid);
			if (obj != null)
				return innerHtmlItem(list, obj);
		}
		else {
			if (doublelist == null)
				return null;
			ANdoubleObject dbl = doublelist.searchId(itemid);
			if (dbl != null)
				return innerHtmlItem(list, dbl);
		}
		return "";
	}

	// ---------------------- calling toggle (i.e. selection checkbox) --------------------------------------------------------------------

	/** the selection checkbox of an item
	 */
	public String innerHtmlToggle(ANitemObject obj)
	{
		return emitToggle(obj, false); 			// without div tag, it already exist
	}

	public String innerHtmlToggle(ANdoubleObject dbl)
	{
		return emitToggle_Double(dbl, false); 		// without div tag, it already exist
	}

}
