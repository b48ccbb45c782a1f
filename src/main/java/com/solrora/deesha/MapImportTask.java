package com.solrora.deesha;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

/**
 * Reads a map image list ("path,north,east,south,west" a line) in the background, then adds the
 * images not yet defined and reports READ_MAP_IMAGES to the listener.
 */
class MapImportTask extends AsyncTask<Void, Void, List<MapImage>>
{
  final StorageListener listener;
  final Activity activity;
  final File file;
  
  /**
   * The request code names the import to its caller; the task itself does not need it.
   */
  MapImportTask( StorageListener listener, Activity activity, File file, int requestCode )
  {
    this.listener = listener;
    this.activity = activity;
    this.file = file;
  }
  
  @Override
  protected List<MapImage> doInBackground( Void... params )
  {
    return WaypointManager.parseMapImages( file );
  }
  
  /**
   * Runs on the main thread; a file that could not be read reports false.
   */
  @Override
  protected void onPostExecute( List<MapImage> images )
  {
    if ( images != null )
      WaypointManager.getInstance( activity ).importMapImages( images );
    listener.onMapImageAction( StorageAction.READ_MAP_IMAGES, images != null );
  }
}
