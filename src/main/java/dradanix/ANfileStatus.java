package dradanix;

import java.io.Serializable;

/**
 * Status of a workflow file, bound to the shared file status type.
 */
public class ANfileStatus extends ANstatus implements Serializable
  {
  public ANfileStatus(int value)
    {
    // Every file status shares the one type from getInstance.
    super(ANfileStatusType.getInstance(), value);
    }

  }
