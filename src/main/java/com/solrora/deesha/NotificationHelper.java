/*
 * Holds static helpers that assemble a Notification from its parts, make a short random label
 * suffix and build a geo: URI that centres on a point and names it.
 */
package com.solrora.deesha;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

/**
 * Builds the app's notifications and the geo: URIs they open.
 */
class NotificationHelper
{
	private static final Random random = new Random();
	
	static Notification buildNotification(Context context, PendingIntent contentIntent, CharSequence title, CharSequence text, CharSequence ticker,
		int largeIcon, int smallIcon, long when, int defaults, int flags, boolean lights, Uri sound, int ledColor, int ledOnMs, int ledOffMs)
	{
		final Notification.Builder builder = new Notification.Builder(context)
			.setContentIntent(contentIntent)
			.setContentTitle(title)
			.setContentText(text)
			.setTicker(ticker)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
			.setSmallIcon(smallIcon)
			.setWhen(when)
			.setDefaults(defaults)
			.setSound(sound);
		if(lights)
		{
			builder.setLights(ledColor, ledOnMs, ledOffMs);
		}
		final Notification notification = builder.getNotification();
		// OR-ing adds the caller's flags to those the builder set instead of replacing them.
		notification.flags |= flags;
		return notification;
	}
	
	/** a short random number that tells unnamed locations apart */
	static String randomSuffix()
	{
		// nextInt(1000) gives 0 to 999, so the suffix has at most three digits and can repeat.
		return String.valueOf(random.nextInt(1000));
	}
	
	static String buildUri(Coordinate location, String name)
	{
		// Locale.US keeps a dot as the decimal mark, since a comma would break the "lat,lon" pair;
		// 12.9716, 77.5946 becomes "12.97160,77.59460".
		final String point = String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude());
		// The name is URI-encoded so spaces or parentheses in it cannot break the query.
		return "geo:" + point + "?q=" + point + "(" + Uri.encode(name) + ")";
	}
}
