package viewer;

/**
 * Paging state of a list view: number of elements, columns and lines of a page and the index of
 * the first shown element. Columns <= 0 mean one column, lines <= 0 mean all lines (no paging).
 * newSize sets a temporary size (e.g. the items of one form), resetSize returns to the list.
 */
public class ANlistPager {

	private int first = 0;      // index of the first shown element
	private int elements = 0;   // number of elements (items or double pages)
	private int cols = 1;       // elements per line
	private int lines = -1;     // lines per page
	/**
	 * Only the first newSize saves the state, so after nested newSize calls resetSize still
	 * returns to the list's own size.
	 */
	private int[] saved = null; // {first, elements, cols, lines} of the list while newSize is active

	public ANlistPager(int numberOfElements, int dispCols, int dispLen)
	{
		elements = numberOfElements;
		cols = dispCols;
		lines = dispLen;
	}

	public int first()
	{
		return first;
	}

	public int dispColumns()
	{
		return Math.max(cols, 1);
	}

	public int dispLines()
	{
		// lines <= 0 puts the whole list on one page.
		return (lines > 0) ? lines : linesInList();
	}

	/** number of lines of the whole list, e.g. 12 elements in 5 columns: 3 */
	public int linesInList()
	{
		return (elements + dispColumns() - 1) / dispColumns();
	}

	public void newSize(int first, int numberOfElements, int dispCols, int dispLen)
	{
		if (saved == null)
			saved = new int[] {this.first, elements, cols, lines};
		this.first = first;
		elements = numberOfElements;
		cols = dispCols;
		lines = dispLen;
	}

	public void resetSize()
	{
		if (saved != null) {
			first = saved[0];
			elements = saved[1];
			cols = saved[2];
			lines = saved[3];
			saved = null;
		}
		// Clamps first again, since newSize may have set it outside the list's range.
		setFirst(first);
	}

	public void setNumbersOfElements(int numberOfElements)
	{
		// Every setter and paging call first leaves a temporary size, so the change applies to the
		// list.
		resetSize();
		elements = numberOfElements;
		setFirst(first);
	}

	public void setDispCols(int dispCols)
	{
		resetSize();
		cols = dispCols;
		setFirst(first);
	}

	public void setDispLen(int dispLen)
	{
		resetSize();
		lines = dispLen;
		setFirst(first);
	}

	// paging of the buttons scrolllist-start, -backward, -one-backward, -one-forward, -forward, -end

	public void toStart()
	{
		resetSize();
		setFirst(0);
	}

	public void pageBackward()
	{
		resetSize();
		setFirst(first - dispLines()*dispColumns());
	}

	public void lineBackward()
	{
		resetSize();
		setFirst(first - dispColumns());
	}

	public void lineForward()
	{
		resetSize();
		setFirst(first + dispColumns());
	}

	public void pageForward()
	{
		resetSize();
		setFirst(first + dispLines()*dispColumns());
	}

	public void toEnd()
	{
		resetSize();
		// elements lies past the end; setFirst clamps it to the start of the last full page.
		setFirst(elements);
	}

	/** keeps first at the start of a line between 0 and the start of the last full page,
	 *  e.g. 57 elements, 20 lines of 1 column: 0..37 */
	private void setFirst(int index)
	{
		int last = Math.max(linesInList() - dispLines(), 0) * dispColumns();
		// e.g. 57 elements, 3 columns, 5 lines: 19 lines, last = 14*3 = 42. Index 44 becomes 42,
		// index 40 becomes 39.
		first = Math.max(Math.min(index, last), 0) / dispColumns() * dispColumns();
	}

} // ANlistPager
