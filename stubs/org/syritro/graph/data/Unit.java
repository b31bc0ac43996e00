/*
 * Stands in for the host program's API: the data and dependencies that an opened file brings to its graph.
 */
package org.syritro.graph.data;

import java.util.Map;

public class Unit {
	private final DataCollection dataCollection;
	private final Map<DataDependency, DataDependencyOrder> dependencies;

	public Unit(DataCollection dataCollection, Map<DataDependency, DataDependencyOrder> dependencies) {
		this.dataCollection = dataCollection;
		this.dependencies = dependencies;
	}

	public DataCollection getDataCollection() {
		return dataCollection;
	}

	/**
	 * @return the dependencies in their saved order, or null when there were none
	 */
	public Map<DataDependency, DataDependencyOrder> getDependencies() {
		return dependencies;
	}
}
