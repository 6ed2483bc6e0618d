/*
 * Singleton background thread that queues posted messages by priority and hands each one to the
 * listeners subscribed to its type. Subscriptions are weak references in per-type lists indexed by
 * enum ordinal. subscribe, unsubscribe and each dispatch step synchronize on the bus, so a list
 * cannot change mid-dispatch. Delivery runs through NewsLockerApplication.post, and a message is
 * recycled once every listener has handled it or been found collected.
 */
package com.fensavio.newslocker.event;

import com.fensavio.newslocker.NewsLockerApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class MessageBus extends Thread {

	private static MessageBus instance;
	private PriorityBlockingQueue queue;
	private List subscribers;

	public static MessageBus getInstance() {
		if (instance == null) {
			instance = new MessageBus();
		}

		return instance;
	}

	public MessageBus() {
		this.setName(this.getClass().getSimpleName());

		// Lower priority values are taken first; equal priorities compare as 1, never 0.
		this.queue = new PriorityBlockingQueue(10, new Comparator<Message2>() {

			public int compare(Message2 o1, Message2 o2) {
				if (o1.priority < o2.priority) {
					return -1;
				} else if (o1.priority > o2.priority) {
					return 1;
				}

				return 1;
			}
		});

		// There is one slot per MessageType, null until that type's first subscribe, so an ordinal
		// lookup stays in range.
		this.subscribers = new ArrayList(Collections.nCopies(MessageType.values().length, null));

		// The constructor starts the dispatch thread, so the first getInstance both creates and
		// launches the bus.
		this.start();
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(MIN_PRIORITY);
		dispatchLoop();
	}

	public synchronized void subscribe(MessageType type, MessageListener mvc) {
		List list = (List) subscribers.get(type.ordinal());
		if (list == null) {
			list = new ArrayList(1);
			subscribers.set(type.ordinal(), list);
		}
		// A listener already subscribed for this type is not added again.
		if (indexOfListener(mvc, list) == -1) {
			list.add(new WeakReference(mvc));
		}
	}

	private int indexOfListener(MessageListener mvc, List list) {
		try {
			for (int i = (list.size() - 1); i >= 0; --i) {
				WeakReference listener = (WeakReference) list.get(i);
				// Matches by identity; a collected reference yields null and does not match a live
				// listener.
				if (listener.get() == mvc) {
					return i;
				}
			}
		} catch (Exception e) {
		}

		return -1;
	}

	public synchronized void unsubscribe(MessageType type, MessageListener mvc) {
		List list = (List) subscribers.get(type.ordinal());
		if (list != null) {
			int index = indexOfListener(mvc, list);
			if (index != -1) {
				list.remove(index);
			}
		}
	}

	public void post(MessageType type, Object obj) {
		queue.put(Message2.obtain(type, obj, 1, null));
	}

	private void dispatchLoop() {
		while (true) {
			try {
				final Message2 message = (Message2) queue.take();

				// DESTROY_MESSAGE_BUS ends the loop and so the thread, without delivering or
				// recycling that message.
				if (message.type == MessageType.DESTROY_MESSAGE_BUS) {
					break;
				}

				synchronized (this) {
					List list = (List) subscribers.get(message.type.ordinal());
					if (list != null && list.size() > 0) {
						// refCount starts at the list size and drops once per entry, either here
						// for a collected reference or after delivery.
						message.refCount = list.size();
						for (int i = 0; i < list.size(); ++i) {
							final WeakReference listener = (WeakReference) list.get(i);						
							final MessageListener value = (MessageListener) (listener).get();
							if (value == null) {
								// Collected references are pruned in place; stepping i back keeps
								// the following entry from being skipped.
								list.remove(i);
								--i;
								--message.refCount;
								if (message.refCount == 0) {
									message.recycle();
								}
							} else {
								NewsLockerApplication.post(new Runnable() {
									public void run() {
										try {
											value.onReceiveMessage(message);
										} catch (Exception e) {
											e.printStackTrace();
										}

										--message.refCount;
										if (message.refCount == 0) {
											message.recycle();
										}
									}
								});
							}
						}
					} else {
						message.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
