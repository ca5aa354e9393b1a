/*
 * Holds a drawer entry's title and icon resource id, plus whether its counter is shown; the
 * counter starts hidden until setCounterVisibility(true) is called.
 */
package com.Dordaren.slidingmenu;

public class NavDrawerItem {
	
	private String title;
	private int icon;
	private boolean isCounterVisible = false;
	
	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}
	
	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}
}
