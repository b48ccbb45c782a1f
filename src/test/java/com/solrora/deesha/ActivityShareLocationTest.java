package com.solrora.deesha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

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
	static final String TEXT = "77.59460°E 12.97160°N\nhttps://maps.google.com/?q=12.97160,77.59460(Home)\nShared from Deesha";
	final Context app = RuntimeEnvironment.getApplication();
	final ShadowPackageManager pm = shadowOf(app.getPackageManager());

	/** the contacts app's answer: one phone number */
	public static class Contacts extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "+15550100" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** an app taking the action on data of that scheme, or of that type when it holds a '/' */
	void addApp(String pkg, String action, String data) throws Exception
	{
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if(data == null);
		else if(data.contains("/")) filter.addDataType(data); else filter.addDataScheme(data);
		pm.addIntentFilterForActivity(component, filter);
	}

	/** the share screen opened with extras, before its button is pressed */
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

	/** ActivityMain's menu item for the type, at the location (null: none yet) */
	Intent fromMenu(int type, GeoPoint location)
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		if(location != null) main.showLocation("Current location", location);
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(type);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void shareTextFromMainMenuInChooser() throws Exception
	{
		addApp("com.example.mail", Intent.ACTION_SEND, "text/plain");
		Intent intent = fromMenu(0, new GeoPoint(77.5946, 12.9716));
		ActivityShareLocation activity = open(intent);
		((EditText) activity.findViewById(R.id.editTextShareLocationLocationName)).setText("Home");
		activity.findViewById(R.id.buttonShareLocationShare).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Home", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOnMapLeavesOutOwnApp() throws Exception
	{
		addApp("com.example.maps", Intent.ACTION_VIEW, "geo");
		addApp("com.solrora.deesha", Intent.ACTION_VIEW, "geo");
		addApp("android", Intent.ACTION_CHOOSER, null);
		Intent chooser = shadowOf(share(1, "Home")).getNextStartedActivity();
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
		Robolectric.setupContentProvider(Contacts.class, "deesha.test.contacts");
		ActivityShareLocation activity = share(2, "Home");
		assertEquals(60, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertFalse(activity.isFinishing());

		shadowOf(activity).receiveResult(AppUtils.pickContactIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://deesha.test.contacts/data/1")));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:+15550100", sms.getDataString());
		assertEquals("Home\n" + TEXT, sms.getStringExtra("sms_body"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyPutsTextOnClipboard()
	{
		ActivityShareLocation activity = share(3, "Home");
		assertEquals(app.getString(R.string.share_location_activity_title_copy), activity.getTitle());
		assertEquals(app.getString(R.string.button_copy), ((Button) activity.findViewById(R.id.buttonShareLocationShare)).getText().toString());
		ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals(TEXT.replace("Shared from", "Copied with"), clip.getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.share_location_toast_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsBecomesCopyWithoutTelephony()
	{
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals(3, ActivityShareLocation.resolveShareType(2, app));
		assertEquals(1, ActivityShareLocation.resolveShareType(1, app));
		assertEquals(3, fromMenu(2, new GeoPoint(77.5946, 12.9716)).getIntExtra("shareType", -1));
		// a type 2 that reaches the screen anyway copies
		share(2, "Home");
		assertEquals(app.getString(R.string.share_location_toast_copied), ShadowToast.getTextOfLatestToast());
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals(2, ActivityShareLocation.resolveShareType(2, app));
	}

	@Test
	public void withoutLocationOrAppFinishesWithToast()
	{
		String unavailable = app.getString(R.string.text_location_unavailable);
		assertTrue(open(fromMenu(0, null)).isFinishing());
		assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertTrue(open(new Intent(app, ActivityShareLocation.class)).isFinishing());
		assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
		assertTrue(open(new Intent(app, ActivityShareLocation.class).putExtra("longitude", 10d).putExtra("latitude", 95d)).isFinishing());
		assertEquals("Location invalid", ShadowToast.getTextOfLatestToast());

		// no map app: a device refuses to start what nothing resolves
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(share(1, "Home").isFinishing());
		assertEquals(app.getString(R.string.toast_no_supported_app_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNameFallsBackToDefault() throws Exception
	{
		addApp("com.example.mail", Intent.ACTION_SEND, "text/plain");
		Intent send = shadowOf(share(0, "")).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_location_default_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		share(3, "");
		ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals(app.getString(R.string.share_location_default_name_copy), clip.getDescription().getLabel());
	}
}
