package lists;

import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import login.User;

import objects.ANitemObject;

/**
 * List of ANitemObject (pages, files, booklets) of a topic: sort by the User sort codes, display
 * filter by status, selection, modification tracking and comparing a re-read list with this one.
 * Items are identified by getId(), findItem() looks them up by their count (index sent by the
 * server).
 */
public class ANitemList extends ArrayList {

	private static final String sectionN = "ANitemList";

	/**
	 * Used by resort(); key() and the descending test interpret it.
	 */
	private int sort = User.SORTBYSTATUS;		// User.SORTBY* code
	private int filterMode = ANitemObject.FILTER_OFF;	// ANitemObject.FILTER_*
	/**
	 * Kept together with filterMode so that items added later by merge() get the same filter.
	 */
	private int filterValue = -1;
	private boolean displayOnly = false;		// no status changes allowed
	public boolean commonProcessing = true;		// read directly by ANitemListView

	public ANitemList(int sort) {
		this.sort = sort;
	}

	/** Double pages can be built from this list (not for files, see ANfileList). */
	public boolean orderMode() {
		return true;
	}

	/* ------------------------------ sort ------------------------------ */

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getSort() {
		return sort;
	}

	private static String name(ANitemObject o) {
		// A null filename sorts as "", so such items come first under A-Z and last under Z-A.
		return o.getFilename()==null ? "" : o.getFilename();
	}

	/** sort key of the item for the numeric sort codes */
	private int key(ANitemObject o) {
		switch(sort) {
			case User.SORTBYPGNUM_UP: case User.SORTBYPGNUM_DOWN: return o.getNumber();
			case User.SORTBYDATE_YOUNGESTFIRST: case User.SORTBYDATE_OLDESTFIRST: return o.getDate();
			case User.SORTBYFORM_UP: case User.SORTBYFORM_DOWN: return o.getFormNum();
			// Sort code 9 has no User constant here; it sorts by the one-up number.
			case 9: return o.getOneupNum();		// ANtopic "oneup"
			case User.SORTBYANNOSTATUS: case User.SORTBYANNOSTATUS_INV: return o.getAnnoStatusSort();
			// Every code not listed above, including unknown ones, falls back to the status order.
			default: return o.getStatusSort();	// SORTBYSTATUS, SORTBYSTATUS_INV
		}
	}	// key()

	/** Sortiert nach dem eingestellten User-Sortiercode; Gleichstand nach Seitennummer, dann Server-Reihenfolge. */
	public void resort() {
		// Codes that sort descending. Only the primary key is reversed; the tie-breaks below stay
		// ascending.
		final boolean down = (sort==User.SORTBYPGNUM_DOWN || sort==User.SORTBYDATE_YOUNGESTFIRST ||
			sort==User.SORTBYNAME_Z_A || sort==User.SORTBYFORM_DOWN ||
			sort==User.SORTBYSTATUS_INV || sort==User.SORTBYANNOSTATUS_INV);
		final boolean byName = (sort==User.SORTBYNAME_A_Z || sort==User.SORTBYNAME_Z_A);
		Collections.sort(this, new Comparator() {
			public int compare(Object o1, Object o2) {
				ANitemObject a = (ANitemObject) o1;
				ANitemObject b = (ANitemObject) o2;
				// Name codes compare filenames without regard to case; every other code compares
				// the integer from key().
				int cmp = byName ? name(a).compareToIgnoreCase(name(b)) : Integer.compare(key(a), key(b));
				if (down) cmp = -cmp;
				// Equal keys are ordered by page number, then by count (server order), so the
				// order stays stable across calls; e.g. under PGNUM_DOWN pages 3,5,5 become 5,5,3,
				// and the two 5s keep their count order.
				if (cmp == 0) cmp = Integer.compare(a.getNumber(), b.getNumber());
				if (cmp == 0) cmp = Integer.compare(a.getCount(), b.getCount());
				return cmp;
			}
		});
	}	// resort()

	/* ------------------------- display filter ------------------------- */

	/** Anzeigefilter fuer alle Items setzen (s. ANitemObject.FILTER_* fuer mode). */
	public void setDisplayFilter(int mode, int value) {
		filterMode = mode;
		filterValue = value;
		// Applies the filter to existing items only; merge() applies the stored values to items
		// added later.
		for (int i=0; i<size(); i++) ((ANitemObject) get(i)).setDisplayFilter(mode, value);
	}	// setDisplayFilter()

	public void disableDisplayFilter() {
		setDisplayFilter(ANitemObject.FILTER_OFF, -1);
	}

	public boolean displayFilterDisabled() {
		return filterMode == ANitemObject.FILTER_OFF;
	}

	public int getDisplayFilterMode() {
		return filterMode;
	}

	public int getDisplayFilterValue() {
		return filterValue;
	}

