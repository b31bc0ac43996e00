/*
 * Stands in for the host program's API: an action that the host hands its workspace.
 */
package org.syritro.workspace;

import javax.swing.AbstractAction;

public abstract class AbstractWorkspaceAction extends AbstractAction {
	protected WorkspaceService workspaceService;

	public void setWorkspaceService(WorkspaceService workspaceService) {
		this.workspaceService = workspaceService;
	}
}
