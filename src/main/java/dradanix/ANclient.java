/*
 * Turns the request calls inherited from ANprotocol into typed client operations for orders,
 * workflows, tree folders, their items, statuses, actions, errors, history and booklets. Most
 * public methods send a single request, map a null reply to their own failure value, and otherwise
 * walk the nested SReqObj arrays of the reply by position to build list and object types. Reply
 * rows are read field by field behind length checks, so shorter rows in an older layout still
 * parse and fall back to defaults. Two instance fields hold state: an authorization flag set from
 * outside, and a lazily filled cache of whether the server knows GET_SUBTOPICLIST. That cache
 * decides whether getTreeFolderList builds tree nodes itself or leaves them to later
 * getTreeSubFolderList calls. getOrderPages first gets items through getTopicItems, then fills in
 * page numbering from a second reply and re-sorts the list.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import lists.ANbookletList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtreeFolderList;
import lists.ANuploadedFileList;
import lists.ANworkflowList;

import login.User;

import objects.ANactionObject;
import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANerrorObject;
import objects.ANfileObject;
import objects.ANhistoryObject;
import objects.ANitemObject;
import objects.ANorderObject;
import objects.ANpageObject;
import objects.ANstatusObject;
import objects.ANtopicObject;
import objects.ANworkflowObject;

import tree.ANtree;

/**
 * Each request goes through an inherited request... method whose null reply means failure, and
 * each method here turns that null into its own failure value: null, false or -1. Serializable, so
 * the two instance fields travel with a serialized client.
 */
public class ANclient extends ANprotocol implements Serializable 
{
    /**
     * Fixed serialization id; changing it makes clients serialized under the old id unreadable.
     */
    private static final long serialVersionUID = -8717671986526504937L;
    /**
     * Prefix put on every debug line from this class, so its log output can be told apart.
     */
    private final static String sectionN = "ANclient";

    /**
     * Written only by setUserAuthorization and read only by userHasAuthorization; no request in
     * this class checks it, so requests are sent whatever its value.
     */
    private boolean userAuthorized= false;
	/**
	 * Three-state cache for GET_SUBTOPICLIST support: -1 not asked yet, 0 not supported, 1
	 * supported. It is filled on first use by separateSubTreeRequestKnown, so at most one probe
	 * goes to the server per client instance.
	 */
	private int separateSubTreeRQs= -1;
	
	/**
	 * Static, so it is shared by every client in the JVM; any topic row with three or fewer
	 * elements sets it to true, and nothing in this class sets it back to false.
	 */
	public static boolean getTopicListIsOldVersion= false;
		
    //----------------------------------------------------------
    public ANclient (String host, int serverPort, String encoding)
    {
    	// Host, port and encoding are handed unchanged to ANprotocol, which owns the connection.
    	super (host, serverPort, encoding);
    	// Keeps the subtree cache in its not-yet-asked state, so the first tree listing probes the
    	// server.
    	separateSubTreeRQs= -1;
    }

    //----------------------------------------------------------
    /** 
     * erzeugt einen neuen ANClient
     * verbindet ihn mit dem ANserver
     * erzeugt gleichzeitig einen neue Verbindung (Pfade Client-Server) 
     * 
     * @param host String Server-Host-Parameter
     */
    public ANclient (String host) 
    {
    	// Uses port 5620 and ISO8859_1 as defaults when the caller gives only a host.
    	super (host, 5620, "ISO8859_1");
    	separateSubTreeRQs= -1;
    }

    /** 
     * erzeugt einen neuen ANClient
     * verbindet ihn mit dem ANserver
     * erzeugt gleichzeitig einen neue Verbindung (Pfade Client-Server) 
     * 
     * @param host String Server-Host-Parameter
     * @param serverPort int Server-Host-Port
     */
    public ANclient (String host, int serverPort) 
    {
    	// Only the encoding is defaulted here; the port comes from the caller.
    	super (host, serverPort, "ISO8859_1");
    	separateSubTreeRQs= -1;
    }

    //----------------------------------------------------------
    private void debug (String msg)
	{
    	// Every message goes through ANlogger.debug with the section prefix, so the topic-list
    	// dumps below cost nothing beyond what the logger's debug level allows.
    	ANlogger.debug (sectionN + ": " + msg);
	}
	
    /**
     * Setzen der autorisierungsinfos
     * 
     * @param hasPermission boolean
     */
    public void setUserAuthorization (boolean hasPermission)
    {
    	userAuthorized= hasPermission;
    }

    public boolean userHasAuthorization ()
    {
    	return userAuthorized;
    }

    //----------------------------------------------------------
    /** 
     * Fragt ab, ob der ANserver diesen Request kennt
     * 
     * @param requestID String
     * @return boolean
     */
    public boolean requestKnown (String requestID)
    {
    	boolean success= false;
    	// The reply carries the server's supported version of the named request in element 0.
    	SReqObj result= super.requestSupportedVersions (requestID);
    	// A failed probe returns false without logging, so callers cannot tell an unknown request
    	// from a lost reply.
    	if (result == null)
   			return false;
    	
       	int version= result.getIntElement (0); 
       	// Version 0 is the server's way of saying it does not know the request; any other number,
       	// even a negative one, counts as known.
       	success= (version != 0);

       	if (success)
    	{
       		debug ("Okay, request " + requestID + " is known");
    	}
    	else
    	{
       		debug ("ANserver doesn't understand request " + requestID + "!!");
    	}

    	return success;
    }

    private boolean separateSubTreeRequestKnown ()
    {
    	// Only the first call reaches the server; a false answer, including one caused by a null
    	// reply, is cached as 0 and not retried.
    	if (separateSubTreeRQs < 0)
    	{
       		if (requestKnown ("GET_SUBTOPICLIST"))
       			separateSubTreeRQs= 1;
           	else
           		separateSubTreeRQs= 0;
    	}
       	
       	// Maps the cached 1 to true and 0 to false.
       	return (separateSubTreeRQs > 0);
    }
    
    //----------------------------------------------------------
    /**
     * Uebermittelt einen String als SessionID fuer diese Clientinstanz
     * 
     * @param sessionId String
     */
    public void sendClientID (String sessionId)
    {
           // Fire-and-forget: the reply of the session-id request is not inspected.
           super.requestSendClientID (sessionId);
    }
    
    /**
     * Uebermittelt einen String als HostName an den ANserver.
     * 
     * @param hostName String
     */
    public void setHostName (String hostName)
    {
    	debug ("setHostName: Sending hostName [" + hostName + "] to ANserver!");
    	// As with sendClientID, the reply is ignored.
    	super.requestSetHostName (hostName);
    }
    
    //----------------------------------------------------------
    /**
     * ueberprueft ob Client sich evtl. mit seinem User & Password am ANserver
     * anmelden darf oder nicht
     * 
     * @param userID String
     * @param password String
     * @return int Rechte des Users, -1 wenn der Zugriff verweigert wurde
     */
    public int checkPassword (String userID, String password)
    {
    	// The reply's element 0 carries the user's rights; a null reply stands for refused access.
    	SReqObj result= requestCheckPassword (userID, password);
    	
    	password= "*****************";
    	password= null; // *** Background Garbage Collection ***
   
    	if (result == null)
    	{
        	debug ("checkPassword: Access for " + userID + " denied!");
    		// -1 is the refusal value, so callers must check for it before treating the result as
    		// a rights value.
    		return -1;
    	}
    	
   		debug ("checkPassword: Access granted");

   		// Rights are taken straight from the server without any range check.
   		return result.getIntElement (0); 
    }
    
    /**
     * aendert das Password zu anderen Passwort
     * 
     * @param userID String
     * @param oldPassword String
     * @param newPassword String
     * @return boolean erfolgreich=true, fehler=false
     */
    public boolean changePassword (String userID, String oldPassword, String newPassword)
    {
    	
    	// The reply is kept only to read its exit code below.
    	SReqObj result= super.requestChangePassword (userID, oldPassword, newPassword);

    	oldPassword= "**************";
    	oldPassword= null; // *** Background Garbage Collection ***
    	
    	newPassword= "**************";
    	newPassword= null; // *** Background Garbage Collection ***
    	
    	// A lost or refused request both end up as false.
    	if (result == null)
    	{
    		return false;
    	}
    	
    	// Success needs both a reply and exit code 0; for example a reply with exit code 2 returns
    	// false.
    	return (result.getExitCode() == 0);
    }
    
    //----------------------------------------------------------
    /** 
     * Baustein fuer die Debug-Ausgabe der Infos eines Topic-Eintrags
     */
    private void debugRequestTopicList (String methodStr, int topicType, int inx, String topicname, int prop, String topicdesc, String host, 
    									String cc, String bcc, String multiuser, boolean hasBooklets, 
    									int variantType, String masterName,
    									boolean solbevioDefined, int displayMode, 
    									String companyName, String number, int edition,
    									int r, int g, int b)
    {
    	debug (methodStr + ": Element[" + inx + "]: " + topicname);
		// Only the three known topic types get a type line; any other type value logs none.
		if (topicType == ANbase.I2K_ORDER_TOPIC)
			debug (methodStr + ":            topicType: I2K_ORDER_TOPIC");
		else if (topicType == ANbase.WORKFLOW_TOPIC)
			debug (methodStr + ":            topicType: WORKFLOW_TOPIC");
		else if (topicType == ANbase.TREEFOLDER_TOPIC)
			debug (methodStr + ":            topicType: TREEFOLDER_TOPIC");
		debug (methodStr + ":            prop= " + prop);
		debug (methodStr + ":            desc= " + topicdesc);
   	    debug (methodStr + ":            number= " + number);
        // An empty host is left out of the log.
        if (!host.equals (""))
   	        debug (methodStr + ":            host= " + host);
        debug (methodStr + ":            cc= " + cc);
   	    debug (methodStr + ":            bcc= " + bcc);
   	    debug (methodStr + ":            multiuser= " + multiuser);
   	    // Booklet, variant and master information is logged only for order topics, the only type
   	    // where getOrderList hands it to the object.
   	    if (topicType == ANbase.I2K_ORDER_TOPIC)
   	    {
   	    	debug (methodStr + ":            hasBooklets= " + hasBooklets);
   	    	// -1 is the sentinel for a row without element 6, so it is not logged.
   	    	if (variantType > -1)
   	    		debug (methodStr + ":            orderType= " + variantType);
   	    	if (!masterName.equals (ANbase.EMPTYSTRING))
   	    		debug (methodStr + ":            masterName= " + masterName);
   	    }
        // Without a solbevio definition the display mode is logged as UNDEF, matching the caller
        // keeping the object's own mode.
        if (solbevioDefined)
        {
       	    if (displayMode == ANtopicObject.SP_PDFVIEWER)
       	    	debug (methodStr + ":            displayMode: PDF-Viewer");
       	    else if (displayMode == ANtopicObject.SP_SOLBEVIO)
       	    	debug (methodStr + ":            displayMode: Solbevio (w/ ICC)");
       	    else if (displayMode == ANtopicObject.SP_WEBCHECKVIEWER)
       	    	debug (methodStr + ":            displayMode: WebCheck-Viewer");
       	    else
   	    		debug (methodStr + ":            displayMode: unknown mode");
        }
        else
        {
        	debug (methodStr + ":            solbevio= UNDEF");
        }
        debug (methodStr + ":            company= " + companyName);
        // A negative edition suppresses the edition block; callers pass ANbase.standardEdition
        // when the row has no element 13, so it is normally logged.
        if (edition > -1)
        {
       	    if (edition == ANbase.undefEdition)
       	    	debug (methodStr + ":            edition=undefEdition");
       	    else if (edition == ANbase.standardEdition)
       	    	debug (methodStr + ":            edition=standardEdition");
       	    else if (edition == ANbase.masterEdition)
       	    	debug (methodStr + ":            edition=masterEdition");
       	    else if (edition == ANbase.variantEdition)
       	    	debug (methodStr + ":            edition=variantEdition");
       	    else
   	    		debug (methodStr + ":            edition=unknown value");
        }
        // OFF is logged only when all three channels are negative: (-1, -1, -1) gives OFF, while
        // (255, 0, -1) is printed as an rgb triple.
        if ((r < 0) && (g < 0) && (b < 0))
        	debug (methodStr + ":            status color=OFF");
        else
        	debug (methodStr + ":            status color=rgb(" + r + ", " + g + ", " + b + ")");
    }
    
