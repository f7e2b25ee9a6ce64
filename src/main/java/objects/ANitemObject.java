package objects;

import dradanix.ANannoStatus;
import dradanix.ANstatus;
import dradanix.ANstatusType;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/** Hilfsklasse fuer Daten im JSP.
  */
public class ANitemObject implements Serializable {
	private static final String sectionN = "ANitemObject";

	// possible values of cachestatus:
	public static final int PAGE_NOT_EXIST = 0;	// no or empty page
	public static final int PAGE_EXIST = 1;		// cache file exists
	public static final int PAGE_ERROR = 2;		// cache file has error

	public static final String ICON_ATTENTION = "icon_achtung.png";
	public static final String ICON_STOP = "icon_stop_gross.png";
	public static final String ICON_PREFLIGHTERROR = "icon_pdf_stop.png";
	public static final String ICON_PAGENOTEXIST = "icon_frage_gray.png";
	public static final String ICON_INFO = "icon_info.png";
	public static final String ICON_COMBINEERROR = "icon_combineerror.png";
	public static final String ICON_COMBINERUNNING = "icon_combinerunning.png";
	public static final String ICON_CACHEDATA_MISS = "icon_cachedata_missing.png";
	public static final String ICON_BLANK = "blankPage.png";		// see getOvwBasename()

	// possible values of field modified:
	public static final int MODIFIED_NONE = 0;
	public static final int MODIFIED_REMOVE = 1;
	public static final int MODIFIED_NEW = 2;
	public static final int MODIFIED_SELECTION = 3;
	public static final int MODIFIED_STATUS = 4;
	public static final int MODIFIED_ANNOSTATUS = 5;
	public static final int MODIFIED_ALLOWED_STATUS = 6;
	public static final int MODIFIED_ALL = 7;
	public static final int MODIFIED_ACTSTATUS = 8;
	public static final int MODIFIED_ALLOWED_ACTIONS = 9;

	// possible values of filterkind:
	public static final int FILTER_OFF = 0;			// no filter
	public static final int FILTER_PAGE_EMPTY = 1;	// filter by leer und vorhanden
	public static final int FILTER_BY_STATE = 2;	// filter by status

	// possible action keys:
	public static final int ACTION_UNKNOWN = 0;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_PRINT = 2;
	public static final int ACTION_FETCH = 3;
	public static final int ACTION_CUSTOM = 4;

	// possible action states:
	public static final int ACTION_UNKNOWN_STAT = 0;
	public static final int ACTION_RUNNING_STAT = 1;
	public static final int ACTION_DONE_STAT = 2;
	public static final int ACTION_FAILED_STAT = 3;

	// possibile activity keys;
	public static final int ACTIVITY_UNKNOWN = 0;		// 0 = <invalid> not defined
	public static final int ACTIVITY_FILLCACHE = 1;		// 1 = Cache fuellen (Ueberblicksseite)
	public static final int ACTIVITY_PREFLIGHT = 2;		// 2 = PDF pruefen
	public static final int ACTIVITY_SYNCPLANT = 3;		// 3 = abgleichen mit Planstand
	public static final int ACTIVITY_IMPROVE = 4;		// 4 = Seite verbessern
	public static final int ACTIVITY_COMBINEVARIANT = 5;// 5 = Variante einmischen

	// possible activity states:
	public static final int ACTIVITY_UNKNOWN_STAT = 0;		// 0 = nicht bestimmt -> leer
	public static final int ACTIVITY_TODO_STAT = 1;			// 1 = offen
	public static final int ACTIVITY_DONE_STAT = 2;			// 2 = erledigt -> gruener Haken
	public static final int ACTIVITY_FAILED_STAT = 3;	// 3 = fehler -> rotes X

	// possible variant merging states:
	public static final int MERGE_UNKNOWN = 0;
	public static final int MERGE_UPTODATE = 1;
	public static final int MERGE_INVALID = 2;
	public static final int MERGE_EXPIRED = 3;

	/** Spaltenindex fuer den Dateinamen.
	  */
	public static final int FILENAME = 1;

	/**
	 * Must be non-null for contentEqual and getDIVId; an empty id is treated as an empty page by
	 * badStatus.
	 */
	private String id=null;				// eindeutiger Schluessel (lfd. Nr./Anzahl in einem pageitemarray)
	private String filename=null;		// urspruenglicher Dateiname (wird bei Upload vergeben)
	private int pdfindex=-1;			// Position der Seite in der Roh-PDF-Datei (0=erste Seite)
	private boolean stateEditable=true;	// kein Druckseite (nur Lese-/Vergleichsseite) -> Status nicht einstellbar!
	private ANstatus status=null;		// Drucker-/Kundenstatus
	private boolean commitNeeded=false;	// muss Statusaenderung an Drucker uebertragen werden?
	private boolean mailingNeeded=false;// muss E-Mail-Angebot fuer Kunden ausgeloest werden?

	private int cachestatus = -1;		// Seite im Cache? (s.o. PAGE_*)

	private int count=-1;				// Seitenanzahl der Datei (aus Cache)
	private String comment="";			// Kommentar der Seite (aus Cache)
	private String pdfname=null;		// Rohdatei im Cache
	private String fullovwname=null;	// Filesystem-Pfad der Seiten-Mini-Vorschau
	private String ovwname=null;		// Seiten-Mini-Vorschau-Dateiname (relativ zum Cache-Datenpfad, ohne fuehrenden "/")
	private String fullhiresovwname=null; // Filesystem-Pfad der Seiten-hiRes-Vorschau
	private String hiresovwname=null;	// relativ zum Cache-Datenpfad, ohne fuehrenden "/"
	private String topicdir=null;		// Basispfad des Cache-Datenpfads
	private String topicname=null;		// Name des Auftrags (Task)
	/**
	 * isMaster and isVariant test exactly these values; 0 (the default) is neither.
	 */
	private int edition = ANbase.undefEdition;	// Ausgabe-Art des Artikels (2 = Master, 3 = Variante)
	private ANannoStatus annostatus=null;	// Anno-Status, speziell fuer Redaktionsanzeige:
	private int generationDate=-1;		// Datum der Erzeugung
	private int majorVersion=-1;		// Haupt-Versionsnummer
	private int minorVersion=-1;		// Unter-Versionsnummer

