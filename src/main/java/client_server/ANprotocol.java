package client_server;

import lists.ANitemList;
import lists.ANuploadedFileList;

import objects.ANitemObject;
import objects.ANuploadedFileObject;

/**
* The requests of the dradanix web client to the ANserver.<br>
* A request is the SReqObj array {name S, version I, hasResult B, parameters...} (see
* SClient.createRequest). The server answers only when hasResult is true, with a reply SReqObj:
* exit code 0 and the layout below on success, else a non-zero exit code and an explanation.
* A request method returns the reply, or null when there was no reply or the exit code is not 0;
* gibErklaerung() then holds the server's explanation (or the connection error).<br>
* Parameter types: S string, I int, B boolean, {..} nested array. Topic types: 0 order,
* 1 workflow, 2 tree folder. All versions are 1 unless said otherwise.<br>
* ITEM = {id S, filename S, status I} of an ANitemObject (status -1 if it has none); a missing
* item (null) is the empty array {}. ITEMS = {ITEM, ITEM, ...} in list order.
* <pre>
* name                    parameters                                reply (elements of the reply)
* GET_SUPPORTEDVERSIONS   requestID S                               0: highest version of that request the server knows, 0 = unknown
* SEND_CLIENTID           sessionID S                               hasResult false: no reply
* SET_HOSTNAME            hostName S                                hasResult false: no reply
* CHECK_PASSWORD          userID S, password S                      0: permissions I; wrong password: exit code != 0
* CHANGE_PASSWORD         userID S, oldPassword S, newPassword S    empty; refused: exit code != 0
* GET_USERINFOS           userID S, tempdir S                       0: permissions I, 1: email S, 2: company S, 3: logo S (file name,
*                                                                   the web client shows it as tempdir/logo; "" = none), 4: allowed
*                                                                   topics I, 5: read annotations B, 6: delete annotations B,
*                                                                   7: annotation permissions S, 8: user type I, 9: colour measure I
* GET_TOPICLIST           userID S, topictype I                     one TOPICROW per topic
* GET_SUBTOPICLIST        topicname S, topictype I, userID S        one TOPICROW per node below the tree folder root topicname
* GET_TOPICITEMS          topicname S, topictype I                  0: {ITEMROW, ...}
* GET_PAGEINFOS           ordername S, ITEMS                        one {formNum I, pageNum I, oneupNum I} per item, in the same
*                                                                   order (pageNum -1 = no placement, the page is left unchanged)
* COPY_ITEM               topicname S, topictype I, ITEM, destdir S    0: name S of the PDF the server wrote into destdir
* COPY_DOUBLEITEM         topicname S, topictype I, left ITEM, right ITEM, destdir S
*                                                                   0: name S of the PDF of both pages written into destdir
* COPY_BOOKLET            topicname S, topictype I, ITEM, destdir S    0: name S of the PDF written as destdir/topicname/name
* COPY_TOPICOVWIMAGES     topicname S, topictype I, ITEMS, destdir S   one name S per item, in the same order: the overview image
*                                                                   the server wrote into destdir ("" = none)
* COPY_TOPICHIRESOVWIMAGES  as COPY_TOPICOVWIMAGES, for the high resolution overview images
* SET_ITEMSTATUS          topicname S, topictype I, ITEMS           empty; the server keeps each item's status; ITEMS holds
*                                                                   only the items waiting for a commit
* DO_ITEMACTION           topicname S, topictype I, actionID S, ITEMS  empty
* GET_STATUSDESCRIPTIONS  topicname S, topictype I                  0: {desc S, ...}, the index is the status value
*   version 2             topicname S, topictype I, language S      0: {{desc S, {r I, g I, b I}, posInMenu I}, ...}
* GET_ITEMACTIONS         topicname S, topictype I, language S      0: {{actionID S, desc S, kind I}, ...}
* GET_ITEMERROR           topicname S, topictype I, language S, ITEM, mainerror I, suberror I, destdir S
*                                                                   0: {{itemname S, errmsg S, logfilename S (copied into destdir)}, ...}
* GET_TOPICHISTORY        topicname S, topictype I, language S      0: {{kind I, time I (seconds since 1970), itemname S, message S}, ...}
* GET_BOOKLETS            topicname S, topictype I                  0: {{id S, filename S, formNum I, pagenums S (as ANnumList reads them),
*                                                                   actualDate I, lastDownloadDate I (seconds, 0 = none)}, ...}
* INFORM_FILESUPLOADED    topicname S, topictype I, {{name S, selected B}, ...}   empty
* GET_ITEMPIXELCOLOR      topicname S, topictype I, ITEM, posx I, posy I, radius I
*                                                                   0: {channel value I, ...}, optional 1: {R I, G I, B I}
* SET_ITEMANNOTATIONS     topicname S, topictype I, ITEM, annotations S             empty
* SET_DOUBLEITEMANNOTATIONS  topicname S, topictype I, left ITEM, right ITEM, annotations S   empty
* GET_DISPLAYIMAGE        topicname S, topictype I, ITEM, mask I, destdir S
*                                                                   the soft-proof image of the item with the colour channels whose bit
*                                                                   is 0 in mask left out (bit n = channel n), written into destdir:
*                                                                   0: name S of the PNG, 1: {width I, height I} in pixels, 2: {width S,
*                                                                   height S} in mm, 3: {x S, y S} lines per cm, 4: {{name S, {r I, g I,
*                                                                   b I} display colour, {c I, m I, y I, k I} CMYK approximation in %},
*                                                                   ...} one per channel, 5: {{left S, top S, right S, bottom S}, ...}
*                                                                   trim box of each page relative to the image (0..1), 6: print
*                                                                   profile S, 7: display profile S, 8: rendering intent S, 9: timestamp S
*                                                                   (milliseconds, new for each image), 10: annotations S ("" = none)
* GET_DOUBLEDISPLAYIMAGE  topicname S, topictype I, left ITEM, right ITEM, mask I, destdir S
*                                                                   as GET_DISPLAYIMAGE, both pages side by side (a missing one blank)
* SET_ICCPROFILE          name S, path S (the profile file, on the client's host)
*                                                                   empty; the display profile of this connection's display images;
*                                                                   not an ICC profile: exit code != 0
*
* TOPICROW = {0 name S, 1 desc S, 2 property I (0 none, 1 uploadable), 3 cc S, 4 bcc S, 5 hasBooklets B,
*   6 variantType I, 7 masterName S (used when variantType > 0), 8 solbevio B, 9 company S,
*   10 displayMode I (0 PDF viewer, 1 solbevio, 2 page viewer), 11 number S, 12 multiuser mail S,
*   13 edition I (0 undef, 1 standard, 2 master, 3 variant), 14 {r I, g I, b I} (-1,-1,-1 = no colour)}.
*   For tree folders a row is a node: name is the root plus desc, desc the path below the root, as "/" paths (topic names
*   and display names); when GET_SUBTOPICLIST is known, GET_TOPICLIST sends only the roots.
* ITEMROW = {0 id S, 1 filename S, 2 status I, 3 cachestatus I (0 none, 1 exists, 2 error),
*   4 stateEditable B, 5 annostatus I (0 none), 6 creation date I (seconds), 7 allowed status bits I,
*   8 {actionID S, ...} allowed actions, 9 {action status I, ...}, 10 {activity status I, ...},
*   11 page number I, 12 version I, 13 variant merge status I (-1 none), 14 edition I}.
* </pre>
*/
public class ANprotocol extends SClient {

