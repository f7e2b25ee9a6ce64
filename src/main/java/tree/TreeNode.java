/*
 * Each node holds one folder object and a list of child nodes; add links a child back to this
 * node, so nextSibling can find its position in the parent's list. The expanded flag is only set
 * by expand and collapse and is shown by toString as " [+]". getChilds returns the live list, so
 * sorting or changing it outside changes this node's children.
 */
package tree;

import java.io.Serializable;
import java.util.ArrayList;

import objects.ANtreeFolderObject;

/** Knoten eines ANtree: ein Ordner (ANtreeFolderObject) mit seinen Unterknoten
 */
public class TreeNode implements Serializable {
  private ANtreeFolderObject userObject;
  /**
   * Null for a root and for any node never passed to add; nextSibling then returns null.
   */
  private TreeNode           parent   = null;
  private ArrayList          childs   = new ArrayList();   // Unterknoten (ANtree sortiert diese Liste)
  /**
   * Only a display flag: expand and collapse change this node alone, not its children.
   */
  private boolean            expanded = false;
  // =============================================================================================
  public TreeNode(ANtreeFolderObject obj)
  { userObject = obj;
  }
  // ---------------------------------------------------------------------------------------------
  public Object getUserObject()
  { return(userObject);
  }
  // ---------------------------------------------------------------------------------------------
  /** Unterknoten anhaengen */
  public void add(TreeNode child)
  { child.parent = this;
    // The child is appended at the end and is not removed from an earlier parent's list; adding it
    // twice puts it in the list twice.
    childs.add(child);
  }
  // ---------------------------------------------------------------------------------------------
  public TreeNode getParent()
  { return(parent);
  }
  // ---------------------------------------------------------------------------------------------
  /** die Liste der Unterknoten selbst (nicht kopiert) */
  public ArrayList getChilds()
  { return(childs);
  }
  // ---------------------------------------------------------------------------------------------
  public int getChildCount()
  { return(childs.size());
  }
  // ---------------------------------------------------------------------------------------------
  public TreeNode getChildAt(int i)
  { return((TreeNode)childs.get(i));
  }
  // ---------------------------------------------------------------------------------------------
  public TreeNode getFirstChild()
  { return( childs.isEmpty() ? null : getChildAt(0) );
  }
  // ---------------------------------------------------------------------------------------------
  /** naechster Knoten gleicher Ebene oder null */
  public TreeNode nextSibling()
  { if ( parent==null ) return(null);
    // TreeNode does not override equals, so indexOf looks for this very node and finds its first
    // occurrence.
    int i = parent.childs.indexOf(this);
    // E.g. parent children [a, b, c]: b gives i=1, 2<3, so c; c gives i=2, 3<3 fails, so null.
    return( i+1 < parent.childs.size() ? parent.getChildAt(i+1) : null );
  }
  // ---------------------------------------------------------------------------------------------
  public boolean isLeaf()
  { return(childs.isEmpty());
  }
  // ---------------------------------------------------------------------------------------------
  public void expand()
  { expanded = true;
  }
  // ---------------------------------------------------------------------------------------------
  public void collapse()
  { expanded = false;
  }
  // ---------------------------------------------------------------------------------------------
  public boolean getExpanded()
  { return(expanded);
  }
  // ---------------------------------------------------------------------------------------------
  @Override
  public String toString()
  { return( userObject+(expanded ? " [+]" : "") );
  }
}
