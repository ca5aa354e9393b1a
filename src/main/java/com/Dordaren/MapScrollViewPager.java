/*
 * A pager adapter over a list of views kept in the order they were added. instantiateItem attaches
 * the view at a position to the container and returns the view itself as the key; destroyItem
 * detaches it.
 */
package com.Dordaren;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MapScrollViewPager extends PagerAdapter {
	
	private ArrayList<View> views = new ArrayList<View>();

	public void addView(View view) {
		views.add(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the view itself, so identity is the match.
		return view == object;
	}
}
