package com.fensavio.newslocker.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.request.Answers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** Finds the record of a type whose param1 is the given value in the /Track/multi batches. */
    static JSONObject tracked(String type, String param1) throws Exception {
        for (JSONArray batch : server.trackBatches()) {
            for (int i = 0; i < batch.length(); i++) {
                JSONObject node = batch.getJSONObject(i);
                JSONArray data = node.getJSONArray("data");
                for (int j = 0; j < data.length() && type.equals(node.getString("type")); j++) {
                    if (param1.equals(data.getJSONObject(j).optString("param1"))) {
                        return data.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void reportedRecordsAreWrittenUploadedAndTheirBatchesDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        StatsReporter.reportNewsEvent(app, 2, "news_channel", "click", "n101", "list", "attr1");
        StatsReporter.reportEvent(app, "live_channel", "play", "n102");
        StatsReporter.sendServiceEvent(app, 1, "detail_screen", "n103", "from_list");
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("request", "probe/request");
        StatsReporter.reportJson(request);

        for (int i = 0; i < 150 && (tracked("event", "news_channel") == null || tracked("live", "live_channel") == null
                || tracked("screen", "detail_screen") == null || Answers.records(server, "probe/request").isEmpty()); i++) {
            AppRun.settle(1000);
        }
        JSONObject event = tracked("event", "news_channel");
        assertEquals("click", event.getString("param2"));
        assertEquals("n101", event.getString("param3"));
        assertEquals("list", event.getString("param4"));
        assertEquals("attr1", event.getString("extra"));
        assertEquals("2", event.getString("dimension1"));
        assertEquals("n102", tracked("live", "live_channel").getString("param3"));
        assertEquals("n103", tracked("screen", "detail_screen").getString("param3"));
        List<ReplacementServer.Exchange> tracks = server.requests("/Track/multi");
        assertTrue(tracks.get(0).gzipped);
        assertEquals("gzip", tracks.get(0).headers.get("content-encoding"));
        assertEquals("FT-00000001-5", tracks.get(0).headers.get("client-trackid"));
        ReplacementServer.Exchange analysis = server.requests("/Analysis/multi").get(0);
        assertEquals("FT-00000001-5", analysis.headers.get("fjoys-trackid"));
        assertEquals("a1b2c3", analysis.headers.get("fjoys-androidid"));
        File files = app.getFilesDir();
        // The delete runs when the server's answer is delivered, which may come after the batch was read.
        for (int i = 0; i < 60 && (new File(files, ".cm_batch_stat5.sdi").exists() || new File(files, ".cm_stat5.sdi").exists()); i++) {
            AppRun.settle(1000);
        }
        assertFalse(new File(files, ".cm_batch_stat5.sdi").exists());
        assertFalse(new File(files, ".cm_stat5.sdi").exists());
    }
}
