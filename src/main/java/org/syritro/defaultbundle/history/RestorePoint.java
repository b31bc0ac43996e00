/*
 * Each restore point creates two fresh temporary files, one for a backup and one for a log, and
 * marks both for deletion when the JVM exits.
 */
package org.syritro.defaultbundle.history;

import java.io.File;
import java.io.IOException;

import org.syritro.workspace.WorkspaceGraph;

public class RestorePoint {
	private File backupFile;
	private File logFile;
	public RestorePoint(WorkspaceGraph graph) throws IOException {
		this.backupFile = File.createTempFile("restorePoint", "backupFile.temp");
		this.backupFile.deleteOnExit();
		this.logFile = File.createTempFile("restorePoint", "logFile.temp");
		this.logFile.deleteOnExit();
	}
}
