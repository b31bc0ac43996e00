/*
 * Stands in for the host program's API: a change of a GraphHierarchy.
 */
package org.syritro.dex;

public class GraphHierarchyEvent {
}
