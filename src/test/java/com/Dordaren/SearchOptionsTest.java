/*
 * Drives the SearchOptions activity under Robolectric and checks what it leaves in the shared
 * singleton and in its result code. open() builds the activity directly with a fragment extra of
 * 0. The first test reaches the activity through MainActivity's search bar and feeds its result
 * back so that the results list reloads. The filter test opens three screens in turn over the same
 * singleton, so each later screen starts from the flags the earlier one saved: Back leaves them
 * alone, Search writes them and reset clears them. The last test checks the day-and-time picker's
 * quarter-hour default and the text and array stored for the chosen time.
 */
package com.Dordaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The search bar's SearchOptions, its filter flags, reset, Back and the day-and-time rounding. */
public class SearchOptionsTest extends AppTestBase {

	/**
	 * Each call makes a fresh activity through the whole create-start-resume lifecycle, so it
	 * reads the singleton's current flags again rather than reusing an earlier screen.
	 */
	SearchOptions open() {
		return Robolectric.buildActivity(SearchOptions.class, new Intent(context, SearchOptions.class).putExtra("fragment", 0)).setup().get();
	}

	/**
	 * Clicks go in the order given, and each later id sees the state the earlier clicks left; for
	 * example, price4 and then search saves price4 as selected.
	 */
	void click(SearchOptions options, int... ids) {
		for (int id : ids) {
			options.findViewById(id).performClick();
		}
	}

	@Test
	public void searchReturnsWithTheKeywordAndTheListReloads() throws Exception {
		MainActivity main = ResultsTest.startMain();
		main.searchView.findViewById(R.id.imageView_actionBar_searchBar_clickView).performClick();
		// The search bar click starts SearchOptions for a result. This intent is used both to
		// build the activity and as the request key when the result is handed back to main.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SearchOptions.class.getName(), intent.getComponent().getClassName());
		SearchOptions options = Robolectric.buildActivity(SearchOptions.class, intent).setup().get();
		options.keywordSearch.setQuery("coaster", false);
		options.searchButton.performClick();
		assertTrue(options.isFinishing());
		// Delivers the options screen's result code and data to MainActivity as the system would;
		// the list is then expected to reload with the keyword's matches.
		shadowOf(main).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		waitFor(() -> ResultsTest.names(main).equals(Arrays.asList("Thunder Ridge Coaster", "Gold Rush Mine Train", "Desert Racer")));
		assertEquals("coaster", main.searchBar.getQuery().toString());
	}

	@Test
	public void priceAndRatingButtonsToggleFlagsResetClearsThemAndBackChangesNothing() throws Exception {
		// Seeds price level 2 as selected ("1" at index 1), so the screen must show that saved
		// flag when it opens.
		singleton.setSearchPriceArray(new ArrayList<String>(Arrays.asList("0", "1", "0", "0")));
		SearchOptions options = open();
		assertTrue(options.findViewById(R.id.button_searchOptions_price2).isSelected());
		// Price2 starts selected, so this click deselects it, while price4 and rating5 get
		// selected; together with the sort change below, Back must then discard all of these.
		click(options, R.id.button_searchOptions_price2, R.id.button_searchOptions_price4, R.id.button_searchOptions_rating5);
		options.sortBySpinner.setSelection(1);
		options.onBackPressed();
		// 0 is Activity.RESULT_CANCELED, so Back reports a cancel and writes nothing to the
		// singleton.
		assertEquals(0, shadowOf(options).getResultCode());
		assertEquals(Arrays.asList("0", "1", "0", "0"), singleton.getSearchPriceArray());
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), singleton.getSearchRatingArray());
		assertEquals("Best Match", singleton.getSearchSortBy());

		options = open();
		// This screen starts from the seeded price2 again, so adding price4 gives 0,1,0,1, and
		// rating5 sets the last of the five rating flags.
		click(options, R.id.button_searchOptions_price4, R.id.button_searchOptions_rating5, R.id.button_searchOptions_search);
		// 1 is Activity.RESULT_FIRST_USER and not RESULT_OK, which is -1.
		assertEquals(1, shadowOf(options).getResultCode());
		assertEquals(Arrays.asList("0", "1", "0", "1"), singleton.getSearchPriceArray());
		assertEquals(Arrays.asList("0", "0", "0", "0", "1"), singleton.getSearchRatingArray());
		assertTrue(singleton.getIsUsingFilters());

		// The third screen must restore the saved rating5 flag, and reset must clear the price
		// flags on screen before Search saves the all-zero arrays.
		options = open();
		assertTrue(options.findViewById(R.id.button_searchOptions_rating5).isSelected());
		click(options, R.id.button_searchOptions_resetFilters);
		assertFalse(options.findViewById(R.id.button_searchOptions_price4).isSelected());
		click(options, R.id.button_searchOptions_search);
		assertEquals(Arrays.asList("0", "0", "0", "0"), singleton.getSearchPriceArray());
		assertEquals(Arrays.asList("0", "0", "0", "0", "0"), singleton.getSearchRatingArray());
		assertFalse(singleton.getIsUsingFilters());
	}

	@Test
	public void dayAndTimeOpenOnTheNextQuarterHourAndAreKeptForTheSearch() throws Exception {
		SearchOptions options = open();
		assertEquals("Current Time", options.dateTimeButton.getText().toString());
		// Reading the clock on both sides of the click lets the checks below pass when a
		// quarter-hour or day boundary falls between the two readings.
		Calendar before = Calendar.getInstance();
		options.dateTimeButton.performClick();
		Calendar after = Calendar.getInstance();
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker minutes = options.startMinSpinner;
		assertArrayEquals(new String[] {"00", "15", "30", "45"}, minutes.getDisplayedValues());
		// the current time rounded up to the next quarter hour: 0:00-0:14 opens on 15 ... 0:45-0:59 on 00
		assertTrue(minutes.getValue() == (before.get(Calendar.MINUTE) / 15 + 1) % 4 || minutes.getValue() == (after.get(Calendar.MINUTE) / 15 + 1) % 4);
		// The day picker counts from 0 while Calendar's DAY_OF_WEEK counts from 1, so Sunday (1)
		// is 0 and Saturday (7) is 6.
		assertTrue(options.dayPicker.getValue() == before.get(Calendar.DAY_OF_WEEK) - 1 || options.dayPicker.getValue() == after.get(Calendar.DAY_OF_WEEK) - 1);
		// Value 1 is Monday on this 0-based picker; with hour 14 and minute index 2 ("30"), this
		// should read 2:30PM.
		options.dayPicker.setValue(1);
		options.timePicker.setCurrentHour(14);
		minutes.setValue(2);
		dialog.findViewById(R.id.button_appointmentDetails_picker_save).performClick();
		assertEquals("Monday - 2:30PM", options.dateTimeButton.getText().toString());
		click(options, R.id.button_searchOptions_search);
		// Stored as day value, 24-hour hour and minute text, so Monday at 2:30 PM becomes 1, 14,
		// 30.
		assertEquals(Arrays.asList("1", "14", "30"), singleton.getSearchDateArray());
		assertTrue(singleton.getIsUsingFilters());
		// A screen reopened from the saved array formats the time with a space before PM, unlike
		// the text set right after Save.
		assertEquals("Monday - 2:30 PM", open().dateTimeButton.getText().toString());
	}
}
