/*
 * Declares a single perform() action that callers supply as a callback.
 */
package com.fensavio.newslocker.keyguard.engine;

public interface LockScreenCallback
{
	public void perform();
}
