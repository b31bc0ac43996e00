/*
 * Stands in for the host program's API: a parent data key and a child data key that depends on it.
 */
package org.syritro.graph.data;

public class DataDependency {
	private final String parent;
	private final String child;

	public DataDependency(String parent, String child) {
		this.parent = parent;
		this.child = child;
	}

	public String getParent() {
		return parent;
	}

	public String getChild() {
		return child;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof DataDependency && parent.equals(((DataDependency) object).parent)
				&& child.equals(((DataDependency) object).child);
	}

	@Override
	public int hashCode() {
		return parent.hashCode() * 31 + child.hashCode();
	}
}
