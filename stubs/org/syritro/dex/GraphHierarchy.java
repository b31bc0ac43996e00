/*
 * Stands in for the host program's API: a graph's subsets. A subset is a node whose children are nodes;
 * subsets may hold other subsets.
 */
package org.syritro.dex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GraphHierarchy {
	private final Map<Long, Set<Long>> subsets = new LinkedHashMap<Long, Set<Long>>();

	public void addGraphSubset(Set<Long> children, long parent) {
		if (!subsets.containsKey(parent)) {
			subsets.put(parent, new LinkedHashSet<Long>());
		}
		subsets.get(parent).addAll(children);
	}

	public boolean isGraphSubset(long oid) {
		return subsets.containsKey(oid);
	}

	public Set<Long> getChildren(long parent) {
		Set<Long> children = subsets.get(parent);
		return children == null ? new LinkedHashSet<Long>() : new LinkedHashSet<Long>(children);
	}

	public Set<Long> getAllDescendants(long parent) {
		Set<Long> output = new LinkedHashSet<Long>();
		for (long child : getChildren(parent)) {
			if (output.add(child)) {
				output.addAll(getAllDescendants(child));
			}
		}
		return output;
	}

	public Iterator<Long> getGraphSubsetOidIterator() {
		return new ArrayList<Long>(subsets.keySet()).iterator();
	}

	/**
	 * Drops from the given set each id that more than one subset holds as a child.
	 */
	public void removeSharedDescendants(Set<Long> descendants) {
		for (Iterator<Long> i = descendants.iterator(); i.hasNext();) {
			long descendant = i.next();
			int parents = 0;
			for (Set<Long> children : subsets.values()) {
				if (children.contains(descendant)) {
					parents++;
				}
			}
			if (parents > 1) {
				i.remove();
			}
		}
	}
}
