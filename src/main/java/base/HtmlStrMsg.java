/*
 * Builds the whole page in memory, HTML-escaping every inserted text, then writes it to the
 * response as UTF-8; an IOException while writing is only logged, so callers never see it.
 */
package base;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Antwortet mit einer HTML-Seite, die eine Meldung und einen Link zurueck auf die
 * angegebene Seite (z.B. "index.jsp") zeigt; ohne Seite gibt es keinen Link.
 */
public class HtmlStrMsg {

	private static final String sectionN = "HtmlStrMsg";

	public HtmlStrMsg(HttpServletRequest request, String lang, String msg, String page, HttpServletResponse response) {
		this(request, lang, null, msg, page, response);
	}

	/** title: Ueberschrift der Seite oder null */
	protected HtmlStrMsg(HttpServletRequest request, String lang, String title, String msg, String page,
			HttpServletResponse response) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\">");
		// A null title, as the public constructor passes, leaves out both the title tag and the
		// heading.
		if (title != null) sb.append("<title>").append(escape(title)).append("</title>");
		sb.append("</head><body>\n");
		if (title != null) sb.append("<h2>").append(escape(title)).append("</h2>\n");
		// Escaping runs before the newline replacement, so the inserted br tags are kept while any
		// markup in msg is shown as text.
		sb.append("<p>").append(escape(msg).replace("\n", "<br>\n")).append("</p>\n");
		if (page != null && !page.equals(""))
			sb.append("<p><a href=\"").append(escape(request.getContextPath() + "/" + page)).append("\">")
				.append(escape(LanguageBundle.getMsg(lang, sectionN, "back"))).append("</a></p>\n");
		sb.append("</body></html>\n");
		try {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(sb);
			out.close();
		} catch (IOException e) {
			ANlogger.error(sectionN + ": " + e.getMessage());
		}
	}

	private static String escape(String s) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
