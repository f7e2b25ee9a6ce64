package objects;

import base.LanguageBundle;

import java.io.Serializable;

//======================================================================
/**
 * The basic object for displaying a topic 
 * in a tree structure
 */
public class ANtopicObject implements Serializable
{
    /**
     * Section key passed to LanguageBundle by the two-argument and three-argument getMsg
     * overloads, so message ids such as "solbevio" and "upload" are looked up under this name.
     */
    public  static final String sectionN         = "ANtopicObject";

    /**
     * Property values are compared for equality in hasProperty, not as bit flags, so a topic holds
     * exactly one property at a time.
     */
    public static final int NO_PROPERTY = 0;
    public static final int UPLOADABLE = 1;

    public static final int SP_UNDEFINED = -1; // default
    public static final int SP_PDFVIEWER   =  0;
    public static final int SP_SOLBEVIO   =  1;
    public static final int SP_WEBCHECKVIEWER   =  2;

    public static final int UNDEF_EDITION      = 0;
    public static final int STANDARD_EDITION   = 1;
    public static final int MASTER_EDITION     = 2;
    public static final int VARIANT_EDITION    = 3;

    /**
     * Column ids passed to getBubbleHelp; only SOLBEVIO_COLUMN and UPLOAD_COLUMN get text here,
     * and subclasses add TREE_NODETYPE_COLUMN.
     */
    public static final int VARIANTTYPE_COLUMN      = 1;
    public static final int NAME_COLUMN             = 2;
    public static final int SERVERNAME_COLUMN       = 3;
    public static final int BOOKLET_COLUMN          = 4;
    public static final int MASTERNMAME_COLUMN      = 5;
    public static final int SOLBEVIO_COLUMN        = 6;
    public static final int TREE_NODETYPE_COLUMN    = 7;
    public static final int UPLOAD_COLUMN           = 8;


    private String serverName    = null; 
    private String topicname     = null;
    private String id            = null;
    private String topicdesc     = null;
    private int property         = NO_PROPERTY;
    private String cc            = null;
    private String bcc           = null;
    private String multiuser     = null;
    private boolean booklets     = false;
    private boolean selected     = false;
    private int     displayMode  = SP_UNDEFINED; // default
    private String companyName   = null;
    /**
     * Starts at -1, but the constructor always sets UNDEF_EDITION, so -1 is never observed after
     * construction.
     */
    private int edition          = -1;
    private String displayColor  = null;
    private boolean useJavaScript = true;    // default: use JS 
 
    /*
     * Constructor for ANtopicObject 
    */
    public ANtopicObject (String serverName, 
                          String topicname,
                          String topicdesc, 
                          int property, 
                          String cc, 
                          String bcc, 
                          boolean booklets, 
                          String companyName,
                          boolean useJavaScript) 
    {
        selected         = false;
        this.serverName  = serverName;
        this.topicname   = topicname;
        this.topicdesc   = topicdesc;
        this.property    = property;
        this.cc          = cc;
        this.bcc         = bcc;
        this.booklets    = booklets;
        // Runs after serverName and topicname are assigned, because constructUniqueID reads both;
        // moving it earlier would build the id from nulls.
        this.id          = constructUniqueID();
        this.companyName = companyName;
        this.useJavaScript = useJavaScript;
        this.edition     = UNDEF_EDITION;
        this.displayColor= null;
    }


    protected String getMsg (String lang, String msgID) {
        return LanguageBundle.getMsg(lang,sectionN,msgID);
    }
    protected String getMsg (String lang, String msgID, Object args[]) {
        return LanguageBundle.getMsg(lang,sectionN,msgID,args);
    }
    protected String getMsg (String lang, String section, String msgID) {
        return LanguageBundle.getMsg(lang,section,msgID);
    }

    /**
     * builds the unique id from the topic name and the server name
     */
    private String constructUniqueID () {
        // Requires a non-null serverName; a null server name throws here during construction. An
        // empty server name leaves the id as the bare topic name, e.g. "news" rather than "news:".
        String id = topicname;
        if (!serverName.equals ("")) {
            id = id + ":" + serverName;
        }
        return id;
    } 
    
    public void setSelected () {
        selected = true;
    }
    public void setUnselected () {
        selected = false;
    }
    public boolean getSelected () {
        return selected;
    }

