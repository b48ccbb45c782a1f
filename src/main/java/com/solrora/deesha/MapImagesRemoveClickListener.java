package com.solrora.deesha;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

/**
 * The Options button of the map image list: a list of the files to pick one from, with a button
 * that clears them all. The list stays open.
 */
class MapImagesRemoveClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
  final ActivitySettings settings;
  final CharSequence[] filenames;
  
  MapImagesRemoveClickListener( ActivitySettings settings, CharSequence[] filenames )
  {
    this.settings = settings;
    this.filenames = filenames;
  }
  
  @Override
  public void onClick( View view )
  {
    AppUtils.showListDialog( settings, settings.getString( R.string.text_options ), null, new ArrayAdapter<CharSequence>( settings, android.R.layout.simple_list_item_1, filenames ), this,
      settings.getString( R.string.settings_button_clear_all ), this, null, null, settings.getString( R.string.button_cancel ), null );
  }
  
  /**
   * A file row offers to update or remove that map image; the positive button clears all.
   */
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    if ( which == DialogInterface.BUTTON_POSITIVE )
    {
      WaypointManager.getInstance( settings ).clearMapImages();
      settings.showMapImagesDialog();
    }
    else
      AppUtils.showChoiceDialog( settings, filenames[ which ], settings.getResources().getTextArray( R.array.settings_map_image_actions ), new MapImageActionListener( settings, which ) );
  }
}
