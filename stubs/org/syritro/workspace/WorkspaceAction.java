/*
 * Stands in for the host program's API: an action that a plug-in offers, run on the workspace and its
 * current graph.
 */
package org.syritro.workspace;

import javax.swing.Action;

public interface WorkspaceAction extends Action {
	public void setWorkspaceGraph(WorkspaceGraph graph);

	public void setWorkspaceService(WorkspaceService workspaceService);
}