	// allowed-status-steuerung:
	private BITSET allowedStatus = new BITSET();	// nur diese Stati duerfen eingestellt werden

	// lokale statusverwaltung von print/delete:
	private Vector allowedActionIDs = null;			// Vector mit gueltigen Aktions-IDs ("print", "fetch", ...)
	/**
	 * Indexed by ACTION_* key; each element is an Integer holding an ACTION_*_STAT value.
	 */
	private Vector actionstatus = null;				// Array aus ActionKeys mit assoziiertem Aktionsstatus!(int)
	/**
	 * Indexed by ACTIVITY_* key; each element is an Integer holding an ACTIVITY_*_STAT value.
	 */
	private Vector activitystatus = null;			// Array aus ActivityKeys mit assoziiertem Aktivitaetsstatus (int)!
	private int variantMergeStatus = -1;

	private int pagenum=-1;		// Seiten-Nummer
	private boolean selected=false;		// markiert

	private boolean marked=false;		// Bedarfsmarkierung
	private int modified=MODIFIED_NONE;		// Flags fuer Serveraktualisierung
										// (s. MODIFIED_* fuer Flagbedeutungen)

	private int filterkind = FILTER_OFF;	// fuer die Arbeit mit passedFilter()
	private int filtervalue = -1;


	private void debug(String msg) {
		ANlogger.debug("ANitemObject: " + msg);
	}	// debug()

	private static String getMsg(String lang, String msgID) {
		return LanguageBundle.getMsg(lang, "ANitemObject", msgID);
	}

	/**
	 * Optional data such as status, allowed lists, overview names and versions stay unset here and
	 * must be set afterwards through the setters.
	 */
	public ANitemObject(
			String topicdir, String topicname,
			String id, String filename,
			int cachestatus, int count) {
		this.id = id;
		this.filename = filename;
		this.cachestatus = cachestatus;
		this.count = count;
		this.topicdir = topicdir;
		this.topicname = topicname;

		stateEditable = true;
		status = null;		// status nachtraeglich setzen!
		commitNeeded = false;
		mailingNeeded = false;

		pdfname = null;
		fullovwname = null;
		ovwname = null;							// s.o.
		fullhiresovwname = null;
		hiresovwname = null;

		annostatus = null;
		generationDate = -1;
		majorVersion = -1;					// s.o.
		minorVersion = -1;					// s.o.

		allowedStatus.clear();				// nachtraeglich ggf. setzen
		allowedActionIDs = null;			// nachtraeglich ggf. setzen
		actionstatus = null;				// nachtraeglich ggf. setzen
		activitystatus = null;				// nachtraeglich ggf. setzen

		pagenum = -1;
		edition = ANbase.undefEdition;
		// This sets MERGE_UNKNOWN (0) over the field default of -1, so a new object never reports
		// -1 as its merge state.
		variantMergeStatus = MERGE_UNKNOWN;
		selected = false;
		marked = false;
		modified = MODIFIED_NONE;
	}

	public ANitemObject copy() {
		ANitemObject obj = new ANitemObject(
			topicdir, topicname,
			id, filename,
			cachestatus, count);
		obj.setStatus( getStatus() );
		obj.setCacheStatus( getCacheStatus() );
		obj.setCommitNeeded( getCommitNeeded() );
		obj.setMailingNeeded( getMailingNeeded() );
		obj.setCount( getCount() );
		obj.setComment( getComment() );
		// Passes the raw fields rather than the getters; the setters strip any leading slash
		// again, which changes nothing for values that already went through them.
		obj.setOvwName( getTopicDir(), getFullOvwName(), ovwname);
		// setHiResOvwName ignores its topicdir argument, so only the full and relative hi-res
		// names are copied.
		obj.setHiResOvwName( getTopicDir(), getFullHiResOvwName(), hiresovwname );
		obj.setPdfName( getPdfName() );
		obj.setAnnoStatus( getAnnoStatus() );
		// Fields that copy() does not carry over keep their constructor defaults: pdfindex,
		// version, stateEditable, marked, modified and the display filter.
		if(selected) obj.setSelected();
		else obj.setUnselected();
		obj.setDate( getDate() );
		// setAllowedStatus(BITSET) stores a copy, but status and anno status objects are shared by
		// reference with the source, so setStatusValue on the copy also changes the original.
		obj.setAllowedStatus( getAllowedStatus() );
		// These setters return early on null or empty input, so an empty source vector leaves the
		// copy's field null instead of empty.
		obj.setAllowedActionIDs( getAllowedActionIDs() );
		obj.setActionStatus( getActionStatus() );
		obj.setActivityStatus( getActivityStatus() );
		obj.setPageNum( getPageNum() );
		obj.setEdition( getEdition() );
		obj.setVariantMergeStatus( getVariantMergeStatus() );
		return obj;
	}

	public boolean isVariant() {
		return edition == ANbase.variantEdition;	// Variante
	}	// isVariant()

	public boolean isMaster() {
		return edition == ANbase.masterEdition;	// Master
	}	// isMaster()

	public int getEdition() {
		return edition;
	}	// getEdition()

