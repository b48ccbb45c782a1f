package com.solrora.deesha;

import android.preference.Preference;

/**
 * The summary is the error with a degree sign, blank when it is zero or not a number.
 */
class CompassErrorChangeListener implements Preference.OnPreferenceChangeListener
{
  final ActivitySettings settings;
  
  CompassErrorChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    String error = value.toString();
    if ( ! AppUtils.isNumeric( error ) || Float.parseFloat( error ) == 0.0 )
      preference.setSummary( R.string.blank_single );
    else
      preference.setSummary( error + "\u00b0" );
    return true;
  }
}
