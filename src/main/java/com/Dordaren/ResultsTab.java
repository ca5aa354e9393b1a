/*
 * Shows server search results as a scrolling list and keeps that list in step with search
 * settings, paging, a favorites filter and changes made from the map. loadResults builds a search
 * query from the Singleton's search state and saves it in searchURL. It then starts a JSONParse
 * task, which fetches whatever finalURL holds and, for a search response, fills fourteen parallel
 * row lists that back a ResultsCustomList adapter. Scrolling near the bottom calls getMoreResults,
 * which adds a page token or offset to searchURL so each page is appended to the accumulated JSON
 * in jsonHostDataFinal. reloadResults rebuilds the same lists from the Singleton's JSON without a
 * network call.
 */
package com.Dordaren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordaren.utilities.GPSTracker;
import com.Dordaren.utilities.SessionManager;
import com.Dordaren.utilities.TypefaceManager;
import com.localytics.android.LocalyticsAmpSession;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ResultsTab extends Fragment {

    // data information
    ArrayList<String> arrayLocationName = new ArrayList<String>();
    /**
     * The row lists from arrayLocationName down are indexed by list position and filled together.
     * Name, address, id, host, favorite, call-ahead, summary, wait and minute lists get one entry
     * per host. Price and rating entries are added only when the host has a "p" or "rt" key.
     */
    ArrayList<String> arrayLocationAddress = new ArrayList<String>();
    ArrayList<String> arrayLocationImage = new ArrayList<String>();
    ArrayList<String> arrayLocationDistance = new ArrayList<String>();
    ArrayList<String> arrayLocationWaitTime = new ArrayList<String>();
    ArrayList<String> arrayLocationId = new ArrayList<String>();
    ArrayList<Integer> arrayLocationWaitQuality = new ArrayList<Integer>();
    ArrayList<String> arrayLocationPrice = new ArrayList<String>();
    ArrayList<Integer> arrayLocationHost = new ArrayList<Integer>();
    ArrayList<String> arrayFavoriteValues = new ArrayList<String>();
    ArrayList<String> arrayLocationCallAhead = new ArrayList<String>();
    ArrayList<String> arrayLocationSummary = new ArrayList<String>();
    ArrayList<String> arrayLocationRating = new ArrayList<String>();
    ArrayList<String> arrayLocationMinutes = new ArrayList<String>();
    JSONArray favoritesData = new JSONArray();
    /**
     * When true, loadResults sends favs=1 and the button reads "List". The no-results text and the
     * footer handling also change while it is true.
     */
    Boolean favoritesPressed = false;
    Boolean tempNoMoreResults = false;
    /**
     * Page counter for the current search: 0 means the first page. A scroll stop near the bottom
     * increments it and pull-to-refresh resets it. When it is 0, onPostExecute treats a response
     * as a new search and clears the old rows.
     */
    int offsetResultsBy = 0;
    /**
     * True while a page request is pending; the scroll listener will not start another until it is
     * cleared. It also keeps the progress bar hidden for page loads, and the favorites button
     * keeps it true while favorites are shown.
     */
    Boolean isOffsetLoading = false;
    /**
     * Set from the footer rules once the accumulated rows reach total_count and no page token is
     * left; while true, scrolling requests no more pages.
     */
    Boolean noMoreResults = false;

    // text and button
    TextView noResultsOrFavorites;
    Button searchOptionsButton, noResultsOrFavoritesTapButton;
    /**
     * Loading row added to or removed from the list to show that more pages may follow; it counts
     * as one row in ListView.getCount.
     */
    View footerView;
    Button favoritesButton;
    /**
     * jsonHostData holds the latest response's hosts, while jsonHostDataFinal collects every row
     * shown. Their positions match the list rows, which is why the item click can read the clicked
     * host by position. Only jsonHostDataFinal starts as an empty array here.
     */
    JSONArray jsonHostData, jsonHostDataFinal = new JSONArray();

    // List View
    ArrayList<Integer> listItems = new ArrayList<Integer> ();
    ResultsCustomList adapter;
    ListView resultsList;

    // Session Manager Class
    SessionManager session;

    Singleton singleton;
    View rootView, rootViewResults;

    // JSON parser
    JSONParse jsonParse;
    /**
     * hostInfo is reused as the current host while the row lists are filled; passingHostInfo
     * receives the clicked row's JSON.
     */
    JSONObject jsonData, hostInfo, passingHostInfo, tempJsonData;
    /**
     * finalURL is the only address JSONParse reads, at the moment doInBackground runs. searchURL
     * keeps the last search query so that page requests can extend it. url is a scratch value used
     * while building either one.
     */
    String finalURL, url, searchURL;
    MixpanelAPI mixpanel;
    private LocalyticsAmpSession localyticsSession;

    private PullToRefreshLayout mPullToRefreshLayout;
    Dialog factualDialog;
    /**
     * factualAnswer is set by the report dialog's buttons and sent together with factualId by
     * getFactualSelection.
     */
    String factualId, factualAnswer;
    double latitude, longitude;
    int totalResultsCount;
    GPSTracker gps;
    /**
     * contextualBarShowing and actionModeTemp are reset by clearContextualActionBar, which row
     * clicks, the favorites button and hiding the tab all call.
     */
    Boolean contextualBarShowing = false;
    ActionMode actionModeTemp;
    protected Object mActionMode;
    MainActivity mainActivity;

    /**
     * Puts the section number in the fragment's arguments under ARG_SECTION_NUMBER; the fragment
     * itself only reads the Singleton, not this value.
     */
    public static ResultsTab newInstance(int sectionNumber) {
        ResultsTab fragment = new ResultsTab();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters. The listeners are only registered here, but singleton must be
        // assigned before loadGPSForCoords and loadResults run further down, because both read and
        // write it.
        rootView = inflater.inflate(R.layout.results_tab, container, false);
        TypefaceManager.initialize(getActivity(), R.xml.fonts);

        // pull to refresh
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullDown_results_layout);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // A pull always asks for the first page again: offset 0 and an empty token
                        // make onPostExecute clear the current rows, and later pages start again
                        // from offset paging unless a new token arrives.
                        offsetResultsBy = 0;
                        singleton.setNextPageToken("");
                        loadResults();
                    }
                })
                .setup(mPullToRefreshLayout);

        // create text view + options button
        noResultsOrFavorites = (TextView)rootView.findViewById(R.id.textView_results_noResultsOrFavorites);
        noResultsOrFavoritesTapButton = (Button)rootView.findViewById(R.id.button_results_noResultsTapButton);
        noResultsOrFavorites();

        // create favorites button
        favoritesButton = (Button)rootView.findViewById(R.id.button_results_favoritesButton);
        favoritesButton();

        // initialize
        singleton = Singleton.getInstance();
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_token));
        localyticsSession = new LocalyticsAmpSession(getActivity());
        session = new SessionManager(getActivity().getApplicationContext());
        singleton.setUserInfo(session.getUserLoginInfo()); // set user info
        mainActivity = (MainActivity) getActivity();

        // get gps coordinates
        loadGPSForCoords();

        //clear city name to wipe any text fields
        singleton.setCity("");

        // Missing or zero coordinates become empty strings, so a failed fix is not kept as "0.0".
        // For example, when loadGPSForCoords saw a (0, 0) fix it stored "0.0", and that value is
        // blanked here.
        if (singleton.getLatitude() == null || singleton.getLongitude() == null || singleton.getLatitude().equals("0.0") || singleton.getLongitude().equals("0.0")) {
            singleton.setLatitude("");
            singleton.setLongitude("");
        }

        // get date information
        Date date = new Date();
        // The formatted current date is kept in the Singleton and sent as event_startdate in every
        // search query.
        DateFormatter dateFormatter = new DateFormatter();
        String newDate = dateFormatter.formatDate1(date);
        singleton.setDate(newDate);

        // load result list view data
        resultsList = (ListView) rootView.findViewById(R.id.listView_results_resultsList);
        resultsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Unchecks the row so it shows no checked state after the tap.
                resultsList.setItemChecked(position, false);
                try {
                    // Reads the host at the same position as the tapped row. The footer's position
                    // is one past the array's end, so JSONArray throws JSONException there; it is
                    // printed and passingHostInfo keeps its old value.
                    passingHostInfo = jsonHostDataFinal.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (contextualBarShowing) {
                    clearContextualActionBar();
                }
            }
        });

        // infinite scroll footer
        LayoutInflater inflaterFooter = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent so the same view can be added and removed as the footer
        // many times.
        footerView = inflaterFooter.inflate(R.layout.list_view_footer, null, false);

        resultsList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Rows of slack before the end that count as the bottom. With getCount 20,
                // including the footer, a page loads once the last visible position is 16 or more.
                int scrollByPeak = 4;

                // On the first page of a normal, non-favorites list, any scroll state change
                // clears isOffsetLoading. This way a flag left set by the favorites button cannot
                // block the first page request.
                if (offsetResultsBy == 0 && !noMoreResults && !favoritesPressed) {
                    isOffsetLoading = false;
                }

                // load more results once the list stops near the bottom (4 rows of buffer so the user doesn't have to scroll to the absolute bottom)
                if (scrollState == SCROLL_STATE_IDLE && resultsList.getLastVisiblePosition() >= resultsList.getCount() - scrollByPeak && !isOffsetLoading && !noMoreResults) {
                    // The offset is raised before the request because getMoreResults sends it; if
                    // the device is offline, getMoreResults undoes this. The favorites button
                    // stays disabled until onPostExecute finishes the page.
                    offsetResultsBy++;
                    isOffsetLoading = true;
                    favoritesButton.setEnabled(false);
                    getMoreResults();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        rootViewResults = rootView;

        // load data
        loadResults();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // check for changes to favorites
        if (singleton.favoriteNeedsUpdate) {
            // The flag is cleared before reloading, so a single change causes a single server
            // reload on this resume.
            singleton.favoriteNeedsUpdate = false;
            loadResults();
        }
    }

    /**
     * Analytics session teardown: detach, close and upload run before the fragment's own pause
     * handling.
     */
    @Override
    public void onPause() {
        // local analytics
        localyticsSession.detach();
        localyticsSession.close();
        localyticsSession.upload();

        super.onPause();
    }

    /**
     * Starts a new search from the Singleton's current search settings. The response replaces the
     * rows only when offsetResultsBy is 0, so callers that want fresh results reset it first, as
     * pull-to-refresh does.
     */
    public void loadResults() {

        mainActivity.restartTimer();

        // make sure there are coordinates
        if (singleton.getCity().equals("")) {
            // City is empty on the first load, because onCreateView blanks it, so that load always
            // refreshes the GPS coordinates first.
            loadGPSForCoords();
        }

        // used to determine (in php) to show favorites only
        String favsNeeded = "";
        // favs is "1" in favorites mode and empty otherwise.
        if (favoritesPressed) {
            favsNeeded = "1";
        }

        // setup search variables
        String searchSortBy = "", searchDay = "", searchHour = "", searchMinute = "", searchDistance = "", searchRating, searchPrice;
        // Empty strings mean "no filter". The price and rating arrays are joined with no
        // separator, so ["1","2"] is sent as "12".
        searchPrice = TextUtils.join("", singleton.getSearchPriceArray());
        searchRating = TextUtils.join("", singleton.getSearchRatingArray());
        if (!singleton.getSearchSortBy().equals("Best Match")) {
            searchSortBy = singleton.getSearchSortBy();
        }
        // A non-empty date array must hold at least three entries: day, hour and minute at indexes
        // 0 to 2.
        if (!singleton.getSearchDateArray().isEmpty()) {
            searchDay = singleton.getSearchDateArray().get(0);
            searchHour = singleton.getSearchDateArray().get(1);
            searchMinute = singleton.getSearchDateArray().get(2);
        }
        // Sends only the text before the first space, so "5 miles" becomes "5"; any other value
        // needs a space after the number.
        if (!singleton.getSearchDistance().equals("Best Match") && !singleton.getSearchDistance().equals("")) {
            searchDistance = singleton.getSearchDistance().substring(0, singleton.getSearchDistance().indexOf(" "));
        }

        // grab results
        url = singleton.URL_ROOT + "/data/host.php?place_type="+singleton.getIndustry()+"&location_search="+Uri.encode(singleton.getCity())+"&Q="+Uri.encode(singleton.searchKeyword)+"&lat="+singleton.getLatitude()+"&long="+singleton.getLongitude()+"&event_startdate="+singleton.getDate()+"&event_typeid="+singleton.summaryId+"&device_os=Android&device_token="+singleton.getUserDeviceID()+"&favs="+favsNeeded+"&qsort="+searchSortBy+"&qdy="+searchDay+"&qhr="+searchHour+"&qmn="+searchMinute+"&qdist="+searchDistance+"&qprice="+searchPrice+"&qrating="+searchRating;

        // This query has no offset or page token, so it always asks for the first page. searchURL
        // keeps it so that getMoreResults can append one.
        finalURL = url;
        searchURL = url;
        System.out.println("url is: " + finalURL);

        // When offline, no task starts; the pull spinner is stopped here because onPostExecute,
        // which normally stops it, will not run.
        if (singleton.isNetAvailable(getActivity())){
            jsonParse = new JSONParse();
            jsonParse.execute();
        } else {
            mPullToRefreshLayout.setRefreshComplete();
            singleton.errorDialog(getActivity(), 0, null);
        }
    }

    /**
     * Rebuilds the rows from the Singleton's JSON in one of three modes, without a network call.
     * With both flags false it copies changed map results and builds a new adapter. With
     * updatedWaitTime it replaces the host at position with updatedWaitTimeData. With
     * updatedFavorite it re-reads the Singleton's array. When none of these apply and
     * mapResultsChanged is false, it does nothing.
     */
    public void reloadResults(int position, JSONObject updatedWaitTimeData, boolean updatedWaitTime, boolean updatedFavorite) { // loads results based off map data
        System.out.println("Results Tab - reloadResults, inside...");
        // this re-loads data without updating the city/coordinates so they can be re-used for map data
        try {
            // Map data is used only when it changed and is not empty; an empty map result falls
            // through to the no-results branch at the end.
            if ((singleton.mapResultsChanged && !singleton.resultsEmpty) || (updatedWaitTime || (updatedFavorite))) {

                offsetResultsBy = 0;
                singleton.mapResultsChanged = false;

                // pull from results or from map results
                if (!updatedWaitTime && !(updatedFavorite)) {
                    // The rows are put into a new array, so pages appended later go into
                    // jsonHostDataFinal and not into the array returned by getJsonData.
                    jsonHostData = new JSONArray();
                    jsonHostDataFinal = new JSONArray();
                    jsonHostData = singleton.getJsonData();

                    for (int i = 0; i < jsonHostData.length(); i++) {
                        jsonHostDataFinal.put(jsonHostData.get(i));
                    }

                    singleton.setJsonData(jsonHostData);

                    // remove any footers if they appear
                    if (resultsList.getFooterViewsCount() > 0) {
                        System.out.println("Results Tab - removing any footers before adding...");
                        resultsList.removeFooterView(footerView);
                    }

                    // this tries to determine when to add/remove footers (for loading more results ability)

                    if (!(singleton.nextPageToken.isEmpty())) {
                        // These footer rules match onPostExecute's. A page token means more
                        // results regardless of the row count; otherwise the accumulated row count
                        // is compared with the last total_count.
                        if (resultsList.getFooterViewsCount() == 0) {
                            resultsList.addFooterView(footerView);
                        }
                        noMoreResults = false;
                    } else if (resultsList.getFooterViewsCount() == 0 && jsonHostDataFinal.length() < singleton.tempTotalResultsCount) {
                        // For example, 20 rows with a total of 45 adds the footer and keeps paging
                        // enabled.
                        resultsList.addFooterView(footerView);
                        noMoreResults = false;
                    } else if (resultsList.getFooterViewsCount() == 0 && jsonHostDataFinal.length() >= singleton.tempTotalResultsCount) {
                        // For example, 45 rows of 45 with no token: no footer is added and
                        // scrolling stops asking for pages.
                        noMoreResults = true;
                    } else if (resultsList.getFooterViewsCount() == 1 && jsonHostDataFinal.length() >= singleton.tempTotalResultsCount) {
                        resultsList.removeFooterView(footerView);
                        noMoreResults = true;
                    }
                } else if (updatedWaitTime) {
                    // pull from the updated wait time
                    JSONArray updatedWaitTimeArray;
                    // Copies the Singleton's rows and swaps in the new data at one position: with
                    // 5 rows and position 2, the order becomes rows 0, 1, new, 3, 4. Writing the
                    // result back makes later reloads and the map see the new wait.
                    updatedWaitTimeArray = singleton.getJsonData();
                    jsonHostDataFinal = new JSONArray();

                    for (int i = 0; i < updatedWaitTimeArray.length(); i++) {
                        if (i != position) {
                            jsonHostDataFinal.put(updatedWaitTimeArray.get(i));
                        } else {
                            jsonHostDataFinal.put(updatedWaitTimeData);
                        }
                    }

                    // must set back to json data
                    singleton.setJsonData(jsonHostDataFinal);
                } else if (updatedFavorite) {
                    // Uses the Singleton's array as is for the row source.
                    jsonHostDataFinal = singleton.getJsonData();
                }

                // hide the no results message
                noResultsOrFavorites.setVisibility(View.GONE);
                noResultsOrFavoritesTapButton.setVisibility(View.GONE);

                // Every mode refills all rows from the whole of jsonHostDataFinal. The lists are
                // emptied in place because the update paths only call notifyDataSetChanged on the
                // existing adapter, which received these same list objects.
                clearAllArrays();
                for (int i = 0; i < jsonHostDataFinal.length(); i++) {
                    hostInfo = jsonHostDataFinal.getJSONObject(i);

                    arrayLocationName.add(hostInfo.getString("name"));
                    arrayLocationAddress.add(hostInfo.getString("addr"));
                    arrayLocationId.add(hostInfo.getString("id"));
                    arrayLocationHost.add(Integer.valueOf(hostInfo.getString("host")));
                    arrayFavoriteValues.add(hostInfo.getString("fav"));
                    arrayLocationCallAhead.add(hostInfo.getString("ca"));
                    arrayLocationSummary.add(hostInfo.getString("info"));

                    // Every host adds a wait and a minute value, the defaults when it has no
                    // "waits" object or an empty one, so the lists stay as long as the name list.
                    // set defaults
                    String waitTime = "n/a";
                    String minutes = "0";
                    if (hostInfo.has("waits")) {
                        if (hostInfo.getJSONObject("waits").length() > 0) {
                            JSONObject arrayWaits = hostInfo.getJSONObject("waits");

                            // update the values
                            String partySize = String.valueOf(singleton.getPartySize());

                            // The wait is looked up by party size as a string key. With party size
                            // 2 and waits {"2":{"ftime":…,"min":…}}, the row shows that ftime and
                            // min; if key "2" is absent, the defaults "n/a" and "0" stay.
                            if (arrayWaits.has(partySize)) {
                                JSONObject partySizeTime = arrayWaits.getJSONObject(partySize);
                                waitTime = partySizeTime.getString("ftime");
                                minutes = partySizeTime.getString("min");
                            }
                        }
                    }
                    // add the values
                    arrayLocationWaitTime.add(waitTime);
                    arrayLocationMinutes.add(minutes);

                    // distance
                    String distanceString = "";
                    // A distance of "1.234" is shown as "1.23 mi"; an empty distance adds "" so
                    // the list keeps its length.
                    if (hostInfo.getString("dist") != null && !hostInfo.getString("dist").equals("")) {
                        double distance = Double.parseDouble(hostInfo.getString("dist"));
                        distanceString = String.format("%.2f", distance) + " mi";
                    }
                    arrayLocationDistance.add(distanceString);

                    // Price level becomes that many dollar signs: 3 gives "$$$", while an empty
                    // "p" gives 0 and an empty string.
                    if (hostInfo.has("p")) {
                        // get price number and build the symbol
                        int priceLevel = 0;
                        if (!hostInfo.getString("p").equals("")) {
                            priceLevel = hostInfo.getInt("p");
                        }
                        String priceLevelInDollarSigns = "";

                        for (int p = 0; p < priceLevel; p++) {
                            priceLevelInDollarSigns = priceLevelInDollarSigns + "$";
                        }

                        arrayLocationPrice.add(priceLevelInDollarSigns);
                    }

                    // An empty rating is kept as an empty string rather than skipped.
                    if (hostInfo.has("rt")) {
                        String ratingLevel = "";
                        if (!hostInfo.getString("rt").equals("")) {
                            ratingLevel = hostInfo.getString("rt");
                        }
                        arrayLocationRating.add(ratingLevel);
                    }

                    // now try to get an image
                    String imageUri;
                    // With no image URL, a drawable is chosen by name from the industry. For
                    // example, "Coffee Shop" becomes "ic_default_coffeeshop".
                    if (hostInfo.has("img") && !hostInfo.getString("img").equals("")) {
                        imageUri = hostInfo.getString("img");
                    } else {
                        // fall back to the default image for the industry
                        String category = singleton.getIndustry().toLowerCase();
                        category = category.replace(" ", "");
                        String imageString = "ic_default_" + category;
                        int id = getResources().getIdentifier(imageString, "drawable", getActivity().getPackageName());
                        imageUri = "drawable://" + id;
                    }
                    arrayLocationImage.add(imageUri);
                }

                // Only the map-change mode builds a new adapter; the wait-time and favorite modes
                // keep the current adapter and its scroll position, and only notify it.
                if (!updatedWaitTime && !(updatedFavorite)) {
                    System.out.println("Results Tab - reloadResults, making a new list (adapter)...");

                    // The ListView is looked up again in rootViewResults before the new adapter is
                    // attached.
                    adapter = new ResultsCustomList(getActivity(), arrayLocationName, arrayLocationAddress, arrayLocationImage, arrayLocationDistance, arrayLocationWaitTime, arrayLocationId, arrayLocationWaitQuality, arrayLocationPrice, arrayLocationHost, arrayFavoriteValues, arrayLocationCallAhead, arrayLocationSummary, arrayLocationRating, arrayLocationMinutes, this);
                    resultsList = (ListView) rootViewResults.findViewById(R.id.listView_results_resultsList);
                    resultsList.setAdapter(adapter);

                    // if favorites is selected, remove the footer view if it has one
                    if (favoritesPressed) {
                        // The favorites list does not page, so its footer is removed.
                        if (resultsList.getFooterViewsCount() != 0) {
                            resultsList.removeFooterView(footerView);
                        }
                    }
                } else {
                    System.out.println("Results Tab - reloadResults, updating list (adapter)...");
                    adapter.notifyDataSetChanged();
                }
            } else if (singleton.mapResultsChanged) { // no results or favorites
                // Map results changed to empty: the rows are cleared and the message is shown.
                clearAllArrays();

                noResultsOrFavorites.setVisibility(View.VISIBLE);
                noResultsOrFavoritesTapButton.setVisibility(View.VISIBLE);
                noResultsOrFavorites.setText("No results found, tap to retry");

                // The texts are set in order, so the last one that applies wins: favorites mode
                // overrides the filter text, which overrides the default retry text.
                if (singleton.getIsUsingFilters()) {
                    noResultsOrFavorites.setText("No results found, try changing your search filters");
                }

                if (favoritesPressed) {
                    // In favorites mode the empty message says that no favorites exist.
                    noResultsOrFavorites.setText("No favorites have been found or added");
                }

                // remove footer
                resultsList.removeFooterView(footerView);
                // no adapter yet when no search has listed anything
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            System.out.println("Error loading results -- (reloadResults)");
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the list after row lists were changed elsewhere; it needs an adapter, which exists
     * only after results were first listed.
     */
    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the current fix to the Singleton as strings. A zero latitude or longitude, even only
     * one of them, is stored as "0.0" for both. When location is off, it shows the settings alert
     * and leaves the stored coordinates as they were.
     */
    public void loadGPSForCoords() {
        gps = new GPSTracker(getActivity());

        // check if GPS is enabled
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            
            // For example, a fix of (0.0, 10.5) is treated as missing and both values become
            // "0.0".
            if (latitude != 0.0 && longitude != 0.0) {
                singleton.setLatitude(Double.toString(latitude));
                singleton.setLongitude(Double.toString(longitude));
            } else {
                singleton.setLatitude("0.0");
                singleton.setLongitude("0.0");
            }
        } else {
            // GPS is off
            gps.showSettingsAlert(); // show the alert
        }
    }

    /**
     * The pager can call this before the view exists; the isVisible() guard skips all work until
     * the fragment is added and showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the tab rebuilds the list from map data, sends analytics and, when the activity
        // reports that its handler needs an update, runs a fresh search. Hiding the tab closes any
        // contextual action bar.
        if(isVisible()) {
            if(isVisibleToUser) {
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                getActivity().getActionBar().setHomeButtonEnabled(true);

                // reset current view
                singleton.currentTabView = "List";
                // Both update flags are false, so this does work only when the map marked its
                // results as changed.
                reloadResults(0, null, false, false);

                // update google analytics
                mainActivity.setupGoogleAnalytics(true, "List");

                // check the handler and restart if necessary
                if (mainActivity.handlerNeedsUpdate) {
                    loadResults();
                    mainActivity.restartTimer();
                }

                // add mixpanel
                mixpanel.track("List_Screen", null);
            } else {
                // not in sight
                if (contextualBarShowing) {
                    clearContextualActionBar();
                }
            }
        }
    }

    /**
     * Cancelling the task that is running now means AsyncTask skips onPostExecute, so no results
     * reach views after the fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // jsonParse refers only to the most recently started task, so that is the one cancelled.
        if (jsonParse != null) {
            jsonParse.cancel(true);
        }
    }

    /**
     * Fetches the next page of the last search. The query saved in searchURL gets a page token if
     * the last response gave one, or the current offset otherwise.
     */
    public void getMoreResults() {

        // With no search URL yet, no first search has run, so a full search is done instead of a
        // page fetch.
        if (searchURL == null) {
            // Paging before any search has run performs a full search instead.
            loadResults();
        } else {

            // Page requests carry the first page's whole query: its filters, favorites flag and
            // device token.
            url = searchURL;

            // page by token when the API returned one, otherwise by offset
            if (!((singleton.getNextPageToken()).equals(""))) {
                // A token takes priority and the offset is not sent, e.g. searchURL +
                // "&pagetoken=" + the token.
                finalURL = url+"&pagetoken="+singleton.getNextPageToken();
            } else {
                // Without a token, the offset is sent: with offsetResultsBy 2, the request ends in
                // "&offset=2".
                finalURL = url+"&offset="+offsetResultsBy;
            }

            if (singleton.isNetAvailable(getActivity())) {
                jsonParse = new JSONParse();
                jsonParse.execute();
            } else {
                mPullToRefreshLayout.setRefreshComplete();
                singleton.errorDialog(getActivity(), 0, null);
                // no page is coming: the next scroll asks for this one again
                offsetResultsBy--;
                // Clearing the flag and enabling the favorites button lets the next scroll stop
                // try again.
                isOffsetLoading = false;
                favoritesButton.setEnabled(true);
            }
        }
    }

    /**
     * Empties each of the fourteen row lists in place instead of replacing them, so the lists
     * given to the adapter stay the ones that are later refilled.
     */
    public void clearAllArrays() {
        arrayLocationName.clear();
        arrayLocationAddress.clear();
        arrayLocationDistance.clear();
        arrayLocationImage.clear();
        arrayLocationId.clear();
        arrayLocationWaitTime.clear();
        arrayLocationWaitQuality.clear();
        arrayLocationPrice.clear();
        arrayLocationHost.clear();
        arrayFavoriteValues.clear();
        arrayLocationCallAhead.clear();
        arrayLocationSummary.clear();
        arrayLocationMinutes.clear();
        arrayLocationRating.clear();
    }

    /**
     * The category load below reuses the shared url, finalURL and jsonParse fields. onPostExecute
     * leaves the list alone for its response, as for every answer that isn't a search's.
     */
    public void createFactualDialog() {

        // The dialog is shown before its listeners are set; clicks are delivered on the UI thread
        // after this method returns, so every button is wired by then.
        factualDialog = new Dialog(getActivity());
        factualDialog.setContentView(R.layout.results_list_factual);
        factualDialog.setTitle("Factual");

        Button factualNonExistButton = (Button)factualDialog.findViewById(R.id.button_resultsList_factual_nonExistent);
        Button factualDuplicateButton = (Button)factualDialog.findViewById(R.id.button_resultsList_factual_duplicate);
        Button factualWrongTypeButton = (Button)factualDialog.findViewById(R.id.button_resultsList_factual_wrongType);
        Button factualCancelButton = (Button)factualDialog.findViewById(R.id.button_resultsList_factual_cancel);

        factualDialog.show();

        android.view.View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view){

                // The three problem buttons each record an answer and send a report; sending does
                // not dismiss the dialog, and only cancel does.
                switch (view.getId()) {
                    case R.id.button_resultsList_factual_nonExistent:
                        factualAnswer = "nonexistent";
                        getFactualSelection();
                        break;
                    case R.id.button_resultsList_factual_duplicate:
                        factualAnswer = "duplicate";
                        getFactualSelection();
                        break;
                    case R.id.button_resultsList_factual_wrongType:
                        factualAnswer = "category";
                        getFactualSelection();
                        break;
                    case R.id.button_resultsList_factual_cancel:
                        factualDialog.dismiss();
                        break;
                }
            }
        };

        factualNonExistButton.setOnClickListener(listener);
        factualDuplicateButton.setOnClickListener(listener);
        factualWrongTypeButton.setOnClickListener(listener);
        factualCancelButton.setOnClickListener(listener);

        // load categories
        url = singleton.URL_ROOT + "/data/categories.php";

        // Replacing finalURL and starting a task here changes the URL fetched by any task whose
        // doInBackground has not yet run.
        finalURL = url;
        // jsonParse now refers to the category task, so onDestroy cancels this one and not an
        // earlier search.
        jsonParse = new JSONParse();
        jsonParse.execute();
    }

    /**
     * Sends the selected problem for the current factualId.
     */
    public void getFactualSelection() {
        System.out.println("factual answer is: " + factualAnswer);
        System.out.println("factual id is: " + factualId);

        // Reports the chosen problem for the current factualId. onPostExecute leaves the list
        // alone for the response.
        url = singleton.URL_ROOT + "/data/edit.php?factual_id=" + factualId + "&problem=" + factualAnswer;
        // factualId and factualAnswer are added to the URL without encoding; for example, the
        // answer "duplicate" adds "&problem=duplicate".
        finalURL = url;
        jsonParse = new JSONParse();
        jsonParse.execute();
    }

    /**
     * Finishes the stored action mode if there is one, and clears the flag whether or not there
     * is.
     */
    public void clearContextualActionBar() {
        if (actionModeTemp != null) {
            actionModeTemp.finish();
        }
        contextualBarShowing = false;
    }

    /**
     * Runs one request for whatever finalURL holds when doInBackground starts. Results, pages,
     * categories and edits all share this task; only a search's answer (host.php) is handled as
     * results.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        /**
         * The progress bar belongs to the activity's layout, not to this fragment's view, so it is
         * looked up through getActivity().
         */
        private ProgressBar loadingProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show progress bar
            loadingProgress = (ProgressBar)getActivity().findViewById((R.id.progressBar_mainActivity_loading));

            // The bar shows for first-page searches and for every request in favorites mode. A
            // normal page load (isOffsetLoading true, favorites off) keeps it hidden and relies on
            // the footer.
            if (!isOffsetLoading || favoritesPressed) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread and reads finalURL only now, so the fetched address is the
            // latest one written before this point.
            JSONParser jParser = new JSONParser(getActivity().getApplicationContext());

            // get JSON data from URL
            jsonData = jParser.getJSONFromUrl(finalURL);
            // Also stored in the jsonData field; onPostExecute uses the value passed to it.
            return jsonData;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            // turn off progress bar
            loadingProgress.setVisibility(View.GONE);
            // Progress and the pull spinner are stopped for every response, including errors and
            // non-search responses, before any check can return.
            mPullToRefreshLayout.setRefreshComplete();

            singleton.currentTabView = "List";

            singleton.cookieCheck(getActivity());

            // After an app version change, the first response opens the navigation drawer once;
            // saving the new version stops it from opening again.
            if (!(session.getAppVersion()).equals(singleton.appVersionNumber)){
                mainActivity.mDrawerLayout.openDrawer(mainActivity.mDrawerList);
                session.saveAppVersion("appVersion", singleton.appVersionNumber);
            }

            try {
                // When errorCheck reports a problem, handling ends here and the rows are left as
                // they were.
                if (singleton.errorCheck(getActivity(), json)) {
                    return;
                }
                // the category load's and the report's answers hold no results
                if (!finalURL.startsWith(singleton.URL_ROOT + "/data/host.php")) {
                    return;
                }

                // A non-empty response category replaces the Singleton's industry. The view
                // background is chosen by name, e.g. "Coffee Shop" becomes
                // "background_coffeeshop"; an empty category looks up "background_".
                String category = "";
                if (json.has("category") && !json.getString("category").equals("")) {
                    singleton.setIndustry(json.getString("category"));
                    category = json.getString("category").toLowerCase();
                    category = category.replace(" ", ""); // replace white spaces
                }

                // If no drawable matches, getIdentifier returns 0, and setBackgroundResource(0)
                // removes the background.
                String backgroundImage = "background_" + category;
                // look up the background drawable for the category
                int resID = getResources().getIdentifier(backgroundImage, "drawable", getActivity().getPackageName());
                // set it as the view's background
                rootView.setBackgroundResource(resID);

                // update the search box hint if no keyword
                if (singleton.searchKeyword.equals("")) {
                    mainActivity.setSearchBarQueryHint();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // reset total results count, will be reset below if results have any data
            singleton.tempTotalResultsCount = 0;

            // clear results and show all if just performed new search
            if (arrayLocationName.size() > 0 && offsetResultsBy == 0) {
                // A first-page response that arrives while rows are shown replaces them: the
                // footer, row lists and accumulated JSON are cleared so that the new hosts are not
                // appended to the old search.
                if (resultsList.getFooterViewsCount() == 1) {
                    resultsList.removeFooterView(footerView);
                }

                clearAllArrays();
                adapter.notifyDataSetChanged();
                noMoreResults = false;
                jsonHostDataFinal = new JSONArray();
            }

            try {
                // error becomes 1 only for a critical update, and that skips all results handling
                // below.
                int error = 0;

                if (json.has("location") && !(singleton.getCity()).equals("")) { // only update coordinates from results if a user typed a location in the location box
                    singleton.setLatitude(json.getJSONObject("location").getString("lat"));
                    singleton.setLongitude(json.getJSONObject("location").getString("long"));
                }

                // A non-empty critical_update shows the update dialog instead of listing results.
                if (json.has("critical_update")) {
                    if (!json.getString("critical_update").equals("")) {
                        createUpdateDialog();
                        error = 1;
                    }
                }

                if (error != 1) {

                    String pageToken;
                    // The token is cleared for every response and set again only if one is
                    // present, so a response without a token makes the next page use the offset.
                    singleton.setNextPageToken("");
                    if (json.has("next_page_token")) {
                        pageToken = json.getString("next_page_token");
                        System.out.println("Results Tab - has token :" + pageToken);
                        singleton.setNextPageToken(pageToken);
                    }

                    // A response without hosts or total_count is handled as an error and shows the
                    // error dialog.
                    if (json != null && json.has("hosts") && json.has("total_count")) {
                        // total_count arrives as a string and is parsed here; it drives the footer
                        // rules below.
                        singleton.tempTotalResultsCount = Integer.valueOf(json.getString("total_count"));
                        System.out.println("Results Tab - total count (string) in json is: " + json.getString("total_count"));

                        // Results count as empty when total_count is 0 or when the first host's id
                        // is a single space.
                        if (singleton.tempTotalResultsCount != 0 && !json.getJSONArray("hosts").getJSONObject(0).getString("id").equals(" ")) {
                            jsonHostData = json.getJSONArray("hosts");

                            singleton.resultsEmpty = false;
                            singleton.resultsChanged = true;

                            // If the map was used, the first later page starts its accumulation
                            // from the Singleton's rows. The page is then appended to what the map
                            // set, and mapClicked is cleared.
                            if (singleton.mapClicked) {
                                if (offsetResultsBy != 0) {
                                    singleton.mapClicked = false;
                                    jsonHostDataFinal = new JSONArray();
                                    jsonHostDataFinal = singleton.getJsonData();
                                }
                            }

                            // put json into new array so they do not overwrite
                            for (int i = 0; i < jsonHostData.length(); i++) {
                                // Pages accumulate: 20 rows followed by a 20-row page gives 40 in
                                // jsonHostDataFinal. The row lists below grow in the same way,
                                // because they are cleared only for a first page.
                                jsonHostDataFinal.put(jsonHostData.get(i));
                            }

                            System.out.println("Results Tab - results count visible is: " + jsonHostDataFinal.length());

                            // hide the no results message
                            noResultsOrFavorites.setVisibility(View.GONE);
                            noResultsOrFavoritesTapButton.setVisibility(View.GONE);
                            // The Singleton holds the accumulated rows so that reloadResults and
                            // the map work from the same data.
                            singleton.setJsonData(jsonHostDataFinal);

                            // Only this page's hosts are added to the row lists, because rows from
                            // earlier pages are already in them.
                            for (int i = 0; i < jsonHostData.length(); i++) {
                                hostInfo = jsonHostData.getJSONObject(i);

                                arrayLocationName.add(hostInfo.getString("name"));
                                arrayLocationAddress.add(hostInfo.getString("addr"));
                                arrayLocationId.add(hostInfo.getString("id"));
                                arrayLocationHost.add(Integer.valueOf(hostInfo.getString("host")));
                                arrayFavoriteValues.add(hostInfo.getString("fav"));
                                arrayLocationCallAhead.add(hostInfo.getString("ca"));
                                arrayLocationSummary.add(hostInfo.getString("info"));

                                // set defaults
                                String waitTime = "n/a";
                                String minutes = "0";
                                if (hostInfo.has("waits")) {
                                    if (hostInfo.getJSONObject("waits").length() > 0) {
                                        JSONObject arrayWaits = hostInfo.getJSONObject("waits");

                                        String partySize = String.valueOf(singleton.getPartySize());

                                        if (arrayWaits.has(partySize)) {
                                            JSONObject partySizeTime = arrayWaits.getJSONObject(partySize);
                                            waitTime = partySizeTime.getString("ftime");
                                            minutes = partySizeTime.getString("min");
                                        }
                                    }
                                }
                                // add the values
                                arrayLocationWaitTime.add(waitTime);
                                arrayLocationMinutes.add(minutes);

                                // distance
                                String distanceString = "";
                                if (!hostInfo.getString("dist").equals("") && hostInfo.getString("dist") != null) {
                                    double distance = Double.parseDouble(hostInfo.getString("dist"));
                                    distanceString = String.format("%.2f", distance) + " mi";
                                }
                                arrayLocationDistance.add(distanceString);

                                if (hostInfo.has("p")) {
                                    // get price number and build the symbol
                                    int priceLevel = 0;
                                    if (!hostInfo.getString("p").equals("")) {
                                        // Same dollar-sign rule as in reloadResults, but the level
                                        // is parsed from the string here.
                                        priceLevel = Integer.valueOf(hostInfo.getString("p"));
                                    }
                                    String priceLevelInDollarSigns = "";

                                    for (int p = 0; p < priceLevel; p++) {
                                        priceLevelInDollarSigns = priceLevelInDollarSigns + "$";
                                    }

                                    arrayLocationPrice.add(priceLevelInDollarSigns);
                                }

                                if (hostInfo.has("rt")) {
                                    String ratingLevel = "";
                                    if (!hostInfo.getString("rt").equals("")) {
                                        ratingLevel = hostInfo.getString("rt");
                                    }
                                    arrayLocationRating.add(ratingLevel);
                                }

                                // now try to get an image
                                String imageUri;
                                if (hostInfo.has("img") && !hostInfo.getString("img").equals("")) {
                                    imageUri = hostInfo.getString("img");
                                } else {
                                    // fall back to the default image for the returned category
                                    String placeType;
                                    // lowercased, spaces removed, as drawable names hold none
                                    placeType = (json.optString("category")).toLowerCase().replace(" ", "");
                                    // Uses the response's category; optString gives "" when the
                                    // key is absent, which leads to "ic_default_". The industry
                                    // fallback is used elsewhere.
                                    String imageString = "ic_default_" + placeType;
                                    int id = getResources().getIdentifier(imageString, "drawable", getActivity().getPackageName());
                                    imageUri = "drawable://" + id;
                                }
                                arrayLocationImage.add(imageUri);
                            }

                            // if there is a next token, this means more results are available regardless of the actual result count
                            if (!singleton.nextPageToken.isEmpty()) {
                                System.out.println("Results Tab - inside token");
                                // The footer is added only when none is attached, so ListView
                                // never holds it twice.
                                if (resultsList.getFooterViewsCount() == 0) {
                                    resultsList.addFooterView(footerView);
                                }
                                noMoreResults = false;
                            } else if (resultsList.getFooterViewsCount() == 0 && jsonHostDataFinal.length() < singleton.tempTotalResultsCount) {
                                // For example, 40 rows with a total of 45 adds the footer so
                                // scrolling can ask for more.
                                resultsList.addFooterView(footerView);
                                noMoreResults = false;
                            } else if (resultsList.getFooterViewsCount() == 0 && jsonHostDataFinal.length() >= singleton.tempTotalResultsCount) {
                                // The count has been reached and no footer is attached, so only
                                // paging is stopped.
                                noMoreResults = true;
                            } else if (resultsList.getFooterViewsCount() == 1 && jsonHostDataFinal.length() >= singleton.tempTotalResultsCount) {
                                resultsList.removeFooterView(footerView);
                                noMoreResults = true;
                            }

                            // A first page, or a list without an adapter, gets a new adapter. A
                            // later page keeps the adapter so the scroll position is not lost.
                            if (resultsList.getAdapter() == null || offsetResultsBy == 0) {

                                adapter = new ResultsCustomList(getActivity(), arrayLocationName, arrayLocationAddress, arrayLocationImage, arrayLocationDistance, arrayLocationWaitTime, arrayLocationId, arrayLocationWaitQuality, arrayLocationPrice, arrayLocationHost, arrayFavoriteValues, arrayLocationCallAhead, arrayLocationSummary, arrayLocationRating, arrayLocationMinutes, ResultsTab.this);
                                resultsList = (ListView) rootViewResults.findViewById(R.id.listView_results_resultsList);
                                resultsList.setAdapter(adapter);
                            } else if (isOffsetLoading) { // a page of more results finished loading
                                // The page has arrived, so paging and the favorites button are
                                // allowed again.
                                if (offsetResultsBy >= 1) {
                                    isOffsetLoading = false;
                                    favoritesButton.setEnabled(true);
                                }
                            }
                            // Runs in every path with results, including right after a new adapter
                            // is set.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Both flags tell the map side that the results changed and are now
                            // empty.
                            singleton.resultsEmpty = true;
                            singleton.resultsChanged = true;

                            // The empty hosts array is stored so that the map and reloadResults
                            // see the same empty result.
                            jsonHostData = json.getJSONArray("hosts");
                            singleton.setJsonData(jsonHostData);

                            // show the no results message
                            noResultsOrFavorites.setVisibility(View.VISIBLE);
                            noResultsOrFavoritesTapButton.setVisibility(View.VISIBLE);
                            noResultsOrFavorites.setText("No results found, tap to retry");

                            if (singleton.getIsUsingFilters()) {
                                noResultsOrFavorites.setText("No results found, try changing your search filters");
                            }

                            if (favoritesPressed) {
                                noResultsOrFavorites.setText("No favorites have been found or added");
                            }
                        }
                    } else { // must have been some kind of error
                        // Shown for responses that lack hosts or total_count.
                        singleton.errorDialog(getActivity(), 0, null);
                    }
                }

            } catch (JSONException e) {
                System.out.println("Results Tab - onPostExecute, Error loading results -- (Parsing Results)");
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping the retry button runs a new search with the current search settings.
     */
    public void noResultsOrFavorites() {
        noResultsOrFavoritesTapButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                loadResults();
            }
        });
    }

    /**
     * Toggles between the full list and favorites, then searches again. While favorites are shown,
     * isOffsetLoading stays true, so the scroll listener never requests pages. Turning favorites
     * off clears the flag and paging works again.
     */
    public void favoritesButton() {
        favoritesButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {

                if (contextualBarShowing) {
                    clearContextualActionBar();
                }

                // Each switch is also reported as an analytics event with "Show" or "Hide".
                if (!favoritesPressed) {
                    favoritesPressed = true;
                    favoritesButton.setText("List");

                    try {
                        JSONObject props = new JSONObject();
                        props.put("Favorites List", "Show");
                        mixpanel.track("List_Favorites_Pressed", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isOffsetLoading = true;
                } else {
                    favoritesPressed = false;
                    favoritesButton.setText("Favorites");

                    try {
                        JSONObject props = new JSONObject();
                        props.put("Favorites List", "Hide");
                        mixpanel.track("List_Favorites_Pressed", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isOffsetLoading = false;
                }
                // offsetResultsBy is not reset here; onPostExecute replaces the shown rows only
                // when it is 0.
                loadResults();
            }
        });
    }

    /**
     * Shows a short toast centred on the screen.
     */
    public void createToast(String string) {
        Toast toast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Asks the user to update; the positive button is the only action offered.
     */
    public void createUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("You're missing all the newest features!");
        builder.setTitle("Update Required");

        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (singleton.isNetAvailable(getActivity())) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + singleton.appPackageName));
                    startActivity(i);
                } else {
                    singleton.errorDialog(getActivity(), 0, null);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
