/*
 * JAXB object factory for the indexed array types; each method returns a new empty instance, which
 * for IndexedBooleanArray means a zero-length array with a false default.
 */
package org.syritro.defaultbundle;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlType;

@XmlRegistry
@XmlType(namespace="org.syritro.defaultbundle", name="indexedArrayObjectFactory")
public class IndexedArrayObjectFactory {

	public IndexedBooleanArray createIndexedBooleanArray() {
		return new IndexedBooleanArray();
	}
	
	public IndexedByteArray createIndexedByteArray() {
		return new IndexedByteArray();
	}
	
	public IndexedFloatArray createIndexedFloatArray() {
		return new IndexedFloatArray();
	}
	
	public IndexedIntegerArray createIndexedIntegerArray() {
		return new IndexedIntegerArray();
	}
	
	public IndexedLongArray createIndexedLongArray() {
		return new IndexedLongArray();
	}
}