	/** Feststellen, ob mir vorliegende Aktionen mit Uebergebener aus anderem Objekt in Bezug auf Status-Gleichheit uebereinstimmen.	*/
	public boolean equalAction(Vector otherActions) {
		// Compares only position by position, so both vectors must use the same key order; two
		// vectors with equal states in a different order count as unequal.
		if(actionstatus==null && otherActions==null) return true;		// beide leer?
		if(actionstatus==null || otherActions==null) return false;		// nur eins leer? -> ungleich!
		if(actionstatus.size() != otherActions.size()) return false;	// unterschiedliche Anzahl?
		for(int i=0; i<actionstatus.size(); i++) {
			Integer ownStatus = (Integer)actionstatus.elementAt(i);
			Integer otherStatus = (Integer)otherActions.elementAt(i);
			if(ownStatus.intValue() != otherStatus.intValue()) return false;
		}
		return true;
	}	// equalAction()

	/** Feststellen, ob mir vorliegende Aktivitaeten mit Uebergebener aus anderem Objekt in Bezug auf Status-Gleichheit uebereinstimmen.	*/
	public boolean equalActivity(Vector otherActivities) {
		if(activitystatus==null && otherActivities==null) return true;	// beide leer?
		if(activitystatus==null || otherActivities==null) return false;	// nur eins leer? -> ungleich!
		if(activitystatus.size() != otherActivities.size()) return false;	// unterschiedliche Anzahl?
		for(int i=0; i<activitystatus.size(); i++) {
			Integer ownStatus = (Integer)activitystatus.elementAt(i);
			Integer otherStatus = (Integer)otherActivities.elementAt(i);
			if(ownStatus.intValue() != otherStatus.intValue()) return false;
		}
		return true;
	}	// equalActivity()

	/** Inhalte (nicht Objektreferenzen!) von mir und Uebergebenem auf Gleichheit pruefen; auch Null-Unterscheidung faellt in ungleich!
	  * Verglichen wird, ob in jedem Attribut die Inhalte exakt identisch sind (Unterschiede werden als "ungleich" gewertet, ebenso wenn einer von den beiden null ist und der andere nicht!
	  */
	public boolean contentEqual(ANitemObject obj) {
		if(obj == null) return false;
		// Throws NullPointerException, not false, when id, topicname or filename is null on this
		// object, or when either side has no anno status; status null is allowed because
		// getStatusValue maps it to -1.
		return (
			getId().equals( obj.getId() ) &&
			getTopicname().equals( obj.getTopicname() ) &&
			getFilename().equals( obj.getFilename() ) &&

			getSelected() == obj.getSelected() &&
			getAllowedStatus().intValue() == obj.getAllowedStatus().intValue() &&
			getStatusValue() == obj.getStatusValue() &&
			getCacheStatus() == obj.getCacheStatus() &&
			getAnnoStatus().getValue() == obj.getAnnoStatus().getValue() &&
			equalAction( obj.getActionStatus() ) &&
			equalActivity( obj.getActivityStatus() ) &&
			getPageNum() == obj.getPageNum() &&
			getVariantMergeStatus() == obj.getVariantMergeStatus() &&
			getEdition() == obj.getEdition() &&
			getDate() == obj.getDate()
			);
	}	// contentEqual()

	/** Inhalte (nicht Objektreferenzen!) von mir und Uebergebenem auf Ungleichheit pruefen.
	  * Liefert "true", wenn definitiv ein signifikanter Unterschied festgestellt wurde, sonst "false".
	  */
	public boolean diff(ANitemObject obj) {
		return !contentEqual(obj);
	}	// diff()


	public String getId() {
		return id;
	}
	/** liefert die id als Bezeichner fuer ein DIV.
	  * Anpassung des Namens an html-Konventionen:
	  * "#" wird durch "_" ersetzt.
	  */
	public String getDIVId() {
		// Only "#" is replaced; e.g. id "4#12" becomes "4_12". Other characters are kept, and a
		// null id throws.
		return id.replace("#","_");
	}

	public String getTopicname() {
		return topicname;
	}

	public void setDate(int date) {
		this.generationDate = date;
	}

	/** liefert das Datum der Erzeugung */
	public int getDate() {
		return generationDate;
	}

	public String getDateAsStr(String lang, boolean shortform) {
		// A negative date means "never set" (the default is -1) and shows as "????" instead of
		// being formatted.
		if(generationDate < 0) return "????";
		if(shortform) return ANbase.getDateOrTime(lang, generationDate);
		return ANbase.getDateAndTime(lang, generationDate);
	}	// getDateAsStr()

	public void setVersion(int major, int minor) {
		this.majorVersion = major;
		this.minorVersion = minor;
	}	// setVersion()

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	/** liefert eine komplette Versionsbeschreibung
	  * z.B. "1.1", "3.5", "12"
	  */
	public String getVersion() {
		// With no major version the result is empty even if a minor is set; e.g. 3/-1 gives "3",
		// and 3/5 gives "3.5".
		if(majorVersion < 0) return "";
		if(minorVersion < 0) return ""+majorVersion;
		return majorVersion + "." + minorVersion;
	}	// getVersion()

	/** Seitenzahl setzen.
	  * Achtung: Wenn nicht gesetzt, bleibt der Wert -1!
	  */
	public void setPageNum(int pagenum){
		this.pagenum=pagenum;
	}

	/** Seitenzahl holen.
	  * Achtung: Wenn nicht gesetzt, bleibt der Wert -1!
	  */
	public int getPageNum(){
		return pagenum;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}	// setEdition()

	public void setAllowedStatus(int bitsetint) {
		allowedStatus.setValue(bitsetint);
	}	// setAllowedStatus(int)

	public void setAllowedStatus(BITSET bitset) {
		allowedStatus = bitset.copy();
	}

	public BITSET getAllowedStatus() {
		return allowedStatus;
	}

	/** Fuer JSP: Pruefen, ob das Bit des uebergebenen Status in der Allowed-Liste gesetzt ist; dann ist der Status erlaubt (true), sonst nicht (false). */
	public boolean statusAllowed(int statusvaluebit) {
		if(allowedStatus == null) return false;
		return allowedStatus.hasBitSet(statusvaluebit);
	}	// statusAllowed()

