/*
 * Stands in for the host program's API: a change of an ObservableObjects.
 */
package org.syritro.dex;

import java.util.Set;

public class ObjectsEvent {
	public static enum Type {
		REMOVE_OBJECTS
	}

	private final Type type;
	private final Set<Long> objects;

	public ObjectsEvent(Type type, Set<Long> objects) {
		this.type = type;
		this.objects = objects;
	}

	public Type getType() {
		return type;
	}

	public Set<Long> getObjects() {
		return objects;
	}
}
