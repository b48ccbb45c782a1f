/*
 * Passes each received location broadcast to the main screen under the label "Current location".
 */
package com.solrora.deesha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows each "LocationUpdate" broadcast of DeeshaService on the main screen.
 */
class LocationUpdateReceiver extends BroadcastReceiver
{
	final ActivityMain activity;
	
	LocationUpdateReceiver(ActivityMain activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra becomes NaN rather than 0, so a broadcast without coordinates does not
		// look like a point at 0,0.
		activity.showLocation("Current location", new GeoPoint(intent.getDoubleExtra("longitude", Double.NaN), intent.getDoubleExtra("latitude", Double.NaN)));
	}
}
