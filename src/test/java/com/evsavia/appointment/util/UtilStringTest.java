package com.evsavia.appointment.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilStringTest {

	private final UtilString util = new UtilString(RuntimeEnvironment.getApplication());

	/** What the screens show is read back by the matching parser (profile and settings screens). */
	@Test
	public void formattedTextsParseBackToTheirValues() {
		assertEquals("170cm", util.formatHeight(170));
		assertEquals(170, util.parseHeight(util.formatHeight(170)));
		assertEquals("", util.formatHeight(null));
		assertEquals("60kg", util.formatWeight(60));
		assertEquals(60, util.parseWeight(util.formatWeight(60)));
		assertEquals("09:05", util.formatTime(9, 5));
		assertArrayEquals(new int[] { 9, 5 }, util.parseTime(util.formatTime(9, 5)));
		assertEquals("165-180", util.formatScope(165, 180));
		assertArrayEquals(new String[] { "165", "180" }, util.parseScope(util.formatScope(165, 180)));
	}

	/** ActivitySearchFuzzy checks each side of a range for "不限"; a single value stands for both ends. */
	@Test
	public void scopeSidesMayBeUnlimited() {
		assertArrayEquals(new String[] { UtilString.UNLIMITED, "35" }, util.parseScope("不限-35"));
		assertArrayEquals(new String[] { UtilString.UNLIMITED, UtilString.UNLIMITED }, util.parseScope("不限"));
	}
}
