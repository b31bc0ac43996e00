/*
 * Stands in for the host program's API: a change of a Workspace.
 */
package org.syritro.workspace;

public class WorkspaceEvent {
	public static enum Type {
		GRAPH_REMOVED
	}

	private final Type type;

	public WorkspaceEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
