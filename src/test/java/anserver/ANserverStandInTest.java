/*
 * Exercises ANserverStandIn over a real socket through ANclient, the way the web application calls
 * it. The server is built on the data under stubs/anserver-data and started once for the whole
 * class. The client connects to the port the server reports, and both are closed after the last
 * test. All tests share that one server, so a status set by one test stays on the server for later
 * ones. The two tests that set a status use different orders, A1001 and A1003, so neither change
 * reaches the other's assertions. The helpers turn the client's list objects into plain values for
 * comparison.
 */
package anserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dradanix.ANclient;
import dradanix.ANpageStatus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import lists.ANhistoryList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtopicList;
import lists.ANtreeFolderList;

import objects.ANhistoryObject;
import objects.ANorderObject;
import objects.ANpageObject;
import objects.ANtopicObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tree.ANtree;
import tree.TreeNode;

/** the stand-in started in-process on a free port, used through ANclient as the web application uses it */
public class ANserverStandInTest {

	/**
	 * Created before start and deleted after stop, the folder receives the overview images copied
	 * in copyOverviewImages.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ANserverStandIn server;
	private static ANclient client;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 asks for any free port, so the client is built only after start and takes the
		// bound port from getPort.
		server = new ANserverStandIn(new File("stubs/anserver-data"), 0);
		server.start();
		client = new ANclient("localhost", server.getPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		client.closeConnection();
		server.stop();
	}

	private static ANpageList pages(String order) {
		// Each call queries the server again, so it returns the state left by earlier
		// setPageStatus calls and not a cached list.
		return client.getOrderPages("pool", order);
	}

	private static ANpageObject page(ANpageList list, int pageNum) {
		// A missing page fails the test with its number rather than with a later
		// NullPointerException.
		for (Object o : list) if (((ANpageObject) o).getPageNum() == pageNum) return (ANpageObject) o;
		throw new AssertionError("no page " + pageNum);
	}

	private static Set<String> names(ANtopicList list) {
		// A sorted set makes the comparison independent of the order in which the server lists
		// topics.
		Set<String> s = new TreeSet<String>();
		for (Object o : list) s.add(((ANtopicObject) o).getName());
		return s;
	}

	private static Set<String> childNames(TreeNode node) {
		Set<String> s = new TreeSet<String>();
		for (int i = 0; i < node.getChildCount(); i++) s.add(((ANtopicObject) node.getChildAt(i).getUserObject()).getName());
		return s;
	}

	@Test
	public void checkPasswordRightAndWrong() {
		// A match gives 1 and a wrong password -1; after the failure gibErklaerung holds the
		// reason text.
		assertEquals(1, client.checkPassword("demo", "demo"));
		assertEquals(-1, client.checkPassword("demo", "falsch"));
		assertTrue(client.gibErklaerung(), client.gibErklaerung().contains("wrong password"));
	}

	/** an operator sees every order with its display mode, upload property and booklets; a customer its company's */
	@Test
	public void orderList() {
		ANorderList all = client.getOrderList("s1", "demo", false, 1, true);
		assertEquals(new TreeSet<String>(Arrays.asList("A1001", "A1002", "A1003")), names(all));
		for (Object o : all) {
			ANorderObject order = (ANorderObject) o;
			// The order name is the assertion message, so a failure shows which order broke; only
			// A1003 has display mode 1.
			assertEquals(order.getName(), order.getName().equals("A1003") ? 1 : 0, order.getDisplayMode());
			assertEquals(order.getName(), order.getName().equals("A1002"), order.hasProperty(ANtopicObject.UPLOADABLE));
			assertEquals(order.getName(), order.getName().equals("A1001"), order.getBooklets());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("A1001", "A1002")), names(client.getOrderList("s1", "kunde", false, 0, true)));
	}

	/** the order with a gap in its numbering: its pages with form and one-up numbers from the page infos */
	@Test
	public void orderPagesWithPageInfos() {
		// The numbers are collected into a set: pages 3 and 4 are simply absent, so the set is {1,
		// 2, 5, 6}.
		ANpageList list = pages("A1002");
		Set<Integer> nums = new HashSet<Integer>();
		for (Object o : list) nums.add(((ANpageObject) o).getPageNum());
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 5, 6)), nums);
		assertEquals(3, page(list, 6).getFormNum());
		assertEquals(2, page(list, 6).getOneupNum());
	}

	/** only the pages waiting for a commit are sent: page 3, as read before another user changed it, is not */
	@Test
	public void setPageStatusIsKept() {
		ANpageList list = pages("A1001");
		// Page 2 is changed and flagged for commit, while page 3 is changed in memory only,
		// without the flag.
		page(list, 2).setStatusValue(ANpageStatus.OKAY);
		page(list, 2).setCommitNeeded(true);
		page(list, 3).setStatusValue(ANpageStatus.CORRECTION);
		assertTrue(client.setPageStatus("A1001", list));
		// Both checks read the order from the server again, so they see the stored state: page 2
		// OKAY, page 3 still UNCHECKED.
		assertEquals(ANpageStatus.OKAY, page(pages("A1001"), 2).getStatusValue());
		assertEquals(ANpageStatus.UNCHECKED, page(pages("A1001"), 3).getStatusValue());
	}

	/** the overview images land in the named folder, made if missing, under the names set on the pages */
	@Test
	public void copyOverviewImages() {
		// The destination does not exist yet, so copyOrderOvwImages has to create pool/ovw itself.
		File dest = new File(tmp.getRoot(), "pool/ovw");
		// The returned list carries the overview names set by the copy, and those names are looked
		// up in dest.
		ANpageList list = client.copyOrderOvwImages("pool", "A1001", pages("A1001"), dest.getPath());
		assertEquals(4, list.size());
		for (Object o : list) assertTrue(new File(dest, ((ANpageObject) o).getOvwName()).isFile());
		// Exactly four files: one per page of A1001 and nothing else.
		assertEquals(4, dest.list().length);
	}

	@Test
	public void historyShowsStatusChange() {
		ANpageList list = pages("A1003");
		page(list, 1).setStatusValue(ANpageStatus.CORRECTION);
		page(list, 1).setCommitNeeded(true);
		// The return value is not checked here; the history below shows whether the change
		// arrived.
		client.setPageStatus("A1003", list);
		ANhistoryList history = client.getTopicHistory("A1003", 0, null, "en");
		// No other test in this class changes A1003, so its history holds just this one entry, for
		// page 1's item plakat_vorne.pdf.
		assertEquals(1, history.size());
		ANhistoryObject entry = (ANhistoryObject) history.get(0);
		assertEquals("plakat_vorne.pdf", entry.getItemname());
		// The message is asked for in English and begins with the old and new state; the whole
		// message is the failure text.
		assertTrue(entry.getMessage(), entry.getMessage().startsWith("State changed from unchecked to correction"));
	}

	/** the tree folder list has the root only; its subfolders come with getTreeSubFolderList, a node's files with getTreeFolderFiles */
	@Test
	public void treeFolderSubFolders() {
		ANtreeFolderList trees = client.getTreeFolderList("s1", "demo", false, 1, true);
		assertEquals(1, trees.size());
		ANtree tree = (ANtree) trees.get(0);
		// The tree from the folder list is passed back in and the filled result replaces the local
		// reference.
		tree = client.getTreeSubFolderList("s1", "demo", tree.getName(), 1, true, tree);
		TreeNode root = tree.getRoot();
		// Child names are full paths from the root, such as Archiv/2024.
		assertEquals(new TreeSet<String>(Arrays.asList("Archiv/2024", "Archiv/Logos")), childNames(root));
		// The two children come in no fixed order, so the one with children of its own is taken as
		// Archiv/2024.
		TreeNode year = root.getChildAt(0).getChildCount() > 0 ? root.getChildAt(0) : root.getChildAt(1);
		assertEquals(new TreeSet<String>(Arrays.asList("Archiv/2024/April", "Archiv/2024/Maerz")), childNames(year));
		// Files are asked for by pool and folder path, and the Maerz folder holds two.
		assertEquals(2, client.getTreeFolderFiles("pool", "Archiv/2024/Maerz").size());
	}
}
