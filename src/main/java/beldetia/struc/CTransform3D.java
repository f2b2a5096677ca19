package beldetia.struc;

/**
 * 3D affine transformation: a linear part given by a 3 by 3 matrix
 * and a translation, p' = M p + t.
 */
public class CTransform3D {
	/**
	 * The rows of the matrix, each followed by the translation
	 * of its co-ordinate.
	 */
	private final double[][] m = {
		{1, 0, 0, 0},
		{0, 1, 0, 0},
		{0, 0, 1, 0}
	};

	/**
	 * Creates the identity transformation.
	 */
	public CTransform3D() {
	}

	/**
	 * Creates a copy of a transformation.
	 * @param t the source transformation
	 */
	public CTransform3D(CTransform3D t) {
		for (int i = 0; i < 3; i++) {
			System.arraycopy(t.m[i], 0, m[i], 0, 4);
		}
	}

	/**
	 * Sets the linear part to a uniform scaling.
	 * @param s the scale factor
	 */
	public void setScale(double s) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				m[i][j] = (i == j) ? s : 0;
			}
		}
	}

	/**
	 * Sets the translation.
	 * @param x the first co-ordinate.
	 * @param y the second co-ordinate.
	 * @param z the third co-ordinate.
	 */
	public void setTranslation(double x, double y, double z) {
		m[0][3] = x;
		m[1][3] = y;
		m[2][3] = z;
	}

	/**
	 * Transforms a point in place.
	 * @param p the point
	 */
	public void transform(DPoint3 p) {
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			r[i] = m[i][0] * p.x + m[i][1] * p.y + m[i][2] * p.z + m[i][3];
		}
		p.x = r[0];
		p.y = r[1];
		p.z = r[2];
	}

	/**
	 * Replaces this transformation by its inverse.
	 * @exception ArithmeticException if the transformation is singular
	 */
	public void invert() {
		double det = determinant();
		if (det == 0) {
			throw new ArithmeticException("singular transformation");
		}
		double[][] inv = new double[3][4];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// cofactor of m[j][i], taken from the rows and columns after it cyclically
				int j1 = (j + 1) % 3, j2 = (j + 2) % 3, i1 = (i + 1) % 3, i2 = (i + 2) % 3;
				inv[i][j] = (m[j1][i1] * m[j2][i2] - m[j1][i2] * m[j2][i1]) / det;
			}
		}
		for (int i = 0; i < 3; i++) {
			inv[i][3] = -(inv[i][0] * m[0][3] + inv[i][1] * m[1][3] + inv[i][2] * m[2][3]);
		}
		for (int i = 0; i < 3; i++) {
			System.arraycopy(inv[i], 0, m[i], 0, 4);
		}
	}

	/**
	 * Gets the scale of the linear part, the cube root of its determinant.
	 * @return The scale, negative for a mirroring transformation.
	 */
	public double getScale() {
		return Math.cbrt(determinant());
	}

	private double determinant() {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
		- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
		+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}
}
