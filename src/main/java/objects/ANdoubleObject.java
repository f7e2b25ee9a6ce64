/*
 * Pairs two page items, left and right, so they can be shown and edited as one double-page cell.
 * When built, and again on setPages, the pair's status, allowed-status bit set and annotation
 * status are combined from the two sides. Most setters pass the call on to both present items.
 * Most getters merge the two sides: flags are ORed, or ANDed when both sides must agree, and
 * numbers, names and ids are joined with "+". Either side may be null.
 */
package objects;

import dradanix.ANannoStatus;
import dradanix.ANpageStatus;
import dradanix.ANstatus;
import dradanix.ANstatusType;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;

import java.io.Serializable;

public class ANdoubleObject implements Serializable
{
  private static final String sectionN = "ANdoubleObject";
  
  
  /**
   * Either side may be null, for example the lone first or last page of a spread.
   */
  private ANitemObject left = null;
  private ANitemObject right = null;
  private boolean singlePage = false;
  private boolean firstOrLastHalf = false;
  /**
   * Derived from the two items by the join methods; a copy, so changing it alone does not change
   * the items.
   */
  private ANstatus status = null;
  private ANstatus annostatus = null;
  private BITSET allowedStatus = new BITSET();
  private String pdfname = null;
  /**
   * The count doubles as the pair's id through getId.
   */
  private int count = 0;

  // --------------------------- ANdoubleObject
  public ANdoubleObject(ANitemObject left, ANitemObject right)
  {
    this.left = left;
    this.right = right;
    singlePage = false;
    firstOrLastHalf = false;
    joinStatus();
    joinAllowedStatus();
    joinAnnoStatus();
  }

  private void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private void joinStatus()
  {
    if (left == null && right == null) return;
    if (left != null)
    {
      // Copied so that joining the right status in does not change the left item's own status
      // object.
      status = left.getStatus().copy();
      if (right != null)
        status.setValue(ANpageStatus.join(status, right.getStatus())); 
    }
    else
    {
      status = right.getStatus().copy();
      if (left != null)
        status.setValue(ANpageStatus.join(status, left.getStatus())); 
    }
  }

  private void joinAllowedStatus()
  {
    // Reset first, so the set is empty when neither side supplies an allowed set; otherwise it is
    // replaced by a copy below.
    allowedStatus.setValue(0);
    if (left == null && right == null) return;
    if (left != null && left.getAllowedStatus() != null)
    {
      // The AND keeps only the status bits that both sides allow. Example: left allows bits 0 and
      // 1, right allows bits 1 and 2, so the pair allows bit 1 only.
      allowedStatus = left.getAllowedStatus().copy();
      if (allowedStatus != null && right != null)
        allowedStatus.and(right.getAllowedStatus()); 
    }
    else if (right != null && (right.getAllowedStatus() != null))
    {
      allowedStatus = right.getAllowedStatus().copy();
      if (allowedStatus != null && left != null)
        allowedStatus.and(left.getAllowedStatus()); 
    }
  }

  private void joinAnnoStatus()
  {
    // Stays null when neither side has an annotation status; the icon helpers receive that null.
    annostatus = null;
    if (left == null && right == null) return;
    if (left != null && (left.getAnnoStatus() != null))
    {
      annostatus = left.getAnnoStatus().copy();
      if (annostatus != null && right != null)
        annostatus.setValue(ANannoStatus.join(annostatus, right.getAnnoStatus())); 
    }
    else if (right != null && (right.getAnnoStatus() != null))
    {
      annostatus = right.getAnnoStatus().copy();
      if (annostatus != null && left != null)
        annostatus.setValue(ANannoStatus.join(annostatus, left.getAnnoStatus())); 
    }
  }

  public static boolean pageDefined(ANitemObject obj)
  {
    // A page counts as defined only if it has a cache file and a non-empty overview name;
    // getStatuscolor greys out the cell when neither side qualifies.
    return (obj != null && obj.hasCacheFile() 
                        && !obj.getOvwName().equals(""));
  }
  
  //-------------------------------------------------------- setCount - getCount
  public void setCount(int count) { this.count = count;}
  public int  getCount() { return count;}
  public String  getId() { return ""+count;}

