/*
 * Reads a zipped native graph archive into a workspace graph and its attached data.
 * getWorkspaceGraph walks the archive entries once. The .dex entry creates the graph, and the
 * .name, .hierarchy, .log and .notes entries are applied to that graph. The .data listing maps
 * each data key to the newest compatible DataHandler service, and .dependency fills the dependency
 * map. Entries named <key>.data are collected and loaded only after the walk, once every key's
 * handler is known. getUnit then returns the data collection and dependency map filled by that
 * load, and problems found along the way are gathered as log records rather than thrown.
 */
package org.syritro.defaultbundle.file;

import com.sparsity.sparksee.gdb.Objects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.syritro.defaultbundle.Activator;
import org.syritro.graph.data.BundledData;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataCollection;
import org.syritro.graph.data.DataDependency;
import org.syritro.graph.data.DataDependencyCollection;
import org.syritro.graph.data.DataDependencyOrder;
import org.syritro.graph.data.DataHandler;
import org.syritro.graph.data.Unit;
import org.syritro.graph.data.UnitFactory;
import org.syritro.osgi.BundledService;
import org.syritro.workspace.WorkspaceGraph;
import org.syritro.workspace.WorkspaceGraphFactory;
import org.syritro.workspace.WorkspaceService;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.Version;

/**
 * <p>
 * This class manages opening of native n3e files.
 * </p>
 * 
 */
public class NativeFileHandler implements WorkspaceGraphFactory, UnitFactory {

	protected File file;
	WorkspaceService workspace;
	protected WorkspaceGraph graph;

	/**
	 * Set to a fresh collection by each getWorkspaceGraph call and returned by getUnit.
	 */
	DataCollection dataCollection;
	/**
	 * Stays null unless the archive has a .dependency entry.
	 */
	Map<DataDependency, DataDependencyOrder> dataDependencies;
	
	/**
	 * Collects warnings about converted data and severe records for data that could not be matched
	 * or loaded; this class adds to it across calls and never clears it.
	 */
	public List<LogRecord> logRecords = new ArrayList<LogRecord>();
	
	/**
	 * Constructs a new file handler. Use getWorkspaceGraph to open the file.
	 */
	public NativeFileHandler(File file, WorkspaceService workspace) {
		this.file = file;
		this.workspace = workspace;
	}

