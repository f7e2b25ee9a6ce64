/*
 * Builds a list of double-page spreads from an ANitemList by pairing each page with its facing
 * page, then sorts the pairs by their lowest page number. generateList walks the item list and
 * uses the item marks to skip pages already placed in a pair. It clears those marks before and
 * after the walk, so the item list is left unmarked. Each pair gets a count in walking order,
 * which findItem looks up after sorting has moved pairs around.
 */
package lists;

import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import objects.ANdoubleObject;
import objects.ANitemObject;

public class ANdoubleList extends ArrayList
{
	private final static String sectionN		= "ANdoubleList";

	
	public final static	int DEFAULT_SORT		= 0;
	public final static	int NOSORT				= -1;
	public final static	int SORTBYPAGENUM		= 0;

	/**
	 * Only NOSORT keeps walking order; every other value, including the default, sorts with
	 * cmpByPageNum.
	 */
	private	int				sort				= DEFAULT_SORT;

	public ANdoubleList(ANitemList itemlist)
	{
		generateList(itemlist);
	}
    
	
	private static void debug(String msg)
	{
		ANlogger.debug("ANdoubleList: "+msg);  
	}

	private static String getMsg(String lang, String msgID)
	{
			return LanguageBundle.getMsg(lang, sectionN, msgID);
	}
	
	private boolean discretePageNumOrder(ANitemList itemlist)
	{
		Iterator it = itemlist.iterator();
		
		while ( it.hasNext() ) {
			ANitemObject obj = (ANitemObject) it.next();
		
		}
		return true;
	}
	
	/**
	 * Returns the larger form number of the two sides; a null side is ignored and an empty pair
	 * gives 0.
	 */
	private static int maxFormNum(ANdoubleObject obj)
	{
		if ( obj.leftItem() == null && obj.rightItem() == null ) 
			return 0;
		
		if ( obj.leftItem() == null ) 
			return obj.rightItem().getFormNum();

		if ( obj.rightItem() == null ) 
			return obj.leftItem().getFormNum();
		
		if ( obj.leftItem().getFormNum() < obj.rightItem().getFormNum() )
			return obj.rightItem().getFormNum();
		
		return obj.leftItem().getFormNum();
	}
	

	/**
	 * A missing side keeps 99999, so the present side's number is returned; pages 4 and 5 give 4,
	 * and a pair with only page 7 gives 7.
	 */
	private static int minPageNum(ANdoubleObject obj)
	{
		int left	= 99999;
		int right	= 99999;

		if ( obj.leftItem() != null ) 
			left = obj.leftItem().getNumber();

		if ( obj.rightItem() != null ) 
			right = obj.rightItem().getNumber();
		
		if ( left < right )
			return left;
		
		return right;
	}
	
	/**
	 * Orders pairs by ascending maxFormNum.
	 */
	static final Comparator cmpByFormNum = new Comparator() {
		public int compare( Object o1, Object o2 )
		{
			ANdoubleObject do1 = (ANdoubleObject) o1;
			ANdoubleObject do2 = (ANdoubleObject) o2;

			int num1 = maxFormNum(do1);
			int num2 = maxFormNum(do2);
			return ( num1 - num2 );
		}
	};
	
	static final Comparator cmpByPageNum = new Comparator() {
		public int compare( Object o1, Object o2 )
		{
			ANdoubleObject do1 = (ANdoubleObject) o1;
			ANdoubleObject do2 = (ANdoubleObject) o2;
 
			int cmp = cmpByFormNum.compare(o1,o2);
			
			if ( (cmp = 0) == 0 ) {		//form number result is discarded, only the page number decides
				// A pair with both sides null sorts before any other pair.
				if ( (do1.leftItem() == null && do1.rightItem() == null) ) return (-1);
				if ( (do2.leftItem() == null && do2.rightItem() == null) ) return ( 1);
				
				int s1	= minPageNum(do1);
				int s2	= minPageNum(do2);
				
				if ( (s1 == s2) ) return 0;
				return ( s1 - s2 );
			} else {
				return ( cmp );
			}
		}
	};

