package com.fensavio.newslocker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.SystemRun;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.ui.view.client.MainLeftMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginManagerTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** What a login listener is told, in order. */
    static class Heard implements LoginListener {
        /**
         * Each callback appends one word, so the list records order as well as counts.
         */
        final List<String> calls = new ArrayList<String>();

        public void onSuccess() {
            calls.add("success");
        }

        public void onCancel() {
            calls.add("cancel");
        }

        public void onError() {
            calls.add("error");
        }

        public void loginMessageCallback(UserInfo user) {
            calls.add(user == null ? "no user" : "user " + user.nick);
        }
    }

    /**
     * The left menu of the main screen, registered for login news as FlyNewsMainActivity does: a
     * signed-in user is logged out first, then the head is tapped.
     */
    static MainLeftMenu tapHead(Activity activity, Heard heard, Profile signedIn) {
        // The profile the sign-in will return. A null one ends the login as cancelled.
        LoginManager.getInstance().setSignedInProfile(signedIn);
        MainLeftMenu menu = new MainLeftMenu(activity);
        activity.setContentView(menu);
        // A user left signed in is logged out first, so the tap starts a new login.
        if (menu.findViewById(R.id.facebook_logout_text).getVisibility() == View.VISIBLE) {
            menu.findViewById(R.id.facebook_logout_text).performClick();
        }
        // The menu listens too, which is how its head and name follow the login.
        FacebookLoginManager.getInstance().addListener(menu);
        FacebookLoginManager.getInstance().addListener(heard);
        menu.findViewById(R.id.facebook_image).performClick();
        AppRun.settle(300);
        return menu;
    }

    static Profile profile(String id, String name) {
        // The posted avatar is this picture URI with a width query added.
        return new Profile(id, name, Uri.parse("https://graph.example/" + id + "/picture"));
    }

    @Test
    public void loginFromTheMenuPostsTheAccountStoresTheUserLogoutClearsItAndWithoutAProfileItIsCancelled()
            throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Heard heard = new Heard();
        MainLeftMenu menu = tapHead(activity, heard, profile("fb-701", "Meera"));
        SystemRun.until(() -> heard.calls.contains("user Meera"));

        Map<String, String> account = server.accounts().get("fb-701");
        assertEquals("Meera", account.get("nick"));
        assertEquals("token-fb-701", account.get("token"));
        assertTrue(account.get("avatar"), account.get("avatar").startsWith("https://graph.example/fb-701/picture?width="));
        UserInfo user = FacebookLoginManager.getInstance().getUser();
        assertEquals("fb-701", user.userId);
        assertEquals(account.get("access_token"), user.accessToken);
        assertTrue(FacebookLoginManager.getInstance().isLoggedIn());
        // First no user, then success, then the user once the account post returns.
        assertEquals(Arrays.asList("no user", "success", "user Meera"), heard.calls);
        assertTrue(AppRun.visibleTexts(activity).contains("Meera"));

        menu.findViewById(R.id.facebook_logout_text).performClick();
        assertNull(FacebookLoginManager.getInstance().getUser());
        assertFalse(FacebookLoginManager.getInstance().isLoggedIn());
        assertFalse(AppRun.visibleTexts(activity).contains("Meera"));

        heard.calls.clear();
        // Counted so that the cancelled login can be shown to post no account.
        int accounts = server.requests("/User/account").size();
        tapHead(activity, heard, null);
        assertTrue(heard.calls.toString(), heard.calls.contains("cancel"));
        assertFalse(heard.calls.contains("success"));
        assertNull(FacebookLoginManager.getInstance().getUser());
        assertEquals(accounts, server.requests("/User/account").size());
    }

    @Test
    public void theUserIsKeptAcrossARestartWithoutPostingTheAccountAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Profile signedIn = profile("fb-902", "Tomas");
        final Heard heard = new Heard();
        tapHead(activity, heard, signedIn);
        SystemRun.until(() -> heard.calls.contains("user Tomas"));
        UserInfo before = FacebookLoginManager.getInstance().getUser();
        int accounts = server.requests("/User/account").size();

        // The process starts again on the same storage, and the sign-in service hands back its profile.
        Context storage = FacebookLoginManager.getInstance().context;
        // Dropping the singleton and initialising it on the kept context stands for a new process
        // on the same storage.
        FacebookLoginManager.instance = null;
        FacebookLoginManager.init(storage);
        // The user is restored from storage and this profile, with no second account post.
        Profile.setCurrentProfile(signedIn);
        AppRun.settle(1000);
        UserInfo after = FacebookLoginManager.getInstance().getUser();
        assertEquals(before.userId, after.userId);
        assertEquals(before.accessToken, after.accessToken);
        assertEquals("Tomas", after.nick);
        assertTrue(FacebookLoginManager.getInstance().isLoggedIn());
        assertEquals(accounts, server.requests("/User/account").size());
        // A new menu shows the restored name.
        activity.setContentView(new MainLeftMenu(activity));
        assertTrue(AppRun.visibleTexts(activity).contains("Tomas"));
    }
}
