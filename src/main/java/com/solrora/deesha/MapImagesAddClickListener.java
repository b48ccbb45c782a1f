package com.solrora.deesha;

import android.content.Intent;
import android.view.View;

/**
 * The Add button of the map image list; the list stays open.
 */
class MapImagesAddClickListener implements View.OnClickListener
{
  final ActivitySettings settings;
  
  MapImagesAddClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public void onClick( View view )
  {
    settings.startActivityForResult( new Intent( settings, ActivityMapImage.class ), 52 );
  }
}
