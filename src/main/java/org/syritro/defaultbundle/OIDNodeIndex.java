/*
 * OIDIndex over graph nodes. It takes its ids from the graph's node selection and filters added
 * ids the same way. It reports ADD_NODES and DROP_NODES, and keeps no internal arrays, so only
 * registered IndexedArrays are resized.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.Set;

import org.syritro.dex.ObservableGraph;

public class OIDNodeIndex extends OIDIndex {

	public OIDNodeIndex() {
		super();
	}
	
	public OIDNodeIndex(ObservableGraph input) {
		super(input);
	}
	
	protected Set<Long> getObjects() {
		return graph.selectNodes();
	}
	
	@Override
	protected OIDIndexEvent.Type getDropEvent() {
		return OIDIndexEvent.Type.DROP_NODES;
	}
	@Override
	protected OIDIndexEvent.Type getAddEvent() {
		return OIDIndexEvent.Type.ADD_NODES;
	}
	@Override
	protected Set<Long> getAddOIDS(Collection<Long> addedOIDS) {
		return graph.selectNodes(addedOIDS);
	}
	@Override
	protected void deleteInternalIndexedArrays(Set<Integer> toDeleteArraySet, boolean minimizeMemoryUsage) {
	}
	@Override
	protected void addInternalIndexedArrays(int newOidsSize,boolean minimizeMemoryUsage) {
	}
}
