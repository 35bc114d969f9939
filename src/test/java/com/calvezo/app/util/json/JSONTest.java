/*
 * Checks this package's own JSON classes, which the unqualified JSONObject, JSONArray, JSONTokener
 * and JSONException here refer to. It also checks JSONParser, which reads typed values with
 * defaults from such an object.
 */
package com.calvezo.app.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvezo.app.api.util.JSONParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONTest {

	private static JSONObject parse(String text) {
		return (JSONObject) new JSONTokener(text).nextValue();
	}

	@Test
	public void nestedValuesComeBackAsThisPackage() {
		JSONObject json = parse("{\"custom_vars\":{\"a\":\"1\"},\"channels\":[{\"id\":3}]}");
		assertTrue(json.get("custom_vars") instanceof JSONObject);
		assertEquals("1", ((JSONObject) json.get("custom_vars")).getString("a"));
		assertEquals(3, json.getJSONArray("channels").getJSONObject(0).getInt("id"));
		assertTrue(new JSONTokener("[1,2]").nextValue() instanceof JSONArray);
	}

	@Test
	public void numbersReadAsStringsHaveNoFraction() {
		JSONObject json = parse("{\"channels\":[12,\"13\"],\"id\":123}");
		// Integral numbers come back as "12" and "123", without a fraction, the same as a number
		// already given as text.
		assertEquals("12", json.getJSONArray("channels").getString(0));
		assertEquals("13", json.getJSONArray("channels").getString(1));
		assertEquals("123", json.getString("id"));
	}

	@Test
	public void missingKeyThrowsThisJSONExceptionAndDefaultsOnlyWhenMissing() {
		JSONObject json = parse("{\"quality\":\"low\"}");
		try {
			// Only this package's JSONException is caught, so any other exception type fails the
			// test.
			json.getJSONObject("dfp-banners");
			fail();
		} catch (JSONException expected) {
		}
		// The default is used only when the key is missing.
		assertEquals("low", json.getString("quality", ""));
		assertEquals("", json.getString("name", ""));
		assertTrue(json.keys().hasMoreElements());
	}

	@Test
	public void parserReadsBooleansGivenAsNumbersOrText() {
		JSONParser parser = new JSONParser(parse("{\"a\":1,\"b\":\"1\",\"c\":0,\"d\":\"true\",\"n\":\"42\"}"));
		assertTrue(parser.getBoolean("a", false));
		assertTrue(parser.getBoolean("b", false));
		// The default true gives way to the stored 0, so the value present is read instead of the
		// default.
		assertFalse(parser.getBoolean("c", true));
		assertTrue(parser.getBoolean("d", false));
		// The text "42" is parsed to an int; a missing key gives the default 7.
		assertEquals(42, parser.getInt("n", 0));
		assertEquals(7, parser.getInt("missing", 7));
	}
}
