/*
 * Represents a workflow topic in the tree and renders it as an HTML submit button named
 * "selectworkflow:" plus the unique id. The button label is the given value when it is non-empty
 * and the description otherwise. Both the id and the label pass through escapeAttr before they go
 * into the attributes.
 */
package objects;

import base.ANbase;

import java.io.Serializable;

//======================================================================
public class ANworkflowObject extends ANtopicObject implements Serializable
{

    /*
     * Constructor for ANworkflowObject 
     */
    public ANworkflowObject (String serverName, 
                          String topicname, 
                          String topicdesc, 
                          int property, 
                          String cc, 
                          String bcc, 
                          boolean booklets, 
                          String companyName,
                          boolean useJavaScript) 
    {
        // booklets is always passed on as false, whatever the caller gives.
        super (serverName,topicname,topicdesc,property,cc,bcc,false,companyName,useJavaScript);
    }

    public int getTopicType() {
        return ANbase.WORKFLOW_TOPIC;
    }

    /*
     * This method returns a string representation of the object, formatted HTML. 
     */
    @Override
    public String toHtml(String value) 
    {
        String style="";
        String onMouseEvent="";
        String statusColor = statusColor();
        String value_for_INPUT= getDesc();
        
        // A null or empty value falls back to getDesc(). toHtml() passes "", so it always shows
        // the description.
        if (!(value==null || value.equals(""))) {
            value_for_INPUT= value;
        }
        
        if (!statusColor.equals("")) {
            style="style=\"background-color:"+statusColor+";\" ";
        }

        return "  <INPUT class=\"folder-item\" "+style+onMouseEvent+ "\n" + 
           "         name=\"selectworkflow"+":"+escapeAttr(getUniqueID())+ "\"\n" + 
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

    /**
     * Replaces &, <, >, the double quote and the single quote with entities, so the text cannot
     * end the attribute. For example, a"b becomes a&quot;b, and a null input gives null.
     */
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
