/*
 * Sends the user's name, email and message to the server as URL query parameters and reports the
 * reply in a toast. onCreate opens an analytics session, fills name and email from Singleton's
 * user info and wires the send button; the send button and the action-bar item both call
 * makeCommentURL. That method builds commentURL, checks the fields and, when a network is
 * available, starts SubmitFeedback. The task fetches commentURL with JSONParser off the UI thread,
 * and its onPostExecute reads "code" and "response" to decide whether to close the screen.
 * commentURL and jsonCommentData are fields shared between makeCommentURL and the task.
 */
package com.Dordaren;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.localytics.android.LocalyticsAmpSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Feedback extends Activity{
	//used to access public static members and functions
	Singleton singleton;
	
	Button sendButton;
	
	EditText userNameField;
	/**
	 * userName, userEmail and userComment are overwritten with the trimmed field text on every
	 * send attempt.
	 */
	String userName;

	EditText userEmailField;
	String userEmail;
	
	EditText userCommentField;
	String userComment;
	
	JSONObject userInfo;
	
	//json object which we send to the activity
	JSONObject jsonCommentData;
	
	/**
	 * Set by makeCommentURL and read by SubmitFeedback.doInBackground, so it must be built before
	 * the task is executed.
	 */
	String commentURL;
	
	private LocalyticsAmpSession localyticsSession;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		
		//use to store common variables and functions
		singleton = Singleton.getInstance();
		
	    // Setup the Localytics Session using the application context.
	    localyticsSession = new LocalyticsAmpSession(getApplicationContext());

	    // The screen is tagged before open(); upload() then sends data saved by earlier sessions.
	    localyticsSession.tagScreen("Feedback");
	    
	    // Open the Localytics session.
	    localyticsSession.open();
	    // Upload any previously saved data.
	    localyticsSession.upload();	
	    
	    
		userNameField = (EditText) findViewById(R.id.editText_contactUs_userName);
		userEmailField = (EditText) findViewById(R.id.editText_contactUs_userEmail);
		userCommentField = (EditText) findViewById(R.id.editText_contactUs_userComment);
		sendButton = (Button) findViewById(R.id.button_contactUs_submit);
	  
		userInfo = singleton.getUserInfo();
		
		 //try to load the users personal details and set them into the appropriate fields
		try {
			
			//make sure there is info before trying to set the fields
			if((userInfo != null) && (userInfo.length() > 0)) {
				//if user is logged in, put their name in the default text field
				String userFirst = (userInfo.getString("first_name"));
				// getString throws for a missing key, so later fields stay blank; only name and
				// email are prefilled, and the comment always starts empty.
				String userLast =(userInfo.getString("last_name"));
				String userName = userFirst + " " + userLast;
				userNameField.setText(userName);
				userEmailField.setText(userInfo.getString("email"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//builds the comment URL and submits it in an asynctask so that we don't slow down the UI Thread
				
				makeCommentURL();
				
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.activity_feedback_actions, menu);
	    // Inflates the menu holding action_sendFeedback, which onOptionsItemSelected handles.
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_sendFeedback: {
            	// Takes the same path as the send button, so both entry points validate and submit
            	// identically.
            	makeCommentURL();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * The URL is built and printed before validation, so it is printed even when a field is empty;
	 * no format check is made on the email.
	 */
	public void makeCommentURL(){
		String invalidFields;
		userName = userNameField.getText().toString().trim();
		userEmail = userEmailField.getText().toString().trim();
		userComment = userCommentField.getText().toString().trim();

		
		//Make the URL
		commentURL = singleton.URL_ROOT+"/data/save_feedback.php?contact_name="+encodeParam(userName)
				+"&contact_email="+encodeParam(userEmail)
				+"&contact_message="+encodeParam(userComment);
		
		//test to see if the URL is correct
		System.out.println("URL is: " + commentURL);
		
		//check if any of the entries are empty
		if(userName.equals("") || userEmail.equals("") || userComment.equals("")){
			//creates a toast to let the user know they didn't do something right
			invalidFields = "Please fill in all fields";
			// All three fields are required after trimming; e.g. a comment of only spaces trims to
			// "" and shows this toast.
			createToast(invalidFields);
		} else {
			//makes sure we have a connection, before attempting search
			boolean connection = singleton.isNetAvailable(this.getApplication());
			
			// Only with a connection is SubmitFeedback started; otherwise errorDialog is shown
			// with code 0.
			if(connection){
			//   if we have an internet connection, will continue
			
			//run the async task to submit the feedback
			new SubmitFeedback().execute();
			
			} else {
			//    if no connection is present, will show a connection error.
				singleton.errorDialog(this, 0, null);
			
			}
		}
	}
	
	//encodes a value so it can be safely placed in a URL query
	private static String encodeParam(String value) {
		// Same encoding as in EventRequest; e.g. a message "Hi there!" is sent as "Hi+there%21".
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	public void createToast(String toastMessage){
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(Feedback.this, toastMessage, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	

	
    //will grab the url in the background to avoid slowing down the UI Thread
	
	class SubmitFeedback extends AsyncTask<String, String, JSONObject> {
		
		//Progress bar to let the user know something is happening in the background
		private ProgressBar loadingProgress;
		
		//runs before the async task
	    @Override
	    protected void onPreExecute() {
	        // Runs on the UI thread before the fetch, so the progress bar is visible while
	        // doInBackground runs.
	        super.onPreExecute();
	        
	        //find the id of the UI progressbar
	        loadingProgress = (ProgressBar) findViewById(R.id.progressBar_contactUs_loading);
	        //make the progressbar visible
	        loadingProgress.setVisibility(View.VISIBLE);
	}

	//the task that runs in the background
	@Override
	protected JSONObject doInBackground(String... args) {
		

		
		//instantiate a new JSONParser in the background. Returned json data will be received by the post execute function
		JSONParser jParser = new JSONParser(Feedback.this);
		

	    //get the data from the JSON array
	    jsonCommentData = jParser.getJSONFromUrl(commentURL);

		// The result is also kept in jsonCommentData, and onPostExecute receives it as
		// urlResponse.
		return jsonCommentData;
	}
	
	//the task that runs after the background task is completed
	@Override
	protected void onPostExecute(JSONObject urlResponse){
		//make the progressbar invisible
		loadingProgress.setVisibility(View.GONE);
		//for catching errors
		String error = "We're having difficulty connecting, please try again.";
		//test to display the json object recieved
		System.out.println("urlResponse is: " + urlResponse);

		//no response means the request failed
		if(urlResponse == null){
			// A null result means the fetch failed, so the default connection message is shown and
			// the response is not parsed.
			createToast(error);
			return;
		}

			//get the items from the activity
			try {
				
			//code will be 1 unless the urlResponse provides one
			String code = "1";
			
				// code starts as "1", so a missing or empty "code" key is handled as a failure.
				if(!urlResponse.has("code") ||  urlResponse.getString("code").equals("")){
					//if nothing is found for code, or if urlResponse is missing the code key
					//do nothing
				} else {
					code = urlResponse.getString("code");
				}
				
				//if the response is "0", message was sent succesfully
				if(code.equals("0") && urlResponse.has("response") && !urlResponse.getString("response").equals("")){
					// Success needs code "0" and a non-empty "response"; that text is shown and
					// finish() closes the screen. E.g. {"code":"0"} with no "response" falls to
					// the else branch, shows the default message, and the screen stays open.
					error = urlResponse.getString("response");
					createToast(error);
					//finishes the activity
					finish();
				} else {
					//if there is some thing set for error, we want to show it
					if(urlResponse.has("response")){
					// Any "response" value on failure replaces the default text, even an empty
					// one, which gives an empty toast.
					error = urlResponse.getString("response");
					}
					createToast(error);
				}
				


			} catch (JSONException e) {
				// The catch shows error, which still holds the default connection message unless a
				// getString call has already replaced it.
				createToast(error);
			}
		
	}
		
	
	}

}
