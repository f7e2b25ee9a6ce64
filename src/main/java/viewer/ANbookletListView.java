package viewer;

import dradanix.Userdata;

import lists.ANitemList;

import objects.ANitemObject;

/**
 * List view of the booklets of an order: a text list without overview images whose entries open
 * the booklet PDF.
 */
public class ANbookletListView extends ANitemListView {

	public ANbookletListView(Userdata _ud,
												ANitemList list,
												ANlistPager pager,
												boolean _useJavaScript)
	{
		// false: booklet lists never start with double pages.
		super(_ud, list, pager, _useJavaScript, false);
		setTextListWithOvw(false); // booklets have no overview images
	}

	/** links always go to displaybookletPDF.jsp?formcount=<count> */
	@Override
	public String emitDisplayJSPwithPageRef(ANitemObject obj, boolean booklet)
	{
		// The caller's booklet flag is ignored and always replaced by true, so every link opens
		// the booklet PDF.
		return super.emitDisplayJSPwithPageRef(obj, true);
	}

} // ANbookletListView
