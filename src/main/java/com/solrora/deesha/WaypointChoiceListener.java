/*
 * Callback that receives the Coordinate of the waypoint the user picked.
 */
package com.solrora.deesha;

public interface WaypointChoiceListener
{
  void onWaypointChosen( Coordinate waypoint );
}
