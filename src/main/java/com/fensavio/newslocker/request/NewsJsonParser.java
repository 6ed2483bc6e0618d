/*
 * Turns JSON response strings from the news API into the app's bean objects, one static method per
 * response kind, and keeps no shared state; only parseNewsDetail also reads a stored preference.
 * Fields are read with opt* getters, so an absent string becomes "" and an absent number 0, while
 * a missing object that the code then dereferences throws inside the try. All but two methods
 * catch every exception and return null: parsePushMessages returns the messages collected so far,
 * and parseUserInfo returns its partly filled object. JSON keys often land in bean fields with
 * unrelated names, so each method's mapping must be followed exactly.
 */
package com.fensavio.newslocker.request;

import android.text.TextUtils;

import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.AppSettings;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.ListResult;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.bean.NewsItem;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.bean.PageInfo;
import com.fensavio.newslocker.bean.SearchResult;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.bean.UserInfo;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsJsonParser {
    /**
     * Splits data into three lists: circle_recommend_news goes to hotList, topic to adList and
     * news to list. Each list is empty rather than null when its array is absent. The response's
     * countryCode and reqCate are kept in title and description, and countryCode is copied onto
     * every item. A missing data object, or an array element that is not a JSON object (the cast
     * throws), makes the whole result null.
     */
    public static NewsResult parseHomeNews(String json) {
        NewsResult newsResult;
        try {
            newsResult = new NewsResult();
            ArrayList recommendList = new ArrayList();
            ArrayList newsList = new ArrayList();
            ArrayList topicList = new ArrayList();
            JSONObject data = new JSONObject(json).optJSONObject("data");
            int total = data.optInt("total");
            String countryCode = data.optString("countryCode");
            String reqCate = data.optString("reqCate");
            newsResult.total = total;
            newsResult.title = countryCode;
            newsResult.description = reqCate;
            JSONArray recommendArray = data.optJSONArray("circle_recommend_news");
            JSONArray newsArray = data.optJSONArray("news");
            JSONArray topicArray = data.optJSONArray("topic");
            if (recommendArray != null) {
                int length = recommendArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 item = new NewsItem2();
                    JSONObject itemJson = (JSONObject) recommendArray.opt(i);
                    item.countryCode = newsResult.title;
                    item.newsId = itemJson.optString("mId");
                    item.numericId = itemJson.optInt("nId");
                    item.title = itemJson.optString("title");
                    item.description = itemJson.optString("desc");
                    // Recommended entries keep img and thumbImage as separate fields, whereas
                    // entries of the news array store img in thumbImage.
                    item.image = itemJson.optString("img");
                    item.thumbImage = itemJson.optString("thumbImage");
                    item.source = itemJson.optString("source");
                    // optString returns "" for an absent key, so sourceId becomes "" when the
                    // field is missing.
                    item.sourceId = itemJson.optString("sourceId") != null ? itemJson.optString("sourceId") : "";
                    item.url = itemJson.optString("newsUrl");
                    item.createdTime = itemJson.optLong("created");
                    item.category = itemJson.optString("category");
                    item.recommended = itemJson.optInt("isRecomment");
                    item.newsType = itemJson.optString("newsType");
                    // In this class kind is 1 for entries from the recommend and news arrays, 2
                    // for topics and 3 for picture albums; parseNewsList instead takes it from
                    // each recommended entry's type field.
                    item.kind = 1;
                    recommendList.add(item);
                }
            }
            newsResult.hotList = recommendList;
            if (topicArray != null) {
                int length = topicArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 topic = new NewsItem2();
                    JSONObject topicJson = (JSONObject) topicArray.opt(i);
                    topic.countryCode = newsResult.title;
                    topic.newsId = topicJson.optString("topic_id");
                    topic.title = topicJson.optString("topic_name");
                    topic.description = topicJson.optString("topic_desc");
                    // Topics carry no category field of their own, so each one takes the category
                    // the request was made for.
                    topic.category = reqCate;
                    topic.thumbImage = topicJson.optString("topic_banner");
                    topic.source = topicJson.optString("topic_source");
                    topic.url = topicJson.optString("topic_link");
                    topic.createdTime = topicJson.optLong("topic_start");
                    topic.kind = 2;
                    topic.newsType = topicJson.optString("newsType");
                    JSONArray imageArray = topicJson.optJSONArray("topic_image");
                    // No images gives displayType 1. One or two images give 2, and three or more
                    // give 3. For example, 5 URLs keep the first 3 and give 3, and 2 URLs give 2.
                    if (imageArray == null || imageArray.length() <= 0) {
                        topic.displayType = 1;
                    } else {
                        // at most three thumbnails are kept
                        int imageCount = imageArray.length();
                        if (imageCount > 3) {
                            imageCount = 3;
                        }
                        String[] images = new String[imageCount];
                        for (int j = 0; j < images.length; j++) {
                            images[j] = imageArray.optString(j);
                        }
                        topic.thumbImages = images;
                        if (images.length < 3) {
                            topic.displayType = 2;
                        } else {
                            topic.displayType = 3;
                        }
                    }
                    topicList.add(topic);
                }
            }
            // Topics are returned in adList, separately from the news entries in list.
            newsResult.adList = topicList;
            if (newsArray != null) {
                int length = newsArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 item = new NewsItem2();
                    JSONObject itemJson = (JSONObject) newsArray.opt(i);
                    item.countryCode = newsResult.title;
                    item.newsId = itemJson.optString("mId");
                    item.numericId = itemJson.optInt("nId");
                    item.title = itemJson.optString("title");
                    item.description = itemJson.optString("desc");
                    item.category = itemJson.optString("category");
                    // Here img fills thumbImage, and image is left unset.
                    item.thumbImage = itemJson.optString("img");
                    item.source = itemJson.optString("source");
                    item.sourceId = itemJson.optString("sourceId") != null ? itemJson.optString("sourceId") : "";
                    item.url = itemJson.optString("newsUrl");
                    item.createdTime = itemJson.optLong("created");
                    item.recommended = itemJson.optInt("isRecomment");
                    item.trackInfo = itemJson.optString("trackInfo");
                    item.newsType = itemJson.optString("newsType");
                    // hot is read only for entries of the news array.
                    item.hot = itemJson.optInt("hot");
                    item.kind = 1;
                    // Uses the same thumbnail rule as topics, but reads from thumbImages. For
                    // example, 4 URLs keep 3 and give displayType 3, and 1 URL gives 2.
                    JSONArray imageArray = itemJson.optJSONArray("thumbImages");
                    if (imageArray == null || imageArray.length() <= 0) {
                        item.displayType = 1;
                    } else {
                        int imageCount = imageArray.length();
                        if (imageCount > 3) {
                            imageCount = 3;
                        }
                        String[] images = new String[imageCount];
                        for (int j = 0; j < images.length; j++) {
                            images[j] = imageArray.optString(j);
                        }
                        item.thumbImages = images;
                        if (images.length < 3) {
                            item.displayType = 2;
                        } else {
                            item.displayType = 3;
                        }
                    }
                    newsList.add(item);
                }
            }
            newsResult.list = newsList;
        } catch (Exception e) {
            e.printStackTrace();
            newsResult = null;
        }
        return newsResult;
    }

    /**
     * Writes title, source, sourceId, url and newsType into the passed item in place, so the
     * caller's object changes even though only the content blocks are returned. newsItem2 must not
     * be null. A null item or a missing data object throws, and the method then returns null.
     */
    public static List parseNewsDetail(String json, NewsItem2 newsItem2) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            ArrayList items = new ArrayList();
            newsItem2.title = data.optString("title");
            newsItem2.source = data.optString("source");
            newsItem2.sourceId = data.optString("sourceId") != null ? data.optString("sourceId") : "";
            newsItem2.url = data.optString("newsUrl");
            newsItem2.newsType = data.optString("newsType");
            int multiImg = data.optInt("isMultiImg");
            // A stored value of 0 for this preference forces multiImg to 0 on every image block.
            // When the preference is unset, the default 1 keeps the server's isMultiImg.
            if (PrefsManager.getInstance().getInt("net_congfig_detail_pic", 1) == 0) {
                multiImg = 0;
            }
            // A missing content array yields an empty list, not null.
            JSONArray content = data.optJSONArray("content");
            if (content != null) {
                int length = content.length();
                for (int i = 0; i < length; i++) {
                    // An element that is not an object gives null here, and the next call throws,
                    // so the whole result becomes null.
                    JSONObject part = content.optJSONObject(i);
                    String text = part.optString("text");
                    NewsDetailItemBean newsDetailItemBean = new NewsDetailItemBean();
                    // Any non-empty text makes a text block, even if the part also carries an
                    // image. Only a part with empty or missing text is read as an image.
                    if (TextUtils.isEmpty(text)) {
                        newsDetailItemBean.type = "image";
                        JSONObject image = part.optJSONObject("image");
                        if (image != null) {
                            JSONObject large = image.optJSONObject("large");
                            if (large != null) {
                                // Only the large variant records a size. normal and small carry
                                // just a URL, and a missing variant leaves its fields untouched.
                                newsDetailItemBean.largeSize = large.optInt("size");
                                newsDetailItemBean.largeUrl = large.optString("url");
                            }
                            JSONObject normal = image.optJSONObject("normal");
                            if (normal != null) {
                                newsDetailItemBean.normalUrl = normal.optString("url");
                            }
                            JSONObject small = image.optJSONObject("small");
                            if (small != null) {
                                newsDetailItemBean.smallUrl = small.optString("url");
                            }
                        }
                        // multiImg is set only on image blocks; text blocks never get it.
                        newsDetailItemBean.multiImg = multiImg;
                    } else {
                        newsDetailItemBean.type = "text";
                        newsDetailItemBean.text = text;
                    }
                    if (!TextUtils.isEmpty(newsDetailItemBean.type)) {
                        items.add(newsDetailItemBean);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads regular entries from the array data.data and recommended entries from
     * data.recommendNews, copying countryCode onto each. A missing data object or a non-object
     * element makes the result null.
     */
    public static NewsResult parseNewsList(String json) {
        NewsResult newsResult;
        try {
            newsResult = new NewsResult();
            ArrayList newsList = new ArrayList();
            ArrayList recommendList = new ArrayList();
            JSONObject data = new JSONObject(json).optJSONObject("data");
            int total = data.optInt("total");
            String countryCode = data.optString("countryCode");
            newsResult.title = countryCode;
            newsResult.total = total;
            // The item array sits one level below the data object, under a second key also named
            // data.
            JSONArray newsArray = data.optJSONArray("data");
            JSONArray recommendArray = data.optJSONArray("recommendNews");
            if (newsArray != null) {
                int length = newsArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 item = new NewsItem2();
                    JSONObject itemJson = (JSONObject) newsArray.opt(i);
                    item.countryCode = countryCode;
                    item.newsId = itemJson.optString("mId");
                    item.numericId = itemJson.optInt("nId");
                    item.title = itemJson.optString("title");
                    item.description = itemJson.optString("desc");
                    item.image = itemJson.optString("img");
                    item.thumbImage = itemJson.optString("thumbImage");
                    item.source = itemJson.optString("source");
                    item.sourceId = itemJson.optString("sourceId") != null ? itemJson.optString("sourceId") : "";
                    item.url = itemJson.optString("newsUrl");
                    item.createdTime = itemJson.optLong("created");
                    item.category = itemJson.optString("category");
                    item.recommended = itemJson.optInt("isRecomment");
                    item.trackInfo = itemJson.optString("trackInfo");
                    item.newsType = itemJson.optString("newsType");
                    item.kind = 1;
                    newsList.add(item);
                }
                // Unlike parseHomeNews, list is assigned only when the array exists, so without it
                // list keeps NewsResult's initial value. hotList below follows the same rule.
                newsResult.list = newsList;
            }
            if (recommendArray != null) {
                int length = recommendArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 item = new NewsItem2();
                    JSONObject itemJson = (JSONObject) recommendArray.opt(i);
                    item.countryCode = countryCode;
                    item.newsId = itemJson.optString("mId");
                    item.numericId = itemJson.optInt("nId");
                    item.title = itemJson.optString("title");
                    item.description = itemJson.optString("desc");
                    item.image = itemJson.optString("img");
                    item.thumbImage = itemJson.optString("thumbImage");
                    item.source = itemJson.optString("source");
                    item.sourceId = itemJson.optString("sourceId") != null ? itemJson.optString("sourceId") : "";
                    item.url = itemJson.optString("newsUrl");
                    item.createdTime = itemJson.optLong("created");
                    item.category = itemJson.optString("category");
                    item.recommended = itemJson.optInt("isRecomment");
                    item.trackInfo = itemJson.optString("trackInfo");
                    item.newsType = itemJson.optString("newsType");
                    // Recommended entries take kind from their own type field, 0 when absent,
                    // rather than the fixed 1 used for regular entries.
                    item.kind = itemJson.optInt("type");
                    recommendList.add(item);
                }
                newsResult.hotList = recommendList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newsResult = null;
        }
        return newsResult;
    }

    /**
     * Stores the response-wide values in NewsCategory: countryCode in name, font_size in count and
     * the first language in code. It then turns each row into a ConfigItem that repeats those
     * three values. Missing rows give an empty item list, while a missing data object gives null.
     */
    public static NewsCategory parseConfig(String json) {
        NewsCategory newsCategory;
        try {
            newsCategory = new NewsCategory();
            ArrayList items = new ArrayList();
            JSONObject data = new JSONObject(json).optJSONObject("data");
            String countryCode = data.optString("countryCode");
            JSONArray rows = data.optJSONArray("rows");
            int fontSize = data.optInt("font_size");
            JSONArray languages = data.optJSONArray("language");
            // Only the first entry of the language array is used; an absent or empty array gives
            // "".
            String language = (languages == null || languages.length() <= 0) ? "" : languages.getString(0);
            newsCategory.name = countryCode;
            newsCategory.count = fontSize;
            newsCategory.code = language;
            if (rows != null) {
                int length = rows.length();
                for (int i = 0; i < length; i++) {
                    ConfigItem configItem = new ConfigItem();
                    // A row that is not an object yields null, and reading from it throws, so the
                    // whole result becomes null.
                    JSONObject row = rows.optJSONObject(i);
                    configItem.key = row.optString("key");
                    configItem.value = row.optString("value");
                    // The row's nativeimage value is stored in label.
                    configItem.label = row.optString("nativeimage");
                    configItem.countryCode = countryCode;
                    configItem.fontSize = fontSize;
                    configItem.language = language;
                    configItem.type = row.optInt("type");
                    items.add(configItem);
                }
            }
            newsCategory.items = items;
        } catch (Exception e) {
            e.printStackTrace();
            newsCategory = null;
        }
        return newsCategory;
    }

    /**
     * data.rows is read as an object whose keys and values become UpdateInfo name and version, one
     * entry per key. total is stored in position and default in title. A missing rows object
     * throws, so the result is null.
     */
    public static Channel parseKeywords(String json) {
        Channel channel;
        try {
            channel = new Channel();
            List items = new ArrayList();
            JSONObject data = new JSONObject(json).optJSONObject("data");
            channel.position = data.optInt("total");
            JSONObject rows = data.optJSONObject("rows");
            String defaultKey = data.optString("default");
            Iterator keys = rows.keys();
            while (keys.hasNext()) {
                UpdateInfo updateInfo = new UpdateInfo();
                String key = keys.next().toString();
                String value = rows.optString(key);
                updateInfo.name = key;
                updateInfo.version = value;
                // the default entry is moved to the front
                if (defaultKey.equals(key)) {
                    items.add(0, updateInfo);
                    // Only the entry whose key equals default is placed at index 0 and flagged
                    // downloaded; the others are appended in the order the key iterator returns
                    // them.
                    updateInfo.downloaded = true;
                } else {
                    items.add(updateInfo);
                }
            }
            channel.title = defaultKey;
            channel.items = items;
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }

    /**
     * Each object row in data.rows becomes a ShareInfo: wallpaper_id goes to title, wallpaper_url
     * to content and thumb_wallpaper_url to url. Missing rows give an empty list, while a missing
     * data object gives null.
     */
    public static ListResult parseWallpapers(String json) {
        ListResult listResult;
        try {
            listResult = new ListResult();
            List items = new ArrayList();
            JSONArray rows = new JSONObject(json).optJSONObject("data").optJSONArray("rows");
            if (rows != null) {
                int length = rows.length();
                for (int i = 0; i < length; i++) {
                    ShareInfo shareInfo = new ShareInfo();
                    JSONObject row = rows.optJSONObject(i);
                    // Rows that are not objects are skipped rather than added empty.
                    if (row != null) {
                        shareInfo.title = row.optString("wallpaper_id");
                        shareInfo.content = row.optString("wallpaper_url");
                        shareInfo.url = row.optString("thumb_wallpaper_url");
                        items.add(shareInfo);
                    }
                }
            }
            listResult.list = items;
        } catch (Exception e) {
            e.printStackTrace();
            listResult = null;
        }
        return listResult;
    }

    /**
     * Combines data.access_token with the fields of data.user_info. If either object is missing,
     * the result is null.
     */
    public static UserInfo parseLogin(String json) {
        UserInfo userInfo;
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            userInfo = new UserInfo();
            userInfo.accessToken = data.optString("access_token");
            JSONObject userJson = data.optJSONObject("user_info");
            userInfo.userId = userJson.optString("user_id");
            userInfo.nick = userJson.optString("nick");
            userInfo.gender = userJson.optString("gender");
            userInfo.avatar = userJson.optString("avatar");
            userInfo.birthday = userJson.optString("birthday");
            userInfo.status = userJson.optString("status");
            userInfo.country = userJson.optString("country");
            userInfo.city = userJson.optString("city");
        } catch (Exception e) {
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * Takes an already parsed object whose keys are id, name, locale and location, not the
     * user_id/nick keys of the API. It never returns null: on any failure it returns the UserInfo
     * with whatever fields were set before the failure.
     */
    public static UserInfo parseUserInfo(JSONObject jsonObject) {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.userId = jsonObject.optString("id");
            userInfo.nick = jsonObject.optString("name");
            userInfo.gender = jsonObject.optString("gender");
            userInfo.birthday = jsonObject.optString("birthday");
            userInfo.country = jsonObject.optString("locale");
            // A missing location object throws here after all other fields are filled, which
            // leaves city unset.
            userInfo.city = jsonObject.optJSONObject("location").optString("name");
        } catch (Exception e) {
        }
        return userInfo;
    }

    /**
     * Maps the summary counters onto PageInfo fields: comments_total to pageIndex, ups to
     * pageSize, downs to total and like_type to totalPages. Each comment becomes a NewsItem whose
     * author is stored as a UserInfo in source.
     */
    public static PageInfo parseComments(String json) {
        PageInfo pageInfo;
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            pageInfo = new PageInfo();
            // A missing data object throws here, so the result is null.
            pageInfo.pageIndex = data.optInt("comments_total");
            pageInfo.pageSize = data.optInt("ups");
            pageInfo.total = data.optInt("downs");
            pageInfo.totalPages = data.optInt("like_type");
            List items = new ArrayList();
            pageInfo.items = items;
            JSONArray comments = data.optJSONArray("comments");
            if (comments != null) {
                int length = comments.length();
                for (int i = 0; i < length; i++) {
                    NewsItem newsItem = new NewsItem();
                    JSONObject commentJson = comments.optJSONObject(i);
                    // Each comment must carry both comment_info and user_info objects; if either
                    // is missing, the whole page result becomes null.
                    JSONObject commentInfo = commentJson.optJSONObject("comment_info");
                    // comment_id goes to title, content to summary, ups to url, downs to imageUrl
                    // and created to readCount.
                    newsItem.title = commentInfo.optString("comment_id");
                    newsItem.summary = commentInfo.optString("content");
                    newsItem.url = commentInfo.optString("ups");
                    newsItem.imageUrl = commentInfo.optString("downs");
                    newsItem.readCount = commentInfo.optInt("created");
                    // like_type is read from the comment wrapper, not from comment_info.
                    newsItem.type = commentJson.optInt("like_type");
                    JSONObject userJson = commentJson.optJSONObject("user_info");
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = userJson.optString("user_id");
                    userInfo.nick = userJson.optString("nick");
                    userInfo.gender = userJson.optString("gender");
                    userInfo.avatar = userJson.optString("avatar");
                    userInfo.birthday = userJson.optString("birthday");
                    newsItem.source = userInfo;
                    items.add(newsItem);
                }
            }
        } catch (Exception e) {
            pageInfo = null;
        }
        return pageInfo;
    }

    /**
     * Never returns null. Invalid JSON or a missing data array gives an empty list, and a failure
     * partway through keeps the messages already added.
     */
    public static List parsePushMessages(String json, int level) {
        ArrayList messages = new ArrayList();
        try {
            try {
                JSONObject root = new JSONObject(json);
                if (root != null) {
                    // Strict getters are used here, so a missing or non-array data, or an element
                    // that is not an object, throws and stops the loop.
                    JSONArray dataArray = root.getJSONArray("data");
                    if (dataArray != null) {
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject messageJson = dataArray.getJSONObject(i);
                            AppSettings appSettings = new AppSettings();
                            // The message keys map onto AppSettings setters as follows: id to
                            // name, type to avatar, title to email, content to phone, imageUrl to
                            // address, iconUrl to city, data to country and extra to token.
                            appSettings.setName(messageJson.optString("id"));
                            appSettings.setAvatar(messageJson.optString("type"));
                            appSettings.setEmail(messageJson.optString("title"));
                            appSettings.setPhone(messageJson.optString("content"));
                            appSettings.setAddress(messageJson.optString("imageUrl"));
                            appSettings.setCity(messageJson.optString("iconUrl"));
                            appSettings.setCountry(messageJson.optString("data"));
                            appSettings.setToken(messageJson.optString("extra"));
                            // Adding the index keeps timestamps within one batch strictly
                            // increasing as long as the clock does not step back. For example,
                            // three reads at the same millisecond T give T, T+1 and T+2.
                            appSettings.setTimestamp(System.currentTimeMillis() + i);
                            // Every message in the batch gets the same level passed in by the
                            // caller.
                            appSettings.setLevel(level);
                            messages.add(appSettings);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        return messages;
    }

    /**
     * Fills the topic header from data.topic_data and turns data.news into items parsed like home
     * news entries. A missing data or topic_data object gives null, while a missing news array
     * gives an empty item list.
     */
    public static SearchResult parseTopicDetail(String json) {
        SearchResult searchResult;
        try {
            searchResult = new SearchResult();
            List items = new ArrayList();
            JSONObject data = new JSONObject(json).optJSONObject("data");
            JSONObject topicData = data.optJSONObject("topic_data");
            // topic_id goes to title, topic_name to subtitle, topic_desc to icon and topic_banner
            // to link.
            searchResult.title = topicData.optString("topic_id");
            searchResult.subtitle = topicData.optString("topic_name");
            searchResult.icon = topicData.optString("topic_desc");
            searchResult.link = topicData.optString("topic_banner");
            JSONArray newsArray = data.optJSONArray("news");
            if (newsArray != null) {
                int length = newsArray.length();
                for (int i = 0; i < length; i++) {
                    NewsItem2 item = new NewsItem2();
                    JSONObject itemJson = (JSONObject) newsArray.opt(i);
                    item.newsId = itemJson.optString("mId");
                    item.numericId = itemJson.optInt("nId");
                    item.title = itemJson.optString("title");
                    item.description = itemJson.optString("desc");
                    item.category = itemJson.optString("category");
                    item.thumbImage = itemJson.optString("img");
                    item.source = itemJson.optString("source");
                    item.sourceId = itemJson.optString("sourceId") != null ? itemJson.optString("sourceId") : "";
                    item.url = itemJson.optString("newsUrl");
                    item.createdTime = itemJson.optLong("created");
                    item.recommended = itemJson.optInt("isRecomment");
                    item.trackInfo = itemJson.optString("trackInfo");
                    item.newsType = itemJson.optString("newsType");
                    // titleImage is read only for topic detail entries.
                    item.titleImage = itemJson.optString("titleImage");
                    item.kind = 1;
                    // Uses the same thumbnail rule as the home feed: no images gives 1, one or two
                    // give 2, and three or more give 3 with the list cut to 3.
                    JSONArray imageArray = itemJson.optJSONArray("thumbImages");
                    if (imageArray == null || imageArray.length() <= 0) {
                        item.displayType = 1;
                    } else {
                        int imageCount = imageArray.length();
                        if (imageCount > 3) {
                            imageCount = 3;
                        }
                        String[] images = new String[imageCount];
                        for (int j = 0; j < images.length; j++) {
                            images[j] = imageArray.optString(j);
                        }
                        item.thumbImages = images;
                        if (images.length < 3) {
                            item.displayType = 2;
                        } else {
                            item.displayType = 3;
                        }
                    }
                    items.add(item);
                }
            }
            searchResult.items = items;
        } catch (Exception e) {
            e.printStackTrace();
            searchResult = null;
        }
        return searchResult;
    }

    /**
     * Pictures are read only when the top-level code equals 1. Any other code returns a non-null
     * NewsResult whose list was never assigned. A missing data object under code 1 throws, so the
     * result is null.
     */
    public static NewsResult parsePictureAlbums(String json) {
        NewsResult newsResult;
        try {
            newsResult = new NewsResult();
            JSONObject root = new JSONObject(json);
            if (root.optInt("code") == 1) {
                List items = new ArrayList();
                JSONArray pictures = root.optJSONObject("data").optJSONArray("pictures");
                // An absent or empty pictures array still assigns an empty list.
                if (pictures != null && pictures.length() > 0) {
                    int length = pictures.length();
                    for (int i = 0; i < length; i++) {
                        NewsItem2 item = new NewsItem2();
                        JSONObject pictureJson = (JSONObject) pictures.opt(i);
                        if (pictureJson != null) {
                            item.newsId = pictureJson.optString("mId");
                            item.title = pictureJson.optString("title");
                            item.coverImageUrl = pictureJson.optString("cover_image_url");
                            item.albumUrl = pictureJson.optString("album_url");
                            item.source = pictureJson.optString("source_name");
                            item.sourceId = pictureJson.optString("source_id");
                            item.category = pictureJson.optString("category_id");
                            item.createdTime = pictureJson.optLong("created");
                            item.ups = pictureJson.optInt("ups");
                            item.downs = pictureJson.optInt("downs");
                            item.comments = pictureJson.optInt("comments");
                            item.likeType = pictureJson.optInt("like_type");
                            // The cover's width and height are kept alongside its URL.
                            item.coverImageWidth = pictureJson.optInt("cover_image_width");
                            item.coverImageHeight = pictureJson.optInt("cover_image_height");
                            // Picture albums are the only entries this class gives kind 3.
                            item.kind = 3;
                        }
                        items.add(item);
                    }
                }
                newsResult.list = items;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newsResult = null;
        }
        return newsResult;
    }

    /**
     * Returns null on every failure. A missing data object or content array throws, because strict
     * getters are used, and so does a content element that is not a string.
     */
    public static AlbumDetailBean parseAlbumDetail(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root == null) {
                return null;
            }
            JSONObject data = root.getJSONObject("data");
            if (data != null) {
                AlbumDetailBean albumDetailBean = new AlbumDetailBean();
                albumDetailBean.id = data.optString("mId");
                albumDetailBean.title = data.optString("title");
                albumDetailBean.albumUrl = data.optString("album_url");
                albumDetailBean.sourceName = data.optString("source_name");
                albumDetailBean.sourceId = data.optString("source_id");
                albumDetailBean.categoryId = data.optString("category_id");
                albumDetailBean.created = data.optLong("created");
                albumDetailBean.ups = data.optInt("ups");
                albumDetailBean.downs = data.optInt("downs");
                albumDetailBean.comments = data.optInt("comments");
                albumDetailBean.likeType = data.optInt("like_type");
                albumDetailBean.contents = new ArrayList();
                // Unlike the opt* reads above, content is required; an album without it yields
                // null rather than an empty list.
                JSONArray content = data.getJSONArray("content");
                if (content != null && content.length() > 0) {
                    int length = content.length();
                    for (int i = 0; i < length; i++) {
                        // The cast requires every element to be a JSON string; a number or object
                        // throws and discards the whole album.
                        String imageUrl = (String) content.get(i);
                        albumDetailBean.contents.add(imageUrl);
                    }
                }
                return albumDetailBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
