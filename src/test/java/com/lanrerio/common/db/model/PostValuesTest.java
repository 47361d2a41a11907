/*
 * Checks the form body PostValues builds: pairs keep insertion order, values are UTF-8
 * percent-encoded, and a null value is sent as an empty one.
 */
package com.lanrerio.common.db.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PostValuesTest {

	@Test
	public void formBodyKeepsOrderEncodesUtf8AndSendsNullEmpty() throws Exception {
		PostValues values = new PostValues();
		values.put("msisdn", "+7 912");
		values.put("type", 3);
		values.put("message", "Привет & пока");
		values.putNull("name");
		// The plus sign becomes %2B, spaces become +, the ampersand becomes %26, and the number
		// becomes its digits; name= ends the body with nothing after it.
		assertEquals("msisdn=%2B7+912&type=3&message=%D0%9F%D1%80%D0%B8%D0%B2%D0%B5%D1%82+%26+%D0%BF%D0%BE%D0%BA%D0%B0&name=",
				new String(values.getPostDataAsByteArray(), "UTF-8"));
	}
}
