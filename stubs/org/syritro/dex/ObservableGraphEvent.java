/*
 * Stands in for the host program's API: a change of an ObservableGraph; for OID_ADDED and OID_DROPPED
 * objects[0] is the Set<Long> of ids.
 */
package org.syritro.dex;

public class ObservableGraphEvent {
	public static enum Type {
		OID_ADDED, OID_DROPPED, CLOSE, START_SAVE, END_SAVE
	}

	private final Type type;
	private final Object[] objects;

	public ObservableGraphEvent(Type type, Object... objects) {
		this.type = type;
		this.objects = objects;
	}

	public Type getType() {
		return type;
	}

	public Object[] getObjects() {
		return objects;
	}
}
