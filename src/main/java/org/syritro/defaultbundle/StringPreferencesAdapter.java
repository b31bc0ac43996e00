/*
 * Stores one string in a Preferences node under the STRING_VALUE key and reads it back; reading
 * gives null when nothing is stored.
 */
package org.syritro.defaultbundle;

import org.osgi.service.prefs.Preferences;

public class StringPreferencesAdapter implements PreferencesAdapter<String> {
	public static String STRING_VALUE = "STRING_VALUE";
	
	@Override
	public String fromPreferences( Preferences preferences ) {
		return preferences.get( STRING_VALUE, null );
	}

	@Override
	public void toPreferences( String object, Preferences node ) {
		node.put( STRING_VALUE, object );
	}
}
