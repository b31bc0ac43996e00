/*
 * Restricts an ObservableObjects collection to graph nodes: additions are checked against the
 * graph from getGraph() and non-nodes are dropped, edge additions are ignored, and the remaining
 * operations pass straight to the superclass.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableObjects;

public class NodeObjects extends ObservableObjects {
 
	public NodeObjects(ObservableGraph graph) {
		super(graph.getObservableObjects());
	}

	@Override
	public boolean add(Collection<Long> oids) {
		// Only ids the graph reports as nodes are passed on; for example {n1, e1} adds just n1.
		List<Long> nodes = new LinkedList<Long>();
		for (Long oid : oids) {
			if (getGraph().isNode(oid)) {
				nodes.add(oid);
			}
		}
		return super.add(nodes);
    }
	
	@Override
	public boolean addNode(long oid)
	{
		return super.addNode(oid);
	}

	// edges are not kept here
	@Override
	public boolean addEdge(long oid)
	{
		return true;
	}
	
	@Override
	public boolean add(long oid) {
		if (getGraph().isNode(oid)) {
			return super.addNode(oid);
		} else {
			// A non-node id is rejected with false rather than stored.
			return false;
		}
	}
	
	public void clearNodes() {
		super.clear();
	}

	@Override
	public void clearEdges() {
		super.clearEdges();
	}
	
	@Override
	public boolean remove(long oid) {
		return super.remove(oid);
	}
	
	@Override
	public boolean remove(Set<Long> oids) {
		return super.remove(oids);
	}

	@Override
	public void update(Observable observable, Object argument) {
		super.update(observable, argument);
	}
	
}
