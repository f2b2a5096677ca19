package beldetia.marvin.common.swing;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Gives access to the multipage related buttons, field and label
 * of a status bar. The editor or viewer that owns the status bar
 * implements it, and the actions of the components move between
 * the pages of its document.
 * @see CommonStatusBar
 */
public interface PagesActions {
	/** @return the button that selects the first page ('|&lt;') */
	JButton createFirstPageButton();

	/** @return the button that selects the previous page ('&lt;') */
	JButton createPreviousPageButton();

	/** @return the button that selects the next page ('&gt;') */
	JButton createNextPageButton();

	/** @return the button that selects the last page ('&gt;|') */
	JButton createLastPageButton();

	/** @return the field that shows the selected page */
	JTextField createPageField();

	/** @return the label before the buttons ('Page:') */
	JLabel createPagesLabel();
}
