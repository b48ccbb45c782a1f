/*
 * Routes the location chooser's first dialog choice: index 0 opens the waypoint list, index 1
 * starts manual location entry, and any other index does nothing.
 */
package com.solrora.deesha;

import android.content.DialogInterface;

class ChooserOptionListener implements DialogInterface.OnClickListener
{
  final LocationChooser chooser;
  
  ChooserOptionListener( LocationChooser chooser )
  {
    this.chooser = chooser;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    switch ( which )
    {
      case 0:
        // Select waypoint
        chooser.showWaypointDialog();
        break;
      
      case 1:
        // Specify location
        chooser.launchSpecifyLocation();
        break;
    }
  }
}
