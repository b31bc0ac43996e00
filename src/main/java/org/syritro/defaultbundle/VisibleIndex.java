/*
 * Holds a visibility flag for each node and each edge of a graph, in boolean arrays indexed by the
 * positions of a GraphIndex's node and edge indices. setDataCollection must come before addParent,
 * which finds the GraphIndex, sizes both arrays to it with every flag true and registers them with
 * the indices; setGraphHierarchy must come before the descendant-based methods. Changing a node's
 * flag through setVisibility recomputes the flag of each edge touching that node, and an edge is
 * visible only when both of its end nodes are. isVisible handles any id by trying the node index
 * first and then the edge index.
 */
package org.syritro.defaultbundle;

import com.sparsity.sparksee.gdb.EdgesDirection;
import com.sparsity.sparksee.gdb.Objects;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.syritro.boundobject.ChildObject;
import org.syritro.boundobject.DataCollectionBoundObject;
import org.syritro.boundobject.HierarchyBoundObject;
import org.syritro.dex.GraphHierarchy;
import org.syritro.dex.GraphHierarchyEvent;
import org.syritro.dex.GraphHierarchyObserver;
import org.syritro.dex.GraphObserver;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.dex.ObservableObjects;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataCollection;
import org.syritro.graph.data.DataDependencyCollection;

public class VisibleIndex implements Data, HierarchyBoundObject, GraphObserver, GraphHierarchyObserver, DataCollectionBoundObject, ChildObject{
	public static final String GRAPH_INDEX = "GRAPH_INDEX_KEY";

	/**
	 * Node flags by node-index position, created with a default value of true.
	 */
	protected IndexedBooleanArray visible = null;
	protected volatile IndexedBooleanArray edgeVisible;
	private volatile GraphHierarchy graphHierarchy;
	private volatile DataCollection collection;
	
	private volatile GraphIndex graphIndex;
	
	DataDependencyCollection dataDependencyCollection;

	/**
	 * Starts with empty arrays, which addParent replaces once the index sizes are known.
	 */
	public VisibleIndex( ){
		visible = new IndexedBooleanArray( 0 );
		visible.setDefaultValue( true );
		
		edgeVisible = new IndexedBooleanArray( 0 );
		edgeVisible.setDefaultValue( true );
	}
	
	/**
	 * Returns true at the first descendant whose node flag is set; a node with no descendants
	 * gives false.
	 */
	public boolean areChildrenVisible( long parentNode ){
		Set<Long> children = graphHierarchy.getAllDescendants( parentNode );

		for ( Long child : children ){
			int index = graphIndex.getNodeIndex().getIndex( child );
			if ( visible.get( index ) )
				return true;
		}
		return false;
	}
	
	public void update( Observable observable, Object arg ) {
		if ( arg instanceof GraphHierarchyEvent ){
			// hierarchy events are ignored
		}
		else if ( arg instanceof ObservableGraphEvent ){
			ObservableGraphEvent graphEvent = (ObservableGraphEvent)arg;
			if ( graphEvent.getType() == ObservableGraphEvent.Type.OID_ADDED ){
				Collection<Long> oids = (Collection<Long>)graphEvent.getObjects()[0];
				assert( oids != null );
			}
			else if ( graphEvent.getType() == ObservableGraphEvent.Type.OID_DROPPED ){
				List<Integer> toRemove = new LinkedList<Integer>();
					for ( Long oid : (Collection<Long>)graphEvent.getObjects()[0] ){
						int index = graphIndex.nodeIndex.getIndex( oid );
						if ( index != -1 ) 
							toRemove.add( index );
					}

		
					assert( visible.size() == graphIndex.nodeIndex.size() ) :  visible.size() + " " + graphIndex.nodeIndex.size();
			
				assert( graphEvent.getObjects()[0] != null );
			}
		}
	}
	
