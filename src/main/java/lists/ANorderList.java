package lists;

import base.ANbase;

/**
 * This class is for getting the list of all orders (vector of ANorderObject).
 */
public class ANorderList
    extends ANtopicList {

  /**
   * The topic is always the order topic; the second argument is always null.
   */
  public ANorderList() {
    // the order list (heading "dradanix.orderlist")
    super(ANbase.I2K_ORDER_TOPIC, null);
  }
}
