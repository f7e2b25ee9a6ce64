/*
 * Finds customer manual subdirectories under a base directory, copies their files into the
 * application root, and keeps a sorted list of ANmanualObject entries built from them. The
 * constructor records which subdirectories named in ANmanualObject.dirs exist. syncManuals copies
 * changed files and builds the list when needed. getManuals, hasManuals and searchId then read
 * that shared list field and give null or 0 until it is set. An index into srcdirs and dstdirs is
 * the same index into ANmanualObject.dirs, and getListOfManuals also uses it as the manual mode.
 */
package help;

import base.ANlogger;
import base.DirAcces;
import base.Directory;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ANmanual
{	
	private static final String sectionN		= "ANmanual";
	
	public static final int MODE_ALL			= -1;
	public static final int MODE_COMMON			= 0;
	public static final int MODE_PRODUCTION		= 1;
	public static final int MODE_PREPRINT		= 2;
	public static final int MODE_WORKFLOW		= 3;
	
	// default base directory of the manuals:
	private static final String BASEPATH		= "/customer" + File.separator + "webcheck";
	private static final String DEFAULT_PATH	= BASEPATH + File.separator + "customer-manuals";
	
	private boolean javaScripEnabled			= false;
	
	private String applicationRootDir 			= "";
	
	/**
	 * A slot stays null when its subdirectory does not exist under the base directory, and every
	 * loop below skips null slots.
	 */
	private Directory[] srcdirs 				= new Directory[ANmanualObject.dirs.length];
	/**
	 * Filled only by syncManuals, and only for slots whose source directory listed files.
	 */
	private Directory[] dstdirs 				= new Directory[ANmanualObject.dirs.length];

	/**
	 * Holds the result of the last getListOfManuals call and is null until that has run; if it was
	 * last called with a single mode, it holds only that mode's manuals.
	 */
	private ArrayList list						= null;
	
	
	private void debug(String msg)
	{
		ANlogger.debug("ANmanual: "+msg);  
	}

	private void error(String errorMsg)
	{
		ANlogger.error("ANmanual: "+errorMsg);
	}

	private String getMsg(String lang, String sectionN, String msgID)
	{
		return LanguageBundle.getMsg(lang, sectionN, msgID);
	}

	private String getMsg(String lang, String msgID)
	{
		return getMsg(lang, sectionN, msgID);
	}

	public ANmanual(String baseDir, String applicationRootDir, boolean javaScriptEnabled)
	{
		String bdir = DEFAULT_PATH;
		
		// A null or empty baseDir falls back to DEFAULT_PATH.
		if ( baseDir != null && ! baseDir.equals("") )
			bdir = baseDir;				
		
		for (int i=0; i<ANmanualObject.dirs.length; i++)
			if ( base.DirAcces.dirExists( bdir + File.separator + ANmanualObject.dirs[i] ) == true ) {
				srcdirs[i]	= new Directory ( bdir, ANmanualObject.dirs[i] );
			}
		
		this.applicationRootDir			= applicationRootDir;
		this.javaScripEnabled			= javaScriptEnabled;
	}
	
	//sort items by number
	static final Comparator cmpByNum = new Comparator() {
		public int compare( Object o1, Object o2 )
		{
			ANmanualObject po1 = (ANmanualObject) o1;
			ANmanualObject po2 = (ANmanualObject) o2;
 
			int num1 = po1.getNum();
			int num2 = po2.getNum();

			// Negative numbers sort after all non-negative ones, so the numbers 3, -1 and 1 come
			// out as 1, 3, -1.
			if ( num1 < 0 ) return ( 1);
			if ( num2 < 0 ) return (-1);
			return ( num1 - num2 );
		}
	};
	
	private String checkForFile(Directory dir, String file)
	{
		return base.ANbase.checkForPDForHTML(dir.getFullname(),file);
	}
	
	/**
	 * Besides the cases noted below, a null destDir, a missing source file or an interrupted wait
	 * return false; an interrupted wait leaves exit at -1.
	 */
	public boolean copyFile(String srcfname, String destDir)
	{
		if ( destDir == null )
			return false;
		
		if ( ! DirAcces.fileExists( srcfname ) ) {
			debug("    copyFile, srcfname="+srcfname+" existiert nicht!!");
        	return false;
        }

	    debug("    copyFile, srcfname="+srcfname+" to "+destDir);
		
	    try {
	    	String basename		= DirAcces.excludePath( srcfname );
	    	String dstfname		= DirAcces.includePath( destDir, basename);
	    	String cmd			= "cp "+srcfname+" "+destDir;
		    debug("    copyFile, cmd= "+cmd);
		    // The argument array is passed without a shell, so spaces in paths stay inside one
		    // argument.
		    Process cp = Runtime.getRuntime().exec( new String[] { "cp", srcfname, destDir } );
		    // wartet, bis cp fertig ist
		    int exit = -1;
		    try { exit = cp.waitFor(); } 
		    catch ( InterruptedException ie) { }
		    cp.getOutputStream().close();
		    cp.getInputStream().close();
		    cp.getErrorStream().close();
		    if ( exit != 0 )
		    	return false;
		    
		    debug("    copyFile, chMod 666");
			// An IOException from exec or chMod, or a failed cp, makes this return false.
			DirAcces.chMod( dstfname,"666");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	    
	    return true;
	}
	
	/**
	 * Copies each named file from src to dst when dst lacks it, holds an older copy or holds one
	 * of a different size; returns true if at least one copy succeeded.
	 */
	private boolean copyAllFiles(Directory src, Directory dst, String[] files)
	{
		boolean copied = false;
		
		debug("    copyAllFiles, copying "+files.length+" files...");
		for (int i=0; i<files.length; i++) {
			String fileInCust	= checkForFile(src, files[i]);
			String fileInRoot = checkForFile(dst, files[i]);
			
			// An empty name from checkForFile for dst makes the copy unconditional, so isNewer and
			// sizesDiffer are only reached when dst already has the file.
			if (    fileInRoot.equals("") 
					|| DirAcces.isNewer(fileInCust, fileInRoot) 
					|| DirAcces.sizesDiffer(fileInCust, fileInRoot) ) {
				// The |= operator does not short-circuit, so copyFile still runs for each later
				// file after an earlier success.
				copied |= copyFile(fileInCust, dst.getFullname());
			}			
		}
		debug("    ... done [copyAllFiles]");
		return copied;
	}
	
	/* ************************************************************************* */
	
	public void syncManuals()
	{
		// Mirrors every existing source subdirectory into
		// applicationRootDir/customer-manuals/<subdir>, then rebuilds the list with MODE_ALL when
		// a file was copied or the list was never built.
		boolean copied = false;
		debug("syncManuals start...");
		for (int i=0; i<ANmanualObject.dirs.length; i++) {
			if ( srcdirs[i] != null ) {
				debug("syncManuals srcPath= "+ srcdirs[i].getFullname());
				
				String[] files = srcdirs[i].getFileList();
				if ( files != null ) {
					dstdirs[i]	= new Directory(applicationRootDir, "customer-manuals" + File.separator + ANmanualObject.dirs[i]);
					debug("syncManuals dstPath= "+dstdirs[i].getFullname());

					// copyAllFiles stands before the || operator so that it runs for every
					// directory, even after an earlier directory has already copied something.
					copied = copyAllFiles(srcdirs[i],dstdirs[i],files) || copied;
				} else {
					debug("syncManuals: no files!");
				}
			} else {
				debug("syncManuals srcPath=null (unused)");
			}
		}

		if ( copied || list == null ) 
			list = getListOfManuals(MODE_ALL);
		debug("...done [syncManuals].");
	}
	
	/**
	 * Accepts modes from MODE_ALL up to dirs.length-1. It builds entries from each matching source
	 * directory, skipping empty names and objects without a display name, sorts them with cmpByNum
	 * and returns null when nothing remains.
	 */
	public ArrayList getListOfManuals(int mode)
	{
		if ( mode < MODE_ALL || mode >= ANmanualObject.dirs.length) 
			return null;
		
		// This assigns the field rather than a local, so later getManuals and searchId calls see
		// this mode's result; the field keeps the empty list even when null is returned.
		list = new ArrayList();

		for (int md=0; md<ANmanualObject.dirs.length; md++) {
			if ( ! (   mode == MODE_ALL || md == mode )	|| srcdirs[md] == null ) 
				continue;

			String[] files = srcdirs[md].getFileList();
			if ( files != null ) {
				for (int i=0; i<files.length; i++) {
					if ( files[i] == null || files[i].equals("") ) continue;
				
					ANmanualObject obj = new ANmanualObject(files[i], md);
					if ( obj != null ) {
						if ( obj.getDisplayName() == null )
							continue;
						list.add( obj );
					}
				}
			} 
		}
		
		Collections.sort(list, cmpByNum);

		if ( list.size() <= 0 )
			return null;
		
		return list;
	}

	/**
	 * Returns copies of cached entries in lang, or null when none match. A specific mode other
	 * than MODE_COMMON also brings in common manuals: with MODE_PREPRINT, entries of mode 0 or 2
	 * are returned and entries of mode 1 are not.
	 */
	public ArrayList getManuals(int mode, String lang)
	{
		if ( list == null ) 
			return null;

		ArrayList l = new ArrayList();
		
		for (int i=0; i<list.size(); i++) {
			ANmanualObject obj = (ANmanualObject) list.get(i);
			if ( obj != null ) {
				if ( mode != MODE_COMMON && mode != MODE_ALL && obj.getMode() == MODE_COMMON && obj.getLang().equals(lang) ) {
					ANmanualObject cpy = obj.copy();
					l.add(cpy);
				}
				else if ( (mode == MODE_ALL || obj.getMode() == mode) && obj.getLang().equals(lang) ) {
						ANmanualObject cpy = obj.copy();
						l.add(cpy);
					}
			}
		}

		if ( l.size() > 0 )
			return l;
		return null;
	}
	
	public int hasManuals(String lang)
	{
		if ( list == null || list.size() <= 0 ) 
			return 0;

		// Counts all manuals in lang, so 0 covers both an unbuilt list and no match.
		ArrayList mans = getManuals(MODE_ALL, lang);
		if ( mans == null )
			return 0;
		else
			return mans.size();
	}
	
	/**
	 * Returns the first entry whose id matches manualId ignoring case, or null.
	 */
	public ANmanualObject searchId(String manualId)
	{
		if ( list == null ) 
			return null;
		
		for (int i=0; i<list.size(); i++) {
			ANmanualObject obj = (ANmanualObject) list.get(i);
			if ( obj.getId().equalsIgnoreCase(manualId) )
				return obj;
		}
		return null;
	}

	public void dumpList()
	{
		debug("dumpList:");
		
		if ( list == null ) 
			return;
		
		for (int i=0; i<list.size(); i++) {
			ANmanualObject obj = (ANmanualObject) list.get(i);

			debug("  "+obj);
		}
		debug("...done [dumpList]");
	}

}
