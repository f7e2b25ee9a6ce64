package dradanix;

import java.io.Serializable;

/**
 * The one status type of tree folder files (0 unchecked, 1 released, 2 marked for correction, see
 * ANfileObject); the server's status descriptions replace these defaults.
 */
public class ANtreeStatusType extends ANstatusType implements Serializable
  {
  private static ANtreeStatusType instance = null;

  private ANtreeStatusType()
    {
    super();
    // Same defaults as ANfileStatusType, but registered on a separate singleton.
    register(0, DEFAULT_COLOR, "status.unchecked", SELECTABLE, "", -1);
    register(1, GREEN, "status.okay", SELECTABLE, "items_okay.png", -1);
    register(2, RED, "status.correction", SELECTABLE, "items_bluearrow.png", -1);
    }

  /**
   * Synchronized, so concurrent first calls build only one instance.
   */
  public static synchronized ANtreeStatusType getInstance()
    {
    if (instance == null)
      instance = new ANtreeStatusType();
    return instance;
    }

  }
