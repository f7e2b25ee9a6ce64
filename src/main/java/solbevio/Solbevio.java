package solbevio;

import dradanix.ANclient;
import dradanix.ANpagePool;
import dradanix.ANpageStatus;
import dradanix.ANstatusType;
import dradanix.ANtopic;
import dradanix.Userdata;

import base.ANlogger;
import base.BITSET;

import client_server.SReqObj;

import lists.ANitemList;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANstatusObject;

/**
 * Der Soft-Proof-Viewer einer Session (Userdata.getSolbevio): das zuletzt angeforderte
 * Anzeigebild eines Items (einer Seite oder Doppelseite des offenen Topics) mit seinen
 * Eigenschaften und Annotationen, Status und erlaubte Stati des Items, und das ICC-Profil
 * (Monitorprofil), das der Benutzer hochgeladen hat. Die Werte kommen vom ANserver
 * (GET_DISPLAYIMAGE, GET_TOPICITEMS, SET_ICCPROFILE); die Getter liefern sie so, wie die Servlets
 * sie in ihre JavaScript-Antworten einsetzen.
 */
public class Solbevio {

	private static final String sectionN = "Solbevio";

	private Userdata ud;

	// das letzte Anzeigebild (getDisplayImage)
	private String topicname = "";
	private int itemId = -1;
	private String widthPixel = "0", heightPixel = "0", widthMM = "0", heightMM = "0", lpCMx = "0", lpCMy = "0";
	private int numberOfColors = 0;
	private String colors = "[]", cmykApprox = "[]", trimBox = "[]";
	private String printProfileName = "", displayProfileName = "", renderingIntent = "", timestamp = "";
	private String annotations = "";

	// Status des zuletzt abgefragten Items (getImageStatus)
	private int imageStatus = -1;
	private BITSET allowedStatus = new BITSET();

	// ICC-Profil: PollServlet wartet darauf, dass sich iccTimestamp aendert
	private volatile String iccTimestamp = "0";
	/**
	 * Set by newIccTimestamp and copied to iccTimestamp only in distributeProfileToServer, so a
	 * poller never sees the new stamp before the request has been sent.
	 */
	private String nextIccTimestamp = "0";
	private String iccProfileName = "", iccProfilePathname = "", iccErrorMsg = "";

	public Solbevio(Userdata ud) {
		this.ud = ud;
	}

	private static void debug(String msg) {
		ANlogger.debug(sectionN + ": " + msg);
	}

	/** die Seiten des Items {links, rechts} (rechts null bei Einzelseiten), null wenn es fehlt */
	private static ANitemObject[] pages(ANtopic topic, int itemId) {
		// Single-page mode: the right page is always null.
		if (!topic.getDispAsDoublePages()) {
			ANitemObject obj = topic.findItem(itemId);
			return (obj == null) ? null : new ANitemObject[] {obj, null};
		}
		ANdoubleObject dbl = topic.findDoubleItem(itemId);
		if (dbl == null) return null;
		// An undefined side of a double page becomes null, so callers skip it. Both sides may be
		// null.
		return new ANitemObject[] {ANdoubleObject.pageDefined(dbl.leftItem()) ? dbl.leftItem() : null,
		                           ANdoubleObject.pageDefined(dbl.rightItem()) ? dbl.rightItem() : null};
	}

	/** "[a,b,...]" der int-Elemente eines Arrays */
	private static String ints(SReqObj arr) {
		String s = "";
		// An empty array gives "[]".
		for (int i = 0; i < arr.getArrayLen(); i++) s += (i > 0 ? "," : "") + arr.getIntElement(i);
		return "[" + s + "]";
	}

