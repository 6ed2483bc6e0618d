package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.receiver.AlarmReceiver;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** The first start on a new install, then the next start (the methods run in name order). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushManagerTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** The push messages broadcast to AlarmReceiver so far. */
    static List<AppSettings> shown() {
        List<AppSettings> shown = new ArrayList<AppSettings>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ACTION_SHOW_PUSHMESSAGE".equals(sent.getAction())
                    && AlarmReceiver.class.getName().equals(sent.getComponent().getClassName())) {
                shown.add((AppSettings) sent.getSerializableExtra("AppSettings"));
            }
        }
        return shown;
    }

    @Test
    public void appStartRegistersSendsTheIdPollsAndSystemRunEachMessageWithItsPicture() throws Exception {
        // installed a week ago: the server also sends the messages for older users
        PrefsManager.getInstance().putLong("APP_FIRST_RUN_TIME", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
        // 3.5 s of app time for start-up to register and poll.
        AppRun.settle(3500);
        SystemRun.deliver();
        // Waits until both polled messages have been broadcast.
        SystemRun.until(() -> shown().size() == 2);

        assertEquals(1, server.pushRegistrations().size());
        String id = server.pushRegistrations().keySet().iterator().next();
        // The id starts with "gcm-" and is registered with the selected language, en_in.
        assertTrue(id, id.startsWith("gcm-"));
        assertEquals("en_in", server.pushRegistrations().get(id));
        assertEquals(1, server.requests("/Push/getPush").size());
        // old=1 because the install is a week old.
        assertEquals("1", server.requests("/Push/getPush").get(0).params.get("old"));
        // Each picture is fetched once, before its message is shown.
        assertEquals(1, server.requests("/img/push_p1-320x160.png").size());
        assertEquals(1, server.requests("/img/push_icon-48x48.png").size());
        // The two broadcasts come in no fixed order, so the news one is picked by its name "p1".
        AppSettings news = shown().get(0).getName().equals("p1") ? shown().get(0) : shown().get(1);
        AppSettings topic = news == shown().get(0) ? shown().get(1) : shown().get(0);
        // The values expected here show which message field each getter carries.
        assertEquals("1", news.getAvatar());
        assertEquals("Solar bus depot opens", news.getEmail());
        assertEquals("n101", news.getCountry());
        assertEquals("2", topic.getAvatar());
        assertEquals("t501", topic.getToken());
    }

    @Test
    public void theNextStartNeitherSendsTheSameRegistrationAgainNorPolls() throws Exception {
        // Runs after the first test by name order and starts the app again, as a second start.
        AppRun.settle(3500);
        SystemRun.deliver();
        // Still one registration: the same id must not be added a second time.
        SystemRun.until(() -> server.pushRegistrations().size() == 1);
        AppRun.settle(3000);
        // Counted after start-up has settled, so only the alarm's effect is measured below.
        int registrations = server.requests("/Push/updateRegister").size();
        int polls = server.requests("/Push/getPush").size();

        // An explicit broadcast to AlarmReceiver with ACTION_INITIAL must cause neither a
        // registration nor a poll.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class).setAction("ACTION_INITIAL"));
        SystemRun.deliver();
        AppRun.settle(3000);
        assertEquals(registrations, server.requests("/Push/updateRegister").size());
        assertEquals(polls, server.requests("/Push/getPush").size());
        assertEquals(1, server.pushRegistrations().size());
    }
}
