package com.fensavio.newslocker.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.NewsLockerApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void imageComesFromTheNetworkThenFromMemoryThenFromDisk() throws Exception {
        final List<Object[]> loaded = new ArrayList<Object[]>();
        ImageLoadListener listener = new ImageLoadListener() {
            public void onImageLoaded(BitmapDrawable drawable, Object url) {
                loaded.add(new Object[] {drawable, url});
            }
        };
        String path = "/img/loader_a-80x60.png";
        String url = server.url() + path;
        ImageLoader loader = ImageLoader.getInstance();
        assertSame(NewsLockerApplication.getInstance().getImageCache(), loader.getImageCache());

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.load(url, view, 80, 0, R.drawable.news_default_big_bg, listener);
        assertEquals(R.drawable.news_default_big_bg, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(0, loaded.size());
        SystemRun.until(() -> loaded.size() > 0);
        AppRun.settle(300);
        assertEquals(1, loaded.size());
        assertEquals(url, loaded.get(0)[1]);
        Bitmap bitmap = ((BitmapDrawable) loaded.get(0)[0]).getBitmap();
        assertEquals(80, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
        assertEquals(1, server.requests(path).size());

        loader.load(url, new ImageView(RuntimeEnvironment.getApplication()), 80, 0, R.drawable.news_default_big_bg, listener);
        assertEquals(2, loaded.size());
        assertSame(loaded.get(0)[0], loaded.get(1)[0]);

        loader.getMemoryCache().evictAll();
        final ImageView fromDisk = new ImageView(RuntimeEnvironment.getApplication());
        loader.load(url, fromDisk, 80, 0, R.drawable.news_default_big_bg, null);
        SystemRun.until(() -> fromDisk.getDrawable() instanceof CachedBitmapDrawable);
        assertEquals(1, server.requests(path).size());
        assertEquals(2, loaded.size());

        // Clearing the cache once it is closed leaves disk reads answering (they found no cache to wait for).
        final ImageCache cache = loader.getImageCache();
        cache.close();
        cache.clearCache();
        Thread reader = new Thread(() -> cache.getBitmapFromDiskCache(url));
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertFalse(reader.isAlive());
    }
}
