/*
 * Keeps a navigation tree of folder nodes for one topic, builds it up path by path, and renders it
 * as HTML. The constructor creates a root folder object, registers a page pool for it when none
 * exists, and derives the tree ID. createNodes then walks a slash-separated description, reusing
 * or adding one child per path part, and re-sorts the whole tree afterwards. activate,
 * activateNextNode and activateNode move the current display level and refresh and sort
 * levelNodes, which toHtmlForActualLevel reads, while toHtmlAsTree renders every level as nested
 * lists. hasRemoved, hasNew, differs and sync compare this tree with a newly built one, match
 * nodes by their folder object name, and differs also copies the expanded state across; copyRoot
 * rebuilds an empty tree from the inherited getters and uses super.getDesc(), which bypasses the
 * override here that returns the tree ID.
 */
package tree;

import dradanix.ANpagePool;

import base.ANbase;
import base.ANlogger;
import base.ANpools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANtopicObject;
import objects.ANtreeFolderObject;

/** ein Baum
 *  aufbewahrung der Seiten
 *  Verwaltung der Navigationsfolder
 */
public class ANtree extends ANtopicObject {
  /** Sectionsname */
  private static final String sectionN = "ANtree";
  //
  int nodeNum;                                       // Anzahl der Knoten
  /**
   * After construction the root always holds a folder object; find, getNotFound, differ and the
   * comparators cast each node's user object to the topic or folder type.
   */
  TreeNode root;                                     // Wurzel
  String id;                                         // Wurzel-ID
  TreeNode actualNode;                               // Knoten der aktuellen Anzeigeebene
  /**
   * Holds the children of actualNode; activate, activateNextNode and activateNode re-read and sort
   * it, and it stays null until one of them runs, so toHtmlForActualLevel outputs nothing before
   * that.
   */
  ArrayList levelNodes;
  /**
   * 0 sorts A to Z and 1 sorts Z to A; any other value falls back to A to Z in sort(ArrayList).
   */
  private int sort = 0;                              // Sortierungsmethode
  //
  String sessionID  = null;
  String userID     = null;
  //
  boolean withSeparateSubTreeRQs = true;
  /**
   * Only createNodes reads this, to decide whether newly added nodes start expanded or collapsed;
   * nodes that already exist keep their state.
   */
  boolean startWithAllExpanded   = false;
  // =============================================================================================
  public ANtree(String sessionID, String userID,
                String serverName, String topicname, String topicdesc, int property,
                String cc, String bcc, String multiuser, boolean booklets, String companyName,
                int displayMode, boolean withSeparateSubTreeRQs)
  { super(serverName,topicname,topicdesc,property,cc,bcc,booklets,companyName,
          true);
    // -1 means the node count is not set yet; it changes only through setNodeNum, and differs
    // compares it with the other tree's count.
    nodeNum  = -1;
    id       = "";
    root     = null;
    actualNode = null;
    levelNodes = null;
    super.setMultiuserMailAdr(multiuser);
    this.sessionID  = sessionID;
    this.userID     = userID;
    this.withSeparateSubTreeRQs = withSeparateSubTreeRQs;
    String  poolID;
    String  desc, cuttedtopicname;
    ANpagePool datapool = null;
    desc = ""; cuttedtopicname = "";
    // Example for the false branch, with topicdesc "Sales/North" and topicname "Docs/Sales/North":
    // the two description parts cut two segments from the name, so the base path and the root
    // description are both "Docs".
    if ( withSeparateSubTreeRQs )
    { debug("Konstruktor, withSeparateSubTreeRQs=true");
      desc            = topicdesc;
      cuttedtopicname = topicname;
    }
    else
    { debug("Konstruktor, withSeparateSubTreeRQs=false");
      desc            = getRootId(topicdesc,topicname,"");
      cuttedtopicname = getTreeBasepath(topicdesc,topicname);
    }
    ANtreeFolderObject obj;
    debug("Konstruktor, ->new  ANtreeFolderObject (name="+cuttedtopicname+", "+
                    " desc="+desc+")");
    obj = new ANtreeFolderObject(serverName, cuttedtopicname, desc,property,
                                 cc, bcc, multiuser, booklets, companyName, true);
    // Any mode other than the PDF viewer or SOLBEVIO becomes the web check viewer, so the root
    // never keeps an unknown mode.
    if ( displayMode==SP_PDFVIEWER )
    { obj.setDisplayMode(SP_PDFVIEWER);
    }
    else
    if ( displayMode==SP_SOLBEVIO )
    { obj.setDisplayMode(SP_SOLBEVIO);
    }
    else
    { obj.setDisplayMode(SP_WEBCHECKVIEWER);
    }
    // The pool ID depends on session, user, server, the possibly cut name and the tree-folder
    // type, and it is set on the folder object before the root node wraps it.
    poolID = ANpagePool.getPagePoolID(this.sessionID,this.userID,
                                      serverName,cuttedtopicname,
                                      ANbase.TREEFOLDER_TOPIC);
    debug("Konstruktor, -> poolID="+poolID);
    obj.setPoolID(poolID);
    // A pool is created and registered only when ANpools has none under this ID, so an existing
    // pool is left in place and not replaced.
    if ( ANpools.search(poolID)==null )
    { datapool = new ANpagePool(sessionID,poolID,ANpools.getName());
      ANpools.register(datapool);
    }
    root    = new TreeNode(obj);
    // The ID is not the root folder's name: with separate requests it is "topicdesc:server",
    // otherwise the last base-path segment plus ":server", for example "Docs:srv" for the example
    // above with server "srv".
    if ( withSeparateSubTreeRQs )
    { id      = getRootId(topicdesc,serverName);
    }
    else
    { id      = getRootId(topicdesc,topicname,serverName);
    }
  } // ANtree(object)
  // ---------------------------------------------------------------------------------------------
  public void setNodeNum(int n)
  { nodeNum = n;
  }
  // ---------------------------------------------------------------------------------------------
  public int getNodeNum()
  { return(nodeNum);
  }
  // ---------------------------------------------------------------------------------------------
  public ANtree copyRoot(int displayMode)
  { return(new ANtree(this.sessionID,this.userID,
                      super.getServerName(),super.getName(),super.getDesc(),super.getProperty(),
                      super.getCC(),super.getBCC(),super.getMultiuserMailAdr(),super.getBooklets(),
                      super.getCompanyName(),
                      displayMode,
                      withSeparateSubTreeRQs));
  } // copyRoot
  // =============================================================================================
  private static void debug(String msg)
  {
    // Every log line from this class carries the "ANtree: " prefix.
    ANlogger.debug(sectionN+": "+msg);
  }
  // ---------------------------------------------------------------------------------------------
  private static void error(String msg)
  {
    ANlogger.error(sectionN+": "+msg);
  }
  // ---------------------------------------------------------------------------------------------
  /** Text fuer die Ausgabe in HTML (Inhalt und Attribute) maskieren */
  private static String escapeHtml(String s)
  { if ( s==null ) return(null);
    // Replaces the five characters that could end an attribute value or open markup, so Tom &
    // "Jerry" becomes Tom &amp; &quot;Jerry&quot;; a null input is returned as null.
    StringBuilder sb = new StringBuilder(s.length());
    for(int i=0;i<s.length();i++)
    { char c = s.charAt(i);
      switch(c)
      { case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return(sb.toString());
  }
  // =============================================================================================
  private TreeNode findChild(TreeNode actual, String topicname)
  { TreeNode travel;
    // Looks only at direct children and compares the folder object's full name, not the
    // description that is shown; createNodes passes the cut topic name, a path prefix such as
    // "Docs/Sales", so the match is on that prefix.
    if ( actual==null ) return(null);
    for(int i=0;i<actual.getChildCount();i++)
    { travel=actual.getChildAt(i);
      if ( travel!=null )
      { ANtopicObject obj = (ANtopicObject)travel.getUserObject();
        if ( obj!=null )
        { if ( obj.getName()!=null )
          { if ( obj.getName().equals(topicname))
            { return(travel);
            }
          }
        }
      }
    }
    // Also reached when actual has no children; children whose node, object or name is null are
    // skipped and never match.
    return(null); // Nicht gefunden
  } // findChild
  // ---------------------------------------------------------------------------------------------
  /** Suche nach Knoten mit dieser ID
   * @param TreeNode curr aktueller Knoten
   * @param String id Suchargument
   *@return TreeNode
   */
  private TreeNode find(TreeNode curr, String id)
  { TreeNode            c;
    ANtopicObject currobj;
    if ( curr==null )
    { debug("find, curr=null");
      return(null);
    }
    // Depth-first: a node is checked before its children, and the first hit in child order is
    // returned, so a duplicate name deeper or later in the tree is never reached.
    currobj = (ANtopicObject)curr.getUserObject();
    if ( currobj.getName() != null )
    { if ( currobj.getName().equals(id) )
      { return(curr);
      }
    }
    c = null;
    for(int i=0;i<curr.getChildCount();i++)
    { c = find(curr.getChildAt(i),id);
      if ( c != null )
      { debug("...found!");
        return(c);
      }
    }
    return(null);
  } // find
  // ---------------------------------------------------------------------------------------------
  /** Suche in einem Baum nach einer ID
   *@param String id
   */
  public TreeNode findNode(String id)
  { if ( root==null ) return(null);
    // The search starts at the root itself, so the root's own name can also match.
    debug("findNode, searching for node w/ id="+id);
    return(find(root,id));
  } // findNode
  // ---------------------------------------------------------------------------------------------
  private String SplittedToString(String s[])
  { String str;
    // Used only for the debug output in createNodes; each part is bracketed so empty parts stay
    // visible, for example "/a" gives "[] [a] ".
    str = "";
    for(int i=0;i<s.length;i++)
    { str += "["+s[i]+"] ";
    }
    return str;
  }
  // ---------------------------------------------------------------------------------------------
  private static String cutNameFromTail(String topicname,int cutCount)
  { 
    // Drops the last segment cutCount times; once no slash is left the name becomes empty and
    // stays empty. For example, "Docs/Sales/North" cut 2 times gives "Docs" and cut 4 times gives
    // "", and a cutCount of 0 returns the input unchanged.
    String name = topicname;
    for(int i=0;i<cutCount;i++)
    { if ( name.lastIndexOf("/") > -1 )
      { name = name.substring(0,name.lastIndexOf("/"));
      }
      else
      { name = "";
      }      
    }
    return( name );
  }
  // ---------------------------------------------------------------------------------------------
  public static String getRootId(String rootname, String topicserver)
  { if (topicserver!=null && 
        !topicserver.equals("") &&
        rootname.lastIndexOf(":"+topicserver) < 0 )
    { return(rootname+":"+topicserver);
    }
    else                                         
    { return(rootname);
    }
  } // getRootId
  // ---------------------------------------------------------------------------------------------
  public static String getRootId(String topicdesc,
                                 String topicname, String topicserver)
  { String path[];
    int    cutCount;
    String name,cuttedtopicname;
    // String.split drops trailing empty parts, so "Sales/North/" counts as two parts, while a
    // leading slash adds an empty first part and so one more cut.
    path = topicdesc.split("/");
    cutCount = path.length;
    cuttedtopicname = cutNameFromTail(topicname,cutCount);
    name = cuttedtopicname.substring(cuttedtopicname.lastIndexOf("/")+1);
    // Keeps the last segment of the base path, or the whole path when it has no slash, and adds
    // ":server" through the two-argument getRootId. That method leaves the name unchanged when the
    // server is null or empty or when ":server" already occurs in it. For example, "Sales/North",
    // "Docs/Sales/North" and "srv" give "Docs:srv".
    return( getRootId(name,topicserver) );
  } // getRootId(3 Parameter)
  // ---------------------------------------------------------------------------------------------
  private static String getTreeBasepath(String topicdesc,String topicname)
  { String path[];
    // Makes the same cut as the three-argument getRootId but keeps the whole remaining path, for
    // example "Docs" in that example; the constructor uses it as the root folder name.
    int  cutCount;
    path = topicdesc.split("/");
    cutCount = path.length;
    return( cutNameFromTail(topicname,cutCount) );
  }
  // ---------------------------------------------------------------------------------------------
  /** Anlegen von Knoten gemäß Pfadangabe
    Wenn Knoten mit gleichem Name auf gleicher Ebene nicht vorhanden, so auch anlegen und einordnen
    Wenn Knoten mit gleichem Name auf gleicher Ebene schon vorhanden, so einordnen
   *@param topicname fully qualified name (name incl. topic server)
   *@param topicdesc fully qualified path of name
  */
  public void createNodes(String topichost,
                          String topicname,String topicdesc,int prop,String cc,String bcc,
                          String multiuser, boolean hasBooklets, String companyName,int displayMode,
                          int edition, int r, int g, int b)
  { String path[];
    TreeNode             travel, c;
    int                  cutCount;
    String               name, cuttedtopicname, poolID;
    ANtreeFolderObject   obj;
    //
    debug("createNodes, topicname="+topicname);
    debug("             topicdesc="+topicdesc);
    // Each description part becomes one tree level under the root; an empty part from a leading or
    // doubled slash creates no level but still counts when the name is cut.
    path = topicdesc.split("/");
    debug("    splitted topicdesc, path="+SplittedToString(path)+".");
    travel = root;
    for(int level=0;level<path.length;level++)
    { name = path[level]; /// Name des Pfadteil
      debug("    name ["+level+"]="+name);
      //
      cutCount = path.length-level-1;
      // The node name at each level is topicname cut by the number of deeper levels. With
      // topicdesc "Sales/North" and topicname "Docs/Sales/North", level 0 gets "Docs/Sales" and
      // level 1 gets the full name, while the parts "Sales" and "North" become the descriptions
      // shown.
      cuttedtopicname = cutNameFromTail(topicname,cutCount);
      //
      if ( name!=null )
      { if ( !name.equals("") )
        { // gesuchte Einträge auf aktueller Ebene
          obj = null;
          debug("    findChild for "+name+" in childs of "+travel+"...");
          // A child with the same name is reused, so repeated calls for paths that share a prefix
          // extend one branch and add no duplicates.
          c = findChild(travel,cuttedtopicname);
          if ( c == null )
          { debug("    no child named "+name+" found, generating new one...");
            debug("    ...using topicname ["+cuttedtopicname+"]...");
            obj = new ANtreeFolderObject(topichost,cuttedtopicname,name,prop,cc,bcc,
                                         multiuser,hasBooklets,companyName,true);
          }
          else
          { debug("    found child "+name+"!");
            obj = (ANtreeFolderObject)c.getUserObject();
          }
          // Display mode and color are applied to reused nodes as well, so the last createNodes
          // call that touches a folder decides both; the edition is set only on the folder for the
          // last path part.
          if ( obj!=null )
          { if ( displayMode==SP_PDFVIEWER )
            { obj.setDisplayMode(SP_PDFVIEWER);
            }
            else
            if ( displayMode==SP_SOLBEVIO )
            { obj.setDisplayMode(SP_SOLBEVIO);
            }
            else
            { obj.setDisplayMode(SP_WEBCHECKVIEWER);
            }
            if ( level==path.length-1 )
            { obj.setEdition(edition);
            }
            obj.setDisplayColor(r,g,b);
          }
          //
          if ( c == null )
          { poolID = ANpagePool.getPagePoolID(this.sessionID,this.userID,
                                              topichost,cuttedtopicname,
                                              ANbase.TREEFOLDER_TOPIC);
            obj.setPoolID(poolID);
            // neuen Eintrag generieren und einordnen
            c = new TreeNode(obj);
            // Ist nur für neue Einträge zu tun, alte Einträge wurden schon beim Anlegen
            // expandiert oder kolabiert
            // vorgabe: Knoten bei Darstellung fertig geschlossen
            if ( startWithAllExpanded )
              c.expand();
            else
              c.collapse();
            debug("    and adding new child node "+name+"...");
            travel.add(c);
          }
          // travel moves to the new or reused node so that the next part is looked up among its
          // children.
          travel = c;
        }
      }
    }
    // Sorting runs once after all levels are added and covers the whole tree, so every level
    // follows the order chosen by sort.
    debug("...done [createNodes].");
    // Baum nach dem Anfügen neu sortieren
    sortTree(root);
  } // createNodes
  // ---------------------------------------------------------------------------------------------
  /** Hat der Baum diese ID
   * @param String id
   * @return boolean
   */
  public boolean hasId(String id)
  { return(this.id.equals(id));
  }
  // ---------------------------------------------------------------------------------------------
  /** Besteht der Baum nur aus Wurzelknoten ?
   * @return boolean
   */
  public boolean withoutChilds()
  { if ( root==null ) return(true);
    // A root without children counts as an empty tree, and so does a missing root.
    return(root.isLeaf());
  }
  // ---------------------------------------------------------------------------------------------
  /** Welches Objekt (Baum/Seite etc.) ist diese Konstruktor-Instanz ?
    @return int
  */
  @Override
  public int     getTopicType()
  { return(ANbase.TREEFOLDER_TOPIC);
  }
  /** Liefere den Serialisierungsstring zum identifizieren
   */
  @Override
  public String  getDesc()
  { return(id);
  }
  // ---------------------------------------------------------------------------------------------
  @Override
  public int getDisplayMode()
  { if ( root!=null )
    { if ( root.getUserObject()!=null )
      { return(((ANtreeFolderObject)root.getUserObject()).getDisplayMode());
      }
    }
    // Without a root or root object the mode is 0; otherwise it is the mode set on the root
    // folder, which the constructor always sets to one of the three viewer modes.
    return(0);
  }
  // ---------------------------------------------------------------------------------------------
  @Override
  public String getBubbleHelp(String lang,int column)
  { if ( root!=null )
    { if ( root.getUserObject()!=null )
      { return(((ANtreeFolderObject)root.getUserObject()).getBubbleHelp(lang,column));
      }
    }
    // Delegates to the root folder object, and returns an empty text when there is none.
    return("");
  }
  // ---------------------------------------------------------------------------------------------
  /** Wie wird diese Instanz dargestellt ?
   * @return String
   */
  @Override
  public String  getDisplayID()
  { if ( id.indexOf(":")<0 ) return(id);       // ohne Server: ID ist nur "name"
    // Only the part before the first colon is shown, so "Docs:srv" gives "Docs"; an ID without a
    // colon is returned whole.
    return(id.substring(0,id.indexOf(":"))); // ID hat die Form "name:server"
  }
  // =============================================================================================
  /** Aktiviere den Baum */
  public void activate()
  { if ( root==null ) return;
    // Resets the display level to the root and drops any earlier selection.
    actualNode = root;
    // relevante Knoten in aktueller Ebenenliste ansteuern
    levelNodes = actualNode.getChilds();
    sort();
  }
  // ---------------------------------------------------------------------------------------------
  /** Aktiviere eine bestimmte Anzeige-Ebene
   */
  public boolean activateNextNode(String id)
  { TreeNode c;
    // Moves down exactly one level: id must be the full name of a direct child of the current
    // node, since findChild compares that way. On failure the current level stays unchanged,
    // although a tree that was never activated is first activated at the root.
    if ( actualNode==null ) activate();
    c = findChild(actualNode,id);
    if ( c==null ) return(false);
    actualNode = c;
    // relevante Knoten in aktueller Ebenenliste ansteuern
    levelNodes = actualNode.getChilds();
    sort();
    return(true);
  } // activateNextNode
  // ---------------------------------------------------------------------------------------------
  /** Aktiviere einen bestimmten Knoten */
  public boolean activateNode(String id)
  { TreeNode c;
    // Searches the whole tree through findNode, so it can jump to any depth; sync uses it to carry
    // a selection into another tree.
    if ( actualNode==null ) activate();
    c = findNode(id);
    if ( c==null ) return(false);
    actualNode = c;
    // relevante Knoten in aktueller Ebenenliste ansteuern
    levelNodes = actualNode.getChilds();
    sort();
    return(true);
  } // activateNode
  // ---------------------------------------------------------------------------------------------
  /** Ist der aktuelle Knoten ein Blatt ? */
  public boolean activeNodeIsLeaf()
  { if ( actualNode!=null )
    { return(actualNode.isLeaf());
    }
    return(false);
  }
  // ---------------------------------------------------------------------------------------------
  /** Liefere aktuelle Anzeigeebene des Baums */
  public ANtopicObject getActualNode()
  { if ( actualNode==null )
    { if ( root==null )
      { return(null);
      }
      else
      { return((ANtopicObject)root.getUserObject());
      }
    }
    else
    { return((ANtopicObject)actualNode.getUserObject());
    }
  } // getActualNode
  // ---------------------------------------------------------------------------------------------
  public TreeNode getRoot()
  { if ( root==null )
    { return(null); }
    else
    { return(root);
    }
  } // getRoot
  // ---------------------------------------------------------------------------------------------
  public TreeNode getActual()
  { if ( actualNode==null )
    { return(getRoot()); }
    else
    { return(actualNode);
    }
  } // getActual
  // ---------------------------------------------------------------------------------------------
  /** Ist der aktive Knoten der bereits der Rootknoten
   */
  public boolean isRootNode()
  { if ( actualNode!=null && root!=null )
      if ( actualNode!=root ) return(false);
    // Also true when nothing has been activated yet or there is no root, because the current level
    // then falls back to the root.
    return(true);
  }
  // ---------------------------------------------------------------------------------------------
  public String getActualLevel()
  { return(getPathID());
  }
  // ---------------------------------------------------------------------------------------------
  /** Liefere den vollqualifizierten Baumpfad des aktuellen Knotens
   * @return String
   */
  public String getPathID()
  { if ( actualNode!=null )
    { if ( actualNode.getUserObject()!=null )
      { debug("getPathID: returned pathID="+
              ((ANtreeFolderObject)actualNode.getUserObject()).getName());
        // Returns the current folder's name, which for nodes from createNodes is a path prefix of
        // the topic name; before activation it is empty.
        return(((ANtreeFolderObject)actualNode.getUserObject()).getName());
      }
    }
    return("");
  } // getPathID
  // ---------------------------------------------------------------------------------------------
  /** Unter genauer Angabe des Trenners Komplettname holen */
  public String getDescPath(String delimiter)
  { String          path,name;
    TreeNode        parent;
    //
    if ( actualNode==null ) return("");
    if ( actualNode.getUserObject()==null ) return("");
    //
    path   = ((ANtreeFolderObject)actualNode.getUserObject()).getDesc();
    parent = actualNode.getParent();
    while(parent!=null)
    { if ( parent.getUserObject()!=null )
      { name = ((ANtreeFolderObject)parent.getUserObject()).getDesc();
        if ( path.equals("") )
        { path = name; }
        else
        { path = name+delimiter+path; }
      }
      parent = parent.getParent();
    }
    return(path);
  } // getDescPath(1-Parameter)
  // ---------------------------------------------------------------------------------------------
  /** Komplettname holen (mit Default-Trenner ' - ') */
  public String getDescPath()
  { return(getDescPath(" - "));
  } // getDescPath(0-Parameter)
  // ---------------------------------------------------------------------------------------------
  /** Hinzugefügte oder entfernte Nodes feststellen */
  private ArrayList getNotFound(TreeNode node,ANtree newtree,ArrayList list)
  { ANtreeFolderObject obj;
    String               id;
    TreeNode               n;
    // Recurses through getFirstChild and nextSibling, so starting at the root it reaches every
    // node; children are handled before the node itself.
    if ( node == null ) return(list);
    if ( node.getFirstChild()!=null )
    { list = getNotFound(node.getFirstChild(),newtree,list);
    }
    if ( node.nextSibling()!=null )
    { list = getNotFound(node.nextSibling(),newtree,list);
    }
    obj = (ANtreeFolderObject)node.getUserObject();
    if ( obj!=null )
    { id = obj.getName();
      // Knoten finden
      n = newtree.findNode(id);
      // A node's object is collected when no node with the same name exists anywhere in the other
      // tree; where that node sits in the other tree is not compared.
      if ( n==null )
      { list.add(obj);
      }
    }
    return(list);
  } // getNotFound
  // ---------------------------------------------------------------------------------------------
  public boolean hasRemoved(ANtree newtree)
  { ArrayList list = new ArrayList();
    // Checks this tree's nodes against newtree: the result is true when at least one name has been
    // dropped.
    list = getNotFound(root,newtree,list);
    return(list.size()>0);
  }
  // ---------------------------------------------------------------------------------------------
  public boolean hasNew(ANtree newtree)
  { ArrayList list = new ArrayList();
    // Walks in the other direction: the result is true when newtree has a name that this tree
    // lacks.
    list = getNotFound(newtree.getRoot(),this,list);
    return(list.size()>0);
  }
  // ---------------------------------------------------------------------------------------------
  private static boolean compareProp(ANtreeFolderObject curobj,
                                      ANtreeFolderObject newobj)
  { // verglichen werden die Darstellungsdaten
    // Only the display color counts, so changes to display mode, edition or description are not
    // reported here; Objects.equals makes two null colors compare equal.
    if ( !java.util.Objects.equals(curobj.getDisplayColor(),newobj.getDisplayColor()) )
      return(false);
    return(true); 
  }
  // ---------------------------------------------------------------------------------------------
  /** Unterschiede feststellen */
  private boolean differ(TreeNode node,ANtree newtree,boolean diff)
  { ANtreeFolderObject curobj, newobj;
    String               id;
    TreeNode               n;
    // Uses the same traversal as getNotFound; once diff is true it stays true, but the walk still
    // visits every node so that the expand state below is copied for all of them.
    if ( node == null ) return(diff);
    if ( node.getFirstChild()!=null )
    { diff = differ(node.getFirstChild(),newtree,diff);
    }
    if ( node.nextSibling()!=null )
    { diff = differ(node.nextSibling(),newtree,diff);
    }
    curobj = (ANtreeFolderObject)node.getUserObject();
    if ( curobj!=null )
    { id = curobj.getName();
      // Knoten finden
      n = newtree.findNode(id);
      if ( n!=null )
      { newobj = (ANtreeFolderObject)n.getUserObject();
        diff = diff||!compareProp(curobj,newobj);
        // Side effect: the matching node in newtree takes this node's expanded or collapsed state,
        // so the new tree keeps this tree's open folders.
        if ( node.getExpanded() )
        { n.expand(); }
        else
        { n.collapse(); }
      }
      else
      { diff = (true);
      }
    }
    return(diff);
  } // differ
  // ---------------------------------------------------------------------------------------------
  public boolean differs(ANtree newtree)
  { boolean diff=false;
    // The counts differ only when setNodeNum gave the two trees different values; differ adds
    // dropped names and color changes, and nodes present only in newtree are caught only through
    // the count or through hasNew.
    if ( getNodeNum()!=newtree.getNodeNum() )
      diff = true;
    diff = differ(root,newtree,diff);
    return(diff);
  }
  // ---------------------------------------------------------------------------------------------
  /** Aktiven Knoten im neuen Baum aktivieren */
  public void sync(ANtree newtree)
  { String id;
    // Nothing is carried over when no level or only the root is active; newtree then keeps its own
    // current level.
    if ( actualNode == null || actualNode == root ) return;
    // Knoteninhalt zur ID
    id = ((ANtreeFolderObject)actualNode.getUserObject()).getName();
    // The result is ignored: if the name is gone from newtree, its level stays as it was, or at
    // its root if it had never been activated.
    if ( !newtree.activateNode(id) )
     ;
  }
  // =============================================================================================
  static final Comparator cmpByNameAZ = new Comparator()
  { public int compare(Object o1, Object o2)
    { TreeNode             to1,to2;
      // Both comparators order TreeNode objects by the lower-cased description of their folder
      // object, so every node in a sorted list must carry a folder object with a non-null
      // description.
      ANtreeFolderObject   po1,po2;
      String               n1, n2;
      to1 = (TreeNode)o1;
      po1 = (ANtreeFolderObject)to1.getUserObject();
      to2 = (TreeNode)o2;
      po2 = (ANtreeFolderObject)to2.getUserObject();
      n1 = po1.getDesc().toLowerCase();                // "getDesc" liefert zu sortierenden Inhalt
      n2 = po2.getDesc().toLowerCase();
      if (n1.equals(n2))
        return (0);
      int len1 = n1.length();
      int len2 = n2.length();
      int n = Math.min(len1, len2);
      // Returns the difference of the first unequal chars, so "abc" against "abd" gives -1; when
      // one string is a prefix of the other the shorter one sorts first, so "ab" against "abc"
      // gives -1. Plain char values are compared, so "é" sorts after "z".
      for (int i = 0; i < n; i++)
      { char c1 = n1.charAt(i);
        char c2 = n2.charAt(i);
        if (c1 != c2)
        { return c1 - c2;
        }
      }
      return len1 - len2;
    }
  };
  // ---------------------------------------------------------------------------------------------
  static final Comparator cmpByNameZA = new Comparator()
  { public int compare(Object o1, Object o2)
    { TreeNode             to1,to2;
      ANtreeFolderObject   po1,po2;
      String               n1, n2;
      to1 = (TreeNode)o1;
      po1 = (ANtreeFolderObject)to1.getUserObject();
      to2 = (TreeNode)o2;
      po2 = (ANtreeFolderObject)to2.getUserObject();
      // Works like cmpByNameAZ with the operands swapped, giving the order "abd", "abc", "ab".
      n1 = po1.getDesc().toLowerCase();
      n2 = po2.getDesc().toLowerCase();
      if (n1.equals(n2))
        return (0);
      int len1 = n1.length();
      int len2 = n2.length();
      int n = Math.min(len1, len2);
      for (int i = 0; i < n; i++)
      { char c1 = n1.charAt(i);
        char c2 = n2.charAt(i);
        if (c1 != c2)
        { return c2 - c1;
        }
      }
      return len2 - len1;
    }
  };
  // ---------------------------------------------------------------------------------------------
  public void sort(ArrayList levelNodes)
  { if ( levelNodes==null ) return;
    // Sorts the given list in place with Collections.sort, which is stable, so folders with equal
    // lower-cased descriptions keep their order of insertion.
    Comparator cmp = cmpByNameAZ;
    switch(sort)
    { case 0: cmp = cmpByNameAZ; break;
      case 1: cmp = cmpByNameZA; break;
    }
    if (cmp != null)
      Collections.sort(levelNodes,cmp);
  } // sort(1-Parameter)
  // ---------------------------------------------------------------------------------------------
  public void sort()
  { sort(levelNodes);
  }
  // ---------------------------------------------------------------------------------------------
  public void setSortBy(int sort)
  { this.sort = sort;
    // Re-sorts only the current level; other levels take the new order the next time they are
    // activated or when createNodes re-sorts the tree.
    sort();
  }
  // ---------------------------------------------------------------------------------------------
  public int getSortBy()
  { return sort;
  }
  // ---------------------------------------------------------------------------------------------
  private void sortTree(TreeNode node)
  { if ( node==null ) return;
    // Sorts this node's children, then recurses into the first child and the next sibling, which
    // together reach the whole subtree and the siblings that follow.
    sort(node.getChilds());
    if ( node.getFirstChild()!=null )
    { sortTree(node.getFirstChild());
    }
    if ( node.nextSibling()!=null )
    { sortTree(node.nextSibling());
    }
  } // sortTree
  // ============================================================================================
  private String emitColumnSortSwitch(boolean sel, String name, String id)
  { String s = "";
    // A selected column gets its own CSS class and an underline; the button's name carries the
    // sort choice in the submitted form and its value is the label shown.
    String classid = "topic-column";
    if (sel)
      classid = "topic-column-selected";
    if (sel)
      s += "<u>";
    s += "<INPUT class=\""+classid+"\"\n";
    s += "       name=\""+id+"\"\n";
    s += "       value=\""+name+"\"\n";
    s += "       type=\"submit\">\n";
    s += "</INPUT>\n";
    if (sel)
      s += "</u>";
    return(s);
  } // emitColumnSortSwitch
  // --------------------------------------------------------------------------------------------------------
  private String emitPageTableHead(String lang,
                                   boolean nodeTypeColumn, boolean uploadColumn)
  { String       s;
    boolean      sel;
    //
    s = "";
    sel = false;
    s += "<THEAD>\n";
    s += "<TR>\n";
    s += "<TD class=\"topic-header\">";
    s += " ";
    s += "</TD>";
    //
    // Titelüberschrift
    sel = (getSortBy()==0 ||
           getSortBy()==1);
    // The name column counts as selected for sort values 0 and 1, the two orders sort handles. The
    // empty first header cell lines up with the display-mode cell of each row from getNodeColumns.
    s += "<TD class=\"topic-header\" align=\"center\" >";
    s += emitColumnSortSwitch(sel,getMsg(lang,"html.subfolder"),"sortByName");
    s += "</TD>";
    //
    if (uploadColumn)
    { s += "<TD class=\"topic-header\">";
      s += "&nbsp;";
      s += "</TD>\n";
    }
    s += "</TR>\n";
    s += "</THEAD>\n";
    return( s );
  } // emitPageTableHead
  // ============================================================================================
  /** Html-String einer Zeile in der Tabelle */
  private String getNodeColumns(TreeNode n, String lang,
                                boolean nodeTypeColumn,boolean uploadColumn)
  { ANtreeFolderObject obj;
    String            s;
    //
    obj   = (ANtreeFolderObject)n.getUserObject();
    s  = "";
    s += "<TR class=\"topic-line\">\n";
    // Displaymode
    s += "  <TD align=\"center\" title=\""+obj.getBubbleHelp(lang,SOLBEVIO_COLUMN)+"\">\n";
    // Shows "S" for SOLBEVIO and "V" for the web check viewer; the PDF viewer and any other mode
    // leave the cell empty.
    if (obj.getDisplayMode()==SP_SOLBEVIO)
      s += "S";
    else
    if (obj.getDisplayMode()==SP_WEBCHECKVIEWER)
      s += "V";
    s += "  </TD>\n";
    // Inhalt Titel
    s += "  <TD align=\"center\" title=\""+obj.getBubbleHelp(lang,NAME_COLUMN)+"\">\n";
    // A leaf renders its own HTML through toHtml, while a folder with children becomes a submit
    // button that selects it.
    if ( n.isLeaf() )
    { debug("getNodeColumns, isLeaf => selecttreenode:"+obj.getDesc());
      s += obj.toHtml();
    } 
    else
    { debug("getNodeColumns, noLeaf => selecttreenode:"+obj.getDesc());
      String style = "";
      String onMouseEvent = "";
      // The background comes from this tree's status color, not the node's. The button name is
      // "selecttreenode:" plus the node's unique ID, so the submitted form identifies the folder.
      String statusColor = statusColor();
      if (!statusColor.equals(""))
        style = "style=\"background-color:"+statusColor+";\" ";
      s += "  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n";
      s += "         name=\"selecttreenode" + ":"
             +obj.getUniqueID()+"\"\n";
      s += "         value=\""+escapeHtml(obj.getDesc())+"\"\n";
      s += "         type=\"submit\">\n";
      s += "  </INPUT>";
      s += "<br>\n";
    }
    s += "</TD>\n";
    //
    // Letzter Upload (Name)
    if (uploadColumn)
    { s += "  <TD align=\"center\" title=\""+
            obj.getBubbleHelp(lang,UPLOAD_COLUMN)+"\">\n";
      s += obj.getUploadName();
      s += "  </TD>\n";
    }
    // fertig
    s += "</TR>\n";
    return(s);
  } // getNodeColumns
  // --------------------------------------------------------------------------------------------
  private String getHeadingLabel()
  { String s,messid;
    s = "";
    messid = "treefolderlist";
    // Falls back to the "treefolderlist" message only when there is neither a current node nor an
    // ID. Otherwise it uses the escaped description path of the current node, or the escaped tree
    // ID.
    if ( actualNode==null && id==null )
    { s = getMsg("dradanix",messid);
    }
    else
    if ( actualNode != null )
    { s = escapeHtml(getDescPath());
    }
    else
    { s = escapeHtml(id);
    }
    return(s);
  } // getHeadingLabel
  // --------------------------------------------------------------------------------------------
  /** Html-String der aktuellen Anzeigeebene in einem Baum */
  public String toHtmlForActualLevel(String lang)
  { StringBuffer buf;
    TreeNode           n;
    buf = new StringBuffer();
    boolean nodeTypeColumn = true;
    boolean uploadColumn   = true;
    // Outputs nothing until one of the activate methods has set actualNode and levelNodes.
    if ( actualNode!=null && levelNodes!=null )
    { buf.append("<h1>" + getHeadingLabel() + "</h1>");
      buf.append("<dl>");
      // Header-Zeilen für Folderliste 
      buf.append("<TABLE class=\"topic-table\" "+
                  "     border=\"1\" frame=\"box\" rules=\"all\">\n");
      buf.append( emitPageTableHead(lang,nodeTypeColumn,uploadColumn) );
      buf.append("<TBODY>\n");
      // breit über die Liste aller Elemente der aktuellen Ebene
      for(int i=0;i<levelNodes.size();i++)
      { n = (TreeNode)levelNodes.get(i); // Kind des aktuellen Knotens
        if ( n!=null )
          buf.append( getNodeColumns(n,lang,nodeTypeColumn,uploadColumn) );
      }
      buf.append("</TBODY>\n");
      buf.append("</TABLE>\n");
      buf.append("</dl>");
      return(buf.toString());
    }
    return("");
  } // toHtmlForActualLevel
  // --------------------------------------------------------------------------------------------
  /* Html-String der angegebenen Anzeigeliste mit Baum-Struktur */
  private String getHtmlForChilds(ArrayList childs, boolean firstlevel,
                                  boolean clickactionWithJS)
  { StringBuffer      buf;
    TreeNode          n;
    boolean           expanded;
    String            id;
    String            classstr;
    String            idstr;
    String            sel;
    String            nc;
    // Renders one list level as ul and li elements and calls itself for each child that has
    // children, so the nesting follows the tree.
    buf = new StringBuffer();
    expanded = false;
    id = "";
    classstr = "";
    idstr    = "";
    sel      = "";
    nc       = "";
    if ( childs==null ) return("");
    // Only the outermost list gets the "mktree" class and the escaped display ID as its element
    // ID; nested lists carry neither.
    if ( firstlevel )
    { classstr = " class=\"mktree\"";
      idstr    = " id=\""+escapeHtml(getDisplayID())+"\"";
    }
    else
    { classstr = "";
      idstr    = "";
    }
    buf.append("      <ul"+classstr+idstr+">\n");
    // breit über die Liste aller Elemente der angergebenen Ebene
    idstr    = "";
    classstr = "";
    for(int i=0;i<childs.size();i++)
    { n = (TreeNode)childs.get(i); // Kind des angegebenen Knotens
      if ( n!=null )
      { expanded = n.getExpanded();
        ANtreeFolderObject obj = (ANtreeFolderObject)n.getUserObject();
        classstr = "";
        // An open folder is marked "liOpen"; leaves and closed folders get no class.
        if ( n.isLeaf() )
        { classstr = "";
        }
        else
        { if ( expanded ) { classstr = " class=\"liOpen\""; }
                     else { classstr = ""; }
        }
        id  = " id=\""+obj.getUniqueID()+"\"";
        // getActual falls back to the root, which never appears in these child lists, so before
        // activation no item is marked as selected.
        if ( getActual()!=null )
        { if ( getActual() == n )
          { sel = " nodeselected=\"nodeselected\"";
          }
          else
          { sel = "";
          }
        }
        else
        { sel = "";
        }
        // The nodecolor attribute is written only when the display color is not empty.
        if ( obj.getDisplayColor()!=null )
        { if ( !obj.getDisplayColor().equals("") )
          { nc = " nodecolor=\""+obj.getDisplayColor()+"\"";
          }
          else
          { nc = "";
          }
        }
        else
        { nc = "";
        }
        if ( expanded )
        { buf.append("        <li"+classstr+id+nc+sel+">\n");
        }
        else
        { buf.append("        <li"+classstr+id+nc+sel+">\n");
        }
        // A folder shows its escaped description followed by its own nested list; a leaf shows its
        // toHtml output, or only its escaped description when clickactionWithJS is set.
        if ( !n.isLeaf() )
        { buf.append(escapeHtml(obj.getDesc())+"\n");
          buf.append( getHtmlForChilds(n.getChilds(),false,clickactionWithJS) );
        }
        else
        { if ( !clickactionWithJS )
            buf.append( obj.toHtml() );
          else
          { // nur Bezeichnung anzeigen (nur mit clickactionWithJS sinnvoll)
            buf.append(escapeHtml(obj.getDesc())+"\n");
          }
        }
        buf.append("        </li>\n");
      }
    }
    buf.append("      </ul>\n");
    return(buf.toString());
  } // getHtmlForChilds
  // ============================================================================================
  /** Html-String eines kompletten Baums */
  public String toHtmlAsTree(boolean embedded, boolean clickactionWithJS)
  { StringBuffer buf;
    TreeNode         start;
    buf = new StringBuffer();
    // sollen zusätzliche Container-Strukturen verwendet werden
    if ( !embedded )
    { // Tabellenkopf
      // When not embedded, the lists are wrapped in a heading with the escaped display ID and a
      // one-cell table; when embedded, only the bare lists are returned.
      buf.append("<h1>"+getMsg("dradanix","treefolderlist")+": "+escapeHtml(getDisplayID())+"</h1>\n");
      buf.append("<table class=\"tree-table\"><tbody>\n");
      buf.append("<tr class=\"tree-line\">\n");
      if ( !embedded )
      { buf.append("<td align=\"center\" title=\"\">\n");
      }
      else
      { buf.append("<td align=\"left\" title=\"\">\n");
      }
    }
    // Starts from the root's children, so the root itself never appears as an item.
    start = root;
    // oberste Ebene
    buf.append( getHtmlForChilds(start.getChilds(),true,clickactionWithJS) );
    // Abschluss
    if ( !embedded )
    { buf.append("</td>");
      buf.append("</tr>\n");
      buf.append("</tbody></table>\n");
    }
    return(buf.toString());
  } // toHtmlAsTree
  // ============================================================================================
  /** Kurzbezeichnung des Baumes */
  @Override
  public String getNameDesc()
  { return(getDisplayID());
  }
  // --------------------------------------------------------------------------------------------
  /** Inputzeile */
  @Override
  public String toHtml()
  { String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();
    if (!statusColor.equals(""))
      style = "style=\"background-color:"+statusColor+";\" ";
    // Renders the whole tree as one submit button named "selecttreefolder:" plus its unique ID and
    // labelled with the escaped display ID. This prefix differs from "selecttreenode:", which the
    // buttons for folders inside the tree use.
    return("  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n"+
           "         name=\"selecttreefolder" + ":"
                         +getUniqueID()+"\"\n"+
           "         value=\""+escapeHtml(getDisplayID())+"\"\n"+
           "         type=\"submit\">\n"+
           "  </INPUT>"+"<br>\n");
  }
  // =============================================================================================
  @Override
  public String toString()
  { return(id);
  }
  // =============================================================================================
  /** Debugausgaben */
  private static void debugDumpNode(String blanks,int indent,TreeNode node)
  { if ( node == null )
    { debug(blanks.substring(0,indent)+"NIL!");
      return;
    }
    // The indent grows by four spaces per level through getFirstChild, and siblings reached by
    // nextSibling keep the indent of the node before them. The indent is a prefix of blanks, so
    // that string's length limits how deep the dump can go.
    debug(blanks.substring(0,indent)+node.toString());
    if ( node.getFirstChild()!=null )
    { debugDumpNode(blanks,indent+4,node.getFirstChild());
    }
    if ( node.nextSibling()!=null )
    { debugDumpNode(blanks,indent,  node.nextSibling());
    }
  } // debugDumpNode
  // ---------------------------------------------------------------------------------------------
  public void debugDump()
  { debug("--- Tree ["+getDisplayID()+"]: ---------------------");
    String blanks="                                                   ";
    // The dump starts at the root with no indent.
    if ( root!=null )
    { debugDumpNode(blanks,0,root);
    }
    else
    { debug("** Baum leer **");
    }
    debug("--------------------------------------------------------------");
  }
}
// ####################################################################################################
// eof
