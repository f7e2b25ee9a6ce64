/*
 * Keeps a context-wide map from session id to HttpSession, stored under the attribute "clients",
 * so other code can find a session by its id. Entries are added when a session starts and removed
 * when it ends. When a session ends, its pool entries and the temp directory named after its id
 * are also deleted. The map must already be set on the context, because both handlers lock on it
 * without a null check.
 */
package session;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.DirAcces;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener
{
	private static final String sectionN = "SessionListener";
	private static void debug(String msg) { ANlogger.debug(sectionN + ": " + msg); }

    public void init(ServletConfig config)
    {
    	debug("initialising sessionlistener");
    }

    public void sessionCreated(HttpSessionEvent event)
    {		
	    HttpSession session = event.getSession();
	    ServletContext context = session.getServletContext();
	    HashMap clients = (HashMap) context.getAttribute("clients");
	    synchronized (clients) { clients.put(session.getId(), session); }
	    debug("**********************setsession: " + session.getId());
		// Stores the same map object back; it was already changed in place above.
		context.setAttribute("clients", clients);
	}

    public void sessionDestroyed(HttpSessionEvent event)
    {
	    HttpSession session = event.getSession();
		ANpools.deleteAll(session.getId());
		String destDir = DirAcces.includePath(ANbase.getTempDir(), session.getId());
	    if (DirAcces.dirExists(destDir))
	    	DirAcces.rmDir(destDir);
	    ServletContext context = session.getServletContext();
	    HashMap clients = (HashMap) context.getAttribute("clients");
	    synchronized (clients) { clients.remove(session.getId()); }
	    debug("*************************removed session: " + session.getId());
	}
}
