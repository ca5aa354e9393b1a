/*
 * Tests follow a push message from its broadcast to the inbox, and check GCM registration. The
 * first test sends a GCM receive broadcast, takes the service intent the receiver starts, runs
 * that service by hand, and then follows the notification's content intent through Login into
 * MainActivity. The second reads the registration id from the "MainActivity" preferences, checks
 * that it is used as the device token in the List tab's search URL, and checks that a different
 * stored appVersion leads to a new id.
 */
package com.Dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.Dordaren.notifications.GcmIntentService;
import com.Dordaren.utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

	// A GCM message -> GcmIntentService -> a notification; tapping it opens Login, then MainActivity on the Inbox tab
	@Test
	public void pushMessageNotifiesAndOpensInbox() throws Exception {
		signIn("user@example.com");
		new SessionManager(context).saveShowIntro("show_intro", false);
		// The notification's number is expected to be one more than the count pending before the
		// message.
		int pending = singleton.getPendingNotificationsCount();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.Dordaren")
				.putExtra("message", "Your table at Bunker Hill Grill is ready."));
		// Idling delivers the broadcast; the service the receiver starts is only recorded, so it
		// is fetched and run below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf((Application) context).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the notification exists when
		// the next line runs.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Your table at Bunker Hill Grill is ready.", shadowOf(shown).getContentText());
		assertEquals(pending + 1, shown.number);
		shown.contentIntent.send();
		Intent tapped = shadowOf((Application) context).getNextStartedActivity();
		// The tap opens Login with the action OPEN_TO_INBOX_TAB, and Login then passes the user on
		// to MainActivity.
		assertEquals(Login.class.getName() + " OPEN_TO_INBOX_TAB", tapped.getComponent().getClassName() + " " + tapped.getAction());

		Login login = Robolectric.buildActivity(Login.class, tapped).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Position 3 of the pager is the Inbox tab.
		assertEquals(3, main.mViewPager.getCurrentItem());
		final ListView inbox = (ListView) main.findViewById(R.id.listView_messageCenter_list);
		waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 3);
	}

	// MainActivity registers with GCM once per app version and sends the id as device_token with the searches
	@Test
	public void registersOncePerVersionAndSendsToken() throws Exception {
		final SharedPreferences gcm = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registration finishes after setup returns, so the id is awaited before it is read.
		waitFor(() -> !gcm.getString("registration_id", "").isEmpty());
		String id = gcm.getString("registration_id", "");

		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(id, singleton.getUserDeviceID());
		assertTrue(((ResultsTab) later.getFragmentByPosition(0)).url.contains("&device_token=" + id + "&"));

		// A stored version of 5 differs from the current one, and the wait below expects 6 to be
		// saved once a new id has been obtained.
		gcm.edit().putInt("appVersion", 5).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> gcm.getInt("appVersion", 0) == 6);
		assertNotEquals(id, gcm.getString("registration_id", ""));
	}
}
