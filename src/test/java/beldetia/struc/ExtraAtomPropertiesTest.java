/*
 * Tests ExtraAtomProperties: the defaults and ranges of its atom and stereo fields, link
 * repetitions and outer bonds, query properties, copying of indices, equals and clone, and merge.
 * setAtom sets every tested field away from its default, and the merge and equality tests use it
 * as a full reference.
 */
package beldetia.struc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExtraAtomPropertiesTest {

	/**
	 * Charge, hydrogens, stereo, radical, valence, link and electron fields, one property, indices
	 * and the public label are all set, so equality and merge cover each of them.
	 */
	private static ExtraAtomProperties setAtom() {
		ExtraAtomProperties a = new ExtraAtomProperties();
		a.setCharge(-1);
		a.setHydrogenCount(2);
		a.setStereoGroupNumber(3);
		a.setStereoGroupType(1);
		a.setStereoParity(1);
		a.setRadicalType(2);
		a.setValenceFlags(4);
		a.setLinkMinRepetition(2);
		a.setLinkOuterBond(0, 5);
		a.setElectronProp(1);
		a.setProperty("s", Integer.valueOf(2));
		a.setIndices(new int[] {1, 2});
		a.label = "L";
		return a;
	}

	/**
	 * Fails unless the action throws IllegalArgumentException.
	 */
	private static void assertIllegal(Runnable r) {
		try {
			r.run();
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void packedAtomAndStereoFields() {
		ExtraAtomProperties a = new ExtraAtomProperties();
		assertEquals(0, a.getCharge());
		// The defaults are charge 0 and stereo group number 1.
		assertEquals(1, a.getStereoGroupNumber());
		// Charge -128 and 127, hydrogen count 255 and group number 40000 are the tested extremes.
		// All of them must keep their values together.
		a.setCharge(-128);
		assertEquals(-128, a.getCharge());
		a.setCharge(127);
		a.setHydrogenCount(255);
		a.setStereoParity(3);
		a.setRadicalType(2);
		a.setStereoGroupType(1);
		a.setStereoGroupNumber(40000);
		assertEquals(127, a.getCharge());
		assertEquals(255, a.getHydrogenCount());
		assertEquals(3, a.getStereoParity());
		assertEquals(2, a.getRadicalType());
		assertEquals(1, a.getStereoGroupType());
		assertEquals(40000, a.getStereoGroupNumber());
		assertIllegal(() -> a.setStereoGroupNumber(0));
		// The expected result 1 shows that the 0x8000 bit of the valence flags is not kept.
		a.setValenceFlags(0x8001);
		assertEquals(1, a.getValenceFlags());
	}

	@Test
	public void linkNodeFields() {
		ExtraAtomProperties a = new ExtraAtomProperties();
		// An unset outer bond reads as -1.
		assertEquals(-1, a.getLinkOuterBond(1));
		// The repetitions stay ordered: setting min 5 raises max to 5, and setting max 3 then
		// lowers min to 3.
		a.setLinkMinRepetition(5);
		assertEquals(5, a.getLinkMaxRepetition());
		a.setLinkMaxRepetition(3);
		assertEquals(3, a.getLinkMinRepetition());
		// Max 65536 is accepted and 65537 is not. Min 0 is rejected.
		a.setLinkMaxRepetition(65536);
		assertEquals(65536, a.getLinkMaxRepetition());
		assertEquals(3, a.getLinkMinRepetition());
		assertIllegal(() -> a.setLinkMinRepetition(0));
		assertIllegal(() -> a.setLinkMaxRepetition(65537));

		a.setLinkOuterBond(0, 7);
		// Only bond indices 0 and 1 exist, and 0xfffe is an accepted bond. Index 2 fails for both
		// get and set, and bond -2 is rejected.
		a.setLinkOuterBond(1, 0xfffe);
		assertEquals(7, a.getLinkOuterBond(0));
		assertEquals(0xfffe, a.getLinkOuterBond(1));
		assertIllegal(() -> a.setLinkOuterBond(0, -2));
		assertIllegal(() -> a.setLinkOuterBond(2, 0));
		assertIllegal(() -> a.getLinkOuterBond(2));
	}

	@Test
	public void propertyMap() {
		ExtraAtomProperties a = new ExtraAtomProperties();
		a.setProperty("x", "y");
		// "x" does not count as a query property, while "rb" and "H" do.
		assertFalse(a.hasQueryProperties());
		a.setProperty("rb", Integer.valueOf(1));
		assertTrue(a.hasQueryProperties());
		assertEquals(1, a.getIntProperty("rb"));
		// A missing int property reads as -1.
		assertEquals(-1, a.getIntProperty("z"));
		a.setProperty("rb", null);
		assertNull(a.getProperty("rb"));
		a.setProperty("x", null);
		// Removing the last property leaves the map null.
		assertNull(a.properties);

		a.setProperty("H", Integer.valueOf(1));
		assertTrue(a.hasQueryProperties());
		a.setHydrogenCount(2);
		// Setting the hydrogen count removes the "H" property.
		assertNull(a.getProperty("H"));
	}

	@Test
	public void indicesAreCopied() {
		ExtraAtomProperties a = new ExtraAtomProperties();
		int[] given = {4, 5, 6};
		// Only the first 2 values are kept. Changing the given array or the returned array
		// afterwards leaves the atom's indices unchanged.
		a.setIndicesWithCount(given, 2);
		given[0] = 9;
		int[] got = a.getIndices();
		got[1] = 9;
		assertArrayEquals(new int[] {4, 5}, a.getIndices());
		a.setIndices(new int[0]);
		// An empty array is stored as null.
		assertNull(a.getIndices());
	}

	@Test
	public void equalsAndClone() {
		ExtraAtomProperties a = setAtom();
		ExtraAtomProperties c = (ExtraAtomProperties)a.clone();
		assertEquals(a, c);
		// The clone's property change does not reach the original, so the clone does not share its
		// property map.
		c.setProperty("s", Integer.valueOf(3));
		assertFalse(a.equals(c));
		assertEquals(2, a.getIntProperty("s"));
		c = (ExtraAtomProperties)a.clone();
		c.setIndices(new int[] {1, 3});
		assertFalse(a.equals(c));
		assertFalse(a.equals(new ExtraAtomProperties()));
		assertFalse(a.equals("a"));
	}

	@Test
	public void mergeTakesOnlyWhatIsUnset() {
		ExtraAtomProperties set = setAtom();
		ExtraAtomProperties fresh = new ExtraAtomProperties();
		// Merging into a fresh atom copies every set field, so the result equals the source.
		fresh.merge(set);
		assertEquals(set, fresh);

		ExtraAtomProperties before = (ExtraAtomProperties)set.clone();
		// Merging an all-default atom changes nothing, including the non-default group number 3
		// and bond 5.
		set.merge(new ExtraAtomProperties());
		assertEquals(before, set);
		assertEquals(3, set.getStereoGroupNumber());
		assertEquals(5, set.getLinkOuterBond(0));

		ExtraAtomProperties other = new ExtraAtomProperties();
		other.setCharge(2);
		other.setLinkMaxRepetition(4);
		other.setLinkOuterBond(1, 8);
		other.setProperty("s", Integer.valueOf(5));
		other.setProperty("H", Integer.valueOf(1));
		ExtraAtomProperties own = new ExtraAtomProperties();
		own.setLinkMinRepetition(2);
		own.setProperty("s", Integer.valueOf(1));
		// own has min 2 and therefore max 2, so the other atom's max 4 is not taken. The unset
		// charge and bond 1 are taken, as is the missing "H". own's "s" stays 1.
		own.merge(other);
		assertEquals(2, own.getCharge());
		assertEquals(2, own.getLinkMaxRepetition());
		assertEquals(8, own.getLinkOuterBond(1));
		assertEquals(1, own.getIntProperty("s"));
		assertEquals(1, own.getIntProperty("H"));
	}
}
