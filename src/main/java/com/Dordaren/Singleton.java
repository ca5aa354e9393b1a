package com.Dordaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;

import com.Dordaren.utilities.PersistentCookieStore;
import com.Dordaren.utilities.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * App-wide state shared by the screens: the server root, the search and its filters, screen
 * flags and the signed-in user. clearAppData puts the search and screen state back to defaults.
 */
public class Singleton {

	private static Singleton instance;

	// server root, "https://www.app-server.example" is production
	public String URL_ROOT = System.getProperty("com.Dordaren.URL_ROOT", "https://www.app-server.example");

	// user info, kept by clearAppData
	JSONObject userInfo;
	public boolean SUPER_ADMIN, EDITOR_ROLE;
	public String appVersionNumber = "", appPackageName = "";
	String userDeviceID = "";
	int pendingNotificationsCount;

	// search state
	String industry, city, latitude, longitude, date, searchSortBy, searchDistance, summary;
	String mapTempCity, mapTempLatitude, mapTempLongitude;
	public String searchKeyword, summaryId, nextPageToken;
	ArrayList<String> searchPriceArray, searchRatingArray, searchFiltersArray;
	public ArrayList<String> searchDateArray, searchDateValuesArray;
	int partySize;
	boolean isUsingFilters;
	JSONArray jsonData;

	// screen state
	public String currentTabView;
	public int tabToBeShown, slideOutSelectionPosition, tempTotalResultsCount;
	public DrawerLayout mDrawerLayoutTemp;
	public boolean resultsEmpty, resultsChanged, mapResultsChanged, mapClicked, favoriteNeedsUpdate;

	private Singleton() {
		clearAppData();
	}

	public static Singleton getInstance() {
		if (instance == null) {
			instance = new Singleton();
		}
		return instance;
	}

	// Back to the default search and screen state; URL_ROOT and the user stay
	public void clearAppData() {
		industry = "Six Flags Magic Mountain";
		city = "";
		// "0.0" (no fix) until known: MapsTab parses them when it is made before the list, as on the Inbox tab
		latitude = "0.0";
		longitude = "0.0";
		date = "";
		searchKeyword = "";
		searchSortBy = "Best Match";
		searchDistance = "Best Match";
		setSearchPriceArray(null);
		setSearchRatingArray(null);
		searchDateArray = null;
		searchDateValuesArray = null;
		searchFiltersArray = new ArrayList<String>();
		partySize = 2;
		summary = "";
		summaryId = "";
		nextPageToken = "";
		mapTempCity = null;
		mapTempLatitude = null;
		mapTempLongitude = null;
		isUsingFilters = false;
		jsonData = new JSONArray();
		currentTabView = "";
		tabToBeShown = 99;
		slideOutSelectionPosition = 0;
		tempTotalResultsCount = 0;
		mDrawerLayoutTemp = null;
		resultsEmpty = false;
		resultsChanged = false;
		mapResultsChanged = false;
		mapClicked = false;
		favoriteNeedsUpdate = false;
		System.out.println("Singleton - clearAppData, search and screen state reset");
	}

