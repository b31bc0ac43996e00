/*
 * Stands in for the host program's API: makes a WorkspaceGraph, for instance from a file.
 */
package org.syritro.workspace;

public interface WorkspaceGraphFactory {
	public WorkspaceGraph getWorkspaceGraph(Object... args) throws Exception;
}
