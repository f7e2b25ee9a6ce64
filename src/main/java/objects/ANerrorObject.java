package objects;

import java.io.Serializable;

/**
 * One error of an item as the server reports it: item name, error text and the name of the
 * error log file (copied to the client's folder).
 */
public class ANerrorObject implements Serializable
{
  private String itemname = null;
  private String errmsg = null;
  private String logfilename = null;

  /**
   * Any of the three may be null; the getters return exactly what was passed.
   */
  public ANerrorObject(String itemname, String errmsg, String logfilename)
  {
    this.itemname = itemname;
    this.errmsg = errmsg;
    this.logfilename = logfilename;
  }

  public String getItemname() { return itemname; }
  public String getErrmsg() { return errmsg; }
  public String getLogfilename() { return logfilename; }
}
