package com.fensavio.newslocker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NoConnectionError;
import com.fensavio.newslocker.AppRun;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** A server that is down and an answer that does not parse reach onResponseFailure, with the stats record. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestFailureTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void serverDownAndUnparsableAnswerReachOnResponseFailure() throws Exception {
        Answers answers = new Answers();
        System.setProperty("flynews.api.url", "http://127.0.0.1:9");
        PictureDetailRequest down = PictureDetailRequest.create("a301", answers);
        System.setProperty("flynews.api.url", server.url());
        server.refuse("/News/languages", 2);
        LanguageRequest unparsable = LanguageRequest.create(answers);
        down.send();
        unparsable.send();
        answers.await(2);

        assertTrue(answers.results.isEmpty());
        assertTrue(answers.errors.get(down) instanceof NoConnectionError);
        assertEquals("no data", answers.errors.get(unparsable).getMessage());
        assertEquals(1, server.requests("/News/languages").size());

        for (int i = 0; i < 150 && (Answers.records(server, "News/languages").isEmpty()
                || Answers.records(server, "Picture/pictureDetail").isEmpty()); i++) {
            AppRun.settle(1000);
        }
        assertEquals("no data", Answers.records(server, "News/languages").get(0).getString("error"));
        JSONObject downRecord = Answers.records(server, "Picture/pictureDetail").get(0);
        assertTrue(downRecord.getString("error").contains("ConnectException"));
    }
}
