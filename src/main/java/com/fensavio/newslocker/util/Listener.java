/*
 * Callback interface whose single method receives the int event code passed to
 * ListenerList.notifyListeners.
 */
package com.fensavio.newslocker.util;

public interface Listener {
	 abstract void notifyListener(int what);
}
