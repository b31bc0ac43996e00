/*
 * Stands in for the host program's API: a graph's data by key. A graph's own collection binds what is
 * added to that graph, its hierarchy and this collection; one made with no graph only holds data.
 */
package org.syritro.graph.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syritro.boundobject.DataCollectionBoundObject;
import org.syritro.boundobject.HierarchyBoundObject;
import org.syritro.boundobject.ObservableGraphBoundObject;
import org.syritro.dex.GraphHierarchy;
import org.syritro.dex.GraphObserver;
import org.syritro.dex.ObservableGraph;

public class DataCollection {
	private final Map<String, BundledData<?>> data = new LinkedHashMap<String, BundledData<?>>();
	private final ObservableGraph graph;
	private final GraphHierarchy graphHierarchy;

	public DataCollection() {
		this(null, null);
	}

	public DataCollection(ObservableGraph graph, GraphHierarchy graphHierarchy) {
		this.graph = graph;
		this.graphHierarchy = graphHierarchy;
	}

	public void addData(String key, BundledData<?> bundledData) {
		data.put(key, bundledData);
		if (graph == null) {
			return;
		}
		Data added = bundledData.getData();
		if (added instanceof ObservableGraphBoundObject) {
			((ObservableGraphBoundObject) added).setObservableGraph(graph);
		}
		if (added instanceof GraphObserver) {
			graph.addObserver((GraphObserver) added);
		}
		if (added instanceof DataCollectionBoundObject) {
			((DataCollectionBoundObject) added).setDataCollection(this);
		}
		if (added instanceof HierarchyBoundObject) {
			((HierarchyBoundObject) added).setGraphHierarchy(graphHierarchy);
		}
	}

	public Data getData(String key) {
		BundledData<?> bundledData = data.get(key);
		return bundledData == null ? null : bundledData.getData();
	}

	public BundledData<?> getBundledData(String key) {
		return data.get(key);
	}

	public List<String> getDataKeys() {
		return new ArrayList<String>(data.keySet());
	}
}