	/** Anzahl der Items, die den Anzeigefilter passieren */
	public int filteredSize() {
		int n = 0;
		for (int i=0; i<size(); i++) if (((ANitemObject) get(i)).passedFilter()) n++;
		return n;
	}	// filteredSize()

	/* --------------------------- settings ---------------------------- */

	public void setDisplayOnly(boolean displayOnly) {
		this.displayOnly = displayOnly;
	}

	public boolean getDisplayOnly() {
		return displayOnly;
	}

	public void setCommonProcessing(boolean commonProcessing) {
		this.commonProcessing = commonProcessing;
	}

	public boolean getCommonProcessing() {
		return commonProcessing;
	}

	public String getImageNotFoundMsg(String lang) {
		return LanguageBundle.getMsg(lang, sectionN, "imagenotfound");
	}

	/* ------------------- selection and modifications ------------------- */

	/** Selektion aller Items aufheben; vorher selektierte werden zum Neuzeichnen markiert. */
	public void deselectAll() {
		for (int i=0; i<size(); i++) {
			ANitemObject obj = (ANitemObject) get(i);
			// An item that is already modified keeps its own flag, which may be stronger, instead
			// of having it overwritten by MODIFIED_SELECTION.
			if (obj.getSelected() && !obj.modified()) obj.setModified(ANitemObject.MODIFIED_SELECTION);
			obj.setUnselected();
		}
	}	// deselectAll()

	public boolean hasModifications() {
		for (int i=0; i<size(); i++) if (((ANitemObject) get(i)).modified()) return true;
		return false;
	}

	public void resetModifications() {
		for (int i=0; i<size(); i++) ((ANitemObject) get(i)).setModified(ANitemObject.MODIFIED_NONE);
	}

	/** Gibt es Statusaenderungen, die noch nicht an den Server uebertragen wurden? */
	public boolean hasUncommitedItems() {
		for (int i=0; i<size(); i++) if (((ANitemObject) get(i)).getCommitNeeded()) return true;
		return false;
	}

	/** nach erfolgreicher Uebertragung: Commit- und Mailing-Auftraege loeschen */
	public void clearCommitStatus() {
		for (int i=0; i<size(); i++) {
			ANitemObject obj = (ANitemObject) get(i);
			obj.setCommitNeeded(false);
			obj.setMailingNeeded(false);
		}
	}	// clearCommitStatus()

	/* -------------------- compare with a re-read list -------------------- */

	private static int annoValue(ANitemObject o) {
		return o.getAnnoStatus()==null ? -1 : o.getAnnoStatus().getValue();
	}

	/** Hat der Server fuer das Item (old) neue Daten (neu)? Items mit noch nicht uebertragenem Status behalten ihre Daten. */
	private static boolean changed(ANitemObject old, ANitemObject neu) {
		// An item with an uncommitted status change never counts as changed, so merge() does not
		// overwrite the local edit with server data.
		return !old.getCommitNeeded() && (
			old.getStatusValue() != neu.getStatusValue() ||
			old.getCacheStatus() != neu.getCacheStatus() ||
			old.getStateEditable() != neu.getStateEditable() ||
			annoValue(old) != annoValue(neu) ||
			old.getDate() != neu.getDate() ||
			old.getAllowedStatus().intValue() != neu.getAllowedStatus().intValue() ||
			!old.equalAllowedActionIDs(neu) ||
			!old.equalAction(neu.getActionStatus()) ||
			!old.equalActivity(neu.getActivityStatus()) ||
			old.getPageNum() != neu.getPageNum() ||
			old.getMajorVersion() != neu.getMajorVersion() ||
			old.getVariantMergeStatus() != neu.getVariantMergeStatus() ||
			old.getEdition() != neu.getEdition());
	}	// changed()

	private ANitemList nullIfEmpty(ANitemList list) {
		// Callers test for null, never for an empty list.
		return list.size() > 0 ? list : null;
	}

	/** Items of newlist that this list does not hold; null if none. */
	public ANitemList getNew(ANitemList newlist) {
		ANitemList res = new ANitemList(sort);
		for (int i=0; i<newlist.size(); i++) {
			ANitemObject neu = (ANitemObject) newlist.get(i);
			// Linear search per item: n new items against m existing ones cost n*m comparisons.
			if (searchId(neu.getId()) == null) res.add(neu);
		}
		return nullIfEmpty(res);
	}	// getNew()

	/** Items of this list that newlist does not hold any more; null if none. */
	public ANitemList getRemoved(ANitemList newlist) {
		// Reversed roles: items here whose id is missing from newlist.
		return newlist.getNew(this);
	}

	/** Items of newlist whose data differ from the item with the same id here; null if none. */
	public ANitemList getModified(ANitemList newlist) {
		ANitemList res = new ANitemList(sort);
		for (int i=0; i<newlist.size(); i++) {
			ANitemObject neu = (ANitemObject) newlist.get(i);
			ANitemObject old = searchId(neu.getId());
			if (old != null && changed(old, neu)) res.add(neu);
		}
		return nullIfEmpty(res);
	}	// getModified()

