/*
 * Smooths compass sensor readings and broadcasts heading, pitch and roll. Each event's three
 * angles become cosine and sine pairs, which are stored in a ten-slot circular window and added to
 * running sums; once the window is full, the oldest pair is subtracted before its slot is
 * overwritten. Averaging these vectors instead of raw degrees handles the wrap at 0/360. The
 * heading is then corrected by the service's last declination and the "CompassError" preference
 * and sent in a "CompassUpdate" broadcast.
 */
package com.solrora.deesha;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class CompassListener implements SensorEventListener {
	final DeeshaService service;

	private final int windowSize = 10;
    
    /**
     * Indexed as [slot][axis][0 = cos, 1 = sin]; kept so that each pair can be taken back out of
     * sums when its slot is reused.
     */
    private float[][][] history;
    
    // running sums of the cosines and sines for each of the three axes
    private float[][] sums;
    
    /**
     * Next slot to write; cycles from 0 to windowSize - 1.
     */
    private int index = 0;
    
    /**
     * Grows to windowSize and then stays there, telling onSensorChanged when the oldest sample
     * must be subtracted.
     */
    private int count = 0;
    
    CompassListener(DeeshaService parentService) {
		service = parentService;
		
    	// initialize arrays for compass computation
        history = new float[windowSize][3][2];
        sums = new float[][]{{0f,0f},{0f,0f},{0f,0f}};
        
    }

    @Override
    /**
     * onAccuracyChanged for the compass sensor
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        service.broadcastCalibrationNeeded(sensor, accuracy);
    }

    @Override
    /**
     * onSensorChanged for the compass sensor
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == service.compassSensor) {
        	
        	// use a moving average to calculate the orientation
            if (count == windowSize) {
                // The window is full, so index points at the oldest sample, which leaves the sums
                // before it is overwritten.
                sums[0][0] -= history[index][0][0];
                sums[0][1] -= history[index][0][1];
                sums[1][0] -= history[index][1][0];
                sums[1][1] -= history[index][1][1];
                sums[2][0] -= history[index][2][0];
                sums[2][1] -= history[index][2][1];
            } else {
            	count++;
            }

            history[index][0][0] = (float)Math.cos(Math.toRadians(event.values[0]));
            history[index][0][1] = (float)Math.sin(Math.toRadians(event.values[0]));
            
            history[index][1][0] = (float)Math.cos(Math.toRadians(event.values[1]));
            history[index][1][1] = (float)Math.sin(Math.toRadians(event.values[1]));
            
            history[index][2][0] = (float)Math.cos(Math.toRadians(event.values[2]));
            history[index][2][1] = (float)Math.sin(Math.toRadians(event.values[2]));

            sums[0][0] += history[index][0][0];
            sums[0][1] += history[index][0][1];
            
            sums[1][0] += history[index][1][0];
            sums[1][1] += history[index][1][1];
            
            sums[2][0] += history[index][2][0];
            sums[2][1] += history[index][2][1];


            index++;
            if (index == windowSize)
            	index = 0;

            float heading, pitch, roll;

            // atan2 only needs the direction of the summed vector, so the sums are never divided
            // by count; for example, 350° and 10° give sums of about (1.97, 0) and a mean of 0°,
            // not 180°.
            heading = (float) Math.atan2(sums[0][1], sums[0][0]);
            pitch = (float) Math.atan2(sums[1][1], sums[1][0]);
            roll = (float) Math.atan2(sums[2][1], sums[2][0]);

            // A non-numeric preference falls back to 0 instead of reaching parseFloat.
            float actualCompassError = (AppUtils.isNumeric(
					DeeshaService.prefs.getString("CompassError", "0")))
					? Float.parseFloat(DeeshaService.prefs.getString("CompassError", "0")) : 0;
            
            // The intent goes into the service's shared broadcastIntent field, replacing whatever
            // was last stored there.
            service.broadcastIntent = new Intent("CompassUpdate");
            // Subtracts getLastDeclination (when it is not NaN) and the compass error, then
            // normalizes the result.
            service.broadcastIntent.putExtra("headingMag",CoordinateUtils.normalizeDegrees((float) Math.toDegrees(heading)
            		- (Float.isNaN(DeeshaService.getLastDeclination()) ?  0 : DeeshaService.getLastDeclination())
            		- actualCompassError));

            service.broadcastIntent.putExtra("pitch", (float)Math.toDegrees(pitch));
            service.broadcastIntent.putExtra("roll", (float)Math.toDegrees(roll));
            
            service.sendBroadcast(service.broadcastIntent);
        }
    }
}
