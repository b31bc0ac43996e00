/*
 * Converts a list to and from an OSGi preferences node by storing element i in a child named
 * "item"+i, each child written and read by the element adapter. Reading sorts children by their
 * numeric suffix, so list order survives whatever order childrenNames returns.
 */
package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ListPreferencesAdapter<K> implements PreferencesAdapter<List<K>>{

	private final PreferencesAdapter<K> adapter;
	
	public ListPreferencesAdapter(PreferencesAdapter<K> adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Orders child names by the number following the "item" prefix
	 */
	static final Comparator<String> ITEM_ORDER = new Comparator<String>() {
		@Override
		public int compare(String name1, String name2) {
			// Parses the text after the first four characters, so item10 sorts after item9, unlike
			// string order; a non-numeric suffix throws NumberFormatException.
			Integer firstNumber = Integer.valueOf(name1.substring("item".length()));
			Integer secondNumber = Integer.valueOf(name2.substring("item".length()));
			return firstNumber.compareTo(secondNumber);
		}
	};
	
	@Override
	public List<K> fromPreferences(Preferences preferences) {
		List<K> output = new ArrayList<K>();
		try {
			List<String> orderedNames = new ArrayList<String>();
			for (String childName : preferences.childrenNames()) {
				assert childName.toLowerCase().startsWith("item") : childName;
				orderedNames.add(childName);
			}
			Collections.sort(orderedNames, ITEM_ORDER);
			for (String childName : orderedNames) {
				Preferences child = preferences.node(childName);
				output.add(adapter.fromPreferences(child));
			}
			
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	@Override
	public void toPreferences(List<K> object, Preferences node) {
		try {
			// Existing children are removed first, so writing two elements over an earlier three
			// leaves no stale item2.
			for (String childName : node.childrenNames()) {
				node.node(childName).removeNode();
			}
			
			for (int i=0; i < object.size(); ++i) {
				Preferences child = node.node("item"+i);

				adapter.toPreferences(object.get(i), child);
			}
			
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
}
