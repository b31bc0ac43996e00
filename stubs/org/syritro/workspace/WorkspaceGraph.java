/*
 * Stands in for the host program's API: a graph of the workspace with its hierarchy, data,
 * dependencies, log and notes.
 */
package org.syritro.workspace;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.syritro.dex.GraphHierarchy;
import org.syritro.dex.ObservableGraph;
import org.syritro.graph.data.DataCollection;
import org.syritro.graph.data.DataDependency;
import org.syritro.graph.data.DataDependencyCollection;
import org.syritro.graph.data.Unit;

import com.sparsity.sparksee.gdb.Database;

public class WorkspaceGraph {
	private String name;
	private final ObservableGraph graph;
	private final GraphHierarchy graphHierarchy = new GraphHierarchy();
	private final DataCollection dataCollection;
	private final DataDependencyCollection dependencyCollection;
	private final File logFile;
	private final File notesFile;

	WorkspaceGraph(String name, Database database, File databaseFile) throws IOException {
		this.name = name;
		graph = new ObservableGraph(database);
		dataCollection = new DataCollection(graph, graphHierarchy);
		dependencyCollection = new DataDependencyCollection(dataCollection);
		// Sparksee keeps its own recovery log in the database's path + ".log"
		logFile = new File(databaseFile.getPath() + "-log.txt");
		logFile.createNewFile();
		notesFile = new File(databaseFile.getPath() + "-notes.txt");
		notesFile.createNewFile();
	}

	public ObservableGraph getObservableGraph() {
		return graph;
	}

	public GraphHierarchy getGraphHierarchy() {
		return graphHierarchy;
	}

	public DataCollection getDataCollection() {
		return dataCollection;
	}

	public DataDependencyCollection getDependencyCollection() {
		return dependencyCollection;
	}

	public File getLogFile() {
		return logFile;
	}

	public File getNotesFile() {
		return notesFile;
	}

	/**
	 * Writes the Sparksee backup of the graph.
	 */
	public void writeDEX(OutputStream outputStream) throws IOException {
		File backup = File.createTempFile("graph", ".backup");
		backup.delete();
		graph.backup(backup);
		Files.copy(backup.toPath(), outputStream);
		backup.delete();
	}

	/**
	 * Adds an opened file's data to this graph, which binds it, then its dependencies.
	 */
	public void applyUnit(Unit unit) {
		for (String key : unit.getDataCollection().getDataKeys()) {
			dataCollection.addData(key, unit.getDataCollection().getBundledData(key));
		}
		if (unit.getDependencies() != null) {
			for (DataDependency dependency : unit.getDependencies().keySet()) {
				dependencyCollection.addDependency(dependency.getParent(), dependency.getChild());
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void close() {
		graph.close();
	}

	@Override
	public String toString() {
		return name;
	}
}
