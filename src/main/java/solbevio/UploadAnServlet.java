/*
 * Receives the annotation text for one item of a topic as the raw POST body, forwards it over the
 * current topic's server connection and, on success, caches it in the user's Solbevio object.
 * doPost checks the HTTP session, the Userdata and the ANclients connection in the session, then
 * uploadAnnotations reads the body, checks that the requested topic is still the user's current
 * topic and sends either a single-page or a double-page request. The reply is plain text: empty on
 * success, an error message otherwise.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * upload of annotations
 */
public class UploadAnServlet extends SolbevioUploadServlet 
{
	/**
	 * Used as logging prefix and LanguageBundle section through the base class.
	 */
	private final static String sectionN = "UploadAnServlet";
	// ===================================================================================================
	/**
	 * constructor
	 */
	public UploadAnServlet() {
		super(sectionN);
		debug("UploadAnServlet, registerActions");
		debug("UploadAnServlet, done!");
	}	// end of constructor
	// ===================================================================================================
	/**
	 * read the annotations from the request body and send them over the server connection
	 * @param ud
	 * @param request
	 * @return null = request incomplete or invalid item parameter
	 *         ""   = annotations transferred
	 *         otherwise an error message
	 */
	private String uploadAnnotations(Userdata ud, HttpServletRequest request) {
		String topicname = request.getParameter("topic");
		String item = request.getParameter("item");
		// Both topic and item are required; a missing one returns null, which doPost replaces by a
		// generic error text.
		if ( topicname==null || item==null ) 
		{	// some request parameters missing
			debug("uploadAnnotations(), Request incomplete, parameter missing");
			return null;
		}
		// -1 is the failure sentinel: non-numeric text leaves it unchanged and negative numbers
		// fail the same check, so only values from 0 upward get through.
		int itemId = -1;
		try { itemId = Integer.parseInt(item); }
		catch (NumberFormatException e) {}
		if (itemId < 0) {
			debug("sendColorsRequest(), parameter '"+item+"' is not a natural number");
			return null;
		}
		
		// bestimme die Laenge des Content-Bodies (-1: unbekannt, z.B. chunked)
		int contentLength = request.getContentLength();
		
		// lade alle Annotations ein !
		byte[] buffer = new byte[Math.max(contentLength, 0)];
		// A read error at any point returns a fixed English message instead of throwing, so the
		// client still gets a plain-text reply.
		try {
			// erzeuge den InputStream, um den Content-Body einzulesen
			InputStream is = request.getInputStream();
			// unbekannte Laenge: bis zum Ende des Streams lesen
			if (contentLength < 0) {
				// With an unknown length (-1) the whole stream is copied byte by byte; the
				// fixed-length loop below then does nothing because its bound is negative.
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (int c; (c = is.read()) != -1;) all.write(c);
				buffer = all.toByteArray();
			}
			// lade annotations ein
			int count;
			// With a known length, reads continue until the buffer is full; for example, with a
			// length of 10 and a first read of 6 bytes, n becomes 6 and the next read asks for the
			// remaining 4. A read returning 0 or -1 before that aborts with an error; a length of
			// 0 gives an empty annotation string.
			for (int n=0; n<contentLength; n+=count) {
				if ( (count=is.read(buffer, n, contentLength - n)) <= 0)
				{
					debug("doPost, unexpected end of input stream!");
					return "The web server encountered an unexpected end of input stream while receiving annotations.";
				}
			}
		}
		catch (IOException ex) {
			debug("doPost, IOException while receiving annotations:"+ex);
			return "The web server encountered an error while receiving annotations.";
		}
		String annotations = null;
		try {
			// UTF-8 support is required of every Java platform, so the catch branch is not
			// expected to run.
			annotations = new String(buffer, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			debug("doPost, UnsupportedEncodingException while receiving annotations:"+ex);
			return "The web server encountered an error while processing annotations.";
		}
		// zeige ein paar Daten an ...
		debug("doPost()\n  ContentType: "+request.getContentType()+"\n"+
        "  ContentLength: "+contentLength+"\n"+
        "  Content: "+annotations+"\n");
		
		ANtopic topic = ud.getTopic();
		// If the user has switched topics since the page was loaded, nothing is sent and the
		// client is told the topic is outdated.
		if ( !topicname.equals(topic.getTopicname()) ) {
			debug("uploadAnnotations: falsches Topic");
			return "topic outdated";
		}
		
		int topictype = topic.getTopicType();
		// The connection comes from the user's current topic, not from the session's ANclients
		// object checked in doPost.
		ANclient srvConn = getServerConnection(ud);
		if ( srvConn==null ) {
			return "no accessable server found";
		}
		
		SReqObj result = null;
		// Single-page topics send the item found by its id; an unknown id is reported back to the
		// client with that id.
		if ( !topic.getDispAsDoublePages() ) {
			debug("uploadAnnotations: SINGLE page...");
			ANitemObject obj = topic.findItem(itemId);
			if ( obj==null ) {
				debug("uploadAnnotations: no object found! (itemId="+itemId+")");
				return "uploadAnnotations: no object found! (itemId="+itemId+")";
			}
			result = srvConn.requestSetItemAnnotations(topicname,topictype,obj,annotations);
		} else {
			debug("uploadAnnotations: DOUBLE page...");
	    ANdoubleObject dbl = topic.findDoubleItem(itemId);
	    if ( dbl==null ) {
	    	debug("uploadAnnotations: no double object found! (itemId="+itemId+")");
	    	return "uploadAnnotations: no double object found! (itemId="+itemId+")";
	    }
	    debug("uploadAnnotations: found double object=["+dbl+"] (itemId="+itemId+")");
	    
			// For double pages each side whose page is not defined according to pageDefined is
			// sent as null, so the server receives only the existing pages together with the one
			// annotation text.
			ANitemObject leftobj = dbl.leftItem();
			ANitemObject rightobj = dbl.rightItem();
			if ( !ANdoubleObject.pageDefined(leftobj) )	leftobj=null;
			if ( !ANdoubleObject.pageDefined(rightobj) ) rightobj=null;
			result = srvConn.requestSetDoubleItemAnnotations(topicname,topictype,leftobj,rightobj,annotations);
		}

	  // A null request result means the transfer failed; the local Solbevio copy is only updated
	  // after a non-null result.
	  if ( result == null ) {
			debug("uploadAnnotations, Upload der Annotations ist fehlgeschlagen.");
			return "transferring annotations to ANserver failed\n";
		}
		
		// store annotations in the solbevio
    ud.getSolbevio().setAnnotations(topicname, itemId, annotations);
    
		// The empty string is the success signal that doPost forwards unchanged to the client.
		return "";
	}	// end of uploadAnnotations()
	// ===================================================================================================
	/**
	 * main method called by client/servlet-container
	 * This servlet upload one Annotations to the ANserver
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
		String msg="";
		debug("UploadANServlet::doPost()");
		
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
		// A lost connection marks the user as logged out and sets the global error key before
		// replying with the localized message.
		if ( srvConns==null || !srvConns.isConnected() ) { // lost connection ....
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg=getMsg(ud.lang(),"invalidSession");
			sendResult(response, msg);
      return;
  	}
		debug("...done [Connection to ANserver]");

		debug("Uploading Annotations...");
		// Both success and error texts are sent with sendResult, so the client tells them apart
		// only by whether the text is empty.
		String errorStr=uploadAnnotations(ud,request);
		if (errorStr==null) errorStr="Error in uploadAnnotations().";
		sendResult(response, errorStr);
  }	// end of doPost()
	// ===================================================================================================
	
}	// end of class
