package org.syritro.defaultbundle;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.syritro.dex.ObservableGraph;
import org.syritro.mapdb.OIDMapEntry;

/**
* The DEX comparator class is used to compare OIDs in a map entry.
*/
public class DEXComparator implements Comparator<Long>
{
	/**
	 * Compares OIDs by their values in each OID map entry, in list order.
	 */
	ObservableGraph graph; //The graph for DEX
	List<OIDMapEntry> attributes; //The attributes to compare by
	
	/**
	 * The getter method for graphs.
	 * 
	 * @return the graph used to query the database
	 */
	public ObservableGraph getGraph() 
	{
		return graph;
	}

	/**
	 * Getter method for the OID map entry
	 * 
	 * @return the list of attributes to compare
	 */
	public List<OIDMapEntry> getAttributes() 
	{
		return attributes;
	}

	/**
	 * Setup the DEX Comparator class
	 * @param graph The graph to compare with
	 * @param attribute The attribute to compare with
	 */
	public DEXComparator(ObservableGraph graph, List<OIDMapEntry> attribute)
	{
		this.graph = graph;
		setAttributes(attribute);
	}
	
	public void setAttributes(List<OIDMapEntry> attributes)
	{
		// The list is copied, so later changes to the caller's list do not affect sorting.
		this.attributes = new LinkedList<OIDMapEntry>(attributes);
	}
	
	/**
	 * A compare statement that looks up the OID's
	 * comparable attribute for the passed graph
	 * @return less than 0 if first < second, 0 if first = second, greater than 0 otherwise 
	 */
	@Override
	public int compare(Long first, Long second) 
	{
		if (attributes.size() == 0)
		{
			// With no attributes this falls back to numeric OID order so the sort is still total.
			return first.compareTo(second);
		}
		else
		{
			for (OIDMapEntry oidMap : attributes)
			{
				//Comparator error checking
				int compare = 0;
				
				//Get comparator values
				Object value0 = oidMap.getMap().get(first);
				// A null value means the OID has no entry in that map.
				Object value1 = oidMap.getMap().get(second);

				//Compare 2 nulls
				if ((value0 == null) && (value1 == null))
					compare = 0;
				//Compare nulls
				else if ((value0 == null) && (value1 != null))
					compare =  1;
				else if ((value0 != null) && (value1 == null))
					compare = -1;
				//Compare objects
				else if ((value0 instanceof Comparable<?>) &&
						(value1 instanceof Comparable<?>))
					compare = (((Comparable) value0).compareTo(value1));	
				//Compare string
				else
					compare = value0.toString().compareTo(value1.toString());
				
				// Returns the first non-zero result; all attributes equal gives 0.
				if (compare != 0)
					return compare;
			}
		}
		return 0;
	}
}
