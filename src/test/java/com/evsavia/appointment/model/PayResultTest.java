package com.evsavia.appointment.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

	/** Parts end at "};", so a ';' inside the result stays in it; "9000" is what callers treat as paid. */
	@Test
	public void alipayResultStringIsSplitIntoItsParts() {
		PayResult r = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\";sign=\"a;b\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("", r.getMemo());
		assertEquals("partner=\"2088\"&success=\"true\";sign=\"a;b\"", r.getResult());
	}
}
