/*
 * Stands in for the host program's API: what the workspace offers to plug-ins.
 */
package org.syritro.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public interface WorkspaceService {
	public WorkspaceGraph newWorkspaceGraph(String name) throws IOException;

	/**
	 * A new graph restored from a database backup; object ids are kept.
	 */
	public WorkspaceGraph newWorkspaceGraph(String name, InputStream backup) throws IOException;

	public void addWorkspaceGraph(WorkspaceGraph graph);

	public Logger getLogger();
}
