package com.fensavio.newslocker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.util.PrefsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The screens tests' way through the app: launches as a person would, lets frames run, finds views. */
public class Screens {

    /** A later run from the launcher: the splash, then the news screen with its first answers in. */
    public static FlyNewsMainActivity laterRun() throws Exception {
        // Marks the first start as done, as a later run has it.
        PrefsManager.getInstance().putBoolean("isFirstStartActivity", false);
        Activity launcher = AppRun.start(AppRun.launcherIntent()).get();
        Activity splash = AppRun.start(shadowOf(launcher).getNextStartedActivity()).get();
        // FlynewsStartActivityTest shows the splash starts nothing by 900 ms and the news screen
        // by 1100, so 1100 ms covers the splash's wait.
        AppRun.settle(1100);
        final FlyNewsMainActivity main = AppRun.<FlyNewsMainActivity>start(shadowOf(splash).getNextStartedActivity()).get();
        // the tabs come, then the first list shows its news or its reload button
        until(main, 10000, () -> {
            View list = main.findViewById(R.id.news_list_paper);
            // The list view is absent until the tabs have come, hence the null check.
            View rows = list.findViewById(R.id.listview);
            View reload = list.findViewById(R.id.reload_btn);
            return rows != null && (rows.isShown() || reload.isShown());
        });
        frames(main, 500);
        return main;
    }

    /** Lets frames run until done holds (the network answers in real time), for at most ms of app time. */
    public static boolean until(Activity activity, long ms, BooleanSupplier done) {
        // Checks before each 50 ms step and once more at the end; returns false rather than
        // failing, so the caller asserts.
        for (long t = 0; t < ms; t += 50) {
            if (done.getAsBoolean()) {
                return true;
            }
            frames(activity, 50);
        }
        return done.getAsBoolean();
    }

    /**
     * Lets ms of app time pass, drawing the screen each step with the frame's time, as the display
     * would (view animations and computeScroll run from draws).
     */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, which the decor view has before layout; one
        // bitmap serves every step.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 50) {
            try {
                // Sets the window's drawing time to the current clock through hidden fields, so
                // animations read the frame's time; a renamed field fails the test as an
                // AssertionError.
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(root);
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            root.draw(new Canvas(bitmap));
            // Moves the main looper's clock on 50 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                // A short real sleep lets background threads, such as network answers, make
                // progress; an interrupt ends the remaining frames.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A finger going from (x0, y0) to (x1, y1) in steps, handed to the window as the system would. */
    public static void swipe(Activity activity, float x0, float y0, float x1, float y1) {
        swipe(activity, x0, y0, x1, y1, 0);
    }

    /** The same swipe after the finger has held still for holdMs, as a long press does. */
    public static void swipe(Activity activity, float x0, float y0, float x1, float y1, long holdMs) {
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A holdMs of 0 gives the plain swipe.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        // Ten moves 16 ms apart, about one per display frame: from x 0 to 200 they step by 20 over
        // 160 ms of app time.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            // Every event keeps the down time of the first, as one gesture's events do.
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The shown views of a type under view, in layout order. */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A hidden view's children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts shown under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : findAll(view, TextView.class)) {
            // Blank texts are dropped and the rest trimmed; repeats are kept.
            if (text.getText().toString().trim().length() > 0) {
                texts.add(text.getText().toString().trim());
            }
        }
        return texts;
    }

    /**
     * Takes the intent from the queue: a later call gets the next one, or null.
     */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