	/**
	 * Explanation of the last request sent through request(); "" when none. The two requests that
	 * expect no reply leave it unchanged.
	 */
	private String erklaerung = "";

	public ANprotocol(String host, int port, String encoding) {
		super(host, port, encoding);
	} // konstruktor

	public String gibErklaerung() {
		return erklaerung;
	} // gibErklaerung

	/** sends req and returns its reply, null on failure (explanation kept) */
	private SReqObj request(SReqObj req) {
		SReqObj res = sendRequest(req, false);
		// Without a reply, the explanation is the connection error from SClient. With a reply, it
		// is the server's explanation, even when the exit code is 0.
		String e = (res == null) ? "no reply from ANserver " + getError() : res.gibErklaerung();
		// A null explanation is stored as "", so gibErklaerung() never returns null.
		erklaerung = (e == null) ? "" : e;
		// A reply with a non-zero exit code is dropped; only its explanation in erklaerung is
		// kept.
		return (res == null || res.getExitCode() != 0) ? null : res;
	} // request

	private static void addItem(SReqObj arr, ANitemObject obj) {
		SReqObj item = arr.addArray();
		// A missing item still adds an empty array {}, so the parameters after it keep their
		// positions.
		if (obj == null) return;
		item.setStringElement(obj.getId());
		item.setStringElement(obj.getFilename());
		// getStatusValue() gives -1 when the item has no status.
		item.setIntElement(obj.getStatusValue());
	} // addItem

