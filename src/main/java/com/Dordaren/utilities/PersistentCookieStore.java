package com.Dordaren.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's cookies, kept in their own SharedPreferences file so they outlive the app's
 * process. Each cookie is one JSON string (name, value, domain, path, expiry in ms, -1 = none).
 */
public class PersistentCookieStore implements CookieStore {

	// Sharedpref file name
	private static final String PREF_NAME = "CookiePrefsFile";

	SharedPreferences pref;

	public PersistentCookieStore(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private String cookieKey(HttpCookie cookie) {
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		if (cookie.getDomain() == null) {
			cookie.setDomain(uri.getHost());
		}
		// an already expired cookie (e.g. Max-Age=0) deletes the stored one
		if (cookie.hasExpired()) {
			pref.edit().remove(cookieKey(cookie)).commit();
			return;
		}
		long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			json.put("expiry", expiry);
			pref.edit().putString(cookieKey(cookie), json.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		String host = uri.getHost();
		for (HttpCookie cookie : getCookies()) {
			if (cookie.getDomain().equalsIgnoreCase(host) || HttpCookie.domainMatches(cookie.getDomain(), host)) {
				cookies.add(cookie);
			}
		}
		return cookies;
	}

	// All stored cookies that have not expired; expired ones are removed on the way.
	@Override
	public List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		SharedPreferences.Editor editor = pref.edit();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject((String) entry.getValue());
				long expiry = json.getLong("expiry");
				if (expiry != -1 && expiry <= now) {
					editor.remove(entry.getKey());
					continue;
				}
				HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
				cookie.setVersion(0);
				cookie.setDomain(json.getString("domain"));
				cookie.setPath(json.optString("path", null));
				cookie.setMaxAge(expiry == -1 ? -1 : (expiry - now) / 1000);
				cookies.add(cookie);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
		return cookies;
	}

	// Cookies are kept by domain, not by URI.
	@Override
	public List<URI> getURIs() {
		return new ArrayList<URI>();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		boolean found = pref.contains(cookieKey(cookie));
		pref.edit().remove(cookieKey(cookie)).commit();
		return found;
	}

	@Override
	public boolean removeAll() {
		clear();
		return true;
	}

	// Forget all cookies
	public void clear() {
		pref.edit().clear().commit();
	}
}
