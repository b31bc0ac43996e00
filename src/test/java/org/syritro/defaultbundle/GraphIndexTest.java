/*
 * Exercises GraphIndex, which gives each node and edge OID of an ObservableGraph a dense position
 * and keeps per-edge head, tail and directedness values, together with the newGraph command and
 * GraphIndexHandler. Most tests build a three-node, two-edge graph in a new workspace graph, then
 * check the index in several situations: built from the graph, bound through the data collection,
 * following added and dropped objects as an observer, and after a save and load. IndexedArrays
 * registered on the node index are checked to keep their values at their node's position as
 * positions shift.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.osgi.framework.Version;
import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.dex.ObservableObjects;
import org.syritro.graph.data.BundledData;
import org.syritro.graph.data.DataHandler;
import org.syritro.host.HostExample;
import org.syritro.osgi.BundledService;
import org.syritro.workspace.Workspace;
import org.syritro.workspace.WorkspaceAction;
import org.syritro.workspace.WorkspaceGraph;

public class GraphIndexTest extends HostTestCase {

	@Test
	public void newGraphCommandAddsANamedGraph() throws Exception {
		// The command acts on whatever workspace is set on it, so each test sets its own before
		// firing it.
		WorkspaceAction command = HostExample.findCommand(context, "newGraph");
		command.setWorkspaceService(workspace);
		// The event's command string becomes the graph's name, and the check reads the last graph
		// in the list, so the command appends.
		command.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Gamma"));
		assertEquals("Gamma", workspace.getWorkspaceGraphs().get(workspace.getWorkspaceGraphs().size() - 1).toString());
	}

	@Test
	public void newGraphCommandLogsAFailedCreation() throws Exception {
		// This folder is never created, so the command's attempt to make a graph in it fails.
		Workspace missing = new Workspace(new File(System.getProperty("java.io.tmpdir"), "missing-workspace-folder"));
		final List<LogRecord> records = new ArrayList<LogRecord>();
		// Captures every record published to the workspace's logger, so the test can count them
		// and read their level and message.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		missing.getLogger().addHandler(handler);
		WorkspaceAction command = HostExample.findCommand(context, "newGraph");
		command.setWorkspaceService(missing);
		command.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Lost"));
		// Detached right after the action so that only records from this one command are counted.
		missing.getLogger().removeHandler(handler);
		assertEquals(1, records.size());
		assertEquals(Level.WARNING, records.get(0).getLevel());
		assertTrue(records.get(0).getMessage().contains("missing-workspace-folder"));
		assertTrue(missing.getWorkspaceGraphs().isEmpty());
	}

	/** Nodes a, b, c with the directed edge a->b and the undirected edge b-c. */
	private static long[] buildGraph(ObservableGraph graph) {
		int node = graph.newNodeType("Node");
		int directed = graph.newEdgeType("Directed", true);
		int undirected = graph.newEdgeType("Undirected", false);
		long a = graph.newNode(node), b = graph.newNode(node), c = graph.newNode(node);
		// The order a, b, c, directed edge, undirected edge is relied on by assertIndexes and by
		// the tests' oids[i] lookups.
		return new long[] { a, b, c, graph.newEdge(directed, a, b), graph.newEdge(undirected, b, c) };
	}

	private static void assertIndexes(GraphIndex index, long[] oids) throws Exception {
		assertEquals(3, index.getNodeIndex().size());
		assertEquals(2, index.getEdgeIndex().size());
		for (int i = 0; i < 3; i++) {
			// Position to OID and back must give the same OID for each node.
			assertEquals(oids[i], index.getNodeIndex().getOID(index.getNodeIndex().getIndex(oids[i])));
		}
		int directed = index.getEdgeIndex().getIndex(oids[3]);
		int undirected = index.getEdgeIndex().getIndex(oids[4]);
		// The two edges take positions 0 and 1 in either order, so their sum is 1 whichever comes
		// first.
		assertEquals(1, directed + undirected);
		// For a->b the head is b, the second endpoint passed to newEdge, and the tail is a; for
		// the undirected b-c only the head, c, is checked.
		assertEquals(oids[1], (long) index.getHeadIndex().get(directed));
		assertEquals(oids[0], (long) index.getTailIndex().get(directed));
		assertEquals(oids[2], (long) index.getHeadIndex().get(undirected));
		assertTrue(index.getDirected().get(directed));
		assertFalse(index.getDirected().get(undirected));
	}

	@Test
	public void graphIndexIsBuiltBothWays() throws Exception {
		WorkspaceGraph graph = newGraph("built");
		long[] oids = buildGraph(graph.getObservableGraph());
		assertIndexes(new GraphIndex(graph.getObservableGraph()), oids);

		// Starts with no graph; assertIndexes can pass only if adding it to the graph's data
		// collection gives it the graph to index.
		GraphIndex bound = new GraphIndex();
		graph.getDataCollection().addData("index", new BundledData<GraphIndex>(bound, null));
		assertIndexes(bound, oids);
		ObservableObjects objects = new ObservableObjects(graph.getObservableGraph());
		// Mixes nodes c and a with the edge a->b; the expected result has c's position then a's,
		// so the edge is left out and insertion order is kept.
		objects.add(Arrays.asList(oids[2], oids[0], oids[3]));
		assertArrayEquals(new int[] { bound.getNodeIndex().getIndex(oids[2]), bound.getNodeIndex().getIndex(oids[0]) },
				bound.getNodeIndices(objects));
	}

	@Test
	public void graphIndexFollowsAddedAndDroppedObjects() throws Exception {
		WorkspaceGraph graph = newGraph("followed");
		ObservableGraph observableGraph = graph.getObservableGraph();
		long[] oids = buildGraph(observableGraph);
		GraphIndex index = new GraphIndex(observableGraph);
		// Without this observer registration the index would not see the node and edge added
		// below.
		observableGraph.addObserver(index);
		final List<GraphIndexEvent> events = new ArrayList<GraphIndexEvent>();
		index.addObserver((observable, event) -> events.add((GraphIndexEvent) event));

		// d is appended after a, b, c at position 3, and the new edge c->d is appended after the
		// two edges at position 2, with d as its head.
		long d = observableGraph.newNode(observableGraph.getObjectType(oids[0]));
		long edge = observableGraph.newEdge(observableGraph.getObjectType(oids[3]), oids[2], d);
		assertEquals(3, index.getNodeIndex().getIndex(d));
		assertEquals(2, index.getEdgeIndex().getIndex(edge));
		assertEquals(d, (long) index.getHeadIndex().get(2));
		assertTrue(index.getDirected().get(2));

		// Dropping b also drops a->b and b-c. Positions above b's shift down by one. For example,
		// with b at 1, a stays at 0, c goes from 2 to 1 and d from 3 to 2, while the only edge
		// left, c->d, moves to 0.
		int dropped = index.getNodeIndex().getIndex(oids[1]);
		int[] before = { index.getNodeIndex().getIndex(oids[0]), index.getNodeIndex().getIndex(oids[2]), 3 };
		observableGraph.drop(oids[1]);
		assertEquals(-1, index.getNodeIndex().getIndex(oids[1]));
		assertEquals(3, index.getNodeIndex().size());
		long[] kept = { oids[0], oids[2], d };
		for (int i = 0; i < kept.length; i++) {
			assertEquals(before[i] > dropped ? before[i] - 1 : before[i], index.getNodeIndex().getIndex(kept[i]));
		}
		assertEquals(1, index.getEdgeIndex().size());
		assertEquals(0, index.getEdgeIndex().getIndex(edge));
		assertEquals(d, (long) index.getHeadIndex().get(0));

		// events.get(1), for the added edge, is not checked; event 2 is the drop, and it lists b
		// together with both of its edges.
		assertEquals(GraphIndexEvent.Type.OID_ADDED, events.get(0).type);
		assertEquals(Collections.singleton(d), events.get(0).objects);
		assertEquals(GraphIndexEvent.Type.OID_DROPPED, events.get(2).type);
		assertEquals(new HashSet<Long>(Arrays.asList(oids[1], oids[3], oids[4])), new HashSet<Long>(events.get(2).objects));
	}

	@Test
	public void attachedArraysKeepTheIndexSizeAndOrder() throws Exception {
		// Runs the same checks with and without minimized memory use.
		for (boolean minimize : new boolean[] { false, true }) {
			WorkspaceGraph graph = newGraph("arrays " + minimize);
			ObservableGraph observableGraph = graph.getObservableGraph();
			long[] oids = buildGraph(observableGraph);
			GraphIndex index = new GraphIndex(observableGraph);
			observableGraph.addObserver(index);
			index.getNodeIndex().setMinimizeMemoryUsage(minimize);
			// Each node's own OID is stored at its position, so a value that ends up at the wrong
			// slot shows up as the wrong OID.
			IndexedLongArray values = new IndexedLongArray(3);
			for (int i = 0; i < 3; i++) {
				values.set(index.getNodeIndex().getIndex(oids[i]), oids[i]);
			}
			// -1 fills the slots that are added later, which is how d's slot is recognised below.
			values.setDefaultValue(-1L);
			index.getNodeIndex().addIndexedArray(values);

			// The node index grows to 4 and then shrinks back to 3; the array must follow both
			// steps, keep b and c at their new positions, and give d the default.
			long d = observableGraph.newNode(observableGraph.getObjectType(oids[0]));
			observableGraph.drop(oids[0]);
			assertEquals(3, values.size());
			for (long oid : new long[] { oids[1], oids[2] }) {
				assertEquals(oid, (long) values.get(index.getNodeIndex().getIndex(oid)));
			}
			assertEquals(-1L, (long) values.get(index.getNodeIndex().getIndex(d)));
		}
	}

	@Test
	public void handlerSavesAndLoadsThePositions() throws Exception {
		WorkspaceGraph graph = newGraph("saved");
		long[] oids = buildGraph(graph.getObservableGraph());
		GraphIndex index = new GraphIndex(graph.getObservableGraph());
		// The handler is fetched from the framework by service name, bundle name and version,
		// rather than constructed directly.
		@SuppressWarnings("unchecked")
		DataHandler<GraphIndex> handler = (DataHandler<GraphIndex>) new BundledService<DataHandler<?>>(
				GraphIndexHandler.SERVICE_NAME, DataHandler.class.getName(), "org.syritro.defaultbundle",
				new Version(1, 0, 0), context).getServiceFromBundle();
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		handler.saveData(saved, index);
		// Positions must match both before the loaded index has a graph and after
		// setObservableGraph, so binding the graph keeps the saved order.
		GraphIndex loaded = handler.loadData(new ByteArrayInputStream(saved.toByteArray()));
		for (long oid : oids) {
			assertEquals(index.getNodeIndex().getIndex(oid), loaded.getNodeIndex().getIndex(oid));
			assertEquals(index.getEdgeIndex().getIndex(oid), loaded.getEdgeIndex().getIndex(oid));
		}
		loaded.setObservableGraph(graph.getObservableGraph());
		for (long oid : oids) {
			assertEquals(index.getNodeIndex().getIndex(oid), loaded.getNodeIndex().getIndex(oid));
			assertEquals(index.getEdgeIndex().getIndex(oid), loaded.getEdgeIndex().getIndex(oid));
		}
		assertIndexes(loaded, oids);
	}

	@Test
	public void missingSectionLoadsAsAnEmptyIndexThatTheGraphFills() throws Exception {
		WorkspaceGraph graph = newGraph("partial");
		long[] oids = buildGraph(graph.getObservableGraph());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Cuts the saved text just before the edge section's header, leaving only the node
		// section.
		new GraphIndexHandler().saveData(saved, new GraphIndex(graph.getObservableGraph()));
		String nodeSectionOnly = saved.toString().substring(0, saved.toString().indexOf(IndexedArrayHandler.getHeader(GraphIndexHandler.EDGE_INDEX)));
		GraphIndex loaded = new GraphIndexHandler().loadData(new ByteArrayInputStream(nodeSectionOnly.getBytes()));
		// The node section alone restores all three nodes; edges come only after binding, when
		// assertIndexes also finds them.
		assertEquals(3, loaded.getNodeIndex().size());
		loaded.setObservableGraph(graph.getObservableGraph());
		assertIndexes(loaded, oids);
	}

	@Test
	public void unknownIdsAreNotIndexed() throws Exception {
		WorkspaceGraph graph = newGraph("unknown");
		ObservableGraph observableGraph = graph.getObservableGraph();
		long[] oids = buildGraph(observableGraph);
		GraphIndex index = new GraphIndex(observableGraph);
		// An OID beyond any that was created, and a node OID looked up in the edge index, both
		// give -1.
		assertEquals(-1, index.getNodeIndex().getIndex(oids[4] + 1000));
		assertEquals(-1, index.getEdgeIndex().getIndex(oids[0]));
		// The update is called directly, and the graph has no object with this OID, so both index
		// sizes stay as they were.
		index.update(observableGraph, new ObservableGraphEvent(ObservableGraphEvent.Type.OID_ADDED,
				new HashSet<Long>(Arrays.asList(oids[4] + 1000))));
		assertEquals(3, index.getNodeIndex().size());
		assertEquals(2, index.getEdgeIndex().size());
	}
}
