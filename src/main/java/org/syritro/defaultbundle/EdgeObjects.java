package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableObjects;

/**
 * The EdgeObjects class stores a observable edge object (does nothing with regards to nodes).
 */
public class EdgeObjects extends ObservableObjects
{
	/**
	 * Initializes oid list to be the same as graph objects
	 * @param graph the graph to connect the handler to
	 */
	public EdgeObjects(ObservableGraph graph)
	{
		// Shares the graph's observable object collection as its source.
		super(graph.getObservableObjects());
	}

	/**
	 * Adds only the edges among the given oids.
	 * 
	 * @param oids the set of elements to add 
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean add(Collection<Long> oids)
	{
		//Filter the nodes
		List<Long> edges = new LinkedList<Long>();
		
		//Add edges to edge list
		for (long oid : oids)
		{
			// Node OIDs are dropped silently; only edges are passed to the parent add.
			if (getGraph().isEdge(oid))
				edges.add(oid);
		}
		
		//add new objects
		return super.add(edges);
	}

	/**
	 * Always true, because we don't want to add unless it is an edge.
	 */
	@Override
	public boolean addNode(long oid)
	{
		//return true
		return true;
	}

	/**
	 * Adds the edge oid to the tracking class.
	 * 
	 * @param oid the oid to add to the scope
	 * @return true if the oid was successfully added
	 */
	@Override
	public boolean addEdge(long oid)
	{
		//Process oid
		return super.addEdge(oid);
	}

	/**
	 * Adds an oid to the list
	 */
	@Override
	public boolean add(long oid)
	{
		//Make sure the object is an edge
		if (getGraph().isEdge(oid) == false)
			return false;
		
		//process added OID
		return super.addEdge(oid);
	}

	/**
	 * Clears the nodes from the stream
	 */
	public void clearNodes()
	{
		//Clear oids from entire source class
		super.clear();
	}

	/**
	 * Clears the edges from the stream
	 */
	@Override
	public void clearEdges()
	{
		//Clear edges from the source class
		super.clearEdges();
	}
	
	/**
	 * Removal is passed straight to the parent without the edge check that add performs.
	 */
	@Override
	public boolean remove(long oid)
	{
		//Remove selected oid
		return super.remove(oid);
	}

	@Override
	public boolean remove(Set<Long> oids)
	{
		return super.remove(oids);
	}

	/**
	 * Update notifications are forwarded unchanged to the parent handler.
	 */
	@Override
	public void update(Observable observable, Object argument)
	{
		//Update selected object
		super.update(observable, argument);
	}
}
