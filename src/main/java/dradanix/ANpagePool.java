package dradanix;

import base.DirAcces;

import java.io.File;

/**
 * Ordner einer Session fuer die kopierten Bilder und PDFs eines Topics (oder eines Baumknotens),
 * unterhalb des pools-Ordners der Anwendung. Der Ordnername ist die Pool-ID; sie beginnt mit
 * der Session-ID und "_", so dass ANpools.deleteAll(sessionID) die Pools der Session findet.
 */
public class ANpagePool {

	private String poolID;
	private String poolsDir;

	/**
	 * @param sessionID steckt schon in der poolID (getPagePoolID)
	 * @param poolsDir voller Pfad des pools-Ordners (ANpools.getName())
	 */
	public ANpagePool(String sessionID, String poolID, String poolsDir) {
		this.poolID = poolID;
		this.poolsDir = poolsDir;
	}

	/**
	 * Gleiche Argumente geben die gleiche ID. Die ID taugt als Ordnername und als URL-Teil
	 * ("pools/<ID>/..."), darum steht fuer Benutzer, Server und Topicname ein Hashwert.
	 */
	public static String getPagePoolID(String sessionID, String userID, String server,
	                                   String topicname, int topictype) {
		// The newline separator keeps "ab"+"c" apart from "a"+"bc".
		String key = userID + "\n" + server + "\n" + topicname;
		// toHexString prints a negative hash unsigned (-1 becomes "ffffffff"), so the ID has no
		// minus sign: session "S" with type 1 gives "S_1_ffffffff".
		return sessionID + "_" + topictype + "_" + Integer.toHexString(key.hashCode());
	}

	public String getPagePoolID() { return poolID; }

	/** Ordnername relativ zum pools-Ordner */
	public String getDirname() { return poolID; }

	/**
	 * poolsDir joined with the pool ID, e.g. "/app/pools" and "S_1_ab" give "/app/pools/S_1_ab".
	 */
	public String getFullname() { return new File(poolsDir, getDirname()).getPath(); }

	/** legt den Ordner an, falls er (noch) nicht existiert */
	public boolean assertExistence() {
		return DirAcces.mkDir(getFullname());
	}
}
