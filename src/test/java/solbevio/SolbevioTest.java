package solbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dradanix.WebSession;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The soft-proof viewer's servlets (solbevio.jsp) through the web application
 * (WebSession.App) and the ANserver stand-in, with the order A1003 (display mode 1) open;
 * its items have the counts 0 and 1.
 */
public class SolbevioTest {

	@ClassRule
	public static WebSession.App app = new WebSession.App("test-webapp-solbevio");

	/** a new session of demo (English) with A1003 open */
	private static WebSession openA1003() throws IOException {
		WebSession s = app.open("selectorder:A1003");
		// Sorts by page number so that the neighbour ids in the answers below come in page order.
		s.post("dradanix", "xmlhttp", "action", "value", "sortby_pgnumup");	// items in page order
		return s;
	}

	/** the value of 'key' : 'value' (or "key": value) in a servlet's answer */
	private static String value(String answer, String key) {
		// Matches the key in ' or " quotes, a colon, an optional opening ', then captures up to
		// the next ', comma, } or whitespace: "'itemId' : '0'," gives 0 and "\"R\": 12}" gives 12.
		// A missing key fails the test, with the answer as the message.
		Matcher m = Pattern.compile("['\"]" + key + "['\"]\\s*:\\s*'?([^',}\\s]*)").matcher(answer);
		assertTrue(key + " in " + answer, m.find());
		return m.group(1);
	}

	/** the 'quoted' elements of an answer ['a','b',...] */
	private static List<String> list(String answer) {
		List<String> l = new ArrayList<String>();
		// Collects each single-quoted run in order: "['1','a.icc']" gives [1, a.icc]. Double
		// quotes don't end a match.
		for (Matcher m = Pattern.compile("'([^']*)'").matcher(answer); m.find();) l.add(m.group(1));
		return l;
	}

	private static BufferedImage image(WebSession s, String src) throws IOException {
		s.get(src);
		// Checks the status first, because ImageIO.read gives null for bytes it cannot decode.
		assertEquals(src, 200, s.status);
		return ImageIO.read(new ByteArrayInputStream(s.body));
	}

	@Test
	public void imagesNeighboursAndChannels() throws IOException {
		WebSession s = openA1003();
		// Item 0 with expected=0 returns item 0 itself, whose previous id is -1 because it is
		// first.
		String a = s.get("solbevio/GetAnotherImageServlet?topic=A1003&item=0&expected=0&image=next");
		assertEquals(a, "0", value(a, "itemId"));
		assertEquals("-1", value(a, "prevItemId"));
		assertEquals("1", value(a, "nextItemId"));
		// Passing nextItemId as expected moves to item 1, the last one, so its next id is -1.
		a = s.get("solbevio/GetAnotherImageServlet?topic=A1003&item=0&expected=" + value(a, "nextItemId") + "&image=next");
		assertEquals(a, "1", value(a, "itemId"));
		assertEquals("0", value(a, "prevItemId"));
		assertEquals("-1", value(a, "nextItemId"));
		assertEquals("4", value(a, "imageChannels"));
		// The page's data-pool attribute is the folder prefix of the display image's file name.
		Matcher pool = Pattern.compile("data-pool=\"([^\"]*)\"").matcher(s.get("solbevio.jsp?item=0"));
		assertTrue(pool.find());
		String src = pool.group(1) + value(a, "imgSrcName");
		BufferedImage page = ImageIO.read(new File("stubs/anserver-data/A1003/2-hires.png"));
		assertEquals(page.getRGB(20, 20), image(s, src).getRGB(20, 20));
		// all channels off: white
		assertEquals(4, list(s.get("solbevio/RequestColorsServlet?topic=A1003&item=1&mask=0")).size());
		assertEquals(0xffffffff, image(s, src).getRGB(20, 20));
	}

	@Test
	public void pixelColour() throws IOException {
		WebSession s = openA1003();
		String a = s.get("solbevio/GetPixelColorServlet?topic=A1003&item=0&posx=20&posy=30&radius=2&width=256&chans=4");
		int rgb = ImageIO.read(new File("stubs/anserver-data/A1003/1-hires.png")).getRGB(20, 30);
		assertEquals(a, String.valueOf(rgb >> 16 & 255), value(a, "R"));
		assertEquals(String.valueOf(rgb >> 8 & 255), value(a, "G"));
		assertEquals(String.valueOf(rgb & 255), value(a, "B"));
	}

