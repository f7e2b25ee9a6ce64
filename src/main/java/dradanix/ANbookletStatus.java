package dradanix;

import java.io.Serializable;

/**
 * Status of a booklet (0 new, 1 okay, 2 error, see ANbookletObject), bound to the shared booklet
 * status type.
 */
public class ANbookletStatus extends ANstatus implements Serializable
  {
  public ANbookletStatus(int value)
    {
    // All booklet statuses share the one type from getInstance.
    super(ANbookletStatusType.getInstance(), value);
    }

  }
