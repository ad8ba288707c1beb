/*
 * Writes the key "8000" into several AppData stores (plain integers, added integers, guest lists
 * and comment lists), plus a nearby value, then reads each back, showing that every setter and
 * getter pair keeps its values apart.
 */
package com.obdario.control.init;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

	/** Each kind of data has its own preference file, so the same key never meets another kind's value. */
	@Test
	public void eachKindOfDataKeepsItsOwnFile() {
		AppData.setIntegerData("8000", 1);
		AppData.setIntegerDataAdd("8000", 7);
		AppData.set_isNearby("nearby_time", "1700000000");
		AppData.set_dynamic_GuestList("8000", "[guests]");
		AppData.set_dynamic_CommentsList("8000", "[comments]");

		assertEquals(1, AppData.getIntegerData("8000", 0));
		assertEquals(7, AppData.getIntegerDataAdd("8000", 0));
		assertEquals("1700000000", AppData.get_isNearby("nearby_time"));
		assertEquals("[guests]", AppData.get_dynamic_GuestList("8000"));
		assertEquals("[comments]", AppData.get_dynamic_CommentsList("8000"));
		// The value written by set_isNearby is not seen by getStringData, which returns its
		// default "".
		assertEquals("", AppData.getStringData("nearby_time", ""));
	}
}
