/*
 * Signs the user in, either with email and password or with a Facebook session, and routes an
 * already logged-in user past the form. onCreate checks the stored cookie and jumps to
 * MainActivity or IntroActivity when the check passes; otherwise the form stays up. Both sign-in
 * paths meet in checkInputFields, which builds completeURL, loginForm and loginType in fields that
 * AttemptLogin then reads in the background. A response code of 0 saves the user info and opens
 * MainActivity. Facebook's UiLifecycleHelper needs every lifecycle callback forwarded to it for
 * the session callback to fire.
 */
package com.Dordaren;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordaren.introduction.IntroActivity;
import com.Dordaren.utilities.SessionManager;
import com.Dordaren.utilities.TypefaceManager;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.kskkbys.rate.RateThisApp;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {
	
	JSONObject jsonData;
	JSONObject loginInfo;
	String completeURL, loginForm, loginType;
	String facebookAccessToken;
	/**
	 * Set by onSessionStateChange; while true, checkInputFields takes the Facebook path and skips
	 * the empty-field check.
	 */
	boolean isLoggingInFacebook = false;

	private EditText userEmailField;
	private EditText userPasswordField;
	
	private Button loginButton;
	private Button registerButton;

	SessionManager session;
	
	Singleton singleton;
	MixpanelAPI mixpanel;
	
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Every Facebook session change goes to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TypefaceManager.initialize(getApplicationContext(), R.xml.fonts);
		
		System.out.println("Login - hello world!!!");
		setContentView(R.layout.login);
		System.out.println("Login - hello world 2!!!");
		
		userEmailField = (EditText) findViewById(R.id.editText_login_email);
		userPasswordField = (EditText) findViewById(R.id.editText_login_password);
		
		loginButton = (Button) findViewById(R.id.button_login_login);
		registerButton = (Button) findViewById(R.id.button_login_register);
		
		TextView passwordReset = (TextView) findViewById(R.id.textView_login_passwordReset);
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		passwordReset.setOnClickListener(this);
		
		singleton = Singleton.getInstance();
		mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));
		mixpanel.track("Login_Screen", null);
		
		/* Start tracking business searches and filters. */
		singleton.startTrackingSearchFilters(Login.this);
		
		// A launch intent with action OPEN_TO_INBOX_TAB sets singleton.tabToBeShown to 3 before
		// any redirect below.
		if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("OPEN_TO_INBOX_TAB")) {
			singleton.tabToBeShown = 3;
		}
		
		session = new SessionManager(getApplicationContext());
		
		// Version name and package name are loaded into the singleton first; RateThisApp.onStart
		// then takes singleton.appVersionNumber.
		singleton.getApplicationVersionName(getApplicationContext());
		singleton.getApplicationPackageName(getApplicationContext());
		
		RateThisApp.onStart(this, singleton.appVersionNumber);
		
		/* Cookie check to see if App is logged in still. */
		if(singleton.cookieCheck(getApplicationContext()) && !session.getShowIntro()) {
			
			if(singleton.isNetAvailable(this.getApplication())) {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
			} else {
				singleton.errorDialog(this, 1, null);
			}
		} else if(singleton.cookieCheck(getApplicationContext())){
			if(singleton.isNetAvailable(this.getApplication())) {
				Intent i = new Intent(this, IntroActivity.class);
				startActivity(i);
				finish();
			} else {
				singleton.errorDialog(this, 1, null);
			}

		} else {
			EasyTracker.getInstance(this).activityStart(this);
		}
		
		/* For Facebook. */
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper must exist before onResume and the other lifecycle methods, which all forward
		// to it.
		uiHelper.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_login_login:
			
			checkInputFields();
			
			break;
		case R.id.button_login_register:
			
			mixpanel.track("Login_Join_Pressed", null);
			
			/* Go to the register user page. */
			Intent i = new Intent(this, RegisterUser.class);
			startActivity(i);
			
			break;
		case R.id.textView_login_passwordReset:
			
			Intent j = new Intent(this, PasswordReset.class);
			mixpanel.track("Login_ForgotPassword_Pressed", null);
			startActivity(j);
			
			break;
		}

	}
	
	public void checkInputFields() {

		// Both fields are trimmed, so input made only of spaces counts as empty.
		String userEmail = userEmailField.getText().toString().trim();
		String userPassword = userPasswordField.getText().toString().trim();
		
		String encodedEmail = userEmail;
		String encodedPassword = userPassword;
		try {
			// Values are URL-encoded for the form body; for example, a password of "a b&c" becomes
			// a+b%26c. If UTF-8 were unsupported, the raw text would be used.
			encodedEmail = URLEncoder.encode(userEmail, "UTF-8");
			encodedPassword = URLEncoder.encode(userPassword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The email path is built first and then overwritten when a Facebook session is open; that
		// path sends the access token in the query and no form body.
		loginType = "Login_SignIn_Pressed";
		completeURL = singleton.URL_ROOT + "/data/signin.php";
		loginForm = "signin_email=" + encodedEmail + "&signin_password=" + encodedPassword;
		
		if(isLoggingInFacebook) {
			
			loginType = "Login_FacebookSignIn_Pressed";
			completeURL = singleton.URL_ROOT + "/data/signin.php?fbAccessToken=" + facebookAccessToken + "&device_token=";
			loginForm = null;
		}
		
		// && binds tighter than ||, so a Facebook login proceeds even with both fields empty,
		// while the email path needs both fields filled.
		if(!userEmail.equals("") && !userPassword.equals("") || isLoggingInFacebook) {

			if(singleton.isNetAvailable(this.getApplication())) {
				new AttemptLogin().execute();
			} else {
				singleton.errorDialog(this, 0, null);
			}
			
		} else {
			createToast("Your email and/or password is missing!");
		}
	}

	/**
	 * Sends the login request built by checkInputFields and acts on the server's result object.
	 */
	class AttemptLogin extends AsyncTask<String, String, JSONObject> {

		private ProgressBar loadingProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingProgress = (ProgressBar) findViewById(R.id.progressBar_login_loading);
			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jParser = new JSONParser(getApplicationContext());

			// Reads completeURL and loginForm as last set by checkInputFields on the main thread.
			jsonData = jParser.getJSONFromUrl(completeURL, loginForm);

			return jsonData;

		}

		@Override
		protected void onPostExecute(JSONObject json) {

			// The progress bar is hidden before the response is checked, so it stops on every
			// outcome.
			loadingProgress.setVisibility(View.GONE);

			if(json != null) {
				try {
					// The response must hold a result object with code and message; a missing key
					// lands in the catch below and shows the error dialog.
					loginInfo = json.getJSONObject("result");

					String responseCode = loginInfo.getString("code");
					String responseMessage = loginInfo.getString("message");

					//responseCode is 0 if login successful.
					if (responseCode.equals("0")) {
						
						// User info goes to the singleton for this run and to SessionManager under
						// the key userInfo.
						singleton.setUserInfo(loginInfo);
						
						session.saveUserLoginInfo("userInfo", loginInfo);
						
						JSONObject props = new JSONObject();
						props.put("Login", "Successful");
						// loginType tells the two sign-in paths apart in the tracked event.
						mixpanel.track(loginType , props);
						
						Intent i = new Intent(Login.this, MainActivity.class);
						startActivity(i);
						finish();

					} else {
						
						JSONObject props = new JSONObject();
						props.put("Login", "Failed");
						mixpanel.track(loginType, props);
						
						// A failed login keeps the user on this screen and shows the server's own
						// message.
						createToast(responseMessage);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();	
					singleton.errorDialog(Login.this, 0, null);
				}

			} else {
				singleton.errorDialog(Login.this, 0, null);
			}

		}
	}
	
	public void createToast(String message) {
		
		Toast toast = Toast.makeText(Login.this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	
	/* Google analytics.. */
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with activityStart in onCreate for analytics screen tracking.
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // An opened session starts the login at once with its access token; the form fields are
	    // not needed.
	    if (state.isOpened()) {
	    	
	        System.out.println("Login - Facebook logged in");
	        
	        facebookAccessToken = session.getAccessToken();
	        isLoggingInFacebook = true;
	        checkInputFields();

	    } else if (state.isClosed()) {
	        
	    	// A closed session sends later taps of the login button back to the email path.
	    	isLoggingInFacebook = false;
	    	
	        System.out.println("Login - Logged out");
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook helper finish a login started from this screen,
		// which then fires callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
