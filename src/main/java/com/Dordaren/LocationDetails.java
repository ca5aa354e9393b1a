/*
 * Builds a host's detail screen from the JSON passed in the "locationData" extra, then lets the
 * user request a reservation there. onCreate fills two parallel lists of rows and icons for
 * LocationDetailsCustomList, then precomputes 365 days of labels. The button opens a dialog with a
 * day and time picker. On Save, the chosen day index and time are turned into strings for
 * EventRequest. getDates must run before the dialog is opened, because the picker and Save read
 * the arrays it fills.
 */
package com.Dordaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One host's details and waits (the "locationData" extra, a host's JSON), and the way to request a
 * reservation there: a day and time, then EventRequest.
 */
public class LocationDetails extends Activity {

    JSONObject hostInfo;
    String hostId, hostName, hostPhone, hostLatitude, hostLongitude;

    ListView detailsList;
    List<LocationDetailsCustomItem> items = new ArrayList<LocationDetailsCustomItem>();
    List<Integer> imageArray = new ArrayList<Integer>();
    List<String> additionalWaitsArray = new ArrayList<String>();
    Boolean hasCuisine = false;

    // Date / time picker variables
    Dialog dateAndTimeDialog;
    NumberPicker datePicker;
    TimePicker timePicker;
    ArrayList<Date> datesArray = new ArrayList<Date>();
    /**
     * dates, datesServer and datesArray share one index per day, so a picker value picks the
     * label, the server string and the Date together; 365 sets how many days ahead can be chosen.
     */
    String[] dates = new String[365];
    String[] datesServer = new String[365];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_details);

        detailsList = (ListView) findViewById(R.id.listView_details_list);
        Button requestButton = (Button) findViewById(R.id.button_details_requestReservation);

        try {
            hostInfo = new JSONObject(getIntent().getExtras().getString("locationData"));

            hostId = hostInfo.getString("id");
            hostName = hostInfo.getString("name");
            hostPhone = hostInfo.getString("phone");
            hostLatitude = hostInfo.getString("lat");
            hostLongitude = hostInfo.getString("lng");
            // A present but empty "cuisine" counts as none, so no empty row or icon is added.
            hasCuisine = hostInfo.has("cuisine") && !hostInfo.getString("cuisine").equals("");

            getActionBar().setTitle(hostName);

            // LocationDetailsCustomList reads this order: a section at 0, the detail rows with
            // imageArray's icons from 1, then the waits section and one row per party size
            items.add(new LocationDetailsCustomListSection("Details"));
            items.add(new LocationDetailsCustomListItem(hostInfo.getString("addr")));
            items.add(new LocationDetailsCustomListItem(hostPhone));
            items.add(new LocationDetailsCustomListItem(hostInfo.getString("info")));
            imageArray.add(R.drawable.ic_details_address);
            imageArray.add(R.drawable.ic_details_phone);
            imageArray.add(R.drawable.ic_details_info);
            if (hasCuisine) {
                items.add(new LocationDetailsCustomListItem(hostInfo.getString("cuisine")));
                imageArray.add(R.drawable.ic_details_cuisine);
            }

            // Without cuisine the waits section sits at position 4, so the first party row at 5
            // reads index 0. With cuisine the section moves to 5 and the first party row at 6
            // reads index 1.
            items.add(new LocationDetailsCustomListSection("Wait Times"));
            // the adapter reads additionalWaitsArray at position - 5, so a section at 5 takes a blank
            if (hasCuisine) {
                additionalWaitsArray.add("");
            }

            if (hostInfo.has("waits")) {
                JSONObject arrayWaits = hostInfo.getJSONObject("waits");
                Iterator<String> partySizes = arrayWaits.keys();
                while (partySizes.hasNext()) {
                    String partySize = partySizes.next();
                    items.add(new LocationDetailsCustomListItem("Party of " + partySize));
                    // Each party size key in "waits" gives one row label and one "ftime" string,
                    // added in step so row and wait stay paired.
                    additionalWaitsArray.add(arrayWaits.getJSONObject(partySize).getString("ftime"));
                }
            }
        } catch (JSONException e) {
            // Rows added before the failing key stay in the lists, and the adapter below is still
            // built from them.
            System.out.println("LocationDetails - Error loading LocationDetails - (Parsing LocationDetails)");
            e.printStackTrace();
        }

        LocationDetailsCustomList adapter = new LocationDetailsCustomList(this, items, imageArray, hasCuisine, additionalWaitsArray);
        detailsList.setAdapter(adapter);

        // Starts from now, so index 0 is always today.
        getDates(new Date());

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAndTimePicker();
            }
        });
    }

    // Today and the next 364 days: labels for the picker (as AppointmentDetails shows them) and
    // yyyy-M-d strings for the server, sharing indexes
    public void getDates(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DateFormatter dateFormatter = new DateFormatter();

        for (int i = 0; i < dates.length; i++) {
            datesArray.add(cal.getTime());
            datesServer[i] = dateFormatter.formatDate1(cal.getTime());
            if (i == 0) {
                dates[i] = "Today";
            } else if (i == 1) {
                dates[i] = "Tomorrow";
            } else {
                dates[i] = dateFormatter.formatDate3(cal.getTime());
            }
            // Advancing by Calendar.DATE lets month and year boundaries roll over.
            cal.add(Calendar.DATE, 1);
        }
    }

    // The day-and-time dialog; Save opens EventRequest for that slot
    public void dateAndTimePicker() {
        dateAndTimeDialog = new Dialog(this);
        dateAndTimeDialog.setContentView(R.layout.appointment_details_datetime_picker);
        dateAndTimeDialog.setTitle("Request a Reservation");

        Button pickerCancelButton = (Button) dateAndTimeDialog.findViewById(R.id.button_appointmentDetails_picker_cancel);
        Button pickerSaveButton = (Button) dateAndTimeDialog.findViewById(R.id.button_appointmentDetails_picker_save);
        // The shared picker layout has a reset button that this screen hides.
        dateAndTimeDialog.findViewById(R.id.button_appointmentDetails_picker_reset).setVisibility(View.GONE);

        datePicker = (NumberPicker) dateAndTimeDialog.findViewById(R.id.numberPicker_appointmentDetails_date);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(dates.length - 1);
        datePicker.setDisplayedValues(dates);
        datePicker.setWrapSelectorWheel(false);
        // Wrapping is off and the start is 0, so the wheel runs from "Today" to the last day and
        // never loops.
        datePicker.setValue(0);

        timePicker = (TimePicker) dateAndTimeDialog.findViewById(R.id.timePicker_appointmentDetails_time);

        pickerCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAndTimeDialog.dismiss();
            }
        });

        pickerSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getValue();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                Calendar cal = Calendar.getInstance();
                // Starts from the stored Date of that day, then overwrites its hour, minute and
                // second with the picker's time.
                cal.setTime(datesArray.get(day));
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);

                Intent i = new Intent(LocationDetails.this, EventRequest.class);
                Bundle b = new Bundle();
                // The server gets a 24-hour time, so 6:05 pm becomes "18:05:00", with datesServer
                // giving the day.
                b.putString("selectedTime", new SimpleDateFormat("HH:mm:ss").format(cal.getTime()));
                b.putString("startDate", datesServer[day]);
                // The display string uses the picker label plus a 12-hour time, for example
                // "Tomorrow - 6:05PM".
                b.putString("formattedDateAndTime", dates[day] + " - " + new SimpleDateFormat("h:mma").format(cal.getTime()));
                b.putString("locationName", hostName);
                b.putString("selectedHostId", hostId);
                b.putString("selectedHostPhone", hostPhone);
                b.putString("selectedHostLatitude", hostLatitude);
                b.putString("selectedHostLongitude", hostLongitude);
                i.putExtras(b);

                // The dialog is dismissed before EventRequest starts, so it is not left open over
                // this screen.
                dateAndTimeDialog.dismiss();
                startActivity(i);
            }
        });
        dateAndTimeDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics records this activity's visible span, paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
