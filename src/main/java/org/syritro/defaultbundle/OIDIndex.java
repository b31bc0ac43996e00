/*
 * Maintains a two-way mapping between graph object ids and dense positions 0..size-1: a map from
 * wrapped id to position, and an IndexedLongArray from position to id. Subclasses choose which ids
 * belong (getObjects, getAddOIDS) and which event types are reported. setObservableGraph builds
 * the index the first time it is called; after that, graph OID_ADDED and OID_DROPPED events arrive
 * through update and call add or delete. Each add or delete resizes the subclass's internal arrays
 * and every registered IndexedArray to match, then notifies Observers with an OIDIndexEvent.
 */
package org.syritro.defaultbundle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

import org.syritro.boundobject.ObservableGraphBoundObject;
import org.syritro.dex.GraphObserver;
import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.graph.data.GraphData;

public abstract class OIDIndex extends Observable implements GraphObserver, GraphData, ObservableGraphBoundObject, Iterable<Long> {
	/**
	 * Forwarded to every resize of the id array and the indexed arrays in add and delete; what it
	 * changes lies in those arrays.
	 */
	private boolean minimizeMemoryUsage=false;
	
	public boolean isMinimizeMemoryUsage() {
		return minimizeMemoryUsage;
	}

	public void setMinimizeMemoryUsage(boolean minimizeMemoryUsage) {
		this.minimizeMemoryUsage = minimizeMemoryUsage;
	}
	
	
	/**
	 * Map key wrapping a long id; hashCode is the id itself when it fits in an int (42 gives 42),
	 * else Long.hashCode, and equals compares only the value of another FastLongHash.
	 */
	private class FastLongHash{
		private final long value;
		public FastLongHash(long input){
			value=input;
		}
		public long getValue(){
			return value;
		}
		public boolean equals(Object input){
			if(value==((FastLongHash)input).value)
				return true;
			return false;
		}
		public int hashCode(){
			if(value<Integer.MIN_VALUE || value>Integer.MAX_VALUE)
				return Long.hashCode(value);
			else
				return (int)value;
		}
	}

	/**
	 * Id to position; null until setObservableGraph builds it, and kept at the same size as array
	 * after every add and delete.
	 */
	protected Map<FastLongHash,Integer> hash;
	protected IndexedLongArray array=null;
	
	volatile ObservableGraph graph;

	/**
	 * Add an IndexedArray array that adheres to this index. The
	 * given array should have this index's size.
	 */
	public void addIndexedArray(IndexedArray<?> array) {
		// Both checks are assertions, so they take effect only when assertions are enabled.
		if(array==null){
			assert(false);
		}
		if(array.size()!=size()){
			assert(false):"Passed array: "+array.size()+" internal array: "+size();
		}
		// From here on, the array is grown and shrunk in step with every add and delete.
		this.indexedArrays.add(array);
	}

	public void removeIndexedArray(IndexedArray<?> array) {
		indexedArrays.remove(array);
	}
	/**
	 * A HashSet, so an array registered twice is held once and the arrays are resized in no fixed
	 * order.
	 */
	private Set<IndexedArray<?>> indexedArrays=new HashSet<IndexedArray<?>>();
	
	public class OIDIndexException extends Exception {
		public static final String GRAPH_NOT_SET = "Graph not set.";

		public OIDIndexException(String message) {
			super(message);
		}
		public OIDIndexException(String message,Object objectClass) {
			super(message+" ("+objectClass.toString()+")");
		}

	}

	/**
	 * hash stays null as the marker that setObservableGraph must still build the index.
	 */
	public OIDIndex() {
		hash = null;
		array=new IndexedLongArray();
	}

	public OIDIndex(ObservableGraph input) {
		this();
		setObservableGraph(input);
	}
	
	abstract protected Set<Long> getObjects();

	/**
	 * Requires graph set and hash non-null; positions follow the iteration order of getObjects, so
	 * ids 7 then 3 map 7 to 0 and 3 to 1.
	 */
	public void initialize() {
		assert (graph != null);
		Set<Long> objects = getObjects();
		assert (objects != null);
		assert (objects.size() < Integer.MAX_VALUE);
		array= new IndexedLongArray(objects.size());
		int index = 0;
		for (long oid : objects) {
			hash.put(new FastLongHash(oid), index);
			array.set(index, oid);
			index++;
		}
	}
	
	/**
	 * Returns a fresh HashMap copy keyed by plain Long, so changing it does not touch the index.
	 */
	public Set<Map.Entry<Long, Integer>> getEntrySet() {
		Map<Long, Integer> output = new HashMap<Long, Integer>();
		for (Map.Entry<FastLongHash, Integer> entries : hash.entrySet()) {
			output.put(entries.getKey().value, entries.getValue());
		}
		return output.entrySet();
	}

	/**
	 * Rebuilds id to position from the array; initializeArray below does the reverse and needs
	 * positions 0..size-1 without gaps.
	 */
	protected void initializeHashSet(){
		hash = new LinkedHashMap<FastLongHash, Integer>();
		for(int i=0;i<array.size();i++){
			hash.put(new FastLongHash(array.get(i)),i);
		}
	}
	
	protected void initializeArray(){
		array= new IndexedLongArray(hash.size());
		for(Map.Entry<FastLongHash, Integer> entry:hash.entrySet()){
			array.set(entry.getValue(), entry.getKey().value);
		}
	}

