/*
 * Stores the GpsStatus and NMEA listeners that the app registers on LocationManager in two lists,
 * so tests can check what is registered and push events to it. sendSatellites wraps a GnssStatus
 * as the GpsStatus that getGpsStatus returns, then signals a satellite-status change to each
 * status listener. sendNmea passes a sentence, stamped with the current time, to each NMEA
 * listener. Adding the same listener twice stores it twice.
 */
package com.solrora.deesha;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The GpsStatus and NMEA listeners as a device takes them from apps targeting API 30 or lower. */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	final List<GpsStatus.Listener> statusListeners = new ArrayList<>();
	final List<GpsStatus.NmeaListener> nmeaListeners = new ArrayList<>();
	/**
	 * Null until the first sendSatellites.
	 */
	private GpsStatus status;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return statusListeners.add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus unused) {
		// Ignores its argument and returns the stored sky.
		return status;
	}

	@Implementation
	protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
		return nmeaListeners.add(listener);
	}

	@Implementation
	protected void removeNmeaListener(GpsStatus.NmeaListener listener) {
		nmeaListeners.remove(listener);
	}

	void sendSatellites(GnssStatus sky) {
		// Stored before notifying, so listeners that call getGpsStatus see the new sky.
		status = GpsStatus.create(sky, 0);
		for (GpsStatus.Listener l : statusListeners)
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	void sendNmea(String sentence) {
		for (GpsStatus.NmeaListener l : nmeaListeners)
			l.onNmeaReceived(System.currentTimeMillis(), sentence);
	}
}
