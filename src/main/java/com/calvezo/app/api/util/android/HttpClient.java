/*
 * Performs blocking HTTP requests over HttpURLConnection and returns an HttpResponse instead of
 * throwing. request uses POST when a body is given and GET otherwise. It adds the user agent and,
 * when a valid location exists, a Geo-Position header, then records the status, message and body.
 * When the server sends an error body, its JSON reason field replaces the status message. Any
 * exception is logged, and the caller gets whatever the response held at that point, starting from
 * an empty body with 400 Bad Request.
 */
package com.calvezo.app.api.util.android;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Location;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.json.JSONObject;
import com.calvezo.app.util.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

	/**
	 * Request via GET method
	 * @param url request
	 * @return HttpResponse response
	 */
	public static HttpResponse get(String url) {
		return request(url, null);
	}
	
	/**
	 * Request via POST method
	 * @param url request
	 * @return HttpResponse response
	 */
	public static HttpResponse post(String url, String data) {
		return request(url, data);
	}

	/**
	 * Request via GET/POST method
	 * @param url request
	 * @return HttpResponse response
	 */
	public static HttpResponse request(String url, String data) {
		// These preset values are returned when the request fails before a status is read, for
		// example when the host is unreachable.
		HttpResponse response = new HttpResponse("", "Bad Request", 400);
		StringBuilder _out;
		BufferedInputStream _is = null;
		HttpURLConnection conn = null;
		OutputStream os = null;

		try {
			
			conn = (HttpURLConnection) new URL(url).openConnection();

			try {
				conn.setDoInput(true);
				
				// for GET it is not necessary
				if (data != null) {
					conn.setDoOutput(true);
				}
				
				if (data != null) {
					conn.setRequestMethod("POST");
				} else {
					conn.setRequestMethod("GET");
				}

				conn.setRequestProperty("Accept-Charset", "UTF-8");
				conn.setRequestProperty("User-Agent", API.getUserAgent());
				
				if (data != null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				}
				
				Location loc = API.getInstance().getLocation();
				
				if (loc != null && loc.isValid()) {
					// The header is sent as latitude;longitude, for example "48.1;11.5".
					conn.setRequestProperty("Geo-Position", loc.getLatitude() + ";" + loc.getLongitude());
				}
				
				// Ten-second limits apply to connecting and to each read.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setInstanceFollowRedirects(true);

				if (data != null) {
					try {
						os = conn.getOutputStream();
						// The body is sent as UTF-8 bytes exactly as given, so the caller must
						// already have form-encoded it to match the Content-Type.
						os.write(data.getBytes("UTF-8"));
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (IOException ex) {
								Log.d("POST: " + ex.getMessage());
							}
						}
					}
				}

				try {
					response.setResponseCode(conn.getResponseCode());
					response.setResponseMessage(conn.getResponseMessage());
					
					// getErrorStream is non-null only for an error status that came with a body.
					// In that case the reason replaces the message, but the status code stays.
					InputStream err_is = conn.getErrorStream();
					if (err_is != null) {
						// parse backend error message if exists
						String reason = parseErrorReason(err_is);
						if (!reason.equals("")) {
							// use error reason from backend if available
							response.setResponseMessage(reason);
						}
					}

					_out = new StringBuilder();
					// For error statuses getInputStream throws, so setContent is skipped. A 404
					// therefore comes back with code 404, its message and an empty body.
					_is = new BufferedInputStream(conn.getInputStream(), 8192);
					_out.append(readStream(_is));
					_is.close();
					_is = null;

					response.setContent(_out.toString());
				} finally {
					if (_is != null) {
						_is.close();
						_is = null;
					}
				}
			} finally {
				// Disconnect runs even after an exception, releasing the connection before the
				// outer catch logs it.
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.d("HttpClient: " + e.getMessage());
		}

		return response;
	}

	/**
	 * Read HTTP response
	 * 
	 * @param is
	 * @return response string
	 * @throws Exception
	 */
	private static String readStream(BufferedInputStream is) throws Exception {
		StringBuilder out = new StringBuilder();
		String line;
        
		// Decodes with the platform default charset, and every line gets a trailing newline, so
		// "a\r\nb" comes back as "a\nb\n".
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 8192);
		try {
			while ((line = r.readLine()) != null) {
				out.append(line).append('\n');
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}

		return out.toString();
	}

	/**
	 * Returns the reason string from a JSON error body. It returns an empty string when the body
	 * is empty or cannot be read as a JSON object, because the cast failure is caught too.
	 */
	private static String parseErrorReason(InputStream inputStream) {
		BufferedInputStream is = new BufferedInputStream(inputStream);

		try {
			String out = readStream(is);

			if (out.length() > 0) {
				JSONTokener tokener = new JSONTokener(out);

				if (tokener.more()) {
					JSONObject jsonObject = (JSONObject) tokener.nextValue();
					if (jsonObject != null) {
						return jsonObject.getString("reason");
					}
				}
			}
		} catch (Exception e) {
			Log.d("HttpClient: " + e.getMessage());
		}

		return "";
	}
	
	public static String getHttpConnectionString(String url) {
		String result = null;
		
		if (url != null) {
			result = new String(url);
			result = result.replaceFirst("https:", "http:");
		}

		return result;
	}

}
