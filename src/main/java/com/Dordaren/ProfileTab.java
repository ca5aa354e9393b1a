/*
 * Shows the signed-in user's profile in a tab of MainActivity and offers sign-out. onCreateView
 * fills the name, email and phone from the user info JSON held by the singleton. It then shows
 * either the app's sign-out button or the Facebook login button with a profile picture, depending
 * on whether an active Facebook session with a non-empty token exists. Facebook session changes
 * arrive through UiLifecycleHelper, which receives the lifecycle calls forwarded by the overrides
 * below; a closed session clears the stored user data. The sign-out button runs AttemptSignOut,
 * which calls the server and clears the user info when the reply is "SUCCESS".
 */
package com.Dordaren;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordaren.utilities.SessionManager;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTab extends Fragment {
	
	/** The fragment argument representing the section number for a fragment. */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	// Button to sign-out user
	Button userSignOutButton;
	// Switch for enabling/disabling notifications
	Switch notificationsSwitch;
	// TextViews to display account information
	TextView userFirstName, userLastName, userEmail, userPhone;
	/**
	 * Assigned only when onCreateView finds an active session with a non-empty token.
	 */
	Session facebookSession;
	private LoginButton facebookLoginButton;
	private ProfilePictureView facebookProfilePic;
	/**
	 * Created in onCreateView with the status callback; onResume, onPause, onDestroy and
	 * onSaveInstanceState forward to it.
	 */
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Built from the first and last name when user info is present; otherwise it stays null.
	 */
	String userFullName;
	
	Singleton singleton;
	// Handles stored user session data
	SessionManager session;
	
	// URL for signing out
	String signOutURL;
	/**
	 * Written by the sign-out task on its worker thread and also returned to onPostExecute.
	 */
	String response;
	
	JSONObject userInfo; // For storing user data
	
	MixpanelAPI mixpanel;
	
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static ProfileTab newInstance(int sectionNumber) {
		// The section number is stored in the arguments Bundle so it survives the system
		// recreating the fragment.
		ProfileTab fragment = new ProfileTab();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
			R.layout.profile_tab, container, false);
		
		// Get the sign out button
		userSignOutButton = (Button) rootView.findViewById(R.id.button_profile_signOut);
		userFirstName = (TextView) rootView.findViewById(R.id.textView_profile_userFirstName);
		userLastName = (TextView) rootView.findViewById(R.id.textView_profile_userLastName);
		userEmail = (TextView) rootView.findViewById(R.id.textView_profile_userEmail);
		userPhone = (TextView) rootView.findViewById(R.id.textView_profile_userPhone);
		facebookLoginButton = (LoginButton) rootView.findViewById(R.id.authButton_profile);
		facebookProfilePic = (ProfilePictureView) rootView.findViewById(R.id.profilePicture_profile);
		notificationsSwitch = (Switch) rootView.findViewById(R.id.switch_profile_notifications);
				
		// The default layout is for an app account. The Facebook controls are INVISIBLE rather
		// than GONE, so they still take up their space.
		userSignOutButton.setVisibility(View.VISIBLE);
		facebookLoginButton.setVisibility(View.INVISIBLE);
		facebookProfilePic.setVisibility(View.INVISIBLE);
		
		// A Facebook session counts only if one is active and its token is non-empty. In that case
		// the visibilities are swapped and the profile picture is requested.
		if (Session.getActiveSession() != null && !Session.getActiveSession().getAccessToken().equals("")) {

			userSignOutButton.setVisibility(View.INVISIBLE);
			facebookLoginButton.setVisibility(View.VISIBLE);
			facebookProfilePic.setVisibility(View.VISIBLE);
			facebookProfilePic.setPresetSize(ProfilePictureView.SMALL);
			
			facebookSession = Session.getActiveSession();
			makeMeRequest(facebookSession);
		}
		
		// The callback field is initialised along with the instance, so it is already set when it
		// is passed here.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
		
		// Get the Singleton instance
		singleton = singleton.getInstance();
		// Initialize MixpanelAPI object to the project token from the Mixpanel site
		mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_token));
		// Get SessionManager class for handling user data
		session = new SessionManager(getActivity().getApplicationContext());
		
		// An empty object is treated like null: the view shows "Not Signed In" and leaves the
		// other fields blank.
		userInfo = singleton.getUserInfo();
		
		try {
			if (userInfo != null && userInfo.length() > 0) {										
				// getString throws if a key is missing. The catch below only logs it, so fields
				// set before the missing key keep their text and the later fields stay empty.
				userFirstName.setText(userInfo.getString("first_name"));
				userLastName.setText(userInfo.getString("last_name"));
				userEmail.setText(userInfo.getString("email"));
				userPhone.setText(userInfo.getString("phone"));
				userFullName = (userInfo.getString("first_name") + " " +  userInfo.getString("last_name"));
			} else {
				userFirstName.setText("Not Signed In");
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		userSignOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The URL is rebuilt on each press and stored in a field that the task reads on
				// its worker thread.
				signOutURL = singleton.URL_ROOT + "/data/signout.php";
				
				// Without a network connection no request is made, and the generic error dialog is
				// shown instead.
				if (singleton.isNetAvailable(getActivity())) {
					new AttemptSignOut().execute();
				} else {
					singleton.errorDialog(getActivity(), 0, null);
				}
			}
		});
		
		notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				if (isChecked) {
					// The switch is enabled/checked
					System.out.println("notifications checked");
				} else {
					// The switch is disabled
					System.out.println("notifications unchecked");
				}
			}
		});
		
		return rootView;
	}
	
	public void createToast(String message) {
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// Check if the current tab has been selected
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// The cast assumes the hosting activity is MainActivity.
		final MainActivity mainActivity = ((MainActivity) getActivity());
		
		// isVisible() is false until the fragment's view is attached, so hints delivered earlier
		// do nothing. Selecting this tab turns off the action bar's up navigation, records
		// "Profile" as the current tab, reports the screen to analytics and hides the search bar.
		// Leaving the tab shows the search bar again.
		if (isVisible()) {
			if (isVisibleToUser) {
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
				getActivity().getActionBar().setHomeButtonEnabled(false);
				singleton.currentTabView = "Profile";
				mainActivity.setupGoogleAnalytics(true, "Profile");
				mainActivity.showActionSearchBar(false);
			} else {
				mainActivity.showActionSearchBar(true);
			}
		}
	}
	
	// Handles Facebook session state changes
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// An opened session requests the profile picture again; a closed one clears the in-memory
		// user info and the stored session data.
		if (state.isOpened()) {
			System.out.println("Logged in");
			makeMeRequest(session);
        } else if (state.isClosed()) {
        	System.out.println("Logged out");
        	// The parameter named session shadows the SessionManager field, which is why the next
        	// line uses this.session.
        	singleton.setUserInfo(null);
        	this.session.logoutUser(); // user logout from Facebook, clear session data
        }
	}
	
	private void makeMeRequest(final Session session) {
	   // Make an API call to get user data and define a new callback to handle the response.
	    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
	        @Override
	        public void onCompleted(GraphUser user, Response response) {
	            // If the session is still the active one
	            if (session == Session.getActiveSession()) {
	                if (user != null) {
	                	                    
	                    String user_ID = user.getId();

	                    facebookProfilePic.setPresetSize(ProfilePictureView.SMALL);
	                    facebookProfilePic.setProfileId(user_ID);
	                }
	            }
	        }
	    });
	    // The request runs asynchronously, so the callback fires after this method has returned.
	    Request.executeBatchAsync(request);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the helper after the fragment's own handling, so the
        // Facebook session follows this fragment's lifecycle.
        uiHelper.onResume();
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
	
	// Attempt to sign out the user
	class AttemptSignOut extends AsyncTask<String, String, String> {

		private ProgressBar loadingProgress;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// The progress bar belongs to the activity's layout, not this fragment's view, so it
			// is looked up through getActivity().
			loadingProgress = (ProgressBar) getActivity().findViewById(R.id.progressBar_mainActivity_loading);
			loadingProgress.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected String doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Get the response string from the sign out URL
			response = jParser.getStringFromUrl(signOutURL).trim();
			
			return response;
		}

		@Override
		protected void onPostExecute(String urlResponse) {
			loadingProgress.setVisibility(View.GONE);
			
			// Only the exact text "SUCCESS" counts. Any other reply, such as a server error
			// message, is shown as a toast and nothing is cleared.
			if (urlResponse.equals("SUCCESS")) {
				// On success the current tab is reset to "Main Menu" before the in-memory user
				// info and the stored session data are cleared.
				singleton.currentTabView = "Main Menu";
				singleton.setUserInfo(null);
				session.logoutUser();	
			} else {
				createToast(urlResponse);
			}

		}
	}
	
}
