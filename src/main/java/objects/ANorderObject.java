/*
 * Extends a topic with order data: a variant type, a master name and an order number. The type
 * chooses the bubble texts and the short type letter, and the topic's display mode chooses the
 * viewer text. Two HTML builders make submit buttons named "selectorder:" or "selectbooklet:" plus
 * the unique id, with the status color as background.
 */
package objects;

import base.ANbase;

import java.io.Serializable;

// ANorderObject is one order topic
public class ANorderObject extends ANtopicObject implements Serializable
{
  /**
   * Type 0 or less means a standard order, 1 a language variant and 2 an imprinting variant; the
   * constructor starts at 0.
   */
  private int type = -1;
  private String masterName = null;
  private String number = "";

  // ---------------------------------------------------- constructor ANorderObject
  public ANorderObject(String serverName, String name, String desc, 
                       int mode, String cc, String bcc, boolean booklets,
                       String companyName,boolean useJavaScript )
  {
    super(serverName, name, desc, mode, cc, bcc, booklets,companyName, useJavaScript);
    type = 0;
    masterName = "";
    number = "";
  }

  public void setType(int type)
  {
    this.type = type;
  }
  
  @Override
  public int getType()
  {
    return type;
  }

  @Override
  public String getBubbleHelp(String lang, int column) 
  {
    // Variants show a "master" text in this column; standard orders show nothing.
    if (column == MASTERNMAME_COLUMN)
    {
      if (type <= 0) 
           return "";
      else return getMsg(lang, "master");
    }
      else if (column == SOLBEVIO_COLUMN)
    {
    	   // Column 6 shows the viewer for the display mode: 0 PDF viewer, 1 solbevio, 2 web
    	   // check viewer. Other modes fall through to the superclass.
    	   if (getDisplayMode() == SP_SOLBEVIO)
      
    		   return  getMsg(lang, "solbevio");
    	   else if(getDisplayMode() == SP_WEBCHECKVIEWER)
    		   return  getMsg(lang, "webcheckviewer");
    	   else if(getDisplayMode() == SP_PDFVIEWER)
    		   return  getMsg(lang, "pdfviewer");

    }
    else if(column == NAME_COLUMN || column == SERVERNAME_COLUMN || column == BOOKLET_COLUMN)
    {
    	// For name, server and booklet columns, a standard order gets a fixed text; a variant
    	// message embeds the master name.
    	if (type <= 0) 
        return getMsg(lang, "standard");
    	
   	  Object obj[] = {getMasterName()};
		  // A type above 2 gets no text here and falls through to the superclass help.
		  if (type == 1)  // Language
		    return getMsg(lang, "languageVari", obj);
		  else if (type == 2)  // Imprinting      
		    return getMsg(lang, "imprintingVari", obj);
    }
    
    return super.getBubbleHelp(lang, column);
  }
  
  @Override
  public String getTypeName()
  {
    // Short tag for the list: "L" for a language variant, "I" for an imprinting variant, empty
    // otherwise.
    if (type <= 0) 
      return "";
    else if(type == 1) 
      return "L";
    else if(type == 2) 
      return "I";

    return "";
  }

  public void setMasterName(String masterName)
  {
    this.masterName = masterName;
  }
  @Override
  public String getMasterName()
  {
    return masterName;
  }
  
  @Override
  public void setNumber(String number)
  {
    this.number = number;
  }
  @Override
  public String getNumber() { return number; }

  @Override
  public int getTopicType() { return ANbase.I2K_ORDER_TOPIC; }

  // ---------------------------------------------------- item
  @Override
  public String toHtml(String value)
  {
    String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();
    String value_for_INPUT = getDisplayID();
    // A non-empty value replaces the display id as the button label; toHtml() passes "" to use the
    // id.
    if (value != null && !value.equals("")) 
      value_for_INPUT = value;
    // A background color is added only when the status yields a non-empty color.
    if (!statusColor.equals("")) 
      style = "style=\"background-color:" + statusColor + ";\" ";

    return  
      "  <INPUT class=\"order-item\" " + style + onMouseEvent + "\n" +
      "         name=\"selectorder" + ":" + getUniqueID() + "\"\n" +
      "         value=\"" + value_for_INPUT + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>\n"; 
  }

  @Override
  public String toHtml() 
  { 
    return toHtml("");
  }
  
  @Override
  public String toHtml_booklet()
  {
    // Topics without booklets produce no button at all.
    if (!getBooklets()) return "";
    String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();
    if (!statusColor.equals("")) 
      style = "style=\"background-color:" + statusColor + ";\" ";
    return  
      "  <INPUT class=\"order-item-booklet-button\" " + style + onMouseEvent + "\n" +
      "         name=\"selectbooklet:" + getUniqueID() + "\"\n" +
      "         value=\"" + "Booklets" + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>\n";
  }

}
