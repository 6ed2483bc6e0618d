/*
 * Callback that MessageBus invokes to deliver a dispatched message.
 */
package com.fensavio.newslocker.event;

public interface MessageListener {
	public void onReceiveMessage(Message2 message);
}
