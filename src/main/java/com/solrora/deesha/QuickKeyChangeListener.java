/*
 * Keeps the two quick keys from holding the same action. A clash is refused with a toast, and any
 * other value updates the summary.
 */
package com.solrora.deesha;

import android.preference.Preference;

/**
 * QuickKeyUp and QuickKeyDown: the action the other key has is refused.
 */
class QuickKeyChangeListener extends SummaryUpdater
{
  final ActivitySettings settings;
  
  QuickKeyChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    // Any key but QuickKeyUp is taken as QuickKeyDown, so this listener suits only those two keys.
    String otherKey = preference.getKey().equals( "QuickKeyUp" ) ? "QuickKeyDown" : "QuickKeyUp";
    if ( value.toString().equals( settings.prefs.getString( otherKey, "" ) ) )
    {
      AppUtils.showToast( settings, R.string.settings_toast_quick_key_taken );
      return false;
    }
    return super.onPreferenceChange( preference, value );
  }
}
