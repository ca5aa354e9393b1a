package com.Dordaren;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the terms of use or the privacy policy from the server, as the "webPage" extra
 * ("terms" or "privacy") says.
 */
public class TermsOfUseAndPrivacyPolicy extends Activity {

    Singleton singleton;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use_and_privacy_policy);

        singleton = Singleton.getInstance();

        webView = (WebView) findViewById(R.id.webView_termsOfUseAndPrivacyPolicy);

        String pageToView = getIntent().getExtras().getString("webPage");

        if (pageToView.equals("terms")) {
            getActionBar().setTitle("Terms of Use");
            webView.loadUrl(singleton.URL_ROOT + "/terms.html");
        } else {
            getActionBar().setTitle("Privacy Policy");
            webView.loadUrl(singleton.URL_ROOT + "/privacy.html");
        }
    }
}
