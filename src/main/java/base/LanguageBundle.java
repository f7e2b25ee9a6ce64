/*
 * Static registry of per-language message bundles, plus conversion between language names, short
 * codes, browser language lists and locales. Bundles live in a ten-slot array addressed by
 * index(), which maps known names and aliases to slots 0 to 5 and everything else, including null,
 * to slot 1. init creates the singleton and registers German on first use. register creates or
 * reuses a bundle and reloads it with the catalog names collected by regCatalog. Message lookups
 * return "" when the resolved slot is empty, and the date and time helpers format with a MEDIUM
 * DateFormat built from constructLocale.
 */
package base;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class LanguageBundle implements Serializable {

    private static final String sectionN = "LanguageBundle";

    public static final String DRADANIX_STD_CATALOG = "dradanix";
    public static final String DEFAULT_LANGUAGE = "German";
    /**
     * Placeholder language name that search, register and constructLocale replace with German.
     */
    public static final String DEFAULT_VALUE = "<default>";
    public static final String LANG_DE = "German";
    public static final String LANG_EN = "English";
    public static final String LANG_FR = "French";
    public static final String LANG_ES = "Espanol";
    public static final String LANG_PT = "Brasil";
    public static final String LANG_IT = "Italian";

    private static Locale locale = Locale.GERMANY;
    private static String language = DEFAULT_LANGUAGE;

    /**
     * Catalog names handed to each bundle on register; regCatalog keeps them free of duplicates.
     */
    private static Vector catalogs = new Vector(10);

    private static LanguageBundle instance = null;

    /**
     * One slot per language, indexed by index(); only slots 0 to 5 can be filled, since index
     * never returns more.
     */
    private static LanguageBundleObject languages[] = new LanguageBundleObject[10];

    private LanguageBundle() {
    }

    private static void debug(String msg) {
        ANlogger.debug("LanguageBundle: " + msg);
    }

    private static void init() {
        // instance is assigned before register is called, so the init call inside register sees it
        // set and does not recurse. The slot array is reset here, but only on first init.
        if (instance == null) {
            instance = new LanguageBundle();
            languages = new LanguageBundleObject[10];

            register(DEFAULT_LANGUAGE, null);
        }
    }

    private static int index(String lang) {
        // Null and unrecognised names both resolve to slot 1, the English slot, so such a language
        // shares that slot's bundle.
        int i = 1;
        if (lang != null) {
            if (lang.equalsIgnoreCase(LANG_DE) || lang.equalsIgnoreCase("Deutsch")) {
                i = 0;
            } else if (lang.equalsIgnoreCase(LANG_EN)) {
                i = 1;
            } else if (lang.equalsIgnoreCase(LANG_FR)) {
                i = 2;
            } else if (lang.equalsIgnoreCase(LANG_ES) || lang.equalsIgnoreCase("Spanish")) {
                i = 3;
            } else if (lang.equalsIgnoreCase(LANG_PT) || lang.equalsIgnoreCase("Portugues")) {
                i = 4;
            } else if (lang.equalsIgnoreCase(LANG_IT)) {
                i = 5;
            } else {
                i = 1;
            }
        }
        return i;
    }

    public static Locale constructLocale(String lang) {

        if (lang != null && lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }

        // A null lang keeps the JVM default locale unchanged, while an unknown name also takes the
        // default but swaps en_US for en_EN.
        Locale locale = Locale.getDefault();
        if (lang != null) {
            if (lang.equalsIgnoreCase(LANG_DE) || lang.equalsIgnoreCase("Deutsch")) {
                locale = Locale.GERMANY;
            } else if (lang.equalsIgnoreCase(LANG_EN)) {
                locale = new Locale("en", "EN");
            } else if (lang.equalsIgnoreCase(LANG_FR)) {
                locale = Locale.FRANCE;
            } else if (lang.equalsIgnoreCase(LANG_ES) || lang.equalsIgnoreCase("Spanish")) {
                locale = new Locale("es", "ES");
            } else if (lang.equalsIgnoreCase(LANG_PT) || lang.equalsIgnoreCase("Portugues") || lang.equalsIgnoreCase("Brasil")) {
                locale = new Locale("pt", "BR");
            } else if (lang.equalsIgnoreCase(LANG_IT)) {
                locale = Locale.ITALY;
            } else { // unknown language: use the default locale
                locale = Locale.getDefault();

                if (locale.equals(new Locale("en","US"))) { // we prefer EN instead of US
                    locale = new Locale("en","EN");
                }

            }
        }

        return locale;
    }

    public static String convertToSortName(String lang) {
        // Returns the three-letter ISO language code of the constructed locale; for example,
        // "German" gives "deu" and "English" gives "eng".
        if (lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }
        Locale locale = constructLocale(lang);
        return locale.getISO3Language();
    }

    /**
     * convertToLang(String ISOLanguageString)
     *
     * converts any String to dradanix-lang: German, English, French, Espanol,
     * Brasil, Italian, returns lang or null
     *
     * @param String - ISOLanguageString
     * @return String
     */
    public static String convertToLang(String ISOLanguageString) {
        if (ISOLanguageString == null || ISOLanguageString.equals("")) {
            return null;
        }

        String ilanguage = ISOLanguageString;
        // Only the text before the first '-' counts, so "de-AT" gives "German" and "pt-BR" gives
        // "Brasil". An underscore is not split, so "de_DE" gives null.
        if (ISOLanguageString.indexOf('-') > 0) {
            ilanguage = ISOLanguageString.substring(0, ISOLanguageString.indexOf('-'));
        }
        if (ilanguage.equalsIgnoreCase("de")) {
            return "German";
        } else if (ilanguage.equalsIgnoreCase("en")) {
            return "English";
        } else if (ilanguage.equalsIgnoreCase("fr")) {
            return "French";
        } else if (ilanguage.equalsIgnoreCase("es")) {
            return "Espanol";
        } else if (ilanguage.equalsIgnoreCase("pt")) {
            return "Brasil";
        } else if (ilanguage.equalsIgnoreCase("it")) {
            return "Italian";
        } else {
            return null;
        }

    }

    public static String getLangAsShort(String lang) {
        // Matching is case-insensitive but covers only the six main names; aliases such as
        // "Deutsch" and unknown names fall back to "en".
        String ishort = "en";
        if (lang.equalsIgnoreCase(LANG_DE)) {
            ishort = "de";
        } else if (lang.equalsIgnoreCase(LANG_EN)) {
            ishort = "en";
        } else if (lang.equalsIgnoreCase(LANG_FR)) {
            ishort = "fr";
        } else if (lang.equalsIgnoreCase(LANG_ES)) {
            ishort = "es";
        } else if (lang.equalsIgnoreCase(LANG_PT)) {
            ishort = "pt";
        } else if (lang.equalsIgnoreCase(LANG_IT)) {
            ishort = "it";
        }
        return ishort;
    }

    public static String getLangAsShort() {
        return getLangAsShort(language);
    }

    /**
     * returns the common Language for the first hit of list of browserlang or ""
     */
    public static String decodeBrowserLang(String browserlang) {
        if (browserlang == null || browserlang.equals("")) {
            return "";
        }
        // Parses an Accept-Language style list in the order given, ignoring q weights. For "xx,
        // fr-CH;q=0.9, en;q=0.8", "xx" is skipped, ";q=0.9" is cut off and "French" is returned.
        String[] splitted = browserlang.split(",");
        for (int i = 0; i < splitted.length; i++) {
            String l = splitted[i].trim();
            if (l != null) {
                if (l.indexOf(';') > 0) {
                    l = l.substring(0, l.indexOf(';'));
                }
            }

            String lang = convertToLang(l);
            if (lang != null && !lang.equals("")) {
                return lang;
            }
        }
        return "";
    }

    public static String getMsg(String lang, String sectionN, String msgID) {
        debug("getMsg, lang=" + lang);
        init();
        String value = "";
        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            value = lbo.getMsg(sectionN, msgID);
        }
        return value;
    }

    /**
     * Unlike the other getMsg, this does not call init; it returns "" when no bundle exists for
     * lang.
     */
    public static String getMsg(String lang, String sectionN, String msgID, Object[] args) {
        String res = "";

        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            res = lbo.getMsg(sectionN, msgID, args);
        }
        return res;
    }

    public static String getAllMessages(String lang, String sectionN) {
        init();
        String result = "";
        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            result = lbo.getAllMessages(sectionN);
        }
        return result;
    }

    public static String getDateTime(String lang, Date date) {
        LanguageBundleObject lbo = null;
        if (lang != null) {
            search(lang);
        }
        if (lbo == null) {
            // Uses MEDIUM style for both date and time in the locale from constructLocale, so a
            // null lang gets the JVM default locale.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, constructLocale(lang));
            return df.format(date);
        } else {
            return lbo.getDateTime(date);
        }
    }

    public static String getDateTime(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null) {
            search(lang);
        }
        if (lbo == null) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, constructLocale(lang));
            return df.format(new Date(millisecs));
        } else {
            return lbo.getDateTime(millisecs);
        }
    }

    public static String getTime(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null) {
            search(lang);
        }
        if (lbo == null) {
            // Time only, MEDIUM style, in the locale constructLocale derives from lang.
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM,
                    constructLocale(lang));
            return tf.format(new Date(millisecs));
        } else {
            return lbo.getTime(millisecs);
        }
    }

    public static String getDate(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null) {
            search(lang);
        }
        if (lbo == null) {
            // Date only, MEDIUM style, in the locale constructLocale derives from lang.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    constructLocale(lang));
            return df.format(new Date(millisecs));
        } else {
            return lbo.getDate(millisecs);
        }
    }

    public static LanguageBundle getInstance() {
        init();
        return instance;
    }

    /* -- private static methods --------------------------------------------- */
    private static String dumpLanguages() {
        String s = "languages=[ ";
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] != null) {
                s += " " + languages[i];
            }
        }
        s += " ]";

        return s;
    }

    private static LanguageBundleObject search(String lang) {
        // Null, empty and "<default>" all resolve to German, slot 0.
        if (lang == null || lang.equals(DEFAULT_VALUE) || lang.equals("")) {
            lang = DEFAULT_LANGUAGE;
        }

        return languages[index(lang)];
    }

    private static void enter(String lang, LanguageBundleObject lbo) {
        debug("enter " + lang + " at index " + index(lang) + "...");
        // The slot comes from the name, so an unknown name lands in slot 1.
        languages[index(lang)] = lbo;
        debug("enter: " + lang + " entered!, " + dumpLanguages());
    }

    public static void regCatalog(String newcatalog) {
        // Vector.contains compares with equals, so registering the same catalog name again does
        // nothing. A new catalog reaches a language on its next register call.
        if (!catalogs.contains(newcatalog)) {
            catalogs.add(newcatalog);
        }
    }

    public static LanguageBundleObject register(String lang, HttpSession session) {

        debug("register, init...");
        init();
        debug("register, init done");

        if (lang == null || lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }

        // search for languageBundle
        LanguageBundleObject lbo = search(lang);

        // create language if lbo is null
        if (lbo == null) {
            debug("register, lbo not found");
            lbo = new LanguageBundleObject(lang);
            enter(lang, lbo);
        }

        debug("register, using lbo " + lbo);


        // (re)load language
        if (lbo != null) {
            // Runs on every call, so registering an existing language reloads it with the current
            // catalogs and session.
            lbo.activateLanguage(lang, session, catalogs);
        }

        return lbo;
    }

    public static Locale getLocale(String lang) {
        init();
        // A null lang returns Germany directly without consulting any bundle.
        if (lang == null) {
            return Locale.GERMANY;
        }

        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            debug("getLocale, locale=" + lbo.getLocale());
            return lbo.getLocale();
        }

        debug("getLocale, lbo==null");
        // With no bundle in the slot, the locale is derived from the name alone.
        return constructLocale(lang);
    }

    public static String getLanguage() {
        init();
        return language;
    }

    public static String getCountryCode(String lang) {
        init();
        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            return lbo.getLocale().getCountry();
        }

        // For example, "Brasil" with no registered bundle gives "BR".
        return constructLocale(lang).getCountry();
    }

}
