package pageflip;

import base.ANlogger;
import base.LanguageBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import lists.ANitemList;
import lists.ANpageList;

import login.User;

import objects.ANpageObject;

/******************************************************************************
 * This class prepare page flip.
 * <P>
 * This class prepare page flip.
 */
public class PageFlip
{

   private static final String sectionN   = "PageFlip";
   
   private void debug(String s){ 
      ANlogger.debug("PageFlip: "+s); 
   }
   private String getMsg (String lang, String msgID) {
       return LanguageBundle.getMsg(lang,sectionN,msgID);
   }
   private void error(String s){ 
      ANlogger.error("PageFlip: "+s); 
   }
   
   /**
    * Prepare files necessary for running page flip.
    *    1. copy:     5 required pageflip files
    *    2. generate: pagedata35.xml
    *
    * @param dirIn   Input directory (containing the pageflip files)
    * @param list    list of pages necessary to calculate page order
    * @param dirOut   Output directory (current output directory for the files)
    * @param lang    language
    */
   public void preparePageFlip(String dirIn,ANitemList list,String dirOut, String lang)
   {
      // Files are copied first and the XML is generated second. Neither step's failure stops the
      // other, and the return values are discarded.
      copyPageFlipFiles(dirIn,dirOut);
      generatePageFlipXml(list,dirIn,dirOut,lang);
   }
      
   /**
    * Retrieve the HTML snippet belonging to the page flip provided.
    * This snippet is from the file webpage.html.
    *
    * @param dirIn Directory where webpage.html is located
    * @return Complete content of webpage.html as a single string
    */
   public String getHtmlSnippet(String dirIn)
   {
      StringBuffer sb = new StringBuffer();
      String dsn = dirIn + File.separatorChar + "webpage.html";
      debug("Retrieving HtmlSnippet from ' "+dsn+"'");
      try
      {
         String ls = System.getProperty("line.separator");
         BufferedReader br = new BufferedReader(new FileReader(dsn));
         String line = "";
         while ((line = br.readLine()) != null)
         {
            // Line breaks are normalized to the platform separator, so the returned text may
            // differ byte-wise from the file.
            sb.append(line).append(ls);
         }
         br.close();
      }
      catch (FileNotFoundException e1) { error(e1.toString()); }
      catch (IOException e2)           { error(e2.toString()); }
      return sb.toString();
   }

   /**
    * Takes 5 files from dirIn and copies them to dirOut.
    *
    * These are the necessary files for running page flip:
    *
    * - AC_RunActiveContent.js
    * - blankPage.png
    * - pageflip.jsp
    * - pageflip_loader.swf
    * - pageflip_v35.swf
    *
    * @param dirIn  directory where the input files are
    * @param dirOut directory where the output files must go
    * @return true if operation was performed successfully
    */
   private boolean copyPageFlipFiles(String dirIn,String dirOut)
   {
      String msg = "Copying PageFlip files from '"+dirIn+"' to '"+dirOut;
      int i = 0;
      // If the output directory is not writeable, no copy is attempted and i stays 0.
      if (istDirWriteable(dirOut))
      {
         if (copyFile("AC_RunActiveContent.js",dirIn,dirOut)) {i++;}
         if (copyFile("blankPage.png",dirIn,dirOut)) {i++;}
         if (copyFile("pageflip.jsp",dirIn,dirOut)) {i++;}
         if (copyFile("pageflip_loader.swf",dirIn,dirOut)) {i++;}
         if (copyFile("pageflip_v35.swf",dirIn,dirOut)) {i++;}
      }
      // Success requires all five files; any single failure is reported as unsuccessful, but
      // partial copies remain in dirOut.
      if (i==5)
      {
         debug(msg+"' successful");
         return true;
      } else {
         debug(msg+"' unsuccessful");
         return false;
      }
   }

   /**
    * Copy a file from one directory to another
    * @param dsn     Data set name of input file
    * @param dirIn   directory name input directory
    * @param dirOut  directory name output directory
    * @return true if operation was successful
    */
   private boolean copyFile(String dsn, String dirIn, String dirOut)
   {
      String msg = "Copying file '"+dsn+"' from '"+dirIn+"' to '"+dirOut;
      // the streams are closed on every path
      try (FileInputStream  fis = new FileInputStream(new File(dirIn+File.separatorChar+dsn));
           FileOutputStream fos = new FileOutputStream(new File(dirOut+File.separatorChar+dsn)))
      {
         byte[] buf = new byte[1024];
         int    i = 0;
         while ((i=fis.read(buf)) != -1)
         {
            fos.write(buf, 0, i);
         }
         debug(msg+"' successful");
         return true;
      }
      catch (FileNotFoundException e1) { error(e1.toString()); }
      catch (IOException e2)           { error(e2.toString()); }
      debug(msg+"' unsuccessful");
      return false;
   }
   
