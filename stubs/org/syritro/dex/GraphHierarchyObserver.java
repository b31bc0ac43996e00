/*
 * Stands in for the host program's API: observes a GraphHierarchy.
 */
package org.syritro.dex;

import java.util.Observer;

public interface GraphHierarchyObserver extends Observer {
}
