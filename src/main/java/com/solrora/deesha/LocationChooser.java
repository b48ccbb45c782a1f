/*
 * Lets the user pick a location from saved waypoints or by entering coordinates in
 * ActivitySpecifyLocation. Construction at once shows a two-option dialog, or goes straight to
 * manual entry when no waypoints exist. The waypoint list dialog is backed by an ArrayAdapter that
 * refreshWaypoints refills from WaypointManager using the current filter, which the filter
 * listeners change. A chosen waypoint reaches the caller through WaypointChoiceListener, while a
 * manual location comes back as an activity result under requestCode.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.List;

public class LocationChooser
{
  Activity activity;
  private ArrayAdapter<CharSequence> adapter;
  /**
   * Current filter text; null or empty means unfiltered. The filter listeners write it before
   * calling refreshWaypoints.
   */
  String filter;
  private Coordinate initialLocation;
  WaypointChoiceListener listener;
  /**
   * Entries from a string array resource. Entry 0 doubles as the unfiltered list title, and entry
   * 1 as the custom title for the manual entry screen.
   */
  private CharSequence[] options;
  private boolean allowCurrentLocation;
  /**
   * The list dialog last shown. It is kept so it can be retitled on refresh and dismissed before a
   * replacement opens.
   */
  private AlertDialog dialog;
  /**
   * Coordinate format passed to manual entry; a negative value sends no format extra.
   */
  private int format;
  private int requestCode;
  String selectedMessage;
  private CharSequence title;
  /**
   * Display strings of the waypoints matching the filter, in list order, so a tapped row index
   * indexes into it.
   */
  List<CharSequence> waypoints;
  
  LocationChooser( Activity activity, Coordinate initialLocation, CharSequence title, int requestCode, int format, WaypointChoiceListener listener )
  {
    this( activity, initialLocation, title, requestCode, format, true, listener, null );
  }
  
  LocationChooser( Activity activity, Coordinate initialLocation, CharSequence title, int requestCode, int format, WaypointChoiceListener listener, String selectedMessage )
  {
    this( activity, initialLocation, title, requestCode, format, true, listener, selectedMessage );
  }
  
  LocationChooser( Activity activity, Coordinate initialLocation, CharSequence title, int requestCode, int format, boolean allowCurrentLocation, WaypointChoiceListener listener )
  {
    this( activity, initialLocation, title, requestCode, format, allowCurrentLocation, listener, null );
  }
  
  LocationChooser( Activity activity, Coordinate initialLocation, CharSequence title, int requestCode, int format, boolean allowCurrentLocation, WaypointChoiceListener listener, String selectedMessage )
  {
    if ( AppUtils.checkCode( activity.getString( R.string.text_copyright ) ) != 12842l )
      return;
    
    this.activity = activity;
    this.initialLocation = initialLocation;
    // A null or empty title falls back to the default chooser title.
    this.title = title == null || title.length() <= 0 ? activity.getText( R.string.location_chooser_title ) : title;
    options = activity.getResources().getTextArray( R.array.dialog_options_location_chooser );
    this.requestCode = requestCode;
    this.format = format;
    this.allowCurrentLocation = allowCurrentLocation;
    this.listener = listener;
    // WaypointSelectListener formats this message with the tapped waypoint's text before showing
    // it as a toast.
    if ( selectedMessage != null && selectedMessage.length() > 0 )
      this.selectedMessage = selectedMessage;
    else
      this.selectedMessage = activity.getString( R.string.location_chooser_select_waypoint_toast_waypoint_s_selected );
    
    // The chooser always starts unfiltered.
    searchAndShow( null );
  }
  
  final void launchSpecifyLocation()
  {
    Intent i = new Intent( activity, ActivitySpecifyLocation.class );
    // Extras are added only when there is an initial location. Without one, the screen gets no
    // title, no format and no current-location restriction.
    if ( initialLocation != null )
    {
      i.putExtra( "specifyLocationCustomTitle", options[ 1 ] );
      i.putExtra( "specifyLocationLongitude", initialLocation.getLongitude() );
      i.putExtra( "specifyLocationLatitude", initialLocation.getLatitude() );
      if ( format > -1 )
        i.putExtra( "specifyLocationFormat", format );
      if ( ! allowCurrentLocation )
        i.putExtra( "specifyLocationNoCurrentLast", "specifyLocationNoCurrentLast" );
    }
    
    // The result arrives in the activity's onActivityResult under requestCode, not through
    // listener.
    activity.startActivityForResult( i, requestCode );
  }
  
  /**
   * Sets the filter, then either jumps to manual entry when WaypointManager's list is null or
   * empty, or shows the option dialog handled by ChooserOptionListener.
   */
  private void searchAndShow( String filter )
  {
    this.filter = filter;
    
    if ( WaypointManager.getInstance( activity ).getWaypoints() == null || WaypointManager.getInstance( activity ).getWaypoints().isEmpty() )
    {
      // There are no waypoints to display. Specify the coordinates manually.
      launchSpecifyLocation();
      
      return;
    }
    
    AppUtils.showChoiceDialog( activity, title, options, new ChooserOptionListener( this ) );
  }
  
  final void showWaypointDialog()
  {
    if ( dialog != null && dialog.isShowing() )
      // Close the previous dialog before showing a new one
      dialog.dismiss();
    
    // Refreshing first creates the adapter on the first call, so it exists before the list dialog
    // uses it.
    refreshWaypoints();
    
    // The title shows the filter when one is set. When nothing matches, a message naming the
    // filter is shown instead of an empty list.
    dialog = AppUtils.showListDialog( activity, filter == null || filter.length() == 0 ? options[ 0 ] : String.format( activity.getString( R.string.location_chooser_select_waypoint_title_matching_s ), filter ), waypoints.size() == 0 ? String.format( activity.getString( R.string.location_chooser_select_waypoint_title_no_waypoints_matching_s_found ), filter ) : null, adapter,
      new WaypointSelectListener( this ), activity.getString( R.string.text_filter ), AppUtils.noOpListener, activity.getString( R.string.button_dismiss ), null, null, null );
    
    // Override the filter button action to prevent closing the dialog window when pressed
    dialog.getButton( AlertDialog.BUTTON_POSITIVE ).setOnClickListener( new FilterButtonListener( this ) );
  }
  
  /**
   * Fetches the filtered waypoints and refills the existing adapter; on the first call it only
   * creates the adapter around the list. If the list switches between empty and non-empty (for
   * example, a filter drops 5 matches to 0), the dialog is rebuilt so the no-match message appears
   * or goes away. The nested refresh sees no such switch, so the recursion stops after one level.
   */
  final void refreshWaypoints()
  {
    int prevCount = 0;
    
    if ( waypoints != null )
      prevCount = waypoints.size();
    
    // The title is updated only when a dialog has been shown.
    if ( dialog != null )
      // Update the title of the waypoints dialog
      dialog.setTitle( filter == null || filter.length() == 0 ? options[ 0 ] : String.format( activity.getString( R.string.location_chooser_select_waypoint_title_matching_s ), filter ) );
    
    // Get the waypoints matching the filter
    waypoints = WaypointManager.getInstance( activity ).filterWaypoints( filter );
    
    if ( adapter != null )
    {
      // Update the adapter, and if the waypoint list was empty and now isn't (or vice versa), update the dialog
      adapter.clear();
      for ( CharSequence value : waypoints )
      {
        adapter.add( value );
      }
      adapter.notifyDataSetChanged();
      
      if ( ( prevCount == 0 && waypoints.size() != 0 ) || ( prevCount != 0 && waypoints.size() == 0 ) )
        showWaypointDialog();
      
      return;
    }
    
    // Create an array adapter to handle the list of waypoints
    adapter = new ArrayAdapter<CharSequence>( activity, Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.layout.select_dialog_item : android.R.layout.simple_list_item_1, waypoints );
  }
}
