/*
 * Lets a user request a password reset by email. The submit button calls checkEmailAddress, which
 * builds the request URL into a field, checks the typed address and, if it passes, starts the
 * SubmitPassword background task. That task fetches JSON from the URL off the main thread and then
 * shows a dialog whose OK or cancel closes the screen only when the server returned code "0". An
 * analytics session is opened in onCreate and closed in onDestroy, and activity start and stop are
 * reported to the tracker in onStart and onStop.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class PasswordReset extends Activity {
	
	/**
	 * Shared instance that supplies URL_ROOT and the generic error dialog shown when the server
	 * reply is missing or incomplete.
	 */
	Singleton singleton;
	Button submitButton;
	
	private EditText userEmailField;
	
	/**
	 * Set by checkEmailAddress and read by doInBackground on the worker thread, so it must be
	 * assigned before the task is executed.
	 */
	String submitUserEmailURL;
	JSONObject jsonData;
	
	private LocalyticsAmpSession localyticsSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset);
		
		singleton = singleton.getInstance();
		localyticsSession = new LocalyticsAmpSession(getApplicationContext());
		localyticsSession.tagScreen("Password Reset");

		// The session stays open until onDestroy closes it.
		localyticsSession.open(); // open the session
		localyticsSession.upload(); // upload any data
		
		userEmailField = (EditText) findViewById(R.id.editText_passwordReset_email);
		
		submitButton = (Button) findViewById(R.id.button_passwordReset_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEmailAddress();
			}
		});
		
	}
	
	public void checkEmailAddress() {
		
		// Trimming keeps leading and trailing spaces out of both the validity check and the
		// encoded query value.
		String userEmail = userEmailField.getText().toString().trim();
		
		String encodedEmail = userEmail;
		try {
			encodedEmail = URLEncoder.encode(userEmail, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		submitUserEmailURL = singleton.URL_ROOT + "/data/request_password_reset.php?email=" + encodedEmail;
		
		// Only empty text or text without "@" is rejected, so "@" on its own passes and is left to
		// the server to judge.
		if (userEmail.equals("") || !userEmail.contains("@")) {
			createToast("Please enter a valid email address.");
		} else {
			// hide keyboard
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the focused view's window before the progress bar and
			// result dialog appear.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// A new task is created on each press because an AsyncTask instance can run only once.
			new SubmitPassword().execute();
		}
		
	}
	
	public void createToast(String message) {
		Toast toast = Toast.makeText(PasswordReset.this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// Creates pop-up dialog with options
	public void createOptionsDialog(final boolean success, String message) {
		// success controls what both OK and cancel do: true finishes the activity, and false only
		// dismisses the dialog so the user can try again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (success) {
					finish();
				} else {
					dialog.dismiss();
				}
			}
		});
		
		AlertDialog dialog = builder.create();
		// Cancelling with Back or an outside tap follows the same rule as OK, so a successful
		// reset does not leave the user on this screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (success) {
					finish();
				} else {
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();  // Show the alert
	}
	
	@Override
	public void onBackPressed() {
		finish();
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
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    localyticsSession.close(); // close the session onCreate opened
	    // Uploading after close sends whatever the closed session recorded.
	    localyticsSession.upload();
	}
	
	// Submit the password reset request
	class SubmitPassword extends AsyncTask<String, String, JSONObject> {

		/**
		 * Looked up in onPreExecute, which runs on the main thread before doInBackground, and
		 * hidden again in onPostExecute.
		 */
		private ProgressBar loadingProgress;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			loadingProgress = (ProgressBar) findViewById(R.id.progressBar_passwordReset_loading);
			loadingProgress.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			
			JSONParser jParser = new JSONParser(getApplicationContext()); // pass in application context
			// Get the JSON from the password reset URL
			jsonData = jParser.getJSONFromUrl(submitUserEmailURL);
						
			// The result is also kept in jsonData; a null return leads to the generic error dialog
			// in onPostExecute.
			return jsonData;
		}
	
		@Override
		protected void onPostExecute(JSONObject json) {
			
			loadingProgress.setVisibility(View.GONE);
			
			try {
					
				// The reply must be non-null and contain "message". "code" is read too, and if it
				// is absent getString throws a JSONException that is only logged, so no dialog
				// appears.
				if (json != null && json.has("message")) {
						
					String responseCode = json.getString("code");
					String responseMessage = json.getString("message");
					
					// Code "0" lets the dialog close the screen. Any other code, such as "1",
					// shows the server message and keeps the form open.
					if (responseCode.equals("0")) {
						createOptionsDialog(true, responseMessage); 	
					} else {
						createOptionsDialog(false, responseMessage);
					}
				
				} else { 
	        		// Shown when there is no reply or the reply has no "message".
	        		singleton.errorDialog(PasswordReset.this, 0, null);
	        	}
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	}
}
