/*
 * Tracks which two facing pages of an item list are shown and renders them as HTML. setItemlist
 * supplies the items and user data. setPage then turns a page number into a spread of an even left
 * page and an odd right page. It stores both items in an ANdoubleObject, which also carries the
 * status, the allowed statuses and the commit flag. The servlet reads and changes the status
 * through this object before moving pages, and the getHtml_ methods render the current spread.
 * Navigation and HTML output dereference itemlist and ud, so setItemlist must come first.
 */
package dradanix;

import base.ANbase;
import base.BITSET;

import java.io.Serializable;

import lists.ANitemList;

import objects.ANdoubleObject;
import objects.ANitemObject;

/** ermittlung der korrekten seiten sowie aller seitenbezogenen daten
    fuer die Ausgabe
**/
public class Doublepagedata implements Serializable
  {
  private static final String sectionN = "Doublepagedata";
  
  /**
   * Pixel widths of one page image, chosen by imgSize 0 to 3 in width().
   */
  private static final int SINGLEPAGE_IMG_WIDTH_S = 150;
  private static final int SINGLEPAGE_IMG_WIDTH_M = 250;
  private static final int SINGLEPAGE_IMG_WIDTH_L = 300;
  private static final int SINGLEPAGE_IMG_WIDTH_XL = 400;
    
  private ANitemList      itemlist = null; // enthaelt alle zur Anzeige benoetigten items
  /**
   * Item numbers serve as page numbers; this is the one the spread was built from.
   */
  private int             pgNum    = -1;      // enthaelt die nummer der aktuellen seite
  private ANdoubleObject  pg       = null;
  private Userdata        ud       = null;
  /**
   * Index into the width table; 1 selects 250 pixels per page.
   */
  private int             imgSize  = 1; // mittlere bildgroesse
  
  public Doublepagedata()
    {
    itemlist = null;
    // Starts with two empty pages so the status and commit accessors work before any page is
    // chosen.
    pg       = new ANdoubleObject(null, null);
    }


  /** setzt den globalen zugriff auf die zugeordneten items
      setzt: ud, itemlist
   **/
  public void setItemlist(Userdata ud, ANitemList list)
    {
    this.ud       = ud;
    this.itemlist = list;
    }

  public void setImgSize(int i)
    {
    this.imgSize = i;
    }
    
  /** in: itemlist
  **/
  private int firstPageNum()
    {
    // 99999 is a sentinel above the page numbers; an empty list, or one whose numbers all reach
    // it, yields -1.
    int num = 99999;
    for (int i=0; i < itemlist.size(); i++)
      {
      ANitemObject obj = (ANitemObject)itemlist.get(i);
      if (obj.getNumber() < num) num = obj.getNumber();
      }
    if (num < 99999)
      return num;
    else
      return -1;
    }
    
  /** in: itemlist
  **/
  private int lastPageNum()
    {
    // Highest item number, or -1 for an empty list.
    int num = -1;
    for (int i=0; i < itemlist.size(); i++)
      {
      ANitemObject obj = (ANitemObject)itemlist.get(i);
      if (obj.getNumber() > num) num = obj.getNumber();
      }
    return num;
    }
    
  private ANitemObject searchPgNum(int num)
    {
    // First item with that number, or null when the page is missing; setPage passes such nulls on,
    // so one side of a spread can be empty.
    for (int i=0; i < itemlist.size(); i++)
      {
      ANitemObject obj = (ANitemObject)itemlist.get(i);
      if (obj != null)
        {
        if (obj.getNumber() == num)
	  {
	  return obj;
	  }
	}
      }
    return null;
    }
    
  /** Bezeichnung des Overview fuer das Item --> Pagename oder ""
  **/
  private String pageOvwName(ANitemObject obj)
    {
    if (ANdoubleObject.pageDefined(obj))
      return obj.uniqueOvwName();
    else
      return "";
    }
    
  private void setPage(int pgNum)
    {
    if (itemlist == null) return;
    int left  = 0;
    int right = 0;
    
    // Zero or negative numbers, including the -1 from firstPage, go to the lowest item number.
    if (pgNum <= 0) // in jedem fall das erste item
      this.pgNum = firstPageNum();
    else
      this.pgNum = pgNum;
    // Odd pages sit on the right: 7 gives the spread 6 and 7, while 8 gives 8 and 9.
    if (ANbase.odd(this.pgNum)) // die anzuzeigenden seiten
      {
      left  = this.pgNum - 1;
      right = this.pgNum;
      }
    else
      {
      left  = this.pgNum;
      right = this.pgNum + 1;
      }
    if (pg == null)
      pg = new ANdoubleObject(searchPgNum(left), searchPgNum(right));
     else
      pg.setPages(searchPgNum(left), searchPgNum(right));
    }

  public void setStatusValue(int status)
    {
    pg.setStatusValue(status);
    }
    
  public int getStatusValue()
    {
    return pg.getStatusValue();
    }

  /** prueft, ob der Status fuer die aktuelle Seite gewaehlt werden darf
  **/
  public boolean statusAllowed(int status)
    {
    // False for a display-only list, when the page has no allowed set, or when the status bit is
    // clear; the servlet stores a new status only when this holds.
    BITSET allowed = pg.getAllowedStatus();
    return !itemlist.getDisplayOnly() && allowed != null && allowed.hasBitSet(status);
    }
    
  public void setCommitNeeded(boolean b)
    {
    pg.setCommitNeeded(b);
    }
    
  public boolean getCommitNeeded()
    {
    return pg.getCommitNeeded();
    }
    
  public void firstPage()
    {
    setPage(-1);
    }
    
  public void lastPage()
    {
    setPage(lastPageNum());
    }
    
  public void gotoPage(int pg)
    {
    setPage(pg);
    }
    
  public void forward()
    {
    // Moves to the next spread: 5 becomes 6, and 6 becomes 8; the last spread stays.
    if (pgNum + (ANbase.odd(pgNum) ? 1 : 2) > lastPageNum()) return;
    if (ANbase.odd(pgNum))
      pgNum++;
    else
      pgNum = pgNum + 2;
    setPage(pgNum);
    }
    
  public void backward()
    {
    // Works like forward but has no lower bound: 7 becomes 5 (spread 4 and 5) and 8 becomes 7
    // (spread 6 and 7); a result of 0 or less is sent to the first page by setPage.
    if (ANbase.odd(pgNum))
      pgNum = pgNum - 2;
    else
      pgNum--;
    setPage(pgNum);
    }
    
  private int width()
    {
    // Any imgSize outside 0 to 3 falls back to the large width.
    int w = SINGLEPAGE_IMG_WIDTH_L;
    switch (imgSize)
      {
      case 0: w = SINGLEPAGE_IMG_WIDTH_S; break;
      case 1: w = SINGLEPAGE_IMG_WIDTH_M; break;
      case 2: w = SINGLEPAGE_IMG_WIDTH_L; break;
      case 3: w = SINGLEPAGE_IMG_WIDTH_XL; break;
      }
    return w;
    }
    
  private String imgWidth()
    {
    return ""+width()+"px";
    }
    
  private String imgWidth2()
    {
    // Table width for both pages side by side: with the default imgSize 1 it is 500px.
    return ""+(2*width())+"px";
    }
    
  private String emitIconStatusChangeMenu(String lang, ANstatus stat, boolean colored, BITSET allowedStatus, boolean withJS)
    {
    return stat.getHtmlMenuSegment(lang, 0, colored, allowedStatus, withJS);
    }

  private String emitStatus(String lang, ANstatus stat)
    {
    // Read-only variant that shows only the status name in the user's language, with no select
    // element.
    return "<DIV class=\"status-menu\">" + stat.getDispName(lang) + "</DIV>";
    }
    
  /** HTML output
  **/
  public String getHtml_fromto()
    {
    // Only a spread strictly between the first and last page shows a range; at either end the
    // single page number is shown. Example: with pages 1 to 10, pgNum 5 gives "4 - 5" and pgNum 1
    // gives "1".
    if (pgNum > firstPageNum() && pgNum < lastPageNum())
      {
      if (ANbase.odd(pgNum))
	return (pgNum-1)+" - "+pgNum;
      else
	return pgNum+" - "+(pgNum+1);
      }
    else
      return ""+pgNum;
    }

  /** HTML output
  **/
  public String getHtml_doublepages()
    {
    if (pg == null) return "??";
    StringBuffer buf = new StringBuffer();
    String lang = ud.lang();

    // A side counts as present only when its item exists and has an overview name; otherwise a
    // transparent placeholder of the same width keeps the two-column layout.
    boolean leftdef  = pg.leftItem()  != null && !pageOvwName(pg.leftItem()).equals("");
    boolean rightdef = pg.rightItem() != null && !pageOvwName(pg.rightItem()).equals("");
    buf.append("<table class=\"boxgrid\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\""+imgWidth2()+"\">\n");
    buf.append("<tbody>\n");
    buf.append("  <tr>\n"); // page-images
    buf.append("    <td align=\"right\">\n");
    if (leftdef)
      buf.append("        <img src=\""+pageOvwName(pg.leftItem())+"\" "+"border=\"0\" width=\""+imgWidth()+"\" alt=\"left page\"/>\n");
    else
      buf.append("        <img src=\"transparent-1x1.png\" border=\"0\" width=\""+imgWidth()+"\" alt=\"left page\"/>\n");
    buf.append("    </td>\n");
    buf.append("    <td align=\"left\">\n");
    if (rightdef)
      buf.append("        <img src=\""+pageOvwName(pg.rightItem())+"\" "+"border=\"0\" width=\""+imgWidth()+"\" alt=\"right page\"/>\n");
    else
      buf.append("        <img src=\"transparent-1x1.png\" border=\"0\" width=\""+imgWidth()+"\" alt=\"right page\"/>\n");
    buf.append("    </td>\n");
    buf.append("  </tr>\n");

    // The status row appears only when at least one side is present.
    if (leftdef || rightdef)
      {
      buf.append("  <tr>\n"); // status-menu
      buf.append("    <td align=\"middle\"pageOvwName colspan=\"2\">\n");
      buf.append("     <DIV class=\"optionbox\">\n");
      buf.append("      <center>\n");
      // Uses menu count 0, which is the "item0" parameter read by the servlet; a display-only list
      // shows the status as text.
      if (itemlist.getDisplayOnly())
        buf.append(emitStatus(lang, pg.getStatus()));
      else
        buf.append(emitIconStatusChangeMenu(lang, pg.getStatus(), false, pg.getAllowedStatus(), ud.getJavaScriptEnabled()));
      buf.append("      </center>\n");
      buf.append("\n     </DIV>\n");
      buf.append("    </td>\n");
      buf.append("  </tr>\n");
      }

    buf.append("</tbody>\n");
    buf.append("</table>\n");
    return buf.toString();
    }

  /** HTML output
  **/
  public String getHtml_pagenames()
    {
    // Page names and status color come straight from the page object.
    if (pg == null)
      return "";
    else
      return pg.getPagenames();
    }
    
  /** HTML output
  **/
  public String getHtml_statuscolor()
    {
    if (pg == null)
      return ANstatusType.DISABLED_COLOR;
    else
      return pg.getStatuscolor();
    }
    
  }
