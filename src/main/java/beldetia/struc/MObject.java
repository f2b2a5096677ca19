package beldetia.struc;

import java.awt.Color;
import java.io.Serializable;

/**
 * <i>Marvin Object</i>: the base of the objects of a scene.
 * An object is made of points, which can be reached as references.
 * @see MPoint
 */
public abstract class MObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean selected = false;

	/**
	 * Creates an object of a scene. The parent, color and name of an object
	 * belong to the scene of the larger program; this class keeps none of them.
	 * @param parent the object that holds this one, or null
	 * @param color the color of the object, or null for the default color
	 * @param name the name of the object, or null
	 */
	protected MObject(MObject parent, Color color, String name) {
	}

	/**
	 * Copy constructor. The selection is copied.
	 * @param o the source object
	 */
	protected MObject(MObject o) {
		selected = o.selected;
	}

	/**
	 * @return If <b>true</b> then the object is selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Selects or deselects the object.
	 * @param s <b>true</b> to select, <b>false</b> to deselect
	 */
	public void setSelected(boolean s) {
		selected = s;
	}

	/**
	 * Gets the number of point references.
	 * @return the count
	 */
	public abstract int getPointRefCount();

	/**
	 * Gets a point reference.
	 * @param pno the index of the point
	 * @param t the transformation of the view, or null
	 * @return the point
	 */
	public abstract MPoint getPointRef(int pno, CTransform3D t);
}
