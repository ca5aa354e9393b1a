/*
 * Exercises MainActivity's Rewards and Inbox tabs against the test backend, signing a user in
 * before each activity is built. tab() selects a tab, and waitFor polls until the background loads
 * have filled the views. The Rewards test follows a tapped request into AppointmentDetails and
 * checks that only the event's host gets a reschedule tap on the date. The Inbox tests compare the
 * on-screen unread marks with the read flags the server reports. They also check that overlapping
 * refreshes end with a destroyed activity, and they cover the empty inbox's retry button.
 */
package com.Dordaren;

import static com.Dordaren.LocationDetailsTest.shown;
import static com.Dordaren.MapsTabTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTestBase {

	// The Rewards tab lists the user's requests; a tap opens AppointmentDetails
	@Test
	public void rewardsOpenAppointmentDetails() throws Exception {
		signIn("user@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, 2);
		final ListView list = (ListView) main.findViewById(R.id.listView_rewards_list);
		// The list fills only after a load, so the test polls until rows exist; populateItems then
		// lays the rows out so that getChildAt(0) is not null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		assertEquals("Bunker Hill Grill|Fri, Jun 14 - 7:30PM", shown(list.getChildAt(0)));

		// The tap should start AppointmentDetails, and its intent is reused below to build both
		// details screens.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		final AppointmentDetails details = Robolectric.buildActivity(AppointmentDetails.class, intent).setup().get();
		waitFor(() -> details.getActionBar().getTitle().equals("Bunker Hill Grill"));
		assertEquals("Fri, Jun 14|7:30PM|Party of 2|400 S Hope St, Los Angeles, CA 90071|(213) 555-0121",
				shown(details.findViewById(R.id.textView_appointmentDetails_date).getParent()));
		// getMarkers exists only on the map stub; here it reads the pin placed for the
		// appointment's location.
		Marker pin = ((MapFragment) details.getFragmentManager().findFragmentById(R.id.map_details_fragment_map)).getMap().getMarkers().get(0);
		assertEquals("Bunker Hill Grill 34.0522,-118.254", pin.getTitle() + " " + pin.getPosition().latitude + "," + pin.getPosition().longitude);
		// A user whose waitless_host is not the event's id gets no click listener on the date.
		assertFalse(details.dateTextView.hasOnClickListeners());

		// the user whose waitless_host is the event's may reschedule it
		singleton.getUserInfo().put("waitless_host", intent.getStringExtra("appointmentEventId"));
		// Built again from the same intent after the user info changes, so the new screen sees the
		// host id.
		final AppointmentDetails host = Robolectric.buildActivity(AppointmentDetails.class, intent).setup().get();
		// Polls because the listener is attached only after the screen's load finishes.
		waitFor(() -> host.dateTextView.hasOnClickListeners());
		host.dateTextView.performClick();
		assertEquals("Reschedule Appointment", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	/** The rows' unread marks: "*" unread, "-" read. */
	static String marks(ListView list) {
		shadowOf(list).populateItems();
		String marks = "";
		// Only laid-out children count; for example, two unread rows give "**" and a read first
		// row gives "-*".
		for (int i = 0; i < list.getChildCount(); i++) {
			marks += list.getChildAt(i).findViewById(R.id.imageView_messageCenter_status).getVisibility() == View.VISIBLE ? "*" : "-";
		}
		return marks;
	}

	String serverReadMarks() throws Exception {
		// Joins each message's read field from the server in list order, for example "TF" when
		// only the first message is read.
		JSONArray messages = new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/messages.php").getJSONArray("messages");
		String read = "";
		for (int i = 0; i < messages.length(); i++) {
			read += messages.getJSONObject(i).getString("read");
		}
		return read;
	}

	static void pullDown(View view) {
		long now = SystemClock.uptimeMillis();
		// A 100 dp pull converted to pixels keeps the gesture the same length on any density; for
		// example, density 2 gives 200 px.
		float pull = 100 * view.getResources().getDisplayMetrics().density;
		for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 10 + pull}, {MotionEvent.ACTION_UP, 10 + pull}}) {
			// Down at y=10, then move and up at y=10+pull, all at x=50 and with one timestamp for
			// the down and event times.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) move[0], 50, move[1], 0));
		}
	}

	// The Inbox tab lists messages with unread marks; a tap marks one read on the server; a pull refreshes
	@Test
	public void inboxMarksReadAndRefreshes() throws Exception {
		signIn("sam@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, 3);
		final ListView list = (ListView) main.findViewById(R.id.listView_messageCenter_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Sunset Taqueria now takes call-ahead seating.|Mar 4, 2015 12:00PM|"
				+ "Welcome! Tap the heart on a listing to keep it as a favorite.|Mar 2, 2015 10:20AM", shown(list));
		assertEquals("**", marks(list));

		// The row's mark clears on screen at once, but the server's read flags change later, hence
		// the poll below.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("-*", marks(list));
		waitFor(() -> serverReadMarks().equals("TF"));

		// This request goes to the server outside the app; the pull-down below must then reload
		// the list so that both rows show read.
		new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/messages.php?id=6");
		pullDown(main.findViewById(R.id.pullDown_messageCenter_layout));
		waitFor(() -> marks(list).equals("--"));
	}

	// Refreshes that overlap, then the screen closes: no answer comes back to the closed tab
	@Test
	public void inboxRefreshesEndWithTheScreen() throws Exception {
		signIn("sam@example.com");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		tab(main.get(), 3);
		InboxTab inbox = (InboxTab) main.get().getFragmentByPosition(3);
		// Starts a refresh and destroys the activity before it can answer; after a second for the
		// request and a drain of the main looper for callbacks, the fragment must be detached
		// without any error.
		inbox.refreshList();
		main.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, inbox.getActivity());
	}

	// The inbox of a user without messages: the no-messages text, and its tap to retry
	@Test
	public void inboxWithoutMessagesRetries() throws Exception {
		// Registers a new user through signin.php so that the inbox has no messages.
		new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT + "/data/signin.php", "register_firstname=Ada&register_lastname=New"
				+ "&register_email=ada.new@example.com&register_email2=ada.new@example.com&register_password=password"
				+ "&register_password2=password&register_phone=3105550199");
		signIn("ada.new@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, 3);
		final View none = main.findViewById(R.id.textView_messageCenter_noMessages);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("No messages found|Tap to retry", shown(none.getParent()));

		// Switches to a user with two messages before the retry tap, so that the retry's reload
		// fills the list.
		signIn("editor@example.com");
		main.findViewById(R.id.button_messageCenter_noMessagesTapButton).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listView_messageCenter_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals(shown(list), shown(none.getParent()));
	}
}