	/**
	 * Subclass hooks: resize the subclass's own position-aligned arrays, name the event types, and
	 * filter incoming ids down to those this index should hold.
	 */
	abstract protected void deleteInternalIndexedArrays(Set<Integer> toDeleteArraySet,boolean minimizeMemoryUsage);
	abstract protected OIDIndexEvent.Type getDropEvent();
	abstract protected OIDIndexEvent.Type getAddEvent();
	abstract protected Set<Long> getAddOIDS(Collection<Long> addedOIDS);
	/**
	 * Ids not in the index are skipped. Survivors are compacted and keep their relative order, so
	 * deleting 20 from [10,20,30] leaves 10 at 0 and 30 at 1. Observers are notified even when
	 * nothing matched, with equal old and new sizes.
	 */
	synchronized public void delete(Set<Long> nodes) {
		Set<Integer> toDeleteArraySet=new TreeSet<Integer>();
		Set<Long> deletedOids=new TreeSet<Long>();
		for(Long node:nodes){
			Integer position=hash.get(new FastLongHash(node));
			if(position!=null){
				toDeleteArraySet.add(position);
				deletedOids.add(node);
			}
		}
		this.setChanged();
		int oldSize=array.array.length;
		long[] newArray=new long[array.array.length-toDeleteArraySet.size()];
		int index=0;

		for(int i=0;i<array.array.length;i++){
			if(!toDeleteArraySet.contains(i)){
				newArray[index]=array.array[i];
				// Overwrites the survivor's old position with its compacted one.
				hash.put(new FastLongHash(newArray[index]), index);
				index++;
			}else{
				hash.remove(new FastLongHash(array.array[i]));
			}
		}

		assert(index==newArray.length);
		array.array=newArray;
		assert(array.array.length==newArray.length);
		assert(hash.size()==array.size());

		// Positions are passed in ascending order (TreeSet), the same set for every array, so all
		// arrays stay aligned with the index.
		deleteInternalIndexedArrays(toDeleteArraySet,minimizeMemoryUsage);
		for (IndexedArray<?> currentArray : indexedArrays) {
			currentArray.delete(toDeleteArraySet,minimizeMemoryUsage);
			assert(array.size()==currentArray.size());//error check
		}
		notifyObservers(new OIDIndexEvent(getDropEvent(),oldSize,array.size(),deletedOids));
	}
	
	abstract protected void addInternalIndexedArrays(int newOidsSize, boolean minimizeMemoryUsage);
	
	/**
	 * Only ids that getAddOIDS returns are appended; an empty result returns with no notification.
	 * New ids go after existing ones, so at size 3 two new ids get positions 3 and 4 and no
	 * earlier position moves.
	 */
	synchronized protected void add(Collection<Long> nodes) {
		Set<Long> newOids=getAddOIDS(nodes);
		assert(newOids!=null);
		if(newOids.size()==0)
			return;
		assert(newOids.size()>0);
		this.setChanged();
		
		int index=array.size();
		int oldSize=index;
		// Grows the array first so the set calls below stay in range.
		array.add(newOids.size(), minimizeMemoryUsage);
		
		for (long oid : newOids) {
			array.set(index,oid);
			hash.put(new FastLongHash(oid), index);
			index++;

		}

		assert(hash.size()==array.size());
		
		addInternalIndexedArrays(newOids.size(),minimizeMemoryUsage);
		if(indexedArrays.size()>0){
			for (IndexedArray<?> currentArray : indexedArrays) {
				assert(currentArray!=null);
				assert(newOids!=null);
				currentArray.add(newOids.size(),minimizeMemoryUsage);
				assert(array.size()==currentArray.size());//Error check
			}
		}	
		
		notifyObservers(new  OIDIndexEvent(getAddEvent(),oldSize,array.size(),newOids));
	}
	
	
	/**
	 * Returns -1 for an id that is not indexed.
	 */
	synchronized public int getIndex(long nodeId) {
		Integer index=hash.get(new FastLongHash(nodeId));
		if(index==null)
			return -1;
		return index;
	}

	synchronized public long getOID(int index) {
		return array.get(index);
	}
	
	synchronized public int size() {
		return hash.size();
	}

	/**
	 * Handles only OID_ADDED and OID_DROPPED, taking the id set from the event's first object;
	 * other data is ignored.
	 */
	synchronized public void update(Observable observable, Object data) {
		assert (observable instanceof ObservableGraph);
		if (data instanceof ObservableGraphEvent) {
			ObservableGraphEvent event = ((ObservableGraphEvent) data);
			if (ObservableGraphEvent.Type.OID_ADDED == event.getType()) {
				assert (((Set<Long>) event.getObjects()[0]) != null);
				add((Set<Long>) event.getObjects()[0]);
			} else if (ObservableGraphEvent.Type.OID_DROPPED == event
					.getType()) {
				assert (((Set<Long>) event.getObjects()[0]) != null);
				delete((Set<Long>) event.getObjects()[0]);
			}
		}
	}

	/**
	 * Builds the index only while hash is null; a later call swaps the graph reference without
	 * rebuilding.
	 */
	public void setObservableGraph(ObservableGraph graph) {
		assert (graph != null);
		this.graph = graph;
		if (hash == null) {
			hash = new LinkedHashMap<FastLongHash, Integer>();
			this.initialize();
		}
		if (array == null) {
			this.initializeArray();
		}
	}

	public ObservableGraph getObservableGraph() {
		return graph;
	}

	/**
	 * Iterates a HashSet snapshot, so order is not by position and removing through the iterator
	 * leaves the index unchanged.
	 */
	@Override
	public Iterator<Long> iterator() {
		Set<Long> nodes=new HashSet<Long>();
		for(FastLongHash hashKey:hash.keySet()){
			nodes.add(hashKey.getValue());
		}
		return nodes.iterator();
	}

	/**
	 * Elements are the internal FastLongHash keys, not Long ids; use iterator or getOID for ids.
	 */
	public Object[] toArray() {
		return hash.keySet().toArray();
	}

	public <T> T[] toArray(T[] a) {
		return hash.keySet().toArray(a);
	}
}
