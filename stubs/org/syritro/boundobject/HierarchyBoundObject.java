/*
 * Stands in for the host program's API: data bound to its graph's hierarchy.
 */
package org.syritro.boundobject;

import org.syritro.dex.GraphHierarchy;

public interface HierarchyBoundObject {
	public void setGraphHierarchy(GraphHierarchy graphHierarchy);
}
