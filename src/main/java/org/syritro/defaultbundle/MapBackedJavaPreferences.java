package org.syritro.defaultbundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

/**
 * A java.util.prefs.Preferences node kept in memory: its values in a map, its child nodes in the
 * map that AbstractPreferences keeps of them. Nothing is stored elsewhere, so sync and flush do
 * nothing.
 */
public class MapBackedJavaPreferences extends AbstractPreferences {

	private final String name;

	/**
	 * Insertion order is kept, so keysSpi lists keys in the order they were first put.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * A node with no parent is a root, which AbstractPreferences only accepts under the empty
	 * name, so the given name is kept here.
	 */
	public MapBackedJavaPreferences(MapBackedJavaPreferences parent, String name) {
		// A root must be named "" for AbstractPreferences, so a null parent makes this a root
		// whatever name is given; name() still reports the given one.
		super(parent, parent == null ? "" : name);
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	protected void putSpi(String key, String value) {
		values.put(key, value);
	}

	@Override
	protected String getSpi(String key) {
		return values.get(key);
	}

	@Override
	protected void removeSpi(String key) {
		values.remove(key);
	}

	@Override
	protected void removeNodeSpi() {
		// AbstractPreferences removes the node from its parent's child map itself, so only the
		// values are cleared here.
		values.clear();
	}

	@Override
	protected String[] keysSpi() {
		return values.keySet().toArray(new String[values.size()]);
	}

	/**
	 * Every child is already in AbstractPreferences' own map.
	 */
	@Override
	protected String[] childrenNamesSpi() {
		return new String[0];
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		// Each new child starts with an empty value map.
		return new MapBackedJavaPreferences(this, name);
	}

	@Override
	protected void syncSpi() {
	}

	@Override
	protected void flushSpi() {
	}
}
