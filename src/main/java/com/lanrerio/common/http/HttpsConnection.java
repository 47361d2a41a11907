/*
 * Wraps one HttpURLConnection opened for a URL and exposes the calls the transports make, in their
 * order: method and headers, connect, write the body, then read the status code, the headers and
 * either the body or the error stream.
 */
package com.lanrerio.common.http;

import com.lanrerio.common.ws.transport.HeaderProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A thin wrapper of HttpURLConnection (http and https) for the transports.
 */
public class HttpsConnection {

	private final HttpURLConnection connection;

	public HttpsConnection(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	/**
	 * A POST sends a body, so output is switched on for it.
	 */
	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
		// Any other method switches output off, so openOutputStream needs setRequestMethod("POST")
		// first; the method and the properties must be set before connect.
		connection.setDoOutput("POST".equals(method));
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream openInputStream() throws IOException {
		// HttpURLConnection throws here on an error status, and getErrorStream then holds the
		// response body.
		return connection.getInputStream();
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public List<HeaderProperty> getResponseProperties() {
		List<HeaderProperty> properties = new ArrayList<HeaderProperty>();
		for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
			for (String value : e.getValue()) {
				// Each repeated value becomes its own HeaderProperty; HttpURLConnection lists the
				// status line under a null key, so a key can be null.
				properties.add(new HeaderProperty(e.getKey(), value));
			}
		}
		return properties;
	}

	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	public void disconnect() {
		connection.disconnect();
	}
}
