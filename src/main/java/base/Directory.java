package base;

import java.io.File;

/**
 * Ein Ordner unterhalb eines Basisordners; fehlt er, wird er angelegt.
 */
public class Directory {

	private File dir;

	public Directory(String basedir, String name) {
		dir = new File(basedir, name);
		// If the folder cannot be created, the object is still built and getFileList() then
		// returns null.
		DirAcces.mkDir(dir.getPath());
	}

	public String getFullname() {
		return dir.getPath();
	}

	/** Namen (ohne Pfad) der Dateien im Ordner, null wenn er nicht lesbar ist */
	public String[] getFileList() {
		return dir.list((d, name) -> new File(d, name).isFile());
	}
}
