/*
 * Opens the map image list dialog of the settings screen when its preference is tapped, and
 * reports the click as handled.
 */
package com.solrora.deesha;

import android.preference.Preference;

class MapImagesEditClickListener implements Preference.OnPreferenceClickListener
{
  final ActivitySettings settings;
  
  MapImagesEditClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    settings.showMapImagesDialog();
    return true;
  }
}
