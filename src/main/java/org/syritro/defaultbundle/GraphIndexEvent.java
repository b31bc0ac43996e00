/*
 * Carries the change type and the OID collection that GraphIndex passes to its observers; both
 * fields are final.
 */
package org.syritro.defaultbundle;

import java.util.Collection;

public class GraphIndexEvent {

	public static enum Type {
		OID_ADDED,
		OID_DROPPED,
	};
	
	public final Type type;
	public final Collection<Long> objects;
	public GraphIndexEvent(Type type, Collection<Long> objects) {
		super();
		this.type = type;
		this.objects = objects;
	}
}
