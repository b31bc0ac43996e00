/*
 * Stands in for the host program's API: saves and loads one kind of Data.
 */
package org.syritro.graph.data;

import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.framework.Version;
import org.syritro.osgi.BundledService;

public interface DataHandler<K extends Data> {
	public K loadData(InputStream inputStream);

	public void saveData(OutputStream outputStream, K data);

	/**
	 * @return the oldest version of saved data this handler reads
	 */
	public Version getMinimumVersion();

	/**
	 * @return the handler that replaces this one, or null
	 */
	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler();
}
