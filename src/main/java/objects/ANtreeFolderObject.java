/*
 * Represents a topic shown as a folder node in the tree, and renders it as an HTML submit button
 * whose name carries the unique id and whose label is the description. getDesc adds an edition
 * marker. getNameDesc, and through it the inherited toString and getDisplayID, returns only
 * getDesc, so the short name never appears in the label. toHtml() and toHtml(String) produce the
 * same button, and escapeAttr encodes both attribute values.
 */
package objects;

import base.ANbase;

import java.io.Serializable;

//======================================================================
public class ANtreeFolderObject extends ANtopicObject implements Serializable
{
    private String poolID = null;

    /*
     * Constructor for ANtreeFolderObject 
     */
    public ANtreeFolderObject (String serverName, 
                          String topicname, 
                          String topicdesc, 
                          int property, 
                          String cc, 
                          String bcc, 
                          String multiuser, 
                          boolean booklets,
                          String companyName,
                          boolean useJavaScript) 
    {
        // booklets is always passed on as false, whatever the caller gives. The multiuser address
        // is stored through the setter because the base constructor has no parameter for it.
        super (serverName,topicname,topicdesc,property,cc,bcc,false, companyName,useJavaScript);
        super.setMultiuserMailAdr (multiuser);
    }
    
    public void setPoolID(String id) {
        poolID = id;
    }

    public int getTopicType() {
        return ANbase.TREEFOLDER_TOPIC;
    }

    public String getPoolID() {
        return poolID;
    }

    public String getNameDesc () {
        return getDesc();
    }

    /**
     * Prefixes the edition: a description "Proofs" on a master gives "(M) Proofs", and on a
     * variant "(V) Proofs". Any other edition leaves it unchanged, and the prefix also reaches the
     * button label.
     */
    public String getDesc () {
        String s = super.getDesc();
        if (getEdition()==MASTER_EDITION) {
            s = "(M) "+s;
        }
        else if (getEdition()==VARIANT_EDITION) {
            s = "(V) "+s;
        }
        return s;
    }
   
    public String getBubbleHelp (String lang, int column) {
        if (column==TREE_NODETYPE_COLUMN) {
            return getMsg(lang,"treefolder");
        }
        return super.getBubbleHelp (lang, column);
    } 
   
    /*
     * This method returns a string representation of the object, formatted HTML. 
     */
    @Override
    public String toHtml(String value) 
    {
        String style="";
        String onMouseEvent="";
        String name_for_INPUT = "";
        String value_for_INPUT = "";
        // The background style is added only when statusColor() returns a non-empty string. The
        // base class always returns "", so a subclass must override it to get a colour.
        String statusColor = statusColor();
        
        if (!statusColor.equals("")) {
            style="style=\"background-color:"+statusColor+";\" ";
        }
        // The button name tells the submitted form what kind of node was clicked:
        // "selecttreefolder:" without JavaScript and "selecttreenode:" with it. Each is followed
        // by the unique id, for example "selecttreenode:news:srv1".
        if (!getUseJavaScript()) {
            name_for_INPUT = "selecttreefolder:"+getUniqueID();
        }
        else {
            name_for_INPUT = "selecttreenode:" + getUniqueID();
        }
        value_for_INPUT= getDesc();
        return "  <INPUT class=\"folder-item\" "+style+onMouseEvent+ "\n" + 
               "         name=\""+escapeAttr(name_for_INPUT)+"\"\n"+
               "         value=\""+escapeAttr(value_for_INPUT)+  "\"\n" + 
               "         type=\"submit\">\n"+
               "  </INPUT>"+
               "<br>\n";
    }


    /*
     * This method returns a string representation of the object, formatted HTML. 
     */
    public String toHtml ()
    {
        return toHtml ("");
    }

    private static String escapeAttr(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

}
