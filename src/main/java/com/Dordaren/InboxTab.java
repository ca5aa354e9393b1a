/*
 * Shows the user's inbox as a list fetched from URL_ROOT plus /data/messages.php, and lets a tap
 * mark a message read. refreshList starts a JSONParse task. Its onPostExecute copies each message
 * JSON object into arrayMessagesAll, and loadArrayType turns that list into four parallel string
 * lists that feed a new InboxCustomList adapter. Tapping a row whose status is not T sends
 * SubmitMessageURL with the message id, marks the local object read and rebuilds the list.
 * Refreshes come from view creation, pull-down, the empty-state button and the tab becoming
 * visible, and both tasks read their URL from fields set just before they run.
 */
package com.Dordaren;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dordaren.utilities.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class InboxTab extends Fragment {
	
	Singleton singleton;
	
	View rootView;
	
	ListView messageList;

	/**
	 * Parallel per-row lists: index i in each of these four lists and in arrayMessagesAll
	 * describes the same message, which is what lets onItemClick look up id and status by list
	 * position.
	 */
	List<String> arrayMessage = new ArrayList<String>();
	List<String> arrayMessageDate = new ArrayList<String>();
	List<String> arrayMessageId = new ArrayList<String>();
	List<String> arrayMessageStatus = new ArrayList<String>();
	/**
	 * Full JSON object for each message, in server order; loadArrayType rebuilds the four string
	 * lists from it, so local edits such as marking a message read last until the next fetch
	 * replaces it.
	 */
	List<JSONObject> arrayMessagesAll = new ArrayList<JSONObject>();
	
	TextView noMessages;
	Button noMessagesTapButton;
	
	ActionMode actionModeTemp;
	
	JSONParse jsonParse;
	SubmitMessageURL submitMessageURL;
	JSONObject jsonData, hostInfo;
	JSONArray jsonAppointmentData;
	
	JSONObject jsonMessageData;
	
	/**
	 * The URLs are kept in fields because the tasks take no arguments: refreshList sets messageURL
	 * and onItemClick sets submitURL just before starting the task that reads them.
	 */
	String messageURL, submitURL, messageId, messageStatus;
	
	SessionManager session;
	MixpanelAPI mixpanel;
	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";


	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static InboxTab newInstance(int sectionNumber) {
		// Stores the section number in the arguments bundle, which the framework keeps when it
		// recreates the fragment.
		InboxTab fragment = new InboxTab();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An empty public constructor lets the framework recreate the fragment on its own; newInstance
	 * is the way to pass arguments.
	 */
	public InboxTab() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.inbox_tab, container, false);
		
		noMessages = (TextView) rootView.findViewById(R.id.textView_messageCenter_noMessages);
		noMessagesTapButton = (Button) rootView.findViewById(R.id.button_messageCenter_noMessagesTapButton);
		
		// Called only after noMessagesTapButton is found above, since the listener is attached to
		// that field.
		noMessagesTapButton();
		
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullDown_messageCenter_layout);
		
		// Any pull on the layout's children runs refreshList; the spinner is ended by JSONParse's
		// onPostExecute or by the offline branch of refreshList.
		ActionBarPullToRefresh.from(getActivity())
			/* Mark all children as pullable. */
			.allChildrenArePullable()
			/* Set the OnRefreshListener... .listener*/
			.listener(new OnRefreshListener() {
				@Override
				public void onRefreshStarted(View view) {
					
					refreshList();
					
				}
			})
			/* Finally commit the setup to our PullToRefreshLayout, function has to go last.*/
			 .setup(mPullToRefreshLayout);
		
		singleton = Singleton.getInstance();
		mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.mixpanel_token));
		session = new SessionManager(getActivity().getApplicationContext());
		
		// The stored login is pushed into the shared singleton before the first fetch.
		singleton.setUserInfo(session.getUserLoginInfo());
		
		messageList = (ListView) rootView.findViewById(R.id.listView_messageCenter_list);
		messageList.setCacheColorHint(android.R.color.transparent);
		
		// Initial load; the tab also reloads each time it becomes visible through
		// setUserVisibleHint.
		refreshList();
		
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Rows already marked T are ignored, so a read message is not reported again.
				if(!arrayMessageStatus.get(position).equals("T")) {
					
					messageId = arrayMessageId.get(position);
					messageStatus = arrayMessageStatus.get(position);
					
					// For message id 42 this gives URL_ROOT followed by /data/messages.php?id=42.
					submitURL = singleton.URL_ROOT + "/data/messages.php?id=" + messageId;
					
					if(singleton.isNetAvailable(getActivity())) {
						// The unread icon on the tapped row is hidden at once, so the change shows
						// before the list is rebuilt.
						view.findViewById(R.id.imageView_messageCenter_status).setVisibility(View.INVISIBLE);
						submitMessageURL = new SubmitMessageURL();
						submitMessageURL.execute();
						
						try {
							// The local copy is set to read without waiting for the server reply,
							// then every row is rebuilt from arrayMessagesAll so the four parallel
							// lists stay in step.
							arrayMessagesAll.get(position).remove("read");
							arrayMessagesAll.get(position).put("read", "T");
							loadArrayType(arrayMessagesAll);
							
						} catch(JSONException e) {
							System.out.println("Inbox Tab - Error loading Inbox - (Parsing Inbox)");
							e.printStackTrace();
						}
						
					} else {
						// Offline taps change nothing, so the message stays unread and can be
						// tapped again.
						singleton.errorDialog(getActivity(), 0 , null);
					}
					
				}
				
			}
		});
		
		return rootView;
	}
	
    @Override
    public void onDestroy() {
      // Cancels the tasks this fragment last started, so their onPostExecute does not run against
      // a destroyed fragment.
      super.onDestroy();
      if (jsonParse != null) {
        jsonParse.cancel(true);
      }
      if (submitMessageURL != null) {
        submitMessageURL.cancel(true);
      }
    }
    
	public void refreshList() {
		
		messageURL = singleton.URL_ROOT + "/data/messages.php";
		
		if (singleton.isNetAvailable(getActivity())) {
			// a refresh replaces the one still running, so the last is the one onDestroy cancels
			if (jsonParse != null) {
				jsonParse.cancel(true);
			}
			jsonParse = new JSONParse();
			jsonParse.execute();
			
		} else {
			// No task runs when offline, so the pull spinner has to be stopped here.
			mPullToRefreshLayout.setRefreshComplete();
			singleton.errorDialog(getActivity(), 0, null);
		}
	}
	
	/**
	 * Fetches the message list off the main thread and rebuilds the list on it.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		
		private ProgressBar loadingProgress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress bar belongs to the hosting activity's layout, not to this fragment's
			// view.
			loadingProgress = (ProgressBar) getActivity().findViewById(R.id.progressBar_mainActivity_loading);
			loadingProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			
			JSONParser jParser = new JSONParser(getActivity().getApplicationContext());
			
			// Reads messageURL as set by the refreshList call that started this task; the result
			// is also kept in jsonData.
			jsonData = jParser.getJSONFromUrl(messageURL);
			
			return jsonData;
			
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			
			// Both spinners are cleared before any checks, so they stop on success, on empty
			// results and on errors alike.
			loadingProgress.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshComplete();
			
			System.out.println("Inbox Tab - json is: " + json);
			
			try {
				
				// Nothing is shown when singleton.errorCheck returns true; in that case the list
				// keeps its previous contents.
				if(!singleton.errorCheck(getActivity(), json)) {
					
					// There are three outcomes: a non-empty messages array fills the list; a
					// response without messages, or with an empty array, shows the empty state and
					// an empty list; a null response shows the error dialog.
					if(json != null && json.has("messages") && json.getJSONArray("messages").length() > 0) {
					
						jsonAppointmentData = json.getJSONArray("messages");
					
						noMessages.setVisibility(View.GONE);
						noMessagesTapButton.setVisibility(View.GONE);
						
						clearAllNonStatusArrays();
						
						// Emptied before the loop so that a refresh replaces the rows rather than
						// appending to them; for example, three messages fetched twice still give
						// three rows.
						arrayMessagesAll.clear();

						for(int i = 0; i < jsonAppointmentData.length(); i++) {

							hostInfo = jsonAppointmentData.getJSONObject(i);
							
							arrayMessagesAll.add(hostInfo);

						}
						
						loadArrayType(arrayMessagesAll);

					} else if (json != null){
						noMessages.setVisibility(View.VISIBLE);
						noMessagesTapButton.setVisibility(View.VISIBLE);
						arrayMessagesAll.clear();
						// An empty list still goes through loadArrayType, so the adapter is
						// replaced with an empty one and the old rows disappear.
						loadArrayType(arrayMessagesAll);
	    	
					} else {
						
						System.out.println("Inbox Tab - JsonParse, no internet");
						
						singleton.errorDialog(getActivity(), 0, null);
	
					}	
				}
			
			} catch(JSONException e) {
				System.out.println("Inbox Tab - Error loading Inbox - (Parsing Inbox)");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds the four per-row lists from the given JSON objects and installs a fresh adapter
	 * over them. Callers pass arrayMessagesAll itself, which is only read here, so clearing the
	 * string lists loses no data.
	 */
	public void loadArrayType(List<JSONObject> arrayType) {
		
		clearContextualActionBar();
		
		List<JSONObject> statusArray = arrayType;
		
		if(statusArray != null) {
		
			try {

				// A message missing fdatetime, message, id or read throws JSONException, which
				// stops the loop; the rows added so far stay in the lists and no new adapter is
				// set.
				clearAllNonStatusArrays();
				
				String statusHolder;
				
				for(int i = 0; i < statusArray.size(); i++) {

					hostInfo = statusArray.get(i);

					arrayMessageDate.add(hostInfo.getString("fdatetime"));
					arrayMessage.add(hostInfo.getString("message"));
					arrayMessageId.add(hostInfo.getString("id"));
					
					// The status stored is the message's read value: T stays T, and any other
					// value is copied unchanged.
					statusHolder = "T";
					
					if(!hostInfo.getString("read").equals("T")) {
						
						System.out.println("InboxTab - message status not T...");
						
						statusHolder = hostInfo.getString("read");
						
					}
					
					arrayMessageStatus.add(statusHolder);
					
				}

				System.out.println("InboxTab - message statuses are: " + arrayMessageStatus);

				
				// A new adapter is built on every rebuild, over the same list objects this
				// fragment keeps clearing and refilling.
				InboxCustomList adapter = new InboxCustomList(getActivity(), arrayMessage, arrayMessageDate, arrayMessageStatus);
				messageList.setAdapter(adapter);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports a tapped message to the server through submitURL; the reply only goes to
	 * singleton.errorCheck.
	 */
	class SubmitMessageURL extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			
			JSONParser jParser = new JSONParser(getActivity());
			
			jsonMessageData = jParser.getJSONFromUrl(submitURL);
			
			return jsonMessageData;
			
		}
		
		@Override
		protected void onPostExecute(JSONObject urlResponse) {
		
			if(singleton.errorCheck(getActivity(), urlResponse)) {
				
			}
		}
	}
	

	
	/**
	 * Needed for tab control.
	 **/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    MainActivity mainActivity = (MainActivity) getActivity();
	    
	    // This can be called before the fragment is on screen; the isVisible check ignores those
	    // calls, so the first load comes from onCreateView instead.
	    if (this.isVisible()) {
	    	
	        if (isVisibleToUser) {
	        	
	        	/* Hide the home-as-up button and disable the home button. */
	    		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	    		getActivity().getActionBar().setHomeButtonEnabled(false);
	    		
	    		singleton.currentTabView = "Inbox";
	    		
	    		mainActivity.setupGoogleAnalytics(true, "Inbox");
	    		
	    		// Opening the inbox clears all of this app's posted notifications and resets the
	    		// pending count to zero.
	    		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	    		notificationManager.cancelAll();
	    		
	    		singleton.setPendingNotificationsCount(0);
	    		
	    		mainActivity.showActionSearchBar(false);
	    		
	    		// The messages are fetched again each time the tab is shown.
	    		refreshList();
	    		
	        } else {
	        	
	        	// Leaving the tab ends any contextual action mode and brings the search bar back.
	        	clearContextualActionBar();
	        	
	        	mainActivity.showActionSearchBar(true);
	        	
            }
	    }
	}
	
	/**
	 * Attaches a listener that retries the fetch from the empty-state button; noMessagesTapButton
	 * must already be set when this runs.
	 */
	public void noMessagesTapButton() {
		
		noMessagesTapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				refreshList();
				
			}
		});
	}
	
	public void clearContextualActionBar() {
		if(actionModeTemp != null) {
			actionModeTemp.finish();
		}
		
	}
	
	/**
	 * Empties the four per-row lists, status included, but not arrayMessagesAll.
	 */
	public void clearAllNonStatusArrays() {
		
		arrayMessage.clear();
		arrayMessageDate.clear();
		arrayMessageId.clear();
		arrayMessageStatus.clear();
		
	}

}
