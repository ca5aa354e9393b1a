// Small replacement for the RateThisApp library (not served): counts launches per app version and asks for a rating when due.
package com.kskkbys.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_VERSION = "version", KEY_LAUNCHES = "launches", KEY_FIRST_LAUNCH = "first_launch", KEY_OPT_OUT = "opt_out";
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 10;

    // Counts this launch; a new app version starts the count again.
    public static void onStart(Context context, String version) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int launches = prefs.getInt(KEY_LAUNCHES, 0);
        if (!String.valueOf(version).equals(prefs.getString(KEY_VERSION, null))) {
            editor.putString(KEY_VERSION, String.valueOf(version));
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
            launches = 0;
        }
        editor.putInt(KEY_LAUNCHES, launches + 1);
        editor.commit();
    }

    public static void showRateDialogIfNeeded(final Activity activity, String version) {
        final SharedPreferences prefs = prefs(activity);
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())) / (24L * 60 * 60 * 1000);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !String.valueOf(version).equals(prefs.getString(KEY_VERSION, null))
                || (prefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT && days < DAYS_UNTIL_PROMPT)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCHES, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
