/*
 * Indexes graph edges by position and keeps three arrays aligned with those positions: whether the
 * edge's type is directed, and the edge's head and tail object ids. setObservableGraph builds all
 * three, and the getters build them lazily if still null. The add and delete hooks resize all
 * three together, and additions then recompute every value from the graph.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgeData;
import com.sparsity.sparksee.gdb.Type;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.syritro.dex.ObservableGraph;

public class OIDEdgeIndex extends OIDIndex {
	// no initialisers: they would null what super(graph) builds through setObservableGraph
	protected IndexedLongArray headIndex;
	protected IndexedLongArray tailIndex;
	protected IndexedBooleanArray directed;
	
	
	public IndexedLongArray getHeadIndex() throws OIDIndexException {
		if (graph == null) {
			throw new OIDIndexException(OIDIndexException.GRAPH_NOT_SET);
		}
		if (headIndex == null) {
			buildHeadTailIndices();
		}
		return headIndex;
	}
	
	public IndexedLongArray getTailIndex() throws OIDIndexException {
		if (graph == null) {
			throw new OIDIndexException(OIDIndexException.GRAPH_NOT_SET);
		}
		if (tailIndex == null) {
			buildHeadTailIndices();
		}
		return tailIndex;
	}
	

	/**
	 * Unlike the head and tail getters, this does not check that a graph is set before building.
	 */
	public IndexedBooleanArray getDirected() {
		if (directed == null) {
			buildDirectionalIndex();
		}
		return directed;
	}
	
	
	public OIDEdgeIndex() {
		
	}
	
	public OIDEdgeIndex(ObservableGraph graph)
	{
		super(graph);
	}
	
	@Override
	public void setObservableGraph(ObservableGraph graph)
	{
		super.setObservableGraph(graph);
		buildDirectionalIndex();
		buildHeadTailIndices();
	}


	private void buildDirectionalIndex() {
		// Allocates only when missing; otherwise the existing, possibly just grown, array is
		// overwritten at each edge's getIndex position.
		if (directed == null) {
			directed = new IndexedBooleanArray(size());			
		}
		
		for (Iterator<Long> i = graph.selectEdges().iterator(); i.hasNext(); ) {
			Long edge = i.next();
			int type = graph.getObjectType(edge);
			Type typeData = graph.getType(type);
			directed.set(getIndex(edge), typeData.getIsDirected());
		}
		
		assert(size() == directed.size());
	}
	
	private void buildHeadTailIndices()
	{
		if (tailIndex == null) {
			// Sized from graph.countEdges() narrowed to int, which the asserts below expect to
			// equal size().
			tailIndex = new IndexedLongArray((int) graph.countEdges());
		}
		if (headIndex == null) {
			headIndex = new IndexedLongArray((int) graph.countEdges());
		}
		Set<Long> edges = graph.selectEdges();
		assert(edges.size() == graph.countEdges());
		for (long oid : edges) {
			int index = getIndex(oid);
			EdgeData edge = graph.getEdgeData(oid);
			// Tail and head ids go to the edge's index position, the same position used in the
			// directed array.
			tailIndex.set(index, edge.getTail());
			headIndex.set(index, edge.getHead());
		}
		assert(headIndex.size() == this.size());
		assert(tailIndex.size() == this.size());
	}

	@Override
	protected Set<Long> getObjects() {
		return graph.selectEdges();
	}

	@Override
	protected OIDIndexEvent.Type getDropEvent() {
		return OIDIndexEvent.Type.DROP_EDGES;
	}

	@Override
	protected OIDIndexEvent.Type getAddEvent() {
		return OIDIndexEvent.Type.ADD_EDGES;
	}

	@Override
	protected Set<Long> getAddOIDS(Collection<Long> objects) {
		return graph.selectEdges(objects);
	}

	@Override
	protected void deleteInternalIndexedArrays(Set<Integer> toDelete, boolean minimizeMemoryUsage) {
		// Removing the same positions from all three arrays keeps them aligned with the index.
		directed.delete(toDelete, minimizeMemoryUsage);
		headIndex.delete(toDelete, minimizeMemoryUsage);
		tailIndex.delete(toDelete, minimizeMemoryUsage);
	}

	@Override
	protected void addInternalIndexedArrays(int newOidsSize, boolean minimizeMemoryUsage) {
		// Growing fills new slots with defaults before the rebuild below overwrites every slot
		// with values from the graph.
		directed.add(newOidsSize, minimizeMemoryUsage);
		headIndex.add(newOidsSize, minimizeMemoryUsage);
		tailIndex.add(newOidsSize, minimizeMemoryUsage);
		
		//rebuild the values in place
		buildDirectionalIndex();
		buildHeadTailIndices();
	}
}