  //---------------------------------------------- setUseAsSinglePage - isSinglePage 
  // default = not used as SINGLE_PAGE -> used displaying DOUBLE_PAGE
  public void setUseAsSinglePage()
  {
    singlePage = true;
  }
  
  public boolean isSinglePage()
  {
    return singlePage;
  }
  //---------------------------------------------- setFirstOrLastHalf - isFirstOrLastHalf 
  public void setFirstOrLastHalf(boolean yes)
  {
    firstOrLastHalf = yes;
  }
  
  public boolean isFirstOrLastHalf()
  {
    return firstOrLastHalf;
  }
    

  public ANitemObject leftItem()
  {
    return left;
  }

  public ANitemObject rightItem()
  {
    return right;
  }

  /**
   * Replacing the pages recomputes all three joined values; a setter that skipped this would leave
   * the status and allowed bits of the old pages.
   */
  public void setPages(ANitemObject left, ANitemObject right)
  {
    this.left = left;
    this.right = right;
    joinStatus();
    joinAllowedStatus();
    joinAnnoStatus();
  }
  
  // -------------------------------------------- setPdfName - getPdfName
  public void setPdfName(String pdfname)
  {
    this.pdfname = pdfname;
  }
  
  public String getPdfName()
  {
    return pdfname;
  }
  
