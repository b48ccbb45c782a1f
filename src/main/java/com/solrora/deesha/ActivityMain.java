/*
 * Starts the location service, registers a receiver for "LocationUpdate" broadcasts, and shows one
 * location as a heading line plus text formatted by the LocationFormat and LonFirst preferences.
 * The location field is shared state: showLocation replaces it whenever a point comes from an
 * opening SMS URI, a chosen waypoint or a returned activity result. The options menu reads the
 * same field to seed the location chooser or fill the share intent. The static visible flag
 * follows onResume and onPause so other code can ask whether this screen is in front.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The start screen. It starts DeeshaService, shows the location it broadcasts (or one received by
 * SMS or chosen by the user) and opens the settings, share and choose location screens.
 */
public class ActivityMain extends Activity implements WaypointChoiceListener
{
	/**
	 * Static, so it is shared by every instance and readable without one; only onResume and
	 * onPause write it.
	 */
	private static boolean visible = false;
	
	/** menu item ids 0 to 3 are the share types */
	private static final int MENU_SETTINGS = 10, MENU_CHOOSE_LOCATION = 11;
	/**
	 * Index n is both the menu item id and the value passed to
	 * ActivityShareLocation.resolveShareType, so the order matters; ids 10 and 11 stay clear of 0
	 * to 3.
	 */
	private static final CharSequence[] shareTitles = { "Share location", "Share on map", "Share by SMS", "Copy location" };
	
	private TextView locationView;
	/**
	 * Starts as an empty GeoPoint until showLocation replaces it.
	 */
	private GeoPoint location = new GeoPoint();
	private SharedPreferences prefs;
	private LocationUpdateReceiver locationReceiver = new LocationUpdateReceiver(this);
	
	/** true while the screen is in the foreground */
	public static boolean isActivityVisible()
	{
		return visible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Installed before the rest of setup, so failures later in onCreate also reach it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		locationView = new TextView(this);
		setContentView(locationView);
		
		startService(new Intent(this, DeeshaService.class));
		// Paired with unregisterReceiver in onDestroy so the receiver does not outlive the
		// activity.
		registerReceiver(locationReceiver, new IntentFilter("LocationUpdate"));
		
		if(getIntent().getData() != null)
		{
			// opened from a location SMS: the geo URI holds the location
			final LocationSms sms = LocationSms.parse(getIntent().getDataString(), "");
			// The messageFrom extra becomes the heading; a URI that LocationSms.parse rejects
			// gives an empty GeoPoint instead of null, so showLocation always has a point to
			// format.
			showLocation(getIntent().getCharSequenceExtra("messageFrom"), sms != null ? sms : new GeoPoint());
		}
		else
		{
			showLocation("Current location", location);
		}
		
		if(prefs.getBoolean("FirstRun", true))
		{
			// commit writes synchronously, so the flag is saved before settings open and later
			// launches skip this branch.
			prefs.edit().putBoolean("FirstRun", false).commit();
			startActivity(new Intent(this, ActivitySettings.class).putExtra("LocationFormat", true).putExtra("firstRun", true));
		}
	}
	
	/** shows a heading line and the location in the chosen format */
	final void showLocation(CharSequence heading, GeoPoint point)
	{
		location = point;
		// LocationFormat is stored as a string and must parse as an int, otherwise parseInt
		// throws; unset preferences give format 0 and longitude first.
		locationView.setText(heading + "\n" + point.format(Integer.parseInt(prefs.getString("LocationFormat", "0")), prefs.getBoolean("LonFirst", true)));
	}
	
	@Override
	public void onWaypointChosen(Coordinate waypoint)
	{
		showLocation(waypoint.getName(), waypoint);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MENU_CHOOSE_LOCATION && resultCode == RESULT_OK)
		{
			// A missing extra becomes NaN; the Coordinate has no name.
			showLocation("Chosen location", new Coordinate(data.getDoubleExtra("longitude", Double.NaN), data.getDoubleExtra("latitude", Double.NaN)));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SETTINGS, 0, "Settings");
		for(int type = 0; type < shareTitles.length; type++)
		{
			menu.add(0, type, 0, shareTitles[type]);
		}
		menu.add(0, MENU_CHOOSE_LOCATION, 0, "Choose location");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Read on each selection so a changed setting applies without restarting the screen.
		final int format = Integer.parseInt(prefs.getString("LocationFormat", "0"));
		switch(item.getItemId())
		{
			case MENU_SETTINGS:
				startActivity(new Intent(this, ActivitySettings.class));
				return true;
			case MENU_CHOOSE_LOCATION:
				// Only a valid location seeds the chooser, as an unnamed Coordinate copy; request
				// code 11 is what onActivityResult checks, and this activity is passed as the
				// waypoint listener.
				new LocationChooser(this, location.isValid() ? new Coordinate(location.getLongitude(), location.getLatitude()) : null, null, MENU_CHOOSE_LOCATION, format, this);
				return true;
			default:
				final Intent share = new Intent(this, ActivityShareLocation.class);
				// Only item ids 0 to 3 reach here, matching the shareTitles indexes.
				share.putExtra("shareType", ActivityShareLocation.resolveShareType(item.getItemId(), this));
				// without a valid location the share screen closes with "location unavailable"
				if(location.isValid())
				{
					share.putExtra("longitude", location.getLongitude());
					share.putExtra("latitude", location.getLatitude());
				}
				share.putExtra("LocationFormat", format);
				share.putExtra("longitudeFirst", prefs.getBoolean("LonFirst", true));
				startActivity(share);
				return true;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		visible = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		visible = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}
}