	/**
	 * Load and open file with file handler
	 * @throws Exception 
	 */
	@Override
	public WorkspaceGraph getWorkspaceGraph(Object... args) throws Exception {
		ZipEntry entry;
		dataCollection = new DataCollection();
		// try-with-resources closes the archive after the second loop, which still reads the
		// per-key data streams from it.
		try (ZipFile archive = new ZipFile(file)) {
				
			List<ZipEntry> dataEntries = new ArrayList<ZipEntry>();
			
			// LinkedHashMap keeps the .data listing's order. A key whose handler could not be
			// matched maps to null, and the second loop reports that key as unloadable.
			Map<String, BundledService<? extends DataHandler> > dataHandlerServiceMap = new LinkedHashMap< String, BundledService<? extends DataHandler> >();
			
			for (Enumeration<? extends ZipEntry> e = archive.entries(); e
							.hasMoreElements();) {
					entry = e.nextElement();
					// .dex creates the graph. The other branches that call methods on graph rely
					// on this entry having been met earlier in the walk.
					if (entry.getName().equals(".dex")){
						InputStream in = archive.getInputStream(entry);
					
						graph = workspace.newWorkspaceGraph("Graph", in);	
					}
					else if (entry.getName().equals(".name")){
					 	BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
					
					 	String line = in.readLine();
					 	if (line != null)
					 		graph.setName(line);	
					}
					else if (entry.getName().equals(".hierarchy")){
						BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
						
						String[] column;
						// InvalidOID means no parent line has been read yet, so the first parent
						// line flushes nothing.
						long parent = Objects.InvalidOID;
						Set<Long> children = new TreeSet<Long>();
						
						String line = in.readLine();
						while (line != null){
						    column = line.split(":");
						    // A line is either parent:<oid>, which starts a new subset, or a bare
						    // child oid that belongs to the latest parent, as written by
						    // NativeFileSave.writeHierarchy. For example, the lines parent:5, 7,
						    // 9, parent:12, 3 give subset 5 with {7, 9} and subset 12 with {3}.
						    if (column.length == 2){
						    	assert(column[0].equals("parent"));
						    	if (parent != Objects.InvalidOID)
						    		graph.getGraphHierarchy().addGraphSubset(children, parent);

						    	// A new set is needed because the previous one was handed to
						    	// addGraphSubset.
						    	children = new TreeSet<Long>();
						    	parent = Long.valueOf(column[1]);
						    }
						    else{
						    	assert (column.length == 1);
						    	assert(parent != Objects.InvalidOID);
						    	assert (children != null);
						    	children.add(Long.valueOf(column[0]));
						    }
						    line = in.readLine();
						}
						// The last parent has no following parent line to trigger its flush, so it
						// is added here.
						if (parent != Objects.InvalidOID)
				    		graph.getGraphHierarchy().addGraphSubset(children, parent);
					}
					else if (entry.getName().equals(".data")){
						BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
					
						 int tabIndex;
						 String dataKey;
						 BundledService<? extends DataHandler> bundledService;
						 Version bundledServiceVersion;
						 
					
						 String line = in.readLine();
						 while(line != null){
							 // Each line is a key, a tab, then the string form of the handler
							 // service that saved the data, as written by
							 // NativeFileSave.writeData.
							 tabIndex = line.indexOf("\t");
							 assert(tabIndex != -1);
							 dataKey = line.substring(0, tabIndex);
							 assert(dataKey != null);
							 
							 String bundledServiceString = line.substring(tabIndex + 1);
							 bundledService = BundledService.bundledServiceValue(Activator.getBundleContext(), bundledServiceString);
							 bundledServiceVersion = new Version(bundledService.getBundleVersion());

							 try {
								 // Every installed DataHandler with the same service name is a
								 // candidate, whatever its version.
								 List<BundledService<? extends DataHandler>> compatibleServices = BundledService.getBundledServices(Activator.getBundleContext(), DataHandler.class, bundledService.getServiceName(), null);
								 BundledService<? extends DataHandler> bestService = null;
								 Version bestVersion = null;
								 for (BundledService<? extends DataHandler> compatibleService : compatibleServices)
								 {
									try {
										DataHandler<?> dataHandler = compatibleService.getServiceFromBundle();
										Version version = new Version(compatibleService.getBundleVersion());
										// A candidate is kept when it is no older than the saved
										// version, newer than the best so far, and its minimum
										// version does not exceed the saved one. For example,
										// saved version 1.2.0 against 1.1.0 (too old), 1.3.0 with
										// minimum 1.0.0 (kept) and 2.0.0 with minimum 1.5.0 (saved
										// version below its minimum) selects 1.3.0.
										if (bundledServiceVersion.compareTo(version) <= 0 //check for future compatibility
											&& (bestVersion == null || version.compareTo(bestVersion) > 0) //use more recent version
											&& bundledServiceVersion.compareTo(dataHandler.getMinimumVersion()) >= 0 //check for backward compatibility
											) {
											bestService = compatibleService; bestVersion = version;
											
										// A warning is added whenever the newly kept candidate's
										// version differs from the saved one, so one is recorded
										// for each such update within the loop.
										if (!bestVersion.equals(bundledServiceVersion)){
												logRecords.add(new LogRecord(Level.WARNING, "This graph contains data which was converted to a newer version. Subsequent saving of this file may make it incompatile with previous versions of this application.\nPrevious data handler: " + bundledService.toString() + "\nNew data handler " + compatibleService));
											}
										}										 
									} catch (BundleException e1) {
										e1.printStackTrace();
									}
								}
								if (bestService == null)
									logRecords.add(new LogRecord(Level.SEVERE, "Unable to find compatible plugin for data:" + bundledServiceString));

							 	// A null best is stored as well, so the key is present but is
							 	// reported as unloadable in the second loop.
							 	dataHandlerServiceMap.put(dataKey, bestService);
							 } catch (InvalidSyntaxException e1) {
								e1.printStackTrace();
							 }		
						 
						 	line = in.readLine();	
						 }
					}
					else if (entry.getName().equals(".dependency")){
						BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
						
						Map<DataDependency, DataDependencyOrder> map = new LinkedHashMap<DataDependency, DataDependencyOrder>();
						String[] column;
						
						String line = in.readLine();
						while (line != null){
							// Columns are parent key, child key, the parent's index among the
							// child's parents and the child's index among the parent's children,
							// matching NativeFileSave.writeDependency.
							column = line.split("\t");
							
							// Both order hints are fixed to LAST, and the two saved indices are
							// passed as the integer positions.
							map.put(new DataDependency(column[0], column[1]), new DataDependencyOrder(Integer.valueOf(column[2]), Integer.valueOf(column[3]), DataDependencyOrder.OrderHint.LAST, DataDependencyOrder.OrderHint.LAST));
												
							line = in.readLine();
						}
						// A new map replaces any earlier one, so only the last .dependency entry
						// read counts.
						dataDependencies = new LinkedHashMap<DataDependency, DataDependencyOrder>();
						dataDependencies.putAll(map);	
					}
					else if (entry.getName().equals(".log")){
						BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
						
						File logFile = graph.getLogFile();
						// FileWriter opens in append mode, so the archived log lines are added
						// after whatever the graph's log file already holds.
						try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
							String line = in.readLine();
							while (line != null){
								out.println(line);
					
								line = in.readLine();
							}
						}
						in.close();
					}
					else if (entry.getName().equals(".notes")){
						BufferedReader in = new BufferedReader (new InputStreamReader(archive.getInputStream(entry)));
						
						File notesFile = graph.getNotesFile();
						// Notes are appended to the graph's notes file in the same way as the log.
						try (PrintWriter out = new PrintWriter(new FileWriter(notesFile, true))) {
							String line = in.readLine();
							while (line != null){
								out.println(line);
							
								line = in.readLine();
							}
						}
						in.close();
					}
					else{
						// The exact name .data is handled above. Any other name ending in .data is
						// a per-key data entry, deferred until all handlers are known.
						if (entry.getName().endsWith(".data")){
							dataEntries.add(entry);
						}
					}
			}
			
			for (ZipEntry dataEntry : dataEntries)
			{
				// lastIndexOf strips only the final suffix, so layout.data gives the key layout.
				int extensionIndex = dataEntry.getName().lastIndexOf(".data");
				String dataKey = dataEntry.getName().substring(0, extensionIndex);
				
				 BundledService<? extends DataHandler> dataHandlerService = dataHandlerServiceMap.get(dataKey);
				 
				 // A missing handler, or one whose bundle is not available, makes the key
				 // unloadable, which is recorded as SEVERE.
				 if (dataHandlerService != null && dataHandlerService.getBundle() != null){
					DataHandler dataHandler = dataHandlerService.getServiceFromBundle();
					 // With no replacement handler, the data keeps its original service. Otherwise
					 // the old handler still parses the bytes, but the data is tagged with the
					 // replacement service and a conversion warning is logged.
					 if (dataHandler.currentDataHandler() == null)
						 dataCollection.addData(dataKey,
								 new BundledData(dataHandler.loadData(archive.getInputStream(dataEntry)), dataHandlerService));					 
					 else{
						 BundledService<? extends DataHandler<? extends Data>> newService = (BundledService<? extends DataHandler<? extends Data>>) dataHandler.currentDataHandler();
						 dataCollection.addData(dataKey,
								 new BundledData(dataHandler.loadData(archive.getInputStream(dataEntry)), newService));					 
						 logRecords.add(new LogRecord(Level.WARNING, "This graph contains data which was converted to a newer version. Subsequent saving of this file may make it incompatile with previous versions of this application.\nPrevious data handler: " + dataHandlerService.toString() + "\nNew data handler " + newService));						 
					 }
				 }
				 else{
					logRecords.add(new LogRecord(Level.SEVERE, "Unable to load data: " + dataKey));
				 }
			}
		}
		
		// Returns null when the archive has no .dex entry.
		return graph;
	}
	
	
	@Override
	public Unit getUnit(DataCollection dataCollection,
			DataDependencyCollection dataDependencyCollection, Object... args) {
		// Both arguments are ignored. The result is what the last getWorkspaceGraph call loaded,
		// so that call must come first.
		return new Unit(this.dataCollection, dataDependencies);
	}

	/**
	 * @return log records about this file
	 */
	public List<LogRecord> getLogRecords() {
		// Returns the live list, not a copy.
		return logRecords;
	}
	
}
