/*
 * Handles taps in a file chooser dialog that lists one folder. The Select button reports that
 * folder, while a "../" row or a folder row opens a new chooser there. A file row reports the
 * file, and every report carries the fileType the chooser was opened with.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

class FileChooserListener implements DialogInterface.OnClickListener
{
  final Activity activity;
  final File folder;
  final CharSequence[] items;
  final int fileType;
  final boolean foldersOnly;
  final FileSelectionListener listener;
  
  FileChooserListener( Activity activity, File folder, CharSequence[] items, int fileType, boolean foldersOnly, FileSelectionListener listener )
  {
    this.activity = activity;
    this.folder = folder;
    this.items = items;
    this.fileType = fileType;
    this.foldersOnly = foldersOnly;
    this.listener = listener;
  }
  
  /**
   * A row opens its folder or picks its file; the Select button picks the folder shown.
   */
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    if ( which == DialogInterface.BUTTON_POSITIVE )
    {
      listener.onFileSelected( folder, fileType );
      return;
    }
    
    String name = items[ which ].toString();
    File file = name.equals( "../" ) ? folder.getParentFile() : new File( folder, name );
    // Opening the next chooser with the same type, folder-only flag and listener keeps those
    // choices for the whole walk through folders.
    if ( file.isDirectory() )
      AppUtils.showFileChooser( activity, file, fileType, foldersOnly, listener );
    else
      listener.onFileSelected( file, fileType );
  }
}
