package base;

/**
 * Rueckruf, z.B. nach dem Neuaufbau einer Server-Verbindung (SClient.setReconnectCB).
 */
public interface ANcallback {

	/** @return true, wenn der Rueckruf etwas getan hat */
	boolean cb(Object obj);
}