	/** Fuer JSP: Pruefen, ob diese Seite gar keinen Statuswechsel zulaesst - also die Allowed-Liste komplett leer ist!	*/
	public boolean noStatusChangeAllowed() {
		if(allowedStatus == null) return true;
		return allowedStatus.isEmpty();
	}	// noStatusChangeAllowed()

	public void setAllowedActionIDs(Vector aids) {
		// Like setActionStatus: null or empty input is ignored and never clears an existing list,
		// and the stored vector is a shallow clone.
		if(aids == null || aids.size() <= 0) return;
			// sonst clone erlaubt, auf null etc. abprallen lassen!
		allowedActionIDs = (Vector)aids.clone();
	}	// setAllowedActionIDs()

	public Vector getAllowedActionIDs() {
		return allowedActionIDs;
	}	// getAllowedActionIDs()

	/** Allowed-Action-Strings umfassend vergleichen!    */
	public boolean equalAllowedActionIDs(ANitemObject obj) {
		// Throws NullPointerException if obj is null; IDs are compared by position and
		// case-sensitively, while actionAllowed matches without regard to case.
		if(allowedActionIDs==null && obj.getAllowedActionIDs()==null) return true;		// beide leer?
		if(allowedActionIDs==null || obj.getAllowedActionIDs()==null) return false;		// nur eins leer? -> ungleich!
		if(allowedActionIDs.size() != obj.getAllowedActionIDs().size()) return false;	// unterschiedliche Anzahl?
		// Inhalte auf String-Ebene vergleichen!
		for(int inx=0; inx<allowedActionIDs.size(); inx++) {
			String ownID = (String)allowedActionIDs.elementAt(inx);
			String otherID = (String)obj.getAllowedActionIDs().elementAt(inx);
			if(!ownID.equals(otherID)) return false;
		}
		return true;
	}	// equalAllowedActionIDs()

	/** Fuer JSP: Pruefen, ob die Action ID in der Allowed-Liste enthalten ist. Wenn die Liste fehlt, wird vorsichtshalber false geliefert.	*/
	public boolean actionAllowed(String actionID) {
		if(allowedActionIDs == null) return false;
		for(int i=0; i<allowedActionIDs.size(); i++) {
			String allowedID = (String)allowedActionIDs.elementAt(i);
			// A null entry is skipped instead of failing the whole search; a null actionID simply
			// never matches.
			if(allowedID==null) continue;	// dies sollte eigentlich nicht vorkommen!
			if(allowedID.equalsIgnoreCase(actionID)) return true;	// Action gefunden -> ok!
		}
		return false;
	}	// actionAllowed()

	/** Kompletten Action-State-Vektor setzen!
	  * Achtung: diese Methode kopiert den Vektor!    */
	public void setActionStatus(Vector states) {
		// An empty or null vector is ignored and the previous state stays in place, so this setter
		// cannot clear the action status back to null.
		if(states == null || states.size() <= 0) return;
			// sonst clone erlaubt, auf null etc. abprallen lassen!
		actionstatus = (Vector)states.clone();
	}	// setActionStatus()

	public Vector getActionStatus() {
		return actionstatus;
	}	// getActionStatus()

	/** Holt den Status einer Aktion per Index. */
	public int getStatusForAction(int index) {
		if(actionstatus==null) return -1;
		if(index < 0 || index >= actionstatus.size()) return -1;
		Integer actionStatus = (Integer)actionstatus.elementAt(index);
		return actionStatus.intValue();
	}	// getStatusForAction()

	/** Pruefen, ob fuer mindestens eine Aktion ein Status hinterlegt ist (nicht 'unknown'). */
	public boolean hasActionStatus() {
		if(actionstatus==null || actionstatus.size() <= 0) return false;
		for(int i=0; i<actionstatus.size(); i++) {
			// Compares the stored state with ACTION_UNKNOWN, a key constant; it has the same value
			// 0 as ACTION_UNKNOWN_STAT, so this checks for any state other than unknown.
			if( getStatusForAction(i) != ACTION_UNKNOWN ) return true; 	// auf mind. 1 gueltigen Eintrag hingewiesen?
		}
		return false;
	}	// hasActionStatus()

	/** Pruefen, ob fuer die Aktionsart ein Status gefuehrt wird (print oder fetch). */
	private boolean hasActionStatus(int kind) {
		// Only print and fetch have action state icons and help texts, matching the branches in
		// getActionStatusIcon.
		if(kind == ANitemObject.ACTION_PRINT) return true;
		if(kind == ANitemObject.ACTION_FETCH) return true;
		return false;
	}	// hasActionStatus()

	/** liefert das Icon fuer den Status der angeforderten Aktion (print oder fetch) */
	public String getActionStatusIcon(int kind) {
		String icon = "";
		// Uses the ACTION_* key as an index into actionstatus, so the vector must be ordered by
		// action key (0 unknown, 1 delete, 2 print, ...). A missing vector or an index out of
		// range yields -1, which matches no case and gives an empty icon.
		switch( getStatusForAction(kind) ) {
			case ACTION_UNKNOWN_STAT: icon = ""; break;
			case ACTION_RUNNING_STAT:
				if(kind == ANitemObject.ACTION_PRINT) icon = "prn_running16x16.png";
				else if(kind == ANitemObject.ACTION_FETCH) icon = "fetch_running16x16.png";
				break;
			case ACTION_DONE_STAT:
				if(kind == ANitemObject.ACTION_PRINT) icon = "prn_okay16x16.png";
				else if(kind == ANitemObject.ACTION_FETCH) icon = "fetch_okay16x16.png";
				break;
			case ACTION_FAILED_STAT:
				if(kind == ANitemObject.ACTION_PRINT) icon = "prn_failed16x16.png";
				else if(kind == ANitemObject.ACTION_FETCH) icon = "fetch_failed16x16.png";
				break;
		}
		return icon;
	}	// getActionStatusIcon()

