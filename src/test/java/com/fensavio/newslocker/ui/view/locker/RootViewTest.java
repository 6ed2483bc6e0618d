package com.fensavio.newslocker.ui.view.locker;

import static com.fensavio.newslocker.keyguard.LockRun.draw;
import static com.fensavio.newslocker.keyguard.LockRun.lockWindow;
import static com.fensavio.newslocker.keyguard.LockRun.pin;
import static com.fensavio.newslocker.keyguard.LockRun.screenOffAndOn;
import static com.fensavio.newslocker.keyguard.LockRun.swipeUp;
import static com.fensavio.newslocker.ui.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.keyguard.LockRun;
import com.fensavio.newslocker.keyguard.lock.LockInitializer;
import com.fensavio.newslocker.keyguard.lock.LockPatternView;
import com.fensavio.newslocker.keyguard.lock.PasswordEntryView;
import com.fensavio.newslocker.keyguard.lock.PatternCell;
import com.fensavio.newslocker.manager.SoundPlayer;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.ui.activity.DismissActivity;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.view.component.NewsPushRectItem;
import com.fensavio.newslocker.ui.view.setting.LeftLockerSettingView;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Unlocking the lock screen with each unlock kind, and the pad's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RootViewTest {

    static Application app;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    @After
    public void end() {
        LockRun.endProcess();
    }

    /** Chooses the lock kind as the security screens store it: 0 none, 1 PIN 2580, 2 pattern 0-1-2-5. */
    static void lockKind(int type) {
        app = RuntimeEnvironment.getApplication();
        LockInitializer.init(app);
        LockInitializer.clearLock();
        if (type == 1) {
            LockInitializer.savePassword("2580", 1);
        } else if (type == 2) {
            List pattern = new ArrayList();
            for (int cell : new int[] {0, 1, 2, 5}) {
                pattern.add(PatternCell.of(cell / 3, cell % 3));
            }
            LockInitializer.savePattern(pattern);
        }
        PrefsManager.getInstance().putInt("pref_key_lock_type", type);
    }

    static String status(View pad) {
        return ((TextView) ((ViewGroup) pad.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void swipeUpWithNoLockUnlocksAndPlaysTheSound() {
        lockKind(0);
        PrefsManager.getInstance().putBoolean("isUseLockerSound", true);
        DismissActivity dismiss = screenOffAndOn();
        View window = lockWindow();
        assertTrue(UnlockManager.unlocked);

        swipeUp(window);
        AppRun.settle(500);
        assertNull(lockWindow());
        assertFalse(UnlockManager.unlocked);
        assertTrue(dismiss.isFinishing());
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        assertTrue(shadowOf(pool).wasPathPlayed(app.getFilesDir() + "/sound.mp3"));
    }

    @Test
    public void pinPadRefusesAWrongPinThenOpensTheTappedTile() {
        lockKind(1);
        screenOffAndOn();
        View window = lockWindow();
        NewsPushRectItem tile = find(window, NewsPushRectItem.class);
        NewsItem2 news = tile.getNewsData();
        tile.performClick();
        PasswordEntryView entry = find(window, PasswordEntryView.class);
        assertTrue(entry.isShown());

        pin(window, "1111");
        AppRun.settle(300);
        assertNotNull(lockWindow());
        assertEquals(app.getString(R.string.lockpassword_wrong_pin), status(entry));
        assertNull(shadowOf(app).getNextStartedActivity());

        pin(window, "2580");
        AppRun.settle(300);
        assertNull(lockWindow());
        assertFalse(UnlockManager.unlocked);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FlyNewsMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_start_detail", false));
        assertEquals(news.newsId, ((NewsItem2) opened.getSerializableExtra("newsdata")).newsId);
    }

    @Test
    public void patternPadUnlocksAndTheSettingsIconOpensTheSettings() throws Exception {
        lockKind(2);
        screenOffAndOn();
        View window = lockWindow();
        ImageView settings = null;
        for (View v : ((ViewGroup) find(window, NewLockerPushNewsView.class)).getTouchables()) {
            Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
            if (d != null && shadowOf(d).getCreatedFromResId() == R.drawable.btn_push_setting) {
                settings = (ImageView) v;
            }
        }
        settings.performClick();
        AppRun.settle(300);
        LockPatternView pad = find(window, LockPatternView.class);
        assertTrue(pad.isShown());

        draw(pad, 0, 1, 2, 5);
        AppRun.settle(300);
        assertNull(lockWindow());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FlyNewsMainActivity.class.getName(), opened.getComponent().getClassName());
        Activity main = AppRun.start(opened).get();
        AppRun.settle(300);
        assertTrue(find(main.getWindow().getDecorView(), LeftLockerSettingView.class).isShown());
    }

    @Test
    public void wrongPatternsAreRefusedAndFiveLockThePadOut() {
        lockKind(2);
        screenOffAndOn();
        View window = lockWindow();
        swipeUp(window);
        AppRun.settle(300);
        LockPatternView pad = find(window, LockPatternView.class);

        // Too short to count as an attempt.
        for (int i = 0; i < 5; i++) {
            draw(pad, 0, 1, 2);
            AppRun.settle(300);
        }
        assertEquals(0, LockInitializer.getLockoutDeadline());
        for (int i = 0; i < 5; i++) {
            draw(pad, 0, 3, 6, 7);
            AppRun.settle(2100);
            assertNotNull(lockWindow());
        }
        assertTrue(LockInitializer.getLockoutDeadline() != 0);
        assertEquals(app.getString(R.string.lockscreen_too_many_failed_attempts_countdown, 28L), status(pad));
        draw(pad, 0, 1, 2, 5);
        AppRun.settle(300);
        assertNotNull(lockWindow());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), status(pad));
        draw(pad, 0, 1, 2, 5);
        AppRun.settle(300);
        assertNull(lockWindow());
    }
}
