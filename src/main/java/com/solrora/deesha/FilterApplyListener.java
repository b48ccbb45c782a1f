/*
 * Stores the text entered in the filter dialog as the chooser's filter, then rebuilds the waypoint
 * list and dialog title to match it.
 */
package com.solrora.deesha;

import android.content.DialogInterface;

class FilterApplyListener implements DialogInterface.OnClickListener
{
  final FilterButtonListener filterButton;
  
  FilterApplyListener( FilterButtonListener filterButton )
  {
    this.filterButton = filterButton;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // Apply filter
    filterButton.chooser.filter = AppUtils.inputText();
    filterButton.chooser.refreshWaypoints();
  }
}
