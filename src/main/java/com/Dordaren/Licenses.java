package com.Dordaren;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the licences of the libraries the app uses.
 */
public class Licenses extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);
    }
}
