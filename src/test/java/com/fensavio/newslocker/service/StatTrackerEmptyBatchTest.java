package com.fensavio.newslocker.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.stats.StatsReporter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * An upload that finds nothing to send clears its flag, so later records are still uploaded (GAPS F4);
 * they go 30 s after it, as StatTracker spaces its uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class StatTrackerEmptyBatchTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    static void emptyBatch(File file) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(0);
        out.close();
    }

    @Test
    public void uploadsGoOnAfterAnUploadWithNothingToSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Batches whose header was never written (a write cut short): nothing to send.
        emptyBatch(new File(app.getFilesDir(), ".cm_stat5.sdi"));
        emptyBatch(new File(app.getFilesDir(), ".cm_batch_stat5.sdi"));
        StatsReporter.reportNewsEvent(app, 1, "after_empty", "show", "n107", "lock", "");
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("request", "after/empty");
        StatsReporter.reportJson(record);

        for (int i = 0; i < 200 && (server.trackBatches().isEmpty() || server.analysisBatches().isEmpty()); i++) {
            AppRun.settle(1000);
        }
        assertTrue(server.trackBatches().get(0).toString().contains("after_empty"));
        assertTrue(server.analysisBatches().get(0).toString().contains("after\\/empty"));
    }
}
