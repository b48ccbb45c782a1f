/*
 * Robolectric tests that drive DeeshaService through shadowed sensor and location managers, then
 * check its broadcasts and its static fields. setUp registers an orientation sensor and takes the
 * GPS shadow. It then clears the service statics, builds and starts the service, and calls
 * clearCachedState on it. Each test feeds fixes, satellite status, NMEA sentences or sensor
 * events, and idles the main looper so posted work runs. It then reads the newest broadcast of an
 * action through last. The service keeps its state in statics that outlive one test in the same
 * JVM, so forget resets them before every start.
 */
package com.solrora.deesha;

import static org.junit.Assert.*;
import static com.solrora.deesha.DeeshaService.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsLocationManager.class)
public class DeeshaServiceTest {
	Application app;
	SensorManager sensors;
	LocationManager lm;
	ShadowGpsLocationManager gps;
	ServiceController<DeeshaService> controller;
	/**
	 * Captured once per test instance, so fix times given as t and t + 1000 are exactly one second
	 * apart.
	 */
	long t = System.currentTimeMillis();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		gps = Shadow.extract(lm);
		// Resets the statics before start so the service begins as a fresh process would;
		// restartRestoresSavedStatistics relies on this order to show values coming back from
		// saved preferences.
		forget();
		start();
		controller.get().clearCachedState();
	}

	/** The service's statics that a killed process loses. */
	static void forget() {
		lon = lat = altitude = gpsAltitude = Double.NaN;
		maxAltitude = minAltitude = maxAltitudeGps = minAltitudeGps = Double.NaN;
		speed = maxSpeed = avgSpeedMoving = avgSpeedOverall = Float.NaN;
		distTrip = distOdo = timeMoving = timeStopped = Float.NaN;
		// New list instances, so samples from an earlier test never leak in;
		// resetStatisticsFallsThrough checks that the two lists are still different objects
		// afterwards.
		movingSpeedSamples = new ArrayList();
		overallSpeedSamples = new ArrayList();
		hasFix = false;
		lastSaveTime = 0;
	}

	void start() {
		controller = Robolectric.buildService(DeeshaService.class).create();
		DeeshaService service = controller.get();
		// Drops any run of delayedTask that create already queued, so it does not fire when a test
		// idles the looper.
		service.delayHandler.removeCallbacks(service.delayedTask);
		controller.startCommand(0, 1);
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds a GPS fix at longitude 77.5. Idling one second first moves the clock, so elapsed
	 * realtime differs between consecutive fixes. The final idle(0) runs the callbacks that the
	 * simulated location queued.
	 */
	void fix(double latitude, float mps, double alt, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(77.5);
		l.setLatitude(latitude);
		l.setSpeed(mps);
		l.setAltitude(alt);
		l.setTime(time);
		idle(1000);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle(0);
	}

	/** A fix, then a GPS-only sky of 8 in view (PRNs out of order), the first 5 used. */
	void sky() {
		fix(12.97, 10, 100, t);
		GnssStatus.Builder b = new GnssStatus.Builder();
		// The PRNs are listed out of order so satellitesBroadcastCountsThenReset can check that
		// getSatellites returns them sorted.
		int[] prn = {12, 3, 25, 7, 1, 30, 18, 9};
		for (int k = 0; k < 8; k++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, prn[k], 30, 45, 90, true, true, k < 5, false, 0, false, 0);
		gps.sendSatellites(b.build());
	}

	/** At 45.4N 75.7W, the point of the compass and north reference tests. */
	static float declination() {
		// Uses today's date, so expected headings come from the same field model rather than a
		// fixed number that would drift over time.
		return new GeomagneticField(45.4f, -75.7f, 0, System.currentTimeMillis()).getDeclination();
	}

	/**
	 * Returns the newest broadcast with that action, or null if there is none.
	 */
	Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	@Test
	public void twoFixesBroadcastDistanceAndSpeed() {
		fix(12.970, 10, 100, t);
		fix(12.971, 10, 102, t + 1000);
		Intent i = last("LocationUpdate");
		// A 0.001 degree step in latitude is about 110.6 m. Speed 10 m/s times 3.6 gives 36. The
		// altitude goes from 100 to 102 in 1 s, so vertical speed is 2. Time moving is 1 s.
		assertEquals(110.63, i.getFloatExtra("distanceTrip", 0), 0.1);
		assertEquals(36, i.getFloatExtra("speed", 0), 1e-4);
		assertEquals(2, i.getFloatExtra("verticalSpeed", 0), 1e-4);
		assertEquals(1, i.getFloatExtra("TimeMoving", 0), 0);
		// averages wait for 10 samples
		assertFalse(i.hasExtra("speedAverageMoving"));
	}

	@Test
	public void satellitesBroadcastCountsThenReset() {
		sky();
		Intent i = last("SatellitesUpdate");
		assertEquals(5, i.getIntExtra("satellitesFix", -1));
		assertEquals(8, i.getIntExtra("satellitesView", -1));
		assertTrue(i.getBooleanExtra("satellitesGPS", false));
		assertFalse(i.getBooleanExtra("satellitesGLONASS", true));
		List<Integer[]> points = getSatellites();
		for (int k = 1; k < points.size(); k++)
			assertTrue(points.get(k - 1)[0] < points.get(k)[0]);
		// Five seconds with no new satellite status must clear the counts and report status 15.
		idle(5000);
		// ResetSatelliteTask: counts unknown, status 15 (none in view)
		assertFalse(last("SatellitesUpdate").hasExtra("satellitesFix"));
		assertEquals(15, last("LocationStatus").getIntExtra("LocationStatus", 0));
	}

	@Test
	public void nmeaAltitudeAndDopsReachBroadcasts() {
		// The GGA altitude of 545.4 plus OffsetAlt 10 gives 555.4, which is expected as both the
		// altitude and the maximum. The GSA sentence supplies PDOP 2.5, HDOP 1.3 and VDOP 2.1.
		prefs.edit().putBoolean("Offsets", true).putInt("OffsetAlt", 10).commit();
		gps.sendNmea("$GPGGA,123519,1258.2,N,07730.0,E,1,08,0.9,545.4,M,46.9,M,,*47");
		gps.sendNmea("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");
		sky();
		Intent s = last("SatellitesUpdate");
		assertEquals(2.5, s.getDoubleExtra("pdop", 0), 0);
		assertEquals(1.3, s.getDoubleExtra("hdop", 0), 0);
		assertEquals(2.1, s.getDoubleExtra("vdop", 0), 0);
		Intent l = last("LocationUpdate");
		assertEquals(555.4, l.getDoubleExtra("altitude", 0), 1e-9);
		assertEquals(555.4, l.getDoubleExtra("altitudeMax", 0), 1e-9);
		assertTrue(l.getBooleanExtra("altitudeIsMSL", false));
	}

	@Test
	public void compassBroadcastsCircularAverage() {
		prefs.edit().putString("CompassError", "2").putFloat("LastLon", -75.7f).putFloat("LastLat", 45.4f).commit();
		Sensor s = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Headings 350 and 10 must average circularly to 0, not 180, and pitches 4 and 6 must
		// average to 5. The expected heading is that 0 less the declination at the saved position
		// and the CompassError of 2.
		for (float[] v : new float[][] {{350, 4, 0}, {10, 6, 0}})
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build());
		Intent i = last("CompassUpdate");
		assertEquals(CoordinateUtils.normalizeDegrees(-declination() - 2), i.getFloatExtra("headingMag", 0), 1e-3);
		assertEquals(5, i.getFloatExtra("pitch", 0), 1e-3);
		((SensorEventListener) shadowOf(sensors).getListeners().get(0)).onAccuracyChanged(s, 1);
		assertTrue(last("CompassUpdate").getBooleanExtra("compasCalibrate", false));
	}

	@Test
	public void restartRestoresSavedStatistics() {
		fix(12.970, 10, 100, t);
		// The second fix at 20 m/s gives max speed 72 (20 × 3.6), and altitudes 100 and 90 set the
		// maximum and minimum. avgSpeedMoving is set by hand to show that it survives the restart
		// too.
		fix(12.971, 20, 90, t + 1000);
		avgSpeedMoving = 15;
		float trip = getDistTrip();
		controller.destroy();
		// destroy must unregister every status and NMEA listener from the shadow.
		assertTrue(gps.statusListeners.isEmpty() && gps.nmeaListeners.isEmpty());
		forget();
		start();
		assertEquals(trip, getDistTrip(), 0);
		assertEquals(72, getMaxSpeed(), 1e-4);
		assertEquals(100, getMaxAltitude(), 0);
		assertEquals(90, getMinAltitude(), 0);
		assertEquals(1, getTimeMoving(), 0);
		assertEquals(15, getAvgSpeedMoving(), 0);
		assertEquals(10, movingSpeedSamples.size());
	}

	@Test
	public void resetStatisticsFallsThrough() {
		// cleared: maxSpeed, maxAltitude, distOdo, distTrip, avgSpeedMoving; type 6 clears none
		String[] cleared = {"00011", "00111", "00001", "10000", "01000", "11111", "00000"};
		for (int type = 0; type < 7; type++) {
			maxSpeed = distOdo = distTrip = avgSpeedMoving = 1;
			maxAltitude = 1;
			resetStatistics(type);
			float[] v = {maxSpeed, (float) maxAltitude, distOdo, distTrip, avgSpeedMoving};
			for (int k = 0; k < 5; k++)
				assertEquals("type " + type + " value " + k, cleared[type].charAt(k) == '1', Float.isNaN(v[k]));
			// The MaxSpd preference must exist exactly when maxSpeed was kept.
			assertEquals(Float.isNaN(v[0]), !prefs.contains("MaxSpd"));
		}
		assertNotSame(movingSpeedSamples, overallSpeedSamples);
	}

	@Test
	public void headingFilterBranches() {
		// With the default filter, a NaN second heading is never unreliable. 90 against 45 is
		// accepted with a third argument of 2 but rejected with 4. When a heading is rejected,
		// selectHeading returns the second one.
		assertFalse(isHeadingUnreliable(90, Float.NaN, 9));
		assertFalse(isHeadingUnreliable(90, 45, 2));
		assertTrue(isHeadingUnreliable(90, 45, 4));
		assertTrue(isHeadingUnreliable(Float.NaN, 45, 0));
		assertEquals(45, selectHeading(90, 45, 4), 0);
		// Turning FilterLocHdg off reverses the outcome: a third argument of 2 now counts as
		// unreliable, while 0 does not.
		prefs.edit().putString("FilterLocHdg", "false").commit();
		assertTrue(isHeadingUnreliable(90, 45, 2));
		assertFalse(isHeadingUnreliable(90, 45, 0));
	}

	@Test
	public void northReferenceConversionsAndInverse() {
		GeoPoint p = new GeoPoint(-75.7, 45.4);
		// grid (UTM 18T): true north lies atan(tan 0.7° sin 45.4°) = 0.498° east of grid north
		float[] expected = {10, CoordinateUtils.normalizeDegrees(10 - declination()), 10.498f};
		// For each north reference, 10 degrees must convert to the expected value and back to 10.
		// Reference 0 leaves it unchanged, 1 subtracts declination, and 2 adds the grid
		// convergence.
		for (int ref = 0; ref < 3; ref++) {
			prefs.edit().putString("NorthRef", "" + ref).putString("LocationFormat", "13").commit();
			float to = toNorthReferenced(10, p, 0);
			assertEquals(expected[ref], to, 1e-3);
			assertEquals(10, fromNorthReferenced(to, p, 0), 1e-3);
		}
	}

	@Test
	public void extraCommandsOnlyWhileRunning() {
		// Both commands must return true while the service runs, and requestAssistData must record
		// DownAGPS. After destroy, both must return false.
		assertTrue(requestAssistData());
		assertTrue(prefs.contains("DownAGPS"));
		assertTrue(deleteAidingData());
		controller.destroy();
		assertFalse(deleteAidingData());
		assertFalse(requestAssistData());
	}

	@Test
	public void locationStatusBroadcasts() {
		// Fifteen minutes of idling, the provider switched off and on, and a first-fix event must
		// together yield exactly these four status codes, in this order.
		idle(900000);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(0);
		assertFalse(isGpsRunning());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle(0);
		gps.statusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		List<Integer> codes = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("LocationStatus".equals(i.getAction()))
				codes.add(i.getIntExtra("LocationStatus", 0));
		assertEquals(List.of(16, 12, 13, 10), codes);
	}
}
