/*
 * Limits a selection of graph objects to ids that the graph hierarchy reports as subsets; other
 * ids are dropped and edges are refused. Each add method reports a rejected id in its own way, and
 * the remaining overrides only delegate to the inherited selection.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.syritro.dex.ObservableObjects;
import org.syritro.workspace.WorkspaceGraph;

public class SubsetObjects extends ObservableObjects {

  public SubsetObjects( WorkspaceGraph graph ){
    super( graph.getObservableGraph().getObservableObjects() );
    this.graph = graph;
  }
  
  WorkspaceGraph graph;
  
  @Override
  public boolean add( Collection<Long> oids) {
    
    // Only subset ids are passed on; an input with none still calls the superclass, with an empty
    // list.
    List<Long> subsets = new LinkedList<Long>();
    for( Long oid : oids){
      if ( graph.getGraphHierarchy().isGraphSubset( oid ))
        subsets.add( oid );
    }
    return super.add( subsets );
  }
  
  @Override
  public boolean addNode( long oid ) {
    // A rejected id still returns true, while add(long) below returns false for the same case.
    if ( graph.getGraphHierarchy().isGraphSubset( oid ))
      return super.addNode( oid );
    else 
      return true;
  }
  
  @Override
  public boolean addEdge( long oid ) {
    // Edges are never stored, yet the call reports true.
    return true;
  }
    
  @Override
  public boolean add( long oid ){
    if ( graph.getGraphHierarchy().isGraphSubset( oid ) ){
      return super.addNode( oid );
    }
    else 
      return false;
  }
  
  public void clearNodes(){
    super.clear();
  }
  
  @Override
  public void clearEdges(){
    super.clearEdges();
  }
  
  @Override
  public boolean remove( long oid ){
    return super.remove( oid );
  }
  
  @Override
  public boolean remove( Set<Long> oids ){
    return super.remove( oids );
  }
  
  @Override
  public void update( Observable observable, Object arg ) {
    super.update( observable, arg );
  }
  
}
