package client_server;

import base.ANcallback;
import base.ANlogger;
import base.ANnetBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
* Client -Implementation of dradanix request/response-pattern<br>
* Sends a request object through sendRequest(requestObj, ...) which returns the response object.
*/

public class SClient {

	public final static int SLEEP_TIME = 2000; // Millisec.

	private String         serverHost = "";
	private int            serverPort = -1;
	private Socket         socket = null;
	private boolean        connected = false;
	public String           encoding = null;
	private DataInputStream  in = null;
	private DataOutputStream out = null;
	private String errorMessage = null;

	private String     sending = null; // Wert wird im Debugmodus konkurrierenden Requests genutzt

	// Wird aufgerufen, wenn eine neue Verbindung aufgebaut wurde.
	private ANcallback   reconnectCB = new ANcallback() {
      public boolean cb(Object obj) {
        return false;
      } // cb
    };
	private Object       reconnectCBinfo = null;
	private boolean      reconnectCBneeded = false;

  /**
   * The constructor tries to connect once and does not throw on failure; check isConnected or
   * getError afterwards.
   */
  public SClient(String host, int serverPort, String encoding) {
		this.serverHost = host;
		this.serverPort = serverPort;
		this.encoding = encoding;
		this.connected = false;
		openSocketConnection(host, serverPort);
	} // konstruktor

	public void setReconnectCB(ANcallback cb, Object cbinfo) {
		reconnectCB = cb;
		reconnectCBinfo = cbinfo;
	} // setReconnectCB

  private void debug(String message) {
    if (ANlogger.protocolDebug) {
      ANlogger.debug("SClient: " + message);
    };
	} // debug
	
	//Für Testzwecke:
  private void debug_for_test(String message) {
	  ANlogger.debug("SClient: " + message);
	} // debug

	private void error(String message) {
		errorMessage = message;
		ANlogger.error("SClient: " + message);
	} // error

  private void error(String sectionX, String message) {
    errorMessage = message;
    ANlogger.error("SClient." + sectionX + ": " + message);
  } // error

  private void clearError() {
    errorMessage = "";
  } // clearError

  public SReqObj createRequest(String name, int version, int nrParams, boolean hasErgebnis) {
		SReqObj result = new SReqObj(encoding);
		// Slots are name, version and result flag plus the parameters, so 2 + nrParams reserves
		// one slot too few for the three fixed ones unless SReqObj counts differently.
		result.setArray(2 + nrParams);
		result.setStringElement(name);
		result.setIntElement(version);
		result.setBoolElement(hasErgebnis);
		return result;
	} // createRequest

	public String getHost() {
		return serverHost;
	} // getHost

	public String getError() {
		return errorMessage;
	} // getError

	private void openSocketConnection(String host, int serverPort) {
		// Built before connecting; ANnetBase.getIP is called even when the connection succeeds.
		String errmes=" (maybe the server on "+host+"(IP="+ANnetBase.getIP(host)+")"+":"+serverPort+" is not running? or the server-IP Number changed?)\n";

		try {
			socket = new Socket(host, serverPort);

			if (socket != null) {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				connected = true;
				
				int readTimeOut = socket.getSoTimeout();
				if (readTimeOut <= 0)
					debug_for_test("***openSocketConnection, Read-timeout=no timeout! ***");
				else
					debug_for_test("***openSocketConnection, Read-timeout="
						+ socket.getSoTimeout() + " ***");
			}
		} catch (SecurityException ex) {
			errmes = "**SecurityException** " + ex.getMessage() + errmes;
			error("openSocketConnection", errmes + "\n");
			connected = false; in = null; out=null;
		} catch (UnknownHostException uex) {
			errmes = "**UnknownHostException** " + uex.getMessage() + errmes;
			error("openSocketConnection", errmes + "\n");
			connected = false; in = null; out=null;
		} catch (IOException ie) {
			errmes = "**IOException** " + ie.getMessage() + errmes;
			error("openSocketConnection", errmes + "\n");
			connected = false; in = null; out=null;
		}
	} // openSocketConnection

	private void closeSocketConnection() {
		try {
			// Streams and socket are null after a failed connect or an earlier close; the order in,
			// out, socket leaves later fields open if an earlier close fails.
			if (in != null) in.close(); in = null;
			if (out != null) out.close(); out=null;
			if (socket != null) socket.close(); socket = null;
		} catch (IOException ie) {
			errorMessage = "closeSocketConnection got IOException: " + ie.getMessage() + "\n";
		}
		
		connected = false;
	} // closeSocketConnection

	private void sleep() {
		try {
			Thread.sleep(SLEEP_TIME);
		}
		catch (InterruptedException e) {};
	} // sleep
	
