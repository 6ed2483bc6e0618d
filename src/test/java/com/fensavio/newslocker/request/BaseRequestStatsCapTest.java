package com.fensavio.newslocker.request;

import static org.junit.Assert.assertEquals;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Each request type makes stats records only while its count, kept in the settings, stays under 50. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestStatsCapTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void theFiftiethRequestOfATypeMakesNoRecord() throws Exception {
        PrefsManager.getInstance().putInt("News/languages", 48);
        Answers answers = new Answers();
        LanguageRequest.create(answers).send();
        LanguageRequest.create(answers).send();
        answers.await(2);
        CategoryRequest.create(answers).send();
        answers.await(3);
        for (int i = 0; i < 150 && Answers.records(server, "News/cateList").isEmpty(); i++) {
            AppRun.settle(1000);
        }

        assertEquals(2, server.requests("/News/languages").size());
        assertEquals(1, Answers.records(server, "News/languages").size());
        assertEquals(49, PrefsManager.getInstance().getInt("News/languages"));
    }
}
