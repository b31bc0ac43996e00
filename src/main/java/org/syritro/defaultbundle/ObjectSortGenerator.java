/*
 * Supplies the sorts offered for a workspace graph, as all, node or edge sorts, and a sort
 * instance built for given objects.
 */
package org.syritro.defaultbundle;

import java.util.List;

import org.syritro.workspace.WorkspaceGraph;

public interface ObjectSortGenerator {
	public List<ObjectSort> getSorts(WorkspaceGraph graph);
	public List<ObjectSort> getNodeSorts(WorkspaceGraph graph);
	public List<ObjectSort> getEdgeSorts(WorkspaceGraph graph);
	public boolean isInstanceProvider();
	public ObjectSort getInstance(WorkspaceGraph graph, SortableOidList objects);
}
