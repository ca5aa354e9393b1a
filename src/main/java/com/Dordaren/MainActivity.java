/*
 * Hosts the app's main screen: a five-page tab pager (list, map, rewards, inbox, profile), a
 * navigation drawer of industry categories, and a custom search bar in the action bar. Choosing a
 * category in the drawer stores the industry in the shared Singleton and sets a flag. When the
 * drawer closes, the flag triggers a reset of paging state and a reload of the list or map tab. A
 * Handler timer refreshes the visible list or map page periodically and pauses while the activity
 * is stopped. On start the activity also checks Play Services and registers for GCM in the
 * background when no ID is stored for the current app version.
 */
package com.Dordaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.Dordaren.introduction.IntroActivity;
import com.Dordaren.slidingmenu.NavDrawerListAdapter;
import com.Dordaren.utilities.PersistentCookieStore;
import com.Dordaren.utilities.SessionManager;
import com.Dordaren.utilities.TypefaceManager;
import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kskkbys.rate.RateThisApp;
import com.localytics.android.LocalyticsAmpSession;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in Singleton (industry, city, search filters, current tab name, tab to show),
 * so other screens and tabs change this activity's behaviour through it.
 */
public class MainActivity extends FragmentActivity {
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    //slide out menu items
    private CharSequence mDrawerTitle;
    /**
     * Restored to the action bar by setTitle; mDrawerTitle replaces it while the drawer is open.
     */
    private CharSequence mTitle;

    /**
     * Created on the first createSlideOutList call; the click listener and displayView read its
     * navDrawerItems, so the drawer must have been opened once before a row can be clicked.
     */
    private NavDrawerListAdapter adapter;

    /**
     * Static, so one store would be shared by every instance of this activity.
     */
    static PersistentCookieStore myCookieStore;
    private LocalyticsAmpSession localyticsSession;
    Singleton singleton;

    //Main Activity layout items
    SearchView searchBar;
    View searchView;
    MixpanelAPI mixpanel;
    /**
     * Refetched by tag from the pager before use, because the pager creates these fragments.
     */
    ResultsTab myResultsFragment;
    MapsTab myMapFragment;

    //Variables and custom view pager and view pager adapter
    CustomViewPager mViewPager;
    /**
     * Supplies the five tab fragments; PagerSlidingTabStrip reads its page titles for the tab
     * labels.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    private PagerSlidingTabStrip tabs;

    Context context;
    /**
     * Written by JSONParse on its worker thread and read back on the UI thread.
     */
    JSONObject jsonData;
    /**
     * Parsed category sections handed to createSlideOutList; if parsing fails it keeps its
     * previous value, which is null on the very first open.
     */
    JSONArray categoriesData;
    JSONObject categoriesInfo;
    /**
     * Set in onDrawerOpened just before JSONParse runs, which fetches from it.
     */
    String categoriesURL;
    String industry;
    int PRIVATE_MODE = 0;
    /**
     * Kept in step with singleton.slideOutSelectionPosition on create and after each list rebuild.
     */
    int slideOutIndustrySelected = 0;
    int categorySelectionPosition;
    /**
     * True until the drawer adapter exists; afterwards createSlideOutList only refreshes it.
     */
    boolean firstTimeSlideOutLoad = true;
    /**
     * Set by displayView when a new industry is picked and cleared in onDrawerClosed, which then
     * reloads results. The reload is deferred until the drawer has closed.
     */
    boolean updateNeeded = false;

