package com.solrora.deesha;

public interface StorageListener
{
  /**
   * Called on the main thread once a map image action has finished; result is false when it was
   * refused or could not be saved.
   */
  void onMapImageAction( StorageAction action, boolean result );
}
