/*
 * Tests `JSONSerializer` mapping JSON onto model classes. `HttpResponse.paseResponse` parses a
 * reply, and `getJsonDataList` yields its dataList array. `deSerialize` turns an array into a
 * list, or a single object into one instance. The tests cover value conversion, dropping of
 * objects that don't fit, and nested arrays that the caller fills in.
 */
package com.dalvoro.frameworkxt.serializer.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.net.HttpResponse;

@RunWith(RobolectricTestRunner.class)
public class JSONSerializerTest {

	private final JSONSerializer serializer = new JSONSerializer();

	/** Type codes 2 Long, 3 String, 4 Double, 5 Integer, 6 Boolean take the forms servers send. */
	@Test
	public void partyListReplyIsConvertedByTypeCode() throws Exception {
		// Expected conversions: "12" becomes Integer 12, 2024 becomes "2024", `runStartTime`
		// becomes `dateTimeStart`, "99.5" becomes Double 99.5, and `diamondAmount` 30 becomes
		// `priceDiamond` 30.0. `hadSignUp` 1 becomes TRUE, "false" becomes `exchangeComplete`
		// FALSE, null `city` stays null, and "unknown" is ignored without failing.
		HttpResponse r = HttpResponse.paseResponse("{\"status\":\"success\",\"code\":\"0\",\"dataList\":[{"
				+ "\"id\":\"12\",\"title\":2024,\"runStartTime\":1500000000000,\"price\":\"99.5\","
				+ "\"diamondAmount\":30,\"hadSignUp\":1,\"isExchangeFull\":\"false\",\"city\":null,\"unknown\":1}]}");
		List<Party> parties = serializer.deSerialize(r.getJsonDataList(), Party.class);
		Party p = parties.get(0);
		assertEquals(Integer.valueOf(12), p.getId());
		assertEquals("2024", p.getTitle());
		assertEquals(Long.valueOf(1500000000000L), p.getDateTimeStart());
		assertEquals(Double.valueOf(99.5), p.getPrice());
		assertEquals(Double.valueOf(30), p.getPriceDiamond());
		assertEquals(Boolean.TRUE, p.getHadSignUp());
		assertEquals(Boolean.FALSE, p.getExchangeComplete());
		assertNull(p.getCity());
	}

	/** An object with a value that doesn't fit gives null; in a list it is left out. */
	@Test
	public void valueThatDoesNotFitDropsTheEntity() throws Exception {
		JSONObject bad = new JSONObject("{\"id\":1,\"limitPeople\":\"many\"}");
		// "many" cannot become `signUpMax`, so the whole object yields null rather than a partly
		// filled `Party`.
		assertNull(serializer.deSerialize(bad, Party.class));
		HttpResponse r = HttpResponse.paseResponse("{\"status\":\"success\",\"code\":\"0\",\"dataList\":["
				+ "{\"id\":1,\"limitPeople\":\"many\"},{\"id\":2,\"limitPeople\":20}]}");
		// The unfitting first entry is left out, so the list holds only the second, with
		// `signUpMax` 20.
		List<Party> parties = serializer.deSerialize(r.getJsonDataList(), Party.class);
		assertEquals(1, parties.size());
		assertEquals(Integer.valueOf(20), parties.get(0).getSignUpMax());
	}

	/** As ActivityFellingComment: nested arrays are read by the caller into the model's list. */
	@Test
	public void nestedListIsLeftForTheCallerToFill() throws Exception {
		JSONObject object = new JSONObject("{\"id\":5,\"createTime\":1500000000000,\"isVip\":\"true\","
				+ "\"momentPhotoList\":[{\"id\":1,\"imgName\":\"a.jpg\"},{\"id\":2,\"imgName\":\"b.jpg\"}]}");
		Felling felling = serializer.deSerialize(object, Felling.class);
		// The list exists but stays empty, since `momentPhotoList` is not filled by `deSerialize`.
		assertTrue(felling.getListImage().isEmpty());
		// The string "true" must become a true `isVip`.
		assertTrue(felling.isVip());
		// The nested array is converted separately as `FellingImage`, where `imgName` maps to
		// `name`, and then added by the caller.
		List<FellingImage> images = serializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
		felling.getListImage().addAll(images);
		assertEquals("b.jpg", felling.getListImage().get(1).getName());
		assertEquals(Long.valueOf(1500000000000L), felling.getDate());
	}
}