	private void sort()
	{
		Comparator cmp = null;
		
		switch ( sort ) {
		case NOSORT:
			return;
			
		case SORTBYPAGENUM:
			cmp = cmpByPageNum;
			break;

		default:
			cmp = cmpByPageNum;
			break;
		}
		
		if ( cmp != null ) 
			Collections.sort(this, cmp);
	}
	
	/* **************************************************************************************************** */
	
	/**
	 * Erzeugt eine Liste aller Seiten die sich in der grossen Liste befuellt befinden
	 * runs thru the big list and copies all the filled pages to the small list
	 * */
	private void generateList(ANitemList itemlist)
	{
		// A null item list, or one whose orderMode is false, leaves this list empty.
		if ( itemlist == null || itemlist.orderMode() == false ) 
			return;
		
		boolean formwise=false;
		
		int nrOfForms	= itemlist.getNumOfForms();
		
		// Clears marks left on the items, because marked items are skipped in the walk below.
		itemlist.unmark();

		if ( nrOfForms > 1 ) {
			if ( discretePageNumOrder(itemlist) == false ) 
				formwise = true;
		}

		if ( formwise ) {
			
			for (int form=1; form <= nrOfForms; form++) {

				
			}
		}
		
		int first	= itemlist.getFirstNumber();
		int last	= itemlist.getLastNumber();
		
		// Ergebnis..Liste...
		debug("generateList, itemlist ablaufen...");
		
		Iterator it = itemlist.iterator();
		
		ANitemObject left	= null;
		ANitemObject right	= null;
		ANitemObject obj;
		int count = 0;
		
		while ( it.hasNext() ) {
			obj = (ANitemObject) it.next();

			if ( obj.getMarked() ) 
				continue;	// Page already processed...
			
			// Pages at or below the first number, or at or above the last, are flagged; with pages
			// 1 to 8 that is pages 1 and 8.
			boolean firstOrLast	= obj.getNumber() <= first || obj.getNumber() >= last;
			
			// An odd page is the right side and pairs with the page before it, while an even page
			// is the left side and pairs with the page after it, so pages 2 and 3 form one spread.
			if ( base.ANbase.odd(obj.getNumber()) ) {
				right	= obj;
				left	= itemlist.searchPageNumUnmarked( obj.getNumber() - 1 );
			} else {
				left	= obj;
				right	= itemlist.searchPageNumUnmarked( obj.getNumber() + 1 );
			}

			// Marking both sides stops the partner from starting a second pair when the walk
			// reaches it.
			if ( left  != null ) left.mark();
			if ( right != null ) right.mark();

			ANdoubleObject dblobj = new ANdoubleObject( left, right );
			// The count is set before sorting, so it records walking order rather than list
			// position.
			dblobj.setCount(count);
			dblobj.setFirstOrLastHalf( firstOrLast );
			count++;

			debug("generateList, adding DoublePage: "+dblobj);
			add(dblobj);
		}
		
		sort();
		
		itemlist.unmark();
		
		debug("...generateList done");
		dump();
	}
	
	/**
	 * Looks up by count, not by index, because sort() may have moved the pair.
	 */
	public ANdoubleObject findItem(int count)
	{
		for (int i=0; i<size(); i++) {
			ANdoubleObject dblobj = (ANdoubleObject) get(i);
			if ( dblobj.getCount() == count )
				return dblobj;
		}
		return null;
	}

	/**
	 * Returns the first pair whose id equals the given id, case included, or null.
	 */
	public ANdoubleObject searchId(String id)
	{
		for (int i=0; i<size(); i++) {
			ANdoubleObject dblobj = (ANdoubleObject) get(i);
			if ( dblobj.getId().equals(id) )
				return dblobj;
		}
		return null;
	}
	
	
	public void dump()
	{
		debug("generateList, Ergebnisliste:");
		Iterator it = iterator();

		while ( it.hasNext() ) {
			ANdoubleObject dblobj = (ANdoubleObject) it.next(); 
			debug("    DblObj= "+dblobj);
		}
		debug("generateList, done [Ergebnisliste]");
	}
	
}
