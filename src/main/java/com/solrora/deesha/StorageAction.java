package com.solrora.deesha;

/**
 * The map image actions WaypointManager reports to its StorageListeners.
 */
public enum StorageAction
{
  ADD_MAP_IMAGE,
  CLEAR_MAP_IMAGES,
  READ_MAP_IMAGES,
  REMOVE_MAP_IMAGE,
  SET_MAP_IMAGE;
}
