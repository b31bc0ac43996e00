/*
 * Offers the Hamming node sort in three variants, for any, ingoing and outgoing edges. Each
 * ObjectSort points at the HammingNodeSorter service and passes the direction's toString as its
 * single argument, which the sorter compares against to pick the direction. Only getNodeSorts
 * builds entries.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgesDirection;

import java.util.ArrayList;
import java.util.List;

import org.syritro.osgi.BundledService;
import org.syritro.workspace.WorkspaceGraph;
import org.osgi.framework.Version;

public class HammingNodeSortGenerator implements ObjectSortGenerator {

	@Override
	public List<ObjectSort> getSorts(WorkspaceGraph graph) {
		return null;
	}

	@Override
	public List<ObjectSort> getNodeSorts(WorkspaceGraph graph) {
		List<ObjectSort> output = new ArrayList<ObjectSort>();
		// The service descriptor names HammingNodeSorter, the ObjectSorter interface, this bundle
		// and version 1.0.0, and uses the activator's bundle context.
		BundledService<HammingNodeSorter> bundledService = new BundledService<HammingNodeSorter>(
				HammingNodeSorter.class.getName(), ObjectSorter.class.getName(),
				"org.syritro.defaultbundle", new Version(1,0,0), Activator.getBundleContext());
		output.add(new ObjectSort(bundledService, "Hamming Sort", new String[] {EdgesDirection.Any.toString()}));
		output.add(new ObjectSort(bundledService, "Hamming Sort (Ingoing)", new String[] {EdgesDirection.Ingoing.toString()}));
		output.add(new ObjectSort(bundledService, "Hamming Sort (Outgoing)", new String[] {EdgesDirection.Outgoing.toString()}));
		return output;
	}

	@Override
	public List<ObjectSort> getEdgeSorts(WorkspaceGraph graph) {
		return null;
	}

	@Override
	public boolean isInstanceProvider() {
		return false;
	}

	@Override
	public ObjectSort getInstance(WorkspaceGraph graph, SortableOidList list) {
		return null;
	}

}
