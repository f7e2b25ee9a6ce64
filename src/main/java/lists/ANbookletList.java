package lists;

/**
 * The booklets of an order (objects.ANbookletObject); ANclient sorts them by form (User.SORTBYFORM_UP).
 */
public class ANbookletList extends ANitemList
{
	public ANbookletList(int sort)
	{
		// Passes the sort code through unchanged; this list adds no behaviour of its own.
		super(sort);
	}
}
