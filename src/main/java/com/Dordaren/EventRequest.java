/*
 * Collects a guest's contact details for a chosen time slot at a host and sends them to the server
 * as one GET request. onCreate fills the form from the launching intent's extras and from the user
 * info held by Singleton, and onClick routes the plus, minus and register buttons.
 * checkInputFields validates the input, builds registerAppointmentURL and starts
 * AttemptRegisterAppointment. That task fetches the URL through JSONParser off the UI thread, and
 * its onPostExecute shows the server's reply in a dialog whose button, on success, returns the
 * user to MainActivity. The party size lives in partySize and is written back to Singleton only
 * when register is pressed.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//implements the click listener for the buttons
public class EventRequest extends Activity implements View.OnClickListener{		

	
	//used to access public static members and functions
		Singleton singleton;

	//will display date and time objects
	TextView selectedTimeText;
	/**
	 * selectedSummaryText is shown, and summaryText relabelled "Summary", only when the industry
	 * is "Salon"; see the end of onCreate.
	 */
	TextView selectedSummaryText;
	TextView summaryText;
	/**
	 * Holds the guest counter; onCreate hides it for the "Salon" industry.
	 */
	RelativeLayout guestLayout;
	TextView guestNumberText;
	
	private Button guestNumberMinus;
	private Button guestNumberPlus;
	private EditText userNameField;
	private EditText userEmailField;
	private EditText userPhoneField;
	private EditText userNotesField;
	private Button registerAppointmentButton;
	
	//store the selected time or date.
	String registerStartTime;
	/**
	 * registerStartDate and registerStartTime come straight from the intent extras and go into the
	 * URL as received, without passing through encodeParam.
	 */
	String registerStartDate;
	String eventSummary;
	
	//stores the selected locations ID
	String registerHostId;
	//store locations name
	String registerHostName;
	String registerHostPhone;
	String registerHostLatitude;
	String registerHostLongitude;
	/**
	 * Only displayed in selectedTimeText; the request itself uses registerStartDate and
	 * registerStartTime.
	 */
	String formattedDateAndTime;
	
	//URL to Register Appointment
	String registerAppointmentURL;
	
	//will store the total number of guests
	int partySize;
	
	//will store user date
	JSONObject userInfo;
	
	//json response
	JSONObject response;
	
	/**
	 * Records each press of the register button together with the guest size at that moment.
	 */
	MixpanelAPI mixpanel;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_request);
		
		//fetch textviews
		selectedTimeText = (TextView) findViewById(R.id.textView_registerAppointment_userDateTime);
		selectedSummaryText = (TextView) findViewById(R.id.textView_registerAppointment_userSummary);
		summaryText = (TextView) findViewById(R.id.textView_registerAppointment_summary);
		guestLayout = (RelativeLayout) findViewById(R.id.relativeLayout_registerAppointment_guestLayout);
		guestNumberText = (TextView) findViewById(R.id.textView_registerAppointment_userGuestNumber);
		
		//use to store common variables and functions
		singleton = Singleton.getInstance();
		
		mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));

		
		//set the UI Text fields to the selected Party Size
		partySize = singleton.getPartySize();
		// Seeding from Singleton shows a size chosen on an earlier screen; changes made here reach
		// Singleton only in checkInputFields.
		guestNumberText.setText(Integer.toString(partySize));
		
		//fetch any summary message from the singleton
		eventSummary = singleton.getSummary();
		
		//fetch UI buttons
		userNameField = (EditText)findViewById(R.id.editText_registerAppointment_userName);
		userEmailField = (EditText)findViewById(R.id.editText_registerAppointment_userEmail);
		userPhoneField = (EditText)findViewById(R.id.editText_registerAppointment_userPhone);
		userNotesField = (EditText)findViewById(R.id.editText_registerAppointment_userNotes);
		registerAppointmentButton = (Button) findViewById(R.id.button_registerAppointment_register);
		//fetch Guest Number UI Buttons
		guestNumberPlus = (Button) findViewById(R.id.button_registerAppointment_guestNumberPlus);
		guestNumberMinus = (Button) findViewById(R.id.button_registerAppointment_guestNumberMinus);	
		//set listeners to the buttons
		registerAppointmentButton.setOnClickListener(this);
		guestNumberPlus.setOnClickListener(this);
		guestNumberMinus.setOnClickListener(this);
		
		//fetch user info
		userInfo = singleton.getUserInfo();
		
		
		 //try to load the users personal details and set them into the appropriate fields
		try {
			
			//make sure there is info before trying to set the fields
			if((userInfo != null) && (userInfo.length() > 0)) {
				//if user is logged in, put their name in the default text field
				String userFirst = (userInfo.getString("first_name"));
				// org.json's getString throws JSONException for a missing key, so the fields fill
				// in order and stop at the first missing one; e.g. with no "phone" key, name and
				// email are already set and the catch only prints the trace.
				String userLast =(userInfo.getString("last_name"));
				String userName = userFirst + " " + userLast;
				userNameField.setText(userName);
				userEmailField.setText(userInfo.getString("email"));
				userPhoneField.setText(userInfo.getString("phone"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		//setup intent, will contain extra information like the selected date or time.
		//extract that information by getting the data from the intent.
		Intent myIntent = getIntent();
		
		// getStringExtra returns null for an extra the launching intent did not set, and string
		// concatenation then puts the text "null" into the URL for hostid, time or date.
		registerStartTime = myIntent.getStringExtra("selectedTime");
		
		registerHostName = myIntent.getStringExtra("locationName");
		registerHostId = myIntent.getStringExtra("selectedHostId");
		registerHostPhone = myIntent.getStringExtra("selectedHostPhone");
		registerHostLatitude =  myIntent.getStringExtra("selectedHostLatitude");
		registerHostLongitude =  myIntent.getStringExtra("selectedHostLongitude");
		
		registerStartDate =  myIntent.getStringExtra("startDate");
		formattedDateAndTime = myIntent.getStringExtra("formattedDateAndTime");
		
		selectedTimeText.setText(formattedDateAndTime);
		selectedSummaryText.setText(singleton.getSummary());

		// Case-sensitive match, so only exactly "Salon" shows the summary row and hides the guest
		// counter; checkInputFields lowercases the industry before comparing.
		if(singleton.getIndustry().equals("Salon")) {
			selectedSummaryText.setVisibility(View.VISIBLE);
			summaryText.setText("Summary");
			
			// INVISIBLE keeps the counter's space in the layout, unlike GONE.
			guestLayout.setVisibility(View.INVISIBLE);
		}

		getActionBar().setTitle(registerHostName);
		
	}

	@Override
	public void onClick(View v){
    	
		switch(v.getId()) { 
		case R.id.button_registerAppointment_guestNumberPlus:
			//if the number of guests is equal to or over 1, will add guest
			//will not allow a partysize of less than 1
			if(partySize>=1){
				// Plus only acts when partySize is at least 1, so a size of 0 seeded from
				// Singleton stays at 0; there is no upper limit.
				partySize++;
				//change text to the new guest number
				guestNumberText.setText(Integer.toString(partySize));
			}
			break;
		case R.id.button_registerAppointment_guestNumberMinus:
			//if the number of guests is past 1, will subtract guest
			//will not allow a partysize of less than 1
			if(partySize > 1){
				// Minus stops at 1: from 2 it goes to 1, and at 1 a press changes nothing.
				partySize--;
				//change text to the new guest number
				guestNumberText.setText(Integer.toString(partySize));
			}
			break;
		case R.id.button_registerAppointment_register:
				// All validation and sending for the register button go through checkInputFields.
				checkInputFields();
			break;

		}
	}
	
	/**
	 * Reads the trimmed fields, stores partySize in Singleton, records the press, builds
	 * registerAppointmentURL, and only then validates. Each failed check shows a toast and returns
	 * without a request; the background task starts only when every check passes and a network is
	 * available.
	 */
	public void checkInputFields(){
		//make the variables
		String userName, userEmail, userPhone, userNotes;
		
		//get the text from the userInfo fields and save as variables trimming white space
		userName = userNameField.getText().toString().trim();
		userEmail = userEmailField.getText().toString().trim();
		userPhone = userPhoneField.getText().toString().trim();
		userNotes = userNotesField.getText().toString().trim();
		
		
		//set the partysize in the singleton
		singleton.setPartySize(partySize);

		
        // The analytics event is sent on every press, before validation, so rejected attempts are
        // counted too; a JSONException here only prints a trace and does not stop the request.
        try {
			JSONObject props = new JSONObject();
			props.put("Guest Size", partySize);
	        mixpanel.track("EventRequest_Request_Pressed", props);
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
		//for events, make sure the summary string if set to the partysize
		if (!singleton.getIndustry().toLowerCase().equals("salon")) {
			// Outside the salon industry the summary is replaced by the party size: 3 guests gives
			// "Party of 3", which encodeParam sends as "Party+of+3". Salon bookings keep the
			// summary read from Singleton.
			eventSummary="Party of "+partySize;
		}
		
		
		//makes the registerAppointmentURL
		registerAppointmentURL = singleton.URL_ROOT+"/data/events.php?save_events[]=0&"
				
				//host id
				+"hostid="+registerHostId
				
				+"&event_summary="+encodeParam(eventSummary)
				//time
				+"&event_starttime="+registerStartTime
				//date
				+"&event_startdate="+registerStartDate
				//email
				+"&event_attendee="+encodeParam(userEmail)
				//username
				+"&guest_name="+encodeParam(userName)
				//phone number
				+"&guest_phone="+encodeParam(userPhone)
				//notes
				+"&guest_comments="+encodeParam(userNotes)
				//party size
				+"&party_size="+singleton.getPartySize()
				//call to create event
				+"&create=1";
		
		// The URL is built and logged before validation, so it is written out even for rejected
		// input. Its party_size comes from singleton.getPartySize(), which equals partySize only
		// because setPartySize runs earlier in this method.
		Log.d("Register Appointment info",registerAppointmentURL);
		
		//check if any of the entries are empty
		if(userName.equals("") || userEmail.equals("")|| userPhone.equals("")){
			// Name, email and phone are required after trimming, so a field of only spaces counts
			// as empty; notes are optional.
			createToast("One or more of your entries is missing!");
		} else if (userPhone.length() <= 9 || userPhone.length() >= 15) {
			// Counts characters, not digits: lengths 10 to 14 pass, so a 12-character number
			// written with spaces is accepted, while a 9-character entry gets this message.
			createToast("Phone number must be 10 digits.");

		} else {
			//makes sure we have a connection, before attempting search
			boolean connection = singleton.isNetAvailable(this.getApplication());
			
			// With no connection, errorDialog is shown with code 0, the same call onPostExecute
			// makes when the fetch fails.
			if(connection){
			//   if we have an internet connection, will register the appointment
			
			//run the async task to fetch the registerAppointment URL
			new AttemptRegisterAppointment().execute();
			
			} else {
			//    if no connection is present, will show a connection error.
				singleton.errorDialog(this, 0, null);
			
			}
		}
	}
	
	//encodes a value so it can be safely placed in a URL query
	private static String encodeParam(String value) {
		// String.valueOf turns null into the text "null" before encoding. URLEncoder writes spaces
		// as + and escapes &, = and ?, so a value cannot split the query; e.g. "A&B" becomes
		// "A%26B".
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw text; UTF-8 is a charset every Java platform must support, so
			// this branch is not expected to run.
			return String.valueOf(value);
		}
	}
	
	public void createToast(String toastMessage){
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, toastMessage, duration);
		// Every validation message appears as a short toast centred on the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onStart() {
	  super.onStart();
	  // Starting and stopping EasyTracker with the activity lets analytics measure the time this
	  // screen is visible.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * buttonTitle also selects what the button does: only the literal "I Understand" navigates to
	 * MainActivity, and any other title just dismisses. The title passed in onPostExecute must
	 * keep matching this comparison.
	 */
	public void showServerResponse(String title, String message, final String buttonTitle){
		
		//create a dialog builder to show messages
		//set the builders message
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(buttonTitle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				//if the request was sent, return to the main activity
				if(buttonTitle.equals("I Understand")){
					//set the tab to appointments to show them what the appointment looks like, then return to main
					singleton.tabToBeShown = 2;
					
					//return to main activity
					Intent returnToResults = new Intent(EventRequest.this, MainActivity.class);
					// tabToBeShown is set to 2 before MainActivity starts so it can be read there;
					// this activity is not finished, so it stays on the back stack.
					startActivity(returnToResults);
				} 
			}
		});
		
		//creates the dialog popup
		AlertDialog dialog = builder.create();
		
		//shows the dialog
		dialog.show();
		
		//manipulates the size of the text on each button
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
		
	}
	

	
    //will grab the registerAppointmentURL in the background to avoid slowing down the UI Thread
	
	class AttemptRegisterAppointment extends AsyncTask<String, String, JSONObject> {
		
		//Progress bar to let the user know something is happening in the background
		private ProgressBar loadingProgress;
		
		//runs before the async task
	    @Override
	    protected void onPreExecute() {
	        // onPreExecute runs on the UI thread before doInBackground, so the progress bar is
	        // visible before the fetch begins.
	        super.onPreExecute();
	        
	        //find the id of the UI progressbar 
	        loadingProgress = (ProgressBar) findViewById(R.id.progressBar_registerAppointment_loading);
	        //make the progressbar visible
	        loadingProgress.setVisibility(View.VISIBLE);
	}

	//the task that runs in the background
	@Override
	protected JSONObject doInBackground(String... args) {
		
		//instantiate a new JSONParser in the background. Returned json data will be received by the post execute function
		JSONParser jParser = new JSONParser(getApplicationContext());
		

	    //get the data from the JSON array
	    response = jParser.getJSONFromUrl(registerAppointmentURL);

		// The result is also kept in the activity's response field; onPostExecute receives the
		// same object as its parameter, which shadows that field.
		return response;
	}
	
	//the task that runs after the background task is completed, shows the server's response to the request
	@Override
	protected void onPostExecute(JSONObject response){
		//make the progressbar invisible
		loadingProgress.setVisibility(View.GONE);
		// A null result or one without a "code" key is treated as a connection failure and shows
		// the same errorDialog as a missing network.
		String responseCode;
		String responseMessage;
		
		//test to display the json object recieved
		System.out.println("url response is: " + response);
		
		//if the response is null the url failed
		if(response == null || (response.has("code") == false)){
			//launch dilaog to check connection
			singleton.errorDialog(EventRequest.this, 0, null);
		} else {
			
			try {
				
				
				//get the response code
				responseCode = response.getString("code");
				// If "message" is missing, getString throws and the catch only prints the trace,
				// so no dialog appears; the progress bar is already hidden.
				responseMessage = response.getString("message");
				
				//check response, 0 is success, anything else is failure
				if(responseCode.equals("0")){
					
					// Code "0" is the only success; the "I Understand" title makes this dialog's
					// button return to MainActivity, while any other code shows the server message
					// under "OK".
					showServerResponse("Request Sent!", responseMessage, "I Understand");

					
				} else {
					showServerResponse("We're Sorry..",responseMessage,"OK");
				}
		
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}


}
