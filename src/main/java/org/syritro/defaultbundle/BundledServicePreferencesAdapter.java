package org.syritro.defaultbundle;

import org.syritro.osgi.BundledService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.Preferences;

/**
 * Utility class used to convert a bundled service object to
 * a preferences node.
 * 
 * @param <K> Type of the bundled service
 */
public class BundledServicePreferencesAdapter<K> implements
		PreferencesAdapter<BundledService<K>> {

	/**
	 * String value for the service name key in a preference node
	 */
	static final String SERVICE_NAME_KEY = "SERVICE_NAME";
	
	/**
	 * String value for the class name key in a preference node
	 */
	static final String CLASS_NAME_KEY = "CLASS_NAME";
	
	/**
	 * String value for the bundle symbolic name key in a preference node
	 */
	static final String BUNDLE_SYMBOLIC_NAME_KEY = "BUNDLE_SYMBOLIC_NAME";
	
	/**
	 * String value for the version key in a preference node
	 */
	static final String VERSION_KEY = "VERSION";
	
	/**
	 * Bundle context to look up services
	 */
	private BundleContext context;
	
	/**
	 * Creates a new adapter using the given bundle context.
	 * 
	 * @param context the bundle context to look up services
	 * 
	 */
	public BundledServicePreferencesAdapter(BundleContext context) {
		// save context
		this.context = context;
		// Only checked when assertions are enabled; a null context otherwise surfaces later when a
		// service is resolved.
		assert this.context != null;
	}
	
	@Override
	public BundledService<K> fromPreferences(Preferences node) {
		//Check if breaks during Deserialization of BundledService
		if (node.get(SERVICE_NAME_KEY, null) == null) return null;
		// Any missing key yields null instead of a partly filled service, so callers must handle
		// null.
		if (node.get(CLASS_NAME_KEY, null) == null) return null;
		if (node.get(BUNDLE_SYMBOLIC_NAME_KEY, null) == null) return null;
		// Version.parseVersion returns the empty version for null input rather than null, so this
		// check does not reject a missing VERSION key.
		if (Version.parseVersion(node.get(VERSION_KEY, null)) == null) return null;
		
		//Deserialization of BundledService
		return new BundledService<K>(node.get(SERVICE_NAME_KEY, null),
				node.get(CLASS_NAME_KEY, null),
				node.get(BUNDLE_SYMBOLIC_NAME_KEY, null),
				Version.parseVersion(node.get(VERSION_KEY, null)),
				context);
	}

	@Override
	public void toPreferences(BundledService object, Preferences node) {
		// add all items from the the services object
		node.put(SERVICE_NAME_KEY, object.getServiceName());
		node.put(CLASS_NAME_KEY, object.getClassName());
		node.put(BUNDLE_SYMBOLIC_NAME_KEY, object.getBundleSymbolicName());
		// Writes exactly the four keys fromPreferences reads back; adding a field needs changes in
		// both methods.
		node.put(VERSION_KEY, object.getBundleVersion());
	}
}
