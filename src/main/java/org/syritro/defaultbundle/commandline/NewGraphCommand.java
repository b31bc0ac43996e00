/*
 * Console command registered under the name newGraph. On each action event it creates a workspace
 * graph named after the event's action command and adds it to the workspace. An IOException is
 * logged as a warning instead of being thrown.
 */
package org.syritro.defaultbundle.commandline;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.syritro.workspace.AbstractWorkspaceAction;
import org.syritro.workspace.WorkspaceAction;
import org.syritro.workspace.WorkspaceGraph;

public class NewGraphCommand extends AbstractWorkspaceAction implements WorkspaceAction {

	protected WorkspaceGraph workspaceGraph;
	
	public NewGraphCommand() {
		putValue("COMMAND_LINE_NAME", "newGraph");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			workspaceService.addWorkspaceGraph(workspaceService.newWorkspaceGraph(e.getActionCommand()));
			workspaceService.getLogger().fine("Generated new graph from console.");
		} catch (IOException e1) {
			workspaceService.getLogger().warning(e1.getMessage());
		}
	}

	// this command does not use the current graph
	@Override
	public void setWorkspaceGraph(WorkspaceGraph graph) {
	}

}