	/** liefert die Sprechblasenhilfe fuer den Status der angeforderten Aktion (print oder fetch) */
	public String getActionStatusBubbleHelp(String lang, int kind) {
		String helpkey = "";
		// As in getActionStatusIcon, -1 (no vector or index out of range) falls through and gives
		// "", so no message lookup is done; for kinds other than print and fetch only the
		// "unknown" key can come up.
		switch( getStatusForAction(kind) ) {
			case ACTION_UNKNOWN_STAT: helpkey="actstat.unknown"; break;
			case ACTION_RUNNING_STAT:
				if(kind == ANitemObject.ACTION_PRINT) helpkey = "actstat.print.running";
				else if(kind == ANitemObject.ACTION_FETCH) helpkey = "actstat.fetch.running";
				break;
			case ACTION_DONE_STAT:
				if(kind == ANitemObject.ACTION_PRINT) helpkey = "actstat.print.done";
				else if(kind == ANitemObject.ACTION_FETCH) helpkey = "actstat.fetch.done";
				break;
			case ACTION_FAILED_STAT:
				if(kind == ANitemObject.ACTION_PRINT) helpkey = "actstat.print.failed";
				else if(kind == ANitemObject.ACTION_FETCH) helpkey = "actstat.fetch.failed";
				break;
		}
		if(helpkey==null || helpkey.equals("")) return "";
		return getMsg(lang, helpkey);
	}	// getActionStatusBubbleHelp()

	public void setVariantMergeStatus(int variantMergeStatus) {
		this.variantMergeStatus = variantMergeStatus;
	}	// setVariantMergeStatus()

	public int getVariantMergeStatus() {
		return variantMergeStatus;
	}	// getVariantMergeStatus()

	/** liefert das Icon fuer den Merge-Status der Variante */
	public String getVariantMergeStatusIcon() {
		String icon = "";
		switch( variantMergeStatus ) {
			case MERGE_UNKNOWN: icon = ""; break;
			case MERGE_UPTODATE: icon = "gotiny.png"; break;
			case MERGE_INVALID: icon = "yellowlamptiny.png"; break;
			case MERGE_EXPIRED: icon = "redlamptiny.png"; break;
		}
		return icon;
	}	// getVariantMergeStatusIcon()

	/** liefert die Sprechblasenhilfe fuer den Merge-Status der Variante */
	public String getVariantMergeStatusBubbleHelp(String lang) {
		String helpkey = "";
		switch( variantMergeStatus ) {
			case MERGE_UNKNOWN: helpkey="varmerg.unknown"; break;
			case MERGE_UPTODATE: helpkey="varmerg.uptodate"; break;
			case MERGE_INVALID: helpkey="varmerg.invalid"; break;
			case MERGE_EXPIRED: helpkey="varmerg.expired"; break;
		}
		if(helpkey==null || helpkey.equals("")) return "";
		return getMsg(lang, helpkey);
	}	// getVariantMergeStatusBubbleHelp()

	/** liefert den Merge-Status als lesbare Zeichenkette */
	public String toStringVariantMergeStatus() {
		String name = "???";
		switch( variantMergeStatus ) {
			case MERGE_UNKNOWN: name = "mergeUnknown"; break;
			case MERGE_UPTODATE: name = "mergeUptodate"; break;
			case MERGE_INVALID: name = "mergeInvalid"; break;
			case MERGE_EXPIRED: name = "mergeExpired"; break;
		}
		return name;
	}	// toStringVariantMergeStatus()

	/** Kompletten Activity-State-Vektor setzen!
	  * Achtung: diese Methode kopiert den Vektor!    */
	public void setActivityStatus(Vector astates) {
		if(astates == null || astates.size() <= 0) return;
			// sonst clone erlaubt, auf null etc. abprallen lassen!
		activitystatus = (Vector)astates.clone();
	}	// setActivityStatus()

	public Vector getActivityStatus() {
		return activitystatus;
	}	// getActivityStatus()

	/** Holt den Status einer Activity per Index. */
	public int getStatusForActivity(int index) {
		if(activitystatus==null) return -1;
		if(index < 0 || index >= activitystatus.size()) return -1;
		Integer activityStatus = (Integer)activitystatus.elementAt(index);
		return activityStatus.intValue();
	}	// getStatusForActivity()

	public String getFilename() {
		return filename;
	}

	/** Diese Seite selektieren */
	public void setSelected(){
		selected=true;
	}

	/** Selektion dieser Seite aufheben */
	public void setUnselected(){
		selected=false;
	}

	/** Ist diese Seite selektiert? */
	public boolean getSelected(){
		return selected;
	}

	/** Modified-Flag auf uebergebenen Wert setzen; siehe MODIFIED_* fuer moegliche Flag-Belegungen. */
	public void setModified(int mod) {
		modified = mod;
	}	// setModified()

	/** Modified-Flag ohne Wert einfach auf MODIFIED_ALL setzen.
	  */
	public void setModified() {
		modified = MODIFIED_ALL;
	}	// setModified();

	public int getModified(){
		return modified;
	}

	/** liefert, ob das Objekt irgendeine Modifikation aufweist */
	public boolean modified(){
		return modified != MODIFIED_NONE;
	}

	/** Bedarfsmarkierung setzen */
	public void mark() {
		marked=true;
	}

	/** Bedarfsmarkierung entfernen */
	public void unmark() {
		marked=false;
	}

	/** Bedarfsmarkierung holen?    */
	public boolean getMarked() {
		return marked;
	}	// getMarked()

	/** Status auf editierbar / nicht editierbar stellen. */
	public void setStateEditable(boolean stateEditable){
		this.stateEditable=stateEditable;
	}
/** Holen, ob der Status editierbar ist. */
	public boolean getStateEditable(){
		return stateEditable;
	}

