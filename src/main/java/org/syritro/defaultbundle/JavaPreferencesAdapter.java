/*
 * Reads a node as a MapBackedJavaPreferences built from a null argument and the node's name alone;
 * toPreferences leaves the node unchanged.
 */
package org.syritro.defaultbundle;

import java.util.prefs.Preferences;

public class JavaPreferencesAdapter implements PreferencesAdapter<Preferences>{
	
	@Override
	public Preferences fromPreferences(org.osgi.service.prefs.Preferences node) {
		return new MapBackedJavaPreferences(null, node.name());
	}
	
	@Override
	public void toPreferences(Preferences object,
			org.osgi.service.prefs.Preferences node) {
	}
}
