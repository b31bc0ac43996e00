/*
 * Stands in for the host program's API: data bound to the collection that holds it.
 */
package org.syritro.boundobject;

import org.syritro.graph.data.DataCollection;

public interface DataCollectionBoundObject {
	public void setDataCollection(DataCollection collection);
}
