package com.solrora.deesha;

/**
 * LocationFormat and LocationFormat2: the summary names the chosen format.
 */
class CoordinateFormatChangeListener extends SummaryUpdater
{
  final ActivitySettings settings;
  
  CoordinateFormatChangeListener( ActivitySettings settings )
  {
    this.settings = settings;
  }
}