	/**
	 * The node's flag is set first because the edge pass below reads it: hiding a node hides every
	 * incident edge, while showing it makes an edge visible only if the edge's other end is
	 * visible too.
	 */
	public void setVisibility( long oid, boolean value ){
		
		int index = graphIndex.getNodeIndex().getIndex( oid );
		visible.set( index, value );
		
		Set<Long> edges = graphIndex.getObservableGraph().findEdges( oid, EdgesDirection.Any );
		
		for ( long edge : edges ){
			int edgeIndex = graphIndex.edgeIndex.getIndex( edge );
			try {
				setEdgeVisible( edgeIndex );
			} catch (OIDIndex.OIDIndexException e) {
				// A failed lookup for one edge is printed, and the loop goes on with the remaining
				// edges.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies one flag to every descendant of the subset through setVisibility, so the
	 * descendants' incident edges are recomputed too.
	 */
	public void setChildVisibility( long subsetOid, boolean value, boolean all ){
		Set<Long> children;
		children = graphHierarchy.getAllDescendants( subsetOid );

		if ( all ){
			// When all is set, the descendant set is passed to removeSharedDescendants, and the
			// loop then iterates that same set object.
			graphHierarchy.removeSharedDescendants( children );
		}
		for ( Long child : children ){
			
			setVisibility( child, value );
		}
	}
	/**
	 * Gets whether an oid is visible
	 */
	public boolean isVisible( long oid ){
		
		// The invalid id has a position in neither index, so it is reported hidden without a
		// lookup.
		if ( oid == ObservableObjects.InvalidOID ){
			return false;
		}
		assert( graphIndex != null );
		
		int index = graphIndex.getNodeIndex().getIndex( oid );
		
		// Node positions are tried first, so an id found there is never looked up as an edge.
		if ( index != -1 )
			return this.isNodeVisible( index );
		
		assert( this.graphIndex.getEdgeIndex().size() == this.graphIndex.getObservableGraph().countEdges() );
		index = graphIndex.getEdgeIndex().getIndex( oid );
		
		assert( index != -1 ) : "Index out of bounds for oid: " + oid;
		assert( index < this.graphIndex.getEdgeIndex().size() );
		
		return this.isEdgeVisible( index );
	}
	
	public boolean isNodeVisible( int nodeIndex ){
		return visible.get( nodeIndex );
	}
	
	/**
	 * The head and tail indices map an edge position to its end node ids; e.g. with the head
	 * visible and the tail hidden, the edge flag becomes false.
	 */
	private void setEdgeVisible( int edgeIndex ) throws OIDIndex.OIDIndexException{
		long node1 =  graphIndex.getHeadIndex().get( edgeIndex ); 
		long node2 = graphIndex.getTailIndex().get( edgeIndex );
		
		assert( node1 != Objects.InvalidOID ) : "node1 is invalid edgeIndex: " + edgeIndex;
		assert( node2 != Objects.InvalidOID ) : "node2 is invalid edgeIndex: " + edgeIndex;
		
		int node1Index = graphIndex.getNodeIndex().getIndex( node1 );
		int node2Index = graphIndex.getNodeIndex().getIndex( node2 );
		
		assert( node1Index != -1 && node1Index < graphIndex.nodeIndex.size() ) : "node1Index is invalid, oid=" + node1  + " nodeIndex.size()=" + graphIndex.nodeIndex.size();
		assert( node2Index != -1 && node2Index < graphIndex.nodeIndex.size() ) : "node2Index is invalid, oid=" + node2  + " nodeIndex.size()=" + graphIndex.nodeIndex.size();
		
		edgeVisible.set( edgeIndex, isNodeVisible( node1Index ) && isNodeVisible( node2Index ) );
	}
	
	public boolean isEdgeVisible( int edgeIndex ){	
		
		return edgeVisible.get( edgeIndex );
	}
	
	public void addParent(String parent) {
		
		assert( this.collection != null );
		
		Data graphData = collection.getData( parent );
		
		// Only a GraphIndex parent is wired in; any other data under that name leaves this index
		// unchanged.
		if ( graphData instanceof GraphIndex ){
			this.graphIndex = (GraphIndex)graphData;
			
			// An array is rebuilt only when its size differs from its index's size, and a rebuild
			// resets every flag to true, so earlier choices are lost; an array of matching size
			// keeps its flags.
			if ( visible.size() != graphIndex.nodeIndex.size() ){
				assert( graphIndex.nodeIndex != null );
				this.visible = new IndexedBooleanArray( graphIndex.nodeIndex.size() );
				visible.setDefaultValue( true );
				for ( int i = 0; i < visible.size(); i++ )
					visible.set( i, true );
			}
			
			if ( edgeVisible.size() != graphIndex.edgeIndex.size() ){
				assert(graphIndex.edgeIndex != null );
				this.edgeVisible = new IndexedBooleanArray( graphIndex.edgeIndex.size() );
				edgeVisible.setDefaultValue( true );
				for ( int i = 0; i < edgeVisible.size(); i++ )
					edgeVisible.set( i, true );
			}

			// Both arrays are registered on every GraphIndex call, whether or not they were
			// rebuilt.
			this.graphIndex.getNodeIndex().addIndexedArray( visible );
			this.graphIndex.getEdgeIndex().addIndexedArray( this.edgeVisible );
		}
	}

	public void deleteParent(String parent, Data data) {
	}
	
	public void setDataCollection(DataCollection collection) {
		this.collection = collection;
	}

	public void setGraphHierarchy(GraphHierarchy graphHierarchy) {
		this.graphHierarchy = graphHierarchy;		
	}

	public DataCollection getDataCollection() {
		return this.collection;
	}

	public GraphHierarchy getGraphHierarchy() {
		return this.graphHierarchy;
	}

	public void setDependencyCollection(DataDependencyCollection dependencyCollection) {
		this.dataDependencyCollection = dependencyCollection;
	}

	public DataDependencyCollection getDependencyCollection() {
		return this.dataDependencyCollection;
	}
}
