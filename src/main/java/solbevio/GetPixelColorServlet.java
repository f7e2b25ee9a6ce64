/*
 * Reads the colour at a point of a displayed page. The client sends the topic, item, pixel
 * position and sampling radius, and the request goes to the server through
 * requestGetItemPixelColor. For double pages the point is first mapped to the left or right page
 * using the display width. An undefined page yields zero values instead of a server call. The
 * reply is a JSON array of channel values, or an object that adds R, G and B when the server
 * returns a second element. doGet checks the session, Userdata and connection first and turns a
 * null result into a fixed error text.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

public class GetPixelColorServlet extends SolbevioUploadServlet
{
	private static final String sectionN = "GetPixelColorServlet";

	public GetPixelColorServlet()
	{
		super("GetPixelColorServlet");
		debug("GetPixelColorServlet, done!");
	}

	private String sendPixelColorRequest(Userdata ud, HttpServletRequest request)
	{
		String topicname = request.getParameter("topic");
		String itemString = request.getParameter("item");
		String posxString = request.getParameter("posx");
		String posyString = request.getParameter("posy");
		String radiusString = request.getParameter("radius");
		String widthString = request.getParameter("width");
		String chansString = request.getParameter("chans");
		if ((topicname == null) || (itemString == null) || (posxString == null) || (posyString == null) || (radiusString == null))
		{
			debug("sendPixelColorRequest(), Request incomplete, parameter missing");
			return null;
		}

		// 'width' and 'chans' are optional: a missing value reaches parseInt as null, becomes -1,
		// and is rejected only when the parameter was present.
		int itemId, posx, posy, radius, width, chans;
		try { itemId = Integer.parseInt(itemString); }
		catch (NumberFormatException e) { itemId = -1; }
		try { posx = Integer.parseInt(posxString); }
			catch (NumberFormatException e) { posx = -1; }
		try { posy = Integer.parseInt(posyString); }
			catch (NumberFormatException e) { posy = -1; }
		try { radius = Integer.parseInt(radiusString); }
			catch (NumberFormatException e) { radius = -1; }
		try { width = Integer.parseInt(widthString); }
			catch (NumberFormatException e) { width = -1; }
		try { chans = Integer.parseInt(chansString); }
			catch (NumberFormatException e) { chans = -1; }
		if ((itemId < 0) || (posx < 0) || (posy < 0) || (radius < 0) || ((widthString != null) && (width < 0)) || ((chansString != null) && (chans < 0)))
		{
			debug("sendPixelColorRequest(), parameter is not a natural number");
			return null;
		}

		// The connection is checked only after parsing, so malformed parameters fail without
		// touching the server.
		ANclient srvConn = getServerConnection(ud);
		debug("sendPixelColorRequest: ANserver=" + srvConn);
		if (srvConn == null)
		{
			debug("sendPixelColorRequest: no accessable server");
			return null;
		}
		ANtopic topic = ud.getTopic();
		if (!topicname.equals(topic.getTopicname()))
		{
			debug("sendPixelColorRequest: falsches Topic");
			// Unlike the other failures this returns text, so the client receives "topic outdated"
			// instead of the generic error.
			return "topic outdated";
		}
		int topictype = topic.getTopicType();
		SReqObj result = null;
		ANitemObject obj = null;
		if (!topic.getDispAsDoublePages())			// dependent on single/double page presentation
		{
			debug("sendPixelColorRequest: SINGLE page...");
			obj = topic.findItem(itemId);
			if (obj == null)
			{
				debug("sendPixelColorRequest: no object found! (itemId=" + itemId + ")");
				return null;
			}
		}
		else
		{
			debug("sendPixelColorRequest: DOUBLE page...");
			ANdoubleObject dbl = topic.findDoubleItem(itemId);
			if (dbl == null)
			{
				debug("sendPixelColorRequest: no double object found! (itemId=" + itemId + ")");
				return null;
			}
			debug("sendPixelColorRequest: found double object=[" + dbl + "] (itemId=" + itemId + ")");
			ANitemObject leftobj = dbl.leftItem();
			ANitemObject rightobj = dbl.rightItem();
			// An undefined half becomes null and is answered with zero values below.
			if (!ANdoubleObject.pageDefined(leftobj))
				leftobj = null;
			if (!ANdoubleObject.pageDefined(rightobj))
				rightobj = null;
			debug("sendPixelColorRequest: width=" + width + " posx=" + posx);
			// Width is required here, even though the parameter is optional in general.
			if (width < 0)			// the width is needed to find the page of a double page
				return null;
			// With width 800, posx 500 lies past 400 and maps to the right page at x 100; posx 400
			// stays on the left page.
			if (posx > (width / 2))
			{
				obj = rightobj;
				posx -= width / 2;
			}
			else
				obj = leftobj;
			debug("sendPixelColorRequest: new posx=" + posx);
		}
		if (obj == null)
		{
			String white = "";
			// One "0" is added per channel, so chans 4 gives "[0,0,0,0]"; without chans the result
			// is "[]".
			for (int i = 0; i < chans; ++i)
			{
				if (i > 0) { white += ","; }
				white += "0";
			}
			return "[" + white + "]";
		}

		// the first element of the response holds the colour values;
		// a second element, if present, holds R, G and B
		result = srvConn.requestGetItemPixelColor(topicname, topictype, obj, posx, posy, radius);
		if (result == null)
		{
			debug("sendPixelColorRequest(), Request fehlgeschlagen.");
			return null;
		}

		String array = "[";
		SReqObj arrObj = result.getElement(0);
		// number of colours is taken from the response
		int nColors = arrObj.getArrayLen();
		for (int i = 0; i < nColors; ++i )
		{
			if (i > 0) { array += ","; }
			int value = arrObj.getIntElement(i);
			array += value;
		}
		array += "]";
		// A one-element reply gives the plain array, e.g. "[12,40,0,3]"; otherwise the first three
		// values of the second element are added as R, G and B.
		int elements = result.getArrayLen();
		String answer = "";
		if (elements == 1)
		{
			answer = array;
		}
		else
		{
			// -- RGB
			arrObj = result.getElement(1);
			int r = arrObj.getIntElement(0);
			int g = arrObj.getIntElement(1);
			int b = arrObj.getIntElement(2);
			answer = "{ \"color\":" + array + ", \"R\":" + r + ", \"G\":" + g + ", \"B\":" + b + " }";
		}
		debug("sendPixelColorRequest(), result: " + answer);
		return answer;
	}

	/**
	 * A lost connection marks the user logged out and answers with a localized invalidSession
	 * message before any pixel request is made.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String msg = "";
		debug("GetPixelColorServlet::doGet()");
		debug("checking Http-Session...");
		HttpSession httpSession = request.getSession();		// Session holen
		if (httpSession == null) { msg = getMsg("", "invalidSession"); sendResult(response, msg); return; }
		debug("...done [Http-Session].");
		debug("Userdata aus Session holen...");
		Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
		if (ud == null) { msg = getMsg("", "invalidSession"); sendResult(response, msg); return; }
		debug("...done [Userdata]");
		debug("Connection to ANserver aus Session holen...");
		ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
		if ((srvConns == null) || (! srvConns.isConnected()))
		{
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg = getMsg(ud.lang(), "invalidSession");
			sendResult(response, msg);
			return;
		}
		debug("...done [Connection to ANserver]");
		debug("Uploading pixel coordinates...");

		String result = sendPixelColorRequest(ud, request);
		if (result == null)
		{
			sendResult(response, "Error in sendPixelColorRequest().");
			return;
		}
		sendResult(response, result);
	}
}
