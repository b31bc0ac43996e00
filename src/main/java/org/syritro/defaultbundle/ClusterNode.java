package org.syritro.defaultbundle;

/**
 * @class This class is used to organize the clustering order
 */
public class ClusterNode<K>
{
	 /**
	  * The parent of a clustering node
	  */
	 public ClusterNode<K> parent;
	 
	 /**
	  * The value of a clustering node
	  */
	 public K value;
	 
	 /**
	  * The left side of a clustering node
	  */
	 public ClusterNode<K> left;
	 
	 /**
	  * The right side of a clustering node
	  */
	 public ClusterNode<K> right;
	 
	 /**
	  * Creates an unlinked node holding the given value
	  */
	 public ClusterNode(K value)
	 {
		 // Nodes start unlinked; a null parent marks a root, which findTopAncestor relies on.
		 this.value = value; 
		 left = null;
		 right = null;
		 parent = null;
	 }
}
