package dradanix;

import java.io.Serializable;

/**
 * The one status type of annotation states; the server sends no descriptions for it, so these
 * entries are all there is. Annotations set it, the user does not.
 */
public class ANannoStatusType extends ANstatusType implements Serializable
  {
  /**
   * Created on first use by getInstance and then shared by every ANannoStatus.
   */
  private static ANannoStatusType instance = null;

  private ANannoStatusType()
    {
    super();
    register(ANannoStatus.NONE, DEFAULT_COLOR, "anno.none", NOT_SELECTABLE, "", -1);
    register(ANannoStatus.DONE, GREEN, "anno.done", NOT_SELECTABLE, "items_okay.png", -1);
    register(ANannoStatus.OPEN, YELLOW, "anno.open", NOT_SELECTABLE, "items_att.png", -1);
    }

  public static synchronized ANannoStatusType getInstance()
    {
    // getInstance is synchronized, so concurrent first calls still build only one instance.
    if (instance == null)
      instance = new ANannoStatusType();
    return instance;
    }

  }
