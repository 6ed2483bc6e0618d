package com.fensavio.newslocker.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.stats.StatsReporter;

import java.io.File;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** A batch the stats server refuses stays in its .sdi file and goes again until it is accepted. */
@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void refusedBatchIsKeptAndSentAgain() throws Exception {
        server.refuse("/Analysis/multi", 0);
        server.refuse("/Track/multi", 0);
        Application app = RuntimeEnvironment.getApplication();
        StatsReporter.reportNewsEvent(app, 1, "kept_channel", "show", "n105", "lock", "");
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("request", "kept/request");
        StatsReporter.reportJson(record);
        for (int i = 0; i < 150 && (server.requests("/Track/multi").isEmpty() || server.requests("/Analysis/multi").isEmpty()); i++) {
            AppRun.settle(1000);
        }
        File events = new File(app.getFilesDir(), ".cm_stat5.sdi");
        File batch = new File(app.getFilesDir(), ".cm_batch_stat5.sdi");
        assertTrue(events.exists());
        assertTrue(batch.exists());

        server.accept("/Analysis/multi");
        server.accept("/Track/multi");
        // The kept batch goes again on the next pass that has new records.
        StatsReporter.reportNewsEvent(app, 1, "later_channel", "show", "n106", "lock", "");
        record.put("request", "later/request");
        StatsReporter.reportJson(record);
        // The files go when the answers reach the main thread, after the server has kept the batches.
        for (int i = 0; i < 150 && (server.trackBatches().isEmpty() || server.analysisBatches().isEmpty()
                || events.exists() || batch.exists()); i++) {
            AppRun.settle(1000);
        }
        assertTrue(server.trackBatches().get(0).toString().contains("kept_channel"));
        assertTrue(server.analysisBatches().get(0).toString().contains("kept\\/request"));
        assertFalse(server.trackBatches().get(0).toString().contains("later_channel"));
        assertFalse(server.analysisBatches().get(0).toString().contains("later"));
        assertFalse(events.exists());
        assertFalse(batch.exists());
    }
}
