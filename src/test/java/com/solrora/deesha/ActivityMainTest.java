/*
 * Drives ActivityMain under Robolectric. The first test checks that setup starts DeeshaService and
 * opens ActivitySettings with firstRun set, and that a LocationUpdate broadcast becomes the
 * screen's text. The second checks that installing the screen's crash handler twice still passes a
 * crash on to the earlier default handler exactly once.
 */
package com.solrora.deesha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest
{
	@Test
	public void startStartsServiceAndShowsBroadcastLocation()
	{
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals(DeeshaService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// the first run opens the location formats of the settings
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(true, settings.getBooleanExtra("firstRun", false));

		activity.sendBroadcast(new Intent("LocationUpdate").putExtra("longitude", 77.5946).putExtra("latitude", 12.9716));
		// The broadcast is queued on the paused main looper, so the receiver has not run until the
		// looper is idled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Longitude comes first with five decimals: 77.5946 prints as 77.59460°E, and 12.9716
		// prints as 12.97160°N.
		assertEquals("Current location\n77.59460°E 12.97160°N", screen.getText().toString());
	}

	/** the screens' crash handler logs, then hands on once to the handler it replaced */
	@Test
	public void crashHandsOnToFormerHandler()
	{
		Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> ended = new ArrayList<>();
		// A handler that records each throwable replaces the default, so the test can count how
		// often the chain reaches it.
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> ended.add(t));
		try
		{
			Robolectric.buildActivity(ActivityMain.class).setup();
			// The two setups install the screen's handler twice, and the assertion below requires
			// the crash to reach the recorder once, not once per install.
			Robolectric.buildActivity(ActivityMain.class).setup();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(List.of(crash), ended);
		}
		finally { Thread.setDefaultUncaughtExceptionHandler(former); }
	}
}
