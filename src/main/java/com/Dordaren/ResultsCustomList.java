/*
 * Adapts a set of parallel per-location lists into rows of a results list, and handles the actions
 * started from each row: opening location details, saving or removing a favorite, rating or
 * editing the wait time, and reporting a listing problem. Every per-row value is read by the row
 * position from each list, so all lists must stay aligned with the JSON array held by the
 * Singleton. User choices go into shared fields (URLs, answers, favorite values), and an AsyncTask
 * then reads the matching field off the UI thread. Each task's result updates the Singleton data
 * or the fragment, closes the dialog that started it, and shows a toast.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordaren.utilities.GPSTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one list per row attribute, all indexed by the same position; every list must have at
 * least as many entries as locationName, or getView throws for the missing index.
 */
public class ResultsCustomList extends ArrayAdapter<String>{
	/**
	 * Given to the ArrayAdapter superclass, so its size sets how many rows are shown.
	 */
	ArrayList<String> locationName = new ArrayList<String>();
	ArrayList<String> locationAddress = new ArrayList<String>();
	ArrayList<String> locationImage = new ArrayList<String>();
	ArrayList<String> locationDistance = new ArrayList<String>();
	ArrayList<String> locationWaitTime = new ArrayList<String>();
	ArrayList<String> locationId = new ArrayList<String>();
	ArrayList<Integer> locationWaitQuality = new ArrayList<Integer>();
	ArrayList<String> locationPrice = new ArrayList<String>();
	ArrayList<Integer> locationIsHost = new ArrayList<Integer>();
	/**
	 * An empty string means the location is not a favorite; otherwise the first seven characters
	 * are digits, one per day from Sunday to Saturday.
	 */
	ArrayList<String> locationFavoriteValues = new ArrayList<String>();
	ArrayList<String> locationCallAhead = new ArrayList<String>();
	ArrayList<String> locationSummary = new ArrayList<String>();
	/**
	 * Holds an image URL for the star rating graphic; an empty string hides the graphic.
	 */
	ArrayList<String> locationRating = new ArrayList<String>();
	/**
	 * Passed unchanged as the minutes parameter of the wait-time request.
	 */
	ArrayList<String> locationMinutes = new ArrayList<String>();
	/**
	 * Filled by createWaitTimesArray and then read by the editor dialog's NumberPicker, so it is
	 * rebuilt on every editor open.
	 */
	ArrayList<String> waitTimesArray = new ArrayList<String>();
	private final Activity context;
	RelativeLayout mainLayout;
	View rowView;
	/**
	 * Kept as fields so the AsyncTask callbacks can dismiss whichever dialog started the request.
	 */
	Dialog favoriteDialog, waitTimeEditorDialog, factualDialog, waitTimesDialog;
	AlertDialog waitTimeDialog;
	SeekBar fridaySeekBar, saturdaySeekBar, mondaySeekBar, wednesdaySeekBar, thursdaySeekBar, tuesdaySeekBar, sundaySeekBar;
	ResultsTab resultsTab;
	ResultsTab fragment;
	/**
	 * Indexed by a wait-time response value plus one: -1 gives "Less", 0 gives "Perfect", 1 gives
	 * "More".
	 */
	String[] waitTimesSelected = new String[] {"Less", "Perfect", "More"};
	GPSTracker gps;
	/**
	 * factualId is set on long press and factualAnswer by the problem dialog; makeFactualURL joins
	 * them into factualURL for SubmitFactualURL.
	 */
	String factualURL, factualId, factualAnswer, favoriteAction = "";
	/**
	 * Favorite day values as a digit string; loaded from the row when the favorite dialog opens
	 * and rebuilt from the seek bars on save.
	 */
	String timeOfDayValues = "";
	Boolean hostIsFavorite = false;
	String saveFavorite = "save", deleteFavorite = "delete";
	JSONObject passingHostInfo, jsonFavoriteData, jsonWaitTimeData, jsonFactualData;
	MixpanelAPI mixpanel;
	String response, favoriteURL, waitTimeURL;
	JSONArray jsonData;
	ArrayList<Integer> favoritesTimeOfDayArray = new ArrayList<Integer>();
	/**
	 * Filled by checkWaitTimeGPS before each wait-time dialog; when no location is available they
	 * keep their previous values, 0.0 at first.
	 */
	double latitude, longitude;
	/**
	 * Seek bars in Sunday-to-Saturday order, so index i matches the i-th digit of timeOfDayValues.
	 */
	ArrayList<SeekBar> seekBarArray = new ArrayList<SeekBar>();
	String detailsHostName = "test name!";
	/**
	 * Row whose wait time is being rated, used by SubmitWaitTime to tell the fragment which row to
	 * refresh.
	 */
	int selectedWaitTimePosition;
	
	//CAB
	ActionMode actionModeTemp;
	/**
	 * Rebuilt by longPress for the pressed row before the action mode starts.
	 */
	ActionMode.Callback mActionModeCallback;
	Singleton singleton;
	/**
	 * Holds the running action mode and is cleared when the mode is destroyed.
	 */
	protected Object mActionMode;
	
