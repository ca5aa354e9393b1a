/*
 * Shows a two-page intro in a swipeable pager and sends the user on to MainActivity when they
 * leave it. Each page change stores the index in currentPage and calls setSkipTitle, which updates
 * the "n of 2" counter and the skip label. Whether leaving is allowed depends on that index and on
 * the show-intro flag kept by SessionManager, which the skip button and the back key both read.
 */
package com.Dordaren.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;

import com.Dordaren.MainActivity;
import com.Dordaren.R;
import com.Dordaren.utilities.SessionManager;

public class IntroActivity extends FragmentActivity{

	SessionManager session;
	TextView skip;
	/**
	 * Index of the page last reported by onPageSelected; it starts at 0 and the skip click handler
	 * checks it.
	 */
	int currentPage;
	TextView pageNumber;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_main);
		
		session = new SessionManager(getApplicationContext());
		
		getActionBar().hide();
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new MyPagerAdapterPageChangeListener());
		
		skip = (TextView) findViewById(R.id.textView_intro_skip);
		pageNumber = (TextView) findViewById(R.id.textView_intro_pageNumber);
			
		// The listener is not called for the first page when the pager is set up, so page 0's
		// labels are set here by hand.
		setSkipTitle(0);
		 
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {							
				// Leaving is allowed on the second page (index 1), or on any page once the stored
				// flag is already false; in every other case the click does nothing.
				if (currentPage == 1 || session.getShowIntro() == false)
				{
					// The flag is saved as false before MainActivity starts, and finish() takes
					// the intro off the back stack.
					session.saveShowIntro("show_intro", false);		
					Intent sendIntent = new Intent(IntroActivity.this, MainActivity.class);
					startActivity(sendIntent);
					finish();
				}
			}
		});
	}

    @Override
	public void onBackPressed ()
    {
		// While the flag is true, back does nothing at all, because super is never called; once it
		// is false, back leaves the same way the skip button does.
		if (session.getShowIntro() == false)
		{
			session.saveShowIntro("show_intro", false);		
			Intent sendIntent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(sendIntent);
			finish();
		}
    }
	
    public void setSkipTitle(int position)
    {
    	// The position is zero-based, so position 0 shows "1 of 2".
    	pageNumber.setText((position+1) + " of 2");
    	
    	if (session.getShowIntro() == false)
    	{
    		skip.setText("Exit");
    	}
    	else
    	{
	    	// With the flag still true, skip is hidden on page 0 and shown as "Finish" on page 1.
	    	if (position!= 1)
			{
				skip.setVisibility(View.INVISIBLE);
			}
			else
			{
				skip.setText("Finish");
				skip.setVisibility(View.VISIBLE);
				
			}
    	}
    }
    
    class MyPagerAdapterPageChangeListener implements OnPageChangeListener {

        @Override

        public void onPageScrollStateChanged(int state) {

        }

        @Override

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override

        public void onPageSelected(int position) {
        	// currentPage must be stored here because the skip handler reads it later, not the
        	// position passed to this callback.
        	currentPage = position;
            setSkipTitle(position);
        }
    }
	
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override

        public Fragment getItem(int pos) {

            // getCount returns 2, so only 0 and 1 are requested; any other index falls back to the
            // page 0 screen.
            switch(pos) {

            case 0: return IntroScreen.newInstance(pos);

            case 1: return IntroScreen.newInstance(pos);
            			
            default: return IntroScreen.newInstance(0);

            }

        }

        @Override

        public int getCount() {

            return 2;

        }
    }
}
