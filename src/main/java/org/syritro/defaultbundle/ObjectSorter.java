/*
 * Orders a list of graph object ids, guided by string arguments.
 */
package org.syritro.defaultbundle;

import java.util.List;

import org.syritro.workspace.WorkspaceGraph;

public interface ObjectSorter {
	public List<Long> sortObjects(WorkspaceGraph graph, List<Long> sortMe,String[] arguments);
}
