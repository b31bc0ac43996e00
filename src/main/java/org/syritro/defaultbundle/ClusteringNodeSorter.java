package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgesDirection;
import com.sparsity.sparksee.gdb.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.syritro.dex.ObservableGraph;
import org.syritro.workspace.WorkspaceGraph;

public class ClusteringNodeSorter implements ObjectSorter
{
	/**
	* The hamming comparator class is used to sort hamming distances.
	*/
	class HammedPairComparator implements Comparator<HammedPair>
	{
		@Override
		public int compare(HammedPair first, HammedPair second) 
		{
			return Double.compare(first.score, second.score);
		}	
	}

	@Override
	public List<Long> sortObjects(WorkspaceGraph input,
			List<Long> objects, String[] stringArguments)
	{
		//Get the edge direction from the object
		EdgesDirection edgesDirection = null;
		
		assert stringArguments.length == 1 :
			stringArguments.length;
		
		// Arguments are matched against the enum's toString text, so they must equal the strings
		// the generator produced.
		if (stringArguments[0].equals(EdgesDirection.Any.toString()))
		{
			edgesDirection = EdgesDirection.Any;	
		}
		else if (stringArguments[0].equals(EdgesDirection.Ingoing.toString()))
		{
			edgesDirection = EdgesDirection.Ingoing;
		}
		else if (stringArguments[0].equals(EdgesDirection.Outgoing.toString()))
		{
			edgesDirection = EdgesDirection.Outgoing;	
		}
		
		// An unknown argument leaves the direction null; this is only caught when assertions are
		// enabled.
		assert edgesDirection != null :
			stringArguments[0];
		
		//Cluster the nodes using the hamming distance
		List<ClusterNode<Long>> clusterList = clusterNodes(input,
				objects, edgesDirection);

		//Recursively convert clustered nodes to a list
		List<Long> output = new ArrayList<Long>();
		// Every leaf shares one root after clustering, so walking up from the first entry reaches
		// the whole tree.
		if (clusterList.size() > 0)
			output.addAll(clusterTreeToList(findTopAncestor(clusterList.get(0))));
		else
			output.addAll(objects);
		
		//Make sure that the sizes are equal, be validate output
		assert output.size() == objects.size() :
			output.size() + " " + objects.size();

		
		return output;
	}

	/**
	 * Returns a list of cluster nodes using hamming distance 
	 * 
	 * @param objects the objects to cluster the nodes for
	 * @return a list containing hierarchal links access the top node
	 */
	public List<ClusterNode<Long>> clusterNodes(WorkspaceGraph input,
			List<Long> objects,
			EdgesDirection edgesDirection)
	{
		System.err.println("Clustering " + objects.size() + " nodes");
		
		//Pre-allocate and copy objects
		ArrayList<Long> nodes = new ArrayList<Long>(objects);

		//Pre-allocate node-neighbor map
		Map<Long, Set<Long>> neighbors = new HashMap<Long, Set<Long>>();

		//Pre-allocate output
		List<ClusterNode<Long>> output = new ArrayList<ClusterNode<Long>>();

		//For each object, get the neighbors
		for (long node : nodes)
		{
			// Neighbour sets are fetched once per node, so the pairwise scoring below avoids
			// repeated graph queries.
			neighbors.put(node,
					input.getObservableGraph().neighbors(node, edgesDirection));

		}

		//Trivial cases are handled first
		if (objects.size() == 2)
		{
			//DO NOTHING
		}
		else if (objects.size() == 1)
		{
			// A single node is its own root and is returned as the only entry.
			output.add(new ClusterNode<Long>(objects.get(0)));
		}
		else if (objects.size() == 2)
		{
			ClusterNode<Long> a = new ClusterNode<Long>(objects.get(0));
			ClusterNode<Long> b = new ClusterNode<Long>(objects.get(1));

			// Internal nodes hold InvalidOID; clusterTreeToList treats that value as a branch
			// rather than a leaf.
			ClusterNode<Long> parentNode = new ClusterNode<Long>(Objects.InvalidOID);
			parentNode.left = a;
			parentNode.right = b;

			a.parent = parentNode;
			b.parent = parentNode;

			output.add(a);
			output.add(b);
		}
		else
		{
			//Create a vector of clusters
			ArrayList<ClusterNode<Long>> clusterList = new ArrayList<ClusterNode<Long>>();

			//Create a list of scores
			List<HammedPair> scores = new ArrayList<HammedPair>();

			//use this list to build a cluster list
			for (long node : nodes)
			{
				clusterList.add(new ClusterNode<Long>(node));
			}

			//for each cluster element pair, calculate score
			for (int i = 0; i < clusterList.size(); i++)
			{
				ClusterNode<Long> a = clusterList.get(i);

				// Both orders of every pair are scored, so each score appears twice; pairs scoring
				// zero are dropped.
				for (int j = 0; j < clusterList.size(); j++)
				{
					if (i == j) continue;

					ClusterNode<Long> b = clusterList.get(j);

					//get distance
					double score = hammingDistance(input.getObservableGraph(),
							neighbors, a.value, b.value, edgesDirection);

					if (score > 0)
						scores.add(new HammedPair(i,j,score));
				}
			}

			//sort the clusterlist
			Collections.sort(scores, new HammedPairComparator());

			//link the cluster types
			for (int i=scores.size()-1;i >= 0;i--)
			{
				// Scores are walked from highest to lowest, so the closest pairs are joined first.
				HammedPair hammedPair = scores.get(i);

				ClusterNode<Long> a = clusterList.get(hammedPair.aIndex);
				ClusterNode<Long> b = clusterList.get(hammedPair.bIndex);

				// When both nodes already have parents nothing is linked, even if they sit in
				// different trees; the orphan pass below joins them.
				if ((a.parent == null) && (b.parent == null))
				{
					ClusterNode<Long> clusterNode = new ClusterNode<Long>(Objects.InvalidOID);
					clusterNode.left = a;
					clusterNode.right = b;

					a.parent = clusterNode;
					b.parent = clusterNode;
				}
				else if (a.parent == null)
				{
					ClusterNode<Long> topAncestor = findTopAncestor(b);
					ClusterNode<Long> clusterNode = new ClusterNode<Long>(Objects.InvalidOID);
					clusterNode.left = a;
					clusterNode.right = topAncestor;

					topAncestor.parent = clusterNode;
					a.parent = clusterNode;
				}
				else if (b.parent == null)
				{
					ClusterNode<Long> topAncestor = findTopAncestor(a);
					ClusterNode<Long> clusterNode = new ClusterNode<Long>(Objects.InvalidOID);
					clusterNode.left = topAncestor;
					clusterNode.right = b;

					topAncestor.parent = clusterNode;	
					b.parent = clusterNode;
				}
			}

			//finally link orphaned nodes
			for (ClusterNode<Long> a : clusterList)
			{

				for (ClusterNode<Long> b : clusterList)
				{
					// Roots are recomputed on every pass because each join changes them; this loop
					// ends with a single tree.
					ClusterNode<Long> aParent = findTopAncestor(a);
					ClusterNode<Long> bParent = findTopAncestor(b);

					if (aParent != bParent)
					{
						ClusterNode<Long> clusterNode = new ClusterNode<Long>(Objects.InvalidOID);
						clusterNode.left = aParent;
						clusterNode.right = bParent;

						aParent.parent = clusterNode;
						bParent.parent = clusterNode;
					}
				}

			}

			output.addAll(clusterList);
		}

		//return output
		return output;
	}

