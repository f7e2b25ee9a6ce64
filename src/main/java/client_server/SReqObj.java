package client_server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
* Request/reply object of the dradanix protocol: an exit code, an explanation and an array of
* typed elements (String, int, boolean or a nested array, itself an SReqObj).<br>
* Writing: setArray(size) starts the (top) array again, size is only a hint, not a limit;
* setStringElement/setIntElement/setBoolElement append an element; addArray() appends a nested
* array and returns it for filling; setExitCode(code, explanation) sets the reply status
* (0 = success, anything else = failure, explanation says why). send(out) writes the object.<br>
* Reading: receive(in) reads one object; getExitCode(), gibErklaerung(), getArrayLen(),
* getStringElement(i), getIntElement(i), getBoolElement(i), getElement(i) (nested array).
* A missing or differently typed element reads as null, 0, false or null.<br>
* Wire format (DataOutputStream, big endian): int exit code, string explanation, array.
* An array is an int count followed by the elements, each a tag byte and its value:
* 'S' string, 'I' int, 'B' boolean (one byte), 'A' array. A string is an int byte count
* (-1 for null) followed by the bytes in the encoding given to the constructor; both sides must
* use the same encoding. Requests and replies have the same format (requests carry 0 and "").
*/
public class SReqObj {

	private String encoding;
	private int exitCode = 0;
	private String erklaerung = "";
	private Vector<Object> elements = new Vector<Object>();

	public SReqObj(String encoding) {
		this.encoding = encoding;
	} // konstruktor

	//------------------------------------------------------------ writing
	public void setArray(int size) {
		// A negative size, such as a bad count read from the wire, is clamped to 0, because Vector
		// rejects a negative capacity.
		elements = new Vector<Object>(Math.max(size, 0));
	} // setArray

	public void setStringElement(String s) {
		elements.add(s);
	} // setStringElement

	public void setIntElement(int i) {
		elements.add(Integer.valueOf(i));
	} // setIntElement

	public void setBoolElement(boolean b) {
		elements.add(Boolean.valueOf(b));
	} // setBoolElement

	/** appends a nested array and returns it for filling */
	public SReqObj addArray() {
		SReqObj arr = new SReqObj(encoding);
		elements.add(arr);
		return arr;
	} // addArray

	public void setExitCode(int exitCode, String erklaerung) {
		this.exitCode = exitCode;
		this.erklaerung = erklaerung;
	} // setExitCode

	//------------------------------------------------------------ reading
	public int getExitCode() {
		return exitCode;
	} // getExitCode

	public String gibErklaerung() {
		return erklaerung;
	} // gibErklaerung

	public int getArrayLen() {
		return elements.size();
	} // getArrayLen

	private Object get(int inx) {
		// An index out of range reads as null, so the typed getters return their defaults instead
		// of throwing.
		return (inx >= 0 && inx < elements.size()) ? elements.get(inx) : null;
	} // get

	public SReqObj getElement(int inx) {
		Object o = get(inx);
		return (o instanceof SReqObj) ? (SReqObj) o : null;
	} // getElement

	public String getStringElement(int inx) {
		Object o = get(inx);
		return (o instanceof String) ? (String) o : null;
	} // getStringElement

	public int getIntElement(int inx) {
		Object o = get(inx);
		return (o instanceof Integer) ? ((Integer) o).intValue() : 0;
	} // getIntElement

	public boolean getBoolElement(int inx) {
		Object o = get(inx);
		return (o instanceof Boolean) && ((Boolean) o).booleanValue();
	} // getBoolElement

	//------------------------------------------------------------ transfer
	public boolean send(DataOutputStream out) {
		try {
			out.writeInt(exitCode);
			writeString(out, erklaerung);
			writeArray(out);
			// Flushes so the whole object leaves a buffered stream before the caller waits for a
			// reply.
			out.flush();
			return true;
		} catch (IOException e) {
			erklaerung = "send failed: " + e;
			return false;
		}
	} // send

	public boolean receive(DataInputStream in) {
		try {
			exitCode = in.readInt();
			erklaerung = readString(in);
			readArray(in);
			return true;
		} catch (IOException e) {
			// -1 marks a failed receive, so getExitCode() reports a failure and the object is not
			// taken as a success.
			exitCode = -1;
			erklaerung = "receive failed: " + e;
			return false;
		}
	} // receive

	private void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		// An unknown encoding name throws UnsupportedEncodingException, an IOException, so send()
		// returns false.
		byte[] b = s.getBytes(encoding);
		out.writeInt(b.length);
		out.write(b);
	} // writeString

	private String readString(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0) return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, encoding);
	} // readString

	private void writeArray(DataOutputStream out) throws IOException {
		out.writeInt(elements.size());
		for (Object o : elements) {
			// A null element is written as a string of length -1 and reads back as a null String.
			if (o == null || o instanceof String) {
				out.writeByte('S');
				writeString(out, (String) o);
			} else if (o instanceof Integer) {
				out.writeByte('I');
				out.writeInt(((Integer) o).intValue());
			} else if (o instanceof Boolean) {
				out.writeByte('B');
				out.writeBoolean(((Boolean) o).booleanValue());
			} else {
				// Any other element must be an SReqObj; the setters and addArray() add nothing
				// else.
				out.writeByte('A');
				((SReqObj) o).writeArray(out);
			}
		}
	} // writeArray

	private void readArray(DataInputStream in) throws IOException {
		int len = in.readInt();
		// Replaces the current elements, so receiving into a used object drops its old content.
		setArray(len);
		for (int i = 0; i < len; i++) {
			int tag = in.readByte();
			if (tag == 'S') setStringElement(readString(in));
			else if (tag == 'I') setIntElement(in.readInt());
			else if (tag == 'B') setBoolElement(in.readBoolean());
			else if (tag == 'A') addArray().readArray(in);
			else throw new IOException("unknown element tag " + tag);
		}
	} // readArray

	//------------------------------------------------------------ output
	private String arrayToString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < elements.size(); i++) {
			Object o = elements.get(i);
			if (i > 0) sb.append(", ");
			if (o instanceof String) sb.append('"').append(o).append('"');
			else if (o instanceof SReqObj) sb.append(((SReqObj) o).arrayToString());
			else sb.append(o);
		}
		return sb.append("}").toString();
	} // arrayToString

	public String toString() {
		// The explanation is shown only when it is not empty, e.g. "[exit=0] {"a", 1}".
		return "[exit=" + exitCode + (erklaerung == null || erklaerung.equals("") ? "" : " (" + erklaerung + ")")
			+ "] " + arrayToString();
	} // toString

} // SReqObj
