/*
 * Handles a tap in the waypoint list. It maps the tapped row back to WaypointManager's full list,
 * shows the selected message as a toast, and passes that waypoint to the chooser's listener.
 */
package com.solrora.deesha;

import android.content.DialogInterface;

class WaypointSelectListener implements DialogInterface.OnClickListener
{
  final LocationChooser chooser;
  
  WaypointSelectListener( LocationChooser chooser )
  {
    this.chooser = chooser;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int index )
  {
    // The row's text is looked up in the full list because the tap index counts only filtered
    // rows; row 0 of a filtered list may be waypoint 7.
    int waypointIndex = IndexUtils.indexOf( WaypointManager.getInstance( this.chooser.activity ).getWaypoints(), this.chooser.waypoints.get( index ).toString() );
    if ( waypointIndex >= WaypointManager.getInstance( this.chooser.activity ).getWaypoints().size() )
      // Waypoint not found
      return;
    
    AppUtils.showToast( this.chooser.activity, String.format( this.chooser.selectedMessage, this.chooser.waypoints.get( index ) ) );
    
    this.chooser.listener.onWaypointChosen( WaypointManager.getInstance( this.chooser.activity ).getWaypoints().get( waypointIndex ) );
  }
}
