/*
 * Stands in for the host program's API: one Sparksee graph whose changes notify observers. Ids added
 * or dropped go out as OID_ADDED / OID_DROPPED with objects[0] the Set<Long> of ids; a dropped
 * node's edges are dropped with it.
 */
package org.syritro.dex;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import com.sparsity.sparksee.gdb.AttributeKind;
import com.sparsity.sparksee.gdb.DataType;
import com.sparsity.sparksee.gdb.Database;
import com.sparsity.sparksee.gdb.EdgeData;
import com.sparsity.sparksee.gdb.EdgesDirection;
import com.sparsity.sparksee.gdb.Graph;
import com.sparsity.sparksee.gdb.ObjectType;
import com.sparsity.sparksee.gdb.Objects;
import com.sparsity.sparksee.gdb.ObjectsIterator;
import com.sparsity.sparksee.gdb.Session;
import com.sparsity.sparksee.gdb.Type;
import com.sparsity.sparksee.gdb.TypeList;
import com.sparsity.sparksee.gdb.Value;

public class ObservableGraph extends Observable {
	private final Database database;
	private final Session session;
	private final Graph graph;
	private final ObservableObjects objects;
	private boolean closed = false;

	public ObservableGraph(Database database) {
		this.database = database;
		session = database.newSession();
		graph = session.getGraph();
		objects = new ObservableObjects(this);
		objects.addNodes(selectNodes());
		objects.addEdges(selectEdges());
	}

	/**
	 * @return the Sparksee graph behind this one
	 */
	public Graph getGraph() {
		return graph;
	}

	/**
	 * @return the set of all this graph's objects
	 */
	public ObservableObjects getObservableObjects() {
		return objects;
	}

	public long countNodes() {
		return graph.countNodes();
	}

	public long countEdges() {
		return graph.countEdges();
	}

	public Set<Long> selectNodes() {
		return select(graph.findNodeTypes());
	}

	public Set<Long> selectEdges() {
		return select(graph.findEdgeTypes());
	}

	/**
	 * @return the given ids that are nodes
	 */
	public Set<Long> selectNodes(Collection<Long> oids) {
		return selectObjectsOf(oids, ObjectType.Node);
	}

	/**
	 * @return the given ids that are edges
	 */
	public Set<Long> selectEdges(Collection<Long> oids) {
		return selectObjectsOf(oids, ObjectType.Edge);
	}

	private Set<Long> selectObjectsOf(Collection<Long> oids, ObjectType objectType) {
		Set<Long> output = new LinkedHashSet<Long>();
		for (long oid : oids) {
			if (isObjectOf(oid, objectType)) {
				output.add(oid);
			}
		}
		return output;
	}

	private Set<Long> select(TypeList types) {
		Set<Long> output = new LinkedHashSet<Long>();
		for (int type : types) {
			output.addAll(toSet(graph.select(type)));
		}
		return output;
	}

	private static Set<Long> toSet(Objects objects) {
		Set<Long> output = new LinkedHashSet<Long>();
		ObjectsIterator iterator = objects.iterator();
		while (iterator.hasNext()) {
			output.add(iterator.nextObject());
		}
		iterator.close();
		objects.close();
		return output;
	}

	public boolean isNode(long oid) {
		return isObjectOf(oid, ObjectType.Node);
	}

	public boolean isEdge(long oid) {
		return isObjectOf(oid, ObjectType.Edge);
	}

	private boolean isObjectOf(long oid, ObjectType objectType) {
		if (oid == Objects.InvalidOID) {
			return false;
		}
		try {
			int type = graph.getObjectType(oid);
			return type != Type.InvalidType && graph.getType(type).getObjectType() == objectType;
		} catch (RuntimeException e) {
			// Sparksee refuses ids it does not hold
			return false;
		}
	}

	public int getObjectType(long oid) {
		return graph.getObjectType(oid);
	}

	public Type getType(int type) {
		return graph.getType(type);
	}

	public EdgeData getEdgeData(long edge) {
		return graph.getEdgeData(edge);
	}

	public List<Integer> findNodeTypes() {
		return types(graph.findNodeTypes());
	}

	public List<Integer> findEdgeTypes() {
		return types(graph.findEdgeTypes());
	}

	private static List<Integer> types(TypeList typeList) {
		List<Integer> output = new ArrayList<Integer>();
		for (int type : typeList) {
			output.add(type);
		}
		return output;
	}

	/**
	 * @return the edges of every edge type at the node in that direction
	 */
	public Set<Long> findEdges(long oid, EdgesDirection direction) {
		Set<Long> output = new LinkedHashSet<Long>();
		for (int type : findEdgeTypes()) {
			output.addAll(toSet(graph.explode(oid, type, direction)));
		}
		return output;
	}

	/**
	 * @return the nodes reached through edges of every edge type in that direction
	 */
	public Set<Long> neighbors(long oid, EdgesDirection direction) {
		Set<Long> output = new LinkedHashSet<Long>();
		for (int type : findEdgeTypes()) {
			output.addAll(toSet(graph.neighbors(oid, type, direction)));
		}
		return output;
	}

	public boolean isClosed() {
		return closed;
	}

	// The host's own calls that change the graph.

	public int newNodeType(String name) {
		return graph.newNodeType(name);
	}

	public int newEdgeType(String name, boolean directed) {
		return graph.newEdgeType(name, directed, true);
	}

	public int newAttribute(int type, String name, DataType dataType) {
		return graph.newAttribute(type, name, dataType, AttributeKind.Basic);
	}

	public void setAttribute(long oid, int attribute, Value value) {
		graph.setAttribute(oid, attribute, value);
	}

	public long newNode(int type) {
		long oid = graph.newNode(type);
		objects.addNode(oid);
		notifyObservers(ObservableGraphEvent.Type.OID_ADDED, Collections.singleton(oid));
		return oid;
	}

	public long newEdge(int type, long tail, long head) {
		long oid = graph.newEdge(type, tail, head);
		objects.addEdge(oid);
		notifyObservers(ObservableGraphEvent.Type.OID_ADDED, Collections.singleton(oid));
		return oid;
	}

	public void drop(long oid) {
		Set<Long> dropped = new LinkedHashSet<Long>();
		dropped.add(oid);
		if (isNode(oid)) {
			dropped.addAll(findEdges(oid, EdgesDirection.Any));
		}
		graph.drop(oid);
		notifyObservers(ObservableGraphEvent.Type.OID_DROPPED, dropped);
	}

	/**
	 * Writes a Sparksee backup of the graph to the file.
	 */
	public void backup(File file) throws FileNotFoundException {
		notifyObservers(ObservableGraphEvent.Type.START_SAVE);
		graph.backup(file.getPath());
		notifyObservers(ObservableGraphEvent.Type.END_SAVE);
	}

	public void close() {
		notifyObservers(ObservableGraphEvent.Type.CLOSE);
		closed = true;
		session.close();
		database.close();
	}

	private void notifyObservers(ObservableGraphEvent.Type type, Object... eventObjects) {
		setChanged();
		notifyObservers(new ObservableGraphEvent(type, eventObjects));
	}
}
