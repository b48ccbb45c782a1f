/*
 * Lets the user pick the home folder in a folder-only chooser that starts at the current home
 * folder, then stores and shows the choice.
 */
package com.solrora.deesha;

import android.preference.Preference;

import java.io.File;

/**
 * A folder chooser from the current home folder; the folder selected becomes HomePath.
 */
class HomePathClickListener implements Preference.OnPreferenceClickListener, FileSelectionListener
{
  final ActivitySettings settings;
  
  HomePathClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    AppUtils.showFileChooser( settings, WaypointManager.getInstance( settings ).getHomeFolder(), 0, true, this );
    return true;
  }
  
  @Override
  public void onFileSelected( File fileSelected, int fileType )
  {
    // Committing at once means the next getHomeFolder call reads the new path; the summary is set
    // by hand because no change listener sees this write.
    settings.prefsEditor.putString( "HomePath", fileSelected.getPath() ).commit();
    settings.findPreference( "HomePath" ).setSummary( fileSelected.getPath() );
  }
}
