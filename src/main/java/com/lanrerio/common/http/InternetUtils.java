package com.lanrerio.common.http;

import com.lanrerio.common.exceptions.DataReceivingException;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network connection utility class.<br><br>
 * The class contains functions which uses HttpURLConnection class.
 * 
 *
 */
public class InternetUtils {
	
	private static final String HEADER_NAME = "Last-Modified";
	private final DateFormat df;

	private final String uuid;
	private final String version;
	
	/**
	 * Instantiates a new internet utils.
	 */
	public InternetUtils(String uuid, String version) {
		// Locale.US keeps English day and month names parseable on any device locale.
		// SimpleDateFormat is not thread-safe, so one instance must not parse from several threads
		// at once.
		df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		this.uuid = uuid;
		this.version = version;
	}
	
	
	/**
	 * Loads JSON object from the specified URL.
	 *
	 * @param urlString - the URL string to get JSON from
	 * 
	 * @return the JSON object
	 * 
	 * @throws DataReceivingException the data receiving exception
	 */
	public JSONObject loadJSON(String urlString) throws DataReceivingException {
		JSONObject object = null;
		String data = load(urlString);
		if(data != null) {
			try {
				object = new JSONObject(data);
			} catch(JSONException e) {
				Logger.e("Unable to parse JSON message. " + e.getMessage());
				// -10 marks a parse failure, apart from HTTP statuses and the default code 1.
				throw new DataReceivingException(e.getMessage(), -10);
			}
		}
		
		return object;
	}
	
	
	/**
	 * Loads data by URL.
	 *
	 * @param urlString - the URL string to load data from
	 * 
	 * @return the loaded string
	 * 
	 * @throws DataReceivingException the data receiving exception
	 */
	public String load(String urlString) throws DataReceivingException {
		HttpURLConnection conn = null;
		Logger.d(urlString);
	    try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// gzip is requested, but the body is decompressed only when the server answers with
			// Content-Encoding gzip.
			conn.addRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("connection", "close");
			conn.setRequestProperty("UUID", uuid);
			conn.setRequestProperty("X-LunchNow-Platform", "Android");
			conn.setRequestProperty("X-LunchNow-Platform-Version", Utils.getOSVersionInfo());
			conn.setRequestProperty("X-LunchNow-Version", version);
			conn.setRequestProperty("X-LunchNow-Brand", Utils.getBrand());
	    	conn.connect();
    		// Any status other than 200, including other 2xx codes, is treated as an error.
    		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        InputStream instream = conn.getInputStream();
		        String encoding = conn.getHeaderField("Content-Encoding");
		        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
		            instream = new GZIPInputStream(instream);
		        }
	        	// readLine drops line breaks, so the returned text is the lines joined with
	        	// nothing between them. The reader uses the platform default charset.
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
	        	StringBuffer sb = new StringBuffer();
	        	for(String line = reader.readLine(); line != null; line = reader.readLine()) {
	        		sb.append(line);
	        	}
	        	String ret = sb.toString();
	        	Logger.d(ret);
	        	return ret;
	        } else {
	        	// This exception is not an IOException, so the catch below passes it through with
	        	// the HTTP status as code, e.g. 404.
	        	throw new DataReceivingException(conn.getResponseMessage(), conn.getResponseCode());
	        }
		} catch (IOException e) {
		    Logger.e(e.getMessage());
		    // Network and stream errors get the default code 1.
		    throw new DataReceivingException(e.getMessage());
		} finally {
		    // Runs on every path, including thrown exceptions.
		    if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	
	/**
	 * Loads last modify date by network path to file.<br>
	 * The method reads and parses 'Last-Modified' field of HTTP headers.
	 *
	 * @param urlString - URL to file on the server
	 * 
	 * @return the loaded date or null if date was unable to load
	 */
	public Date loadLastModifyDate(String urlString) {
		Date d = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// HEAD fetches headers only, so no body is transferred.
			conn.setRequestMethod("HEAD");
			conn.setRequestProperty("connection", "close");
			conn.setRequestProperty("X-LunchNow-Platform", "Android");
			conn.setRequestProperty("X-LunchNow-Platform-Version", Utils.getOSVersionInfo());
			conn.setRequestProperty("X-LunchNow-Version", version);
			conn.setRequestProperty("X-LunchNow-Brand", Utils.getBrand());
			conn.connect();
			// Returns null when the header is missing, unparsable or the request fails; this
			// method never throws.
			String date = conn.getHeaderField(HEADER_NAME);
			if(date != null) {
				try {
					d = df.parse(date);
				} catch(ParseException e) {
					Logger.e(e.getMessage());
				}
			}
		} catch(IOException e) {
			Logger.e(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return d;
	}
}