	private static void addItems(SReqObj arr, ANitemList list) {
		SReqObj items = arr.addArray();
		// List order is kept; the GET_PAGEINFOS and COPY_TOPICOVWIMAGES replies are matched to the
		// items by position.
		for (Object obj : list) addItem(items, (ANitemObject) obj);
	} // addItems

	private SReqObj topicRequest(String name, int version, int nrParams, String topicname, int topictype) {
		// nrParams counts the top-level parameters, with a nested ITEM or ITEMS array counting as
		// one. GET_ITEMERROR, for example, has 7: topicname, topictype, language, ITEM, mainerror,
		// suberror and destdir.
		SReqObj req = createRequest(name, version, nrParams, true);
		req.setStringElement(topicname);
		req.setIntElement(topictype);
		return req;
	} // topicRequest

	//------------------------------------------------------------ session, user
	public SReqObj requestSupportedVersions(String requestID) {
		SReqObj req = createRequest("GET_SUPPORTEDVERSIONS", 1, 1, true);
		req.setStringElement(requestID);
		// Element 0 of the reply is the highest version of requestID the server knows; 0 means it
		// does not know the request.
		return request(req);
	} // requestSupportedVersions

	public SReqObj requestSendClientID(String sessionID) {
		SReqObj req = createRequest("SEND_CLIENTID", 1, 1, false);
		req.setStringElement(sessionID);
		// hasResult is false, so the server sends no reply. The result of sendRequest is returned
		// directly and gibErklaerung() is not updated.
		return sendRequest(req, true);
	} // requestSendClientID

	public SReqObj requestSetHostName(String hostName) {
		SReqObj req = createRequest("SET_HOSTNAME", 1, 1, false);
		req.setStringElement(hostName);
		return sendRequest(req, true);
	} // requestSetHostName

	public SReqObj requestCheckPassword(String userID, String password) {
		SReqObj req = createRequest("CHECK_PASSWORD", 1, 2, true);
		req.setStringElement(userID);
		req.setStringElement(password);
		// A wrong password gives a non-zero exit code, so this returns null and gibErklaerung()
		// holds the server's reason.
		return request(req);
	} // requestCheckPassword

	public SReqObj requestChangePassword(String userID, String oldPassword, String newPassword) {
		SReqObj req = createRequest("CHANGE_PASSWORD", 1, 3, true);
		req.setStringElement(userID);
		req.setStringElement(oldPassword);
		req.setStringElement(newPassword);
		return request(req);
	} // requestChangePassword

	public SReqObj requestGetUserInfos(String userID, String tempdir) {
		SReqObj req = createRequest("GET_USERINFOS", 1, 2, true);
		req.setStringElement(userID);
		// The server returns the logo as a bare file name; the web client shows it as
		// tempdir/logo.
		req.setStringElement(tempdir);
		return request(req);
	} // requestGetUserInfos

	//------------------------------------------------------------ topics
	public SReqObj requestTopicList(String userID, int topictype) {
		SReqObj req = createRequest("GET_TOPICLIST", 1, 2, true);
		req.setStringElement(userID);
		req.setIntElement(topictype);
		return request(req);
	} // requestTopicList

	public SReqObj requestSubTopicList(String topicname, int topictype, String userID) {
		// Here userID comes after the topic fields, unlike GET_TOPICLIST, where it comes first.
		SReqObj req = topicRequest("GET_SUBTOPICLIST", 1, 3, topicname, topictype);
		req.setStringElement(userID);
		return request(req);
	} // requestSubTopicList

	public SReqObj requestTopicItems(String topicname, int topictype) {
		return request(topicRequest("GET_TOPICITEMS", 1, 2, topicname, topictype));
	} // requestTopicItems

