/*
 * Opens a choice dialog from a preference tap and runs the chosen GPS action through
 * DeeshaService; its boolean result picks which of two toasts is shown.
 */
package com.solrora.deesha;

import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Offers clearing the GPS aiding data and downloading GPS assistance data; each shows a toast of
 * its result.
 */
class HackOptionsClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener
{
  final ActivitySettings settings;
  
  HackOptionsClickListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
  
  @Override
  public boolean onPreferenceClick( Preference preference )
  {
    AppUtils.showChoiceDialog( settings, preference.getTitle(), settings.getResources().getTextArray( R.array.settings_hack_options ), this );
    // Returning true tells the preference framework the click was handled.
    return true;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // Rows are positions in R.array.settings_hack_options, so cases 0 and 1 must follow that
    // array's order; any other value does nothing.
    switch ( which )
    {
      case 0:
        AppUtils.showToast( settings, DeeshaService.deleteAidingData() ? R.string.settings_toast_aiding_data_cleared : R.string.settings_toast_aiding_data_not_cleared );
        break;
      
      case 1:
        AppUtils.showToast( settings, DeeshaService.requestAssistData() ? R.string.settings_toast_assistance_data_requested : R.string.settings_toast_assistance_data_not_requested );
        break;
    }
  }
}
