/*
 * Checks what starting the framework through HostTestCase leaves behind. The activator's context
 * belongs to a bundle with the expected symbolic name. Each data handler, sorter and sort
 * generator is registered under its service interface, with a SERVICE_NAME equal to its own class
 * name. One workspace action carries the display name "New Graph Command" and reports "newGraph"
 * as its command line name.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.osgi.framework.ServiceReference;
import org.syritro.graph.data.DataHandler;
import org.syritro.workspace.WorkspaceAction;

public class BundleStartTest extends HostTestCase {

	@Test
	public void startRegistersEveryService() throws Exception {
		assertEquals("org.syritro.defaultbundle", Activator.getBundleContext().getBundle().getSymbolicName());
		// service() returns null when no reference matches the filter, and instanceof on null is
		// false, so a missing registration fails the assertion instead of throwing.
		assertTrue(service(DataHandler.class, GraphIndexHandler.class.getName()) instanceof GraphIndexHandler);
		assertTrue(service(DataHandler.class, VisibleIndexHandler.class.getName()) instanceof VisibleIndexHandler);
		assertTrue(service(ObjectSorter.class, AttributeSorter.class.getName()) instanceof AttributeSorter);
		assertTrue(service(ObjectSorter.class, ClusteringNodeSorter.class.getName()) instanceof ClusteringNodeSorter);
		assertTrue(service(ObjectSorter.class, HammingNodeSorter.class.getName()) instanceof HammingNodeSorter);
		assertTrue(service(ObjectSortGenerator.class, AttributeSortGenerator.class.getName()) instanceof AttributeSortGenerator);
		assertTrue(service(ObjectSortGenerator.class, ClusteringNodeSortGenerator.class.getName()) instanceof ClusteringNodeSortGenerator);
		assertTrue(service(ObjectSortGenerator.class, HammingNodeSortGenerator.class.getName()) instanceof HammingNodeSortGenerator);
		// The filter is on DISPLAY_NAME, so the count below also proves that no second action
		// shares this display name.
		ServiceReference<?>[] actions = context.getServiceReferences(WorkspaceAction.class.getName(), "(DISPLAY_NAME=New Graph Command)");
		assertEquals(1, actions.length);
		assertEquals("newGraph", ((WorkspaceAction) context.getService(actions[0])).getValue("COMMAND_LINE_NAME"));
	}
}
