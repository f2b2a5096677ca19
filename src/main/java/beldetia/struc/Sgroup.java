package beldetia.struc;

import java.io.Serializable;

/**
 * Structural group. An atom refers to the group that it belongs to;
 * the groups themselves are built by the larger program.
 * @see ExtraAtomProperties
 */
public class Sgroup implements Serializable {
	private static final long serialVersionUID = 1L;
}
