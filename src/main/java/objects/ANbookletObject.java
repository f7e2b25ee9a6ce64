/*
 * Models one booklet of a topic: its page list, its form number and the download state of its
 * generated PDF. The constructor records the page list and two millisecond timestamps. setPdfName
 * builds the full file path that setUploadStatus checks on disk. The download hooks
 * (setStartLoading, setDownloaded) change the same upload status that getUploadStatus reports.
 * Comparing the actual date with the last download date decides whether a newer version is
 * waiting, and that check overrides both the stored upload status and the status icon and text.
 */
package objects;

import dradanix.ANstatus;

import base.ANlogger;
import base.ANnumList;
import base.DirAcces;
import base.LanguageBundle;

import java.io.File;
import java.io.Serializable;

public class ANbookletObject extends ANitemObject implements Serializable
{
  private static final String sectionN = "ANbookletObject";
  
  /**
   * The form number classifies the booklet: exactly -9 is an annotation booklet, 0 an order
   * booklet, and any positive value a form booklet.
   */
  public  final static int ANNOTATION_BOOKLET_VALUE = -9;
  public  final static int ORDER_BOOKLET_VALUE = 0;

  private int formnum = -1;
  /**
   * Upload status codes set below: 0 not loaded, 1 downloaded, 2 newer version loaded but not
   * downloaded, 3 download started.
   */
  private int uploadstatus = 0;
  private ANnumList allpages = null;
  private ANnumList errorpages = null;
  /**
   * Both timestamps are in milliseconds; -1 means unknown, which the getters show as "???" and
   * "---".
   */
  private long actualdate = -1;
  private long lastdownloaddate = -1;
  private String fullPDFname = null;
  
  
  public ANbookletObject(
    String topicdir, String topicname,String id, String filename, 
    int formnum, String pagenums, long actualdate, 
    long lastdownloaddate, 
    ANstatus status, int count)
  {
    // A booklet passes -1 as the cache status to the item base class.
    super(topicdir, topicname, id, filename, -1, count);
    setStatus(status);
    this.formnum = formnum;
    allpages = new ANnumList(pagenums);
    errorpages = new ANnumList();
    this.actualdate = actualdate;
    this.lastdownloaddate = lastdownloaddate;
    // the list's date column shows the item date (seconds)
    if (actualdate > 0) setDate((int) (actualdate / 1000));
} 
  
  public String getMsg(String lang, String msgID)
  {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }
  
  private void debug(String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }
  
  @Override
  public ANitemObject copy()
  {
    // The constructor rebuilds the page list from its string form, so the copy gets its own list;
    // the remaining item flags are copied one by one afterwards.
    ANbookletObject obj = new ANbookletObject(
      getTopicDir(), getTopicname(), getId(), getFilename(), formnum, 
      allpages.toString(), actualdate, lastdownloaddate, 
      getStatus(), getCount());
    obj.setStatus(getStatus());
    obj.setCommitNeeded(getCommitNeeded());
    obj.setMailingNeeded(getMailingNeeded());
    obj.setCount(getCount());
    obj.setComment(getComment());
    obj.setOvwName(getTopicDir(), getFullOvwName(), getOvwName());
    obj.setPdfName(getPdfName());
    if (getSelected()) 
         obj.setSelected();
    else obj.setUnselected();
    return obj;
  } 

  public void setPdfName(String destdir, String name)
  {
    super.setPdfName(name);
    // The full path is destdir/topicname/name, joined with the platform separator; setUploadStatus
    // needs it to test whether the file exists.
    fullPDFname = destdir + File.separator 
                          + getTopicname() + File.separator
                          + name;
  }

  public void setDownloaded() 
  { // after download ended successful
    // Making both dates equal clears newerVersionExist, so the booklet counts as current until
    // actualdate changes again.
    lastdownloaddate = actualdate; 
    uploadstatus = 1;
  }
  public void setStartLoading() 
  { // before download started
    uploadstatus = 3;
  }
  public void setUploadStatus() 
  { // check file existence
    if (fullPDFname == null)
        uploadstatus = 0;
    // The result depends on the file and the dates: a file that exists with a newer version gives
    // 2, a file that exists with no newer version gives 1, and a missing file gives 0.
    boolean exist = DirAcces.fileExists(fullPDFname);
    debug("Existenz of "+fullPDFname+" ="+exist);
    if (exist)
         if (newerVersionExist()) // newly loaded - not downloaded
              uploadstatus = 2;   // newly loaded - not downloaded
         else uploadstatus = 1;   // downloaded
    else uploadstatus = 0;        // booklet is not loaded
  }

  @Override
  public int getFormNum() {
    return formnum;
  } 

  public boolean isFormBooklet() {
    return (formnum > 0);
  }
  public boolean isOrderBooklet() {
    return (formnum == ORDER_BOOKLET_VALUE);
  }
  public boolean isAnnotationBooklet() {
    return (formnum ==  ANNOTATION_BOOKLET_VALUE);
  }

  public String getPagenums() {
    return allpages.toString();
  } 
  public String getErrorPagenums() {
    if (errorpages != null && !errorpages.isEmpty())
         return errorpages.toString();
    else return "";
  } 
  
  public int getUploadStatus()
  {
    // A newer version always reports 2, whatever status is stored, including 3 for a download in
    // progress.
    if (newerVersionExist()) // newly loaded - not downloaded
         return 2; // newly loaded - not downloaded
    else return uploadstatus;
  }
  
  @Override
  public String getDisplayName()
  {
    return getFilename();
  }
  
  public String getActualDate(String lang)
  {
    if (actualdate > -1)
      return LanguageBundle.getDateTime(lang, actualdate);
    else return "???";
  }

  public long getActualDateInMillis(){ return actualdate; }
  public String getLastDownloadDate(String lang)
  { 
    if (lastdownloaddate > -1)
      return LanguageBundle.getDateTime(lang, lastdownloaddate);
    else return "---";
  }
  
  public boolean newerVersionExist()
  {
    // True only after a download has been recorded and the dates differ. Example: actualdate 2000,
    // lastdownloaddate 1000 gives true; lastdownloaddate -1 gives false.
    return (lastdownloaddate > -1 && actualdate != lastdownloaddate);
  }

  private String getStatusDescription(String lang)
  {
    String d = "";
    if (newerVersionExist())
      return getMsg(lang, "newer");
    // Only values 0, 1 and 2 have a text; any other status value yields an empty description.
    switch (getStatus().getValue())
    {
      case 0: // new
        d = getMsg(lang, "new");
        break;
      case 1: // okay
        d = getMsg(lang, "okay");
        break;
      case 2: // correction
        d = getMsg(lang, "error");
        break;
    }
    return d;
  }
  
  public String getHtmlStatusIcon(String lang)
  {
    String s = "";
    String icon = "";

    if (newerVersionExist())
      icon = "warntiny.png";
    else
      switch (getStatus().getValue())
      {
        case 0: // new
          icon = "gotiny.png";
          break;
        case 1: // okay
          icon = "okaytiny.png";
          break;
        case 2: // correction
          icon = "stoptiny.png";
          break;
      }
    // With no matching icon, no img tag is produced at all.
    if (icon.equals("")) return "";
    s += "<img src=\"";
    s += icon;
    s += "\" ";
    s += "title=\"" + getStatusDescription(lang) + "\" ";
    s += "/>";
    return s;
  }

  @Override
  public String toHtml()
  {
    return getFilename() + ":" + getPagenums();
  }
  
  @Override
  public String toString()
  {
    return getFilename() + ":" + getPagenums() + " "+ getStatusDescription(null);
  }
}
