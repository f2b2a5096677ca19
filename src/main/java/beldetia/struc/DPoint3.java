package beldetia.struc;

import java.util.Arrays;

/**
 * A point in 3D space with double precision co-ordinates.
 */
public class DPoint3 {
	public double x;
	public double y;
	public double z;

	/**
	 * Creates a point from its co-ordinates.
	 * @param x the first co-ordinate.
	 * @param y the second co-ordinate.
	 * @param z the third co-ordinate.
	 */
	public DPoint3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Creates a copy of a point.
	 * @param p the source point
	 */
	public DPoint3(DPoint3 p) {
		this(p.x, p.y, p.z);
	}

	/**
	 * Sets the co-ordinates to those of another point.
	 * @param p the source point
	 */
	public void set(DPoint3 p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	/**
	 * @return If <b>true</b> then obj is a DPoint3 with the same co-ordinates.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DPoint3)) {
			return false;
		}
		DPoint3 p = (DPoint3)obj;
		return x == p.x && y == p.y && z == p.z;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, which equals() does not tell apart.
		return Arrays.hashCode(new double[] {x + 0.0, y + 0.0, z + 0.0});
	}
}
