package com.Dordaren;

import static com.Dordaren.LocationDetailsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapsTabTest extends AppTestBase {

	MainActivity main;
	GoogleMap map;
	ViewPager cards;

	/** Starts the app and opens the Map tab once the list's search has answered. */
	void openMap() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> singleton.getJsonData().length() > 0);
		tab(main, 1);
		MapsTab tab = (MapsTab) main.getFragmentByPosition(1);
		map = ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map_details_fragment_map)).getMap();
		cards = (ViewPager) main.findViewById(R.id.viewpager_map_scroll);
		waitFor(() -> map.getMarkers().size() > 0);
	}

	/** Clicks the tab strip's tab. */
	static void tab(MainActivity main, int tab) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
	}

	/** The card at the pager's current item, once the pager has settled. */
	String card() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < cards.getChildCount(); i++) {
			View child = cards.getChildAt(i);
			if (child.getLeft() - cards.getPaddingLeft() == cards.getCurrentItem() * child.getWidth()) {
				return shown(child);
			}
		}
		return null;
	}

	String arrows() {
		return (main.findViewById(R.id.imageView_map_scroll_previous).getVisibility() == View.VISIBLE ? "<" : "")
				+ (main.findViewById(R.id.imageView_map_scroll_next).getVisibility() == View.VISIBLE ? ">" : "");
	}

	/** The names of the searched hosts open for a party of 2 with at most that wait (-1: any). */
	List<String> open(int maxMinutes) throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray hosts = singleton.getJsonData();
		for (int i = 0; i < hosts.length(); i++) {
			JSONObject wait = hosts.getJSONObject(i).getJSONObject("waits").getJSONObject("2");
			if (!wait.getString("min").isEmpty() && (maxMinutes < 0 || wait.getInt("min") <= maxMinutes)) {
				names.add(hosts.getJSONObject(i).getString("name"));
			}
		}
		return names;
	}

	List<String> pins() {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** The card of a searched host: its name, address and wait for a party of 2. */
	String cardOf(String name) throws Exception {
		JSONObject host = hostNamed(name);
		return name + "|" + host.getString("addr") + "|" + host.getJSONObject("waits").getJSONObject("2").getString("ftime");
	}

	JSONObject hostNamed(String name) throws Exception {
		for (int i = 0; i < singleton.getJsonData().length(); i++) {
			if (singleton.getJsonData().getJSONObject(i).getString("name").equals(name)) {
				return singleton.getJsonData().getJSONObject(i);
			}
		}
		return null;
	}

	// The map: a pin and a card per open host; a pin selects its card, the arrows step through the
	// cards and mark those either side; an info window opens the details; a tap searches around it
	@Test
	public void mapShowsPinsAndCards() throws Exception {
		openMap();
		List<Marker> pins = map.getMarkers();
		int last = pins.size() - 1;
		assertEquals(open(-1), pins());
		assertEquals(pins.size(), cards.getAdapter().getCount());
		assertEquals(cardOf(pins.get(0).getTitle()) + ">", card() + arrows());
		assertTrue(pins.get(0).isInfoWindowShown());

		map.clickMarker(pins.get(3));
		assertEquals(cardOf(pins.get(3).getTitle()) + "<>", card() + arrows());
		main.findViewById(R.id.imageView_map_scroll_next).performClick();
		assertEquals(cardOf(pins.get(4).getTitle()) + "<>", card() + arrows());
		main.findViewById(R.id.imageView_map_scroll_previous).performClick();
		assertEquals(cardOf(pins.get(3).getTitle()) + "<>", card() + arrows());
		cards.setCurrentItem(last);
		assertEquals(cardOf(pins.get(last).getTitle()) + "<", card() + arrows());
		assertTrue(pins.get(last).isInfoWindowShown());

		map.clickInfoWindow(pins.get(3));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(hostNamed(pins.get(3).getTitle()).toString(), details.getStringExtra("locationData"));

		final String name = pins.get(0).getTitle();
		map.clickMap(pins.get(0).getPosition());
		waitFor(() -> hostNamed(name).getString("dist").equals("0.00"));
		tab(main, 0);
		ListView list = (ListView) main.findViewById(R.id.listView_results_resultsList);
		shadowOf(list).populateItems();
		assertTrue(shown(list), shown(list).contains(name + "|" + hostNamed(name).getString("addr") + "|0.00 mi"));
	}

	// A search that lists nothing, then a map search that finds nothing: the List tab keeps its notice
	@Test
	public void emptyMapSearchAfterAnEmptyList() throws Exception {
		singleton.searchKeyword = "Thunder & Lightning";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> singleton.getJsonData().length() > 0);
		tab(main, 1);
		MapsTab tab = (MapsTab) main.getFragmentByPosition(1);
		map = ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map_details_fragment_map)).getMap();
		map.clickMap(new LatLng(34.42, -118.59));
		waitFor(() -> singleton.mapResultsChanged);
		tab(main, 0);
		assertEquals("No results found, tap to retry", ((ResultsTab) main.getFragmentByPosition(0)).noResultsOrFavorites.getText().toString());
	}

	// The slider's positions snap to their stop and set the longest wait shown: Walk In 0, 15 minutes, 30, All
	@Test
	public void sliderFiltersPinsByWait() throws Exception {
		singleton.setIndustry("Food and Drink");
		openMap();
		SeekBar slider = (SeekBar) main.findViewById(R.id.seekBar_map_slider);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
		int[][] dragsToStopAndWait = {{40, 48, 15}, {90, 96, -1}, {7, 0, 0}, {70, 64, 30}};
		for (int[] dragTo : dragsToStopAndWait) {
			slider.setProgress(dragTo[0]);
			drag.onStopTrackingTouch(slider);
			assertEquals(dragTo[1], slider.getProgress());
			assertEquals("at " + dragTo[0], open(dragTo[2]), pins());
			assertEquals(pins().size(), cards.getAdapter().getCount());
		}
	}
}
