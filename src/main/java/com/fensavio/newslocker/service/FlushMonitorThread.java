/*
 * Background loop that, every 5 seconds, drains the owning TestService's logQueue and appends the
 * drained entries, one per line, to flynews_monitor.txt in external storage.
 */
package com.fensavio.newslocker.service;

import android.os.Environment;
import android.os.Process;

import com.fensavio.newslocker.util.FileUtils;

class FlushMonitorThread extends Thread {
    final TestService service;

    boolean running = false;

    public FlushMonitorThread(TestService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A second run on the same object returns at once, so only one loop drains the queue.
        if (this.running) {
            return;
        }

        this.running = true;
        for (; ; ) {
            try {
                sleep(5000);
            } catch (InterruptedException e) {
            }
            if (this.service.logQueue.size() > 0) {
                writeMonitorLog();
            }
        }

    }

    private void writeMonitorLog() {
        try {
            String log = "";
            // Entries are joined with newlines so the file gets one line each, and all of them are
            // written in a single writeText call.
            while (this.service.logQueue.size() > 0) {
                log = log + (String) this.service.logQueue.poll() + "\n";
            }
            FileUtils.writeText(
                    Environment.getExternalStorageDirectory()
                            + "/flynews_monitor.txt", log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
