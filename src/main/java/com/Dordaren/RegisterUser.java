/*
 * Registers a new account either from the form fields or from a Facebook login. checkInputFields
 * builds the target URL and the URL-encoded form body into fields. When a Facebook session has
 * opened, it switches to a request that carries the token in the URL and sends no body; otherwise
 * it checks the required fields. It then starts AttemptRegisterUser, which posts to the server off
 * the main thread. On code "0" the task stores the returned user info in the singleton and through
 * SessionManager, tracks the outcome and restarts the app at Login with a cleared task. Touching
 * any non-text view hides the keyboard, and UiLifecycleHelper receives the activity's lifecycle
 * and result calls so a Facebook login can report back.
 */
package com.Dordaren;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordaren.utilities.FontEditText;
import com.Dordaren.utilities.SessionManager;
import com.Dordaren.utilities.TypefaceManager;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterUser extends Activity implements View.OnClickListener {
	
	Singleton singleton;
	
	private Button registerUserButton;
	
	private EditText userFirstField;
	private EditText userLastField;
	private EditText userEmailField;
	private EditText userEmail2Field;
	private EditText userPasswordField;
	private EditText userPassword2Field;
	private EditText userPhoneField;
	
	TextView termsOfUse;
	TextView privacyPolicy;
	
	/**
	 * Set to "terms" or "privacy" and passed to TermsOfUseAndPrivacyPolicy under the key
	 * "webPage".
	 */
	String pageToView;
	
	RelativeLayout mainLayout;
	
	String loginType; // for Mixpanel tracking
	
	MixpanelAPI mixpanel; // for tracking number of sign-ins through Mixpanel
	
	/**
	 * Both are set by checkInputFields and read by the background task; registerUserForm is null
	 * for a Facebook request.
	 */
	String registerUserURL, registerUserForm;
	JSONObject jsonData;
	JSONObject registerInfo;
	String facebookAccessToken;
	/**
	 * Set true when a Facebook session opens and false when it closes. While true,
	 * checkInputFields sends the Facebook request and skips the field checks.
	 */
	boolean isLoggingInFacebook = false;
	/**
	 * Shared by both link handlers; each one overwrites "webPage" before attaching the bundle to
	 * its intent.
	 */
	Bundle b = new Bundle();
	
	private UiLifecycleHelper uiHelper;
	
	// Class for storing session data
	SessionManager session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TypefaceManager.initialize(getApplicationContext(), R.xml.fonts);
		
		setContentView(R.layout.register_user);
		
		getWindow().setBackgroundDrawableResource(R.drawable.background_registration);
		
		mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout_registerUser_main);
		userFirstField = (EditText) findViewById(R.id.editText_registerUser_first);
		userLastField = (EditText) findViewById(R.id.editText_registerUser_last);
		userEmailField = (EditText) findViewById(R.id.editText_registerUser_email);
		userEmail2Field = (EditText) findViewById(R.id.editText_registerUser_email2);
		userPasswordField = (EditText) findViewById(R.id.editText_registerUser_password);
		userPassword2Field = (EditText) findViewById(R.id.editText_registerUser_password2);
		userPhoneField = (EditText) findViewById(R.id.editText_registerUser_phone);
		
		termsOfUse = (TextView) findViewById(R.id.textView_registerUser_termsOfUse);
		privacyPolicy = (TextView) findViewById(R.id.textView_registerUser_privacyPolicy);
		
		registerUserButton = (Button) findViewById(R.id.button_register_registerUser);
		// The activity itself is the click listener, and onClick routes by view id.
		registerUserButton.setOnClickListener(this);
		
		singleton = singleton.getInstance();
		
		// Initialize MixpanelAPI object to the project token from the Mixpanel site
		mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));
		// Track the register screen view
		mixpanel.track("Register_Screen", null);
		
		// Get SessionManager class for handling user data
		session = new SessionManager(getApplicationContext());
		
		// Open TermsOfUseAndPrivacyPolicy activity to show terms of use
		termsOfUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageToView = "terms"; // display terms of use
				Intent i = new Intent(RegisterUser.this, TermsOfUseAndPrivacyPolicy.class);
				b.putString("webPage", pageToView);
				// tells TermsOfUseAndPrivacy activity what page to display
				i.putExtras(b); 
				startActivity(i);
			}			
		});
		
		// Open TermsOfUseAndPrivacyPolicy activity to show privacy policy
				privacyPolicy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageToView = "privacy"; // display privacy policy
						Intent i = new Intent(RegisterUser.this, TermsOfUseAndPrivacyPolicy.class);
						b.putString("webPage", pageToView); 
						// tells TermsOfUseAndPrivacy activity what page to display
						i.putExtras(b);
						startActivity(i);
					}			
				});
		
		// Set up touch listeners for all non-text views to hide keyboard
		setupUI(findViewById(R.id.relativeLayout_registerUser_main));
		
		// The status callback is an instance field initialised before onCreate runs, so it is
		// non-null here.
		uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_register_registerUser:
				checkInputFields();
				break;
			default:
				break;
		}
	}
	
	// URL-encodes a form parameter value
	private String encodeParam(String value) {
		// If UTF-8 is reported unsupported, the raw value is returned. Example: "a&b" becomes
		// "a%26b", so an ampersand typed into a field cannot start a new form parameter.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	public void checkInputFields() {
					
		String userFirst = userFirstField.getText().toString().trim();
		String userLast = userLastField.getText().toString().trim();
		String userEmail = userEmailField.getText().toString().trim();
		String userEmail2 = userEmail2Field.getText().toString().trim();
		String userPassword = userPasswordField.getText().toString().trim();
		String userPassword2 = userPassword2Field.getText().toString().trim();
		String userPhone = userPhoneField.getText().toString().trim();

		// Defaults for a form sign-up, overwritten below when a Facebook session is open.
		loginType = "Register_RegisterAccount_Pressed";
		registerUserURL = singleton.URL_ROOT + "/data/signin.php";
		// Each value is encoded separately and joined as key=value pairs with "&"; an empty phone
		// is still sent as "register_phone=".
		registerUserForm = "register_firstname=" + encodeParam(userFirst) + "&register_lastname=" 
				+ encodeParam(userLast) + "&register_email=" + encodeParam(userEmail) + "&register_email2=" + encodeParam(userEmail2) + "&register_password=" 
				+ encodeParam(userPassword) + "&register_password2=" + encodeParam(userPassword2) + "&register_phone=" + encodeParam(userPhone);
		
		// If we're signing in with Facebook, modify the login URL
		if (isLoggingInFacebook) {
			loginType = "Register_FacebookSignIn_Pressed";
			// For Facebook, the token goes in the query string with an empty device_token and the
			// body is null, so no typed field values are sent.
			registerUserURL = singleton.URL_ROOT + "/data/signin.php?fbAccessToken=" + 
					facebookAccessToken + "&device_token=";
			registerUserForm = null;
		}
		
		// The six fields other than phone are required for a form sign-up. A Facebook request
		// skips this check even when every field is empty.
		if ((userFirst.equals("") || userLast.equals("") || userEmail.equals("") || userEmail2.equals("") ||
				userPassword.equals("") || userPassword2.equals("")) && !isLoggingInFacebook) {
			createToast("One or more of your entries is missing!");
		} else {
			// A new task is created for each attempt because an AsyncTask can run only once.
			new AttemptRegisterUser().execute(); // submit the entries in the background
		}
	}
	
	public void hideSoftKeyboard(Activity activity) {
	    // Hides the keyboard only if some view has focus, then clears that focus so no text field
	    // keeps the cursor.
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    View currentFocus = activity.getCurrentFocus();
	    if (currentFocus != null) {
	    	inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	    }
	    
	    if (getCurrentFocus() != null) {
	    	getCurrentFocus().clearFocus();
	    }
	}
	
	public void setupUI(View view) {

	    // Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof FontEditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    hideSoftKeyboard(RegisterUser.this);
	                }
	                return false;
	            }
	        });
	    }

	    // If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	public void createToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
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
	
	// Attempt to get the Facebook user's auth token
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
		
	/**
	 * A newly opened session stores its token and submits the Facebook registration straight away
	 * through checkInputFields. A closed session switches the screen back to form sign-up.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			
        	facebookAccessToken = session.getAccessToken();
        	isLoggingInFacebook = true;
        	
        	checkInputFields();
        } else if (state.isClosed()) {
        	isLoggingInFacebook = false;
        	System.out.println("Logged out");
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
	    // Forwarding the result lets the Facebook login flow finish and report its state through
	    // the callback.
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
	
	// Attempt to register the user
	class AttemptRegisterUser extends AsyncTask<String, String, JSONObject> {

		private ProgressBar loadingProgress;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Shown on the main thread before the request starts and hidden in onPostExecute
			// whatever the outcome.
			loadingProgress = (ProgressBar) findViewById(R.id.progressBar_registerUser_loading);
			loadingProgress.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
						
			JSONParser jParser = new JSONParser(getApplicationContext()); // pass in application context
			// Get the JSON from the registration URL
			jsonData = jParser.getJSONFromUrl(registerUserURL, registerUserForm);
						
			return jsonData;
		}
	
		@Override
		protected void onPostExecute(JSONObject json) {
			
			loadingProgress.setVisibility(View.GONE);
			
			try {
					
				// Only a reply that has a "result" object is handled. That object must hold "code"
				// and "message"; if either is missing, a JSONException is thrown and only logged,
				// so nothing is shown.
				if (json != null && json.has("result")) {
					
					registerInfo = json.getJSONObject("result");
						
					String responseCode = registerInfo.getString("code");
					String responseMessage = registerInfo.getString("message");
					
					// Code "0" means success: the user info is kept in memory and persisted, and
					// the event is tracked under loginType with Register set to "Successful".
					if (responseCode.equals("0")) {
						singleton.setUserInfo(registerInfo);
						// Store the user's info in SharedPreferences
						session.saveUserLoginInfo("userInfo", registerInfo);
						
						JSONObject props = new JSONObject();
				        props.put("Register", "Successful");
						// Track the registration event in Mixpanel
				    	mixpanel.track(loginType, props);
						
						Intent i = new Intent(RegisterUser.this, Login.class);
						// NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back
						// from Login cannot return to this form.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish(); // close this activity
					} else {
						// A failure is tracked under the same loginType with Register set to
						// "Failed", and the server message is shown while the form keeps its
						// entries for another try.
						JSONObject props = new JSONObject();
						props.put("Register", "Failed");
						mixpanel.track(loginType, props);
						createToast(responseMessage);
					}
				
				} else { 
	        		// Reached when there is no reply or the reply has no "result" object.
	        		singleton.errorDialog(RegisterUser.this, 0, null);
	        	}
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	}
}
