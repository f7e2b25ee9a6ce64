/*
 * Tests ANpageList on small lists of pages built in memory, with no server. Every test builds
 * fresh lists with abc(), so no state carries from one test to the next. The tests cover four
 * things: sorting by the user's sort codes, the display filter, comparing a re-read list with an
 * older one (new, removed and modified items), and merging a re-read list into the old one while
 * keeping what the user has not yet sent.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dradanix.ANpageStatus;

import objects.ANitemObject;
import objects.ANpageObject;

import org.junit.Test;

public class ANitemListTest {

	/** a page as ANclient builds it; the page number is also its count */
	private static ANpageObject page(String id, String name, int status, int pagenum, int date, int form) {
		// pagenum goes both into the constructor's last argument and into setPageNum, so both
		// agree.
		ANpageObject p = new ANpageObject("dir", "order", id, name, new ANpageStatus(status),
			ANitemObject.PAGE_EXIST, pagenum);
		p.setPageNum(pagenum);
		p.setDate(date);
		p.setFormNum(form);
		return p;
	}

	private static ANpageList list(ANitemObject... items) {
		ANpageList l = new ANpageList(0);
		for (ANitemObject o : items) l.add(o);
		return l;
	}

	/**
	 * Joins the ids in iteration order, giving for example "cba", so that one string comparison
	 * checks a whole order; an empty list gives "" and a null list gives null.
	 */
	private static String ids(ANitemList l) {
		if (l == null) return null;
		String s = "";
		for (Object o : l) s += ((ANitemObject) o).getId();
		return s;
	}

	/**
	 * Each sort key gives the three pages a different order. b's name "A.pdf" is uppercase, which
	 * tests that case is ignored. b and c share form 1, so "form up" falls back to page number: b
	 * (page 1), c (page 2), then a (form 2), giving "bca".
	 */
	private static ANpageList abc() {
		return list(page("a", "b.pdf", ANpageStatus.CORRECTION, 3, 100, 2),
			page("b", "A.pdf", ANpageStatus.OKAY, 1, 300, 1),
			page("c", "c.pdf", ANpageStatus.UNCHECKED, 2, 200, 1));
	}

	@Test
	public void resortFollowsUserSortCodes() {
		// code, expected order: status, status inverted, page up/down, name A-Z/Z-A (case ignored),
		// date youngest/oldest first, form up/down (ties by page number)
		Object[][] cases = { {0, "cba"}, {8, "abc"}, {1, "bca"}, {2, "acb"}, {5, "bac"}, {6, "cab"},
			{3, "bca"}, {4, "acb"}, {7, "bca"}, {12, "abc"} };
		// One list is sorted again in place for every code, so each case starts from the order the
		// previous case left.
		ANpageList l = abc();
		for (Object[] c : cases) {
			l.setSort((Integer) c[0]);
			l.resort();
			assertEquals("sort " + c[0], c[1], ids(l));
		}
	}

	@Test
	public void displayFilterSelectsByStatusOrEmptyPage() {
		ANpageList l = abc();
		// Only b, at index 1, has OKAY.
		l.setDisplayFilter(ANitemObject.FILTER_BY_STATE, ANpageStatus.OKAY);
		assertEquals(1, l.filteredSize());
		assertTrue(((ANitemObject) l.get(1)).passedFilter());
		assertFalse(l.displayFilterDisabled());

		((ANitemObject) l.get(2)).setCacheStatus(ANitemObject.PAGE_NOT_EXIST);
		// Only c, just marked as a page that does not exist, passes the empty-page filter.
		l.setDisplayFilter(ANitemObject.FILTER_PAGE_EMPTY, -1);
		assertEquals(1, l.filteredSize());
		assertTrue(((ANitemObject) l.get(2)).passedFilter());

		l.disableDisplayFilter();
		assertEquals(3, l.filteredSize());
		assertTrue(l.displayFilterDisabled());
	}

	@Test
	public void comparesReReadListWithOldOne() {
		ANpageList old = abc();
		// Identical lists give null from all three comparisons, not an empty list.
		assertNull(old.getNew(abc()));
		assertNull(old.getRemoved(abc()));
		assertNull(old.getModified(abc()));

		ANpageList reread = abc();
		reread.remove(2);
		reread.add(page("d", "d.pdf", ANpageStatus.UNCHECKED, 4, 400, 2));
		((ANitemObject) reread.get(0)).setStatusValue(ANpageStatus.OKAY);
		((ANitemObject) old.get(1)).setSelected();	// a selection alone is no change
		// c was removed, d added and a's status changed; b's selection in old shows up nowhere.
		assertEquals("d", ids(old.getNew(reread)));
		assertEquals("c", ids(old.getRemoved(reread)));
		assertEquals("a", ids(old.getModified(reread)));
	}

	@Test
	public void mergeUpdatesOldItemsButKeepsUncommittedStatus() {
		ANpageList old = abc();
		ANitemObject a = (ANitemObject) old.get(0);
		ANitemObject b = (ANitemObject) old.get(1);
		a.setSelected();
		b.setStatusValue(ANpageStatus.CORRECTION);	// set by the user, not yet sent
		b.setCommitNeeded(true);

		ANpageList reread = abc();
		((ANitemObject) reread.get(0)).setStatusValue(ANpageStatus.OKAY);
		assertEquals("a", ids(old.getModified(reread)));
		// a stays the same object but takes OKAY from the re-read list and keeps its selection; b
		// keeps the user's CORRECTION because it still needs a commit.
		old.merge(reread);

		assertSame(a, old.get(0));
		assertEquals(ANpageStatus.OKAY, a.getStatusValue());
		assertTrue(a.getSelected());
		assertEquals(ANitemObject.MODIFIED_ALL, a.getModified());
		assertEquals(ANpageStatus.CORRECTION, b.getStatusValue());
		assertTrue(old.hasModifications() && old.hasUncommitedItems());
	}
}
