/*
 * Resolves localized message texts and formats dates for one language. A language name is mapped
 * to a Locale by constructLocale. Activation loads each named resource-bundle catalog for that
 * locale into the shared messages table, copies keys that start with a lowercase letter into the
 * HTTP session when one is given, and swaps the date formatters. getMsg and getAllMessages
 * activate lazily, with no session, if activateLanguage has not run yet.
 */
package base;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class LanguageBundleObject implements Serializable {
	private static final String  sectionN = "LanguageBundleObject";
	
	public static final String DRADANIX_STD_CATALOG = "dradanix";
	private static final String ALL_SECTION = "_ALL";
	public static final String DEFAULT_LANGUAGE = "German";
	public static final String DEFAULT_VALUE = "<default>";
	public static final String LANG_DE = "German";
	public static final String LANG_EN = "English";
	public static final String LANG_FR = "French";
	public static final String LANG_ES = "Espanol";
	public static final String LANG_PT = "Brasil";
	public static final String LANG_IT = "Italian";
	

	private boolean activated = false;

	private Locale        locale = Locale.GERMANY;
	private String        lang = DEFAULT_LANGUAGE;
	private Vector<String>catalogs = new Vector<String>();	
	/**
	 * Later catalogs overwrite equal keys, and entries are never removed, so switching language
	 * keeps any keys the new bundles lack.
	 */
	private Hashtable<Object, String> messages = new Hashtable<Object,String>();
	/**
	 * These formatters are built from the German default locale; activateLocale replaces them with
	 * ones of the activated locale.
	 */
	private DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
	private DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale());
	private DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
	

	/**
	 * Only the locale is computed here; activated stays false, so the first getMsg loads the
	 * bundles.
	 */
	public LanguageBundleObject(String lang) {
		super();
		this.lang = lang;
		this.locale = constructLocale(lang);
	}
	
	private void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}
	
	private static void assignBundle(ResourceBundle bundle, HttpSession session, Hashtable<Object, String> messages) {
		Enumeration<String> e = bundle.getKeys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			String value = bundle.getString(key);
			if (session != null) {
				if (Character.isLowerCase(key.charAt(0))) {
					session.setAttribute(key, value);
				}
			}
			messages.put(key, value);
		}
	}

	/**
	 * For example, ("CMS", "title") gives "CMS.title", and ("", "title") gives just "title".
	 */
	private static String constructKey(String sectionN, String msgID) {
		if (!sectionN.equals("")) 
			return sectionN + "." + msgID;
		else
			return msgID;
	}
	
	private void activateLocale(Locale l, HttpSession session, Vector catalogs) {
		if (session == null) {
			debug("activateLocale: session ist null");
		}
		// When no catalog is named, the standard catalog is added to the passed vector itself,
		// which is this object's catalogs field.
		if (catalogs.size() == 0) catalogs.add(DRADANIX_STD_CATALOG);
		for (int i = 0; i < catalogs.size(); i++) {
			// The no-fallback control skips the JVM default locale. A missing bundle throws
			// MissingResourceException out of this method before activated is set, so the next
			// lookup retries.
			ResourceBundle bundle = ResourceBundle.getBundle((String) catalogs.elementAt(i), l,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
			assignBundle(bundle, session, messages);
			bundle = null;
		}

		dtf = java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, l);
		tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, l);
		df = DateFormat.getDateInstance(DateFormat.MEDIUM, l);

		// This is set only after every catalog has loaded, so a failed load leaves lazy activation
		// pending.
		activated = true;
		locale = l;
	}

