/*
 * Exercises ActivitySettings through its preference listeners. Each test opens the activity with
 * an intent, drives preferences with change, type or click, and then reads back summaries, the
 * default SharedPreferences, dialogs, toasts and started activities. The map-image tests follow
 * the flow into ActivityMapImage results, mapimages.txt files and WaypointManager's list. setUp
 * registers an orientation sensor before each test, and open must run before the helpers, since
 * they all look preferences up on the activity it stores.
 */
package com.solrora.deesha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest
{
	/**
	 * Set by open; every helper below looks preferences up on whichever activity was opened last.
	 */
	private ActivitySettings settings;
	private SharedPreferences prefs;
	
	@Before
	public void setUp()
	{
		// a compass, so that CompassError gets its listener
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
	
	private ActivitySettings open(Intent intent)
	{
		// setup() runs the lifecycle through resume, so listeners and summaries are already in
		// place when a test starts changing preferences.
		return settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
	}
	
	/** What the preference's own dialog does with a new value. */
	private boolean change(String key, Object value)
	{
		final Preference p = settings.findPreference(key);
		// Calling the listener directly skips the dialog and the preference's own saving; the
		// boolean is the listener's verdict, and false means the value is refused.
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}
	
	/** Typing the text in the preference's dialog and pressing OK. */
	private void type(String key, String text)
	{
		final EditTextPreference p = (EditTextPreference) settings.findPreference(key);
		p.getEditText().setText(text);
		// The positive button records OK, and onDismiss then closes the dialog as accepted, so the
		// text goes through the change listener and is saved, in the same order as a real dialog.
		p.onClick(null, DialogInterface.BUTTON_POSITIVE);
		p.onDismiss(null);
	}
	
	private void click(String key)
	{
		final Preference p = settings.findPreference(key);
		// Only the click listener runs, not the preference's own click handling, so a
		// CheckBoxPreference is not toggled here and tests set its state first.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}
	
	private AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	private MapImage image(String name, double north) throws Exception
	{
		final File file = new File(settings.getFilesDir(), name);
		file.createNewFile();
		// The bounds are north, east 78, south one degree below north, and west 77; north 30 gives
		// 30, 78, 29, 77, the values the test later types into ActivityMapImage.
		return new MapImage(file, north, 78, north - 1, 77);
	}
	
	@Test
	public void firstRunOpensLocationFormatsWithSummaries()
	{
		open(new Intent().putExtra("LocationFormat", true).putExtra("firstRun", true));
		// With both extras, the LocationFormats sub-screen is showing and the latest alert dialog
		// carries this title.
		assertEquals("Configure Deesha", shadowOf(dialog()).getTitle().toString());
		assertTrue(((PreferenceScreen) settings.findPreference("LocationFormats")).getDialog().isShowing());
		assertEquals("Degrees (DD.ddddd°)", settings.findPreference("LocationFormat").getSummary());
		assertEquals("Daily", settings.findPreference("DownFreqAGPS").getSummary());
		assertEquals("WP", settings.findPreference("PrefixQW").getSummary());
		assertEquals("100 m", settings.findPreference("ArrivalAlertDist").getSummary());
		// The distance is stored as a float string in metres, so the default 100 is kept as 100.0
		// while its summary reads 100 m.
		assertEquals("100.0", prefs.getString("ArrivalAlertDist", null));
		assertTrue(prefs.getBoolean("LonFirst", false));
	}
	
	@Test
	public void mapImageAddedIsListedStoredAndRefusedTwice() throws Exception
	{
		open(new Intent());
		// Edit stays disabled until the MapImages checkbox is on, and export stays disabled while
		// no image has been added.
		assertFalse(settings.findPreference("MapImagesEditSettings").isEnabled());
		((CheckBoxPreference) settings.findPreference("MapImages")).setChecked(true);
		click("MapImages");
		assertTrue(settings.findPreference("MapImagesEditSettings").isEnabled());
		assertFalse(settings.findPreference("MapImagesExportSettings").isEnabled());
		
		click("MapImagesEditSettings");
		// The positive button of the dialog that the edit preference opens starts ActivityMapImage
		// for a result with request code 52.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final IntentForResult add = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(52, add.requestCode);
		final File file = image("india.png", 30).getFile();
		final Activity edit = Robolectric.buildActivity(ActivityMapImage.class, add.intent).setup().get();
		final int[] ids = {R.id.editTextMapImageFile, R.id.editTextMapImageNorth, R.id.editTextMapImageEast, R.id.editTextMapImageSouth, R.id.editTextMapImageWest};
		final String[] texts = {file.getPath(), "30", "78", "north", "77"};
		// Fills file, north, east, south and west in that order; south gets the non-number
		// "north", so the first OK is refused and the activity stays open.
		for(int n = 0; n < ids.length; n++)
		{
			((EditText) edit.findViewById(ids[n])).setText(texts[n]);
		}
		edit.findViewById(R.id.buttonMapImageOk).performClick();
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.editTextMapImageSouth)).setText("29");
		edit.findViewById(R.id.buttonMapImageOk).performClick();
		final Intent result = shadowOf(edit).getResultIntent();
		
		// Handing the result back adds the image: a toast, the list dialog showing the file name,
		// one line in mapimages.txt with the path and four bounds as doubles, and export enabled.
		shadowOf(settings).receiveResult(add.intent, Activity.RESULT_OK, result);
		assertEquals("Map image added", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new CharSequence[] {"india.png"}, shadowOf(dialog()).getItems());
		assertEquals(file.getPath() + ",30.0,78.0,29.0,77.0\n", new String(Files.readAllBytes(new File(settings.getFilesDir(), "mapimages.txt").toPath())));
		assertTrue(settings.findPreference("MapImagesExportSettings").isEnabled());
		
		// The same result a second time is a duplicate: a warning dialog appears, its OK reopens
		// ActivityMapImage prefilled with the file, and the list still holds one image.
		shadowOf(settings).receiveResult(add.intent, Activity.RESULT_OK, result);
		assertEquals("Map Image Already Defined", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work queued by the click before the started activity is
		// read.
		ShadowLooper.idleMainLooper();
		final IntentForResult retry = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(52, retry.requestCode);
		assertEquals(file.getPath(), retry.intent.getStringExtra("mapImageFile"));
		assertEquals(1, WaypointManager.getInstance(settings).getMapImages().size());
	}
	
	@Test
	public void arrivalDistanceAndCompassErrorRules()
	{
		open(new Intent());
		type("ArrivalAlertDist", "1500");
		// "far" is not a number, so the 1500 typed before it stays stored.
		type("ArrivalAlertDist", "far");
		// Unit 1 is kilometres: the stored metres stay 1500.0 and only the summary changes, with
		// 1.5 km rounded to 2 km.
		assertTrue(change("UnitDistance", "1"));
		assertEquals("1500.0", prefs.getString("ArrivalAlertDist", null));
		assertEquals("2 km", settings.findPreference("ArrivalAlertDist").getSummary());
		assertEquals("Kilometres (km)", settings.findPreference("UnitDistance").getSummary());
		// Typed values are read in the current unit, so 3 km is stored as 3000 metres.
		type("ArrivalAlertDist", "3");
		assertEquals(3000, Float.parseFloat(prefs.getString("ArrivalAlertDist", null)), 0.01);
		
		type("CompassError", "-2.5");
		// The compass error summary keeps the sign and adds a degree sign; zero leaves a single
		// space as the summary.
		assertEquals("-2.5°", settings.findPreference("CompassError").getSummary());
		type("CompassError", "0");
		assertEquals(" ", settings.findPreference("CompassError").getSummary());
	}
	
	@Test
	public void prefixAndQuickKeyRefusals()
	{
		open(new Intent());
		// An empty prefix is refused, so the default WP remains.
		type("PrefixQW", "");
		assertEquals("WP", prefs.getString("PrefixQW", null));
		type("PrefixQW", "Q");
		assertEquals("Q", settings.findPreference("PrefixQW").getSummary());
		assertEquals("Q", prefs.getString("PrefixQW", null));
		// The up and down quick keys may not hold the same action, so giving either one the
		// other's current value is refused.
		assertFalse(change("QuickKeyUp", prefs.getString("QuickKeyDown", null)));
		assertFalse(change("QuickKeyDown", prefs.getString("QuickKeyUp", null)));
		assertTrue(change("QuickKeyUp", "1"));
		assertEquals("Share location by SMS", settings.findPreference("QuickKeyUp").getSummary());
	}
	
	@Test
	public void exportThenImportGivesTheSameList() throws Exception
	{
		open(new Intent());
		final WaypointManager manager = WaypointManager.getInstance(settings);
		manager.addMapImage(image("a.png", 20));
		manager.addMapImage(image("b.png", 10));
		// Comparing the list's toString means both order and values must survive export and
		// import.
		final String before = manager.getMapImages().toString();
		click("MapImagesExportSettings");
		// Export writes mapimages.txt into the app's external files folder and names that path in
		// its toast.
		final File exported = new File(settings.getExternalFilesDir(null), "mapimages.txt");
		assertEquals("Map images exported to " + exported.getPath(), ShadowToast.getTextOfLatestToast());
		manager.clearMapImages();
		
		// AsyncTask work now runs on the calling thread, so the import started by
		// mapImportFilename completes inside open, and idling the looper then runs what it posts
		// back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		open(new Intent().putExtra("mapImportFilename", exported.getPath()));
		ShadowLooper.idleMainLooper();
		// After the import the Map sub-screen is showing and the list equals the exported one.
		assertTrue(((PreferenceScreen) settings.findPreference("Map")).getDialog().isShowing());
		assertEquals(before, WaypointManager.getInstance(settings).getMapImages().toString());
	}
	
	@Test
	public void homePathThroughFolderChooser() throws Exception
	{
		open(new Intent());
		final File home = settings.getExternalFilesDir(null);
		new File(home, "maps").mkdir();
		new File(home, "Base").mkdir();
		new File(home, "a.txt").createNewFile();
		click("HomePath");
		// Only folders are listed, with ../ first and the rest in name order; the file a.txt is
		// left out.
		assertArrayEquals(new CharSequence[] {"../", "Base/", "maps/"}, shadowOf(dialog()).getItems());
		// Item 2 is maps/, and OK then stores its full path as both the HomePath value and its
		// summary.
		shadowOf(dialog()).clickOnItem(2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(new File(home, "maps").getPath(), prefs.getString("HomePath", null));
		assertEquals(new File(home, "maps").getPath(), settings.findPreference("HomePath").getSummary());
	}
	
	@Test
	public void resetClearsAndReopens()
	{
		open(new Intent());
		assertTrue(change("UnitDistance", "3"));
		click("ResetPreferences");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Reset empties every preference, including the unit changed above, finishes this screen
		// and starts ActivitySettings again.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(settings.isFinishing());
		assertEquals(ActivitySettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
