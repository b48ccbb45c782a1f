/*
 * Sends one "LocationStatus" broadcast carrying status code 16 each time it runs.
 */
package com.solrora.deesha;

import android.content.Intent;

class StatusBroadcastTask implements Runnable
{
  final DeeshaService service;
  
  StatusBroadcastTask( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    // Broadcast the location status
    service.broadcastIntent = new Intent( "LocationStatus" );
    service.broadcastIntent.putExtra( "LocationStatus", 16 );
    service.sendBroadcast( service.broadcastIntent );
  }
}
