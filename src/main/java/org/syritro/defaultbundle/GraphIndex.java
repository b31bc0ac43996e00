/*
 * Keeps node and edge OID indexes in step with an ObservableGraph and passes its changes on as
 * GraphIndexEvents. A graph is attached through the constructor or setObservableGraph. Either one
 * rebuilds an index when that index has no hash or its size differs from the graph's node or edge
 * count. As a graph observer, update forwards OID_ADDED and OID_DROPPED events to both indexes
 * before notifying its own observers, so they see indexes that already reflect the change. The
 * head, tail and directed accessors read straight from the edge index.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import org.syritro.boundobject.ObservableGraphBoundObject;
import org.syritro.boundobject.ParentObject;
import org.syritro.dex.GraphObserver;
import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.dex.ObservableObjects;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataDependencyCollection;
import org.syritro.graph.data.GraphData;

public class GraphIndex extends Observable implements GraphObserver, GraphData, ParentObject, ObservableGraphBoundObject {

	private ObservableGraph graph;
	
	/**
	 * Field initializers give each index an empty instance, so the size checks in the constructor
	 * and setObservableGraph run against these until a graph is attached.
	 */
	protected OIDNodeIndex nodeIndex = new OIDNodeIndex();
	
	protected OIDEdgeIndex edgeIndex = new OIDEdgeIndex();
	
	public OIDNodeIndex getNodeIndex() {
		return nodeIndex;
	}
	
	public OIDEdgeIndex getEdgeIndex() {
		return edgeIndex;
	}
	
	public IndexedLongArray getHeadIndex() throws OIDIndex.OIDIndexException {
		return edgeIndex.getHeadIndex();
	}
	
	public IndexedLongArray getTailIndex() throws OIDIndex.OIDIndexException {
		return edgeIndex.getTailIndex();
	}
	
	public IndexedBooleanArray getDirected() {
		return edgeIndex.getDirected();
	}
	
	public GraphIndex() {
		super();
	}
	
	public GraphIndex(ObservableGraph graph) {
		this();
		this.graph = graph;

		// On a graph with nodes, the empty default index fails the size check and is rebuilt from
		// the graph; the asserts then confirm both counts match.
		if( nodeIndex == null || nodeIndex.hash == null || !(nodeIndex.size() == graph.countNodes()) ) {
			nodeIndex = new OIDNodeIndex(graph);
		}
		assert nodeIndex.size() == graph.countNodes();
		if( edgeIndex == null || edgeIndex.hash == null || !(edgeIndex.size() == graph.countEdges()) ) {
			edgeIndex = new OIDEdgeIndex(graph);
		}
		assert edgeIndex.size() == graph.countEdges();
	}

	
	public void update(Observable observable, Object data) {
		assert observable instanceof ObservableGraph : "ObservableGraph expected, " + observable.getClass().getName() + " received.";
		if( data instanceof ObservableGraphEvent ) {
			// java.util.Observable ignores notifyObservers unless the changed flag is set, so it
			// is set for every graph event. For event types other than the two handled here,
			// observers then receive a null event.
			this.setChanged();
			ObservableGraphEvent graphEvent = (ObservableGraphEvent)data;
			GraphIndexEvent graphIndexEvent = null;
			if( ObservableGraphEvent.Type.OID_ADDED == graphEvent.getType() ) {
				assert graphEvent.getObjects()[0] != null;
				// An empty added collection leaves both indexes untouched but is still passed on
				// to observers.
				if( 0 < ((Collection<Long>)graphEvent.getObjects()[0]).size() ) {
					nodeIndex.update(observable, data);
					edgeIndex.update(observable, data);
				}
				assert graphEvent.getObjects()[0] != null;
				graphIndexEvent = new GraphIndexEvent(GraphIndexEvent.Type.OID_ADDED, (Collection<Long>)graphEvent.getObjects()[0]);
			} else if( ObservableGraphEvent.Type.OID_DROPPED == graphEvent.getType() ) {
				List<Integer> toRemove = new LinkedList<Integer>();
				for(long oid: (Collection<Long>)graphEvent.getObjects()[0]) {
					int index = edgeIndex.getIndex(oid);
					if( index != -1 ){
						toRemove.add(index);
					}
				}
				nodeIndex.update(observable, data);
				edgeIndex.update(observable, data);
				assert graphEvent.getObjects()[0] != null;
				graphIndexEvent = new GraphIndexEvent(GraphIndexEvent.Type.OID_DROPPED, (Collection<Long>)graphEvent.getObjects()[0]);
			}
			this.notifyObservers(graphIndexEvent);
		}
	}

	public void setObservableGraph(ObservableGraph graph) {
		assert graph != null;
		this.graph = graph;

		if( nodeIndex == null || nodeIndex.hash == null || !(nodeIndex.size() == graph.countNodes()) ) {
			// A stale index is replaced by an empty one. In both cases the index's own
			// setObservableGraph attaches the graph, and the asserts then require its size to
			// match the graph's counts.
			nodeIndex = new OIDNodeIndex();
		}
		nodeIndex.setObservableGraph(graph);
		assert nodeIndex.size() == graph.countNodes() :
			nodeIndex.size() + " " + graph.countNodes();
		if( edgeIndex == null || edgeIndex.hash == null || !(edgeIndex.size() == graph.countEdges()) ) {
			edgeIndex = new OIDEdgeIndex();
		}
		edgeIndex.setObservableGraph(graph);
		assert edgeIndex.size() == graph.countEdges() :
			edgeIndex.size() + " " + graph.countEdges();
	}

	/**
	 * Maps each node OID, in the iterator's order, to its position in the node index, so output[k]
	 * belongs to the k-th OID of objects.
	 */
	public int[] getNodeIndices(ObservableObjects objects) {
		// Sizing assumes the node count fits in an int; larger counts are truncated by the cast.
		int[] output = new int[(int) objects.nodes()];
		int index = 0;
		Iterator<Long> i = objects.nodeIterator();
		while( i.hasNext() ) {
			long oid = i.next();
			output[index] = nodeIndex.getIndex(oid);
			index++;
		}
		return output;
	}
	
	public ObservableGraph getObservableGraph() {
		return graph;
	}
	@Override
	public void addChild(String child) {
		// does nothing; there are no children
	}

	@Override
	public void deleteChild(String child, Data data) {
		// does nothing; there are no children
	}

	/**
	 * Set through setDependencyCollection and handed back by its getter; nothing else in this
	 * class reads it.
	 */
	DataDependencyCollection dependencyCollection;

	public void setDependencyCollection(DataDependencyCollection dependencyCollection) {
		this.dependencyCollection = dependencyCollection;
	}
	
	public DataDependencyCollection getDependencyCollection() {
		return dependencyCollection;
	}
}
