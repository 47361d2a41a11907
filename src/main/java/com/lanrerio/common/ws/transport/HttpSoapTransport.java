/*
 * Sends one order to a SOAP service as an HTTP POST and records the outcome on the same Order
 * object. call turns order.request and the attempt number into UTF-8 XML and opens a new
 * connection, which replaces the connection field. It then sets fixed and caller-supplied headers,
 * writes the body and reads the reply. A normal reply is parsed by SoapXmlDeserializer into a list
 * of integers. An error reply is kept as raw text. The returned response headers are read only on
 * the normal path and stay null on the error path.
 */
package com.lanrerio.common.ws.transport;

import com.lanrerio.common.http.HttpsConnection;
import com.lanrerio.common.utils.Utils;
import com.lanrerio.common.ws.xml.SoapXmlDeserializer;
import com.lanrerio.common.ws.xml.SoapXmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HttpSoapTransport {

	private HttpsConnection connection;
	private String url;
	private final String uuid;
	private final String version;
	private boolean debug = false;

	public HttpSoapTransport(final String url, final String uuid, final String version) {
		this.url = url;
		this.uuid = uuid;
		this.version = version;
	}

	public List<HeaderProperty> call(final Order order, final String soapAction, final List<HeaderProperty> headers,
                                     final int attempt) throws IOException {
		final String action;
		List<HeaderProperty> hps;
		// A null action is sent as a pair of double quotes, so the SOAPAction header is always
		// present.
		if (soapAction == null)
			action = "\"\"";
		else
			action = soapAction;

		final byte[] data = SoapXmlSerializer.generateXMLBytes(order.request, attempt);


		InputStream is;
		connection = new HttpsConnection(url);
		connection.setRequestProperty("SOAPAction", action);
		connection.setRequestProperty("Content-Type", "text/xml");
		// This is the byte count of the UTF-8 body, not the character count, so a character that
		// encodes to two bytes counts as 2.
		connection.setRequestProperty("Content-Length", "" + data.length);
		connection.setRequestProperty("UUID", uuid);
		connection.setRequestProperty("X-LunchNow-Platform", "Android");
		connection.setRequestProperty("X-LunchNow-Platform-Version", Utils.getOSVersionInfo());
		connection.setRequestProperty("X-LunchNow-Version", version);
		connection.setRequestProperty("X-LunchNow-Brand", Utils.getBrand());

		// Caller headers are applied after the fixed ones; a null list just skips this step.
		if (headers != null)
			for (HeaderProperty hp : headers)
				connection.setRequestProperty(hp.key, hp.value);

		connection.setRequestMethod("POST");

		connection.connect();

		final OutputStream os = connection.openOutputStream();
		
		os.write(data, 0, data.length);
		
		os.flush();
		os.close();

		hps = null;

		// If the normal input stream cannot be opened, the error stream is tried instead. When
		// there is no error stream, the connection is closed and the original IOException reaches
		// the caller.
		try {
			connection.connect();
			is = connection.openInputStream();
			hps = connection.getResponseProperties();
			order.responseCode = connection.getResponseCode();

			order.errorResponse = false;			
		} catch (IOException e) {
			order.errorResponse = true;
			is = connection.getErrorStream();
			
			if (is == null) {
				connection.disconnect();
				throw e;
			}
			// the server answered with an error status
			order.responseCode = connection.getResponseCode();
		}

		// The error body is copied in 256-byte chunks until read returns -1. It is then decoded
		// with the platform default charset into responceString, and response is cleared.
		if (order.errorResponse) {
			order.response = null;
			
			//считываем error stream
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			
			while (true) {
				int rd = is.read(buf, 0, 256);
				
				if (rd == -1) break;
				
				bos.write(buf, 0, rd);				
			}
			
			bos.flush();
			buf = bos.toByteArray();
			is.close();
			
			order.responceString = new String(buf);
			
			return hps;
		}
			
		// A failed parse makes response null rather than throwing.
		order.response = SoapXmlDeserializer.parseResponse(is);
		
		return hps;
	}
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
