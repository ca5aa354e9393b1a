/*
 * Robolectric tests drive the location details screen and the reservation request screen, and
 * check what they show against host data fetched from the test server. shown flattens a view tree
 * into its visible texts joined by "|", and detailsOf builds the matching string from a host's
 * JSON, so most checks compare two pipe-joined strings. requests counts matching entries on the
 * rewards endpoint, which lets requestReservation show that one send adds exactly one entry.
 * eventRequest starts EventRequest directly with fixed slot extras, so validation and a server
 * refusal can be tested without going through the picker.
 */
package com.Dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * context, singleton, signIn and waitFor are not declared or imported here, so they come from
 * AppTestBase.
 */
public class LocationDetailsTest extends AppTestBase {

	/** The visible texts under a view (or view parent), in order, joined by "|". */
	static String shown(Object shown) {
		// The parameter is an Object so a ViewParent from getParent() can be passed straight in;
		// anything that is not a View throws ClassCastException.
		View view = (View) shown;
		// A hidden group returns before its children are visited, so its whole subtree adds
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// This is checked before the ViewGroup walk, and Button and EditText extend TextView, so
		// button labels such as "-", "+" and "Send Request" and typed field values appear in the
		// result.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		List<String> texts = new ArrayList<String>();
		// For a plain View that is neither a TextView nor a ViewGroup the loop runs zero times and
		// the result is "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = shown(((ViewGroup) view).getChildAt(i));
			// Empty children are skipped so no separators are doubled: children "A", "" and "B"
			// give "A|B".
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		// With no texts, joining an empty list gives "".
		return String.join("|", texts);
	}

	/** What LocationDetails shows for a host: its details, then a row per party size with its wait. */
	static String detailsOf(JSONObject host) throws Exception {
		// The fixed headers "Details" and "Wait Times" sit between the host fields, in the order
		// the details list shows its rows.
		String rows = "Details|" + host.getString("addr") + "|" + host.getString("phone") + "|" + host.getString("info") + "|Wait Times";
		// Waits are keyed by the strings "1" to "6", so a host without one of them throws
		// JSONException; size 3 adds "|Party of 3|" and then waits["3"].ftime.
		for (int size = 1; size <= 6; size++) {
			rows += "|Party of " + size + "|" + host.getJSONObject("waits").getJSONObject("" + size).getString("ftime");
		}
		return rows;
	}

