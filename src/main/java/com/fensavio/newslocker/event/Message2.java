/*
 * Reusable message record holding a type, payload, priority and extra object. obtain takes one
 * from a shared static pool or allocates a new one, and recycle clears it and returns it to that
 * pool.
 */
package com.fensavio.newslocker.event;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Message2 {

	public MessageType type;
	public Object payload;
	public int priority;
	/**
	 * MessageBus sets this and counts it down as it dispatches, and recycles the message when it
	 * reaches zero.
	 */
	public int refCount;
	public Object extra;
	
	private static ConcurrentLinkedQueue pool = new ConcurrentLinkedQueue();
	
	public Message2(MessageType pType, Object pPayload, int pPriority, Object pExtra) {
		type = pType;
		payload = pPayload;
		priority = pPriority;
		extra = pExtra;
	}
	
	public void reset() {
		type = MessageType.NONE;
		payload = null;
		priority = 1;
		extra = null;
	}
	
	public void recycle() {
		// The pool is capped, so recycled messages are added only while it holds fewer than 15.
		if (pool.size() < 15) {
			reset();
			pool.add(this);
		}
	}

	public static Message2 obtain(MessageType pType, Object pPayload, int pPriority, Object pExtra) {
		Message2 obj = (Message2) pool.poll();
		
		if (obj != null) {
			obj.type = pType;
			obj.payload = pPayload;
			obj.priority = pPriority;
			obj.extra = pExtra;
		}
		else {
			obj = new Message2(pType, pPayload, pPriority, pExtra);
		}
		
		return obj;
	}
}
