/*
 * One header name and value, which HttpsConnection builds for each value of a response header.
 */
package com.lanrerio.common.ws.transport;

/**
 * One HTTP header: its name and value.
 */
public class HeaderProperty {
	public String key;
	public String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
