package com.fensavio.newslocker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.fensavio.newslocker.AppRun;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsPage;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.bean.PageInfo;
import com.fensavio.newslocker.bean.SearchResult;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.manager.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Every content request, built as the app builds it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EncodedRequestTest {

    static ReplacementServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = AppRun.server();
    }

    static Map<String, String> sent(String path) {
        List<ReplacementServer.Exchange> list = server.requests(path);
        return list.get(list.size() - 1).params;
    }

    static String method(String path) {
        List<ReplacementServer.Exchange> list = server.requests(path);
        return list.get(list.size() - 1).method;
    }

    @Test
    public void everyContentRequestSendsWhatTheServerReadsAndParsesItsAnswer() throws Exception {
        String lang = LanguageManager.getInstance().getSelectLanguage();
        assertEquals("en_in", lang);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-9"));
        UserInfo user = new UserInfo();
        user.userId = "u9";
        user.nick = "Mira";
        ConfigItem top = new ConfigItem();
        top.key = "en_top";
        ConfigItem sports = new ConfigItem();
        sports.key = "en_sports";

        Answers answers = new Answers();
        BaseRequest[] requests = {
                CategoryRequest.create(answers),
                LanguageRequest.create(answers),
                PushListRequest.create("", answers),
                NewsDetailRequest.create("n101", answers),
                CategoryNewsRequest.create("en_sports", "", 1, 1, answers),
                RecommendRequest.create("en_foryou", "", 1, 1, answers),
                TopicRequest.create("t501", 1, 10, answers),
                PictureListRequest.create("en_photos", "", 1, 1, answers),
                PictureDetailRequest.create("a303", answers),
                CommentListRequest.create("n101", 1, "0", answers),
                CommentRequest.forComment("Well done", "n102", 1, answers),
                CommentUpvoteRequest.createUpvoteRequest(1, "n103", 1, 1, answers),
                ContentRequest.forContent("More sports please", answers),
                ReportRequest.forReport("Wrong photo", "n104", 3, answers),
                WallpaperRequest.create(answers, 1, 12),
                PushRegisterRequest.create(answers),
                RegistrationRequest.create("reg-77", answers),
                UserLoginRequest.createLoginRequest(user, answers),
                SetCategoryRequest.forCategories(Arrays.asList(top, sports), answers),
        };
        for (BaseRequest request : requests) {
            request.send();
        }
        answers.await(requests.length);
        assertEquals(new ArrayList<Object>(), new ArrayList<Object>(answers.errors.values()));

        // GET /News/cateList: lang as a JSON array; rows become ConfigItems.
        assertEquals("[\"en_in\"]", sent("/News/cateList").get("lang"));
        NewsCategory category = (NewsCategory) answers.results.get(requests[0]);
        assertEquals("en_in", category.code);
        assertEquals(Arrays.asList("en_top", "en_sports", "en_photos", "en_foryou"), keys(category.items));
        assertEquals(2, ((ConfigItem) category.items.get(2)).type);

        // GET /News/languages: the default language first.
        Channel channel = (Channel) answers.results.get(requests[1]);
        assertEquals(2, channel.position);
        assertEquals("en_in", channel.title);
        assertEquals(2, channel.items.size());

        // GET /News/rList: 5 per page, with the recommended ones (albums are kind 3).
        Map<String, String> rList = sent("/News/rList");
        assertEquals("5", rList.get("perpage"));
        assertEquals("1", rList.get("isR"));
        assertEquals("[\"en_in\"]", rList.get("lang"));
        NewsResult push = (NewsResult) answers.results.get(requests[2]);
        assertEquals(Arrays.asList("n101", "n121", "n102", "n103", "n122"), ids(push.list));
        assertEquals(3, ((NewsItem2) push.hotList.get(push.hotList.size() - 1)).kind);

        // GET /News/detail: the header and the text and image blocks in order.
        assertEquals("n101", sent("/News/detail").get("mId"));
        NewsPage page = (NewsPage) answers.results.get(requests[3]);
        assertEquals("City opens its first solar-powered bus depot", page.header.title);
        assertEquals(5, page.items.size());
        NewsDetailItemBean image = (NewsDetailItemBean) page.items.get(1);
        assertEquals("image", image.type);
        assertTrue(image.largeUrl.endsWith("/img/n101_a-480x320.png"));
        assertTrue(image.smallUrl.endsWith("/img/n101_a-120x80.png"));
        assertEquals(1, image.multiImg);

        // GET /News/categoryNews and /News/recommendList: count 10, category, page, language.
        Map<String, String> categoryNews = sent("/News/categoryNews");
        assertEquals("en_sports", categoryNews.get("category"));
        assertEquals("10", categoryNews.get("count"));
        assertEquals("1", categoryNews.get("page"));
        assertEquals("en_in", categoryNews.get("language"));
        NewsResult sportsNews = (NewsResult) answers.results.get(requests[4]);
        assertEquals(Arrays.asList("n121", "n122", "n123", "n124"), ids(sportsNews.list));
        assertEquals(Arrays.asList("n121"), ids(sportsNews.hotList));
        assertEquals("en_foryou", sent("/News/recommendList").get("category"));
        NewsResult forYou = (NewsResult) answers.results.get(requests[5]);
        assertEquals(Arrays.asList("n101", "n121", "n103", "n105", "n111"), ids(forYou.list));
        assertEquals(2, ((NewsItem2) forYou.adList.get(0)).kind);
        assertEquals("t501", ((NewsItem2) forYou.adList.get(0)).newsId);

        // GET /News/topicNewsList.
        assertEquals("t501", sent("/News/topicNewsList").get("topic_id"));
        SearchResult topic = (SearchResult) answers.results.get(requests[6]);
        assertEquals("Getting around the city", topic.subtitle);
        assertEquals(Arrays.asList("n101", "n103", "n108"), ids(topic.items));

        // GET /Picture/pictureList and /Picture/pictureDetail.
        assertEquals("6", sent("/Picture/pictureList").get("count"));
        NewsResult albums = (NewsResult) answers.results.get(requests[7]);
        assertEquals(Arrays.asList("a301", "a302", "a303", "a304", "a305", "a306"), ids(albums.list));
        assertEquals(3, ((NewsItem2) albums.list.get(0)).kind);
        assertEquals(20, ((NewsItem2) albums.list.get(0)).ups);
        assertEquals("a303", sent("/Picture/pictureDetail").get("mId"));
        AlbumDetailBean album = (AlbumDetailBean) answers.results.get(requests[8]);
        assertEquals("Street food at night", album.title);
        assertEquals(5, album.contents.size());

        // GET /Comment/comments answers raw bytes, which the detail view parses.
        Map<String, String> comments = sent("/Comment/comments");
        assertEquals("n101", comments.get("news_id"));
        assertEquals("1", comments.get("news_type"));
        PageInfo commentPage = NewsJsonParser.parseComments(new String((byte[]) answers.results.get(requests[9]), "UTF-8"));
        assertEquals(2, commentPage.pageIndex);

        // POSTs: the server keeps what it read; the answer's code comes back.
        assertEquals("POST", method("/Comment/post"));
        assertEquals("Well done", server.comments("n102").get(0).text);
        assertEquals(1, answers.results.get(requests[10]));
        assertEquals(1, server.ups("n103"));
        assertEquals(1, answers.results.get(requests[11]));
        assertEquals(Arrays.asList("More sports please"), server.feedback());
        assertEquals(1, answers.results.get(requests[12]));
        assertEquals("{news_id=n104, text=Wrong photo, type=3}", server.reports().get(0).toString());
        assertEquals(1, answers.results.get(requests[13]));

        // GET /Setting/wallpaper: page and count; rows become ShareInfos.
        assertEquals("12", sent("/Setting/wallpaper").get("count"));
        List wallpapers = ((com.fensavio.newslocker.bean.ListResult) answers.results.get(requests[14])).list;
        assertEquals("w1", ((ShareInfo) wallpapers.get(0)).title);

        // GET /Push/getPush and POST /Push/updateRegister.
        assertEquals("en_in", sent("/Push/getPush").get("language"));
        List pushes = (List) answers.results.get(requests[15]);
        assertEquals("p1", ((AppSettings) pushes.get(0)).getName());
        assertEquals("en_in", server.pushRegistrations().get("reg-77"));
        assertEquals("registered", answers.results.get(requests[16]));

        // POST /User/account: the user's fields and token; the raw answer parses to the account.
        Map<String, String> account = server.accounts().get("u9");
        assertEquals("Mira", account.get("nick"));
        assertEquals("fb-token-9", account.get("token"));
        UserInfo login = NewsJsonParser.parseLogin((String) answers.results.get(requests[17]));
        assertEquals("u9", login.userId);
        assertEquals(account.get("access_token"), login.accessToken);

        // POST /Setting/setCategory.
        assertEquals(Arrays.asList("en_top", "en_sports"), server.categoryChoice("en_in"));
        assertEquals("ok", answers.results.get(requests[18]));
    }

    static List<String> keys(List items) {
        List<String> keys = new ArrayList<String>();
        for (Object item : items) {
            keys.add(((ConfigItem) item).key);
        }
        return keys;
    }

    static List<String> ids(List items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            ids.add(((NewsItem2) item).newsId);
        }
        return ids;
    }
}
