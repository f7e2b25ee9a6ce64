package objects;

import java.io.Serializable;

/**
 * An item action offered by the server: id (sent back as action_<id>), description for the menu
 * and kind 0..9 (2 = printing). Icon and server-list index are not used by the menus.
 */
public class ANactionObject implements Serializable
{
  private String id = null;
  private String desc = null;
  /**
   * -1 means no kind.
   */
  private int kind = -1;

  /**
   * iconname and index are not stored; no getter returns them.
   */
  public ANactionObject(String id, String desc, int kind, String iconname, int index)
  {
    this.id = id;
    this.desc = desc;
    this.kind = kind;
  }

  public String getID() { return id; }
  public String getDesc() { return desc; }
  public int getKind() { return kind; }
}
