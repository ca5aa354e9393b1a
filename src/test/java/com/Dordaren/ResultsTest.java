/*
 * Tests exercise MainActivity's List tab through ResultsTab's fields. startMain waits for the
 * first search task to finish, rows lays out the list and keeps only children that have a name
 * view, so the footer is left out, and names, row, text and minutes read those rows. Expected
 * values come from the test server through serverHosts, fetched when each check runs. Several
 * tests change server state, such as favourites, waits and reports, and then wait for the affected
 * row to show the change.
 */
package com.Dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/** The List tab and the rules of its paging, footer, retry and update answer; favourites, wait feedback and reports on its rows. */
public class ResultsTest extends AppTestBase {

	/**
	 * These are the ids of the row views read most often: name, wait and favourite icon.
	 */
	static final int NAME = R.id.textView_resultsList_locationName, WAIT = R.id.textView_resultsList_locationWaitTime,
			FAV = R.id.imageView_resultsList_favoriteIcon;

	/** Starts the main screen as Login does and waits for the List tab's first answer. */
	static MainActivity startMain() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// jsonParse is cast to AsyncTask, and FINISHED means the first search's task has completed
		// its run.
		waitFor(() -> ((AsyncTask<?, ?, ?>) tab(activity).jsonParse).getStatus() == AsyncTask.Status.FINISHED);
		return activity;
	}

	static ResultsTab tab(MainActivity activity) {
		return (ResultsTab) activity.getFragmentByPosition(0);
	}

	/** The host rows the list shows, the footer left out. */
	static List<View> rows(MainActivity activity) {
		ListView list = tab(activity).resultsList;
		List<View> rows = new ArrayList<View>();
		// Before the first answer the list has no adapter, and an empty list is returned.
		if (list.getAdapter() != null) {
			shadowOf(list).populateItems();
			for (int i = 0; i < list.getChildCount(); i++) {
				// The footer has no name view, which is how it is told apart from host rows.
				if (list.getChildAt(i).findViewById(NAME) != null) {
					rows.add(list.getChildAt(i));
				}
			}
		}
		return rows;
	}

	static View row(MainActivity activity, String name) {
		for (View row : rows(activity)) {
			if (text(row, NAME).equals(name)) {
				return row;
			}
		}
		// Throwing AssertionError fails the test and names the missing host.
		throw new AssertionError("no row " + name);
	}

	static List<String> names(MainActivity activity) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(activity)) {
			names.add(text(row, NAME));
		}
		return names;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int minutes(String wait) {
		// The hours are multiplied by 60 and the minutes added, so "1:10" gives 70; a text without
		// a colon or with non-digits throws.
		return Integer.parseInt(wait.split(":")[0]) * 60 + Integer.parseInt(wait.split(":")[1]);
	}

	static int favIcon(View row) {
		// The resource id the drawable was created from tells favorite_empty and favorite_filled
		// apart.
		return shadowOf(((ImageView) row.findViewById(FAV)).getDrawable()).getCreatedFromResId();
	}

	JSONArray serverHosts(String query) throws Exception {
		// The query is appended to a fixed Six Flags Magic Mountain category, the category whose
		// default picture the rows show.
		return new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/host.php?place_type=Six Flags Magic Mountain" + query)
				.getJSONArray("hosts");
	}

	@Test
	public void listTabShowsTheHostsWithDistanceWaitPriceAndFavourite() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.42);
		here.setLongitude(-118.59);
		// The device's last GPS fix is set to the same coordinates passed to serverHosts below, so
		// the server's dist values match the rows.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		signIn("user@example.com");
		// Host 1 is made a favourite before the list loads; the check on Thunder Ridge Coaster at
		// the end expects this favourite.
		new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/favs.php?hostid=1&notifications=0000011");
		MainActivity activity = startMain();
		JSONArray hosts = serverHosts("&lat=34.42&long=-118.59");
		List<View> rows = rows(activity);
		// The first page holds 10 hosts, and each row is compared field by field with the host at
		// the same index.
		assertEquals(10, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject host = hosts.getJSONObject(i);
			assertEquals(host.getString("name"), text(rows.get(i), NAME));
			assertEquals(host.getString("addr"), text(rows.get(i), R.id.textView_resultsList_locationAddress));
			assertEquals(host.getString("dist") + " mi", text(rows.get(i), R.id.textView_resultsList_locationDistance));
			assertEquals(host.getJSONObject("waits").getJSONObject("2").getString("ftime"), text(rows.get(i), WAIT));
			// p is the count of "$" signs, so p = 2 gives "$$"; a p above 4 would throw.
			assertEquals("$$$$".substring(0, host.getInt("p")), text(rows.get(i), R.id.textView_resultsList_locationPrice));
			assertEquals(host.getString("fav").isEmpty() ? R.drawable.favorite_empty : R.drawable.favorite_filled, favIcon(rows.get(i)));
		}
		assertEquals(R.drawable.favorite_filled, favIcon(row(activity, "Thunder Ridge Coaster")));
	}

	@Test
	public void rowsShowTheirCategorysDefaultPictureAndAnImageForTheirRating() throws Exception {
		MainActivity activity = startMain();
		ResultsTab tab = tab(activity);
		assertEquals("drawable://" + R.drawable.ic_default_sixflagsmagicmountain, tab.arrayLocationImage.get(0));
		// The rating image is looked up at the index of the host's name, since the arrays are kept
		// in parallel.
		assertEquals(singleton.URL_ROOT + "/images/rating_5.png", tab.arrayLocationRating.get(tab.arrayLocationName.indexOf("Thunder Ridge Coaster")));
		View row = row(activity, "Thunder Ridge Coaster");
		ImageView picture = (ImageView) row.findViewById(R.id.imageView_resultsList_locationImage);
		ImageView stars = (ImageView) row.findViewById(R.id.imageView_resultsList_starRatingBar);
		waitFor(() -> picture.getDrawable() != null && stars.getDrawable() != null);
		assertEquals(View.VISIBLE, stars.getVisibility());
	}

	@Test
	public void pagesAppendByTokenUntilTheEndAndAPullReloadsPageOne() throws Exception {
		MainActivity activity = startMain();
		ResultsTab tab = tab(activity);
		// The tab's own scroll listener is called directly, so an idle scroll state can be sent
		// without scrolling.
		AbsListView.OnScrollListener scroll = shadowOf(tab.resultsList).getOnScrollListener();
		assertEquals(10, rows(activity).size());
		assertEquals(1, tab.resultsList.getFooterViewsCount());
		// An idle scroll with the footer present asks for the next page, and the URL then carries
		// the page token.
		scroll.onScrollStateChanged(tab.resultsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(tab.finalURL.contains("&pagetoken="));
		// The second page adds 5 rows, and the set of names shows that none of the 15 repeat.
		waitFor(() -> rows(activity).size() == 15);
		List<String> names = names(activity);
		assertEquals(15, new HashSet<String>(names).size());
		assertEquals(0, tab.resultsList.getFooterViewsCount());
		// After the last page the footer is removed and noMoreResults is set, so the next idle
		// scroll starts no new task.
		assertTrue(tab.noMoreResults);
		AsyncTask<?, ?, ?> last = tab.jsonParse;
		scroll.onScrollStateChanged(tab.resultsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertSame(last, tab.jsonParse);

		PullToRefreshLayout pull = (PullToRefreshLayout) tab.rootView.findViewById(R.id.pullDown_results_layout);
		// A drag down from y 5 to 300 and a release start a pull-to-refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, 300, 0));
		// The refresh reloads only page one: 10 rows with the same first names and the footer
		// back.
		waitFor(() -> rows(activity).size() == 10 && !pull.isRefreshing());
		assertEquals(names.subList(0, 10), names(activity));
		assertEquals(1, tab.resultsList.getFooterViewsCount());
	}

	@Test
	public void noResultsOffersARetryThatNamesTheFilters() throws Exception {
		// This keyword finds no hosts, so the notice and its retry button appear.
		singleton.searchKeyword = "Thunder & Lightning";
		MainActivity activity = startMain();
		ResultsTab tab = tab(activity);
		assertEquals(View.VISIBLE, tab.noResultsOrFavoritesTapButton.getVisibility());
		assertEquals("No results found, tap to retry", tab.noResultsOrFavorites.getText().toString());
		// With the filters flag set, the retry's empty answer names the filters instead.
		singleton.setIsUsingFilters(true);
		tab.noResultsOrFavoritesTapButton.performClick();
		waitFor(() -> tab.noResultsOrFavorites.getText().toString().equals("No results found, try changing your search filters"));
		// An empty keyword makes the next retry find hosts, and both the notice and the button are
		// hidden.
		singleton.searchKeyword = "";
		tab.noResultsOrFavoritesTapButton.performClick();
		waitFor(() -> rows(activity).size() == 10);
		assertEquals(View.GONE, tab.noResultsOrFavorites.getVisibility());
		assertEquals(View.GONE, tab.noResultsOrFavoritesTapButton.getVisibility());
	}

	@Test
	public void aCriticalUpdateAsksForTheUpdateInsteadOfListing() throws Exception {
		signIn("sam@example.com");
		// The server field is shared test state, so the finally block resets it even when a check
		// fails.
		server.criticalUpdate = "1.02";
		try {
			MainActivity activity = startMain();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Update Required", shadowOf(dialog).getTitle().toString());
			assertEquals("You're missing all the newest features!", shadowOf(dialog).getMessage().toString());
			assertTrue(rows(activity).isEmpty());
		} finally {
			server.criticalUpdate = "";
		}
	}

	@Test
	public void aFavouriteSendsItsDayStringListsAloneAndIsRemoved() throws Exception {
		signIn("sam@example.com");
		MainActivity activity = startMain();
		row(activity, "Gold Rush Mine Train").findViewById(FAV).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("Add Favorite", shadowOf(add).getTitle().toString());
		((SeekBar) add.findViewById(R.id.seekBar_details_favorite_sunday)).setProgress(44);
		((SeekBar) add.findViewById(R.id.seekBar_details_favorite_monday)).setProgress(45);
		// Sunday and Monday were set to 44 and 45; the checks below expect the day string
		// "1200022" on the server and Monday at 60 when the dialog is reopened.
		add.findViewById(R.id.button_details_favorite_save).performClick();
		waitFor(() -> !add.isShowing());
		assertEquals("Gold Rush Mine Train was saved to your favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals("1200022", serverHosts("&Q=Gold Rush").getJSONObject(0).getString("fav"));
		assertEquals(R.drawable.favorite_filled, favIcon(row(activity, "Gold Rush Mine Train")));

		ResultsTab tab = tab(activity);
		// The button switches to favourites only and shows "List"; every row shown must then have
		// the filled icon.
		tab.favoritesButton.performClick();
		assertEquals("List", tab.favoritesButton.getText().toString());
		waitFor(() -> rows(activity).size() < 10);
		for (View row : rows(activity)) {
			assertEquals(R.drawable.favorite_filled, favIcon(row));
		}
		assertTrue(names(activity).contains("Gold Rush Mine Train"));
		// Pressing again restores the full list of 10 and the "Favorites" label.
		tab.favoritesButton.performClick();
		assertEquals("Favorites", tab.favoritesButton.getText().toString());
		waitFor(() -> rows(activity).size() == 10);

		row(activity, "Gold Rush Mine Train").findViewById(FAV).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Edit Favorite", shadowOf(edit).getTitle().toString());
		assertEquals(60, ((SeekBar) edit.findViewById(R.id.seekBar_details_favorite_monday)).getProgress());
		edit.findViewById(R.id.button_details_favorite_remove).performClick();
		// Removal needs a confirmation, given by the alert's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !edit.isShowing());
		assertEquals("", serverHosts("&Q=Gold Rush").getJSONObject(0).getString("fav"));
		assertEquals(R.drawable.favorite_empty, favIcon(row(activity, "Gold Rush Mine Train")));
	}

	@Test
	public void waitFeedbackShowsTheHostTheServerSendsBack() throws Exception {
		signIn("sam@example.com");
		MainActivity activity = startMain();
		View riptide = row(activity, "Riptide Swings");
		int before = minutes(text(riptide, WAIT));
		// For this account the clock opens nothing and a long press is not handled, so no dialog
		// exists.
		riptide.findViewById(R.id.relativeLayout_searchOptions_clockWaitTime).performClick();
		assertFalse(riptide.findViewById(R.id.relativeLayout_resultsList_top).performLongClick());
		assertNull(ShadowDialog.getLatestDialog());
		riptide.findViewById(R.id.relativeLayout_searchOptions_moreWaitTime).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("How's the wait?", shadowOf(confirm).getTitle().toString());
		// Confirming the wait feedback raises the shown wait by 5 minutes once the server answers.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> minutes(text(row(activity, "Riptide Swings"), WAIT)) == before + 5);
		assertEquals("Awesome Feedback", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEditorSetsTheWaitAndReportsAListing() throws Exception {
		// Signed in as the editor, the clock opens a wait picker set to the row's current wait.
		signIn("editor@example.com");
		MainActivity activity = startMain();
		View twister = row(activity, "Hurricane Twister");
		twister.findViewById(R.id.relativeLayout_searchOptions_clockWaitTime).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) editor.findViewById(R.id.numberPicker_details_waitTime);
		assertEquals(text(twister, WAIT), picker.getDisplayedValues()[picker.getValue()]);
		// The value is the index of "1:10" among the displayed values, not the minutes.
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("1:10"));
		editor.findViewById(R.id.button_details_waitTime_submit).performClick();
		waitFor(() -> text(row(activity, "Hurricane Twister"), WAIT).equals("1:10"));
		assertFalse(editor.isShowing());

		// For the editor a long press is handled and starts an action mode titled with the host's
		// name.
		assertTrue(row(activity, "Desert Racer").findViewById(R.id.relativeLayout_resultsList_top).performLongClick());
		ResultsCustomList list = tab(activity).adapter;
		ActionMode mode = list.actionModeTemp;
		assertEquals("Desert Racer", mode.getTitle().toString());
		// The callback is called directly with the delete item, which opens the "Edit" report
		// dialog.
		list.mActionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.item_delete));
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("Edit", shadowOf(report).getTitle().toString());
		// Reporting the listing as non-existent closes the dialog and shows the same feedback
		// toast.
		report.findViewById(R.id.button_resultsList_factual_nonExistent).performClick();
		waitFor(() -> !report.isShowing());
		assertEquals("Awesome Feedback", ShadowToast.getTextOfLatestToast());
	}
}
