/*
 * Runs the start servlet end to end through WebSession against the application started once by the
 * class rule. The web tests cover login, blocking after wrong tries, password change and logout,
 * and the order list with the images an opened order links. Expected texts are looked up in the
 * English LanguageBundle, not written as fixed strings. The remaining tests call the version,
 * topic list and language helpers directly. The password test changes demo's password on the
 * shared server and sets it back at its end.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.LanguageBundle;
import base.LanguageBundleObject;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lists.ANorderList;
import lists.ANtopicList;

import objects.ANorderObject;
import objects.ANtopicObject;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The start servlet through the web application as web.xml joins it (embedded Jetty on a copy of
 * src/main/webapp), against the ANserver stand-in on a free port.
 */
public class DradanixServletTest {

	/**
	 * A single application under test-webapp serves all tests; app.base is where each WebSession
	 * starts.
	 */
	@ClassRule
	public static WebSession.App app = new WebSession.App("test-webapp");

	private static String msg(String id) {
		// An empty message would make every contains check pass, so it is rejected here.
		String m = LanguageBundle.getMsg("English", "DradanixServlet", id);
		assertFalse(m.isEmpty());
		return m;
	}

	@Test
	public void loginWrongThenRight() throws IOException {
		WebSession s = new WebSession(app.base);
		assertTrue(s.get("index.jsp").contains("name=\"password\""));
		String page = s.login("demo", "wrong");
		assertTrue(page, page.contains(msg("wrongPassword")));
		// selectorder: occurs only in the order list, so its absence shows that no login happened.
		assertFalse(page.contains("selectorder:"));
		page = s.login("demo", "demo");
		assertTrue(page, page.contains("selectorder:A1001"));
		assertTrue(page.contains(msg("logout")));
	}

	/** the version number of the keyword string, a branch revision (1.164.2.2) by its first number */
	@Test
	public void versionAsFloat() {
		// Compared within 0.0001 because a float cannot hold 2.164 exactly.
		assertEquals(2.164f, VersionNum.getAsFloat(), 0.0001f);
	}

	@Test
	public void blockedAfterThreeWrongTries() throws IOException {
		WebSession s = new WebSession(app.base);
		assertTrue(s.login("kunde", "x1").contains(msg("wrongPassword")));
		assertTrue(s.login("kunde", "x2").contains(msg("wrongPassword")));
		// The third wrong try already answers with the blocked message, and from then on even the
		// right password is refused.
		assertTrue(s.login("kunde", "x3").contains(msg("blocked")));
		String page = s.login("kunde", "kunde");
		assertTrue(page, page.contains(msg("blocked")));
		assertFalse(page.contains("selectorder:"));
	}

	@Test
	public void changePasswordAndLogOut() throws IOException {
		WebSession s = new WebSession(app.base);
		s.login("demo", "demo");
		// The post takes name and value pairs; changepassword names the button pressed.
		String page = s.post("dradanix", "oldpassword", "demo", "newpassword", "neu", "changepassword", "x");
		assertTrue(page, page.contains(msg("passwordChanged")));
		page = s.post("dradanix", "logout", "x");
		assertTrue(page, page.contains("name=\"password\""));
		assertFalse(page.contains("selectorder:"));
		WebSession t = new WebSession(app.base);
		// A fresh session shows the change reached the server: the old password fails and the new
		// one opens the list.
		assertTrue(t.login("demo", "demo").contains(msg("wrongPassword")));
		assertTrue(t.login("demo", "neu").contains("selectorder:A1001"));
		// Sets the password back so that later logins as demo with demo still work.
		t.post("dradanix", "oldpassword", "neu", "newpassword", "demo", "changepassword", "x");
	}

	@Test
	public void orderListOpenOrderAndItsImages() throws IOException {
		WebSession demo = new WebSession(app.base);
		demo.login("demo", "demo");
		String lists = demo.get("dradanix");
		for (String order : new String[] {"A1001", "A1002", "A1003"})
			assertTrue(lists, lists.contains("name=\"selectorder:" + order + ":"));
		assertTrue(lists.contains("name=\"selectworkflow:WF-Anzeigen:"));

		// The select field's name goes on after the order name, so it is read from the page rather
		// than built.
		Matcher order = Pattern.compile("name=\"(selectorder:A1001:[^\"]*)\"").matcher(lists);
		assertTrue(order.find());
		String page = demo.post("dradanix", order.group(1), "A1001");
		assertTrue(page, page.contains("id=\"anchor-for-itemlist\""));
		Matcher m = Pattern.compile("src=\"(pools/[^\"]+)\"").matcher(page);
		int images = 0;
		// Every image under pools/ on the order page is fetched; four are expected, one per page
		// of A1001.
		while (m.find()) {
			demo.get(m.group(1));
			assertEquals(m.group(1), 200, demo.status);
			assertEquals("image/png", demo.contentType);
			// 0x89 followed by P are the first two bytes of the PNG signature.
			assertEquals((byte) 0x89, demo.body[0]);
			assertEquals('P', demo.body[1]);
			images++;
		}
		assertEquals(4, images);
	}

	@Test
	public void topicListsSortWithoutCompanyEachByItsOwnNameMode() {
		ANorderList a = new ANorderList();
		// A2 has a company and A1 has null; sorting by company puts the order without a company
		// first.
		a.add(new ANorderObject("srv", "A2", "Eins", 0, null, null, false, "Verlag", true));
		a.add(new ANorderObject("srv", "A1", "Zwei", 0, null, null, false, null, true));
		a.setSortBy(ANtopicList.SORTBYCOMPANY_A_Z);
		assertEquals("A1", ((ANtopicObject) a.get(0)).getName());
		// a uses DESCRIPTION and another list SHORTNAME; sorting a by name then compares Eins and
		// Zwei, so A2 comes first, showing each list keeps its own mode.
		a.setDispNameMode("DESCRIPTION");
		new ANorderList().setDispNameMode("SHORTNAME");
		a.setSortBy(ANtopicList.SORTBYNAME_A_Z);
		assertEquals("A2", ((ANtopicObject) a.get(0)).getName());
		// The server name is what follows the colon in a unique id; without a colon it is empty.
		assertEquals("srv", ANtopicObject.getServerNameFromUniqueID("A1:srv"));
		assertEquals("", ANtopicObject.getServerNameFromUniqueID("A1"));
	}

	@Test
	public void languageObjectLoadsOnFirstUseAndFormatsInItsLanguage() {
		LanguageBundleObject en = new LanguageBundleObject("English");
		assertEquals("Log out", en.getMsg("DradanixServlet", "logout"));
		en.activateLanguage("English", null, new Vector());
		// After activation, getDate(0) must equal the JDK's medium date for the epoch in the
		// object's locale.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, en.getLocale()).format(new Date(0)), en.getDate(0));
		// A language name maps to a locale with a country: Italian gives Locale.ITALY.
		assertEquals(Locale.ITALY, LanguageBundleObject.constructLocale("Italian"));
	}
}
