/*
 * Console logger driven by static switches: every public logging method writes through putline to
 * standard output, prefixed with a level key. The flags infoDebug and commonDebug select which
 * levels print, and loggingON mutes warn, info and debug between disableLogging and enableLogging,
 * while error always prints. setupLogger runs at the start of each logging call but does its work
 * only once, until close resets the init flag.
 */
package base;

import java.io.Serializable;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class ANlogger implements Serializable {
	private static final boolean INFO_DEBUG_DEFAULT = true;
	private static final boolean COMMON_DEBUG_DEFAULT = true;
	private static final boolean PROTOCOL_DEBUG_DEFAULT = false;

	private static final String LOGFILE_NAME = "/projects/tmp/WebCheck-WEB_%g.log";
	private static final int LIMIT_IN_BYTES = 10485760;
	private static final int LOG_ROTATE_COUNT = 10;

	public static boolean infoDebug = INFO_DEBUG_DEFAULT;
	public static boolean commonDebug = COMMON_DEBUG_DEFAULT;
	public static boolean protocolDebug = PROTOCOL_DEBUG_DEFAULT;

	@SuppressWarnings("unused")
	private static boolean loggingON = true;
	/**
	 * Last printed line, used to drop immediate repeats.
	 */
	private static String lastline = "";

	private static ANlogger instance = new ANlogger();

	private static boolean _init = false;

	@SuppressWarnings("unused")
	private static Logger logger = null;
	@SuppressWarnings("unused")
	private static Handler logfile = null;
	@SuppressWarnings("unused")
	private static Handler debugfile = null;
	@SuppressWarnings("unused")
	private static Handler console = null;
	
	@SuppressWarnings("unused")
	private static void debugInfo(String msg) {
		debug("ANlogger: " + msg);
	}

	private ANlogger() {
	}

	@SuppressWarnings("unused")
	private static void setupLogger() {

		if (_init) {
			return;
		}

		if (instance == null) {
			instance = new ANlogger();
		}
		// After close clears _init, the next logging call comes back here and sets loggingON to
		// true again, ending any earlier disableLogging.
		_init = true;
		loggingON = true;
	}

	public static ANlogger getInstance() {
		if (instance == null) {
			instance = new ANlogger();
		}
		return instance;
	}

	private static void putline(String key, String msg) {
		String line = key + ": " + msg;
		// Only consecutive duplicates are suppressed: "WARN: x" twice prints once, but x, y, x
		// prints three lines. The key is part of the line, so the same message at another level
		// still prints.
		if(!lastline.equals(line)) {
			System.out.println(line);
			lastline = line;
		}
	}
	
	public static void error(String msg) {
		setupLogger();
		// Ignores both the level flags and loggingON.
		putline("*** E R R O R", msg);
	}

	public static void warn(String msg) {
		setupLogger();
		if (loggingON) {
			putline("WARN", msg);
		}
	}

	public static void info(String msg) {
		setupLogger();
		if (infoDebug && loggingON) {
			putline("INFO", msg);
		}
	}

	public static void debug(String msg) {
		setupLogger();
		if (commonDebug && loggingON) {
			putline("DEBUG", msg);
		}
	}

	public static void debug_force(String msg) {
		setupLogger();
		// Bypasses loggingON but still needs commonDebug.
		if (commonDebug) {
			putline("DEBUG", msg);
		}
	}

	public static void disableLogging(String mes) {
		setupLogger();
		if (!loggingON) {
			return;
		}

		loggingON = false;
		// The notice still prints even though loggingON is already false, because putline does not
		// check that flag.
		if (commonDebug || infoDebug) {
            String msg = "Logging was switched OFF: no Logging till end of [";
            if (mes != null && ! mes.equals("")) {
                msg += mes;
            } 
            msg += "]..." ;
			putline("NOTE", msg);
		}

	}

	public static void enableLogging() {
		setupLogger();
		if (loggingON) {
			return;
		}
		loggingON = true;
	}

	@SuppressWarnings("unused")
	private static void removeAllHandler() {
		try {
			logger.removeHandler(console);
			logger.removeHandler(logfile);
			logger.removeHandler(debugfile);
		} catch (Exception e) {
		}

	}

	public static void close() {
		if (logger != null) {
			if (logfile != null) {
				logfile.close();
			}
			if (debugfile != null) {
				debugfile.close();
			}
			removeAllHandler();
		}
		// Resetting _init makes the next logging call rerun setupLogger.
		_init = false;
	}

	/**
	 * A negative mode restores info and common output with protocol off, and zero turns all three
	 * off. Positive values only switch flags on, cumulatively, so mode 2 sets info and common and
	 * leaves protocolDebug as it was.
	 */
	public static void setDebugmode(int mode) {
		if (mode < 0) {
			infoDebug = true;
			commonDebug = true;
			protocolDebug = false;
		} else if (mode == 0) {
			infoDebug = false;
			commonDebug = false;
			protocolDebug = false;
		} else {
			if (mode >= 1) {
				infoDebug = true;
			}
			if (mode >= 2) {
				commonDebug = true;
			}
			if (mode >= 3) {
				protocolDebug = true;
			}
		}
	}

}
