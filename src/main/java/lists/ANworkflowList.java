package lists;

/**
 * This class is for getting the list of all workflows (vector of ANworkflowObject).
 */
public class ANworkflowList
    extends ANtopicList {

  public ANworkflowList() {
    // Type 1 marks this as a workflow list (heading "dradanix.workflowlist").
    super(1, null);
  }
}
