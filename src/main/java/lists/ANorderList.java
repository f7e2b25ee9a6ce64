package lists;

/**
 * This class is for getting the list of all orders (vector of ANorderObject).
 */
public class ANorderList
    extends ANtopicList {

  public ANorderList() {
    // Type 0 marks this as an order list (heading "dradanix.orderlist").
    super(0, null);
  }
}
