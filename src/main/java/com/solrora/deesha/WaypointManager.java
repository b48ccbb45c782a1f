package com.solrora.deesha;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the waypoints (waypoints.txt, "name,longitude,latitude" a line) and the map images
 * (mapimages.txt, "path,north,east,south,west" a line) in the app's files folder. Every map image
 * change is saved at once and reported to the StorageListeners.
 */
public class WaypointManager
{
  private static WaypointManager instance;
  
  private final Context context;
  private final List<StorageListener> listeners = new ArrayList<StorageListener>();
  private List<MapImage> mapImages;
  
  private WaypointManager( Context context )
  {
    this.context = context;
    mapImages = parseMapImages( new File( context.getFilesDir(), "mapimages.txt" ) );
  }
  
  /**
   * One manager for the application.
   */
  static synchronized WaypointManager getInstance( Context context )
  {
    if ( instance == null || instance.context != context.getApplicationContext() )
      instance = new WaypointManager( context.getApplicationContext() );
    return instance;
  }
  
  /**
   * The lines of a text file, null when it cannot be read (a missing file gives none).
   */
  static List<String> readLines( File file )
  {
    List<String> lines = new ArrayList<String>();
    if ( ! file.exists() )
      return lines;
    try
    {
      BufferedReader reader = new BufferedReader( new FileReader( file ) );
      try
      {
        for ( String line = reader.readLine(); line != null; line = reader.readLine() )
          lines.add( line );
      }
      finally
      {
        reader.close();
      }
      return lines;
    }
    catch ( IOException e )
    {
      return null;
    }
  }
  
  /**
   * Writes the objects' text forms, one a line; false when the file cannot be written.
   */
  static boolean writeLines( File file, List<?> items )
  {
    try
    {
      FileWriter writer = new FileWriter( file );
      try
      {
        for ( Object item : items )
          writer.write( item + "\n" );
      }
      finally
      {
        writer.close();
      }
      return true;
    }
    catch ( IOException e )
    {
      return false;
    }
  }
  
  /**
   * The map images listed in a file; lines that are not "path,north,east,south,west" are
   * skipped. Null when the file cannot be read.
   */
  static List<MapImage> parseMapImages( File file )
  {
    List<String> lines = readLines( file );
    if ( lines == null )
      return null;
    List<MapImage> images = new ArrayList<MapImage>();
    for ( String line : lines )
    {
      String[] parts = line.split( "," );
      if ( parts.length == 5 && AppUtils.isNumeric( parts[ 1 ] ) && AppUtils.isNumeric( parts[ 2 ] ) && AppUtils.isNumeric( parts[ 3 ] ) && AppUtils.isNumeric( parts[ 4 ] ) )
        images.add( new MapImage( new File( parts[ 0 ] ), Double.parseDouble( parts[ 1 ] ), Double.parseDouble( parts[ 2 ] ), Double.parseDouble( parts[ 3 ] ), Double.parseDouble( parts[ 4 ] ) ) );
    }
    return images;
  }
  
  /**
   * The waypoints of waypoints.txt, read anew on each call; lines that do not parse are skipped.
   */
  List<Coordinate> getWaypoints()
  {
    List<Coordinate> waypoints = new ArrayList<Coordinate>();
    List<String> lines = readLines( new File( context.getFilesDir(), "waypoints.txt" ) );
    if ( lines == null )
      return waypoints;
    for ( String line : lines )
    {
      String[] parts = line.split( "," );
      if ( parts.length == 3 && AppUtils.isNumeric( parts[ 1 ] ) && AppUtils.isNumeric( parts[ 2 ] ) )
        waypoints.add( new Coordinate( Double.parseDouble( parts[ 1 ] ), Double.parseDouble( parts[ 2 ] ), parts[ 0 ] ) );
    }
    return waypoints;
  }
  
  /**
   * The names of the waypoints whose name contains the filter, in any case; a null filter gives
   * all of them.
   */
  List<CharSequence> filterWaypoints( String filter )
  {
    List<CharSequence> names = new ArrayList<CharSequence>();
    for ( Coordinate waypoint : getWaypoints() )
      if ( filter == null || waypoint.toString().toLowerCase().contains( filter.toLowerCase() ) )
        names.add( waypoint.toString() );
    return names;
  }
  
  /**
   * The folder of the HomePath preference, by default the app's external files folder.
   */
  File getHomeFolder()
  {
    String path = PreferenceManager.getDefaultSharedPreferences( context ).getString( "HomePath", "" );
    return path.length() > 0 ? new File( path ) : context.getExternalFilesDir( null );
  }
  
  List<MapImage> getMapImages()
  {
    return mapImages;
  }
  
  void addListener( StorageListener listener )
  {
    if ( ! listeners.contains( listener ) )
      listeners.add( listener );
  }
  
  void removeListener( StorageListener listener )
  {
    listeners.remove( listener );
  }
  
  private boolean report( StorageAction action, boolean result )
  {
    for ( StorageListener listener : new ArrayList<StorageListener>( listeners ) )
      listener.onMapImageAction( action, result );
    return result;
  }
  
  private boolean save()
  {
    return writeLines( new File( context.getFilesDir(), "mapimages.txt" ), mapImages );
  }
  
  /**
   * The index of the map image with that file, -1 when none.
   */
  private int indexOf( File file )
  {
    for ( int i = 0; i < mapImages.size(); i++ )
      if ( mapImages.get( i ).getFile().equals( file ) )
        return i;
    return -1;
  }
  
  /**
   * Adds the images whose file is not listed yet and saves; their count, without telling the
   * listeners.
   */
  int importMapImages( List<MapImage> images )
  {
    int count = 0;
    for ( MapImage image : images )
      if ( indexOf( image.getFile() ) < 0 )
      {
        mapImages.add( image );
        count++;
      }
    save();
    return count;
  }
  
  /**
   * False when that file is listed already.
   */
  boolean addMapImage( MapImage image )
  {
    if ( indexOf( image.getFile() ) > -1 )
      return report( StorageAction.ADD_MAP_IMAGE, false );
    mapImages.add( image );
    return report( StorageAction.ADD_MAP_IMAGE, save() );
  }
  
  /**
   * False when another entry has that file.
   */
  boolean updateMapImage( int index, MapImage image )
  {
    int found = indexOf( image.getFile() );
    if ( found > -1 && found != index )
      return report( StorageAction.SET_MAP_IMAGE, false );
    mapImages.set( index, image );
    return report( StorageAction.SET_MAP_IMAGE, save() );
  }
  
  void removeMapImage( int index )
  {
    mapImages.remove( index );
    report( StorageAction.REMOVE_MAP_IMAGE, save() );
  }
  
  void clearMapImages()
  {
    mapImages.clear();
    report( StorageAction.CLEAR_MAP_IMAGES, save() );
  }
  
  /**
   * Reads mapimages.txt again.
   */
  void readMapImages()
  {
    List<MapImage> images = parseMapImages( new File( context.getFilesDir(), "mapimages.txt" ) );
    if ( images != null )
      mapImages = images;
    report( StorageAction.READ_MAP_IMAGES, images != null );
  }
}
