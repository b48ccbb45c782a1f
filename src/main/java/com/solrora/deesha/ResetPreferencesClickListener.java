/*
 * Asks for confirmation after a preference tap. On the reset button it empties the shared
 * preferences and restarts the settings screen.
 */
package com.solrora.deesha;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

/**
 * After a confirmation clears every preference and opens the settings screen anew, so that it
 * shows the defaults.
 */
class ResetPreferencesClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener
{
  final ActivitySettings settings;
  
  ResetPreferencesClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    AppUtils.showConfirmDialog( settings, preference.getTitle(), settings.getString( R.string.settings_text_reset_preferences ), settings.getString( R.string.settings_button_reset ), this, settings.getString( R.string.button_cancel ), null );
    return true;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // commit writes before returning, so the new settings screen reads the emptied store rather
    // than stale values.
    settings.prefsEditor.clear().commit();
    // Finishing first keeps the old screen, with its outdated values, off the back stack.
    settings.finish();
    settings.startActivity( new Intent( settings, ActivitySettings.class ) );
  }
}
