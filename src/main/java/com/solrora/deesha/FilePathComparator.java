/*
 * Orders file paths for listing, ignoring case. Paths containing "./" come first, then directories
 * (paths ending in "/"), then files grouped by extension and ordered by name within each
 * extension.
 */
package com.solrora.deesha;

import java.util.Comparator;

class FilePathComparator implements Comparator<CharSequence>
{
  @Override
  public int compare ( CharSequence o1, CharSequence o2 )
  {
    return compareFilePaths( o1, o2 );
  }

  public int compareFilePaths( CharSequence filePath1, CharSequence filePath2 )
  {
    String path1 = filePath1.toString().toLowerCase();
    String path2 = filePath2.toString().toLowerCase();
    
    // One leading dot is dropped, so ".config/" sorts as "config/".
    if ( path1.startsWith( "." ) )
      path1 = path1.substring( 1 );
    if ( path2.startsWith( "." ) )
      path2 = path2.substring( 1 );
    
    // A path containing "./" sorts before any path without one.
    if ( path1.contains( "./" ) && ! path2.contains( "./" ) )
      // Paths containing "./" come first
      return -1;
    if ( path2.contains( "./" ) && ! path1.contains( "./" ) )
      return 1;
    if ( path1.endsWith( "/" ) && path2.endsWith( "/" ) )
      // Compare directories
      return path1.compareToIgnoreCase( path2 );
    if ( path1.endsWith( "/" ) && ! path2.endsWith( "/" ) )
      // Directories before files
      return -1;
    if ( ! path1.endsWith( "/" ) && path2.endsWith( "/" ) )
      // Directories before files
      return 1;
    
    // The extension is the text after the last dot. A path without a dot gets an empty extension,
    // which sorts before any other: "readme" comes before "a.txt".
    String ext1 = "";
    if ( path1.lastIndexOf( "." ) > -1 )
    {
      ext1 = path1.substring( path1.lastIndexOf( "." ) + 1 );
      path1 = path1.substring( 0, path1.lastIndexOf( "." ) );
    }
    
    String ext2 = "";
    if ( path2.lastIndexOf( "." ) > -1 )
    {
      ext2 = path2.substring( path2.lastIndexOf( "." ) + 1 );
      path2 = path2.substring( 0, path2.lastIndexOf( "." ) );
    }
    
    // Both paths are already lowercased, so "photo.JPG" and "a.jpg" share a group and fall through
    // to the name comparison.
    if ( ext1.compareToIgnoreCase( ext2 ) != 0 )
      // Compare file extensions to group by format
      return ext1.compareTo( ext2 );
    return path1.compareTo( path2 );
  }
}
