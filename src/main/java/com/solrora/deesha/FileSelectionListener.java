/*
 * Callback that receives a chosen file and an integer file type.
 */
package com.solrora.deesha;

import java.io.File;

public interface FileSelectionListener
{
  void onFileSelected( File fileSelected, int fileType );
}
