/*
 * Status tied to the shared ANtreeStatusType instance, whose icon bubble help is just its display
 * name.
 */
package dradanix;

import java.io.Serializable;

public class ANtreeStatus extends ANstatus implements Serializable
  {
  private static final String sectionN = "ANtreeStatus";

  public ANtreeStatus(int value)
    {
    super(ANtreeStatusType.getInstance(), value);
    }
    
  public String getIconBubbleHelp(String lang)
    {
    return super.getDispName(lang);
    }
    
  }
