package dradanix;

import base.ANlogger;
import base.HtmlErrMsg;
import base.LanguageBundle;
import login.LoginUserList;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** control servlet for viewer **/
public class DoublePagesServlet extends HttpServlet
  {
  private static final String sectionN = "DoublePagesServlet";
  
  private static final int ACTION_NO_ACTION     = 0;
  private static final int ACTION_BACK          = 2;
  private static final int ACTION_LANG          = 3;
  private static final int ACTION_LOGOUT        = 4;
  private static final int ACTION_HOME          = 7; // zurueck ins Menue
  private static final int ACTION_GO_TO_START   = 10;
  private static final int ACTION_GO_TO_END     = 11;
  private static final int ACTION_GO_FORWARD    = 12;
  private static final int ACTION_GO_BACKWARD   = 13;

  private ANformActions actions = null;
  
  public DoublePagesServlet()
    {
    actions = new ANformActions();
    registerActions();
    }

  private void debug(String msg)
    {
    ANlogger.debug("DoublePagesServlet: "+msg);
    }

  private String getMsg(String lang, String msgID)
    {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
    }

  private void registerActions()
    {
    actions.register("menu-selected-logout", ACTION_LOGOUT);
    actions.register("menu-selected-home", ACTION_HOME);
    // Both the exact "lang" key and the wildcard form map to the language action.
    actions.register("lang*", ACTION_LANG);
    actions.register("lang", ACTION_LANG);
    actions.register("back", ACTION_BACK);
    actions.register("scroll-start", ACTION_GO_TO_START);
    actions.register("scroll-end", ACTION_GO_TO_END);
    actions.register("scroll-forward", ACTION_GO_FORWARD);
    actions.register("scroll-backward", ACTION_GO_BACKWARD);
    }

  private void redirect(String baseURL, String dest, HttpServletResponse response) throws IOException
    {
    String url = "";
    // An empty base URL gives a redirect relative to the current request.
    if (baseURL.equals(""))
      {
      url = dest;
      }
    else
      {
      url = baseURL+"/"+dest;
      }
    // encoded, so a client without cookies keeps its session
    response.sendRedirect(response.encodeRedirectURL(url));
    }
    
  /** merkt sich die aufrufende JSP als Ruecksprungziel
      und leitet auf die Ziel-JSP weiter
   **/
  private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response) throws ServletException, IOException
    {
    ud.setBackwardJspName(srcJspName);
    redirect(ud.getBaseURL(), destJspName, response);
    }

  /** Ruecksprung zur gemerkten JSP, sofern eine gesetzt ist **/
  private void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException
    {
    debug("returnFromMsg, getBackwardJspName="+ud.getBackwardJspName());
    // An empty backward name means there is nowhere to return, so the current page is shown again.
    if (ud.getBackwardJspName().equals(""))
      {
      redirect(ud.getBaseURL(), ud.getJspName(), response);
      return;
      }
    ud.setJspName(ud.getBackwardJspName());
    redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
    // Cleared after the redirect, so a second BACK shows the page returned to again.
    ud.setBackwardJspName("");
    }

  protected void doPost (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
    String msg = "";
    // getSession() creates a session when there is none, so this null branch is never reached.
    HttpSession httpSession = request.getSession();
    if (httpSession == null)
      {
      msg = getMsg("", "invalidSession");
      new HtmlErrMsg(request, "", msg, "", response);
      return;
      }
    Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
    if (ud == null)
      {
      msg = getMsg("", "invalidSession");
      new HtmlErrMsg(request, "", msg, "index.jsp", response);
      return;
      }
    Doublepagedata dpd = (Doublepagedata)httpSession.getAttribute("Doublepagedata");
    if (dpd == null)
      {
      msg = getMsg(ud.lang(), "invalidSession");
      new HtmlErrMsg(request, ud.lang(), msg, "index.jsp", response);
      return;
      }

    httpSession.getServletContext().getRealPath("");

    String jspName = ud.getJspName();
    debug("doPost, jspName="+jspName);
    // A local: one servlet instance serves all requests, so a field would be shared by them.
    ANformAction action = actions.getAction(request, false);  // das eigentliche zerpfluecken/zuordnen der Aktion
    // Aktion konnte nicht zugeordnet werden
    if (action == null)
      return;

    switch (action.id())
      {
      case ACTION_LANG: // Sprache wird gewechselt
        {
        String lang = action.value();
        ud.setLanguage(lang, httpSession);
        redirect(ud.getBaseURL(), jspName, response);
        }
        break;

      case ACTION_BACK: // zurueck zum eigentlichen Ausgangsort
        {
        debug("doPost, ACTION_BACK");
        Userdata.clearErrorMsg();
        debug("doPost, Status-Assign...");
	// The status is stored and sent before leaving, so a status change from the form is not lost.
	assignNewStatus(dpd, request);
        debug("doPost, Status-Send...");
        sendStatus(ud, dpd, request);
        returnFromMsg(response, ud);
        }
        break;

      case ACTION_HOME:
        redirect(ud.getBaseURL(), jspName, response); // neuladen
        break;

      case ACTION_LOGOUT: // wie die Abmeldung des Start-Servlets
        LoginUserList.logout(httpSession.getId(), ud.getUsername());
        httpSession.invalidate();
        redirect(ud.getBaseURL(), "dradanix", response);
        break;
        
      case ACTION_GO_TO_START:
      case ACTION_GO_TO_END:
      case ACTION_GO_FORWARD:
      case ACTION_GO_BACKWARD:
        debug("doPost, ACTION_GO_???");
        debug("doPost, Status-Assign...");
	assignNewStatus(dpd, request);
        debug("doPost, Status-Send...");
        // Must run before the page change, because the status belongs to the pages currently
        // shown.
        sendStatus(ud, dpd, request); // Topic-Status wird ggf. neu gesetzt ...
        switch (action.id())
          {
          case ACTION_GO_TO_START:   dpd.firstPage();    break;
          case ACTION_GO_TO_END:     dpd.lastPage();     break;
          case ACTION_GO_FORWARD:    dpd.forward();      break;
          case ACTION_GO_BACKWARD:   dpd.backward();     break;
          }
        redirect(ud.getBaseURL(), jspName, response);
        break;
      }
    }
    
  /** merkt sich die eventuelle status-aenderung
      in: dpd
    **/
  private void assignNewStatus(Doublepagedata dpd, HttpServletRequest request)
    {
    if (dpd == null) return;
    String item = "";
    // Only the single menu, rendered with count 0, is read.
    item = request.getParameter("item0");
    if (item != null && !item.equals(""))
      {
      // A non-numeric value throws NumberFormatException.
      int status = Integer.parseInt(item);
      // A status outside the allowed set is dropped silently.
      if (status != dpd.getStatusValue() && dpd.statusAllowed(status)) // unterschied?
        {
	dpd.setStatusValue(status);
	dpd.setCommitNeeded(true); // jede aenderung erst mal merken
	}
      }
    }
    
  /** sendet eine Status-Aenderung ueber das Topic,
      sofern eine Aenderung vorliegt und ein Topic vorhanden ist
    **/
  private void sendStatus(Userdata ud, Doublepagedata dpd, HttpServletRequest request)
    {
    // Topic==null: keine Kommunikation, Status senden ist dann nicht noetig
    if (dpd.getCommitNeeded() && ud.getTopic() != null)
      {
      ud.getTopic().sendStatus();
      }
    }
    
  }
