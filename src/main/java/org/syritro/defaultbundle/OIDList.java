/*
 * Collection of object ids that is both a List and a Set of Longs, and reports whether it holds
 * nodes or edges.
 */
package org.syritro.defaultbundle;

import java.util.List;
import java.util.Set;
import java.util.Spliterator;

public interface OIDList extends List<Long>, Set<Long>{
	public boolean containsNodes();
	public boolean containsEdges();
	/**
	 * List and Set both declare a default spliterator, so the interface must pick one; it takes
	 * List's.
	 */
	default Spliterator<Long> spliterator() {
		return List.super.spliterator();
	}
}
