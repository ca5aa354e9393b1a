package com.Dordaren.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Dordaren.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context context;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Sharedpref file name
	private static final String PREF_NAME = "WaitLessPref";
	static PersistentCookieStore myCookieStore;

	// Constructor
	public SessionManager(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is kept and reused by every save method.
		editor = pref.edit();
	}

	// Clear session details
	public void logoutUser() {

		// Clearing all data from Shared Preferences
		editor.clear();
		// commit writes synchronously, so the data is gone before Login starts.
		editor.commit();

		myCookieStore = new PersistentCookieStore(context);
		myCookieStore.clear();


		// Starting Login Activity
		Intent i = new Intent(context, Login.class);

		// Closing all the Activities
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(i);
	}

	/**
	 * The getter reads only "userInfo", so a value saved under any other key is never returned by
	 * it.
	 */
	public void saveUserLoginInfo(String key, JSONObject value) {

		// Storing userInfo as string in pref
		editor.putString(key, value.toString()); //Storing string
		editor.commit(); // commit changes
	}

	/**
	 * Returns an empty object when nothing is stored, but null when the stored string is not valid
	 * JSON.
	 */
	public JSONObject getUserLoginInfo() {

		JSONObject returnedUserObject = null;
		String userInfo = pref.getString("userInfo", null); // getting String
		try {
			if(userInfo!=null)
			returnedUserObject = new JSONObject(userInfo);
			else
			returnedUserObject = new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnedUserObject; // return userInfo
	}

	public void saveUserLoginCookie(String key, String value) {

		// Storing cookie as string in pref
		editor.putString(key, value); //Storing string
		editor.commit(); // commit changes
	}

	/**
	 * Null until a cookie is saved under "cookie"; logoutUser clears it.
	 */
	public String getUserLoginCookie() {

		String userCookie = pref.getString("cookie", null); // getting String

		return userCookie; // return cookie
	}
	public void saveShowIntro(String key, boolean value) {

		// Storing intro flag as boolean in pref
		editor.putBoolean(key, value); //Storing boolean
		editor.commit(); // commit changes
	}

	/**
	 * Defaults to true, so the intro shows on first run and again after logoutUser clears the
	 * preferences.
	 */
	public boolean getShowIntro() {

			boolean isShowIntro = pref.getBoolean("show_intro", true); // getting boolean
			return isShowIntro; // return intro flag

	}

	public void saveAppVersion(String key, String value) {

		// Storing app version as string in pref
		editor.putString(key, value); //Storing string
		editor.commit(); // commit changes
	}

	public String getAppVersion() {

		String userInfo = pref
				.getString("appVersion", ""); // getting String

		return userInfo; // return app version
	}
}
