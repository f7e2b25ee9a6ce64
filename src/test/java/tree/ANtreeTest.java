/*
 * Builds ANtree objects in memory, the way the client builds tree folders, with rows() adding
 * sub-folder paths below ROOT in any order. The tests check that children come out sorted, that
 * nodes activate by path id, how a tree is compared with a re-read one and how sync carries the
 * active node across, and the HTML of a tree and a folder.
 */
package tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.ANbase;
import base.ANpools;

import objects.ANtreeFolderObject;

import org.junit.Test;

public class ANtreeTest {

	private static final String ROOT = "/trees/Zeitung";

	/** root of a tree folder as ANclient.getTreeFolderList builds it (separate sub-tree requests) */
	private static ANtree root() {
		return new ANtree("sess", "user", "host", ROOT, "Zeitung", 0, null, null, null, false, "", 0, true);
	}

	/** sub-folder rows (name relative to ROOT, desc path) as ANclient.getTreeSubFolderList adds them */
	private static ANtree rows(ANtree tree, String... paths) {
		// A row such as "Lokal/Seite2" also gives the node Lokal, which is never listed alone.
		for (String p : paths)
			tree.createNodes("host", ROOT + "/" + p, p, 0, null, null, null, false, "", 0,
					ANbase.standardEdition, -1, -1, -1);
		return tree;
	}

	private static String desc(TreeNode n) {
		return ((ANtreeFolderObject) n.getUserObject()).getDesc();
	}

	@Test
	public void rowsBuildSortedTreeAndNodesActivate() {
		// The rows come unsorted; the tree orders them as Lokal before Sport and Seite1 before
		// Seite2.
		ANtree tree = rows(root(), "Sport", "Lokal/Seite2", "Lokal/Seite1");

		TreeNode lokal = tree.getRoot().getFirstChild();
		assertEquals("Lokal", desc(lokal));
		assertEquals("Sport", desc(lokal.nextSibling()));
		assertNull(lokal.nextSibling().nextSibling());
		assertEquals(2, lokal.getChildCount());
		assertEquals("Seite1", desc(lokal.getFirstChild()));
		assertSame(lokal, lokal.getChildAt(1).getParent());
		assertTrue(lokal.nextSibling().isLeaf());
		assertNotNull(ANpools.search(((ANtreeFolderObject) tree.getRoot().getUserObject()).getPoolID()));

		tree.activate();
		assertTrue(tree.isRootNode());
		// activateNextNode goes one level down from the active node: Lokal works from the root,
		// but Sport is not a child of Lokal, so that call fails. activateNode takes a full path.
		assertTrue(tree.activateNextNode(ROOT + "/Lokal"));
		assertEquals("Zeitung - Lokal", tree.getDescPath());
		assertFalse(tree.activeNodeIsLeaf());
		assertFalse(tree.activateNextNode(ROOT + "/Sport"));
		assertTrue(tree.activateNode(ROOT + "/Lokal/Seite2"));
		assertTrue(tree.activeNodeIsLeaf());
		assertEquals(ROOT + "/Lokal/Seite2", tree.getPathID());
	}

	@Test
	public void syncActivatesSameNodeInRereadTree() {
		ANtree old = rows(root(), "Sport", "Lokal/Seite2", "Lokal/Seite1");
		old.activateNode(ROOT + "/Lokal/Seite1");

		// The same paths in another order count as neither removed nor new.
		ANtree same = rows(old.copyRoot(0), "Lokal/Seite1", "Sport", "Lokal/Seite2");
		assertFalse(old.hasRemoved(same));
		assertFalse(old.hasNew(same));

		// Lokal/Seite2 is gone and Sport/Fussball is added, so both checks turn true.
		ANtree reread = rows(old.copyRoot(0), "Lokal/Seite1", "Sport/Fussball");
		reread.activate();
		assertTrue(old.hasRemoved(reread));
		assertTrue(old.hasNew(reread));
		// sync gives reread old's active node, Seite1, along with its path of descriptions.
		old.sync(reread);
		assertEquals(ROOT + "/Lokal/Seite1", reread.getPathID());
		assertEquals("Zeitung - Lokal - Seite1", reread.getDescPath());

		rows(root(), "Sport").sync(reread);	// never activated: nothing to carry over
		assertEquals(ROOT + "/Lokal/Seite1", reread.getPathID());
	}

	@Test
	public void treeWithoutServerNameAndFolderWithoutJavaScript() {
		// With an empty server name, the display id is the description alone.
		ANtree tree = new ANtree("sess", "user", "", ROOT, "Zeitung", 0, null, null, null, false, "", 0, true);
		assertEquals("Zeitung", tree.getDisplayID());
		assertTrue(tree.toHtml().contains("value=\"Zeitung\""));
		ANtreeFolderObject folder = new ANtreeFolderObject("host", "Sport", "Sport", 0, null, null, null, false, "", false);
		// The button name joins the folder name and the server name.
		assertTrue(folder.toHtml().contains("name=\"selecttreefolder:Sport:host\""));
	}
}
