package com.fensavio.newslocker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One block of an article's body: "text" with its text, or "image" with its three sizes.
 */
public class NewsDetailItemBean implements Parcelable {

    public String type;
    public String text;
    public int largeSize;
    public String largeUrl;
    public String normalUrl;
    public String smallUrl;
    public int multiImg;
    /** View state, not parcelled: image row width mode (1 full, 2 small) and the browser's load flag. */
    public int displayMode;
    public int loadFlag;
    public int status; // view state read by NewsListDetailView (1 keeps the plain NewsDetailAdapter), not parcelled

    public NewsDetailItemBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other misreads
     * every later field.
     */
    protected NewsDetailItemBean(Parcel in) {
        type = in.readString();
        text = in.readString();
        largeSize = in.readInt();
        largeUrl = in.readString();
        normalUrl = in.readString();
        smallUrl = in.readString();
        multiImg = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. displayMode, loadFlag and status are not
        // written, so a parcelled copy has them at 0.
        dest.writeString(type);
        dest.writeString(text);
        dest.writeInt(largeSize);
        dest.writeString(largeUrl);
        dest.writeString(normalUrl);
        dest.writeString(smallUrl);
        dest.writeInt(multiImg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsDetailItemBean> CREATOR = new Creator<NewsDetailItemBean>() {
        @Override
        public NewsDetailItemBean createFromParcel(Parcel in) {
            return new NewsDetailItemBean(in);
        }

        @Override
        public NewsDetailItemBean[] newArray(int size) {
            return new NewsDetailItemBean[size];
        }
    };
}
