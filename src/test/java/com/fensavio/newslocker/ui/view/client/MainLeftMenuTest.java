package com.fensavio.newslocker.ui.view.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.image.ImageStorage;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.Screens;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.activity.SecurityActivity;
import com.fensavio.newslocker.ui.activity.SettingFeedbackActivity;
import com.fensavio.newslocker.ui.activity.SubActivity;
import com.fensavio.newslocker.ui.view.component.SettingsItemView;
import com.fensavio.newslocker.ui.view.locker.LeftMenuSettingGuideView;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.Rotate3dAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** The cases share the app's settings; the language change would move the later ones, so names set the order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainLeftMenuTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /**
     * Opens the left menu on a later-start main screen; 800 ms of frames lets the open animation
     * finish.
     */
    static FlyNewsMainActivity menu() throws Exception {
        FlyNewsMainActivity main = Screens.laterRun();
        main.findViewById(R.id.news_list_left_button).performClick();
        Screens.frames(main, 800);
        return main;
    }

    /** Taps a row that turns the menu to another page and lets the turn run. */
    static void turn(Activity main, int rowId) {
        main.findViewById(rowId).performClick();
        Screens.frames(main, 800);
    }

    static boolean checked(Activity main, int rowId) {
        return ((SettingsItemView) main.findViewById(rowId)).isChecked();
    }

    static Intent started(Activity main, int rowId) {
        main.findViewById(rowId).performClick();
        return Screens.nextStarted(main);
    }

    @Test
    public void a_facebookHeaderShowsTheSignedInUserAndLogsOut() throws Exception {
        FlyNewsMainActivity main = menu();
        View header = main.findViewById(R.id.user_layout);
        assertEquals(Arrays.asList("Log in with Facebook"), Screens.texts(header));

        // The profile picture is served by the test server, so loading it needs no outside
        // network.
        LoginManager.getInstance().setSignedInProfile(new Profile("u1", "Asha", Uri.parse(server.url() + "/img/u1-70x70.png")));
        main.findViewById(R.id.facebook_image).performClick();
        // Login and the picture load are asynchronous; waits up to 5 seconds for the name to
        // appear.
        assertTrue(Screens.until(main, 5000, () -> Screens.texts(header).contains("Asha")));
        assertEquals(Arrays.asList("Asha", "Log out"), Screens.texts(header));
        // Logging in also registers the user with the server under the profile id.
        assertEquals("Asha", server.accounts().get("u1").get("nick"));
        // a later start shows the kept user
        assertEquals(Arrays.asList("Asha", "Log out"), Screens.texts(Screens.laterRun().findViewById(R.id.user_layout)));

        // Logging out here keeps later cases starting signed out.
        main.findViewById(R.id.facebook_logout_text).performClick();
        assertEquals(Arrays.asList("Log in with Facebook"), Screens.texts(header));
    }

    @Test
    public void b_lockPageTurnsInAndSetsTheLock() throws Exception {
        FlyNewsMainActivity main = menu();
        View mainPage = main.findViewById(R.id.main_setting_layout);
        View lockPage = main.findViewById(R.id.locker_setting_layout);
        main.findViewById(R.id.locker_item).performClick();
        // The turn to the lock page is a 3D rotation, still running right after the click.
        assertTrue(mainPage.getAnimation() instanceof Rotate3dAnimation);
        Screens.frames(main, 800);
        assertTrue(lockPage.isShown());
        assertFalse(mainPage.isShown());
        // the first visit shows the guide over the menu
        assertTrue(Screen.find(main.getWindow().getDecorView(), LeftMenuSettingGuideView.class) != null);

        // the switch saves the choice; switched on, it starts the keyguard service
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
            // Drains services started earlier, so the loop below sees only what the switch starts.
            continue;
        }
        // Two passes check both directions whatever the switch's starting state is.
        for (int i = 0; i < 2; i++) {
            boolean lock = checked(main, R.id.locker_switch_item);
            main.findViewById(R.id.locker_switch_item).performClick();
            assertEquals(!lock, PrefsManager.getInstance().getBoolean("isUseLocker"));
            Intent service = shadowOf(main.getApplication()).getNextStartedService();
            // Switching off must start no keyguard service.
            assertEquals(!lock, service != null && "com.newslocker.start.keyguardservice".equals(service.getAction()));
        }
        boolean sound = checked(main, R.id.sound_item);
        main.findViewById(R.id.sound_item).performClick();
        assertEquals(!sound, PrefsManager.getInstance().getBoolean("isUseLockerSound"));
        boolean vibration = checked(main, R.id.vibration_item);
        main.findViewById(R.id.vibration_item).performClick();
        assertEquals(!vibration, PrefsManager.getInstance().getBoolean("isUseLockerVibrat"));

        Intent wallpaper = started(main, R.id.wallpaper_item);
        assertEquals(SubActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(33, wallpaper.getIntExtra("fragment_type", 0));
        assertEquals(2, wallpaper.getBundleExtra("fragment_args").getInt("key_entrance"));
        assertEquals(SecurityActivity.class.getName(), started(main, R.id.password_item).getComponent().getClassName());
        assertEquals("android.app.action.SET_NEW_PASSWORD", started(main, R.id.close_system_lock).getAction());
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", started(main, R.id.device_active_switch).getAction());

        turn(main, R.id.locker_setting_title_view);
        assertTrue(mainPage.isShown());
        assertFalse(lockPage.isShown());
    }

    @Test
    public void c_mainPageFollowsTheLockSwitchOnResume() throws Exception {
        // The switch on the main page must follow the stored value, read again on resume.
        PrefsManager.getInstance().putBoolean("isUseLocker", false);
        ActivityController<FlyNewsMainActivity> main = Robolectric.buildActivity(FlyNewsMainActivity.class).setup();
        assertFalse(checked(main.get(), R.id.locker_item));
        PrefsManager.getInstance().putBoolean("isUseLocker", true);
        main.pause().resume();
        assertTrue(checked(main.get(), R.id.locker_item));
    }

    @Test
    public void d_clientPageSetsFontSizeAndNightThemeAndClearsTheImageCache() throws Exception {
        // A 2048-byte file in the image cache makes the cache size read "2KB".
        File cached = new File(ImageStorage.getCacheDir(RuntimeEnvironment.getApplication(), "image"), "picture");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        FlyNewsMainActivity main = menu();
        turn(main, R.id.bottom_setting_item);
        assertTrue(main.findViewById(R.id.client_setting_layout).isShown());

        ListView rows = Screen.find(main.findViewById(R.id.news_list_paper), ListView.class);
        TextView title = Screen.find(rows.getChildAt(2), TextView.class);
        float size = title.getTextSize();
        main.findViewById(R.id.large_font_view).performClick();
        Screens.frames(main, 100);
        title = Screen.find(rows.getChildAt(2), TextView.class);
        // The font choice redraws the list at once with a larger title.
        assertTrue(title.getTextSize() > size);

        int divider = rows.getDividerHeight();
        int color = ((ColorDrawable) Screen.find(main.getWindow().getDecorView(), MainNewsListView.class).getBackground()).getColor();
        main.findViewById(R.id.scan_mode).performClick();
        assertTrue(ThemeManager.getInstance().isBlackTheme());
        assertTrue(checked(main, R.id.scan_mode));
        assertNotEquals(color, ((ColorDrawable) Screen.find(main.getWindow().getDecorView(), MainNewsListView.class).getBackground()).getColor());
        // The night theme changes the list background but must keep the divider height.
        assertEquals(divider, rows.getDividerHeight());
        assertTrue(divider > 0);

        TextView cacheSize = (TextView) main.findViewById(R.id.clean_cache).findViewById(R.id.setting_item_last_text);
        assertEquals("2KB", cacheSize.getText().toString());
        // a finger scrolls the page up to reach its last rows on the default screen
        Screen.drag(main, 100, 425, 100, 300, 300);
        Screens.frames(main, 300);
        Screen.tap(main.findViewById(R.id.clean_cache));
        Screens.frames(main, 100);
        assertEquals("0KB", cacheSize.getText().toString());
        // Cleaning deletes the files, not just the shown size.
        assertFalse(cached.exists());

        Screen.tap(main.findViewById(R.id.update_item));
        Screens.frames(main, 100);
        assertEquals(Intent.ACTION_VIEW, Screens.nextStarted(main).getAction());
    }

    @Test
    public void e_feedbackAndTheFacebookPage() throws Exception {
        FlyNewsMainActivity main = menu();
        assertEquals(SettingFeedbackActivity.class.getName(), started(main, R.id.feedback_menu).getComponent().getClassName());
        main.findViewById(R.id.facebook_item).performClick();
        // The Facebook row starts the web page as a SubActivity with the page URL in its args.
        Intent page = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(65, page.getIntExtra("fragment_type", 0));
        assertEquals(main.getString(R.string.facebook_url), page.getBundleExtra("fragment_args").getString("weburl"));
    }

    @Test
    public void f_languagePageSwitchesTheNewsLanguage() throws Exception {
        FlyNewsMainActivity main = menu();
        turn(main, R.id.language_item);
        ListView languages = (ListView) main.findViewById(R.id.language_list);
        assertEquals(Arrays.asList("English", "Bahasa Indonesia"), Screens.texts(languages));
        // The selected language's name is drawn in the theme's main color.
        int marked = ThemeManager.getInstance().getThemeColor("_main_color");
        TextView english = (TextView) languages.getChildAt(0).findViewById(R.id.language_name);
        assertEquals(marked, english.getCurrentTextColor());

        // Choosing the second row switches the news language to Indonesian.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        MainScrollView scroll = Screen.find(main.getWindow().getDecorView(), MainScrollView.class);
        // The news reload takes time; waits up to 10 seconds for an Indonesian headline in the
        // list.
        assertTrue(Screens.until(main, 10000, () -> scroll.isShowingListView() && Screens.texts(main.findViewById(R.id.news_list_paper))
                .contains("Kota membuka taman baru di tepi sungai")));
        TextView indonesian = (TextView) languages.getChildAt(1).findViewById(R.id.language_name);
        assertEquals(marked, indonesian.getCurrentTextColor());
        assertNotEquals(marked, english.getCurrentTextColor());
        assertEquals("id", LanguageManager.getInstance().getSelectLanguage());
        // The category tabs are reloaded in the new language too.
        assertEquals(Arrays.asList("Berita Utama", "Olahraga", "Foto", "Pilihan"), Screens.texts(main.findViewById(R.id.news_classfy_view)));
    }
}
