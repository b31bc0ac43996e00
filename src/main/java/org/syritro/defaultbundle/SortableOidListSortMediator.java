/*
 * Decides whether a given SortableOidList may sort or regenerate now.
 */
package org.syritro.defaultbundle;

public interface SortableOidListSortMediator { 
	boolean canSort( SortableOidList oidList );
}
