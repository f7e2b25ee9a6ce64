/*
 * Holds the state of one open topic for a user session: the item list fetched from the server
 * through ANclient, its view and pager, booklets, history, status descriptions, item actions, and
 * the topic-wide bitsets of allowed statuses and actions. The constructor and activate register a
 * page pool, then read status descriptions and item actions before the items, because the
 * allowed-action bitset is built by mapping each item through itemactions. User requests (refresh,
 * sort, select, status change, action, filter) bracket their work with the refreshing flag and
 * return strings of "###"-prefixed update fragments built from the view, menus and bottom info. In
 * tree-folder mode, name, display mode and pool come from the folder tree's actual node when one
 * exists; otherwise they come from the fields.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.BITSET;
import base.LanguageBundle;

import java.util.Iterator;
import java.util.Vector;

import lists.ANbookletList;
import lists.ANdoubleList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANpageList;
import lists.ANuploadedFileList;

import login.User;
import login.UserDatabase;

import menu.ANmenu;

import objects.ANactionObject;
import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANstatusObject;
import objects.ANtopicObject;

import tree.ANtree;

import viewer.ANbookletListView;
import viewer.ANfileListView;
import viewer.ANitemListView;
import viewer.ANlistPager;
import viewer.ANpageListView;

/**
 * Enthaelt alle Daten eines offenen Auftrags (Topic).
 */
public class ANtopic {
	
	/**
	 * ID for LanguageBundle.getMsg(..)
	 */
	private static final String sectionN = "ANtopic";
	
	private static final boolean DISABLE_AUTOREFRESH = false;
	
	/**
	 * Topic-Typ. Moegliche Werte: 0 (Auftrag), 1 (Workflow), 2 (Tree-Folder).
	 */
        private int topictype;

        /**
	 * Name des Topic.
	 */
        private String topicname;

        /**
         * Readable description (for the topic).
         */
        private String topicdesc;

        /**
	 * Name des Servers (Host).
	 */
        private String topicserver;

	/**
	 * Darstellungsmodus des aktuellen Topics. Moegliche Werte:
	 * 0 (PDF-Viewer), 1 (Solbevio), 2 (WebCheck-Viewer).
	 */
	private int displayMode;

        /**
         * Pool data.
         */
        private String poolID;

	/**
	 * Erlaubte Stati (bitweise gesetzt) fuer gesamte Seitenliste.
	 */
        private BITSET overallAllowedStatus;

	/**
	 * Beschreibungen der Statusworte in verschiedenen Sprachen.
	 */
        private Vector statusdescs;

	/**
	 * Nur fuer Tree-Folder-Topics. Erlaubte Aktionen (bitweise gesetzt) fuer gesamte Itemlist.
	 */
        private BITSET overallAllowedActions;

	/**
	 * Nur fuer Tree-Folder-Topics. Action-Beschreibungen/-Infos
	 */
        private Vector itemactions;

        /**
	 * Aktuelle Session ID.
	 */
        private String sessionID;

	/**
	 * {@link ANclient}-Objekt, das der Verbindung mit dem aktuellen
	 * Server dient.
	 */
        private ANclient sc;

	/**
	 * {@link UserDatabase}-Objekt.
	 */
	private UserDatabase udb;

	/**
	 * Userdata-Objekt, das diese Session und dieses Topic enspricht.
	 */
	private Userdata ud;

	/**
	 * Pages or files (depends on topictype!)
	 */
        private ANitemList itemlist;

	/**
	 * View object for the page list/table.
	 */
        private ANitemListView itemlistview;

	/**
	 * List pager object for the <code>pagelist</code> - page range, sort
	 * definition and so on...
	 */
        private ANlistPager listpager;

	/**
	 * History list
	 */
        private ANhistoryList historylist;

	/**
	 * Booklet list
	 */
        private ANbookletList bookletlist;

	/**
	 * View object for the booklet list/table.
	 */
        private ANbookletListView bookletlistview;

	/**
	 * List pager object for the <code>bookletlist</code> - range,
	 * sort definition...
	 */
        private ANlistPager bookletpager;

	/**
	 * Actual page in the <code>historylist</code> table. Starts with 1!
	 */
        private int currentHistorySegment = 1;

	/**
	 * Flag fuer Anzeige eines Auftrags als Doppelseitenansicht
	 */
        private boolean dispAsDoublePages;

	/**
	 * Nur fuer Tree-Folder-Topics. Folderbaum siehe auch {@link ANtree}.
	 */
	private ANtree foldertree;

	/**
	 * Topic ist gueltig und enthaelt Seiten/Files ?
	 */
        private boolean okay;

        /**
         * Last error text for the client. clearError sets it to an empty string at the start of
         * most request methods, and requestItems and doAction fill it from the server explanation
         * or a localized message.
         */
        private String errorMessage;

	/**
	 * Wird gerade ein Refresh fuer das Topic durchgefuehrt?
	 */
        private boolean refreshing;

	/**
	 * Timer for reading the Tree...
	 */
    private int actualizeTreeTime;


	/**
	 * Logging helpers prefix each message with the class name; debug_force is used only for the
	 * early exit in doRefresh.
	 */
	private static void debug(String msg) {
                ANlogger.debug("ANtopic: "+msg);
        }

	private static void debug_force(String msg) {
		ANlogger.debug_force("ANtopic: "+msg);
	}

	private static void error(String msg) {
                ANlogger.error("ANtopic: "+msg);
        }

	/**
	 * Looks up localized text in the user's language from this class's section. The two-argument
	 * form reads another section, such as the Userdata sort labels used in the top menu.
	 */
	private String getMsg(String msgID) {
		return LanguageBundle.getMsg(ud.lang(),sectionN,msgID);
	}

	private String getMsg(String secN, String msgID) {
		return LanguageBundle.getMsg(ud.lang(),secN,msgID);
	}

	/**
	 * Requires non-null user data, because the user database is taken from its session data right
	 * away.
	 */
	public ANtopic(ANclient sc, Userdata ud,
                       String sessionID, String topicserver, String topicname, String topicdesc,
                       int topictype, int displayMode, ANtree foldertree) {

		// The folder tree is kept only for tree-folder topics, so foldertree is null for order and
		// workflow topics, which makes doRefresh return null for them.
		this.ud=ud;
                udb = ud.sd().udb();
		this.sc=sc;
		this.sessionID = sessionID;
                this.topicname=topicname;
                this.topicdesc=topicdesc;
		this.topicserver = topicserver;
		this.topictype=topictype;
                this.overallAllowedStatus = new BITSET();
                this.overallAllowedActions = new BITSET();
                this.statusdescs = null;
                this.itemactions = null;
		// the folder tree is only kept for tree-folder topics
		if (topictype==ANbase.TREEFOLDER_TOPIC) {
                        this.foldertree=foldertree;
		} else {
			this.foldertree=null;
		}
		this.displayMode=displayMode;
		itemlist=null;
		itemlistview=null;
                listpager=null;
                bookletlist=null;
                bookletlistview=null;

		// The double-page preference is read from the user only for order topics; without a
		// database or user it stays false.
		if (topictype != ANbase.I2K_ORDER_TOPIC) {

			dispAsDoublePages = false;

		} else {

			if (udb!=null) {

				if(udb.getUser()!=null) {

					dispAsDoublePages = udb.getUser().getIconPagesAsDouble();
				}
			}
		}

		poolID=null;

		// The pool ID is derived from session, user, server, topic name and type, so the same
		// topic opened in the same session maps to the same registered pool.
		poolID = ANpagePool.getPagePoolID(this.sessionID, this.ud.getUsername(),
                                                  this.topicserver, this.topicname, this.topictype);

                // The false flag reaches requestItems as leafNode. Only tree-folder topics with
                // JavaScript then skip fetching items; order, workflow and non-JavaScript
                // tree-folder topics fetch their items anyway.
                activate(this.topicname, this.topicdesc, poolID, false);
                // false bedeutet: !! no item actualization !!
	}

	public Userdata ud() { return ud; }

	/**
	 * Wird verwendet, um das Datapool-Objekt zu erstellen, wenn noetig.
	 */
	public void activate(String topicname, String topicdesc,
                             String poolID, boolean getItemlist) {

		// The new name and description are taken only when the currently held name is non-empty;
		// with a null or empty current name both fields keep their values.
		if(this.topicname != null&&!this.topicname.equals("")) {
			this.topicname = topicname;
			this.topicdesc = topicdesc;
		}
                // Clears both bitsets and drops list, view and pager, so a failed readItems leaves
                // the topic without items instead of showing the previous list.
                overallAllowedStatus.clear();
                overallAllowedActions.clear();
		itemlist = null;
		itemlistview = null;
                listpager = null;
                bookletlist = null;
                bookletlistview = null;


		// A pool with this ID is created and registered only once; later activations reuse the
		// registered pool, which getAssignedPool finds by ID.
		if (ANpools.search(poolID)==null) {

                        ANpagePool datapool = new ANpagePool(sessionID, poolID, ANpools.getName());
			ANpools.register(datapool);
		}

		// Status descriptions and item actions must be read before the items, because
		// updateOverallAllowedActions maps item actions through itemactions.
		readTopicDescriptions();
		readTopicItemActions();

		// The result of reading items becomes the okay flag that hasItems reports.
		if (!readItems(getItemlist)) {

			okay = false;

		} else {

			okay = true;
		}

		// Booklets exist only for order topics; readTopicBooklets makes the same check itself.
		if (isOrderMode()) {

			readTopicBooklets();
		}
	}

	/**
	 * Activation with item reading; the constructor uses the variant with false instead.
	 */
	public void activate(String topicname, String topicdesc, String poolID) {

                activate(topicname, topicdesc, poolID, true);
                // true bedeutet: mit Item-Actualisierung
        }

	/**
	 * The error text is reset to an empty string, not null, so getErrorMsg returns null only
	 * before any error was set or cleared.
	 */
	public void clearError() {

		this.errorMessage="";
	}

	public void errorMsg(String error) {

		this.errorMessage=error;
	}

	public String getErrorMsg() {

		return this.errorMessage;
	}

	public boolean hasItems() {

		return okay;
	}

	/**
	 * Each user request sets this flag for its duration, and autoRefresh skips its run while it is
	 * set. Nested calls such as doAction into doRefresh, or setStatusForAll into sendState into
	 * doRefresh, clear it at their inner end, so the outer method continues with the flag already
	 * false.
	 */
	private void startRefreshing() {

		this.refreshing=true;
	}

	private boolean inRefresh() {

		return refreshing;
	}

	private void clearRefreshing() {
		this.refreshing=false;
	}

	/**
	 * The mode tests compare topictype only; the display mode is separate and comes from
	 * getDisplayMode.
	 */
	public boolean isOrderMode() {

		return (topictype==ANbase.I2K_ORDER_TOPIC);
	}

	public boolean isWorkflowMode() {

		return (topictype==ANbase.WORKFLOW_TOPIC);
	}

	public boolean isTreeFolderMode() {

		return (topictype==ANbase.TREEFOLDER_TOPIC);
	}

