package com.solrora.deesha;

import android.preference.Preference;

import java.io.File;

/**
 * Lets the user pick a map image list in the home folder and imports it with MapImportTask.
 */
class MapImagesImportClickListener implements Preference.OnPreferenceClickListener, FileSelectionListener
{
  final ActivitySettings settings;
  
  MapImagesImportClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    AppUtils.showFileChooser( settings, WaypointManager.getInstance( settings ).getHomeFolder(), 56, false, this );
    return true;
  }
  
  @Override
  public void onFileSelected( File fileSelected, int fileType )
  {
    new MapImportTask( settings, settings, fileSelected, fileType ).execute();
  }
}
