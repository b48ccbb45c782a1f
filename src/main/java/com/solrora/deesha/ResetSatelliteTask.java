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
    // Clears the cached state and motion values, then broadcasts only the overall counts.
    service.clearCachedState();
    DeeshaService.speedGps = DeeshaService.speed = service.bearing = DeeshaService.heading = Float.NaN;
    
    // Broadcast the satellite counts
    service.broadcastIntent = new Intent( "SatellitesUpdate" );
    if ( DeeshaService.getSatsInUseCount() != -1 && DeeshaService.getSatsFixCount() != -1 )
    {
      service.broadcastIntent.putExtra( "satellitesFix", DeeshaService.getSatsInUseCount() );
      service.broadcastIntent.putExtra( "satellitesView", DeeshaService.getSatsFixCount() );
    }
    service.sendBroadcast( service.broadcastIntent );

    // Skipped once a location status has already been sent.
    if ( ! service.locationStatusSent )
      service.broadcastLocationStatus();
  }
}