	/**
	 * Uses getDisplayMode, which in tree-folder mode reads the actual tree node, so the result can
	 * change as the user moves through the tree.
	 */
	public boolean isSpecDispMode() {

		// 1: Solbevio, 2: WebCheck viewer
		return (getDisplayMode()==ANtopicObject.SP_SOLBEVIO ||
                        getDisplayMode()==ANtopicObject.SP_WEBCHECKVIEWER);
	}

	public boolean isSolbevioMode() {

		return (this.getDisplayMode()==ANtopicObject.SP_SOLBEVIO);
	}

	public String getTopicdesc() {

		return topicdesc;
	}

	/**
	 * Returns an empty string when there is no server connection.
	 */
	public String getTopicHost() {

		if (sc==null) {

			return "";

		} else {

			return sc.getHost();
		}
	}

	public int getTopicType() {

		return topictype;
	}

	public ANclient getServerConnection() {

		return sc;
	}

	/**
	 * Returns the server's explanation of its last call; it requires a server connection.
	 */
	public String getLastError() {

		return sc.gibErklaerung();
	}

	/**
	 * Chooses the pool ID from the actual tree node in tree-folder mode, falling back to the
	 * topic's own pool ID when there is no tree or no actual node; other modes use the topic's
	 * pool ID. Returns null when no pool with that ID is registered, which makes requestItems
	 * clear the list and the copy and booklet methods return false.
	 */
	private ANpagePool getAssignedPool() {

                String poolID=null;
                ANpagePool datapool=null;

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

                                poolID=this.foldertree.getActualNode().getPoolID();
                                debug("getAssignedPool, TreeFolderMode: using actual node "+poolID);

			} else {

                                poolID=this.poolID;
                                debug("getAssignedPool, TreeFolderMode: no actual node! Using "+poolID);
			}

		} else {
                        poolID=this.poolID;
                }

                debug("getAssignedPool: poolID="+poolID+" searching...");

                datapool = ANpools.search(poolID);
                if (datapool==null) {

                        debug("    ...poolID not found, datapool==null!!");

                } else {

                        debug("    ...found, datapoolID="+datapool.getPagePoolID()+", fullname="+datapool.getFullname());
                }

                return datapool;
	}

	/**
	 * Returns false without user data or a selected topic. Otherwise the actual tree node decides
	 * in tree-folder mode, and the selected topic object decides in other modes or when no node is
	 * active; isVariant follows the same pattern.
	 */
	public boolean isMaster() {

		if (ud==null) return false;
		if (ud.getSelectedTopic()==null) return false;

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

				return this.foldertree.getActualNode().isMaster();

			} else {

				return ud.getSelectedTopic().isMaster();
			}

		} else {

			return ud.getSelectedTopic().isMaster();
		}
	}

	public boolean isVariant() {

		if (ud==null) return false;
		if (ud.getSelectedTopic()==null) return false;

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

				return this.foldertree.getActualNode().isVariant();

			} else {

				return ud.getSelectedTopic().isVariant();
			}

		} else {

			return ud.getSelectedTopic().isVariant();
		}
	}

	/**
	 * Unlike isMaster, tree-folder mode without an actual node returns false instead of asking
	 * topObj; in other modes topObj is asked, and a null topObj gives false.
	 */
	public boolean hasProperty(int prop, ANtopicObject topObj) {

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

				return this.foldertree.getActualNode().hasProperty(prop);

			} else {

				return false;
			}

		} else {

			if (topObj!=null) {

				return topObj.hasProperty(prop);

			} else {

				return false;
			}
		}
	}

	/**
	 * A found pool is asked to assert its existence before it is returned; null is passed through
	 * unchanged.
	 */
	public ANpagePool getDataPool() {

                ANpagePool datapool = getAssignedPool();

                if (datapool!=null) {
			datapool.assertExistence();
		}
                return datapool;
	}

	/**
	 * In tree-folder mode with an actual node, the node's name is returned; otherwise the stored
	 * topic name is used. Copy, status, action, booklet and description requests use this, so they
	 * follow the tree selection.
	 */
	public String getTopicName() {

		String tn = this.topicname;

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

				tn=this.foldertree.getActualNode().getName();

				debug("getTopicName, FolderTreeModus. topicname="+tn);

			} else {

				tn=this.topicname;
			}

		} else {

			tn=this.topicname;
		}

		debug("getTopicName, resulted topicname="+tn);

		return tn;
	}

	public String getTopicname() {

		return getTopicName();
	}

	/**
	 * In tree-folder mode the description path is read from the folder tree, which must then be
	 * set, with a fallback to the stored description when the path is null or empty.
	 */
	public String getTopicDesc() {

		String td = this.topicdesc;

		if (isTreeFolderMode()) {

			td=foldertree.getDescPath();

			if (td!=null && !td.equals("")) {

				debug("getTopicDesc, FolderTreeModus. topicdesc="+td);
				return td;

			} else {

				td=this.topicdesc;
			}
		}

		debug("getTopicDesc, resulted topicdesc="+td);

		return td;
	}

	/**
	 * Maps -1 to 2 to readable labels; any other value, including values below -1, yields the ">2:
	 * undefined" label.
	 */
	private String dispModeDebugString(int dm) {

		String res = ">2: undefined";

		switch(dm) {

			case -1: res = "-1: undefined"; break;
			case 0: res = "0: PDF viewer"; break;
			case 1: res = "1:Solbevio"; break;
			case 2: res = "2: WebCheck viewer"; break;
		}
		return res;
	}

	/**
	 * Same source rule as getTopicName: the actual tree node's display mode in tree-folder mode,
	 * otherwise the mode given at construction.
	 */
	private int getDisplayMode() {

		int dm = ANtopicObject.SP_UNDEFINED;

		if (isTreeFolderMode()) {

			if (this.foldertree!=null && this.foldertree.getActualNode()!=null) {

				dm=this.foldertree.getActualNode().getDisplayMode();

			} else {

				dm=this.displayMode;
			}

		} else {

			dm=this.displayMode;
		}

		return dm;
	}

	/**
	 * Needs both a view and a user database; the line count comes from the user's text-list
	 * setting, while setAsIcon passes the icon line and column counts.
	 */
	public void setAsText() {

		if (itemlistview == null) return;
		if (udb == null) return;

		itemlistview.setAsText(udb.getUser().getPageListNrOfLines());
	}

	public void setAsIcon() {

		if (itemlistview == null) return;
		if (udb == null) return;

		itemlistview.setAsIcon(udb.getUser().getIconPageListNrOfLines(),
                                       udb.getUser().getIconPageListNrOfColumns());
	}

	/**
	 * Sorts 0 and 8 (status, inverted status) become 10 and 11 (annotation status) in solbevio
	 * and WebCheck modes. Example: a stored sort of 8 in display mode 2 sorts the list with 11.
	 * Only permission 1 allows changes; any other value makes the list display-only.
	 */
	public void realizeUserSettings(UserDatabase udb) {

		int sort;
		boolean displayOnly;
		boolean commonProcessing;

		// The passed database replaces the held one even when there is no item list yet, so later
		// setSort and getSort use it.
		this.udb = udb;

		if (itemlist == null) return;

		if (isOrderMode()) {

			// Order topics read the page sorting and all others the file sorting, the same split
			// that setSort and getSort use.
			sort = udb.getUser().getPageListSorting();

		} else {

			sort = udb.getUser().getFileListSorting();
		}
		// only permission 1 allows modifications
		displayOnly = (udb.getUser().getPermissions()!=User.EDIT_PERMISSION);
		commonProcessing = udb.getUser().getCommonProcessing();

		// in special display modes the status sorts use the annotation status (10/11)
		if (sort == User.SORTBYSTATUS && isSpecDispMode()) {

			sort = User.SORTBYANNOSTATUS;

		} else if (sort == User.SORTBYSTATUS_INV && isSpecDispMode()) {

			sort = User.SORTBYANNOSTATUS_INV;
		}

		// Sort, display-only and common processing are set before resort, so the resort sees all
		// three.
		itemlist.setSort(sort);
		itemlist.setDisplayOnly(displayOnly);
		itemlist.setCommonProcessing(commonProcessing);
		itemlist.resort();

		// View settings are applied only when a view exists; newItems creates the view before
		// calling this method.
		if (itemlistview == null) return;

		if (udb.getUser().getPageListType()==User.LIST_AS_TEXT) {

			setAsText();

		} else {

			setAsIcon();
		}

		itemlistview.setPDFinNewWindow(udb.getUser().getPDFinNewWindow());
		itemlistview.setFormsSeparated(udb.getUser().getFormsSeparated());
	}

	/**
	 * ORs the allowed-status bits of each non-null item into the topic-wide set, which the top
	 * menu tests by status ID to offer set-state entries. Returns whether the integer value
	 * changed: items allowing bits {1} and {1,3} give bits 1 and 3, so a previous set of only bit
	 * 1 yields true. Without an item list the set keeps its previous bits.
	 */
	private boolean updateOverallAllowedStatus() {
		ANitemObject obj;
		BITSET saved = overallAllowedStatus.copy();

		if (itemlist == null) return false;
		overallAllowedStatus.clear();
		for (int i=0; i<itemlist.size(); i++) {
			obj = (ANitemObject) itemlist.get(i);
			if (obj != null) {
				overallAllowedStatus.or(obj.getAllowedStatus());
			}
		}
		// if something changed -> true
		return (saved.intValue() != overallAllowedStatus.intValue());
	}

	/**
	 * Bit i is set when the action at index i of itemactions is allowed for the item, so bits are
	 * positions in itemactions, not action IDs. Example: itemactions [A, B, C] with the item
	 * allowing A and C gives bits 0 and 2. The set is empty when itemactions or the item is null.
	 */
	private BITSET getAllowedActions(ANitemObject obj) {
		int i;
		ANactionObject actobj;
		BITSET bs = new BITSET();

		bs.clear();
		if (itemactions == null) return bs;
		if (obj == null) return bs;

		for (i=0;i<itemactions.size();i++) {
			actobj = (ANactionObject) itemactions.get(i);
			if (actobj != null && obj.actionAllowed(actobj.getID())) bs.set(i);
		}
		return bs;
	}

	/**
	 * Union of the per-item action bits. The top menu tests bit inx against itemactions index inx,
	 * so itemactions must be read before this runs, as activate does.
	 */
	private boolean updateOverallAllowedActions() {
		ANitemObject obj;
		BITSET saved = overallAllowedActions.copy();

		if (itemlist == null) return false;
		overallAllowedActions.clear();
		for (int i=0; i<itemlist.size(); i++) {
			obj = (ANitemObject) itemlist.get(i);
			if (obj != null) {
				overallAllowedActions.or(getAllowedActions(obj));
			}
		}
		// if something changed -> true
		return (saved.intValue() != overallAllowedActions.intValue());
	}


	/**
	 * Requests a fresh list from the server for the topic type, using the pool's directory and the
	 * stored topic name. Order, workflow and non-JavaScript tree-folder topics fetch regardless of
	 * leafNode; with JavaScript only leaf requests fetch, by the tree's path ID, and other
	 * requests return null. When the server returns no list but gives an explanation, that text
	 * becomes the error message.
	 */
	private ANitemList requestItems(boolean leafNode) {
		ANitemList itemlist=null;
		String topicdir;
		ANpagePool pool;

		debug("requestItems, readItemlist="+leafNode);

		debug("requestItems, trying to get datapool...");

                pool=getDataPool();
		if (pool==null) {

                        // The field is cleared here; in the rest of the method the local itemlist
                        // shadows it, so the other returns leave the field unchanged.
                        this.itemlist=null;

			error("requestItems, datapool == null!");

			return null;
		}

                topicdir=pool.getDirname();

		if (isOrderMode()) {

			itemlist = sc.getOrderPages(topicdir,topicname);

		} else if (isWorkflowMode()) {

			itemlist = sc.getWorkflowFiles(topicdir,topicname);

		} else if (isTreeFolderMode()) {

			if (!this.ud.withJavaScript()) {

				itemlist = sc.getTreeFolderFiles(topicdir,topicname);

			} else {

				if (leafNode==true) {

					if (foldertree==null) {

						debug("requestItems, TreeFolder,  foldertree == null!");

						return null;
					}

					debug("requestItems, TreeFolder, nodeID="+foldertree.getPathID()+
                                              ", requesting TreeFolderFiles (items)...");

					itemlist=sc.getTreeFolderFiles(topicdir,foldertree.getPathID());

				} else {

					debug("requestItems, TreeFolder, keeping itemlist empty!");

					return null;
				}
			}

		} else {

			itemlist = null;
		}

		if ((itemlist==null) && !sc.gibErklaerung().equals("")) {

			errorMsg(sc.gibErklaerung());
		}

		return itemlist;
	}

	/**
	 * Builds the pager and view for the current itemlist, which must be non-null, as must udb and
	 * its user. Pager dimensions come from the text-list settings and are replaced by the icon
	 * settings when the user lists items as icons; an icon layout of 4 columns and 3 lines gives a
	 * pager built from itemlist.size(), 4 and 3. Order topics get a page view with the double-page
	 * flag, and other topics get a file view.
	 */
	private void newItems() {
		boolean isSolbevio=false;
		boolean isSpecMode=false;
		int nrOfColumns;
		int nrOfLines;
		int pageListType;
                int dispMode;
                String topicname;
		boolean withJavaScript=true;


		dispMode = getDisplayMode();

		// An undefined display mode falls back to the server configuration's solbevio setting.
		if (dispMode <= ANtopicObject.SP_UNDEFINED) {
			isSolbevio = this.ud.sd().serverConf().isSolbevio();
		} else {
			isSolbevio = isSolbevioMode();
		}

		isSpecMode = isSpecDispMode();

		topicname = getTopicName();

		debug("newItems, displayMode="+dispMode);
		debug("newItems, isSpecDispMode="+isSpecMode);
		debug("newItems, isSolbeVio="+isSolbevio);
		debug("newItems, topicname="+topicname);

		nrOfColumns=udb.getUser().getPageListNrOfColumns();
		nrOfLines=udb.getUser().getPageListNrOfLines();
		pageListType=udb.getUser().getPageListType();
		// page list type 1: list as icons
		if(pageListType==User.LIST_AS_ICON) {
		    nrOfColumns = udb.getUser().getIconPageListNrOfColumns();
		    nrOfLines = udb.getUser().getIconPageListNrOfLines();
		}
		listpager = new ANlistPager(itemlist.size(), nrOfColumns, nrOfLines);

		if (isOrderMode()) {

			itemlistview = new ANpageListView(this.ud,
                                                          itemlist, listpager, isSpecMode, getDispAsDoublePages());

		} else {

			// File views receive !withJavaScript, which is false with the value set above.
			itemlistview = new ANfileListView(this.ud,
                                                          itemlist, listpager, isSpecMode, !withJavaScript);
		}

		// User sort, display-only and list layout are applied to the new list and view before the
		// display mode and topic type are handed to the view.
		realizeUserSettings(udb);

		if (isOrderMode() && getDispAsDoublePages()) {

			debug("itemlistview.setDispAsDoublePages()");

		} else {

			debug("itemlistview.setDispAsSinglePages()");
		}

		itemlistview.setSpecDispMode(dispMode);
		itemlistview.setTopicType(topictype);
	}

	/**
	 * Replaces itemlist with a server list. On null the field stays null and false is returned;
	 * otherwise view, pager and settings are rebuilt first and the bitsets are recomputed
	 * afterwards, because the bitsets read the new list.
	 */
	public boolean readItems(boolean readItemlist) {

		startRefreshing();  // beginning with getItemlist

                itemlist = requestItems(readItemlist);

		if (itemlist==null) {

			debug("readItems, itemlist == null!");

			clearRefreshing(); // ending with getItemlist
			return false;
		}

		newItems();

		itemlist.resort();  // <-- this is also done in realizeUserSettings()
		updateOverallAllowedStatus();
		updateOverallAllowedActions();

		clearRefreshing(); // ending with getItemlist

		return true;
	}

	/**
	 * Reads booklets for order topics through the assigned pool and the current topic name. The
	 * pager is built with -1 for columns and lines, and the view uses special display when the
	 * topic is in a special display mode or the server configuration selects Solbevio.
	 */
	public boolean readTopicBooklets() {

		if (!isOrderMode()) return false;

                ANpagePool pool;

		pool = getDataPool();
		if (pool==null) return false;

		bookletlist = sc.getBooklets(pool.getDirname(), getTopicName());
		if (bookletlist == null) {
			debug("readTopicBooklet, bookletlist == null!");
			return false;
		}
		bookletpager = new ANlistPager(bookletlist.size(), -1, -1);
		bookletlistview = new ANbookletListView(this.ud,
                                                        bookletlist, bookletpager, isSpecDispMode() || ud.sd().serverConf().isSolbevio());
		bookletlist.resort();

		return true;
	}

	/**
	 * Return icon name for status value (empty if value is unknown).
	 */
	private String getDefaultIconnameForStatus(int value) {

		// Used by readTopicDescriptions only for a valid status without an icon of its own; values
		// 0, 7 and anything outside 1 to 6 give an empty name.
		switch (value) {

			case 0:		return("");
			case 1:		return("items_okay.png");
			case 2:		return("items_bluearrow.png");
			case 3:		return("warntiny.png");
			case 4:		return("items_att.png");
			case 5:		return("items_bluearrow.png");
			case 6:		return("items_att.png");
			case 7:		return("");
		}

		return "";
	}

	/**
	 * One shared status-type instance per topic type; unknown types give null, and
	 * readTopicDescriptions then stops after storing the descriptions.
	 */
	public ANstatusType getStatusTypeInstance() {

	        if (isWorkflowMode()) {

			return ANfileStatusType.getInstance();

	        } else if (isOrderMode()) {

			return ANpageStatusType.getInstance();

	        } else if (isTreeFolderMode()) {

			return ANtreeStatusType.getInstance();
                }

		return null;
	}

	/**
	 * Fetches status descriptions in the user's short language code and registers them with the
	 * status-type instance, using the vector index as status value. An entry is valid with a
	 * non-empty display name or a non-null color, and valid entries without an icon get the
	 * default icon, written back into the entry. Registration needs a non-null name, and an empty
	 * name marks the value unused: entry 3 with name "" and some color is registered with the
	 * default icon for 3 and then marked unused.
	 */
	private void readTopicDescriptions() {

		int value;
		ANstatusObject obj;
                String desc="";
		ANstatusType statusType;
                String lang;
                String color=null;
                String iconname=null;
                int posInMenu=-1;

		lang=LanguageBundle.getLangAsShort(ud.lang());
		statusdescs = sc.getStatusDescriptions(getTopicName(),topictype,lang);

		// Returning before clear() keeps the previous registrations when the server sends no
		// descriptions.
		if (statusdescs==null) return;

		statusType = getStatusTypeInstance();
                if (statusType==null) return;

		statusType.clear();

		for (value=0; value<statusdescs.size(); value++) {

			obj=(ANstatusObject) statusdescs.get(value);

			if (obj!=null) {

				desc=obj.getDispName();
				color=obj.getColor();
                                iconname=obj.getIconname();
                                posInMenu=obj.getPosInMenu();

				boolean valid=(desc!=null && !desc.equals(""))||(color!=null);

				if (valid && (iconname==null || iconname.equals(""))) {

					iconname=getDefaultIconnameForStatus(value);
					obj.setIconname(iconname);
				}

				debug("readTopicDescriptions ["+value+"]"+
                                      " desc="+desc+" color="+color+" iconname="+iconname+" posInMenu="+posInMenu);

				if (valid && desc!=null) {

					statusType.register(value, color, statusType.getMsgID(value),
							    statusType.getSelectable(value), iconname, posInMenu);
					if (!desc.equals("")) {
						statusType.setDescription(value,desc);
					} else {
						statusType.setUnused(value);
					}
				}
			}
		}
	}

	/**
	 * Item actions are read only for tree-folder topics, so for other types itemactions keeps the
	 * null set by the constructor and the action submenu is left out. A null short language code
	 * falls back to "en".
	 */
	private void readTopicItemActions() {

		if (!isTreeFolderMode()) {

			return;
		}

		String lang=LanguageBundle.getLangAsShort(this.ud.lang());
		debug("readTopicItemActions, lang="+lang);
		if (lang==null) lang="en";
		itemactions = sc.getItemActions(getTopicName(),topictype, lang);
	}

	/**
	 * Rereads descriptions and actions only; bitsets and views are rebuilt by the next refresh,
	 * sort, filter or status call.
	 */
	public void informAboutLanguageChange() {

		readTopicDescriptions();
		readTopicItemActions();
	}

	private void bookletStatus() {}

	/**
	 * The server sets the overview names in the held list. A failed copy (null return) keeps the
	 * list, without new overview images, and returns false.
	 */
	public boolean copyOvwImages() {

		String topicdir;
		String topicname;
		String destdir;
                ANpagePool pool;
		ANitemList copied;

                pool = getDataPool();

                // Needs both a connection and a pool. The server gets the pool's directory name as
                // source and its full name as destination, and the held list is cast to a page
                // list for order topics or a file list otherwise, so its runtime type must match
                // the topic type.
                if (sc!=null && pool!=null) {

                        topicdir = pool.getDirname();
			topicname = getTopicName();
                        destdir=pool.getFullname();

			if (isOrderMode()) {
				copied = sc.copyOrderOvwImages(topicdir, topicname,
                                                                 (ANpageList) itemlist, destdir);
			}else if (isWorkflowMode()) {
				copied = sc.copyWorkflowOvwImages(topicdir, topicname,
                                                                    (ANfileList) itemlist, destdir);
			}else if (isTreeFolderMode()) {
				copied = sc.copyTreeFolderOvwImages(topicdir, topicname,
                                                                      (ANfileList) itemlist, destdir);
			}else{

				copied = null;
			}
			return (copied != null);

		} else {

			return false;
		}
	}

	/**
	 * Returns true for topics that are not order topics, because only order pages have
	 * high-resolution overviews. A failed copy keeps the list, like copyOvwImages.
	 */
	public boolean copyHiResOvwImages() {

		if (!isOrderMode()) {

			return true;
		}
		String topicdir;
		String topicname;
		String destdir;
                ANpagePool pool;
		ANitemList copied = null;

                pool = getDataPool();

                // Same preconditions and destination as copyOvwImages, but only the order page
                // list is sent.
                if (sc!=null && pool!=null) {

                        topicdir = pool.getDirname();
			topicname = getTopicName();
                        destdir=pool.getFullname();

			if (isOrderMode()) {

				copied = sc.copyOrderHiResOvwImages(topicdir, topicname,
                                                                      (ANpageList) itemlist, destdir);
			}

			return (copied != null);

		} else {

			return false;
		}
	}

	/**
	 * Casts the item to a page object for order topics and a file object for the others; an
	 * unknown topic type yields false without a server call.
	 */
	public boolean copyItem(ANitemObject obj, String destdir) {

		boolean ok=false;
		ANpageObject po;
		ANfileObject fo;

		if (isOrderMode()) {

			debug("copyItem, copyPage (I2K_ORDER_TOPIC)...");

			po = sc.copyPage(getTopicName(), (ANpageObject)obj,destdir);
			ok = (po != null);

		} else if (isWorkflowMode()) {

			debug("copyItem, copyFile (WORKFLOW_TOPIC)...");

			fo = sc.copyFile(getTopicName(), ANbase.WORKFLOW_TOPIC, (ANfileObject)obj, destdir);
			ok = (fo != null);

		} else if (isTreeFolderMode()) {

			debug("copyItem, copyFile (TREEFOLDER_TOPIC)...");

			fo = sc.copyFile(getTopicName(), ANbase.TREEFOLDER_TOPIC, (ANfileObject)obj, destdir);
			ok = (fo != null);
		}
		return ok;
	}

	/**
	 * Asks the server for error texts of one item and returns null instead of an empty vector. A
	 * null short language code falls back to "en", and the server's vector must not be null.
	 */
	public Vector getItemError(ANitemObject obj, int mainerror, int suberror, String destdir) {

                String shortlang = LanguageBundle.getLangAsShort(ud.lang());
		debug("getItemError, lang="+shortlang);
		if (shortlang==null) shortlang="en";
		Vector list = sc.getItemError(getTopicName(), topictype,
                                              shortlang, obj, mainerror, suberror, destdir);
		if (list.size()<=0) return null;
		return list;
	}

	/**
	 * Double pages exist only for order topics, so other types return false without a server call.
	 */
	public boolean copyDoubleItem(ANdoubleObject dblobj, String destdir) {

		boolean ok=true;

		if (isOrderMode()) {

			ANdoubleObject dblo = sc.copyDoublePage(getTopicName(), dblobj, destdir);
			ok = (dblo!=null);

		} else {

			return false;
		}
		return ok;
	}

	/**
	 * Copies without a mode check; the item must be a booklet object.
	 */
	public boolean copyBooklet(ANitemObject obj, String destdir) {

		ANbookletObject po;

		po = sc.copyBooklet(getTopicName(), (ANbookletObject)obj,destdir);

		return (po != null);
	}

	/**
	 * Sends the statuses of the whole list by topic type. On success commit flags are cleared and
	 * the list resorted, so items sorted by status move to their new place; on failure nothing is
	 * cleared and the list order stays.
	 */
	public boolean sendStatus() {

		if (itemlist==null) return false;

		boolean ok=false;
		String topicname;

		topicname = getTopicName();

		if (isOrderMode()) {

			ok = sc.setPageStatus(topicname, itemlist);

		} else  if (isWorkflowMode()) {

			ok = sc.setFileStatus(topicname, ANbase.WORKFLOW_TOPIC, itemlist);

		} else  if (isTreeFolderMode()) {

			ok = sc.setFileStatus(topicname, ANbase.TREEFOLDER_TOPIC, itemlist);
		}

		debug("sendStatus, ok="+ok);

		if (ok) {

			itemlist.clearCommitStatus();
		}
		if (ok) {

			itemlist.resort();
		}

		return ok;
	}

	/**
	 * A non-empty name is used together with the passed type; otherwise this topic's current name
	 * and its own type are used.
	 */
	public boolean informFilesUploaded(String topicname, int topictype,
                                           ANuploadedFileList list) {

		if (topicname!=null && !topicname.equals("")) {

			return sc.informFilesUploaded(topicname, topictype, list);

		} else {

			return sc.informFilesUploaded(getTopicName(), this.topictype, list);
		}
	}

	/**
	 * Copies the root of the current tree with its display mode and asks the server for its
	 * subfolders, passing session, user, root name, user type (0 when unknown) and the JavaScript
	 * flag. The server's tree is returned, or the bare root copy when the server returns null;
	 * null without a folder tree.
	 */
	private ANtree rereadSelectedTree() {

		if (!hasFolderTree()) {

			return null;
		}

		int usertype;
                ANtree modtree;
		ANtree oldtree = getFolderTree();
		int displayMode=oldtree.getDisplayMode();
		ANtree newtree = oldtree.copyRoot(displayMode);
		debug("rereadSelectedTree: TREEFOLDER_TOPIC, newtree="+newtree);
		usertype=0;
		boolean useJavaScript = true;

		if(ud!=null) {
			if (ud.sd()!=null && ud.sd().userInfos()!=null) {
				usertype=ud.sd().userInfos().getUserType();
			}
		}
		if(ud!=null) {
		    useJavaScript=ud.withJavaScript();
		}

		modtree=sc.getTreeSubFolderList(this.sessionID,ud.getUsername(), newtree.getName(),
                                                usertype, useJavaScript, newtree);

		if (modtree!=null) {

			newtree=modtree;
		}
		return newtree;
	}

	public boolean hasUncommitedItems() {
		return itemlist!=null && itemlist.hasUncommitedItems();
	}

	/**
	 * Update fragments share one format: "###", a target name, then ":" with inner HTML, or "?"
	 * with a style property and value. An empty string means nothing to update.
	 */
	public String actualizeMessageLine() {

		if (ud==null) return "";

		StringBuffer menu = new StringBuffer();
		String errormsg = ud.getHtml_treefolder_messageline_JS();

		if (errormsg!=null) {

			menu.append("###dialogFooter:"+errormsg);
		}
		return menu.toString();
	}

	/**
	 * Returns an empty string when no tree HTML is available, so doRefresh appends nothing.
	 */
	public String actualizeTree() {

		if (ud==null) return "";

		StringBuffer menu = new StringBuffer();
		String tree = ud.getHtml_treefolder_tree_JS();

		if (tree!=null) {

			menu.append("###anchor-for-tree:"+tree);

		} else {

			return "";
		}

		return menu.toString();
	}

	/**
	 * Yields either "" or "###sendstate?background:...repeat-x###"; the closing "###" is added
	 * because the fragment does not end with '#'.
	 */
	public String actualizeSendStateMenuButton() {

		StringBuffer s = new StringBuffer();

		if (hasUncommitedItems()) {

			s.append("###sendstate?background:url(bg_button_red.jpg) center center repeat-x");
		}
		// The terminator is added only when the text does not already end with '#', so
		// concatenated outputs are not given a second terminator.
		if (s.length()>0) {
			if (s.charAt(s.length()-1)!='#') {
				s.append("###");
			}
		}

		return s.toString();
	}

	/**
	 * Each available HTML piece becomes its own fragment; missing pieces are left out rather than
	 * emptied.
	 */
	public String actualizeItemMenus() {

		if (ud==null) return "";

		StringBuffer menu = new StringBuffer();

		String title;
		String top;
		String bottom;


		title = ud.getHtml_page_table_heading_JS();
		if (title!=null) {

			menu.append("###anchor-for-itemtitle:"+title);
		}
                top = ud.getHtml_itemmenu_top_JS();
		if (top!=null) {

			menu.append("###anchor-for-itemmenu-top:"+top);
		}
                bottom = ud.getHtml_itemmenu_bottom_JS();
		if (bottom!=null) {

			menu.append("###anchor-for-itemmenu-bottom:"+bottom);
		}

		return menu.toString();
	}

	/**
	 * Combines the item count with the send-button fragment. Without uncommitted items,
	 * "###anchor-for-bottom-info:Items: 5" gets "###" appended; with them, the button fragment
	 * already ends with "###".
	 */
	public String actualizeInfoAtBottom() {

		StringBuffer s = new StringBuffer();
		String bottominfo;

		bottominfo = getInfo_AtBottom();
		if (bottominfo==null) {

			bottominfo ="&nbsp;";
		}
		s.append("###anchor-for-bottom-info:"+bottominfo);
		s.append(actualizeSendStateMenuButton());
		if (s.length()>0) {
			if (s.charAt(s.length()-1)!='#') {
				s.append("###");
			}
		}
		return s.toString();
	}

	/**
	 * Builds an incremental update. It returns only the bottom info when there is no list, no view
	 * or no modification. Modified entries that are not waiting for commit yield either a
	 * selection-toggle fragment, when only their selection changed, or a full inner-HTML fragment,
	 * plus a background-colour fragment.
	 */
	private String actualizeItemListView(boolean withmenu) {

		ANitemObject obj;
		StringBuffer buf = new StringBuffer();

		debug("actualizeItemListView");

		if (itemlist==null || !itemlist.hasModifications() || itemlistview==null) {

			debug("actualizeItemListView => nothing to do...");

			return actualizeInfoAtBottom();
		}

		// double pages: their check boxes and entries are those of the double-page list
		ANdoubleList doublelist = (isOrderMode() && getDispAsDoublePages()) ? itemlistview.getDoublelist() : null;
		if (doublelist!=null) {

			for (Object o : doublelist) {

				ANdoubleObject dbl = (ANdoubleObject) o;
				if (dbl!=null && dbl.modified() && dbl.getCommitNeeded()==false) {

					if (dbl.getModified()==ANitemObject.MODIFIED_SELECTION) {

						if (dbl.hasCacheFile()) {

							buf.append("###sel_item"+dbl.getCount()+":"+itemlistview.innerHtmlToggle(dbl));
						}
					} else {

						buf.append("###"+dbl.getDIVId()+":"+itemlistview.innerHtmlItem(itemlist, dbl));
					}
					buf.append("###"+dbl.getDIVId()+"?backgroundColor:"+dbl.statusColor());
				}
			}
		}

		if (itemlist!=null) {

			debug("actualizeItemListView, building itemlist...");

			for (int i=0; i<itemlist.size(); i++) {

				obj = (ANitemObject) itemlist.get(i);

				if (doublelist==null && obj!=null && obj.modified() && obj.getCommitNeeded()==false) {

					// modification 3: only the selection was toggled
					if (obj.getModified()==ANitemObject.MODIFIED_SELECTION) {

						// Single items also need a count above -1 for a toggle fragment, because
						// the fragment target is built from the count.
						if (obj.hasCacheFile() && obj.getCount() > -1) {

							buf.append("###sel_item"+obj.getCount()+":"+itemlistview.innerHtmlToggle(obj));
						}

					} else {

                                                debug("actualizeItemListView, gen. InnerHtml for object "+obj.getDIVId());

						buf.append("###"+obj.getDIVId()+":"+itemlistview.innerHtmlItem(itemlist, obj));
					}

                                        debug("actualizeItemListView, statusColor for "+obj.getDIVId()+"  "+obj.statusName("German"));
					buf.append("###"+obj.getDIVId()+"?backgroundColor:"+obj.statusColor());

				}
				// Every item's mark is reset after the pass, so the next incremental update only
				// reports newer changes.
				obj.setModified(ANitemObject.MODIFIED_NONE);
			}

		}

		if (withmenu) {

			buf.append(actualizeItemMenus());
		}
		buf.append(actualizeInfoAtBottom());
		buf.append(actualizeMessageLine());

		if (buf.length()>0) {
			if (buf.charAt(buf.length()-1)!='#') {
				buf.append("###");
			}
		}

		return buf.toString();
	}


	/**
	 * Full redisplay: the list HTML with all items, followed by a reset of the list's modification
	 * tracking, so a following incremental update starts clean. The bitsets are recomputed before
	 * the menu and bottom fragments are added.
	 */
	public String actualizeItemListViewForAll(boolean withmenu) {

                String s = "";

		debug("actualizeItemListViewForAll -> getItemListHtml()");

		if (itemlist!=null) {

			s=s+"###anchor-for-itemlist:"+getItemListHtml(true);
			itemlist.resetModifications();

		} else {
			s=s+"###anchor-for-itemlist:&nbsp;";
                }

		updateOverallAllowedStatus();
		updateOverallAllowedActions();

		if (withmenu) {
			s=s+actualizeItemMenus();
		}
		s=s+actualizeInfoAtBottom();
		s=s+actualizeMessageLine();
		if (s.length()>0) {
			if (s.charAt(s.length()-1)!='#') {
				s=s+"###";
			}
		}
		return s;
	}

	/**
	 * Placeholder redisplay used by doRefresh when the server returns no list.
	 */
	private String emptyItemListView(boolean withmenu) {

		String s = "";

		debug("emptyItemListView");

		s=s+"###anchor-for-itemlist:&nbsp;";

		if (withmenu) {
			s=s+actualizeItemMenus();
		}
		s=s+actualizeInfoAtBottom();
		s=s+actualizeMessageLine();
		if (s.length()>0) {
			if (s.charAt(s.length()-1)!='#') {
				s=s+"###";
			}
		}
		return s;
	}

	/**
	 * Counts auto-refreshes: true when the counter is below 1, which then resets it to 2,
	 * otherwise a decrement. Starting from 0 the results run true, false, false, true, so the tree
	 * is reread on every third auto-refresh.
	 */
	private boolean actualizingTreeTimeReached() {
		boolean reached=false;
		if (this.actualizeTreeTime < 1) {
			reached = true;
			this.actualizeTreeTime = 2;
		} else {
			this.actualizeTreeTime--;
		}
		return reached;
	}

        public String doRefresh(String actionid) {

		clearError();

		// Returns null without setting the refreshing flag when there is no folder tree or the
		// actual node is the root. Because foldertree is null outside tree-folder mode, order and
		// workflow topics always get null here.
		if ((this.foldertree==null)||(this.foldertree.isRootNode())) {

			debug_force("exiting doRefresh: wrong topictype or is rootnode");

			return null;
		}

		startRefreshing();

                String answer="";
		boolean ok=true;
                ANitemList newlist;
                ANitemList modlist=null;
                ANitemList remlist=null;
                ANitemList addlist=null;

		// if actionid is null or empty, this is an auto-refresh
		boolean autorefreshing=(actionid==null || actionid.equals(""));

		// just for the TreeFolder-Case:
		if (autorefreshing && actualizingTreeTimeReached()) {

			ANtree newtree;
			ANtree oldtree;

			// merge all trees (inclusive subtrees!)
			oldtree=getFolderTree();
			newtree=rereadSelectedTree();

			newtree.activate();

			if (!oldtree.differs(newtree)) {

			}
			oldtree.sync(newtree);
			foldertree=newtree;

			answer=answer+actualizeTree();
		}
		// TreeFolder's extra stuff (end)

		newlist=requestItems(true);

		if (this.itemlist==null) {
			debug("doRefresh, this.itemlist is null !!");
		} else {
			debug("doRefresh, this.itemlist is defined");
		}

		if (newlist==null) {

			debug("doRefresh, newlist is null !!");

		} else {

			debug("doRefresh, newlist is defined");
		}

		// Without a server list, the bitsets are recomputed while the old list is still held; the
		// list is then dropped, and with JavaScript an empty placeholder is emitted.
		if (newlist==null) {

			if (this.itemlist!=null) {

				debug("***** doRefresh, Liste ist leer geworden !!!");

			} else {

				debug("***** doRefresh, Liste bleibt leer !!!");
			}

			updateOverallAllowedStatus();
			updateOverallAllowedActions();

			if (this.ud.getJavaScriptEnabled()) {

				// gibt leere Itemlist (oben) aus:
				answer=answer+emptyItemListView(true);
			}

			this.itemlist=newlist;

		} else {

			debug("doRefresh, comparing itemlist and newlist...");

			// The new list is sorted with the user's current sort before the old list computes
			// modified, removed and new entries from it.
			newlist.setSort(getSort());
			newlist.resort();

			debug("...sorted!");

			if (this.itemlist!=null) {

				// The three difference lists are computed only with an old list; otherwise they
				// stay null.
				modlist=this.itemlist.getModified(newlist);
				remlist=this.itemlist.getRemoved(newlist);
				addlist=this.itemlist.getNew(newlist);
			}
			if (this.itemlist!=null) {

				debug("doRefresh, itemlist defined, modifications detected...");

			} else {

				debug("doRefresh, itemlist is null");
			}

			if (modlist==null) {

				debug("modlist is null");

			} else {

				debug("modlist, size="+modlist.size());
			}
			if (remlist==null) {

				debug("remlist is null");

			} else {

				debug("remlist, size="+remlist.size());
			}
			if (addlist==null) {

				debug("addlist is null");

			} else {

				debug("addlist, size="+addlist.size());
			}

			// Three outcomes: a full redisplay when actionid is "ALL", there was no old list, or
			// getRemoved or getNew returned a list; a merge when only getModified returned one;
			// otherwise just the bottom info. Example: an action ID with only modifications found
			// merges, while one removed item forces a full redisplay.
			if ((actionid!=null && actionid.equals("ALL"))||
                            this.itemlist==null||modlist!=null||remlist!=null||addlist!=null){

				if ((actionid!=null && actionid.equals("ALL"))||
                                     this.itemlist==null||remlist!=null||addlist!=null){

					// simply display all !!
					int filterkind;
					int filtervalue;
					int sort;
					boolean displayOnly;
					boolean commonProcessing;

                                        ANpagePool pool = getDataPool();

					debug("doRefresh, 'simply display all' mode...");

					// The old list's filter, sort, display-only and common-processing values are
					// carried over; without an old list the defaults are filter off, value -1,
					// status sort, common processing on and editable. newItems then reapplies
					// sort, display-only and common processing from the user settings, so of the
					// carried values only the display filter is kept.
					boolean oldListEmpty = (this.itemlist==null);

					filterkind = ANitemObject.FILTER_OFF;
					filtervalue = -1;
					sort=User.SORTBYSTATUS;
					commonProcessing = true;
					displayOnly = false;

					if (!oldListEmpty) {

						filterkind=this.itemlist.getDisplayFilterMode();
						filtervalue=this.itemlist.getDisplayFilterValue();
						sort=this.itemlist.getSort();
						displayOnly=this.itemlist.getDisplayOnly();
						commonProcessing = this.itemlist.getCommonProcessing();
					}

					this.itemlist=newlist;

					if (!oldListEmpty) {

						this.itemlist.setDisplayFilter(filterkind,filtervalue);
						this.itemlist.setSort(sort);
						this.itemlist.setDisplayOnly(displayOnly);
						this.itemlist.setCommonProcessing(commonProcessing);
					}

					this.itemlist.resort();
					// Overview images are copied for the new list before newItems builds its view.
					ok = copyOvwImages();

					newItems();

					updateOverallAllowedStatus();
					updateOverallAllowedActions();

					if (this.ud.getJavaScriptEnabled()) {

						answer=answer+actualizeItemListViewForAll(true);
					}

				} else {

					debug("doRefresh, 'newlist integration' mode...");

					// The merge keeps the old list object with its settings and view; overview
					// images are copied only when modified entries were found.
					this.itemlist.merge(newlist);
					this.itemlist.resort();
					if(modlist!=null) {
					    ok = copyOvwImages();
					}

					updateOverallAllowedStatus();
					updateOverallAllowedActions();

					if (this.ud.getJavaScriptEnabled()) {

						answer=answer+actualizeItemListView(true);
					}
				}

			} else {

                            answer=answer+actualizeInfoAtBottom();
			}
		}
                clearRefreshing();
		return answer;
	}

        /**
         * Returns null while another request is running. Any exception from the refresh is
         * discarded after clearing the flag, and null is returned.
         */
        public String autoRefresh() {
		String answer=null;
		if (inRefresh()) return null;
		try {
			answer=doRefresh(null);
		} catch (Exception e) {
			// errors of an automatic refresh are ignored, but they must not leave it blocked
			clearRefreshing();
		}
		return answer;
        }

	/**
	 * Unknown keys fall back to status sort, and "oneup" maps to 9, which has no named constant
	 * here. intsort is the inverse and gives "status" for unknown numbers, so
	 * intsort(sortint("nameza")) is "nameza". sortid must not be null.
	 */
	public static int sortint(String sortid) {

		int sort=User.SORTBYSTATUS;

		if (sortid.equals("status")) {

			sort=User.SORTBYSTATUS;

		} else if (sortid.equals("statusinv")) {

			sort=User.SORTBYSTATUS_INV;

		} else if (sortid.equals("pgnumup")) {

			sort=User.SORTBYPGNUM_UP;

		} else if (sortid.equals("pgnumdown")) {

			sort=User.SORTBYPGNUM_DOWN;

		} else if (sortid.equals("nameaz")) {

			sort=User.SORTBYNAME_A_Z;

		} else if (sortid.equals("nameza")) {

			sort=User.SORTBYNAME_Z_A;

		} else if (sortid.equals("formup")) {

			sort=User.SORTBYFORM_UP;

		} else if (sortid.equals("formdown")) {

			sort=User.SORTBYFORM_DOWN;

		} else if (sortid.equals("oneup")) {

			sort=9;

		} else if (sortid.equals("annostatus")) {

			sort=User.SORTBYANNOSTATUS;

		} else if (sortid.equals("annostatusinv")) {

			sort=User.SORTBYANNOSTATUS_INV;

		} else if (sortid.equals("dateyoungest")) {

			sort=User.SORTBYDATE_YOUNGESTFIRST;

		} else if (sortid.equals("dateoldest")) {

			sort=User.SORTBYDATE_OLDESTFIRST;

		} else {

			sort=User.SORTBYSTATUS;
		}

		return sort;
	}

	public static String intsort(int sort) {

		String sortid="status";

		if (sort == User.SORTBYSTATUS) {

			sortid="status";

		} else if (sort == User.SORTBYSTATUS_INV) {

			sortid="statusinv";

		} else if (sort == User.SORTBYPGNUM_UP) {

			sortid="pgnumup";

		} else if (sort == User.SORTBYPGNUM_DOWN) {

			sortid="pgnumdown";

		} else if (sort == User.SORTBYNAME_A_Z) {

			sortid="nameaz";

		} else if (sort == User.SORTBYNAME_Z_A) {

			sortid="nameza";

		} else if (sort == User.SORTBYFORM_UP) {

			sortid="formup";

		} else if (sort == User.SORTBYFORM_DOWN) {

			sortid="formdown";

		} else if (sort == 9) {

			sortid="oneup";

		} else if (sort == User.SORTBYANNOSTATUS) {

			sortid="annostatus";

		} else if (sort == User.SORTBYANNOSTATUS_INV) {

			sortid="annostatusinv";

		} else if (sort == User.SORTBYDATE_YOUNGESTFIRST) {

			sortid="dateyoungest";

		} else if (sort == User.SORTBYDATE_OLDESTFIRST) {

			sortid="dateoldest";
		}
		return sortid;
	}

        /**
         * Needs an item list. setSort stores the sort in the user database and reapplies the user
         * settings, which resorts the list; with JavaScript the whole list is redisplayed,
         * otherwise null is returned.
         */
        public String newsort(String sortid) {

		clearError();

		startRefreshing();

                int sort;
                String answer=null;

                if (this.itemlist==null) {

			clearRefreshing();

                        return null;
		}

		debug("newsort, sortid="+sortid+"...");

		// change sort attribute here!
		sort = sortint(sortid);
		setSort(sort);

		updateOverallAllowedStatus();
		updateOverallAllowedActions();

		if (this.ud.getJavaScriptEnabled()) {

			answer=actualizeItemListViewForAll(true);
		}

		clearRefreshing();

		return answer;
	}


	/**
	 * Collects items that are selected, pass the filter, have no bad status and allow the action
	 * into a new list with the current sort. Selected items that fail any check are deselected and
	 * marked as selection changes, so the next incremental view unticks them. Returns null when
	 * nothing qualifies.
	 */
	private ANitemList getDoActionItemList(String actionid) {

		if (itemlist==null) return null;

                ANitemList reslist = new ANitemList(itemlist.getSort());
		ANitemObject obj;

		Iterator it;

		it = itemlist.iterator();
		while(it.hasNext()) {
			obj=(ANitemObject) it.next();

			if (obj != null && obj.getSelected() && obj.passedFilter()) {

				if (!obj.badStatus() && obj.actionAllowed(actionid)) {

					reslist.add(obj);

				} else {

					obj.setUnselected();
					obj.setModified(ANitemObject.MODIFIED_SELECTION);
				}
			} else if (obj != null) {

				if (obj.getSelected()) {

					obj.setUnselected();
					obj.setModified(ANitemObject.MODIFIED_SELECTION);
				}
				if (obj.getSelected() && obj.passedFilter()) {
                                        debug("getDoActionItemList: <"+obj.getId()+"> action <"+actionid+"> not allowed or bad item status!");
				}
			}
		}
		if (reslist.size() <= 0) return null;

		return reslist;
	}


        /**
         * Sends the action for the qualifying items. On failure it logs the error and sets a
         * localized message; on success all items are deselected. If no item qualifies it returns
         * null without a refresh; otherwise, and also without an item list, it ends in doRefresh
         * with the action ID, which returns null outside tree-folder mode.
         */
        public String doAction(String actionid) {

		clearError();

		startRefreshing();

                String answer=null;
		boolean ok=true;
		ANitemList list;
                ANitemList modlist=null;
                ANitemList remlist=null;
                ANitemList addlist=null;

		if (this.itemlist!=null) {

			debug("doAction, actionid="+actionid+"...");

			list = getDoActionItemList(actionid); // this is a new list !!
			if (list == null) {

				debug("doAction, listsize=0");

				clearRefreshing();
				return null;
			}
			debug("doAction, listsize="+list.size());

			ok = sc.doItemAction(getTopicName(), topictype, actionid, list);

			if (!ok) {

				error("doAction, action failed for one or more item(s):"+getLastError());
				errorMsg(getMsg("errorOnDoingAction")+" '"+actionid+"' !!");
			}

			// Only the temporary action list is emptied; the items themselves remain in itemlist.
			list.clear();

			if (ok) {

				itemlist.deselectAll();
			}
		}

		answer=doRefresh(actionid);

		clearRefreshing();

		return answer;
	}


	/**
	 * The passed user data is used only to check for an open topic; the JavaScript flag comes from
	 * this topic's own user data. Only entries passing the filter change, and in double-page order
	 * mode the selection is applied to the view's double objects instead of single items.
	 */
	public String selectAll(Userdata ud, boolean select) {

		clearError();

		if (ud.getTopic() == null) return null;

                String answer=null;
		ANitemObject obj;
		ANdoubleObject dbl;
		ANdoubleList doublelist;
		Iterator it;

		startRefreshing();

		if (getTopicType()==ANbase.I2K_ORDER_TOPIC &&
                    getDispAsDoublePages()) {

			doublelist = getItemListView().getDoublelist();
			if (doublelist == null) {
				clearRefreshing();
				return null;
			}
			it = doublelist.iterator();
			String item = "";

			while(it.hasNext()) {
				dbl=(ANdoubleObject) it.next();
				if (dbl != null) {
					if (dbl.passedFilter()) {

						if (select) {
                                                        dbl.setSelected();
						} else {
                                                        dbl.setUnselected();
						}
						dbl.setModified(ANitemObject.MODIFIED_SELECTION);
					}
				}
			}

		} else {

			if (itemlist == null) {
				clearRefreshing();
				return null;
			}
			it = itemlist.iterator();
			while(it.hasNext()) {
				obj=(ANitemObject) it.next();
				if (obj != null) {
					if (obj.passedFilter()) {
						if (select) {
                                                        obj.setSelected();
						} else {
                                                        obj.setUnselected();
						}
						obj.setModified(ANitemObject.MODIFIED_SELECTION);
					}
				}
			}
		}

		if (this.ud.getJavaScriptEnabled()) {

			answer=actualizeItemListView(false);
		}

		clearRefreshing();
		return answer;
	}

        /**
         * Toggles selection instead of setting it. With a count of -1 or less, every entry that
         * passes the filter is inverted: counts 1 selected and 2 unselected become 1 unselected
         * and 2 selected.
         */
        public String selectItem(Userdata ud, int itemcount) {

		// single item if itemcount > -1, all items if itemcount <= -1

		clearError();

		String answer=null;
		ANitemObject obj;
		ANdoubleObject dbl;
		ANdoubleList doublelist;
		Iterator it;

		if (ud.getTopic() == null) return null;

		startRefreshing();

		if (getTopicType()==ANbase.I2K_ORDER_TOPIC &&
		    getDispAsDoublePages()) {

			doublelist = getItemListView().getDoublelist();
			if (doublelist == null) {
				clearRefreshing();
				return null;
			}
			it = doublelist.iterator();
			while(it.hasNext()) {
				dbl=(ANdoubleObject) it.next();

				if (dbl != null && dbl.passedFilter() &&
				    (itemcount<=-1 || dbl.getCount()==itemcount)) {

					if (dbl.getSelected()==false) {
						dbl.setSelected();
					} else {
						dbl.setUnselected();
					}

					dbl.setModified(ANitemObject.MODIFIED_SELECTION);
				}
			}

		} else {

			if (itemlist == null) {
				clearRefreshing();
				return null;
			}
			it = itemlist.iterator();
			while(it.hasNext()) {
				obj=(ANitemObject) it.next();

				if (obj != null && obj.passedFilter() &&
				    (itemcount<=-1 || obj.getCount()==itemcount)) {

					debug("selectItemByCount, count "+itemcount+" found");

					if (obj.getSelected()==false) {
						obj.setSelected();
					} else {
						obj.setUnselected();
					}

					obj.setModified(ANitemObject.MODIFIED_SELECTION);
				}
			}
		}

		if (this.ud.getJavaScriptEnabled()) {

			answer=actualizeItemListView(false);
		}

		clearRefreshing();

		return answer;
	}


        /**
         * Needs an open topic and an item list. After sending, the status sorts (0 and 8 per the
         * comment below) force a full redisplay with "ALL"; other sorts refresh with an empty ID,
         * which doRefresh treats as an auto-refresh, so it also advances the tree-reread counter.
         */
        public String sendState() {

		clearError();

		if (this.ud.getTopic() == null || itemlist == null) return null;

		startRefreshing();

                String answer=null;

		sendStatus();

		int sort=itemlist.getSort();

		// status sorts (0, 8) need a complete redisplay
		if (sort == User.SORTBYSTATUS||
		    sort == User.SORTBYSTATUS_INV){

			debug("sendState: doRefresh: ALL");

			answer=doRefresh("ALL");

		} else {

			debug("sendState: doRefresh: \"\"");

			answer=doRefresh("");
		}

		clearRefreshing();

		return answer;
	}


        /**
         * The status ID must parse as an integer, and negative values return null. Selected
         * entries that pass the filter and allow the status get it, are marked for commit and as
         * status changes, and are deselected; double objects are used in double-page order mode.
         * sendState then sends and refreshes.
         */
        public String setStatusForAll(String statusid) {

                int statusint;

		clearError();

		startRefreshing();

		debug("setStatusForAll, statusid="+statusid);
		statusint = Integer.parseInt(statusid);

		if (statusint<0) {

			clearRefreshing();

			return null;
		}

		Iterator it;

		if (getTopicType()==ANbase.I2K_ORDER_TOPIC &&
		    getDispAsDoublePages()) {

			ANdoubleList doublelist = getItemListView().getDoublelist();

			if (doublelist == null) {

				clearRefreshing();

				return null;
			}

			it = doublelist.iterator();
			ANdoubleObject dbl;
			String item = "";
			while(it.hasNext()) {
				dbl=(ANdoubleObject) it.next();
				if (dbl != null && dbl.getSelected() &&
				    dbl.passedFilter() && dbl.statusAllowed(statusint)) {

					debug("setStatusForAll, allowedStat="+statusint);

					dbl.setStatusValue(statusint);
					dbl.setCommitNeeded(true);
					dbl.setModified(ANitemObject.MODIFIED_STATUS);
					dbl.setUnselected();
				}
			}

		} else {

			if (itemlist == null) {

				clearRefreshing();

				return null;
			}

			it = itemlist.iterator();
			ANitemObject obj;
			while(it.hasNext()) {
				obj=(ANitemObject) it.next();
				if (obj != null && obj.getSelected() &&
				    obj.passedFilter() && obj.statusAllowed(statusint)) {

					debug("setStatusForAll, allowedStat="+statusint);

					obj.setStatusValue(statusint);
					obj.setCommitNeeded(true);
					obj.setModified(ANitemObject.MODIFIED_STATUS);
					obj.setUnselected();
				}
			}
		}

		clearRefreshing();

		return sendState();
	}


        /**
         * Needs the double list in double-page order mode, or the item list otherwise. It ends by
         * recomputing both bitsets and, with JavaScript, returning an incremental update that
         * includes the menus.
         */
        public String sendStatusByCount(int itemcount, int newstat) {
		String answer=null;

		clearError();

		startRefreshing();

		debug("sendStatusByCount for item="+itemcount+", statusid="+newstat);

		if (getTopicType()==ANbase.I2K_ORDER_TOPIC &&
		    getDispAsDoublePages()) {

			ANdoubleList doublelist = getItemListView().getDoublelist();

			if (doublelist == null) {

				clearRefreshing();
				return null;
			}
			ANdoubleObject dbl = doublelist.findItem(itemcount);
			if (dbl != null && dbl.statusAllowed(newstat)) {
			}

		} else {

			if (itemlist == null) {

				clearRefreshing();

				return null;
			}

			ANitemObject obj = itemlist.findItem(itemcount);
			if (obj != null && obj.statusAllowed(newstat)) {
			}
		}

		updateOverallAllowedStatus();
		updateOverallAllowedActions();

		if (this.ud.getJavaScriptEnabled()) {

			answer=actualizeItemListView(true);
		}

		clearRefreshing();

		return answer;
	}

        /**
         * Sets the status on the entry with the given count, or on every entry when the count is
         * negative, without a filter check. It applies only when the status is allowed and differs
         * from the current one; mailing is flagged when the new status is negative. Only the
         * bottom info is returned, which adds the send-button highlight once uncommitted items
         * exist.
         */
        public String selectStatusByCount(int itemcount, int status) {

		clearError();

                String answer="";

		startRefreshing();

		if (getTopicType()==ANbase.I2K_ORDER_TOPIC &&
		    getDispAsDoublePages()) {

			ANdoubleList doublelist = getItemListView().getDoublelist();
			if (doublelist == null) {

				clearRefreshing();
				return null;
			}
			Iterator it = doublelist.iterator();
			while(it.hasNext()) {
				ANdoubleObject dbl = (ANdoubleObject) it.next();
				if (dbl != null && (itemcount<0 || dbl.getCount() == itemcount)) {

					debug("selectStatusByCount, count "+itemcount+" found");

					if (dbl.statusAllowed(status) && status != dbl.getStatusValue()) {

						dbl.setStatusValue(status);
						dbl.setCommitNeeded(true);
						dbl.setMailingNeeded(dbl.hasNegativeStatus());
						dbl.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}

		} else {

			if (itemlist == null) {

				clearRefreshing();
				return null;
			}
			Iterator it = itemlist.iterator();
			while(it.hasNext()) {
				ANitemObject obj = (ANitemObject) it.next();
				if (obj != null && (itemcount<0 || obj.getCount() == itemcount)) {

					debug("selectStatusByCount, count "+itemcount+" found");

					if (obj.statusAllowed(status) && status != obj.getStatusValue()) {
						debug("selectStatusByCount, status eintragen");
						obj.setStatusValue(status);
						obj.setCommitNeeded(true);
						obj.setMailingNeeded(obj.hasNegativeStatus());
						obj.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}
		}

		answer=answer+actualizeInfoAtBottom();

		clearRefreshing();

		return answer;
	}

        /**
         * Null or empty disables the filter, "Empty" selects items with empty status, and any
         * other value must parse as a status number. Each case ends in a full redisplay.
         */
        public String setDisplayFilter(String statusid) {

		clearError();

		if (itemlist == null) return null;

		startRefreshing();

                String answer=null;
                int statusint;

		debug("setDisplayFilter, statusfilterid="+statusid);

		if (statusid == null || statusid.equals("")) {

			itemlist.disableDisplayFilter();

		} else if (statusid.equals("Empty")) {

			// filter mode 1: items with empty status
			itemlist.setDisplayFilter(ANitemObject.FILTER_PAGE_EMPTY, -1);

		} else {

			// filter mode 2: items with the given status
			statusint = Integer.parseInt(statusid);
			itemlist.setDisplayFilter(ANitemObject.FILTER_BY_STATE, statusint);
		}

		updateOverallAllowedStatus();
		updateOverallAllowedActions();

		if (this.ud.getJavaScriptEnabled()) {

			answer=actualizeItemListViewForAll(true);

		}

		clearRefreshing();

		return answer;
	}

        public String disableDisplayFilter() {

		clearError();

                debug("disableDisplayFilter");
		return setDisplayFilter("");
	}

        public String upload() {

		clearError();

		if (itemlist == null) return null;

		return null;
	}

	/**
	 * Stores the sort as page or file sort by topic type and reapplies all user settings; a user
	 * database must be set.
	 */
	public void setSort(int sort) {

		if (isOrderMode()) {
			this.udb.setPageSort(sort);
		} else {
			this.udb.setFileSort(sort);
		}
		realizeUserSettings(udb);
	}

	/**
	 * Falls back to status sort without a database or user.
	 */
	public int getSort() {

		if (isOrderMode()) {

			if (udb!=null && udb.getUser()!=null) {

				return udb.getUser().getPageListSorting();
			}
		} else {

			if (udb!=null && udb.getUser()!=null) {

				return udb.getUser().getFileListSorting();
			}
		}
		return User.SORTBYSTATUS;
	}

	public ANtree getFolderTree() {
		return foldertree;
	}

	public boolean hasFolderTree() {
		return foldertree!=null;
	}

        public ANlistPager getPager() {

                return listpager;
        }

        public ANitemListView getItemListView() {
                return itemlistview;
        }


	/*
	  Itemlist related methods
	*/

	public boolean hasTopicItems() {
		return ((itemlist!=null) && (itemlist.size() > 0));
	}

	public ANitemList getTopicItems() {
		return itemlist;
	}

        /**
         * These lookups need an item list; the double-item lookups below need a view.
         */
        public ANitemObject searchId(String name) {
		return itemlist.searchId(name);
	}

	public ANdoubleObject findDoubleItem(int id) {
		return itemlistview.findDoubleItem(id);
	}

	public ANdoubleObject findPreviousDoubleItem(int id) {
		return itemlistview.findPreviousDoubleItem(id);
	}

	public ANdoubleObject findNextDoubleItem(int id) {
		return itemlistview.findNextDoubleItem(id);
	}

	public ANitemListView getTopicItemListView() {
		return itemlistview;
	}

	public ANitemObject findItem(int id) {
		return itemlist.findItem(id);
	}

	/**
	 * The flag is stored even without a view, and newItems passes it to the page view it creates
	 * later.
	 */
	public void setDispAsSinglePages() {
		dispAsDoublePages = false;
		if (itemlistview == null) return;
		getTopicItemListView().setDispAsSinglePages();
	}

	public void setDispAsDoublePages() {
		// double pages exist only for order topics
		if (topictype != ANbase.I2K_ORDER_TOPIC) {
			dispAsDoublePages = false;
			return;
		}
		dispAsDoublePages = true;
		if (itemlistview == null) return;
		getTopicItemListView().setDispAsDoublePages();
	}

	public boolean getDispAsDoublePages() {
		return dispAsDoublePages;
	}

	public ANlistPager getBookletPager() {

                return bookletpager;
        }


        public Vector getStatusDescriptions() {

		return statusdescs;
	}

        public Vector getItemActions() {

		return itemactions;
	}


	/*
	  Booklet related methods
	*/

	public boolean hasBooklets() {
		return ((bookletlist!=null) && (bookletlist.size() > 0));
	}

	public ANitemList getTopicBooklets() {
		return bookletlist;
	}

        /**
         * Entries of a newly set history list are deselected; the current history segment is kept
         * as it was.
         */
        public void setHistorylist(ANhistoryList list) {

                historylist = list;
		if (historylist!=null) {

			historylist.deselectAll();
		}
	}

        public ANhistoryList getHistorylist() {

                return historylist;
        }

	/**
	 * Needs non-null descriptions; true once any entry has a menu position of 0 or more.
	 */
	private boolean hasPositions() {

                ANstatusObject sobj = null;

		for (int v=0; v < statusdescs.size(); v++) {

			sobj = (ANstatusObject) statusdescs.get(v);
			if (sobj!=null && sobj.getPosInMenu()>-1) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the used entry whose menu position equals value, so callers looping value over 0 to
	 * size-1 list entries in menu-position order. Entries at positions 2, 0 and 1 come out as 0,
	 * 1, 2.
	 */
	private ANstatusObject searchStatObj(int value) {

                ANstatusObject sobj = null;

		for (int v=0; v < statusdescs.size(); v++) {

			sobj = (ANstatusObject) statusdescs.get(v);
			if (sobj!=null && !sobj.unused() && sobj.getPosInMenu()>-1) {

				if (sobj.getPosInMenu()==value) {

					return sobj;
				}
			}
		}
		return null;
	}

	/**
	 * True when any action has the print kind; the top menu then lists those actions first.
	 */
	private boolean hasPrinterActions() {

		if (itemactions==null || itemactions.size()<=0) return false;

		for (int inx=0;inx<itemactions.size();inx++) {

			ANactionObject obj = (ANactionObject) itemactions.get(inx);

			// action kind 2: printing
			if (obj!=null && obj.getKind()==ANitemObject.ACTION_PRINT) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the plain display-state label when there is no list, the filter is off, or the
	 * filter matched no status name. Otherwise it returns the state label with the filter name in
	 * brackets: a state filter with value 5 and a used status whose ID is 5 gives "state [its
	 * name]".
	 */
	private String getFilterMenuLabel() {

		if (itemlist==null) return getMsg("dispstate");

		boolean filterDisabled = (itemlist.displayFilterDisabled());
		String menulabel="";
		String filter="";
		int val;

		if (filterDisabled) {

			menulabel=getMsg("dispstate");

		} else {

			menulabel=getMsg("state");

			switch(itemlist.getDisplayFilterMode()) {

				case ANitemObject.FILTER_PAGE_EMPTY:

					filter=getMsg("dispstate_empty");
					break;

				case ANitemObject.FILTER_BY_STATE:

					val = itemlist.getDisplayFilterValue();

					if (statusdescs!=null) {

						ANstatusObject obj=null;

						for (int value=0; value<statusdescs.size(); value++) {

							if (hasPositions()) {

								obj=searchStatObj(value);

							} else {

								obj=(ANstatusObject) statusdescs.get(value);
							}

							if (obj!=null && !obj.unused()) {

								// The last matching entry wins when several entries share the
								// filter's ID.
								if (obj.getId() == val) filter=obj.getDispName();
							}
						}
					}
					break;
			}

			if (filter.equals("")) {

				menulabel=getMsg("dispstate");

			} else {

				menulabel=menulabel+" ["+filter+"]";
			}
		}
		return menulabel;
	}

	/**
	 * Without a list the menu assumes an editable list with page numbers, so the page-number sorts
	 * are offered.
	 */
	public String getItemMenu_AtTop () {

		boolean displayOnly=false;
		boolean hasPageNumbering=true;

		if (itemlist!=null) {

			displayOnly=itemlist.getDisplayOnly();
			hasPageNumbering=itemlist.hasPageNums();
		}

                ANmenu menu1 = new ANmenu();
		if (menu1 == null) {

			error("getItemMenu_AtTop: internal error: menu creation failed (=null)!!");
		}

		// menu 1: above the item list
		menu1.openMenu(1);

		// Page-number sorts appear only when the list has page numbers; form sorts and the "oneup"
		// sort appear only for order topics.
		menu1.menuItem("reread",null,"reload16x16.png",getMsg("balloon.reload"));

		menu1.openSubmenu(" ","sort16x16.png");
		menu1.menuItem(null,getMsg("sort")+"...");

		if (hasPageNumbering) {

			menu1.menuItem("sortby_pgnumup",getMsg("Userdata","html.sortbypgnumUp"));
			menu1.menuItem("sortby_pgnumdown",getMsg("Userdata","html.sortbypgnumDown"));
		}
		menu1.menuItem("sortby_nameaz",getMsg("Userdata","html.sortbynameAZ"));

		menu1.menuItem("sortby_nameza",getMsg("Userdata","html.sortbynameZA"));

		menu1.menuItem("sortby_status",getMsg("Userdata","html.sortbystatus"));
		menu1.menuItem("sortby_statusinv",getMsg("Userdata","html.sortbystatusInv"));

		menu1.menuItem("sortby_dateyoungest",getMsg("Userdata","html.sortbydateyoungest"));
		menu1.menuItem("sortby_dateoldest",getMsg("Userdata","html.sortbydateoldest"));

		if (isOrderMode()) {

			menu1.menuItem("sortby_formup",getMsg("Userdata","html.sortbyform"));
			menu1.menuItem("sortby_formdown",getMsg("Userdata","html.sortbyformdown"));
			menu1.menuItem("sortby_oneup",getMsg("sortbyoneup"));
		}

		menu1.closeSubmenu();

		menu1.menuItem("listtypeicon",null,"icon_view16x16.png",getMsg("balloon.listAsIcon"));
		menu1.menuItem("listtypetext",null,"text_view16x16.png",getMsg("balloon.listAsText"));
		// Order topics offer the double-page or single-page view, whichever is not active.
		if (isOrderMode()) {
			if (getDispAsDoublePages()==false) {
				menu1.menuItem("listtypedoublepages",null,"doublepage_view16x16.png",getMsg("balloon.doublePages"));
			} else {
				menu1.menuItem("listtypesinglepages",null,"singlepage_view16x16.png",getMsg("balloon.singlePages"));
			}
		}

		// filter actions
		String menulabel = getFilterMenuLabel();

		// The filter submenu offers all, empty, and each used status in menu-position order when
		// any positions exist, otherwise in vector order.
		menu1.openSubmenu(menulabel,"items_states.png");
		menu1.menuItem("dispstate_all",getMsg("dispstate_all"));
		menu1.menuItem("dispstate_empty",getMsg("dispstate_empty"));

		if (statusdescs!=null) {

                        ANstatusObject statobj = null;

			for (int value=0; value < statusdescs.size(); value++) {

				if (hasPositions()) {

					statobj=searchStatObj(value);

				} else {

					statobj=(ANstatusObject) statusdescs.get(value);
				}

				if (statobj!=null && !statobj.unused()) {
					menu1.menuItem("dispstate_id"+statobj.getId(),statobj.getDispName());
				}
			}
		}
		menu1.closeSubmenu();

		if (itemactions != null) {

			menu1.HSpace();

			String menuLabel = getMsg("action");

			menu1.openSubmenu(menuLabel,null);

			// Print actions are listed whenever present, even for display-only users.
			if (hasPrinterActions()) {

				menu1.menuItem(null, getMsg("action_print")+":");

				for (int inx=0;inx<itemactions.size();inx++) {
					ANactionObject obj = (ANactionObject) itemactions.get(inx);
					if (obj!=null && obj.getKind()==ANitemObject.ACTION_PRINT) {
						menu1.menuItem("action_"+obj.getID(),obj.getDesc());
					}
				}

				if (itemactions.size()>0) {

					menu1.HLine();
				}
			}

			if (!displayOnly) {

				// Other actions appear grouped by kind from 0 to 9, and kinds outside that range
				// are not listed. Each action needs its itemactions index set in the overall
				// action bitset.
				for (int kind=0;kind<10;kind++) {

					// printing actions (kind 2) are listed above
					if (kind==ANitemObject.ACTION_PRINT) continue;

					for (int inx=0;inx<itemactions.size();inx++) {

						ANactionObject actobj = (ANactionObject) itemactions.get(inx);
						if (actobj!=null && actobj.getKind()==kind) {

							if (this.overallAllowedActions!=null) {

								if (this.overallAllowedActions.hasBitSet(inx)) {

									menu1.menuItem("action_"+actobj.getID(),actobj.getDesc());
								}
							}
						}
					}
				}
			}

			menu1.closeSubmenu();
		}

		// Set-state entries need a used, selectable status whose ID bit is set in the overall
		// status bitset. Status bits are indexed by status ID, unlike action bits, which are
		// indexed by position. Display-only users see a warning instead.
		if (statusdescs != null && !displayOnly) {

			ANstatusObject obj=null;

			for (int value=0; value < statusdescs.size(); value++) {

				if (hasPositions()) {

					obj=searchStatObj(value);

				} else {

					obj=(ANstatusObject) statusdescs.get(value);
				}

				if (obj!=null && !obj.unused() && obj.getSelectable()) {

					if (this.overallAllowedStatus!=null) {

						if (this.overallAllowedStatus.hasBitSet(obj.getId())) {

							menu1.HSpace();

                                                        menu1.menuItem("setstate_id"+obj.getId(),obj.getDispName(),obj.getIconname());
						}
					}
				}
			}

		} else if (displayOnly) {

			menu1.HSpace();

			menu1.labelWarn(getMsg("dispOnlyUser"));
		}

		menu1.closeMenu();

		return menu1.toHtml();
	}

	/**
	 * Returns a fixed applet tag whose upload target parameter is "filesupload"; it reads no topic
	 * state.
	 */
	public static String emitJumploaderCode() {

		StringBuffer buf = new StringBuffer();

		buf.append("<applet name=\"jumpLoaderApplet\"\n"+
			   "code=\"jmaster.jumploader.app.JumpLoaderApplet.class\"\n"+
			   "archive=\"jumploader_z.jar\"\n"+
			   "width=\"140\"\n"+
			   "height=\"44\"\n"+
			   "mayscript>\n"+
			   "<param name=\"uc_uploadUrl\" value=\"filesupload\"/>\n"+
			   "<param name=\"ac_mode\" value=\"framed\"/>\n"+
			   "</applet>\n");

		return buf.toString();
	}

	/**
	 * Offers select all, select none and send state; upload appears only when the selected topic,
	 * or in tree-folder mode the actual tree node, has the uploadable property.
	 */
	public String getItemMenu_AtBottom() {

                ANmenu menu2 = new ANmenu();
		if (menu2 == null) {

			error("getItemMenu_AtBottom: internal error: menu creation failed (=null)!!");
		}

		// menu 2: below the item list
		menu2.openMenu(2);
		menu2.menuItem("selectall",getMsg("selectall"),"select2.png");
		menu2.menuItem("selectnone",getMsg("selectnone"),"deselect.png");
		menu2.HSpace();
		menu2.menuItem("sendstate",getMsg("sendstate"),"items_arrow_right.png");

		ANtopicObject topObj=null;
		if (ud!=null) {

			topObj = ud.getSelectedTopic();
		}

		if (topObj!=null) {

			// property 1: upload allowed
			if (hasProperty(ANtopicObject.UPLOADABLE,topObj)) {

				menu2.menuItem("upload",getMsg("upload"),"items_arrow_up.png");
			}
		}

		menu2.closeMenu();

		return menu2.toHtml();
	}

	/**
	 * With an active filter the count shows filtered and total items, for example "Items: 3 / 10";
	 * otherwise only the total is shown.
	 */
	public String getInfo_AtBottom() {

		if (itemlist==null) return "&nbsp;";

		if (itemlist.getDisplayFilterMode()!=ANitemObject.FILTER_OFF) {

			return getMsg("items")+": "+itemlist.filteredSize()+" / "+itemlist.size();

		} else {

			return getMsg("items")+": "+itemlist.size();
		}
	}


	/**
	 * Order lists with more than one form, forms shown separately and a text layout are rendered
	 * as one table per form: 3 forms give 3 tables joined by two breaks. Otherwise the result is
	 * all items or the pager's page.
	 */
	public String getItemListHtml(boolean withAllItems) {

		if (itemlistview==null) return "";

		int nrOfForms=-1;
		if (itemlist!=null) {
			nrOfForms = itemlist.getNumOfForms();
		}
		if (nrOfForms>0) {
			debug("getItemListHtml: Anzahl der Formen="+nrOfForms);
		}

		if (nrOfForms > 1 && isOrderMode() && itemlistview!=null && itemlistview.getFormsSeparated() && !itemlistview.asIcon) {

			debug("getItemListHtml: Multiformanzeige");

			StringBuffer buf = new StringBuffer();

			buf.append("");

			for (int frm=1; frm<=nrOfForms; frm++) {
				buf.append(itemlistview.getHtmlForm(this.ud, itemlist, listpager, frm));
				if (frm<nrOfForms) {
					buf.append("\n<br><br>\n");
				}
			}

			return buf.toString();
		}

		if (withAllItems) {
			return itemlistview.getHtmlWithAllItems(this.ud, itemlist);
		} else {
			return itemlistview.getHtml(this.ud, itemlist, listpager);
		}
        }

	/**
	 * Requires the booklet view, which exists only after readTopicBooklets succeeded.
	 */
	public String getBookletHtml() {

		debug("getBookletHtml, start... "+bookletlistview);

		return bookletlistview.getHtml(this.ud, bookletlist, bookletpager);
        }

	/**
	 * History segments are counted from 1 and kept between 1 and maxSegments; the line variants
	 * move by a whole page, and next and end return false without a history list.
	 */
	public boolean prevHistoryPage() {
		if (this.currentHistorySegment > 1) this.currentHistorySegment--;
		return true;
	}

	public boolean prevHistoryLine() {
                return prevHistoryPage();
	}

	public boolean toHistoryStart() {
		this.currentHistorySegment = 1;
		return true;
	}

	public boolean nextHistoryPage() {
		if (this.historylist == null) return false;
		if (this.currentHistorySegment < this.historylist.maxSegments()) this.currentHistorySegment++;
		return true;
	}

	public boolean nextHistoryLine() {
                return nextHistoryPage();
	}

	public boolean toHistoryEnd() {
		if (this.historylist == null) return false;
		this.currentHistorySegment = this.historylist.maxSegments();
		return true;
	}

        /**
         * Returns an empty string without a history list or for an empty one.
         */
        public String getHistoryHtml() {

		if (this.historylist!=null && !this.historylist.isEmpty()) {

			return historylist.toHtml(this,this.currentHistorySegment);
		}
		return "";
        }
}