    /**
     * returns the name of the server on which this topic is located
     */
    public String getServerName () {
        return serverName;
    }
    /**
     * saves the soft proof mode as defined for this topic (can be -1)
    */
    public void setDisplayMode (int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * returns the soft proof mode as defined for this topic
     */
    public int getDisplayMode () {
        return displayMode;
    }

    /**
     * returns the yes/no flag 
     * whether javascript should be used
     * to display job/customer infos and tree nodes
     * default: true
     */
    public boolean getUseJavaScript () {
        return useJavaScript;
    }

    /**
     * returns the short name
     */
    public String getName () {
        return topicname;
    }

    public String getDesc () {
        return topicdesc;
    }

    public void setNumber (String number) {
    }
    /*
     * returns "" in the most cases
     */
    public String getNumber () {
        return "";
    }

    public String getCC () {
        return cc;
    }

    public String getBCC () {
        return bcc;
    }

    /*
     * mailadr for multiuser
     */
    public void setMultiuserMailAdr (String multiuser) {
        this.multiuser = multiuser;
    }

    public String getMultiuserMailAdr () {
        return multiuser;
    }

    public boolean getBooklets ()
    {
        return booklets;
    }

    public int getType ()
    {
        return -1;
    }
    
    /**
     * Returns "" for any column or display mode without a message, including SP_UNDEFINED, so
     * callers can always concatenate the result.
     */
    public String getBubbleHelp (String lang, int column) {
        if (column==SOLBEVIO_COLUMN) {
            if (getDisplayMode () == SP_SOLBEVIO) {
                return getMsg(lang,"solbevio");
            }    
            else if (getDisplayMode () == SP_WEBCHECKVIEWER) {
                return getMsg(lang,"webcheckviewer");
            }    
            else if (getDisplayMode () == SP_PDFVIEWER) {
                return getMsg(lang,"pdfviewer");
            }    
        }
        else if (column==UPLOAD_COLUMN) {
            if (hasProperty (ANtopicObject.UPLOADABLE)) {
                return getMsg(lang,"upload");
            }
        }
        return "";
    }

    public String getTypeName ()
    {
        return "";
    }

    public String getMasterName ()
    {
        return "";
    }

    /**
     * Exact match: hasProperty(NO_PROPERTY) is true only when no other property is set.
     */
    public boolean hasProperty (int prop) {
        return property == prop;
    }

    public int getProperty ()
    {
        return property;
    }

    public String getPropertyString () {
        if (hasProperty (NO_PROPERTY)) return "NO_PROPERTY";
        else if (hasProperty (UPLOADABLE)) return "UPLOADABLE";
        else return "unknown value";
    }

    public String getUploadName ()
    {
        if (hasProperty(UPLOADABLE)) {
            return "U";
        }
        else {
            return "";
        }
    }

    /**
     * gets the display string for this object.
     */
    public String getNameDesc ()
    {
        // getName() must be non-null; an empty name yields just the description, e.g. "" and
        // "Daily" give "Daily", while "news" gives "news: Daily".
        if (!getName().equals("")) 
             return getName()+": "+getDesc();
        else return getDesc();
    }


    /*
     * returns the display string of this topic 
     */
    public String getDisplayID ()
    {
        return getNameDesc ();
    }

    /*
     * id is "shortName:serverName", or just the short name without a server name 
     */
    public String getUniqueID ()
    {
        return id;
    }

    /**
     * The part after the last colon, e.g. "news:srv1" gives "srv1". An id without any colon was
     * built from an empty server name, so it gives "".
     */
    public static String getServerNameFromUniqueID (String id)
    {
        if (id==null) return null;
        else if (id.lastIndexOf (":")<0) return "";
        else return id.substring(id.lastIndexOf (":")+1);
    }

    /**
     * Splits at the last colon, so "a:b:srv" gives "a:b". It returns null when there is no colon,
     * meaning the id carried no server name.
     */
    public static String getIdFromUniqueID (String id)
    {
       if (id==null || id.lastIndexOf (":")<0) return null;
       else return id.substring (0, id.lastIndexOf (":"));
    }

    
    public String getCompanyName () {
       return companyName;
    } 
    
    public void setEdition (int edition) {
       this.edition = edition;
    } 

    public int getEdition() {
       return edition;
    }

    public boolean isMaster() {
       return (edition==MASTER_EDITION);
    }

    public boolean isVariant() {
       return (edition==VARIANT_EDITION);
    }

    /**
     * Sets the RGB display color; an empty string if any component is negative
     */
    public void setDisplayColor(int red, int green, int blue) {
        // Zero counts as a valid component; any negative component stores "" instead of a color,
        // which differs from the initial null.
        if (red>-1 && green>-1 && blue>-1) {
            displayColor= ANstatusObject.colorIntToStr(red, green, blue);
        }
        else 
            displayColor="";
    }

    /**
     * Returns the display color of this Object
     */
    public String getDisplayColor() {
        return displayColor;
    }

    /*
     * returns -1 for default (no tree)
     */
    public int getTopicType() {
        return -1;
    }

    public String statusColor () {
        return "";
    }

    /** gets the pool id ***/
    public String getPoolID() {
        return null;
    }

    public String toHtml() {
        return getDisplayID();
    } 

    public String toHtml(String value) {
        // Null and "" both fall back to the display id, so a caller cannot force an empty label.
        if (value != null && ! value.equals("")) {
            return value;
        } else {
            return getDisplayID();
        }
    } 

    /**
     * Returns the booklet representation of the object; empty here.
     */
    public String toHtml_booklet() {
        return "";
    } 

    public String toString () {
        return getNameDesc();
    }

}