    /** 
     * Erzeugt eine Liste aller Aufträge des Inputservers
     * 
     * @param sessionID String
     * @param userID String
     * @param multiServerMode boolean
     * @param usertype int
     * @param useJavaScript boolean
     * @return Liste der gefundenen Aufträge
     */
    public ANorderList getOrderList (String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
    {
    	SReqObj result;
    	
    	String host= ANbase.EMPTYSTRING;
    	
    	debug ("getOrderList: requesting topicList...");

    	// The same host string is logged for every row and stored in every object built below.
    	host= getHost();
    	
    	// One request fetches all order topics of the user; a null reply makes the method return
    	// null, which differs from an empty list for a reply without rows.
    	result= super.requestTopicList (userID,
    								ANbase.I2K_ORDER_TOPIC);
		
    	if (result == null)
    		return null;
    	
    	String topicname= null;
    	String topicdesc= ANbase.EMPTYSTRING;
    	String topicnumber= ANbase.EMPTYSTRING;
    	int prop= 0;		
    	String cc= null;
    	String bcc= null;
    	String multiuser= null;
    	boolean hasBooklets= false;
    	int variantType= -1;
    	String masterName= ANbase.EMPTYSTRING;
    	boolean solbevioCapability= false;
    	boolean solbevioDefined= false;
    	String companyName= null;
    	int displayMode= -1;
    	int edition= ANbase.standardEdition;

    	// Number of topic rows; each row is a nested SReqObj read with getElement.
    	int arrayLen= result.getArrayLen();
    	
    	SReqObj arrObj, colArrObj;
		
    	int r= -1; 
    	int g= -1;
    	int b= -1;
 
    	ANorderList list= new ANorderList();
    	
    	// Datenzeilen auslesen
    	for (int inx= 0; inx < arrayLen; inx++)
    	{ 
    		topicname= null;	// a null row adds nothing
    		arrObj= result.getElement (inx);
    		if (arrObj != null)
    		{
    			// Elements 0 to 2 are read without a length check, so every row is expected to
    			// carry at least name, description and property.
    			topicname= arrObj.getStringElement (0);
       			topicdesc= arrObj.getStringElement (1);
       			prop= arrObj.getIntElement (2);
       			cc= null;
       			bcc= null;
       			// Three-element rows come from the old layout; they leave cc and bcc null and
       			// raise the shared old-version flag.
       			if (arrObj.getArrayLen () > 3)
       			{
       				cc= arrObj.getStringElement (3);
       				bcc= arrObj.getStringElement (4);
       			}
       			else
       				getTopicListIsOldVersion= true;
       			//---------------------------------------------
  			
       			hasBooklets= false;
       			// The booklet flag defaults to false when the row stops before element 5.
       			if (arrObj.getArrayLen () > 5)
       				hasBooklets= arrObj.getBoolElement (5);
       			
       			variantType= -1;
       			masterName= ANbase.EMPTYSTRING;
       			// The master name is read only for a positive variant type: with variant type 0 or
       			// -1 it stays empty and element 7 is not touched.
       			if (arrObj.getArrayLen () > 6)
       			{
       				variantType= arrObj.getIntElement (6);
       				if (variantType > 0)
       				{
       					masterName= arrObj.getStringElement (7);
       				}
       			}
       			//---------------------------------------------

       			solbevioDefined= false;
			// solbevioCapability is not reset per row, so a short row reuses the previous row's
			// value when the display mode is derived below.
			if (arrObj.getArrayLen () > 8)
	      		 {
   					solbevioCapability= arrObj.getBoolElement (8);
   					solbevioDefined= true;
			}
       			
			// Reset per row so a short row never inherits a company from the row before.
			companyName= ANbase.EMPTYSTRING;
  			if (arrObj.getArrayLen () > 9)
	      		 {
    				companyName= arrObj.getStringElement (9);
     				// Users with usertype 0 or below never see a company: a row carrying a company
     				// is blanked for them.
     				if (usertype <= 0)
    						companyName= ANbase.EMPTYSTRING;
			}
       			
  			// If the server sends no explicit display mode it is derived from the solbevio
  			// capability: 0 without solbevio, 1 with it.
  			if (!solbevioCapability)
	      		 {
		    	        	displayMode= ANtopicObject.SP_PDFVIEWER;
			}
    	        	else
		         {
    					displayMode= ANtopicObject.SP_SOLBEVIO;
			}

			// An explicit display mode in element 10 overrides the derived one and counts as a
			// solbevio definition.
			if (arrObj.getArrayLen () > 10)
	      		 {
    					displayMode= arrObj.getIntElement (10);
    					solbevioDefined= true;
			}
       			// Number, multiuser address and edition are each reset before their optional read,
       			// so a short row gets empty string, null and standardEdition.
       			topicnumber= ANbase.EMPTYSTRING;
 			if (arrObj.getArrayLen () > 11)
	      		{
    					topicnumber= arrObj.getStringElement (11);
			}
       			
  			multiuser= null;
 			if (arrObj.getArrayLen () > 12)
	      		{
    					multiuser= arrObj.getStringElement (12);
			}
       		edition= ANbase.standardEdition;
 			if (arrObj.getArrayLen () > 13)
	      		{
    					edition= arrObj.getIntElement (13);
			}

 			// Reset per row, so a row without element 14, or with a null color sub-array, ends up
 			// with (-1, -1, -1), which the debug dump shows as OFF.
 			r= -1; g= -1; b= -1;
 			if (arrObj.getArrayLen () > 14)
	      		{
 				colArrObj= arrObj.getElement (14);
 				if (colArrObj != null)
 				{
	    			r= colArrObj.getIntElement (0);
	       			g= colArrObj.getIntElement (1);
	       			b= colArrObj.getIntElement (2);
 				}
			}
 			//---------------------------------------------

   			if (prop <= 0)
    				prop= 0;
   			
    			// prop has just been clamped, so a server value of -3 is logged and stored as 0.
    			debugRequestTopicList ("getOrderList", 
 								   		ANbase.I2K_ORDER_TOPIC, 
       									inx, 
       									topicname, 
       									prop, 
       									topicdesc, 
       									host, 
       									cc, 
       									bcc, 
       									multiuser, 
       									hasBooklets, 
       									variantType, 
       									masterName,
       									solbevioDefined, 
       									displayMode, 
       									companyName,
       									topicnumber,
       									edition,
       									r,
       									g,
       									b);
    		}
    		else
    			debug ("getOrderList: error: couldn't strip infos from request");
    		
    		// A null row or a row with an empty name adds nothing to the list; its data has
    		// already been logged or reported.
    		if ((topicname != null) && !topicname.equals (""))
    		{
    			// The constructor takes the fields every order has; the optional ones are applied
    			// through setters below.
    			ANorderObject obj= new ANorderObject (host, 
    												  topicname, 
    												  topicdesc, 
    												  prop, 
    												  cc, 
    												  bcc,
    												  hasBooklets, 
    												  companyName,
    												  useJavaScript);
    			if (obj != null)
    			{	
    				// variantType -1 and an empty master name are stored as they are when the row
    				// did not carry them.
    				obj.setType (variantType);
    				obj.setMasterName (masterName);
    				obj.setNumber (topicnumber);
    				obj.setMultiuserMailAdr (multiuser);
    				// Without a solbevio definition the object's own display mode is kept; any
    				// value other than 0 or 1 becomes 2.
    				if (solbevioDefined)
    				{
    					if (displayMode == ANtopicObject.SP_PDFVIEWER)
    						obj.setDisplayMode (ANtopicObject.SP_PDFVIEWER);
    					else if (displayMode == ANtopicObject.SP_SOLBEVIO)
    						obj.setDisplayMode (ANtopicObject.SP_SOLBEVIO);
    					else
    						obj.setDisplayMode (ANtopicObject.SP_WEBCHECKVIEWER);
    				}
    				// Edition and color are always set, so a row without them gets standardEdition
    				// and (-1, -1, -1).
    				obj.setEdition (edition);
    				obj.setDisplayColor (r, g, b);
    				
    				debug ("getOrderList:            => uniqueID= " + obj.getUniqueID ());
    				// Objects are added in reply order; the list class decides any sorting.
    				list.add (obj);
    			}
    			else
        			debug ("getOrderList: error: obj is null!!"); 	
    		}
    	}
    	
    	debug ("getOrderList: done!");

    	// May be empty when every row was null or nameless.
    	return list;
	}

    /** 
     * Erzeugt eine Liste aller Workflow-Aufträge des Inputservers
     * 
     * @param sessionID String
     * @param userID String
     * @param multiServerMode boolean
     * @param usertype int
     * @param useJavaScript boolean
     * @return Liste der gefundenen Workflow-Auftraege
     */
    public ANworkflowList getWorkflowList (String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
    {
    	SReqObj result;
    	
    	String host= ANbase.EMPTYSTRING;
    	
    	debug ("getWorkflowList: requesting topicList...");

    	host= getHost();
    	
    	// A null reply returns null; a reply without rows gives an empty list.
    	result= super.requestTopicList (userID,
    								ANbase.WORKFLOW_TOPIC);
		
    	if (result == null)
    		return null;
    	
    	String topicname= null;
    	String topicdesc= ANbase.EMPTYSTRING;
    	String topicnumber= ANbase.EMPTYSTRING;
    	int prop= 0;
    	String cc= null;
    	String bcc= null;
    	String multiuser= null;
    	boolean hasBooklets= false;
    	int variantType= -1;
    	String masterName= ANbase.EMPTYSTRING;
    	boolean solbevioDefined= false;
    	boolean solbevioCapability= false;
    	String companyName= null;
    	int displayMode= -1;
    	int edition= ANbase.standardEdition;

    	int arrayLen= result.getArrayLen();
		
    	SReqObj arrObj, colArrObj;
    	
    	int r= -1; 
    	int g= -1;
    	int b= -1;
    	
    	ANworkflowList list= new ANworkflowList();
    	
       	// Datenzeilen auslesen
    	for (int inx= 0; inx < arrayLen; inx++)
    	{ 
    		// Reset before the row check so a null row cannot reuse the previous row's name and
    		// create a duplicate object.
    		topicname= null;	// a null row adds nothing
    		arrObj= result.getElement (inx);
    		if (arrObj != null)
    		{
    			topicname= arrObj.getStringElement (0);
       			topicdesc= arrObj.getStringElement (1);
       			prop= arrObj.getIntElement (2);
       			cc= null;
       			bcc= null;
       			// Rows without cc and bcc again mark the old reply layout in the shared static
       			// flag.
       			if (arrObj.getArrayLen () > 3)
       			{
       				cc= arrObj.getStringElement (3);
       				bcc= arrObj.getStringElement (4);
       			}
       			else
       				getTopicListIsOldVersion= true;
       			//---------------------------------------------
  			
       			hasBooklets= false;
       			if (arrObj.getArrayLen () > 5)
       				hasBooklets= arrObj.getBoolElement (5);
       			
       			variantType= -1;
       			masterName= ANbase.EMPTYSTRING;
       			if (arrObj.getArrayLen () > 6)
       			{
       				variantType= arrObj.getIntElement (6);
       				if (variantType > 0)
       				{
       					masterName= arrObj.getStringElement (7);
       				}
       			}
       			//---------------------------------------------

       	       	solbevioDefined= false;
        		// Element 8 makes the display mode a server-defined one, as does element 10
        		// further down.
        		if (arrObj.getArrayLen () > 8)
	       	      	{
      					solbevioCapability= arrObj.getBoolElement (8);
      					solbevioDefined= true;
	    		}
       	        
        		companyName= ANbase.EMPTYSTRING;
       			if (arrObj.getArrayLen () > 9)
	       	      	{
       				companyName= arrObj.getStringElement (9);
       				// Company names are blanked for usertype 0 or below, as in getOrderList.
       				if (usertype <= 0)
       					companyName= ANbase.EMPTYSTRING;
	    		}
       	        
       			if (!solbevioCapability)
	       	      	{
    		        	displayMode= ANtopicObject.SP_PDFVIEWER;
	    		}
	        	else
	        	{
       					displayMode= ANtopicObject.SP_SOLBEVIO;
	    		}
    		
				// An explicit element 10 replaces the mode derived from the capability flag.
				if (arrObj.getArrayLen () > 10)
	      		 {
       					displayMode= arrObj.getIntElement (10);
					solbevioDefined= true;
			}

       			topicnumber= ANbase.EMPTYSTRING;
 			if (arrObj.getArrayLen () > 11)
	      		{
       					topicnumber= arrObj.getStringElement (11);
			}
       			
  			multiuser= null;
 			if (arrObj.getArrayLen () > 12)
	      		{
       					multiuser= arrObj.getStringElement (12);
			}
			
       		edition= ANbase.standardEdition;
 			if (arrObj.getArrayLen () > 13)
	      		{
       					edition= arrObj.getIntElement (13);
			}

 			// Missing or null color data leaves all three channels at -1.
 			r= -1; g= -1; b= -1;
 			if (arrObj.getArrayLen () > 14)
	      		{
 				colArrObj= arrObj.getElement (14);
 				if (colArrObj != null)
 				{
	    			r= colArrObj.getIntElement (0);
	       			g= colArrObj.getIntElement (1);
	       			b= colArrObj.getIntElement (2);
 				}
			}
			
    			if (prop <= 0)
    				prop= 0;
       			
    			// Logged before the empty-name check, so nameless rows still appear in the dump.
    			debugRequestTopicList ("getWorkflowList", 
    										ANbase.WORKFLOW_TOPIC, 
    										inx, 
    										topicname, 
    										prop, 
    										topicdesc, 
    										host, 
    										cc, 
    										bcc, 
    										multiuser, 
    										hasBooklets,
    										variantType, 
    										masterName,
    										solbevioDefined, 
    										displayMode, 
    										companyName,
    										topicnumber,
       									edition,
       									r,
       									g,
       									b);
    		}
    		else
    			debug ("getWorkflowList: error: couldn't strip infos from request");
    		
    		// Only rows with a non-empty name become workflow objects.
    		if ((topicname != null) && !topicname.equals (""))
    		{ // nachs macht wat Sinn is: neue ANworkflow erzeugen, initialisieren
    			ANworkflowObject obj= new ANworkflowObject (host,
    														topicname,
    														topicdesc,
    														prop,
    														cc,
    														bcc,
    														hasBooklets,
    		       										companyName,
    														useJavaScript);
    			if (obj != null)
    			{
        			obj.setMultiuserMailAdr (multiuser);
        			// Mode values other than SP_PDFVIEWER and SP_SOLBEVIO all become
        			// SP_WEBCHECKVIEWER; without a definition the object keeps its own default.
        			if (solbevioDefined)
        			{
        				if (displayMode == ANtopicObject.SP_PDFVIEWER)
        					obj.setDisplayMode (ANtopicObject.SP_PDFVIEWER);
        				else if (displayMode == ANtopicObject.SP_SOLBEVIO)
        					obj.setDisplayMode (ANtopicObject.SP_SOLBEVIO);
        				else
        					obj.setDisplayMode (ANtopicObject.SP_WEBCHECKVIEWER);
        			}
       				obj.setEdition (edition);
       				obj.setDisplayColor (r, g, b);

    				debug ("getWorkflowList:            => uniqueID= " + obj.getUniqueID ());
    				list.add (obj);
    			}
    			else
        			debug ("getWorkflowList: error: obj is null!!"); 	
    		}
    	}
    	
    	debug ("getWorkflowList: done!");
    	
    	// Returns the list even when it is empty.
    	return list;
	}

   /** 
     * Erzeugt eine Liste aller ANTree-Objekten des Inputservers
     * mit jeweiligen Nodes fuer jeden ANtree
     * 
     * @param sessionID String
     * @param userID String
     * @param multiServerMode boolean
     * @param usertype int
     * @param useJavaScript boolean
     * @return Liste der gefundenen ANtree-Objekte
     */
    public ANtreeFolderList getTreeFolderList (String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
    {
    	SReqObj result;
       	
    	String host= ANbase.EMPTYSTRING;
    	
    	debug ("getTreeFolderList: requesting topicList...");

    	// useJavaScript is only logged in this method; it does not affect how trees are built
    	// here.
    	if (useJavaScript)
    		debug ("           -> useJavaScript == TRUE");
    	else
    		debug ("           -> useJavaScript == FALSE");
    	
    	host= getHost();
    	
    	// One request lists all tree-folder topics of the user; null reply returns null.
    	result= super.requestTopicList (userID,
    									ANbase.TREEFOLDER_TOPIC);
		
    	if (result == null)
    		return null;
    	
    	String topicname= null;
    	String topicdesc= ANbase.EMPTYSTRING;
    	String topicnumber= ANbase.EMPTYSTRING;
    	int prop= 0;
    	String cc= null;
    	String bcc= null;
    	String multiuser= null;
    	boolean hasBooklets= false;
    	int variantType= -1;
    	String masterName= ANbase.EMPTYSTRING;
    	boolean solbevioDefined= false;
    	boolean solbevioCapability= false;
    	String companyName= null;
    	int displayMode= -1;
    	int edition= ANbase.standardEdition;

    	int arrayLen= result.getArrayLen();
	
    	SReqObj arrObj, colArrObj;

    	int r= -1; 
    	int g= -1;
    	int b= -1;
    	
    	ANtreeFolderList list= new ANtreeFolderList();

    	// Datenzeilen auslesen
    	for (int inx= 0; inx < arrayLen; inx++)
    	{ 
    		// Reset so a null row falls through the name check without creating a tree.
    		topicname= null;	// a null row adds nothing
    		arrObj= result.getElement (inx);
    		if (arrObj != null)
    		{
    			topicname= arrObj.getStringElement (0);
    			topicdesc= arrObj.getStringElement (1);
    			prop= arrObj.getIntElement (2);
    			cc= null;
    			bcc= null;
       			// Same field-by-field row parsing as the order and workflow lists; shorter rows
       			// keep the defaults set before each read.
       			if (arrObj.getArrayLen () > 3)
       			{
       				cc= arrObj.getStringElement (3);
       				bcc= arrObj.getStringElement (4);
       			}
       			else
       				getTopicListIsOldVersion= true;
   			//---------------------------------------------

       			hasBooklets= false;
       			if (arrObj.getArrayLen () > 5)
       				hasBooklets= arrObj.getBoolElement (5);
       			
       			variantType= -1;
       			masterName= ANbase.EMPTYSTRING;
       			if (arrObj.getArrayLen () > 6)
       			{
       				variantType= arrObj.getIntElement (6);
       				if (variantType > 0)
       				{
       					masterName= arrObj.getStringElement (7);
       				}
       			}
       			//---------------------------------------------

       			solbevioDefined= false;
			if (arrObj.getArrayLen () > 8)
    			{
					solbevioCapability= arrObj.getBoolElement (8);
					solbevioDefined= true;
			}

			companyName= ANbase.EMPTYSTRING;
			if (arrObj.getArrayLen () > 9)
    			{
				companyName= arrObj.getStringElement (9);
				// Company names are hidden from users with usertype 0 or below.
				if (usertype <= 0)
						companyName= ANbase.EMPTYSTRING;
			}

			if (!solbevioCapability)
    			{
	    	        	displayMode= ANtopicObject.SP_PDFVIEWER;
			}
	        	else
	        	{
					displayMode= ANtopicObject.SP_SOLBEVIO;
			}
    		
			if (arrObj.getArrayLen () > 10)
    			{
					displayMode= arrObj.getIntElement (10);
					solbevioDefined= true;
			}

			topicnumber= ANbase.EMPTYSTRING;
			if (arrObj.getArrayLen () > 11)
				{
					topicnumber= arrObj.getStringElement (11);
			}
			
			multiuser= null;
			if (arrObj.getArrayLen () > 12)
				{
					multiuser= arrObj.getStringElement (12);
			}
			
    		edition= ANbase.standardEdition;
			if (arrObj.getArrayLen () > 13)
    			{
					edition= arrObj.getIntElement (13);
			}

			r= -1; g= -1; b= -1;
			if (arrObj.getArrayLen () > 14)
     			{
				colArrObj= arrObj.getElement (14);
				if (colArrObj != null)
				{
	    			 r= colArrObj.getIntElement (0);
	       			 g= colArrObj.getIntElement (1);
	       			 b= colArrObj.getIntElement (2);
				}
			}
			//---------------------------------------------

    		if (prop <= 0)
    			prop= 0;
   			
    			debugRequestTopicList ("getTreeFolderList", 
											ANbase.TREEFOLDER_TOPIC, 
   											inx, 
   											topicname, 
   											prop, 
   											topicdesc, 
   											host, 
   											cc, 
   											bcc, 
   											multiuser, 
   											hasBooklets,
    										variantType, 
    										masterName,
    										solbevioDefined, 
    										displayMode, 
    										companyName,
    										topicnumber,
       									edition,
       									r,
       									g,
       									b);
    		}
    		else
    			debug ("getTreeFolderList: error: couldn't strip infos from request");
    		
    		if ((topicname != null) && !topicname.equals (""))
    		{ // nachs macht wat Sinn is: neuen ANtree erzeugen, initialisieren
    			
    			// Called for every named row, but only the first call sends the probe; later calls
    			// read the cached answer.
    			boolean withSeparateSubTreeRQs= separateSubTreeRequestKnown ();
    			
    			// The root id is derived from description, name and host, so rows that agree on
    			// all three land in the same tree.
    			String id= ANtree.getRootId (topicdesc, topicname, host);
    			// Searching the list being built is what merges rows into one tree instead of one
    			// tree per row.
    			ANtree tree= list.search (id);
    			if (tree == null)
    			{
    				debug ("getTreeFolderList:            TreeID " + id + " not found...");
        			// The last argument tells the tree whether its nodes will come from separate
        			// subtree requests.
        			tree= new ANtree (sessionID,
        							  userID, 
        							  host,
        							  topicname, 
        							  topicdesc, 
        							  prop,
            	  					  cc,
            	  					  bcc,
        							  multiuser, 
        							  hasBooklets,
       		      					  companyName, 
        							  displayMode,
        							  withSeparateSubTreeRQs);
        			debug ("getTreeFolderList: adding Tree " + tree + " to list");
        			list.add (tree);
        			// The node count set here is the row count of the whole reply, not of this
        			// tree alone; for a reply of 7 rows every new tree gets 7.
        			tree.setNodeNum (arrayLen);	// wenn die "Unteratome" getrennt geholt werden
        										// brauche ich diesen Wert spaeter --> setzten
    			}
    			
    			debug ("getTreeFolderList:            => TreeID= " + id);

    			// Without subtree requests every row, including the one that created the tree,
    			// becomes a node here; with them no node is built in this method.
    			if (!withSeparateSubTreeRQs)
    			{
        			debug ("getTreeFolderList: generating (sub)nodes...");
        	   	 	// Nodes get the row's edition and color as well as the fields passed to the
        	   	 	// tree constructor.
        	   	 	tree.createNodes (host,
        	   	 					  topicname, 
			   	  			    	  topicdesc, 
   	    							  prop,
			  					  	  cc,
			  					  	  bcc,
			     		  			  multiuser, 
 					  				  hasBooklets,
	    		      				  companyName, 
	       							  displayMode,
	       							  edition,
	       		   	  			      r,
	       		   	  			      g,
	       		   	  			      b);
        			debug ("getTreeFolderList: done [generating (sub)nodes]!");
    			}
    		}
    	}

    	// Each tree is dumped only after all rows are processed, so the dump shows merged trees
    	// complete.
    	for (int i= 0; i < list.size (); i++)
    	{
    		ANtree tree= (ANtree) list.get (i);
    		tree.debugDump ();
    	}

    	debug ("getTreeFolderList: done!");
    	
    	// The list may be empty; null only stands for a lost reply.
    	return list;
	}
    
    /** 
    * Erzeugt alle weiteren Nodes zu einem ANtree-Objekten des Inputservers
    * 
    * @param sessionID String
    * @param userID String
    * @param topicName String
    * @param usertype int
    * @param useJavaScript boolean
    * @param rootNode ANtree
    * @return der um die Nodes erweiterte ANtree
    */
   public ANtree getTreeSubFolderList (String sessionID, 
		   							   String userID, 
		   							   String topicName, 
		   							   int usertype, 
		   							   boolean useJavaScript,
		   							   ANtree rootNode)
   {
   	SReqObj result;
      
   	String host= ANbase.EMPTYSTRING;
   	
   	debug ("getTreeSubFolderList: requesting topicList...");

   	host= getHost();
   	
   	// The request is sent before rootNode is checked, so a null rootNode still costs a round trip.
   	result= super.requestSubTopicList (topicName, 
   									   ANbase.TREEFOLDER_TOPIC,
   									   userID);
		
   	if (result == null)
   		return null;
   	
   	String topicname= null;
   	String topicdesc= ANbase.EMPTYSTRING;
   	String topicnumber= ANbase.EMPTYSTRING;
   	int prop= 0;
   	String cc= null;
   	String bcc= null;
   	String multiuser= null;
   	boolean hasBooklets= false;
   	int variantType= -1;
   	String masterName= ANbase.EMPTYSTRING;
   	boolean solbevioDefined= false;
   	boolean solbevioCapability= false;
   	String companyName= null;
   	int displayMode= -1;
   	int edition= ANbase.standardEdition;

   	int arrayLen= result.getArrayLen();

   	SReqObj arrObj, colArrObj;

   	int r= -1; 
  	int g= -1;
  	int b= -1;
    
   	// A null root makes the whole reply unusable, so the method gives up with null.
   	if (rootNode == null)
   	{ // brutaler Error
   		debug ("getTreeSubFolderList: error: root node is null!!");
   		return null;
   	}
   	
   	ANtree tree= rootNode;

   	// Datenzeilen auslesen
   	for (int inx= 0; inx < arrayLen; inx++)
   	{ 
   		// Name and description are both reset per row, so a null row leaves an empty description
   		// rather than the previous one.
   		topicname= null;
   		topicdesc= ANbase.EMPTYSTRING;
   		arrObj= result.getElement (inx);
   		if (arrObj != null)
   		{
   			topicname= arrObj.getStringElement (0);
   			topicdesc= arrObj.getStringElement (1);
   			// Elements 0 to 2 are read without a length check, as in the topic lists.
   			prop= arrObj.getIntElement (2);
   			cc= null;
   			bcc= null;
      			if (arrObj.getArrayLen () > 3)
      			{
      				cc= arrObj.getStringElement (3);
      				bcc= arrObj.getStringElement (4);
      			}
      			else
      				getTopicListIsOldVersion= true;
  			//---------------------------------------------

      			hasBooklets= false;
      			if (arrObj.getArrayLen () > 5)
      				hasBooklets= arrObj.getBoolElement (5);
      			
	      		variantType= -1;
	      		masterName= ANbase.EMPTYSTRING;
	      		// The master name is only fetched for a positive variant type; both values are
	      		// logged but not passed to createNodes.
	      		if (arrObj.getArrayLen () > 6)
	      		{
	      			variantType= arrObj.getIntElement (6);
	      			if (variantType > 0)
	      			{
	      				masterName= arrObj.getStringElement (7);
	      			}
	      		}
	      		//---------------------------------------------
	
	      		solbevioDefined= false;
				if (arrObj.getArrayLen () > 8)
	      		 {
						solbevioCapability= arrObj.getBoolElement (8);
						solbevioDefined= true;
				}
	
				companyName= ANbase.EMPTYSTRING;
				if (arrObj.getArrayLen () > 9)
	      		 {
					companyName= arrObj.getStringElement (9);
					// Users with usertype 0 or below get an empty company, as in the other
					// listings.
					if (usertype <= 0)
							companyName= ANbase.EMPTYSTRING;
				}
	
				if (!solbevioCapability)
	      		 {
		    	        	displayMode= ANtopicObject.SP_PDFVIEWER;
				}
		        	else
		        	{
						displayMode= ANtopicObject.SP_SOLBEVIO;
				}
	    		
				// Element 10 overrides the display mode derived from element 8 and counts as a
				// definition.
				if (arrObj.getArrayLen () > 10)
	      		 {
						displayMode= arrObj.getIntElement (10);
						solbevioDefined= true;
				}
	
				topicnumber= ANbase.EMPTYSTRING;
				if (arrObj.getArrayLen () > 11)
	      		{
						topicnumber= arrObj.getStringElement (11);
				}
				
				multiuser= null;
				if (arrObj.getArrayLen () > 12)
	      		{
						multiuser= arrObj.getStringElement (12);
				}
				
	    		edition= ANbase.standardEdition;
				if (arrObj.getArrayLen () > 13)
	      		{
						edition= arrObj.getIntElement (13);
				}
	
				// Per-row reset, so a row without color data logs OFF.
				r= -1; g= -1; b= -1;
				if (arrObj.getArrayLen () > 14)
	      		{
					colArrObj= arrObj.getElement (14);
					if (colArrObj != null)
					{
		    			 r= colArrObj.getIntElement (0);
		       			 g= colArrObj.getIntElement (1);
		       			 b= colArrObj.getIntElement (2);
					}
				}
				//---------------------------------------------
	
				if (prop <= 0)
	   			prop= 0;
					
					debugRequestTopicList ("getTreeSubFolderList", 
												ANbase.TREEFOLDER_TOPIC, 
												inx, 
												topicname, 
												prop, 
												topicdesc, 
												host, 
												cc, 
												bcc, 
												multiuser, 
												hasBooklets,
			   									variantType, 
			   									masterName,
			   									solbevioDefined, 
			   									displayMode, 
			   									companyName,
			   									topicnumber,
						   					 	edition,
						   					 	r,
						   					 	g,
						   					 	b);
			   		}
			   		else
				    			debug ("getTreeFolderList: error: couldn't strip infos from request");
			   		
      			// With useJavaScript false no node is created, though the row has been parsed and
      			// logged.
      			if ((topicname != null) && !topicname.equals (ANbase.EMPTYSTRING) && useJavaScript)
      			{ // nachs macht wat Sinn is: Nodes im ANtree erzeugen, initialisieren
      			
      				debug ("getTreeSubFolderList:            => TreeID= " + tree.getDesc ());
		
		         	debug ("getTreeSubFolderList: generating (sub)nodes...");
		        	// Each row becomes a node of the passed-in root, in reply order.
		        	tree.createNodes (host,
								     	  topicname, 
								  	    	  topicdesc, 
								  	    	  prop,
								  	    	  cc, bcc,
								     	  multiuser, 
								  		  hasBooklets,
								 	      companyName, 
								 	      displayMode,
								 	   	  edition,
								 	   	  r, g, b);
		        	debug ("getTreeSubFolderList: done [generating (sub)nodes]!");
			}
		}
		
		// Counts the reply rows plus one: a reply of 4 rows sets 5, and an empty reply sets 1.
		tree.setNodeNum (arrayLen + 1);	// wenn die "Unteratome" getrennt geholt werden
										// brauche ich diesen Wert spaeter --> setzten
		
		return tree;	
   	}
    
    //----------------------------------------------------------
    /** 
     * Erzeugt eine Liste der Items (Pages bzw. Files) des uebergebenen Topics
     * 
     * @param topicdir String
     * @param topicname String
     * @param topictype int
     * @return Liste der Items, null wenn leer
     */
    private ANitemList getTopicItems (String topicdir, String topicname, int topictype)
    {
    	SReqObj result= super.requestTopicItems (topicname, 
    				     				   		 topictype);

    	if (result == null)
    		return null;
	
    	// Dateizeilen zusammensammeln
    	
    	String id= null;
    	String filename= null;
    	ANstatus status= null;
    	ANannoStatus annostatus= null;
    	int annostatusint= -1;
    	ANitemObject obj= null;

    	int cachestatus= 0;
    	boolean stateEditable= true;
    	
    	int creationDate= -1;
    	// The mask starts cleared and then flipped; this value is what an item gets when its row
    	// has no element 7.
    	BITSET allowedstatusbitset= new BITSET ();
    	allowedstatusbitset.clear ();
    	allowedstatusbitset.flip ();
    	// These three Vectors and the bitset are single instances reused for every row: they are
    	// cleared at the start of each row and then handed to each object's setter.
    	Vector allowedactions= new Vector ();
    	
    	Vector actionstatus= new Vector ();
    	Vector activitystatus= new Vector ();

    	int pagina= -1;
    	int version= -1;
    	
    	int variantMergeStatus= -1;
    	int edition= -1;
    	
    	// All items sit in a single array at element 0 of the reply.
    	SReqObj arrObj = result.getElement (0);
    	if (arrObj == null)
    		return null;
    	
    	int items = arrObj.getArrayLen ();
    	debug ("  getTopicItems: SReqObj-ARRAY {" + items + "}= " + arrObj.toString ());
    	
    	ANitemList list= null;
    	// The list type follows the topic type, and getOrderPages, getWorkflowFiles and
    	// getTreeFolderFiles rely on it when they cast the result.
    	if (topictype == ANbase.I2K_ORDER_TOPIC)
    		list= new ANpageList (User.SORTBYSTATUS);
    	else
    		list= new ANfileList (User.SORTBYSTATUS);

    	int statusint= -1;
    	for (int inx= 0; inx < items; inx++)
    	{
    		// Per-row resets, so a short row does not inherit date, mask, actions, status lists,
    		// pagina or merge status from the row before.
    		statusint= -1;
    		creationDate= -1;
        	allowedstatusbitset.clear ();
        	allowedstatusbitset.flip ();
        	allowedactions.clear ();
        	
    		actionstatus.clear ();
    		activitystatus.clear ();
    		
    		pagina= -1;
    		
    		variantMergeStatus= -1;
    		
    		SReqObj pgarrObj= arrObj.getElement (inx);
    		if (pgarrObj != null)
    		{
    			// Elements 0 to 3 are read without a length check, so every row is expected to
    			// carry id, filename, status and cache status.
    			id= pgarrObj.getStringElement (0);
        		filename= pgarrObj.getStringElement (1);
        		statusint= pgarrObj.getIntElement (2);
        		
        		cachestatus= pgarrObj.getIntElement (3);
        		if (pgarrObj.getArrayLen () > 4)
        			stateEditable= pgarrObj.getBoolElement (4);
        		
        		if (pgarrObj.getArrayLen () > 5)
        			annostatusint= pgarrObj.getIntElement (5);
        		
        		// A row longer than 6 is expected to carry elements 6, 7 and 8 together; the
        		// action list at 8 is read without its own length check.
        		if (pgarrObj.getArrayLen () > 6)
        		{
        			creationDate= pgarrObj.getIntElement (6);
					int allowedstatusbitsetint= pgarrObj.getIntElement (7);
					// The server sends the mask as one int, which replaces the default mask of
					// this row.
					allowedstatusbitset.setValue (allowedstatusbitsetint);
        			
    				debug ("  ###### getTopicItems: allowedstatusbitsetint=" + 
    								allowedstatusbitsetint + " => allowedstatusbitset=" + allowedstatusbitset);

        			// Liste der erlaubten Aktionen
         			SReqObj actArrObj= pgarrObj.getElement (8);
        			int actIDs= actArrObj.getArrayLen ();
        			for (int idInx= 0; idInx < actIDs; idInx++)
        			{
        				allowedactions.add (actArrObj.getStringElement (idInx));
        			}
        		}
        		
        		// Elements 9 and 10 come as a pair; both are expected once the row is longer than
        		// 9.
        		if (pgarrObj.getArrayLen () > 9)
        		{
        			// Aktions- und Aktivitaetsstatus als Integer-Listen
        			SReqObj actArrObj= pgarrObj.getElement (9);
        			int actIDs= actArrObj.getArrayLen ();
        			for (int idInx= 0; idInx < actIDs; idInx++)
        			{
        				// Each status int is boxed and appended in reply order.
        				actionstatus.add (new Integer (actArrObj.getIntElement (idInx)));
        			}

        			SReqObj actArrObj2= pgarrObj.getElement (10);
        			int actIDs2= actArrObj2.getArrayLen ();
        			for (int idInx= 0; idInx < actIDs2; idInx++)
        			{
        				activitystatus.add (new Integer (actArrObj2.getIntElement (idInx)));
        			}
        		}

        		if (pgarrObj.getArrayLen () > 11)
        			pagina= pgarrObj.getIntElement (11);
        		
        		if (pgarrObj.getArrayLen () > 12)
        			version= pgarrObj.getIntElement (12);
        		
        		if (pgarrObj.getArrayLen () > 13)
        			variantMergeStatus= pgarrObj.getIntElement (13);
        		
        		if (pgarrObj.getArrayLen () > 14)
        			edition= pgarrObj.getIntElement (14);
    		}
    		
    		
    		// Objects are created only for rows present in the reply that carry an id.
    		if ((pgarrObj != null) && (id != null))
    		{
	    		// An annotation status object is made only for values of 0 or above.
	    		if (annostatusint > -1)
        			annostatus= new ANannoStatus (annostatusint);
	    		
	    		// Order topics get page status and page objects; workflow topics get file status,
	    		// and every other topic type gets tree status with file objects.
	    		if (topictype == ANbase.I2K_ORDER_TOPIC)
	    		{
	    			status= new ANpageStatus (statusint);
	    			// The row index is passed along as the item's position in the reply.
	    			obj= new ANpageObject (topicdir, topicname, id, filename, status, cachestatus, inx);
	    		}
	    		else
	    		{
	    			if (topictype == ANbase.WORKFLOW_TOPIC)
	    	    		status= new ANfileStatus (statusint);
	    			else
	    	    		status= new ANtreeStatus (statusint);
	    			obj= new ANfileObject (topicdir, topicname, topictype, id, filename, status, cachestatus, inx);
	    		}
	    		obj.setStateEditable (stateEditable);
	    		if (annostatus != null)
	    			obj.setAnnoStatus (annostatus);
	    		
	    		obj.setDate (creationDate);
	    		obj.setAllowedStatus (allowedstatusbitset);
	    		obj.setAllowedActionIDs (allowedactions);
	    		
	    		obj.setActionStatus (actionstatus);
	    		obj.setActivityStatus (activitystatus);
	    		
	    		obj.setPageNum (pagina);
	    		// The second argument is fixed at -1 for every item.
	    		obj.setVersion (version, -1);
	    		
	    		// Only a merge status of 0 or above is stored; -1 leaves the object's own value.
	    		if (variantMergeStatus > -1)
	    			obj.setVariantMergeStatus (variantMergeStatus);
	    		
	    		obj.setEdition (edition);
	    		    
	    		debug ("  getTopicItems: File-Objekt[" + inx + "]: id=" + id + 
    										 " filename=" + filename + 
    										 " topictype=" + topictype +
    										 " statusint=" + statusint + 
    										 " status=" + status +
    										 " cachestatus=" + obj.cacheStatusName () +
    										 " stateEditable=" + stateEditable +
    										 " annostatus=" + annostatus);
	    		// The extra debug lines follow the same length thresholds as the reads above, so
	    		// only fields actually sent are logged.
	    		if (pgarrObj.getArrayLen () > 6)
	    			debug ("\t + date=" + ANbase.getDateTime (null, creationDate) + " allowedstatusbitset=" + allowedstatusbitset + " allowedactions=" + allowedactions);

	    		if (pgarrObj.getArrayLen () > 9)
	    			debug ("     + actionstatus=" + actionstatus + " activitystatus=" + activitystatus + " pagina=" + pagina + " version=" + version);

	    		if (pgarrObj.getArrayLen () > 13)
	    			debug ("     + variantMergeStatus=" + obj.toStringVariantMergeStatus () + " setting edition to " + edition + " (0: Undef, 1: Standard, 2:Master, 3:Variante)");

	    		list.add (obj);
	    	}
    		else
    		{
	    		if (pgarrObj == null)
	    			debug ("getTopicItems: Fehler Daten-\u00c3\u009cbertragung vom Server: keine PageInfos");
	    		else
	    			debug ("getTopicItems: KEINE Objekt-Erzeugung:  id=null filename=" + 
					   		filename + " statusint=" + statusint + " cache=" + cachestatus + " stateEditable=" + stateEditable + " annostatusint=" + annostatusint);
    		}
    	}
    	
    	// An empty list is reported as null, so callers see no items and a lost reply the same
    	// way.
    	if (list.size () <= 0)
    		list= null;
    	
    	return (list);
	}

    /**
     * Liefert eine Liste der Pages des uebergebenen Auftrags
     * 
     * @param topicdir String
     * @param orderName String
     * @return Liste der Pages des Auftrags [orderName]
     */
    public ANpageList getOrderPages (String topicdir, String orderName)
    {
    	SReqObj result;

    	debug ("getOrderPages: requesting topicItems...");

    	// The cast holds because getTopicItems builds an ANpageList for order topics.
    	ANpageList list= (ANpageList) getTopicItems (topicdir, orderName, ANbase.I2K_ORDER_TOPIC);
    	if (list == null)
    	{
        	debug ("getOrderPages: getTopicItems lieferte null");
    		return null;
    	}
    	
    	debug ("getOrderPages requesting special order/page infos...");
    	
    	result= super.requestPageInfos (orderName,
    									list);
		
    	// Without page infos the list is returned unnumbered and not re-sorted.
    	if (result == null)
    		return list;

    	int formNumber= -1,	// Nummer Doppelseite im Auftrag
    		pageNum= -1,	// Seitennummer im Heft (1, 2, ...)
    		oneupNum= -1;	// Seitennummer am Druckbogen

    	int arrayLen = result.getArrayLen ();
		// ListenIterator erzeugen

   		Iterator it = list.iterator ();
   		
		int inx;
		SReqObj resArrObj;
    	for (inx= 0; inx < arrayLen; inx++)
    	{ 
    		resArrObj= result.getElement (inx);
    		if (resArrObj != null)
    		{
    			formNumber= resArrObj.getIntElement (0);
    			pageNum= resArrObj.getIntElement (1);
    			oneupNum= resArrObj.getIntElement (2);
    			
    			// Reply rows beyond the end of the list are skipped; fewer rows leave the trailing
    			// pages without numbers.
    			if (it.hasNext ()) // jetzt geht's in der Liste weiter
    	      	{
    				ANpageObject pgObj= (ANpageObject) it.next ();
    				if (pgObj != null)
    				{
    					// A page number of -1 marks a row without numbering: a row (3, -1, 5)
    					// leaves the page unchanged, while (3, 6, 5) sets form 3, page 6 and
    					// one-up 5.
    					if (pageNum > -1)
    					{
    						pgObj.setFormNum (formNumber);
    						pgObj.setPageNum (pageNum);
    						pgObj.setOneupNum (oneupNum);
    					}
    				}
    		    	debug ("  getOrderPages: Element[" + inx + "]: " + pgObj);	
    			}
    	   	}
    		else
    	    	debug ("  getOrderPages: Protokollproblem (resArrObj == null): Infos fehlen!");
    	}

       	debug ("  getOrderPages: resorting...");
       	
       	// Sorting is only useful after the numbers are in, so it comes last.
       	list.resort ();  // Pagenummern jetzt abgefuellt => Liste neu sortieren
    	
       	debug ("getOrderPages: done!");
		
    	return list;
	}
    
    /** 
     * Liefert eine Liste der zu bearbeitenden Files des uebergebenen Workflowauftrags
     * 
     * @param topicdir String
     * @param topicName String
     * @return Liste der Files des Workflowauftrags [topicName]
     */
    public ANfileList getWorkflowFiles (String topicdir, String topicName)
    {
    	debug ("getWorkflowFiles: requesting topicItems...");

    	// The cast relies on getTopicItems building an ANfileList for non-order topics.
    	ANfileList list= (ANfileList) getTopicItems (topicdir, topicName, ANbase.WORKFLOW_TOPIC);
    	if (list == null)
    	{
        	debug ("  getWorkflowFiles: getTopicItems liefert null!");
    		return null;
    	}
    	
       	debug ("  getWorkflowFiles: resorting...");

    	// Sorts the items with the order the list type defines; no second request is needed for
    	// workflow files.
    	list.resort ();  // Pagenummern sind abgefuellt => Liste neu sortieren

       	debug ("getWorkflowFiles: done!");
		
    	return list;
	}
    
    /** 
     * Liefert eine Liste der Files des uebergebenen Tree-Folders
     * 
     * @param topicdir String
     * @param topicName String
     * @return Liste der Files des Tree-Folders [topicName]
     */
    public ANfileList getTreeFolderFiles (String topicdir, String topicName)
    {
    	debug ("getTreeFolderFiles: requesting topicItems...");

    	// Tree-folder items also come back as an ANfileList, so the cast holds here too.
    	ANfileList list= (ANfileList) getTopicItems (topicdir, topicName, ANbase.TREEFOLDER_TOPIC);
    	if (list == null)
    	{
        	debug ("  getTreeFolderFiles: getTopicItems liefert null!");
    		return null;
    	}
    	
    	// Re-sorts the tree folder's files the same way as the workflow files.
    	list.resort ();  // Pagenummern sind abgefuellt => Liste neu sortieren

       	debug ("getTreeFolderFiles: done!");
		
    	return list;
	}
    
    //----------------------------------------------------------
    /** 
     * Kopiert die Datei der uebergebenen Order-Pageseite aus dem Server-Cachefolder in den Client-Cachefolder
     * 'destDir' ist dabei als Unterverzeichnis des Ordners 'tmpDir' im eigenen CacheFolder aufzufassen
     * 
     * @param topicname String
     * @param obj ANpageObject
     * @param destdir String
     * @return ANpageObject mit gesetztem Dateinamen, null bei Fehler
     */
    public ANpageObject copyPage (String topicname, ANpageObject obj, String destdir)
    {
    	SReqObj result;

    	result= super.requestCopyItem (topicname,
    								   ANbase.I2K_ORDER_TOPIC,
    								   obj,
    								   destdir);
		
    	if (result == null)
    		return null;
    	
    	// The copied file's name is element 0 of the reply.
    	String name= result.getStringElement (0); 
    	obj.setPdfName (name);
    	
    	return obj;
	}
    
    /** 
     * Kopiert die Datei des uebergebenen File-Objekts aus dem Server-Cachefolder in den Client-Cachefolder
     * 'destDir' ist dabei als Unterverzeichnis des Ordners 'tmpDir' im eigenen CacheFolder aufzufassen
     * 
     * @param topicname String
     * @param topictype int
     * @param obj ANfileObject
     * @param destdir String
     * @return ANfileObject mit gesetztem Dateinamen, null bei Fehler
     */
    public ANfileObject copyFile (String topicname, int topictype, ANfileObject obj, String destdir)
    {
    	SReqObj result;

    	result= super.requestCopyItem (topicname,
    								   topictype,
    								   obj,
    								   destdir);
		
    	if (result == null)
    		return null;
    	
    	String name= result.getStringElement (0); 
    	obj.setPdfName (name);
    	
    	return obj;
	}

    /** 
     * Kopiert die Datei der uebergebenen Doppelseite aus dem Server-Cachefolder in den Client-Cachefolder
     * 'destDir' ist dabei als Unterverzeichnis des Ordners 'tmpDir' im eigenen CacheFolder aufzufassen
     * 
     * @param topicname String
     * @param dblobj ANdoubleObject
     * @param destdir String
     * @return ANdoubleObject mit gesetztem Dateinamen, null bei Fehler
     */
    public ANdoubleObject copyDoublePage (String topicname, ANdoubleObject dblobj, String destdir)
    {
    	SReqObj result;

    	result= super.requestCopyDoubleItem (topicname,
    								   ANbase.I2K_ORDER_TOPIC,
    								   dblobj.leftItem (),
    								   dblobj.rightItem (),
    								   destdir);
		
    	if (result == null)
    		return null;
    	
    	// One returned name covers the whole double page.
    	String name= result.getStringElement (0); 
    	dblobj.setPdfName (name);
    	
    	return dblobj;
	}
    
    //----------------------------------------------------------
    /** 
     * Übermittelt an den Server die Statusänderungen einer Liste von ANorderPageObjekten
     * 
     * @param ordername String
     * @param list ANitemList
     * @return boolean
     */
    public boolean setPageStatus (String ordername, ANitemList list)
    {
    	SReqObj result = super.requestSetItemStatus (ordername,
    												 ANbase.I2K_ORDER_TOPIC,
    												 list);
    	if (result == null)
    		return false;
		
       	return true;
	}

    /** 
     * Übermittelt an den Server die Statusänderungen einer Liste von ANworkflowFileObjekten
     * 
     * @param topicname String
     * @param topictype int
     * @param list ANitemList
     * @return boolean
     */
    public boolean setFileStatus (String topicname, int topictype, ANitemList list)
    {
    	SReqObj result = super.requestSetItemStatus (topicname,
    												 topictype,
    												 list);
    	if (result == null)
    		return false;
		
       	return true;
	}

    /** 
     * Uebermittelt eine Liste von Items an den Server
     * mit der Aufforderung, die zur actionid gehoerende Aktion
     * mit der ausgewaehlten Itemmenge auszufuehren
     * 
     * @param topicname String
     * @param topictype int
     * @param actionid String
     * @param list ANitemList
     * @return boolean
     */
    public boolean doItemAction (String topicname, int topictype, String actionid, ANitemList list)
    {
    	SReqObj result = super.requestDoItemAction (topicname, 
    												topictype,
    												actionid,
    												list);
		
    	if (result == null)
    		return false;
		
       	return true;
	}

    /** 
     * Uebermittelt eine Liste von ANOrderPageObjekten oder ANworkflowFileObjekten an den Server
     * mit der Aufforderung, Daten fuer eine Uebersichtsseite zu liefern, d.h. einen (oder mehrere) 
     * "Auftrag-Uebersichts-Bildnamen" fuer die ueberfuehrten Pages
     * (im Download-Verzeichnis 'destdir' angelegt) mitzuteilen
     * 	
     * @param topicdir String
     * @param topicname String
     * @param topictype int
     * @param list ANitemList
     * @param destdir String
     * @return ANitemList, null bei Fehler
     */
    private ANitemList copyTopicOvwImages (String topicdir, String topicname, int topictype, ANitemList list, String destdir)
    {
    	SReqObj result;
    	
    	result= super.requestCopyTopicOvwImages (topicname, 
    										   topictype, 
    										   list, 
    										   destdir);

    	if (result == null)
    		return null;

    	String s= null;
    	// The loop runs over the list, not the reply, so the reply is expected to hold at least as
    	// many strings as the list has items.
    	for (int inx= 0; inx < list.size (); inx++)
    	{
    		s= result.getStringElement (inx);
    		if ((s != null) && !s.equals (""))
    		{
    			ANitemObject obj= (ANitemObject) list.get (inx);
    			// Items without a cached file are skipped even when the server sent a name for
    			// them.
    			if ((obj != null) && obj.hasCacheFile ())
    			{
	    			// The stored path is the reply name joined under destdir by
	    			// DirAcces.includePath; the bare name is passed along too.
	    			String fn= DirAcces.includePath (destdir, s);
	    			obj.setOvwName (topicdir, fn, s); 
    			}
    			else
    				debug ("copyTopicOvwImages: Element[" + inx + "]: obj ist null!");
    		}
    	}
    	
    	return list;
	}
    
    /** 
     * Wie copyTopicOvwImages, aber fuer die hochaufgeloesten Uebersichtsbilder
     * 
     * @param topicdir String
     * @param topicname String
     * @param topictype int
     * @param list ANitemList
     * @param destdir String
     * @return ANitemList, null bei Fehler
     */
    private ANitemList copyTopicHiResOvwImages (String topicdir, String topicname, int topictype, ANitemList list, String destdir)
    {
    	SReqObj result = super.requestCopyTopicHiResOvwImages (topicname, 
    														   topictype, 
    														   list,
    														   destdir);
    	if (result == null)
    		return null;
    	
    	String s= null;
    	// Reply strings are matched to list items by index, as in the low-resolution variant.
    	for (int inx= 0; inx < list.size (); inx++)
    	{
    		s= result.getStringElement (inx);
    		if ((s != null) && !s.equals (""))
    		{
    			ANitemObject obj= (ANitemObject) list.get (inx);
    			if ((obj != null) && obj.hasCacheFile ())
    			{
        			String fn= DirAcces.includePath (destdir, s);
    				obj.setHiResOvwName (topicdir, fn, s);
    			}
    			else
    				debug ("copyTopicOvwImages: Element[" + inx + "]: obj ist null!");
    		}
    	}
    		         			
    	return list;
	}

    /** 
     * Fordert die Uebersichtsbilder fuer die Pages eines Auftrags an
     * (im Download-Verzeichnis 'destdir' angelegt)
     * 	
     * @param topicdir String
     * @param ordername String
     * @param list ANpageList
     * @param destdir String
     * @return ANpageList, null bei Fehler
     */
    public ANpageList copyOrderOvwImages (String topicdir, String ordername, ANpageList list, String destdir)
    {
    	debug ("copyOrderOvwImages: requesting topicOvwImages...");

    	// The cast holds because copyTopicOvwImages returns the list it was given.
    	return (ANpageList) copyTopicOvwImages (topicdir, ordername, ANbase.I2K_ORDER_TOPIC, list, destdir);
    }

    /** 
     * Fordert die Uebersichtsbilder fuer die Files eines Workflowauftrags an
     * (im Download-Verzeichnis 'destdir' angelegt)
     * 	
     * @param topicdir String
     * @param foldername String
     * @param list ANfileList
     * @param destdir String
     * @return ANfileList, null bei Fehler
     */
    public ANfileList copyWorkflowOvwImages (String topicdir, String foldername, ANfileList list, String destdir)
    {
    	debug ("copyFolderOvwImages: requesting topicOvwImages...");

    	// Workflow files use the same overview request with the workflow topic type.
    	return (ANfileList) copyTopicOvwImages (topicdir, foldername, ANbase.WORKFLOW_TOPIC, list, destdir);
    }

    /** 
     * Fordert die Uebersichtsbilder fuer die Files eines Tree-Folders an
     * (im Download-Verzeichnis 'destdir' angelegt)
     * 	
     * @param topicdir String
     * @param treename String
     * @param list ANfileList
     * @param destdir String
     * @return ANfileList, null bei Fehler
     */
    public ANfileList copyTreeFolderOvwImages (String topicdir, String treename, ANfileList list, String destdir)
    {
    	debug ("copyTreeFolderOvwImages: requesting topicOvwImages...");

    	// Tree folders use the same request with the tree-folder topic type.
    	return (ANfileList) copyTopicOvwImages (topicdir, treename, ANbase.TREEFOLDER_TOPIC, list, destdir);
    }

    /** 
     * Fordert die hochaufgeloesten Uebersichtsbilder fuer die Pages eines Auftrags an
     * (im Download-Verzeichnis 'destdir' angelegt)
     * 	
     * @param topicdir String
     * @param ordername String
     * @param list ANpageList
     * @param destdir String
     * @return ANpageList, null bei Fehler
     */
    public ANpageList copyOrderHiResOvwImages (String topicdir, String ordername, ANpageList list, String destdir)
    {
    	debug ("copyOrderHiResOvwImages: requesting topicHiResOvwImages...");

    	// Only orders have a high-resolution variant in this class.
    	return (ANpageList) copyTopicHiResOvwImages (topicdir, ordername, ANbase.I2K_ORDER_TOPIC, list, destdir);
    }

    /** 
     * Holt eine Fuelle persoenlicher User-Spezifischer Infos vom Server ab.
     * 
     * @param userID String
     * @return userInfos ANuserInfos
     */
    public ANuserInfos getUserInfos(String userID)
    {
    	int perm= -1;
    	String email= ANbase.EMPTYSTRING;
    	String company= ANbase.EMPTYSTRING;
    	String logo= ANbase.EMPTYSTRING;
    	int allowedTopics= -1;
    	// Annotation read and delete rights default to true when the server sends no elements 5 to
    	// 7.
    	boolean readanno= true;
    	boolean deleteanno= true;
    	String annoperms= null;
    	int usertype= -1;
    	int colorM= -1;
 	   	
    	// The temp directory is sent along with the request; the logo name in the reply is later
    	// joined under "temp".
    	SReqObj result = super.requestGetUserInfos (userID, ANbase.getTempDir ());
		
    	if (result == null)
    		return null;
	   
    	// Elements 0 to 4 are read without length checks, so every reply is expected to carry
    	// them.
    	perm= result.getIntElement (0);
       	email= result.getStringElement (1);
       	company= result.getStringElement (2);
       	logo= result.getStringElement (3);
      	allowedTopics= result.getIntElement (4);
	
      	// Elements 5, 6 and 7 come together once the reply is longer than 5.
      	if (result.getArrayLen () > 5)
      	{
      		readanno= result.getBoolElement (5);
      		deleteanno= result.getBoolElement (6);
      		annoperms= result.getStringElement (7);
      	}
      	if (result.getArrayLen () > 8)
      		usertype= result.getIntElement (8);
      	if (result.getArrayLen () > 9)
      		colorM= result.getIntElement (9);
      	
    	debug ("getUserInfos: liefert perm=" + perm + " email=" + email + " company=" + company + " logo=" + logo + " allowedTopics=" + allowedTopics + " colorMeas=" + colorM);
		
    	ANuserInfos userInfos= new ANuserInfos (userID);
       	userInfos.setPermissions (perm);
       	userInfos.setEMail (email);
       	userInfos.setCompany (company);
       	// logo must not be null here; an empty name stays empty instead of becoming a bare "temp"
       	// path.
       	if (logo.equals (""))
       		userInfos.setLogo ("");
       	else
       		userInfos.setLogo (DirAcces.includePath ("temp", logo));
       	
       	// A negative count becomes 1, for example -1 gives 1, while 0 and larger values are kept
       	// as sent.
       	if (allowedTopics < 0) // default ist wenigstens 1
       		userInfos.setAllowedTopics (1);
       	else
       		userInfos.setAllowedTopics (allowedTopics);

    	userInfos.setAnno (readanno, deleteanno, annoperms);

       	userInfos.setUserType (usertype);
       	userInfos.setColorMeasure (colorM);
       	
       	debug("getUserInfos: infos=" + userInfos);

    	return userInfos;
	}

    //----------------------------------------------------------
    /** 
     * holt eine Liste aller moeglichen Status-Beschreibungen vom Server ab
     * 
     * @return Vector Liste der (serverseitig, Lang-spezifisch) moeglichen Statuse
     */
    public Vector getStatusDescriptions (String topicname, int topictype, String language)
    {
    	boolean version2= false;
    	SReqObj result= null;
    	
    	if ((language != null) && !language.equals (""))
    	{
    		// A non-null reply marks version 2, which decides how every row is read below.
    		result= super.requestGetStatusDescriptions_V2 (topicname, topictype, language);
    		if (result != null)
    			version2= true;
    	}
    	
    	if (!version2)
    	{
    		// The plain request ignores the language.
    		result= super.requestGetStatusDescriptions (topicname, topictype);
    	}
    	    	
    	if (result == null)
    		return null;
    	
       	Vector list= new Vector ();

       	String desc= null;
       	int red= -1;
    	int green= -1; 
    	int blue= -1;
    	int posInMenu= -1;
    	String iconname= null;
    	
       	int valueid;
       	// All descriptions sit in one array at element 0 of the reply.
       	SReqObj resArrObj= result.getElement (0);
		if (resArrObj != null)
		{
			int arrayLen= resArrObj.getArrayLen ();
			for (valueid= 0; valueid < arrayLen; valueid++)
			{
				if (version2)
				{
					// Version 2 rows are expected to be present and to carry a color sub-array;
					// neither is checked for null.
					SReqObj descArrObj= resArrObj.getElement (valueid);
					
					desc= descArrObj.getStringElement (0);
					
			    	SReqObj colorArrObj= descArrObj.getElement (1);
					
					red= colorArrObj.getIntElement (0);
					green= colorArrObj.getIntElement (1);
					blue= colorArrObj.getIntElement (2);
					
			    	// posInMenu is only overwritten when the row has a third element.
			    	if (descArrObj.getArrayLen () > 2)
			    		posInMenu= descArrObj.getIntElement (2);
			    	
			    	iconname= null;
		    		
		    		debug ("getStatusDescriptions: Element[" + valueid + "]" +
    											  	" desc=" + desc +
    											 	" color=" + 
    											 	"R:" + red +
    											 	",G:" + green +
    											 	",B:" + blue +
    													" posInMenu=" + posInMenu);
				}
				else
				{
					// Plain replies carry no colors, so the objects get -1 for all channels.
					desc= resArrObj.getStringElement (valueid);
					
					debug ("getStatusDescriptions: Element[" + valueid + "]: " + desc);
				}
				
				// A null description skips the row but keeps its index, so ids follow reply
				// positions: with row 1 null the objects get ids 0 and 2.
				if (desc != null)
				{
					ANstatusObject obj= new ANstatusObject ();
					obj.setId (valueid);
					obj.setDispName (desc);
					obj.setColor (red, green, blue);
					obj.setIconname (iconname);
					obj.setPosInMenu (posInMenu);
					list.add (obj);
				}
			}
		}
		
		// No usable rows and a lost reply both give null.
		if (list.size () <= 0)
    		return null;

		return list;
	}
    
    /** 
     * holt eine Liste aller moeglichen Aktionen vom Server ab
     * 
     * @return Vector Liste der (serverseitig, Lang-spezifisch) moeglichen Aktionen
     */
    public Vector getItemActions (String topicname, int topictype, String language)
    {
    	SReqObj result = super.requestGetItemActions (topicname, topictype, language);
    	if (result == null)
    		return null;
    	
       	Vector list= new Vector ();

       	String id= null;
    	String desc= null;
    	int kind= -1;
    	String iconname= null;
    	
       	int inx;
       	SReqObj resArrObj= result.getElement (0);
		if (resArrObj != null)
		{
			int arrayLen= resArrObj.getArrayLen ();
			for (inx= 0; inx < arrayLen; inx++)
			{
				// Each row is expected to be present; it is not checked for null before its
				// elements are read.
				SReqObj actArrObj= resArrObj.getElement (inx);
				
				id= actArrObj.getStringElement (0);
				desc= actArrObj.getStringElement (1);
		
		    	kind= actArrObj.getIntElement (2);
		    	
		    	// The reply carries no icon name, so every action gets null.
		    	iconname= null;
		    	
	    		debug ("getItemActions: Element[" + inx + "]" +
		    											  	" id=" + id +
		    											 	" desc=" + desc +
		    											 	" kind=" + kind);
				
				// An action without an id is logged above but not created.
				if (id != null)
				{
					if (!id.equals (""))
					{
						// With row 1 skipped, the remaining objects carry positions 0 and 2.
						ANactionObject obj= new ANactionObject (id, desc, kind, iconname, inx);
						list.add (obj);
					}
				}
			}
		}
		
		if (list.size () <= 0)
    		return null;

		return list;
	}

    /** 
     * holt eine Liste der Tripel {Itemname, Errorstring, Errorlogfilename} ab
     * 
     * @param mainerror int
     * @return Vector Liste von ANerrorObjects
     */
    public Vector getItemError (String topicname, 
    							int topictype,
						     	String language, 
						     	ANitemObject obj, 
						     	int mainerror, 
						     	int suberror, 
						     	String destdir)
    {
    	SReqObj result = super.requestGetItemError (topicname, 
    												topictype,
    											 	language, 
    											 	obj, 
    											 	mainerror, 
    											 	suberror, 
    											 	destdir);
    	
    	if (result == null)
    		return null;
    	
       	Vector list= new Vector ();

    	String itemname= null;
    	String errmsg= null;
    	String logfilename= null;
    	
       	int inx;
       	// Error rows sit in one array at element 0 of the reply.
       	SReqObj resArrObj= result.getElement (0);
		if (resArrObj != null)
		{
			int arrayLen= resArrObj.getArrayLen ();
			for (inx= 0; inx < arrayLen; inx++)
			{
				SReqObj errArrObj= resArrObj.getElement (inx);
				
				itemname= errArrObj.getStringElement (0);
				errmsg= errArrObj.getStringElement (1);
				logfilename= errArrObj.getStringElement (2);
		
				debug ("getItemError: Element[" + inx + " von " + arrayLen + "]" +
		    											  	" itemname=" + itemname +
		    											 	" errmsg=" + errmsg +
		    											 	" logfilename=" + logfilename);
				
				// A row is kept when at least one of its three fields is non-empty; a row of three
				// empty or null strings is dropped.
				if (
					((itemname != null) && !itemname.equals (""))
					||
					((errmsg != null) && !errmsg.equals (""))
					||
					((logfilename != null) && !logfilename.equals (""))
				   )
				{
					ANerrorObject err= new ANerrorObject (itemname, errmsg, logfilename);
					list.add (err);
				}
			}
		}

		return list;
	}

    //----------------------------------------------------------
    /**
     * übermittelt an den Server eine LIste von Objekten des Typs uploadedFileObject
     * 
     * @param list ANuploadedFileList
     * @return boolean  true= okay, alles gelaufen
     */
    public boolean informFilesUploaded (String topicname, int topictype, ANuploadedFileList list)
    {
    	SReqObj result = super.requestInformFilesUploaded (topicname, topictype, list);
    	
       	if (result == null)
    		return false;
		
       	return true; 
	}
    
    //----------------------------------------------------------
    /**
     * uebermittelt vom Server eine Anzahl von Statusmeldungen der Vergangenheit 
     * (time, mess)
     * 
     * @param actionMask BITSET
     * @return ANhistoryList
     */
    public ANhistoryList getTopicHistory (String topicname, int topictype, BITSET actionMask, String language)
    {
    	debug ("getTopicHistory: requesting topic history...");

    	// The mask argument is not sent; only topic, type and language go to the server.
    	SReqObj result= super.requestGetTopicHistory (topicname, topictype, language);
    	if (result == null)
    		return null;

       	ANhistoryList list= new ANhistoryList ();

       	int kind;
       	long secs;
       	Date date;
       	String itemname, mess;
       	SReqObj entryArrObj;
       	
       	int inx;
       	SReqObj resArrObj= result.getElement (0);
		if (resArrObj != null)
		{
			int arrayLen= resArrObj.getArrayLen ();
			for (inx= 0; inx < arrayLen; inx++)
			{
				entryArrObj= resArrObj.getElement (inx);
				
				if (entryArrObj != null)
				{
			       	// Per-row defaults; kind stays 0 for the old three-element layout.
			       	kind= 0;
					secs= 0;
			       	date= null;
			       	itemname= null;
			       	mess= "";
			       	
					// The layout is told apart by length alone: three elements read as the old
					// form, four or more as the new one.
					if (entryArrObj.getArrayLen () < 4)
					{ // alte Version
						secs= entryArrObj.getIntElement (0);
				       	// secs is a long, so the multiplication cannot overflow int: 1000000000
				       	// seconds become 1000000000000 milliseconds.
				       	date= new Date (secs * 1000); // daraus macht Java die Zeit in Millisek.
					
						itemname= entryArrObj.getStringElement (1);
				   		mess= entryArrObj.getStringElement (2);
					}
					else
					{ // neue Version
						kind= entryArrObj.getIntElement (0);
						secs= entryArrObj.getIntElement (1);
				       	date= new Date (secs * 1000); // daraus macht Java die Zeit in Millisek.
				
						itemname= entryArrObj.getStringElement (2);
				   		mess= entryArrObj.getStringElement (3);
					}
					
			   		debug ("getTopicHistory: Element[" + inx + "]: " +
			    			" kind=" + kind + ", " +
			    			itemname + ", " +
			   				mess + ", " +
			   				secs + " =[ " + 
			   				LanguageBundle.getDateTime (null, date) + "]");

					// Entries without an item name are logged but not kept.
					if ((itemname != null) && !itemname.equals (""))
					{
						ANhistoryObject obj= new ANhistoryObject (kind, date, itemname, mess);
						list.add (obj);
					}	   
				}
			}
       	}
		
		if (list.size () <= 0)
    		return null;

		list.sort ();  	// chronologische Sortierung
		
		return list;
	}

    //----------------------------------------------------------
    /** 
     * Erzeugt eine Liste der Booklets des uebergebenen Auftrags
     * 
     * @param topicdir String
     * @param topicname String
     * @return Liste der Booklets
     */
    public ANbookletList getBooklets (String topicdir, String topicname)
    {
    	SReqObj result = super.requestBooklets (topicname, 
    											ANbase.I2K_ORDER_TOPIC);

    	if (result == null)
    		return null;
	
    	// Dateizeilen zusammensammeln
    	
    	String id= null;
    	String filename= null;
    	int formnum= -1;
    	String pagenums= null;
    	ANstatus status= null;
  	    ANbookletObject obj= null;

    	long actualDate= -1, lastDownloadDate= -1;
    	int statusint= 0;
    	
    	// All booklet rows sit in one array at element 0 of the reply.
    	SReqObj arrObj = result.getElement (0);
    	if (arrObj == null)
    		return null;
    	
    	int booklets = arrObj.getArrayLen ();
    	debug ("  getBooklets: ARRAY {" + booklets + "}= " + arrObj.toString ());
    	
    	ANbookletList list= null;

    	list= new ANbookletList (User.SORTBYFORM_UP);

    	for (int inx= 0; inx < booklets; inx++)
    	{
    		// Status is reset to 0 for each booklet; the reply carries no status.
    		statusint= 0;
    		
    		SReqObj bookarrObj= arrObj.getElement (inx);
    		if (bookarrObj != null)
    		{
    			id= bookarrObj.getStringElement (0);
    			filename= bookarrObj.getStringElement (1);
    			formnum= bookarrObj.getIntElement (2);
    			pagenums= bookarrObj.getStringElement (3);
        		
        		actualDate= bookarrObj.getIntElement (4);
        		// Only positive dates are scaled: 1500 becomes 1500000 milliseconds, while 0 or -1
        		// stay as they are.
        		if (actualDate > 0) actualDate= actualDate * 1000;
        		
        		lastDownloadDate= bookarrObj.getIntElement (5);
           		// The int is widened to long before the multiplication, so large second values do
           		// not overflow.
           		if (lastDownloadDate > 0) lastDownloadDate= lastDownloadDate * 1000;
           		
    		}
    		else
    		{
    			// A null row clears the filename, which is what keeps it from becoming an object
    			// below.
    			filename= null;
    		}
    		
    		// A booklet is created only when the row gave a filename.
    		if (filename != null)
    		{
    			status= new ANbookletStatus (statusint);
    			obj= new ANbookletObject (topicdir, 
    									  topicname, 
    									  id, 
    									  filename, 
    									  formnum,
    									  pagenums, 
    									  actualDate,
    									  lastDownloadDate,
    									  status, 
    									  inx);
    			
	    		debug ("  getBooklets: Booklet-Objekt[" + inx + "]:" +
					   " id=" + id + 
					   " filename=" + filename +
					   " status=" + status +
					   " formnum=" + formnum +
					   " pageNums=" + pagenums +
					   " actualDate=" + actualDate +
					   " lastDownloadDate=" + lastDownloadDate);
    			// Booklets are added in reply order; the list's form-number sort decides their
    			// final order.
    			list.add (obj);
	    	}
    		else
    		{
	    		if (bookarrObj != null)
	    			debug ("getBooklets: keine Infos aus Request lesbar!");
	    		else
	    			debug ("getBooklets: KEINE Objekt-Erzeugung:  id=null filename=" + 
					   		filename + " pageNums=" + pagenums);
    		}
    	}
    	
    	return (list);
	}
    
    /** 
     * Kopiert die Datei des uebergebenen bookletFileObjektes in den Client-Cachefolder
     * 
     * @param topicname String
     * @param obj ANbookletObject
     * @param destdir String
     * @return ANbookletObject mit gesetztem Dateinamen, null bei Fehler
     */
    public ANbookletObject copyBooklet (String topicname, ANbookletObject obj, String destdir)
    {
    	// A null booklet returns null without sending a request.
    	if (obj == null)
    		return null;
    	
    	debug ("copyBooklet");
    	
    	SReqObj result = super.requestCopyBooklet (topicname, 
									    		   ANbase.I2K_ORDER_TOPIC,
									    		   obj,
									    		   destdir);
		
    	if (result == null)
    		return null;
    	
    	// The copied file's name comes back as element 0.
    	String name= result.getStringElement (0); 
    	// The name is stored together with destdir, unlike copyPage, where only the name is
    	// stored.
    	obj.setPdfName (destdir, name);
    	// Marks the booklet as downloaded only after the copy reply has arrived.
    	obj.setDownloaded ();
    	
    	return obj;
	}
    
    //----------------------------------------------------------
} // Ende der Klasse
