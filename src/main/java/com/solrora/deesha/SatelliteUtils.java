package com.solrora.deesha;

/**
 * Satellite helpers for GpsStatusListener and SatelliteComparator.
 */
class SatelliteUtils
{
  /**
   * 0 GPS (PRN 1-32), 1 GLONASS (65-96), 2 BeiDou (201-237), else -1. PRNs 33-64 (SBAS) arrive
   * already moved to 120-151, so they give -1.
   */
  static int constellationOf( int prn )
  {
    if ( prn >= 1 && prn <= 32 )
      return 0;
    if ( prn >= 65 && prn <= 96 )
      return 1;
    if ( prn >= 201 && prn <= 237 )
      return 2;
    return -1;
  }
  
  /**
   * The azimuth wrapped into 0..359; -1 for a negative one.
   */
  static int azimuthIndex( float azimuth )
  {
    return ( azimuth < 0 ) ? -1 : (int) azimuth % 360;
  }
}
