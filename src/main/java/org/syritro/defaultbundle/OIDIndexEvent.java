/*
 * Record with final fields that OIDIndex sends to its observers: the event type, the sizes before
 * and after, and the affected ids.
 */
package org.syritro.defaultbundle;

import java.util.Set;

public class OIDIndexEvent {
	public static enum Type{ADD_NODES,DROP_NODES,ADD_EDGES,DROP_EDGES};
	final public Type type;
	final public int oldSize, newSize;
	final public Set<Long> objects;
	
	public OIDIndexEvent(Type type,int oldSize,int newSize,Set<Long> objects){
		this.type=type;
		this.oldSize=oldSize;
		this.newSize=newSize;
		this.objects=objects;		
	}
}
