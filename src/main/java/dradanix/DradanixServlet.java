package dradanix;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import help.ANmanual;

import lists.ANitemList;
import lists.ANtopicList;
import lists.ANuploadedFileList;

import login.LoginUserList;
import login.LoginUserObject;
import login.User;
import login.UserDatabase;

import objects.ANtopicObject;
import objects.ANtreeFolderObject;
import objects.ANuploadedFileObject;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

import pageflip.PageFlip;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

import tree.ANtree;
import tree.TreeNode;

import viewer.ANlistPager;

/**
 * Start-Servlet (/dradanix): Anmeldung, Abmeldung, Passwort, Sprache, die Topic-Listen,
 * das Oeffnen eines Topics und die Anfragen von dradanix_xmlhttp (dradanix.js).
 * Formulare werden nach der Aktion auf "dradanix" umgeleitet; ein GET zeigt dann die Seite
 * des Benutzers (index.jsp, topiclist.jsp oder topic.jsp).
 */
public class DradanixServlet extends HttpServlet {

	private static final String sectionN = "DradanixServlet";

	public static final String LOGIN_JSP = "index.jsp";
	public static final String LISTS_JSP = "topiclist.jsp";
	public static final String TOPIC_JSP = "topic.jsp";
	public static final String DOUBLEPAGES_JSP = "doublepages.jsp";
	/** die Handbuecher der Anwendung (ANmanual, Attribut des Servlet-Kontexts) */
	public static final String MANUALS = "manuals";

	/** Meldung fuer die naechste Seite (Session-Attribut, die Seite entfernt es) */
	public static final String MESSAGE = "Message";
	/** Sprache vor der Anmeldung (Session-Attribut) */
	public static final String LOGIN_LANGUAGE = "LoginLanguage";
	/** Ziel der Umleitung nach einem Formular, sonst "dradanix" (Request-Attribut) */
	private static final String REDIRECT = "Redirect";
	/** die hochgeladenen, dem Server noch nicht gemeldeten Dateien (Session-Attribut, ANuploadedFileList) */
	public static final String UPLOADED = "UploadedFiles";
	/** groesste Datei beim Hochladen */
	private static final int MAX_UPLOAD = 1024*1024*1024;

	private static final int ACTION_LOGIN          = 1;
	private static final int ACTION_LOGOUT         = 2;
	private static final int ACTION_LANG           = 3;
	private static final int ACTION_CHANGEPASSWORD = 4;
	private static final int ACTION_SELECTTOPIC    = 5;
	private static final int ACTION_SORTTOPICS     = 6;
	private static final int ACTION_HOME           = 7; // zurueck zu den Topic-Listen
	/**
	 * Only equality with action.id() is tested, so any number not used by another action works.
	 */
	private static final int ACTION_DOUBLEPAGES    = 21; // Doppelseiten-Ansicht (DoublePagesServlet)

	/** Zeilen einer Seite der Textliste und der Icon-Liste (Vorgabe fuer neue Benutzer) */
	private static final int TEXT_LINES = 20;
	private static final int ICON_LINES = 4;

	/**
	 * One per servlet instance: filled once in init and only read afterwards by concurrent
	 * requests.
	 */
	private ANformActions actions = new ANformActions();

