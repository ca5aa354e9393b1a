// Stand-in for Google Analytics v3's EasyTracker (not served): one tracker for the app, counting started activities.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;
    private int startedActivities;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        startedActivities++;
    }

    public void activityStop(Activity activity) {
        startedActivities--;
    }
}
