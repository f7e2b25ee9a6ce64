package lists;

import base.ANbase;

/**
 * This class is for getting the list of all workflows (vector of ANworkflowObject).
 */
public class ANworkflowList
    extends ANtopicList {

  /**
   * The topic is always the workflow topic; the second argument is always null.
   */
  public ANworkflowList() {
    // the workflow list (heading "dradanix.workflowlist")
    super(ANbase.WORKFLOW_TOPIC, null);
  }
}
