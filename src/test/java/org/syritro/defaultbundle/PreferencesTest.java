/*
 * Checks the preference adapters against the host's OSGi PreferencesService, each test working
 * under its own child of the user node "PreferencesTest". It covers a list stored as one child
 * node per element, a map adapter whose second write replaces the first, a bundled sorter that is
 * written and read back to the same service object, and a Java preferences node made from an OSGi
 * node.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.osgi.service.prefs.Preferences;
import org.osgi.service.prefs.PreferencesService;
import org.syritro.osgi.BundledService;

public class PreferencesTest extends HostTestCase {

	private static Preferences node(String name) {
		PreferencesService service = context.getService(context.getServiceReference(PreferencesService.class));
		// node() creates the child if it does not exist yet, so each test starts from its own
		// named node.
		return service.getUserPreferences("PreferencesTest").node(name);
	}

	@Test
	public void preferencesListStoresEveryChangeInOrder() throws Exception {
		Preferences node = node("list");
		PreferencesList<String> list = new PreferencesList<String>(node, new StringPreferencesAdapter());
		List<String> expected = new ArrayList<String>();
		// Twelve elements, so positions reach two digits; element 10 is then found in child
		// "item10", showing that child names are "item" plus the position.
		for (int i = 0; i < 12; i++) {
			list.add("value" + i);
			expected.add("value" + i);
		}
		assertEquals("value10", node.node("item10").get(StringPreferencesAdapter.STRING_VALUE, null));
		// A new list over the same node reads back all twelve in order.
		assertEquals(expected, new ArrayList<String>(new PreferencesList<String>(node, new StringPreferencesAdapter())));

		// Building a list from a collection replaces the stored elements: only x and y, in two
		// child nodes, are left.
		new PreferencesList<String>(node, Arrays.asList("x", "y"), new StringPreferencesAdapter());
		assertEquals(Arrays.asList("x", "y"), new ArrayList<String>(new PreferencesList<String>(node, new StringPreferencesAdapter())));
		assertEquals(2, node.childrenNames().length);
	}

	@Test
	public void mapAdapterKeepsOnlyTheLastMap() {
		Preferences node = node("map");
		MapPreferencesAdapter<String, String> adapter = new MapPreferencesAdapter<String, String>(
				new StringPreferencesAdapter(), new StringPreferencesAdapter());
		Map<String, String> map = new HashMap<String, String>();
		map.put("k1", "v1");
		map.put("k2", "v2");
		adapter.toPreferences(map, node);
		assertEquals(map, adapter.fromPreferences(node));
		map.clear();
		map.put("k3", "v3");
		// The second map has a different key, and the read-back equals it exactly, so k1 and k2
		// were removed from the node.
		adapter.toPreferences(map, node);
		assertEquals(map, adapter.fromPreferences(node));
	}

	@Test
	public void bundledServiceAdapterFetchesTheSameSorter() throws Exception {
		Preferences node = node("service");
		// The sorter comes from the first node sort that ClusteringNodeSortGenerator returns.
		BundledService<? extends ObjectSorter> sorter = new ClusteringNodeSortGenerator().getNodeSorts(null).get(0).bundledObjectSorter;
		BundledServicePreferencesAdapter<ObjectSorter> adapter = new BundledServicePreferencesAdapter<ObjectSorter>(Activator.getBundleContext());
		adapter.toPreferences(sorter, node);
		BundledService<ObjectSorter> read = adapter.fromPreferences(node);
		assertEquals(sorter, read);
		// The read-back must equal the original and resolve to the very same service object.
		assertSame(sorter.getServiceFromBundle(), read.getServiceFromBundle());

		// Without the class name key, fromPreferences returns null instead of a service.
		node.remove(BundledServicePreferencesAdapter.CLASS_NAME_KEY);
		assertNull(adapter.fromPreferences(node));
	}

	@Test
	public void javaAdapterMakesAWorkingNodeOfTheSameName() throws Exception {
		// The Java node must keep the OSGi node's name, store values and child nodes, and list
		// "child" as its only child.
		java.util.prefs.Preferences javaNode = new JavaPreferencesAdapter().fromPreferences(node("java"));
		assertEquals("java", javaNode.name());
		javaNode.put("key", "value");
		javaNode.node("child").putInt("number", 7);
		assertEquals("value", javaNode.get("key", null));
		assertEquals(7, javaNode.node("child").getInt("number", 0));
		assertArrayEquals(new String[] { "child" }, javaNode.childrenNames());
	}
}
