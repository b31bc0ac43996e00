package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.syritro.mapdb.OIDMapEntry;
import org.syritro.mapdb.OIDMapKey;
import org.syritro.workspace.WorkspaceGraph;

/**
 * This class sorts objects by the attributes named in the
 * sort arguments (taken in pairs as OID map keys)
 */
public class AttributeSorter implements ObjectSorter
{
	/**
	 * Returns a copy of the objects sorted by the given attributes
	 */
	@Override
	public List<Long> sortObjects(WorkspaceGraph input, List<Long> objects, String[] stringArguments) 
	{
		//Pre-allocate sorted Objects
		ArrayList<Long> output = new ArrayList<Long>(objects);
	
		//Pre-allocate oid entry map
		List<OIDMapEntry> oidMapEntryList = new ArrayList<OIDMapEntry>();
	
		//Build list of arguments to work with
		for (int i=0;i+1 < stringArguments.length;i+=2)
		{
			// Each consecutive pair of arguments forms one key; with an odd count the trailing
			// argument is ignored, e.g. 5 arguments give 2 keys.
			OIDMapKey oidMapKey = OIDMapKey.getOIDMapKey(Arrays.copyOfRange(stringArguments, i, i+2));
			OIDMapEntry oidMapEntry = oidMapKey.getMapEntry(input.getObservableGraph(), input.getDataCollection());
			oidMapEntryList.add(oidMapEntry);
		}
	
		//Sort with DEX comparator
		DEXComparator dexComparator = new DEXComparator(input.getObservableGraph(),oidMapEntryList);
		// The comparator orders by the keys in argument order, falling back to later keys on ties;
		// with no keys it orders by OID.
		Collections.sort(output, dexComparator);
		
		return output;
	}
}
