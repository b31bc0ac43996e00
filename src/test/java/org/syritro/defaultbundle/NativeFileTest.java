/*
 * Saves workspace graphs with NativeFileSave into .n3e files and opens them with
 * NativeFileHandler. Each graph carries an empty GraphIndex and a VisibleIndex that depends on it,
 * each bound to a handler found by service name. Opening gives the graph's objects, edge ends,
 * subsets, log and notes at once. Bundled data comes only from getUnit, which the test applies.
 * Data whose handler is unregistered when the file is opened is skipped with SEVERE records, and a
 * file that is not an archive fails with IOException.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.syritro.defaultbundle.file.NativeFileHandler;
import org.syritro.defaultbundle.file.NativeFileSave;
import org.syritro.dex.ObservableGraph;
import org.syritro.graph.data.BundledData;
import org.syritro.graph.data.DataCollection;
import org.syritro.graph.data.DataHandler;
import org.syritro.osgi.BundledService;
import org.syritro.workspace.WorkspaceGraph;

public class NativeFileTest extends HostTestCase {
	private static final String VISIBLE = "VISIBLE_INDEX_KEY";

	/**
	 * Names a data handler in this bundle at version 1.0.0 by its service name.
	 */
	private static BundledService<DataHandler<?>> handler(String serviceName) {
		return new BundledService<DataHandler<?>>(serviceName, DataHandler.class.getName(), "org.syritro.defaultbundle",
				new Version(1, 0, 0), context);
	}

	/** Nodes a, b, c in the subset s, the edges a->b and b->c, b hidden, a log and notes. */
	private WorkspaceGraph buildGraph(String name, BundledService<DataHandler<?>> visibleHandler) throws Exception {
		WorkspaceGraph graph = newGraph(name);
		ObservableGraph g = graph.getObservableGraph();
		int node = g.newNodeType("Node");
		int edge = g.newEdgeType("Edge", true);
		long a = g.newNode(node), b = g.newNode(node), c = g.newNode(node), s = g.newNode(node);
		g.newEdge(edge, a, b);
		g.newEdge(edge, b, c);
		// s is made the subset that holds a, b and c, so the hierarchy has something to restore.
		graph.getGraphHierarchy().addGraphSubset(new HashSet<Long>(Arrays.asList(a, b, c)), s);
		graph.getDataCollection().addData(VisibleIndex.GRAPH_INDEX,
				new BundledData<GraphIndex>(new GraphIndex(), handler(GraphIndexHandler.SERVICE_NAME)));
		VisibleIndex visible = new VisibleIndex();
		graph.getDataCollection().addData(VISIBLE, new BundledData<VisibleIndex>(visible, visibleHandler));
		// Makes the visible index a child of the graph index; the opened graph's dependency list
		// is checked against this.
		graph.getDependencyCollection().addDependency(VisibleIndex.GRAPH_INDEX, VISIBLE);
		// Hiding b makes the visibility data differ from the default, so a round trip that lost it
		// would be noticed.
		visible.setVisibility(b, false);
		Files.write(graph.getLogFile().toPath(), Arrays.asList("created", "hid b"));
		Files.write(graph.getNotesFile().toPath(), Collections.singletonList("a note"));
		return graph;
	}

	private File save(WorkspaceGraph graph) throws Exception {
		NativeFileSave fileSave = new NativeFileSave();
		// Given a path ending in ".", fileName must return a name ending in the graph's name plus
		// ".n3e".
		File file = new File(fileSave.fileName(Files.createTempDirectory("n3e") + "/" + graph + "."));
		assertTrue(file.getName().endsWith(graph + ".n3e"));
		fileSave.save(workspace, graph, file);
		return file;
	}

	@Test
	public void savedGraphOpensWithItsObjectsSubsetsLogAndData() throws Exception {
		WorkspaceGraph graph = buildGraph("Saved", handler(VisibleIndexHandler.SERVICE_NAME));
		File file = save(graph);
		NativeFileHandler fileHandler = new NativeFileHandler(file, workspace);
		WorkspaceGraph opened = fileHandler.getWorkspaceGraph();
		workspace.addWorkspaceGraph(opened);
		// the archive is closed once the file is read
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), descriptor.getCanonicalPath());
		}

		assertEquals("Saved", opened.toString());
		ObservableGraph g = graph.getObservableGraph(), o = opened.getObservableGraph();
		assertEquals(g.selectNodes(), o.selectNodes());
		assertEquals(g.selectEdges(), o.selectEdges());
		for (long edge : g.selectEdges()) {
			assertEquals(g.getEdgeData(edge).getTail(), o.getEdgeData(edge).getTail());
			assertEquals(g.getEdgeData(edge).getHead(), o.getEdgeData(edge).getHead());
		}
		// Only s was created as a subset, so the iterator's first OID is s.
		long s = graph.getGraphHierarchy().getGraphSubsetOidIterator().next();
		assertEquals(graph.getGraphHierarchy().getChildren(s), opened.getGraphHierarchy().getChildren(s));
		assertEquals(Files.readAllLines(graph.getLogFile().toPath()), Files.readAllLines(opened.getLogFile().toPath()));
		assertEquals(Files.readAllLines(graph.getNotesFile().toPath()), Files.readAllLines(opened.getNotesFile().toPath()));

		// The data is not applied by getWorkspaceGraph; applying the unit from getUnit is what
		// fills the opened collections.
		opened.applyUnit(fileHandler.getUnit(opened.getDataCollection(), opened.getDependencyCollection()));
		GraphIndex index = (GraphIndex) graph.getDataCollection().getData(VisibleIndex.GRAPH_INDEX);
		GraphIndex openedIndex = (GraphIndex) opened.getDataCollection().getData(VisibleIndex.GRAPH_INDEX);
		VisibleIndex visible = (VisibleIndex) graph.getDataCollection().getData(VISIBLE);
		VisibleIndex openedVisible = (VisibleIndex) opened.getDataCollection().getData(VISIBLE);
		for (long oid : g.selectNodes()) {
			assertEquals(index.getNodeIndex().getIndex(oid), openedIndex.getNodeIndex().getIndex(oid));
			assertEquals(visible.isVisible(oid), openedVisible.isVisible(oid));
		}
		for (long oid : g.selectEdges()) {
			assertEquals(index.getEdgeIndex().getIndex(oid), openedIndex.getEdgeIndex().getIndex(oid));
		}
		assertEquals(Arrays.asList(VISIBLE), opened.getDependencyCollection().getChildren(VisibleIndex.GRAPH_INDEX));
		// A clean open leaves no log records.
		assertTrue(fileHandler.getLogRecords().isEmpty());
	}

	@Test
	public void dataOfAnUnregisteredHandlerIsSkippedAndLogged() throws Exception {
		// a handler that the host has when the graph is saved and no longer has when it is opened
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		// Registers a VisibleIndexHandler under a made-up service name, so the data's handler can
		// be removed without stopping the bundle.
		properties.put("SERVICE_NAME", "org.example.UnregisteredHandler");
		ServiceRegistration<?> registration = context.registerService(DataHandler.class.getName(), new VisibleIndexHandler(), properties);
		// The bundled service names the framework bundle's symbolic name and version, the bundle
		// that did the registering.
		WorkspaceGraph graph = buildGraph("Unregistered", new BundledService<DataHandler<?>>("org.example.UnregisteredHandler",
				DataHandler.class.getName(), framework.getSymbolicName(), framework.getVersion(), context));
		File file = save(graph);
		// Once unregistered, a second save must fail with BundleException; the file saved above
		// was written while the handler still existed.
		registration.unregister();
		try {
			save(graph);
			fail("saved without the data's handler");
		} catch (BundleException expected) {
		}
		NativeFileHandler fileHandler = new NativeFileHandler(file, workspace);
		WorkspaceGraph opened = fileHandler.getWorkspaceGraph();
		assertNotNull(opened);
		workspace.addWorkspaceGraph(opened);
		// The unit keeps the graph index, and drops the visible index completely, value and key.
		DataCollection data = fileHandler.getUnit(opened.getDataCollection(), opened.getDependencyCollection()).getDataCollection();
		assertTrue(data.getData(VisibleIndex.GRAPH_INDEX) instanceof GraphIndex);
		assertNull(data.getData(VISIBLE));
		assertFalse(data.getDataKeys().contains(VISIBLE));
		// Two SEVERE records are expected; only the second is checked for the data key in its
		// message.
		assertEquals(2, fileHandler.getLogRecords().size());
		for (LogRecord record : fileHandler.getLogRecords()) {
			assertEquals(Level.SEVERE, record.getLevel());
		}
		assertTrue(fileHandler.getLogRecords().get(1).getMessage().contains(VISIBLE));
	}

	@Test(expected = IOException.class)
	public void aDamagedFileFailsToOpen() throws Exception {
		File file = File.createTempFile("damaged", ".n3e");
		// Plain text, so the file cannot be read as an archive.
		Files.write(file.toPath(), Arrays.asList("not an archive"));
		new NativeFileHandler(file, workspace).getWorkspaceGraph();
	}
}
