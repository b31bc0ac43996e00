/*
 * Stands in for the host program's API: data kept with a graph, saved and loaded by a DataHandler.
 */
package org.syritro.graph.data;

public interface Data {
}
