package com.fensavio.newslocker.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.fensavio.newslocker.AppRun;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void crashIsWrittenAndSentOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance();
        // The app installs the handler as the default while starting.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        // What uncaughtException does before it ends the process.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(handler, new IllegalStateException("lock view lost", new NullPointerException("no wallpaper")));
        // Exactly one file is expected, so the storage must start empty for this test.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "newsLocker_crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));

        // The next start.
        handler.init(app);
        // Waits up to 100 × 100 ms = 10 s of app time.
        for (int i = 0; i < 100 && server.crashReports().isEmpty(); i++) {
            AppRun.settle(100);
        }
        Map<String, String> report = server.crashReports().get(0);
        assertTrue(report.get("param1").contains("packageName=com.flylnc.flynews\n"));
        assertTrue(report.get("param2").startsWith("java.lang.IllegalStateException: lock view lost"));
        assertTrue(report.get("param2").contains("NullPointerException: no wallpaper"));
        // The stored crash is cleared once sent, so it is not sent again.
        assertEquals("", handler.getCrash());
    }
}