	/**
	 * Stores the caller's lists by reference rather than copying them, so later changes the caller
	 * makes to them show up in the rows.
	 */
	public ResultsCustomList(Activity context, ArrayList<String> locationName, ArrayList<String> locationAddress, ArrayList<String> locationImage, 
				ArrayList<String> locationDistance, ArrayList<String> locationWaitTime, ArrayList<String> locationId, ArrayList<Integer> locationWaitQuality, 
				ArrayList<String> locationPrice, ArrayList<Integer> locationIsHost, ArrayList<String> locationFavoriteValues, ArrayList<String> locationCallAhead,
				ArrayList<String> locationSummary, ArrayList<String> locationRating, ArrayList<String> locationMinutes, ResultsTab fragment) {
		super(context, R.layout.results_list, locationName);
		this.context = context;
		this.locationName = locationName;
		this.locationAddress = locationAddress;
		this.locationImage = locationImage;
		this.locationDistance = locationDistance;
		this.locationWaitTime = locationWaitTime;
		this.locationId = locationId;
		this.locationWaitQuality = locationWaitQuality;
		this.locationPrice = locationPrice;
		this.locationIsHost =  locationIsHost;
		this.locationFavoriteValues = locationFavoriteValues;
		this.locationCallAhead = locationCallAhead;
		this.locationSummary = locationSummary;
		this.locationRating = locationRating;
		this.locationMinutes = locationMinutes;
		this.fragment = fragment;
		Singleton singleton = this.singleton;
		
		// Shared app state: the full JSON result array, user id, industry, roles and the server
		// root URL.
		this.singleton = Singleton.getInstance();
		// Analytics client; the token comes from string resources.
		mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
	}
	