	/** Status setzen (komplettes Status-Objekt). */
	public void setStatus(ANstatus status){
		this.status=status;
	}
	/** Status holen (komplettes Status-Objekt). */
	public ANstatus getStatus(){
		return status;
	}

	/** Gesamt-Status einer Seite holen / modifizieren    */
	public void setAnnoStatus(ANannoStatus annostatus) {
		this.annostatus = annostatus;
	}	// setAnnoStatus()

	public ANannoStatus getAnnoStatus() {
		return annostatus;
	}	// getAnnoStatus()

	/** Statuswert im vorhandenen Status-Objekt setzen. */
	public void setStatusValue(int status){
		// Does nothing when no status object is set; the constructor leaves status null, so
		// setStatus must be called first.
		if(this.status!=null) this.status.setValue(status);
	}

	/** Status (lt. Liste) holen. */
	public int getStatusValue(){
		if(status==null) return -1;
		return status.getValue();
	}

	/** Liefert eine Sortierzahl fuer die Darstellung in der Liste. */
	public int getStatusSort() {
		// Throws NullPointerException when no status has been set, unlike getStatusValue, which
		// returns -1.
		return status.getCount();
	}	// getStatusSort()

	/** Liefert eine Sortierzahl fuer die Darstellung in der Liste des Annotations-Status.
	  */
	public int getAnnoStatusSort() {
		// Without an anno status this falls back to the printer status sort, which then needs a
		// status to be set.
		if(annostatus!=null) return annostatus.getCount();
		else return getStatusSort();
	}	// getAnnoStatusSort()

	/** Liefert den Anzeigenamen des uebergebenen Status.    */
	public String getStatusName(String lang, ANstatus status) {
		String statusStr = "???";
		if(status!=null) statusStr = status.getDispName(lang);
		return statusStr;
	}	// getStatusName()

	/** Komfortfunktion fuer den Gesamt-/Druckerstatus */
	public String statusName(String lang) {
		return getStatusName(lang, getStatus());
	}	// statusName()

	/** Setzen, ob eine Statusaenderung uebertragen werden muss. */
	public void setCommitNeeded(boolean b){
		commitNeeded=b;
	}

	/** Holen, ob eine Statusaenderung uebertragen werden muss.
		 */
	public boolean getCommitNeeded() {
		return commitNeeded;
	}

	/** Auftrag fuer Angebotsmailer stellen */
	public void setMailingNeeded(boolean b) {
		mailingNeeded = b;
	}	// setMailingNeeded()

	/** Angebotsmailerauftrag holen? */
	public boolean getMailingNeeded() {
		return mailingNeeded;
	}	// getMailingNeeded()

	/** CacheStatus der Seite setzen. */
	public void setCacheStatus(int cachestatus){
		this.cachestatus=cachestatus;
	}

	public int getCacheStatus() {
		return cachestatus;
	}	// getCacheStatus()

	public boolean hasCacheFile() {
		return cachestatus==PAGE_EXIST;
	}

	public boolean hasCacheFileError() {
		return cachestatus==PAGE_ERROR;
	}

	/** Cache-Status als lesbaren Text zurueckgeben */
	public String cacheStatusName() {
		// The constructor may be given -1 for "not initialised"; any value other than 1 or 2 that
		// is not negative, including PAGE_NOT_EXIST, shows as "missing!".
		if(cachestatus < 0) return "<not init>";
		if(hasCacheFile()) return "exists";
		if(hasCacheFileError()) return "has error!";
		return "missing!";
	}

	/** Kommentar zur Seite setzen. */
	public void setComment(String comment){
		this.comment=comment;
	}

	/** Kommentar zur Seite holen. */
	public String getComment(){
		return comment;
	}

	/** Seitenanzahl der PDF Datei. */
	public void setCount(int count){
		this.count=count;
	}

	/** Seitenanzahl der PDF Datei. */
	public int getCount(){
		return count;
	}

	/** Speichert den Namen der Original-PDF Datei bei uns im Cache */
	public void setPdfName(String pdfname) {
		this.pdfname = pdfname;
	}	//setPdfName(String)

	public String getPdfName() {
		return pdfname;
	}

	public void setPdfIndex(int pdfindex) {
		this.pdfindex = pdfindex;
	}

	public int getPdfIndex() {
		return pdfindex;
	}

	/** Vollen Namen der Ueberblicksseite setzen. */
	public void setOvwName(String topicdir, String fullovwname, String ovwname) {
		this.topicdir = topicdir;
		this.fullovwname = fullovwname;
		// The relative name is stored without a leading slash so it can be joined to the pool
		// directory in getImgSrcName without producing a doubled separator.
		this.ovwname = DirAcces.stripLeadingSlash(ovwname);
	}

	/** Namen der Ueberblicksseite (relativ zum Datenpfad des Cache-Auftrags, ohne fuehrenden Slash) holen    */
	public String getOvwName(){
		return ovwname;
	} 	// getOvwName()

	/** Vollen Namen der HiRes-Ueberblicksseite setzen. */
	public void setHiResOvwName(String topicdir, String fullhiresovwname, String hiresovwname) {
		this.fullhiresovwname = fullhiresovwname;
		this.hiresovwname = DirAcces.stripLeadingSlash(hiresovwname);
	}	// setHiResOvwName()

	/** Namen der HiRes-Ueberblicksseite holen */
	public String getHiResOvwName(){
		return hiresovwname;
	}

	/** Grunddateiname zur Vorschau (im Cache-Datenpfad) zurueck liefern */
	public String getOvwBasename() {
		// With no overview name, the placeholder image name ICON_BLANK is returned instead of
		// null.
		if(ovwname==null || ovwname.equals("")) return ICON_BLANK;
		// lastIndexOf gives -1 when there is no "/", so the whole name is kept; e.g. "a/b/p1.png"
		// gives "p1.png".
		return ovwname.substring( ovwname.lastIndexOf("/")+1 );
	}	// getOvwBasename()

