/*
 * Orders nodes so that those sharing many neighbors sit next to each other. hammingDistance counts
 * the neighbors two nodes have in common in one edge direction. sortObjects seeds the order with
 * the highest-scoring pair, then repeatedly attaches the remaining node that scores best against
 * either end of the order.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgesDirection;
import com.sparsity.sparksee.gdb.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.syritro.workspace.WorkspaceGraph;

public class HammingNodeSorter implements ObjectSorter {

	@Override
	public List<Long> sortObjects(WorkspaceGraph graph, List<Long> objects, String[] arguments) {
		
		EdgesDirection edgesDirection = null;
		assert arguments.length == 1 : arguments.length;
		if(arguments[0].equals(EdgesDirection.Any.toString()) ) {
			edgesDirection = EdgesDirection.Any;
		} else if(arguments[0].equals(EdgesDirection.Ingoing.toString()) ) {
			edgesDirection = EdgesDirection.Ingoing;
		} else if(arguments[0].equals(EdgesDirection.Outgoing.toString()) ) {
			edgesDirection = EdgesDirection.Outgoing;
		}
		assert edgesDirection != null : arguments[0];
		ArrayList<Long> nodes = new ArrayList<Long>(objects);
		ArrayList<Long> output = new ArrayList<Long>();
		// Lists of two or fewer nodes come back as a copy in their input order.
		if( objects.size() > 2 ) {
			long bestDistance = 0;
			long bestA = Objects.InvalidOID;
			long bestB = Objects.InvalidOID;
			for(long a : nodes) {
				for(long b : nodes) {
					if( a != b ) {
						long distance = hammingDistance(graph, a, b, edgesDirection, bestDistance);
						if( distance > bestDistance ) {
							bestA = a;
							bestB = b;
							bestDistance = distance;
						}
					}
				}
			}
			// A pair is taken only if it shares at least one neighbor, so when none do, both ends
			// stay unset together and the first two nodes seed the order.
			if( (bestA == Objects.InvalidOID) || (bestB == Objects.InvalidOID) ) {
				assert (bestA == Objects.InvalidOID) && (bestB == Objects.InvalidOID);
				bestA = nodes.get(0);
				bestB = nodes.get(1);
			}
			
			// bestA is a long, so it is boxed and removed by value rather than used as an index.
			nodes.remove(bestA);
			nodes.remove(bestB);
			
			output.add(0, bestA);
			output.add(bestB);
			while( nodes.size() > 0 ) {
				long bestADistance = -1;
				long bestBDistance = -1;
				long tempBestA = bestA;
				long tempBestB = bestB;
				// Example: with ends 1 and 2 and only node 3 left, sharing 2 neighbors with 1 and
				// 1 with 2, node 3 goes before 1, giving [3, 1, 2]; equal scores go to the back
				// end.
				for(long node : nodes) {
					long aDistance = hammingDistance(graph, bestA, node, edgesDirection, bestADistance);
					long bDistance = hammingDistance(graph, bestB, node, edgesDirection, bestBDistance);
					// Both scores start at -1, so some node is chosen every round and the loop
					// ends once nodes is empty.
					if( bestADistance < aDistance ) {
						bestADistance = aDistance;
						tempBestA = node;
					}
					if( bestBDistance < bDistance ) {
						bestBDistance = bDistance;
						tempBestB = node;
					}
				}
				if( bestADistance > bestBDistance ) {
					if( bestADistance >= 0 ) {
						nodes.remove(tempBestA);
						bestA = tempBestA;
						output.add(0, bestA);
					}
				} else {
					if( bestBDistance >= 0 ) {
						nodes.remove(tempBestB);
						bestB = tempBestB;
						output.add(bestB);
					}
				}
			}
			return output;
		}
		output.addAll(nodes);
		return output;
	}

	public static long hammingDistance(WorkspaceGraph graph, long a, long b, EdgesDirection edgesDirection, long cutoff) {
		long distance = 0;
		Set<Long> aNeighbors = graph.getObservableGraph().neighbors(a, edgesDirection);
		Set<Long> bNeighbors = graph.getObservableGraph().neighbors(b, edgesDirection);
		// The count cannot exceed either neighbor set's size, so a pair whose smaller set is no
		// larger than the cutoff cannot beat it and scores 0 without the scan. A cutoff of 0 or
		// less always scans.
		if( cutoff > 0 && ( (aNeighbors.size() <= cutoff) || (bNeighbors.size() <= cutoff) ) ) {
			return 0;
		}
		for(Long bNeighbor : bNeighbors) {
			if( aNeighbors.contains(bNeighbor) ) {
				distance += 1;
			}
		}
		return distance;
	}
}