	private static void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}

	public static String getMsg(String lang, String msgID) {
		return LanguageBundle.getMsg(lang, sectionN, msgID);
	}

	/** Sprache der Session: die des Benutzers, vor der Anmeldung die gewaehlte oder die des Browsers */
	public static String lang(HttpServletRequest request) {
		HttpSession session = request.getSession();
		Userdata ud = (Userdata) session.getAttribute("Userdata");
		if (ud != null) return ud.lang();
		String lang = (String) session.getAttribute(LOGIN_LANGUAGE);
		if (lang == null) lang = LanguageBundle.decodeBrowserLang(request.getHeader("Accept-Language"));
		if (lang.equals("")) lang = LanguageBundle.DEFAULT_LANGUAGE;
		LanguageBundle.register(lang, null);	// Meldungen einer Sprache gibt es erst nach register
		return lang;
	}

	public void init() throws ServletException {
		ServletContext context = getServletContext();
		context.setAttribute("clients", new HashMap());
		if (context.getInitParameter("ANserverHost") != null)
			ANglobalEnv.setServerHost(context.getInitParameter("ANserverHost"));
		// The port is trimmed first; a non-numeric value throws NumberFormatException and init
		// fails.
		if (context.getInitParameter("ANserverPort") != null)
			ANglobalEnv.setServerPort(Integer.parseInt(context.getInitParameter("ANserverPort").trim()));
		// The registration order decides which name wins when several match one field.
		actions.register("login", ACTION_LOGIN);
		actions.register("logout", ACTION_LOGOUT);
		// "lang_de" yields the value "de", which becomes the session or user language.
		actions.register("lang_*", ACTION_LANG);
		actions.register("changepassword", ACTION_CHANGEPASSWORD);
		// The value is the uniqueID after the colon; all four select names lead to openTopic,
		// which tells the type apart by the field name.
		actions.register("selectorder:*", ACTION_SELECTTOPIC);
		actions.register("selectworkflow:*", ACTION_SELECTTOPIC);
		actions.register("selecttreefolder:*", ACTION_SELECTTOPIC);
		actions.register("selectbooklet:*", ACTION_SELECTTOPIC);
		actions.register("sortByName", ACTION_SORTTOPICS);
		actions.register("sortByCompany", ACTION_SORTTOPICS);
		actions.register("sortByServer", ACTION_SORTTOPICS);
		actions.register("sortByMaster", ACTION_SORTTOPICS);
		actions.register("home", ACTION_HOME);
		// getAction runs without imageButtons, so the button "startdoublepages3.x" arrives with
		// the value "3.x".
		actions.register("startdoublepages*", ACTION_DOUBLEPAGES);
		// The manuals are synced once at startup; a relative manualsDir resolves inside the
		// application.
		ANmanual manuals = new ANmanual(realPath(context.getInitParameter("manualsDir")), context.getRealPath("/"), true);
		manuals.syncManuals();
		context.setAttribute(MANUALS, manuals);
		debug("init: ANserver " + ANglobalEnv.getServerHost() + ":" + ANglobalEnv.getServerPort());
	}

	private static Userdata loggedInUser(HttpSession session) {
		Userdata ud = (Userdata) session.getAttribute("Userdata");
		return (ud != null && ud.isLoggedIn()) ? ud : null;
	}

	private static ANclient connection(HttpSession session) {
		ANclients clients = (ANclients) session.getAttribute("myConnection");
		return clients == null ? null : clients.getMain();
	}

	private static void message(HttpSession session, String msg) {
		session.setAttribute(MESSAGE, msg);
	}

	/** zeigt die Seite des Benutzers */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		HttpSession session = request.getSession();
		Userdata ud = loggedInUser(session);
		// Without a logged-in user, every GET shows the login page.
		if (ud == null) {
			request.getRequestDispatcher(LOGIN_JSP).forward(request, response);
			return;
		}
		// Requests of one session run one at a time on its Userdata, because they read and change
		// its state.
		synchronized (ud) {
			if (viewerPage(request, response, ud)) return;
			// An open topic stays on screen across GETs until "home" sets LISTS_JSP.
			if (ud.getTopic() != null && TOPIC_JSP.equals(ud.getJspName())) {
				request.getRequestDispatcher(TOPIC_JSP).forward(request, response);
				return;
			}
			ud.setJspName(LISTS_JSP);
			ANclient sc = connection(session);
			// All three list types are read from the server on every list view.
			for (int type = 0; type < 3; type++) {
				ANtopicList list = readTopicList(sc, ud, session.getId(), type);
				// A list that could not be read shows as empty text instead of failing the page.
				request.setAttribute("topiclist" + type, list == null ? "" : list.toHtml(ud.lang(), ud.withJavaScript()));
			}
		}
		request.getRequestDispatcher(LISTS_JSP).forward(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// Must run before the first getParameter, or field values are decoded with the container's
		// default.
		request.setCharacterEncoding("UTF-8");
		HttpSession session = request.getSession();
		Userdata ud = loggedInUser(session);

		// Without a login an upload is not stored; it still redirects to "dradanix", which then
		// shows the login page.
		if (request.getServletPath().equals("/filesupload")) {
			String next = "dradanix";
			if (ud != null) synchronized (ud) { next = filesUpload(request, session, ud); }
			response.sendRedirect(next);
			return;
		}
		if (request.getParameter("xmlhttp") != null) {
			// Anfrage von dradanix_xmlhttp: die Antwort sind "###ziel:inhalt"-Segmente
			if (ud == null) {
				// A script call without a login gets 403 instead of a page.
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			String answer;
			synchronized (ud) {
				answer = xmlhttpAnswer(ud, request.getParameter("xmlhttp"), request.getParameter("value"));
			}
			response.setContentType("text/plain; charset=UTF-8");
			// Null means nothing to update, so the response body stays empty.
			if (answer != null) response.getWriter().write(answer);
			return;
		}

		ANformAction action = actions.getAction(request, false);
		// Language and login are accepted without a session user; every other action needs one.
		if (action != null && action.id() == ACTION_LANG) {
			if (ud != null) {
				synchronized (ud) {
					ud.setLanguage(action.value(), session);
					ud.sd().udb().getUser().setLanguage(action.value());
				}
			} else {
				session.setAttribute(LOGIN_LANGUAGE, action.value());
			}
		} else if (action != null && action.id() == ACTION_LOGIN) {
			// A failed login forwards straight to the login page, so MESSAGE is shown without a
			// redirect.
			if (!login(request, session)) {
				request.getRequestDispatcher(LOGIN_JSP).forward(request, response);
				return;
			}
		} else if (ud == null) {
			message(session, getMsg(lang(request), "notLoggedIn"));
		} else if (action != null && action.id() == ACTION_LOGOUT) {
			// Recorded before invalidate, which unbinds ANclients and so closes the server
			// connections.
			LoginUserList.logout(session.getId(), ud.getUsername());
			session.invalidate();
		} else {
			synchronized (ud) {
				formAction(request, session, ud, action);
			}
		}
		// Every form ends in a redirect (REDIRECT or "dradanix"), so reloading the result page
		// does not resend the form.
		response.sendRedirect(request.getAttribute(REDIRECT) != null ? (String) request.getAttribute(REDIRECT) : "dradanix");
	}

	/**
	 * Anmeldung mit Benutzer und Passwort; nach LoginUserObject.MAX_LOGIN_ATTEMPTS falschen
	 * Versuchen ist der Benutzer 5 Minuten gesperrt. false: abgelehnt, die Meldung steht in MESSAGE.
	 */
	private boolean login(HttpServletRequest request, HttpSession session) {
		String user = request.getParameter("user");
		String password = request.getParameter("password");
		// Stored before lang(), so the messages below already use the chosen language.
		if (request.getParameter("lang") != null && !request.getParameter("lang").equals(""))
			session.setAttribute(LOGIN_LANGUAGE, request.getParameter("lang"));
		String lang = lang(request);
		// Only a missing field is rejected here; an empty password is still sent to the server.
		if (user == null || user.equals("") || password == null) {
			message(session, getMsg(lang, "wrongPassword"));
			return false;
		}
		String host = ANglobalEnv.getServerHost();
		int port = ANglobalEnv.getServerPort();

		LoginUserObject luo = LoginUserList.register(session.getId(), user, host);
		// Checked before connecting, so a blocked user causes no server contact.
		if (!luo.hasMoreAttempts()) {
			message(session, getMsg(lang, "blocked"));
			return false;
		}
		ANclient sc = new ANclient(host, port);
		if (!sc.isConnected()) {
			message(session, getMsg(lang, "noServer") + " " + host + ":" + port);
			return false;
		}
		sc.sendClientID(session.getId());
		sc.setHostName(request.getRemoteHost());
		int perm = sc.checkPassword(user, password);
		// A negative result means rejected: the connection is closed and the attempt counted, and
		// the last allowed attempt already reports "blocked".
		if (perm < 0) {
			sc.closeConnection();
			luo.attempted();
			message(session, getMsg(lang, luo.hasMoreAttempts() ? "wrongPassword" : "blocked"));
			return false;
		}
		luo.setLoggedIn();
		sc.setUserAuthorization(true);

		Userdata ud = new Userdata();
		ud.setUsername(user);
		ud.setApplicationRootDir(getServletContext().getRealPath("/"));
		ud.setBaseURL(request.getContextPath());
		ud.setJavaScriptEnabled(true);
		ANbase.createTempDir(ud);

		SessionData sd = new SessionData(new SessionData.ServerConf(host, port, false));
		UserDatabase udb = new UserDatabase(user);
		sd.setUserDatabase(udb);
		ANuserInfos infos = sc.getUserInfos(user);
		sd.setUserInfos(infos);
		// The server's user infos take precedence; checkPassword's result is the fallback when
		// none arrived.
		udb.getUser().setPermissions(infos != null ? infos.getPermissions() : perm);
		udb.getUser().setLanguage(lang);
		// Seitengroessen der Listen, solange der Benutzer keine hat (-1): sonst gaebe es kein Blaettern
		if (udb.getUser().getPageListNrOfLines() < 0) udb.getUser().setPageListNrOfLines(TEXT_LINES);
		if (udb.getUser().getIconPageListNrOfLines() < 0) udb.getUser().setIconPageListNrOfLines(ICON_LINES);
		if (udb.getUser().getIconPageListNrOfColumns() < 0) udb.getUser().setIconPageListNrOfColumns(User.ICON_MAX_NUM_OF_COLUMNS);
		ud.setSessionData(sd);
		ud.setLanguage(lang, session);
		ud.setJspName(LISTS_JSP);
		ud.setLoggedIn(true);

		// The connection becomes the main one of a new ANclients; removing this attribute closes
		// it.
		ANclients clients = new ANclients();
		clients.add(sc);
		session.setAttribute("myConnection", clients);
		// Userdata is stored last, so a request that finds a logged-in user also finds its
		// connection.
		session.setAttribute("Userdata", ud);
		// Drops a message left over from an earlier failed attempt.
		session.removeAttribute(MESSAGE);
		debug("login: " + user + " " + udb.getUser());
		return true;
	} // login

	/** die Formular-Aktionen der angemeldeten Seiten */
	private void formAction(HttpServletRequest request, HttpSession session, Userdata ud, ANformAction action) {
		ANclient sc = connection(session);
		User user = ud.sd().udb().getUser();
		if (action == null) {
			// Topic-Seite: Bildknoepfe ("name.x"), Verlauf ("history..."), Statusmenues ("item<n>")
			// und die Seite eines Eintrags ("copypage<n>", "icon_copypage<n>.x": displayPDF.jsp)
			ANtopic topic = ud.getTopic();
			// Stops at once when no topic is open; one request may carry several of these fields.
			for (Enumeration names = request.getParameterNames(); names.hasMoreElements() && topic != null;) {
				String name = (String) names.nextElement();
				// "item7" with value "2" sets status 2 on entry 7, and a non-numeric value throws
				// NumberFormatException. The copypage test comes before the ".x" test, so
				// "icon_copypage12.x" becomes pgcount=12 (all non-digits stripped) rather than a
				// topic action.
				if (name.matches("item\\d+"))
					topic.selectStatusByCount(Integer.parseInt(name.substring(4)), Integer.parseInt(request.getParameter(name)));
				else if (name.matches("(icon_)?copypage\\d+(\\.x)?"))
					request.setAttribute(REDIRECT, "displayPDF.jsp?pgcount=" + name.replaceAll("\\D", ""));
				else if (name.endsWith(".x"))
					topicAction(ud, topic, name.substring(0, name.length()-2));
				else if (name.startsWith("history") || name.startsWith("items-sortBy"))
					topicAction(ud, topic, name);
			}
			return;
		}
		switch (action.id()) {
			case ACTION_CHANGEPASSWORD:
				boolean ok = sc.changePassword(ud.getUsername(), request.getParameter("oldpassword"),
				                               request.getParameter("newpassword"));
				message(session, getMsg(ud.lang(), ok ? "passwordChanged" : "passwordNotChanged"));
				break;
			case ACTION_SORTTOPICS:
				int sort = user.getTopicSorting();
				// Each click toggles between A-Z and Z-A, starting from any other sorting with
				// A-Z; sortByMaster falls through to SORTBYMASTER.
				if (request.getParameter("sortByName") != null)
					sort = (sort == ANtopicList.SORTBYNAME_A_Z) ? ANtopicList.SORTBYNAME_Z_A : ANtopicList.SORTBYNAME_A_Z;
				else if (request.getParameter("sortByCompany") != null)
					sort = (sort == ANtopicList.SORTBYCOMPANY_A_Z) ? ANtopicList.SORTBYCOMPANY_Z_A : ANtopicList.SORTBYCOMPANY_A_Z;
				else if (request.getParameter("sortByServer") != null)
					sort = (sort == ANtopicList.SORTBYSERVER_A_Z) ? ANtopicList.SORTBYSERVER_Z_A : ANtopicList.SORTBYSERVER_A_Z;
				else
					sort = ANtopicList.SORTBYMASTER;
				user.setTopicSorting(sort);
				break;
			case ACTION_SELECTTOPIC:
				openTopic(session, ud, sc, request, action.value());
				// Knopf "Booklets" der Auftragsliste: zu den Booklets des Auftrags (topic.jsp)
				if (request.getParameter("selectbooklet:" + action.value()) != null)
					request.setAttribute(REDIRECT, "dradanix#anchor-for-booklets");
				break;
			case ACTION_HOME:
				ud.setJspName(LISTS_JSP);
				break;
			case ACTION_DOUBLEPAGES:
				startDoublePages(session, ud, action.value());
				break;
		}
	} // formAction

	/** Ordner aus den Einstellungen: ein relativer liegt in der Anwendung */
	private String realPath(String dir) {
		return new File(dir).isAbsolute() ? dir : getServletContext().getRealPath("/" + dir);
	}

	/**
	 * Doppelseiten-Ansicht (doublepages.jsp, DoublePagesServlet) der Seiten des offenen Topics ab
	 * Seite n; value ist "<n>.x" des Bildknopfs startdoublepages<n>. "back" fuehrt zur Topic-Seite.
	 */
	private void startDoublePages(HttpSession session, Userdata ud, String value) {
		// Nothing happens without an open topic.
		if (ud.getTopic() == null) return;
		Doublepagedata dpd = new Doublepagedata();
		dpd.setItemlist(ud, ud.getTopic().getTopicItems());
		// "3.x" gives page 3; a value without a '.' throws StringIndexOutOfBoundsException.
		dpd.gotoPage(Integer.parseInt(value.substring(0, value.indexOf('.'))));
		session.setAttribute("Doublepagedata", dpd);
		// The way back is set to topic.jsp before the view switches.
		ud.setBackwardJspName(TOPIC_JSP);
		ud.setJspName(DOUBLEPAGES_JSP);
	} // startDoublePages

	/**
	 * Zurueck aus der Doppelseiten-Ansicht (topic.jsp): das Topic wird neu gelesen, damit seine
	 * Liste die dort gesetzten Status zeigt.
	 */
	public static void leaveDoublePages(HttpSession session, Userdata ud) {
		// Without Doublepagedata nothing happens, so only the first call after the view rereads
		// the topic.
		if (session.getAttribute("Doublepagedata") == null) return;
		session.removeAttribute("Doublepagedata");
		ud.setJspName(TOPIC_JSP);
		rereadTopic(ud.getTopic());
	} // leaveDoublePages

	/**
	 * Liest die Eintraege des Topics neu und kopiert ihre Uebersichtsbilder; der Anzeigefilter
	 * gehoert zur Liste, die neu gelesene behaelt ihn. false: nicht gelesen.
	 */
	private static boolean rereadTopic(ANtopic topic) {
		// Kept before readItems installs the new list, whose display filter is then copied from
		// this one.
		ANitemList old = topic.getTopicItems();
		if (!topic.readItems(true)) return false;
		if (old != null) topic.getTopicItems().setDisplayFilter(old.getDisplayFilterMode(), old.getDisplayFilterValue());
		// Also false when the items were read but copying the images failed.
		return topic.copyOvwImages();
	} // rereadTopic

	/**
	 * Die Seiten der Betrachter: die Doppelseiten-Ansicht und (GET "dradanix?pageflip") das
	 * Blaettern des offenen Auftrags, dessen Dateien PageFlip in den Pool des Auftrags legt.
	 * false: keine davon.
	 */
	private boolean viewerPage(HttpServletRequest request, HttpServletResponse response, Userdata ud)
		throws ServletException, IOException {
		ANtopic topic = ud.getTopic();
		if (topic == null) return false;
		// While the double-page view is the current page, it takes precedence over everything
		// else.
		if (DOUBLEPAGES_JSP.equals(ud.getJspName())) {
			request.getRequestDispatcher(DOUBLEPAGES_JSP).forward(request, response);
			return true;
		}
		// pageflip works only for order topics; otherwise doGet goes on with the normal pages.
		if (request.getParameter("pageflip") == null || !topic.isOrderMode()) return false;
		topic.copyHiResOvwImages();
		ANpagePool pool = topic.getDataPool();
		// PageFlip sortiert die Liste nach Seiten: eine Kopie, die Liste des Topics bleibt wie sie ist
		new PageFlip().preparePageFlip(realPath(getServletContext().getInitParameter("pageFlipDir")),
		                               (ANitemList) topic.getTopicItems().clone(), pool.getFullname(), ud.lang());
		// The client loads the flip page from the pool folder under "pools/".
		response.sendRedirect("pools/" + pool.getDirname() + "/pageflip.jsp");
		return true;
	} // viewerPage

	/** Topic-Liste vom Server, sortiert nach der Wahl des Benutzers; null bei Fehler */
	private static ANtopicList readTopicList(ANclient sc, Userdata ud, String sessionID, int type) {
		ANuserInfos infos = ud.sd().userInfos();
		// -1 stands for "no user type" when the server sent no user infos.
		int usertype = infos == null ? -1 : infos.getUserType();
		ANtopicList list;
		if (type == ANbase.I2K_ORDER_TOPIC)
			list = sc.getOrderList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		else if (type == ANbase.WORKFLOW_TOPIC)
			list = sc.getWorkflowList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		else
			list = sc.getTreeFolderList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		// The user's display mode and sort order are applied on every read.
		if (list != null) {
			User user = ud.sd().udb().getUser();
			list.setDispNameMode(user.getTopicDispNameMode());
			list.setSortBy(user.getTopicSorting());
		}
		return list;
	}

	/**
	 * Oeffnet den gewaehlten Auftrag, Workflow oder Tree-Folder (id: seine uniqueID aus dem Feldnamen
	 * "select<typ>:<uniqueID>") und kopiert die Uebersichtsbilder in seinen Pool.
	 */
	private void openTopic(HttpSession session, Userdata ud, ANclient sc, HttpServletRequest request, String id) {
		// Only workflow and treefolder are recognised by field name; selectorder and selectbooklet
		// both open an order.
		int type = request.getParameter("selectworkflow:" + id) != null ? ANbase.WORKFLOW_TOPIC	// selectorder, selectbooklet: 0
		         : request.getParameter("selecttreefolder:" + id) != null ? ANbase.TREEFOLDER_TOPIC : ANbase.I2K_ORDER_TOPIC;
		ANtopicList list = readTopicList(sc, ud, session.getId(), type);
		// The list is read again, so the ID is checked against what the server offers now.
		ANtopicObject obj = list == null ? null : list.searchTopic(id);
		if (obj == null) {
			message(session, getMsg(ud.lang(), "topicNotFound") + " " + id);
			return;
		}
		ud.setSelectedTopic(obj);
		ANtree tree = null;
		if (type == ANbase.TREEFOLDER_TOPIC) {
			// der Baum eines Tree-Folders: die Knoten unter der Wurzel, die Wurzel gewaehlt
			ANuserInfos infos = ud.sd().userInfos();
			tree = sc.getTreeSubFolderList(session.getId(), ud.getUsername(), obj.getName(),
			                               infos == null ? -1 : infos.getUserType(), ud.withJavaScript(), (ANtree) obj);
			// When the subfolder list cannot be read, the folder object itself serves as the tree.
			if (tree == null) tree = (ANtree) obj;
			tree.activate();
		}
		ANtopic topic = new ANtopic(sc, ud, session.getId(), sc.getHost(), obj.getName(), obj.getDesc(),
		                            type, obj.getDisplayMode(), tree);
		// readItems runs only when the topic has no items yet.
		boolean ok = topic.hasItems() || topic.readItems(true);
		if (ok) ok = topic.copyOvwImages();
		// A tree folder opens even when its items or images could not be read; any other topic
		// reports the error and stays on the list.
		if (!ok && type != ANbase.TREEFOLDER_TOPIC) {
			String err = topic.getErrorMsg();
			message(session, getMsg(ud.lang(), "topicNotRead") + " " + obj.getName()
			        + (err == null || err.equals("") ? "" : ": " + err));
			return;
		}
		ud.setTopic(topic);
		ud.setJspName(TOPIC_JSP);
	} // openTopic

	/**
	 * Anfragen von dradanix_xmlhttp: kind ist die Funktion (action, selectitem, selectdouble,
	 * selectoption, selectoptiononchange), value ihr Argument. Liefert die "###ziel:inhalt"-
	 * Antwort, null: nichts zu aendern.
	 */
	private String xmlhttpAnswer(Userdata ud, String kind, String value) {
		ANtopic topic = ud.getTopic();
		// With no open topic or no value the answer is null, so the response body stays empty.
		if (topic == null || value == null) return null;
		if (kind.equals("action")) return topicAction(ud, topic, value);
		// Haekchen eines Eintrags oder einer Doppelseite (selectItem waehlt in der Doppelseiten-Liste)
		if (kind.equals("selectitem") || kind.equals("selectdouble")) return topic.selectItem(ud, Integer.parseInt(value));
		// Statusmenue eines Eintrags: "item<n>=<status>", gesendet wird mit sendstate
		if (kind.startsWith("selectoption")) {
			int eq = value.indexOf('=');
			// "item7=2" sets status 2 on entry 7; the value needs the four-character "item" prefix
			// and an '='.
			return topic.selectStatusByCount(Integer.parseInt(value.substring(4, eq)), Integer.parseInt(value.substring(eq+1)));
		}
		return null;
	} // xmlhttpAnswer

	/**
	 * Eine Aktions-ID der Menues (ANmenu: sendAction) und der Bildknoepfe der Liste
	 * (ANitemListView) an die ANtopic-Methode, die sie behandelt. Liefert die Antwort fuer
	 * dradanix_xmlhttp, null bei unbekannter ID.
	 */
	private String topicAction(Userdata ud, ANtopic topic, String id) {
		User user = ud.sd().udb().getUser();
		ANtree tree = topic.getFolderTree();
		String answer = null;
		if (id.equals("reread")) {
			// A tree folder refreshes through doRefresh; when that gives no answer, or for other
			// topics, the items are reread.
			answer = topic.isTreeFolderMode() ? topic.doRefresh("ALL") : null;
			if (answer != null) return answer;
			rereadTopic(topic);
		} else if (id.equals("autorefresh")) {
			return topic.autoRefresh();	// zeitgesteuert von topic.jsp; null: nichts geaendert
		} else if (id.equals("listtypetext")) {
			user.setPageListType(User.LIST_AS_TEXT);
			topic.setAsText();
		} else if (id.equals("listtypeicon")) {
			user.setPageListType(User.LIST_AS_ICON);
			topic.setAsIcon();
		} else if (id.equals("listtypedoublepages")) {
			user.setIconPagesAsDouble(true);
			topic.setDispAsDoublePages();
		} else if (id.equals("listtypesinglepages")) {
			user.setIconPagesAsDouble(false);
			topic.setDispAsSinglePages();
		} else if (id.startsWith("scrolllist-") && topic.getPager() != null) {
			// Blaettern in den nach Formen getrennten Tabellen (ANitemListView.getHtmlForm)
			ANlistPager pager = topic.getPager();
			if (id.equals("scrolllist-start")) pager.toStart();
			else if (id.equals("scrolllist-backward")) pager.pageBackward();
			else if (id.equals("scrolllist-one-backward")) pager.lineBackward();
			else if (id.equals("scrolllist-one-forward")) pager.lineForward();
			else if (id.equals("scrolllist-forward")) pager.pageForward();
			else if (id.equals("scrolllist-end")) pager.toEnd();
		} else if (id.startsWith("sortby_")) {
			// "sortby_status" passes "status" to newsort.
			answer = topic.newsort(id.substring(7));
		} else if (id.matches("(tablesort_)?items-sortBy.*")) {
			// Spaltenkopf (mit JavaScript "tablesort_..."): aufsteigend, ist das schon die Sortierung, absteigend
			List<String> cols = Arrays.asList("Name", "nameaz", "nameza", "Page", "pgnumup", "pgnumdown",
			                                  "Form", "formup", "formdown", "Stat", "status", "statusinv");
			// Triples of header, ascending and descending key: "items-sortByName" gives "nameaz",
			// or "nameza" when the topic is already sorted by "nameaz".
			int i = cols.indexOf(id.substring(id.indexOf("sortBy") + 6));
			// Unknown column: null, and nothing is redrawn.
			if (i < 0) return null;
			answer = topic.newsort(cols.get(ANtopic.intsort(topic.getSort()).equals(cols.get(i+1)) ? i+2 : i+1));
		} else if (id.equals("dispstate_all")) {
			answer = topic.disableDisplayFilter();
		} else if (id.startsWith("dispstate_")) {
			// "dispstate_empty" filters on "Empty"; otherwise the first 12 characters are dropped,
			// e.g. "dispstate_id2" gives "2".
			answer = topic.setDisplayFilter(id.equals("dispstate_empty") ? "Empty" : id.substring(12));
		} else if (id.equals("selectall") || id.equals("selectnone")) {
			answer = topic.selectAll(ud, id.equals("selectall"));
		} else if (id.startsWith("setstate_id")) {
			// "setstate_id2" gives "2".
			answer = topic.setStatusForAll(id.substring(11));
		} else if (id.equals("sendstate")) {
			answer = topic.sendState();
		} else if (id.startsWith("action_")) {
			answer = topic.doAction(id.substring(7));
		} else if (id.startsWith("history")) {
			// Verlauf: "history" liest ihn (letzte Seite), "history-start/-backward/-forward/-end" blaettern
			if (id.equals("history")) {
				topic.setHistorylist(topic.getServerConnection().getTopicHistory(topic.getTopicName(),
					topic.getTopicType(), null, LanguageBundle.getLangAsShort(ud.lang())));
				topic.toHistoryEnd();
			} else if (id.equals("history-start")) topic.toHistoryStart();
			else if (id.equals("history-backward")) topic.prevHistoryPage();
			else if (id.equals("history-forward")) topic.nextHistoryPage();
			else if (id.equals("history-end")) topic.toHistoryEnd();
			// The history answers with its own segment instead of the item list.
			return "###anchor-for-history:" + topic.getHistoryHtml();
		} else if (tree != null && id.matches("(select|expand|collapse)treenode:.*:.*")) {
			// Knoten des Baums (dradanix.js): "...treenode:<Name>:<Server>" (getUniqueID); zu, sonst auf
			String name = id.substring(id.indexOf(':') + 1, id.lastIndexOf(':'));
			// The name lies between the first and the last ':', so it may itself contain ':', e.g.
			// "selecttreenode:a:b:srv" gives "a:b".
			TreeNode node = tree.findNode(name);
			if (node == null) return null;
			// collapse closes the node; select and expand both open it.
			if (id.startsWith("collapse")) node.collapse();
			else node.expand();
			// expand and collapse redraw only the tree.
			if (!id.startsWith("select")) return topic.actualizeTree();
			// in den Knoten gehen: activate legt seinen Pool an und liest seine Dateien
			tree.activateNode(name);
			ANtreeFolderObject obj = (ANtreeFolderObject) node.getUserObject();
			topic.activate(name, obj.getDesc(), obj.getPoolID());
			// Images are copied only when the node has items.
			if (topic.hasItems()) topic.copyOvwImages();
			return itemListAnswer(topic) + topic.actualizeTree();
		} else {
			return null;
		}
		// Actions whose method gives no answer send the whole item list.
		return answer != null ? answer : itemListAnswer(topic);
	} // topicAction

	/**
	 * POST /filesupload (upload.jsp, ANtopic.emitJumploaderCode): ein multipart-Formular legt seine
	 * Dateien in den temp-Ordner (der Server sucht relative Namen dort) und in die Liste UPLOADED
	 * der Session; sonst wird die gewaehlte Datei ("uploadedfile", keine: alle) dem Server gemeldet
	 * und das Topic neu gelesen. Liefert die naechste Seite.
	 */
	private String filesUpload(HttpServletRequest request, HttpSession session, Userdata ud) throws IOException {
		ANuploadedFileList list = (ANuploadedFileList) session.getAttribute(UPLOADED);
		// Created on the first upload of the session and kept until the files are reported.
		if (list == null) session.setAttribute(UPLOADED, list = new ANuploadedFileList());
		if (ServletFileUpload.isMultipartContent(request)) {
			// MAX_UPLOAD is 1024*1024*1024 = 1073741824 bytes (1 GiB), which still fits in an int.
			MultipartRequest parser = new ServletMultipartRequest(request, ANbase.getTempDir(), MAX_UPLOAD, 0, "UTF-8");
			for (Enumeration files = parser.getFileParameterNames(); files.hasMoreElements();) {
				String field = (String) files.nextElement();
				File tmp = (File) parser.getFileParameter(field, 4);
				// Fields without a file are skipped.
				if (tmp == null) continue;
				File file = new File(ANbase.getTempDir(), parser.getBaseFilename(field));
				// Stored under the base filename, replacing a file of the same name in temp; its
				// old list entry is removed next, so each name is listed once.
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				list.removeIf(o -> ((ANuploadedFileObject) o).getName().equals(file.getName()));
				list.add(new ANuploadedFileObject(file.getName(), file.length()));
			}
			list.sort();
			return "upload.jsp";
		}
		ANtopic topic = ud.getTopic();
		list.deselectAll();
		// Without "uploadedfile" nothing is selected, and then all listed files are reported.
		if (request.getParameter("uploadedfile") != null) list.select(request.getParameter("uploadedfile"));
		// With no open topic or nothing to report, it goes back to the normal page.
		if (topic == null || list.isEmpty()) return "dradanix";
		if (!topic.informFilesUploaded(null, 0, list)) {
			message(session, topic.getLastError());
			// On failure the list stays unchanged, so the upload page can report the files again.
			return "upload.jsp";
		}
		// Only the reported files leave the list: the selected one, or all of them when none was
		// selected.
		if (list.selected() != null) list.remove(list.selected());
		else list.clear();
		rereadTopic(topic);
		return "dradanix";
	} // filesUpload

	/** Liste (alle Eintraege, wie ANtopic selbst und topic.jsp), Menues und Fusszeile neu */
	private static String itemListAnswer(ANtopic topic) {
		return topic.actualizeItemListViewForAll(true);
	}
}
