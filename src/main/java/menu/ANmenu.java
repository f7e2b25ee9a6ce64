package menu;

/**
 * Menueleiste als HTML: eine Liste (ul class="menubar"), Untermenues als verschachtelte
 * Listen. Jeder Menuepunkt mit ID schickt sie per dradanix_xmlhttp.sendAction('<id>');
 * ein Punkt ohne ID ist eine inaktive Beschriftung. Der Punkt (li) traegt die ID als id, damit
 * eine Antwort ihn ansprechen kann (z.B. "###sendstate?background:...").
 */
public class ANmenu {

	/**
	 * Output grows in call order. The caller must balance open and close calls; nothing checks the
	 * nesting.
	 */
	private StringBuffer buf = new StringBuffer();

	public void openMenu(int num) {
		buf.append("<ul class=\"menubar\" id=\"menu" + num + "\">\n");
	}

	public void closeMenu() {
		buf.append("</ul>\n");
	}

	/** Untermenue mit Beschriftung und/oder Icon (beide duerfen fehlen) */
	public void openSubmenu(String text, String icon) {
		// Leaves the inner <ul> open; closeSubmenu closes both it and the li.
		buf.append("<li class=\"submenu\"><span class=\"menu-label\">" + img(icon) + escape(text) + "</span>\n<ul>\n");
	}

	public void closeSubmenu() {
		buf.append("</ul></li>\n");
	}

	/** Trennlinie */
	public void HLine() {
		buf.append("<li class=\"menu-line\"><hr></li>\n");
	}

	/** Zwischenraum */
	public void HSpace() {
		buf.append("<li class=\"menu-space\">&nbsp;</li>\n");
	}

	/** Warnhinweis ohne Aktion */
	public void labelWarn(String text) {
		buf.append("<li class=\"menu-warn\">" + escape(text) + "</li>\n");
	}

	/** id null: inaktive Beschriftung */
	public void menuItem(String id, String text) {
		menuItem(id, text, null, null);
	}

	public void menuItem(String id, String text, String icon) {
		menuItem(id, text, icon, null);
	}

	/** text null: nur das Icon, title als Bubble-Hilfe */
	public void menuItem(String id, String text, String icon, String title) {
		// The title is escaped like all text, so a quote in it cannot end the attribute.
		String t = (title == null) ? "" : " title=\"" + escape(title) + "\"";
		if (id == null) {
			buf.append("<li class=\"menu-label\"" + t + ">" + img(icon) + escape(text) + "</li>\n");
		} else {
			// The same escaped id goes into the li id and the sendAction call, so an answer can
			// find the item by the id that was sent.
			buf.append("<li class=\"menu-item\" id=\"" + escape(id) + "\"><a href=\"#\"" + t
					+ " onclick=\"dradanix_xmlhttp.sendAction('" + escape(id) + "'); return false;\">"
					+ img(icon) + escape(text) + "</a></li>\n");
		}
	}

	public String toHtml() {
		return buf.toString();
	}

	private static String img(String icon) {
		// A null or empty icon gives no img tag at all.
		return (icon == null || icon.equals("")) ? "" : "<img src=\"" + escape(icon) + "\" border=\"0\" alt=\"\">";
	}

	private static String escape(String s) {
		// null text gives an empty label, not the word "null".
		if (s == null) return "";
		// & must be replaced first; done later, it would turn the &lt; just produced into
		// &amp;lt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
