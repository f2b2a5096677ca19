package beldetia.struc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Container class for atom properties to extend the <code>MolAtom</code> container.
* This container saves memory, because the required containers are created only
* in demand if any of their properties is set.
* @see MolAtom
*/
public class ExtraAtomProperties implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1980229820290558380L;
	
	public final static int Q_NONE = -1;
	//! Atom integer property can have 255 distinct values (including 0).
	public final static int Q_MAX = 254;
	//! Decrement atom integer property
	public final static int Q_DEC = 255;
	//! Boolean atom property. Set this if property is TRUE
	public final static int Q_TRUE = 256;
	//! Increment atom integer property
	public final static int Q_INC = 257;
	
	/**
	 * Codes for special atom numbers start at 200. The MDL codes below are written as literals but
	 * equal ATNO_MIN + 11 to + 13. ATNO_MAX is the last code, 215.
	 */
	public final static int ATNO_MIN = 200;
	public final static int SMARTS_H = ATNO_MIN;
	public final static int SMARTS_VAL = ATNO_MIN + 1;
	public final static int SMARTS_CONN = ATNO_MIN + 2;
	public final static int SMARTS_RINGS = ATNO_MIN + 3;
	public final static int SMARTS_SRS = ATNO_MIN + 4;
	public final static int SMARTS_ALIPHATIC = ATNO_MIN + 5;
	public final static int SMARTS_AROMATIC = ATNO_MIN + 6;
	public final static int SMARTS_STRING = ATNO_MIN + 7;
	public final static int ATNO_ALIAS = ATNO_MIN + 8;
	public final static int ATNO_VALUE = ATNO_MIN + 9;
	public final static int ATNO_AAMAP = ATNO_MIN + 9;// atom alias mapping	
	public final static int ATNO_AIMAP = ATNO_MIN + 10; // atom index mapping	
	public final static int MDL_SUBST =           211;
	public final static int MDL_RBCNT =           212;
	public final static int MDL_UNSAT =           213;
	public final static int SMARTS_IMP_HYDR = ATNO_MIN + 14;
	public final static int SMARTS_EXP_CONN = ATNO_MIN + 15;
	public final static int ATNO_MAX = ATNO_MIN + 15;
	
	Sgroup sgroup = null;
	
	short flags = 0;
	
	Map properties = null;
	String label = null;
	String alias = null;
	String comment = null;
	long massFlags = 0L;
	
	
	/**
	 * Query properties.
	 */
	private int[] indices = null;
	private int stereoBits = 0;
	private short valenceFlags = 0;
	/**
	 * Starting at CHARGE_BIAS makes a fresh object read as charge 0, hydrogen count 0 and stereo
	 * group number 1.
	 */
	private int atomBits = CHARGE_BIAS;
	private int linkRepeatBits = 0;
	private int linkOuterBonds = 0;
	private int electronProp = UNDEFINED;
	
	// Bit mask for getting shorter positive int value
	final static int SHORT_MASK = 0x00007fff;
	
	// Atom stereo parity.
	// Containing 2 bits for holding values 0,1,2,3 (see Molecule.STEREO_*)
	final static int STEREO_SHIFT = 0;
	final static int STEREO_MASK = 0x00000003;
	
	// Radical type
	// Containing 2 bits 
	final static int RADICAL_SHIFT = 2;
	final static int RADICAL_MASK = 0x0000000c;
	
	// The maximum number of lone pairs.
	public static final int MAX_LP_COUNT = 4;
	
	// Stereo group and flag stored also in the stereoBits
	final static int STEREO_GROUP_SHIFT = 10;
	final static int STEREO_GROUP_MASK = 0x0c00;
	final static int STEREO_FLAG_BIT = 0x1000;
	
	// value = atom charge + 128
	// Containing 8 bits for holding values from -128 to 127
	final static int ZERO_SHIFT = 0;
	
	
	// Charge mask and bias; hydrogen count stored in the next 8 bits
	final static int CHARGE_MASK = 0x000000ff;
	/**
	 * The charge is stored as charge + 128 in the low 8 bits, so -128..127 round-trips. For
	 * example, -1 is stored as 127. Values outside that range wrap: setCharge(200) stores 328 &
	 * 0xff = 72, which reads back as -56.
	 */
	private final static int CHARGE_BIAS = 1<<7;
	final static int HYDROGEN_SHIFT= 8;
	final static int HYDROGEN_MASK = 0x0000ff00;
	
	// Containing 16 bits for holding values from 0 to 65535
	final static int STEREO_NUMBER_SHIFT = 16;
	final static int STEREO_NUMBER_MASK = 0xffff0000;
	
	// Mask for getting the lower half word from a 32-bit integer
	final static int LOW_WORD_MASK = 0x0000ffff;
	
	// link node min and max repetition counts (1..65536)
	final static int LINK_MAX_SHIFT = 16;
	final static int LINK_MAX_MASK = 0xffff0000;
	final static int LINK_MIN_MASK = 0x0000ffff;
	
	// link node outer bond refs (-1..65534)
	final static int OUTER_BOND_SHIFT = 16;
	final static int OUTER_BOND_MASK = 0xffff0000;
	
	// All bits are EXISTING bits in the representation.
	// Treats the _atomBits_ as a 32 bits bit stream
	final static int ALL_BITS = -1;
	final static int WORD_BITS = 32;
	
	/**
	* Getting the property value which phrased with a string code.
	* @param key The phrase is used for identifying the property.
	* @return Object The property value. If no value is available, then <b>null</b>. The type of object depends on the property nature.
	*/
	Object getProperty(String key) {
		return (properties != null) 
		? properties.get(key)
		: null;
	}
	
	
	
	/**
	* Getting an int type value property phrased with a string.
	* @param key The phrase is used for identifying the property.
	* @return int The property value. Default value is <b>-1</b>.
	*/
	int getIntProperty(String key) {
		// A value stored under this key that is not an Integer throws ClassCastException here. An
		// absent key gives -1.
		Integer val = (properties != null)
		? (Integer)properties.get(key)
		: null;
		return (val != null) ? val.intValue() : -1;
	}
	
	
	/**
	* Getting the property value array of indices.
	* @return int[] The indexes.
	*/
	int[] getIndices() {
		// An empty array counts as unset. The caller gets a copy, so changing it does not alter
		// this object.
		if (indices == null || indices.length == 0)
			return null;
		int[] arr = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			arr[i] = indices[i];
		}
		return arr;
	}
	
	/**
	 * Only the first count elements are copied. A count above indices.length throws
	 * ArrayIndexOutOfBoundsException, and count <= 0 clears the indices.
	 */
	void setIndicesWithCount(int[] indices, int count) {
		if (indices == null || count <= 0) {
			this.indices = null;
		}
		else {
			this.indices = new int[count];
			for (int i = 0; i < count; i++) {
				this.indices[i] = indices[i];
			}
		}
	}
	
	void setIndices(int[] indices) {
		if (indices != null) {
			setIndicesWithCount(indices, indices.length);
		}
		else {
			this.indices = null;
		}		
	}
	
	/**
	* Setting the property represented with a phrase string.
	* A <b>null</b> value removes the property.
	* @param key The phrase is used for identifying the property.
	* @param value Property value. The type of object depends on the property nature.
	*/
	void setProperty(String key, Object value) {
		Map properties = this.properties;
		if (value == null) {
			if (properties != null) {
				properties.remove(key);
				// An emptied map is dropped so that "no properties" is always null. equals()
				// treats an empty map and null as different, and other checks only test for null.
				if (properties.isEmpty()) {
					this.properties = null;
				}
			}
		}
		else {
			if (properties == null) {
				properties = this.properties = new HashMap();
			}
			properties.put(key, value);
		}	
	}
	
	
	
	/**
	* Checking whether any of the atom query properties
	* are set.
	* @return boolean If true then any query property is set.
	*/
	boolean hasQueryProperties() {
		return hasQueryKey() 
		|| label != null;
	}
	
	/**
	 * Only the one-letter keys listed below and "rb" count as query keys. Keys are assumed to be
	 * Strings.
	 */
	private boolean hasQueryKey() {
		if (properties == null) {
			return false;
		}
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (key.length() == 1) {
				char ch = key.charAt(0);
				switch(ch) {
				case 'D':
				case 'H':
				case 'R':
				case 'X':
				case 'a':
				case 'c':
				case 'h':
				case 'r':
				case 's':
				case 'u':
					return true;
				}

			}
			else if ("rb".equals(key)) {
				return true;
			}
		}
		return false;
	}
	
	int getValenceFlags() {
		// valenceFlags is a short. The mask drops the sign bit, so the result is never negative.
		// For example, setValenceFlags(0x8001) reads back as 1.
		return valenceFlags & SHORT_MASK;
	}
	
	void setValenceFlags(int vflags) {
		valenceFlags = (short)vflags;
	}
	
	
	int getStereoParity() {
		// stereoBits layout: parity in bits 0-1, radical type in bits 2-3, stereo group type in
		// bits 10-11, stereo flag in bit 12. The setters mask their argument, so setRadicalType(5)
		// stores 20 & 0xc = 4, which reads back as 1.
		return (stereoBits & STEREO_MASK) >> STEREO_SHIFT;
	}
	
	void setStereoParity(int stereoParity) {
		stereoBits = (stereoBits & ~STEREO_MASK) | ((stereoParity << STEREO_SHIFT) & STEREO_MASK);
	}
	
	int getRadicalType() {
		return (stereoBits & RADICAL_MASK) >> RADICAL_SHIFT;
	}
	
	void setRadicalType(int radicalType) {
		stereoBits = (stereoBits & ~RADICAL_MASK) | ((radicalType << RADICAL_SHIFT) & RADICAL_MASK);
	}
	
	public int getStereoGroupType() {
		return (stereoBits & STEREO_GROUP_MASK) >> STEREO_GROUP_SHIFT;
	}
	
	public void setStereoGroupType(int groupType) {
		stereoBits = (stereoBits & ~STEREO_GROUP_MASK) | ((groupType << STEREO_GROUP_SHIFT) & STEREO_GROUP_MASK);
	}
	
	public int getStereoGroupNumber() {
		// The high 16 bits of atomBits hold number - 1, so the stored 0 means group 1. For
		// example, number 3 is stored as 2 << 16.
		return ((atomBits & STEREO_NUMBER_MASK) >>> STEREO_NUMBER_SHIFT) + 1;
	}
	
	public void setStereoGroupNumber(int number) {
		if (number < 1) {
			throw new IllegalArgumentException("Invalid stereochemical group number " + number);
		}

		// The low word, which holds charge and hydrogen count, is kept unchanged.
		atomBits = (atomBits & LOW_WORD_MASK) | (((number - 1) << STEREO_NUMBER_SHIFT) & STEREO_NUMBER_MASK);
	}
	
	boolean isStereoFlagSet() {
		return (stereoBits & STEREO_FLAG_BIT) != 0;
	}
	
	void setStereoFlag(boolean set) {
		if (set) {
			stereoBits |= STEREO_FLAG_BIT;
		}
		else {
			stereoBits &= ~STEREO_FLAG_BIT;
		}
	}
	
	// Integer field getters and setters
	
	int getCharge() {
		return ((atomBits & CHARGE_MASK) >> ZERO_SHIFT) - CHARGE_BIAS;
	}
	
	void setCharge(int charge) {
		atomBits = (atomBits & ~CHARGE_MASK) | (((charge + CHARGE_BIAS) << ZERO_SHIFT) & CHARGE_MASK);
	}
	
	int getHydrogenCount() {
		return (atomBits & HYDROGEN_MASK) >> HYDROGEN_SHIFT;
	}
	
	/**
	 * An explicit count overrides any "H" query property, so that property is removed.
	 * setHydrogenCountRaw leaves it in place.
	 */
	void setHydrogenCount(int hcount) {
		setHydrogenCountRaw(hcount);
		
		if (properties != null) {
			properties.remove("H");
		}
	}
	
	void setHydrogenCountRaw(int hcount) {
		// The count occupies bits 8-15, so 0..255. Larger values are masked.
		atomBits = (atomBits & ~HYDROGEN_MASK) | ((hcount << HYDROGEN_SHIFT) & HYDROGEN_MASK);
	}
	
	int getLinkMinRepetition() {
		// Min and max are each stored minus 1 in 16 bits, giving a range of 1..65536. The all-zero
		// default means min = max = 1.
		return (linkRepeatBits & LINK_MIN_MASK) + 1;
	}
	
	void setLinkMinRepetition(int minval) throws IllegalArgumentException {
		if (minval < 1 || minval > LINK_MIN_MASK + 1) {
			throw new IllegalArgumentException("illegal link node minimum repetition value "+minval);
		}

		linkRepeatBits = (linkRepeatBits & ~LINK_MIN_MASK) | (minval - 1);
		// Raising min above max pulls max up with it. This does not recurse back, because min is
		// already written before max is adjusted.
		if (getLinkMaxRepetition() < minval) {
			setLinkMaxRepetition(minval);
		}
	}
	
	int getLinkMaxRepetition() {
		// The unsigned shift is needed because a stored high word of 0x8000 or more makes the int
		// negative.
		return ((linkRepeatBits & LINK_MAX_MASK) >>> LINK_MAX_SHIFT) + 1;
	}
	
	void setLinkMaxRepetition(int maxval) throws IllegalArgumentException {
		if (maxval < 1 || maxval > LINK_MIN_MASK + 1) {
			throw new IllegalArgumentException("illegal link node maximum repetition value "+maxval);
		}

		linkRepeatBits = (linkRepeatBits & LINK_MIN_MASK) | ((maxval - 1) << LINK_MAX_SHIFT);
		// Lowering max below min pulls min down to match.
		if (getLinkMinRepetition() > maxval) {
			setLinkMinRepetition(maxval);
		}
	}

	
	
	/**
	 * Index 0 is in the low half and index 1 in the high half. Each is stored as value + 1, so the
	 * all-zero default reads as -1 for both.
	 */
	int getLinkOuterBond(int index) {
		int value;
		switch(index) {
		case 0:
			value = (linkOuterBonds & LOW_WORD_MASK);
			break;
		case 1:
			value = (linkOuterBonds & OUTER_BOND_MASK) >>> OUTER_BOND_SHIFT;
			break;
		default:
			throw new IllegalArgumentException("illegal link node outer bond index "+index);
		}
		return value - 1;
	}
	
	
	void setLinkOuterBond(int index, int value) {
		// Since the stored value is value + 1, 0xfffe is the largest value that still fits in 16
		// bits.
		if (value < -1 || value > 0xfffe) {
			throw new IllegalArgumentException("illegal link node outer bond "+value);
		}

		int lowValue, highValue;
		switch(index) {
		case 0:
			lowValue = (value + 1);
			highValue = (linkOuterBonds & OUTER_BOND_MASK);
			break;
		case 1:
			lowValue = (linkOuterBonds & LOW_WORD_MASK);
			highValue = ((value + 1) << OUTER_BOND_SHIFT);
			break;
		default:
			throw new IllegalArgumentException("illegal link node outer bond index "+index);
		}

		linkOuterBonds = lowValue | highValue;
	}

	
	/**
	 * flags and sgroup are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ExtraAtomProperties)) {
			return false;
		}
		
		ExtraAtomProperties eatProps = (ExtraAtomProperties) obj;
		
		return (deepEquals(properties, eatProps.properties)
		&& deepEquals(label, eatProps.label)
		&& deepEquals(alias, eatProps.alias)
		&& deepEquals(comment, eatProps.comment)
		&& deepEquals(indices, eatProps.indices)
		&& massFlags == eatProps.massFlags
		&& stereoBits == eatProps.stereoBits
		&& valenceFlags == eatProps.valenceFlags
		&& atomBits == eatProps.atomBits
		&& linkRepeatBits == eatProps.linkRepeatBits
		&& linkOuterBonds == eatProps.linkOuterBonds
		&& electronProp == eatProps.electronProp);
	}
	
	/**
	 * Arrays are compared element by element, because int[].equals() only tests identity. A key
	 * missing from the second map gives null there, which never equals a stored value.
	 */
	private static boolean deepEquals(Object o1, Object o2) {

		if (o1 == null && o2 == null) {
			return true;
		}

		if (o1 == null || o2 == null) {
			return false;
		}

		if (o1 instanceof Map) {
			if (!(o2 instanceof Map)) {
				return false;
			}
			Map map1 = (Map)o1;
			Map map2 = (Map)o2;
			if (map1.size() != map2.size()) {
				return false;
			}
			Iterator it = map1.keySet().iterator();
		    while (it.hasNext()) {
				Object key = it.next();
				if (!map1.get(key).equals(map2.get(key))) {
					return false;
				} 
			}
		    return true;
		}
		else if (o1 instanceof int[]) {
			if (!(o2 instanceof int[])) {
				return false;
			}
			int[] arr1 = (int[])o1;
			int[] arr2 = (int[])o2;
			if (arr1.length != arr2.length) {
				return false;
			}
			for (int i = 0; i < arr1.length; i++) {
				if (arr1[i] != arr2[i]) {
					return false;
				}
			}
			return true;
		}

		return o1.equals(o2);
	}
	
	/**
	 * The property map is copied, but its values are shared. An empty indices array becomes null.
	 * sgroup is not copied.
	 */
	@Override
	public Object clone() {
		ExtraAtomProperties eat = new ExtraAtomProperties();
		eat.flags = flags;
		eat.properties = (properties != null) ? new HashMap(properties) : null;
		eat.indices = getIndices();
		eat.label = label;
		eat.alias = alias;
		eat.comment = comment;
		eat.massFlags = massFlags;
		eat.atomBits = atomBits;
		eat.stereoBits = stereoBits;
		eat.valenceFlags = valenceFlags;
		eat.linkRepeatBits = linkRepeatBits;
		eat.linkOuterBonds = linkOuterBonds;
		eat.electronProp = electronProp;
		return eat;
	}
	
	/**
	 * Merges data from the given extra atom property object. The properties
	 * of the other object are used unless they are already set in this atom. 
	 * A property counts as unset if it has its default value or is empty.
	 * @param eatOther The source property object from which the properties have to be copied.
	 */
	public void merge(ExtraAtomProperties eatOther) {
		if (eatOther == null) {
			return;
		}
		
		if (flags == 0) {
			flags = eatOther.flags;
		}
		if (indices == null) {
			indices = eatOther.getIndices();
		}
		if (label == null) {
			label = eatOther.label;
		}
		if (alias == null) {
			alias = eatOther.alias;
		}
		if (comment == null) {
			comment = eatOther.comment;
		}
		if (massFlags == 0L) {
			massFlags = eatOther.massFlags;
		}
		// Charge 0 counts as unset, so an explicit neutral charge is still overwritten.
		if (getCharge() == 0) {
			setCharge(eatOther.getCharge());
		}
		// This step comes before the map merge below, so an "H" property copied in afterwards is
		// not removed by setHydrogenCount.
		if (getHydrogenCount() == 0 && (properties == null || !properties.containsKey("H"))) {
			setHydrogenCount(eatOther.getHydrogenCount());
		}
		if (getStereoGroupNumber() <= 1) {
			setStereoGroupNumber(eatOther.getStereoGroupNumber());
		}
		if (getValenceFlags() == 0) {
			setValenceFlags(eatOther.getValenceFlags());
		}
		if (getStereoParity() == 0) {
			setStereoParity(eatOther.getStereoParity());
		}
		if (getRadicalType() == 0) {
			setRadicalType(eatOther.getRadicalType());
		}
		if (getStereoGroupType() == 0) {
			setStereoGroupType(eatOther.getStereoGroupType());
		}
		
		// Each word is taken while it is at its default of 0: repetitions 1, outer bonds -1.
		if (linkRepeatBits == 0) {
			linkRepeatBits = eatOther.linkRepeatBits;
		}
		if (linkOuterBonds == 0) {
			linkOuterBonds = eatOther.linkOuterBonds;
		}
		
		if (electronProp == UNDEFINED) {
			electronProp = eatOther.electronProp;
		}
		
		if (eatOther.properties != null) {
			if (properties == null) {
				properties = new HashMap(eatOther.properties);
			}
			else {
				Iterator it = eatOther.properties.keySet().iterator();
			    while (it.hasNext()) {
			    	String key = (String)it.next();
					if (!properties.containsKey(key)) {
						setProperty(key, eatOther.getProperty(key));
					} 
				}	
			}
		}		
		
		// This leaves this object holding a map instance of its own.
		properties = (properties != null) ? new HashMap(properties) : null;
		
	}
	
	/**
	 * The number of lone pairs is not set.
	 */
	public final static int LP_NOT_SET = -1;
	    
	/**
	 * The number of radical dots is not set.
	 */
	public final static int RD_NOT_SET = -2;
	    
	/**
	 * This value is used to represent "everything" / "anything" in every context
	 * needed.
	 */
	public final static int UNDEFINED = LP_NOT_SET-2;
	  
	/**
	 * Returns the electron property of this atom
	 */
	public int getElectronProp() {
		return electronProp;
	}
	
	/**
	 * Sets the electron property of this atom.
	 * @param electron the electron property
	 */
	public void setElectronProp(int electron) {
		electronProp = electron;
	}
}
