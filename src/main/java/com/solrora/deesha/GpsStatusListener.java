/*
 * Turns GPS status events into broadcasts for the rest of the app. While GPS is stopped, it only
 * clears cached state and rebroadcasts the last satellite statistics. While GPS runs, it may
 * request assist data and reports the first fix. On satellite status events, at most about three
 * times a second, it rebuilds DeeshaService's static satellite table and per-constellation counts.
 * It reports gaining and losing satellites as "LocationStatus" broadcasts, restarts a 5-second
 * stop timer, and ends with a "SatellitesUpdate" broadcast of DOP values and counts.
 */
package com.solrora.deesha;

import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;

class GpsStatusListener implements GpsStatus.Listener
{
  /**
   * The service whose fields, handlers and broadcast method this listener reads and writes. The
   * satellite table and counters live as static fields on DeeshaService.
   */
  final DeeshaService service;
  
  GpsStatusListener( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void onGpsStatusChanged( int event )
  {
    // With GPS stopped, nothing is recounted, and the return also skips the assist data check and
    // the stop timer restart.
    if ( ! DeeshaService.gpsRunning )
    {
      service.clearCachedState();
      
      // Still broadcast the satellite stats
      service.broadcastIntent = new Intent( "SatellitesUpdate" );
      // DOP values are sent only as a set: if any of the three is NaN, all three extras are left
      // out.
      if ( ! Double.isNaN( service.pdop ) && ! Double.isNaN( service.hdop ) && ! Double.isNaN( service.vdop ) )
      {
        service.broadcastIntent.putExtra( "pdop", service.pdop );
        service.broadcastIntent.putExtra( "hdop", service.hdop );
        service.broadcastIntent.putExtra( "vdop", service.vdop );
      }
      // A count of -1 is left out of the intent, so receivers find the extra missing rather than
      // reading -1.
      if ( DeeshaService.viewSatsGps != -1 )
        service.broadcastIntent.putExtra( "satellitesViewGPS", DeeshaService.viewSatsGps );
      if ( DeeshaService.fixSatsGps != -1 )
        service.broadcastIntent.putExtra( "satellitesFixGPS", DeeshaService.fixSatsGps );
      if ( DeeshaService.viewSatsGlonass != -1 )
        service.broadcastIntent.putExtra( "satellitesViewGLONASS", DeeshaService.viewSatsGlonass );
      if ( DeeshaService.fixSatsGlonass != -1 )
        service.broadcastIntent.putExtra( "satellitesFixGLONASS", DeeshaService.fixSatsGlonass );
      if ( DeeshaService.viewSatsBeiDou != -1 )
        service.broadcastIntent.putExtra( "satellitesViewBeiDou", DeeshaService.viewSatsBeiDou );
      if ( DeeshaService.fixSatsBeiDou != -1 )
        service.broadcastIntent.putExtra( "satellitesFixBeiDou", DeeshaService.fixSatsBeiDou );
      if ( DeeshaService.getSatsInUseCount() != -1 && DeeshaService.getSatsInViewCount() != -1 )
      {
        service.broadcastIntent.putExtra( "satellitesFix", DeeshaService.getSatsInUseCount() );
        service.broadcastIntent.putExtra( "satellitesView", DeeshaService.getSatsInViewCount() );
      }
      // The constellation flags are Boolean objects. A null flag is omitted, while false is sent.
      if ( service.satellitesGps != null )
        service.broadcastIntent.putExtra( "satellitesGPS", service.satellitesGps );
      if ( service.satellitesGlonass != null )
        service.broadcastIntent.putExtra( "satellitesGLONASS", service.satellitesGlonass );
      if ( service.satellitesBeiDou != null )
        service.broadcastIntent.putExtra( "satellitesBeiDou", service.satellitesBeiDou );
      service.sendBroadcast( service.broadcastIntent );
      return;
    }
    
    // Download assist data again when it is due
    if ( ! DeeshaService.hasFix && Integer.parseInt( DeeshaService.prefs.getString( "DownFreqAGPS", "24" ) ) > -1 && System.currentTimeMillis() > DeeshaService.prefs.getLong( "DownAGPS", 0 ) + 3600000 * Integer.parseInt( DeeshaService.prefs.getString( "DownFreqAGPS", "24" ) ) )
      DeeshaService.requestAssistData();
    
    // The assist check just above runs only without a fix and only when DownFreqAGPS (hours,
    // default 24) is not negative. It then fires once that many hours have passed since the
    // DownAGPS time; for example, 24 means 86,400,000 ms.
    switch ( event )
    {
      // First fix: sends status 10 with the milliseconds since service start and cancels
      // statusTask. The return skips the stop timer restart and the satellite broadcast for this
      // event.
      case GpsStatus.GPS_EVENT_FIRST_FIX:
        // Fix acquired, broadcast intent
        service.broadcastIntent = new Intent( "LocationStatus" );
        service.broadcastIntent.putExtra( "LocationStatus", 10 );
        service.broadcastIntent.putExtra( "timeToFix", SystemClock.elapsedRealtime() - service.serviceStartTime );
        service.sendBroadcast( service.broadcastIntent );
        
        // Cancel the pending status task
        service.statusHandler.removeCallbacks( service.statusTask );
        
        // No more processing required
        return;
      
      default:
        // Calculate satellite count; avoid refreshing too frequently
        if ( SystemClock.elapsedRealtime() - service.lastStatsTime < 333l )
          return;
        service.lastStatsTime = SystemClock.elapsedRealtime();
        // Flags, counters and the table are reset before counting. For events other than
        // GPS_EVENT_SATELLITE_STATUS they stay false, zero and empty, and those values are what
        // gets broadcast below.
        service.satellitesBeiDou = service.satellitesGlonass = service.satellitesGps = false;
        DeeshaService.fixSatsBeiDou = DeeshaService.fixSatsGlonass = DeeshaService.fixSatsGps = DeeshaService.viewSatsBeiDou = DeeshaService.viewSatsGlonass = DeeshaService.viewSatsGps = 0;
        DeeshaService.satellites = new ArrayList<Integer[]>();
        if ( event == GpsStatus.GPS_EVENT_SATELLITE_STATUS )
        {
          // If getGpsStatus returns null, the counts stay at zero for this event.
          GpsStatus status = DeeshaService.locationManager.getGpsStatus( null );
          if ( status != null )
          {
            // Iterate through the list of satellites to get stats
            Iterable<GpsSatellite> satellites = status.getSatellites();
            for ( GpsSatellite sat : satellites )
            {
              int sv = sat.getPrn();
              int azimuth = Math.round( sat.getAzimuth() );
              int elevation = Math.round( sat.getElevation() );
              // x is SatelliteUtils' azimuth index and y is the elevation modulo 90, so an
              // elevation of 90 gives 0.
              int x = SatelliteUtils.azimuthIndex( azimuth );
              int y = elevation % 90;
              // Both coordinates become -1 when both are negative, or when x is 0 and y is at most
              // 1.
              if ( ( x < 0 && y < 0 ) || ( x == 0 && y <= 1 ) )
              {
                // Reset array if satellite is not on graph
                x = -1;
                y = -1;
              }
              
              // PRNs 33 to 64 move up by 87 (33 becomes 120, 64 becomes 151) before the row is
              // stored and the constellation is looked up.
              if ( ( 32 < sv ) && ( sv < 65 ) )
                // Remap PRNs 33 to 64
                sv = sv + 87;
              // Each row holds the PRN, the used-in-fix flag (1 only while hasFix is true), x, y,
              // the rounded SNR, the almanac flag and the ephemeris flag.
              DeeshaService.satellites.add( new Integer[] { sv, sat.usedInFix() && DeeshaService.hasFix ? 1 : 0, x, y, Math.round( sat.getSnr() ), sat.hasAlmanac() ? 1 : 0, sat.hasEphemeris() ? 1 : 0 } );
              
              // Only constellation values 0, 1 and 2 are counted. A satellite with any other value
              // still gets a row but adds to no count.
              switch ( SatelliteUtils.constellationOf( sv ) )
              {
                case 0:
                  // GPS
                  service.satellitesGps = true;
                  DeeshaService.viewSatsGps++;
                  // A satellite counts as used only while hasFix is true, so without a fix every
                  // fix counter stays zero.
                  if ( sat.usedInFix() && DeeshaService.hasFix )
                    DeeshaService.fixSatsGps++;
                  break;
                
                case 1:
                  // GLONASS
                  service.satellitesGlonass = true;
                  DeeshaService.viewSatsGlonass++;
                  if ( sat.usedInFix() && DeeshaService.hasFix )
                    DeeshaService.fixSatsGlonass++;
                  break;
                
                case 2:
                  // BeiDou
                  service.satellitesBeiDou = true;
                  DeeshaService.viewSatsBeiDou++;
                  if ( sat.usedInFix() && DeeshaService.hasFix )
                    DeeshaService.fixSatsBeiDou++;
                  break;
              }
            }
            
            // Sorts rows with known constellations ahead of unknown ones, and in ascending PRN
            // order within each group.
            Collections.sort( DeeshaService.satellites, new SatelliteComparator( this ) );
            // Sums the three used-in-fix counters. Zero clears hasFix, the stored NMEA values and
            // accuracy.
            int usedSats = DeeshaService.fixSatsGps + DeeshaService.fixSatsGlonass + DeeshaService.fixSatsBeiDou;
            if ( usedSats == 0 )
            {
              // No satellites used in fix
              DeeshaService.hasFix = false;
              service.vdop = service.hdop = service.pdop = Double.NaN;
              DeeshaService.accuracy = Float.NaN;
            }
            
            // Status 11 is sent once, until a loss clears satellitesAcquired.
            if ( ! service.satellitesAcquired && DeeshaService.getSatsInUseCount() > 0 )
            {
              // First satellite received; broadcast intent
              service.broadcastIntent = new Intent( "LocationStatus" );
              service.broadcastIntent.putExtra( "LocationStatus", 11 );
              service.sendBroadcast( service.broadcastIntent );
              service.satellitesAcquired = true;
            }
            else
            {
              // Loss (status 14) is reported only after 5000 ms of service time and while awaitingFix
              // is false. Setting awaitingFix sends it once, and the return skips the timeout
              // restart.
              if ( ! service.awaitingFix && DeeshaService.getSatsInUseCount() == 0 && service.serviceStartTime != 0 && SystemClock.elapsedRealtime() - service.serviceStartTime > 5000l )
              {
                // Lost satellites; broadcast intent but only when not just started
                service.broadcastIntent = new Intent( "LocationStatus" );
                service.broadcastIntent.putExtra( "LocationStatus", 14 );
                service.sendBroadcast( service.broadcastIntent );
                service.awaitingFix = true;
                service.satellitesAcquired = false;
                // Motion values become NaN and state is saved before returning. This event
                // therefore also skips the satellite broadcast at the end.
                DeeshaService.verticalSpeed = DeeshaService.speed = service.bearing = DeeshaService.accuracy = Float.NaN;
                DeeshaService.saveState();
                return;
              }
              
              else if ( DeeshaService.gpsRunning && ! service.locationStatusSent && DeeshaService.getSatsInViewCount() == 0 )
                service.broadcastLocationStatus();
              else if ( service.locationStatusSent && DeeshaService.getSatsInViewCount() > 0 )
                service.locationStatusSent = false;
            }
          }
        }
        // In the branch just above, with no satellites in view and no status yet sent,
        // broadcastLocationStatus runs. Once satellites are back in view, locationStatusSent is
        // cleared so the status can be sent again.
        break;
    }
    
    // Restart the timeout for the satellite status
    service.stopHandler.removeCallbacks( service.stopTask );
    // The stop task runs only if no event reaches this point within 5000 ms. Throttled events
    // return earlier and do not push the deadline back.
    service.stopHandler.postDelayed( service.stopTask, 5000l );
    
    // Broadcast satellite stats
    service.broadcastIntent = new Intent( "SatellitesUpdate" );
    // These extras follow the same rules as the GPS-stopped broadcast: DOP values only as a
    // complete set, counts of -1 omitted, null flags omitted.
    if ( ! Double.isNaN( service.pdop ) && ! Double.isNaN( service.hdop ) && ! Double.isNaN( service.vdop ) )
    {
      service.broadcastIntent.putExtra( "pdop", service.pdop );
      service.broadcastIntent.putExtra( "hdop", service.hdop );
      service.broadcastIntent.putExtra( "vdop", service.vdop );
    }
    if ( DeeshaService.viewSatsGps != -1 )
      service.broadcastIntent.putExtra( "satellitesViewGPS", DeeshaService.viewSatsGps );
    if ( DeeshaService.fixSatsGps != -1 )
      service.broadcastIntent.putExtra( "satellitesFixGPS", DeeshaService.fixSatsGps );
    if ( DeeshaService.viewSatsGlonass != -1 )
      service.broadcastIntent.putExtra( "satellitesViewGLONASS", DeeshaService.viewSatsGlonass );
    if ( DeeshaService.fixSatsGlonass != -1 )
      service.broadcastIntent.putExtra( "satellitesFixGLONASS", DeeshaService.fixSatsGlonass );
    if ( DeeshaService.viewSatsBeiDou != -1 )
      service.broadcastIntent.putExtra( "satellitesViewBeiDou", DeeshaService.viewSatsBeiDou );
    if ( DeeshaService.fixSatsBeiDou != -1 )
      service.broadcastIntent.putExtra( "satellitesFixBeiDou", DeeshaService.fixSatsBeiDou );
    // The totals are sent only when neither getter returns -1.
    if ( DeeshaService.getSatsInUseCount() != -1 && DeeshaService.getSatsInViewCount() != -1 )
    {
      service.broadcastIntent.putExtra( "satellitesFix", DeeshaService.getSatsInUseCount() );
      service.broadcastIntent.putExtra( "satellitesView", DeeshaService.getSatsInViewCount() );
    }
    if ( service.satellitesGps != null )
      service.broadcastIntent.putExtra( "satellitesGPS", service.satellitesGps );
    if ( service.satellitesGlonass != null )
      service.broadcastIntent.putExtra( "satellitesGLONASS", service.satellitesGlonass );
    if ( service.satellitesBeiDou != null )
      service.broadcastIntent.putExtra( "satellitesBeiDou", service.satellitesBeiDou );
    service.sendBroadcast( service.broadcastIntent );
  }
}
