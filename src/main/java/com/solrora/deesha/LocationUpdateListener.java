package com.solrora.deesha;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Receives location fixes, updates the shared state in DeeshaService and broadcasts it as a
 * "LocationUpdate" intent on every fix.
 */
class LocationUpdateListener implements LocationListener {
	final DeeshaService service;

	LocationUpdateListener(DeeshaService parentService) {
		service = parentService;
	}

	/**
	 * This will be called by Android whenever a new GPS location is available.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {

		// Offset of the fix time from the device clock in milliseconds; a fix stamped 1500 ms
		// behind the clock gives -1500.
		DeeshaService.fixTime = newLocation.getTime() - System.currentTimeMillis();
		// Restarted on every fix; the two-minute save check at the end measures from this value.
		service.serviceStartTime = SystemClock.elapsedRealtime();

		// Store the previous coordinates (for distance calculation)
		double lastLon = DeeshaService.lon;
		double lastLat = DeeshaService.lat;
		// Must be read before lastFixTime is overwritten below, because every interval in this
		// method is the difference between the two.
		long lastTime = service.lastFixTime;
		
		// Get the current coordinates and store them into the global variables
		service.lastFixTime = newLocation.getTime();
		// Offsets are added to the raw value only while the "Offsets" preference is true.
		DeeshaService.lon = newLocation.getLongitude()
				+ (DeeshaService.prefs.getBoolean("Offsets", false) ? DeeshaService.prefs.getFloat("OffsetLon", 0) : 0);
		DeeshaService.lat = newLocation.getLatitude()
				+ (DeeshaService.prefs.getBoolean("Offsets", false) ? DeeshaService.prefs.getFloat("OffsetLat", 0) : 0);

		// Do the same for the altitude value
		double lastAlt = DeeshaService.altitude;
		// Altitude is NaN when the fix carries none; its offset is an int preference, unlike the
		// float lat and lon offsets.
		DeeshaService.altitude = newLocation.hasAltitude() ? newLocation.getAltitude()
				+ (DeeshaService.prefs.getBoolean("Offsets", false) ? DeeshaService.prefs.getInt("OffsetAlt", 0) : 0) : Double.NaN;
		
		// Finally, the horizontal distance is calculated to the previous coordinates
		double distance = CoordinateUtils.distanceBetween(DeeshaService.lon, DeeshaService.lat, lastLon, lastLat)[0];
		// A NaN distance counts as zero so that NaN never reaches the time or distance totals.
		if (Double.isNaN(distance))
			distance = 0d;
		
		// Update time moving and time stopped information
		if(DeeshaService.hasFix) {
			if(Float.isNaN(DeeshaService.timeMoving))
				DeeshaService.timeMoving = 0f;
			
			if(Float.isNaN(DeeshaService.timeStopped))
				DeeshaService.timeStopped = 0f;
			
			// speed still holds the previous fix's value here, because it is updated further down.
			// Integer division truncates to whole seconds, so a 1999 ms gap adds 1 s.
			if((!Float.isNaN(DeeshaService.speed) && DeeshaService.speed > 0f) || distance >= 1)
				DeeshaService.timeMoving += (service.lastFixTime - lastTime)/1000;
			else {
				DeeshaService.timeStopped += (service.lastFixTime - lastTime)/1000;
			}
		}
		
		// A fix was received, cancel the pending status task
		service.statusHandler.removeCallbacks(service.statusTask);
		
		// We certainly have a location now
		DeeshaService.hasFix = true;

		service.awaitingFix = false;

		// Only accumulate distance when the fixes are at least 500 milliseconds apart
		if (service.lastFixTime - lastTime >= 500) {
			// Totals that are still NaN start from zero on their first accumulation.
			if (Float.isNaN(DeeshaService.distOdo))
				DeeshaService.distOdo = 0f;
			if (Float.isNaN(DeeshaService.distTrip))
				DeeshaService.distTrip = 0f;
			
			// Set the global values

			DeeshaService.distTrip += distance;
			DeeshaService.distOdo += distance;
		}

		// Vertical speed from the altitude change since the previous fix; none when both fixes have one time
		DeeshaService.verticalSpeed = (!Double.isNaN(DeeshaService.altitude) && !Double.isNaN(lastAlt) && service.lastFixTime != lastTime) ? (float) ((DeeshaService.altitude - lastAlt) / ((service.lastFixTime - lastTime) / 1000f)) : Float.NaN;

		// Check if we need to update the max and min altitude
		if (!Double.isNaN(DeeshaService.altitude)) {
			// An altitude of exactly 0 is ignored; the first non-zero altitude seeds both max and
			// min.
			if (Double.isNaN(DeeshaService.maxAltitude) && DeeshaService.altitude != 0d)
				DeeshaService.maxAltitude = DeeshaService.altitude;

			if (DeeshaService.altitude != 0d && !Double.isNaN(DeeshaService.maxAltitude))
				DeeshaService.maxAltitude = Math.max(DeeshaService.altitude, DeeshaService.maxAltitude);

			if (Double.isNaN(DeeshaService.minAltitude) && DeeshaService.altitude != 0d)
				DeeshaService.minAltitude = DeeshaService.altitude;

			if (DeeshaService.altitude != 0d && !Double.isNaN(DeeshaService.minAltitude))
				DeeshaService.minAltitude = Math.min(DeeshaService.altitude, DeeshaService.minAltitude);
		}

		// Save the speed value from loc to the global speed
		if (newLocation.hasSpeed()) {
			// Converts m/s to km/h: 10 m/s gives 36.
			DeeshaService.speed = (float) (newLocation.getSpeed() * 3.6);
				
			if (Float.isNaN(DeeshaService.maxSpeed) || DeeshaService.speed > DeeshaService.maxSpeed) {
				DeeshaService.maxSpeed = DeeshaService.speed;
			}

			// The oldest sample is dropped before adding, so each list holds at most 1000 samples.
			if (DeeshaService.movingSpeedSamples.size() > 999)
				DeeshaService.movingSpeedSamples.remove(0);
			
			if (DeeshaService.overallSpeedSamples.size() > 999)
				DeeshaService.overallSpeedSamples.remove(0);
							
			// Stopped fixes add 0 only to the overall list, so the overall average includes stops
			// and the moving average does not.
			if (!Float.isNaN(DeeshaService.speed) && (DeeshaService.speed > 0)) {
				DeeshaService.movingSpeedSamples.add(DeeshaService.speed);
				DeeshaService.overallSpeedSamples.add(DeeshaService.speed);
			} else 
				DeeshaService.overallSpeedSamples.add(0f);
				
			// Averages are updated only once 10 samples exist; before that they keep their
			// previous value.
			if (DeeshaService.movingSpeedSamples.size() > 9)
				DeeshaService.avgSpeedMoving = AppUtils.average(DeeshaService.movingSpeedSamples);
			
			if (DeeshaService.overallSpeedSamples.size() > 9)
				DeeshaService.avgSpeedOverall = AppUtils.average(DeeshaService.overallSpeedSamples);

		} else {
			// The current speed is unknown
			DeeshaService.speed = Float.NaN;
		}

		// Save the bearing value from loc to the global variable bearing
		service.bearing = (newLocation.hasBearing() && !Float.isNaN(DeeshaService.speed) && (DeeshaService.speed > 0)) ? newLocation.getBearing() : Float.NaN;

		// Save the accuracy value from loc to the global variable accuracy
		DeeshaService.accuracy = (newLocation.hasAccuracy()) ? newLocation.getAccuracy() : Float.NaN;
		
		// Extras whose value is NaN are left out, so receivers see a missing key rather than NaN.
		service.broadcastIntent = new Intent("LocationUpdate");
		service.broadcastIntent.putExtra("timeOffset", DeeshaService.fixTime);
		service.broadcastIntent.putExtra("timeLocation", service.lastFixTime);
		service.broadcastIntent.putExtra("longitude", DeeshaService.lon);
		service.broadcastIntent.putExtra("latitude", DeeshaService.lat);
		service.broadcastIntent.putExtra("locationAvailable", DeeshaService.hasFix);
		
		// gpsAltitude takes precedence over altitude when set; altitudeIsMSL tells receivers which
		// one was sent.
		if (!(Double.isNaN(DeeshaService.altitude) && Double.isNaN(DeeshaService.gpsAltitude))) {
			service.broadcastIntent.putExtra("altitude", Double.isNaN(DeeshaService.gpsAltitude) ? DeeshaService.altitude : DeeshaService.gpsAltitude);
		}
		
		service.broadcastIntent.putExtra("altitudeIsMSL", !Double.isNaN(DeeshaService.gpsAltitude));
		
		if (!(Double.isNaN(DeeshaService.maxAltitudeGps) && Double.isNaN(DeeshaService.maxAltitude))) {
			service.broadcastIntent.putExtra("altitudeMax", Double.isNaN(DeeshaService.maxAltitudeGps) ? DeeshaService.maxAltitude : DeeshaService.maxAltitudeGps);
		}
		
		if (!(Double.isNaN(DeeshaService.minAltitudeGps) && Double.isNaN(DeeshaService.minAltitude))) {
			service.broadcastIntent.putExtra("altitudeMin", Double.isNaN(DeeshaService.minAltitudeGps) ? DeeshaService.minAltitude : DeeshaService.minAltitudeGps);
		}
		
		// A speed of zero is also omitted.
		if (!Float.isNaN(DeeshaService.speed) && DeeshaService.speed > 0) {
			service.broadcastIntent.putExtra("speed", DeeshaService.speed);
		}
		
		if (!Float.isNaN(DeeshaService.avgSpeedMoving)) {
			service.broadcastIntent.putExtra("speedAverageMoving", DeeshaService.avgSpeedMoving);
		}
		
		if (!Float.isNaN(DeeshaService.avgSpeedOverall)) {
			service.broadcastIntent.putExtra("speedAverageOverall", DeeshaService.avgSpeedOverall);
		}
		
		if (!Float.isNaN(DeeshaService.maxSpeed)) {
			service.broadcastIntent.putExtra("speedMax", DeeshaService.maxSpeed);
		}
		
		if (!Float.isNaN(DeeshaService.verticalSpeed)) {
			service.broadcastIntent.putExtra("verticalSpeed", DeeshaService.verticalSpeed);
		}
		
		if (!Float.isNaN(service.bearing)) {
			service.broadcastIntent.putExtra("headingSat", service.bearing);
		}

		if (!Float.isNaN(DeeshaService.accuracy)) {
			service.broadcastIntent.putExtra("accuracy", DeeshaService.accuracy);
		}
		
		if (!Float.isNaN(DeeshaService.distOdo)) {
			service.broadcastIntent.putExtra("distanceOdo", DeeshaService.distOdo);
		}
		
		if (!Float.isNaN(DeeshaService.distTrip)) {
			service.broadcastIntent.putExtra("distanceTrip", DeeshaService.distTrip);
		}
		
		if (!Float.isNaN(DeeshaService.timeMoving)) {
			service.broadcastIntent.putExtra("TimeMoving", DeeshaService.timeMoving);
		}
		
		if (!Float.isNaN(DeeshaService.timeStopped)) {
			service.broadcastIntent.putExtra("TimeStopped", DeeshaService.timeStopped);
		}
		
		// And finally notify everyone else
		service.sendBroadcast(service.broadcastIntent);
		
		// A lastSaveTime of 0 means unset; seeding it here delays the first save by 120000 ms (two
		// minutes), measured on the elapsedRealtime clock.
		if(DeeshaService.lastSaveTime == 0) {
			DeeshaService.lastSaveTime = service.serviceStartTime;
		}
		
		// save every 2 mins
		if((service.serviceStartTime - DeeshaService.lastSaveTime) >= 120000)
			DeeshaService.saveState();
	}

	/**
	 * This will be called by Android when the GPS provider was disabled.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// signal GPS failure
		if (DeeshaService.gpsRunning) {
			// Only acts while gpsRunning is true, so a repeated disable sends no second broadcast.
			service.broadcastIntent = new Intent("LocationStatus");
			service.broadcastIntent.putExtra("LocationStatus", 12);
			service.sendBroadcast(service.broadcastIntent);
			
			DeeshaService.gpsRunning = false;
			DeeshaService.hasFix = false;
			
			// Cancels the pending status task and saves at once.
			service.statusHandler.removeCallbacks(service.statusTask);
			DeeshaService.saveState();
		}
	}

	/**
	 * This will be called by Android when the GPS provider is enabled.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		// signal new data
		service.broadcastIntent = new Intent("LocationStatus");
		// gpsRunning is set before the broadcast goes out.
		service.broadcastIntent.putExtra("LocationStatus", 13);
		DeeshaService.gpsRunning = true;
		service.sendBroadcast(service.broadcastIntent);
		
		// The status task runs after 15*60*1000 = 900000 ms, unless a fix cancels it first.
		service.serviceStartTime = SystemClock.elapsedRealtime();
		
		// If no fix arrives first, run the status task after 15 minutes
		service.statusHandler.postDelayed(service.statusTask, 15*60*1000);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Not interesting for us.
	}
}
