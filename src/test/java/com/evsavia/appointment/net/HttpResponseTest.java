/*
 * Checks how HttpResponse.paseResponse reads the server envelope: status success makes isSuccess
 * true, and data, dataList and top-level keys are exposed as JSON. A failed status is not success
 * and maps code 105 to the token error. Replies that are not a JSON object, or that hold data that
 * is not an object, throw HttpException.
 */
package com.evsavia.appointment.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest {

	@Test
	public void successEnvelopeGivesDataListAndTopLevelKeys() throws Exception {
		HttpResponse r = HttpResponse.paseResponse("{\"status\":\"success\",\"code\":\"0\",\"message\":\"ok\","
				+ "\"data\":{\"userId\":7},\"dataList\":[{\"id\":1},{\"id\":2}],\"token\":\"t1\"}");
		assertTrue(r.isSuccess());
		assertEquals(7, r.getJsonData().getInt("userId"));
		assertEquals(2, r.getJsonDataList().length());
		// getJsonResult is the whole top-level object, so keys outside data, such as token, can be
		// read from it.
		assertEquals("t1", r.getJsonResult().getString("token"));
	}

	@Test
	public void failedStatusAndTokenErrorCodeAreNotSuccess() throws Exception {
		HttpResponse r = HttpResponse.paseResponse("{\"status\":\"failed\",\"code\":\"105\",\"message\":\"x\"}");
		assertFalse(r.isSuccess());
		// The string code "105" maps to STATUS_ERROR_TOKEN.
		assertEquals(HttpResponse.STATUS_ERROR_TOKEN, r.getErrorCode());
	}

	@Test
	public void malformedRepliesThrow() {
		// In turn these are a top-level array, a reply that is not JSON, and a success envelope
		// whose data is an array instead of an object.
		for (String bad : new String[] { "[1,2]", "<html>", "{\"status\":\"success\",\"data\":[1]}" }) {
			try {
				HttpResponse.paseResponse(bad);
				fail("accepted " + bad);
			} catch (HttpException expected) {
			}
		}
	}
}
