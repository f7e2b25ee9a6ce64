package lists;

/**
 * The pages of an order (objects.ANpageObject).
 */
public class ANpageList extends ANitemList
{
	/**
	 * sort is passed on unchanged; ANitemList decides what it means for the order of the pages.
	 */
	public ANpageList(int sort)
	{
		super(sort);
	}
}
