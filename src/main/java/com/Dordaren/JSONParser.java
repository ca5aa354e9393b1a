package com.Dordaren;

import android.content.Context;
import android.text.TextUtils;

import com.Dordaren.utilities.PersistentCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL with a GET, or a POST when a form is given, sending and keeping the server's
 * cookies through the PersistentCookieStore. The no-context form uses the context the last context
 * form was given.
 */
public class JSONParser {

	static Context appContext;

	public JSONParser() {
	}

	public JSONParser(Context context) {
		appContext = context.getApplicationContext();
	}

	// Returns the parsed answer, or null when the request or the parse fails
	public JSONObject getJSONFromUrl(String url) {
		return getJSONFromUrl(url, null);
	}

	// Posts the form (encoded name=value pairs joined by &) in the request's body, out of the
	// address that server and proxy logs keep
	public JSONObject getJSONFromUrl(String url, String form) {
		String body = getStringFromUrl(url, form);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			System.out.println("JSONParser - getJSONFromUrl, error parsing data: " + e.toString());
			return null;
		}
	}

	// Returns the answer's body, or null when the request fails
	public String getStringFromUrl(String url) {
		return getStringFromUrl(url, null);
	}

	String getStringFromUrl(String url, String form) {
		try {
			URL requestUrl = new URL(escapeUrl(url));
			URI uri = requestUrl.toURI();
			CookieManager cookieManager = new CookieManager(new PersistentCookieStore(appContext), CookiePolicy.ACCEPT_ALL);

			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			for (Map.Entry<String, List<String>> header : cookieManager.get(uri, new HashMap<String, List<String>>()).entrySet()) {
				if (!header.getValue().isEmpty()) {
					connection.setRequestProperty(header.getKey(), TextUtils.join("; ", header.getValue()));
				}
			}
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int responseCode = connection.getResponseCode();
			cookieManager.put(uri, connection.getHeaderFields());

			// an error status may still carry the server's error answer
			InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append("\n");
			}
			reader.close();
			connection.disconnect();
			return body.toString();
		} catch (Exception e) {
			System.out.println("JSONParser - getStringFromUrl, error loading " + url + ": " + e.toString());
			return null;
		}
	}

	// Percent-encodes what a URL can't carry (spaces, quotes, <>, non-ASCII...); %XX escapes and ? & = / stay
	static String escapeUrl(String url) throws UnsupportedEncodingException {
		byte[] bytes = url.getBytes("UTF-8");
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			boolean isEscape = c == '%' && i + 2 < bytes.length
					&& Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
			if (isEscape || (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?&=+,;!$'()*@".indexOf(c) >= 0))) {
				escaped.append((char) c);
			} else {
				escaped.append(String.format("%%%02X", c));
			}
		}
		return escaped.toString();
	}
}
