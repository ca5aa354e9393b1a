/*
 * Handles each intent passed on by GcmBroadcastReceiver on the IntentService worker thread. It
 * reads the GCM message type and posts one notification for send errors, deleted messages or
 * regular messages. The regular message text comes from the "message" extra. The receiver's wake
 * lock is released at the end in every case.
 */
package com.Dordaren.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Dordaren.Login;
import com.Dordaren.R;
import com.Dordaren.Singleton;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	/**
	 * A fixed id means each new notification replaces the one already shown rather than adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	/**
	 * Set at the start of onHandleIntent; sendNotification reads the pending count from it, so it
	 * must be assigned first.
	 */
	Singleton singleton;

	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	public static final String TAG = "GCM Demo";

	@Override
	protected void onHandleIntent(Intent intent) {	
		singleton = Singleton.getInstance();
	    System.out.println("GcmIntentService - onHandleIntent, inside Intent service");
		Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With no extras, nothing is posted, but the wake lock below is still released.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type and ignore any message
             * types that are not recognized.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
            	String msg = extras.getString("message");
            	Log.i(TAG, "message is: " + msg);
                // If the message has no "message" extra, getString returns null and the
                // notification has no text.
                sendNotification(msg);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);	
	}

	private void sendNotification(String msg) {
	    mNotificationManager = (NotificationManager)
	            this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(this, Login.class);
		// A tap opens Login with this action string. Request code 0 and flags 0 mean an existing
		// matching PendingIntent is reused rather than replaced.
		intent.setAction("OPEN_TO_INBOX_TAB");
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

	    String walo = getResources().getString(R.string.app_nameAccentLowerCase);
	    
	    // Auto-cancel removes the notification when tapped, BigTextStyle shows the whole message
	    // when expanded, and the badge number is the singleton's pending count at posting time.
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	    .setTicker(msg)
	    .setAutoCancel(true)
	    .setSmallIcon(R.drawable.ic_notitifcation_walo)
	    .setContentTitle(walo+" alert")						       
	    .setStyle(new NotificationCompat.BigTextStyle()
	    .bigText(msg))
	    .setNumber(singleton.getPendingNotificationsCount())
	    .setContentText(msg);			
	    mBuilder.setContentIntent(contentIntent);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
