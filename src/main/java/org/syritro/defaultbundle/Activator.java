/*
 * Registers the bundle's default services with the OSGi framework when the bundle starts: two data
 * handlers, one workspace action, three object sorters and three sort generators. Each service is
 * published under its interface name with a property naming the implementing class. The context is
 * kept in a static field so the sort generators can later build service references back to the
 * sorters registered here.
 */
package org.syritro.defaultbundle;

import java.util.Hashtable;

import org.syritro.defaultbundle.commandline.NewGraphCommand;
import org.syritro.graph.data.DataHandler;
import org.syritro.workspace.WorkspaceAction;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
	NewGraphCommand newCommand = new NewGraphCommand();

	/**
	 * Shared by every caller of getBundleContext; it stays null until start runs.
	 */
	private static BundleContext bundleContext = null; 

	/**
	 * The sort generators call this whenever they build a BundledService, so the references they
	 * create hold whatever context is stored at that moment, or null before start.
	 */
	public static BundleContext getBundleContext()
	{
		return bundleContext;
	}

	public void start(BundleContext context) throws Exception 
	{
		// Stored before any registration, so any service that calls getBundleContext after being
		// registered already sees the context.
		bundleContext = context;
		
		//Create a new graph index handler
		GraphIndexHandler graphIndexHandler = new GraphIndexHandler();

		//Setup properties
		Hashtable<String,String> graphIndexProperties = new Hashtable<String,String>();
		// The SERVICE_NAME value is the fully qualified implementation class name; the generators
		// pass that same class name as the service name of their BundledService references.
		graphIndexProperties.put("SERVICE_NAME", GraphIndexHandler.class.getName());

		//Register
		context.registerService(DataHandler.class.getName(), graphIndexHandler, graphIndexProperties);
		
		//Create and register a "visible" graph index handler
		VisibleIndexHandler visibleIndexHandler =  new VisibleIndexHandler();
		Hashtable<String,String> visibleIndexProperties = new Hashtable<String,String>();
		visibleIndexProperties.put("SERVICE_NAME", VisibleIndexHandler.class.getName());
		context.registerService(DataHandler.class.getName(), visibleIndexHandler, visibleIndexProperties);

		//Create and register a new graph workspace action. This lets you create new graphs
		NewGraphCommand newGraphCommand = new NewGraphCommand();
		Hashtable<String,String> newGraphProperties = new Hashtable<String,String>();
		// Unlike the other registrations, this action carries a DISPLAY_NAME property and no
		// SERVICE_NAME.
		newGraphProperties.put("DISPLAY_NAME", "New Graph Command");
		context.registerService(WorkspaceAction.class.getName(), newGraphCommand, newGraphProperties);
		
		//Register Attribute Sorter
		AttributeSorter attributeSorter = new AttributeSorter();
		Hashtable<String,String> attributeSorterProperties = new Hashtable<String,String>();
		attributeSorterProperties.put("SERVICE_NAME", AttributeSorter.class.getName());
		// Sorters go under the ObjectSorter interface name, which is also the class name the
		// generators give their service references.
		context.registerService(ObjectSorter.class.getName(), attributeSorter, attributeSorterProperties);
	
		//Register clustering sorter
		ClusteringNodeSorter clusteringNodeSorter = new ClusteringNodeSorter();
		Hashtable<String,String> clusteringNodeSorterProperties = new Hashtable<String,String>();
		clusteringNodeSorterProperties.put("SERVICE_NAME", ClusteringNodeSorter.class.getName());
		context.registerService(ObjectSorter.class.getName(), clusteringNodeSorter, clusteringNodeSorterProperties);
		
		//Register hamming node sorter
		HammingNodeSorter hammingNodeSorter = new HammingNodeSorter();
		Hashtable<String,String> hammingNodeSorterProperties = new Hashtable<String,String>();
		hammingNodeSorterProperties.put("SERVICE_NAME", HammingNodeSorter.class.getName());
		context.registerService(ObjectSorter.class.getName(), hammingNodeSorter, hammingNodeSorterProperties);
	
		//Register the attribute sort generator
		AttributeSortGenerator attributeSortGenerator = new AttributeSortGenerator();
		Hashtable<String,String> attributeSortGeneratorProperties = new Hashtable<String,String>();
		attributeSortGeneratorProperties.put("SERVICE_NAME", AttributeSortGenerator.class.getName());
		// Each generator goes under ObjectSortGenerator and produces ObjectSort entries that point
		// back to the matching sorter registered above.
		context.registerService(ObjectSortGenerator.class.getName(), attributeSortGenerator, attributeSortGeneratorProperties);
	
		//Register the clustering node sort generator
		ClusteringNodeSortGenerator clusteringNodeSortGenerator = new ClusteringNodeSortGenerator();
		Hashtable<String,String> clusteringNodeSortGeneratorProperties = new Hashtable<String,String>();
		clusteringNodeSortGeneratorProperties.put("SERVICE_NAME", ClusteringNodeSortGenerator.class.getName());
		context.registerService(ObjectSortGenerator.class.getName(), clusteringNodeSortGenerator, clusteringNodeSortGeneratorProperties);
		
		//Register the hamming node sort generator
		HammingNodeSortGenerator hammingNodeSortGenerator = new HammingNodeSortGenerator();
		Hashtable<String,String> hammingNodeSortGeneratorProperties = new Hashtable<String,String>();
		hammingNodeSortGeneratorProperties.put("SERVICE_NAME", HammingNodeSortGenerator.class.getName());
		context.registerService(ObjectSortGenerator.class.getName(), hammingNodeSortGenerator, hammingNodeSortGeneratorProperties);
	}

	/**
	 * Nothing is undone here; the framework itself unregisters a bundle's services when the bundle
	 * stops.
	 */
	public void stop(BundleContext context) throws Exception 
	{

	}

}
