package com.fensavio.newslocker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ServerError;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsPage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void sendReachesTheServerAnswersTheCallbackAndMakesTheStatsRecord() throws Exception {
        server.refuse("/Comment/comments", 500);
        Answers answers = new Answers();
        NewsDetailRequest detail = NewsDetailRequest.create("n102", answers);
        CommentListRequest comments = CommentListRequest.create("n102", 1, "0", answers);
        detail.send();
        comments.send();
        answers.await(2);

        assertEquals(1, server.requests("/News/detail").size());
        NewsPage page = (NewsPage) answers.results.get(detail);
        assertEquals("Monsoon arrives three days early on the coast", page.header.title);
        assertTrue(answers.errors.get(comments) instanceof ServerError);
        assertEquals(1, answers.results.size());
        assertEquals(1, answers.errors.size());

        for (int i = 0; i < 150 && Answers.records(server, "Comment/comments").isEmpty(); i++) {
            AppRun.settle(1000);
        }
        JSONObject success = Answers.records(server, "News/newsDetail").get(0);
        assertEquals("", success.getString("error"));
        assertTrue(Long.parseLong(success.getString("totalTime")) >= 0);
        assertNotNull(Answers.records(server, "Comment/comments").get(0).optString("detail", null));
    }
}
