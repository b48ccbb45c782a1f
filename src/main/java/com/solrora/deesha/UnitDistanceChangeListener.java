package com.solrora.deesha;

import android.preference.Preference;

/**
 * Stores the unit at once, so the arrival alert distance is shown in it; the distance in metres
 * stays.
 */
class UnitDistanceChangeListener extends SummaryUpdater
{
  final ActivitySettings settings;
  
  UnitDistanceChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    settings.prefsEditor.putString( "UnitDistance", value.toString() ).commit();
    settings.refreshArrivalAlertDistance();
    return super.onPreferenceChange( preference, value );
  }
}
