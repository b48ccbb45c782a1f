/*
 * Shows every sensor the SensorManager reports in a list dialog, titled like the tapped preference
 * and closed with a dismiss button.
 */
package com.solrora.deesha;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;

import java.util.List;

/**
 * Lists the device's sensors by name.
 */
class SensorsClickListener implements Preference.OnPreferenceClickListener
{
  final ActivitySettings settings;
  
  SensorsClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    List<Sensor> sensors = ( (SensorManager) settings.getSystemService( Context.SENSOR_SERVICE ) ).getSensorList( Sensor.TYPE_ALL );
    CharSequence[] names = new CharSequence[ sensors.size() ];
    for ( int i = 0; i < names.length; i++ )
      names[ i ] = sensors.get( i ).getName();
    // With no sensors, the no-sensors text is passed along with the empty list; otherwise that
    // argument is null and only the names appear.
    AppUtils.showListDialog( settings, preference.getTitle(), names.length == 0 ? settings.getString( R.string.settings_text_no_sensors ) : null, names, null, null, null, null, settings.getString( R.string.button_dismiss ), null );
    return true;
  }
}
