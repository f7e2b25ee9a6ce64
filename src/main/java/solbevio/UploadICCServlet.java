/*
 * Accepts a multipart upload of ICC profile files, stores each file in the temporary directory
 * under its base filename, records it in the user's Solbevio object with a fresh ICC timestamp and
 * distributes it to the server. doPost checks the HTTP session and Userdata, computes the upload
 * limit, checks the current topic's server connection, runs the multipart parser, optionally saves
 * the "lastProfile" parameter in the user database and then calls uploadFile. The fresh timestamp
 * is what PollServlet's sendPoll compares against the client's value, so a successful upload ends
 * a waiting poll. The reply is the collected error text, empty when every file was handled.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.SessionData;
import dradanix.Userdata;

import base.ANbase;
import base.DirAcces;
import base.HtmlErrMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANuploadedFileList;

import login.UserDatabase;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/**
 * upload of new or modified ICC-profile
 */
public class UploadICCServlet extends SolbevioUploadServlet 
{
	// ===================================================================================================
	public UploadICCServlet() {
		// The section name is used as logging prefix and LanguageBundle section through the base
		// class.
		super("UploadICCServlet");
		debug("UploadICCServlet, registerActions");
		debug("UploadICCServlet, done!");
	}	// end of constructor
	
	// ===================================================================================================
	/**
	 * store the uploaded ICC-profiles on the WEB-Server and distribute them to the server
	 * @param ud
	 * @param srvConn
	 * @param parser
	 * @return errorString - "" => ok
	 */
    private String uploadFile(Userdata ud, ANclient srvConn, MultipartRequest parser)
    {
      String      strname="",tmpfilename="";
      String      rawfilename="";
      String      realname,basefilename;
      File        fd;
      String      msg="";
      String      errorStr="";
      
      ANuploadedFileList inputFiles = new ANuploadedFileList();
      // Each file field of the form is handled in turn; a problem with one field adds its message,
      // separated from earlier ones by a newline, and the loop moves on to the next field, so two
      // failing fields give "msg1\nmsg2".
      for (Enumeration files=parser.getFileParameterNames(); files.hasMoreElements();)
      {
        strname=(String)files.nextElement();
        debug("uploadFiles, INPUT type=file name="+strname);
        rawfilename=parser.getRawFilename(strname);
        debug("uploadFiles, rawfilename="+rawfilename);
        // A null raw filename means the field was submitted without a selected file; the localized
        // message is added without a filename prefix.
        if ( rawfilename==null )
        { msg=getMsg(ud.lang(),"noFilenameSelected");
          debug("uploadFiles, "+msg);
          if (!errorStr.equals("")) errorStr+="\n";
          errorStr+=msg;
          tmpfilename="";
          continue;
        }
        
        debug("uploadFiles, fd erzeugen");
        fd = (File) parser.getFileParameter(strname,4);
        // A null file object is reported with the localized unsupportedFilesize message, prefixed
        // by the raw filename so the user can see which file was rejected.
        if (fd==null)
        { msg=getMsg(ud.lang(),"unsupportedFilesize");
          debug("uploadFiles, "+msg);
          if (!errorStr.equals("")) errorStr+="\n";
          errorStr+=rawfilename+": "+msg;
          tmpfilename="";
          continue;
        }
        // The absolute path of the parser's temporary file is what renameFile moves to the base
        // filename in the same directory.
        tmpfilename=fd.getAbsolutePath();
        basefilename = parser.getBaseFilename(strname);
        debug("    baseFilename= "+basefilename);
        debug("    rawFilename = "+rawfilename);
        debug("    tmpFilename = "+tmpfilename);
        debug("    fileSize    = "+parser.getFileSize(strname));
        debug("    encoding    = "+parser.getEncoding());
        debug("    contentType = "+parser.getContentType(strname));
      
        // rename the temporary file to basefilename ...
        realname=renameFile(tmpfilename,basefilename);
        // set privilege to 664 .rw-rw-r--
        DirAcces.chMod(realname,"664");
        
      	// Only files that were stored reach this point: a new ICC timestamp is created, the
      	// profile name and stored path are set, and the profile is sent over the connection that
      	// doPost has already checked.
      	Solbevio solbevio = ud.getSolbevio();
      	solbevio.newIccTimestamp();
      	solbevio.setIccProfileName(basefilename);
      	solbevio.setIccProfilePathname(realname);
      	solbevio.distributeProfileToServer(srvConn);
      } //  for (Enumeration files=parser....

      // An empty string means no field produced an error message.
      return errorStr;
    }  // end of uploadFile()
	// ================================================================================================   
  /**
   * activate the MultipartRequest-Parser to get the files...
   * @param ud
   * @param request
   * @param response
   * @param destDir
   * @param maxUploadSize largest file in bytes (the user's limit)
   */
  private MultipartRequest activateParser(Userdata ud,HttpServletRequest request, 
                         HttpServletResponse response, String destDir, int maxUploadSize)
  {
    MultipartRequest  parser = null;
    String            msg="";
    boolean           ok=true;
  
    // create the parser for MultipartRequest
    try
    {
      debug("   destDir= "+destDir);
      // The files are parsed and written to destDir while the parser is constructed, limited by
      // maxUploadSize, so any failure shows up as one of the exceptions below.
      parser=new ServletMultipartRequest(request,destDir,maxUploadSize,101,null);
    }
    catch(java.lang.IllegalArgumentException e)
    { msg="ServletMultipartRequest IllegalArgumentException";
      error("..."+msg);
      e.printStackTrace();
      ok=false;
    }
    catch(UnsupportedEncodingException e)
    { msg="ServletMultipartRequest UnsupportedEncodingException";
      error("..."+msg);
      e.printStackTrace();
      ok=false;
    }
    catch(IOException e)
    {
      msg="ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
      error("..."+msg);
      e.printStackTrace();
      ok=false;
    }
		catch(Exception e)
    { error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
      msg=getMsg(ud.lang(),"uploadingFilesFailed");
      e.printStackTrace();
      ok=false;
    }
    
    // On failure the rest of the request body is read and discarded before the HTML error page
    // with a return link to upload.jsp is sent; null then tells doPost that a response has already
    // been written.
    if (!ok)
    {
      // consume the rest of the request body
      try
      { InputStream in=request.getInputStream();
        while (in.read()!=-1);
      }
      catch(Exception e) {e.printStackTrace();}
      new HtmlErrMsg(request,ud.lang(),msg,"upload.jsp",response);
      return null;
    }
    
    return parser;
  }
	// ================================================================================================
	/**
	 * main method called by client/servlet-container
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
		String msg="";
    MultipartRequest  parser = null;
    int maxUploadSize;
		debug("UploadICCServlet::doPost()");
		
		debug("checking Http-Session...");
		HttpSession httpSession=request.getSession();
		if (httpSession==null)
    {
      msg=getMsg("","invalidSession");
      new HtmlErrMsg(request,"",msg,"",response);
      return; 
    }
		debug("Userdata aus Session "+httpSession.getId()+" holen...");
		Userdata ud=(Userdata) httpSession.getAttribute("Userdata");
		if (ud==null)	{ // lost data ....
      msg=getMsg("","invalidSession");
      new HtmlErrMsg(request,"",msg,"index.jsp",response);
      return;
    }
		
		// The user's limit is given in megabytes, so a value of 5 allows 5 × 1,048,576 = 5,242,880
		// bytes; zero or a negative value falls back to MAX_READ_BYTES, which is 1,073,741,824
		// bytes.
		if ( ud.getMaxUploadSize()>0 )
  		maxUploadSize = ud.getMaxUploadSize()*ONE_MB;
  	else
  		maxUploadSize = MAX_READ_BYTES;
  	
		debug("Connection to ANserver holen...");
		// Unlike the other servlets, the connection is taken from the user's current topic rather
		// than from the session's ANclients object.
		ANclient srvConn=getServerConnection(ud);
		if ( srvConn==null || !srvConn.isConnected() ) { // lost connection ....
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg=getMsg(ud.lang(),"invalidSession");
			debug("...isConnected=FALSE "+msg);
			// On a lost connection the user is marked as logged out and redirected to the account
			// manager instead of getting a text reply.
			redirect("","../dradanix",response); // back to account-manager ...
      return;
  	}

		ServletContext sc=httpSession.getServletContext();
		String destDir=sc.getRealPath("");
		Locale locale=(Locale)httpSession.getAttribute("myLocale");
		
		// Uploaded files are written into the application's temporary directory from ANbase.
		destDir=ANbase.getTempDir();
		debug("doPost, activating MultipartRequest-Parser...");
		parser=activateParser(ud,request, response, destDir, maxUploadSize);
		// A null parser means activateParser has already sent an error page, so nothing more may
		// be written to the response.
		if (parser==null) return;
		debug("doPost, MultipartRequest-Parser activated!");
		
		String lastProfile = parser.getURLParameter("lastProfile");
		// The last profile is saved only when the parameter is non-empty and both the session data
		// and the user database exist; it is saved before the files are processed, so it stays
		// stored even if a file upload fails.
		if ( lastProfile!=null && lastProfile.length()>0 ) {
			SessionData sd = ud.sd();
			if ( sd!=null ) {
				UserDatabase udb = sd.udb();
				if ( udb!=null )
					udb.setLastICCProfile(lastProfile);
			}
		}
		
		// all files uploaded and stored on the server now and we have filenames in parser-object...
		debug("Uploading ICC profile...");
		// At this point all files are already stored by the parser; uploadFile renames, registers
		// and distributes them.
		String errorStr=uploadFile(ud,srvConn,parser);
		debug("upload of ICC profile completed");
		if ( errorStr!=null && errorStr.length()>0 ) 
			debug("error with ICC profile: "+errorStr);
		// The error text goes back as plain UTF-8 text; an empty reply means every file was
		// accepted.
		sendResult(response, errorStr);
  }	// end of doPost()
	// ===================================================================================================
	
}	// end of class