	/**
	 * Takes over the re-read list: the existing item objects stay (with selection, count and
	 * overview names) and get the server's data of changed items, new items are added, vanished
	 * ones removed. Every touched item is flagged as modified.
	 */
	public void merge(ANitemList newlist) {
		for (int i=0; i<newlist.size(); i++) {
			ANitemObject neu = (ANitemObject) newlist.get(i);
			ANitemObject old = searchId(neu.getId());
			if (old == null) {
				// A new item gets the current filter before it is added, so filteredSize() and the
				// display count it right away.
				neu.setDisplayFilter(filterMode, filterValue);
				neu.setModified(ANitemObject.MODIFIED_NEW);
				add(neu);
			} else if (changed(old, neu)) {
				// The existing object is kept and only its server data is copied, so selection,
				// count and overview names survive.
				old.setStatus(neu.getStatus());
				old.setCacheStatus(neu.getCacheStatus());
				old.setStateEditable(neu.getStateEditable());
				old.setAnnoStatus(neu.getAnnoStatus());
				old.setDate(neu.getDate());
				old.setAllowedStatus(neu.getAllowedStatus());
				old.setAllowedActionIDs(neu.getAllowedActionIDs());
				old.setActionStatus(neu.getActionStatus());
				old.setActivityStatus(neu.getActivityStatus());
				old.setPageNum(neu.getPageNum());
				old.setVersion(neu.getMajorVersion(), neu.getMinorVersion());
				old.setVariantMergeStatus(neu.getVariantMergeStatus());
				old.setEdition(neu.getEdition());
				old.setModified(ANitemObject.MODIFIED_ALL);
			}
		}
		// Runs after the additions; items just added are in newlist, so they are never removed
		// again.
		ANitemList removed = getRemoved(newlist);
		if (removed != null) removeAll(removed);
	}	// merge()

	/* ---------------------------- search ----------------------------- */

	/** Item mit dem uebergebenen Count (Index beim Einlesen) */
	public ANitemObject findItem(int count) {
		for (int i=0; i<size(); i++) {
			ANitemObject obj = (ANitemObject) get(i);
			if (obj.getCount() == count) return obj;
		}
		return null;
	}	// findItem()

	public ANitemObject searchId(String id) {
		for (int i=0; i<size(); i++) {
			ANitemObject obj = (ANitemObject) get(i);
			if (obj.getId().equals(id)) return obj;
		}
		return null;
	}	// searchId()

	/* ------------------------ forms and page numbers ------------------------ */

	/** Anzahl der Formen = hoechste Formnummer (Formen laufen ab 1), 0 ohne Formen */
	public int getNumOfForms() {
		int max = 0;
		// Form numbers start at 1, so the highest number is the count of forms; 0 when the list is
		// empty or has no forms.
		for (int i=0; i<size(); i++) max = Math.max(max, ((ANitemObject) get(i)).getFormNum());
		return max;
	}	// getNumOfForms()

	/** Anzahl der Items der Form (form <= 0: alle Items) */
	public int getNumOfFormItems(int form) {
		// A form of 0 or less means all items.
		if (form <= 0) return size();
		int n = 0;
		for (int i=0; i<size(); i++) if (((ANitemObject) get(i)).getFormNum() == form) n++;
		return n;
	}	// getNumOfFormItems()

	public boolean hasPageNums() {
		return getLastNumber() >= 0;
	}

	/** kleinste Seitennummer (ungesetzte Nummern < 0 zaehlen nicht), -1 ohne Seitennummern */
	public int getFirstNumber() {
		int first = -1;
		for (int i=0; i<size(); i++) {
			int num = ((ANitemObject) get(i)).getNumber();
			// Negative numbers mean the item has no page number and are skipped; -1 when no item
			// has one.
			if (num >= 0 && (first < 0 || num < first)) first = num;
		}
		return first;
	}	// getFirstNumber()

	/** groesste Seitennummer, -1 ohne Seitennummern */
	public int getLastNumber() {
		int last = -1;
		// Because it starts at -1, an empty list or one with only negative numbers returns -1, and
		// hasPageNums() is then false.
		for (int i=0; i<size(); i++) last = Math.max(last, ((ANitemObject) get(i)).getNumber());
		return last;
	}	// getLastNumber()

	public ANitemObject searchPageNumUnmarked(int num) {
		for (int i=0; i<size(); i++) {
			ANitemObject obj = (ANitemObject) get(i);
			// Returns the first unmarked item with that number, so marking each match lets
			// repeated calls step through duplicate page numbers.
			if (obj.getNumber() == num && !obj.getMarked()) return obj;
		}
		return null;
	}	// searchPageNumUnmarked()

	public void unmark() {
		for (int i=0; i<size(); i++) ((ANitemObject) get(i)).unmark();
	}

}	// ANitemList
