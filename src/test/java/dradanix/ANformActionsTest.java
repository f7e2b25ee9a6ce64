/*
 * Checks how ANformActions turns the fields of a request into a registered id and value. An exact
 * name gives the field's value. A name registered with a trailing * matches by prefix and gives
 * the rest of the field name. With the flag true, fields ending in .x or .y count without that
 * suffix, and a plain "back" field no longer matches.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ANformActionsTest {

	/** request with the given fields (name, value, name, value, ...) in this order */
	private static HttpServletRequest request(String... fields) {
		// A LinkedHashMap keeps insertion order, so getParameterNames yields the fields in the
		// order given.
		final Map<String,String> params = new LinkedHashMap<String,String>();
		for (int i=0; i<fields.length; i+=2) params.put(fields[i], fields[i+1]);
		// The proxy answers only getParameterNames and getParameter; any other call throws, so a
		// test fails if the request is read any other way.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (proxy, m, args) -> {
				if (m.getName().equals("getParameterNames")) return Collections.enumeration(params.keySet());
				if (m.getName().equals("getParameter")) return params.get(args[0]);
				throw new UnsupportedOperationException(m.getName());
			});
	}

	private static ANformActions actions() {
		ANformActions a = new ANformActions();
		// "lang*" and "lang" both map to 3; "back" maps to 2 and has no wildcard.
		a.register("lang*", 3);
		a.register("lang", 3);
		a.register("back", 2);
		return a;
	}

	@Test
	public void exactNameGivesFieldValue() {
		ANformAction a = actions().getAction(request("item0", "5", "lang", "English"), false);
		assertEquals(3, a.id());
		assertEquals("English", a.value());
	}

	@Test
	public void wildcardGivesRestOfName() {
		ANformAction a = actions().getAction(request("langFrench", "Francais"), false);
		assertEquals(3, a.id());
		assertEquals("French", a.value());
		// image buttons: "name.x" counts without its suffix
		a = actions().getAction(request("langItalian.x", "4", "langItalian.y", "7"), true);
		assertEquals("Italian", a.value());
		// The .y field comes first here and still gives the id of back.
		assertEquals(2, actions().getAction(request("back.y", "1", "back.x", "2"), true).id());
	}

	@Test
	public void noMatchGivesNull() {
		// "backward" begins with "back", but back has no wildcard, so nothing matches; item0 is
		// not registered at all.
		assertNull(actions().getAction(request("item0", "5", "backward", "x"), false));
		assertNull(actions().getAction(request("back", "Back"), true));
	}
}
