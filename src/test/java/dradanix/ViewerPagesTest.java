/*
 * Drives the viewers in a WebSession per test, each opened on the application from the class rule.
 * The tests post the fields that a button or image button would send. They read back the visible
 * range from the fromto element, the status menus, the history and the files the page flip writes.
 * The double-page tests cover moving by spreads across A1002's gap, a status sent on moving on and
 * found again after a new open, the view-only user and logout. The other tests compare the page
 * flip's images with its XML data file and switch the manuals' language.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The viewers started from the start servlet: the double-page view (DoublePagesServlet), the page
 * flip (PageFlip) and the manuals (ANmanual), through the web application (WebSession.App) with
 * the order A1002 (pages 1, 2, 5, 6) open.
 */
public class ViewerPagesTest {

	@ClassRule
	public static WebSession.App app = new WebSession.App("test-webapp-viewers");

	private static String fromto(String page) {
		// The range shown, such as "2 - 3" for a spread or "1" for a single page at an end.
		Matcher m = Pattern.compile("<b id=\"fromto\">([^<]*)</b>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void doublePagesMoveBySpreadsAndKeepTheStatus() throws IOException {
		WebSession s = app.open("selectorder:A1002");
		// An image button sends its .x and .y fields, and the number in the name is the start
		// page.
		String page = s.post("dradanix", "startdoublepages2.x", "4", "startdoublepages2.y", "4");
		// Spreads pair an even page with the next odd one (1, 2 - 3, 4 - 5, 6), so the missing
		// pages 3 and 4 still hold their places in the range.
		assertEquals("2 - 3", fromto(page));
		assertTrue(page, page.contains("katalog_002.pdf[2]"));
		page = s.post("doublepages", "scroll-forward", ">");
		assertEquals("4 - 5", fromto(page));
		assertTrue(page.contains("katalog_005.pdf[5]"));
		assertEquals("2 - 3", fromto(s.post("doublepages", "scroll-backward", "<")));
		assertEquals("1", fromto(s.post("doublepages", "scroll-start", "|<")));
		assertEquals("6", fromto(s.post("doublepages", "scroll-end", ">|")));
		// Forward from the last spread, 6, stays on 6, and backward from 6 gives 4 - 5.
		assertEquals("6", fromto(s.post("doublepages", "scroll-forward", ">")));
		assertEquals("4 - 5", fromto(s.post("doublepages", "scroll-backward", "<")));

		// page 5 (unchecked) becomes okay, sent when moving on; the order read again has it
		assertEquals("6", fromto(s.post("doublepages", "item0", "1", "scroll-forward", ">")));
		// Back returns to the item list, which the anchor marks.
		page = s.post("doublepages", "back", "Back");
		assertTrue(page.contains("id=\"anchor-for-itemlist\""));
		// A new open reads A1002 again, so the option selected on spread 4 - 5 reflects the status
		// stored by the earlier move.
		s = app.open("selectorder:A1002");
		page = s.post("dradanix", "startdoublepages5.x", "1", "startdoublepages5.y", "1");
		assertEquals("4 - 5", fromto(page));
		assertTrue(page, Pattern.compile("<OPTION[^>]*selected[^>]*value=\"1\"", Pattern.CASE_INSENSITIVE).matcher(page).find());
	}

	/** the view-only user sees the spread's status as text, and a status sent anyway is not taken */
	@Test
	public void doublePagesViewOnly() throws IOException {
		WebSession s = new WebSession(app.base);
		s.login("kunde", "kunde");
		s.post("dradanix", "selectorder:A1002:localhost", "x");
		String page = s.post("dradanix", "startdoublepages2.x", "4", "startdoublepages2.y", "4");
		// For kunde the spread shows a status-menu DIV but no SELECT.
		assertTrue(page, page.contains("<DIV class=\"status-menu\">") && !page.contains("<SELECT"));
		// item0=2 is posted as if a menu existed; the history read afterwards has no entry by
		// kunde.
		s.post("doublepages", "item0", "2", "scroll-forward", ">");
		s.post("doublepages", "back", "Back");
		String history = s.post("dradanix", "xmlhttp", "action", "value", "history");
		assertFalse(history, history.contains("by kunde"));
	}

	/** logging out from the double-page view ends the session */
	@Test
	public void doublePagesLogOut() throws IOException {
		WebSession s = app.open("selectorder:A1002");
		String page = s.post("dradanix", "startdoublepages2.x", "4", "startdoublepages2.y", "4");
		// The logout field is on the double-page view itself, so logout is posted to the
		// doublepages servlet.
		assertTrue(page, page.contains("name=\"menu-selected-logout\""));
		page = s.post("doublepages", "menu-selected-logout", "x");
		assertTrue(page, page.contains("name=\"password\""));
	}

	@Test
	public void pageFlipListsEveryPageWithBlanksForTheGaps() throws IOException {
		WebSession s = app.open("selectorder:A1002");
		// The pool directory is taken from the first image source of the order page; the page-flip
		// files are written there.
		Matcher pool = Pattern.compile("src=\"(pools/[^/]+/)").matcher(s.text());
		assertTrue(pool.find());
		// The list is sorted Z to A first; the flip still orders its pages by number, and the list
		// keeps its own sort.
		s.post("dradanix", "xmlhttp", "action", "value", "sortby_nameza");
		String page = s.get("dradanix?pageflip");
		assertEquals(200, s.status);
		List<String> files = new ArrayList<String>();
		Matcher m = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		while (m.find()) files.add(m.group(1));
		// The PageFile entries of pagedata35.xml must match the flip page's img sources one for
		// one.
		String xml = s.get(pool.group(1) + "pagedata35.xml");
		List<String> pageData = new ArrayList<String>();
		m = Pattern.compile("<PageData PageFile=\"([^\"]+)\"").matcher(xml);
		while (m.find()) pageData.add(m.group(1));
		assertEquals(files, pageData);
		// Six entries: pages 1 and 2, two blanks for the missing 3 and 4, then 5 and 6.
		assertEquals(xml, 6, pageData.size());
		assertEquals(Arrays.asList("blankPage.png", "blankPage.png"), pageData.subList(2, 4));
		assertTrue(xml, xml.trim().endsWith("</PageflipDataSet>") && xml.contains("PagerText=\"Page\""));
		// Every listed file, the blank page included, is served from the pool as PNG.
		for (String f : files) {
			s.get(pool.group(1) + f);
			assertEquals(f, "image/png", s.contentType);
		}
		String list = s.get("dradanix");	// the order's own list keeps its sort
		// Sorted Z to A, katalog_006.pdf comes before katalog_001.pdf.
		assertTrue(list.indexOf("katalog_006.pdf") < list.indexOf("katalog_001.pdf"));
	}

	@Test
	public void manualsOfTheUsersLanguageOnly() throws IOException {
		WebSession s = app.open("selectorder:A1002");
		// Before any language is chosen, the page lists only the English titles.
		String page = s.get("manuals.jsp");
		assertTrue(page, page.contains(">Getting Started</a>") && page.contains(">Workflows</a>"));
		assertFalse(page.contains("Erste Schritte"));
		// The first manual link is followed and its heading checked.
		Matcher m = Pattern.compile("href=\"(customer-manuals/[^\"]+)\"").matcher(page);
		assertTrue(m.find());
		assertTrue(s.get(m.group(1)).contains("<h1>Getting Started</h1>"));
		// Posting lang_German switches the session language, and the same page then lists only
		// German titles.
		s.post("dradanix", "lang_German", "Deutsch");
		page = s.get("manuals.jsp");
		assertTrue(page, page.contains(">Erste Schritte</a>"));
		assertFalse(page.contains("Getting Started"));
	}
}
