package com.solrora.deesha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric: builds ActivityMain through its life cycle and prints
 * the main screen, its menu and the service it started, which the host then runs. Run it with
 * mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsLocationManager.class)
public class RunApp
{
	@Test
	public void run()
	{
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Main screen:\n" + screen.getText());
		Menu menu = shadowOf(activity).getOptionsMenu();
		for(int i = 0; i < menu.size(); i++)
		{
			System.out.println("Menu item: " + menu.getItem(i).getTitle());
		}
		Intent service = shadowOf(activity).getNextStartedService();
		System.out.println("Started service: " + service.getComponent().getClassName());
		Robolectric.buildService(DeeshaService.class, service).create().startCommand(0, 1);
		System.out.println("GPS running: " + DeeshaService.isGpsRunning());
	}
}
