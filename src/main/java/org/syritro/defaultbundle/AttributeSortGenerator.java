/*
 * Offers one attribute sort for each attribute entry found on the graph's node types, edge types
 * or both, plus the global type. Each sort wraps a reference to the AttributeSorter service and
 * carries the entry's key strings as arguments, which the sorter reads back in pairs to rebuild
 * the map key.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.syritro.mapdb.OIDMapEntry;
import org.syritro.osgi.BundledService;
import org.syritro.workspace.WorkspaceGraph;
import org.osgi.framework.Version;

public class AttributeSortGenerator implements ObjectSortGenerator
{
	private List<ObjectSort> getSorts(WorkspaceGraph input, boolean nodes, boolean edges) 
	{
		List<ObjectSort> output = new ArrayList<ObjectSort>();

		//Get type list
		//get all existing types
		Set<Integer> foundTypes = new TreeSet<Integer>();
		
		// The global type is added whatever the flags, so global attributes are offered with
		// node-only and edge-only sorts as well.
		foundTypes.add(Type.GlobalType);
		
		if (nodes)
		{
			for (Integer type : input.getObservableGraph().findNodeTypes())
				foundTypes.add(type);
		}

		if (edges)
		{
			for (Integer type : input.getObservableGraph().findEdgeTypes())
				foundTypes.add(type);
		}
		
		// The same node and edge flags are passed on, so entries are limited to the requested
		// object kinds.
		List<OIDMapEntry> entryList = OIDMapEntry.getAllEntries(input, foundTypes, nodes, edges);
 
		// A new service reference is built for each entry, but every one names the same
		// AttributeSorter registration.
		for (OIDMapEntry value : entryList)
		{
			//create service
			BundledService<AttributeSorter> service = new BundledService<AttributeSorter>(
					AttributeSorter.class.getName(), ObjectSorter.class.getName(),
					"org.syritro.defaultbundle", new Version(1,0,0),
					Activator.getBundleContext());

			//create attribute sort and add it
			ObjectSort objectSort = new ObjectSort(service,
					value.getName(), value.getOIDMapKey().getStringArray());
			
			output.add(objectSort);
		}
		
		return output;
	}

	@Override
	public List<ObjectSort> getSorts(WorkspaceGraph input) 
	{
		return getSorts(input,true,true);
	}

	@Override
	public List<ObjectSort> getNodeSorts(WorkspaceGraph input) 
	{
		return getSorts(input,true,false);
	}

	@Override
	public List<ObjectSort> getEdgeSorts(WorkspaceGraph input) 
	{
		return getSorts(input,false,true);
	}

	@Override
	public boolean isInstanceProvider() 
	{
		// No per-instance sorts are produced, which matches getInstance returning null.
		return false;
	}

	@Override
	public ObjectSort getInstance(WorkspaceGraph input,SortableOidList instance) 
	{
		return null;
	}
}
