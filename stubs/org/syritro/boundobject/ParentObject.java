/*
 * Stands in for the host program's API: data that other data depends on.
 */
package org.syritro.boundobject;

import org.syritro.graph.data.Data;

public interface ParentObject {
	public void addChild(String child);

	public void deleteChild(String child, Data data);
}
