package dradanix;

import java.io.Serializable;

/**
 * The one status type of order pages; the server's status descriptions replace the defaults
 * registered here (see ANtopic.readTopicDescriptions).
 */
public class ANpageStatusType extends ANstatusType implements Serializable
  {
  private static ANpageStatusType instance = null;

  private ANpageStatusType()
    {
    super();
    // Registered with the ANpageStatus constants, so join's comparisons and these entries use the
    // same numbers.
    register(ANpageStatus.UNCHECKED, DEFAULT_COLOR, "status.unchecked", SELECTABLE, "", -1);
    register(ANpageStatus.OKAY, GREEN, "status.okay", SELECTABLE, "items_okay.png", -1);
    register(ANpageStatus.CORRECTION, RED, "status.correction", SELECTABLE, "items_bluearrow.png", -1);
    }

  /**
   * Synchronized, so concurrent first calls build only one instance.
   */
  public static synchronized ANpageStatusType getInstance()
    {
    if (instance == null)
      instance = new ANpageStatusType();
    return instance;
    }

  }