	/**
	 * Binds one row at the given position and wires its click handlers, each of which captures
	 * this position.
	 */
	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflates a new row on every call instead of reusing the passed view, so each row starts
		// from layout defaults such as INVISIBLE icons and default text sizes.
		rowView = inflater.inflate(R.layout.results_list, null, true);
		mainLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_resultsList_top);
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textView_resultsList_locationName);
		TextView txtAddress = (TextView) rowView.findViewById(R.id.textView_resultsList_locationAddress);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_resultsList_locationImage);		
		TextView txtDistance = (TextView) rowView.findViewById(R.id.textView_resultsList_locationDistance);
		TextView txtWaitTime = (TextView) rowView.findViewById(R.id.textView_resultsList_locationWaitTime);
		TextView txtPrice = (TextView) rowView.findViewById(R.id.textView_resultsList_locationPrice);
		ImageView favoriteImage = (ImageView) rowView.findViewById(R.id.imageView_resultsList_favoriteIcon);
		ImageView addToList = (ImageView) rowView.findViewById(R.id.imageView_resultsList_addToList);
		addToList.setVisibility(View.INVISIBLE);
		TextView addToListMessage = (TextView) rowView.findViewById(R.id.textView_resultsList_addToListMessage);
		
		// Rounds image corners with a radius of 10; the ImageLoader singleton is configured with
		// these options on each getView call.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		    .displayer(new RoundedBitmapDisplayer(10))
		    .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
	        .defaultDisplayImageOptions(defaultOptions)
	        .build();
		
		ImageLoader.getInstance().init(config);
		
		ImageView ratingBar = (ImageView) rowView.findViewById(R.id.imageView_resultsList_starRatingBar);
		ratingBar.setVisibility(View.INVISIBLE);

		// Shows the rating image only when a URL is present; otherwise the bar stays INVISIBLE as
		// set above.
		if (!locationRating.get(position).equals("")) {
			ImageLoader.getInstance().displayImage(locationRating.get(position), ratingBar);
			ratingBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ratingBar.setVisibility(View.VISIBLE);			
		}
		
		 
		// Names and addresses longer than 30 characters get a smaller font so they fit the row.
		if (locationName.get(position).length() > 30) {
			txtTitle.setTextSize(11);
		}
		txtTitle.setText(locationName.get(position));
		
		if (locationAddress.get(position).length() > 30) {
			txtAddress.setTextSize(10);
		}
		txtAddress.setText(locationAddress.get(position));

		ImageLoader.getInstance().displayImage(locationImage.get(position), imageView, defaultOptions);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		txtDistance.setText(locationDistance.get(position));
		
		// Any positive host flag gives the row the host background selector.
		if (locationIsHost.get(position) > 0) {
			mainLayout.setBackgroundResource(R.drawable.selector_results_list_host);
		}
		
		txtPrice.setText(locationPrice.get(position));
		
		// A call-ahead value of exactly "1" shows the add-to-list icon and moves the summary text
		// to its right.
		if (locationCallAhead.get(position).equals("1")){
			addToList.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params;
			params = (RelativeLayout.LayoutParams)addToListMessage.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, R.id.imageView_resultsList_addToList);
			addToListMessage.setLayoutParams(params);
		}
		
		// A non-empty favorite value marks the row with the filled favorite icon.
		if (!locationFavoriteValues.get(position).equals("")) {
			favoriteImage.setImageResource(R.drawable.favorite_filled);
		} 
		
		String summaryMessage = "";
		if (!locationSummary.get(position).equals("")) {
			// The summary shrinks to size 7 only when it is longer than 30 characters and also
			// shares the line with the add-to-list icon.
			if (locationSummary.get(position).length() > 30 && addToList.getVisibility() == View.VISIBLE) {
				addToListMessage.setTextSize(7);
			}
			summaryMessage = locationSummary.get(position);
		} 

		addToListMessage.setText(summaryMessage);
		
		// Lowercased only for matching; the original text is what gets displayed.
		String locationWaitTimeString = locationWaitTime.get(position).toLowerCase();
		
		// "closed" in any case is shown gray and non-bold at size 18; text holding any of the
		// status keywords (such as "wait", "line" or "!") drops to size 14, and plain times keep
		// the layout style.
		if (locationWaitTimeString.equals("closed")) {
			txtWaitTime.setTextSize(18);
			txtWaitTime.setTypeface(null, Typeface.NORMAL);
			txtWaitTime.setTextColor(Color.GRAY);
		} else if (locationWaitTimeString.contains("!") || locationWaitTimeString.contains("line") || locationWaitTimeString.contains("walk") || locationWaitTimeString.contains("wait") 
				 || locationWaitTimeString.contains("seat") || locationWaitTimeString.contains("avail") ||  locationWaitTimeString.contains("under")) {
			txtWaitTime.setTextSize(14);
		}
		txtWaitTime.setText(locationWaitTime.get(position));
		
		// Opens LocationDetails with the row's full JSON object passed as a string extra.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("ResultsCustomList - list item " + position + " pressed...");
				Intent i = new Intent(context, LocationDetails.class);
				
				// Relies on the Singleton's JSON array having the same order as the adapter lists,
				// since the same position indexes both.
				JSONArray tempJsonDataArray = singleton.getJsonData();
				
			    try {
			    	JSONObject props = new JSONObject();
			    	props.put(singleton.getIndustry(), locationName.get(position));
			    	props.put("Location Industry", singleton.getIndustry());
			    	props.put("Location Index", position);
			    	mixpanel.track("List_Location_Pressed", props); 
			    	
					// If this lookup throws, the activity still starts, just without the
					// locationData extra.
					passingHostInfo = tempJsonDataArray.getJSONObject(position);

					Bundle b = new Bundle();
					b.putString("locationData", passingHostInfo.toString());
					i.putExtras(b);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    
				context.startActivity(i);
			}
		});
		
		// Only super admins and editors get the long-press menu for reporting a listing problem.
		if (singleton.SUPER_ADMIN || singleton.EDITOR_ROLE) {
			mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					factualId = locationId.get(position);
					longPress(position);
					// longPress must run first so mActionModeCallback is built for this row before
					// the action mode starts.
					mActionMode = context.startActionMode(mActionModeCallback);
					return true;
				}
			});
		}

		// Logs the tap to analytics, then opens the favorite dialog for this row.
		favoriteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			System.out.println("ResultsCustomList - favorite icon at " + position + " pressed...");
			String hostId = locationId.get(position);
			
		    try {
		    	JSONObject props = new JSONObject();
		    	props.put(singleton.getIndustry(), locationName.get(position));
		    	props.put("Favorite Index", position);
		    	mixpanel.track("List_AddFavorites_Pressed", props); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			createFavoriteDialog(position,hostId);
			}
		});
		
		// One listener serves all four wait-time buttons and tells them apart by view id.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View view) {
				// Saved so SubmitWaitTime can refresh this row after the server replies.
				selectedWaitTimePosition = position;
				String waitTimeString = locationWaitTime.get(position);
				String hostId = locationId.get(position);
				String minutes = locationMinutes.get(position);
				
				// Refreshes latitude and longitude before any dialog can build the wait-time URL.
				checkWaitTimeGPS();
				
				switch (view.getId())
				{
					// The clock button opens the editor only for the editor role; for others it
					// does nothing beyond the location check.
					case(R.id.relativeLayout_searchOptions_clockWaitTime):
					  	if (singleton.EDITOR_ROLE) {
					  		createWaitTimeEditorDialog(waitTimeString, hostId, minutes);
					  	}	
					 	break;
					// The value -1, 0 or 1 becomes the response parameter and, plus one, indexes
					// waitTimesSelected.
					case(R.id.relativeLayout_searchOptions_lessWaitTime):
					  	createWaitTimeDialog("", -1, hostId, minutes, "It's Less!");
					 	break;
					case(R.id.relativeLayout_searchOptions_perfectWaitTime):
					  	createWaitTimeDialog("", 0, hostId, minutes, "It's Perfect!");
					 	break;
					case(R.id.relativeLayout_searchOptions_moreWaitTime):
				  	  	createWaitTimeDialog("", 1, hostId, minutes, "It's More!");
					 	break;
				  }
				}
		};
		
		RelativeLayout moreWaitTime = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_searchOptions_moreWaitTime);
		RelativeLayout perfectWaitTime = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_searchOptions_perfectWaitTime);
		RelativeLayout lessWaitTime = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_searchOptions_lessWaitTime);
		RelativeLayout clockWaitTime = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_searchOptions_clockWaitTime);

		moreWaitTime.setOnClickListener(listener);
		perfectWaitTime.setOnClickListener(listener);
		lessWaitTime.setOnClickListener(listener);
		clockWaitTime.setOnClickListener(listener);
		
		return rowView;
  		} 
	
	

    /**
     * Short toast centered on screen.
     */
    public void createToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
	
	/**
	 * Builds the contextual action bar callback for the given row; the caller then passes it to
	 * startActionMode.
	 */
	public void longPress(final int itemPosition) {
		System.out.println("ResultsCustomList - longPress - inside...");
		mActionModeCallback = new ActionMode.Callback() {
	//here we inflate our menu with menu's xml and return true!	 
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual_menu_edit, menu);
			mode.setTitle(locationName.get(itemPosition));
			return true;
			}
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returns false because the menu is not changed after it is created.
				actionModeTemp = mode;
				return false;
			}
			//here we respond to clicks on the context menu items
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean action = false;
			// Only the delete item is handled: it opens the problem dialog and closes the action
			// bar; any other item returns false.
			switch (item.getItemId()) {
			case R.id.item_delete:
				createFactualDialog();
				
				mode.finish();
				action = true;
				break;
			}
			return action ;
	}
	@Override
		public void onDestroyActionMode(ActionMode mode) {
			//this method is called when CAB about to close
			actionModeTemp = null;
			mActionMode =  null;
			System.out.println("ResultsCustomList - canceling long press...");
		}
	};
	}
	
	/**
	 * Offers three problem types for the long-pressed location; a choice sends the report but
	 * leaves the dialog open until SubmitFactualURL gets a good reply.
	 */
	public void createFactualDialog(){
		factualDialog = new Dialog(context);
		factualDialog.setContentView(R.layout.results_list_factual);
		factualDialog.setTitle("Edit");
		
		Button factualNonExistButton = (Button) factualDialog.findViewById(R.id.button_resultsList_factual_nonExistent);
		Button factualDuplicateButton = (Button) factualDialog.findViewById(R.id.button_resultsList_factual_duplicate);
		Button factualWrongTypeButton = (Button) factualDialog.findViewById(R.id.button_resultsList_factual_wrongType);
		Button factualCancelButton = (Button) factualDialog.findViewById(R.id.button_resultsList_factual_cancel);
		
		factualDialog.show();
		
		// Each problem button stores its answer before makeFactualURL reads factualAnswer.
		OnClickListener factualDialogListener = new OnClickListener() {
 			public void onClick(View view) {
 				switch (view.getId())
 				{
 					case(R.id.button_resultsList_factual_nonExistent):
 						factualAnswer = "nonexistent";
 						makeFactualURL();
 						break;
 					case(R.id.button_resultsList_factual_duplicate):
 						factualAnswer = "duplicate";
 						makeFactualURL();
 						break;
 					case(R.id.button_resultsList_factual_wrongType):
 						factualAnswer = "category";
 						makeFactualURL();
 						break;
 					case(R.id.button_resultsList_factual_cancel):
 						factualDialog.dismiss();
 						break;
 				}
 			}
		 };
		 
		factualNonExistButton.setOnClickListener(factualDialogListener);
		factualDuplicateButton.setOnClickListener(factualDialogListener);
		factualWrongTypeButton.setOnClickListener(factualDialogListener);
		factualCancelButton.setOnClickListener(factualDialogListener);
	}
	
	/**
	 * Joins factualId from the long press with the chosen answer and sends it in the background,
	 * or shows the Singleton's error dialog when offline.
	 */
	public void makeFactualURL(){
		System.out.println("ResultsCustomList - factual id is: " + factualId + " answer is: " + factualAnswer);
		
		factualURL = singleton.URL_ROOT + "/data/edit.php?host_id=" + factualId + "&problem=" + factualAnswer;
		System.out.println("ResultsCustomList - sending url: " + factualURL);
		
		if (singleton.isNetAvailable(context)) {
			// background / separate thread
			new SubmitFactualURL().execute();
		} else {
			singleton.errorDialog(context, 0, null);
		}
	}

 
	/**
	 * Creates a new GPSTracker per call and copies its coordinates into the shared fields.
	 */
	public void checkWaitTimeGPS() {
		gps = new GPSTracker(context);
		
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude(); // returns latitude
            longitude = gps.getLongitude(); // returns longitude
		} else {
            // can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}
	
	/**
	 * Asks the user to confirm a Less, Perfect or More rating; the button label is also sent to
	 * analytics.
	 */
	public void createWaitTimeDialog(final String waitTime, final int waitTimeValue, final String hostId, final String minutes, final String button) {
		try {
	    	JSONObject props = new JSONObject();
	    	props.put("Type", button);
	    	mixpanel.track("List_WaitTime_Pressed", props); 
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("How's the wait?");
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   try {
				   JSONObject props = new JSONObject();
				   // waitTimeValue is -1, 0 or 1, so the index lands on 0, 1 or 2.
				   props.put("WaitTime selection", waitTimesSelected[(waitTimeValue+1)]);
				   mixpanel.track("List_WaitTime_Submit_Pressed", props); 
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
			// The quick rating sends an empty wait time; only the response value carries the
			// user's choice.
			makeWaitTimeURL(waitTime, waitTimeValue, hostId, minutes);
		   }
		});
		 
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   try {
			    	JSONObject props = new JSONObject();
			    	props.put("Type", waitTimesSelected[(waitTimeValue+1)]);
			    	mixpanel.track("List_WaitTimeCancel_Pressed", props); 
			   } catch (JSONException e) {
			    	e.printStackTrace();
			   }
			    dialog.cancel();
		   }
		});
		 
		waitTimeDialog = builder.create();
		waitTimeDialog.show();
	}
	
	/**
	 * Lets an editor pick an exact wait time from a NumberPicker built from the row's current
	 * value.
	 */
	public void createWaitTimeEditorDialog(final String waitTime, final String hostId, final String minutes) {
		waitTimeEditorDialog = new Dialog(context);
		waitTimeEditorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		waitTimeEditorDialog.setContentView(R.layout.location_details_waittime_editor);
		
		try {
	    	JSONObject props = new JSONObject();
	    	props.put("Type", "Editor");
	    	mixpanel.track("List_WaitTime_Pressed", props); 
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
		
		TextView waitTimeMessage = (TextView) waitTimeEditorDialog.findViewById(R.id.textView_details_waitTime_message);
		final NumberPicker waitTimePicker = (NumberPicker) waitTimeEditorDialog.findViewById(R.id.numberPicker_details_waitTime);
		Button waitTimeCancelButton = (Button) waitTimeEditorDialog.findViewById(R.id.button_details_waitTime_cancel);
		Button waitTimeUpdateButton = (Button) waitTimeEditorDialog.findViewById(R.id.button_details_waitTime_submit);
		
		waitTimeMessage.setText("Is \"" + waitTime + "\" accurate?");
		
		// Must run before the array is copied, since the picker's labels come from waitTimesArray.
		createWaitTimesArray(waitTime);
        
		final String[] waitTimes = waitTimesArray.toArray(new String[waitTimesArray.size()]);
        
        // Starting index: 0 by default, 1 for the two parks whose list starts with "closed", and
        // the exact current value when it appears in the list.
        int waitTimeHourIndex =  0;
        waitTimePicker.setMinValue(0);
        waitTimePicker.setMaxValue(waitTimes.length - 1);
        waitTimePicker.setDisplayedValues(waitTimes);
        waitTimePicker.setWrapSelectorWheel(false);
        
        String industryStringLower = singleton.getIndustry().toLowerCase();
        
        if (industryStringLower.equals("disneyland park") || industryStringLower.equals("california adventure")) {
        	waitTimeHourIndex = 1;
        }
		
		if (waitTimesArray.contains(waitTime)) {
			waitTimeHourIndex = waitTimesArray.indexOf(waitTime);
		}
		
		waitTimePicker.setValue(waitTimeHourIndex);
		waitTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
		waitTimeCancelButton.setOnClickListener(new OnClickListener() {
 			public void onClick(View view) {
 				try {
 			    	JSONObject props = new JSONObject();
 			    	props.put("Type", "Editor");
 			    	mixpanel.track("List_WaitTimeCancel_Pressed", props); 
 			    } catch (JSONException e) {
 			    	e.printStackTrace();
 			    }
 				waitTimeEditorDialog.dismiss();
 			}
		});
		
		waitTimeUpdateButton.setOnClickListener(new OnClickListener() {
 			public void onClick(View view) {
 				try {
 			    	JSONObject props = new JSONObject();
 			    	props.put("WaitTime selection", "Perfect");
 			    	mixpanel.track("List_WaitTime_Submit_Pressed", props); 
 			    } catch (JSONException e) {
 			    	e.printStackTrace();
 			    }
 				
 				// Sends the picked label as the wait time with a response of 0.
 				makeWaitTimeURL(waitTimes[waitTimePicker.getValue()], 0, hostId, minutes);
 			}
		});

		waitTimeEditorDialog.show();
	}
	
	/**
	 * Builds the wait-time report as a GET query from the user id, the given values and the last
	 * stored coordinates, then sends it or reports being offline.
	 */
	public void makeWaitTimeURL(String currentWaitTime, int waitTimeChange, String locationId, String minutes) {
		
		String userId = singleton.getUserId();
		waitTimeURL = singleton.URL_ROOT + "/data/waits.php?" +
    			"userid=" + userId + 
    			"&minutes=" + minutes +
    			"&waittime=" + (currentWaitTime) +
    			"&response=" + (waitTimeChange) +
    			"&hostid=" + locationId +
    			"&lat=" + latitude +
    			"&long=" + longitude;
		
		System.out.println("ResultsCustomList - makeWaitTimeURL, waitURL is: " + waitTimeURL);
		
		if (singleton.isNetAvailable(context)) {
			// background / separate thread
			new SubmitWaitTime().execute();
		} else {
			// When offline, whichever wait-time dialog is showing is closed before the error
			// dialog appears.
			if (waitTimeDialog != null && waitTimeDialog.isShowing()) {
				waitTimeDialog.dismiss();
			} else if (waitTimeEditorDialog != null && waitTimeEditorDialog.isShowing()) {
				waitTimeEditorDialog.dismiss();
			}
			singleton.errorDialog(context, 0, null);
		}	
	}
	
	/**
	 * Builds picker labels in five-minute steps from 0:00 up to two hours past the first digit of
	 * the current wait time.
	 */
	public void createWaitTimesArray(String waitTime) {

	    waitTimesArray.clear();
	    
	    // Only the first character counts: "1:30" gives 1 + 2 = 3. A letter such as "c" gives its
	    // Java numeric value (10 to 35), a character with no numeric value gives -1 and so a limit
	    // of 1, and an empty string throws.
	    int maxHoursNumber = Character.getNumericValue(waitTime.charAt(0)) + 2;
	    int normalMinutesNumber = 5;
	    int maxMinutesNumber = 0;
	    int maxMinutesNumberTwo = 0;
	    
	    String industryStringLower = singleton.getIndustry().toLowerCase();
	    
	    // These three industries get "closed" as the first choice, which moves every time label up
	    // by one index.
	    if (industryStringLower.equals("disneyland park") || industryStringLower.equals("california adventure") || industryStringLower.equals("six flags magic mountain")) {
        	waitTimesArray.add("closed");
        }
		 
	    // Example for "1:30": hours 0 to 2 each add twelve labels (0:00, 0:05 ... 0:55), then the
	    // last hour has only j = 0 and adds "3:00", giving 37 labels.
	    for (int i = 0; i <= maxHoursNumber; i++){
	    	if (i == maxHoursNumber) {
	    		normalMinutesNumber = maxMinutesNumber;
	    	}
			for (int j = 0; j <= normalMinutesNumber; j++){
				// maxMinutesNumberTwo stays 0, so the last hour adds only its ":j0" label.
				if (i == maxHoursNumber && j == normalMinutesNumber && maxMinutesNumberTwo == 0) {
					waitTimesArray.add(i + ":" + j + "0");
				} else {
					waitTimesArray.add(i + ":" + j + "0");
					waitTimesArray.add(i + ":" + j + "5");
				}
			}
		}
	}
	
	/**
	 * Shows seven day seek bars for a favorite; a stored value fills them and turns the dialog
	 * into an edit dialog with a remove button.
	 */
	public void createFavoriteDialog(final int position, final String hostId) {
		favoriteDialog = new Dialog(context);
		favoriteDialog.setContentView(R.layout.location_details_favorite);
		favoriteDialog.setTitle("Add Favorite");
		
		mixpanel.track("AddFavorite_Screen", null);
		TextView hostName = (TextView) favoriteDialog.findViewById(R.id.textView_details_favorites_hostName);
		hostName.setText(locationName.get(position));
		timeOfDayValues = locationFavoriteValues.get(position);
		System.out.println("ResultsCustomList - favoriteDialog, timeOfDayValues are: " + timeOfDayValues);
		
		if (hostName.getText().length() > 30) {
        	hostName.setTextSize(15);
        }
		
		Button cancelFavoriteButton = (Button) favoriteDialog.findViewById(R.id.button_details_favorite_cancel);
		Button removeFavoriteButton = (Button) favoriteDialog.findViewById(R.id.button_details_favorite_remove);
		// Hidden for new favorites; shown later only if the row already has stored values.
		removeFavoriteButton.setVisibility(View.GONE);
		
		Button saveFavoriteButton = (Button) favoriteDialog.findViewById(R.id.button_details_favorite_save);
		View dividerLine1 = (View) favoriteDialog.findViewById(R.id.view_details_favorite_dividerLine1);
		dividerLine1.setVisibility(View.GONE);
		
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case (R.id.button_details_favorite_cancel):
						favoriteDialog.dismiss();
					break;
					case (R.id.button_details_favorite_remove):
						removeFavoriteDialog(hostId, position);
					break;
					case (R.id.button_details_favorite_save):
						createFavoriteURL(saveFavorite, hostId, position);
					break;
				}
			}
		};
		
		// One listener instance serves all seven bars, so progressCount holds whichever bar moved
		// last.
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			
			int progressCount;
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Rounds to the nearest step of 30, e.g. progress 44 gives 1.47, rounded to 1, and
				// 46 gives 1.53, rounded to 2.
				float tempCount = (float)progress / 30;
				progressCount = Math.round(tempCount);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the bar snaps to that step: 44 snaps to 30 and 46 to 60.
				seekBar.setProgress(progressCount * 30);
			}
		};
		
		cancelFavoriteButton.setOnClickListener(listener);
		removeFavoriteButton.setOnClickListener(listener);
		saveFavoriteButton.setOnClickListener(listener);
		
		mondaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_monday);
		tuesdaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_tuesday);
		wednesdaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_wednesday);
		thursdaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_thursday);
		fridaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_friday);
		saturdaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_saturday);
		sundaySeekBar = (SeekBar) favoriteDialog.findViewById(R.id.seekBar_details_favorite_sunday);
		
		sundaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		mondaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		tuesdaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		wednesdaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		thursdaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		fridaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		saturdaySeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		// Sunday is index 0 here to match the first character of the stored value.
		seekBarArray = new ArrayList<SeekBar>();
		seekBarArray.add(sundaySeekBar);
		seekBarArray.add(mondaySeekBar);
		seekBarArray.add(tuesdaySeekBar);
		seekBarArray.add(wednesdaySeekBar);
		seekBarArray.add(thursdaySeekBar);
		seekBarArray.add(fridaySeekBar);
		seekBarArray.add(saturdaySeekBar);
		
		if (!timeOfDayValues.equals("")) {
			favoriteDialog.setTitle("Edit Favorite");
			dividerLine1.setVisibility(View.VISIBLE);
			removeFavoriteButton.setVisibility(View.VISIBLE);
			System.out.println("Location Details - favoriteDialog, timeOfDayValues are: " + timeOfDayValues);
			
			// Each of the first seven characters must be a digit; digit d sets its bar to d * 30.
			// A shorter value leaves every bar at the layout default.
			if (timeOfDayValues.length() >= 7) {
				for (int i = 0; i < 7; i++) {
					String charValue = Character.toString(timeOfDayValues.charAt(i));
					seekBarArray.get(i).setProgress(Integer.parseInt(charValue) * 30);
				}
			}
			
		} else {
			// A new favorite starts with Friday and Saturday at 60, which saves as 2.
			fridaySeekBar.setProgress(60);
			saturdaySeekBar.setProgress(60);
	    }
		
		favoriteDialog.show();
	}
	
	/**
	 * Builds the favorite request: "save" sends one rounded digit per bar, and any other action
	 * sends a delete flag.
	 */
	public void createFavoriteURL(String actionString, final String hostId, int position) {
		favoriteURL = singleton.URL_ROOT + "/data/favs.php?hostid=" + hostId;
		favoriteAction = actionString;
		
		// Example: bars at 0, 0, 0, 0, 0, 60 and 60 give "0000022", which is appended and also
		// kept in timeOfDayValues.
		if (actionString.equals("save")) {
			favoriteURL += "&notifications=";
			timeOfDayValues = "";
			for (SeekBar seekbar : seekBarArray) {
				float tempCount = (float)seekbar.getProgress() / 30;
				int seekBarTimeOfDay = Math.round(tempCount);
				timeOfDayValues += seekBarTimeOfDay;
			}
			favoriteURL += timeOfDayValues;
		} else {
			// Deletion sends no day values; timeOfDayValues keeps whatever it held.
			favoriteURL += "&delete=1";
		}
		
		System.out.println("Location Details - favorites URL: " + favoriteURL);
		
		if (singleton.isNetAvailable(context)) {
			// background / separate thread, shows the loading indicator until it's finished
			new SubmitFavoriteURL(position).execute();
		} else {
			singleton.errorDialog(context, 0, null);
		}
	}
	
	/**
	 * Asks for confirmation before sending the delete request for this favorite.
	 */
	public void removeFavoriteDialog(final String hostId, final int position) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	     
	    // Not cancelable, so only Yes or No closes it.
	    builder.setCancelable(false);
	    builder.setTitle("Remove Favorite");
	    builder.setMessage("Are you sure you want to remove this favorite?");
	    
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		createFavoriteURL(deleteFavorite, hostId, position);
	    	}
	    });
	     
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        }
	    }); 
	     
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Sends the favorite request and, on success, writes the new value into the row's JSON object
	 * and reloads the results.
	 */
	class SubmitFavoriteURL extends AsyncTask<String, String, JSONObject> {
		
		private ProgressBar loadingProgress;
        int hostPosition;
        // this save's own action and values, kept from a later dialog's
        String action = favoriteAction, values = timeOfDayValues;
        
        public SubmitFavoriteURL(int position) {
        	hostPosition = position;
        }
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	// The progress bar is looked up in the activity's own layout, not in this row.
        	loadingProgress = (ProgressBar) context.findViewById(R.id.progressBar_mainActivity_loading);
        	loadingProgress.setVisibility(View.VISIBLE);
        }
        
        /**
         * Reads the shared favoriteURL field when the background work runs.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(context);
            jsonFavoriteData = jParser.getJSONFromUrl(favoriteURL);
            return jsonFavoriteData;
        }

		/**
		 * Hides the loader, then reports the server's response text or a default connection
		 * message.
		 */
		protected void onPostExecute(JSONObject jsonFavoriteData) {
			loadingProgress.setVisibility(View.GONE);
			
			// Starts as "1" so a reply without a usable code counts as a failure.
			String returnCode = "1";
			String returnMessage = "We're having difficulty connecting, please try again.";
			
			try {	
				// When the Singleton's error check reports a problem, the dialog is closed and
				// nothing else happens here.
				if (singleton.errorCheck(context,jsonFavoriteData)) {
					favoriteDialog.dismiss();
				} else {
					
					if (jsonFavoriteData.has("code") && !jsonFavoriteData.getString("code").equals("")) {
						returnCode = jsonFavoriteData.getString("code");
					} 
					
					// Success needs code "0" and a non-empty response message.
					if (returnCode.equals("0") && jsonFavoriteData.has("response") && !jsonFavoriteData.getString("response").equals("")){
						
						JSONArray tempJsonDataArray = singleton.getJsonData(); 
						JSONObject tempHostData = tempJsonDataArray.getJSONObject(hostPosition);
						
					  	// A delete clears the fav value, and a save stores the digits this task
					  	// captured.
					  	if (!action.equals("save")) {
					  		tempHostData.put("fav","");
					  	} else {
					  		tempHostData.put("fav",values);
					  	}
						
					  	tempJsonDataArray.put(hostPosition,tempHostData);
					  	singleton.setJsonData(tempJsonDataArray);
					  
						// Reload the list so the row's favorite icon reflects the updated
						// Singleton data.
						fragment.reloadResults(0,null,false,true);
						favoriteDialog.dismiss();						
						
						returnMessage = jsonFavoriteData.getString("response");
						createToast(returnMessage);
						
					} else {
						if (jsonFavoriteData.has("response")) {
							returnMessage = jsonFavoriteData.getString("response");
						}
						
						createToast(returnMessage);
					}
				}
			} catch (JSONException e) {
				// Any JSON read error falls back to the current message, the default one unless a
				// response was already read.
				createToast(returnMessage);
			}	
		}
	}
	
