/*
 * Keeps a selection of graph objects drawn from a SortableOidList and records the list position of
 * each selected id. Every add override first stores the id's current position, then passes the ids
 * on to the inherited selection. The direct removal overrides change nothing and return false, so
 * ids leave only through removeByIndex, clear or a dropped-object event. When the graph reports
 * dropped ids, they are removed from the positions and from the inherited node and edge sets, and
 * observers receive a REMOVE_OBJECTS event.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import org.syritro.dex.ObjectsEvent;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.dex.ObservableObjects;

public class SortableOidListObjects extends ObservableObjects {

	SortableOidList oidList;
	
	/**
	 * Positions in oidList of the selected ids; an id absent from the list records no position but
	 * is still passed to the superclass.
	 */
	Set<Integer> indexes;
	
	public SortableOidListObjects( SortableOidList oidList ){
		super( oidList.getGraph().getObservableGraph().getObservableObjects() );
		this.oidList = oidList;
		indexes = new HashSet<Integer>();
	}
	
	public Iterable<Integer> getIndexIterable(){
		return indexes;
	}
	
	/**
	 * Reads the id at a list position, whether or not that position is selected.
	 */
	public long getOID( int index ){
		return oidList.get( index );
	}
	
	private void addIndexForOID( long oid ){
		// indexOf gives -1 for an id not in the list, which has no position to record.
		int index = oidList.indexOf( oid );
		if( index != -1 )
			indexes.add( index );
	}
	
	@Override
	public boolean add( Collection<Long> objects ){
		for( long oid : objects)
			addIndexForOID( oid );
		return super.add( objects );
	}
	
	@Override
	public boolean add( long oid ) {
		addIndexForOID( oid );
		return super.add( oid );
	}

	@Override
	public boolean addEdge( long edge ) {
		addIndexForOID( edge );
		return super.addEdge( edge );
	}

	@Override
	public boolean addEdges( Collection<Long> edges ) {
		for( long edge : edges )
			addIndexForOID( edge );
		return super.addEdges(edges);
	}

	@Override
	public boolean addNode( long node ) {
		addIndexForOID( node );
		return super.addNode( node );
	}

	@Override
	public boolean addNodes( Collection<Long> nodes ) {
		for( long node : nodes )
			addIndexForOID( node );
		return super.addNodes( nodes );
	}

	
	@Override
	public boolean remove( long object ) {
		return false;
	}
	
	/**
	 * Selects by position; the id found there goes through add, which records that position again.
	 */
	public boolean addByIndex( int index ){
		long oid = oidList.get( index );
		return add( oid );
	}
	
	public long removeByIndex( int index ){
		// The backing list ignores removal, so the id at that position leaves this selection only.
		long oid = oidList.get( index );
		indexes.remove( index );
		super.remove( oid );
		return oid;
	}
	
	public boolean containsIndex( int index ){
		return indexes.contains( index );
	}
	
	@Override
	public boolean remove( Set<Long> objects ) {
		return false;
	}

	public boolean removeEdge( long edge ) {
		return false;
	}

	public boolean removeEdges( Set<Long> edges ) {
		return false;
	}

	public boolean removeNode( long node ) {
		return false;
	}

	public boolean removeNodes( Set<Long> nodes ) {
		return false;
	}

	@Override
	public void clear() {
		indexes.clear();
		super.clear();
	}

	@Override
	public void update( Observable observable, Object arg ) {
	  // This overrides the inherited handler without calling it, so graph events other than
	  // dropped ids leave the selection untouched.
	  if (arg instanceof ObservableGraphEvent ){
	    ObservableGraphEvent event = (ObservableGraphEvent)arg;
	    assert( observable == graph );
	    if ( event.getType() == ObservableGraphEvent.Type.START_SAVE 
          || event.getType() == ObservableGraphEvent.Type.END_SAVE 
          ){
	      // do nothing
	    }
	    else if ( event.getType() == ObservableGraphEvent.Type.OID_DROPPED ){ 
        // unlink from other objects
        if (! graph.isClosed() ){
            // Nothing is removed while the graph is closed.
            setChanged();
            // The first event object is cast to a Set of ids, so any other type there throws
            // ClassCastException.
            Set<Long> set = (Set<Long>) event.getObjects()[0];
            for ( Long oid : set ){
              // the list still holds the dropped ids here, as it is told after this selection
              if (contains(oid))
                indexes.remove( oidList.indexOf( oid ) );
              // An id is taken from nodes first, and from edges only when it is not a node.
              if (nodes.contains(oid))
                nodes.remove( oid );
              else if (edges.contains(oid))
                edges.remove( oid );
            }
            // Observers receive the whole dropped set, including ids this selection never held.
            notifyObservers( new ObjectsEvent( ObjectsEvent.Type.REMOVE_OBJECTS, set ) );
        }
      }
	  }
	}
}