   /**
    * Is a directory writeable
    * @param dir Directory to be checked for writeability
    * @return True if directory is writeable
    */
   private boolean istDirWriteable(String dir)
   {
      String msg = "Directory '"+dir;
      try
      {
         // Writeability is tested by actually creating and deleting a file named "test", so an
         // existing file of that name would be overwritten and removed.
         FileOutputStream fos = new FileOutputStream(dir+File.separatorChar+"test");
         fos.write(1);
         fos.close();
         File f = new File(dir+File.separatorChar+"test");
         f.delete();
         debug(msg+"' writeable");
         return true;
      }
      catch (Exception e) { debug(msg+"' not writeable"); return false; }      
   }
   
   /**
    * Generate the pagedata35.xml file.
    *
    * Pagedata35.xml is based on the pagedataInput.xml in combination with
    * both the page elements provided in list al and the language dependent
    * generated sections.
    *
    * @param al   ArrayList containing the page elements
    * @param dirIn Directory where pagedataInput.xml is located
    * @param dirOut Directory where generated file must be copied to
    * @param lang  language
    * @return true if the file was written successfully
    */
   private boolean generatePageFlipXml(ANitemList al, String dirIn, String dirOut, String lang)
   {
      // Both sections are built before any file is opened; generatePageOrderSection also resorts
      // the list in place.
      String languageSection = generateLanguageSection(lang);
      String   endOfFile        = generatePageOrderSection(al);
      // reader and writer are closed on every path
      try (BufferedReader br = new BufferedReader (
              new FileReader(dirIn+File.separatorChar+"pagedataInput.xml")
           );
           BufferedWriter bw = new BufferedWriter (
              new FileWriter(dirOut+File.separatorChar+"pagedata35.xml")
           ))
      {
 
         String line = "";
         while ((line = br.readLine ()) != null) 
         {
            bw.write(line);
            bw.newLine();
         }
         // The generated sections are appended after the whole input file, so pagedataInput.xml
         // must end without closing PageflipDataSet, which is emitted by the page-order section.
         bw.write (languageSection);
         bw.newLine();
         bw.write (endOfFile);
         bw.flush();
         return true;
      }
      catch (FileNotFoundException e1) { error(e1.toString()); } 
      catch (IOException e2)           { error(e2.toString()); } 
      return false;
   }
   
   
   /*** 
    * Generate an xml section with language data 
    * @param lang  language 
    */
   private String generateLanguageSection(String lang) {
      StringBuffer sb = new StringBuffer();
      String ls = System.getProperty("line.separator");
      sb.append(ls);
      sb.append("<!-- Up to here the file was a copy of pagedataInput.xml;").append(ls);
      sb.append("     from here to the end, the file is automatically generated -->").append(ls);
      sb.append(ls);
      sb.append("	<Language").append(ls);
      sb.append("       SoundLoadingText=\""+   getMsg(lang,"soundLoadingText")+"\"").append(ls);
      sb.append("       ZoomLoadingText=\""+    getMsg(lang,"zoomLoadingText")   +"\"").append(ls);
      sb.append("       PrintLoadingText=\""+   getMsg(lang,"printLoadingText")   +"\"").append(ls);                      
      sb.append("       PagerText=\""+          getMsg(lang,"pagerText")         +"\"").append(ls);
      sb.append("       ZoomPagerText=\""+      getMsg(lang,"zoomPagerText")         +"\"").append(ls);
      sb.append("       ThumbnailPagerSingle=\""+getMsg(lang,"thumbnailPagerSingle")+"\"").append(ls);
      sb.append("       ThumbnailPager=\""+     getMsg(lang,"thumbnailPager")        +"\"").append(ls);
      sb.append("       ThumbnailPreviousPageButtonHelp=\""+getMsg(lang,"thumbnailPreviousPageButtonHelp") +"\"").append(ls);
      sb.append("       ThumbnailNextPageButtonHelp=\""+    getMsg(lang,"thumbnailNextPageButtonHelp")        +"\"").append(ls);
      sb.append("       PreviousPageButtonHelp=\""+         getMsg(lang,"previousPageButtonHelp")             +"\"").append(ls);
      sb.append("       NextPageButtonHelp=\""+             getMsg(lang,"nextPageButtonHelp")                 +"\"").append(ls);
      sb.append("       ZoomLeftButtonHelp=\""+             getMsg(lang,"zoomLeftButtonHelp")                 +"\"").append(ls);
      sb.append("       ZoomRightButtonHelp=\""+            getMsg(lang,"zoomRightButtonHelp")                +"\"").append(ls);
      sb.append("       PrintLeftButtonHelp=\""+            getMsg(lang,"printLeftButtonHelp")                +"\"").append(ls);
      sb.append("       PrintRightButtonHelp=\""+           getMsg(lang,"printRightButtonHelp")                +"\"").append(ls);
      sb.append("       ThumbnailButtonHelp=\""+            getMsg(lang,"thumbnailButtonHelp")                +"\"").append(ls);
      sb.append("       PDFButtonHelp=\""+                  getMsg(lang,"pdfButtonHelp")                      +"\"").append(ls);
      sb.append("       StartAutoFlipHelp=\""+              getMsg(lang,"startAutoFlipHelp")                  +"\"").append(ls);
      // No separator precedes ">", so the tag closes on the last attribute line. Message text is
      // inserted unescaped into the attributes.
      sb.append("       StopAutoFlipHelp=\""+               getMsg(lang,"stopAutoFlipHelp")                   +"\"");
      sb.append(">").append(ls);
      sb.append(" </Language>").append(ls);
      return sb.toString();
   } 
   
   
   /**
    * Generate an xml section with page data
    * @param al ArrayList containing page number information
    */
   private String generatePageOrderSection(ArrayList al)
   {                                 
      // The caller must pass an ANpageList, otherwise the cast throws.
      ANpageList pl = (ANpageList) al;
      // Sorting by page number is required, because the duplicate and gap handling below assumes
      // equal page numbers are adjacent and ascending.
      pl.setSort(User.SORTBYPGNUM_UP);
      pl.resort();
      String ls = System.getProperty("line.separator");
      StringBuffer sb = new StringBuffer();
      sb.append(ls);
      sb.append("	<PageOrder>").append(ls);
      int currentPage = 0;      // no pages created yet
      int firstPage = 0;        // first page with a valid PDF file
      // Set first page number to odd inside document:
      // if a job starts with page 2, generate 1 extra blank page.
      if (pl.size() > 0) {
          ANpageObject obj = (ANpageObject) pl.get(0);
          firstPage = obj.getPageNum();
          // Evens are moved down to the previous odd page so the flip starts on a right-hand page.
          // For example, a first page of 2 gives firstPage 1, and one leading blank is emitted.
          if (firstPage > 0 && (firstPage % 2) == 0) {
              firstPage--;
          }
      }        
      
      for (int i=0; i<pl.size(); i++) 
      {
         // currentPage counts emitted slots; it is advanced once per distinct page here and again
         // for each gap filled below.
         currentPage++;
         ANpageObject obj = (ANpageObject) pl.get(i);
          
         // Special handling if pdf pages are missing in the database:
         // in this case pn might contain invalid entries (e.g.: 2 appears twice).
         // In this case try to find the latest pn entry having a pdf file.
         for (int j=i+1; j<pl.size(); j++) { 
            ANpageObject o  = (ANpageObject) pl.get(j);
            if (o.getPageNum()!= obj.getPageNum()) {
               break; // different page number -> ok
            }
            else {
               // Skipping ahead consumes the duplicates so the outer loop does not emit them
               // again; the last entry with a cache file wins, otherwise the first of the run is
               // kept.
               i = j; // same page number -> use the latest with pdf file
               if (o.hasCacheFile()) {
                  obj = o;
               }
            }
         }
         
         // Catch missing pages:
         for (;currentPage<obj.getPageNum(); currentPage++) 
         {
            // Gaps before firstPage are not filled, so a job starting at 5 emits blanks only for 5
            // onward. The outer increment has already counted the page itself.
            if (currentPage >= firstPage) {
               debug("generatePageOrderSection, added blank page for missing page "+currentPage);
               sb.append("		<PageData PageFile=\"blankPage.png\" />").append(ls);
            }
         }
         String name = obj.getOvwBasename();
         String hiresname = obj.getHiResOvwBasename ();
         if (name==null || name.equals("")) {
            name = "blankPage.png";
         }
         debug("generatePageOrderSection, page "+currentPage+", name="+name);
         String s = "";
         if (hiresname==null || hiresname.equals("")) {
            s += "PageFile=\""+name+"\"";
         }
         else {
            // The high-resolution overview, when present, is used both as the shown file and as
            // LargeFile, and the normal name is then unused.
            s += "PageFile=\"" + hiresname +  "\"";
         }    
         
         if (hiresname==null || hiresname.equals("")) {
            // do nothing 
         }
         else {
            s += " LargeFile=\"" + hiresname +  "\"";
         }    
         // PageFile          Pfad zu der Datei, die im PageFlip angezeigt wird
         // LargeFile         Pfad zur HighRes-Version der Datei
         
         sb.append("		<PageData " + s + " />").append(ls);
      }
      
      // On odd number of pages add a blank page
      if (currentPage > 0 && (currentPage % 2) > 0) {
         debug("generatePageOrderSection, added blank page for missing end page "+ ++currentPage);
         sb.append("		<PageData PageFile=\"blankPage.png\" />").append(ls);
      }
      sb.append("	</PageOrder>").append(ls).append(ls);
      sb.append("</PageflipDataSet>").append(ls);
      return sb.toString();
   }
}
