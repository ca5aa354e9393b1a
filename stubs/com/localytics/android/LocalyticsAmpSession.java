// Stand-in for Localytics' LocalyticsAmpSession (not served): keeps the tagged screens and whether it is open.
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalyticsAmpSession {

    private final List<String> screens = new ArrayList<String>();
    private boolean open, detached;
    private int uploads;

    public LocalyticsAmpSession(Context context) {
    }

    public void tagScreen(String screen) {
        screens.add(screen);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void detach() {
        detached = true;
    }

    public void upload() {
        uploads++;
    }
}
