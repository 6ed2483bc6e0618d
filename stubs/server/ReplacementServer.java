// Stand-in replacement for the app's content server (ApiUrls.baseUrl) and stats server (ApiUrls.statBaseUrl):
// one loopback HTTP server on the JDK's com.sun.net.httpserver that answers every ApiUrls endpoint from
// stubs/server/data.json and keeps what is posted in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Content endpoints read GET query strings or POST form bodies ("k=v&k=v", raw or URL-encoded,
 * a JSON object body too); stats endpoints read "param1=..&param2=..&" (/Crash/collect) and
 * "data=" + JSON array (/Analysis/multi, /Track/multi), gunzipping any body sent with
 * Content-Encoding: gzip. Answers are UTF-8 JSON with Content-Length; image URLs point at /img/
 * on this server, which answers generated solid-colour PNGs.
 */
public final class ReplacementServer {

    public static final String DATA_PROPERTY = "flynews.server.data";
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9_.]+?)(?:-(\\d{1,4})x(\\d{1,4}))?\\.png");
    private static final Pattern PAGE = Pattern.compile("/page/([A-Za-z0-9_]+)\\.html");

    /** One request as the server read it: header names lower case, params from the query and the body. */
    public static final class Exchange {
        public final String method;
        public final String path;
        public final String body;
        public final boolean gzipped;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Exchange(String method, String path, String body, boolean gzipped, Map<String, String> params,
                 Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.gzipped = gzipped;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
        }
    }

    /** One comment, from the data file or posted to /Comment/post. */
    public static final class Comment {
        public final String id;
        public final String newsId;
        public final int newsType;
        public final String text;
        public final String userId;
        public final long created;
        final int baseUps;
        final int baseDowns;

        Comment(String id, String newsId, int newsType, String text, String userId, long created, int baseUps,
                int baseDowns) {
            this.id = id;
            this.newsId = newsId;
            this.newsType = newsType;
            this.text = text;
            this.userId = userId;
            this.created = created;
            this.baseUps = baseUps;
            this.baseDowns = baseDowns;
        }
    }

    private final HttpServer http;
    private final String url;

    // The data file, newest first where it has times.
    private final String defaultLang;
    private final Map<String, JSONObject> languages = new LinkedHashMap<>();
    private final List<JSONObject> categories;
    private final List<JSONObject> news;
    private final List<JSONObject> topics;
    private final List<JSONObject> albums;
    private final List<JSONObject> wallpapers;
    private final List<JSONObject> pushes;
    private final JSONObject configs;
    private final Map<String, JSONObject> users = new HashMap<>();

    // What is posted.
    private final Map<String, List<Exchange>> requests = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private final Map<String, Integer> likeTypes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, List<String>> categoryChoices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, String> pushRegistrations = new LinkedHashMap<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final List<JSONArray> analysisBatches = new ArrayList<>();
    private final List<JSONArray> trackBatches = new ArrayList<>();

    private final Map<String, Integer> refusals = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private boolean gzipAnswers;
    private int commentCount;
    private int tokenCount;

    private ReplacementServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        for (JSONObject lang : list(data.optJSONArray("languages"))) {
            languages.put(lang.optString("key"), lang);
        }
        String preferred = data.optString("default");
        defaultLang = languages.containsKey(preferred) || languages.isEmpty() ? preferred
                : languages.keySet().iterator().next();
        categories = list(data.optJSONArray("categories"));
        news = newestFirst(list(data.optJSONArray("news")), "created");
        topics = newestFirst(list(data.optJSONArray("topics")), "topic_start");
        albums = newestFirst(list(data.optJSONArray("albums")), "created");
        wallpapers = list(data.optJSONArray("wallpapers"));
        pushes = list(data.optJSONArray("push"));
        configs = data.optJSONObject("configs") != null ? data.optJSONObject("configs") : new JSONObject();
        for (JSONObject user : list(data.optJSONArray("users"))) {
            users.put(user.optString("user_id"), user);
        }
        for (JSONObject c : list(data.optJSONArray("comments"))) {
            comments.add(new Comment(c.optString("comment_id"), c.optString("news_id"), c.optInt("news_type", 1),
                    c.optString("content"), c.optString("user_id"), c.optLong("created"), c.optInt("ups"),
                    c.optInt("downs")));
        }
    }

    // ---- Java API ----

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data file named by flynews.server.data. */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public static ReplacementServer start(int port, File dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("unreadable data file " + dataFile + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ReplacementServer server = new ReplacementServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the base of both servers. */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** From now on answer path with {"code": code} (HTTP status code when it is 400 or more) and keep nothing. */
    public synchronized void refuse(String path, int code) {
        refusals.put(path, code);
    }

    /** Undoes refuse(path). */
    public synchronized void accept(String path) {
        refusals.remove(path);
    }

    /** Gzip JSON answers (Content-Encoding: gzip) for requests that send Accept-Encoding: gzip. */
    public synchronized void setGzipAnswers(boolean on) {
        gzipAnswers = on;
    }

    /** Every request received on path, oldest first. */
    public synchronized List<Exchange> requests(String path) {
        List<Exchange> list = requests.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The comments on a news item or album, newest first, as /Comment/comments lists them. */
    public synchronized List<Comment> comments(String newsId) {
        return commentsOf(newsId);
    }

    /** Likes of a news item, album or comment: the data file's count plus the posted ones. */
    public synchronized int ups(String targetId) {
        return baseVotes(targetId)[0] + posted(targetId)[0];
    }

    public synchronized int downs(String targetId) {
        return baseVotes(targetId)[1] + posted(targetId)[1];
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Each report's news_id, text and type. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** The category keys last sent to /Setting/setCategory for a language, or null. */
    public synchronized List<String> categoryChoice(String language) {
        List<String> keys = categoryChoices.get(language);
        return keys == null ? null : new ArrayList<>(keys);
    }

    /** Accounts posted to /User/account by id: the posted fields plus the access_token answered. */
    public synchronized Map<String, Map<String, String>> accounts() {
        return new LinkedHashMap<>(accounts);
    }

    /** Push registrations: registration_id to language. */
    public synchronized Map<String, String> pushRegistrations() {
        return new LinkedHashMap<>(pushRegistrations);
    }

    /** Crash reports: param1 and param2 as posted. */
    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** The "data" arrays accepted by /Analysis/multi. */
    public synchronized List<JSONArray> analysisBatches() {
        return new ArrayList<>(analysisBatches);
    }

    /** The "data" arrays accepted by /Track/multi. */
    public synchronized List<JSONArray> trackBatches() {
        return new ArrayList<>(trackBatches);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && !args[0].trim().isEmpty() ? Integer.parseInt(args[0].trim()) : 8080;
        ReplacementServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Replacement content and stats server at " + server.url());
        System.out.println("Point the app at it: -Dflynews.api.url=" + server.url() + " -Dflynews.stat.url=" + server.url());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Exchange in;
            try {
                in = read(ex);
            } catch (IOException | JSONException e) {
                send(ex, 400, "application/json; charset=utf-8", json(obj("code", 0, "message", "unreadable request")), false);
                return;
            }
            synchronized (this) {
                requests.computeIfAbsent(path, k -> new ArrayList<>()).add(in);
            }
            Matcher image = IMAGE.matcher(path);
            Matcher page = PAGE.matcher(path);
            if (image.matches()) {
                send(ex, 200, "image/png", png(image.group(1), dim(image.group(2), 96), dim(image.group(3), 64)), false);
                return;
            }
            if (page.matches()) {
                String html;
                synchronized (this) {
                    html = page(page.group(1));
                }
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), false);
                }
                return;
            }
            int status = 200;
            JSONObject answer;
            synchronized (this) {
                Integer refused = refusals.get(path);
                if (refused != null) {
                    status = refused >= 400 ? refused : 200;
                    answer = obj("code", refused);
                } else {
                    answer = route(in);
                }
            }
            if (answer == null) {
                status = 404;
                answer = obj("code", 0, "message", "no such endpoint: " + path);
            }
            String accept = in.headers.get("accept-encoding");
            boolean gzip;
            synchronized (this) {
                gzip = gzipAnswers && accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip");
            }
            send(ex, status, "application/json; charset=utf-8", json(answer), gzip);
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(obj("code", 0, "message", String.valueOf(e))), false);
        } finally {
            ex.close();
        }
    }

    private static Exchange read(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        byte[] raw = ex.getRequestBody().readAllBytes();
        boolean gzipped = "gzip".equalsIgnoreCase(headers.get("content-encoding"))
                || (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b);
        if (gzipped) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        String trimmed = body.trim();
        if (path.endsWith("/multi") && trimmed.startsWith("data=")) {
            // The stats batches are "data=" + a raw JSON array, which may hold '&' and '='.
            params.put("data", trimmed.substring(5));
        } else if (trimmed.startsWith("{")) {
            JSONObject object = new JSONObject(trimmed);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, object.optString(key));
            }
        } else {
            params.putAll(form(body));
        }
        return new Exchange(ex.getRequestMethod(), path, body, gzipped, params, headers);
    }

    /**
     * Reads "k=v&k=v", URL-encoded or raw (the app sends both): a '&' splits only where a key and '='
     * follow, trailing '&'s are dropped, and a value that does not URL-decode is kept as sent.
     */
    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        String s = text == null ? "" : text.replaceAll("&+$", "");
        if (s.isEmpty()) {
            return params;
        }
        for (String pair : s.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(out)) {
                z.write(body);
            }
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(Exchange in) {
        switch (in.path) {
            case "/News/languages": return languages();
            case "/News/cateList": return cateList(in);
            case "/News/rList": return rList(in);
            case "/News/detail": return detail(in);
            case "/News/categoryNews": return categoryNews(in, false);
            case "/News/recommendList": return categoryNews(in, true);
            case "/News/topicNewsList": return topicNews(in);
            case "/Picture/pictureList": return pictureList(in);
            case "/Picture/pictureDetail": return pictureDetail(in);
            case "/Comment/comments": return commentList(in);
            case "/Comment/post": return postComment(in);
            case "/Comment/up": return upvote(in);
            case "/Setting/feedback": return feedback(in);
            case "/Setting/report": return report(in);
            case "/Setting/wallpaper": return wallpapers(in);
            case "/Setting/setCategory": return setCategory(in);
            case "/Setting/configs": return obj("code", 1, "data", configs);
            case "/Push/updateRegister": return updateRegister(in);
            case "/Push/getPush": return getPush(in);
            case "/User/account": return account(in);
            case "/Crash/collect": return crash(in);
            case "/Analysis/multi": return batch(in, analysisBatches);
            case "/Track/multi": return batch(in, trackBatches);
            default: return null;
        }
    }

    // ---- Content endpoints ----

    private JSONObject languages() {
        JSONObject rows = new JSONObject();
        for (JSONObject lang : languages.values()) {
            put(rows, lang.optString("key"), lang.optString("name"));
        }
        return ok(obj("total", languages.size(), "default", defaultLang, "rows", rows));
    }

    private JSONObject cateList(Exchange in) {
        String lang = lang(p(in, "lang"));
        JSONArray rows = new JSONArray();
        for (JSONObject c : categories) {
            if (lang.equals(c.optString("lang"))) {
                rows.put(obj("key", c.optString("key"), "value", c.optString("value"),
                        "nativeimage", c.optString("nativeimage"), "type", c.optInt("type")));
            }
        }
        JSONObject language = languages.get(lang);
        return ok(obj("countryCode", country(lang), "font_size", language == null ? 16 : language.optInt("font_size", 16),
                "language", new JSONArray().put(lang), "rows", rows));
    }

    /** The lock screen feed: a language's news after lastId, and its recommended news and albums. */
    private JSONObject rList(Exchange in) {
        String lang = lang(p(in, "lang"));
        List<JSONObject> all = filter(news, n -> lang.equals(n.optString("lang")));
        int perPage = num(p(in, "perpage"), 5);
        JSONArray items = new JSONArray();
        for (JSONObject n : slice(all, start(all, 1, perPage, p(in, "lastId")), perPage)) {
            items.put(newsItem(n));
        }
        JSONArray recommended = new JSONArray();
        if ("1".equals(p(in, "isR"))) {
            for (JSONObject n : all) {
                if (n.optInt("recommend") == 1) {
                    recommended.put(put(newsItem(n), "type", 1));
                }
            }
            for (JSONObject a : albums) {
                if (lang.equals(a.optString("lang")) && a.optInt("recommend") == 1) {
                    recommended.put(obj("mId", a.optString("mId"), "nId", 0, "title", a.optString("title"), "desc", "",
                            "img", img(a.optString("mId") + "_1", 320, 240), "thumbImage", img(a.optString("mId") + "_1", 120, 80),
                            "source", a.optString("source_name"), "sourceId", a.optString("source_id"),
                            "newsUrl", url + "/page/" + a.optString("mId") + ".html", "created", a.optLong("created"),
                            "category", a.optString("category"), "isRecomment", 1, "trackInfo", "album",
                            "newsType", "3", "type", 3));
                }
            }
        }
        return ok(obj("total", all.size(), "countryCode", country(lang), "data", items, "recommendNews", recommended));
    }

    private JSONObject detail(Exchange in) {
        JSONObject n = byId(news, "mId", p(in, "mId"));
        if (n == null) {
            return code(0, "no such news");
        }
        JSONArray content = new JSONArray();
        JSONArray parts = n.optJSONArray("content");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            String part = parts.optString(i);
            if (part.startsWith("@")) {
                String name = part.substring(1);
                content.put(obj("image", obj(
                        "large", obj("size", png(name, 480, 320).length, "url", img(name, 480, 320)),
                        "normal", obj("url", img(name, 240, 160)),
                        "small", obj("url", img(name, 120, 80)))));
            } else {
                content.put(obj("text", part));
            }
        }
        return ok(obj("title", n.optString("title"), "source", n.optString("source"), "sourceId", n.optString("sourceId"),
                "newsUrl", url + "/page/" + n.optString("mId") + ".html", "newsType", "1",
                "isMultiImg", pictures(n).size() > 1 ? 1 : 0, "content", content));
    }

    /** A type 1 category's news, or (recommendList) a type 3 category: its news and every recommended one. */
    private JSONObject categoryNews(Exchange in, boolean recommendList) {
        String cat = p(in, "category");
        String lang = languages.containsKey(p(in, "language")) ? p(in, "language") : categoryLang(cat);
        List<JSONObject> all = filter(news, n -> lang.equals(n.optString("lang")) && (cat.isEmpty()
                || cat.equals(n.optString("category")) || (recommendList && n.optInt("recommend") == 1)));
        int count = num(p(in, "count"), 10);
        int start = start(all, num(p(in, "page"), 1), count, p(in, "last_time"));
        JSONArray items = new JSONArray();
        for (JSONObject n : slice(all, start, count)) {
            items.put(newsItem(n));
        }
        JSONArray hot = new JSONArray();
        JSONArray topicItems = new JSONArray();
        if (start == 0) {
            for (JSONObject n : all) {
                if (n.optInt("hot") == 1) {
                    hot.put(newsItem(n));
                }
            }
            for (JSONObject t : topics) {
                if (lang.equals(t.optString("lang")) && (recommendList || cat.equals(t.optString("category")))) {
                    topicItems.put(topicItem(t));
                }
            }
        }
        return ok(obj("total", all.size(), "countryCode", country(lang), "reqCate", cat, "news", items,
                "circle_recommend_news", hot, "topic", topicItems));
    }

    private JSONObject topicNews(Exchange in) {
        JSONObject t = byId(topics, "topic_id", p(in, "topic_id"));
        if (t == null) {
            return code(0, "no such topic");
        }
        List<JSONObject> all = topicNewsOf(t);
        int count = num(p(in, "count"), 10);
        JSONArray items = new JSONArray();
        for (JSONObject n : slice(all, (Math.max(1, num(p(in, "page"), 1)) - 1) * count, count)) {
            items.put(newsItem(n));
        }
        return ok(obj("topic_data", obj("topic_id", t.optString("topic_id"), "topic_name", t.optString("topic_name"),
                "topic_desc", t.optString("topic_desc"), "topic_banner", img(t.optString("topic_id"), 480, 200)),
                "news", items));
    }

    private JSONObject pictureList(Exchange in) {
        String cat = p(in, "category");
        List<JSONObject> all = filter(albums, a -> cat.isEmpty() || cat.equals(a.optString("category")));
        int count = num(p(in, "count"), 6);
        JSONArray pictures = new JSONArray();
        for (JSONObject a : slice(all, start(all, num(p(in, "page"), 1), count, p(in, "lastId")), count)) {
            pictures.put(albumItem(a, in));
        }
        return ok(obj("total", all.size(), "pictures", pictures));
    }

    private JSONObject pictureDetail(Exchange in) {
        JSONObject a = byId(albums, "mId", p(in, "mId"));
        if (a == null) {
            return code(0, "no such album");
        }
        JSONObject data = albumItem(a, in);
        data.remove("cover_image_url");
        data.remove("cover_image_width");
        data.remove("cover_image_height");
        JSONArray content = new JSONArray();
        for (int i = 1; i <= a.optInt("pictures", 1); i++) {
            content.put(img(a.optString("mId") + "_" + i, 480, 320));
        }
        return ok(put(data, "content", content));
    }

    /** Comments of a news item or album, newest first, page counted from 0. */
    private JSONObject commentList(Exchange in) {
        String newsId = p(in, "news_id");
        List<Comment> all = commentsOf(newsId);
        int count = num(p(in, "count"), 10);
        JSONArray items = new JSONArray();
        for (Comment c : slice(all, Math.max(0, num(p(in, "page"), 0)) * count, count)) {
            items.put(obj("like_type", likeType(in, c.id),
                    "comment_info", obj("comment_id", c.id, "content", c.text, "ups", ups(c.id), "downs", downs(c.id),
                            "created", (int) c.created),
                    "user_info", userInfo(c.userId)));
        }
        return ok(obj("comments_total", all.size(), "ups", ups(newsId), "downs", downs(newsId),
                "like_type", likeType(in, newsId), "comments", items));
    }

    private JSONObject postComment(Exchange in) {
        String text = p(in, "text");
        String newsId = p(in, "news_id");
        if (text.isEmpty() || newsId.isEmpty()) {
            return code(0, "text and news_id are required");
        }
        String id = "c" + (1000 + ++commentCount);
        comments.add(new Comment(id, newsId, num(p(in, "news_type"), 1), text, p(in, "user_id"),
                System.currentTimeMillis() / 1000, 0, 0));
        return ok(obj("comment_id", id));
    }

    /** up_type 1 like, 2 unlike; target_type 1 a news item or album (target_id its id), 2 a comment. */
    private JSONObject upvote(Exchange in) {
        int type = num(p(in, "up_type"), 0);
        String target = p(in, "target_id");
        if (target.isEmpty() || (type != 1 && type != 2)) {
            return code(0, "up_type 1 or 2 and target_id are required");
        }
        votes.computeIfAbsent(target, k -> new int[2])[type - 1]++;
        for (String voter : voters(in)) {
            likeTypes.put(voter + " " + target, type);
        }
        return ok(obj("ups", ups(target), "downs", downs(target)));
    }

    private JSONObject feedback(Exchange in) {
        String content = p(in, "content");
        if (content.isEmpty()) {
            return code(0, "content is required");
        }
        feedback.add(content);
        return code(1, "ok");
    }

    private JSONObject report(Exchange in) {
        if (p(in, "news_id").isEmpty()) {
            return code(0, "news_id is required");
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String key : new String[] {"news_id", "text", "type"}) {
            report.put(key, p(in, key));
        }
        reports.add(report);
        return code(1, "ok");
    }

    /** Wallpapers of the language the fjoys-language locale names (else the default), plus shared ones. */
    private JSONObject wallpapers(Exchange in) {
        String lang = localeLang(in.headers.get("fjoys-language"));
        List<JSONObject> all = filter(wallpapers, w -> w.optString("lang").isEmpty() || lang.equals(w.optString("lang")));
        int count = num(p(in, "count"), 12);
        JSONArray rows = new JSONArray();
        for (JSONObject w : slice(all, (Math.max(1, num(p(in, "page"), 1)) - 1) * count, count)) {
            String id = w.optString("wallpaper_id");
            rows.put(obj("wallpaper_id", id, "wallpaper_url", img(id, 360, 640), "thumb_wallpaper_url", img(id, 90, 160)));
        }
        return ok(obj("total", all.size(), "rows", rows));
    }

    private JSONObject setCategory(Exchange in) {
        List<String> keys = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(p(in, "categories"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        } catch (JSONException e) {
            return code(0, "categories must be a JSON array");
        }
        categoryChoices.put(p(in, "language"), keys);
        return ok(obj("message", "ok"));
    }

    private JSONObject updateRegister(Exchange in) {
        String id = p(in, "registration_id");
        if (id.isEmpty()) {
            return code(0, "registration_id is required");
        }
        pushRegistrations.put(id, p(in, "language"));
        return ok(obj("message", "registered"));
    }

    /** Push messages of a language; those marked oldUsersOnly only when old=1. */
    private JSONObject getPush(Exchange in) {
        String lang = lang(p(in, "language"));
        boolean old = "1".equals(p(in, "old"));
        JSONArray items = new JSONArray();
        for (JSONObject m : pushes) {
            if (lang.equals(m.optString("lang")) && (old || !m.optBoolean("oldUsersOnly"))) {
                String image = m.optString("image");
                String icon = m.optString("icon");
                items.put(obj("id", m.optString("id"), "type", m.optString("type"), "title", m.optString("title"),
                        "content", m.optString("content"), "imageUrl", image.isEmpty() ? "" : img(image, 320, 160),
                        "iconUrl", icon.isEmpty() ? "" : img(icon, 48, 48), "data", m.optString("data"),
                        "extra", m.optString("extra")));
            }
        }
        return obj("code", 1, "data", items);
    }

    private JSONObject account(Exchange in) {
        String id = p(in, "id");
        if (id.isEmpty()) {
            return code(0, "id is required");
        }
        Map<String, String> account = new LinkedHashMap<>(in.params);
        account.put("access_token", "at-" + id + "-" + (++tokenCount));
        accounts.put(id, account);
        users.put(id, obj("user_id", id, "nick", p(in, "nick"), "gender", p(in, "gender"), "birthday", p(in, "birthday"),
                "country", p(in, "country"), "city", p(in, "city")));
        JSONObject user = put(userInfo(id), "status", "1");
        put(user, "country", p(in, "country"));
        put(user, "city", p(in, "city"));
        return ok(obj("access_token", account.get("access_token"), "user_info", user));
    }

    // ---- Stats endpoints ----

    private JSONObject crash(Exchange in) {
        if (p(in, "param1").isEmpty() && p(in, "param2").isEmpty()) {
            return code(0, "param1 and param2 are empty");
        }
        Map<String, String> report = new LinkedHashMap<>();
        report.put("param1", p(in, "param1"));
        report.put("param2", p(in, "param2"));
        crashReports.add(report);
        return code(1, "ok");
    }

    /** A stats batch: "data=" + JSON array, kept when it parses (code 1), else code 0. */
    private JSONObject batch(Exchange in, List<JSONArray> store) {
        String data = p(in, "data");
        for (String text : new String[] {data, decode(data)}) {
            try {
                store.add(new JSONArray(text));
                return code(1, "ok");
            } catch (JSONException e) {
                // try the URL-decoded form next
            }
        }
        return code(0, "data must be a JSON array");
    }

    // ---- Images and pages ----

    private byte[] png(String name, int width, int height) {
        String key = name + "-" + width + "x" + height;
        synchronized (images) {
            return images.computeIfAbsent(key, k -> Png.solid(width, height, Png.colourFor(name)));
        }
    }

    private static int dim(String value, int fallback) {
        return value == null ? fallback : Math.max(1, Math.min(2048, Integer.parseInt(value)));
    }

    private String img(String name, int width, int height) {
        return url + "/img/" + name + "-" + width + "x" + height + ".png";
    }

    /** A plain web page for a news item, album or topic (their newsUrl, album_url, topic_link). */
    private String page(String id) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        JSONObject n = byId(news, "mId", id);
        JSONObject a = byId(albums, "mId", id);
        JSONObject t = byId(topics, "topic_id", id);
        if (n != null) {
            html.append(escape(n.optString("title"))).append("</title></head><body><h1>")
                    .append(escape(n.optString("title"))).append("</h1>");
            JSONArray parts = n.optJSONArray("content");
            for (int i = 0; parts != null && i < parts.length(); i++) {
                String part = parts.optString(i);
                html.append(part.startsWith("@") ? "<img src=\"" + img(part.substring(1), 480, 320) + "\">"
                        : "<p>" + escape(part) + "</p>");
            }
        } else if (a != null) {
            html.append(escape(a.optString("title"))).append("</title></head><body><h1>")
                    .append(escape(a.optString("title"))).append("</h1>");
            for (int i = 1; i <= a.optInt("pictures", 1); i++) {
                html.append("<img src=\"").append(img(id + "_" + i, 480, 320)).append("\">");
            }
        } else if (t != null) {
            html.append(escape(t.optString("topic_name"))).append("</title></head><body><h1>")
                    .append(escape(t.optString("topic_name"))).append("</h1><ul>");
            for (JSONObject item : topicNewsOf(t)) {
                html.append("<li><a href=\"/page/").append(item.optString("mId")).append(".html\">")
                        .append(escape(item.optString("title"))).append("</a></li>");
            }
            html.append("</ul>");
        } else {
            return null;
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Answers ----

    private JSONObject newsItem(JSONObject n) {
        List<String> pictures = pictures(n);
        String first = pictures.isEmpty() ? null : pictures.get(0);
        JSONArray thumbs = new JSONArray();
        for (String picture : pictures.subList(0, Math.min(3, pictures.size()))) {
            thumbs.put(img(picture, 120, 80));
        }
        return obj("mId", n.optString("mId"), "nId", n.optInt("nId"), "title", n.optString("title"),
                "desc", n.optString("desc"), "img", first == null ? "" : img(first, 240, 160),
                "thumbImage", first == null ? "" : img(first, 120, 80), "thumbImages", thumbs,
                "titleImage", first == null ? "" : img(first, 480, 320), "source", n.optString("source"),
                "sourceId", n.optString("sourceId"), "newsUrl", url + "/page/" + n.optString("mId") + ".html",
                "created", n.optLong("created"), "category", n.optString("category"),
                "isRecomment", n.optInt("recommend"), "trackInfo", "category=" + n.optString("category"),
                "newsType", "1", "hot", n.optInt("hot"));
    }

    private JSONObject topicItem(JSONObject t) {
        JSONArray images = new JSONArray();
        for (JSONObject n : topicNewsOf(t)) {
            List<String> pictures = pictures(n);
            if (!pictures.isEmpty() && images.length() < 3) {
                images.put(img(pictures.get(0), 120, 80));
            }
        }
        return obj("topic_id", t.optString("topic_id"), "topic_name", t.optString("topic_name"),
                "topic_desc", t.optString("topic_desc"), "topic_banner", img(t.optString("topic_id"), 480, 200),
                "topic_source", t.optString("topic_source"), "topic_link", url + "/page/" + t.optString("topic_id") + ".html",
                "topic_start", t.optLong("topic_start"), "newsType", "2", "topic_image", images);
    }

    private JSONObject albumItem(JSONObject a, Exchange in) {
        String id = a.optString("mId");
        return obj("mId", id, "title", a.optString("title"), "cover_image_url", img(id + "_1", 320, 240),
                "cover_image_width", 320, "cover_image_height", 240, "album_url", url + "/page/" + id + ".html",
                "source_name", a.optString("source_name"), "source_id", a.optString("source_id"),
                "category_id", a.optString("category"), "created", a.optLong("created"), "ups", ups(id),
                "downs", downs(id), "comments", commentsOf(id).size(), "like_type", likeType(in, id));
    }

    private JSONObject userInfo(String userId) {
        JSONObject user = users.get(userId);
        boolean known = user != null;
        return obj("user_id", userId, "nick", known ? user.optString("nick") : "Guest",
                "gender", known ? user.optString("gender") : "", "avatar", img("avatar_" + (known ? userId : "guest"), 96, 96),
                "birthday", known ? user.optString("birthday") : "");
    }

    private static JSONObject ok(JSONObject data) {
        return obj("code", 1, "data", data);
    }

    private static JSONObject code(int code, String message) {
        return obj("code", code, "message", message);
    }

    // ---- Store and data lookups ----

    private List<Comment> commentsOf(String newsId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.newsId.equals(newsId)) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        list.sort((x, y) -> Long.compare(y.created, x.created));
        return list;
    }

    private int[] posted(String targetId) {
        int[] v = votes.get(targetId);
        return v == null ? new int[2] : v;
    }

    private int[] baseVotes(String targetId) {
        for (Comment c : comments) {
            if (c.id.equals(targetId)) {
                return new int[] {c.baseUps, c.baseDowns};
            }
        }
        JSONObject item = byId(news, "mId", targetId);
        item = item != null ? item : byId(albums, "mId", targetId);
        return item == null ? new int[2] : new int[] {item.optInt("ups"), item.optInt("downs")};
    }

    /** Who votes: the device (fjoys-/client-androidId header) and the user_id sent, if any. */
    private static List<String> voters(Exchange in) {
        List<String> voters = new ArrayList<>();
        String device = in.headers.containsKey("fjoys-androidid") ? in.headers.get("fjoys-androidid")
                : in.headers.get("client-androidid");
        if (device != null && !device.isEmpty()) {
            voters.add("device " + device);
        }
        String user = in.params.get("user_id");
        if (user != null && !user.isEmpty()) {
            voters.add("user " + user);
        }
        if (voters.isEmpty()) {
            voters.add("anonymous");
        }
        return voters;
    }

    /** 0 none, 1 liked, 2 unliked, by the asking device or user. */
    private int likeType(Exchange in, String targetId) {
        for (String voter : voters(in)) {
            Integer type = likeTypes.get(voter + " " + targetId);
            if (type != null) {
                return type;
            }
        }
        return 0;
    }

    /** The language a request names (plain or as a JSON array like ["en_in"]), else the default one. */
    private String lang(String requested) {
        String s = requested.trim();
        if (s.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(s);
                s = array.length() > 0 ? array.optString(0) : "";
            } catch (JSONException e) {
                s = "";
            }
        }
        return languages.containsKey(s) ? s : defaultLang;
    }

    /** The language of a device locale such as en_IN or in_ID (Java's old code for Indonesian). */
    private String localeLang(String locale) {
        String l = locale == null ? "" : locale.toLowerCase(Locale.ROOT).replace('-', '_');
        if (languages.containsKey(l)) {
            return l;
        }
        String prefix = l.contains("_") ? l.substring(0, l.indexOf('_')) : l;
        prefix = prefix.equals("in") ? "id" : prefix;
        for (String key : languages.keySet()) {
            if (!prefix.isEmpty() && (key.equals(prefix) || key.startsWith(prefix + "_"))) {
                return key;
            }
        }
        return defaultLang;
    }

    private String categoryLang(String key) {
        for (JSONObject c : categories) {
            if (c.optString("key").equals(key)) {
                return c.optString("lang");
            }
        }
        return defaultLang;
    }

    private String country(String lang) {
        JSONObject language = languages.get(lang);
        return language == null ? "" : language.optString("countryCode");
    }

    private List<JSONObject> topicNewsOf(JSONObject topic) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = topic.optJSONArray("news");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject n = byId(news, "mId", ids.optString(i));
            if (n != null) {
                list.add(n);
            }
        }
        return list;
    }

    /** The picture names of a news item: the entries of its content that start with "@". */
    private static List<String> pictures(JSONObject n) {
        List<String> names = new ArrayList<>();
        JSONArray parts = n.optJSONArray("content");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            if (parts.optString(i).startsWith("@")) {
                names.add(parts.optString(i).substring(1));
            }
        }
        return names;
    }

    /**
     * Where a page starts in a newest-first list: after page - 1 pages of count, or after the item whose
     * id (mId or nId) is last, or at the first item older than last when last is a time in seconds
     * (or milliseconds), whichever is further, so that a later page never repeats what the client holds.
     */
    private static int start(List<JSONObject> list, int page, int count, String last) {
        int start = Math.max(0, (page - 1) * count);
        if (last.isEmpty()) {
            return start;
        }
        for (int i = 0; i < list.size(); i++) {
            if (last.equals(list.get(i).optString("mId")) || last.equals(list.get(i).optString("nId"))) {
                return Math.max(start, i + 1);
            }
        }
        long time = num(last, 0L);
        time = time > 100000000000L ? time / 1000 : time;
        if (time >= 1000000000L) {
            int older = 0;
            while (older < list.size() && list.get(older).optLong("created") >= time) {
                older++;
            }
            start = Math.max(start, older);
        }
        return start;
    }

    private static <T> List<T> slice(List<T> list, int start, int count) {
        if (start >= list.size() || count <= 0) {
            return new ArrayList<>();
        }
        return list.subList(start, Math.min(list.size(), start + count));
    }

    private static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static JSONObject byId(List<JSONObject> list, String key, String id) {
        for (JSONObject o : list) {
            if (!id.isEmpty() && id.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, String timeKey) {
        list.sort((x, y) -> Long.compare(y.optLong(timeKey), x.optLong(timeKey)));
        return list;
    }

    private static String p(Exchange in, String key) {
        String value = in.params.get(key);
        return value == null ? "" : value.trim();
    }

    private static int num(String s, int fallback) {
        return (int) num(s, (long) fallback);
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A JSON object from key, value pairs. */
    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
