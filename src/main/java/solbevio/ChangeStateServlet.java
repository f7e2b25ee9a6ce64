/*
 * Sets the status of one page, or one double page, of the user's current topic. It answers with a
 * JSON object holding the status actually read back and the allowed states. doGet checks the
 * session, the Userdata and the server connection, then calls changeState. changeState validates
 * the parameters and the topic name, updates the item in memory, flags it for commit, mailing and
 * modification, and calls sendStatus on the topic. Any failure inside changeState yields null,
 * which doGet turns into a fixed error text.
 */
package solbevio;

import dradanix.ANclient;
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

public class ChangeStateServlet extends SolbevioUploadServlet
{
	private static final String sectionN = "ChangeStateServlet";

	public ChangeStateServlet()
	{
		super("ChangeStateServlet");
		debug("ChangeStateServlet, done!");
	}

	private String changeState(Userdata ud, HttpServletRequest request)
	{
		String topicname = request.getParameter("topic");
		String itemString = request.getParameter("item");
		String stateString = request.getParameter("newState");
		debug("changeState, start: topic=" + topicname + " item=" + itemString + " newState=" + stateString);
		if ((topicname == null) || (itemString == null) || (stateString == null))
		{
			debug("changeState(), Request incomplete, parameter missing");
			return null;
		}

		// Unparsable and negative values both end up below zero and are rejected, so "3" passes
		// while "-2" or "x" make the method return null.
		int itemId, state;
		try { itemId = Integer.parseInt(itemString); }
		catch (NumberFormatException e) { itemId = -1; }
		if (itemId < 0)
		{
			debug("changeState(), parameter 'itemId' is not a natural number");
			return null;
		}
		try { state = Integer.parseInt(stateString); }
		catch (NumberFormatException e) { state = -1; }
		if (state < 0)
		{
			debug("changeState(), parameter 'newState' is not a natural number");
			return null;
		}

		ANclient srvConn = getServerConnection(ud);
		debug("changeState: ANserver=" + srvConn);
		if (srvConn == null)
		{
			debug("changeState: no accessable server");
			return null;
		}
		ANtopic topic = ud.getTopic();
		// Only the topic currently held in Userdata can be changed; a request naming any other
		// topic is refused.
		if (!topicname.equals(topic.getTopicname()))
		{
			debug("changeState: falsches Topic");
			return null;
		}
		int topictype = topic.getTopicType();
		int statusValue = -1;
		if (topic.getDispAsDoublePages())
		{
			ANdoubleObject dbl = topic.findDoubleItem(itemId);
			if (dbl != null)
			{
				if (dbl.statusAllowed(state))
				{
					// Flags are set only on an actual change, so an unknown item, a state the item
					// does not allow, or a repeat of the current state leaves the item untouched.
					if (state != dbl.getStatusValue())
					{
						debug("changeState, status eintragen");
						dbl.setStatusValue(state);
						dbl.setCommitNeeded(true);
						// Mailing is requested only when the new status counts as negative for
						// this item.
						dbl.setMailingNeeded(dbl.hasNegativeStatus());
						dbl.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}
		}
		else
		{
			ANitemObject obj = topic.findItem(itemId);
			if (obj != null)
			{
				if (obj.statusAllowed(state))
				{
					if (state != obj.getStatusValue())
					{
						debug("changeState, status eintragen");
						obj.setStatusValue(state);
						obj.setCommitNeeded(true);
						obj.setMailingNeeded(obj.hasNegativeStatus());
						obj.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}
		}
		// This runs even when nothing was changed; the readback below then reports the unchanged
		// state.
		topic.sendStatus();
		Solbevio solbevio = ud.getSolbevio();
		int imageState = solbevio.getImageStatus(topic, itemId);
		// A mismatch is only logged; the answer still carries the state read back, so the client
		// shows what is really stored.
		if (imageState != state)
			debug("changeState seemed to have not worked, wanted state is " + state + ", got state " + imageState);
		return "{ \"imageState\": " + imageState + ",\n" +
						"  \"allowedStates\": " + solbevio.getAllowedStates() + "}";
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String msg = "";
		debug("ChangeStateServlet::doGet()");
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

		String result = changeState(ud, request);
		if (result == null)
		{
			sendResult(response, "Error in changeState().");
			return;
		}
		sendResult(response, result);
	}

}
