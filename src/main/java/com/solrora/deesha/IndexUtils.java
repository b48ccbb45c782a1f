package com.solrora.deesha;

import java.util.List;

class IndexUtils
{
  /**
   * The first index whose element's toString() equals the text; the list size when none does.
   */
  static int indexOf( List list, String text )
  {
    int i = 0;
    while ( i < list.size() && ! list.get( i ).toString().equals( text ) )
      i++;
    return i;
  }
}
