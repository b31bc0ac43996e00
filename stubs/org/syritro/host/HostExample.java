/*
 * Stands in for the host program: starts an embedded Felix with the Felix Preferences Service and
 * the plug-in bundle that the build made, lists the plug-in's services, runs the console command
 * newGraph once for each name given and lists the workspace's graphs.
 * Use: HostExample <bundle jar> <graph name>...
 */
package org.syritro.host;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.syritro.workspace.Workspace;
import org.syritro.workspace.WorkspaceAction;
import org.syritro.workspace.WorkspaceGraph;

public class HostExample {
	/** The host's packages and the libraries it shares, exported by the framework. */
	private static final String HOST_PACKAGES = "org.syritro.boundobject,org.syritro.dex,org.syritro.graph.data,"
			+ "org.syritro.mapdb,org.syritro.osgi,org.syritro.workspace,com.sparsity.sparksee.gdb,"
			+ "javax.xml.bind.annotation;version=2.3.1";

	/**
	 * Starts the framework with the preferences service and the plug-in, which share the host's
	 * class space.
	 */
	public static Framework startFramework(File bundleJar) throws Exception {
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		configuration.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
		configuration.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
		configuration.put(Constants.FRAMEWORK_BOOTDELEGATION,
				"org.syritro.*,com.sparsity.*,javax.xml.bind.*,org.osgi.service.prefs");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		BundleContext context = framework.getBundleContext();
		String preferencesJar = Class.forName("org.apache.felix.prefs.impl.PreferencesManager")
				.getProtectionDomain().getCodeSource().getLocation().toString();
		context.installBundle(preferencesJar).start();
		context.installBundle(bundleJar.toURI().toString()).start();
		return framework;
	}

	/**
	 * @return the registered WorkspaceAction whose COMMAND_LINE_NAME is the given name, or null
	 */
	public static WorkspaceAction findCommand(BundleContext context, String name) throws Exception {
		for (ServiceReference<WorkspaceAction> reference : context.getServiceReferences(WorkspaceAction.class, null)) {
			WorkspaceAction action = context.getService(reference);
			if (name.equals(action.getValue("COMMAND_LINE_NAME"))) {
				return action;
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework(new File(args[0]));
		BundleContext context = framework.getBundleContext();
		for (Bundle bundle : context.getBundles()) {
			if ("org.syritro.defaultbundle".equals(bundle.getSymbolicName())) {
				System.out.println("Services of " + bundle.getSymbolicName() + " " + bundle.getVersion() + ":");
				for (ServiceReference<?> reference : bundle.getRegisteredServices()) {
					Object name = reference.getProperty("SERVICE_NAME");
					System.out.println("  " + ((String[]) reference.getProperty(Constants.OBJECTCLASS))[0] + " "
							+ (name != null ? name : reference.getProperty("DISPLAY_NAME")));
				}
			}
		}
		Workspace workspace = new Workspace(Files.createTempDirectory("workspace").toFile());
		WorkspaceAction newGraph = findCommand(context, "newGraph");
		newGraph.setWorkspaceService(workspace);
		for (int i = 1; i < args.length; i++) {
			newGraph.actionPerformed(new ActionEvent(workspace, ActionEvent.ACTION_PERFORMED, args[i]));
		}
		System.out.println("Graphs of the workspace:");
		for (WorkspaceGraph graph : workspace.getWorkspaceGraphs()) {
			System.out.println("  " + graph);
			graph.close();
		}
		framework.stop();
		framework.waitForStop(0);
	}
}
