/*
 * Offers three node clustering sorts, one per edge direction, all backed by the
 * ClusteringNodeSorter service. It has no whole-graph, edge or per-instance sorts, and those
 * methods return null rather than an empty list.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgesDirection;

import java.util.ArrayList;
import java.util.List;

import org.syritro.osgi.BundledService;
import org.syritro.workspace.WorkspaceGraph;
import org.osgi.framework.Version;

public class ClusteringNodeSortGenerator implements ObjectSortGenerator
{

	public ClusteringNodeSortGenerator() 
	{
	}
	
	@Override
	public List<ObjectSort> getSorts(WorkspaceGraph input) 
	{
		//Unsupported
		return null;
	}

	@Override
	public boolean isInstanceProvider() 
	{
		return false;
	}

	@Override
	public ObjectSort getInstance(WorkspaceGraph input, SortableOidList instance) 
	{
		return null;
	}

	/**
	 * All three sorts share one service reference and differ only in display name and in their
	 * single argument. That argument is the EdgesDirection name, which
	 * ClusteringNodeSorter.sortObjects compares with the names of Any, Ingoing and Outgoing to
	 * choose which neighbors are compared.
	 */
	@Override
	public List<ObjectSort> getNodeSorts(WorkspaceGraph input) 
	{
		//Pre-allocate output array
		List<ObjectSort> output = new ArrayList<ObjectSort>();
		
		//create service
		BundledService<ClusteringNodeSorter> service = new BundledService<ClusteringNodeSorter>(
				ClusteringNodeSorter.class.getName(), ObjectSorter.class.getName(),
				"org.syritro.defaultbundle", new Version(1,0,0),
				Activator.getBundleContext());

		//create attribute sort and add it
		ObjectSort objectSort = new ObjectSort(service, "Clustering Sort",
				new String[]{EdgesDirection.Any.toString()});
		
		output.add(objectSort);
		
		//create attribute sort and add it
		ObjectSort objectSort2 = new ObjectSort(service, "Clustering Sort (Ingoing)",
				new String[]{EdgesDirection.Ingoing.toString()});
		
		output.add(objectSort2);
		
		//create attribute sort and add it
		ObjectSort objectSort3 = new ObjectSort(service, "Clustering Sort (Outgoing)",
				new String[]{EdgesDirection.Outgoing.toString()});
		
		output.add(objectSort3);

		// The list always holds exactly three sorts, in the order Any, Ingoing, Outgoing.
		return output;
	}

	@Override
	public List<ObjectSort> getEdgeSorts(WorkspaceGraph input) 
	{
		//Unsupported
		return null;
	}

}
