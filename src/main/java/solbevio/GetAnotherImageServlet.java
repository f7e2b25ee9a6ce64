/*
 * Moves the viewer to another page, or double page, of the user's current topic and returns its
 * image data as a JavaScript-style object with single-quoted keys. The client names the page it
 * expects to see and a direction. If that page is no longer valid, its neighbour in that direction
 * is taken instead. Once the target is fixed, its previous and next neighbours are looked up for
 * further navigation. Image size, resolution, colour, profile and status data are then read from
 * the user's Solbevio object. doGet runs the same session, Userdata and connection checks as
 * ChangeStateServlet before calling getAnotherImage.
 */
package solbevio;

import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

public class GetAnotherImageServlet extends SolbevioUploadServlet
{
	private static final String sectionN = "GetAnotherImageServlet";

	public GetAnotherImageServlet()
	{
		super("GetAnotherImageServlet");
		debug("GetAnotherImageServlet, done!");
	}

	private String getAnotherImage(Userdata ud, HttpServletRequest request)
	{
		String topicname = request.getParameter("topic");
		String itemString = request.getParameter("item");
		String expectedItemString = request.getParameter("expected");
		String imageString = request.getParameter("image");

		// 'expected' is not checked here: a missing value makes Integer.parseInt throw
		// NumberFormatException, which the catch below handles.
		if ((topicname == null) || (itemString == null) || (imageString == null))
		{
		    return debug("getAnotherImage(), Request incomplete, parameter missing");
		}
		int expectedItemId;
		try { expectedItemId = Integer.parseInt(expectedItemString); }
			catch (NumberFormatException e) { return debug("getAnotherImage(), parameter 'expected' with unexpected value '" + expectedItemString + "'"); }

		// Only "previous" and "next" are accepted; the direction matters only when the expected
		// page has to be replaced.
		boolean previous;
		if (imageString.equals("previous"))
			previous = true;
		else
		{
			if (imageString.equals("next"))
				previous = false;
			else
				return debug("getAnotherImage(), parameter image with unknown value '" + imageString + "'");
		}
		int oldItemId;
		try { oldItemId = Integer.parseInt(itemString); }
			catch (NumberFormatException e) { oldItemId = -1; }
		if (oldItemId < 0)
			return debug("getAnotherImage(), parameter 'itemId' is not a natural number");

		ANtopic topic = ud.getTopic();
		if (!topicname.equals(topic.getTopicname()))
			return debug("getAnotherImage(): wrong Topic");

		// The neighbour ids stay -1 when getNeighbourItem finds no page in that direction, and the
		// client receives that -1 as is.
		int statusValue = -1;
		int newItemId = -1;
		int prevItemId = -1;
		int nextItemId = -1;
		if (!topic.getDispAsDoublePages())			// dependent on single/double page presentation
		{
			ANitemObject obj = topic.findItem(expectedItemId);
			if (obj != null) {
    			// The replacement is one step from the invalid page's count, in the requested
    			// direction.
    			if (!obj.isValidPage())			// page no longer valid: fall back to its neighbour
    			{
    			    obj = Solbevio.getNeighbourItem(previous, topic, obj.getCount());
    			}
            }
			// Null here means either the expected page does not exist or the invalid page had no
			// neighbour in that direction.
			if (obj == null)
				return debug("getAnotherImage(), no " + imageString + " image found! (expectedItemId=" + expectedItemId + ")");
			newItemId = obj.getCount();
			statusValue = obj.getStatusValue();
			// true asks for the previous neighbour and false for the next, matching how 'previous'
			// is passed above.
			ANitemObject nbr = Solbevio.getNeighbourItem(true, topic, newItemId);
			if (nbr != null)
				prevItemId = nbr.getCount();
			nbr = Solbevio.getNeighbourItem(false, topic, newItemId);
			if (nbr != null)
				nextItemId = nbr.getCount();
		}
		else
		{
			ANdoubleObject dbl = topic.findDoubleItem(expectedItemId);
			if (dbl != null) {
                if (!dbl.areValidPages())
                {
                    dbl = Solbevio.getNeighbourDoubleItem(previous, topic, dbl.getCount());
                }
            }
			if (dbl == null)
				return debug("getAnotherImage(): no " + imageString + " double object found! (itemId=" + oldItemId + ")");
			newItemId = dbl.getCount();
			statusValue = dbl.getStatusValue();
			ANdoubleObject nbr = Solbevio.getNeighbourDoubleItem(true, topic, newItemId);
            if (nbr != null) {
                prevItemId = nbr.getCount();
            }
			nbr = Solbevio.getNeighbourDoubleItem(false, topic, newItemId);
            if (nbr != null) {
                nextItemId = nbr.getCount();
            }
		}
		Solbevio solbevio = ud.getSolbevio();
		// The image name is fetched for the final page's count, so a replaced page's image is the
		// one sent, not the expected one.
		String imgSrcName = solbevio.getDisplayImage(topicname, newItemId, "65535");
		String pixelX = solbevio.getImageWidthPixel();
		String pixelY = solbevio.getImageHeightPixel();
		String widthMM = solbevio.getImageWidthMM();
		String heightMM = solbevio.getImageHeightMM();
		String lpCMx = solbevio.getImageLinesPerCMX();
		String lpCMy = solbevio.getImageLinesPerCMY();
		// Ids are sent as quoted strings, while sizes, status and colour data are inserted raw.
		// imgSrcName is HTML-encoded, but imgDesc carries the same name unencoded. Annotations are
		// sent only when the user may read them; otherwise an empty list is sent.
		return
		  "{ 'itemId' : '" + newItemId + "',\n" +
		  "'prevItemId' : '" + prevItemId + "',\n" +
		  "'nextItemId' : '" + nextItemId + "',\n" +
		  "'annotations' : " + (ud.sd().userInfos().getReadAnno() ? solbevio.getAnnotations() : "[]") + ",\n" +
		  "'imgSrcName' : '" + ud.encodeSpecCharsForHTML(imgSrcName) + "',\n" +
		  "'imgDesc' : '" + imgSrcName + "',\n" +
		  "'imgOrigSize' : { 'w': " + pixelX + ", 'h': " + pixelY + " },\n" +
		  "'imgOrigSizeMM' : { 'w': " + widthMM + ", 'h': " + heightMM + " },\n" +
		  "'imgResolution' : { 'w': " + lpCMx + ", 'h': " + lpCMy + " },\n" +
		  "'imageChannels' : " + solbevio.getImageNumberOfColors() + ",\n" +
		  "'imageColors' : " + solbevio.getImageColors() + ",\n" +
		  "'mask' : '65535',\n" +
		  "'imageCMYKApprox' : " + solbevio.getImageCMYKApprox() + ",\n" +
		  "'colorMask' : 65535,\n" +
		  "'imageStatus' : " + statusValue + ",\n" +
		  "'relBoxes' : " + solbevio.getImageTrimBox() + ",\n" +
		  "'allowedStates' : " + solbevio.getAllowedStates() + ",\n" +
		  "'imagePrintProfileName' : '" + solbevio.getImagePrintProfileName() + "',\n" +
		  "'imageDisplayProfileName' : '" + solbevio.getImageDisplayProfileName() + "',\n" +
		  "'imageRenderingIntent' : '" + solbevio.getImageRenderingIntent() + "',\n" +
		  "'imageTimestamp' : '" + solbevio.getImageTimestamp() + "'\n" +
		  "}";
	}

	/**
	 * Any early exit writes a localized invalidSession message; a lost server connection also
	 * marks the user logged out and records the error before answering.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String msg = "";
		debug("GetAnotherImageServlet::doGet()");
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
		debug("Processing request...");

		String result = getAnotherImage(ud, request);
		if (result == null)
		{
			sendResult(response, "Error in getAnotherImage().");
			return;
		}
		sendResult(response, result);
	}

}
