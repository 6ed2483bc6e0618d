package com.fensavio.newslocker.keyguard.engine;

/**
 * Told by TopStatusView whether the lock window is in portrait (true) or landscape (false).
 */
public interface ConfigListener
{
	/**
	 * LockScreenManager ignores this once its window is gone.
	 */
	public void onConfigChanged(boolean portrait);
}
