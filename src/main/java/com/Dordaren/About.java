/*
 * Shows an about screen: the app version read from the shared Singleton, plus four underlined text
 * links that each open another activity. Terms of use and privacy policy both open
 * TermsOfUseAndPrivacyPolicy and tell it which page to show through a "webPage" extra set to
 * "terms" or "privacy". Mixpanel records the screen view and most link presses, and EasyTracker is
 * started and stopped with the activity's visible lifetime.
 */
package com.Dordaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class About extends Activity {

    MixpanelAPI mixpanel;
    TextView version, feedback, licenses, termsOfUse, privacyPolicy;

    Singleton singleton;

    String pageToView;
    /**
     * One Bundle serves both web-page links; each click overwrites its "webPage" key before
     * attaching it, so the started activity gets the value set by that click.
     */
    Bundle b = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        version = (TextView)findViewById(R.id.textView_about_version);
        feedback = (TextView)findViewById(R.id.textView_about_feedback);
        licenses = (TextView)findViewById(R.id.textView_about_licenses);
        termsOfUse = (TextView)findViewById(R.id.textView_about_termsOfUse);
        privacyPolicy = (TextView)findViewById(R.id.textView_about_privacyPolicy);

        singleton = Singleton.getInstance();

        // Initialize the Mixpanel library for tracking - Mixpanel
        mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_token));
        mixpanel.track("Settings_Screen", null);

        // The text shows whatever appVersionNumber held when the screen was created; a later
        // change only shows once the activity is created again.
        String versionString = singleton.appVersionNumber;
        version.setText("Version " + versionString);

        // Underlining marks the four texts as tappable; setPaintFlags replaces the view's paint
        // flags with just this one.
        feedback.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        licenses.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsOfUse.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mixpanel.track("Settings_Feedback_pressed", null);
                Intent i = new Intent(About.this, Feedback.class);
                startActivity(i);
            }
        });

        licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mixpanel.track("Settings_Licenses_pressed", null);
                Intent i = new Intent(About.this, Licenses.class);
                startActivity(i);
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageToView = "terms";
                mixpanel.track("Settings_TermsOfUse_pressed", null);
                Intent i = new Intent(About.this, TermsOfUseAndPrivacyPolicy.class);
                // The "webPage" extra is the only thing that tells the two web-page links apart,
                // since both start the same activity class.
                b.putString("webPage", pageToView);
                i.putExtras(b);
                startActivity(i);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageToView = "privacy";
                Intent i = new Intent(About.this, TermsOfUseAndPrivacyPolicy.class);
                b.putString("webPage", pageToView);
                i.putExtras(b);
                startActivity(i);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics session covers only the time the
        // screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
