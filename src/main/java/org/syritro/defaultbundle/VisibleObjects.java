package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableObjects;

/**
 * 
 * Subclasses Objects to only contain nodes and edges that are visible.
 * 
 * Does not maintain a position index.
 **/
public class VisibleObjects extends ObservableObjects {

	/**
	 * Filter consulted by every add path; only oids it reports visible reach the inherited sets.
	 * Removals are not filtered.
	 */
	VisibleIndex visibleIndex;

	public VisibleObjects(ObservableGraph graph, VisibleIndex visibleIndex) {
		super(graph.getObservableObjects());
		assert visibleIndex != null;
		this.visibleIndex = visibleIndex;
	}

	// currently performs no checks and always reports valid
	private boolean valid() {
		if (nodes != null && edges != null)
			return true;
		return true;
	}

	/**
	 * Add specific objects to the visible set
	 * 
	 * @param oids
	 */
	@Override
	public boolean add(Collection<Long> oids) {
		// Only visible oids are passed on, so invisible ones in the argument are dropped without
		// affecting the result.
		Set<Long> newOids = new TreeSet<Long>();
		for (Long oid : oids) {
			// make sure oid is visible
			if (visibleIndex.isVisible(oid)) {
				newOids.add(oid);
			}
		}
		boolean output = super.add(newOids);
		assert valid();
		return output;
	}

	/**
	 * Add a single node to the visible set
	 * 
	 * @param oid
	 */
	@Override
	public boolean addNode(long oid) {
		// An invisible oid is skipped and still reports true, so callers cannot tell a filtered
		// oid from a successful add.
		boolean output = true;
		// make sure oid is visible
		if (visibleIndex.isVisible(oid)) {
			output &= super.addNode(oid);
		}
		return output;
	}

	/**
	 * Add a single edge to the visible set.
	 * 
	 * @param oid
	 */
	@Override
	public boolean addEdge(long oid) {
		boolean output = true;
		// make sure oid is visible
		if (visibleIndex.isVisible(oid)) {
			output &= super.addEdge(oid);
		}
		return output;
	}

	@Override
	public boolean add(long oid) {
		// As with addNode, an invisible oid leaves the sets untouched and returns true.
		boolean output = true;
		// make sure oid is visible
		if (visibleIndex.isVisible(oid)) {
			output &= super.add(oid);
		}
		assert valid();
		return output;
	}

	// delegates to the inherited clear()
	public void clearNodes() {
		// Calls clear(), not a node-only clear, so edges are dropped as well.
		super.clear();
		assert valid();
	}

	@Override
	public void clearEdges() {
		super.clearEdges();
		assert valid();
	}

	@Override
	public boolean remove(long oid) {
		System.out.println("remove called");
		boolean output = super.remove(oid);
		assert valid();
		return output;
	}

	@Override
	public boolean remove(Set<Long> oids) {
		boolean output = super.remove(oids);
		assert valid();
		return output;
	}

	@Override
	public void update(Observable observable, Object argument) {
		super.update(observable, argument);
		assert valid();
	}

}
