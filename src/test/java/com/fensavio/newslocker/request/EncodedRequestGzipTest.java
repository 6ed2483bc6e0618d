package com.fensavio.newslocker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** A gzip answer (Content-Encoding: gzip) is unzipped before it is parsed. */
@RunWith(RobolectricTestRunner.class)
public class EncodedRequestGzipTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void gzipAnswerIsUnzippedAndParsed() throws Exception {
        server.setGzipAnswers(true);
        Answers answers = new Answers();
        CategoryNewsRequest request = CategoryNewsRequest.create("en_top", "", 2, 1, answers);
        request.send();
        answers.await(1);

        assertEquals("gzip", server.requests("/News/categoryNews").get(0).headers.get("accept-encoding"));
        NewsResult result = (NewsResult) answers.results.get(request);
        assertEquals(2, result.list.size());
        assertEquals("n111", ((NewsItem2) result.list.get(0)).newsId);
        assertTrue(answers.errors.isEmpty());
    }
}
