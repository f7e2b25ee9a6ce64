package viewer;

import dradanix.Userdata;

import lists.ANitemList;

/**
 * List view of the pages of an order: page and form numbers, forms separated and double pages
 * are drawn by ANitemListView once the topic type 0 is set.
 */
public class ANpageListView extends ANitemListView {

	public ANpageListView(Userdata _ud,
												ANitemList list,
												ANlistPager pager,
												boolean _useJavaScript,
												boolean startWithDoublePages)
	{
		// All state and drawing live in ANitemListView; startWithDoublePages is passed on
		// unchanged.
		super(_ud, list, pager, _useJavaScript, startWithDoublePages);
	}

} // ANpageListView