	public String getHiResOvwBasename() {
		// Unlike getOvwBasename, this returns null rather than a placeholder, so callers must
		// check for null.
		if(hiresovwname==null || hiresovwname.equals("")) return null;
		return hiresovwname.substring( hiresovwname.lastIndexOf("/")+1 );
	}	// getHiResOvwBasename()

	/** Pruefen, ob irgendeine Activity fehlgeschlagen ist.   */
	private boolean activityFailed() {
		if(activitystatus == null) return false;
		// Index 0 is ACTIVITY_UNKNOWN, so the loop starts at 1 and only real activities (fill
		// cache, preflight, sync, improve, combine) can report a failure; this method is private
		// and not called inside this class.
		for(int i=1; i < activitystatus.size(); i++) {
			if(getStatusForActivity(i) == ACTIVITY_FAILED_STAT) return true;
		}
		return false;
	}	// activityFailed()

	/** Pruefen, ob Activity-Stati fuer Cache oder Preflight fehlgeschlagen sind. */
	private boolean hasBadActivityStatus() {
		if(activitystatus == null) return false;
		// Uses the ACTIVITY_* keys directly as vector indexes, so the activity vector must be
		// ordered by key; a shorter vector makes getStatusForActivity return -1, which never
		// counts as failed here.
		if(getStatusForActivity(ACTIVITY_PREFLIGHT) != ACTIVITY_FAILED_STAT &&
		   getStatusForActivity(ACTIVITY_FILLCACHE) != ACTIVITY_FAILED_STAT) return false;
		else return true;
	}	// hasBadActivityStatus()

	/** liefert "true", wenn die zur Seite gehoerige PDF-Datei unvollstaendig oder fehlerhaft vorliegt, sonst "false"
	  */
	public boolean badStatus() {
		if(getId()==null || getId().equals("")) return true;
		// A variant stays "bad" until its combine activity is DONE, so a missing activity vector
		// (status -1) or a still open combine also marks it bad.
		if(isVariant() &&
				getStatusForActivity(ACTIVITY_COMBINEVARIANT) != ACTIVITY_DONE_STAT) return true;
		if(hasBadActivityStatus()) return true;

		// uniqueOvwName() is empty whenever no cache file exists or ovwname is empty, so any page
		// without a usable preview counts as bad; the FILLCACHE test repeats the one already made
		// in hasBadActivityStatus().
		if(uniqueOvwName()==null || uniqueOvwName().equals("") ||
				getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) return true;

		return false;
	}	// badStatus()

	/** Icon fuer schlechten Status holen.
	  */
	public String badStatusIcon() {
		String icon = null;
		// The branch order must match badStatus() and badStatusBubbleHelp(): whenever badStatus()
		// is true, exactly one branch here picks the icon, and null is returned only for a valid
		// page.
		if(getId()==null || getId().equals("")) icon = ICON_PAGENOTEXIST;
		else if(isVariant() &&
				getStatusForActivity(ACTIVITY_COMBINEVARIANT) != ACTIVITY_DONE_STAT) {
			if(getStatusForActivity(ACTIVITY_COMBINEVARIANT) == ACTIVITY_FAILED_STAT) icon = ICON_COMBINEERROR;
			else icon = ICON_COMBINERUNNING;
		} else if(hasBadActivityStatus()) {
			if(getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT) icon = ICON_PREFLIGHTERROR;
			else if(getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) icon = ICON_CACHEDATA_MISS;
			else icon = ICON_STOP;
		} else if(uniqueOvwName()==null || uniqueOvwName().equals("") ||
				getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) {
			icon = ICON_CACHEDATA_MISS;
		}

		return icon;
	}	// badStatusIcon()

	/** Bubblehelp fuer schlechten Status holen.
	  */
	public String badStatusBubbleHelp(String lang) {
		String bubblehelp = null;
		if(getId()==null || getId().equals(""))  bubblehelp = getMsg(lang, "emptypage");
		else if(isVariant() &&
				getStatusForActivity(ACTIVITY_COMBINEVARIANT) != ACTIVITY_DONE_STAT) {
			if(getStatusForActivity(ACTIVITY_COMBINEVARIANT) == ACTIVITY_FAILED_STAT) bubblehelp = getMsg(lang, "combinefailed");
			else bubblehelp = getMsg(lang, "combinerunning");
		} else if(hasBadActivityStatus()) {
			if(getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT) bubblehelp = getMsg(lang, "errorpreflight");
			else if(getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) bubblehelp = getMsg(lang, "ovwnotfound");
			else if(getStatusForActivity(ACTIVITY_SYNCPLANT) == ACTIVITY_FAILED_STAT) bubblehelp = getMsg(lang, "errorfetch");
			else bubblehelp = "";
		} else if(uniqueOvwName()==null || uniqueOvwName().equals("") ||
				getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) {
			bubblehelp = getMsg(lang, "ovwnotfound");
		}
		return bubblehelp;
	}	// badStatusBubbleHelp()