  private String topicdir()
  {
    if (left != null) return left.getTopicDir(); 
    if (right != null) return right.getTopicDir(); 
    return "";
  }
  public String getDisplayJSPName()
  {
    // Builds pools/<topic dir>/<pdf name>, with the name HTML-encoded and its leading slash
    // removed; the topic dir comes from the left item first, then the right.
    if (pdfname != null && !pdfname.equals(""))
      return DirAcces.includePath(
               DirAcces.includePath("pools", topicdir()),
               DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(pdfname)));
    return "";
  }
  
  // -------------------------------------------------------- getStateEditable
  public boolean getStateEditable()
  {
    // With both sides present, both must be editable; with one side present, that side decides.
    if (left != null && right != null)
      return left.getStateEditable() && right.getStateEditable();
    else if (left != null)
      return left.getStateEditable() && right == null;
    else
      return left == null && right.getStateEditable();
  }
  
  public String getFilename() 
  { 
    String filenames = "";
    if (left != null) filenames += left.getFilename();
    // The separator stands between a non-empty left name and a right side. Example: "a.pdf" and
    // "b.pdf" give "a.pdf+b.pdf"; with no right side the result is "a.pdf".
    if (!filenames.equals("") && right != null) filenames += "+";
    if (right != null) filenames += right.getFilename();
    return filenames;
  }
  public boolean istFreigegeben() 
  {
    if (left != null && right != null)
      return left.istFreigegeben() && right.istFreigegeben();
    else if (left != null)
      return left.istFreigegeben() && right == null;
    else
      return left == null && right.istFreigegeben();
  }
  public ANstatus getStatus()
  {
    return status;
  }

  // --------------------------------------------- setStatusValue - getStatusValue
  public void setStatusValue(int status) 
  { 
    // The value is written to both items and to the joined status, so the three stay consistent
    // without a rejoin.
    if (left  != null) left.setStatusValue(status);
    if (right != null) right.setStatusValue(status);
    if (this.status != null) this.status.setValue(status);
  }

  public int getStatusValue()
  {
    // -1 signals that no status was joined, because both sides were null.
    return (status == null) ? -1 : status.getValue();
  }

  // --------------------------------------------- getAllowedStatus()
  public BITSET getAllowedStatus()
  {
    return allowedStatus;
  }

  public boolean statusAllowed(int statusvaluebit)
  {
    if (allowedStatus == null) return false;
    return allowedStatus.hasBitSet(statusvaluebit);
  }

  public boolean noStatusChangeAllowed()
  {
    if (allowedStatus == null) return true;
    return allowedStatus.isEmpty();
  }

  // ----------------------------------------------- getAnnoStatus
  public ANstatus getAnnoStatus() 
  { 
    return annostatus; 
  }

  // ----------------------------------------------- setCommitNeeded - getCommitNeeded
  public void setCommitNeeded(boolean b)
  {
    if (left != null) left.setCommitNeeded(b);
    if (right != null) right.setCommitNeeded(b);
  }
  public boolean getCommitNeeded()
  {
    return (left != null && left.getCommitNeeded()) ||
              (right != null && right.getCommitNeeded());
  }
  // ----------------------------------------------- setMailingNeeded
  public void setMailingNeeded(boolean b)
  {
    if (left != null) left.setMailingNeeded(b);
    if (right != null) right.setMailingNeeded(b);
  }
  
  //---------------------------------------------- bad status 
  public boolean hasNegativeStatus()
  {
    return (left != null && left.hasNegativeStatus()) ||
           (right != null && right.hasNegativeStatus());
  }

  public boolean badStatus()
  {
    return (left != null && left.badStatus()) ||
           (right != null && right.badStatus());
  }

  /**
   * Only sides with a negative status contribute; two texts are joined with " + ".
   */
  public String badStatusBubbleHelp(String lang)
  {
    String s = "";
    if (left != null && left.hasNegativeStatus()) 
      s += left.badStatusBubbleHelp(lang);
    if (right != null && right.hasNegativeStatus()) 
    {
      if (!s.equals("")) s += " + ";
      s += right.badStatusBubbleHelp(lang);
    }
    return s;
  }

  //---------------------------------------------- valid pages 
  public boolean areValidPages()
  {
    return (left != null && left.isValidPage()) ||
           (right != null && right.isValidPage());
  }


  // ---------------------------------------------------------- annoStatus
  public String getAnnoStatusIconname()
  {
    return ANannoStatus.getIconname(annostatus);
  }
  public String getAnnoStatusIconBubbleHelp(String lang)
  {
    return ANannoStatus.getIconBubbleHelp(lang, annostatus);
  }
  
  public void setSelected()
  {
    if (left != null) left.setSelected();
    if (right != null) right.setSelected();
  }
  public void setUnselected()
  {
    if (left != null) left.setUnselected();
    if (right != null) right.setUnselected();
  }
  public boolean getSelected()
  {
    return (left != null && left.getSelected()) ||
           (right != null && right.getSelected());
  }

  public void setModified(int mod) {
    if (left != null) left.setModified(mod);
    if (right != null) right.setModified(mod);
  }
  public int getModified()
  {
    int lm = -1;
    int rm = -1;
    if (left  != null) lm = left.getModified();
    if (right != null) rm = right.getModified();
    // Values of 0 or less mean unmodified. When both sides are positive and differ, the left value
    // wins. Example: left 3 and right 5 give 3; left 0 and right 5 give 5; left -1 and right 0
    // give 0.
    if (lm <=0 && rm <= 0) return 0;
    if (lm > 0 && rm > 0) 
    {
      if (lm == rm) return lm;
      if (lm <= 0) return rm; else return lm;
    }
    if (lm > 0) return lm; else return rm;
  }
  public boolean modified() {
    return (left != null && left.modified()) ||
           (right != null && right.modified());
  }
  public void setDisplayFilter(int mode, int value)
  {
    if (left != null) left.setDisplayFilter(mode, value);
    if (right != null) right.setDisplayFilter(mode, value);
  }
  
  public void disableDisplayFilter(int mode, int value)
  {
    // The mode and value arguments are not used; each item's filter is simply disabled.
    if (left != null) left.disableDisplayFilter();
    if (right != null) right.disableDisplayFilter();
  }
  
  public boolean passedFilter()
  {
    // With both sides present, both must pass; with one side present, that side decides.
    if (left != null && right != null)
      return left.passedFilter() && right.passedFilter();
    else if (left != null)
      return left.passedFilter() && right == null;
    else
      return left == null && right.passedFilter();
  }
  
  public String getBubbleHelp(int column) 
  { 
    String s = "";
    
    // Only column 1 has help text, such as "a.pdf [3] + b.pdf [4]"; any other column gets an empty
    // string.
    if (column == 1) 
    {    
      if (left != null) 
        s += left.getFilename() + " [" + left.getNumber() +"]";
      
      if (right != null) 
      {
        if (!s.equals("")) s += " + ";
        s += right.getFilename() + " [" + right.getNumber() +"]";
      }
    }
    return s;
  }

    
  public boolean hasCacheFile() 
  {
    return (left != null && left.hasCacheFile()) ||
           (right != null && right.hasCacheFile());
  }

  public String getFormNum()
  {
    String ln = "";
    String rn = "";
    // Only positive form numbers count. Example: 3 and 5 give "3,5"; 3 and 3 give "3"; 0 and 4
    // give "4"; no positive number gives "".
    if (left != null && left.getFormNum()>0) ln = ""+left.getFormNum();
    if (right != null && right.getFormNum()>0) rn = ""+right.getFormNum();
    if (!ln.equals("") && !rn.equals("") && !ln.equals(rn))
      return ln+","+rn; 
    else
      if (!ln.equals("")) return ln;
    else return rn;
  }

  public String getNumber() 
  { 
    int ln = -1;
    int rn = -1;

    if (left != null) ln = left.getNumber();
    if (right != null) rn = right.getNumber();
    // Negative numbers count as absent. Example: 4 and 5 give "4+5"; 4 and 4 give "4"; -1 and 7
    // give "7"; both absent give null.
    if (ln < 0 && rn < 0) return null;
    if (ln >= 0 && rn >= 0)
    {
      if (ln != rn)
        return ln + "+" + rn;
      else return ""+ln;
    }
    else if (ln >= 0) 
         return ""+ln; 
    else return ""+rn;
  }

  public String getDIVId()
  {
    String ldiv = null;
    String rdiv = null;
    if (left != null) ldiv=left.getDIVId();
    if (right != null) rdiv=right.getDIVId();
    // Same merge rule as getNumber: equal ids collapse to one, different ids are joined with "+",
    // and null is returned only when both are null.
    if (ldiv == null && rdiv == null) return null;
    if (ldiv != null && rdiv != null)
    {
      if (!ldiv.equals(rdiv))
        return ldiv + "+" + rdiv;
      else return ldiv;
    }
    else if (ldiv != null) 
         return ldiv; 
    else return rdiv;
  }

  public String statusColor() 
  {
    return getStatuscolor();
  }

  public boolean noStatusAllowed()
  {
    if (left != null && right != null)
      return left.noStatusChangeAllowed() && right.noStatusChangeAllowed();
    else if (left != null)
      return left.noStatusChangeAllowed() && right == null;
    else
      return left == null && right.noStatusChangeAllowed();

  }

  public String getPagenames()
  {
    String s = "";
    if (leftItem()!=null && rightItem()!=null) 
    {
			// An empty filename on one side shows only the other side. A shared filename is shown
			// once, without its suffix, listing both page numbers, e.g. "doc[1 + 2]". Two
			// different files show only their names joined by " + ".
			if (rightItem().getFilename().equals(""))
				s+= leftItem().getFilename() + "[" + leftItem().getNumber()+"]";
			else
			if (leftItem().getFilename().equals(""))
				s+= rightItem().getFilename() + "[" + rightItem().getNumber()+"]";
			else
			if(leftItem().getFilename().equals(rightItem().getFilename()))
				s+= DirAcces.stripAnySuffix(leftItem().getFilename()) + 
					 "[" + leftItem().getNumber() +
					" + " + rightItem().getNumber() + "]";
			else
        s += leftItem().getFilename() + " + " + rightItem().getFilename();
        
    }
    else
    if (leftItem()!=null) 
      s+= leftItem().getFilename() + "[" + leftItem().getNumber() +"]";          
    else
    if (rightItem()!=null) 
      s+= rightItem().getFilename() + "[" + rightItem().getNumber()+"]";
    return s;      
  }
  public String getStatuscolor() 
  { 
    // If neither page is defined (no cache file or no overview name), the whole cell is grey and
    // the joined status is not consulted.
    if (!pageDefined(leftItem()) 
       && !pageDefined(rightItem()))
    { // color the whole area grey
      return ANstatusType.DISABLED_COLOR;
    }
    return getStatus().getDispColor();
  }
  @Override
  public String toString()
  {
	  // Each side prints as number(form number), or "--" when absent.
	  String l = "--";
		if (left!=null) l = "" + left.getNumber() + "(" + left.getFormNum() + ")";
	  String r = "--";
		if (right!=null) r = "" + right.getNumber() + "(" + right.getFormNum() + ")";
      return "[left=" + l + " + right=" + r + "]";
  }
}