	public void connect() {
    clearError();
		if (connected) closeSocketConnection(); // an open connection is replaced, not left open
		openSocketConnection(serverHost, serverPort);
		
		// up to 4 further attempts, each after a pause
		if (!connected) {
			// One attempt plus up to four retries, each after SLEEP_TIME: at most five attempts
			// and about 8 seconds of waiting.
			for (int retry = 0; retry < 4; retry ++) {
				sleep();
				openSocketConnection(serverHost, serverPort);
				if (connected)
					return;
			}
		}
	} // connect

	public boolean isConnected() {
		return socket != null && socket.isConnected() && connected;
	} // isConnected

	public void closeConnection() {
	  clearError();
		closeSocketConnection();
	} // closeConnection
	
	private boolean reconnect() {
	  boolean done = true;
    clearError();
		debug_for_test("reconnect: reconnecting...");
		closeConnection();
		sleep();
		connect();
		// Marks the callback as due; it is run only by sendRequest, after the synchronized
		// exchange has finished.
		if (connected) reconnectCBneeded = true;
		return connected && done;
	} //reconnect

	private boolean send(SReqObj reqObj) {
		if (reqObj == null) return false;

		boolean done = false;
		debug("send: connecting/sending request...");

		// Bei keiner Verbindung ggf reconnect
		if (!isConnected()) {
			debug_for_test("send: no connection, Connecting...");
			connect();
			// Any connect here counts as a reconnect, including the first one after a failed
			// constructor connect.
			if (connected) reconnectCBneeded = true;
			sending = null;
		}

		if (out != null) {
			debug("send: Sending Request: " + reqObj.toString());
			done = reqObj.send(out);
			if (!done) {
				debug_for_test("send: Send failed, trying to reConnect...");
				// A request is resent at most once, on the new connection; a second failure
				// returns false without further retries.
				if (reconnect()) {
					debug_for_test("send: waiting...");
					sleep();
				}

				if (connected && (out != null)) {
					debug_for_test("send: ReSending Request: " + reqObj.toString());
					done = reqObj.send(out);
					if (!done) {
						debug_for_test("send: reSend failed!!");
					}
				} else
					error("send", "establish reconnection failed");
			}
		} else {
			error("send", "no output connection to server");
		}
		
		return done;
	} // send

	private SReqObj receive() {
		boolean   done = false;
		SReqObj res = null;
	    
		if (isConnected()) {
			res = new SReqObj(encoding);
			done = res.receive(in);
			if (!done) {
				debug("receive:  done=false " + res.gibErklaerung());
				debug_for_test("receive: done=false; closing connection...");
				// A failed read closes the connection, so the next send reconnects and fires the
				// reconnect callback.
				closeConnection();
				res = null;
			} 
			else {
				debug("Received= " + res.toString());
			}
		}
		
		return res;
	} // receive

	/**
	 * Send a request to the server and receive the result. The send call is synchronized.
	 */
	public synchronized SReqObj sendRequestSync(SReqObj reqObj, boolean noResultTag) {

		SReqObj result = null;
		boolean done = true;
		
		clearError();

		// Da sendRequestSync synchronized ist, darf dies nie gedruckt werden!
		if (sending != null)
			error("send", "*** REQUEST UEBERSCHNEIDUNG *** currently running=" + sending + " *** new request=" + reqObj + "***");

		// Request absenden
		debug_for_test("sendRequest, to host=[" + serverHost + "], request= " + reqObj);
		sending = reqObj.toString();
		
		boolean sendsuccessful = send(reqObj);
		// With noResultTag the result is always null, even when sending worked; callers must use
		// getError to tell the two apart.
		if ((sendsuccessful) && (!noResultTag)) {
			result = receive();
		}

		sending = null;
		return result;
	} // sendRequestSync

	/**
	 * The request is synchronous and the reconnectCB is called
	 * if a reconnect took place.
	 */
	public SReqObj sendRequest(SReqObj reqObj, boolean noResultTag) {
		SReqObj result = null;
		boolean done = true;

		clearError();

		result = sendRequestSync(reqObj, noResultTag);

		// Taken and reset under the lock, so the callback runs once per reconnect, though with
		// concurrent callers maybe in a different thread from the one that reconnected.
		boolean cbNeeded;
		synchronized (this) { cbNeeded = reconnectCBneeded; reconnectCBneeded = false; }
		if (cbNeeded) {
			if (reconnectCB != null) {
				done = reconnectCB.cb(reconnectCBinfo);//Callback auslösen
			}
		}

		return result;
	}
	
	public String toString() {
	  return "[" + serverHost + ":" + serverPort + "]";
	}

} // SClient
