package com.solrora.deesha;

import android.preference.Preference;

/**
 * The MapImages checkbox: reads the map images again; the READ_MAP_IMAGES answer enables the map
 * image options as the checkbox now stands.
 */
class MapImagesClickListener implements Preference.OnPreferenceClickListener
{
  final ActivitySettings settings;
  
  MapImagesClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    WaypointManager.getInstance( settings ).readMapImages();
    return true;
  }
}
