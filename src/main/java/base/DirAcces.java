package base;

import java.io.File;

/**
 * Hilfsfunktionen fuer Dateien und Pfade. done sagt, ob der letzte Aufruf von chMod, mkDir,
 * rename oder rmDir geklappt hat.
 */
public class DirAcces {

	/**
	 * One flag for all callers and threads; it shows the result of whichever of the four calls ran
	 * last.
	 */
	public static boolean done = false;

	/** Pfad und Name mit genau einem "/" verbinden (Dateipfad wie URL); ein leerer Pfad gibt den Namen */
	public static String includePath(String path, String name) {
		if (path == null || path.equals("")) return name;
		if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
		// For example, includePath("a/", "/b") gives "a/b".
		return path + "/" + stripLeadingSlash(name);
	}

	/** Name ohne Pfad: "a/b/c.pdf" gibt "c.pdf" */
	public static String excludePath(String fname) {
		return fname.substring(fname.lastIndexOf('/') + 1);
	}

	/** Pfad ohne Name: "a/b/c.pdf" gibt "a/b"; ohne Pfad "" */
	public static String excludeName(String fname) {
		int i = fname.lastIndexOf('/');
		return (i < 0) ? "" : fname.substring(0, i);
	}

	public static String stripLeadingSlash(String name) {
		while (name.startsWith("/")) name = name.substring(1);
		return name;
	}

	/** Endung mit Punkt (".pdf") oder "", wenn der Name keine hat */
	public static String suffixOf(String name) {
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a folder: "v1.2/readme" has no suffix.
		if (dot < 0 || dot < name.lastIndexOf('/')) return "";
		return name.substring(dot);
	}

	public static String stripAnySuffix(String name) {
		return name.substring(0, name.length() - suffixOf(name).length());
	}

	public static String addSuffix(String name, String suffix) {
		return name + suffix;
	}

	/** auf chars Zeichen kuerzen oder mit Leerzeichen auffuellen */
	public static String alignString(String s, int chars) {
		// Longer strings are cut: alignString("abcdef", 3) gives "abc".
		if (s.length() >= chars) return s.substring(0, chars);
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < chars) sb.append(' ');
		return sb.toString();
	}

	public static boolean fileExists(String fname) {
		return fname != null && new File(fname).isFile();
	}

	public static boolean dirExists(String dname) {
		return new File(dname).isDirectory();
	}

	/** legt den Ordner samt fehlender Eltern an */
	public static boolean mkDir(String dname) {
		File dir = new File(dname);
		// mkdirs() is false when the folder already exists, so an existing folder also counts as
		// success.
		done = dir.mkdirs() || dir.isDirectory();
		return done;
	}

	/** loescht den Ordner mit seinem ganzen Inhalt */
	public static boolean rmDir(String dname) {
		done = delete(new File(dname));
		return done;
	}

	private static boolean delete(File f) {
		File[] files = f.listFiles();
		// listFiles() is null for a plain file or an unreadable folder, so f is then deleted
		// directly. Failures inside show up only as f.delete() failing on the non-empty folder.
		if (files != null)
			for (File file : files) delete(file);
		return f.delete();
	}

	public static boolean rename(String from, String to) {
		done = new File(from).renameTo(new File(to));
		return done;
	}

	/** Zugriffsrechte setzen, mode oktal wie bei chmod ("664") */
	public static void chMod(String fname, String mode) {
		try {
			// Blocks until chmod exits. done is true only for exit status 0; if chmod cannot be
			// started, done is false.
			done = Runtime.getRuntime().exec(new String[] { "chmod", mode, fname }).waitFor() == 0;
		} catch (Exception e) {
			done = false;
		}
	} // chMod

	/** ist fname1 juenger als fname2? */
	public static boolean isNewer(String fname1, String fname2) {
		// lastModified() is 0 for a missing file, so with fname2 missing, any existing fname1
		// counts as newer.
		return new File(fname1).lastModified() > new File(fname2).lastModified();
	}

	public static boolean sizesDiffer(String fname1, String fname2) {
		return new File(fname1).length() != new File(fname2).length();
	}
}