	public SReqObj requestPageInfos(String ordername, ANitemList list) {
		SReqObj req = createRequest("GET_PAGEINFOS", 1, 2, true);
		req.setStringElement(ordername);
		addItems(req, list);
		return request(req);
	} // requestPageInfos

	public SReqObj requestGetStatusDescriptions(String topicname, int topictype) {
		return request(topicRequest("GET_STATUSDESCRIPTIONS", 1, 2, topicname, topictype));
	} // requestGetStatusDescriptions

	public SReqObj requestGetStatusDescriptions_V2(String topicname, int topictype, String language) {
		// Version 2 adds the language parameter and changes each reply row to {desc, {r, g, b},
		// posInMenu}. Whether the server knows version 2 can be asked with GET_SUPPORTEDVERSIONS.
		SReqObj req = topicRequest("GET_STATUSDESCRIPTIONS", 2, 3, topicname, topictype);
		req.setStringElement(language);
		return request(req);
	} // requestGetStatusDescriptions_V2

	public SReqObj requestGetItemActions(String topicname, int topictype, String language) {
		SReqObj req = topicRequest("GET_ITEMACTIONS", 1, 3, topicname, topictype);
		req.setStringElement(language);
		return request(req);
	} // requestGetItemActions

	public SReqObj requestGetTopicHistory(String topicname, int topictype, String language) {
		SReqObj req = topicRequest("GET_TOPICHISTORY", 1, 3, topicname, topictype);
		req.setStringElement(language);
		return request(req);
	} // requestGetTopicHistory

	public SReqObj requestBooklets(String topicname, int topictype) {
		return request(topicRequest("GET_BOOKLETS", 1, 2, topicname, topictype));
	} // requestBooklets

	public SReqObj requestInformFilesUploaded(String topicname, int topictype, ANuploadedFileList list) {
		SReqObj req = topicRequest("INFORM_FILESUPLOADED", 1, 3, topicname, topictype);
		// All files go in one nested array, each as a pair {name, selected}.
		SReqObj files = req.addArray();
		for (Object o : list) {
			SReqObj file = files.addArray();
			file.setStringElement(((ANuploadedFileObject) o).getName());
			file.setBoolElement(((ANuploadedFileObject) o).getSelected());
		}
		return request(req);
	} // requestInformFilesUploaded

	//------------------------------------------------------------ items
	public SReqObj requestCopyItem(String topicname, int topictype, ANitemObject obj, String destdir) {
		SReqObj req = topicRequest("COPY_ITEM", 1, 4, topicname, topictype);
		addItem(req, obj);
		req.setStringElement(destdir);
		return request(req);
	} // requestCopyItem

	public SReqObj requestCopyDoubleItem(String topicname, int topictype, ANitemObject left, ANitemObject right, String destdir) {
		SReqObj req = topicRequest("COPY_DOUBLEITEM", 1, 5, topicname, topictype);
		// Left is always sent before right; a missing page may be null and is sent as {}.
		addItem(req, left);
		addItem(req, right);
		req.setStringElement(destdir);
		return request(req);
	} // requestCopyDoubleItem

	public SReqObj requestCopyBooklet(String topicname, int topictype, ANitemObject obj, String destdir) {
		SReqObj req = topicRequest("COPY_BOOKLET", 1, 4, topicname, topictype);
		// The server writes the booklet PDF as destdir/topicname/name, not directly into destdir.
		addItem(req, obj);
		req.setStringElement(destdir);
		return request(req);
	} // requestCopyBooklet

	private SReqObj copyImages(String name, String topicname, int topictype, ANitemList list, String destdir) {
		// Shared by both overview-image requests, which differ only in name. The reply holds one
		// file name per item in list order, with "" meaning no image.
		SReqObj req = topicRequest(name, 1, 4, topicname, topictype);
		addItems(req, list);
		req.setStringElement(destdir);
		return request(req);
	} // copyImages

	public SReqObj requestCopyTopicOvwImages(String topicname, int topictype, ANitemList list, String destdir) {
		return copyImages("COPY_TOPICOVWIMAGES", topicname, topictype, list, destdir);
	} // requestCopyTopicOvwImages

	public SReqObj requestCopyTopicHiResOvwImages(String topicname, int topictype, ANitemList list, String destdir) {
		return copyImages("COPY_TOPICHIRESOVWIMAGES", topicname, topictype, list, destdir);
	} // requestCopyTopicHiResOvwImages

