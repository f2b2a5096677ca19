package beldetia.struc;

import beldetia.marvin.util.GraphicsUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
* <i>Marvin Object</i> based single point.
* @see MObject
*/
public class MPoint extends MObject {
	
	/**
	 * Changing this value makes previously serialized points fail to deserialize.
	 */
	private static final long serialVersionUID = -3067277054033050963L;
	
	/**
	 * The point is written manually by writeObject and readObject, as a version byte followed by
	 * three doubles.
	 */
	private transient DPoint3 point; // possibly 3d point
	
	/**
	* Constructor with initial point given as triplet of its coordinates.
	* @param x the first co-ordinate.
	* @param y the second co-ordinate.
	* @param z the third co-ordinate.
	*/
	public MPoint(double x, double y, double z) {
		super(null, null, null);
		point = new DPoint3(x, y, z);
	}
	
	/**
	* Constructor with initial point given as pair of its coordinates.
	* @param x the first co-ordinate.
	* @param y the second co-ordinate.
	*/
	public MPoint(double x, double y) {
		this(x, y, 0.0);
	}
	
	/**
	* Constructor with initial point coordinates.
	* @param s a DPoint3 value representing the point location.
	*/
	public MPoint(DPoint3 s) {
		// Only the coordinates are taken, so later changes to s do not affect this point. A null s
		// throws NullPointerException.
		this(s.x, s.y, s.z);
	}
	
	/**
	* constructor with initial point coordinate given by another MPoint.
	* @param s the source MPoint
	*/
	public MPoint(MPoint s) {
		super(s);
		point = new DPoint3(s.point);
	}
	
	/**
	* Compare this with another MPoint
	* @param mp Another MPoint.
	* @return If <b>true </b> then these MPoints coordinates are identical.
	*/
	public boolean equals(MPoint mp) {
		// Only the coordinates are compared; selection and other MObject state are ignored. A null
		// mp throws NullPointerException.
		return point.equals(mp.point);
	}
	
