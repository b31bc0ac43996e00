/*
 * Binds OIDIndex to the DataHandler interface and reports 1.0.0 as the minimum version. loadData
 * and currentDataHandler return null, and saveData writes nothing to the stream.
 */
package org.syritro.defaultbundle;

import java.io.InputStream;
import java.io.OutputStream;

import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataHandler;
import org.syritro.osgi.BundledService;
import org.osgi.framework.Version;

public class OIDIndexHandler implements DataHandler<OIDIndex>{

	@Override
	public OIDIndex loadData(InputStream inputStream) {
		return null;
	}

	@Override
	public void saveData(OutputStream outputStream, OIDIndex index) {
				
	}

	@Override
	public Version getMinimumVersion() {
		return new Version(1,0,0);
	}

	@Override
	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler() {
		return null;
	}

}
