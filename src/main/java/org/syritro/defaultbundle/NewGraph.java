package org.syritro.defaultbundle;

import org.syritro.workspace.WorkspaceGraphFactory;

/**
 * Supplies the graph factory for a workspace.
 */
public interface NewGraph {

	/**
	 * @return the WorkspaceGraphFactory for this Workspace
	 */
	public abstract WorkspaceGraphFactory getWorkspaceGraphFactory();

}
