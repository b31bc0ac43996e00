/*
 * Presents object ids taken from a graph as a read-only List that sorts itself and notifies its
 * own observers when it changes. Subclasses fill the list through generateList, or the constructor
 * takes a given list and checks it with verifyList. Sorting uses the natural order of the ids, or
 * a sorter service reached through the current ObjectSort. The instance observes the graph's
 * observable graph: any graph event other than close and save events clears the sorted flag and
 * triggers a full regenerate and sort, unless a sort mediator refuses. Every mutator declared here
 * is a no-op, so contents change only through generation, sorting and reversal.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

import org.syritro.dex.ObservableGraphEvent;
import org.syritro.workspace.WorkspaceGraph;
import org.osgi.framework.BundleException;

public abstract class SortableOidList extends Observable implements OIDList, Observer{

  public void setSortMediator(SortableOidListSortMediator sortMediator) {
    this.sortMediator = sortMediator;
  }

  /**
   * Optional gate checked before sorting in setObjectSort and in graph updates; null means sorting
   * always proceeds.
   */
  private SortableOidListSortMediator sortMediator = null; 

  protected final WorkspaceGraph graph;
  public WorkspaceGraph getGraph(){ return graph; }
  
  /**
   * Every read method uses this storage, and internalSort may replace the reference with the
   * sorter's result, so a reference taken earlier can stop reflecting the list.
   */
  protected List<Long> list;

  protected ObjectSort objectSort;
  public ObjectSort getObjectSort(){ return objectSort; }
	protected boolean containsNodes;
	    public boolean containsNodes(){ return containsNodes; }
	
	protected boolean containsEdges;
	public boolean containsEdges(){ return containsEdges; }

	public SortableOidList( WorkspaceGraph graph, ObjectSort objectSort, boolean containsNodes, boolean containsEdges ){
      this( graph, objectSort, containsNodes, containsEdges, null );
  }
  public SortableOidList( 			
              WorkspaceGraph graph, ObjectSort objectSort,
              boolean containsNodes, boolean containsEdges, List<Long> initialObjects ){

      this.graph = graph;
      // The removal in finalize undoes this registration.
      graph.getObservableGraph().addObserver(this);
      this.containsNodes = containsNodes;
      this.containsEdges = containsEdges;
      this.objectSort = objectSort;

      // A supplied list is used as given, not copied, and is only checked, not sorted, so isSorted
      // stays false.
      if (initialObjects != null){
          list = initialObjects;
          verifyList();
      }
      else{
          generateList();
          sort();
      }
  }
    /**
     * Each mutator in this class ignores its arguments and reports no change.
     */
    @Override
    public boolean add(Long oid) {
        // nothing to do
        return false;
    }

    @Override
    public void add(int index, Long oid) {
        // nothing to do
    }

    @Override
    public boolean addAll(Collection<? extends Long> oids) {
      // nothing to do
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Long> oids) {
      // nothing to do
        return false;
    }

    @Override
    public void clear() {
          // nothing to do
    }

    @Override
    public boolean contains(Object object) {
        // Only Long arguments are searched: an Integer 5 gives false even when 5L is in the list,
        // because Integer.equals never matches a Long.
        if (object instanceof Long)
            return list.contains(object);
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        // Stops at the first missing element, and an empty collection gives true.
        for(Object object : objects)
            if (!contains(object))
                return false;
        return true;
    }
    @Override
    public Long get(int index) {
        return list.get(index);
    }
    @Override
    public int indexOf(Object object) {
        // A non-Long argument trips this only with assertions enabled; otherwise the search finds
        // nothing and returns -1.
        assert( object instanceof Long );
        return list.indexOf(object);
    }
    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public Iterator<Long> iterator() {
        // Iterators and sublists come straight from the backing list, so the no-op mutators do not
        // cover them.
        return list.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return list.lastIndexOf(object);
    }
    @Override
    public ListIterator<Long> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<Long> listIterator(int index) {
        return list.listIterator(index);
    }
    @Override
    public boolean remove(Object object) {
        // nothing to do
        return false;
    }
    @Override
    public Long remove(int index) {
        // nothing to do
        return null;
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        // nothing to do
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        // nothing to do
        return false;
    }
    @Override
    public Long set(int index, Long oid) {
        // nothing to do
        return null;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public List<Long> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return list.toArray(array);
    }

  /**
   * This is the function which must be overridden
   * it alone should do the generation
   */
  abstract public void generateList();
  /**
   * Checks a list given to the constructor, which ignores the result.
   */
  abstract public boolean verifyList();
  
  /**
   * Reverses in place and notifies at once, without consulting the mediator or changing isSorted.
   */
  public void reverse(){
      Collections.reverse( list );
      setChanged();
      notifyObservers();
  }
  
  /**
   * Calling setChanged before the sort makes the notification below fire, and isUpdating is true
   * only inside this bracket; if the sorter throws a BundleException, the list keeps its order but
   * is still marked sorted.
   */
  public void sort(){
      isUpdating = true;
      setChanged();
      internalSort();
      isSorted = true;
      notifyObservers();
      isUpdating = false;
  }

  protected void internalSort(){
      // With no ObjectSort the ids are put in ascending numeric order, e.g. [7, 2, 5] becomes [2,
      // 5, 7].
      if ( objectSort == null )
          Collections.sort(list);
      else{
          String arguments[] = objectSort.arguments;

          try {
              // The sorter receives the graph, the current list and the sort's arguments, and the
              // list it returns replaces the backing list.
              list = objectSort.bundledObjectSorter.getServiceFromBundle().sortObjects(graph, list, arguments);
          } catch (BundleException e) {
              // The stack trace is printed and the list keeps its previous order.
              e.printStackTrace();
          }
      }	  
  }

  /**
   * Observers are notified even when the mediator refuses to sort, and isSorted is left unchanged
   * in both cases.
   */
  public void setObjectSort( ObjectSort objectSort ){
	      setChanged();
	      this.objectSort = objectSort;
        if ( sortMediator == null || sortMediator.canSort( this ) ){
            internalSort();
        }
	      notifyObservers();
  }
  
  /**
   * True only while sort or generateAndSort is running, including during their notifications.
   */
  boolean isUpdating = false;
  
  @Override
  public void setChanged() {
      super.setChanged();
  }
  
  private boolean isSorted = false;
  
  public boolean isSorted(){
    return isSorted;
  }
  
  /**
   * Brackets the work like sort does, but rebuilds the list through generateList before sorting
   * it.
   */
  public void generateAndSort(){
      isUpdating = true;
      setChanged();
      generateList();
      internalSort();
      isSorted = true;
      notifyObservers();
      isUpdating = false;
  }
  
  @Override
  public void update(Observable observable, Object arg) {
      // Arguments of other types are ignored.
      if ( arg instanceof ObservableGraphEvent ){
          ObservableGraphEvent event = (ObservableGraphEvent)arg;
          // Regenerate list. (if it needs it)
              if (! (   event.getType() == ObservableGraphEvent.Type.CLOSE 
                        || event.getType() == ObservableGraphEvent.Type.START_SAVE 
                        || event.getType() == ObservableGraphEvent.Type.END_SAVE ) ){
                  // For example, an OID_ADDED event clears isSorted, and with no mediator the list
                  // is regenerated and sorted at once; if the mediator refuses, the old contents
                  // stay and remain marked unsorted.
                  isSorted = false;
                  if ( sortMediator == null || sortMediator.canSort( this ) )
                      generateAndSort();
              }
      }
  }

  @Override
  public void finalize(){
	  // Stops observing the graph when the list is garbage collected.
	  graph.getObservableGraph().deleteObserver( this );
  }
  
}