//***************************************************************************
	public static Locale constructLocale(String lang) {
//***************************************************************************
		// if DEFAULT-Value: set lang to German
		if (DEFAULT_VALUE.equals(lang)) {
			lang = LANG_DE;
		}

		Locale newLocale = Locale.getDefault();

		if (lang != null) {
			if (lang.equalsIgnoreCase(LANG_DE) || lang.equalsIgnoreCase("Deutsch")) {
				newLocale = Locale.GERMANY;
			} else if (lang.equalsIgnoreCase(LANG_EN)) {
				newLocale = new Locale("en", "EN");
			} else if (lang.equalsIgnoreCase(LANG_FR)) {
				newLocale = Locale.FRANCE;
			} else if (lang.equalsIgnoreCase(LANG_ES) || lang.equalsIgnoreCase("Spanish")) {
				newLocale = new Locale("es", "ES");
			} else if (lang.equalsIgnoreCase(LANG_PT) || lang.equalsIgnoreCase("Portugues")) {
				newLocale = new Locale("pt", "BR");
			} else if (lang.equalsIgnoreCase(LANG_IT)) {
				newLocale = Locale.ITALY;
			} else {
				// If Locale.getDefault() returns US assume en|EN
				newLocale = Locale.getDefault();
				// For example, "Dutch" under a JVM default of en_US yields en_EN, while any other
				// default is returned as is. A null lang returns the JVM default without this
				// mapping.
				if (newLocale.equals(new Locale("en", "US")))
					newLocale = new Locale("en", "EN");
			}
		}

		return newLocale;
	}

	public String getMsg(String sectionN, String msgID) {
		if (!activated) activateLocale(locale, null, catalogs);
		if (messages == null) {
			return null;
		}
		
		String key = constructKey(sectionN, msgID);
		String errmsg = sectionN + ": " + "Message <" + msgID + "> not found!";
		// An empty message id returns the not-found text without any lookup.
		if (msgID.equals("")) return errmsg;

		// For example, getMsg("CMS", "save") tries "CMS.save", then "_ALL.save"; if neither exists
		// it returns "CMS: Message <save> not found!".
		String value = messages.get(key);
		if (value == null) {
			//try on special section _ALL
			value = messages.get(constructKey(ALL_SECTION, msgID));
			if (value == null) {
				return errmsg;
			} else {
				//gefunden unter ALL_SECTION
				return value;
			}
		}
		else {
			//gefunden in der gewünschten section
			return value;
		}
	}
		
	//Alle messages in einer section(z.Bsp. CMS) als String ausgeben
	public String getAllMessages(String sectionN) {
		if (!activated) activateLocale(locale, null, catalogs);
		if (messages == null) {
			return "";
		}
		
		String retString = "";
		String keyStart = sectionN + ".";		

		Enumeration<Object> keys = messages.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// Only keys with the exact "section." prefix match, and the lines follow Hashtable
			// enumeration order, not sorted order.
			if (key.startsWith(keyStart)) {
				String value = messages.get(key);
				retString += key + " = " + value + "\n";
			}
		}
		return retString;
	}

	public String getMsg(String sectionN, String msgID, Object[] args) {
		String res = getMsg(sectionN, msgID);
		if (res == null || res.equals("") || args == null)
			return res;

		try {
			// The not-found text is formatted as well. Any formatting exception, such as a
			// mismatched argument, returns the unformatted text.
			return String.format(locale, res, args);
		} catch (Exception e) {
			return res;
		}
	}

	public String getDateTime(Date d) {
		// Until activation, the formatters use the German locale from field initialization, even
		// when the constructor chose another language.
		return (dtf.format(d));
	}

	public String getDateTime(long millisecs) {
		return getDateTime(new Date(millisecs));
	}
	
	public String getTime(long millisecs) {
		return (tf.format(new Date(millisecs)));
	}

	public String getDate(long millisecs) {
		return (df.format(new Date(millisecs)));
	}

	public void activateLanguage(String newLang, HttpSession session,
			Vector catalogs) {
		// "<default>" is turned into German here, before the locale is built.
		if (newLang.equals(DEFAULT_VALUE)) newLang = DEFAULT_LANGUAGE;

		Locale newLocale = constructLocale(newLang);

		// Catalogs laden...
		locale = newLocale;
		lang = newLang;
		// The caller's vector is kept by reference, and activateLocale may add the standard
		// catalog to it.
		this.catalogs = catalogs;
		activateLocale(newLocale, session, this.catalogs);
	}

	public String lang() {
		// Returns currently selected language
		return lang;
	}

	public Locale getLocale() {
		// Returns current desired locale
		return locale;
	}

	public String getCountryCode() {
		// Returns 2-letter code for country of locale
		return locale.getCountry();
	}

	public String toString() {
		return "(language=" + lang + ", activated=" + activated + ")";
	}
}
