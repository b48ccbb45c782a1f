/*
 * Presents the app's settings screen from an XML preference resource and keeps the summaries,
 * enabled states and stored values of its preferences in step with the device and the user's
 * choices. onPostCreate loads the preferences, binds summary updates for the keys in summaryKeys
 * and attaches the click and change listeners. onResume registers the activity with
 * WaypointManager and onPause unregisters it, so onMapImageAction callbacks arrive only while the
 * screen is in front. onActivityResult takes map images added or edited elsewhere and a picked
 * alert sound. onResume may also open a sub-screen or start a map import named by the launching
 * intent, then replace that intent so the action does not repeat.
 */
package com.solrora.deesha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;

public class ActivitySettings extends PreferenceActivity implements StorageListener
{
	public static int instanceCount = 0;
	
	/**
	 * One listener instance is shared by every preference passed to bindSummary.
	 */
	private static Preference.OnPreferenceChangeListener summaryUpdater = new SummaryUpdater();
	
	/**
	 * Each key must name a preference in the settings XML, because onPostCreate passes the
	 * findPreference result straight to bindSummary.
	 */
	private static final CharSequence[] summaryKeys = new CharSequence[]
	{
		"ArrivalAlertLightColor",
		"DownFreqAGPS",
		"FilterLocHdg",
		"GeoRefMinDec",
		"GridOverlayColour",
		"HomePath",
		"LocationFormat",
		"LocationFormat2",
		"LocationSmsAction",
		"MapNorthUp",
		"MapTheme",
		"NorthRef",
		"PrefixQW",
		"QuickKeyDown",
		"QuickKeyUp",
		"TripInfo",
		"UnitAltitude",
		"UnitDistance",
		"UnitSpeed"
	};
	
	public static final CharSequence[] booleanKeys = new CharSequence[]
	{
		"AlternateImport",
		"FileChooserWarned",
		"FirstRun",
		"LegacyCompass",
		"MapImagesModified",
		"WaypointsModified",
		"FullMapView",
		"NoNavigationBar",
		"SwapLocationFormats",
		"projectionFromLongitude",
		"projectionFromLatitude",
		"projectionToLongitude",
		"projectionToLatitude",
	};
	
	public static final CharSequence[] summaryKeysWithError = new CharSequence[]
	{
		"ArrivalAlertDist",
		"ArrivalAlertLightColor",
		"CompassError",
		"DownFreqAGPS",
		"FilterLocHdg",
		"LocationFormat",
		"LocationFormat2",
		"LocationSmsAction",
		"MapNorthUp",
		"MapTheme",
		"NorthRef",
		"QuickKeyDown",
		"QuickKeyUp",
		"TripInfo",
		"UnitAltitude",
		"UnitDistance",
		"UnitSpeed"
	};
	
	/** called when a map image storage action (add/clear/read/remove/update) completes */
	@Override
	public void onMapImageAction(StorageAction action, boolean result)
	{
		// Each handled action re-enables the map image options, and a toast appears only when the
		// action succeeded. READ_MAP_IMAGES never shows a toast, and actions not listed here do
		// nothing.
		switch(action)
		{
			case ADD_MAP_IMAGE:
				if(result)
				{
					AppUtils.showToast(ActivitySettings.this, R.string.settings_toast_map_image_added);
				}
				setMapImageOptionsEnabled(true);
				break;
			case CLEAR_MAP_IMAGES:
				if(result)
				{
					AppUtils.showToast(ActivitySettings.this, R.string.settings_toast_map_images_cleared);
				}
				setMapImageOptionsEnabled(true);
				break;
			case READ_MAP_IMAGES:
				setMapImageOptionsEnabled(true);
				break;
			case REMOVE_MAP_IMAGE:
				if(result)
				{
					AppUtils.showToast(ActivitySettings.this, R.string.settings_toast_map_image_removed);
				}
				setMapImageOptionsEnabled(true);
				break;
			case SET_MAP_IMAGE:
				if(result)
				{
					AppUtils.showToast(ActivitySettings.this, R.string.settings_toast_map_image_updated);
				}
				setMapImageOptionsEnabled(true);
				break;
		}
	}
	
