/*
 * Handles a dialog button that lets the user edit a refused map image again.
 */
package com.solrora.deesha;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Reopens ActivityMapImage with the refused map image for the same request.
 */
class MapImageRetryListener implements DialogInterface.OnClickListener
{
  final ActivitySettings settings;
  final Intent intent;
  final int requestCode;
  
  MapImageRetryListener( ActivitySettings settings, Intent intent, int requestCode )
  {
    this.settings = settings;
    this.intent = intent;
    this.requestCode = requestCode;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // The fresh intent takes every extra of the old one, so the screen reopens filled in, and the
    // same request code routes its result as before.
    settings.startActivityForResult( new Intent( settings, ActivityMapImage.class ).putExtras( intent ), requestCode );
  }
}
