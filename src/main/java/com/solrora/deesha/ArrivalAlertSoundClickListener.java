/*
 * Opens the system ringtone picker for notification sounds, titled like the preference and preset
 * to the sound stored in ArrivalAlertSoundUri; it is started from the settings activity, so the
 * pick reaches that activity with request code 50.
 */
package com.solrora.deesha;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the ringtone picker on the stored sound; the pick comes back as result 50.
 */
class ArrivalAlertSoundClickListener implements Preference.OnPreferenceClickListener
{
  final ActivitySettings settings;
  
  ArrivalAlertSoundClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION );
    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle() );
    // null when no sound is stored yet; the picker then opens with nothing preset.
    String uri = settings.prefs.getString( "ArrivalAlertSoundUri", null );
    if ( uri != null )
      intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse( uri ) );
    settings.startActivityForResult( intent, 50 );
    // true marks the click as handled.
    return true;
  }
}
