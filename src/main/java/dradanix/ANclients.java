package dradanix;

import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Die ANserver-Verbindungen einer Session (in der HTTP-Session unter "myConnection").
 * Die erste Verbindung ist die Hauptverbindung. Wird das Objekt aus der Session entfernt
 * (Logout, Ablauf der Session), werden alle Verbindungen geschlossen.
 */
public class ANclients implements HttpSessionBindingListener {

	/**
	 * Insertion order matters: index 0 is the main connection, so it must be added first.
	 */
	private Vector clients = new Vector();

	public void add(ANclient client) {
		clients.add(client);
	}

	/** Hauptverbindung oder null */
	public ANclient getMain() {
		// Null until the first add, and again after closeAll.
		return clients.isEmpty() ? null : (ANclient) clients.get(0);
	}

	public boolean isConnected() {
		return getMain() != null && getMain().isConnected();
	}

	public void closeAll() {
		for (int i=0; i<clients.size(); i++) {
			ANclient c = (ANclient) clients.get(i);
			// only an open connection needs closing
			if (c.isConnected()) c.closeConnection();
		}
		// Cleared so that a second closeAll, or a getMain afterwards, finds no connection.
		clients.clear();
	} // closeAll

	public void valueBound(HttpSessionBindingEvent event) {
		// nothing to open: the connections are added by the start servlet
	}

	/**
	 * Called when the session is invalidated or the attribute is removed, so logout and expiry
	 * both close the connections.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		closeAll();
	}
}
