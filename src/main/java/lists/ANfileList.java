/*
 * Item list whose orderMode returns false, so ANdoubleList builds no spreads from it.
 */
package lists;

public class ANfileList extends ANitemList
{
	public ANfileList(int sort)
	{
		super(sort);
	}

	/* **************************************************************************************************** */
	//dummy
	@Override
	public boolean orderMode()
	{
		return false;
	}
}
