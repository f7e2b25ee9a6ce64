package dradanix;

import java.io.Serializable;

/**
 * Status of an order page, bound to the shared page status type.
 */
public class ANpageStatus extends ANstatus implements Serializable
  {
  public static final int UNCHECKED  = 0;
  public static final int OKAY       = 1;
  public static final int CORRECTION = 2;

  public ANpageStatus(int value)
    {
    super(ANpageStatusType.getInstance(), value);
    }

  /**
   * Gemeinsamer Status einer Doppelseite: freigegeben (OKAY) nur, wenn beide Seiten es sind,
   * sonst der hoehere der beiden anderen Werte; z.B. OKAY+UNCHECKED gibt UNCHECKED,
   * UNCHECKED+CORRECTION gibt CORRECTION.
   */
  public static int join(ANstatus left, ANstatus right)
    {
    // OKAY defers to the other page, so OKAY+OKAY gives OKAY and OKAY+CORRECTION gives CORRECTION.
    if (left.getValue() == OKAY)
      return right.getValue();
    if (right.getValue() == OKAY)
      return left.getValue();
    // Neither page is OKAY here, so CORRECTION (2) wins over UNCHECKED (0).
    return Math.max(left.getValue(), right.getValue());
    }

  }
