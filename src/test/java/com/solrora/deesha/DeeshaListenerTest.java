/*
 * Feeds hand-built SMS-DELIVER PDUs to DeeshaListener.onReceive and checks what the
 * LocationSmsAction preference does with a location found in the text. Action 1 posts a
 * notification that opens ActivityMain at a geo URI, action 2 starts ActivityMain at once, and
 * action 0 does nothing. ActivityMain's static visible flag is cleared by reflection before each
 * test, because a visible main screen is opened directly whatever the action. LocationFormat
 * decides how the notification prints the point, and one test registers a contacts provider to
 * supply the sender's name.
 */
package com.solrora.deesha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Location SMS: real SMS-DELIVER PDUs through DeeshaListener to a notification or ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class DeeshaListenerTest
{
	static final String FROM = "+919876543210";
	/**
	 * Latitude comes first in this body, and after GSM packing each degree sign arrives at the
	 * listener as a space.
	 */
	static final String SHARED = "Home\n12.97160°N 77.59460°E\nhttps://maps.google.com/?q=12.97160,77.59460(Home)\nShared from Deesha";
	/**
	 * The geo URI that comes out of this text: latitude, longitude, and then the name in brackets.
	 */
	static final String GEO = "geo:12.97160,77.59460?q=12.97160,77.59460(Home)";
	final Application app = RuntimeEnvironment.getApplication();
	
	@Before
	public void hideMain() throws Exception
	{
		setMainVisible(false);
	}
	
	static void setMainVisible(boolean visible) throws Exception
	{
		Field field = ActivityMain.class.getDeclaredField("visible");
		field.setAccessible(true);
		// A null target writes the static field, and setAccessible lets this class write it.
		field.set(null, visible);
	}
	
	/** FROM's SMS as a phone gets it, with these LocationSmsAction and LocationFormat */
	void receive(String action, String format, String body) throws Exception
	{
		// commit writes synchronously, so both values are in place before onReceive reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LocationSmsAction", action).putString("LocationFormat", format).commit();
		// GSM 7-bit has no degree sign: GsmAlphabet, told not to throw, sends it as a space
		Object userData = Class.forName("com.android.internal.telephony.GsmAlphabet")
			.getMethod("stringToGsm7BitPacked", String.class, int.class, boolean.class, int.class, int.class)
			.invoke(null, body, 0, false, 0, 0);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC, SMS-DELIVER, 12 digits international 919876543210 in semi-octets, PID 0, DCS 0, time stamp
		pdu.write(new byte[] { 0, 0x04, 12, (byte) 0x91, 0x19, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x22 });
		// The packed text follows the header as the message's user data.
		pdu.write((byte[]) userData);
		// A pdus array plus a 3gpp format extra is the shape of the SMS_RECEIVED broadcast.
		new DeeshaListener().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED")
			.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
	}
	
	List<Notification> notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
	
	static String text(Notification notification)
	{
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
	
	@Test
	public void notifyOpensMainAtTheLocation() throws Exception
	{
		// the host's contacts know the sender as Anna
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider()
		{
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
			{
				MatrixCursor cursor = new MatrixCursor(columns);
				// Only a lookup whose last path segment is the sender's number gets a name row;
				// any other number gets an empty cursor.
				if(uri.getLastPathSegment().equals(FROM)) cursor.addRow(new Object[] { "Anna" });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		receive("1", "1", SHARED);
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("Anna (" + FROM + ")", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Format 1 prints degrees and decimal minutes with longitude first: 0.5946 × 60 = 35.676'.
		assertEquals("'Home' - 77°35.676'E 12°58.296'N", text(notification));
		// Auto-cancel makes tapping the notification also dismiss it.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
		assertEquals(GEO, open.getDataString());
		assertEquals("Anna (" + FROM + ")", open.getCharSequenceExtra("messageFrom").toString());
		// Action 1 starts no activity on its own.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
	
	@Test
	public void startImmediatelyShowsSenderAndLocation() throws Exception
	{
		// Action 2 starts ActivityMain straight away and posts no notification.
		receive("2", "0", SHARED);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(GEO, open.getDataString());
		assertTrue(notifications().isEmpty());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
		TextView view = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// With no contacts match, the screen shows the bare number above the format 0 location.
		assertEquals(FROM + "\n77.59460°E 12.97160°N", view.getText().toString());
	}
	
	@Test
	public void rules() throws Exception
	{
		// action 0 ignores; a body without a location is ignored
		receive("0", "0", SHARED);
		// A body without coordinates produces neither a notification nor a start.
		receive("1", "0", "Home\nno location here");
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		// no name (the maps link alone) shows "Location"; format 0 where MGRS (12) has no reading at 85°N
		receive("1", "12", "https://maps.google.com/?q=85.00000,-10.50000");
		// The western longitude -10.5 prints as 10.50000°W, ahead of the latitude.
		assertEquals("Location - 10.50000°W 85.00000°N", text(notifications().get(0)));
		// a visible ActivityMain is opened directly, whatever the action; format 0 alone is read
		setMainVisible(true);
		// Format 0 coordinates alone, with no link, are read too; because main is visible it is
		// started, and the earlier notification remains the only one.
		receive("1", "0", "12.97160°N 77.59460°E");
		assertEquals(1, notifications().size());
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("geo:12.97160,77.59460?"));
	}
}
