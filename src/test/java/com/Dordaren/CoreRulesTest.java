/*
 * Each test sets Singleton state or URL_ROOT directly, then reads the outcome through an
 * activity's dialog or a direct JSONParser call. To force connection failures, URL_ROOT points at
 * a port with no listener, and it is put back inside the same test before the backend is needed
 * again.
 */
package com.Dordaren;

import static com.Dordaren.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.Dordaren.utilities.SessionManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the jobs rest on: Singleton.errorCheck's branches, the search defaults, JSONParser's escaping and failures. */
public class CoreRulesTest extends AppTestBase {

	/**
	 * A free local port is bound and the socket is closed on return, so the URL names a port that
	 * refuses connections, as long as nothing else takes the port in between.
	 */
	static String closedServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Opens an appointment as the Rewards tab does and returns the dialog that errorCheck shows. */
	AlertDialog appointmentDialog(String eventId) throws Exception {
		// The reset comes first, so the wait below cannot be satisfied by a dialog from an earlier
		// call in the same test.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(AppointmentDetails.class,
				new Intent(context, AppointmentDetails.class).putExtra("appointmentEventId", eventId)).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void errorCheckShowsTheProblemAndEndsAnUnknownSession() throws Exception {
		String root = singleton.URL_ROOT;
		singleton.URL_ROOT = closedServer();
		AlertDialog dialog = appointmentDialog("1");
		assertEquals("Please check your connection and try again.", shadowOf(dialog).getMessage().toString());
		assertEquals("Connection Problem", shadowOf(dialog).getTitle().toString());

		// The backend is restored and a user signed in, so the next failure is the server's answer
		// for an unknown id rather than a connection error.
		singleton.URL_ROOT = root;
		signIn("user@example.com");
		dialog = appointmentDialog("999");
		assertEquals("This appointment was not found.", shadowOf(dialog).getMessage().toString());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		// An ordinary error shows its dialog but starts no screen and keeps the session cookie.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(singleton.cookieCheck(context));

		// the server forgets the session (signed out elsewhere) while the app still holds it
		new JSONParser(context).getStringFromUrl(root + "/data/signout.php");
		dialog = appointmentDialog("1");
		assertEquals("Your session has expired. Please sign in again.", shadowOf(dialog).getMessage().toString());
		// An expired session sends the user to Login with FLAG_ACTIVITY_CLEAR_TASK set, so no
		// earlier screen stays behind it, and the saved login and the cookie are removed too.
		assertTrue((started(Login.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(0, new SessionManager(context).getUserLoginInfo().length());
		assertFalse(singleton.cookieCheck(context));
	}

	@Test
	public void searchDefaultsComeBackOnClearAndOnNull() throws Exception {
		singleton.setIndustry("DMV");
		singleton.setSearchSortBy("Price");
		singleton.setSearchDistance("5");
		singleton.setSearchPriceArray(new ArrayList<String>(Arrays.asList("1", "0", "0", "0")));
		singleton.setSearchRatingArray(new ArrayList<String>(Arrays.asList("0", "0", "0", "0", "1")));
		singleton.setSearchDateArray(new ArrayList<String>(Arrays.asList("3", "18", "30")));
		singleton.setPartySize(5);
		singleton.searchKeyword = "coaster";
		singleton.setUserInfo(new JSONObject().put("id", "3"));
		// clearAppData resets every search setting made above but keeps the user info, so
		// getUserId still reads "3".
		singleton.clearAppData();
		assertEquals("Six Flags Magic Mountain", singleton.getIndustry());
		assertEquals("Best Match", singleton.getSearchSortBy());
		assertEquals("Best Match", singleton.getSearchDistance());
		assertEquals(Arrays.asList("0", "0", "0", "0"), singleton.getSearchPriceArray());
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), singleton.getSearchRatingArray());
		assertTrue(singleton.getSearchDateArray().isEmpty());
		assertEquals(2, singleton.getPartySize());
		assertEquals("", singleton.searchKeyword);
		assertEquals("3", singleton.getUserId());

		// Setting a value and then null shows that null restores the default rather than keeping
		// the last value.
		singleton.setSearchSortBy("Price");
		singleton.setSearchSortBy(null);
		singleton.setSearchDistance(null);
		singleton.setSearchPriceArray(null);
		singleton.setSearchRatingArray(null);
		singleton.setSearchDateArray(null);
		assertEquals("Best Match", singleton.getSearchSortBy());
		assertEquals("Best Match", singleton.getSearchDistance());
		assertEquals(Arrays.asList("0", "0", "0", "0"), singleton.getSearchPriceArray());
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), singleton.getSearchRatingArray());
		assertTrue(singleton.getSearchDateArray().isEmpty());
		// what a screen edits is a copy until it saves it
		singleton.getSearchPriceArray().set(0, "1");
		assertEquals("0", singleton.getSearchPriceArray().get(0));
	}

	@Test
	public void valuesReachTheServerAsTyped() throws Exception {
		// Each row pairs the value written raw into the query string with the category the server
		// echoes back. Spaces, quotes, angle brackets, # and braces arrive unchanged, while an
		// existing %20 arrives as a space, so it is decoded once and not escaped again.
		String[][] cases = {{"Six Flags Magic Mountain", "Six Flags Magic Mountain"},
				{"Caf\u00e9 \"\u00dc\" <1> #2 {x}", "Caf\u00e9 \"\u00dc\" <1> #2 {x}"}, {"Six%20Flags", "Six Flags"}};
		for (String[] c : cases) {
			JSONObject answer = new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/host.php?place_type=" + c[0]);
			assertEquals(c[1], answer.getString("category"));
		}
	}

	@Test
	public void failedRequestsGiveNull() throws Exception {
		JSONParser parser = new JSONParser(context);
		// A refused connection gives null from both methods, and a page that is not JSON gives
		// null from getJSONFromUrl.
		assertNull(parser.getJSONFromUrl(closedServer() + "/data/categories.php"));
		assertNull(parser.getStringFromUrl(closedServer() + "/data/categories.php"));
		assertNull(parser.getJSONFromUrl(singleton.URL_ROOT + "/terms.html"));
		// an error status still brings the server's error answer
		assertEquals("not_found", parser.getJSONFromUrl(singleton.URL_ROOT + "/data/nothing.php").getString("error"));
	}
}
