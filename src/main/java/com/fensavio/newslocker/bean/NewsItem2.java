package com.fensavio.newslocker.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One news item, topic or album as parsed from the lists, cached in the database and handed
 * between pages in extras ("newsdata"). kind tells them apart: 1 news, 2 topic, 3 album.
 */
public class NewsItem2 implements Serializable {

    /**
     * Handed between pages in extras as Serializable, so every field added here must be
     * serializable too.
     */
    public String newsId;
    public int numericId;
    public String title;
    public String description;
    public String content;
    public String image;
    public String thumbImage;
    public String[] thumbImages;
    public String titleImage;
    public String source;
    public String sourceId;
    public String url;
    public long createdTime;
    public String category;
    public int recommended;
    public String newsType;
    public int kind;
    public int stickState;
    /** 1 no thumbnail, 2 one or two images, 3 three images. */
    public int displayType;
    public String countryCode;
    public String trackInfo;
    public int hot;
    public String recommandType;
    public long getTime;

    public String coverImageUrl;
    public String albumUrl;
    public int ups;
    public int downs;
    public int comments;
    /** 0 none, 1 liked, 2 disliked. */
    public int likeType;
    public int coverImageWidth;
    public int coverImageHeight;

    public String topicId;
    public String shareUrl;
    public boolean isRead;
    public boolean shown;
    public long lastShownTime;
    public long clickTime;
    public String statsChannel;
    public String statsSource;
    public String reportTag;
    public String reportExtra;
    /**
     * A raw List, so nothing checks its elements; each must be Serializable or writing the item
     * out throws.
     */
    public List relatedList;
}