/**
 * Sends the wait-time report and, on success, closes the open wait-time dialog and refreshes the
 * rated row.
 */
class SubmitWaitTime extends AsyncTask<String, String, JSONObject> {
		
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        
        /**
         * Reads the shared waitTimeURL built by makeWaitTimeURL.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(context);
            jsonWaitTimeData = jParser.getJSONFromUrl(waitTimeURL);
            return jsonWaitTimeData;
        }

		protected void onPostExecute(JSONObject urlResponse) {
			
			System.out.println("urlResponse is: " + urlResponse);
			
			// All follow-up steps run only when the Singleton's error check finds no problem.
			if (!singleton.errorCheck(context,urlResponse)) {
				
				// Only one wait-time dialog is expected to be open; the quick dialog is checked
				// first.
				if (waitTimeDialog != null && waitTimeDialog.isShowing()) {
					waitTimeDialog.dismiss();
				} else if (waitTimeEditorDialog != null && waitTimeEditorDialog.isShowing()) {
					waitTimeEditorDialog.dismiss();
				}
				
				String thankYou = "Awesome Feedback";
				createToast(thankYou);
			
				JSONObject updatedWaitTimeData = new JSONObject();
				
				if (urlResponse.has("hosts")){
					
					try {
						// If the first host can't be read, the empty object is passed to the
						// fragment.
						updatedWaitTimeData = urlResponse.getJSONArray("hosts").getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Refreshes only the saved row, using the host data the server returned.
					fragment.reloadResults(selectedWaitTimePosition, updatedWaitTimeData,true,false);
				}
			}
		}
	}

/**
 * Sends the listing problem report and closes the problem dialog when the reply passes the error
 * check.
 */
class SubmitFactualURL extends AsyncTask<String, String, JSONObject> {
	
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }
    
    /**
     * Uses factualURL as set by makeFactualURL.
     */
    protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser(context);
        jsonFactualData = jParser.getJSONFromUrl(factualURL);
        return jsonFactualData;
    }

	protected void onPostExecute(JSONObject urlResponse) {
		
		System.out.println("ResultsCustomList - Factual urlResponse is: " + urlResponse);
		
		// On failure the dialog stays open so another choice can be sent.
		if (!singleton.errorCheck(context,urlResponse)) {
			factualDialog.dismiss();
			
			String thankYou = "Awesome Feedback";
			createToast(thankYou);
		}
	}
	}
}
