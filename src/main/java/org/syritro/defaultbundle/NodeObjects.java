package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableObjects;

/**
 * Object set that keeps only node OIDs from the graph; edge OIDs are ignored.
 */
public class NodeObjects extends ObservableObjects {
 
	public NodeObjects(ObservableGraph graph) {
		super(graph.getObservableObjects());
	}

	@Override
	public boolean add(Collection<Long> oids) {
		// Non-node OIDs are dropped before the parent sees them.
		List<Long> nodes = new LinkedList<Long>();
		for (Long oid : oids) {
			if (getGraph().isNode(oid)) {
				nodes.add(oid);
			}
		}
		boolean output = super.add(nodes);
		return output;
    }
	
	@Override
	public boolean addNode(long oid)
	{
		boolean output = true;
		output &= super.addNode(oid);
		return output;
	}

	// edges are not kept here
	@Override
	public boolean addEdge(long oid)
	{
		// Reports success without storing anything.
		return true;
	}
	
	@Override
	public boolean add(long oid) {
		boolean output = true;
		if (getGraph().isNode(oid)) {
			output &= super.addNode(oid);
		} else {
			// Non-node OIDs are rejected with false.
			return false;
		}
		return output;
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
		boolean output = super.remove(oid);
		return output;
	}
	
	@Override
	public boolean remove(Set<Long> oids) {
		boolean output = super.remove(oids);
		return output;
	}

	@Override
	public void update(Observable observable, Object argument) {
		super.update(observable, argument);
	}
	
}
