/*
 * Runs as a sticky foreground service that keeps location, satellite and compass listeners
 * registered. It holds their latest readings and trip statistics in static fields, which other
 * classes read through the static getters. onCreate must run first: it sets up the sensor and
 * location managers, picks the provider and loads the preferences that the static helpers and
 * saveState use. onStartCommand registers the listeners, posts the ongoing notification and
 * restores saved statistics. saveState writes them back, and onDestroy saves, unregisters, clears
 * the satellite cache and ends the process.
 */
package com.solrora.deesha;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class DeeshaService extends Service {

	private LocationListener locationListener;
	static LocationManager locationManager;
	private GpsStatus.NmeaListener nmeaListener = new NmeaSentenceListener(this);
	private GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);
	Sensor compassSensor;
	private SensorManager sensorManager;
	Intent broadcastIntent;
	private NotificationManager notificationManager;
	private SensorEventListener compassListener;
	private String provider;
	Boolean satellitesBeiDou;
	Boolean satellitesGps;
	Boolean satellitesGlonass;
	/**
	 * Each Handler binds to the looper of the thread constructing the service, and its task runs
	 * on that thread.
	 */
	Handler delayHandler = new Handler();
	Runnable delayedTask = new IntegrityCheckTask(this);
	Handler stopHandler = new Handler();
	Runnable stopTask = new ResetSatelliteTask(this);
	Handler statusHandler = new Handler();
	Runnable statusTask = new StatusBroadcastTask(this);
	private Criteria criteria = new Criteria();
	float bearing = Float.NaN;
	double pdop = Double.NaN;
	double hdop = Double.NaN;
	double vdop = Double.NaN;
	/**
	 * Readings and statistics use NaN for "no value yet", and satellite counts use -1 for "not
	 * reported". saveState and the getters test for these markers.
	 */
	static List satellites;
	static List movingSpeedSamples = new ArrayList();
	static List overallSpeedSamples = new ArrayList();
	static float avgSpeedMoving = Float.NaN;
	static float avgSpeedOverall = Float.NaN;
	static float timeMoving = Float.NaN;
	static float timeStopped = Float.NaN;
	static float distTrip = Float.NaN;
	static float distOdo = Float.NaN;
	static double lon = Double.NaN;
	static double lat = Double.NaN;
	static double altitude = Double.NaN;
	static double gpsAltitude = Double.NaN;
	static float maxSpeed = Float.NaN;
	static double maxAltitude = Double.NaN;
	static double maxAltitudeGps = Double.NaN;
	static double minAltitude = Double.NaN;
	static double minAltitudeGps = Double.NaN;
	static float accuracy = Float.NaN;
	static float speed = Float.NaN;
	static float verticalSpeed = Float.NaN;
	static boolean hasFix = false;
	static boolean gpsRunning = false;
	boolean awaitingFix = true;
	boolean locationStatusSent = true;
	boolean satellitesAcquired = true;
	long lastFixTime = -1;
	static long fixTime = 0;
	long serviceStartTime = 0;
	long lastStatsTime = 0;
	static int viewSatsGps = -1;
	static int fixSatsGps = -1;
	static int viewSatsGlonass = -1;
	static int fixSatsGlonass = -1;
	static int viewSatsBeiDou = -1;
	static int fixSatsBeiDou = -1;
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// This sets the default handler for every thread in the process, not just this service's
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		delayHandler.postDelayed(delayedTask, 1000 * 10);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Orientation readings flow to CompassListener from creation on, before any start command
		// arrives.
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		compassListener = new CompassListener(this);

		sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_GAME);

		locationListener = new LocationUpdateListener(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Because enabledOnly is false, the chosen provider may be one that is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);
		if (provider == null  || provider.length() == 0) {
			// fall back to GPS when no provider is reported
			provider = LocationManager.GPS_PROVIDER;
		}
		// prefs and prefsEditor are static and set only here. Until then the static helpers fall
		// back to defaults, and saveState needs both to be set.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
	}

	/**
	 * Example: with heading 120, bearing 90, accuracy 5 and filtering on, the result is the
	 * bearing, 90.
	 */
	public static float selectHeading(float heading, float bearing, float accuracy) {
		if (!isHeadingUnreliable(heading, bearing, accuracy)) return heading;
		return bearing;
	}
	
	/**
	 * When a bearing exists, the heading is treated as unreliable if filtering is on and accuracy
	 * is at least 4, if filtering is off and accuracy is positive, or if the heading is NaN.
	 * filterOn is false while prefs is null.
	 */
	public static boolean isHeadingUnreliable(float heading, float bearing, float accuracy) {
		boolean filterOn = prefs != null && Boolean.parseBoolean(prefs.getString("FilterLocHdg", "true"));

		// without a bearing the heading is always kept
		if (Float.isNaN(bearing)) {
			return false;
		}

		if (filterOn && !Float.isNaN(accuracy) && accuracy >= 4.0F) {
			return true;
		}

		if (!filterOn && !Float.isNaN(accuracy) && accuracy > 0) {
			return true;
		}

		return Float.isNaN(heading);
	}	
	
	/**
	 * Converts a true-north value to the NorthRef setting. 0 leaves it as is, 1 subtracts
	 * declination (0 when unknown), 2 subtracts the grid convergence (0 when
	 * NaN). Example: value 10 with declination 15 gives normalizeDegrees(-5).
	 */
	public static float toNorthReferenced(float value, GeoPoint location, double altitude) {
		float result = Float.NaN;
		
		if (Float.isNaN(value)) {
			return result;
		}
		
		int northRef = 0;
		
		if (prefs != null) {
			northRef = Integer.parseInt(prefs.getString("NorthRef", "0"));
		}
		
		switch (northRef) {
		case 1:
			//Magnetic
			float declination = 0;
			if (!Float.isNaN(getDeclination(location, altitude))) {
				declination = getDeclination(location, altitude);
			}
			result = CoordinateUtils.normalizeDegrees(value - declination);
			break;
		case 2:			
			float convergence = 0;
			if (!Float.isNaN(getGridConvergence(location))) {
				convergence = getGridConvergence(location);
			}
			result = CoordinateUtils.normalizeDegrees(value - convergence);
			break;
		default:
			result = value;
		}
		return result;
	}
	
	/**
	 * Undoes toNorthReferenced by adding the declination or convergence back, with the same
	 * NorthRef choice and the same 0 fallback. Example: -5 with declination 15 under NorthRef 1
	 * gives normalizeDegrees(10).
	 */
	public static float fromNorthReferenced(float value, GeoPoint location, double altitude) {
		float result = Float.NaN;
		
		if (Float.isNaN(value)) {
			return result;
		}
		
		int northRef = 0;
		
		if (prefs != null) {
			northRef = Integer.parseInt(prefs.getString("NorthRef", "0"));
		}
		
		switch (northRef) {
		case 1:
			//Magnetic
			float declination = 0;
			if (!Float.isNaN(getDeclination(location, altitude))) {
				declination = getDeclination(location, altitude);
			}
			result = CoordinateUtils.normalizeDegrees(value + declination);
			break;
		case 2:
			float convergence = 0;
			if (!Float.isNaN(getGridConvergence(location))) {
				convergence = getGridConvergence(location);
			}
			result = CoordinateUtils.normalizeDegrees(value + convergence);
			break;
		default:
			result = value;
		}
		return result;
	}

	/**
	 * Uses LocationFormat2 when SwapLocationFormats is set and LocationFormat otherwise, passing
	 * that format to CoordinateUtils. The result is NaN while prefs is null.
	 */
	public static float getGridConvergence(GeoPoint location) {
		float result = Float.NaN;
		
		if (prefs != null) {
			boolean swapFormats = prefs.getBoolean("SwapLocationFormats", false);
			int locationFormat = 0;
			if (swapFormats) {
				locationFormat = Integer.parseInt(prefs.getString("LocationFormat2", "0"));
			} else {
				locationFormat = Integer.parseInt(prefs.getString("LocationFormat", "0"));
			}
			
			result = CoordinateUtils.gridConvergence(location, locationFormat);
		}
		return result;
	}
	
	/**
	 * The platform geomagnetic model is evaluated at the point and the current time, with a NaN
	 * altitude taken as 0. A null or invalid location gives NaN.
	 */
	public static float getDeclination(GeoPoint location, double altitude) {
		GeomagneticField gmf = null;
		if (location != null && location.isValid()) {
			gmf = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), 
			(float) (Double.isNaN(altitude) ? 0 : altitude), System.currentTimeMillis());
		}
		if (gmf != null) {
			return gmf.getDeclination();
		}
		return Float.NaN;
	}
	
	/**
	 * Only while GPS is running does this ask the GPS provider to drop its aiding data; it returns
	 * the provider's answer, or false otherwise.
	 */
	public static Boolean deleteAidingData() {
		if (locationManager != null && gpsRunning) {
			return locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
		}
		return false;
	}
	
	/**
	 * Both injection commands are sent even if the first fails. If either succeeds, the time is
	 * stored under DownAGPS (when prefs are loaded) and true is returned.
	 */
	public static boolean requestAssistData() {
		if (locationManager != null) {
			Bundle extras = new Bundle();
			boolean xtra = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", extras);
			boolean time = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", extras);
			if (xtra || time) {
				if (prefsEditor != null) {
					prefsEditor.putLong("DownAGPS", System.currentTimeMillis()).commit();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Cases fall through: 5 clears everything; 1 clears the odometer plus all of case 0; 0 clears
	 * trip time and distance plus case 2; 2 clears the averages and sample lists. Cases 3 and 4
	 * clear only their own fields. Any other value clears nothing but still saves. Example: type 1
	 * leaves maxSpeed and the altitudes untouched.
	 */
	public static void resetStatistics(int type) {
		switch (type) {
		case 5:
			maxSpeed = Float.NaN;
			maxAltitude = Double.NaN;
			minAltitude = Double.NaN;
			maxAltitudeGps = Double.NaN;
			minAltitudeGps = Double.NaN;
		case 1:
			distOdo = Float.NaN;
		case 0:
			timeStopped = Float.NaN;
			timeMoving = Float.NaN;
			distTrip = Float.NaN;
		case 2:
			avgSpeedMoving = Float.NaN;
			avgSpeedOverall = Float.NaN;
			// The lists are replaced rather than emptied, so anyone still holding the old list
			// reference keeps the old samples.
			movingSpeedSamples = new ArrayList();
			overallSpeedSamples = new ArrayList();
			break;
		case 3:
			maxSpeed = Float.NaN;
			break;
		case 4:
			maxAltitude = Double.NaN;
			minAltitude = Double.NaN;
			maxAltitudeGps = Double.NaN;
			minAltitudeGps = Double.NaN;
			break;
		}
		// Saving at once removes the cleared keys from preferences, so onStartCommand won't
		// restore them.
		saveState();
	}
	
	/**
	 * Sensor status 0 (unreliable) or 1 (low) triggers the calibration broadcast; medium and high
	 * do not.
	 */
	void broadcastCalibrationNeeded(Sensor sensor, int accuracy) {
		if (!(accuracy > 1)) {
			broadcastIntent = new Intent("CompassUpdate");
			broadcastIntent.putExtra("compasCalibrate", true);
			sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Puts every satellite and DOP value back to its unknown marker, so both satellite counts
	 * return -1 afterwards.
	 */
	final void clearCachedState() {
		satellites = null;

		pdop = Double.NaN;
		hdop = Double.NaN;
		vdop = Double.NaN;

		viewSatsGps = -1;
		viewSatsGlonass = -1;
		fixSatsGps = -1;
		fixSatsGlonass = -1;
		viewSatsBeiDou = -1;
		fixSatsBeiDou = -1;
		satellitesGps = null;
		satellitesBeiDou = null;
		satellitesGlonass = null;
	}

	final void broadcastLocationStatus() {

		broadcastIntent = new Intent("LocationStatus");
		broadcastIntent.putExtra("LocationStatus", 15);
		sendBroadcast(broadcastIntent);
		locationStatusSent = true;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Intent startMain = new Intent(getApplicationContext(), ActivityMain.class);
		startMain.setAction(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_LAUNCHER);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mainIntent = PendingIntent.getActivity(getApplicationContext(), 0, startMain, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = NotificationHelper.buildNotification(getApplicationContext(),
			mainIntent, getString(R.string.app_name), getString(R.string.main_notification_message), null,
			R.drawable.ic_launcher, R.drawable.ic_stat_notify, System.currentTimeMillis(),
			0, Notification.FLAG_NO_CLEAR, false, null, 0, 0, 0
			);
		// From Jelly Bean on, the notification makes the service foreground. Older versions just
		// post it under id 2, which onDestroy cancels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			startForeground(2, notification);
		} else {
			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.notify(2, notification);
		}

		// These registrations rely on locationManager and provider from onCreate. Updates arrive
		// at most every 500 ms, with no minimum distance.
		locationManager.addGpsStatusListener(gpsStatusListener);
		locationManager.addNmeaListener(nmeaListener);
		locationManager.requestLocationUpdates(provider, 500, 0, locationListener);
		
		serviceStartTime = SystemClock.elapsedRealtime();
		gpsRunning = true;
		// statusTask first runs after 900000 ms, which is 15 minutes.
		statusHandler.postDelayed(statusTask, 900000L);
		
		// Each saved average fills its sample list with ten copies, so the list starts out holding
		// the restored value instead of being empty.
		if (prefs.contains("AvgSpdMoving")) {
			avgSpeedMoving = prefs.getFloat("AvgSpdMoving", 0f);
			for (int i = 0; i < 10; i ++) {
				movingSpeedSamples.add(avgSpeedMoving);
			}
		}
		
		if (prefs.contains("AvgSpdOverall")) {
			avgSpeedOverall = prefs.getFloat("AvgSpdOverall", 0f);
			for (int i = 0; i < 10; i ++) {
				overallSpeedSamples.add(avgSpeedOverall);
			}
		}
		
		if (prefs.contains("MaxSpd")) {
			maxSpeed = prefs.getFloat("MaxSpd", 0f);
		}
		
		if (prefs.contains("MaxAlt")) {
			// One stored value restores both the GPS extreme and the other one, because saveState
			// writes only one of the two (the GPS value when known).
			maxAltitude = maxAltitudeGps = prefs.getFloat("MaxAlt", 0f);
		}
		
		if (prefs.contains("MinAlt")) {
			minAltitude = minAltitudeGps = prefs.getFloat("MinAlt", 0f);
		}
		
		if (prefs.contains("DistTrip")) {
			distTrip = prefs.getFloat("DistTrip", 0f);
			// A stored NaN distance is read back as 0.
			if (Float.isNaN(distTrip)) {
				distTrip = 0f;
			}
		}
		
		if (prefs.contains("DistOdo")) {
			distOdo = prefs.getFloat("DistOdo", 0f);
			if (Float.isNaN(distOdo)) {
				distOdo = 0f;
			}
		}
		
		if (prefs.contains("TimeMoving")) {
			timeMoving = prefs.getFloat("TimeMoving", 0f);
		}
		
		if (prefs.contains("TimeStopped")) {
			timeStopped = prefs.getFloat("TimeStopped", 0f);
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	
	public static float getSpeed() {
		return speed;
	}

	/**
	 * Sums the used-in-fix counts (GPS in fixSatsGps, GLONASS in fixSatsGlonass, BeiDou in
	 * fixSatsBeiDou), returning -1 only when no constellation has reported. Example: GPS 8, GLONASS
	 * -1, BeiDou 3 gives 11. getSatsInViewCount sums the in-view counts the same way.
	 */
	public static int getSatsInUseCount() {
		if (fixSatsBeiDou == -1 && fixSatsGps == -1 && fixSatsGlonass == -1) {
			return -1;
		} else {
			int satsInUse = 0;
			if (fixSatsGlonass != -1) {
				satsInUse = satsInUse + fixSatsGlonass;
			}
			if (fixSatsBeiDou != -1) {
				satsInUse = satsInUse + fixSatsBeiDou;
			}
			if (fixSatsGps != -1) {
				satsInUse = satsInUse + fixSatsGps;
			}
			return satsInUse;
		}
	}

	public static int getSatsInViewCount() {
		if (viewSatsGps == -1 && viewSatsBeiDou == -1 && viewSatsGlonass == -1) {
			return -1;
		} else {
			int satsInView = 0;
			if (viewSatsGps != -1) {
				satsInView = satsInView + viewSatsGps;
			}
			if (viewSatsBeiDou != -1) {
				satsInView = satsInView + viewSatsBeiDou;
			}
			if (viewSatsGlonass != -1) {
				satsInView = satsInView + viewSatsGlonass;
			}
			return satsInView;
		}
	}

	/**
	 * The altitude extremes prefer the GPS value and fall back to the other when it is NaN;
	 * getAltitude does the same.
	 */
	public static double getMinAltitude() {
		return Double.isNaN(minAltitudeGps) ? minAltitude : minAltitudeGps;
	}

	public static double getMaxAltitude() {
		return Double.isNaN(maxAltitudeGps) ? maxAltitude : maxAltitudeGps;
	}

	public static int getNorthRef() {
		if (prefs != null) {
			return Integer.parseInt(prefs.getString("NorthRef", "0"));
		}
		return 0;
	}

	/**
	 * Uses the live position while there is a fix, otherwise the last position stored by saveState
	 * (altitude 0 if none was stored). With neither, the result is NaN.
	 */
	public static float getLastDeclination() {
		GeoPoint location = null;
		double altitude = 0;
		if (hasFix) {
			location = new GeoPoint(lon, lat);
			altitude = Double.isNaN(DeeshaService.altitude) ? 0 : DeeshaService.altitude;
		} else if (prefs != null && prefs.contains("LastLon") && prefs.contains("LastLat")) {
			location = new GeoPoint(prefs.getFloat("LastLon", 0f), prefs.getFloat("LastLat", 0f));
			altitude = prefs.getFloat("LastAlt", 0f);
		}
		
		if (location != null) {
			return getDeclination(location, altitude);
		}
		return Float.NaN;
	}

	public static boolean hasLocationFix() {
		return hasFix;
	}

	public static boolean isGpsRunning() {
		return gpsRunning;
	}

	/**
	 * Picks its position source the same way as getLastDeclination.
	 */
	public static float getLastGridConvergence() {
		float result = Float.NaN;
		if (hasFix) {
			result = getGridConvergence(new GeoPoint(lon, lat));
		} else if (prefs != null && prefs.contains("LastLon") && prefs.contains("LastLat")) {
			result = getGridConvergence(new GeoPoint(prefs.getFloat("LastLon", Float.NaN), prefs.getFloat("LastLat", Float.NaN)));
		}
		return result;
	}

	public static float getDistTrip() {
		return distTrip;
	}

	public static float getDistOdo() {
		return distOdo;
	}

	public static float getAvgSpeedOverall() {
		return avgSpeedOverall;
	}

	public static float getAvgSpeedMoving() {
		return avgSpeedMoving;
	}

	public static float getAccuracy() {
		return accuracy;
	}

	public static float getTimeStopped() {
		return timeStopped;
	}

	public static float getTimeMoving() {
		return timeMoving;
	}

	public static double getAltitude() {
		return Double.isNaN(gpsAltitude) ? altitude : gpsAltitude;
	}

	/**
	 * Both coordinates are NaN until lon and lat are first set.
	 */
	public static GeoPoint currentLocation() {
		return new GeoPoint(lon, lat);
	}

	public static float getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * Returns the shared list itself, which is null before satellite data is set and after
	 * clearCachedState.
	 */
	public static List getSatellites() {
		return satellites;
	}

	public static long getFixTime() {
		return fixTime;
	}

	public static float getVerticalSpeed() {
		return verticalSpeed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//force a save
		saveState();

		locationManager.removeNmeaListener(nmeaListener);
		locationManager.removeGpsStatusListener(gpsStatusListener);
		locationManager.removeUpdates(locationListener);

		gpsRunning = false;
		// With locationManager null, deleteAidingData and requestAssistData return false after
		// shutdown.
		locationManager = null;
		clearCachedState();
		sensorManager.unregisterListener(compassListener);
		sensorManager = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notificationManager.cancel(2);
		}

		stopSelf();
		// Killing the process discards all static fields, which is why saveState runs first; the
		// next start reloads from preferences.
		Process.killProcess(Process.myPid());
	}

	/**
	 * Positions are written only when known. Each statistic is written when it is not NaN, and
	 * otherwise its key is removed so onStartCommand skips it. Altitudes use the GPS value when
	 * present. commit writes synchronously.
	 */
	public static void saveState() {

		if (!Double.isNaN(lon) && !Double.isNaN(lat)) {
			prefsEditor.putFloat("LastLon", (float) lon);
			prefsEditor.putFloat("LastLat", (float) lat);
		}

		if (!Double.isNaN(altitude) || !Double.isNaN(gpsAltitude)) {
			prefsEditor.putFloat("LastAlt", (float) (Double.isNaN(gpsAltitude) ? altitude : gpsAltitude));
		}

		if (!Float.isNaN(avgSpeedMoving)) {
			prefsEditor.putFloat("AvgSpdMoving", avgSpeedMoving);
		} else if (prefs.contains("AvgSpdMoving")) {
			prefsEditor.remove("AvgSpdMoving");
		}

		if (!Float.isNaN(avgSpeedOverall)) {
			prefsEditor.putFloat("AvgSpdOverall", avgSpeedOverall);
		} else if (prefs.contains("AvgSpdOverall")) {
			prefsEditor.remove("AvgSpdOverall");
		}

		if (!Float.isNaN(maxSpeed)) {
			prefsEditor.putFloat("MaxSpd", maxSpeed);
		} else if (prefs.contains("MaxSpd")) {
			prefsEditor.remove("MaxSpd");
		}

		if (!Double.isNaN(maxAltitude) || !Double.isNaN(maxAltitudeGps)) {
			prefsEditor.putFloat("MaxAlt", (float) (Double.isNaN(maxAltitudeGps) ? maxAltitude : maxAltitudeGps));
		} else if (prefs.contains("MaxAlt")) {
			prefsEditor.remove("MaxAlt");
		}

		if (!Double.isNaN(minAltitude) || !Double.isNaN(minAltitudeGps)) {
			prefsEditor.putFloat("MinAlt", (float) (Double.isNaN(minAltitudeGps) ? minAltitude : minAltitudeGps));
		} else if (prefs.contains("MinAlt")) {
			prefsEditor.remove("MinAlt");
		}

		if (!Float.isNaN(distOdo)) {
			prefsEditor.putFloat("DistOdo", distOdo);
		} else if (prefs.contains("DistOdo")) {
			prefsEditor.remove("DistOdo");
		}

		if (!Float.isNaN(distTrip)) {
			prefsEditor.putFloat("DistTrip", distTrip);
		} else if (prefs.contains("DistTrip")) {
			prefsEditor.remove("DistTrip");
		}

		if (!Float.isNaN(timeMoving)) {
			prefsEditor.putFloat("TimeMoving", timeMoving);
		} else if (prefs.contains("TimeMoving")) {
			prefsEditor.remove("TimeMoving");
		}

		if (!Float.isNaN(timeStopped)) {
			prefsEditor.putFloat("TimeStopped", timeStopped);
		} else if (prefs.contains("TimeStopped")) {
			prefsEditor.remove("TimeStopped");
		}
		prefsEditor.commit();
		
		// lastSaveTime is on the elapsedRealtime clock, not wall-clock time.
		lastSaveTime = SystemClock.elapsedRealtime();
	}
	
	static long lastSaveTime = 0;

}
