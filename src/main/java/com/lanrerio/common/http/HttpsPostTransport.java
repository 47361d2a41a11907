/*
 * Sends a form-encoded POST body over HttpsConnection and returns the HTTP status. call turns the
 * PostValues into bytes, sets fixed identifying headers plus any caller headers, writes the body,
 * then opens the response stream to read the status code. Each call replaces the stored
 * connection.
 */
package com.lanrerio.common.http;

import com.lanrerio.common.db.model.PostValues;
import com.lanrerio.common.utils.Utils;
import com.lanrerio.common.ws.transport.HeaderProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HttpsPostTransport {
	
	private HttpsConnection connection;	
	
	private final String url;
	private final String uuid;
	private final String version;
	
	public HttpsPostTransport(String url, String uuid, String version) {
		super();
		this.url = url;
		this.uuid = uuid;
		this.version = version;
	}


	public int call(PostValues postValues, List<HeaderProperty> headers)
			throws IOException {
		// Stays -1 when opening the response or reading its code throws, so callers get -1 instead
		// of an exception.
		int responceCode = -1;
		
		byte [] data = postValues.getPostDataAsByteArray();
		
		connection = new HttpsConnection(url);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// The length is the byte count written below, not the character count of the form data.
		connection.setRequestProperty("Content-Length", String.valueOf(data.length));
		connection.setRequestProperty("UUID", uuid);
		connection.setRequestProperty("X-LunchNow-Platform", "Android");
		connection.setRequestProperty("X-LunchNow-Platform-Version", Utils.getOSVersionInfo());
		connection.setRequestProperty("X-LunchNow-Version", version);
		connection.setRequestProperty("X-LunchNow-Brand", Utils.getBrand());
		
		// Caller headers are set after the fixed ones; a null list adds none.
		if(headers != null) {
			for(HeaderProperty hp : headers) {
				connection.setRequestProperty(hp.key, hp.value);
			}
		}

		connection.setRequestMethod("POST");

		connection.connect();

		OutputStream os = connection.openOutputStream();
		os.write(data, 0, data.length);
		os.flush();
		os.close();

		// Only the status code is used; the response stream is opened and closed without reading
		// its body.
		InputStream is = null;
		try {
			connection.connect();
			is = connection.openInputStream();
			responceCode = connection.getResponseCode();
		} catch (IOException e) {
			// failure is reported through the returned response code
		}

		if (is != null) {
			is.close();
		}
		
		return responceCode;
	}
}