	// ------------------------------------------------------------------------------ display image
	/**
	 * getDisplayImage(): laesst den Server das Anzeigebild des Items (eine Doppelseite nebeneinander)
	 * mit den Farbkanaelen der Maske (Bit n = Kanal n) in den Pool des Topics schreiben und merkt
	 * sich seine Eigenschaften und Annotationen
	 * @return Dateiname des Bilds im Pool des Topics, null bei Fehler
	 */
	public String getDisplayImage(String topicname, int itemId, String mask) {
		ANtopic topic = ud.getTopic();
		// Only items of the currently open topic can be shown; any other topicname gives null.
		ANitemObject[] pages = (topic == null || !topicname.equals(topic.getTopicname())) ? null : pages(topic, itemId);
		// A null pool also covers a missing item, so one check handles both cases.
		ANpagePool pool = (pages == null) ? null : topic.getDataPool();
		if (pool == null) {
			debug("getDisplayImage: no item " + itemId + " in topic " + topicname);
			return null;
		}
		ANclient sc = topic.getServerConnection();
		SReqObj res;
		// mask must be a decimal number; Integer.parseInt throws NumberFormatException otherwise.
		if (topic.getDispAsDoublePages())
			res = sc.requestGetDoubleDisplayImage(topic.getTopicName(), topic.getTopicType(), pages[0], pages[1], Integer.parseInt(mask), pool.getFullname());
		else
			res = sc.requestGetDisplayImage(topic.getTopicName(), topic.getTopicType(), pages[0], Integer.parseInt(mask), pool.getFullname());
		// On failure no field is touched, so the getters still describe the previous image.
		if (res == null) {
			debug("getDisplayImage: " + sc.gibErklaerung());
			return null;
		}
		this.topicname = topicname;
		this.itemId = itemId;
		// Answer layout: 0 file name, 1 pixel size, 2 size in mm, 3 lines per cm, 4 channels, 5
		// trim boxes, 6 to 10 profile names, intent, timestamp and annotations.
		widthPixel = "" + res.getElement(1).getIntElement(0);
		heightPixel = "" + res.getElement(1).getIntElement(1);
		widthMM = res.getElement(2).getStringElement(0);
		heightMM = res.getElement(2).getStringElement(1);
		lpCMx = res.getElement(3).getStringElement(0);
		lpCMy = res.getElement(3).getStringElement(1);
		SReqObj chans = res.getElement(4);
		numberOfColors = chans.getArrayLen();
		colors = "";
		cmykApprox = "";
		for (int i = 0; i < numberOfColors; i++) {
			SReqObj ch = chans.getElement(i);
			// Each channel holds 0 name, 1 display RGB, 2 CMYK approximation; e.g. two channels
			// give "[{...},{...}]".
			colors += (i > 0 ? "," : "") + "{'name':'" + ch.getStringElement(0) + "','rgb':" + ints(ch.getElement(1)) + "}";
			cmykApprox += (i > 0 ? "," : "") + ints(ch.getElement(2));
		}
		colors = "[" + colors + "]";
		cmykApprox = "[" + cmykApprox + "]";
		SReqObj boxes = res.getElement(5);
		trimBox = "";
		for (int i = 0; i < boxes.getArrayLen(); i++) {
			SReqObj b = boxes.getElement(i);
			// Four values per page box, e.g. a single page gives "[[l,t,r,b]]".
			trimBox += (i > 0 ? "," : "") + "[" + b.getStringElement(0) + "," + b.getStringElement(1) + ","
			           + b.getStringElement(2) + "," + b.getStringElement(3) + "]";
		}
		trimBox = "[" + trimBox + "]";
		printProfileName = res.getStringElement(6);
		displayProfileName = res.getStringElement(7);
		renderingIntent = res.getStringElement(8);
		timestamp = res.getStringElement(9);
		annotations = res.getStringElement(10);
		// Refreshes the status and allowed states for the same item, so they match the new image.
		getImageStatus(topic, itemId);
		return res.getStringElement(0);
	}	// getDisplayImage()

	public String getImageWidthPixel() { return widthPixel; }

	public String getImageHeightPixel() { return heightPixel; }

	public String getImageWidthMM() { return widthMM; }

	public String getImageHeightMM() { return heightMM; }

	public String getImageLinesPerCMX() { return lpCMx; }

	public String getImageLinesPerCMY() { return lpCMy; }

	/** Anzahl der Farbkanaele */
	public int getImageNumberOfColors() { return numberOfColors; }

	/** [{'name':..,'rgb':[r,g,b]}, ...] je Kanal: Name und Anzeigefarbe */
	public String getImageColors() { return colors; }

	/** [[c,m,y,k], ...] je Kanal: CMYK-Naeherung in % */
	public String getImageCMYKApprox() { return cmykApprox; }

	/** [[links,oben,rechts,unten], ...] je Seite: Endformat relativ zum Bild (0..1) */
	public String getImageTrimBox() { return trimBox; }

	public String getImagePrintProfileName() { return printProfileName; }

	public String getImageDisplayProfileName() { return displayProfileName; }

	public String getImageRenderingIntent() { return renderingIntent; }

	public String getImageTimestamp() { return timestamp; }

	// ------------------------------------------------------------------------------ annotations
	/** Annotationen des letzten Anzeigebilds (JSON-Array, wie die Seite sie hochlaedt), "[]" ohne */
	public String getAnnotations() {
		// An empty answer becomes "[]", so the page always gets an array.
		return annotations.equals("") ? "[]" : annotations;
	}

	/** nach dem Hochladen (UploadAnServlet): gilt fuer das Anzeigebild, wenn es das Item zeigt */
	public void setAnnotations(String topicname, int itemId, String annotations) {
		// Applies only if the last display image shows this topic and item; otherwise the
		// annotations are dropped. topicname must not be null.
		if (topicname.equals(this.topicname) && itemId == this.itemId)
			this.annotations = annotations;
	}

