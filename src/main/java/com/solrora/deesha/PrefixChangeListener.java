/*
 * Checks a new prefix before it is stored, and hands accepted values to SummaryUpdater to show as
 * the summary.
 */
package com.solrora.deesha;

import android.preference.Preference;

/**
 * An empty prefix is refused.
 */
class PrefixChangeListener extends SummaryUpdater
{
  final ActivitySettings settings;
  
  PrefixChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    if ( value.toString().length() == 0 )
    {
      AppUtils.showToast( settings, R.string.settings_toast_prefix_empty );
      // Returning false makes the preference keep its old value and summary.
      return false;
    }
    return super.onPreferenceChange( preference, value );
  }
}
