package login;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The settings (User) of one user, kept from one login to the next: every user name maps to one
 * User object for as long as the application runs, so a new login of the same user gets the
 * settings of the last one.
 */
public class UserDatabase implements Serializable {

	/**
	 * Static, so entries outlive every session. Entries are only added, never removed, and only
	 * under synchronized (users).
	 */
	private static final HashMap users = new HashMap();	// user name -> User

	private User user;

	/**
	 * Two logins with the same name share one User object, so a setting changed through either is
	 * seen by both.
	 */
	public UserDatabase(String username) {
		// Lookup and insert under one lock, so two first logins of one name at the same time
		// cannot create two User objects.
		synchronized (users) {
			user = (User) users.get(username);
			if (user == null) {
				user = new User(username);
				users.put(username, user);
			}
		}
	}

	public User getUser() {
		return user;
	}

	/** Sortierung der Seitenliste (User.SORTBY*) merken */
	public void setPageSort(int sort) {
		user.setPageListSorting(sort);
	}

	/** Sortierung der Dateiliste (User.SORTBY*) merken */
	public void setFileSort(int sort) {
		user.setFileListSorting(sort);
	}

	public void setLastICCProfile(String profile) {
		user.setLastICCProfile(profile);
	}

}	// UserDatabase
