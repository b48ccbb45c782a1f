package com.solrora.deesha;

import java.util.Comparator;

class SatelliteComparator implements Comparator<Integer[]>
{
  final GpsStatusListener owner;
  
  SatelliteComparator( GpsStatusListener owner )
  {
    this.owner = owner;
  }
  
  @Override
  public int compare ( Integer[] o1, Integer[] o2 )
  {
    return compareSatellites( o1, o2 );
  }

  /**
   * Rows come from DeeshaService.satellites, where element 0 is the remapped PRN. Known constellations sort
   * first; within each group the order is ascending PRN.
   */
  public int compareSatellites( Integer[] sat1, Integer[] sat2 )
  {
    // Satellites of unknown constellation go last
    if ( SatelliteUtils.constellationOf( sat1[ 0 ] ) == -1 && SatelliteUtils.constellationOf( sat2[ 0 ] ) != -1 )
      return 1;
    else if ( SatelliteUtils.constellationOf( sat1[ 0 ] ) != -1 && SatelliteUtils.constellationOf( sat2[ 0 ] ) == -1 )
      return -1;
    else
      return sat1[ 0 ] - sat2[ 0 ];
  }
}
