package org.syritro.defaultbundle;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.syritro.host.HostExample;
import org.syritro.workspace.Workspace;
import org.syritro.workspace.WorkspaceGraph;

/**
 * Starts the framework with the bundle that the build made, as the example does, once per test
 * class, with a workspace in a new folder.
 */
public abstract class HostTestCase {
	protected static Framework framework;
	protected static BundleContext context;
	protected static Workspace workspace;

	@BeforeClass
	public static void startHost() throws Exception {
		// The system property bundle.jar must name the built bundle's jar.
		framework = HostExample.startFramework(new File(System.getProperty("bundle.jar")));
		context = framework.getBundleContext();
		// Each test class gets a fresh folder, so graphs from other classes never show up.
		workspace = new Workspace(Files.createTempDirectory("workspace").toFile());
	}

	@AfterClass
	public static void stopHost() throws Exception {
		// Every graph the tests added to the workspace is closed.
		for (WorkspaceGraph graph : workspace.getWorkspaceGraphs()) {
			graph.close();
		}
		framework.stop();
		// 0 waits with no time limit, so the next class starts only after this framework has
		// stopped.
		framework.waitForStop(0);
	}

	/**
	 * @return the service registered under the class with that SERVICE_NAME, or null
	 */
	protected static <K> K service(Class<K> serviceClass, String serviceName) throws Exception {
		// The first matching reference wins. With no match the loop body never runs and null is
		// returned.
		for (ServiceReference<K> reference : context.getServiceReferences(serviceClass, "(SERVICE_NAME=" + serviceName + ")")) {
			return context.getService(reference);
		}
		return null;
	}

	protected static WorkspaceGraph newGraph(String name) throws Exception {
		WorkspaceGraph graph = workspace.newWorkspaceGraph(name);
		workspace.addWorkspaceGraph(graph);
		return graph;
	}
}
