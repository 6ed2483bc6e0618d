package com.fensavio.newslocker.keyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.keyguard.engine.NewMainView;
import com.fensavio.newslocker.keyguard.lock.LockPatternView;
import com.fensavio.newslocker.service.NewsKeyguardService;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.DismissActivity;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the lock screen as the device would: the running lock service, screen off/on, touches. */
public class LockRun {

    /**
     * The one running service, shared by every call within a test method. endProcess clears it so
     * the next method builds its own.
     */
    static ServiceController<NewsKeyguardService> service;

    /** Runs NewsKeyguardService from the start intent the app sent. */
    public static ServiceController<NewsKeyguardService> runService() {
        if (service == null) {
            Application app = RuntimeEnvironment.getApplication();
            Intent start = null;
            // Every started-service intent is checked and the last match is kept, so a later start
            // with other extras wins.
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (started.getComponent() != null
                        && NewsKeyguardService.class.getName().equals(started.getComponent().getClassName())) {
                    start = started;
                }
            }
            // Fails here rather than building the service from a null intent.
            org.junit.Assert.assertNotNull("the app started no lock service", start);
            // onStartCommand runs once with no flags and start id 1, as after a first start.
            service = Robolectric.buildService(NewsKeyguardService.class, start).create().startCommand(0, 1);
        }
        return service;
    }

    /**
     * The process ends after a test method: the service stops and the lock window's manager goes.
     * Robolectric gives the next method a fresh Application while static state stays.
     */
    public static void endProcess() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        // The controller singleton lives in static state and survives into the next method, so the
        // manager made for this method's Application is dropped.
        LockScreenController.getInstance().lockScreenManager = null;
    }

    /** The screen goes off and on again; returns the DismissActivity the lock started (created), or null. */
    public static DismissActivity screenOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        runService();
        // Cleared so getNextStartedActivity below sees only what the screen-off broadcast started.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.settle(200);
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so it is live when the
        // screen comes back on.
        DismissActivity dismiss = started == null ? null
                : Robolectric.buildActivity(DismissActivity.class, started).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.settle(200);
        // The feed answers asynchronously. This returns after 10 s even if no tile fills, which
        // leaves the failure to the caller's asserts.
        settleUntilNewsShown(lockWindow());
        return dismiss;
    }

    /** Lets app time pass until a news tile under root shows its news (the feed answered), at most 10 s. */
    public static void settleUntilNewsShown(View root) {
        // 100 rounds of 100 ms bound the wait at 10 s of app time.
        for (int i = 0; i < 100 && !newsShown(root); i++) {
            AppRun.settle(100);
        }
    }

    static boolean newsShown(View root) {
        NewsPushRectItem tile = root == null ? null : Screen.find(root, NewsPushRectItem.class);
        // A tile that exists but is hidden, or has no data yet, counts as not shown.
        return tile != null && tile.isShown() && tile.getNewsData() != null;
    }

    /** The lock window (NewMainView) on screen, or null. */
    public static View lockWindow() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Only windows added through the window manager appear here. If there are several, the
        // first NewMainView wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window instanceof NewMainView) {
                return window;
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time. It comes from a pool and
        // is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drags up from the bottom of the view to its top third. */
    public static void swipeUp(View view) {
        int h = view.getHeight();
        // Starts 10 px above the bottom edge so the down lands inside the view. A short move, then
        // a long one, gives a path rather than a jump.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, h - 10);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2, h - 60);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2, h / 3);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, h / 3);
    }

    /** Draws through the cells (row * 3 + column) of the pattern pad. */
    public static void draw(LockPatternView pad, int... cells) {
        // Touches hit cell centres. Example: cell 5 on a 300x300 pad is row 1, column 2, at (250,
        // 150).
        float w = pad.getWidth() / 3f;
        float h = pad.getHeight() / 3f;
        for (int k = 0; k < cells.length; k++) {
            touch(pad, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[k] % 3 + 0.5f) * w, (cells[k] / 3 + 0.5f) * h);
        }
        // The finger lifts at the last cell's centre. An empty cells array throws here.
        int last = cells[cells.length - 1];
        touch(pad, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h);
    }

    private static final int[] DIGITS = {R.id.dial_btn_num0, R.id.dial_btn_num1, R.id.dial_btn_num2,
            R.id.dial_btn_num3, R.id.dial_btn_num4, R.id.dial_btn_num5, R.id.dial_btn_num6, R.id.dial_btn_num7,
            R.id.dial_btn_num8, R.id.dial_btn_num9};

    /** Taps the digits on the keypad found under root. */
    public static void pin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // Only '0' to '9' are accepted. Any other char indexes outside DIGITS and throws.
            root.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /** Taps the digits on the keypad found under root, each through its window as a finger does. */
    public static void tapPin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            Screen.tap(root.findViewById(DIGITS[c - '0']));
            // Idles after each tap so the digit is handled before the next one arrives. pin's
            // performClick skips touch dispatch entirely.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
