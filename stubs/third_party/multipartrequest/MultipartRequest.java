package third_party.multipartrequest;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stands in for MultipartRequest, the base class of an outside upload parser for
 * multipart/form-data requests, which cannot be had here: what a parsed request holds, its form
 * fields ("URL parameters") and its uploaded files. The parsing is done by the subclass
 * ServletMultipartRequest, which hands it on to commons-fileupload.
 */
public abstract class MultipartRequest {

	/** the parts of a file parameter (getFileParameter) */
	private static final int RAWFILENAME = 0, BASEFILENAME = 1, CONTENTTYPE = 2, SIZE = 3, FILE = 4;

	private final String encoding;
	private final Hashtable<String, String> urlParameters = new Hashtable<String, String>();
	private final Hashtable<String, Object[]> files = new Hashtable<String, Object[]>();

	protected MultipartRequest(String encoding) {
		this.encoding = encoding;
	}

	/** the first value of a field counts */
	protected void addURLParameter(String name, String value) {
		if (!urlParameters.containsKey(name)) urlParameters.put(name, value);
	}

	/** rawFilename null or "": no file chosen; file null: not saved (none chosen or too large) */
	protected void addFile(String name, String rawFilename, String contentType, long size, File file) {
		if (rawFilename != null && rawFilename.equals("")) rawFilename = null;
		String base = (rawFilename == null) ? null
			: rawFilename.substring(Math.max(rawFilename.lastIndexOf('/'), rawFilename.lastIndexOf('\\')) + 1);
		files.put(name, new Object[] {rawFilename, base, contentType, Long.valueOf(size), file});
	}

	public String getEncoding() {
		return encoding;
	}

	public String getURLParameter(String name) {
		return urlParameters.get(name);
	}

	/** the names of the file fields */
	public Enumeration getFileParameterNames() {
		return files.keys();
	}

	/** one part of a file field: RAWFILENAME ... FILE (the saved java.io.File); null if there is none */
	public Object getFileParameter(String name, int part) {
		Object[] f = files.get(name);
		return (f == null) ? null : f[part];
	}

	/** the file name as the browser sent it (may hold a path), null if no file was chosen */
	public String getRawFilename(String name) {
		return (String) getFileParameter(name, RAWFILENAME);
	}

	/** the file name without a path */
	public String getBaseFilename(String name) {
		return (String) getFileParameter(name, BASEFILENAME);
	}

	public String getContentType(String name) {
		return (String) getFileParameter(name, CONTENTTYPE);
	}

	/** bytes, -1 for an unknown field */
	public long getFileSize(String name) {
		Long size = (Long) getFileParameter(name, SIZE);
		return (size == null) ? -1 : size.longValue();
	}
}
