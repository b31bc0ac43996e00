package org.syritro.defaultbundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * List backed by preferences; every change rewrites and flushes the whole list to the store.
 */
public class PreferencesList<K> implements List<K>{
	protected List<K> internalList=new ArrayList<K>();
	Preferences preferences;
	ListPreferencesAdapter<K> preferencesAdapter;
	public PreferencesList(Preferences preferences,PreferencesAdapter<K> preferencesAdapter) {
		this.preferences=preferences;
		this.preferencesAdapter=new ListPreferencesAdapter<K>(preferencesAdapter);
		// The initial contents are read from the stored preferences.
		this.internalList=this.preferencesAdapter.fromPreferences(preferences);
	}
	public PreferencesList(Preferences preferences,List<K> internalList,PreferencesAdapter<K> preferencesAdapter) {
		this.preferences=preferences;
		this.preferencesAdapter=new ListPreferencesAdapter<K>(preferencesAdapter);
		// The given items replace what was stored, because the flush below overwrites it.
		this.internalList.addAll(internalList);
		flush();
	}
	/**
	 * A backing store failure is printed and not thrown, so the in-memory list may differ from
	 * what was stored.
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
	public boolean add(K paramE) {
		boolean out=this.internalList.add(paramE);
		flush();
		return out;
	}
	@Override
	public void add(int paramInt, K paramE) {
		this.internalList.add(paramInt, paramE);
		flush();
	}
	@Override
	public boolean addAll(Collection<? extends K> paramCollection) {
		boolean output=this.internalList.addAll(paramCollection);
		flush();
		return output;
	}
	@Override
	public boolean addAll(int paramInt,
			Collection<? extends K> paramCollection) {
		boolean output=this.internalList.addAll(paramInt, paramCollection);
		flush();
		return output;
	}
	@Override
	public void clear() {
		this.internalList.clear();
		flush();
	}
	@Override
	public boolean contains(Object paramObject) {
		return this.internalList.contains(paramObject);
	}
	@Override
	public boolean containsAll(Collection<?> paramCollection) {
		return this.internalList.containsAll(paramCollection);
	}
	@Override
	public K get(int paramInt) {
		return this.internalList.get(paramInt);
	}
	@Override
	public int indexOf(Object paramObject) {
		return this.internalList.indexOf(paramObject);
	}
	@Override
	public boolean isEmpty() {
		return this.internalList.isEmpty();
	}
	@Override
	public Iterator<K> iterator() {
		return this.internalList.iterator();
	}
	@Override
	public int lastIndexOf(Object paramObject) {
		return this.internalList.lastIndexOf(paramObject);
	}
	@Override
	public ListIterator<K> listIterator() {
		return this.internalList.listIterator();
	}
	@Override
	public ListIterator<K> listIterator(int paramInt) {
		return this.internalList.listIterator(paramInt);
	}
	@Override
	public boolean remove(Object paramObject) {
		boolean output= this.internalList.remove(paramObject);
		flush();
		return output;
	}
	@Override
	public K remove(int paramInt) {
		K output= this.internalList.remove(paramInt);
		flush();
		return output;
	}
	@Override
	public boolean removeAll(Collection<?> paramCollection) {
		boolean output= this.internalList.removeAll(paramCollection);
		flush();
		return output;
	}
	@Override
	public boolean retainAll(Collection<?> paramCollection) {
		boolean output= this.internalList.retainAll(paramCollection);
		flush();
		return output;
	}
	@Override
	public K set(int paramInt, K paramE) {
		K output= this.internalList.set(paramInt, paramE);
		flush();
		return output;
	}
	@Override
	public int size() {
		return this.internalList.size();
	}
	/**
	 * Changes through the sublist or iterators are not flushed until another mutating call on this
	 * list.
	 */
	@Override
	public List<K> subList(int paramInt1, int paramInt2) {
		return this.internalList.subList(paramInt1, paramInt2);
	}
	@Override
	public Object[] toArray() {
		return this.internalList.toArray();
	}
	@Override
	public <T> T[] toArray(T[] paramArrayOfT) {
		return this.internalList.toArray(paramArrayOfT);
	}
}