	public List<Long> clusterTreeToList(ClusterNode<Long> node)
	{
		List<Long> output = new ArrayList<Long>();

		// Leaves carry real OIDs, so only InvalidOID nodes are expanded into their left and right
		// subtrees.
		if (node.value == Objects.InvalidOID)
		{
			output.addAll(clusterTreeToList(node.left));
			output.addAll(clusterTreeToList(node.right));
		}
		else
		{
			output.add(node.value);
		}

		return output;
	}

	public ClusterNode<Long> findTopAncestor(ClusterNode<Long> node)
	{
		if (node.parent == null)
		{
			return node;
		}

		// Walks parent links up to the root; chain depth is bounded by the number of joins made.
		return findTopAncestor(node.parent);
	}

	/**
	 * @class A hammed pair is an element used to store
	 * hamming distances between two cluster list indices.
	 */
	class HammedPair
	{
		int aIndex, bIndex;
		double score;

		public HammedPair(int aIndex, int bIndex, double score)
		{
			this.aIndex = aIndex;
			this.bIndex = bIndex;
			this.score = score; 
		}

		@Override
		public boolean equals(Object object)
		{
			if (object instanceof HammedPair)
			{
				HammedPair b = (HammedPair) object;

				if ((aIndex == b.aIndex) && (bIndex == b.bIndex))
					return true;
				else
					return false;
			}
			else
				return false;
		}
	}

	/**
	 * The object is calculates a 'hamming score' to
	 * measure how closely related a and b are in graph
	 * 	
	 * 
	 * @param graph the graph to return the hamming distance for
	 * @param neighbors the neighbor sets of the nodes, keyed by node
	 * @param a the first node to compare hamming distance for
	 * @param b the second node to compare hamming distance for
	 * @param edgesDirection the direction of the edges used for neighbors
	 * @return a the hamming distance between two nodes
	 */
	public static double hammingDistance(ObservableGraph graph,
			Map<Long, Set<Long>> neighbors,
			long a, long b, EdgesDirection edgesDirection)
	{
		// Score is shared neighbours divided by the union size, plus 1 when b is a neighbour of a.
		// For example, 2 shared out of 4 in the union, with a linked to b, gives 0.5 + 1 = 1.5.
		double distance = 0;

		Set<Long> aNeighbors = neighbors.get(a);
		Set<Long> bNeighbors = neighbors.get(b);
		// Both nodes must be keys in the map; a missing entry would make the set constructor fail.
		Set<Long> allNeighbors = new HashSet<Long>(aNeighbors);
		allNeighbors.addAll(bNeighbors);

		//For each bEdge
		for (long bEdge : bNeighbors)
		{
			//Check if aEdge, if so add 1
			if (aNeighbors.contains(bEdge))
				distance += 1;	
		}

		//If the number of neighbors is greater than 0
		if (allNeighbors.size() > 0)
		{
			//Divide out the number of edges
			distance /= allNeighbors.size();
		}
		else
		{
			// No neighbours on either side gives a base score of 0 rather than a division by zero.
			distance = 0;
		}

		//If the edge exists between a and b
		if (aNeighbors.contains(b))
		{
			//add 1
			distance += 1;
		}

		//return the hamming distance
		return distance;
	}
}
