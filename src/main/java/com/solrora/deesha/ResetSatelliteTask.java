/*
 * Clears cached GPS state and sets vertical speed, speed, bearing and accuracy to NaN. It then
 * broadcasts the satellite totals (omitted if either count is -1) and sends the location status if
 * it has not yet been sent.
 */
package com.solrora.deesha;

import android.content.Intent;

class ResetSatelliteTask implements Runnable
{
  final DeeshaService service;
  
  ResetSatelliteTask( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    service.clearCachedState();
    DeeshaService.verticalSpeed = DeeshaService.speed = service.bearing = DeeshaService.accuracy = Float.NaN;
    
    // Broadcast the satellite counts
    service.broadcastIntent = new Intent( "SatellitesUpdate" );
    if ( DeeshaService.getSatsInUseCount() != -1 && DeeshaService.getSatsInViewCount() != -1 )
    {
      service.broadcastIntent.putExtra( "satellitesFix", DeeshaService.getSatsInUseCount() );
      service.broadcastIntent.putExtra( "satellitesView", DeeshaService.getSatsInViewCount() );
    }
    service.sendBroadcast( service.broadcastIntent );

    if ( ! service.locationStatusSent )
      service.broadcastLocationStatus();
  }
}
