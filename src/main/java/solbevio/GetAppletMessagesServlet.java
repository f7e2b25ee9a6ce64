/*
 * Returns all messages of the "SolbevioApplet" bundle in the user's language. When the request
 * carries no session id, the session is looked up by the 'sessionIdValue' parameter in the context
 * map kept by SessionListener.
 */
package solbevio;

import dradanix.Userdata;

import base.LanguageBundle;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetAppletMessagesServlet extends SolbevioUploadServlet
{
	private static final String sectionN = "GetAppletMessagesServlet";

	public GetAppletMessagesServlet()
	{
		super("GetAppletMessagesServlet");
		debug("GetAppletMessagesServlet, done!");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String msg = "";
		debug("GetAppletMessagesServlet::doGet()");
		debug("checking Http-Session...");
		HttpSession httpSession = request.getSession();
		if ((request.getRequestedSessionId() == null) || (request.getRequestedSessionId().equals("")))
		{
			String mySessionID = request.getParameter("sessionIdValue");
			// A trailing ";jsessionid=..." part is cut off, so "abc;jsessionid=xyz" becomes the
			// key "abc".
			if ((mySessionID != null) && mySessionID.contains(";jsessionid="))
			{
				int i = mySessionID.indexOf(";jsessionid=");
				mySessionID = mySessionID.substring(0, i);
			}
			// Without the parameter, the session from getSession stays in use; with it, an unknown
			// id or a missing map leaves no session.
			if (mySessionID != null)
			{
				ServletContext context = httpSession.getServletContext();
				HashMap clients = (HashMap) context.getAttribute("clients");
				if (clients != null)
				{
					HttpSession hashed = (HttpSession) clients.get(mySessionID);
					if (hashed != null)
						httpSession = hashed;
					else httpSession = null;
				} else
					httpSession = null;
			}
		}
		// An invalid session or missing Userdata ends the request without writing any response
		// body.
		if (httpSession == null) { debug("  invalid session"); return; }
		debug("...done [Http-Session].");
		debug("Userdata aus Session holen...");
		Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
		if (ud == null) { debug("  user data not found; invalid session?"); return; }
		debug("...done [Userdata]");
		debug("Processing request...");

		String lang = ud.lang();
		String result = LanguageBundle.getAllMessages(lang, "SolbevioApplet");
		sendResult(response, result);
	}

}