	/**
	* Compare this with another object
	* @param obj Another object.
	* @return If <b>true </b> then this object is an MPoint and these MPoints coordinates are identical.
	*/
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof MPoint && equals((MPoint)obj));
	}
	
	public boolean isChildOf(MObject par) {
		int i, cnt;
		cnt = par.getPointRefCount();
		for (i = 0; i < cnt; i++) {
			// This is an identity match against the object's point references, not a coordinate
			// match.
			if (par.getPointRef(i, null) == this) {
				return true;
			}
		}
		return false;
	}
	
	/**
	* A single point is always selectable on its own.
	**/
	public boolean isInternalSelectable() {
		return true;
	}
	
	/**
	* Cloning this item. Child elements will be cloned, too,
	* so the objects will be independent from each other.
	* @return Object The new, cloned object.
	*/
	@Override
	public Object clone() {
		return new MPoint(this);
	}
	
	
 
	/**
	* Getting the point location coordinates. This point is either a 2D or a 3D point.
	* Its actual dimension cannot be determined, on this level in the generalized scene hierarchy - it has to be taken into account by the
	* functions of concrete graphical components which needs to deal with this object (typically <i>MPolyLine</i>-s).
	* @param retp A return value representing the coordinates of the point.
	* @param t An affine transformation intended to be applied to this point. The co-ordinates held by the object are untouched.
	*/
	public void getLocation(DPoint3 retp, CTransform3D t) {
		// The stored coordinates are copied into retp first, and only retp is transformed.
		retp.x = point.x;
		retp.y = point.y;
		retp.z = point.z;
		if (t != null) {
			t.transform(retp);
		}
	}
	
	public final DPoint3 getLocation(CTransform3D t) {
		DPoint3 res = new DPoint3(0.0, 0.0, 0.0);
		getLocation(res, t);
		return res;
	}
	
	
 
	/**
	* Getting the point location coordinates as a <i>DPoint3</i> value.
	* Using this method is the alternative way of accessing the object functionality.
	* @return The point location.
	*/
	public final DPoint3 getLocation() {
		DPoint3 res = new DPoint3(0.0, 0.0, 0.0);
		getLocation(res, null);
		return res;
	}
	
	 
 
	/**
	* Setting the point location.
	* @param p The new location is given by three floating point numbers in a <i>DPoint3</i> value.
	* @param t The transformation in which <i>p</i> is given; its inverse is applied to get the stored co-ordinates.
	*/
	public void setLocation(DPoint3 p, CTransform3D t) {
		point.set(p);
		if (t != null) {
			// invert() runs on a new instance built from t, so t itself is not inverted. p is
			// taken as transformed coordinates and mapped back.
			CTransform3D reverse = new CTransform3D(t);
			reverse.invert();
			reverse.transform(point);
		}
	}
	
	
	/**
	* Gets the count of stored points. For a single point object, this value is 1.
	*/
	public int getPointCount() {
		return 1;
	}
	
	/**
	* Gets an actual point defined as natural part of the MPoint object.
	*/
	public MPoint getPoint(int pno) {
		// The result is a new MPoint, not this object. Any pno other than 0 throws.
		return new MPoint(getPointRef(pno, null));
	}
	
	@Override
	public int getPointRefCount() {
		return 1;
	}
	
	@Override
	public MPoint getPointRef(int pno, CTransform3D t) {
		// t is ignored, because the reference is this object itself.
		if (pno != 0) {
			throw new ArrayIndexOutOfBoundsException("MPoint stores only one point");
		}
		return this;
	}
	
	/**
	* Transforming this object using a <i>CTransform3D</i>.
	* @param tr The transformation function.
	*/
	public void transform(CTransform3D tr, int markMask, CTransform3D invDelta) {
		// markMask and invDelta are ignored. The stored point always moves.
		tr.transform(point);
	}
	
	 
 
	/**
	* Calculating the point center, that is, applying an affine transformation on the location of this point (see <i>getLocation(CTransform3D)</i> method).
	* @param c The center (the projection of the point in 3D co-ordinate system) is returned here.
	* @param t An affine transformation intended to be applied to this point. The co-ordinates held by the object are untouched.
	*/
	public final void calcCenter(DPoint3 c, CTransform3D t) {
		getLocation(c, t);
	}
	
	 
 
	/**
	* Calculates the distance in the XY plane of the transformed point location
	* (see <i>getLocation(CTransform3D)</i> method) from another point defined by its coordinates.
	* @param x The first coordinate of the other point.
	* @param y The second coordinate of the other point.
	* @param t The transformation function which is used.
	* @return The 2D distance between the two points.
	*/
	public final double distanceFrom(double x, double y, CTransform3D t) {
		DPoint3 p = getLocation(t);
		// Only x and y are used; z does not affect the distance.
		return Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
	}
	
	public void paint(Graphics2D g2, CTransform3D t, int flags, Color defaultColor, Color selColor, Color statusColor) {
		// flag bit 1: antialiasing
		if ((flags & 1) != 0) {
			GraphicsUtil.setAntialias(g2, true);
		}
		drawMarker(g2, getLocation(t), t, flags, defaultColor, selColor);
		// Antialiasing is switched off afterwards, whatever its state was before.
		if ((flags & 1) != 0) {
			GraphicsUtil.setAntialias(g2, false);
		}
	}
	
	private void drawMarker(Graphics2D g2, DPoint3 p3d, CTransform3D t, int flags, Color defaultColor, Color selColor) {
		final double scale = t.getScale();
		// The marker radius scales with the view. For example, scale 20 gives a radius of 4, so an
		// 8 by 8 oval. min and abs keep the box valid when the scale is negative.
		final double PT_SIZE = 0.2 * scale;
		final int x1 = (int)Math.round(p3d.x - PT_SIZE);
		final int y1 = (int)Math.round(p3d.y - PT_SIZE);
		final int x2 = (int)Math.round(p3d.x + PT_SIZE);
		final int y2 = (int)Math.round(p3d.y + PT_SIZE);
		final int xLeft = x1 < x2 ? x1 : x2;
		final int yTop = y1 < y2 ? y1 : y2;
		final int w = Math.abs(x1 - x2);
		final int h = Math.abs(y1 - y2);
		final Color prevColor = g2.getColor();
		// The white fill hides whatever lies under the marker before the outline is drawn. The
		// caller's color is restored at the end.
		g2.setColor(Color.white);
		g2.fillOval(xLeft, yTop, w, h);
		g2.setColor(isSelected()
		? selColor
		: (defaultColor != null
		? defaultColor
		: prevColor));
		g2.drawOval(xLeft, yTop, w, h);
		g2.setColor(prevColor);
	}
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// The field order here must match readObject.
		stream.writeByte(0); // version
		stream.writeDouble(point.x);
		stream.writeDouble(point.y);
		stream.writeDouble(point.z);
	}
	
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
		byte version = stream.readByte();
		// Streams from a newer format version are rejected rather than misread.
		if (version > 0) {
			throw new IOException("Cannot deserialize point object with future version (" + version + ")");
		}
		double x = stream.readDouble();
		double y = stream.readDouble();
		double z = stream.readDouble();
		point = new DPoint3(x, y, z);
	}
}
