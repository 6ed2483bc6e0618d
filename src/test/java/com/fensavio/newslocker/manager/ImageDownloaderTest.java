package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void downloadReportsProgressSizeAndCompletionThenServesTheSavedFile() throws Exception {
        final List<Object[]> heard = new ArrayList<Object[]>();
        MessageListener listener = new MessageListener() {
            public void onReceiveMessage(Message2 message) {
                heard.add(new Object[] {message.type, message.payload});
            }
        };
        for (MessageType type : new MessageType[] {MessageType.FILE_DOWNLOAD_CHANGE, MessageType.FILE_DOWNLOAD_SIZE,
                MessageType.FILE_DOWNLOAD_COMPLETED}) {
            MessageBus.getInstance().subscribe(type, listener);
        }
        String path = "/img/album_a301_1-480x320.png";
        String url = server.url() + path;
        // The same URL is downloaded twice. The second round must be served from the saved file,
        // so the server still shows a single request for the path after both rounds.
        for (int download = 1; download <= 2; download++) {
            // Cleared each round so the checks below see only this round's messages.
            heard.clear();
            ImageDownloader.getInstance().download(url);
            // Waits only for the completion message; progress and size messages heard before it
            // are what the loop below reads.
            SystemRun.until(() -> {
                for (Object[] message : heard) {
                    if (message[0] == MessageType.FILE_DOWNLOAD_COMPLETED) {
                        return true;
                    }
                }
                return false;
            });
            List<Integer> progress = new ArrayList<Integer>();
            // -1 stays if no size message came, which only the first round checks.
            int size = -1;
            Bundle done = null;
            for (Object[] message : heard) {
                Bundle data = (Bundle) message[1];
                assertEquals(url, data.getString("file_url"));
                if (message[0] == MessageType.FILE_DOWNLOAD_CHANGE) {
                    progress.add(data.getInt("progress"));
                } else if (message[0] == MessageType.FILE_DOWNLOAD_SIZE) {
                    size = data.getInt("file_size");
                } else {
                    // Only three types are subscribed, so this branch is always the completion
                    // message.
                    done = data;
                }
            }
            assertTrue(progress.contains(0));
            assertTrue(done.getBoolean("is_success"));
            byte[] bytes = done.getByteArray("file_data");
            // A decoded width of 480 shows the bytes form a whole image, not just the right number
            // of bytes.
            assertEquals(480, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
            assertEquals(bytes.length, done.getInt("file_size"));
            // Only the first round, fetched from the server, must report 100 percent and a size
            // message. The second round need only report 0.
            if (download == 1) {
                assertTrue(progress.toString(), progress.contains(100));
                assertEquals(bytes.length, size);
            }
            assertEquals(1, server.requests(path).size());
        }
    }
}
