package base;

import dradanix.ANpagePool;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Verzeichnis aller Page-Pools der Anwendung (ueber alle Sessions), nach Pool-ID.
 * Die Pools liegen im Ordner "pools" neben dem temp-Ordner (ANbase.getTempDir()), also
 * im Wurzelordner der Anwendung, damit die Seiten sie als "pools/<ID>/..." laden.
 */
public class ANpools {

	private static final String POOLS_DIR_NAME = "pools";

	/**
	 * Keyed by pool ID; registering an ID again replaces the earlier pool.
	 */
	private static HashMap pools = new HashMap();

	private static void debug(String msg) {
		ANlogger.debug("ANpools: " + msg);
	}

	/** voller Pfad des pools-Ordners */
	public static String getName() {
		File temp = new File(ANbase.getTempDir());
		// ohne temp-Unterordner (siehe ANbase.createTempDir) ist temp selbst der Wurzelordner
		File root = temp.getName().equals(ANbase.TEMP_DIR_NAME) ? temp.getParentFile() : temp;
		return new File(root, POOLS_DIR_NAME).getPath();
	}

	public static synchronized void register(ANpagePool pool) {
		pools.put(pool.getPagePoolID(), pool);
		debug("register " + pool.getPagePoolID());
	}

	public static synchronized ANpagePool search(String id) {
		return (ANpagePool) pools.get(id);
	}

	/** entfernt alle Pools einer Session samt ihren Ordnern (Pool-IDs beginnen mit "<sessionID>_") */
	public static synchronized void deleteAll(String sessionID) {
		// Entries are removed through the iterator, so the map can shrink during the loop without
		// a ConcurrentModificationException.
		for (Iterator it = pools.values().iterator(); it.hasNext();) {
			ANpagePool pool = (ANpagePool) it.next();
			// The "_" keeps session "12" from also matching pools of session "123".
			if (pool.getPagePoolID().startsWith(sessionID + "_")) {
				if (DirAcces.dirExists(pool.getFullname()))
					DirAcces.rmDir(pool.getFullname());
				it.remove();
				debug("deleted " + pool.getPagePoolID());
			}
		}
	}
}
