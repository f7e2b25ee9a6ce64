package dradanix;

import static org.junit.Assert.assertTrue;

import anserver.ANserverStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * A browser's session with the web application for the tests: plain HTTP with the session
 * cookie, redirects followed by GET.
 */
public class WebSession {

	private final String base;
	/**
	 * name=value of the last Set-Cookie seen. It is sent with every later request of this session.
	 */
	private String cookie = null;

	/**
	 * status, contentType and body describe the last response. After a redirect, that is the page
	 * the redirect led to.
	 */
	public int status;
	public String contentType;
	public byte[] body;

	public WebSession(String base) {
		this.base = base;
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** GET of an address relative to the application root */
	public String get(String path) throws IOException {
		return send(path, null, null);
	}

	/** POST of a form: name, value, name, value, ... */
	public String post(String path, String... form) throws IOException {
		StringBuilder s = new StringBuilder();
		// The arguments are pairs of name and value. An odd count throws
		// ArrayIndexOutOfBoundsException at form[i+1]. URLEncoder turns a space into '+', so "Log
		// in" is sent as Log+in.
		for (int i = 0; i < form.length; i += 2)
			s.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
			 .append('=').append(URLEncoder.encode(form[i+1], "UTF-8"));
		return send(path, "application/x-www-form-urlencoded", s.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** POST of a body of the given type (GET if data is null) */
	public String send(String path, String type, byte[] data) throws IOException {
		// path is resolved against base, not against the previous request, so a relative Location
		// also counts from the application root.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(base), path).openConnection();
		// Redirects are followed below by hand, so a cookie set on the redirect response goes with
		// the next request.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (data != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(data);
			}
		}
		status = c.getResponseCode();
		contentType = c.getContentType();
		String setCookie = c.getHeaderField("Set-Cookie");
		// Only the part before the first ';' is kept: name=value without Path or other attributes.
		if (setCookie != null) cookie = setCookie.split(";")[0];
		// From 400 on, the body is on the error stream, which can be null; hence the check below.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
			}
			body = b.toByteArray();
		}
		// Only 302 and 303 are followed, always as GET. The redirect's own status and body are
		// overwritten by the next response.
		if (status == 302 || status == 303)
			return send(c.getHeaderField("Location"), null, null);
		return text();
	}

	/** logs in with English: the page that comes back */
	public String login(String user, String password) throws IOException {
		return post("dradanix", "user", user, "password", password, "lang", "English", "login", "Log in");
	}

	/**
	 * Starts the web application as web.xml joins it: embedded Jetty on a free port with a copy of
	 * src/main/webapp in target/&lt;folder&gt; (the application writes its pools and temp folder into
	 * its own folder, so not into src/), talking to the ANserver on anserverPort. base(server) is
	 * its address.
	 */
	public static Server startApp(String folder, int anserverPort) throws Exception {
		Path webapp = Paths.get("target", folder);
		// Files are deleted deepest first, so each folder is already empty when its turn comes.
		// Copying a folder onto a non-empty one would fail.
		if (Files.exists(webapp)) {
			try (Stream<Path> s = Files.walk(webapp)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Path src = Paths.get("src/main/webapp");
		try (Stream<Path> s = Files.walk(src)) {
			// Files.walk gives each folder before its contents, so a folder (copied as an empty
			// folder) exists before its files are copied in.
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, webapp.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Adds the context parameter ANserverPort on top of the application's own web.xml.
		File override = new File("target/" + folder + "-web.xml");
		try (PrintWriter w = new PrintWriter(override, "UTF-8")) {
			w.println("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><context-param>"
				+ "<param-name>ANserverPort</param-name><param-value>" + anserverPort
				+ "</param-value></context-param></web-app>");
		}
		// Port 0 means a free port is chosen at start; base() reads it afterwards.
		Server jetty = new Server(0);
		WebAppContext ctx = new WebAppContext(webapp.toString(), "/");
		ctx.setOverrideDescriptor(override.getPath());
		// With parent priority and a loader without URLs, the application's classes are those of
		// the test class path.
		ctx.setParentLoaderPriority(true);
		ctx.setClassLoader(new URLClassLoader(new URL[0], WebSession.class.getClassLoader()));
		// Sets up Jasper for the JSPs in embedded Jetty: the initializer, the instance manager it
		// looks up, and the starter that runs the initializers when the context starts.
		ctx.setAttribute("org.eclipse.jetty.containerInitializers",
			Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
		jetty.setHandler(ctx);
		jetty.start();
		return jetty;
	}

	public static String base(Server jetty) {
		// Valid only after start: the local port of the first connector.
		return "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/";
	}

	/**
	 * The web application (startApp) with the ANserver stand-in on stubs/anserver-data, for one
	 * test class: {@code @ClassRule public static WebSession.App app = new WebSession.App(folder);}
	 */
	public static class App extends ExternalResource {

		private final String folder;
		private ANserverStandIn anserver;
		private Server jetty;
		public String base;

		public App(String folder) {
			this.folder = folder;
		}

		@Override
		protected void before() throws Exception {
			anserver = new ANserverStandIn(new File("stubs/anserver-data"), 0);
			anserver.start();
			jetty = startApp(folder, anserver.getPort());
			base = base(jetty);
		}

		@Override
		protected void after() {
			try {
				jetty.stop();
				anserver.stop();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/** a new session of demo, logged in with English, with the topic of the topic list's button "field:..." open */
		public WebSession open(String field) throws IOException {
			WebSession s = new WebSession(base);
			String lists = s.login("demo", "demo");
			// field enters the pattern unescaped. It matches the start of a button name, so
			// "selectorder:A1003" also finds longer names, and the first match wins.
			Matcher m = Pattern.compile("name=\"(" + field + ":[^\"]*)\"").matcher(lists);
			assertTrue(lists, m.find());
			// Presses that button by posting its name with any value.
			s.post("dradanix", m.group(1), "x");
			return s;
		}
	}
}
