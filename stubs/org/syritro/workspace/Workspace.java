/*
 * Stands in for the host program's API: a folder of Sparksee graph databases, all opened by one
 * Sparksee instance whose log goes to a temp file.
 */
package org.syritro.workspace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Logger;

import com.sparsity.sparksee.gdb.Sparksee;
import com.sparsity.sparksee.gdb.SparkseeConfig;

public class Workspace extends Observable implements WorkspaceService {
	private static Sparksee sparksee;

	private final File folder;
	private final List<WorkspaceGraph> graphs = new ArrayList<WorkspaceGraph>();
	private final Logger logger = Logger.getLogger(Workspace.class.getName());
	private int databases = 0;

	public Workspace(File folder) {
		this.folder = folder;
	}

	private static synchronized Sparksee getSparksee() throws IOException {
		if (sparksee == null) {
			File log = File.createTempFile("sparksee", ".log");
			log.deleteOnExit();
			SparkseeConfig config = new SparkseeConfig();
			config.setLogFile(log.getPath());
			sparksee = new Sparksee(config);
		}
		return sparksee;
	}

	private File newDatabaseFile() throws IOException {
		if (!folder.isDirectory()) {
			throw new IOException("Workspace folder not found: " + folder);
		}
		File file;
		do {
			file = new File(folder, "graph" + databases++ + ".gdb");
		} while (file.exists());
		return file;
	}

	public WorkspaceGraph newWorkspaceGraph(String name) throws IOException {
		File file = newDatabaseFile();
		return new WorkspaceGraph(name, getSparksee().create(file.getPath(), file.getName()), file);
	}

	public WorkspaceGraph newWorkspaceGraph(String name, InputStream backup) throws IOException {
		File file = newDatabaseFile();
		File backupFile = new File(file.getPath() + ".backup");
		Files.copy(backup, backupFile.toPath());
		WorkspaceGraph graph = new WorkspaceGraph(name, getSparksee().restore(file.getPath(), backupFile.getPath()), file);
		backupFile.delete();
		return graph;
	}

	public void addWorkspaceGraph(WorkspaceGraph graph) {
		graphs.add(graph);
	}

	public List<WorkspaceGraph> getWorkspaceGraphs() {
		return new ArrayList<WorkspaceGraph>(graphs);
	}

	public Logger getLogger() {
		return logger;
	}
}
