/*
 * Tests VisibleIndex, which keeps a visibility flag per object of one workspace graph. It covers
 * hiding and showing nodes and subset children, edges that follow their ends, flags for added and
 * dropped ids, and saving and loading through the bundled handler. It also checks node, edge,
 * subset and visible object sets. Before each test buildGraph makes five nodes, two of them
 * subsets, and two edges. It registers a GraphIndex and then the index under test, which depends
 * on that GraphIndex.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableObjects;
import org.syritro.graph.data.BundledData;
import org.syritro.graph.data.DataHandler;
import org.syritro.workspace.WorkspaceGraph;

public class VisibleIndexTest extends HostTestCase {
	private WorkspaceGraph graph;
	private ObservableGraph observableGraph;
	private VisibleIndex visibleIndex;
	/** Nodes a, b, c, the subsets s {a, b} and t {b}, the edges a->b and b->c. */
	private long a, b, c, s, t, ab, bc;

	@Before
	public void buildGraph() throws Exception {
		graph = newGraph("visible");
		observableGraph = graph.getObservableGraph();
		int node = observableGraph.newNodeType("Node");
		int edge = observableGraph.newEdgeType("Edge", true);
		a = observableGraph.newNode(node);
		b = observableGraph.newNode(node);
		c = observableGraph.newNode(node);
		s = observableGraph.newNode(node);
		t = observableGraph.newNode(node);
		ab = observableGraph.newEdge(edge, a, b);
		bc = observableGraph.newEdge(edge, b, c);
		// s and t are ordinary nodes that the hierarchy treats as subsets; b is a child of both.
		graph.getGraphHierarchy().addGraphSubset(new HashSet<Long>(Arrays.asList(a, b)), s);
		graph.getGraphHierarchy().addGraphSubset(new HashSet<Long>(Arrays.asList(b)), t);
		// The GraphIndex is registered before any VisibleIndex so that the dependency added by
		// addVisibleIndex has a parent key to refer to.
		graph.getDataCollection().addData(VisibleIndex.GRAPH_INDEX, new BundledData<GraphIndex>(new GraphIndex(), null));
		visibleIndex = addVisibleIndex("visible", new VisibleIndex());
	}

	/**
	 * Registers the index in the graph's data collection and makes it depend on GRAPH_INDEX; the
	 * handler test uses this to install the loaded copy the same way.
	 */
	private VisibleIndex addVisibleIndex(String key, VisibleIndex index) {
		graph.getDataCollection().addData(key, new BundledData<VisibleIndex>(index, null));
		graph.getDependencyCollection().addDependency(VisibleIndex.GRAPH_INDEX, key);
		return index;
	}

	private void assertVisible(boolean visible, long... oids) {
		for (long oid : oids) {
			assertEquals("visibility of " + oid, visible, visibleIndex.isVisible(oid));
		}
	}

	@Test
	public void hidingANodeHidesItsEdges() {
		assertVisible(true, a, b, c, s, t, ab, bc);
		// The invalid id is never reported as visible.
		assertFalse(visibleIndex.isVisible(ObservableObjects.InvalidOID));
		visibleIndex.setVisibility(b, false);
		// Hiding b hides both its edges as well, while a and c keep their own flags.
		assertVisible(false, b, ab, bc);
		assertVisible(true, a, c);
		visibleIndex.setVisibility(b, true);
		assertVisible(true, a, b, c, ab, bc);
	}

	@Test
	public void anEdgeIsShownOnlyWhileBothEndsAre() {
		visibleIndex.setVisibility(a, false);
		visibleIndex.setVisibility(c, false);
		// Showing a brings back ab because b is still shown, while bc stays hidden because c is
		// not.
		visibleIndex.setVisibility(a, true);
		assertVisible(true, ab);
		assertVisible(false, bc);
	}

	@Test
	public void subsetChildrenAreSetTogether() {
		// This hides a and b. t's only child is b, so t also reports its children as hidden: the
		// answer follows the children's flags.
		visibleIndex.setChildVisibility(s, false, false);
		assertVisible(false, a, b);
		assertFalse(visibleIndex.areChildrenVisible(s));
		assertFalse(visibleIndex.areChildrenVisible(t));
		visibleIndex.setChildVisibility(s, true, false);
		assertVisible(true, a, b);
		assertTrue(visibleIndex.areChildrenVisible(s));

		// With the third argument true, b stays visible because t holds it as well; only a, which
		// no other subset holds, is hidden.
		visibleIndex.setChildVisibility(s, false, true);
		assertVisible(false, a);
		assertVisible(true, b);
	}

	@Test
	public void flagsFollowAddedAndDroppedObjects() {
		visibleIndex.setVisibility(c, false);
		long d = observableGraph.newNode(observableGraph.getObjectType(a));
		long cd = observableGraph.newEdge(observableGraph.getObjectType(ab), c, d);
		// The new node and the new edge both start visible, even though the edge's end c is
		// hidden.
		assertVisible(true, d, cd);
		// Dropping a also drops ab. c stays hidden, bc stays hidden with it, and b and d stay
		// shown.
		observableGraph.drop(a);
		assertVisible(false, c, bc);
		assertVisible(true, b, d);
		observableGraph.drop(b);
		assertVisible(false, c);
		assertVisible(true, d);
	}

	@Test
	public void handlerSavesAndLoadsNodeVisibility() throws Exception {
		visibleIndex.setVisibility(b, false);
		@SuppressWarnings("unchecked")
		DataHandler<VisibleIndex> handler = service(DataHandler.class, VisibleIndexHandler.SERVICE_NAME);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		handler.saveData(saved, visibleIndex);
		// The loaded copy replaces visibleIndex, so the checks below read the restored flags, not
		// the original.
		visibleIndex = addVisibleIndex("loaded", handler.loadData(new ByteArrayInputStream(saved.toByteArray())));
		assertVisible(false, b);
		assertVisible(true, a, c, s, t);

		// A TreeMap gives a fixed key order, so the round trip compares equal maps whatever order
		// loadMap uses.
		Map<Integer, Boolean> map = new TreeMap<Integer, Boolean>();
		map.put(3, false);
		map.put(0, true);
		ByteArrayOutputStream mapText = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(mapText);
		VisibleIndexHandler.saveMap(map, out);
		// PrintWriter buffers, so it must flush before the bytes are read back.
		out.flush();
		assertEquals(map, VisibleIndexHandler.loadMap(new ByteArrayInputStream(mapText.toByteArray())));
	}

	@Test
	public void objectSetsKeepTheirKindAndForgetDroppedIds() {
		// The ids of all seven objects, used both as input and as the range assertContains checks.
		List<Long> all = Arrays.asList(a, b, c, s, t, ab, bc);
		visibleIndex.setVisibility(c, false);
		NodeObjects nodes = new NodeObjects(observableGraph);
		EdgeObjects edges = new EdgeObjects(observableGraph);
		SubsetObjects subsets = new SubsetObjects(graph);
		VisibleObjects visible = new VisibleObjects(observableGraph, visibleIndex);
		for (ObservableObjects objects : new ObservableObjects[] { nodes, edges, subsets, visible }) {
			// Each set is offered every id and keeps only those of its own kind.
			objects.add(all);
		}
		// Adding an id of the wrong kind is refused with false.
		assertFalse(nodes.add(ab));
		assertFalse(edges.add(a));
		assertFalse(subsets.add(a));
		assertContains(nodes, all, a, b, c, s, t);
		assertContains(edges, all, ab, bc);
		assertContains(subsets, all, s, t);
		// c is hidden, so the visible set leaves out c and its edge bc but keeps ab.
		assertContains(visible, all, a, b, s, t, ab);

		// Dropping a also drops ab, and every set forgets both ids.
		observableGraph.drop(a);
		assertContains(nodes, all, b, c, s, t);
		assertContains(edges, all, bc);
		assertContains(visible, all, b, s, t);
	}

	/**
	 * Membership is tested only over the given ids, so the set must hold exactly the expected ones
	 * among them.
	 */
	private static void assertContains(ObservableObjects objects, List<Long> all, long... expected) {
		HashSet<Long> kept = new HashSet<Long>();
		for (long oid : all) {
			if (objects.contains(oid)) {
				kept.add(oid);
			}
		}
		HashSet<Long> expectedSet = new HashSet<Long>();
		for (long oid : expected) {
			expectedSet.add(oid);
		}
		assertEquals(expectedSet, kept);
	}
}
