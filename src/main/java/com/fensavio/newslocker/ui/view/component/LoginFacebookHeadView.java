/*
 * An ImageView that draws a fixed background and then, masked by a second bitmap, either a
 * downloaded picture or a default one in the centre. loadImage subscribes to
 * FILE_DOWNLOAD_COMPLETED and asks the ImageDownloader for the URL. The completion handler reads
 * the file from CacheManager, crops it to 78 dp, rounds its corners, and keeps it only if the view
 * is not destroyed and mUrl still equals mCurrentUrl. Callers should therefore set the current URL
 * before the download finishes. destory recycles every bitmap and unsubscribes; drawing errors are
 * swallowed.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ImageDownloader;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;

public class LoginFacebookHeadView extends ImageView implements MessageListener {
    private Paint mPaint;
    private Bitmap mDefaultBitmap;
    /**
     * The downloaded and rounded picture; when it is null or recycled, the default image is drawn
     * instead.
     */
    private Bitmap mBitmap;
    /**
     * mUrl is the URL last requested, which download results are matched against; mCurrentUrl is
     * the one the owner wants shown now.
     */
    private String mUrl;
    private String mCurrentUrl;
    /**
     * DST_IN keeps the already-drawn picture only where the mask is opaque, scaling its alpha by
     * the mask's alpha.
     */
    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    int mImageHeight;
    int mImageWidth;
    int mHeight;
    int mWidth;
    /**
     * Set by destory so that a download finishing afterwards is discarded instead of kept.
     */
    boolean mIsDestory = false;
    Bitmap mBackground;
    Bitmap mMaskMap;

    public LoginFacebookHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoginFacebookHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginFacebookHeadView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The background and mask fill a 152 dp square, and the picture is a 78 dp square centred
        // inside it.
        mImageWidth = DensityUtil.dp(152);
        mImageHeight = DensityUtil.dp(152);

        mWidth = DensityUtil.dp(78);
        mHeight = DensityUtil.dp(78);

        mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_head_bg);


        mMaskMap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_head_mask);


        mBackground = BitmapUtils.centerCrop(mBackground, mImageWidth, mImageHeight, true);
        mMaskMap    = BitmapUtils.centerCrop(mMaskMap, mImageWidth, mImageHeight, true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(mXfermode);

        mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_default_head_image);
        mDefaultBitmap = BitmapUtils.centerCrop(mDefaultBitmap, mWidth, mHeight, true);

        // Renders in software so the saveLayer and DST_IN mask composition in dispatchDraw are
        // drawn by the software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setCurrentUrl(String cur) {

        // Download results for any other URL are thrown away, and recycleBitmap keeps the current
        // picture only when called with this URL.
        mCurrentUrl = cur;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void loadImage(String url) {
        mUrl = url;
        // If a usable picture is already held, only mUrl changes and nothing is downloaded, so the
        // old picture stays on screen.
        if (mBitmap == null || mBitmap.isRecycled()) {
            MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
            ImageDownloader.getInstance().download(url);
        }
    }

    /**
     * Stops listening for a pending download, e.g. when a comment row is rebound to another author.
     */
    public void stoploadImage() {
        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.save();
            canvas.drawBitmap(mBackground, 0, 0, null);
            canvas.restore();
            canvas.save();
            // An offscreen layer isolates the picture and the mask so that DST_IN does not cut
            // into the background drawn above.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            if (mBitmap != null && !mBitmap.isRecycled()) {
                // Centres the picture: at density 2, (304 - 156) / 2 = 74 px from the top and
                // left.
                canvas.drawBitmap(mBitmap, (mImageWidth - mWidth)/2, (mImageHeight - mHeight)/2, null);
            } else {
                canvas.drawBitmap(mDefaultBitmap, (mImageWidth - mWidth)/2, (mImageHeight - mHeight)/2, null);
            }

            canvas.drawBitmap(mMaskMap, 0, 0, mPaint);
            // Composites the masked layer back onto the canvas.
            canvas.restoreToCount(count);
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch(Exception e) {
        }
    }

    public void recycleBitmap(String url) {
        // A null URL always recycles; otherwise the picture is kept only when the URL matches
        // mCurrentUrl. The invalidate then shows the default image if it was dropped.
        if (url == null || !url.equals(mCurrentUrl)) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
        postInvalidate();
    }

    public void destory() {
        Logger.verbose("ZSR", "NewsPicItemImage----------------onDestory");
        // The flag is set before anything is recycled so that an in-flight result reaching
        // onReceiveMessage is recycled rather than assigned.
        mIsDestory = true;
        recycleBitmap(null);

        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }

        if (mMaskMap != null) {
            mMaskMap.recycle();
            mMaskMap = null;
        }

        if (mDefaultBitmap != null) {
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }

        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
    }

    @Override
    public void onReceiveMessage(Message2 message) {
        switch (message.type) {
            case FILE_DOWNLOAD_COMPLETED : {
                Bundle bundle = (Bundle) message.payload;
                String url = bundle.getString("file_url");
                // Matches ignoring case; a completion for another URL leaves the subscription in
                // place.
                if (url.equalsIgnoreCase(mUrl)) {

                    // Unsubscribes on the first match, so later completions for the same URL are
                    // ignored.
                    MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);

                    Bitmap bitmap = CacheManager.loadBitmap(getContext(), mUrl);
                    if (bitmap != null) {
                        Bitmap animBitmap = BitmapUtils.centerCrop(bitmap, mWidth, mHeight, true);
                        Bitmap bkBitmap = BitmapUtils.toRoundedCorners(animBitmap, 360);
                        if (animBitmap != null && !animBitmap.isRecycled() ) {
                            // The cropped intermediate is no longer needed once the rounded copy
                            // exists.
                            animBitmap.recycle();
                        }
                        // Drops the result if the view was destroyed or rebound to another URL
                        // while the download ran.
                        if (mIsDestory || !mUrl.equals(mCurrentUrl)) {
                            if (bkBitmap != null) {
                                bkBitmap.recycle();
                            }
                            return;
                        }
                        // Frees the previous picture before replacing it.
                        if (mBitmap != null && !mBitmap.isRecycled()) {
                            mBitmap.recycle();
                        }
                        mBitmap = bkBitmap;
                        postInvalidate();
                    }
                }
                break;
            }
        }
    }
}
