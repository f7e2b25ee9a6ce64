package dradanix;

import java.io.Serializable;

/**
 * The one status type of booklets; the server sends no descriptions for it, so these entries
 * are all there is. The server sets a booklet's status, the user does not.
 */
public class ANbookletStatusType extends ANstatusType implements Serializable
  {
  private static ANbookletStatusType instance = null;

  private ANbookletStatusType()
    {
    super();
    // NOT_SELECTABLE keeps these values out of the user's choice; the icons mark new, okay and
    // error.
    register(0, DEFAULT_COLOR, "booklet.new", NOT_SELECTABLE, "gotiny.png", -1);
    register(1, GREEN, "booklet.okay", NOT_SELECTABLE, "okaytiny.png", -1);
    register(2, RED, "booklet.error", NOT_SELECTABLE, "stoptiny.png", -1);
    }

  /**
   * Synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized ANbookletStatusType getInstance()
    {
    if (instance == null)
      instance = new ANbookletStatusType();
    return instance;
    }

  }
