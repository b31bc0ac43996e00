/*
 * Stands in for the host program's API: data about a graph's objects.
 */
package org.syritro.graph.data;

public interface GraphData extends Data {
}
