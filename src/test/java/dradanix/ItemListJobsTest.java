package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lists.ANpageList;

import objects.ANitemObject;
import objects.ANpageObject;

import org.junit.ClassRule;
import org.junit.Test;

import viewer.ANitemListView;
import viewer.ANlistPager;

/**
 * The jobs of an open topic's item list (JOBS.md J4 to J11) as the topic page sends them: the
 * dradanix_xmlhttp requests and the forms of the start servlet, the display pages and the upload,
 * through the web application (WebSession.App) against the ANserver stand-in. Each test opens
 * its own topic, so the states it changes touch no other test. The list view (ANitemListView,
 * J3) is also tried alone, on lists that the stand-in does not hold.
 */
public class ItemListJobsTest {

	/**
	 * A separate web application directory from the other test classes, so changed states do not
	 * cross classes.
	 */
	@ClassRule
	public static WebSession.App app = new WebSession.App("test-webapp-itemlist");

	private static String xhr(WebSession s, String kind, String value) throws IOException {
		// The form field xmlhttp carries the request kind, and the field value carries its
		// argument.
		return s.post("dradanix", "xmlhttp", kind, "value", value);
	}

	/** the item names of a list, in its order */
	private static List<String> names(String html) {
		List<String> names = new ArrayList<String>();
		// Each item's copypage field holds its name. The pattern relies on name coming before
		// value.
		for (Matcher m = Pattern.compile("name=\"copypage\\d+\" value=\"([^\"]*)\"").matcher(html); m.find();)
			names.add(m.group(1));
		return names;
	}

