/*
 * Tests LocationChooser's waypoint dialogs and the ActivitySpecifyLocation fallback through
 * Robolectric. open marks the first run done, starts ActivityMain and writes waypoints.txt into
 * its files directory. chooser then builds a LocationChooser, sets its fields directly and by
 * reflection, and calls the private searchAndShow(null) to show the first dialog. Clicks idle the
 * main looper so the dialog handlers run before assertions. The listener stores the picked
 * waypoint in chosen.
 */
package com.solrora.deesha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The checksum stays in force, so the chooser's flow is driven from behind it. */
@RunWith(RobolectricTestRunner.class)
public class LocationChooserTest
{
	private ActivityMain main;
	private File file;
	private Coordinate chosen;
	
	/** ActivityMain (past its first run) with waypoints.txt holding the lines. */
	private void open(String lines) throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("FirstRun", false).commit();
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		file = new File(main.getFilesDir(), "waypoints.txt");
		Files.write(file.toPath(), lines.getBytes());
	}
	
	/** Sets the fields as the constructor does once past the check, then searchAndShow(null). */
	private LocationChooser chooser() throws Exception
	{
		// Request code 11 matches the one later expected on the ActivitySpecifyLocation launch.
		LocationChooser c = new LocationChooser(main, null, null, 11, 0, main);
		c.activity = main;
		// Captures whatever the chooser hands back, so tests can check the name and coordinates.
		c.listener = w -> chosen = w;
		c.selectedMessage = main.getString(R.string.location_chooser_select_waypoint_toast_waypoint_s_selected);
		set(c, "options", main.getResources().getTextArray(R.array.dialog_options_location_chooser));
		set(c, "title", main.getText(R.string.location_chooser_title));
		set(c, "requestCode", 11);
		set(c, "allowCurrentLocation", true);
		Method m = LocationChooser.class.getDeclaredMethod("searchAndShow", String.class);
		m.setAccessible(true);
		// A null argument means no filter, so every waypoint in the file is offered.
		m.invoke(c, (Object) null);
		return c;
	}
	
	private static void set(Object o, String name, Object value) throws Exception
	{
		Field f = LocationChooser.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
	
	private static AlertDialog latest()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	private static void click(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		// Runs the handlers posted by the click before the caller looks at the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Filter button of the list, then types the text and applies it. */
	private static void filter(String text)
	{
		AlertDialog list = latest();
		// The list's positive button opens the filter prompt while the list itself stays showing.
		// The typed text is then applied from that prompt's positive button.
		click(list, AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isShowing());
		((EditText) shadowOf(latest()).getView()).setText(text);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
	}
	
	@Test
	public void pickingFilteredWaypointHandsItsCoordinate() throws Exception
	{
		open("Alpha,77.5,12.9\nBeta,78.1,13.2\nBravo,72.8,19.0\n");
		chooser();
		// Item 0 of the options dialog leads to the waypoint list.
		shadowOf(latest()).clickOnItem(0);
		AlertDialog list = latest();
		// "bR" matches only Bravo, since Alpha and Beta do not contain "br" in any case. The title
		// keeps the text as typed.
		filter("bR");
		assertEquals("Waypoints Matching 'bR'", shadowOf(list).getTitle().toString());
		shadowOf(list).clickOnItem(0);
		assertEquals("Bravo", chosen.getName());
		assertEquals(72.8, chosen.getLongitude(), 0);
		assertEquals(19.0, chosen.getLatitude(), 0);
		assertEquals("Waypoint 'Bravo' selected", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void filterNoWaypointsAndSpecifiedLocation() throws Exception
	{
		open("Alpha,77.5,12.9\nBeta,78.1,13.2\n");
		// the checksum holds: "Choose location" opens nothing
		assertTrue(shadowOf(main).clickMenuItem(11));
		assertNull(latest());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		
		LocationChooser c = chooser();
		shadowOf(latest()).clickOnItem(0);
		filter("zz");
		assertEquals("No waypoints matching 'zz' found", shadowOf(latest()).getMessage().toString());
		// Dismissing the "no match" message and then cancelling must return to the unfiltered list
		// of two waypoints.
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Select waypoint", shadowOf(latest()).getTitle().toString());
		assertEquals(2, shadowOf(latest()).getAdapter().getCount());
		
		// With no waypoints file, the chooser must go straight to ActivitySpecifyLocation with
		// request code 11 and no extras.
		file.delete();
		c = chooser();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivitySpecifyLocation.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(11, started.requestCode);
		assertNull(started.intent.getExtras());
		set(c, "initialLocation", new Coordinate(77.5, 12.9));
		// Once initialLocation is set, its longitude travels in the launch extras.
		c.launchSpecifyLocation();
		assertEquals(77.5, shadowOf(main).getNextStartedActivityForResult().intent.getDoubleExtra("specifyLocationLongitude", 0), 0);
		
		Activity specify = Robolectric.buildActivity(ActivitySpecifyLocation.class, started.intent).setup().get();
		((EditText) specify.findViewById(R.id.editTextSpecifyLocationLongitude)).setText("77.5946");
		((EditText) specify.findViewById(R.id.editTextSpecifyLocationLatitude)).setText("95");
		specify.findViewById(R.id.buttonSpecifyLocationOk).performClick();
		assertEquals("Location invalid", ShadowToast.getTextOfLatestToast());
		assertFalse(specify.isFinishing());
		((EditText) specify.findViewById(R.id.editTextSpecifyLocationLatitude)).setText("12.9716");
		specify.findViewById(R.id.buttonSpecifyLocationOk).performClick();
		assertTrue(specify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(specify).getResultCode());
		
		// Delivers the result to ActivityMain, which shows the location to five decimals.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(specify).getResultIntent());
		TextView shown = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Chosen location\n77.59460°E 12.97160°N", shown.getText().toString());
	}
}