    /**
     * Created on the UI thread, so backgroundRunnables runs there and may touch views and
     * fragments.
     */
    Handler handler = new Handler();
    /**
     * False between onStop and the next onResume; the timer stops rescheduling itself when it sees
     * false.
     */
    Boolean runHandler = true;
    /**
     * Set when the timer fired but skipped its refresh, so onResume can refresh at once instead of
     * waiting a full period.
     */
    Boolean handlerNeedsUpdate = false;
    /**
     * Tracked here so onBackPressed can close the drawer instead of leaving the app.
     */
    Boolean drawerIsOpen = false;
    /**
     * Opened in onDrawerOpened; JSONParse.onPostExecute later writes through the same editor, so
     * the drawer must open before that task completes.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String categoriesString = "";

    /**
     * Refresh period in milliseconds for postDelayed: 600000 ms is 10 minutes.
     */
    int handlerTimer = 600000;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: Singleton and session come first because later steps read from them
        // (URL_ROOT, slide-out position, industry, app version).
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TypefaceManager.initialize(this, R.xml.fonts);
        singleton = Singleton.getInstance();
        localyticsSession = new LocalyticsAmpSession(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        singleton.cookieCheck(this);
        mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));
        singleton.getIndustry();

        context = getApplicationContext();

        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Swiping between pages is turned off, so pages change only through the tab strip or
        // setCurrentItem. An offscreen limit of 4 with five pages keeps every page alive, so
        // getFragmentByPosition can find any tab once the pager has been laid out.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setTabPaddingLeftRight(4);
        tabs.setIndicatorColor(Color.parseColor("#67ABDA"));

        tabs.setViewPager(mViewPager);

        //slide out menu items
        mTitle = mDrawerTitle = getTitle();

        // The drawer is locked closed, so swiping cannot open it; only the action bar toggle (home
        // button) does.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Red action bar marks a non-production server
        if(!singleton.URL_ROOT.equals("https://www.app-server.example")){
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
        }

        // enabling action bar app icon and behaving it as toggle button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Drawer open and close callbacks drive loading the category list and applying the chosen
        // industry.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, //nav menu toggle icon
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        ) {
            // Runs after a close animation, including the close that displayView starts after a
            // selection.
            public void onDrawerClosed(View view) {
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
                drawerIsOpen = false;
                // Resetting the offset, next-page token, end-of-results flag and accumulated
                // results makes the new industry load from its first page rather than append to
                // the old list.
                if(updateNeeded){
                    myResultsFragment.offsetResultsBy = 0;
                    singleton.setNextPageToken("");
                    myResultsFragment.noMoreResults = false;
                    myResultsFragment.jsonHostDataFinal = new JSONArray();
                    updateNeeded = false;
                    performResultsUpdate();
                }
            }

            // Each open reloads the categories: the cached or built-in list is parsed first, then
            // refreshed from the server if a network is available, otherwise the cached list is
            // shown with an error dialog.
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                drawerIsOpen = true;
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();

                System.out.println("MainActivity - onDrawerOpened, drawer opening...");
                mixpanel.track("List_SlideMenu_Pressed", null);
                categoriesURL = singleton.URL_ROOT + "/data/categories.php";
                pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                editor = pref.edit();
                editor.remove("defaultCategories");

                // No cached value means first use, so the built-in list is stored and used.
                if (pref.getString("defaultCategories", null) == null) {
                    // Built-in categories: an array of sections, each with a title and an items
                    // array of id, img and title entries.
                    categoriesString = "[{\"items\":[{\"id\":3,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryDMV.png\",\"title\":\"DMV\"},{\"id\":1,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryRestaurant.png\",\"title\":\"Food and Drink\"},{\"id\":4,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryMedical.png\",\"title\":\"Medical\"}],\"title\":\"Wait List\"},{\"items\":[{\"id\":11,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryCaliforniaAdventure.png\",\"title\":\"California Adventure\"},{\"id\":13,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryCaliforniaAdventure.png\",\"title\":\"California Adventure Dining\"},{\"id\":10,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryDisneyland.png\",\"title\":\"Disneyland Park\"},{\"id\":12,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryDisneyland.png\",\"title\":\"Disneyland Park Dining\"},{\"id\":15,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categorySixFlags.png\",\"title\":\"Six Flags Magic Mountain\"}],\"title\":\"Amusement Parks\"},{\"items\":[{\"id\":14,\"img\":\"http:\\/\\/beta.app-server.example\\/img\\/categoryMexicoBorder.png\",\"title\":\"Mexico Border\"}],\"title\":\"Travel\"}]";
                    editor.putString("defaultCategories", categoriesString);
                    editor.commit();
                } else {
                    categoriesString = pref.getString("defaultCategories", null);
                }

                try {
                    categoriesData = new JSONArray(categoriesString);
                } catch (JSONException e) {
                    System.out.println("NavDrawerListAdapter - Error loading NavDrawerListAdapter - (Parsing NavDrawerListAdapter)");
                    e.printStackTrace();
                }

                // When online, the list is built in JSONParse.onPostExecute after the fetch;
                // offline, it is built straight from the cached data.
                if(singleton.isNetAvailable(getApplicationContext())) {
                    new JSONParse().execute();
                }else{
                    System.out.println("MainActivity - no internet");
                    singleton.errorDialog(MainActivity.this, 0, null);
                    createSlideOutList(categoriesData);
                }

            }
        };
        // The toggle receives drawer events so both the callbacks above and the icon state follow
        // the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusableInTouchMode(false);
        // The Singleton keeps a reference to this drawer so other classes can reach it.
        singleton.mDrawerLayoutTemp = mDrawerLayout;

        // Only on a fresh start is the selection copied from the Singleton; on recreation the
        // field keeps its initial 0 until the list is rebuilt.
        if (savedInstanceState == null) {
            slideOutIndustrySelected = singleton.slideOutSelectionPosition;
        }

        // When registration has to start here, regid is still empty when passed to
        // setUserDeviceID; registerInBackground passes it on once registered.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            System.out.println("Main Activity - onCreate, phone id found: " + !regid.isEmpty());

            if (regid.isEmpty()) {
                registerInBackground();
            }
            singleton.setUserDeviceID(regid);
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

        // Show the rate dialog if needed
        RateThisApp.showRateDialogIfNeeded(this, singleton.appVersionNumber);

        createSearchBar();
        // Starts the periodic refresh; the first run happens one full period after creation.
        handler.postDelayed(backgroundRunnables, handlerTimer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is asked first because it consumes the home button that opens and closes the
        // drawer.
        boolean wasSelected = true;
        // The drawer toggle handles the Home/Up button.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }

        switch (item.getItemId()) {
            case R.id.action_contactUs:
                contactUsOptions();
                break;
            case R.id.action_about:
                aboutWaitLessOptions();
                break;
            default:
                wasSelected = super.onOptionsItemSelected(item);
                break;
        }
        return wasSelected;
    }

    private void searchOptions() {
        Intent i = new Intent(this, SearchOptions.class);
        startActivityForResult(i, 1);
    }

    private void contactUsOptions() {
        Intent i = new Intent(this, Feedback.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    private void aboutWaitLessOptions() {
        Intent i = new Intent(this, About.class);
        startActivity(i);
    }

    private void introScreensOptions() {
        Intent i = new Intent(this, IntroActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    /**
     * Called when invalidateOptionsMenu() is triggered
     */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Queries the drawer state, but the menu is left as the superclass prepares it.
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies the industry chosen in the nav drawer, skipping section headers
     */
    private void displayView(int position) {
        myResultsFragment = (ResultsTab) getFragmentByPosition(0);
        myMapFragment = (MapsTab) getFragmentByPosition(1);
        industry = adapter.navDrawerItems.get(position).getTitle();

        if (myResultsFragment != null && myMapFragment != null) {
            if(industry.equals("WAIT TIMES & RESERVATIONS") || industry.equals("AMUSEMENT PARKS")
                    || industry.equals("APPOINTMENTS")){

            }else {
                singleton.setIndustry(adapter.navDrawerItems.get(position).getTitle());
                updateNeeded = true;

                // update selected item and title, then close the drawer
                mDrawerList.setItemChecked(position, true);
                setTitle(adapter.navDrawerItems.get(position).getTitle());
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so the title can be restored after the drawer's title is shown.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Performs results search
     */
    public void performResultsUpdate(){
        if(myResultsFragment != null) {
            singleton.setCity("");
            if (singleton.getMapTempCity() != null) {
                singleton.setCity(singleton.getMapTempCity());
                singleton.setLatitude(singleton.getMapTempLatitude());
                singleton.setLongitude(singleton.getMapTempLongitude());
            }
            setSearchBarQueryHint();
            System.out.println("MainActivity - performUpdate, inside...");
            singleton.searchKeyword = "";
            singleton.setSearchSortBy(null);
            singleton.setSearchDistance(null);
            singleton.setSearchPriceArray(null);
            singleton.setSearchRatingArray(null);
            singleton.searchDateArray = null;
            singleton.searchDateValuesArray = null;
            createSearchBar();
            if(myResultsFragment != null && singleton.currentTabView.equals("List")) {
                myResultsFragment.loadResults();
            }else if(myMapFragment != null && singleton.currentTabView.equals("Map")) {
                myMapFragment.reloadSlideMenu();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Get the results, and parse as needed
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is checked here, not the request code. For tabToBeShown 0 the list
        // reloads; for 1 the map reloads, first fetching GPS coordinates when no city is set.
        // Paging state and favorites are then reset, and the search bar is rebuilt to show the new
        // keyword.
        if (resultCode == 1) {
            myResultsFragment = (ResultsTab) getFragmentByPosition(0);
            myMapFragment = (MapsTab) getFragmentByPosition(1);
            if(singleton.tabToBeShown == 0) {
                myResultsFragment.loadResults();
            }else if(singleton.tabToBeShown == 1){
                if(singleton.getCity().equals("")) {
                    myResultsFragment.loadGPSForCoords();
                }
                myMapFragment.reloadSlideMenu();
            }
            myResultsFragment.offsetResultsBy = 0;
            singleton.setNextPageToken("");
            myResultsFragment.noMoreResults = false;
            myResultsFragment.favoritesData = new JSONArray();

            createSearchBar();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen also clears the Singleton's app data before finishing.
        if(drawerIsOpen) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }else {
            singleton.clearAppData();
            finish();
        }
    }

    /**
     * Pager Tab Adapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments come from getItem only the first time a page is needed; FragmentPagerAdapter
         * then reuses them by tag.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Its length sets the page count, and its order must match the getItem cases.
         */
        private final String[] TITLES = {"List", "Map", "Rewards", "Inbox", "Profile"};

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = ResultsTab.newInstance(position);
                    break;
                case 1:
                    fragment = MapsTab.newInstance(position);
                    break;
                case 2:
                    fragment = RewardsTab.newInstance(position);
                    break;
                case 3:
                    fragment = InboxTab.newInstance(position);
                    break;
                case 4:
                    fragment = ProfileTab.newInstance(position);
                    break;
                default:
                    // Any position beyond 4 falls back to a results page; getCount keeps positions
                    // in the range 0–4.
                    fragment = ResultsTab.newInstance(position);
            }
            // getItem is called to instantiate the fragment for the given page.
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its fragments: "android:switcher:" + pager id +
     * ":" + position. For example, with pager id 5 and pos 1 the tag is "android:switcher:5:1".
     * Returns null if that page has not been created yet.
     */
    public Fragment getFragmentByPosition(int pos) {
        String tag = "android:switcher:" + mViewPager.getId() + ":" + pos;
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    //used for on resume to refresh page
    @Override
    public void onResume(){
        super.onResume();

        // Values 0–3 select that page once, then are set to 99 so later resumes do not jump again;
        // any other value leaves the current page.
        if(singleton.tabToBeShown == 0){
            singleton.tabToBeShown = 99;
            mViewPager.setCurrentItem(0);
        }else if(singleton.tabToBeShown == 1){
            singleton.tabToBeShown = 99;
            mViewPager.setCurrentItem(1);
        }else if(singleton.tabToBeShown == 2){
            singleton.tabToBeShown = 99;
            mViewPager.setCurrentItem(2);
        }else if(singleton.tabToBeShown == 3){
            singleton.tabToBeShown = 99;
            mViewPager.setCurrentItem(3);
        }

        // An empty tab name defaults to "List", which keeps the analytics and tracking names and
        // the checks below meaningful.
        if(singleton.currentTabView.equals("")){
            singleton.currentTabView = "List";
        }
        setupGoogleAnalytics(true, singleton.currentTabView);

        System.out.println("MainActivity - onResume, tab is: " + singleton.currentTabView);
        mixpanel.track(singleton.currentTabView + "_Screen", null);

        checkPlayServices();

        // If the timer fired while stopped (or while on a tab with no results) and the visible tab
        // is List or Map, the refresh runs now and the timer restarts. If the timer has not fired
        // yet, its pending post is still queued, so only runHandler is restored.
        if(!runHandler && handlerNeedsUpdate && !singleton.currentTabView.equals("Rewards")
                && !singleton.currentTabView.equals("Inbox") && !singleton.currentTabView.equals("Profile")){
            if(!singleton.currentTabView.equals("Map")) {
                // Safe to use here because handlerNeedsUpdate is only set by backgroundRunnables,
                // which fetches both fragments first.
                myResultsFragment.loadResults();
            }else {
                myMapFragment.reloadSlideMenu();
            }
            handler.postDelayed(backgroundRunnables, handlerTimer);
            runHandler = true;
            handlerNeedsUpdate = false;
        }else if(!runHandler) {
            runHandler = true;
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Clearing runHandler does not cancel the posted callback; the next tick sees false, stops
        // rescheduling and marks handlerNeedsUpdate.
        if(runHandler) {
            runHandler = false;
        }
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * "&cd" is the Analytics screen-name parameter; it is set on the tracker so this app-view hit,
     * and later hits, carry the "<tab> Screen" name.
     */
    public void setupGoogleAnalytics(boolean needsSetup, String screenName){
        String newScreenName = screenName + " Screen";
        if(needsSetup){
            Tracker tracker = EasyTracker.getInstance(this);
            tracker.set("&cd", newScreenName);
            // MapBuilder.createAppView() builds a new hit, sets the screenname parameter on the hit,
            // and copies all configured parameters from the tracker.
            tracker.send(MapBuilder
                            .createAppView()
                            .build()
            );
        }
    }

    /**
     * Each tick refetches both tab fragments and refreshes the visible list or map, then posts
     * itself again. On the Rewards, Inbox or Profile tab, or after onStop, it stops the chain and
     * leaves handlerNeedsUpdate for onResume.
     */
    public Runnable backgroundRunnables = new Runnable() {
        @Override
        public void run() {
            System.out.println("Main Activity - running handler");
            myResultsFragment = (ResultsTab) getFragmentByPosition(0);
            myMapFragment = (MapsTab) getFragmentByPosition(1);
            if(runHandler && !singleton.currentTabView.equals("Rewards")
                    && !singleton.currentTabView.equals("Inbox") && !singleton.currentTabView.equals("Profile")) {
                if(!singleton.currentTabView.equals("Map")) {
                    myResultsFragment.loadResults();
                }else {
                    myMapFragment.reloadSlideMenu();
                }
                handler.postDelayed(backgroundRunnables, handlerTimer);
            }else {
                handler.removeCallbacks(backgroundRunnables);
                handlerNeedsUpdate = true;
            }
        }
    };

    String regid;
    GoogleCloudMessaging gcm;
    SessionManager session;

    /**
     * Key for the GCM registration ID in the preferences file returned by getGcmPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * The versionCode stored beside the registration ID; a mismatch forces re-registration.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    AtomicInteger msgId = new AtomicInteger();
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCM Main Activity";

    /**
     * Preference file holding the cached drawer categories, separate from the GCM preferences
     * file.
     */
    private static final String PREF_NAME = "WaitLessPref";

    /**
     * A user-recoverable problem shows the Play Services dialog; any other failure finishes the
     * activity. Both return false, so GCM setup in onCreate is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the ID together with the current versionCode so getRegistrationId can detect an app
     * update.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Returns "" when no ID is stored or the stored version differs from the installed one; the
     * Integer.MIN_VALUE default makes a missing version count as a mismatch. An empty result makes
     * onCreate call registerInBackground.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // register blocks on network I/O, so it runs off the UI thread. On IOException nothing is
        // stored, so the next launch tries again. regid is written from the worker thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    singleton.setUserDeviceID(regid);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend() {
        // Implement this method to send any registration to your app's servers
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh so the Runnable, which refers to this activity, does not run
        // after destruction; flush sends any queued Mixpanel events.
        handler.removeCallbacks(backgroundRunnables);
        mixpanel.flush();
    }

    /**
     * Returns the installed package's versionCode; the package always finds its own info, so the
     * checked exception becomes a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The file name is the class's simple name ("MainActivity"), separate from PREF_NAME.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    //----------
    //SLIDEOUT MENU
    //----------
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without an icon view are section headers. They re-check the previous
                // selection so a header never stays highlighted.
                View checkItem = view.findViewById(R.id.icon);
                if(checkItem == null){
                    // Section header: keep the previous selection checked
                    mDrawerList.setItemChecked(singleton.slideOutSelectionPosition, true);
                }else{
                    // Only the chosen row shows its counter, and its position is saved in the
                    // Singleton so it survives rebuilds of the list.
                    for(int i=0; i<adapter.navDrawerItems.size(); i++){
                        adapter.navDrawerItems.get(i).setCounterVisibility(false);
                    }
                    adapter.navDrawerItems.get(position).setCounterVisibility(true);
                    singleton.slideOutSelectionPosition = position;
                    displayView(position);
                }
        }
    }

    //----------
    //SEARCH BAR
    //----------


    public void createSearchBar(){
        // A new custom view replaces the previous one each call, so the fields searchView and
        // searchBar always refer to the latest bar.
        searchView = LayoutInflater.from(this).inflate(R.layout.actionbar_searchview, null);
        getActionBar().setCustomView(searchView);
        getActionBar().setDisplayShowCustomEnabled(true);

        searchBar = (SearchView) searchView.findViewById(R.id.searchView_actionBar);
        // Not focusable, so tapping never opens the keyboard here; taps reach the overlay image
        // below, which opens SearchOptions.
        searchBar.setFocusableInTouchMode(false);
        searchBar.setFocusable(false);

        String searchString = "Search " + singleton.getIndustry();
        searchBar.setQueryHint(searchString);

        // Restores the last keyword into the bar; performResultsUpdate clears it to "" before
        // rebuilding, which leaves the bar empty.
        if(!singleton.searchKeyword.equals("")){
            searchBar.setQuery(singleton.searchKeyword, false);
        }

        // Child indices 0, 2, 1, 0 follow the platform SearchView's internal layout to reach its
        // text field; a differently structured SearchView would make these casts fail.
        LinearLayout linearLayout1 = (LinearLayout) searchBar.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);

//autocomplete text view
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(14);

        // getIdentifier returns 0 when the id does not exist, findViewById then finds nothing,
        // hence the null check.
        int searchPlateId = searchBar.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        //Getting the search plate which is inside SearchView control
        View searchPlateView = (View) searchBar.findViewById(searchPlateId);
        if (searchPlateView != null)
        {
            //Setting the background color transparent
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView searchBarClickView = (ImageView) searchView.findViewById(R.id.imageView_actionBar_searchBar_clickView);
        ImageView searchBarHideX = (ImageView) searchView.findViewById(R.id.imageView_actionBar_hideX);
        searchBarHideX.setVisibility(View.VISIBLE);

        searchBarClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page index goes to SearchOptions as "fragment"; request code 1
                // brings the result back to onActivityResult.
                int returnFragment = mViewPager.getCurrentItem();

                mixpanel.track(singleton.currentTabView + "_SearchBar_Pressed", null);

                Intent i = new Intent(MainActivity.this, SearchOptions.class);
                // passing the current tab index to SearchOptions Activity
                Bundle b = new Bundle();
                b.putInt("fragment", returnFragment);
                i.putExtras(b);

                startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Needs createSearchBar to have run once, since it uses the searchBar field.
     */
    public void setSearchBarQueryHint(){
        searchBar.setQueryHint("Search " + singleton.getIndustry());
    }

    public void showActionSearchBar(Boolean isShowing){
        if(isShowing) {
            searchView.setVisibility(View.VISIBLE);
        }else {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Removing before posting leaves exactly one pending refresh. Clearing handlerNeedsUpdate
     * stops onResume from refreshing a second time.
     */
    public void restartTimer(){
        handler.removeCallbacks(backgroundRunnables);
        handler.postDelayed(backgroundRunnables, handlerTimer);
        runHandler = true;
        handlerNeedsUpdate = false;
    }

    /**
     * The adapter is built on the first call, and again over each later call's array, so the
     * categories the server sends later are the ones shown.
     */
    public void createSlideOutList(JSONArray jsonData) {
        System.out.println("Main Activity - createslide...");
        // Creating the adapter on first load, refreshing it afterwards
        if (firstTimeSlideOutLoad) {
            adapter = new NavDrawerListAdapter(getApplicationContext(), jsonData);
            mDrawerList.setAdapter(adapter);
            firstTimeSlideOutLoad = false;
        } else {
            adapter = new NavDrawerListAdapter(getApplicationContext(), jsonData);
            mDrawerList.setAdapter(adapter);
        }
        slideOutIndustrySelected = singleton.slideOutSelectionPosition;
    }

    /**
     * Fetches the category sections from categoriesURL, caches them, then rebuilds the drawer
     * list.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private ProgressBar loadingProgress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows from task start until onPostExecute, whatever the result.
            loadingProgress = (ProgressBar) findViewById(R.id.progressBar_mainActivity_loading);
            loadingProgress.setVisibility(View.VISIBLE);
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(getApplicationContext());

            // Also stored in the jsonData field, written from this worker thread.
            jsonData = jParser.getJSONFromUrl(categoriesURL);

            return jsonData;
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            loadingProgress.setVisibility(View.GONE);
            try {
                // When errorCheck reports an error, the method returns before the list is rebuilt.
                if(singleton.errorCheck(MainActivity.this, json)){
                    return;
                }else if(json != null && json.has("sections")) {
                    // The cached string and the parsed array both come from "sections", so the
                    // next offline open shows this same list.
                    categoriesString = json.getString("sections");
                    editor.putString("defaultCategories", categoriesString);
                    editor.commit();
                    categoriesData = json.getJSONArray("sections");
                    System.out.println("Main Activity - categories has: " + categoriesData);
                }else {
                    System.out.println("Main Activity - JsonParse, no internet");
                    singleton.errorDialog(MainActivity.this, 0, null);
                }
            } catch (JSONException e) {
                System.out.println("Main Activity - Error loading Main Activity - (Parsing Main Activity)");
                e.printStackTrace();
            }
            // Runs after success, a missing "sections" key or a parse error; in the last two cases
            // the previously loaded categoriesData is used.
            createSlideOutList(categoriesData);
        }
    }
}
