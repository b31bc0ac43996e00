/*
 * Stands in for the host program's API: a service named by its SERVICE_NAME property, the class it
 * is registered under and the bundle (symbolic name and version) that registers it.
 */
package org.syritro.osgi;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

public class BundledService<K> {

	/** Separates the four fields in the text form; it is neither a tab nor '|'. */
	private static final String SEPARATOR = ",";

	private final String serviceName;
	private final String className;
	private final String bundleSymbolicName;
	private final Version bundleVersion;
	private final BundleContext context;

	public BundledService(String serviceName, String className, String bundleSymbolicName,
			Version bundleVersion, BundleContext context) {
		this.serviceName = serviceName;
		this.className = className;
		this.bundleSymbolicName = bundleSymbolicName;
		this.bundleVersion = bundleVersion;
		this.context = context;
	}

	/**
	 * @return the installed bundle of that name and version, or null
	 */
	public Bundle getBundle() {
		for (Bundle bundle : context.getBundles()) {
			if (bundleSymbolicName.equals(bundle.getSymbolicName()) && bundleVersion.equals(bundle.getVersion())) {
				return bundle;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public K getServiceFromBundle() throws BundleException {
		Bundle bundle = getBundle();
		if (bundle == null) {
			throw new BundleException("Bundle not installed: " + this);
		}
		try {
			ServiceReference<?>[] references = context.getServiceReferences(className, filter(serviceName));
			if (references != null) {
				for (ServiceReference<?> reference : references) {
					if (bundle.equals(reference.getBundle())) {
						return (K) context.getService(reference);
					}
				}
			}
		} catch (InvalidSyntaxException e) {
			throw new BundleException("Bad service name: " + serviceName, e);
		}
		throw new BundleException("Service not registered: " + this);
	}

	private static String filter(String serviceName) {
		return "(SERVICE_NAME=" + serviceName + ")";
	}

	/**
	 * One BundledService per service registered under the class with that SERVICE_NAME and
	 * matching the optional filter.
	 */
	public static <K> List<BundledService<? extends K>> getBundledServices(BundleContext context,
			Class<K> serviceClass, String serviceName, String filter) throws InvalidSyntaxException {
		String fullFilter = filter == null ? filter(serviceName) : "(&" + filter(serviceName) + filter + ")";
		List<BundledService<? extends K>> output = new ArrayList<BundledService<? extends K>>();
		ServiceReference<?>[] references = context.getServiceReferences(serviceClass.getName(), fullFilter);
		if (references != null) {
			for (ServiceReference<?> reference : references) {
				Bundle bundle = reference.getBundle();
				output.add(new BundledService<K>(serviceName, serviceClass.getName(), bundle.getSymbolicName(),
						bundle.getVersion(), context));
			}
		}
		return output;
	}

	/**
	 * Reads back the text that toString writes.
	 */
	public static <K> BundledService<K> bundledServiceValue(BundleContext context, String value) {
		String[] fields = value.split(SEPARATOR);
		return new BundledService<K>(fields[0], fields[1], fields[2], Version.parseVersion(fields[3]), context);
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getClassName() {
		return className;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public String getBundleVersion() {
		return bundleVersion.toString();
	}

	@Override
	public String toString() {
		return serviceName + SEPARATOR + className + SEPARATOR + bundleSymbolicName + SEPARATOR + bundleVersion;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof BundledService && toString().equals(object.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
