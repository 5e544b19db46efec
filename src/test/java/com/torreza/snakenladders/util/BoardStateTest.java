/*
 * Plain JUnit tests, with no Android runner, for Utility's static helpers on a 9-tile order. An
 * order is parsed from text, checked, packed into a long and printed back. Single entries are also
 * read from the packed form, and the packed form is turned into the tiles' positions.
 */
package com.torreza.snakenladders.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** Utility's board-state helpers: a tile order parsed, checked, packed and printed back. */
public class BoardStateTest {

	@Test
	public void aParsedOrderIsCheckedPackedAndPrintedBack() {
		byte[] tiles = Utility.getArray("1, 2, 3, 4, 5, 6, 7, 8, 0", 9);
		assertEquals("1,2,3,4,5,6,7,8,0", Utility.byteArrayToString(tiles));
		assertTrue(Utility.isValidPermutation(tiles));
		// Spaces work as separators too. Swapping tiles 1 and 2 is refused even though each tile
		// still appears once.
		assertFalse(Utility.isValidPermutation(Utility.getArray("2 1 3 4 5 6 7 8 0", 9)));

		long packed = Utility.byteArrayToLong(tiles);
		// The two packers must produce the same long for the same order.
		assertEquals(packed, Utility.arrayToLong(tiles));
		assertEquals("[1 2 3 4 5 6 7 8 0]", Utility.longToString(packed, 9));
		assertEquals(8, Utility.getElementAt(packed, 7));
		// the blank (tile 0) stands at position 8, tile 1 at position 0
		long positions = Utility.getPositionsAsLong(packed, 8);
		// Index 0 of the positions value is tile 0, the blank, which stands at position 8.
		assertEquals(8, Utility.getElementAt(positions, 0));
		assertEquals(0, Utility.getElementAt(positions, 1));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), Utility.saveBytesArraytoBytesArrayList(tiles));
	}

	@Test
	public void anOrderWithTooFewTilesIsRefused() {
		try {
			Utility.getArray("1,2", 9);
			fail();
		} catch (IllegalArgumentException e) {
			// The message gives the count found and the count expected.
			assertEquals("Input contains only 2 of the 9 tiles.", e.getMessage());
		}
	}
}
