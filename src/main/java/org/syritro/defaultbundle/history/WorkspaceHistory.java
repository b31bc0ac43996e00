/*
 * Receives workspace notifications, accepting them only from Workspace sources and checking each
 * event's type.
 */
package org.syritro.defaultbundle.history;

import java.util.Observable;

import org.syritro.workspace.Workspace;
import org.syritro.workspace.WorkspaceEvent;
import org.syritro.workspace.WorkspaceObserver;

public class WorkspaceHistory implements WorkspaceObserver {
	@Override
	public void update(Observable o, Object arg) {
		// A non-Workspace source throws here, before arg is cast; after that, arg must be a
		// WorkspaceEvent or the cast fails.
		if(!(o instanceof Workspace)){
			throw new IllegalArgumentException("o is not a Workspace object");
		}else if(((WorkspaceEvent) arg).getType() == WorkspaceEvent.Type.GRAPH_REMOVED){
			
		}
	}
}
