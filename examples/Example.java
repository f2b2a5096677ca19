/*
 * Reads the point objects of the XML file named by the first argument and prints each point's
 * co-ordinates and the number of line ends read. It then paints those points in a window through a
 * view that scales by 20 and shifts by (20, 20). Below the points, a status bar moves the selected
 * page of a 2 by 2 multipage document. The points vector is filled completely before the frame is
 * shown, and the panel reads that same vector on every repaint.
 */
import beldetia.marvin.common.MGUIXMLReader;
import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.common.swing.PagesActions;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.PageSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.IntUnaryOperator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Reads the points of an XML file, shows them in a window, and below them
 * a status bar whose buttons move between the pages of a 2 by 2 document.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		final Vector points = new Vector();
		MGUIXMLReader reader = new MGUIXMLReader(new FileInputStream(args[0]));
		String tag;
		// Only opening "object" tags start an object. Closing tags are passed over, so each object
		// is read once.
		while ((tag = reader.readNextTag(null)) != null) {
			if (tag.equals("object") && !reader.isTagClosing()) {
				reader.readObject("object", MPoint.class, points, new Hashtable());
				// The new point is taken as the last element because readObject is expected to
				// append the object it builds to the vector it is given.
				DPoint3 p = ((MPoint)points.lastElement()).getLocation();
				System.out.println("MPoint " + p.x + " " + p.y + " " + p.z);
			}
		}
		System.out.println(reader.getLineCount() + " lines read");

		// With scale 20 and translation (20, 20, 0), CTransform3D.transform maps a model point (1,
		// 2, 0) to (40, 60, 0) on the panel.
		final CTransform3D view = new CTransform3D();
		view.setScale(20);
		view.setTranslation(20, 20, 0);
		JPanel scene = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				for (Object point : points) {
					((MPoint)point).paint((Graphics2D)g, view, 1, Color.blue, Color.red, null);
				}
			}
		};
		scene.setPreferredSize(new Dimension(300, 180));

		// All four pages (2 rows by 2 columns, indices 0 to 3) are set before the status bar is
		// built, so the bar's first update already sees the multipage layout.
		MDocument doc = new MDocument();
		PageSettings pages = doc.getPageSettings();
		pages.setMultiPageEnabled(true);
		pages.setRowCount(2);
		pages.setColumnCount(2);

		JFrame frame = new JFrame("Example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(scene, BorderLayout.CENTER);
		frame.add(new StatusBar(doc), BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}

	/** The caller's status bar: its page buttons move the selected page. */
	static class StatusBar extends CommonStatusBar {
		StatusBar(final MDocument doc) {
			// The actions are an anonymous class passed to super, because Java allows no reference
			// to the bar under construction inside the super call.
			super(new PagesActions() {
				JButton button(String text, final IntUnaryOperator move) {
					JButton b = new JButton(text);
					// The settings are read when the button is clicked, not when it is built, so
					// later changes to the rows or columns are respected.
					b.addActionListener(e -> {
						PageSettings ps = doc.getPageSettings();
						// For the 2 by 2 layout, last is 2 * 2 - 1 = 3.
						int last = ps.getRowCount() * ps.getColumnCount() - 1;
						// The result is clamped to 0..last: '<' on page 0 gives -1, then 0; '>' on
						// page 3 gives 4, then 3; '>|' gives Integer.MAX_VALUE, then 3. The
						// listener cannot hold the bar itself, so it finds the bar as an ancestor
						// of the button and refreshes it.
						ps.setSelectedPage(Math.max(0, Math.min(last, move.applyAsInt(ps.getSelectedPage()))));
						((StatusBar)SwingUtilities.getAncestorOfClass(StatusBar.class, b)).update(doc);
					});
					return b;
				}
				public JButton createFirstPageButton() { return button("|<", p -> 0); }
				public JButton createPreviousPageButton() { return button("<", p -> p - 1); }
				public JButton createNextPageButton() { return button(">", p -> p + 1); }
				public JButton createLastPageButton() { return button(">|", p -> Integer.MAX_VALUE); }
				public JTextField createPageField() { return new JTextField(2); }
				public JLabel createPagesLabel() { return new JLabel("Page: "); }
			});
			// Runs only after super has created the components, so the field and buttons start out
			// matching the document.
			update(doc);
		}

		public void relayout(boolean isMultipage) {
			if (isMultipage) {
				add(pagesPanel);
			} else {
				remove(pagesPanel);
			}
			// Adding or removing the pages panel changes the bar's children, so the layout must be
			// recomputed for the change to show.
			revalidate();
		}
	}
}
