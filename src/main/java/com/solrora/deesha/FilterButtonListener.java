/*
 * Opens a text input dialog prefilled with the current filter. Its apply button hands off to
 * FilterApplyListener and its clear button to FilterClearListener, and both reach the chooser
 * through this object.
 */
package com.solrora.deesha;

import android.view.View;

class FilterButtonListener implements View.OnClickListener
{
  final LocationChooser chooser;
  
  FilterButtonListener( LocationChooser chooser )
  {
    this.chooser = chooser;
  }
  
  @Override
  public void onClick( View v )
  {
    // Show filter dialog
    AppUtils.showInputDialog( chooser.activity, chooser.activity.getString( R.string.location_chooser_select_waypoint_title_filter_by ), null, chooser.filter != null ? chooser.filter : "", chooser.activity.getString( R.string.text_filter ), new FilterApplyListener( this ), chooser.activity.getString( R.string.button_clear ), new FilterClearListener( this ) );
  }
}
