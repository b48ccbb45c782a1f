/*
 * Sets the chooser's filter to null and rebuilds the waypoint list and dialog title so that no
 * filter applies.
 */
package com.solrora.deesha;

import android.content.DialogInterface;

class FilterClearListener implements DialogInterface.OnClickListener
{
  final FilterButtonListener filterButton;
  
  FilterClearListener( FilterButtonListener filterButton )
  {
    this.filterButton = filterButton;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // Clear filter
    filterButton.chooser.filter = null;
    filterButton.chooser.refreshWaypoints();
  }
}
