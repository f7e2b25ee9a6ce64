package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anserver.ANserverStandIn;

import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start servlet through the web application as web.xml joins it (embedded Jetty on a copy of
 * src/main/webapp), against the ANserver stand-in on a free port.
 */
public class DradanixServletTest {

	private static ANserverStandIn anserver;
	private static Server jetty;
	private static String base;
	/** logged in as demo, with English */
	private static WebSession demo;

	@BeforeClass
	public static void start() throws Exception {
		anserver = new ANserverStandIn(new File("stubs/anserver-data"), 0);
		anserver.start();
		jetty = WebSession.startApp("test-webapp", anserver.getPort());
		base = WebSession.base(jetty);

		demo = new WebSession(base);
		demo.post("dradanix", "user", "demo", "password", "demo", "lang", "English", "login", "Log in");
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		anserver.stop();
	}

	private static String msg(String id) {
		String m = LanguageBundle.getMsg("English", "DradanixServlet", id);
		assertFalse(m.isEmpty());
		return m;
	}

	private static String login(WebSession s, String user, String password) throws IOException {
		return s.post("dradanix", "user", user, "password", password, "lang", "English", "login", "Log in");
	}

	@Test
	public void loginWrongThenRight() throws IOException {
		WebSession s = new WebSession(base);
		assertTrue(s.get("index.jsp").contains("name=\"password\""));
		String page = login(s, "demo", "wrong");
		assertTrue(page, page.contains(msg("wrongPassword")));
		assertFalse(page.contains("selectorder:"));
		page = login(s, "demo", "demo");
		assertTrue(page, page.contains("selectorder:A1001"));
		assertTrue(page.contains(msg("logout")));
	}

	@Test
	public void blockedAfterThreeWrongTries() throws IOException {
		WebSession s = new WebSession(base);
		assertTrue(login(s, "kunde", "x1").contains(msg("wrongPassword")));
		assertTrue(login(s, "kunde", "x2").contains(msg("wrongPassword")));
		assertTrue(login(s, "kunde", "x3").contains(msg("blocked")));
		String page = login(s, "kunde", "kunde");
		assertTrue(page, page.contains(msg("blocked")));
		assertFalse(page.contains("selectorder:"));
	}

	@Test
	public void orderListOpenOrderAndItsImages() throws IOException {
		String lists = demo.get("dradanix");
		for (String order : new String[] {"A1001", "A1002", "A1003"})
			assertTrue(lists, lists.contains("name=\"selectorder:" + order + ":"));
		assertTrue(lists.contains("name=\"selectworkflow:WF-Anzeigen:"));

		Matcher order = Pattern.compile("name=\"(selectorder:A1001:[^\"]*)\"").matcher(lists);
		assertTrue(order.find());
		String page = demo.post("dradanix", order.group(1), "A1001");
		assertTrue(page, page.contains("id=\"anchor-for-itemlist\""));
		Matcher m = Pattern.compile("src=\"(pools/[^\"]+)\"").matcher(page);
		int images = 0;
		while (m.find()) {
			demo.get(m.group(1));
			assertEquals(m.group(1), 200, demo.status);
			assertEquals("image/png", demo.contentType);
			assertEquals((byte) 0x89, demo.body[0]);
			assertEquals('P', demo.body[1]);
			images++;
		}
		assertEquals(4, images);
	}
}
