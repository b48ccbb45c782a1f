/*
 * Tests ActivityShareLocation's four share types on a simulated device whose package manager knows
 * one text-sending app and the system chooser. checkActivities is on, so a start that nothing
 * resolves throws instead of passing silently. Type 0 sends text through a chooser, 1 opens a geo
 * link in a map app, 2 picks a contact and sends an SMS, and 3 copies to the clipboard. Each
 * intent comes either from share, which fills the extras and presses Share, or from fromMenu,
 * which clicks ActivityMain's menu item and returns what that item started.
 */
package com.solrora.deesha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityShareLocationTest
{
	/**
	 * The expected share text: format 0 coordinates, a maps link with latitude first and the name
	 * in brackets, and then a footer line.
	 */
	static final String TEXT = "77.59460°E 12.97160°N\nhttps://maps.google.com/?q=12.97160,77.59460(Home)\nShared from Deesha";
	final Context app = RuntimeEnvironment.getApplication();
	final ShadowPackageManager pm = shadowOf(app.getPackageManager());

	/** the contacts app's answer: one phone number */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Returns one row for any query, with the number under the first requested column; the
		 * activity reads it as the picked contact's phone number.
		 */
		public Cursor query(Uri u, String[] columns, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "+15550100" });
			return cursor;
		}
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** an app taking the action on data of that scheme, or of that type when it holds a '/' */
	void addApp(String pkg, String action, String data) throws Exception
	{
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A '/' marks a MIME type, so text/plain becomes a type while geo, smsto and content
		// become schemes; null adds no data, which suits the chooser.
		if(data != null && data.contains("/")) filter.addDataType(data);
		else if(data != null) filter.addDataScheme(data);
		pm.addIntentFilterForActivity(component, filter);
	}

	/** a device: a text app, the system chooser, and no start of what nothing resolves */
	@Before
	public void setUp() throws Exception
	{
		addApp("com.example.mail", Intent.ACTION_SEND, "text/plain");
		addApp("android", Intent.ACTION_CHOOSER, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	String s(int id)
	{
		return app.getString(id);
	}

	CharSequence clip(boolean label)
	{
		ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		return label ? clip.getDescription().getLabel() : clip.getItemAt(0).getText();
	}

	ActivityShareLocation open(Intent intent)
	{
		return Robolectric.buildActivity(ActivityShareLocation.class, intent).setup().get();
	}

	ActivityShareLocation share(int type, String name)
	{
		ActivityShareLocation activity = open(new Intent(app, ActivityShareLocation.class).putExtra("shareType", type)
				.putExtra("longitude", 77.5946).putExtra("latitude", 12.9716).putExtra("locationName", name));
		activity.findViewById(R.id.buttonShareLocationShare).performClick();
		return activity;
	}

	/** what ActivityMain's menu item opens at the location (null: none yet) */
	Intent fromMenu(int type, GeoPoint location)
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// showLocation gives main a point to share; without it the menu item starts the share
		// screen with no location.
		if(location != null) main.showLocation("Current location", location);
		// Drops the activities started during setup, such as the first-run settings screen, so the
		// next one read is the menu item's.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(type);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void shareTextFromMainMenuInChooser()
	{
		ActivityShareLocation activity = open(fromMenu(0, new GeoPoint(77.5946, 12.9716)));
		((EditText) activity.findViewById(R.id.editTextShareLocationLocationName)).setText("Home");
		activity.findViewById(R.id.buttonShareLocationShare).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Home", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	/** on a device whose language writes decimal commas */
	@Test
	public void shareOnMapLeavesOutOwnApp() throws Exception
	{
		addApp("com.example.maps", Intent.ACTION_VIEW, "geo");
		// This app also answers geo links, yet the chooser's intent must name only the other map
		// app and offer no extra initial intents.
		addApp("com.solrora.deesha", Intent.ACTION_VIEW, "geo");
		Locale locale = Locale.getDefault();
		// The German locale writes decimal commas, but the expected URI still has points, so the
		// formatting must not follow the locale.
		Locale.setDefault(Locale.GERMANY);
		Intent chooser;
		// The locale is restored in finally so that a failure cannot leave German formatting to
		// later tests.
		try { chooser = shadowOf(share(1, "Home")).getNextStartedActivity(); }
		finally { Locale.setDefault(locale); }
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("geo:12.97160,77.59460?q=12.97160,77.59460 (Home)", view.getDataString());
		assertEquals("com.example.maps", view.getPackage());
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void smsGoesToPickedContact() throws Exception
	{
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		addApp("com.example.sms", Intent.ACTION_SENDTO, "smsto");
		addApp("com.example.contacts", Intent.ACTION_PICK, "content");
		Robolectric.setupContentProvider(Contacts.class, "deesha.test.contacts");
		ActivityShareLocation activity = share(2, "Home");
		// Type 2 first starts the contact picker with request code 60 and stays open until that
		// result arrives.
		assertEquals(60, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertFalse(activity.isFinishing());

		// The returned URI points at the test provider, whose single row supplies the smsto
		// number; the body is the name, a line break and then the share text.
		shadowOf(activity).receiveResult(AppUtils.pickContactIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://deesha.test.contacts/data/1")));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:+15550100", sms.getDataString());
		assertEquals("Home\n" + TEXT, sms.getStringExtra("sms_body"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyPutsTextOnClipboard()
	{
		ActivityShareLocation activity = share(3, "Home");
		assertEquals(s(R.string.share_location_activity_title_copy), activity.getTitle());
		// Copying swaps the footer's "Shared from" for "Copied with".
		assertEquals(TEXT.replace("Shared from", "Copied with"), clip(false).toString());
		assertEquals(s(R.string.share_location_toast_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsBecomesCopyWithoutTelephony()
	{
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		// Without telephony the menu's SMS item asks for type 3 instead; with telephony,
		// resolveShareType keeps 2.
		assertEquals(3, fromMenu(2, new GeoPoint(77.5946, 12.9716)).getIntExtra("shareType", -1));
		// a type 2 that comes anyway copies
		share(2, "Home");
		assertEquals(s(R.string.share_location_toast_copied), ShadowToast.getTextOfLatestToast());
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals(2, ActivityShareLocation.resolveShareType(2, app));
	}

	@Test
	public void withoutLocationOrAppFinishesWithToast()
	{
		// With no location the activity finishes at once with a toast, and latitude 95 lies
		// outside ±90, so that point is reported as invalid.
		assertTrue(open(fromMenu(0, null)).isFinishing());
		assertEquals(s(R.string.text_location_unavailable), ShadowToast.getTextOfLatestToast());
		assertTrue(open(new Intent(app, ActivityShareLocation.class).putExtra("longitude", 10d).putExtra("latitude", 95d)).isFinishing());
		assertEquals("Location invalid", ShadowToast.getTextOfLatestToast());
		// no map app
		assertTrue(share(1, "Home").isFinishing());
		assertEquals(s(R.string.toast_no_supported_app_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNameFallsBackToDefault()
	{
		// An empty name falls back to a default subject when sharing and to a separate default
		// clip label when copying.
		Intent send = shadowOf(share(0, "")).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(s(R.string.share_location_default_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		share(3, "");
		assertEquals(s(R.string.share_location_default_name_copy), clip(true));
	}
}
