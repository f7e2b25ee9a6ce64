package objects;

import dradanix.ANstatus;

import java.io.Serializable;

// ANpageObject is a single page of an order (I2K_ORDER_TOPIC)
public class ANpageObject extends ANitemObject implements Serializable
{
  // -1 : not placed on a form (see ANclient.getOrderPages)
  private int formnum = -1;   // Nummer der Doppelseite/Form im Auftrag
  /**
   * -1 likewise: not placed on a sheet.
   */
  private int oneupnum = -1;  // Seitennummer am Druckbogen

  public ANpageObject(
		  String topicdir, String topicname, String id, 
		  String filename, ANstatus status, int cachestatus, int count)
  {
    super(topicdir, topicname, id, filename, cachestatus, count);
    // The super constructor takes no status, so it is set right after it.
    super.setStatus(status);
  }

  //---------------------------------------------------- form and one-up numbers
  public void setFormNum(int formnum)
  {
    this.formnum = formnum;
  }
  /**
   * Returns this page's own form number; -1 until setFormNum is called.
   */
  @Override
  public int getFormNum()
  {
    return formnum;
  }
  public void setOneupNum(int oneupnum)
  {
    this.oneupnum = oneupnum;
  }
  @Override
  public int getOneupNum()
  {
    return oneupnum;
  }

}
