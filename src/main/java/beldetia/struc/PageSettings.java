package beldetia.struc;

/**
 * Page layout of a document. A multipage document is laid out as
 * rows and columns of pages, one of which is selected.
 * A new layout has one page: multipage off, 1 by 1, page 0 selected.
 * @see MDocument
 */
public class PageSettings {
	private boolean multiPageEnabled = false;
	private int rowCount = 1;
	private int columnCount = 1;
	private int selectedPage = 0;

	/**
	 * @return If <b>true</b> then the document is multipage.
	 */
	public boolean isMultiPageEnabled() {
		return multiPageEnabled;
	}

	public void setMultiPageEnabled(boolean enabled) {
		multiPageEnabled = enabled;
	}

	/**
	 * @return the number of page rows
	 */
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rows) {
		rowCount = rows;
	}

	/**
	 * @return the number of page columns
	 */
	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columns) {
		columnCount = columns;
	}

	/**
	 * @return the index of the selected page, counted from 0
	 */
	public int getSelectedPage() {
		return selectedPage;
	}

	public void setSelectedPage(int page) {
		selectedPage = page;
	}
}
