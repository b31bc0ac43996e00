/*
 * Converts an object of type K to and from an OSGi Preferences node.
 */
package org.syritro.defaultbundle;

import org.osgi.service.prefs.Preferences;

public interface PreferencesAdapter<K> {
	public K fromPreferences(Preferences preferences);
	public void toPreferences(K object,Preferences preferences);
}
