/*
 * Stands in for the host program's API: data bound to the graph it belongs to.
 */
package org.syritro.boundobject;

import org.syritro.dex.ObservableGraph;

public interface ObservableGraphBoundObject {
	public void setObservableGraph(ObservableGraph graph);
}