	/** liefert "true", wenn die zur Seite gehoerige PDF-Datei fehlerhaft ist, sonst "false"
	  */
	public boolean hasPreflightError() {
		// A preflight failure always makes badStatus() true through hasBadActivityStatus, so the
		// first test does not change the result.
		return badStatus() && getStatusForActivity(ANitemObject.ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT;
	}	// hasPreflightError()

	/** liefert, ob die Seite gueltig ist (kein schlechter Status). */
	public boolean isValidPage(){
		return !badStatus();
	}

	/** Filesystem-Pfad der Vorschau-Datei liefern.
	  */
	public String getFullOvwName(){
		return fullovwname;
	}	// getFullOvwName()

	public String getFullHiResOvwName(){
		return fullhiresovwname;
	}	// getFullHiResOvwName()

	/** Topicverz. fuer den gesamten Auftrag (Task) holen
	  */
	public String getTopicDir(){
		return topicdir;
	}

	/** Namen fuer Anzeige holen (ohne Pfade) */
	public String getDisplayName() {
			return getId() + ": " + getFilename() ;
	}	// getDisplayName()

	/** liefert das Elternverzeichnis, welches die Pools enthaelt */
	public String getPoolTopicDir() {
		return DirAcces.includePath( "pools", topicdir );
	}

	/** Imagenamen der Vorschau fuer eine Imagereferenz holen (HTML-kodiert, unterhalb des Pool-Verzeichnisses); leer, wenn keine Cache-Datei vorliegt. */
	public String getImgSrcName() {
		// The preview is only linked when the cache status is PAGE_EXIST, even if an overview name
		// is set.
		if(!hasCacheFile()) return "";
		if(ovwname==null || ovwname.equals("")) return "";

		// The name is HTML-encoded before the leading slash is stripped and is then placed in the
		// topic's folder below "pools" ("pools/<topicdir>/<name>").
		return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash( ANbase.encodeSpecCharsForHTML(ovwname) ) );
	}

	public String getPDFdisplayJSPName() {
		if(pdfname==null || pdfname.equals("")) return "";

		return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash( ANbase.encodeSpecCharsForHTML(pdfname) ) );
	}
	/**
	Liefert im gleichen Format wie getImgSrcName(), jedoch mit
	Aenderungszeit der Datei als Parameter (Browser muss alte
	Version verwerfen!)
	 */
	public String uniqueOvwName()	{
	  String imgsrcname = getImgSrcName();
	  if (imgsrcname == null || imgsrcname.equals(""))
		return "";

	  // File.lastModified() returns 0 when the file is missing, so the URL still gets "?mtime=0";
	  // a changing mtime forces the browser to load the image again.
	  File file = new File(getFullOvwName());
	  return imgsrcname + "?mtime=" + file.lastModified();
	}

	/** Geometrie-Orientierung: Hochformat? */
	public boolean hasPortraitFormat() {
		return false;
	}	// hasPortraitFormat()

	/** Geometrie-Orientierung: Querformat? */
	public boolean hasLandscapeFormat() {
		return true;
	}	// hasLandscapeFormat()

	public String getUniqName(){
		return id;
	}

	/** liefert die Bubble-Hilfe fuer die angegebene Spalte (hier immer leer).
	  */
	public String getBubbleHelp(int column) {
		return "";
	}	// getBubbleHelp()

	/** liefert eine Farbdefinition fuer den Status. */
	public String statusColor() {
		// A page whose state cannot be edited is always shown grey, whatever its status; otherwise
		// status must not be null.
		if(!stateEditable) return ANstatusType.DISABLED_COLOR;
		return status.getDispColor();
	}	// statusColor()

	public String statusColorNum(int forStatus) {
		if(!stateEditable) return ANstatusType.DISABLED_COLOR;
		return status.getDispColor(forStatus);
	}	// statusColorNum()

	/** liefert, ob die Seite freigegeben ist (hier immer false) */
	public boolean istFreigegeben(){
		return false;
	}

	/** liefert die Seitennummer */
	public int getNumber() {
		return getPageNum();
	}	// getNumber

	/** liefert die Seitennummer-after-OneUp (-1: nicht verwendet) */
	public int getOneupNum() {
		return -1;
	}
	/** liefert die Fertigungsnummer (-1: nicht verwendet) */
	public int getFormNum() {
		return -1;
	}

	/** liefert, ob die Seite einen negativen Status hat (hier immer false) */
	public boolean hasNegativeStatus(){
			return false;
	}

	/** Anno-Status-Icon-Namen zurueckgeben.	*/
	public String getAnnoStatusIconname() {
		return ANannoStatus.getIconname(annostatus);
	}	// getAnnoStatusIconname()

	public String getAnnoStatusIconBubbleHelp(String lang) {
		return ANannoStatus.getIconBubbleHelp(lang, annostatus);
	}	// getAnnoStatusIconBubbleHelp()

	/** Anzeigefilter setzen (s. FILTER_* fuer mode).
	  */
	public void setDisplayFilter(int mode, int value) {
		filterkind = mode;
		filtervalue = value;
	}	// setDisplayFilter()

	public void disableDisplayFilter() {
		filterkind = FILTER_OFF;
		filtervalue = -1;
	}	//disableDisplayFilter()

	/** liefert konkret, ob die __Zeile__ bzw. das Objekt dargestellt werden soll oder nicht. */
	public boolean passedFilter() {
		if(filterkind==FILTER_OFF) return true;
		// The "empty" filter lets through every page without a valid cache file, including error
		// and uninitialised pages.
		if(filterkind==FILTER_PAGE_EMPTY) return !hasCacheFile();
		// With no status object getStatusValue is -1, so such pages pass only when the filter
		// value is -1 as well.
		if(filterkind==FILTER_BY_STATE) return (getStatusValue()==filtervalue);
		// An unknown filter kind hides the row.
		return false;
	}	// passedFilter()

	/** javascriptfaehig ausgeben. */
	public String toHtml() {
		return getDisplayName();
	}

	public String toString() {
		String text =
		"(id: name)"+getDisplayName()+
		", topicdir="+topicdir+
		", topicname="+topicname+
		", ovwname="+ovwname+", cachestatus="+cacheStatusName()+
		", status="+status+
		", allowedStatus="+allowedStatus+
		", annoStatus="+annostatus;

		if(hiresovwname==null || hiresovwname.equals("")) {
			text = text + ", hiresovwname=<undefined>";
		} else {
			text = text + ", hiresovwname="+hiresovwname;
		}
		return text;
	}	// toString()

}	// ANitemObject
