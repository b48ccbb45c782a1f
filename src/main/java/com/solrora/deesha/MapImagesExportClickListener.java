/*
 * Writes the current map image list to a text file in the home folder and shows a toast naming the
 * path, on success or failure.
 */
package com.solrora.deesha;

import android.preference.Preference;

import java.io.File;

/**
 * Writes the map image list to mapimages.txt in the home folder, in the form MapImportTask reads.
 */
class MapImagesExportClickListener implements Preference.OnPreferenceClickListener
{
  final ActivitySettings settings;
  
  MapImagesExportClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    WaypointManager manager = WaypointManager.getInstance( settings );
    // The app keeps its own mapimages.txt in its files folder; this copy goes to the home folder
    // instead, and FileWriter overwrites any file already there.
    File file = new File( manager.getHomeFolder(), "mapimages.txt" );
    if ( WaypointManager.writeLines( file, manager.getMapImages() ) )
      AppUtils.showToast( settings, settings.getString( R.string.settings_toast_map_images_exported_s, file.getPath() ) );
    else
      AppUtils.showToast( settings, settings.getString( R.string.settings_toast_map_images_not_exported_s, file.getPath() ) );
    return true;
  }
}
