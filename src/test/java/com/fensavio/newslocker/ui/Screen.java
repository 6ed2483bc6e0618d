package com.fensavio.newslocker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.fragments.WallpaperListFragment;
import com.fensavio.newslocker.ui.fragments.WallpaperMainFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** Walks the app's screens as a person would: start, find what is shown, tap it, follow the page it opens. */
public final class Screen {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    private Screen() {
    }

    /**
     * Starts the replacement server on its data file changed by the (text, replacement) pairs, each of which
     * must change it; for a class's @BeforeClass, before anything else starts the server.
     */
    public static ReplacementServer serverWith(String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(ReplacementServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            String changed = data.replace(replacements[i], replacements[i + 1]);
            assertNotEquals(replacements[i], data, changed);
            data = changed;
        }
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        System.setProperty(ReplacementServer.DATA_PROPERTY, file.getPath());
        return AppRun.server();
    }

    /** The main news screen, its lists loaded from the replacement server. */
    public static FlyNewsMainActivity main() throws Exception {
        // Robolectric makes a new Application for each test method while the image loader, a
        // singleton, keeps the cache it gave the first one: hand it on, as one process has it.
        NewsLockerApplication.getInstance().setImageCache(ImageLoader.getInstance().getCache());
        FlyNewsMainActivity main = AppRun.<FlyNewsMainActivity>start(
                new Intent(RuntimeEnvironment.getApplication(), FlyNewsMainActivity.class)).get();
        AppRun.settle(3000);
        return main;
    }

    /** Starts the next activity the app asked for (it must be of the given class) and lets it load for settleMs. */
    public static <T extends Activity> T next(Class<T> type, long settleMs) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = AppRun.<T>start(intent);
        CONTROLLERS.put(controller.get(), controller);
        AppRun.settle(settleMs);
        return controller.get();
    }

    /** Takes a finished activity (from next) through pause, stop and destroy, as the system does after finish(). */
    public static void destroyFinished(Activity activity) {
        if (activity.isFinishing()) {
            CONTROLLERS.remove(activity).pause().stop().destroy();
            AppRun.settle(1000);
        }
    }

    /**
     * An activity (from next) comes back to the front after the one opened over it has closed: the system
     * paused it when the other opened and resumes it now.
     */
    public static void returnTo(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        AppRun.settle(500);
    }

    /** The grid of a tab of the wallpaper page (SubActivity page 33): type 1 recommended, 2 mine. */
    public static GridView wallpaperGrid(FragmentActivity page, int type) {
        for (Fragment main : page.getSupportFragmentManager().getFragments()) {
            if (!(main instanceof WallpaperMainFragment)) {
                continue;
            }
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof WallpaperListFragment && f.getArguments().getInt("type") == type) {
                    return (GridView) f.getView().findViewById(R.id.wallpaper_grid_view);
                }
            }
        }
        throw new AssertionError("no wallpaper tab of type " + type);
    }

    /** The first shown view of the given class under root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text starts with text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the first row (not a header) of a shown list under root that shows the text (a String) or is
     * of the row class (a Class), as the list's item click.
     */
    public static void tapRow(View root, Object match) {
        if (!tapped(root, match)) {
            throw new AssertionError("no row shows " + match);
        }
    }

    private static boolean tapped(View view, Object match) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = list.getPositionForView(row);
                boolean shows = match instanceof Class ? ((Class<?>) match).isInstance(row) : text(row, (String) match) != null;
                if (shows && list.getItemAtPosition(position) != null) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapped(((ViewGroup) view).getChildAt(i), match)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger tap on the middle of a shown view, through its window as a touch would go. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drag on the activity's window from (x0, y0) to (x1, y1) taking ms. */
    public static void drag(Activity activity, float x0, float y0, float x1, float y1, long ms) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int step = 1; step <= 5; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + step * ms / 5, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 5, y0 + (y1 - y0) * step / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
