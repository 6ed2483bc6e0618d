package com.fensavio.newslocker.ui.view.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.NewsItem;
import com.fensavio.newslocker.ui.Screen;
import com.fensavio.newslocker.ui.activity.SubActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The server is made once for the class, so tests read vote counts before acting rather than
 * assuming fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentListTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    /** Comments come ten a page from /Comment/comments; scrolling to the end of the article loads the next page. */
    @Test
    public void commentsComeTenAPage() throws Exception {
        // Twelve comments on n121 fill the first page of ten and leave two for a second.
        // "Comments(12)" holds only if n121 starts with none.
        for (int i = 1; i <= 12; i++) {
            post("/Comment/post", "text=Comment+" + i + "&news_id=n121&news_type=1");
        }
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "Home side wins");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        ListView comments = (ListView) sub.findViewById(R.id.comment_list);
        // One row beyond the ten comments; after the last page it reads "No more comments".
        assertEquals(10 + 1, comments.getAdapter().getCount());
        assertEquals("Comments(12)", ((TextView) sub.findViewById(R.id.comment_count)).getText().toString());

        ListView article = (ListView) sub.findViewById(R.id.news_detail_content);
        // Scrolling the article to its last row is what asks for the next comment page.
        article.setSelection(article.getCount() - 1);
        AppRun.settle(2000);
        // The last comment request must carry page "1". It brings the remaining 2, giving 12 + 1
        // rows.
        assertEquals("1", server.requests("/Comment/comments").get(server.requests("/Comment/comments").size() - 1).params.get("page"));
        assertEquals(12 + 1, comments.getAdapter().getCount());
        assertNotNull(Screen.text(comments, "No more comments"));
    }

    /** Commenting signs in first (a cancelled sign-in opens nothing); an empty comment is refused; a comment is sent and listed. */
    @Test
    public void commentingSignsInRefusesAnEmptyCommentAndSendsOne() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        View box = sub.findViewById(R.id.comment_view);
        // Nobody is signed in yet, so this tap must not open the comment box.
        sub.findViewById(R.id.comment_edit_view).performClick();
        AppRun.settle(1000);
        assertFalse(box.isShown());

        // With a profile set the tap goes through, and the server must then hold an account for
        // fb7.
        LoginManager.getInstance().setSignedInProfile(new Profile("fb7", "Mina", Uri.parse(server.url() + "/img/fb7.png")));
        sub.findViewById(R.id.comment_edit_view).performClick();
        AppRun.settle(2000);
        assertTrue(server.accounts().containsKey("fb7"));
        assertTrue(box.isShown());

        // Counted first so the empty send can be shown to make no request.
        int posts = server.requests("/Comment/post").size();
        sub.findViewById(R.id.send_btn).performClick();
        AppRun.settle(500);
        assertEquals(sub.getString(R.string.no_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, server.requests("/Comment/post").size());

        ((EditText) sub.findViewById(R.id.comment_edit_text)).setText("Clean buses at last");
        sub.findViewById(R.id.send_btn).performClick();
        AppRun.settle(2000);
        assertEquals(sub.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Index 0 on the server and in the list is the new comment, so both run newest first. The
        // list shows the comment's text through summary.
        assertEquals("fb7", server.comments("n101").get(0).userId);
        assertFalse(box.isShown());
        NewsItem newest = (NewsItem) ((ListView) sub.findViewById(R.id.comment_list)).getAdapter().getItem(0);
        assertEquals("Clean buses at last", newest.summary);
    }

    /** Like and unlike of an article (one vote each) and the like of a comment go to /Comment/up and change the counts. */
    @Test
    public void likesAndUnlikesChangeTheCounts() throws Exception {
        View main = Screen.main().getWindow().getDecorView();
        Screen.tapRow(main, "City opens its first");
        SubActivity sub = Screen.next(SubActivity.class, 3000);
        TextView likes = (TextView) sub.findViewById(R.id.news_like_count);
        TextView unlikes = (TextView) sub.findViewById(R.id.news_unlike_count);
        assertEquals(String.valueOf(server.ups("n101")), likes.getText().toString());
        assertEquals(String.valueOf(server.downs("n101")), unlikes.getText().toString());
        int ups = server.ups("n101");
        int downs = server.downs("n101");
        // Like, then unlike, on one article: only the first vote counts, so ups rise by one and
        // downs stay.
        sub.findViewById(R.id.news_like_layout).performClick();
        sub.findViewById(R.id.news_unlike_layout).performClick();
        AppRun.settle(1000);
        assertEquals(ups + 1, server.ups("n101"));
        assertEquals(String.valueOf(ups + 1), likes.getText().toString());
        assertEquals(downs, server.downs("n101"));
        assertEquals(String.valueOf(downs), unlikes.getText().toString());

        ListView article = (ListView) sub.findViewById(R.id.news_detail_content);
        article.setSelection(article.getCount() - 1);
        AppRun.settle(500);
        ListView comments = (ListView) sub.findViewById(R.id.comment_list);
        // The server counts a comment's likes under the value of its title field.
        NewsItem comment = (NewsItem) comments.getAdapter().getItem(0);
        int before = server.ups(comment.title);
        // Child 0 is item 0 only while the comment list is scrolled to its top.
        comments.getChildAt(0).findViewById(R.id.comment_like_icon_layout).performClick();
        AppRun.settle(1000);
        assertEquals(before + 1, server.ups(comment.title));
        assertEquals(String.valueOf(before + 1),
                ((TextView) comments.getChildAt(0).findViewById(R.id.comment_like_count)).getText().toString());
        closeWithBack(sub);

        Screen.tapRow(main, "Young sprinter");
        sub = Screen.next(SubActivity.class, 3000);
        // n122 has had no vote from this test, so its unlike counts.
        downs = server.downs("n122");
        sub.findViewById(R.id.news_unlike_layout).performClick();
        AppRun.settle(1000);
        assertEquals(downs + 1, server.downs("n122"));
        assertEquals(String.valueOf(downs + 1), ((TextView) sub.findViewById(R.id.news_unlike_count)).getText().toString());
    }

    /**
     * Up to two back presses, stopping once the page is finishing. This way a press the page takes
     * without closing is made up for.
     */
    private static void closeWithBack(SubActivity sub) {
        for (int i = 0; i < 2 && !sub.isFinishing(); i++) {
            sub.onBackPressed();
            AppRun.settle(1000);
        }
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Asking for output makes HttpURLConnection send a POST. The 200 check fails the seeding
        // here rather than in later counts.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
