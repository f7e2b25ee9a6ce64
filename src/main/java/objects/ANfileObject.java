/*
 * Represents one file in a topic as a list item. The item base class holds the status and cache
 * data, and the file adds only its topic type. The status value is read as 0 unchecked, 1 released
 * and 2 marked for correction, and the correction case counts as negative status.
 */
package objects;

import dradanix.ANstatus;

import java.io.Serializable;

// ANfileObject is a single file in a DradaNix topic
public class ANfileObject extends ANitemObject implements Serializable
{
  // -1 : topic type is not set
  private int topictype  = -1;
  
  public ANfileObject(
		  String topicdir, String topicname, int topictype, String id, 
		  String filename, ANstatus status, int cachestatus, int count)
  {
    // The status goes to the item base class; the topic type stays here, with -1 meaning not set.
    super(topicdir, topicname, id, filename, cachestatus, count);    
    super.setStatus(status);
    this.topictype = topictype;
  }


  //---------------------------------------------------- getTopicType
  public int getTopicType() 
  {
    return topictype;
  }
  
  @Override
  public String getBubbleHelp(int column) 
  { 
    // Bubble help is the filename for every column.
    return getFilename();
  }

  //---------------------------------------------------- page colors
  public boolean istUngeprueft()
  {
    // Each check tests exactly one status value; a value outside 0 to 2 makes all three false.
    return getStatus().getValue() == 0;
  }
  public boolean fuerKorrektur()
  {
    return getStatus().getValue() == 2;
  }
  @Override
  public boolean istFreigegeben()
  {
    return getStatus().getValue() == 1;
  }
  @Override
  public boolean hasNegativeStatus()
  {
    return fuerKorrektur();
  }


  @Override
  public boolean hasLandscapeFormat() { return true;}

}
