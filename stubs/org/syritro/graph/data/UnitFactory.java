/*
 * Stands in for the host program's API: makes the Unit that is applied to a graph.
 */
package org.syritro.graph.data;

public interface UnitFactory {
	public Unit getUnit(DataCollection dataCollection, DataDependencyCollection dataDependencyCollection, Object... args);
}
