/*
 * List held in an ArrayList and mirrored into an OSGi Preferences node. Reads go straight to the
 * internal list. Each mutating method changes the list and then calls flush, which writes the
 * whole list through a ListPreferencesAdapter wrapping the element adapter. The first constructor
 * loads the stored contents; the second overwrites them with a given list.
 */
package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PreferencesList<K> implements List<K>{
	protected List<K> internalList=new ArrayList<K>();
	Preferences preferences;
	ListPreferencesAdapter<K> preferencesAdapter;
	/**
	 * Uses the list the adapter reads as the internal list, so nothing is written at construction.
	 */
	public PreferencesList(Preferences preferences,PreferencesAdapter<K> preferencesAdapter) {
		this.preferences=preferences;
		this.preferencesAdapter=new ListPreferencesAdapter<K>(preferencesAdapter);
		this.internalList=this.preferencesAdapter.fromPreferences(preferences);
	}
	/**
	 * Copies the given list, then writes it at once so the stored preferences match it.
	 */
	public PreferencesList(Preferences preferences,List<K> internalList,PreferencesAdapter<K> preferencesAdapter) {
		this.preferences=preferences;
		this.preferencesAdapter=new ListPreferencesAdapter<K>(preferencesAdapter);
		this.internalList.addAll(internalList);
		flush();
	}
	/**
	 * Writes the entire list on every change, so the cost grows with list size. A
	 * BackingStoreException is printed and not rethrown, and the in-memory change stays.
	 */
	protected void flush() {
		preferencesAdapter.toPreferences(internalList, this.preferences);
		try {
			this.preferences.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean add(K element) {
		// Every mutator flushes even when the list did not change, such as removeAll with no
		// matches.
		boolean out=this.internalList.add(element);
		flush();
		return out;
	}
	@Override
	public void add(int index, K element) {
		this.internalList.add(index, element);
		flush();
	}
	@Override
	public boolean addAll(Collection<? extends K> collection) {
		boolean output=this.internalList.addAll(collection);
		flush();
		return output;
	}
	@Override
	public boolean addAll(int index,
			Collection<? extends K> collection) {
		boolean output=this.internalList.addAll(index, collection);
		flush();
		return output;
	}
	@Override
	public void clear() {
		this.internalList.clear();
		flush();
	}
	@Override
	public boolean contains(Object object) {
		return this.internalList.contains(object);
	}
	@Override
	public boolean containsAll(Collection<?> collection) {
		return this.internalList.containsAll(collection);
	}
	@Override
	public K get(int index) {
		return this.internalList.get(index);
	}
	@Override
	public int indexOf(Object object) {
		return this.internalList.indexOf(object);
	}
	@Override
	public boolean isEmpty() {
		return this.internalList.isEmpty();
	}
	/**
	 * Iterators, list iterators and sublists are views of the internal list; changes made through
	 * them are not written until a later mutating call flushes.
	 */
	@Override
	public Iterator<K> iterator() {
		return this.internalList.iterator();
	}
	@Override
	public int lastIndexOf(Object object) {
		return this.internalList.lastIndexOf(object);
	}
	@Override
	public ListIterator<K> listIterator() {
		return this.internalList.listIterator();
	}
	@Override
	public ListIterator<K> listIterator(int index) {
		return this.internalList.listIterator(index);
	}
	@Override
	public boolean remove(Object object) {
		boolean output= this.internalList.remove(object);
		flush();
		return output;
	}
	@Override
	public K remove(int index) {
		K output= this.internalList.remove(index);
		flush();
		return output;
	}
	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean output= this.internalList.removeAll(collection);
		flush();
		return output;
	}
	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean output= this.internalList.retainAll(collection);
		flush();
		return output;
	}
	@Override
	public K set(int index, K element) {
		K output= this.internalList.set(index, element);
		flush();
		return output;
	}
	@Override
	public int size() {
		return this.internalList.size();
	}
	@Override
	public List<K> subList(int fromIndex, int toIndex) {
		return this.internalList.subList(fromIndex, toIndex);
	}
	@Override
	public Object[] toArray() {
		return this.internalList.toArray();
	}
	@Override
	public <T> T[] toArray(T[] array) {
		return this.internalList.toArray(array);
	}
}
