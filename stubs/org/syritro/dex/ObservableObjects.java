/*
 * Stands in for the host program's API: a set of nodes and edges of one graph, which forgets the ids
 * that the graph drops.
 */
package org.syritro.dex;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;

import com.sparsity.sparksee.gdb.Objects;

public class ObservableObjects extends Observable implements GraphObserver {
	public static final long InvalidOID = Objects.InvalidOID;

	protected ObservableGraph graph;
	protected Set<Long> nodes = new LinkedHashSet<Long>();
	protected Set<Long> edges = new LinkedHashSet<Long>();

	public ObservableObjects(ObservableGraph graph) {
		this.graph = graph;
		graph.addObserver(this);
	}

	/**
	 * An empty set of the same graph.
	 */
	public ObservableObjects(ObservableObjects objects) {
		this(objects.getGraph());
	}

	public ObservableGraph getGraph() {
		return graph;
	}

	public boolean add(long oid) {
		if (graph.isNode(oid)) {
			return addNode(oid);
		}
		if (graph.isEdge(oid)) {
			return addEdge(oid);
		}
		return false;
	}

	public boolean add(Collection<Long> oids) {
		boolean output = true;
		for (long oid : oids) {
			output &= add(oid);
		}
		return output;
	}

	public boolean addNode(long oid) {
		nodes.add(oid);
		return true;
	}

	public boolean addEdge(long oid) {
		edges.add(oid);
		return true;
	}

	public boolean addNodes(Collection<Long> oids) {
		boolean output = true;
		for (long oid : oids) {
			output &= addNode(oid);
		}
		return output;
	}

	public boolean addEdges(Collection<Long> oids) {
		boolean output = true;
		for (long oid : oids) {
			output &= addEdge(oid);
		}
		return output;
	}

	public boolean remove(long oid) {
		return nodes.remove(oid) | edges.remove(oid);
	}

	public boolean remove(Set<Long> oids) {
		return nodes.removeAll(oids) | edges.removeAll(oids);
	}

	public boolean contains(long oid) {
		return nodes.contains(oid) || edges.contains(oid);
	}

	public void clear() {
		nodes.clear();
		edges.clear();
	}

	public void clearEdges() {
		edges.clear();
	}

	public long nodes() {
		return nodes.size();
	}

	public Iterator<Long> nodeIterator() {
		return nodes.iterator();
	}

	/**
	 * Drops the ids that the graph dropped and tells observers which of them were here.
	 */
	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object arg) {
		if (arg instanceof ObservableGraphEvent
				&& ((ObservableGraphEvent) arg).getType() == ObservableGraphEvent.Type.OID_DROPPED) {
			Set<Long> removed = new LinkedHashSet<Long>();
			for (long oid : (Set<Long>) ((ObservableGraphEvent) arg).getObjects()[0]) {
				if (nodes.remove(oid) | edges.remove(oid)) {
					removed.add(oid);
				}
			}
			if (!removed.isEmpty()) {
				setChanged();
				notifyObservers(new ObjectsEvent(ObjectsEvent.Type.REMOVE_OBJECTS, removed));
			}
		}
	}
}
