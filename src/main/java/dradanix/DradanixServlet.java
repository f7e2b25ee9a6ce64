package dradanix;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANtopicList;

import login.LoginUserList;
import login.LoginUserObject;
import login.User;
import login.UserDatabase;

import objects.ANtopicObject;

import tree.ANtree;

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

	/** Meldung fuer die naechste Seite (Session-Attribut, die Seite entfernt es) */
	public static final String MESSAGE = "Message";
	/** Sprache vor der Anmeldung (Session-Attribut) */
	public static final String LOGIN_LANGUAGE = "LoginLanguage";

	private static final int ACTION_LOGIN          = 1;
	private static final int ACTION_LOGOUT         = 2;
	private static final int ACTION_LANG           = 3;
	private static final int ACTION_CHANGEPASSWORD = 4;
	private static final int ACTION_SELECTTOPIC    = 5;
	private static final int ACTION_SORTTOPICS     = 6;
	private static final int ACTION_HOME           = 7; // zurueck zu den Topic-Listen

	/** Zeilen einer Seite der Textliste und der Icon-Liste (Vorgabe fuer neue Benutzer) */
	private static final int TEXT_LINES = 20;
	private static final int ICON_LINES = 4;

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
		if (lang == null || lang.equals("")) lang = LanguageBundle.DEFAULT_LANGUAGE;
		LanguageBundle.register(lang, null);	// Meldungen einer Sprache gibt es erst nach register
		return lang;
	}

	public void init() throws ServletException {
		ServletContext context = getServletContext();
		context.setAttribute("clients", new HashMap());
		if (context.getInitParameter("ANserverHost") != null)
			ANglobalEnv.setServerHost(context.getInitParameter("ANserverHost"));
		if (context.getInitParameter("ANserverPort") != null)
			ANglobalEnv.setServerPort(Integer.parseInt(context.getInitParameter("ANserverPort").trim()));
		actions.register("login", ACTION_LOGIN);
		actions.register("logout", ACTION_LOGOUT);
		actions.register("lang_*", ACTION_LANG);
		actions.register("changepassword", ACTION_CHANGEPASSWORD);
		actions.register("selectorder:*", ACTION_SELECTTOPIC);
		actions.register("selectworkflow:*", ACTION_SELECTTOPIC);
		actions.register("selecttreefolder:*", ACTION_SELECTTOPIC);
		actions.register("sortByName", ACTION_SORTTOPICS);
		actions.register("sortByCompany", ACTION_SORTTOPICS);
		actions.register("sortByServer", ACTION_SORTTOPICS);
		actions.register("sortByMaster", ACTION_SORTTOPICS);
		actions.register("home", ACTION_HOME);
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
		if (ud == null) {
			request.getRequestDispatcher(LOGIN_JSP).forward(request, response);
			return;
		}
		synchronized (ud) {
			if (ud.getTopic() != null && TOPIC_JSP.equals(ud.getJspName())) {
				request.getRequestDispatcher(TOPIC_JSP).forward(request, response);
				return;
			}
			ud.setJspName(LISTS_JSP);
			ANclient sc = connection(session);
			for (int type = 0; type < 3; type++) {
				ANtopicList list = readTopicList(sc, ud, session.getId(), type);
				request.setAttribute("topiclist" + type, list == null ? "" : list.toHtml(ud.lang(), ud.withJavaScript()));
			}
		}
		request.getRequestDispatcher(LISTS_JSP).forward(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		HttpSession session = request.getSession();
		Userdata ud = loggedInUser(session);

		if (request.getParameter("xmlhttp") != null) {
			// Anfrage von dradanix_xmlhttp: die Antwort sind "###ziel:inhalt"-Segmente
			if (ud == null) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			String answer;
			synchronized (ud) {
				answer = xmlhttpAnswer(ud, request.getParameter("xmlhttp"), request.getParameter("value"));
			}
			response.setContentType("text/plain; charset=UTF-8");
			if (answer != null) response.getWriter().write(answer);
			return;
		}

		ANformAction action = actions.getAction(request, false);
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
			if (!login(request, session)) {
				request.getRequestDispatcher(LOGIN_JSP).forward(request, response);
				return;
			}
		} else if (ud == null) {
			message(session, getMsg(lang(request), "notLoggedIn"));
		} else if (action != null && action.id() == ACTION_LOGOUT) {
			LoginUserList.logout(session.getId(), ud.getUsername());
			session.invalidate();
		} else {
			synchronized (ud) {
				formAction(request, session, ud, action);
			}
		}
		response.sendRedirect("dradanix");
	}

	/**
	 * Anmeldung mit Benutzer und Passwort; nach LoginUserObject.MAX_LOGIN_ATTEMPTS falschen
	 * Versuchen ist der Benutzer 5 Minuten gesperrt. false: abgelehnt, die Meldung steht in MESSAGE.
	 */
	private boolean login(HttpServletRequest request, HttpSession session) {
		String user = request.getParameter("user");
		String password = request.getParameter("password");
		if (request.getParameter("lang") != null && !request.getParameter("lang").equals(""))
			session.setAttribute(LOGIN_LANGUAGE, request.getParameter("lang"));
		String lang = lang(request);
		if (user == null || user.equals("") || password == null) {
			message(session, getMsg(lang, "wrongPassword"));
			return false;
		}
		String host = ANglobalEnv.getServerHost();
		int port = ANglobalEnv.getServerPort();

		LoginUserObject luo = LoginUserList.register(session.getId(), user, host);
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

		ANclients clients = new ANclients();
		clients.add(sc);
		session.setAttribute("myConnection", clients);
		session.setAttribute("Userdata", ud);
		session.removeAttribute(MESSAGE);
		debug("login: " + user + " " + udb.getUser());
		return true;
	} // login

	/** die Formular-Aktionen der angemeldeten Seiten */
	private void formAction(HttpServletRequest request, HttpSession session, Userdata ud, ANformAction action) {
		ANclient sc = connection(session);
		User user = ud.sd().udb().getUser();
		if (action == null) {
			// Bildknoepfe der Topic-Seite ("name.x"): Ansicht und Blaettern
			for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				if (name.endsWith(".x") && ud.getTopic() != null)
					topicAction(ud, ud.getTopic(), name.substring(0, name.length()-2));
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
				break;
			case ACTION_HOME:
				ud.setJspName(LISTS_JSP);
				break;
		}
	} // formAction

	/** Topic-Liste vom Server, sortiert nach der Wahl des Benutzers; null bei Fehler */
	private static ANtopicList readTopicList(ANclient sc, Userdata ud, String sessionID, int type) {
		ANuserInfos infos = ud.sd().userInfos();
		int usertype = infos == null ? -1 : infos.getUserType();
		ANtopicList list;
		if (type == 0)
			list = sc.getOrderList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		else if (type == 1)
			list = sc.getWorkflowList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		else
			list = sc.getTreeFolderList(sessionID, ud.getUsername(), false, usertype, ud.withJavaScript());
		if (list != null) {
			User user = ud.sd().udb().getUser();
			list.setDispNameMode(user.getTopicDispNameMode());
			list.setSortBy(user.getTopicSorting());
		}
		return list;
	}

	/**
	 * Oeffnet den gewaehlten Auftrag, Workflow oder Tree-Folder (id: "topictyp:uniqueID" ohne
	 * "select") und kopiert die Uebersichtsbilder in seinen Pool.
	 */
	private void openTopic(HttpSession session, Userdata ud, ANclient sc, HttpServletRequest request, String id) {
		int type = request.getParameter("selectorder:" + id) != null ? 0
		         : request.getParameter("selectworkflow:" + id) != null ? 1 : 2;
		ANtopicList list = readTopicList(sc, ud, session.getId(), type);
		ANtopicObject obj = list == null ? null : list.searchTopic(id);
		if (obj == null) {
			message(session, getMsg(ud.lang(), "topicNotFound") + " " + id);
			return;
		}
		ud.setSelectedTopic(obj);
		ANtree tree = null;
		if (type == 2) {
			// der Baum eines Tree-Folders: die Knoten unter der Wurzel, die Wurzel gewaehlt
			ANuserInfos infos = ud.sd().userInfos();
			tree = sc.getTreeSubFolderList(session.getId(), ud.getUsername(), obj.getName(),
			                               infos == null ? -1 : infos.getUserType(), ud.withJavaScript(), (ANtree) obj);
			if (tree == null) tree = (ANtree) obj;
			tree.activate();
		}
		ANtopic topic = new ANtopic(sc, ud, session.getId(), sc.getHost(), obj.getName(), obj.getDesc(),
		                            type, obj.getDisplayMode(), tree);
		boolean ok = topic.hasItems() || topic.readItems(true);
		if (ok) ok = topic.copyOvwImages();
		if (!ok && type != 2) {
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
		if (topic == null || value == null) return null;
		if (kind.equals("action")) return topicAction(ud, topic, value);
		return null;
	} // xmlhttpAnswer

	/**
	 * Eine Aktions-ID der Menues (ANmenu: sendAction) und der Bildknoepfe der Liste
	 * (ANitemListView) an die ANtopic-Methode, die sie behandelt. Liefert die Antwort fuer
	 * dradanix_xmlhttp, null bei unbekannter ID.
	 */
	private String topicAction(Userdata ud, ANtopic topic, String id) {
		User user = ud.sd().udb().getUser();
		ANlistPager pager = topic.getPager();
		if (id.equals("reread")) {
			String answer = topic.isTreeFolderMode() ? topic.doRefresh("ALL") : null;
			if (answer != null) return answer;
			topic.readItems(true);
			topic.copyOvwImages();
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
		} else if (id.startsWith("scrolllist-") && pager != null) {
			if (id.equals("scrolllist-start")) pager.toStart();
			else if (id.equals("scrolllist-backward")) pager.pageBackward();
			else if (id.equals("scrolllist-one-backward")) pager.lineBackward();
			else if (id.equals("scrolllist-one-forward")) pager.lineForward();
			else if (id.equals("scrolllist-forward")) pager.pageForward();
			else if (id.equals("scrolllist-end")) pager.toEnd();
			else return null;
		} else {
			return null;
		}
		return itemListAnswer(topic);
	} // topicAction

	/** Liste, Menues und Fusszeile neu (wie auf topic.jsp) */
	private static String itemListAnswer(ANtopic topic) {
		return "###anchor-for-itemlist:" + topic.getItemListHtml(false)
		       + topic.actualizeItemMenus() + topic.actualizeInfoAtBottom() + topic.actualizeMessageLine();
	}
}
