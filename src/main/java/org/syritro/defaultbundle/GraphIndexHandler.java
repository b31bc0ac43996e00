/*
 * Reads and writes a GraphIndex as text through IndexedArrayHandler. saveData writes the node
 * index array and then the edge index array as headed sections. loadData scans for those headers
 * in any order and reloads each array it finds.
 */
package org.syritro.defaultbundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataHandler;
import org.syritro.osgi.BundledService;
import org.osgi.framework.Version;

public class GraphIndexHandler implements DataHandler<GraphIndex> {

	public static final String SERVICE_NAME = GraphIndexHandler.class.getName();
	
	public static final String DIRECTED = "directed";
	public static final String EDGE_INDEX = "edgeIndex";
	public static final String NODE_INDEX = "nodeIndex";
	
	public GraphIndex loadData(InputStream inputStream) {
		// The returned index has no graph attached; only the two index arrays and their hash sets
		// are restored.
		GraphIndex output = new GraphIndex();
		BufferedReader in = new BufferedReader(
				new InputStreamReader(inputStream));
		try {
			String line = in.readLine();
			while (line != null) {
				if (IndexedArrayHandler.equals(line, EDGE_INDEX)) {
					IndexedArrayHandler.load(output.edgeIndex.array, in);
					// Only the array is stored, so the hash set is rebuilt from the loaded array.
					output.edgeIndex.initializeHashSet();
				} else if (IndexedArrayHandler.equals(line, NODE_INDEX)) {
					IndexedArrayHandler.load(output.nodeIndex.array, in);
					output.nodeIndex.initializeHashSet();
				}
				line = in.readLine();
			}
			in.close();
		} catch (IOException e) {
			// On a read error the partly loaded index is still returned.
			e.printStackTrace();
		}

		return output;
	}

	public void saveData(OutputStream outputStream, GraphIndex graphData) {
		PrintWriter out = new PrintWriter(outputStream);
		IndexedArrayHandler.save(graphData.nodeIndex.array, NODE_INDEX, out);
		IndexedArrayHandler.save(graphData.edgeIndex.array, EDGE_INDEX, out);
		// Flushes without closing, which leaves the caller's stream open.
		out.flush();
	}

	public Version getMinimumVersion() {
		return new Version(1,0,0);
	}

	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler() {
		return null;
	}

}
