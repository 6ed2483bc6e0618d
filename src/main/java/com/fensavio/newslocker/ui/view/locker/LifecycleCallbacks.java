/*
 * Declares the lifecycle hooks that a host forwards to a locker view; onStart and onMonitor also
 * receive a Bundle.
 */
package com.fensavio.newslocker.ui.view.locker;

import android.os.Bundle;

public interface LifecycleCallbacks
{
    void onStart(Bundle bundle);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onMonitor(Bundle bundle);
}