	/** the status selected in the menu of item count */
	private static String state(String html, int count) {
		// (?s) lets .*? cross lines to the first selected option after the item's menu. The two
		// spaces are matched as written.
		Matcher m = Pattern.compile("(?s)name=\"item" + count + "\".*?selected  value=\"(\\d+)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	@Test
	public void sortAndFilter() throws IOException {
		WebSession s = app.open("selectworkflow:WF-Anzeigen");
		assertEquals(Arrays.asList("anzeige_schulz.pdf", "anzeige_meier.pdf", "anzeige_becker.pdf"),
		             names(xhr(s, "action", "sortby_nameza")));
		assertEquals(Arrays.asList("anzeige_becker.pdf", "anzeige_meier.pdf", "anzeige_schulz.pdf"),
		             names(xhr(s, "action", "tablesort_items-sortByName")));
		// dispstate_id1 keeps only status 1: 1 item shown of 3. A reread keeps the filter.
		String answer = xhr(s, "action", "dispstate_id1");
		assertEquals(Arrays.asList("anzeige_schulz.pdf"), names(answer));
		assertTrue(answer, answer.contains("Items: 1 / 3"));
		assertTrue(xhr(s, "action", "reread").contains("Items: 1 / 3"));
		assertEquals(3, names(xhr(s, "action", "dispstate_all")).size());
	}

	@Test
	public void statesSetAndSentAreKept() throws IOException {
		WebSession s = app.open("selectorder:A1001");
		assertTrue(xhr(s, "selectitem", "0").contains("checked=\"checked\""));
		assertEquals("1", state(xhr(s, "action", "setstate_id1"), 0));
		String answer = xhr(s, "selectoptiononchange", "item1=2");
		// A change in the menu is not sent yet. The ### answer asks the page to send it in the
		// background.
		assertTrue(answer, answer.startsWith("###") && answer.contains("###sendstate?background:"));
		answer = xhr(s, "action", "sendstate");
		assertFalse(answer, answer.contains("###sendstate?"));
		// A new session reads the order from the server, so both states must have been sent.
		String page = app.open("selectorder:A1001").get("dradanix");
		assertEquals("1", state(page, 0));
		assertEquals("2", state(page, 1));
	}

	@Test
	public void treeNodeListsItsFiles() throws IOException {
		WebSession s = app.open("selecttreefolder:Archiv");
		for (String id : new String[] {"reread", "sendstate"}) {	// the root has no files
			xhr(s, "action", id);
			assertEquals(id, 200, s.status);
		}
		// The node id carries a suffix after ':'. It is taken from the page rather than built.
		Matcher node = Pattern.compile("<li id=\"(Archiv/2024/April:[^\"]*)\"").matcher(s.get("dradanix"));
		assertTrue(node.find());
		String answer = xhr(s, "action", "selecttreenode:" + node.group(1));
		List<String> files = names(answer);
		Collections.sort(files);
		assertEquals(Arrays.asList("april_rueckseite.pdf", "april_titel.pdf"), files);
		assertTrue(answer, answer.contains("nodeselected=\"nodeselected\""));
		answer = xhr(s, "action", "reread");
		assertTrue(answer, answer.startsWith("###"));
		// the server cannot copy the overview images into the pool: the files stay listed
		Matcher pool = Pattern.compile("src=\"(pools/[^/]+)/").matcher(answer);
		assertTrue(pool.find());
		// Replacing the pool folder with a plain file makes the copy fail; the two files must
		// still be listed.
		File dir = new File("target/test-webapp-itemlist", pool.group(1));
		assertTrue(dir.renameTo(new File(dir.getPath() + "-gone")) && dir.createNewFile());
		answer = xhr(s, "action", "reread");
		assertEquals(200, s.status);
		assertEquals(2, names(answer).size());
		assertTrue(xhr(s, "action", "expandtreenode:Archiv/2024:localhost").contains("class=\"liOpen\" id=\"Archiv/2024:"));
	}

	/** double pages as text: a row per spread with its pages' PDF link and status menu; its check box answers for itself */
	@Test
	public void doublePagesAsText() throws IOException {
		WebSession s = app.open("selectorder:A1001");
		// The text answer is taken while double pages are on. Single pages are set back right
		// after.
		xhr(s, "action", "listtypedoublepages");
		String answer = xhr(s, "action", "listtypetext");
		xhr(s, "action", "listtypesinglepages");
		// The row for spread 2+3: its check box and its status menu must carry the same item
		// number.
		Matcher m = Pattern.compile("(?s)<TR id=\"2\\+3\".*?name=\"sel_item(\\d+)\".*?\\[ Page 2\\+3 \\]</a>.*?<SELECT[^>]*name=\"item(\\d+)\"").matcher(answer);
		assertTrue(answer, m.find());
		assertEquals(m.group(1), m.group(2));
		xhr(s, "action", "listtypedoublepages");
		answer = xhr(s, "selectdouble", m.group(1));
		xhr(s, "action", "listtypesinglepages");
		// Exactly one ###sel_item part: the double page's check box answers only for itself.
		assertEquals(answer, 1, answer.split("###sel_item").length - 1);
		assertTrue(answer, answer.contains("###sel_item" + m.group(1) + ":"));
	}

	@Test
	public void actionShowsInTheHistory() throws IOException {
		WebSession s = app.open("selecttreefolder:Archiv");
		assertEquals(2, names(xhr(s, "action", "selecttreenode:Archiv/Logos:localhost")).size());
		xhr(s, "selectitem", "0");
		assertEquals(1, names(xhr(s, "action", "action_delete")).size());
		String history = xhr(s, "action", "history");
		assertTrue(history, history.contains("Action Delete done by demo"));
	}

	@Test
	public void historyPages() throws IOException {
		WebSession s = app.open("selectorder:A1003");
		for (int i = 0; i < 11; i++) {	// 2 items, 11 changes each: 22 entries, 2 pages of 20
			xhr(s, "action", "selectall");
			xhr(s, "action", "setstate_id" + (i % 2 == 0 ? 2 : 1));
		}
		// History opens at its last page: entries 21 to 22 of 22.
		assertTrue(xhr(s, "action", "history").contains(" 21 - 22 / 22 "));
		assertTrue(xhr(s, "action", "history-start").contains(" 1 - 20 / 22 "));
		assertTrue(s.post("dradanix", "history-forward", ">").contains(" 21 - 22 / 22 "));
		assertTrue(s.post("dradanix", "history-backward", "<").contains(" 1 - 20 / 22 "));
	}

	@Test
	public void bookletAndPagePdfsAndItemError() throws IOException {
		WebSession s = app.open("selectbooklet:A1001");
		String page = s.get("dradanix");
		// "????" would mean characters the page could not encode.
		assertTrue(page.contains("displaybookletPDF.jsp?formcount=1") && !page.contains("????"));
		for (String pdf : new String[] {"displaybookletPDF.jsp?formcount=1", "displayPDF.jsp?pgcount=0"}) {
			s.get(pdf);
			assertEquals(pdf, "application/pdf", s.contentType);
			assertEquals("%PDF", new String(s.body, 0, 4, StandardCharsets.ISO_8859_1));
		}
		s.post("dradanix", "selectorder:A1002:localhost", "x");
		// In A1002 (pages 1, 2, 5, 6), pgcount=2 is the third page, page 5, which is
		// katalog_005.pdf.
		String error = s.get("displayPDF.jsp?pgcount=2");
		assertTrue(error, error.contains("katalog_005.pdf: Font \"Frutiger\" is not embedded."));
		Matcher log = Pattern.compile("href=\"(pools/[^\"]*\\.log)\"").matcher(error);
		assertTrue(log.find());
		assertTrue(s.get(log.group(1)).contains("Frutiger"));
	}

	@Test
	public void uploadedFileBecomesAnItem() throws IOException {
		WebSession s = app.open("selectorder:A1002");
		String b = "----itemlist";
		// Multipart body built by hand. The CRLFs and the leading "--" on each boundary are
		// required.
		String page = s.send("filesupload", "multipart/form-data; boundary=" + b, ("--" + b + "\r\n"
			+ "Content-Disposition: form-data; name=\"file\"; filename=\"neu.pdf\"\r\n"
			+ "Content-Type: application/pdf\r\n\r\n%PDF-1.4 neu\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(page, page.contains("name=\"uploadedfile\" value=\"neu.pdf\""));
		// The upload alone adds no item. Only informfiles puts the file into the list.
		assertFalse(names(s.get("dradanix")).contains("neu.pdf"));
		page = s.post("filesupload", "uploadedfile", "neu.pdf", "informfiles", "x");
		assertTrue(page, names(page).contains("neu.pdf"));
		// a name with markup is shown as text
		page = s.send("filesupload", "multipart/form-data; boundary=x", ("--x\r\nContent-Disposition: form-data;"
			+ " name=\"file\"; filename=\"<b>fett.pdf\"\r\n\r\n%PDF-1.4\r\n--x--\r\n").getBytes(StandardCharsets.UTF_8));
		// The markup is escaped in both the value and the text. The 8-byte body shows as 1 KB.
		assertTrue(page, page.contains("value=\"&lt;b&gt;fett.pdf\">&lt;b&gt;fett.pdf (1 KB)"));
	}

	/** the list view of an order (topic type 0) or workflow (1) with two pages without cache files */
	private static ANitemListView view(int type, ANpageList list) {
		for (int i = 1; i <= 2; i++) {
			// PAGE_NOT_EXIST: the pages have no cache files, so the view is built without reading
			// any.
			ANpageObject p = new ANpageObject("dir", "A1", "" + i, "p" + i + ".pdf", new ANpageStatus(0),
				ANitemObject.PAGE_NOT_EXIST, i);
			p.setPageNum(i);
			list.add(p);
		}
		ANitemListView v = new ANitemListView(new Userdata(), list, null, false, false);
		v.setTopicType(type);
		return v;
	}

	private static int cells(String html) {
		return html.split("<TD").length - 1;
	}

	/** the paged text table: a variant's row and a row refreshed alone have the head's cells */
	@Test
	public void pagedTextRowsFitTheHead() {
		ANpageList list = new ANpageList(1);
		ANitemListView v = view(0, list);
		((ANitemObject) list.get(1)).setEdition(3);	// a variant
		v.setAsText(-1);
		String html = v.getHtml(null, list, new ANlistPager(2, 1, -1));
		int head = cells(html.substring(html.indexOf("<THEAD>"), html.indexOf("</THEAD>")));
		String variant = html.substring(html.indexOf("<TR id=\"2\""));
		assertEquals(variant, head, cells(variant.substring(0, variant.indexOf("</TR>"))));
		// innerHtmlItem is the single row sent when one item is refreshed. It must match the head
		// too.
		assertEquals(head, cells(v.innerHtmlItem(list, (ANitemObject) list.get(0))));
	}

	/** icon grid: an empty place in the list */
	@Test
	public void iconGridWithAGap() {
		ANpageList list = new ANpageList(1);
		ANitemListView v = view(1, list);
		// A null entry stands for an empty place and is drawn as an empty cell.
		list.add(null);
		v.setAsIcon(-1, 5);
		assertTrue(v.getHtml(null, list, new ANlistPager(3, 5, -1)).contains("<TD>&nbsp;</TD>"));
	}
}
