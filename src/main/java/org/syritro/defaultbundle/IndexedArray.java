/*
 * Resizable indexed storage for one element type: add and delete grow or shrink it, with a
 * low-memory option, and valueOf and toString convert elements for text.
 */
package org.syritro.defaultbundle;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public interface IndexedArray<K> {

	public void delete(Set<Integer> toRemove, boolean minimizeMemoryUsage);
	
	public void setDefaultValue(K defaultValue);
	
	public void set(int index, K value);
	
	public void setSize(int size);
	
	public K get(int index);
	
	public void add(int size, boolean minimizeMemoryUsage); 

	public K valueOf(String input);

	public String toString(K input);
	
	public int size();
}
