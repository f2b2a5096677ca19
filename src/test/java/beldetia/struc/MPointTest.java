/*
 * Tests MPoint through a view that scales and then translates. It covers getting and setting
 * locations through the view, transforming in place, distance in the plane, the single point
 * reference, cloning, painting a marker and a serialized version byte that is checked on reading.
 */
package beldetia.struc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MPointTest {

	/**
	 * The view maps (x, y, z) to (s x + dx, s y + dy, s z).
	 */
	private static CTransform3D view(double scale, double dx, double dy) {
		CTransform3D t = new CTransform3D();
		t.setScale(scale);
		t.setTranslation(dx, dy, 0);
		return t;
	}

	@Test
	public void geometryThroughAViewTransform() {
		CTransform3D t = view(20, 100, 50);
		MPoint p = new MPoint(1, 2);
		// (1, 2, 0) maps to (20 + 100, 40 + 50, 0) = (120, 90, 0).
		assertEquals(new DPoint3(120, 90, 0), p.getLocation(t));
		// The view is inverted on setting: ((140 - 100) / 20, (10 - 50) / 20, 20 / 20) = (2, -2,
		// 1).
		p.setLocation(new DPoint3(140, 10, 20), t);
		assertEquals(new DPoint3(2, -2, 1), p.getLocation());
		assertEquals(new DPoint3(140, 10, 20), p.getLocation(t));
		// The scale is the cube root of the determinant: (-20)^3 = -8000, which gives -20.
		assertEquals(-20, view(-20, 0, 0).getScale(), 1e-9);

		// Transforming applies the view to the stored (2, -2, 1), which gives back (140, 10, 20).
		p.transform(t, 0, null);
		assertEquals(new DPoint3(140, 10, 20), p.getLocation());
		// Distance is measured in x and y only: offsets 3 and 4 give 5, and the z of 9 in the next
		// line is ignored.
		assertEquals(5, p.distanceFrom(143, 14, null), 1e-9);
		assertEquals(5, new MPoint(0, 0, 9).distanceFrom(3, -4, null), 1e-9);

		MPoint q = p.getPoint(0);
		assertEquals(p, q);
		assertNotSame(p, q);
		try {
			// Point 0 is the only reference, so index 1 throws.
			p.getPointRef(1, null);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			// only point 0 exists
		}
		assertTrue(p.isChildOf(p));
		assertFalse(q.isChildOf(p));

		p.setSelected(true);
		// The clone is a distinct but equal object and keeps the selection.
		MPoint c = (MPoint)p.clone();
		assertNotSame(p, c);
		assertEquals(p, c);
		assertTrue(c.isSelected());
		c.setLocation(new DPoint3(0, 0, 0), null);
		assertFalse(p.equals(c));
		assertFalse(p.equals((Object)"p"));
	}

	@Test
	public void paintsAMarker() {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		g2.setColor(Color.gray);
		g2.fillRect(0, 0, 40, 40);
		MPoint p = new MPoint(1, 1);
		CTransform3D t = view(20, 0, 0);
		// Scale 20 puts (1, 1) at (20, 20). The 8 by 8 oval spans 16..24, so x 26 stays gray. The
		// center is white and the edge is the unselected color, and the graphics color is restored
		// afterwards.
		p.paint(g2, t, 0, Color.blue, Color.red, null);
		// an 8 by 8 oval at (16, 16)
		assertEquals(Color.white.getRGB(), img.getRGB(20, 20));
		assertEquals(Color.blue.getRGB(), img.getRGB(16, 20));
		assertEquals(Color.blue.getRGB(), img.getRGB(24, 20));
		assertEquals(Color.gray.getRGB(), img.getRGB(26, 20));
		assertEquals(Color.gray, g2.getColor());

		p.setSelected(true);
		p.paint(g2, t, 0, Color.blue, Color.red, null);
		// Once selected, the edge takes the second color.
		assertEquals(Color.red.getRGB(), img.getRGB(16, 20));
		assertEquals(Color.gray, g2.getColor());
	}

	@Test
	public void serializesWithAVersionByte() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(new MPoint(1.5, -2, 3));
		oos.close();
		byte[] bytes = out.toByteArray();
		assertEquals(new MPoint(1.5, -2, 3), read(bytes));

		// the data block of MPoint: block tag, length 25, version 0
		for (int i = 0; i + 2 < bytes.length; i++) {
			// 0x77 is the block data tag of Java serialization. Length 25 is one version byte plus
			// three 8-byte doubles. Changing the version to 1 must be rejected when the point is
			// read.
			if (bytes[i] == 0x77 && bytes[i + 1] == 25 && bytes[i + 2] == 0) {
				bytes[i + 2] = 1;
				try {
					read(bytes);
					fail();
				} catch (IOException e) {
					assertEquals("Cannot deserialize point object with future version (1)", e.getMessage());
				}
				return;
			}
		}
		// Reached only if the block pattern was never found.
		fail("no version byte");
	}

	private static Object read(byte[] bytes) throws Exception {
		return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}
}
