/*
 * Stands in for the host program's API: observes a Workspace.
 */
package org.syritro.workspace;

import java.util.Observer;

public interface WorkspaceObserver extends Observer {
}
