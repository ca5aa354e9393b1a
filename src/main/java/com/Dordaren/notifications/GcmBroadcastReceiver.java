package com.Dordaren.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.Dordaren.Singleton;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// count the message, GcmIntentService shows the count and InboxTab clears it
		Singleton singleton = Singleton.getInstance();
		singleton.setPendingNotificationsCount(singleton.getPendingNotificationsCount() + 1);
		
		// hand the message with its extras to GcmIntentService, holding a wake lock until it is done
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
