package solbevio;

import dradanix.ANclient;
import dradanix.Userdata;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * common base class of the solbevio servlets,
 * sinnvolle Funktionen k√∂nnen hier zusammen gefasst werden, 
 * die abgeleiteten Servlets erben diese
 */
abstract class SolbevioUploadServlet extends HttpServlet {
  /**
   * Set by the constructor. The subclasses' private static fields of the same name shadow this one
   * only inside those classes; logging and getMsg here always use this field.
   */
  protected String sectionN=null;
  protected static final int ONE_MB=1*1024*1024; // 1 MB
  /**
   * 1024 * 1048576 = 1073741824 bytes, still below Integer.MAX_VALUE (2147483647).
   */
  protected static final int ONE_GB=1*1024*ONE_MB; // 1 GB
  /**
   * Default upload cap, used when the user has no positive limit of their own.
   */
  protected static final int MAX_READ_BYTES=ONE_GB;
  
  /**
   * constructor ...
   */
  public SolbevioUploadServlet(String sectionN) {
  	super();
    this.sectionN=sectionN;
    debug(sectionN);
  }
  
  // -----------------------------------------------------------------------------------------------
  /**
   * debug() => write a debug-message to the logger...
   */
  protected String debug(String msg) {
    ANlogger.debug(sectionN+": "+msg);
    return msg;
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * info() => write an info-message to the logger...
   */
  protected void info(String msg) {
    ANlogger.info(sectionN+": "+msg);
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * error() => write an error-message to the logger...
   */
  protected void error(String msg) {
    ANlogger.error(sectionN+": "+msg);
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * get (translated) language-message ...
   */
  protected String getMsg(String lang, String msgID)
  { return LanguageBundle.getMsg(lang,sectionN,msgID); }
  
  // -----------------------------------------------------------------------------------------------
  /**
   * get (translated) language-message ...
   */
  protected String getMsg(String lang, String msgID,Object[] objects)
  { return LanguageBundle.getMsg(lang,sectionN,msgID,objects); }
  
  // -----------------------------------------------------------------------------------------------
  /**
   * send request to httpServletResponce with redirect-command ...
   */
  protected void redirect(String baseURL,String dest, HttpServletResponse response) throws IOException
  {
    String url="";
    // baseURL must not be null. An empty baseURL keeps dest as given, so relative targets such as
    // "../dradanix" work.
    if (baseURL.equals("")) url=dest;
    else url=baseURL+"/"+dest;
    // May add the session id to the URL when the client does not accept cookies.
    url=response.encodeRedirectURL(url);
    response.sendRedirect(url);  
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * request the JSP-page that we need to display a message - allows later a return ...
   * return from message with returnFromMsg() ...
   */
  protected void displayMsg(String srcJspName,String destJspName,Userdata ud,
                            HttpServletResponse response) throws ServletException, IOException
  {
    // Stored before the redirect so returnFromMsg() knows where to go back to.
    ud.setBackwardJspName(srcJspName); // take old page for return to ..
    // send request for message-output to HttpServletResponce
    redirect(ud.getBaseURL(),destJspName,response);
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * after a message-display we can return to the predecessor (of the displayMsg()) ...
   */
  protected void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException
  {
    // "" marks that no return is pending; the stored name must never be null.
    if (ud.getBackwardJspName().equals("")) return; // going back ???
    // The stored name is read twice before it is cleared below, so the clearing must stay last.
    ud.setJspName(ud.getBackwardJspName()); // take old page for return to ..
    // send request for message-output to HttpServletResponce
    redirect(ud.getBaseURL(),ud.getBackwardJspName(),response);
    ud.setBackwardJspName(""); // return completed ...
  }
  // -----------------------------------------------------------------------------------------------
  /**
   * rename(): rename a file to new filename (without basedir!)
   */
  protected String renameFile(String tmpfilename, String rawfilename) 
  {
  	// Returns the new full path, or tmpfilename unchanged when the name is unusable or the rename
  	// fails.
  	String basedir,newname=tmpfilename;

  	// The target keeps the temp file's directory; only the file name part changes.
  	basedir=DirAcces.excludeName(newname);
  	
  	// Spaces become underscores, e.g. "my profile.icc" -> "my_profile.icc".
  	if (rawfilename.contains(" ")) {
  		rawfilename = rawfilename.replaceAll(" ", "_");
  		info("...converting <spaces> in rawFilename -> "+rawfilename);
  	}
  	// Both separators are checked, so client paths in either style lose their directory part, e.g.
  	// "C:\x\a.icc" -> "a.icc". This keeps the result inside basedir.
  	int sep = Math.max(rawfilename.lastIndexOf('/'), rawfilename.lastIndexOf('\\'));
  	if (sep >= 0) {
  		rawfilename = rawfilename.substring(sep+1);
  		info("...removing path from rawFilename -> "+rawfilename);
  	}
  	// An empty name, "." or ".." would name the directory itself or its parent, not a file.
  	if (rawfilename.length()==0 || rawfilename.equals(".") || rawfilename.equals("..")) {
  		error("   ...invalid file name '"+rawfilename+"'! leaving: "+tmpfilename);
  		return tmpfilename;
  	}
  	newname=DirAcces.includePath(basedir,rawfilename); // new file name with full path
  	debug("   renaming "+tmpfilename+" to "+newname);
  	if (!DirAcces.rename(tmpfilename,newname)) {
  		error("   ...renaming failed! leaving: "+tmpfilename);
  		return tmpfilename; // no renaming successfull ...
  	}
  	
  	debug("   chMod 666 on "+newname);
  	// A chmod failure, reported through DirAcces.done, is only logged; the renamed path is still
  	// returned.
  	DirAcces.chMod(newname,"666");
  	if (!DirAcces.done)
  		error("   ...chMod failed!");
  	
  	return newname;
  }
  
  // -----------------------------------------------------------------------------------------------
  /**
   * getServerConnection(): get the server connection of the user's current topic...
   */
  protected ANclient getServerConnection(Userdata ud) {
  	// The user must have a current topic; the connection may be null.
  	return ud.getTopic().getServerConnection();
  }
  // -----------------------------------------------------------------------------------------------
  /**
	 * sendResult(): send the result string to the JavaScript send method (AJAX)
	 * @param response
	 * @param result
	 * @throws IOException
	 */
	protected void sendResult(HttpServletResponse response, String result) throws IOException
  {
		// set content encoding ...
		response.setContentType("text/plain;charset=UTF-8");

		// create Output Stream
        ServletOutputStream os = response.getOutputStream();
        // result must not be null. Closing the stream completes the response, so nothing can be
        // written after this call.
        os.write(result.getBytes("UTF-8"));
        os.close();
  }
  // -----------------------------------------------------------------------------------------------
  
}
