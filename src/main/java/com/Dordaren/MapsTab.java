/*
 * Shows search results as wait-time pins on a Google Map, with a swipeable strip of location cards
 * under it, and uses a seven-stop slider to hide places whose wait is over the chosen limit.
 * Result data lives in the shared Singleton. JSONParse fetches host JSON from the URL that
 * onMapClick or reloadSlideMenu last built, stores it there and calls placeMapPins, which rebuilds
 * every marker and card from it. addLocationToScrollView adds one card and one marker together, so
 * marker i in arrayMapMarkers and page i of the pager describe the same place; page swipes, arrow
 * taps and marker taps rely on that pairing. setUserVisibleHint redraws when the tab is shown, and
 * zoomToLocation frames the camera on the results or on the search point.
 */
package com.Dordaren;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.localytics.android.LocalyticsAmpSession;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the map for map, marker and info-window clicks; these callbacks turn taps into a
 * new fetch, a pager move or the detail screen.
 */
public class MapsTab extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request URL built by onMapClick or reloadSlideMenu and read by JSONParse.doInBackground, so
     * it must be assigned before each execute().
     */
    String url;
    JSONParse jsonMapParse;
    JSONObject jsonMapData, passingMapHostInfo;
    /**
     * Host array the pins were last built from; onInfoWindowClick searches it by name and address.
     */
    JSONArray jsonMapHostData;
    MixpanelAPI mixpanel;
    MapScrollViewPager pagerAdapter;
    MainActivity mainActivity;
    ViewPager mapViewPager;
    ImageView prevLocation, nextLocation;
    Singleton singleton;
    TextView scrollViewLocationName, scrollViewLocationAddress, scrollViewLocationWaitTime, noResultsFound;
    View rootViewMap;
    /**
     * Options of the pin being built: placeMapPins fills it and addLocationToScrollView adds it to
     * the map, so those two steps must run back to back for each host.
     */
    MarkerOptions marker;
    LatLngBounds bounds;
    private GoogleMap googleMap;

    /**
     * Scratch coordinates for the host being placed, reset to 0.0 for each host, so a host without
     * usable lat/lng is pinned at 0,0.
     */
    double latitude;
    double longitude;

    /**
     * waitTimeMins is the current host's numeric wait, maxWaitTimeInMinutes is the slider limit it
     * is compared with, and isHost is the host's "host" flag.
     */
    int waitTimeMins, maxWaitTimeInMinutes, isHost;

    /**
     * Display text of the current host's wait, shared with addLocationToScrollView for the card
     * text.
     */
    String waitTimeText;
    /**
     * Markers in the order their cards were added to the pager; index i here is page i there.
     */
    ArrayList<Marker> arrayMapMarkers;
    private SeekBar waitTimeFilter;
    TextView nonSelectedWaitTime, selectedWaitTime;
    /**
     * True only after the slider is released on the "all" stop; the minute limit is then ignored.
     */
    Boolean isAllSelected;
    /**
     * 0 until the camera has first been centred on the search location, then 1; nothing in this
     * class sets it back to 0.
     */
    int mapCounter;
    /**
     * Label ids and the values they stand for, both indexed by slider stop 0 to 6, from "walk-in"
     * to "all".
     */
    int[] textViewIds;
    String[] waitTimeSelections;
    private LocalyticsAmpSession localyticsSession;


    /**
     * Puts the section number in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static MapsTab newInstance(int sectionNumber) {
        MapsTab fragment = new MapsTab();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor; it only sets starting state, because the
     * views and the map exist only from onCreateView on.
     */
    public MapsTab() {
        mapViewPager = null;
        pagerAdapter = null;
        arrayMapMarkers = new ArrayList<Marker>();
        waitTimeFilter = null;
        isAllSelected = false;
        mapCounter = 0;
        textViewIds =  new int[] {R.id.textView_map_seekBar_waitTimeWalkIn, R.id.textView_map_seekBar_waitTime5, R.id.textView_map_seekBar_waitTime10,
                R.id.textView_map_seekBar_waitTime15, R.id.textView_map_seekBar_waitTime30, R.id.textView_map_seekBar_waitTime45,
                R.id.textView_map_seekBar_waitTimeAll};
        waitTimeSelections = new String[] {"walk-in", "0:05", "0:10", "0:15", "0:30", "0:45", "all"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maps_tab, container, false);

        Singleton singleton = this.singleton;
        //create instance of singleton
        this.singleton = Singleton.getInstance();

        // Analytics client for the slider, screen and location-pressed events below.
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_token));
        mainActivity = (MainActivity) getActivity();

        // The listener registrations right after this rely on googleMap having been obtained here.
        try {
            // Loading map
            initializeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap on empty map starts a new search around the tapped point (see onMapClick).
        googleMap.setOnMapClickListener(this);

        // On every camera move this measures the distance from the map centre to the north-east
        // corner of the visible region; the result is only printed.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Get the visible bounds of the map.
                LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                System.out.println("MapsTab - camera position changed, bounds: " + bounds);
                System.out.println("MapsTab - camera position changed, lat: " + googleMap.getCameraPosition());
                System.out.println("MapsTab - camera position changed, lat: " + googleMap.getCameraPosition().target.latitude);
                System.out.println("MapsTab - camera position changed, lng: " + googleMap.getCameraPosition().target.longitude);


                Location centerOfMap = new Location("");
                centerOfMap.setLatitude(googleMap.getCameraPosition().target.latitude);
                centerOfMap.setLongitude(googleMap.getCameraPosition().target.longitude);

                Location northOfMap = new Location("");
                northOfMap.setLatitude(googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude);
                northOfMap.setLongitude(googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);

                float distanceInMeters = centerOfMap.distanceTo(northOfMap);
                System.out.println("MapsTab - distance is: " + distanceInMeters);
            }
        });


        // The pager starts empty; placeMapPins replaces this adapter with a filled one.
        pagerAdapter = new MapScrollViewPager();
        mapViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_map_scroll);
        // Keeps up to two cards on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        mapViewPager.setOffscreenPageLimit(2);
        mapViewPager.setAdapter(pagerAdapter);
        prevLocation = (ImageView) rootView.findViewById(R.id.imageView_map_scroll_previous);
        nextLocation = (ImageView) rootView.findViewById(R.id.imageView_map_scroll_next);
        // the arrows step through the cards; showScrollViewArrows shows only those that lead somewhere
        prevLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so a tap past either end stays on the first or last
                // card.
                mapViewPager.setCurrentItem(mapViewPager.getCurrentItem() - 1);
            }
        });
        nextLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewPager.setCurrentItem(mapViewPager.getCurrentItem() + 1);
            }
        });
        noResultsFound = (TextView) rootView.findViewById(R.id.textView_map_noResults);


        // Keeps the map in step with the cards: selecting page i updates the arrows and opens the
        // info window of marker i.
        mapViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("looking at position: " + position);
                showScrollViewArrows(position);
                arrayMapMarkers.get(position).showInfoWindow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        waitTimeFilter = (SeekBar) rootView.findViewById(R.id.seekBar_map_slider);

        // Starts the thumb on the last stop, "all" (6 × 16 = 96), and highlights that label. The
        // listener is attached only afterwards, so this call does not reach onProgressChanged.
        // isAllSelected is still false here, so until the slider is first released, pins are
        // filtered by the 180-minute limit.
        waitTimeFilter.setProgress(96);
        maxWaitTimeInMinutes = 180;
        setSelectedWaitTime(6, rootView);


        waitTimeFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // the stop of the thumb, from its first place at "all" (progress 96) on
            int newCount = 6;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Snaps the thumb to the nearest of the seven stops, each 16 units apart: newCount
                // 0..6 maps to progress 0, 16, ..., 96. newCount is the value last rounded in
                // onProgressChanged, or the first stop when the thumb never moved.
                waitTimeFilter.setProgress(newCount * 16);

                // Cleared first so that only the "all" branch below turns it back on.
                isAllSelected = false;
                //get the currently selected text
                String selectedWaitTime = waitTimeSelections[newCount];

                // Reports the chosen stop label to analytics; a JSON error only skips the event.
                try {
                    JSONObject props = new JSONObject();
                    props.put("Slider Selection", selectedWaitTime);
                    mixpanel.track("Map_Slider_Pressed", props);
                } catch (JSONException e){
                    e.printStackTrace();
                }

                //set the max waiting time
                if (selectedWaitTime.equals("walk-in")) {
                    // Walk-in keeps only places whose wait is 0 minutes.
                    maxWaitTimeInMinutes = 0;
                } else if (!selectedWaitTime.equals("all")) {
                    // Parses "h:mm" into minutes: "0:45" gives 0 × 60 + 45 = 45.
                    String[] hoursAndMinutesArray = selectedWaitTime.split(":");
                    int hours = Integer.parseInt(hoursAndMinutesArray[0]);
                    int minutes = Integer.parseInt(hoursAndMinutesArray[1]);
                    maxWaitTimeInMinutes = (hours * 60) + minutes;
                } else {
                    isAllSelected = true;
                }
                // Rebuilds every pin and card from the stored data with the new limit; nothing is
                // fetched.
                placeMapPins();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Rounds the raw progress to the nearest stop: progress 40 gives 2.5, which rounds
                // up to 3 ("0:15"), and 37 gives 2.31, which rounds to 2 ("0:10"). The labels are
                // restyled live while dragging, through rootViewMap.
                float tempCount = (float) progress / 16;
                newCount = Math.round(tempCount);
                //set the view text size and alpha
                setSelectedWaitTime(newCount, rootViewMap);

            }
        });


        // Draws whatever results the Singleton already holds, so data fetched before this tab was
        // created shows at once.
        placeMapPins();

        // Kept for the slider listener, which needs the label views after onCreateView returns.
        rootViewMap = rootView;

        return rootView;
    }

    /**
     * Makes the tapped point the new search centre: its coordinates go into the Singleton, the
     * city is blanked so location_search is sent empty, and a fresh fetch runs, whose results
     * arrive in JSONParse.onPostExecute.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        //reset timer
        mainActivity.restartTimer();

        singleton.setLatitude(Double.toString(latLng.latitude));
        singleton.setLongitude(Double.toString(latLng.longitude));
        singleton.setCity("");

        // getting JSON from URL
        url = singleton.URL_ROOT + "/data/host.php?place_type="
                + singleton.getIndustry()
                + "&location_search=" + Uri.encode(singleton.getCity()) + "&Q="
                + Uri.encode(singleton.searchKeyword) + "&lat=" + singleton.getLatitude()
                + "&long=" + singleton.getLongitude()
                + "&event_startdate=" + singleton.getDate()
                + "&event_typeid="+ singleton.summaryId
                + "&device_token=(null)";

        singleton.mapClicked = true;

        // Without a network no request is made and the current pins stay.
        if (singleton.isNetAvailable(getActivity())) {
            jsonMapParse = new JSONParse();
            jsonMapParse.execute();
        } else {
            singleton.errorDialog(getActivity(),0,null);
        }
    }

    /**
     * Re-runs the search with the Singleton's current settings. The map's saved city and
     * coordinates are filled the first time, and after that only when a city is set, so after a
     * map tap (which blanks the city) the saved values keep the last named search.
     */
    public void reloadSlideMenu(){

        //reset timer
        mainActivity.restartTimer();

        if (singleton.getMapTempCity() == null){
            singleton.setMapTempCity(singleton.getCity());
            singleton.setMapTempLatitude(singleton.getLatitude());
            singleton.setMapTempLongitude(singleton.getLongitude());
        } else if (!singleton.getCity().equals("")) {
            singleton.setMapTempCity(singleton.getCity());
            singleton.setMapTempLatitude(singleton.getLatitude());
            singleton.setMapTempLongitude(singleton.getLongitude());
        }

        // Same query as onMapClick; url must be set before execute() because doInBackground reads
        // the field.
        url = singleton.URL_ROOT + "/data/host.php?place_type="
                + singleton.getIndustry()
                + "&location_search=" + Uri.encode(singleton.getCity()) + "&Q="
                + Uri.encode(singleton.searchKeyword) + "&lat=" + singleton.getLatitude()
                + "&long=" + singleton.getLongitude()
                + "&event_startdate=" + singleton.getDate()
                + "&event_typeid="+ singleton.summaryId
                + "&device_token=(null)";

        System.out.println("Maps Tab - reloadSlideMenu, slide-out url is: " + url);

        if (singleton.isNetAvailable(getActivity())) {
            jsonMapParse = new JSONParse();
            jsonMapParse.execute();
        } else {
            singleton.errorDialog(getActivity(),0,null);
        }
    }

    /**
     * function to load map If map is not created it will create it for you
     */
    private void initializeMap() {

        // The map is looked up once; later calls do nothing while googleMap is set.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.map_details_fragment_map)).getMap();

            // check if map is created successfully or not
            if (googleMap == null) {
                // getMap returned null, so the user is told and googleMap stays null.
                Toast.makeText(getActivity().getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Rebuilds all pins and cards from the Singleton's host array, filtering by party size, closed
     * status, the wait-time limit and the host flag. It first clears the map, the marker list and
     * the pager, so each call starts from nothing; with no array, the map stays empty and the
     * no-results label shows.
     */
    public void placeMapPins() {

        jsonMapHostData = singleton.getJsonData();
        googleMap.clear();
        arrayMapMarkers.clear();
        // Detaching the old adapter before setting a new one makes the pager drop its old pages.
        mapViewPager.setAdapter(null);
        pagerAdapter = new MapScrollViewPager();
        mapViewPager.setAdapter(pagerAdapter);
        noResultsFound.setVisibility(View.VISIBLE);
        String locationAddress, locationName;

        if (jsonMapHostData != null) {
            try{

                for (int i = 0; i < jsonMapHostData.length(); i++) {
                    JSONObject hostInfo = jsonMapHostData.getJSONObject(i);


                        // Hidden once the array has any entry, even if every entry is then
                        // filtered out, so the label only reflects an empty array.
                        noResultsFound.setVisibility(View.INVISIBLE);
                        //get the latitude and longitude, make them doubles
                        latitude = 0.0;
                        longitude = 0.0;

                        // Blank or missing coordinates leave the 0.0 values set above.
                        if (hostInfo.has("lat") && hostInfo.has("lng")){
                            if ((!hostInfo.getString("lat").equals("")) && ((!hostInfo.getString("lng").equals("")))) {
                                latitude = Double.parseDouble(hostInfo.getString("lat"));
                                longitude = Double.parseDouble(hostInfo.getString("lng"));
                            }
                        }

                        // A host without name or addr throws; the catch is outside the loop, so
                        // the remaining hosts are dropped and the pager refresh and zoom below are
                        // skipped.
                        locationName = hostInfo.getString("name");
                        locationAddress = hostInfo.getString("addr");


                        //get the wait times from the JSON
                        if (hostInfo.has("waits")) {
                            // Waits are keyed by party size as a string, for example "2"; a party
                            // size with no entry counts as closed.
                            if (hostInfo.getJSONObject("waits").length() != 0) {
                                JSONObject arrayWaits = hostInfo.getJSONObject("waits");
                                String partySize = String.valueOf(singleton.getPartySize());

                                waitTimeText = "closed";

                                if (arrayWaits. has(partySize)) {
                                    // "ftime" is the display text for pin and card, while "min"
                                    // below is the number the filter compares.
                                    waitTimeText = arrayWaits.getJSONObject(partySize).getString("ftime");
                                }

                                // check if wait time is closed, if so don't add to array, if not add to array
                                if (!waitTimeText.equals("closed")) {

                                    // if the wait time in minutes is less than or equal to max wait time, or all is selected, then add to array
                                    // else, don't add pin to map

                                    // A blank "min" counts as 0, as the list's default does.
                                    waitTimeMins = 0;
                                    if (!arrayWaits.getJSONObject(partySize).getString("min").equals("")) {
                                        waitTimeMins = Integer.parseInt(arrayWaits.getJSONObject(partySize).getString("min"));
                                    }
                                    // Example: with the slider on "0:15" (limit 15), a host with
                                    // min 10 is kept and one with min 20 is dropped.
                                    if (isAllSelected || (waitTimeMins <= maxWaitTimeInMinutes)) {

                                        // adding marker to map with wait time
                                        marker = new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .title(locationName);
                                        marker.snippet(locationAddress);

                                        //add check to see if it's a host location or not
                                        isHost = hostInfo.getInt("host");
                                        // Entries whose host flag is 1 get no pin and no card.
                                        if (isHost != 1) {

                                            // Each pin's icon is a bitmap of its own wait-time
                                            // text.
                                            marker.icon(BitmapDescriptorFactory.fromBitmap(createBitmapFromLayoutWithText(waitTimeText)));


                                            // This call adds the marker to the map and records it.
                                            addLocationToScrollView(locationName, locationAddress);

                                            //set click listeners for the map, for infoWindow and markers
                                            googleMap.setOnMarkerClickListener(this);
                                            googleMap.setOnInfoWindowClickListener(this);
                                        }
                                    }
                                }
                            }
                        }
                }

                // The new adapter received its pages through addView, so the pager is told to
                // redraw them.
                pagerAdapter.notifyDataSetChanged();
                //show the info window of the first page
                if (arrayMapMarkers.size() > 0) {
                    showScrollViewArrows(0);

                    // Opens the first marker's info window to match the first card.
                    arrayMapMarkers.get(0).showInfoWindow();

                    //zoom to location
                    zoomToLocation(true);
                } else if ((arrayMapMarkers.size() == 0) && (mapCounter == 0)){
                    // With no pins on the first draw, the camera still goes to the search location
                    // at zoom 15, and mapCounter keeps this from repeating.
                    LatLng searchLocation = new LatLng(Double.parseDouble(singleton.getLatitude()), Double.parseDouble(singleton.getLongitude()));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(searchLocation, 15));
                    mapCounter = 1;
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    //go to the LocationDetails activity with the specified information
    @Override
    public void onInfoWindowClick(Marker myMarker) {
        // Finds the host whose name and addr equal the marker's title and snippet, logs the tap,
        // and opens LocationDetails with that host's JSON passed as a string extra. The match is
        // by text, so each host sharing that name and address opens its own screen.
        try {
            for (int i = 0; i < jsonMapHostData.length(); i++) {
                String markerName = jsonMapHostData.getJSONObject(i).getString("name");
                String markerSnippet = jsonMapHostData.getJSONObject(i).getString("addr");

                if (myMarker.getTitle().equals(markerName) && myMarker.getSnippet().equals(markerSnippet)) {

                    try {
                        JSONObject props = new JSONObject();
                        props.put(singleton.getIndustry(), markerName);
                        props.put("Location Industry", singleton.getIndustry());
                        mixpanel.track("Map_Location_Pressed", props);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    passingMapHostInfo = jsonMapHostData.getJSONObject(i);

                    Intent intent = new Intent(getActivity(), LocationDetails.class);

                    Bundle b = new Bundle();
                    b.putString("locationData", passingMapHostInfo.toString());
                    intent.putExtras(b);

                    startActivity(intent);
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager to the tapped marker's card, and onPageSelected then refreshes the arrows.
     * Returning false keeps the map's default handling, which opens the info window and centres on
     * the marker.
     */
    @Override
    public boolean onMarkerClick(Marker markerClicked) {
        System.out.println("marker was clicked!!");

        for (int i = 0; i < arrayMapMarkers.size(); i++) {
            if (markerClicked.equals(arrayMapMarkers.get(i))) {
                mapViewPager.setCurrentItem(i);
                System.out.println("marker was clicked: " + arrayMapMarkers.get(i).getTitle());
            }
        }
        return false;
    }


    /**
     * Acts on the Singleton's result flags. It redraws and clears the flag when changed results
     * are not empty, does nothing when nothing changed, and otherwise empties the map and moves to
     * the search location.
     */
    public void reloadMapAndMarkers(){

        // check if there are empty results
        if ((!singleton.resultsEmpty) && singleton.resultsChanged){
            singleton.resultsChanged = false;
            initializeMap();
            placeMapPins();

        } else if (!singleton.resultsChanged) {
            System.out.println("map - not doing anything");
        } else {
            // Changed but empty results: pins and cards are wiped, both arrows hide because no
            // markers are left, the label shows, and zoomToLocation(false) skips marker framing
            // and targets the search point.
            initializeMap();
            googleMap.clear();
            arrayMapMarkers.clear();
            mapViewPager.setAdapter(null);
            pagerAdapter = new MapScrollViewPager();
            showScrollViewArrows(0);
            noResultsFound.setVisibility(View.VISIBLE);
            zoomToLocation(false);
        }
    }

    /**
     * Highlights the label for slider stop count (0 to 6): all seven are first set to 13 sp at
     * half opacity, then the chosen one to 16 sp at full opacity. view must contain the seven
     * slider labels, and a count outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public void setSelectedWaitTime(int count, View view){

        int textSizeBig, textSizeSmall;
        float textAlphaHalf, textAlphaNormal;

        textSizeSmall = 13;
        textSizeBig = 16;
        textAlphaHalf = 0.5f;
        textAlphaNormal = 1.0f;

        for (int i = 0; i < textViewIds.length; i++) {
            nonSelectedWaitTime = (TextView) view.findViewById(textViewIds[i]);
            nonSelectedWaitTime.setTextSize(textSizeSmall);
            nonSelectedWaitTime.setAlpha(textAlphaHalf);
        }

        selectedWaitTime = (TextView) view.findViewById(textViewIds[count]);
        selectedWaitTime.setTextSize(textSizeBig);
        selectedWaitTime.setAlpha(textAlphaNormal);
    }

    /**
     * Called when the pager switches tabs, but acts only while the fragment is visible.
     * My-location is switched off first and back on only when this tab becomes the one shown. On
     * becoming visible, it redraws from any changed results and fetches again if the activity asks
     * for it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            googleMap.setMyLocationEnabled(false);

            if (isVisibleToUser) {

                //setup find my location button
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                getActivity().getActionBar().setHomeButtonEnabled(true);
                googleMap.setMyLocationEnabled(true);
                singleton.currentTabView = "Map";
                mixpanel.track("Map_Screen", null);
                reloadMapAndMarkers();
                mainActivity.setupGoogleAnalytics(true, "Map View");
                if (mainActivity.handlerNeedsUpdate) {
                    reloadSlideMenu();
                    mainActivity.restartTimer();
                }
            }
        }
    }

    /**
     * Short toast centred on screen, used for the no-results message.
     */
    public void createToast(String text){
        Toast customToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0,0);
        customToast.show();
    }

    /**
     * Grab an image from a Layout resource, create a Bitmap with it
     *
     */
    public Bitmap createBitmapFromLayoutWithText(String waitTimeValue) {
        // The marker layout is inflated into a RelativeLayout that is never attached to a window,
        // so measure and layout must be run by hand before draw.
        LayoutInflater mInflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view = new RelativeLayout(getActivity());
        mInflater.inflate(R.layout.map_custom_marker, view, true);

        TextView waitTimeText = (TextView) view.findViewById(R.id.textView_map_customMarker_waitTime);
        waitTimeText.setText(waitTimeValue);

        // Provide layout parameters
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED with size 0 lets the view take its natural size, so the bitmap is exactly as
        // large as the text and background need.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 keeps the alpha channel, so areas the layout leaves transparent stay
        // transparent on the map.
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);

        return b;
    }

    /**
     * Adds one card with the name, the address and the current waitTimeText, then adds the
     * prepared marker to the map. The pager and arrayMapMarkers each grow by one together, which
     * keeps card i and marker i paired. It must run right after placeMapPins has set marker and
     * waitTimeText.
     */
    public void addLocationToScrollView(String name, String address) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_scroll_view, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 14 px gap to the right of each card.
        params.setMargins(0, 0, 14, 0);

        view.setLayoutParams(params);

        scrollViewLocationName = (TextView) view.findViewById(R.id.textView_map_scrollView_locationName);
        scrollViewLocationAddress = (TextView) view.findViewById(R.id.textView_map_scrollView_locationAddress);
        scrollViewLocationWaitTime = (TextView) view.findViewById(R.id.textView_map_scrollView_locationWaitTime);

        scrollViewLocationName.setText(name);
        scrollViewLocationAddress.setText(address);
        scrollViewLocationWaitTime.setText(waitTimeText);

        pagerAdapter.addView(view);
        arrayMapMarkers.add(googleMap.addMarker(marker));

    }

    /**
     * Example with 3 markers: count 0 shows next only, count 1 shows both arrows, count 2 shows
     * previous only. With one marker neither arrow shows, and with none both stay hidden.
     */
    public void showScrollViewArrows(int count){

        prevLocation.setVisibility(View.INVISIBLE);
        nextLocation.setVisibility(View.INVISIBLE);

        if (arrayMapMarkers.size() > 0) {
            // Arrows show wherever there is a neighbour.
            if (count == 0) {
                nextLocation.setVisibility(arrayMapMarkers.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            } else if ((count > 0) && (count < (arrayMapMarkers.size() - 1))) {
                prevLocation.setVisibility(View.VISIBLE);
                nextLocation.setVisibility(View.VISIBLE);
            } else if (count == (arrayMapMarkers.size() - 1)) {
                prevLocation.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The first call ever snaps the camera to the search location at zoom 18 before any framing.
     * With results and a visible fragment, it animates to the markers' bounds, padded 150 px for
     * more than three markers and 200 px for two or three; a single marker gets zoom 13 centred on
     * it. Otherwise it animates to the search location at zoom 13. Pass true only when
     * arrayMapMarkers is not empty, because the single-marker branch reads index 0.
     */
    public void zoomToLocation(boolean results){

        //if the map hasn't been centered then center it on the search location
        if (mapCounter == 0) {
            LatLng searchLocation = new LatLng(Double.parseDouble(singleton.getLatitude()), Double.parseDouble(singleton.getLongitude()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(searchLocation, 18));
            mapCounter = 1;
        }

        if (arrayMapMarkers.size() > 0) {

            // With no markers, bounds keeps its previous value.
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (Marker m : arrayMapMarkers) {
                b.include(m.getPosition());
            }
            bounds = b.build();
        }

        if (results && this.isVisible() == true) {

            CameraUpdate camUpdate;
            if (arrayMapMarkers.size() > 3) {
                camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 150);
            } else if (arrayMapMarkers.size() >= 2 && arrayMapMarkers.size() <= 3) {
                camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200);
            } else {
                LatLng markerLocation = arrayMapMarkers.get(0).getPosition();
                camUpdate = CameraUpdateFactory.newLatLngZoom(markerLocation, 13);
            }

            googleMap.animateCamera(camUpdate);

        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(singleton.getLatitude()), Double.parseDouble(singleton.getLongitude()))).zoom(13).build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Async Task to fetch the host data for the map from the server
     */

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        private ProgressBar loadingProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show progress spinner
            loadingProgress = (ProgressBar) getActivity().findViewById(R.id.progressBar_mainActivity_loading);
            // Uses the activity's own spinner, which stays visible for the whole request.
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Runs off the UI thread and reads the url field, so each execute() fetches whichever
            // URL was set last.
            JSONParser jParser = new JSONParser(getActivity().getApplicationContext());
            // getting JSON from URL
            jsonMapData = jParser.getJSONFromUrl(url);
            return jsonMapData;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The spinner is hidden before any checks, so it also disappears on errors.
            loadingProgress.setVisibility(View.GONE);


            try{
                // When errorCheck returns true, the response is not processed here.
                if (!singleton.errorCheck(getActivity(), json)) {
                    // Results count only when hosts exists, the first host's id is not a single
                    // space, and total_count is present. An empty hosts array makes
                    // getJSONObject(0) throw; the catch below takes it, so the map is left as it
                    // was.
                    if ((json != null) && (json.has("hosts") && (!json.getJSONArray("hosts").getJSONObject(0).getString("id").equals(" ") && json.has("total_count")))) {
                        noResultsFound.setVisibility(View.INVISIBLE);
                        System.out.println("maps found results");

                        jsonMapHostData = json.getJSONArray("hosts");

                        // Reset first so that a response without a token clears the previous one.
                        singleton.setNextPageToken("");

                        if (json.has("next_page_token")){
                            String pageToken = json.getString("next_page_token");
                            singleton.setNextPageToken(pageToken);
                        }

                        singleton.setJsonData(jsonMapHostData);
                        singleton.tempTotalResultsCount = Integer.valueOf(json.getString("total_count"));
                        singleton.resultsEmpty = false;
                        singleton.mapResultsChanged = true;
                        showScrollViewArrows(0);
                        // The array was stored in the Singleton above because placeMapPins reads
                        // it from there, not from this response.
                        initializeMap();
                        placeMapPins();

                    } else if (json != null) {

                        System.out.println("map - no results");
                        // No-results branch: hosts must still be present, or getJSONArray throws
                        // and the catch skips the cleanup below.
                        jsonMapHostData = json.getJSONArray("hosts");
                        singleton.setJsonData(jsonMapHostData);
                        arrayMapMarkers.clear();
                        mapViewPager.setAdapter(null);
                        pagerAdapter = new MapScrollViewPager();
                        noResultsFound.setVisibility(View.VISIBLE);
                        singleton.resultsEmpty = true;
                        singleton.mapResultsChanged = true;
                        showScrollViewArrows(0);
                        googleMap.clear();
                        //tell the user that no results were found
                        String toastMessage = "No results found when searching";
                        // Names the keyword in the message only when one was searched.
                        if (!singleton.searchKeyword.equals("")){
                            toastMessage = "No results found when searching for '" + singleton.searchKeyword + "'";
                        }
                        createToast(toastMessage);

                    } else {
                        // A null response gets the generic error dialog.
                        singleton.errorDialog(getActivity(),0,null);
                    }
                }

            } catch (JSONException e){
                e.printStackTrace();
            }
        } // end of onPostExecute
    } // end of JSONParse
}
