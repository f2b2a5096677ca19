/*
 * Tests how CommonStatusBar.update follows a document's page settings. A subclass counts relayout
 * calls and adds or removes the pages panel. A single-page document causes no relayout. A 2 by 3
 * multipage document shows a 1-based page number and the total of 6, with the buttons enabled by
 * position. Turning multipage off relayouts once more, and a null document changes nothing.
 */
package beldetia.marvin.common.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.struc.MDocument;
import beldetia.struc.PageSettings;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class CommonStatusBarTest {

	/**
	 * These are plain components without listeners, so only update's effect on their text and
	 * enabled state is tested.
	 */
	private static class Actions implements PagesActions {
		public JButton createFirstPageButton() { return new JButton("|<"); }
		public JButton createPreviousPageButton() { return new JButton("<"); }
		public JButton createNextPageButton() { return new JButton(">"); }
		public JButton createLastPageButton() { return new JButton(">|"); }
		public JTextField createPageField() { return new JTextField(3); }
		public JLabel createPagesLabel() { return new JLabel("Page:"); }
	}

	private static class StatusBar extends CommonStatusBar {
		int relayouts = 0;

		StatusBar() {
			super(new Actions());
		}

		public void relayout(boolean isMultipage) {
			relayouts++;
			if (isMultipage) {
				add(pagesPanel);
			} else {
				remove(pagesPanel);
			}
		}
	}

	@Test
	public void showsThePagesOfAMultipageDocument() {
		StatusBar bar = new StatusBar();
		MDocument doc = new MDocument();
		bar.update(doc);
		// A new document is single-page, and the count stays 0, so relayout is expected only when
		// the multipage state changes.
		assertEquals(0, bar.relayouts);

		PageSettings ps = doc.getPageSettings();
		ps.setMultiPageEnabled(true);
		ps.setRowCount(2);
		ps.setColumnCount(3);
		bar.update(doc);
		assertEquals("1", bar.getSelectedPageField().getText());
		assertEquals("   of 6", bar.allPagesLabel.getText());
		// The selected page is 0, so there is no previous page.
		assertFalse(bar.previousPageButton.isEnabled());
		assertTrue(bar.nextPageButton.isEnabled());
		assertTrue(bar.isAncestorOf(bar.pagesPanel));

		ps.setSelectedPage(5);
		bar.update(doc);
		assertEquals("6", bar.getSelectedPageField().getText());
		assertTrue(bar.previousPageButton.isEnabled());
		assertFalse(bar.nextPageButton.isEnabled());
		// Moving to the last page (5 of 0..5) keeps the multipage state, so the count is still 1.
		assertEquals(1, bar.relayouts);

		ps.setMultiPageEnabled(false);
		bar.update(doc);
		assertFalse(bar.isAncestorOf(bar.pagesPanel));
		assertEquals(2, bar.relayouts);
		bar.update((MDocument)null);
		assertEquals(2, bar.relayouts);
	}
}
