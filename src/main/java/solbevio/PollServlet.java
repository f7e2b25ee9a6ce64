package solbevio;

import dradanix.ANclients;
import dradanix.Userdata;

import base.HtmlErrMsg;
import base.HtmlStrMsg;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * send status information about image and profile to client
 */
public class PollServlet extends SolbevioUploadServlet 
{
	/**
	 * Passed to the base constructor, where it becomes the prefix of every log line and the
	 * section for language-bundle lookups.
	 */
	private final static String sectionN = "PollServlet";
	// ===================================================================================================
	/**
	 * constructor
	 */
	public PollServlet() {
		super(sectionN);
		debug(sectionN+", done!");
	}	// end of constructor
	// ===================================================================================================
	/**
	 * sendPoll(): wait up to 4 seconds until the icc timestamp of the user's solbevio differs from the client's one
	 * @param ud
	 * @param request
	 * @return  null = request failed (parameter missing)
	 *          ""   = not changed after 4 seconds
	 *          - resultString =	['icctimestamp','iccProfileName','iccErrorMsg','lastICCProfile']
	 */
	private String sendPoll(Userdata ud, HttpServletRequest request) {
		String clientIccTimestamp = request.getParameter("icctimestamp");
		if ( clientIccTimestamp==null ) 
		{	// some request parameters missing
			debug("sendPoll(), Request incomplete, parameter missing");
			return null;
		}
		
		Solbevio solbevio = ud.getSolbevio();
		boolean timeout=true;
		// Eight rounds with a 500 ms pause after each check make the wait at most about 4 seconds.
		// The last check comes at about 3.5 s. An interrupt only cuts one pause short, and the
		// loop goes on.
		for (int loop=0; loop<8; loop++) {
			String serverIccTimestamp = solbevio.getIccTimestamp();
			// Any difference counts, not only a newer value. The client's value is the receiver,
			// so a null server timestamp also ends the wait.
			if ( !clientIccTimestamp.equals(serverIccTimestamp) ) {
				timeout=false;
				break;
			}
			try	{ Thread.sleep(500);}
			catch (InterruptedException e) {}
		}
		// "" is kept apart from null: null means a parameter is missing, "" means nothing changed
		// in time.
		if (timeout) {
			debug("sendPoll(): old timestamp: '" + clientIccTimestamp +  "', timeout");
			return "";
		}
		
		// The timestamp is read again here, so the reply carries the server's current value, not
		// the one compared above.
		String answer = "['" + solbevio.getIccTimestamp() +  "','" +
				solbevio.getIccProfileName() +  "','" +
				solbevio.getIccErrorMsg() + "','" +
				ud.sd().udb().getUser().getLastICCProfile() +  "']";
		
		debug("sendPoll(): old timestamp: '" + clientIccTimestamp + "', result: " + answer);
		return answer;
	}

	// ===================================================================================================
	/**
	 * main method called by client/servlet-container
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
		String msg="";
		debug("PollServlet::doGet()");

		HttpSession httpSession=request.getSession();
		if (httpSession == null) {
      msg=getMsg("","invalidSession");
      new HtmlErrMsg(request,"",msg,"",response);
      return; 
    }
		
		Userdata ud=(Userdata) httpSession.getAttribute("Userdata");
		if (ud==null)	{ // lost data ....
      msg=getMsg("","invalidSession");
      new HtmlErrMsg(request,"",msg,"index.jsp",response);
      return;
    }
		
		ANclients srvConns=(ANclients) httpSession.getAttribute("myConnection");
		// With the server connection gone, the user is marked logged out and sent back to the
		// account manager instead of getting an error page.
		if ( srvConns==null || !srvConns.isConnected() ) { // lost connection ....
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg=getMsg(ud.lang(),"invalidSession");
			debug("...isConnected=FALSE "+msg);
			redirect("","../dradanix",response); // back to account-manager ...
      return;
  	}
		
		// Only null is treated as an error; the "" timeout reply is sent as an empty plain-text
		// body.
		String result=sendPoll(ud,request);
		if (result==null) {
			new HtmlStrMsg(request,ud.lang(),"Error in sendPoll().","solbevio.jsp",response);
			return;
		}
		sendResult(response, result);
  }	// end of doGet()

}	// end of class
