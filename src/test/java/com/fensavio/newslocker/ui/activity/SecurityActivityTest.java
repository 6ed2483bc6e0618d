package com.fensavio.newslocker.ui.activity;

import static com.fensavio.newslocker.keyguard.LockRun.draw;
import static com.fensavio.newslocker.keyguard.LockRun.pin;
import static com.fensavio.newslocker.keyguard.LockRun.tapPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.keyguard.lock.LockInitializer;
import com.fensavio.newslocker.keyguard.lock.LockPatternView;
import com.fensavio.newslocker.ui.view.setting.LeftLockerSettingView;
import com.fensavio.newslocker.util.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the unlock kind and confirming it before a change. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.server();
    }

    /** Taps the item on the activity and runs the activity it starts. */
    static Activity open(Activity from, int item) throws Exception {
        from.findViewById(item).performClick();
        return AppRun.start(shadowOf(from).getNextStartedActivity()).get();
    }

    /** Taps the password item of the left menu's lock settings and runs what it starts. */
    static Activity confirmFromLockSettings() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LeftLockerSettingView(host).findViewById(R.id.password_item).performClick();
        return AppRun.start(shadowOf(host).getNextStartedActivity()).get();
    }

    static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerText)).getText().toString();
    }

    @Test
    public void aPinIsChosenTwiceThenConfirmedBeforeItIsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity security = AppRun.start(new Intent(app, SecurityActivity.class)).get();
        Activity choose = open(security, R.id.number_password);
        View root = choose.getWindow().getDecorView();
        tapPin(root, "1230");
        assertEquals(app.getString(R.string.lockpassword_confirm_your_pin_header), header(choose));
        pin(root, "1235");
        assertEquals(app.getString(R.string.lockpassword_confirm_pins_dont_match), header(choose));
        assertFalse(choose.isFinishing());
        tapPin(root, "1230");
        assertTrue(choose.isFinishing());
        assertEquals(1, PrefsManager.getInstance().getInt("pref_key_lock_type"));

        Activity confirm = confirmFromLockSettings();
        pin(confirm.getWindow().getDecorView(), "4321");
        assertEquals(app.getString(R.string.lockpassword_wrong_pin), header(confirm));
        assertFalse(confirm.isFinishing());
        tapPin(confirm.getWindow().getDecorView(), "1230");
        assertTrue(confirm.isFinishing());

        Activity again = AppRun.start(shadowOf(confirm).getNextStartedActivity()).get();
        assertEquals(SecurityActivity.class, again.getClass());
        again.findViewById(R.id.no_password).performClick();
        assertTrue(again.isFinishing());
        assertEquals(0, PrefsManager.getInstance().getInt("pref_key_lock_type"));
        assertFalse(LockInitializer.hasSavedPassword());
    }

    @Test
    public void aPatternOfFourCellsIsChosenTwiceThenConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity security = AppRun.start(new Intent(app, SecurityActivity.class)).get();
        Activity choose = open(security, R.id.pattern_password);
        LockPatternView pad = (LockPatternView) choose.findViewById(R.id.lockPattern);
        draw(pad, 0, 1, 2);
        assertEquals(app.getString(R.string.lockpattern_recording_incorrect_too_short, 4), header(choose));
        draw(pad, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.lockpattern_need_to_confirm), header(choose));
        draw(pad, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.lockpattern_need_to_confirm_wrong), header(choose));
        assertFalse(choose.isFinishing());
        draw(pad, 0, 1, 2, 5);
        assertTrue(choose.isFinishing());
        assertEquals(2, PrefsManager.getInstance().getInt("pref_key_lock_type"));

        Activity confirm = confirmFromLockSettings();
        LockPatternView confirmPad = (LockPatternView) confirm.findViewById(R.id.lockPattern);
        draw(confirmPad, 0, 3, 6, 7);
        assertFalse(confirm.isFinishing());
        draw(confirmPad, 0, 1, 2, 5);
        assertTrue(confirm.isFinishing());
        assertEquals(SecurityActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }
}
