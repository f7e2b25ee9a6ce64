package dradanix;

import java.io.Serializable;

/**
 * Annotation status of a page (NONE, DONE, OPEN: the higher value is the more urgent one), bound
 * to the shared anno status type. The static helpers accept null for "no anno status".
 */
public class ANannoStatus extends ANstatus implements Serializable
  {
  /**
   * The values are ordered by urgency so that join can take the larger one; OPEN must stay the
   * highest.
   */
  public static final int NONE = 0;	// keine Annotationen
  public static final int DONE = 1;	// alle Annotationen erledigt
  public static final int OPEN = 2;	// offene Annotationen

  public ANannoStatus(int value)
    {
    super(ANannoStatusType.getInstance(), value);
    }

  /** Icon des Anno-Status, "" ohne Status */
  public static String getIconname(ANstatus status)
    {
    if (status == null)
      return "";
    return ANannoStatusType.getInstance().getIconname(status.getValue());
    }

  /** Sprechblasenhilfe: der Anzeigename des Anno-Status, "" ohne Status */
  public static String getIconBubbleHelp(String lang, ANstatus status)
    {
    if (status == null)
      return "";
    return status.getDispName(lang);
    }

  /** Anno-Status einer Doppelseite: der dringendere beider Seiten; fehlt rechts einer, gilt links */
  public static int join(ANstatus left, ANstatus right)
    {
    // A page without a right partner keeps its own status, e.g. OPEN alone stays 2.
    if (right == null)
      return left.getValue();
    // DONE next to OPEN gives 2, and NONE next to DONE gives 1.
    return Math.max(left.getValue(), right.getValue());
    }

  }
