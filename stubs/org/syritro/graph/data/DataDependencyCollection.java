/*
 * Stands in for the host program's API: which data of a collection depends on which. Adding a
 * dependency tells a ParentObject of its child and a ChildObject of its parent.
 */
package org.syritro.graph.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syritro.boundobject.ChildObject;
import org.syritro.boundobject.ParentObject;

public class DataDependencyCollection {
	private final DataCollection collection;
	private final Map<String, List<String>> children = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> parents = new LinkedHashMap<String, List<String>>();

	public DataDependencyCollection(DataCollection collection) {
		this.collection = collection;
	}

	public void addDependency(String parent, String child) {
		listOf(children, parent).add(child);
		listOf(parents, child).add(parent);
		Data parentData = collection.getData(parent);
		if (parentData instanceof ParentObject) {
			((ParentObject) parentData).addChild(child);
		}
		Data childData = collection.getData(child);
		if (childData instanceof ChildObject) {
			((ChildObject) childData).addParent(parent);
		}
	}

	private static List<String> listOf(Map<String, List<String>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<String>());
		}
		return map.get(key);
	}

	public List<String> getAllParents() {
		return new ArrayList<String>(children.keySet());
	}

	public List<String> getChildren(String parent) {
		return new ArrayList<String>(listOf(children, parent));
	}

	public List<String> getParents(String child) {
		return new ArrayList<String>(listOf(parents, child));
	}
}
