/*
 * Shows one appointment's details: it builds a rewards URL from the id passed in the Intent,
 * fetches JSON on a background task, and fills address, phone, summary, title, date and time from
 * the first entry of the "rewards" array. Once the data arrives it centres the map and drops a
 * marker on the host's coordinates. If the "waitless_host" value in the user info matches the
 * passed id, the date and time texts turn blue and open a reschedule dialog whose date wheel lists
 * 365 days built by getDates. Control runs onCreate, then JSONParse, whose onPostExecute sets the
 * fields that checkUser, initializeMap and placeMapPins read, so those methods depend on that
 * order.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends Activity {

    // Variables for determining details of the appointment
    String hostId, userId, summaryString, dateString, timeString;
    String hostName, hostAddress, hostPhone;
    /**
     * Set only from the first rewards entry in onPostExecute; both stay 0.0 until then, and
     * initializeMap and placeMapPins read them.
     */
    double latitude, longitude;

    // Ret variables
    JSONObject jsonData;
    JSONArray jsonEventData;
    JSONObject appointmentData, appointmentHostData;

    String url;

    // TextViews for inflating the view
    TextView addressTextView, phoneTextView, summaryTextView, dateTextView, timeTextView;

    // Datepicker / Timepicker variables
    NumberPicker datePicker, minutePicker;
    String tempDateString;
    TimePicker timepicker;
    Dialog dateAndTimeDialog;
    /**
     * Index into the date wheel of the appointment's own day; indexOf gives -1 when that string is
     * not among the listed days.
     */
    int datePickerIndexCounter;

    /**
     * Three parallel lists filled by getDates: entry i in each is the same day, as a Date, as a
     * yyyy-M-d string and as a display label.
     */
    ArrayList<Date> datesArray = new ArrayList<Date>();
    ArrayList<String> datesArrayServer = new ArrayList<String>();
    ArrayList<String> datesArrayDetails = new ArrayList<String>();
    /**
     * Array copies of the labels and server strings, since NumberPicker.setDisplayedValues takes a
     * String array; both stay empty until getDates runs.
     */
    String[] dates = {};
    String[] datesServer = {};

    private GoogleMap googleMap;

    Singleton singleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_details);

        // Get singleton object
        singleton = Singleton.getInstance();

        // Initialize the TextViews
        addressTextView = (TextView) findViewById(R.id.textView_appointmentDetails_address);
        phoneTextView = (TextView) findViewById(R.id.textView_appointmentDetails_phone);
        summaryTextView = (TextView) findViewById(R.id.textView_appointmentDetails_summary);
        dateTextView = (TextView) findViewById(R.id.textView_appointmentDetails_date);
        timeTextView = (TextView) findViewById(R.id.textView_appointmentDetails_time);

        // Obtain the passed data -- the host_id
        Intent myIntent = getIntent();
        // getExtras() must be non-null, so this activity needs to be started with extras; a
        // missing key leaves hostId null and the URL then ends in the text "null".
        hostId = myIntent.getExtras().getString("appointmentEventId");

        url = singleton.URL_ROOT + "/data/rewards.php?eventid=" + hostId;

        // Load the information from the host and Google Maps
        if(singleton.isNetAvailable(this)){
            new JSONParse().execute();
        }
    }

    // Check if the user has scheduled this appointment to allow them to reschedule
    public void checkUser() {
        try {
            // getString throws JSONException when the key is absent; the catch below then leaves
            // the date and time views plain and not clickable.
            userId = singleton.getUserInfo().getString("waitless_host");
            if (userId.equals(hostId)) {
                dateTextView.setTextColor(Color.parseColor("#3078a8"));
                timeTextView.setTextColor(Color.parseColor("#3078a8"));

                // Create the DatePicker and TimePicker
                Date currentDate = new Date();
                // The lists start from the current moment, so the wheel can only offer today and
                // later days.
                getDates(currentDate);
                // tempDateString holds the appointment's date (yyyy-M-d), so the picker starts on it
                datePickerIndexCounter = datesArrayServer.indexOf(tempDateString);

                dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateAndTimePicker();
                    }
                });
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateAndTimePicker();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Create the appointment reschedule dialog
    public void dateAndTimePicker() {
        // A new Dialog is built on every tap, so the wheel starts again on the appointment's date
        // instead of the last choice.
        dateAndTimeDialog = new Dialog(this);
        dateAndTimeDialog.setContentView(R.layout.appointment_details_datetime_picker);
        dateAndTimeDialog.setTitle("Reschedule Appointment");

        Button pickerCancelButton = (Button) dateAndTimeDialog.findViewById(R.id.button_appointmentDetails_picker_cancel);
        Button pickerSaveButton = (Button) dateAndTimeDialog.findViewById(R.id.button_appointmentDetails_picker_save);
        datePicker = (NumberPicker) dateAndTimeDialog.findViewById(R.id.numberPicker_appointmentDetails_date);
        // Set the min and max limits
        datePicker.setMinValue(0);
        // dates must already be filled by getDates; with the empty initial array this maximum
        // would be -1.
        datePicker.setMaxValue(dates.length - 1);
        // Set up our presentation of the picker
        datePicker.setDisplayedValues(dates);
        // Wrapping is off so scrolling past the last day doesn't jump back to Today.
        datePicker.setWrapSelectorWheel(false);
        // Put the appointment's assigned date as the default value
        datePicker.setValue(datePickerIndexCounter);

        timepicker = (TimePicker) dateAndTimeDialog.findViewById(R.id.timePicker_appointmentDetails_time);

        pickerCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAndTimeDialog.dismiss();
            }
        });

        pickerSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAndTimeDialog.dismiss();
            }
        });
        dateAndTimeDialog.show();
    }

    // Get the current date and dates for (1). Scheduling your appts.
    // Also (2). Fill the date values of the number picker
    public void getDates(Date date) {
        // cal1 walks forward one day at a time until it passes cal2, 364 days after the start; the
        // bound is inclusive, so day 0 through day 364 gives 365 entries.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        cal2.add(Calendar.DATE, 364);

        while (!cal1.after(cal2)) {
            datesArray.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }

        for (Date newDate : datesArray) {
            DateFormatter dateFormatter = new DateFormatter();
            String newDateString1 = dateFormatter.formatDate1(newDate);
            datesArrayServer.add(newDateString1);
            String newDateString2;
            // The comparison is by reference, which works because newDate comes from the same
            // list; get(1) exists since the loop above adds 365 days, and days from the third on
            // get formatDate3's weekday, month and day label.
            if (newDate == datesArray.get(0)) {
                newDateString2 = "Today";
            } else if (newDate == datesArray.get(1)) {
                newDateString2 = "Tomorrow";
            } else {
                newDateString2 = dateFormatter.formatDate3(newDate);
            }
            datesArrayDetails.add(newDateString2);
        }
        dates = datesArrayDetails.toArray(new String[datesArrayDetails.size()]);
        datesServer = datesArrayServer.toArray(new String[datesArrayServer.size()]);
    }

    // Code from here and below is all related to maps functionalities, but it functions independent of loading the details function.

    private void initializeMap() {
        // The map is fetched only once; later calls reuse it and just reapply the settings and
        // camera.
        if (googleMap == null) {
            // getMap returns null when the map can't be made, which the check below reports with a
            // Toast and an early return, leaving googleMap null.
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_details_fragment_map)).getMap();

            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Set the settings for the map
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The camera centres on the coordinates read in onPostExecute at zoom 14, so latitude and
        // longitude must be set before this call.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    // Place the pins for the map based on the information obtained for this appointment to identify which location needs to be scanned at
    private void placeMapPins() {
        try {
            // The marker's title is the first rewards entry's name, the same value shown in the
            // action bar; a missing key throws and is caught, so no marker is added.
            hostName = jsonEventData.getJSONObject(0).getString("name");
            MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(hostName);
            googleMap.addMarker(marker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Get extra data for the appointment scheduled from the host
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private ProgressBar loadingProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread; the result is kept in jsonData and also handed to
            // onPostExecute, which runs on the UI thread and may touch views.
            JSONParser jParser = new JSONParser(getApplicationContext());
            jsonData = jParser.getJSONFromUrl(url);
            return jsonData;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Error check - No json => server offline
                if(!singleton.errorCheck(AppointmentDetails.this, json)) {
                    if (json != null && json.has("rewards")) {
                        jsonEventData = json.getJSONArray("rewards");

                        // Get the latitude and longitude to be passed into the method to place the map pin
                        latitude = Double.parseDouble(jsonEventData.getJSONObject(0).getString("host_lat"));
                        longitude = Double.parseDouble(jsonEventData.getJSONObject(0).getString("host_lng"));

                        // Reterieve the text information
                        addressTextView.setText(jsonEventData.getJSONObject(0).getString("addr"));
                        phoneTextView.setText(jsonEventData.getJSONObject(0).getString("phone"));
                        summaryTextView.setText(jsonEventData.getJSONObject(0).getString("summary"));
                        getActionBar().setTitle(jsonEventData.getJSONObject(0).getString("name"));

                        String tempStartDateString = jsonEventData.getJSONObject(0).getString("date");
                        timeString = jsonEventData.getJSONObject(0).getString("time");

                        DateFormatter dateFormatter = new DateFormatter();
                        dateString = dateFormatter.formatDateRelative(tempStartDateString);

                        // Convert from the 24 hour format to a 12 hour
                        SimpleDateFormat df = new SimpleDateFormat("kk:mm:ss");
                        Date tempTime = df.parse(timeString);
                        SimpleDateFormat df1 = new SimpleDateFormat("h:mma");
                        String finalTimeString = df1.format(tempTime);

                        // Set the text fields
                        dateTextView.setText(dateString);
                        timeTextView.setText(finalTimeString);
                        // tempDateString must be set before checkUser, which looks it up among the
                        // yyyy-M-d strings to pick the wheel's start day.
                        tempDateString = tempStartDateString;
                        checkUser();

                        // Map errors are caught here on their own, so a map failure keeps the text
                        // already shown; the pin is placed only if initializeMap produced a map.
                        try {
                            // Loading map
                            initializeMap();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (googleMap != null) {
                            placeMapPins();
                        }
                    } else if (json == null) {
                        System.out.println("AppointmentDetails - JsonParse, no internet");
                        singleton.errorDialog(AppointmentDetails.this, 0, null);
                    }
                }
            } catch (JSONException e) {
                System.out.println("AppointmentDetails - Error loading AppointmentDetails - (Parsing AppointmentDetails)");
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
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
}
