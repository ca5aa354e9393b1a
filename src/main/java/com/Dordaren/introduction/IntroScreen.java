/*
 * Shows one intro page as a fragment. newInstance stores the page index in the fragment arguments,
 * and onCreateView reads it back and fills the title, picture and description from string and
 * drawable resources.
 */
package com.Dordaren.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dordaren.R;

public class IntroScreen extends Fragment{
	
	TextView introTitle;
	ImageView introImage;
	TextView introDescription;
	
	/**
	 * The index goes into the "Page_Number" argument, so a fragment rebuilt by the system still
	 * knows its page; building one with the plain constructor leaves getArguments() null and
	 * onCreateView would fail.
	 */
	public static IntroScreen newInstance(int number) {

		IntroScreen fragment = new IntroScreen();

        Bundle b = new Bundle();

        b.putInt("Page_Number", number);

        fragment.setArguments(b);
         
        return fragment;

    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.intro_screen, container, false);
		
		int mIndex = getArguments().getInt("Page_Number");
		
		introTitle = (TextView) v.findViewById(R.id.textView_intro_title);
		introImage = (ImageView) v.findViewById(R.id.imageView_intro_picture);
		introDescription = (TextView) v.findViewById(R.id.textView_intro_description);
		
		
		String title6 = getString(R.string.intro6_title);
		int	image6 = R.drawable.intro_screen6;
		String description6 = getString(R.string.intro6_description);
		
		String title7 = getString(R.string.intro7_title);
		int	image7 = R.drawable.intro_screen7;
		String description7 = getString(R.string.intro7_description);
			
		
		// Index 1 shows the intro7 set; index 0 and any other value show the intro6 set.
		switch (mIndex) {

		case 0: SetupIntroScreen(title6, image6, description6);

        break;
        
		case 1: SetupIntroScreen(title7, image7, description7);

		break;
        
		default: SetupIntroScreen(title6, image6, description6);

        break;
		}

		return v;

	}
	
	/**
	 * Works only after onCreateView has found the three views, since the fields are null before
	 * that.
	 */
	public void SetupIntroScreen(String title, int image, String description)
	{
		introTitle.setText(title);
		introImage.setImageResource(image);
		introDescription.setText(description);
	}

}
