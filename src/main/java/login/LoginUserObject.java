package login;

import base.ANbase;

import java.util.Date;
import java.util.Vector;

/**
 * This object holds all data around one user.
 */
public class LoginUserObject {

	private final static String sectionN = "UserLoginObject";

	/** maximum number of invalid login tries */
	public static final int MAX_LOGIN_ATTEMPTS = 3;
	/** new retry possibility 5 min. later (value in milliseconds) */
	private static final long MIN_RETRY_TIME_IN_MS = (5L * 60L * 1000L);

	/** session ID */
	private String sessionID = null;

	/** unique id */
	private String userID = "";

	/** true: now logged in ('authorized') */
	private boolean authorized = false;

	/** number of invalid login tries */
	private int attempts = 0;

	/** time of last login, or of first/last invalid login try */
	private Date logintime = null;

	/** time of last logout */
	private Date logouttime = null;

	/** server host name */
	private Vector servers = null;



	public LoginUserObject(String sessionID, String userID) {
		super();
		this.sessionID = sessionID;
		this.userID = userID;

		servers = new Vector();
	}

	//--------------------------------------------------------------------------

	/**
	 * get actual time.
	 * @return Date
	 */
	private Date actualTime() {
		return ANbase.rightNow();
	}

	/**
	 * add new server
	 */
	public void addServer(String server) {
		// Duplicate server names are ignored, so each name is stored once.
		if (hasServer(server)) return;
		this.servers.add(server);
	}

	/**
	 * set authorized to true and reset attempts
	 */
	private void setAuthorized() {
		authorized = true;
		attempts = 0;
		logintime = actualTime();
	}

	//--------------------------------------------------------------------------

	/**
	 * get 'sessionID'
	 */
	public String getSessionID() {
		return sessionID;
	}

	//**************************************************************************

	/**
	 * get userID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * get time of logout (if logged out) or login as string
	 * @param ln language
	 * @return String
	 */
	public String getTime(String ln) {
		if (isLoggedOut() && logouttime != null)
			return ANbase.getDateTime(ln, logouttime);
		if (logintime != null)
			return ANbase.getDateTime(ln, logintime);
		return "";
	}

	/**
	 * returns the status as a human readable string
	 * @return String
	 */
	public String getStatus() {
		String s = "";
		if (isLoggedIn())
			s += "authorized";
		else if (isLoggedOut())
			s += "logged out";
		else
			s += "login failed!";
		return s;
	}

	public int getAttempts() {
		return attempts;
	}

	public boolean hasServer(String server) {
		if (this.servers == null || this.servers.isEmpty())
			return false;
		for (int i = 0; i < this.servers.size(); i ++) {
			String obj = (String)this.servers.get(i);
			if (obj != null && obj.equals(server))
				return true;
		}
		return false;
	}

	/**
	 * reset attempts to zero
	 */
	public void resetAttempts() {
		attempts = 0;
		logouttime = null;
	}

	/**
	 * set normal logged in.
	 */
	public void setLoggedIn() {
		setAuthorized();
		// resetAttempts also clears logouttime, which makes the assignment below redundant.
		resetAttempts();
		logouttime = null;
	}

	/**
	 * set logged out
	 */
	public void setLoggedOut() {
		authorized = false;
		resetAttempts();
		logouttime = actualTime();
	}

	/**
	 * increment invalid login attempts
	 */
	public void attempted() {
		authorized = false;
		logouttime = null;
		// The first failed try records its time, so logintime marks when the failure streak began.
		if (attempts <= 0)
			logintime = actualTime();	// set logintime and save it
		// The counter saturates at MAX_LOGIN_ATTEMPTS (3) and never goes higher.
		if (attempts < MAX_LOGIN_ATTEMPTS)
			attempts++;
		// Reaching the limit, and every further failure after it, restarts the lockout clock from
		// now.
		if (attempts >= MAX_LOGIN_ATTEMPTS)
			logintime = actualTime();
	}

	/**
	 * check more login attempts allowed
	 */
	public boolean hasMoreAttempts() {
		if (attempts >= MAX_LOGIN_ATTEMPTS)     // user now blocked
		{
			// Subtracts five minutes from now; once the lockout start is earlier than that, the
			// block has expired. For example, a lockout at 10:00 is cleared by a check at
			// 10:05:01.
			long now_minus_minretry = actualTime().getTime() - MIN_RETRY_TIME_IN_MS;
			Date retrytime = new Date(now_minus_minretry);

			// reset counter if now later as retrytime
			if (retrytime.after(logintime))
				resetAttempts();
		}
		return (attempts < MAX_LOGIN_ATTEMPTS);
	}

	/**
	 * true if authorized
	 */
	public boolean isLoggedIn() {
		return authorized;
	}

	/**
	 * true if invalid login try
	 */
	public boolean isLoginDenied() {
		// A login is denied when it is not authorized, no logout has been recorded, and at least
		// one attempt failed; setLoggedOut clears attempts, so the states do not overlap.
		return (!authorized && logouttime == null && attempts > 0);
	}

	public boolean isLoggedOut() {
		return (!authorized && logouttime != null);
	}

	//--------------------------------------------------------------------------

	public String toString() {
		String s = "";
		s += "user: " + userID;
		s += ", sessionID=[" + sessionID + "]";
		s += ", attempts=" + attempts;
		if (isLoggedIn())
			s += " -> authorized";
		else if (isLoggedOut())
			s += " -> logged out";
		else
			s += " -> login failed!";
		return s;
	}
}
