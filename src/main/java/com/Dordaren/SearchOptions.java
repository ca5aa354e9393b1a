/*
 * Screen where the user sets a search keyword, a location, the sort order, a distance, a day and
 * time, and price and rating toggles before running a search. onCreate copies the current values
 * from the shared Singleton into temp fields, wires the views, and then runs the helper methods,
 * which seed each control from those temp fields. After that, user edits change only the temp
 * fields and the views. updateResults writes everything back to the Singleton, decides whether any
 * filter is active, records the choices for analytics through formatSearchData, and finishes with
 * result code 1; the back button finishes with result code 0 instead. The date filter is kept as
 * three strings: the day index, the 24-hour hour and the minute-picker index.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchOptions extends Activity {

	/**
	 * Shared state holder: read when the screen opens and written by updateResults.
	 */
	Singleton singleton;
	
	// Mixpanel tracker
	MixpanelAPI mixpanel;
		
	ImageView currentLocationIcon, clearCityIcon, clearKeywordIcon;
	SearchView keywordSearch, locationSearch;
	Button searchButton;
	
	Spinner distanceSpinner, sortBySpinner;
	String[] summaryTypes = {"Cut and Color", "Haircut", "Extensions", "Eyebrows", 
		"Lashes", "Waxing", "Other"};
		
	EditText keyword;
	EditText locationKeyword;
	Button summaryButton;
	Button updateResultsButton;
	Dialog summaryDialog;
	
	Dialog match_text_dialog;
	ArrayList<String> matches_text;
	ListView textList;
	
	NumberPicker summaryPicker;
	int summaryPickerIndexCounter;
	
	Button dateTimeButton;
	Dialog dateTimeDialog;
	TimePicker timePicker;
	Date datePickerIndexCounter;
	int datePickerIndexDay, datePickerIndexMonth, datePickerIndexYear;
		
	View mCustomView;
	View dividerLine1, dividerLine2, dividerLine3;
	int keywordTextCounter, cityTextCounter;
	Button selectSummaryButton, resetFilters;
	/**
	 * Tab index taken from the launching intent's "fragment" extra; updateResults hands it to the
	 * Singleton as tabToBeShown.
	 */
	int returnFragment;
	
	Date date;
	String dateString;
	NumberPicker dayPicker, startMinSpinner;
	/**
	 * Display names by day index, used by both the day picker and the date button text, so index 0
	 * is Sunday.
	 */
	String[] daysArray = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	/**
	 * Sort choices. createSpinners picks one of these three lists by industry, and each starts
	 * with "Best Match", so index 0 is the default that resetFilters and the active-filter check
	 * in updateResults rely on.
	 */
	String[] sortByArray_food = {"Best Match", "Price", "Distance", "Wait"};
	String[] sortByArray_themePark = {"Best Match", "Price", "Distance", "Wait", "Neighborhood"};
	String[] sortByArray_other = {"Best Match", "Price", "Distance", "Wait"};
	/**
	 * Distance choices; index 0, "Best Match", counts as no distance filter in updateResults.
	 */
	String[] distanceArray = {"Best Match", "0.5 miles", "1 mile", "5 miles"};
	/**
	 * Minute labels by picker index, so a stored minute index of 2 means "30"; the minute wheel
	 * offers only these four steps.
	 */
	String[] DISPLAYED_MINS = {"00", "15", "30", "45"};

	// price array buttons
	ArrayList<Button> buttonPriceArray;
	
	// rating array buttons
	ArrayList<Button> buttonRatingArray;
	
	// temp variables for tracking purposes
	String tempLatitude, tempLongitude, tempCity, tempDateString, 
		tempSearchSortBy, tempSearchDistance, tempSummary;
	/**
	 * Four price flags and five rating flags, each "0" or "1", one per toggle button in button
	 * order.
	 */
	ArrayList<String> tempSearchPriceArray, tempSearchRatingArray;
	/**
	 * Empty when the search uses the current time, otherwise [day index, hour 0-23, minute index],
	 * e.g. ["2", "14", "1"] for Tuesday 14:15.
	 */
	ArrayList<String> tempSearchDateArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_options);
		
		// grabbing App reference for all global variables
		singleton = Singleton.getInstance();
		
		// Mixpanel stats
		mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));
		// Reports to Mixpanel that the filter screen was opened.
		mixpanel.track("SearchFilters_Screen", null);
		
		// Working copies of the filter values; the controls below edit these, and updateResults
		// writes them back to the Singleton.
		tempSearchSortBy = singleton.getSearchSortBy();
		tempSearchDistance = singleton.getSearchDistance();
		tempSearchPriceArray = singleton.getSearchPriceArray();
		tempSearchRatingArray = singleton.getSearchRatingArray();
		tempSearchDateArray = singleton.getSearchDateValuesArray();
		System.out.println("SearchOptions - onCreate, singleton.getSearchDateValuesArray() has: " +
				singleton.getSearchDateValuesArray());
		
		// Hide action bar
		getActionBar().hide();
	    
	    keywordSearch = (SearchView)findViewById(R.id.searchView_searchOptions_keyword);
	    locationSearch = (SearchView)findViewById(R.id.searchView_searchOptions_location);
	    searchButton = (Button)findViewById(R.id.button_searchOptions_search);
	    resetFilters = (Button)findViewById(R.id.button_searchOptions_resetFilters);
	    
	    distanceSpinner = (Spinner)findViewById(R.id.spinner_searchOptions_distance);
	    sortBySpinner = (Spinner)findViewById(R.id.spinner_searchOptions_sortBy);
	    dateTimeButton = (Button)findViewById(R.id.button_searchOptions_dateTime);
	    
	    Intent myIntent = getIntent();
	    // Bundle.getInt returns 0 when the key is missing, but getExtras() must return a bundle,
	    // so the launching intent has to carry extras.
	    returnFragment = myIntent.getExtras().getInt("fragment");	    
	    		
		// setting temp texts, if variables have anything set in them from past searches
	    tempCity = singleton.getCity();
	    // Latitude and longitude are passed back unchanged by updateResults; no control on this
	    // screen edits them.
	    tempLatitude = singleton.getLatitude();
	    tempLongitude = singleton.getLongitude();
	    // An empty stored city means the device's location and is shown as the text "Current
	    // Location"; updateResults turns that text back into an empty string.
	    if (singleton.getCity().equals("")) {
	    	tempCity = "Current Location";
	    } else {
	    	tempCity = singleton.getCity();
	    }
	    
	    // keyword search view: restore last query and shrink its text
	    keywordSearch.setQuery(singleton.searchKeyword, false);
	    // Walks the SearchView's internal children (child 0, then 2, then 1, then 0) to reach its
	    // text field; the casts depend on that exact nesting and throw if the platform layout
	    // differs.
	    LinearLayout linearLayout1 = (LinearLayout) keywordSearch.getChildAt(0);
	    LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
	    LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
	    AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
	    autoComplete.setTextSize(14);
	    
	    // location search view: restore last city and shrink its text
	    locationSearch.setQuery(tempCity, false);
	    
	    // Same walk for the location view's text field.
	    LinearLayout linearLayout11 = (LinearLayout) locationSearch.getChildAt(0);
	    LinearLayout linearLayout21 = (LinearLayout) linearLayout11.getChildAt(2);
	    LinearLayout linearLayout31 = (LinearLayout) linearLayout21.getChildAt(1);
	    AutoCompleteTextView autoComplete1 = (AutoCompleteTextView) linearLayout31.getChildAt(0);
	    autoComplete1.setTextSize(14);
	    
	    // set listeners on UI, submitting either search view runs the search
	    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
	    	@Override
	    	public boolean onQueryTextChange(String newText) {
	    		// Typing alone triggers nothing; only a submit runs the search.
	    		return true;
	    	}
	    	
	    	@Override
	    	public boolean onQueryTextSubmit(String query) {
	    		// Submitting from the keyboard in either view applies all filters and closes the
	    		// screen, the same as the search button.
	    		updateResults();
	    		return true;
	    	}
	    };
	    keywordSearch.setOnQueryTextListener(queryTextListener);
	    locationSearch.setOnQueryTextListener(queryTextListener);
	    
	    // run search
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Search Options - onCreate, search button pressed...");
				updateResults();
			}
		});
	    
	    // setting up main start spinners
		createSpinners();
		
		// setting up date time picker
		createDateTimePicker();
		
		// reset filters
		resetFilters();
		
		// price level buttons
		priceButtons();
		
		// rating buttons
		ratingButtons();
	}
	
	
	@Override protected void onResume() {
		super.onResume();
	} 
	
	/**
	 * Leaves without calling updateResults and returns result code 0, which the caller can tell
	 * apart from an update (code 1).
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent_update = new Intent();
		setResult(0, returnIntent_update);
		finish();
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   // Google Analytics activity tracking starts here and stops in onStop, matching the
	   // activity's visible lifetime.
	   EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Commits every filter on screen to the Singleton and closes the screen. The order matters:
	 * the arrays and the sort and distance values must be stored before the active-filter check
	 * and before formatSearchData, because both read them back from the Singleton.
	 */
	public void updateResults() {
		// An empty query and the placeholder "Current Location" both store an empty city, meaning
		// a search near the device; any other text is trimmed and stored.
		if (locationSearch.getQuery().toString().equals("") || locationSearch.getQuery().toString() == null 
				|| locationSearch.getQuery().toString().equals("Current Location")) {
			tempCity = "";
		} else {
			tempCity = locationSearch.getQuery().toString().trim();
		}
		
		singleton.searchKeyword = keywordSearch.getQuery().toString().trim();
		singleton.setCity(tempCity);
		singleton.setLatitude(tempLatitude);
		singleton.setLongitude(tempLongitude);
		
		// update app price and rating array
		singleton.setSearchPriceArray(tempSearchPriceArray);
		singleton.setSearchRatingArray(tempSearchRatingArray);
		
		// The cached value array is stored as is, and a separate display array is built from it.
		// The minute index is replaced by its label, so ["2", "14", "1"] becomes ["2", "14",
		// "15"], the form createDateTimePicker reads for the button text. An empty cache stores
		// null for the display array.
		singleton.setSearchDateValuesArray(tempSearchDateArray);
		if (! tempSearchDateArray.isEmpty()) {
			String day = tempSearchDateArray.get(0);
			String hour = tempSearchDateArray.get(1);
			String minutes = DISPLAYED_MINS[Integer.valueOf(tempSearchDateArray.get(2))];
			singleton.setSearchDateArray(new ArrayList<String>(Arrays.asList(day, hour, minutes)));
		} else {
			singleton.setSearchDateArray(null);
		}
		
		keywordSearch.clearFocus();
		locationSearch.clearFocus();
	    
		// tracking for Map View latest results
		singleton.setMapTempCity(tempCity);
		singleton.setMapTempLatitude(tempLatitude);
		singleton.setMapTempLongitude(tempLongitude);
	    
    	// The selected label text is stored, not its position, so createSpinners later finds the
    	// position by matching this text.
    	singleton.setSearchSortBy(sortBySpinner.getSelectedItem().toString());
    	singleton.setSearchDistance(distanceSpinner.getSelectedItem().toString());
		
		// joined price/rating flags, used to check whether any filter is active
		String tempPrice, tempRatings;
		tempPrice = TextUtils.join("", singleton.getSearchPriceArray());
		tempRatings = TextUtils.join("", singleton.getSearchRatingArray());
		// Starts false and becomes true if any one filter differs from its default. Example: price
		// flags ["0","1","0","0"] join to "0100", which is not "0000", so filters count as active
		// even with every other control at its default.
		singleton.setIsUsingFilters(false);
		if (! singleton.getSearchSortBy().equals("Best Match") || ! singleton.getSearchDateArray().isEmpty() ||
				! singleton.getSearchDistance().equals("Best Match") ||
				! tempPrice.equals("0000") || ! tempRatings.equals("00000")) {
			singleton.setIsUsingFilters(true);
		}
		
		// record the filters used for mixpanel
		formatSearchData();
		
		// return results
		Intent returnIntent_update = new Intent();
		// Result code 1 tells the caller to refresh; tabToBeShown lets it show the tab that opened
		// this screen.
		setResult(1, returnIntent_update);
    	
		singleton.tabToBeShown = returnFragment;
		finish();
	}
	
	/**
	 * Fills the distance and sort spinners and selects the entry whose text equals the cached
	 * value. It falls back to index 0 ("Best Match") when the cached text is not in the current
	 * list, for example "Neighborhood" cached under one industry and then opened under another
	 * whose list lacks it.
	 */
	public void createSpinners() {
		// Application of the Array to the Spinner
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, distanceArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		distanceSpinner.setAdapter(spinnerArrayAdapter);
		// checks what previous settings were, for continuity
		int spinnerIndex = 0;
		System.out.println("Search Options - looking for distance: " + tempSearchDistance);
		// indexOf alone would give -1 for an unknown value, so the contains check keeps the index
		// at 0 in that case.
		if (Arrays.asList(distanceArray).contains(tempSearchDistance)) {
			List<String> wordList = Arrays.asList(distanceArray);
			spinnerIndex = wordList.indexOf(tempSearchDistance);
		} 
		System.out.println("Search Options - index for distance: " + spinnerIndex);
		distanceSpinner.setSelection(spinnerIndex);
		// The listeners only log; updateResults reads the selection when the search runs.
		distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	System.out.println("Search Options - distance item: " + 
	        			distanceSpinner.getSelectedItemPosition() + " selected");
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {}
	       });
		
		// Application of the Array to the Spinner
		ArrayAdapter<String> spinnerArrayAdapter2;
		String[] tempSortByArray = null;
		// The lower-cased industry name picks the sort list. A name containing "food" is checked
		// first. Otherwise, a name containing any of the three substrings tested next gets the
		// longer list with "Neighborhood". Any other name gets the base list.
		if (singleton.getIndustry().toLowerCase().contains("food")) {
			spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortByArray_food);
			tempSortByArray = sortByArray_food;
		} else if (singleton.getIndustry().toLowerCase().contains("disneyland") ||
				singleton.getIndustry().toLowerCase().contains("california") ||
				singleton.getIndustry().toLowerCase().contains("six")
				) {
			spinnerArrayAdapter2 = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, sortByArray_themePark);
			tempSortByArray = sortByArray_themePark;
		} else {
			spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortByArray_other);
			tempSortByArray = sortByArray_other;
		}
		spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		sortBySpinner.setAdapter(spinnerArrayAdapter2);
		// checks what previous settings were, for continuity
		int spinnerIndex2 = 0;
		System.out.println("Search Options - looking for sortBy: " + tempSearchSortBy);
		if (Arrays.asList(tempSortByArray).contains(tempSearchSortBy)) {
			List<String> wordList = Arrays.asList(tempSortByArray);
			spinnerIndex2 = wordList.indexOf(tempSearchSortBy);
		} 
		System.out.println("Search Options - index for sortBy: " + spinnerIndex2);
		sortBySpinner.setSelection(spinnerIndex2);
		sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	System.out.println("Search Options - sortBy item: " + 
	        			sortBySpinner.getSelectedItemPosition() + " selected");
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {}
	       });
	}
	
	/**
	 * Sets the date/time button text from the stored search date. On click it builds a dialog with
	 * a day wheel, a time picker whose minute wheel is cut to quarter hours, and done, reset and
	 * cancel buttons. The dialog changes only tempSearchDateArray and the button text, and
	 * updateResults stores them later.
	 */
	public void createDateTimePicker() {
		// current day of week
		SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE", Locale.getDefault());
		// The click listener captures c and strDate, so the default day and minute reflect when
		// this screen was created, not when the dialog opens.
		final Calendar c = Calendar.getInstance();
		final String strDate = sdfDate.format(c.getTime());
		
		// round current time up to the next quarter hour (the minute picker only offers 00/15/30/45)
		Date date = new Date();
		c.setTime(date); 
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	    int unroundedMinutes = c.get(Calendar.MINUTE);
	    // Adds 15 minus (minute mod 15): 10:07 becomes 10:15, 10:50 becomes 11:00, and an exact
	    // quarter such as 10:30 moves a full step to 10:45.
	    int mod = unroundedMinutes % 15;
	    c.add(Calendar.MINUTE, 15 - mod);
	    System.out.println("Search Options - dateTimePicker, hour: " + c.get(Calendar.HOUR_OF_DAY) + " minute: " + 
	    		c.get(Calendar.MINUTE) + " am/pm: " + c.get(Calendar.AM_PM));
	    
	    // Tests the cached value array but builds the text from the display array; updateResults
	    // sets the two together. Example: display array ["2","14","15"] gives "Tuesday - 2:15 PM".
	    if (singleton.getSearchDateValuesArray().isEmpty()) {
	    	// user only sees "current time", it's automatically generated/passed in when make API call
	    	dateTimeButton.setText("Current Time");
	    } else {
	    	// user sees time formatted in user-friendly way
	    	String day = daysArray[Integer.valueOf(singleton.getSearchDateArray().get(0))];
	    	int hour = Integer.valueOf(singleton.getSearchDateArray().get(1));
	    	String minutes = singleton.getSearchDateArray().get(2);
	    	String amPm = "AM";
	    	// Converts to 12-hour time: 14 becomes 2 PM, 12 becomes 0 and then shows as 12 PM, and
	    	// 0 stays AM and shows as 12 AM.
	    	if (hour >= 12) {
	    		hour = hour - 12; // 2PM = 14 --> instead becomes 2PM
	    		amPm = "PM";
	    	}
	    	String hourDisplay = Integer.toString(hour);
	    	// hour check on form "12:00 PM"
	    	if (hour == 0) {
	    		hourDisplay = "12";
	    	}
	    	dateTimeButton.setText(day + " - " + hourDisplay + ":" + minutes + " " + amPm);
	    	System.out.println("Search Options - dateButtonText: " + dateTimeButton.getText());
	    }
	    
	    dateTimeButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// A new dialog is built on each click, so the wheels always start from the values
		    	// set below rather than from the last dialog.
		    	dateTimeDialog = new Dialog(SearchOptions.this);
		    	dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dateTimeDialog.setContentView(R.layout.appointment_details_datetime_picker);
		    	dayPicker = (NumberPicker)dateTimeDialog.findViewById(R.id.numberPicker_appointmentDetails_date);
		    	timePicker = (TimePicker)dateTimeDialog.findViewById(R.id.timePicker_appointmentDetails_time);
		    	// minute increments
		    	startMinSpinner = getMinuteSpinner(timePicker);
		    	if (startMinSpinner != null) {
		            startMinSpinner.setMinValue(0);
		            // Limits the wheel to values 0-3, labelled "00", "15", "30" and "45", so its
		            // value is a minute index rather than minutes, and the done button stores that
		            // index.
		            startMinSpinner.setMaxValue(DISPLAYED_MINS.length - 1);
		            startMinSpinner.setDisplayedValues(DISPLAYED_MINS);
		            startMinSpinner.setWrapSelectorWheel(true);
		      	}
		    	
		    	// days of week
		    	dayPicker.setMinValue(0);
		    	dayPicker.setMaxValue(daysArray.length-1);
		    	dayPicker.setDisplayedValues(daysArray);
		    	dayPicker.setWrapSelectorWheel(true);
		    	// Blocking descendant focus keeps the wheels' inner input fields from taking
		    	// focus.
		    	dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		        timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		    	
		    	// get proper indexes in case past value, or current time
		    	int dayPickerIndex = 0;
		    	int minutesPickerIndex = 0;
		    	
		    	// checks what previous settings were, for continuity
		    	if (Arrays.asList(daysArray).contains(strDate)) {
		    		List<String> wordList = Arrays.asList(daysArray);
		    		dayPickerIndex = wordList.indexOf(strDate);
		    	}
		    	
		    	// Integer.toString gives "0" for a zero minute, which is not in DISPLAYED_MINS,
		    	// but the fallback index 0 is "00" anyway; 15, 30 and 45 match their labels
		    	// directly.
		    	if (Arrays.asList(DISPLAYED_MINS).contains(Integer.toString((c.get(Calendar.MINUTE))))) {
		    		List<String> wordList = Arrays.asList(DISPLAYED_MINS);
		    		minutesPickerIndex = wordList.indexOf(Integer.toString((c.get(Calendar.MINUTE))));
		    	} 
		    	
		    	System.out.println("SearchOptions - inside picker: " + tempSearchDateArray + 
		    			" calendar minute; " + Integer.toString((c.get(Calendar.MINUTE))));
		    	
		    	// check if using default command, or values was previously set
		    	if (tempSearchDateArray.isEmpty()) {
		    		// default - Current Time
		    		dayPicker.setValue(dayPickerIndex);
			    	startMinSpinner.setValue(minutesPickerIndex);
		    		System.out.println("SearchOptions - inside picker info, day: " + dayPicker.getValue() + 
		    				" minute: " + startMinSpinner.getValue());
		    	} else {
		    		// default - showing correct cached filter range, if it exists
		    		// set day
		    		dayPicker.setValue(Integer.valueOf(tempSearchDateArray.get(0)));
		    		// set time
		    		timePicker.setCurrentHour(Integer.valueOf(tempSearchDateArray.get(1)));
		    		// set minutes
		    		startMinSpinner.setValue(Integer.valueOf(tempSearchDateArray.get(2)));
		    	}
		    	
		    	Button doneButton = (Button)dateTimeDialog.findViewById(R.id.button_appointmentDetails_picker_save);
		    	Button resetButton = (Button)dateTimeDialog.findViewById(R.id.button_appointmentDetails_picker_reset);
		    	Button cancelButton = (Button)dateTimeDialog.findViewById(R.id.button_appointmentDetails_picker_cancel);
		    	doneButton.setText(getResources().getString(R.string.search_dateTime_buttonText));
		    	doneButton.setTypeface(Typeface.DEFAULT);
		    	doneButton.setTextColor(Color.BLACK);
		    	resetButton.setTextColor(Color.BLACK);
		    	cancelButton.setTextColor(Color.BLACK);
		    	
				doneButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int i = startMinSpinner.getValue()*15;
						System.out.println("Search Options - createDateTimePicker, hour is: " + 
								timePicker.getCurrentHour());
			    		
			    		// only used to cache values
			    		tempSearchDateArray = new ArrayList<String>(Arrays.asList("", "", ""));
			    		tempSearchDateArray.set(0, Integer.toString(dayPicker.getValue()));
			    		tempSearchDateArray.set(1, Integer.toString(timePicker.getCurrentHour()));
			    		tempSearchDateArray.set(2, Integer.toString(startMinSpinner.getValue()));
			    		
			    		// Subtracts 12 up front and replaces the result for morning hours: 14
			    		// shows as 2 PM, 9 as 9 AM, 12 as 0 PM and then 12 PM, and 0 as 12 AM.
			    		String hourNon24Format = Integer.toString(timePicker.getCurrentHour() - 12);
			    		String amPm = "PM";
			    		if (timePicker.getCurrentHour() < 12) {
			    			amPm = "AM";
			    			hourNon24Format = Integer.toString(timePicker.getCurrentHour());
			    		}
			    		
			        	// hour check on form "12:00 PM"
			    		if (hourNon24Format.equals("0")) {
			    			hourNon24Format = "12";
			    		}
			    		
				    	// Uses the label for the minute index, giving text such as "Tuesday -
				    	// 2:15PM".
				    	dateTimeButton.setText(daysArray[dayPicker.getValue()] + " - " + hourNon24Format + ":" 
				    		+ DISPLAYED_MINS[startMinSpinner.getValue()] + amPm);
				    	
						System.out.println("Search Options - tempSearchDateArray has: " + tempSearchDateArray);
					    	
				    	dateTimeDialog.dismiss();		    	
					}
				});
				
				resetButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			    		System.out.println("SearchOptions - datePicker, date array size: " + singleton.getSearchDateArray().size() +
			    				" and has: " + singleton.getSearchDateArray());
						
						// empty entire date array
						tempSearchDateArray = new ArrayList<String>();
						dateTimeButton.setText("Current Time");
			    		
				    	dateTimeDialog.dismiss();		    	
					}
				});
				
				// Cancel leaves tempSearchDateArray and the button text as they were.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				    	dateTimeDialog.dismiss();		    	
					}
				});
				
				dateTimeDialog.show();
	    	}
	    });
	}
	
	// reads the TimePicker's private minute spinner, null if it can't be accessed
	private NumberPicker getMinuteSpinner(TimePicker t) {
	    NumberPicker np = null;
	    try {
	        // The spinner-mode TimePicker holds its minute spinner as the view with the platform id
	        // "minute". Any failure is swallowed and returns null.
	        np = (NumberPicker) t.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
	    }
	    catch (Exception e) {}
	    return np;
	}
	
	/**
	 * Seeds the four price toggles from the cached flags and gives them one shared listener. The
	 * listener flips a button's selected state and writes "1" or "0" at the matching index, so the
	 * flag list must already hold four entries.
	 */
	public void priceButtons() {
		// UI objects
		final Button priceButton1 = (Button)findViewById(R.id.button_searchOptions_price1);
		final Button priceButton2 = (Button)findViewById(R.id.button_searchOptions_price2);
		final Button priceButton3 = (Button)findViewById(R.id.button_searchOptions_price3);
		final Button priceButton4 = (Button)findViewById(R.id.button_searchOptions_price4);
		
		// adding UI objects to ArrayList for iterator purposes
		buttonPriceArray = new ArrayList<Button>(Arrays.asList(priceButton1, 
				priceButton2, priceButton3, priceButton4));
		
		// select only the buttons whose values are cached as "1"
		for (int i = 0; i < tempSearchPriceArray.size(); i++) {
			if (tempSearchPriceArray.get(i).equals("1")) {
				buttonPriceArray.get(i).setSelected(true);
			}
		}
		
        View.OnClickListener listener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Button pb = (Button)v;

    			// The selected state decides the new value: a selected button is cleared and
    			// writes "0", and an unselected one is selected and writes "1".
    			String priceValue = "0";
    			if (pb.isSelected()) {
    				pb.setSelected(false);
    			} else {
    				pb.setSelected(true);
    				priceValue = "1";
    			} 
    			
    			// The view id picks the flag index, so the order of buttonPriceArray must match
    			// these cases for the restore loop above to agree.
    			switch (pb.getId()) {
    	    	case R.id.button_searchOptions_price1:
    	    		tempSearchPriceArray.set(0, priceValue);
    	    		break;
    	    	case R.id.button_searchOptions_price2:
    	    		tempSearchPriceArray.set(1, priceValue);
    	    		break;
    	    	case R.id.button_searchOptions_price3:
    	    		tempSearchPriceArray.set(2, priceValue);
    	    		break;
    	    	case R.id.button_searchOptions_price4:
    	    		tempSearchPriceArray.set(3, priceValue);
    	    		break;
    			}
    			
    			System.out.println("SearchOptions - price array has: " + tempSearchPriceArray);
    		}
    	};
    	
    	priceButton1.setOnClickListener(listener);
    	priceButton2.setOnClickListener(listener);
    	priceButton3.setOnClickListener(listener);
    	priceButton4.setOnClickListener(listener);
	}
	
	/**
	 * Same scheme as priceButtons, with five rating toggles and flags at indexes 0-4.
	 */
	public void ratingButtons() {
		// UI objects
		final Button ratingButton1 = (Button)findViewById(R.id.button_searchOptions_rating1);
		final Button ratingButton2 = (Button)findViewById(R.id.button_searchOptions_rating2);
		final Button ratingButton3 = (Button)findViewById(R.id.button_searchOptions_rating3);
		final Button ratingButton4 = (Button)findViewById(R.id.button_searchOptions_rating4);
		final Button ratingButton5 = (Button)findViewById(R.id.button_searchOptions_rating5);
		
		// adding UI objects to ArrayList for iterator purposes
		buttonRatingArray = new ArrayList<Button>(Arrays.asList(ratingButton1, 
				ratingButton2, ratingButton3, ratingButton4, ratingButton5));
		
		// select only the buttons whose values are cached as "1"
		for (int i = 0; i < tempSearchRatingArray.size(); i++) {
			if (tempSearchRatingArray.get(i).equals("1")) {
				buttonRatingArray.get(i).setSelected(true);
			}
		}
		
        View.OnClickListener listener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Button rb = (Button)v;

    			String ratingValue = "0";
    			if (rb.isSelected()) {
    				rb.setSelected(false);
    			} else {
    				rb.setSelected(true);
    				ratingValue = "1";
    			} 
    			
    			// Ids map to flag indexes 0-4 in the same order as buttonRatingArray.
    			switch (rb.getId()) {
    	    	case R.id.button_searchOptions_rating1:
    	    		tempSearchRatingArray.set(0, ratingValue);
    	    		break;
    	    	case R.id.button_searchOptions_rating2:
    	    		tempSearchRatingArray.set(1, ratingValue);
    	    		break;
    	    	case R.id.button_searchOptions_rating3:
    	    		tempSearchRatingArray.set(2, ratingValue);
    	    		break;
    	    	case R.id.button_searchOptions_rating4:
    	    		tempSearchRatingArray.set(3, ratingValue);
    	    		break;
    	    	case R.id.button_searchOptions_rating5:
    	    		tempSearchRatingArray.set(4, ratingValue);
    	    		break;
    			}
    			
    			System.out.println("SearchOptions - rating array has: " + tempSearchRatingArray);
    		}
    	};
    	
    	ratingButton1.setOnClickListener(listener);
    	ratingButton2.setOnClickListener(listener);
    	ratingButton3.setOnClickListener(listener);
    	ratingButton4.setOnClickListener(listener);
    	ratingButton5.setOnClickListener(listener);
	}
	
	/**
	 * Registers the reset button's listener. The listener reads buttonPriceArray and
	 * buttonRatingArray only at click time, and onCreate fills them through priceButtons and
	 * ratingButtons before the user can tap.
	 */
	public void resetFilters() {
		resetFilters.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// reset sort by, distance and date/time filters
		    	sortBySpinner.setSelection(0);
		    	distanceSpinner.setSelection(0);
		    	dateTimeButton.setText("Current Time");
		    	// Empties the date list in place, whereas the date dialog's reset swaps in a new
		    	// list; either way updateResults finds it empty.
		    	tempSearchDateArray.clear();
		    	
		    	// reset price
		    	for (Button button : buttonPriceArray) {
		    		button.setSelected(false);
		    	}
		    	// New all-"0" lists of the expected sizes, four and five, so the check in
		    	// updateResults reads "0000" and "00000" and the click listeners can still set any
		    	// index.
		    	tempSearchPriceArray = new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));
		    	
		    	// reset rating
		    	for (Button button : buttonRatingArray) {
		    		button.setSelected(false);
		    	}
		    	tempSearchRatingArray = new ArrayList<String>(Arrays.asList("0", "0", "0", "0", "0"));
		    	
		    	System.out.println("Search Options - resetFilters, price array: " + tempSearchPriceArray +
		    			" rating array: " + tempSearchRatingArray);
		    }
		});
	}
	
	/**
	 * Builds the seven values sent for analytics, hands them to the Singleton and logs the search
	 * event to Mixpanel. It must run after updateResults has stored the price and rating arrays,
	 * because it reads them back from the Singleton.
	 */
	public void formatSearchData() {
		String mixpanelKeyword, mixpanelLocation, mixpanelSortBy, mixpanelStart, mixpanelDistance;
    	// Mixpanel variables
    	String keywordString = keywordSearch.getQuery().toString().trim();
    	String sortByString = sortBySpinner.getSelectedItem().toString();
    	String distanceString = distanceSpinner.getSelectedItem().toString();
    	String lookAheadString = dateTimeButton.getText().toString();
    	
    	// Empty fields get readable placeholders: an empty keyword becomes "blank" and an empty
    	// city "Current Location"; sort, distance and start fall back to their defaults only when
    	// their text is empty.
    	if (keywordString.equals("")) {
    		mixpanelKeyword = "blank";
    	} else {
    		mixpanelKeyword = keywordString;
    	}
    	
    	if (tempCity.equals("")) {
    		mixpanelLocation = "Current Location";
    	} else {
      		mixpanelLocation = tempCity;
    	}
    	
    	if (! sortByString.equals("")) {
    		mixpanelSortBy = sortByString;
    	} else {
    		mixpanelSortBy = "Best Match";
    	}
    	
    	if (lookAheadString.equals("")) {
    		mixpanelStart = "Current Time";
    	} else {
    		mixpanelStart = lookAheadString;
    	}
    	
    	if (! distanceString.equals("")) {
    		mixpanelDistance = distanceString;
    	} else {
    		mixpanelDistance = "Best Match";
    	}
    	
    	// Flags are joined without separators, e.g. ["0","1","1","0"] becomes "0110".
    	String tempPrice = "", tempRatings = "";
		tempPrice = TextUtils.join("", singleton.getSearchPriceArray());
		tempRatings = TextUtils.join("", singleton.getSearchRatingArray());
		
    	// save search data for mixpanel tracking purposes 
    	ArrayList<String> filtersUsedArray = new ArrayList<String>();
    	filtersUsedArray.add(mixpanelKeyword);
    	filtersUsedArray.add(mixpanelLocation);
    	filtersUsedArray.add(mixpanelSortBy);
    	filtersUsedArray.add(mixpanelStart);
    	filtersUsedArray.add(mixpanelDistance);
    	filtersUsedArray.add(tempPrice);
    	filtersUsedArray.add(tempRatings);
    	
    	singleton.setSearchFiltersArray(filtersUsedArray);
    	singleton.startTrackingSearchFilters(this);
		mixpanel.track("SearchFilters_Search_Pressed", null);
	}
	
}
