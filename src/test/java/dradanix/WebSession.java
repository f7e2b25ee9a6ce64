package dradanix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A browser's session with the web application for the tests: plain HTTP with the session
 * cookie, redirects followed by GET.
 */
class WebSession {

	private final String base;
	private String cookie = null;

	int status;
	String contentType;
	byte[] body;

	WebSession(String base) {
		this.base = base;
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** GET of an address relative to the application root */
	String get(String path) throws IOException {
		return request(path, null);
	}

	/** POST of a form: name, value, name, value, ... */
	String post(String path, String... form) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			s.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
			 .append('=').append(URLEncoder.encode(form[i+1], "UTF-8"));
		return request(path, s.toString());
	}

	private String request(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(base), path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = c.getResponseCode();
		contentType = c.getContentType();
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null) cookie = setCookie.split(";")[0];
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
			}
			body = b.toByteArray();
		}
		if (status == 302 || status == 303)
			return request(c.getHeaderField("Location"), null);
		return text();
	}
}