	/**
	 * Assigned in onPostCreate and null before it. Code that reads it, such as
	 * refreshArrivalAlertDistance, must run after that assignment.
	 */
	SharedPreferences prefs;
	/**
	 * Writes through this editor use commit(), so they are saved synchronously.
	 */
	SharedPreferences.Editor prefsEditor;
	
	Intent pendingIntent;
	
	private EditTextPreference arrivalAlertDistPref;
	
	/**
	 * Holds the map image list dialog currently shown. It is dismissed before a new one is built,
	 * so only one is open at a time.
	 */
	private AlertDialog mapImageDialog;
	
	/**
		updates the arrival alert distance preference's
		title, summary and text for the selected distance
		unit and stores the distance
	*/
	private void updateArrivalAlertDistance(float distance)
	{
		// "UnitDistance" is stored as a numeric string and used as an index into both
		// distanceUnitNames and distanceUnitFactors. A non-numeric value throws
		// NumberFormatException.
		final int distUnit = Integer.parseInt(prefs.getString("UnitDistance", "0"));
		
		arrivalAlertDistPref.setDialogTitle(String.format(getString(R.string.settings_title_set_arrival_alert_distance_s), AppUtils.distanceUnitNames[distUnit]));
		
		/** display value in selected unit */
		arrivalAlertDistPref.setSummary(
			AppUtils.formatDistance(distance, distUnit)
				);
		
		// The edit box shows the distance converted into the selected unit and rounded. With a
		// factor of 0.5, a distance of 100 appears as "50".
		arrivalAlertDistPref.setText(String.valueOf(Math.round(AppUtils.distanceUnitFactors[distUnit] * distance)));
	
		// Stores the unconverted distance, so switching units changes only what is displayed.
		prefsEditor.putString("ArrivalAlertDist", String.valueOf(distance)).commit();
	}
	
