package objects;

import base.LanguageBundle;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a topic's history: kind (0 for the old protocol without kinds), time, item name
 * and message.
 */
public class ANhistoryObject implements Serializable
{
  private int kind = 0;
  private Date date = null;
  private String itemname = null;
  private String mess = null;
  private boolean selected = false;

  public ANhistoryObject(int kind, Date date, String itemname, String mess)
  {
    this.kind = kind;
    this.date = date;
    this.itemname = itemname;
    this.mess = mess;
  }

  public int getKind() { return kind; }
  public Date getDate() { return date; }
  public String getItemname() { return itemname; }
  public String getMessage() { return mess; }

  /**
   * Selection stays on the object until setUnselected is called.
   */
  public void setSelected() { selected = true; }
  public void setUnselected() { selected = false; }
  public boolean getSelected() { return selected; }

  /** Tabellenzeile: Zeit (in der Sprache lang), Item, Meldung */
  public String toHtml(String lang)
  {
    // Selected rows get their own CSS class so the page can highlight them.
    String s = "<TR class=\"" + (selected ? "history-line-selected" : "history-line") + "\">\n";
    // nowrap keeps date and time on one line.
    s += "  <TD nowrap>" + LanguageBundle.getDateTime(lang, date) + "</TD>\n";
    s += "  <TD>" + itemname + "</TD>\n";
    s += "  <TD>" + mess + "</TD>\n";
    s += "</TR>\n";
    return s;
  }
}