	// A row of the list opens LocationDetails with that host's details and waits
	@Test
	public void listRowOpensItsDetails() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listView_results_resultsList);
		// Row index 1 is read next, and this condition holds only once the adapter has at least
		// three rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// With a null convertView the adapter inflates a fresh row that is not attached to the
		// list, and clicking its top layout must still start the details activity.
		View row = list.getAdapter().getView(1, null, list);
		String name = ((TextView) row.findViewById(R.id.textView_resultsList_locationName)).getText().toString();
		row.findViewById(R.id.relativeLayout_resultsList_top).performClick();

		// Robolectric records the started intent instead of launching it, so the intent is
		// replayed into LocationDetails.
		Intent intent = shadowOf(main).getNextStartedActivity();
		LocationDetails details = Robolectric.buildActivity(LocationDetails.class, intent).setup().get();
		assertEquals(name, details.getActionBar().getTitle());
		ListView rows = (ListView) details.findViewById(R.id.listView_details_list);
		// populateItems creates the list's child views so that shown has something to walk.
		shadowOf(rows).populateItems();
		// The expected text uses index 1 of the singleton's JSON, which relies on adapter position
		// 1 matching that array's order.
		assertEquals(detailsOf(singleton.getJsonData().getJSONObject(1)), shown(rows));
	}

	/** How many of the user's requests the server lists for that host, day, time and summary. */
	int requests(String name, String date, String time, String summary) throws Exception {
		// The rewards list is fetched again on each call, so a count taken before and after the
		// request isolates the one request added.
		JSONArray all = new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/rewards.php").getJSONArray("rewards");
		int found = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject request = all.getJSONObject(i);
			if ((request.getString("name") + request.getString("date") + request.getString("time") + request.getString("summary"))
					.equals(name + date + time + summary)) {
				// Every match is counted, not just the first, so requests already on the server
				// are part of the count taken before.
				found++;
			}
		}
		return found;
	}

	// A reservation request: details -> day and time -> EventRequest -> events.php -> "Request Sent!" -> MainActivity on tab 2
	@Test
	public void requestReservation() throws Exception {
		// The prefilled name, email and phone checked on the request form belong to this signed-in
		// account.
		signIn("user@example.com");
		JSONObject host = new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/host.php?place_type=Medical")
				.getJSONArray("hosts").getJSONObject(0);
		// The pattern does not zero-pad, so month 1 and day 5 become "1" and "5"; the string must
		// match how the server stores dates for the count to find the request.
		String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-M-d"));
		// "19:30:00" and "Party of 3" are what the request should record after 19:30 is picked and
		// plus is pressed once from the default of 2.
		int before = requests(host.getString("name"), tomorrow, "19:30:00", "Party of 3");
		LocationDetails details = Robolectric.buildActivity(LocationDetails.class,
				new Intent().putExtra("locationData", host.toString())).setup().get();
		details.findViewById(R.id.button_details_requestReservation).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.numberPicker_appointmentDetails_date)).setValue(1);
		// The day picker was set to 1 just above, and the "Tomorrow" text expected below shows
		// that value selects the next day.
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker_appointmentDetails_time);
		time.setHour(19);
		time.setMinute(30);
		picker.findViewById(R.id.button_appointmentDetails_picker_save).performClick();

		// The next activity started by the details screen is the one the save button launched.
		EventRequest request = Robolectric.buildActivity(EventRequest.class, shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals(host.getString("name"), request.getActionBar().getTitle());
		// The form is read through the parent of the date-and-time view, so one string covers the
		// date label, the party size of 2 with its buttons, the contact fields and the send
		// button.
		assertEquals("Tomorrow - 7:30PM|Party Size|-|2|+|Pat Lee|user@example.com|2135550150|Send Request",
				shown(request.findViewById(R.id.textView_registerAppointment_userDateTime).getParent()));
		// Plus takes the party from 2 to 3, which the sent message and the counted summary expect.
		request.findViewById(R.id.button_registerAppointment_guestNumberPlus).performClick();
		request.findViewById(R.id.button_registerAppointment_register).performClick();
		// Register sends the request to the server, and the dialog appears only after the server
		// answers.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Request Sent!", shadowOf(sent).getTitle());
		assertEquals("Your request for a party of 3 at " + host.getString("name") + " was sent. You'll find it under Rewards.",
				shadowOf(sent).getMessage());
		sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs work posted by the button press before the started activity
		// and tab are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, singleton.tabToBeShown);
		// Exactly one new matching entry proves the request reached the server once.
		assertEquals(before + 1, requests(host.getString("name"), tomorrow, "19:30:00", "Party of 3"));
	}

	/** EventRequest for a slot as LocationDetails asks for it. */
	static EventRequest eventRequest(String hostId) {
		// The slot values are fixed and only the host id varies: "26" for the field checks, and
		// "999", which the server answers with "not found".
		Intent slot = new Intent().putExtra("selectedTime", "12:00:00").putExtra("startDate", "2030-1-15")
				.putExtra("formattedDateAndTime", "Tue, Jan 15 - 12:00PM").putExtra("locationName", "Nowhere")
				.putExtra("selectedHostId", hostId).putExtra("selectedHostPhone", "").putExtra("selectedHostLatitude", "34.05")
				.putExtra("selectedHostLongitude", "-118.24");
		return Robolectric.buildActivity(EventRequest.class, slot).setup().get();
	}

	static void type(EventRequest request, int field, String text) {
		((EditText) request.findViewById(field)).setText(text);
	}

	// EventRequest: a missing field, a phone of 9 or 15 characters, and the party size that stops at 1
	@Test
	public void requestChecksFieldsAndPartySize() throws Exception {
		// No one is signed in here, so each field is filled by hand below.
		EventRequest request = eventRequest("26");
		View register = request.findViewById(R.id.button_registerAppointment_register);
		TextView guests = (TextView) request.findViewById(R.id.textView_registerAppointment_userGuestNumber);
		type(request, R.id.editText_registerAppointment_userName, "Ann Lee");
		type(request, R.id.editText_registerAppointment_userPhone, "2135550150");
		// An email of only two spaces is treated as missing, so the check looks past whitespace.
		type(request, R.id.editText_registerAppointment_userEmail, "  ");
		register.performClick();
		assertEquals("One or more of your entries is missing!", ShadowToast.getTextOfLatestToast());

		type(request, R.id.editText_registerAppointment_userEmail, "ann@example.com");
		// The second number holds 12 digits once its spaces are ignored, so both numbers are
		// rejected whether or not spaces count.
		for (String phone : new String[] {"213555015", "213 555 0150 12"}) {
			// Clearing toasts makes each pass assert its own message instead of one left by the
			// previous pass.
			ShadowToast.reset();
			type(request, R.id.editText_registerAppointment_userPhone, phone);
			register.performClick();
			assertEquals(phone, "Phone number must be 10 digits.", ShadowToast.getTextOfLatestToast());
		}
		// No alert means neither invalid attempt produced a server answer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The default party size is 2, so minus gives 1, a second minus stays at 1, and plus gives
		// 2.
		request.findViewById(R.id.button_registerAppointment_guestNumberMinus).performClick();
		assertEquals("1", guests.getText().toString());
		request.findViewById(R.id.button_registerAppointment_guestNumberMinus).performClick();
		assertEquals("1", guests.getText().toString());
		request.findViewById(R.id.button_registerAppointment_guestNumberPlus).performClick();
		assertEquals("2", guests.getText().toString());
	}

	// EventRequest: the server's refusal shows under "We're Sorry..", and OK stays on the screen
	@Test
	public void requestShowsServerRefusal() throws Exception {
		signIn("user@example.com");
		EventRequest request = eventRequest("999");
		request.findViewById(R.id.button_registerAppointment_register).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("We're Sorry..", shadowOf(refused).getTitle());
		assertEquals("This location was not found.", shadowOf(refused).getMessage());
		// After OK the dialog is gone and no activity has started, so the user stays on the form
		// to change it.
		refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(refused.isShowing());
		assertNull(shadowOf(request).getNextStartedActivity());
	}
}
