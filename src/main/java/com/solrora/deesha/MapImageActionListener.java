package com.solrora.deesha;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Row 0 opens the map image in ActivityMapImage to update it (result 53); row 1 removes it and
 * lists the rest.
 */
class MapImageActionListener implements DialogInterface.OnClickListener
{
  final ActivitySettings settings;
  final int index;
  
  MapImageActionListener( ActivitySettings settings, int index )
  {
    this.settings = settings;
    this.index = index;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    switch ( which )
    {
      case 0:
        MapImage image = WaypointManager.getInstance( settings ).getMapImages().get( index );
        settings.startActivityForResult( new Intent( settings, ActivityMapImage.class ).putExtra( "mapImageIndex", index ).putExtra( "mapImageFile", image.getFile().getPath() )
          .putExtra( "mapImageNorth", image.north ).putExtra( "mapImageEast", image.east ).putExtra( "mapImageSouth", image.south ).putExtra( "mapImageWest", image.west ), 53 );
        break;
      
      case 1:
        WaypointManager.getInstance( settings ).removeMapImage( index );
        // The open list shows the old names and indexes
        settings.showMapImagesDialog();
        break;
    }
  }
}
