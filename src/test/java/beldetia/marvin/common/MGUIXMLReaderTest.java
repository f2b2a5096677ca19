/*
 * Tests MGUIXMLReader on UTF-8 XML held in memory. The first test reads a document that has a
 * declaration, a comment holding tag-like text and four objects. These objects are built from
 * typed constructor arguments, "parse" arguments, method calls and an array. The test checks the
 * built objects, the table keyed by id, the list order and the line count after each object. The
 * second test checks the IOException message for a missing class, a class that is not assignable,
 * a missing method, a color that cannot be parsed and an argument with no type.
 */
package beldetia.marvin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import beldetia.struc.MPoint;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import org.junit.Test;

public class MGUIXMLReaderTest {

	/**
	 * The bytes are UTF-8, so the accented character in the label text also checks how the reader
	 * decodes them.
	 */
	private static MGUIXMLReader reader(String xml) throws IOException {
		return new MGUIXMLReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void readsObjectsOfADocument() throws IOException {
		// The comment contains "<object>", and the label value contains both escaped entities and
		// a bare '>' inside quotes. Neither may be taken as a tag or end a tag early.
		MGUIXMLReader r = reader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!-- the scene's <object> tags -->\n"
				+ "<objects>\n"
				+ "<object id=\"p1\" class=\"MPoint\">\n"
				+ "\t<constructor><arg class=\"double\" value=\"1.5\"/>"
				+ "<arg class='double' value='-2'/></constructor>\n"
				+ "</object>\n"
				+ "<object id=\"p2\" class=\"MPoint\"><constructor><arg parse=\"MPoint 3 4\"/></constructor></object>\n"
				+ "<object id=\"label\" class=\"javax.swing.JLabel\">\n"
				+ "\t<constructor><arg class=\"String\" value=\"a &lt;b&gt; &amp; &quot;c&apos; \u00e9 > d\"/></constructor>\n"
				+ "\t<call name=\"setHorizontalAlignment\"><arg class=\"int\" value=\"javax.swing.SwingConstants.RIGHT\"/></call>\n"
				+ "\t<call name=\"setForeground\"><arg class=\"Color\" value=\"#FF8000\"/></call>\n"
				+ "</object>\n"
				+ "<object id=\"list\" class=\"javax.swing.JList\"><constructor><arg>\n"
				+ "\t<array class=\"java.lang.Object\"><elem parse=\"MPoint 5 6\"/><elem parse=\"MPoint 7 8\"/></array>\n"
				+ "</arg></constructor></object>\n"
				+ "</objects>\n");
		Vector list = new Vector();
		Hashtable table = new Hashtable();
		// One slot per object, indexed by list.size() - 1 because readObject appends each object
		// to the list.
		int[] lines = new int[4];
		String tag;
		while ((tag = r.readNextTag(null)) != null) {
			if (tag.equals("object") && !r.isTagClosing()) {
				r.readObject("object", Object.class, list, table);
				lines[list.size() - 1] = r.getLineCount();
			}
		}
		// Each count is the number of line ends read when the object's closing tag is reached. The
		// first object closes on the sixth line, after 5 line ends. The label object closes on the
		// twelfth line, after 11.
		assertArrayEquals(new int[] {5, 6, 11, 14}, lines);
		// The whole input has 16 line ends, and the loop reads it to the end.
		assertEquals(16, r.getLineCount());

		assertEquals(4, list.size());
		// Objects are stored in the table under their id attribute. "-2" is given with single
		// quotes.
		assertEquals(new MPoint(1.5, -2), table.get("p1"));
		assertEquals(new MPoint(3, 4), table.get("p2"));
		JLabel label = (JLabel)table.get("label");
		assertEquals("a <b> & \"c' \u00e9 > d", label.getText());
		// The int argument is given as the name of a constant rather than as a number.
		assertEquals(SwingConstants.RIGHT, label.getHorizontalAlignment());
		assertEquals(new Color(0xFF8000), label.getForeground());
		JList points = (JList)table.get("list");
		assertEquals(2, points.getModel().getSize());
		assertEquals(new MPoint(7, 8), points.getModel().getElementAt(1));
		// The list keeps document order, so the label is third, and it is the same instance as the
		// one in the table.
		assertSame(label, list.get(2));
	}

	@Test
	public void reportsErrors() throws IOException {
		String point = "<constructor><arg class=\"double\" value=\"1\"/><arg class=\"double\" value=\"2\"/></constructor>";
		assertError("<object class=\"Nothing\"/>", Object.class, "Nothing: class not found");
		assertError("<object class=\"MPoint\"/>", JComponent.class,
				"class javax.swing.JComponent is not assignable from class beldetia.struc.MPoint");
		assertError("<object class=\"MPoint\">" + point + "<call name=\"fly\"></call></object>", Object.class,
				"class beldetia.struc.MPoint.fly: method not found");
		assertError("<object class=\"javax.swing.JLabel\"><call name=\"setForeground\">"
				+ "<arg class=\"Color\" value=\"red\"/></call></object>", Object.class, "red: color cannot be parsed");
		assertError("<object class=\"MPoint\"><constructor><arg value=\"1\"/></constructor></object>", Object.class,
				"arg cannot be parsed, type=null, value=1, parse=null");
	}

	private static void assertError(String xml, Class superClass, String message) throws IOException {
		MGUIXMLReader r = reader(xml);
		// Reads only the opening object tag, which leaves the reader where readObject expects to
		// start.
		r.readNextTag(null);
		try {
			// The test passes null for the list and the table, so each case must fail before
			// anything would be stored.
			r.readObject("object", superClass, null, null);
			fail("no error for " + xml);
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
