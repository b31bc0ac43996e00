/*
 * Stands in for the host program's API: one attribute's values by object id.
 */
package org.syritro.mapdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.syritro.dex.ObservableGraph;
import org.syritro.workspace.WorkspaceGraph;

import com.sparsity.sparksee.gdb.Attribute;
import com.sparsity.sparksee.gdb.DataType;
import com.sparsity.sparksee.gdb.Graph;
import com.sparsity.sparksee.gdb.Type;
import com.sparsity.sparksee.gdb.Value;

public class OIDMapEntry {
	private final OIDMapKey key;
	private final ObservableGraph graph;

	OIDMapEntry(OIDMapKey key, ObservableGraph graph) {
		this.key = key;
		this.graph = graph;
	}

	/**
	 * One entry per attribute of the given types.
	 */
	public static List<OIDMapEntry> getAllEntries(WorkspaceGraph workspaceGraph, Set<Integer> types, boolean nodes, boolean edges) {
		ObservableGraph graph = workspaceGraph.getObservableGraph();
		List<OIDMapEntry> output = new ArrayList<OIDMapEntry>();
		for (int type : types) {
			String typeName = type == Type.GlobalType ? "" : graph.getType(type).getName();
			for (int attribute : graph.getGraph().findAttributes(type)) {
				String attributeName = graph.getGraph().getAttribute(attribute).getName();
				output.add(new OIDMapEntry(new OIDMapKey(typeName, attributeName), graph));
			}
		}
		return output;
	}

	public String getName() {
		String[] names = key.getStringArray();
		return names[0].isEmpty() ? names[1] : names[0] + "." + names[1];
	}

	public OIDMapKey getOIDMapKey() {
		return key;
	}

	/**
	 * @return each object's value of the attribute; objects without one are left out
	 */
	public Map<Long, Object> getMap() {
		String[] names = key.getStringArray();
		Graph sparkseeGraph = graph.getGraph();
		int type = names[0].isEmpty() ? Type.GlobalType : sparkseeGraph.findType(names[0]);
		int attribute = sparkseeGraph.findAttribute(type, names[1]);
		Set<Long> objects = new HashSet<Long>(graph.selectNodes());
		objects.addAll(graph.selectEdges());
		Map<Long, Object> output = new HashMap<Long, Object>();
		if (attribute == Attribute.InvalidAttribute) {
			return output;
		}
		Value value = new Value();
		for (long oid : objects) {
			if (type == Type.GlobalType || graph.getObjectType(oid) == type) {
				sparkseeGraph.getAttribute(oid, attribute, value);
				if (!value.isNull()) {
					output.put(oid, valueOf(value));
				}
			}
		}
		return output;
	}

	private static Object valueOf(Value value) {
		DataType dataType = value.getDataType();
		if (dataType == DataType.Boolean) {
			return value.getBoolean();
		} else if (dataType == DataType.Integer) {
			return value.getInteger();
		} else if (dataType == DataType.Long) {
			return value.getLong();
		} else if (dataType == DataType.Double) {
			return value.getDouble();
		} else if (dataType == DataType.Timestamp) {
			return value.getTimestamp();
		} else if (dataType == DataType.OID) {
			return value.getOID();
		}
		return value.getString();
	}
}
