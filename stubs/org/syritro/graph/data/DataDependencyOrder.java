/*
 * Stands in for the host program's API: where a dependency stands among the parent's children and the child's parents.
 */
package org.syritro.graph.data;

public class DataDependencyOrder {
	public static enum OrderHint {
		LAST
	}

	public final int parentIndex;
	public final int childIndex;
	public final OrderHint parentHint;
	public final OrderHint childHint;

	public DataDependencyOrder(int parentIndex, int childIndex, OrderHint parentHint, OrderHint childHint) {
		this.parentIndex = parentIndex;
		this.childIndex = childIndex;
		this.parentHint = parentHint;
		this.childHint = childHint;
	}
}
