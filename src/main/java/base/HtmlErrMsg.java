package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wie HtmlStrMsg, aber als Fehlerseite mit der Ueberschrift "error".
 */
public class HtmlErrMsg extends HtmlStrMsg {

	public HtmlErrMsg(HttpServletRequest request, String lang, String msg, String page, HttpServletResponse response) {
		// The heading is looked up for lang in section "HtmlErrMsg" under the key "error".
		super(request, lang, LanguageBundle.getMsg(lang, "HtmlErrMsg", "error"), msg, page, response);
	}
}
