/*
 * Stands in for the host program's API: observes an ObservableGraph.
 */
package org.syritro.dex;

import java.util.Observer;

public interface GraphObserver extends Observer {
}