	// ------------------------------------------------------------------------------ status
	/**
	 * getImageStatus(): Status des Items (einer Doppelseite: beider Seiten zusammen), wie der
	 * Server ihn haelt; merkt die erlaubten Stati (getAllowedStates) und traegt sie ins Item ein
	 * @return Statuswert, -1 wenn der Server das Item nicht kennt
	 */
	public int getImageStatus(ANtopic topic, int itemId) {
		imageStatus = -1;
		allowedStatus = new BITSET();
		// Start with every bit set, so and() over the pages keeps only the states allowed for all
		// of them.
		allowedStatus.flip();
		ANitemObject[] pages = pages(topic, itemId);
		// With no pages there is no server request, and the status stays -1.
		SReqObj res = (pages == null) ? null : topic.getServerConnection().requestTopicItems(topic.getTopicName(), topic.getTopicType());
		for (int i = 0; res != null && i < res.getElement(0).getArrayLen(); i++)
			for (ANitemObject obj : pages) {
				SReqObj row = res.getElement(0).getElement(i);
				// Row elements: 0 item id, 2 status, 7 allowed-status bits. Each row is checked
				// against both pages.
				if (obj == null || !row.getStringElement(0).equals(obj.getId())) continue;
				int status = row.getIntElement(2);
				// The first page found sets the status; a second page is joined to it with
				// ANpageStatus.join.
				imageStatus = (imageStatus < 0) ? status : ANpageStatus.join(new ANpageStatus(imageStatus), new ANpageStatus(status));
				obj.setAllowedStatus(row.getIntElement(7));
				allowedStatus.and(obj.getAllowedStatus());
			}
		// No page found: clear the all-set bits so that no state is offered.
		if (imageStatus < 0) allowedStatus.clear();
		if (pages != null && topic.getDispAsDoublePages())
			topic.findDoubleItem(itemId).getAllowedStatus().setValue(allowedStatus.intValue());
		return imageStatus;
	}	// getImageStatus()

	/** [{"value":..,"name":..,"color":..}, ...] die Stati, die das zuletzt abgefragte Item annehmen darf */
	public String getAllowedStates() {
		ANstatusType type = ud.getTopic().getStatusTypeInstance();
		String s = "";
		for (int i = 0; i < type.size(); i++) {
			ANstatusObject so = (ANstatusObject) type.get(i);
			// Unused states and states not allowed for the item are left out; the order follows
			// the status type.
			if (so.unused() || !allowedStatus.hasBitSet(so.getId())) continue;
			s += (s.equals("") ? "" : ", ") + "{\"value\": " + so.getId() + ", \"name\": \"" + type.getDispName(ud.lang(), so.getId())
			     + "\", \"color\": \"" + type.getDispColor(so.getId()) + "\"}";
		}
		return "[" + s + "]";
	}

	// ------------------------------------------------------------------------------ neighbours
	/** naechste (previous: vorige) gueltige Seite in der Reihenfolge der Itemliste, null am Ende */
	public static ANitemObject getNeighbourItem(boolean previous, ANtopic topic, int count) {
		ANitemList list = topic.getTopicItems();
		int i = list.indexOf(topic.findItem(count));
		// An unknown item gives index -1 and so null.
		if (i < 0) return null;
		// Steps one entry at a time and skips entries that are not valid pages.
		for (i += previous ? -1 : 1; i >= 0 && i < list.size(); i += previous ? -1 : 1)
			if (((ANitemObject) list.get(i)).isValidPage()) return (ANitemObject) list.get(i);
		return null;
	}

	/** naechste (previous: vorige) Doppelseite mit einer gueltigen Seite, null am Ende */
	public static ANdoubleObject getNeighbourDoubleItem(boolean previous, ANtopic topic, int count) {
		ANdoubleObject dbl;
		// Keeps stepping from each double page found until one has valid pages or none is left
		// (null).
		do {
			dbl = previous ? topic.findPreviousDoubleItem(count) : topic.findNextDoubleItem(count);
			if (dbl != null) count = dbl.getCount();
		} while (dbl != null && !dbl.areValidPages());
		return dbl;
	}

	// ------------------------------------------------------------------------------ ICC profile
	/** Zeitstempel des zuletzt verteilten Profils ("0": noch keins) */
	public String getIccTimestamp() { return iccTimestamp; }

	/** Zeitstempel fuer das gerade hochgeladene Profil; er gilt, sobald es verteilt ist */
	public void newIccTimestamp() {
		nextIccTimestamp = String.valueOf(System.currentTimeMillis());
	}

	public String getIccProfileName() { return iccProfileName; }

	public void setIccProfileName(String name) { iccProfileName = name; }

	public void setIccProfilePathname(String pathname) { iccProfilePathname = pathname; }

	/** Antwort des Servers auf das letzte Profil, "" wenn er es angenommen hat */
	public String getIccErrorMsg() { return iccErrorMsg; }

	/** schickt das Profil an den Server (Monitorprofil der Anzeigebilder); erst danach gilt der neue Zeitstempel */
	public void distributeProfileToServer(ANclient srvConn) {
		SReqObj res = srvConn.requestSetIccProfile(iccProfileName, iccProfilePathname);
		// A rejected profile still advances iccTimestamp, so pollers also wake then; iccErrorMsg
		// holds the server's reason.
		iccErrorMsg = (res == null) ? srvConn.gibErklaerung() : "";
		debug("distributeProfileToServer: " + iccProfileName + " " + iccErrorMsg);
		iccTimestamp = nextIccTimestamp;
	}

}	// Solbevio
