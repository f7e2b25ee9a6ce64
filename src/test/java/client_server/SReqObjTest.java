/*
 * Checks SReqObj, a nested structure of string, int, boolean and array elements with an exit code,
 * by sending it over a loopback socket and into a byte array. For each encoding the socket test
 * opens a ServerSocket on a free port and starts one thread. That thread receives the request,
 * builds a reply from its parts and sends it back, and the main thread reads the reply and
 * compares it element by element. A last test checks that an SClient whose connect failed can
 * still be closed.
 */
package client_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SReqObjTest {

	/**
	 * Written with escapes so the source file's encoding cannot change it; it has two characters
	 * outside ASCII.
	 */
	private static final String SIZE = "Gr\u00f6\u00dfe";

	/** request and reply through a socket, in both encodings: nested arrays, umlauts, exit code */
	@Test
	public void requestAndReplyThroughSocket() throws Exception {
		for (final String enc : new String[] {"ISO8859_1", "UTF-8"}) {
			final ServerSocket server = new ServerSocket(0);
			Thread serverThread = new Thread() {
				public void run() {
					// The thread serves exactly one connection and ends without a reply if receive
					// fails.
					try (Socket s = server.accept()) {
						SReqObj req = new SReqObj(enc);
						if (!req.receive(new DataInputStream(s.getInputStream()))) return;
						// reply: the request's name, its nested item reversed, and a failure
						SReqObj reply = new SReqObj(enc);
						reply.setExitCode(3, SIZE + " unbekannt");
						reply.setStringElement(req.getStringElement(0));
						SReqObj row = reply.addArray();
						// Element 3 of the request is the outer added array, and its element 0 is
						// the inner one with the string at 0 and the int at 1.
						SReqObj item = req.getElement(3).getElement(0);
						row.setIntElement(item.getIntElement(1));
						row.setStringElement(item.getStringElement(0));
						// The negated flag lets the client see that the boolean arrived as true.
						row.setBoolElement(!req.getBoolElement(2));
						reply.send(new DataOutputStream(s.getOutputStream()));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			serverThread.start();

			try (Socket s = new Socket("localhost", server.getLocalPort())) {
				SReqObj req = new SReqObj(enc);
				// Room for three slots is set, but a fourth element follows, and the server thread
				// still reads it as element 3.
				req.setArray(2 + 1);	// as SClient.createRequest: fewer slots than elements
				req.setStringElement("SET_" + SIZE);
				req.setIntElement(1);
				req.setBoolElement(true);
				SReqObj item = req.addArray().addArray();
				item.setStringElement(SIZE);
				item.setIntElement(-7);
				assertTrue(req.send(new DataOutputStream(s.getOutputStream())));

				SReqObj reply = new SReqObj(enc);
				assertTrue(reply.receive(new DataInputStream(s.getInputStream())));
				assertEquals(3, reply.getExitCode());
				assertEquals(SIZE + " unbekannt", reply.gibErklaerung());
				// Two elements, the echoed string and the row, show that the exit code and its
				// text travel beside the elements and are not counted among them.
				assertEquals(2, reply.getArrayLen());
				assertEquals("SET_" + SIZE, reply.getStringElement(0));
				SReqObj row = reply.getElement(1);
				assertEquals(-7, row.getIntElement(0));
				assertEquals(SIZE, row.getStringElement(1));
				assertFalse(row.getBoolElement(2));
				assertNull(reply.getElement(0));	// a string is no nested array
			} finally {
				// The join is limited to five seconds, and the listening socket is closed in every
				// case.
				serverThread.join(5000);
				server.close();
			}
		}
	}

	/** strings go out in the given encoding: "Größe" is 5 bytes in ISO8859_1, 7 in UTF-8 */
	@Test
	public void stringsUseTheEncoding() throws Exception {
		// The framing is the same for both encodings and only the string's bytes differ, so the
		// difference is 7 - 5 = 2.
		assertEquals(2, sentSize("UTF-8") - sentSize("ISO8859_1"));
	}

	/** a client whose connect failed can be closed, also twice */
	@Test
	public void closeAfterFailedConnect() throws Exception {
		// The port was free a moment ago and now has no listener, so the connect is refused.
		ServerSocket free = new ServerSocket(0);
		free.close();
		// The constructor tries to connect and reports the failure through isConnected instead of
		// throwing.
		SClient client = new SClient("localhost", free.getLocalPort(), "ISO8859_1");
		assertFalse(client.isConnected());
		client.closeConnection();
		client.closeConnection();
	}

	private static int sentSize(String enc) {
		SReqObj obj = new SReqObj(enc);
		obj.setStringElement(SIZE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// send returns true on success, and the size of the whole written object is the measure.
		assertTrue(obj.send(new DataOutputStream(bytes)));
		return bytes.size();
	}
}
