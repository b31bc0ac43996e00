/*
 * Stands in for the host program's API: names one graph attribute by its type's name and its own
 * name. The global type's name is empty.
 */
package org.syritro.mapdb;

import java.io.Serializable;

import org.syritro.dex.ObservableGraph;
import org.syritro.graph.data.DataCollection;

public class OIDMapKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String typeName = "";
	private String attributeName = "";

	public OIDMapKey() {
	}

	public OIDMapKey(String typeName, String attributeName) {
		this.typeName = typeName;
		this.attributeName = attributeName;
	}

	/**
	 * Reads back getStringArray; missing strings are empty.
	 */
	public static OIDMapKey getOIDMapKey(String[] strings) {
		return new OIDMapKey(strings.length > 0 ? strings[0] : "", strings.length > 1 ? strings[1] : "");
	}

	public String[] getStringArray() {
		return new String[] { typeName, attributeName };
	}

	public OIDMapEntry getMapEntry(ObservableGraph graph, DataCollection collection) {
		return new OIDMapEntry(this, graph);
	}

	@Override
	public String toString() {
		return typeName + "\t" + attributeName;
	}
}
