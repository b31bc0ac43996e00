/*
 * Stands in for the host program's API: Data together with the bundled DataHandler that saves it.
 */
package org.syritro.graph.data;

import java.io.OutputStream;

import org.osgi.framework.BundleException;
import org.syritro.osgi.BundledService;

public class BundledData<K extends Data> {
	private final K data;
	private final BundledService<? extends DataHandler<? extends Data>> dataHandler;

	public BundledData(K data, BundledService<? extends DataHandler<? extends Data>> dataHandler) {
		this.data = data;
		this.dataHandler = dataHandler;
	}

	public K getData() {
		return data;
	}

	public BundledService<? extends DataHandler<? extends Data>> getDataHandler() {
		return dataHandler;
	}

	/**
	 * Fetches the handler from its bundle and saves the data with it.
	 */
	@SuppressWarnings("unchecked")
	public void saveData(OutputStream outputStream) throws BundleException {
		((DataHandler<K>) dataHandler.getServiceFromBundle()).saveData(outputStream, data);
	}
}
