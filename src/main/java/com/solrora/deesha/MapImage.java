package com.solrora.deesha;

import java.io.File;

/**
 * An image file and the bounds, in degrees, of the area it shows.
 */
public class MapImage
{
  private final File file;
  final double north, east, south, west;
  
  MapImage( File file, double north, double east, double south, double west )
  {
    this.file = file;
    this.north = north;
    this.east = east;
    this.south = south;
    this.west = west;
  }
  
  File getFile()
  {
    return file;
  }
  
  boolean isValid()
  {
    return file != null && file.isFile() && ! Double.isNaN( east ) && ! Double.isNaN( west ) && north > south;
  }
  
  /**
   * The line form of mapimages.txt: "path,north,east,south,west".
   */
  @Override
  public String toString()
  {
    return file.getPath() + "," + north + "," + east + "," + south + "," + west;
  }
}
