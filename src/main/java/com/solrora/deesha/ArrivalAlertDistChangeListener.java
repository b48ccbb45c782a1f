package com.solrora.deesha;

import android.preference.Preference;

/**
 * The distance is typed in the chosen unit and stored in metres by the settings screen itself, so
 * the preference never stores the typed text. A non-number is refused.
 */
class ArrivalAlertDistChangeListener implements Preference.OnPreferenceChangeListener
{
  final ActivitySettings settings;
  
  ArrivalAlertDistChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    if ( AppUtils.isNumeric( value.toString() ) )
    {
      int unit = Integer.parseInt( settings.prefs.getString( "UnitDistance", "0" ) );
      settings.prefsEditor.putString( "ArrivalAlertDist", String.valueOf( Float.parseFloat( value.toString() ) / AppUtils.distanceUnitFactors[ unit ] ) ).commit();
      settings.refreshArrivalAlertDistance();
    }
    else
      AppUtils.showToast( settings, R.string.settings_toast_not_a_number );
    return false;
  }
}
