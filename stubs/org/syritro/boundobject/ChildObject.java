/*
 * Stands in for the host program's API: data that depends on other data.
 */
package org.syritro.boundobject;

public interface ChildObject {
	public void addParent(String parent);
}