	public SReqObj requestSetItemStatus(String topicname, int topictype, ANitemList list) {
		SReqObj req = topicRequest("SET_ITEMSTATUS", 1, 3, topicname, topictype);
		// Only items waiting for a commit are sent. The ITEMS array is still sent when it is
		// empty, so the parameter count stays 3.
		SReqObj items = req.addArray();
		for (Object obj : list)
			if (((ANitemObject) obj).getCommitNeeded()) addItem(items, (ANitemObject) obj);
		return request(req);
	} // requestSetItemStatus

	public SReqObj requestDoItemAction(String topicname, int topictype, String actionid, ANitemList list) {
		SReqObj req = topicRequest("DO_ITEMACTION", 1, 4, topicname, topictype);
		// The action ID comes before the items; it is one of the IDs from GET_ITEMACTIONS.
		req.setStringElement(actionid);
		addItems(req, list);
		return request(req);
	} // requestDoItemAction

	public SReqObj requestGetItemError(String topicname, int topictype, String language, ANitemObject obj,
	                                   int mainerror, int suberror, String destdir) {
		SReqObj req = topicRequest("GET_ITEMERROR", 1, 7, topicname, topictype);
		req.setStringElement(language);
		addItem(req, obj);
		req.setIntElement(mainerror);
		req.setIntElement(suberror);
		req.setStringElement(destdir);
		return request(req);
	} // requestGetItemError

	public SReqObj requestGetItemPixelColor(String topicname, int topictype, ANitemObject obj, int posx, int posy, int radius) {
		SReqObj req = topicRequest("GET_ITEMPIXELCOLOR", 1, 6, topicname, topictype);
		// posx, posy and radius follow the item in this order. The reply's optional element 1 may
		// be missing, which reads as null.
		addItem(req, obj);
		req.setIntElement(posx);
		req.setIntElement(posy);
		req.setIntElement(radius);
		return request(req);
	} // requestGetItemPixelColor

	public SReqObj requestSetItemAnnotations(String topicname, int topictype, ANitemObject obj, String annotations) {
		SReqObj req = topicRequest("SET_ITEMANNOTATIONS", 1, 4, topicname, topictype);
		addItem(req, obj);
		req.setStringElement(annotations);
		return request(req);
	} // requestSetItemAnnotations

	public SReqObj requestSetDoubleItemAnnotations(String topicname, int topictype, ANitemObject left, ANitemObject right,
	                                               String annotations) {
		SReqObj req = topicRequest("SET_DOUBLEITEMANNOTATIONS", 1, 5, topicname, topictype);
		addItem(req, left);
		addItem(req, right);
		req.setStringElement(annotations);
		return request(req);
	} // requestSetDoubleItemAnnotations

	public SReqObj requestGetDisplayImage(String topicname, int topictype, ANitemObject obj, int mask, String destdir) {
		SReqObj req = topicRequest("GET_DISPLAYIMAGE", 1, 5, topicname, topictype);
		addItem(req, obj);
		// Bit n keeps channel n; a 0 bit leaves it out. For example, mask 5 (binary 101) shows
		// only channels 0 and 2.
		req.setIntElement(mask);
		req.setStringElement(destdir);
		return request(req);
	} // requestGetDisplayImage

	public SReqObj requestGetDoubleDisplayImage(String topicname, int topictype, ANitemObject left, ANitemObject right,
	                                            int mask, String destdir) {
		SReqObj req = topicRequest("GET_DOUBLEDISPLAYIMAGE", 1, 6, topicname, topictype);
		// Left is sent before right; the server leaves a missing page blank.
		addItem(req, left);
		addItem(req, right);
		req.setIntElement(mask);
		req.setStringElement(destdir);
		return request(req);
	} // requestGetDoubleDisplayImage

	public SReqObj requestSetIccProfile(String name, String path) {
		SReqObj req = createRequest("SET_ICCPROFILE", 1, 2, true);
		req.setStringElement(name);
		// The path names a file on the client's host. If the file is not an ICC profile, the exit
		// code is non-zero and this returns null.
		req.setStringElement(path);
		return request(req);
	} // requestSetIccProfile

} // ANprotocol
