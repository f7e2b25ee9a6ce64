package lists;

import base.ANbase;
import base.ANlogger;

import tree.ANtree;

/**
 * This class is for getting the list of all tree folders. It will return the
 * list in a vector format (vector of ANtree).
 *
 */
public class ANtreeFolderList
    extends ANtopicList {

  private static final String sectionN = "ANtreeFolderList";

  private void debug(String msg) {
    ANlogger.debug("ANtreeFolderList: " + msg);
  }

  // <editor-fold defaultstate="collapsed" desc=" constructors ">

  public ANtreeFolderList() {
    // A tree-folder list changes how names are shown and sorted in the parent.
    super(ANbase.TREEFOLDER_TOPIC, null);
  }
  // </editor-fold>

  // strings

  /** returns the header string of a list of tree folders */
  @Override
  protected String getHeaderString() {
    // An empty language is passed, so the lookup uses whatever LanguageBundle does for "".
    return getMsg("", "dradanix.treefolderlist");
  }

  /**********
    *  search
    **********/
   /**
    * returns the tree object specified through given name,
    * returns null if the list hasn't got an object with that treeid
    */
   public ANtree search(String treeid) {
     // Elements are cast to ANtree. Only ANtree objects may be stored in this list.
     ANtree tree = null;
     String id = null;

     for (int i = 0; i < size(); i++) {
       tree = (ANtree) get(i);
       // Matches on getDesc(), ignoring case. treeid must not be null.
       id = tree.getDesc();

       debug("search, (actual tree).ID=" + id + ", searchFortreeid=" + treeid);
       if (treeid.equalsIgnoreCase(id)) {
         return tree;
       }
     }
     return null;
   }
   
}
