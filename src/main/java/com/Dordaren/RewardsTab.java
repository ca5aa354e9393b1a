/*
 * Lists the user's appointment requests, fetched from the rewards endpoint in a background task.
 * The task rebuilds two index-parallel lists: the rows shown and the event ids used when a row is
 * tapped. A fetch runs when the view is created and again each time the tab becomes visible. The
 * task uses the host activity's progress bar and Singleton's error checks. onDestroy cancels any
 * task still running.
 */
package com.Dordaren;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's appointment requests (the tab titled Rewards); tapping one opens AppointmentDetails.
 */
public class RewardsTab extends Fragment {
	
	Singleton singleton;
	
	View rootView;
	
	ListView appointmentList;
	TextView noAppointments;
	
	/**
	 * Row maps and event ids are added in step, so a list position indexes both.
	 */
	List<Map<String, String>> arrayAppointments = new ArrayList<Map<String, String>>();
	List<String> arrayAppointmentEventId = new ArrayList<String>();
	
	JSONParse jsonParse;
	JSONObject jsonData;
	
	String rewardsURL;
	
	private static final String ARG_SECTION_NUMBER = "section_number";

	public static RewardsTab newInstance(int sectionNumber) {
		RewardsTab fragment = new RewardsTab();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public RewardsTab() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.rewards_tab, container, false);
		
		singleton = Singleton.getInstance();
		
		noAppointments = (TextView) rootView.findViewById(R.id.textView_rewards_noAppointments);
		
		appointmentList = (ListView) rootView.findViewById(R.id.listView_rewards_list);
		appointmentList.setCacheColorHint(android.R.color.transparent);
		
		// The first load starts here, before the click listener is set.
		refreshList();
		
		appointmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent i = new Intent(getActivity(), AppointmentDetails.class);
				// The id comes from the parallel list at the same position as the tapped row.
				i.putExtra("appointmentEventId", arrayAppointmentEventId.get(position));
				startActivity(i);
				
			}
		});
		
		return rootView;
	}
	
    @Override
    public void onDestroy() {
      super.onDestroy();
      if (jsonParse != null) {
        // Cancelling with interrupt stops a fetch whose results would arrive after the fragment is
        // gone.
        jsonParse.cancel(true);
      }
    }
    
	public void refreshList() {
		
		rewardsURL = singleton.URL_ROOT + "/data/rewards.php";
		
		// With no network, no task is started and a connection dialog is shown instead.
		if (singleton.isNetAvailable(getActivity())) {
			jsonParse = new JSONParse();
			jsonParse.execute();
			
		} else {
			singleton.errorDialog(getActivity(), 0, null);
		}
	}
	
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		
		private ProgressBar loadingProgress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress bar belongs to the host activity's layout, not to this fragment's view.
			loadingProgress = (ProgressBar) getActivity().findViewById(R.id.progressBar_mainActivity_loading);
			loadingProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			
			JSONParser jParser = new JSONParser(getActivity().getApplicationContext());
			
			// getJSONFromUrl returns null on a failed request or parse; errorCheck then shows the
			// connection dialog.
			jsonData = jParser.getJSONFromUrl(rewardsURL);
			
			return jsonData;
			
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			
			loadingProgress.setVisibility(View.GONE);
			
			System.out.println("Rewards Tab - json is: " + json);
			
			try {
				
				// Nothing is changed when the answer is null or carries an "error" key, so the
				// previous list stays on screen.
				if(!singleton.errorCheck(getActivity(), json)) {
					
					// The lists are cleared before refilling, so repeated refreshes do not
					// duplicate rows.
					arrayAppointments.clear();
					arrayAppointmentEventId.clear();
					
					// A missing or empty "rewards" array shows the empty message, and the adapter
					// below is set over the cleared list.
					if(json.has("rewards") && json.getJSONArray("rewards").length() > 0) {
					
						JSONArray jsonAppointmentData = json.getJSONArray("rewards");
						
						noAppointments.setVisibility(View.GONE);
						
						DateFormatter dateFormatter = new DateFormatter();
						SimpleDateFormat df = new SimpleDateFormat("kk:mm:ss");
						SimpleDateFormat df1 = new SimpleDateFormat("h:mma");

						for(int i = 0; i < jsonAppointmentData.length(); i++) {

							JSONObject appointmentInfo = jsonAppointmentData.getJSONObject(i);
							
							// row: the host's name, then the relative date and the 12-hour time
							Map<String, String> row = new HashMap<String, String>();
							row.put("name", appointmentInfo.getString("name"));
							// The 24-hour time from the server is reformatted to 12-hour form, so
							// "14:30:00" becomes "2:30PM"; a time that fails to parse ends the
							// loop through the ParseException catch.
							row.put("dateTime", dateFormatter.formatDateRelative(appointmentInfo.getString("date")) + " - "
									+ df1.format(df.parse(appointmentInfo.getString("time"))));
							
							arrayAppointments.add(row);
							arrayAppointmentEventId.add(appointmentInfo.getString("eventid"));

						}
						
					} else {
						noAppointments.setVisibility(View.VISIBLE);
					}
					
					// The adapter maps "name" and "dateTime" onto the two text lines of the
					// built-in two-line row.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(), arrayAppointments, android.R.layout.simple_list_item_2,
							new String[] {"name", "dateTime"}, new int[] {android.R.id.text1, android.R.id.text2});
					appointmentList.setAdapter(adapter);
				}
			
			} catch(JSONException e) {
				System.out.println("Rewards Tab - Error loading Rewards - (Parsing Rewards)");
				e.printStackTrace();
			} catch(ParseException e) {
				e.printStackTrace();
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
	    
	    // The check skips calls made before the view exists, when singleton and the action bar
	    // setup would not be ready.
	    if (this.isVisible()) {
	    	
	        if (isVisibleToUser) {
	        	
	        	/* Hide the home-as-up button and disable the home button. */
	    		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	    		getActivity().getActionBar().setHomeButtonEnabled(false);
	    		
	    		singleton.currentTabView = "Rewards";
	    		
	    		mainActivity.setupGoogleAnalytics(true, "Rewards");
	    		
	    		mainActivity.showActionSearchBar(false);
	    		
	    		// Each time the tab is shown, the list is fetched again.
	    		refreshList();
	    		
	        } else {
	        	
	        	// Leaving the tab brings the search bar back for the other tabs.
	        	mainActivity.showActionSearchBar(true);
	        	
            }
	    }
	}

}
