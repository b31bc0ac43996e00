package org.syritro.defaultbundle;

import java.util.List;

/**
 * The cluster node results class is a mixture between tree
 * and list structures.
 */
public class ClusterNodeResults
{
	/**
	 * The original list of nodes specified by the object.
	 */
	List<ClusterNode<Long>> clusterList;
}
