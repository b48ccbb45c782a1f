/*
 * Reads raw NMEA sentences. From $GPGGA it updates GPS altitude along with its running maximum and
 * minimum, and from $GPGSA it updates the service's DOP values. Sentences are split on commas, and
 * other sentence types are ignored. Any parse or index error is swallowed, so a bad sentence
 * leaves the earlier values in place.
 */
package com.solrora.deesha;

import android.location.GpsStatus;

class NmeaSentenceListener implements GpsStatus.NmeaListener
{
  final DeeshaService service;
  
  NmeaSentenceListener( DeeshaService service )
  {
    this.service = service;
  }
  
  @Override
  public void onNmeaReceived( long timestamp, String nmeaSentence )
  {
    try { 
      String[] data = nmeaSentence.split( "," );
      
      if ( nmeaSentence.startsWith( "$GPGGA" ) )
      {
        // $GPGGA, altitude
        if ( data.length > 9 && data[ 9 ] != null && data[ 9 ].length() > 0 )
        {
          // Field 9 is the altitude. When the Offsets preference is on, OffsetAlt is added: 120.5
          // with an offset of 10 gives 130.5.
          DeeshaService.gpsAltitude = Double.parseDouble( data[ 9 ] ) + ( DeeshaService.prefs.getBoolean( "Offsets", false ) ? DeeshaService.prefs.getInt( "OffsetAlt", 0 ) : 0 );
          // An altitude of exactly 0.0 never seeds or moves the maximum or minimum. Both stay NaN
          // until the first nonzero reading.
          if ( Double.isNaN( DeeshaService.maxAltitudeGps ) && DeeshaService.gpsAltitude != 0.0 )
            DeeshaService.maxAltitudeGps = DeeshaService.gpsAltitude;
          if ( DeeshaService.gpsAltitude != 0.0 && ! Double.isNaN( DeeshaService.maxAltitudeGps ) )
            DeeshaService.maxAltitudeGps = Math.max( DeeshaService.gpsAltitude, DeeshaService.maxAltitudeGps );
          if ( Double.isNaN( DeeshaService.minAltitudeGps ) && DeeshaService.gpsAltitude != 0.0 )
            DeeshaService.minAltitudeGps = DeeshaService.gpsAltitude;
          if ( DeeshaService.gpsAltitude != 0.0 && ! Double.isNaN( DeeshaService.minAltitudeGps ) )
            DeeshaService.minAltitudeGps = Math.min( DeeshaService.gpsAltitude, DeeshaService.minAltitudeGps );
        }
      }
      else if ( nmeaSentence.startsWith( "$GPGSA" ) )
      {
        // $GPGSA, DOP values
        if ( data.length > 17 )
        {
          // Fields 15, 16 and 17 are stored in pdop, hdop and vdop. An empty field
          // keeps the previous value.
          if ( data[ 15 ].length() > 0 )
            service.pdop = AppUtils.parseNumber( data[ 15 ] );
          if ( data[ 16 ].length() > 0 )
            service.hdop = AppUtils.parseNumber( data[ 16 ] );
          if ( data[ 17 ].length() > 0 )
            service.vdop = AppUtils.parseNumber( data[ 17 ] );
        }
      }
    } catch ( Exception ignored ) { }
  }
}
