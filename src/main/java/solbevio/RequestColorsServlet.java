/*
 * Handles an AJAX GET that asks the user's Solbevio object for the display image of one topic item
 * under a colour mask, and answers with a plain-text bracketed list of the image's print profile
 * name, display profile name, rendering intent and timestamp. doGet checks the HTTP session, then
 * the Userdata stored in it, then the ANclients connection under "myConnection", in that order,
 * before sendColorsRequest validates the parameters and makes the request. Every reply, success or
 * failure, goes out through sendResult as UTF-8 text, so the caller never receives an HTML error
 * page from this servlet.
 */
package solbevio;

import dradanix.ANclients;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestColorsServlet extends SolbevioUploadServlet 
{
	/**
	 * Passed to the base constructor, where it becomes the prefix of every log line and the
	 * section used for LanguageBundle message lookups.
	 */
	private final static String sectionN = "RequestColorsServlet";
	// ===================================================================================================
	/**
	 * constructor
	 */
	public RequestColorsServlet() {
		super(sectionN);
		debug(sectionN+", done!");
	}	// end of constructor
	// ===================================================================================================
	/**
	 * sendColorsRequest(): request the display image for the given topic, item and color mask
	 * @param ud
	 * @param request
	 * @return  null = request failed
	 *         - resultString =	['printProfileName','displayProfileName','renderingIntent','imageTimestamp']
	 */
	private String sendColorsRequest(Userdata ud, HttpServletRequest request) {
		String topic = request.getParameter("topic");
		String item = request.getParameter("item");
		String maskString = request.getParameter("mask");
		// All three parameters are required; a missing one makes the method return null, which
		// doGet turns into a generic error text.
		if ( topic==null || item==null || maskString==null ) 
		{	// some request parameters missing
			debug("sendColorsRequest(), Request incomplete, parameter missing");
			return null;
		}
		// -1 is the failure sentinel: a non-numeric value leaves it at -1, and a parsed negative
		// number such as "-3" fails the same check, while "0" is accepted.
		int itemid = -1;
		try { itemid = Integer.parseInt(item); }
		catch (NumberFormatException e) {}
		if (itemid < 0) {
			debug("sendColorsRequest(), parameter '"+item+"' is not a natural number");
			return null;
		}
		
		// The mask is validated the same way as the item, but it is the original string, not the
		// parsed int, that is handed to getDisplayImage.
		int mask = -1;
		try { mask = Integer.parseInt(maskString); }
		catch (NumberFormatException e) {}
		if (mask < 0) {
			debug("sendColorsRequest(), parameter '"+maskString+"' is not a natural number");
			return null;
		}
		
		Solbevio solbevio = ud.getSolbevio();
		String result = solbevio.getDisplayImage(topic,itemid,maskString);
		// A null result means the image request failed; the image getters below are only read
		// after a non-null result.
		if (result==null) {
			debug("sendColorsRequest(), Request fehlgeschlagen.");
			return null;
		} 
		
		return "['" + solbevio.getImagePrintProfileName() +  "','" +
				solbevio.getImageDisplayProfileName() +  "','" +
				solbevio.getImageRenderingIntent() +  "','" +
				solbevio.getImageTimestamp() + "']";
	}
	
	// ===================================================================================================
	/**
	 * main method called by client/servlet-container
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
		String msg="";
		debug("RequestColorsServlet::doGet()");
		debug("checking Http-Session...");
		HttpSession httpSession=request.getSession();
		if (httpSession==null)
    {
      msg=getMsg("","invalidSession");
      sendResult(response, msg);
    	return; 
    }
		debug("...done [Http-Session].");
		debug("Userdata aus Session holen...");
		Userdata ud=(Userdata) httpSession.getAttribute("Userdata");
		if (ud==null)	{ // lost data ....
      msg=getMsg("","invalidSession");
      sendResult(response, msg);
      return;
    }
		debug("...done [Userdata]");
		debug("Connection to ANserver aus Session holen...");
		ANclients srvConns=(ANclients) httpSession.getAttribute("myConnection");
		// On a lost connection the user is marked as logged out and a global error key is set
		// through the static setErrorMsg before the localized message is sent back.
		if ( srvConns==null || !srvConns.isConnected() ) { // lost connection ....
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg=getMsg(ud.lang(),"invalidSession");
      sendResult(response, msg);
      return;
  	}
		debug("...done [Connection to ANserver]");
		
		debug("Uploading color mask...");
		String result=sendColorsRequest(ud,request);
		// null covers missing parameters, non-numeric or negative numbers and a failed image
		// request alike, so the client gets the same text for all of them.
		if (result==null) {
      sendResult(response, "Error in sendColorsRequest().");
			return;
		}
		sendResult(response, result);
  }	// end of doGet()

}	// end of class
