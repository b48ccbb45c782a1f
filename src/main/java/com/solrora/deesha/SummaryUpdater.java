package com.solrora.deesha;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a preference's new value as its summary; a list shows the entry of the value (none when
 * the value is not in the list). The listeners of single keys extend it to keep their summary too.
 */
class SummaryUpdater implements Preference.OnPreferenceChangeListener
{
  @Override
  public boolean onPreferenceChange( Preference preference, Object value )
  {
    if ( preference instanceof ListPreference )
    {
      ListPreference list = (ListPreference) preference;
      int index = list.findIndexOfValue( value.toString() );
      preference.setSummary( index < 0 ? null : list.getEntries()[ index ] );
    }
    else
      preference.setSummary( value.toString() );
    return true;
  }
}