	private static void bindSummary(Preference preference)
	{
		// After attaching the listener, it is called once with the stored value so the summary
		// shows the current setting before any change. A missing key is passed as "".
		preference.setOnPreferenceChangeListener(summaryUpdater);
		summaryUpdater.onPreferenceChange
		(
			preference,
			PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "")
		);
	}
	
	/** enables or disables map image preferences */
	private void setMapImageOptionsEnabled(boolean enabled)
	{
		// The result is ANDed with the "MapImages" checkbox, so passing true still disables these
		// options while the box is unchecked.
		enabled &= ((CheckBoxPreference) (findPreference("MapImages"))).isChecked();
		findPreference("MapImagesEditSettings").setEnabled(enabled);
		// Export is also enabled only when there is at least one map image.
		findPreference("MapImagesExportSettings").setEnabled
				(
					enabled && WaypointManager.getInstance(getApplicationContext()).getMapImages() != null && WaypointManager.getInstance(getApplicationContext()).getMapImages().size() > 0
				);
		findPreference("MapImagesImportSettings").setEnabled(enabled);
	}
	
	/**
		lists the map image files and offers
		'Add' and 'Options' buttons
	*/
	final void showMapImagesDialog()
	{
		// Refreshes the option states before the list is rebuilt.
		setMapImageOptionsEnabled(true);
		
		if(mapImageDialog != null && mapImageDialog.isShowing())
		{
			mapImageDialog.dismiss();
		}
		
		// With no map image list, the method returns without showing a dialog, although any
		// earlier dialog has already been dismissed.
		if(WaypointManager.getInstance(getApplicationContext()).getMapImages() == null)
		{
			return;
		}
	
		// The file names are copied into an array in list order, so a button listener can match a
		// position to a map image.
		final CharSequence[] filenames = new CharSequence[WaypointManager.getInstance(getApplicationContext()).getMapImages().size()];
		
		for(int n = 0, count = WaypointManager.getInstance(getApplicationContext()).getMapImages().size(); n < count; ++n)
		{
			filenames[n] = WaypointManager.getInstance(getApplicationContext()).getMapImages().get(n).getFile().getName();
		}
		
		// An empty list shows a "No Map Images specified" message and omits the Options button.
		// The no-op listeners only make the buttons appear, and the handlers set below replace
		// them.
		mapImageDialog = AppUtils.showListDialog
			(
				this,
				"Map Image File(s)",
				(filenames.length == 0) ? "No Map Images specified" : null,
				filenames,
				getString(R.string.button_add), AppUtils.noOpListener,
				(filenames.length == 0) ? null : getString(R.string.text_options), AppUtils.noOpListener,
				getString(R.string.button_dismiss), null
			);
		
		// ensure MapImagesDialog isn't dismissed after 'Add'
		mapImageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener
		(
			new MapImagesAddClickListener(this)
		);
			
		// The neutral button exists only when the dialog has files, so it is looked up only then.
		if(filenames.length > 0)
		{
			// ensure MapImagesDialog isn't dismissed after 'Options'
			mapImageDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener
				(
					new MapImagesRemoveClickListener(this, filenames)
				);
		}
	}
	
	/**
		Refreshes arrival alert distance preference from the stored value.
	*/
	final void refreshArrivalAlertDistance()
	{
		// Uses "100" when nothing is stored. A stored non-numeric string would throw
		// NumberFormatException.
		updateArrivalAlertDistance(Float.parseFloat(prefs.getString("ArrivalAlertDist", "100")));
	}
	
	/** activity result */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// map image added (52) or updated (53)
				case 52:
				case 53:
				
					// An add (52) needs no index, but an update (53) must carry "mapImageIndex".
					// The file and all four bounds are required, and if any is missing nothing is
					// stored and the dialog is not refreshed.
					if
					(
						(requestCode == 52 || intent.hasExtra("mapImageIndex")) &&
						intent.hasExtra("mapImageFile") &&
						intent.hasExtra("mapImageNorth") && intent.hasExtra("mapImageEast") && intent.hasExtra("mapImageSouth") && intent.hasExtra("mapImageWest")
					)
					{
						// The NaN defaults are never used, because the condition above has already
						// checked every extra.
						final MapImage mapImage = new MapImage
							(
								new File(intent.getStringExtra("mapImageFile")),
								intent.getDoubleExtra("mapImageNorth", Double.NaN),
								intent.getDoubleExtra("mapImageEast", Double.NaN),
								intent.getDoubleExtra("mapImageSouth", Double.NaN),
								intent.getDoubleExtra("mapImageWest", Double.NaN)
							);
						
						// add or update the map image; warn if it is already defined
						if(mapImage.isValid() && (((requestCode == 52) && !WaypointManager.getInstance(getApplicationContext()).addMapImage(mapImage)) || ((requestCode == 53) && !WaypointManager.getInstance(getApplicationContext()).updateMapImage(intent.getIntExtra("mapImageIndex", 0), mapImage))))
						{
							// The retry listener receives the original intent and request code.
							// The return skips refreshing the list, so the dialog is not rebuilt
							// while this confirmation is showing.
							AppUtils.showConfirmDialog(ActivitySettings.this, "Map Image Already Defined", "Map Image '" + mapImage.getFile().getName() + "' is already defined! Specify a different Map Image.", getString(R.string.button_retry), new MapImageRetryListener(ActivitySettings.this, intent, requestCode), getString(R.string.button_cancel), null);
							return;
						}
						// Reached after a successful add or update, and also when the map image is
						// not valid, in which case nothing was stored.
						showMapImagesDialog();
					}
					break;
				
				// arrival alert sound picked
				case 50:
					// A null picked URI leaves the stored alert sound unchanged.
					final Uri ringtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if(ringtoneUri != null)
					{
						prefsEditor.putString("ArrivalAlertSoundUri", ringtoneUri.toString()).commit();
					}
					break;
			}
		}
	}

	private MenuItem  helpMenuItem;
	
	/** Create menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	final MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.options_menu_settings, menu);
    	// Kept in a field so the icon can be set only on API 11 and above.
    	helpMenuItem = menu.findItem(R.id.menuItemSettingsHelp);
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	{
    		helpMenuItem.setIcon(R.drawable.ic_help);
    	}
    	return true;
    }
    
    /** handle selection of menu options */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
    		case R.id.menuItemSettingsHelp:
    			AppUtils.showHelp(this, ActivitySettings.this.getApplicationContext(), "activitySettings");
    			break;
    	}
    	// The superclass result is returned even after help has been shown.
    	return super.onOptionsItemSelected(item);
    }
	
	/** called when activity pauses */
	@Override
	protected void onPause()
	{
		// Unregistering here pairs with the registration in onResume, so storage callbacks cannot
		// reach a paused screen.
		super.onPause();
		
		// remove onMapImageAction recipient
		WaypointManager.getInstance(getApplicationContext()).removeListener(this);
	}
	
	/** called when activity is created or re-created after being killed */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		/** Set up unhandled exception handler */
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ActivitySettings.this));
		
		// Must run before any findPreference call, since those look up preferences created from
		// this resource.
		addPreferencesFromResource(R.xml.preference_activity_settings);
		
		for(final CharSequence k : summaryKeys)
		{
			bindSummary(findPreference(k));
		}

		// Assigned after the summaries are bound, because bindSummary reads the default
		// preferences itself rather than this field.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		
		// One listener instance serves both coordinate formats.
		final CoordinateFormatChangeListener coordinateFormatChangeListener = new CoordinateFormatChangeListener(this);
		findPreference("LocationFormat").setOnPreferenceChangeListener(coordinateFormatChangeListener);
		findPreference("LocationFormat2").setOnPreferenceChangeListener(coordinateFormatChangeListener);
		
		/** Hack Options */
		findPreference("HackOptions").setOnPreferenceClickListener(new HackOptionsClickListener(ActivitySettings.this));
		
		/** Map Images */
		setMapImageOptionsEnabled(((CheckBoxPreference) findPreference("MapImages")).isChecked());
		// The MapImages, edit, export and import preferences each get their own click listener
		// bound to this activity.
		findPreference("MapImages").setOnPreferenceClickListener(new MapImagesClickListener(ActivitySettings.this));
		findPreference("MapImagesEditSettings").setOnPreferenceClickListener(new MapImagesEditClickListener(ActivitySettings.this));
		findPreference("MapImagesExportSettings").setOnPreferenceClickListener(new MapImagesExportClickListener(ActivitySettings.this));
		findPreference("MapImagesImportSettings").setOnPreferenceClickListener(new MapImagesImportClickListener(ActivitySettings.this));
		
		/** Arrival Alert */
		findPreference("ArrivalAlertSoundUri").setOnPreferenceClickListener(new ArrivalAlertSoundClickListener(ActivitySettings.this));
		arrivalAlertDistPref = (EditTextPreference) (findPreference("ArrivalAlertDist"));
		// Must follow the assignment of prefs and arrivalAlertDistPref, which this call
		// dereferences.
		refreshArrivalAlertDistance();
		arrivalAlertDistPref.setOnPreferenceChangeListener(new ArrivalAlertDistChangeListener(this));
		
		/** Sensors */
		findPreference("Sensors").setOnPreferenceClickListener(new SensorsClickListener(ActivitySettings.this));
		
		// disable options requiring a compass sensor if device's hasn't got one
		final Preference compassErrorPref = findPreference("CompassError");
		// Without a compass, heading filtering and the compass calibration alert are disabled, and
		// the compass error entry only shows the "no compass" text.
		if(!AppUtils.hasCompass(getApplicationContext()))
		{
			findPreference("FilterLocHdg").setEnabled(false);
			findPreference("FilterLocHdg").setSummary(R.string.blank_single);
			compassErrorPref.setSelectable(false);
			compassErrorPref.setTitle(R.string.settings_text_no_compass_detected);
			compassErrorPref.setSummary(R.string.settings_text_device_dones_not_feature_a_compass);
			findPreference("NoCompassCalibrationAlert").setEnabled(false);
		}
		else
		{
			compassErrorPref.setOnPreferenceChangeListener(new CompassErrorChangeListener(ActivitySettings.this));
			final String error = prefs.getString("CompassError", "0");
			// A stored error that is non-numeric or zero shows a blank summary. Otherwise the
			// value gets a degree sign, so "2.5" is shown as "2.5°".
			if(!AppUtils.isNumeric(error) || Float.parseFloat(error) == 0.0)
			{
				compassErrorPref.setSummary(R.string.blank_single);
			}
			else
			{
				compassErrorPref.setSummary(prefs.getString("CompassError", "0") + "\u00b0");
			}
		}

		// On devices that cannot send SMS, the SMS action is disabled and marked as not supported.
		if(!AppUtils.canSendSms(getApplicationContext()))
		{
			findPreference("LocationSmsAction").setEnabled(false);
			findPreference("LocationSmsAction").setSummary(R.string.settings_text_not_supported);
		}
	
		/** custom quick key prefix listener */
		findPreference("PrefixQW").setOnPreferenceChangeListener(new PrefixChangeListener(this));
		
		/** Quick keys */
		final QuickKeyChangeListener quickKeyListener = new QuickKeyChangeListener(this);
		findPreference("QuickKeyUp").setOnPreferenceChangeListener(quickKeyListener);
		findPreference("QuickKeyDown").setOnPreferenceChangeListener(quickKeyListener);
		// Unless "HasMenuKey" is stored as true, the menu-key-only option is removed from its
		// group.
		if(!prefs.getBoolean("HasMenuKey", false))
		{
			((PreferenceGroup) (findPreference("MainScreenKeys"))).removePreference(findPreference("MainMenuKeyOnly"));
		}
		
		/** distance unit */
		findPreference("UnitDistance").setOnPreferenceChangeListener(new UnitDistanceChangeListener(this));
		
		// home path
		findPreference("HomePath").setOnPreferenceClickListener(new HomePathClickListener(ActivitySettings.this));
		
		/** Reset Preferences */
	    findPreference("ResetPreferences").setOnPreferenceClickListener(new ResetPreferencesClickListener(ActivitySettings.this));

	    // Runs after all listeners are set and again ANDs with the MapImages checkbox, giving the
	    // same result as the earlier call.
	    setMapImageOptionsEnabled(true);
	}
	
	/** called when activity resumes */
	@Override
	protected void onResume()
	{
		// Registering here makes this activity receive onMapImageAction until onPause.
		super.onResume();
		
		// set onMapImageAction recipient
		WaypointManager.getInstance(getApplicationContext()).addListener(this);
		
		// When launched with the "LocationFormat" flag, it opens the LocationFormats sub-screen by
		// passing that preference's order as the list position.
		if(getIntent().getBooleanExtra("LocationFormat", false))
		{
			// expand LocationFormats submenu
			getPreferenceScreen().onItemClick
			(
				null,
				null,
				findPreference("LocationFormats").getOrder(),
				0
			);
			
			// On first run, an information dialog asks the user to choose location formats.
			if(getIntent().getBooleanExtra("firstRun", false))
			{
				AppUtils.showInfoDialog(this, "Configure Deesha", "Deesha has been started for the first time.\nPlease select appropriate location formats.\nAlso, do configure other settings for optimum use.");
			}
		
			// clear intent
			setIntent(new Intent());
		}
		else
		{
			// A "mapImportFilename" extra opens the Map sub-screen and starts a MapImportTask for
			// that file. The intent is then replaced so a later resume does not import the file
			// again.
			if(getIntent().hasExtra("mapImportFilename"))
			{
				// expand Map submenu
				getPreferenceScreen().onItemClick
				(
					null,
					null,
					findPreference("Map").getOrder(),
					0
				);
			
				// import file
				new MapImportTask
				(
					this,
					ActivitySettings.this,
					new File(getIntent().getExtras().getString("mapImportFilename")),
					56
				).
				execute();
				
				// clear intent
				setIntent(new Intent());
			}
		}
	}
}