	@Test
	public void stateAndAnnotationsKeptByServer() throws IOException {
		WebSession s = openA1003();
		// The answer echoes the new state.
		String a = s.get("solbevio/ChangeStateServlet?topic=A1003&item=1&newState=2");
		assertEquals(a, "2", value(a, "imageState"));
		// The non-ASCII character checks that the annotation passes through as UTF-8; a successful
		// upload answers with an empty body.
		String anno = "[{\"x\":12,\"y\":34,\"text\":\"Bitte pr\u00fcfen\"}]";
		assertEquals("", s.send("solbevio/UploadAnServlet?topic=A1003&item=0", "text/plain;charset=UTF-8",
			anno.getBytes(StandardCharsets.UTF_8)));
		// another session reads both from the server; only the page with annotations shows them open
		s = openA1003();
		a = s.get("solbevio/GetAnotherImageServlet?topic=A1003&item=1&expected=1&image=next");
		assertEquals(a, "2", value(a, "imageStatus"));
		a = s.get("solbevio/GetAnotherImageServlet?topic=A1003&item=0&expected=0&image=next");
		assertTrue(a, a.contains("'annotations' : " + anno + ","));
		// Splitting gives 2 parts when the icon appears exactly once, that is only for item 0.
		assertEquals(2, s.get("dradanix").split("items_att.png").length);
	}

	private static String uploadIcc(WebSession s, String name, byte[] data) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Builds a multipart body by hand with the boundary XyZ: a lastProfile field holding the
		// name, then the file part named profile; the closing --XyZ-- ends it.
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"lastProfile\"\r\n\r\n" + name
			+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"profile\"; filename=\"" + name
			+ "\"\r\nContent-Type: application/vnd.iccprofile\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return s.send("solbevio/UploadICCServlet", "multipart/form-data; boundary=XyZ", body.toByteArray());
	}

	@Test
	public void iccProfileAndBrokenOne() throws IOException {
		WebSession s = openA1003();
		assertEquals("", uploadIcc(s, "sRGB.icc", ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
		List<String> poll = list(s.get("solbevio/PollServlet?icctimestamp=0"));
		assertEquals(poll.toString(), "sRGB.icc", poll.get(1));
		assertEquals("", poll.get(2));
		assertEquals("sRGB.icc", poll.get(3));
		s.get("solbevio/GetAnotherImageServlet?topic=A1003&item=0&expected=0&image=next");
		assertEquals("sRGB.icc", list(s.get("solbevio/RequestColorsServlet?topic=A1003&item=0&mask=65535")).get(1));

		uploadIcc(s, "broken.icc", "no profile".getBytes(StandardCharsets.UTF_8));
		// The first element of the previous poll is sent back as the timestamp.
		List<String> broken = list(s.get("solbevio/PollServlet?icctimestamp=" + poll.get(0)));
		assertEquals(broken.toString(), "broken.icc", broken.get(1));
		assertTrue(broken.get(2), broken.get(2).contains("not an ICC profile"));
		// An empty name with no data gives the servlet's own message.
		assertEquals("No file selected.", uploadIcc(s, "", new byte[0]));
	}

	/** an answer is sent in UTF-8 also where the output stream is the plain ServletOutputStream */
	@Test
	public void answerInUtf8() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Collects whatever sendResult writes.
		ServletOutputStream os = new ServletOutputStream() {
			public void write(int b) { bytes.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) {}
		};
		// The proxy answers getOutputStream with os and every other call with null; a call that
		// returns a primitive would throw NullPointerException, so sendResult may only use calls
		// that return objects or nothing.
		HttpServletResponse r = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getOutputStream") ? os : null);
		// Ć (U+0106) is outside ISO-8859-1, so the round trip holds only if the bytes are UTF-8.
		new PollServlet().sendResult(r, "['1','Profil \u0106.icc']");
		assertEquals("['1','Profil \u0106.icc']", new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}
}
