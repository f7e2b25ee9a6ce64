package viewer;

import dradanix.Userdata;

import lists.ANitemList;

/**
 * List view of the files of a workflow or a tree folder (no double pages).
 */
public class ANfileListView extends ANitemListView {

	public ANfileListView(Userdata _ud,
												ANitemList list,
												ANlistPager pager,
												boolean _useJavaScript,
												boolean startWithDoublePages)
	{
		// Every argument is passed on unchanged.
		super(_ud, list, pager, _useJavaScript, startWithDoublePages);
	}

} // ANfileListView
