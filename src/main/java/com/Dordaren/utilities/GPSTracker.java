/*
 * Takes a one-time location reading from the platform LocationManager. The constructor calls
 * getLocation, which records whether the GPS or network provider is enabled and copies the last
 * known fix into fields that the getters return. Nothing listens for updates, so a newer position
 * needs another getLocation call. showSettingsAlert builds a dialog whose positive button opens
 * the system location settings screen.
 */
package com.Dordaren.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker {
	
	private final Context context;
	
	boolean canGetLocation = false;
	
	Location location;
	/**
	 * These are 0.0 until a fix is found, and they keep the previous fix's values when a later
	 * call finds none.
	 */
	double latitude, longitude;
	
	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}
	
	// last known location of the GPS provider, else of the network provider (0.0 while there is none)
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// This is true when either provider is enabled, even if neither has a last known fix yet.
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		
		if (isGPSEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// When GPS is off, location still holds any earlier call's fix, so the network provider is
		// asked only if no fix has been seen. When GPS is on but has no fix, the network's fix is
		// used instead.
		if (location == null && isNetworkEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public boolean canGetLocation() {
		return canGetLocation;
	}
	
	// offers the location settings
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		alertDialog.setTitle("Location Settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
			}
		});
		
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		alertDialog.show();
	}
}
