/*
 * Holds a process-wide registry of LoginUserObject records in static fields. register finds or
 * creates a record and attaches a server URL, logout marks a record as logged out, and search
 * finds records by user ID. first and next walk the list with one shared static cursor, and dump
 * logs every record that way.
 */
package login;

import base.ANlogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * use as singleton
 */
public class LoginUserList implements Serializable {

	private final static String sectionN = "LoginUserList";

	/**
	 * The static methods work on list directly; instance is only handed out by getInstance.
	 */
	static private LoginUserList instance = new LoginUserList();

	static private ArrayList list = new ArrayList();

	/**
	 * Cursor shared by every caller of first and next. It is not synchronized, so two walks at the
	 * same time move the same index.
	 */
	static private int inx = -1;


	private LoginUserList() {
	}

	private static void debug(String msg) {
		ANlogger.debug("LoginUserList: " + msg);
	}

	static public LoginUserList getInstance() {
		if (instance == null)
			instance = new LoginUserList();
		return instance;
	}

	//--------------------------------------------------------------------------

	/**
	 * get info record (create new if not exists)
	 */
	public static synchronized LoginUserObject register(String sessionID, String userID, String serverURL) {
		if (instance == null)
			instance = new LoginUserList();

		debug("register: " + sessionID + " " + userID + " " + serverURL);
		// A null session or user ID returns null and registers nothing.
		if (sessionID == null || userID == null) return null;

		// Matching is by user ID only, so a second session of the same user reuses the first
		// record and keeps its original session ID.
		LoginUserObject obj = search(sessionID, userID);
		if (obj == null) {
			debug("register: new user");
			obj = new LoginUserObject(sessionID, userID);
			list.add(obj);
		} else {
			debug("register: known user " + obj);
		}
		// A null or empty URL adds no server, and addServer drops a URL it already holds.
		if (serverURL != null && !serverURL.equals("")) {
			debug("register: adding server " + serverURL);
			obj.addServer(serverURL);
		}
		return obj;
	}

	/**
	 * set status to logged out
	 */
	public static void logout(String sessionID, String userID) {
		if (sessionID == null || userID == null) return;
		if (instance == null)
			instance = new LoginUserList();
		LoginUserObject obj = search(sessionID, userID);
		if (obj != null)
			obj.setLoggedOut();
	}

	/**
	 * search and return corresponding data object
	 * of given user ID
	 *
	 * @param userID user ID
	 * @return LoginUserObject
	 */
	public static synchronized LoginUserObject search(String sessionID, String userID) {
		if (instance == null)
			instance = new LoginUserList();
		if (list == null)
			return null;

		// Returns the first record whose user ID equals userID; sessionID is not compared. A null
		// userID matches nothing.
		for (int i = 0; i < list.size(); i++) {
			LoginUserObject obj = (LoginUserObject) list.get(i);
			if (obj != null && obj.getUserID() != null
					&& obj.getUserID().equals(userID))
				return obj;
		}
		return null;
	}

	//--------------------------------------------------------------------------
	// enumeration
	//--------------------------------------------------------------------------

	public static LoginUserObject first() {
		// Resets the cursor to the start. With two records, first returns index 0, the next call
		// returns 1, and the call after that returns null.
		inx = 0;
		return next();
	}

	public static LoginUserObject next() {
		if (list.size() > 0 && inx < list.size())
			return (LoginUserObject) list.get(inx++);
		else
			return null;
	}

	//--------------------------------------------------------------------------

	public static void dump() {
		debug("--- LoginUser list: --------------------");
		// Walks the list with first and next, which moves the shared cursor.
		LoginUserObject obj = first();
		while (obj != null) {
			debug("" + obj);
			obj = next();
		}
		debug("----------------------------------------");
	}
}
