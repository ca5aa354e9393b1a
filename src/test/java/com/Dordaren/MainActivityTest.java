/*
 * Tests cover the main screen's category drawer, the timed reload of the List tab and the rate
 * prompt, and they read rows through ResultsTest's startMain, tab, names, row and text helpers.
 * toggleDrawer presses home and then steps the main looper 16 ms at a time, calling computeScroll
 * each step so the drawer's slide finishes inside the test. drawerTitles lays out the drawer list
 * and reads each row's title. Whether the list reloaded is judged by the List tab's jsonParse
 * object: the same object before and after means no new load began.
 */
package com.Dordaren;

import static com.Dordaren.ResultsTest.names;
import static com.Dordaren.ResultsTest.row;
import static com.Dordaren.ResultsTest.startMain;
import static com.Dordaren.ResultsTest.tab;
import static com.Dordaren.ResultsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Dordaren.slidingmenu.NavDrawerListAdapter;
import com.Dordaren.utilities.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The categories drawer, the timed refresh and the rate prompt on the main screen. */
public class MainActivityTest extends AppTestBase {

	/** Presses the home button and lets the drawer slide, frame by frame, as the screen would draw it. */
	static void toggleDrawer(MainActivity activity) {
		// The android.R.id.home item is the action-bar home button, which opens a closed drawer
		// and closes an open one.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Sixty steps of 16 ms advance about 960 ms, and computeScroll moves the drawer as each
		// frame would if the screen were drawn.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.mDrawerLayout.computeScroll();
		}
	}

	static List<String> drawerTitles(MainActivity activity) {
		ListView drawer = activity.mDrawerList;
		// populateItems creates the child views that the loop below reads by position.
		shadowOf(drawer).populateItems();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getChildCount(); i++) {
			titles.add(((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Advancing the looper clock runs every task posted to run within that time, which is how the
	 * ten-minute timer is reached without real waiting.
	 */
	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void choosingACategorySetsTitleAndHintAndReloadsTheListWhenTheDrawerCloses() throws Exception {
		new SessionManager(context).saveAppVersion("appVersion", singleton.appVersionNumber);
		MainActivity activity = startMain();
		toggleDrawer(activity);
		assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));
		waitFor(() -> activity.mDrawerList.getAdapter() != null);
		List<String> titles = drawerTitles(activity);
		assertEquals(Arrays.asList("WAIT LIST", "DMV", "Food and Drink", "Medical", "AMUSEMENT PARKS"), titles.subList(0, 5));
		// the icon loaded from the item's address replaces the one shown while it loads
		ImageView icon = (ImageView) activity.mDrawerList.getChildAt(1).findViewById(R.id.icon);
		waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_side_walo);
		// The current task is kept to show that picking a category does not start a load while the
		// drawer is open.
		Object before = tab(activity).jsonParse;
		// Position 2 is "Food and Drink" in the title order asserted above.
		activity.mDrawerList.performItemClick(activity.mDrawerList.getChildAt(2), 2, 2);
		assertEquals("Food and Drink", singleton.getIndustry());
		assertEquals("Food and Drink", activity.getActionBar().getTitle().toString());
		// The same object means no reload yet; the reload comes only after the drawer closes.
		assertSame(before, tab(activity).jsonParse);
		toggleDrawer(activity);
		assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList));
		assertEquals("Search Food and Drink", activity.searchBar.getQueryHint().toString());
		List<String> food = Arrays.asList("Arts District Brewing", "Broadway Burger Co", "Bunker Hill Grill", "Chinatown Dumpling House",
				"Echo Park Pizza", "Grand Avenue Diner", "Little Tokyo Ramen Bar", "Olvera Street Cafe", "Silver Lake Coffee", "Sunset Taqueria");
		// The names are sorted before comparing, so only which hosts are listed matters, not their
		// order.
		waitFor(() -> {
			List<String> names = names(activity);
			Collections.sort(names);
			return names.equals(food);
		});
	}

	@Test
	public void offlineTheDrawerShowsTheBuiltInCategoriesAndTheConnectionDialog() throws Exception {
		signIn("user@example.com");
		new SessionManager(context).saveAppVersion("appVersion", singleton.appVersionNumber);
		MainActivity activity = startMain();
		// The network is removed after the screen has loaded, so only opening the drawer meets the
		// missing connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		toggleDrawer(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Problem", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		List<String> titles = drawerTitles(activity);
		// Offline, the drawer falls back to a built-in set of 12 categories.
		assertEquals(12, titles.size());
		assertTrue(titles.containsAll(Arrays.asList("Food and Drink", "Six Flags Magic Mountain", "TRAVEL", "Mexico Border")));
		// no categories at all make an empty drawer
		assertEquals(0, new NavDrawerListAdapter(context, null).getCount());
	}

	@Test
	public void theListReloadsEveryTenMinutesWaitsWhileStoppedAndCatchesUpOnResume() throws Exception {
		signIn("sam@example.com");
		// Each fetch of this address raises Canyon Rapids' wait by 5 minutes, as the checks below
		// expect.
		String bump = singleton.URL_ROOT + "/data/waits.php?hostid=4&response=1";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitFor(() -> names(activity).contains("Canyon Rapids"));
		// minutes reads "h:mm", so a start of "0:45" gives 45.
		int start = ResultsTest.minutes(text(row(activity, "Canyon Rapids"), ResultsTest.WAIT));
		new JSONParser(context).getJSONFromUrl(bump);
		Object last = tab(activity).jsonParse;
		// At 9 minutes the task is unchanged; one more minute reaches the ten-minute reload, which
		// shows the first bump as start + 5.
		idle(Duration.ofMinutes(9));
		assertSame(last, tab(activity).jsonParse);
		idle(Duration.ofMinutes(1));
		waitFor(() -> ResultsTest.minutes(text(row(activity, "Canyon Rapids"), ResultsTest.WAIT)) == start + 5);

		// While stopped, 20 minutes, two full periods, pass with no reload even though the server
		// has a second bump.
		controller.pause().stop();
		new JSONParser(context).getJSONFromUrl(bump);
		last = tab(activity).jsonParse;
		idle(Duration.ofMinutes(20));
		assertSame(last, tab(activity).jsonParse);
		// On resume the missed reload runs at once and shows both bumps, start + 10.
		controller.restart().start().resume();
		waitFor(() -> ResultsTest.minutes(text(row(activity, "Canyon Rapids"), ResultsTest.WAIT)) == start + 10);
	}

	static boolean rateDialogShown() {
		// Every shown dialog is scanned, not just the latest, because another dialog may have
		// opened after the prompt.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title into "null", so a dialog without a title never
			// matches.
			if (dialog instanceof AlertDialog && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theRatePromptShowsOnTheMainScreenOnceLoginHasBeenLaunchedSevenTimes() throws Exception {
		// Six launches here and one more below make seven; the prompt must be absent after six and
		// shown after the seventh.
		for (int i = 0; i < 6; i++) {
			Robolectric.buildActivity(Login.class).setup();
		}
		signIn("sam@example.com");
		startMain();
		assertFalse(rateDialogShown());
		Robolectric.buildActivity(Login.class).setup();
		startMain();
		assertTrue(rateDialogShown());
	}
}
