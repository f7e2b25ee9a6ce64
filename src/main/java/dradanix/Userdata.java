package dradanix;

import base.ANbase;
import base.LanguageBundle;

import javax.servlet.http.HttpSession;

import objects.ANtopicObject;

import solbevio.Solbevio;

/**
 * Der Benutzer einer Session (in der HTTP-Session unter "Userdata"): Sprache, Seiten,
 * gewaehltes und offenes Topic, Einstellungen; liefert die HTML-Stuecke, die ANtopic fuer die
 * "###ziel:inhalt"-Antworten an dradanix_xmlhttp braucht.
 */
public class Userdata {

	/** Meldungs-ID ("abschnitt.id") des letzten Fehlers, "" ohne Fehler */
	private static String errorMsg = "";

	/**
	 * Default language applies until setLanguage registers another one for the HTTP session.
	 */
	private String language = LanguageBundle.DEFAULT_LANGUAGE;
	private String username = "";
	private boolean loggedIn = false;
	private SessionData sd = null;
	private String baseURL = "";
	private String applicationRootDir = "";
	private String jspName = "";
	private String backwardJspName = "";
	private boolean javaScriptEnabled = false;
	/** in MB, 0: Vorgabe des Upload-Servlets */
	private int maxUploadSize = 0;
	private ANtopicObject selectedTopic = null;
	private ANtopic topic = null;
	private Solbevio solbevio = null;

	public String lang() { return language; }

	public void setLanguage(String lang, HttpSession session) {
		// Register with the session first, then store the value, then tell the open topic, so the
		// topic rebuilds its texts in the new language.
		LanguageBundle.register(lang, session);
		language = lang;
		// Statusbeschreibungen und Aktionen des offenen Topics sind sprachabhaengig
		if (topic != null) topic.informAboutLanguageChange();
	}

	/**
	 * Static, so one value is shared by every Userdata instance and every session.
	 */
	public static void setErrorMsg(String msgID) { errorMsg = msgID; }

	public static void clearErrorMsg() { errorMsg = ""; }

	public String getUsername() { return username; }

	public void setUsername(String username) { this.username = username; }

	public boolean isLoggedIn() { return loggedIn; }

	public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

	public SessionData sd() { return sd; }

	public void setSessionData(SessionData sd) { this.sd = sd; }

	public String getBaseURL() { return baseURL; }

	public void setBaseURL(String baseURL) { this.baseURL = baseURL; }

	public String getApplicationRootDir() { return applicationRootDir; }

	public void setApplicationRootDir(String dir) { applicationRootDir = dir; }

	public String getJspName() { return jspName; }

	public void setJspName(String jspName) { this.jspName = jspName; }

	public String getBackwardJspName() { return backwardJspName; }

	public void setBackwardJspName(String jspName) { backwardJspName = jspName; }

	public boolean getJavaScriptEnabled() { return javaScriptEnabled; }

	/**
	 * Same field as getJavaScriptEnabled; both names return the same flag.
	 */
	public boolean withJavaScript() { return javaScriptEnabled; }

	public void setJavaScriptEnabled(boolean enabled) { javaScriptEnabled = enabled; }

	public int getMaxUploadSize() { return maxUploadSize; }

	public ANtopicObject getSelectedTopic() { return selectedTopic; }

	public void setSelectedTopic(ANtopicObject obj) { selectedTopic = obj; }

	public ANtopic getTopic() { return topic; }

	public void setTopic(ANtopic topic) { this.topic = topic; }

	/** der Soft-Proof-Viewer der Session, beim ersten Gebrauch angelegt */
	public synchronized Solbevio getSolbevio() {
		// Synchronized so that parallel requests of one session create only one Solbevio.
		if (solbevio == null) solbevio = new Solbevio(this);
		return solbevio;
	}

	public String encodeSpecCharsForHTML(String name) {
		return ANbase.encodeSpecCharsForHTML(name);
	}

	/** Text fuer HTML (Inhalt und Attribut) */
	public static String escapeHtml(String s) {
		// "&" must be replaced first; otherwise the "&" of the entities added later would be
		// escaped again. s must not be null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Inhalte fuer die Anker der Topic-Seite; null ohne offenes Topic (dann bleibt der Anker)

	public String getHtml_itemmenu_top_JS() {
		// Returning null leaves the anchor's content as it is; returning "" empties it.
		return topic == null ? null : topic.getItemMenu_AtTop();
	}

	public String getHtml_itemmenu_bottom_JS() {
		return topic == null ? null : topic.getItemMenu_AtBottom();
	}

	public String getHtml_page_table_heading_JS() {
		return topic == null ? null : escapeHtml(topic.getTopicDesc());
	}

	/** Fehlermeldung des Topics, "" ohne Fehler (leert die Meldungszeile) */
	public String getHtml_treefolder_messageline_JS() {
		if (topic == null) return null;
		// "" rather than null, so a message line left from an earlier error is cleared.
		return topic.getErrorMsg() == null ? "" : escapeHtml(topic.getErrorMsg());
	}

	public String getHtml_treefolder_tree_JS() {
		// Without a folder tree the anchor is left untouched, as when no topic is open.
		if (topic == null || !topic.hasFolderTree()) return null;
		return topic.getFolderTree().toHtmlAsTree(true, true);
	}
}
