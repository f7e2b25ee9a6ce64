package dradanix;

import java.io.Serializable;

/**
 * The one status type of workflow files (0 unchecked, 1 released, 2 marked for correction, see
 * ANfileObject); the server's status descriptions replace these defaults.
 */
public class ANfileStatusType extends ANstatusType implements Serializable
  {
  private static ANfileStatusType instance = null;

  private ANfileStatusType()
    {
    super();
    // SELECTABLE lets the user choose these values; they are only defaults until the server's
    // descriptions replace them.
    register(0, DEFAULT_COLOR, "status.unchecked", SELECTABLE, "", -1);
    register(1, GREEN, "status.okay", SELECTABLE, "items_okay.png", -1);
    register(2, RED, "status.correction", SELECTABLE, "items_bluearrow.png", -1);
    }

  /**
   * Synchronized, so concurrent first calls build a single instance.
   */
  public static synchronized ANfileStatusType getInstance()
    {
    if (instance == null)
      instance = new ANfileStatusType();
    return instance;
    }

  }
