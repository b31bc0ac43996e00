/*
 * Converts a map to and from an OSGi preferences node: each entry becomes a child "ENTRY"+n
 * holding a KEY child and a VALUE child, written and read by the key and value adapters. Reading
 * collects entries into a HashMap, so of several children whose keys decode equal, only the last
 * one read survives.
 */
package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class MapPreferencesAdapter<K,V> implements PreferencesAdapter<Map<K,V>>{

	private final PreferencesAdapter<K> keyAdapter;
	private final PreferencesAdapter<V> valueAdapter;
	
	public MapPreferencesAdapter(PreferencesAdapter<K> keyAdapter, PreferencesAdapter<V> valueAdapter) {
		this.keyAdapter = keyAdapter;
		this.valueAdapter = valueAdapter;
	}
	
	static final String ENTRY = "ENTRY";
	static final String KEY = "KEY";
	static final String VALUE = "VALUE";
	
	@Override
	public Map<K,V> fromPreferences(Preferences preferences) {
		Map<K,V> output = new HashMap<K,V>();
		try {
			List<String> orderedNames = new ArrayList<String>();
			for (String childName : preferences.childrenNames()) {
				assert childName.toUpperCase().startsWith(ENTRY) : childName;
				orderedNames.add(childName);
			}
			for (String childName : orderedNames) {
				Preferences child = preferences.node(childName);
				try {
					// Children other than KEY and VALUE are only reported on standard error, with
					// the entry's name, and are otherwise ignored.
					for (String grandChildName : child.childrenNames()) {
						if (!grandChildName.equals(KEY) && !grandChildName.equals(VALUE)) {
							System.err.println("Unknown grandchild:"+childName);
						}
					}
				} catch (BackingStoreException e) {
					e.printStackTrace();
				}
				// node creates KEY or VALUE when absent, so an entry lacking one is read from an
				// empty node.
				Preferences keyNode = child.node(KEY);
				Preferences valueNode = child.node(VALUE);
				
				output.put(keyAdapter.fromPreferences(keyNode), valueAdapter.fromPreferences(valueNode));
			}
			
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	@Override
	public void toPreferences(Map<K,V> object, Preferences node) {

		try {
			// Existing entries are cleared first so entries of a larger earlier map do not remain;
			// ENTRY numbering follows the map's iteration order.
			for (String childName : node.childrenNames()) {
				node.node(childName).removeNode();
			}
			
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		
		int index = 0;
		for (Map.Entry<K,V> entry : object.entrySet()) {
			Preferences entryNode = node.node(ENTRY+index);
			Preferences keyNode = entryNode.node(KEY);
			Preferences valueNode = entryNode.node(VALUE);
			valueAdapter.toPreferences(entry.getValue(), valueNode);
			keyAdapter.toPreferences(entry.getKey(), keyNode);
			++index;
		}
	}
	
}
