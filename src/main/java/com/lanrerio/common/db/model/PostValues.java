/*
 * Collects form fields in insertion order and turns them into a URL-encoded UTF-8 request body.
 */
package com.lanrerio.common.db.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST, kept in the order they were put.
 */
public class PostValues {

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Putting a key again replaces its value but keeps the key's first position in the body.
		values.put(key, value);
	}

	public void put(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public void putNull(String key) {
		values.put(key, null);
	}

	/**
	 * The form body "k=v&k2=v2", URL-encoded in UTF-8; a null value is sent empty.
	 */
	public byte[] getPostDataAsByteArray() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// put("a", "x y") followed by putNull("b") gives "a=x+y&b=", because URLEncoder turns
			// a space into '+'.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			if (e.getValue() != null) {
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}
}