	public String getIndustry() { return industry; }
	public void setIndustry(String industry) { this.industry = industry; }

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }

	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }

	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getMapTempCity() { return mapTempCity; }
	public void setMapTempCity(String mapTempCity) { this.mapTempCity = mapTempCity; }

	public String getMapTempLatitude() { return mapTempLatitude; }
	public void setMapTempLatitude(String mapTempLatitude) { this.mapTempLatitude = mapTempLatitude; }

	public String getMapTempLongitude() { return mapTempLongitude; }
	public void setMapTempLongitude(String mapTempLongitude) { this.mapTempLongitude = mapTempLongitude; }

	public String getNextPageToken() { return nextPageToken; }
	public void setNextPageToken(String nextPageToken) { this.nextPageToken = nextPageToken; }

	public String getSummary() { return summary; }

	public int getPartySize() { return partySize; }
	public void setPartySize(int partySize) { this.partySize = partySize; }

	public boolean getIsUsingFilters() { return isUsingFilters; }
	public void setIsUsingFilters(boolean isUsingFilters) { this.isUsingFilters = isUsingFilters; }

	public JSONArray getJsonData() { return jsonData; }
	public void setJsonData(JSONArray jsonData) { this.jsonData = jsonData; }

	public String getUserDeviceID() { return userDeviceID; }
	public void setUserDeviceID(String userDeviceID) { this.userDeviceID = userDeviceID; }

	public int getPendingNotificationsCount() { return pendingNotificationsCount; }
	public void setPendingNotificationsCount(int count) { pendingNotificationsCount = count; }

	public void setSearchFiltersArray(ArrayList<String> searchFiltersArray) { this.searchFiltersArray = searchFiltersArray; }

	// null gives back the default
	public String getSearchSortBy() { return searchSortBy; }
	public void setSearchSortBy(String sortBy) { searchSortBy = sortBy != null ? sortBy : "Best Match"; }

	public String getSearchDistance() { return searchDistance; }
	public void setSearchDistance(String distance) { searchDistance = distance != null ? distance : "Best Match"; }

	// The array getters hand out copies: SearchOptions edits what it gets and saves it only on Search.
	public ArrayList<String> getSearchPriceArray() { return new ArrayList<String>(searchPriceArray); }
	public void setSearchPriceArray(ArrayList<String> priceArray) {
		searchPriceArray = priceArray != null ? priceArray : new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));
	}

	public ArrayList<String> getSearchRatingArray() { return new ArrayList<String>(searchRatingArray); }
	public void setSearchRatingArray(ArrayList<String> ratingArray) {
		searchRatingArray = ratingArray != null ? ratingArray : new ArrayList<String>(Arrays.asList("0", "0", "0", "0", "0"));
	}

	// day, hour, minutes as sent to the server; empty for the current time
	public ArrayList<String> getSearchDateArray() {
		return searchDateArray != null ? new ArrayList<String>(searchDateArray) : new ArrayList<String>();
	}
	public void setSearchDateArray(ArrayList<String> dateArray) { searchDateArray = dateArray; }

	// SearchOptions' picker positions; empty for the current time
	public ArrayList<String> getSearchDateValuesArray() {
		return searchDateValuesArray != null ? new ArrayList<String>(searchDateValuesArray) : new ArrayList<String>();
	}
	public void setSearchDateValuesArray(ArrayList<String> dateValuesArray) { searchDateValuesArray = dateValuesArray; }

	// The signin "result" object, null or empty when signed out; the role sets the admin/editor flags
	public JSONObject getUserInfo() { return userInfo; }
	public void setUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
		String role = userInfo != null ? userInfo.optString("role") : "";
		SUPER_ADMIN = role.equals("admin");
		EDITOR_ROLE = role.equals("editor") || SUPER_ADMIN;
	}

	public String getUserId() {
		return userInfo != null ? userInfo.optString("id") : "";
	}

	public String getApplicationVersionName(Context context) {
		try {
			appVersionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionNumber;
	}

	public String getApplicationPackageName(Context context) {
		appPackageName = context.getPackageName();
		return appPackageName;
	}

	public boolean isNetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	// true while the session cookie that signin set is stored and not expired
	public boolean cookieCheck(Context context) {
		for (HttpCookie cookie : new PersistentCookieStore(context).getCookies()) {
			if (cookie.getName().equals("PHPSESSID")) {
				System.out.println("Singleton - cookieCheck, session cookie found");
				return true;
			}
		}
		System.out.println("Singleton - cookieCheck, no session cookie");
		return false;
	}

	/**
	 * Type 0: connection problem. Type 1: the same from Login with a saved session, where OK closes
	 * Login since the app can't go on without the connection. A message replaces the text.
	 */
	public void errorDialog(final Context context, final int type, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(message == null ? "Connection Problem" : "Error");
		builder.setMessage(message == null ? "Please check your connection and try again." : message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type == 1 && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		builder.show();
	}

	// true when the answer can't be used, after telling the user
	public boolean errorCheck(Context context, JSONObject json) {
		if (json == null) {
			errorDialog(context, 0, null);
			return true;
		}
		if (json.has("error")) {
			String error = json.optString("error");
			System.out.println("Singleton - errorCheck, error: " + error);
			errorDialog(context, 0, json.optString("message"));
			if (error.equals("session_invalid")) {
				new SessionManager(context).logoutUser();
			}
			return true;
		}
		return false;
	}

	// Registers the filters SearchOptions last used (their defaults before) as Mixpanel super properties
	public void startTrackingSearchFilters(Activity activity) {
		String[] names = {"Keyword", "Location", "Sort By", "Start", "Distance", "Price", "Rating"};
		String[] defaults = {"blank", "Current Location", "Best Match", "Current Time", "Best Match", "0000", "00000"};
		JSONObject props = new JSONObject();
		try {
			for (int i = 0; i < names.length; i++) {
				props.put(names[i], searchFiltersArray.isEmpty() ? defaults[i] : searchFiltersArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity.getApplicationContext(), activity.getString(R.string.mixpanel_token));
		mixpanel.registerSuperProperties(props);
	}
}
