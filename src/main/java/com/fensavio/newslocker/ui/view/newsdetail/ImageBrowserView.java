/*
 * Shows a full-screen pager of images, either a news article's pictures (mType 1,
 * NewsDetailItemBean list) or the pictures of one album (mType 2, strings in
 * AlbumDetailBean.contents), with the neighbouring albums of a NewsResult reachable by paging past
 * either end. Callers fill data with setImageList or setImageData and then call startLoadData,
 * which binds the adapter and selects the page. In album mode extra edge pages, counted by
 * leftOffset and rightOffset, trigger setLastAlbum or setNextAlbum, and the detail request comes
 * back through onResponseSuccess or onResponseFailure, which rebind the pager. Download progress
 * and the loading spinner are driven by MessageBus messages subscribed in init and unsubscribed in
 * onDestroy, while isDownloading and isDownloadFailed gate the save and original-image buttons.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.AlbumDetailBean;
import com.fensavio.newslocker.bean.NewsDetailItemBean;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.FileUtils;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.SerialExecutor;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.image.ImageLoader;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.ImageDownloader;
import com.fensavio.newslocker.request.PictureDetailRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.ImageBrowserAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.LeftEdgeTouchRelativelayout;
import com.fensavio.newslocker.ui.view.component.NewProgressView;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;

/**
 * 新闻插图及图集的大图浏览
 */
public class ImageBrowserView extends LeftEdgeTouchRelativelayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
        MessageListener, ResponseCallback, ChildEventListener, LifecycleCallbacks {
    /**
     * News-mode images, cast to NewsDetailItemBean at each use; read whenever mType is not 2.
     */
    List detailItemBeanList;
    /**
     * Pager index of the current page; in album mode it includes leftOffset, so the image index is
     * position - leftOffset.
     */
    int position;
    /**
     * 2 selects album mode; 1 is tested for the news-detail paths such as the small-image save
     * fallback.
     */
    int mType;
    String mNewsId;
    String mCategoryId;
    /**
     * Passed to the adapter in startLoadData and to every stats report; set by setPositionType.
     */
    int positionType;
    /**
     * Album on screen; set to null while a neighbour album loads, and several handlers test for
     * that null to ignore input.
     */
    AlbumDetailBean mAlbumDetailBean;
    /**
     * Holds the album list of NewsItem2 and the page index; page is kept equal to
     * mCurrentAlbumPosition when albums switch.
     */
    private NewsResult mNewsDataContent;
    /**
     * When true, child event 38 finishes the context, which must then be an Activity.
     */
    private boolean isFromActivity = false;
    // 0-无左边图, 1-有左边图
    int leftOffset = 0;
    // 0-无右边图, 1-有右边图
    private int rightOffset = 0;
    /**
     * Created on the first startLoadData; the click, page and message handlers use it and rely on
     * that call having run.
     */
    private ImageBrowserAdapter mAdapter;
    // 返回
    private ImageView imgBack;
    // 保存
    private Button btnSave;
    // 查看原图
    private Button btnOriginal;
    // 分页显示
    private TextView tvPosition;
    // 取消下载图片
    private ImageView imgCancel;
    /**
     * Paging container whose selections drive onPageSelected.
     */
    private HackyViewPager mViewPager;
    /**
     * Spinner shown and hidden only through setLoadingView.
     */
    private NewProgressView mNewProgressView;
    /**
     * Set while a neighbour album request is pending so a second swipe to an edge page starts no
     * second request; cleared by both response callbacks.
     */
    private boolean isLoading;
    /**
     * Set by onDestroy so that album responses arriving later change nothing.
     */
    private boolean isDestroyed = false;
    // 当前图集位置
    private int mCurrentAlbumPosition;
    /**
     * 1 after setLastAlbum, 2 after setNextAlbum, else 0; setImageData acts only on 1, placing the
     * pager on the last image of the previous album, and then resets it.
     */
    private int loadAlbumType = 0;
    /**
     * True from a tap on the original-image button or a progress message until completion or
     * cancel; blocks saving and a second download.
     */
    private boolean isDownloading = false;
    /**
     * Set when an album or image download fails; blocks saving until the next page change or
     * startLoadData.
     */
    private boolean isDownloadFailed = false;

    /**
     * Every constructor runs init, so each instance subscribes to the bus and needs onDestroy to
     * unsubscribe.
     */
    public ImageBrowserView(Context context) {
        super(context);
        init();
    }

    public ImageBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.image_browser_layout, this);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnOriginal = (Button) findViewById(R.id.btnOriginal);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        imgCancel = (ImageView) findViewById(R.id.imgCancel);
        mNewProgressView = (NewProgressView) findViewById(R.id.progress_image_loading);

        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnOriginal.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        // The cancel icon stays hidden until a progress message for the current image arrives.
        imgCancel.setVisibility(View.GONE);

        mViewPager = (HackyViewPager) findViewById(R.id.vpPicBrowser);
        mViewPager.setOnPageChangeListener(this);

        isLoading = false;
        isDestroyed = false;
        isDownloading = false;
        isDownloadFailed = false;

        // 关闭大图显示
        MessageBus.getInstance().subscribe(MessageType.NEWS_IMAGE_BROWSER_CLOSE_ANIM, this);

        // Each type subscribed here is unsubscribed in onDestroy; a new type added here must be
        // removed there too.
        MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_CHANGE, this);
        MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
        MessageBus.getInstance().subscribe(MessageType.FILE_DOWNLOAD_SIZE, this);
        MessageBus.getInstance().subscribe(MessageType.IMAGE_BROWSER_LOADING_SHOW, this);
        MessageBus.getInstance().subscribe(MessageType.IMAGE_BROWSER_LOADING_HIDE, this);
    }

    public void setFromActivity(boolean fromActivity) {
        isFromActivity = fromActivity;
    }

    /**
     * News mode keeps no edge pages, so both offsets are reset to 0 and pos is used directly as
     * the pager index.
     */
    public void setImageList(List list, int pos, int type, String newsId, String categoryId) {
        detailItemBeanList = list;
        position = pos;
        mType = type;
        mNewsId = newsId;
        mCategoryId = categoryId;
        leftOffset = 0;
        rightOffset = 0;
    }

    /**
     * Album mode setup; item must be non-null because its id, categoryId and contents are read at
     * once.
     */
    public void setImageData(NewsResult resultContent, AlbumDetailBean item, int pos, int type) {
        mNewsDataContent = resultContent;
        mAlbumDetailBean = item;
        mType = type;

        mNewsId = mAlbumDetailBean.id;
        mCategoryId = mAlbumDetailBean.categoryId;

        mCurrentAlbumPosition = mNewsDataContent.page;

        // A previous album exists unless this is album 0, and then one blank page sits at index 0.
        if (mCurrentAlbumPosition == 0) {
            leftOffset = 0;
        } else {
            leftOffset = 1;
        }

        // A next album exists unless this is the last one, and then one blank page follows the
        // last image.
        if (mCurrentAlbumPosition == mNewsDataContent.list.size() - 1) {
            rightOffset = 0;
        } else {
            rightOffset = 1;
        }

        // Worked example: page 1 of 3 albums gives leftOffset 1 and rightOffset 1; pos 0 gives
        // position 1, while after setLastAlbum an album of 5 images gives 1 + 5 - 1 = 5, its last
        // image.
        if (mType == 2 && loadAlbumType == 1) {
            position = leftOffset + mAlbumDetailBean.contents.size() - 1;
        } else {
            position = leftOffset + pos;
        }

        loadAlbumType = 0;
    }

    /**
     * Binds the current data to the pager and sets the counter and original-image button; call
     * after setImageList or setImageData.
     */
    public void startLoadData() {
        if (mAdapter == null) {
            mAdapter = new ImageBrowserAdapter(getContext());
        }

        if (mType == 2) {
            // The counter shows the image number without the edge page, e.g. position 3 with
            // leftOffset 1 in a 5-image album shows "3/5".
            tvPosition.setText((position - leftOffset + 1) + "/" + mAlbumDetailBean.contents.size());
            mAdapter.setImageData(mAlbumDetailBean.contents, mType, leftOffset, rightOffset);
        } else {
            mAdapter.setNewsData(detailItemBeanList, mType);
            tvPosition.setText((position + 1) + "/" + detailItemBeanList.size());
        }

        isDownloading = false;
        isDownloadFailed = false;
        tvPosition.setVisibility(View.VISIBLE);
        // Source and current position go to the adapter before setAdapter, and setCurrentItem
        // follows it so the saved position is selected in the new data.
        mAdapter.setSource(mNewsId, mCategoryId, positionType);
        mAdapter.setCurrentPosition(position);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);

        // Off wifi in news mode the button offers the full-size image, unless that image is
        // already in the cache directory.
        if (NetworkUtils.getNetworkType(getContext()) != "wifi"
                && mType != 2 && detailItemBeanList != null) { // 非WIFI时提示查看原图
            if (!new File(CacheManager.getImagePath(getContext(), ((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl)).exists()) { // 图片没有下载过的时候，展示下载原图提示
                btnOriginal.setVisibility(View.VISIBLE);
                String downloadTips = getContext().getResources().getString(R.string.image_get_original);
                String size;
                // largeSize / 1024 fills the %d of the label, e.g. 204800 gives 200; with an
                // unknown size of 0 or less the "(%dK)" part is stripped if the text holds it.
                if (((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize > 0) {
                    size = String.format(downloadTips, ((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize / 1024);
                } else {
                    downloadTips = downloadTips.replace("(%dK)", "");
                    size = downloadTips;
                }
                btnOriginal.setText(size);
            } else {
                btnOriginal.setVisibility(View.GONE);
            }
        } else {
            btnOriginal.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean OnChildEventCallback(Object sender, int eventType, int eventId, int flags, Object param) {
        // Only event type 38 is handled; the callback always returns false.
        switch (eventType) {
            case 38:
                if (isFromActivity) {
                    ((Activity) getContext()).finish();
                }
                break;
        }
        return false;
    }

    /**** LifecycleCallbacks START ****/
    @Override
    public void onResume() {

    }

    @Override
    public void onStart(Bundle arguments) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Clears both album and news data from the adapter and refreshes it so the pages drop
        // their images.
        if (null != mAdapter) {
            mAdapter.setImageData(null, 0, 0, 0);
            // 清除新闻图片数据
            mAdapter.setNewsData((List) null, 0);
            mAdapter.notifyDataSetChanged();
        }
        // Marks the view as torn down before unsubscribing, so later album responses are ignored.
        isDestroyed = true;

        // 关闭大图显示
        MessageBus.getInstance().unsubscribe(MessageType.NEWS_IMAGE_BROWSER_CLOSE_ANIM, this);

        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_CHANGE, this);
        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_COMPLETED, this);
        MessageBus.getInstance().unsubscribe(MessageType.FILE_DOWNLOAD_SIZE, this);
        MessageBus.getInstance().unsubscribe(MessageType.IMAGE_BROWSER_LOADING_SHOW, this);
        MessageBus.getInstance().unsubscribe(MessageType.IMAGE_BROWSER_LOADING_HIDE, this);
    }

    @Override
    public void onMonitor(Bundle arguments) {

    }

    /**** LifecycleCallbacks END ****/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                startFinishAnimation(true);
                break;
            case R.id.btnSave:
                // Saving is allowed only with no original download running or failed and, in album
                // mode, only once the album has loaded.
                if (!isDownloading && !isDownloadFailed && !(mType == 2 && mAlbumDetailBean == null)) {
                    // Creates the app directory if needed, since the copy below writes into it.
                    File folder = new File(FileUtils.getAppDirectory());
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The copy runs on the serial executor, away from the UI thread. It uses
                    // position, leftOffset and the album as they were when the button was tapped.
                    final int savePosition = position;
                    final int saveOffset = leftOffset;
                    final AlbumDetailBean saveAlbum = mAlbumDetailBean;
                    final String saveNewsId = mNewsId;
                    SerialExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Album images are picked by image index, e.g. savePosition 3 with
                            // saveOffset 1 takes contents[2].
                            String imageUrl;
                            if (mType == 2) {
                                imageUrl = (String) saveAlbum.contents.get(savePosition - saveOffset);
                            } else {
                                imageUrl = ((NewsDetailItemBean) detailItemBeanList.get(savePosition)).largeUrl;
                            }
                            // The saved file is a copy of the cached download for this URL, named
                            // from the sanitized URL plus ".jpg".
                            String sourceFileName = CacheManager.getImagePath(getContext(), imageUrl);
                            //文件是否存在
                            File sourceFile = new File(sourceFileName);
                            if (sourceFile.exists()) {
                                String fileName = CacheManager.sanitizeName(imageUrl);
                                boolean result = CacheManager.copyFile(getContext(), sourceFileName, FileUtils.getAppDirectory() + "/" + fileName + ".jpg");

                                // Stats use "1" for a saved image and "2" for a failed copy; album
                                // reports carry the 1-based image number, e.g. 3 - 1 + 1 = "3".
                                if (result) {
                                    MessageBus.getInstance().post(MessageType.GLOBAL_TOAST_MESSAGE_TIPS, getContext().getResources().getString(R.string.image_download_tips));
                                    if (mType == 1) {
                                        StatsReporter.reportNewsEvent(getContext(), positionType, "detail", "pic_save", mNewsId, "1", mCategoryId);
                                    } else {
                                        StatsReporter.reportNewsEvent(getContext(), positionType, "picture", "pic_save", String.valueOf(savePosition - saveOffset + 1), "1", saveNewsId);
                                    }
                                } else {
                                    if (mType == 1) {
                                        StatsReporter.reportNewsEvent(getContext(), positionType, "detail", "pic_save", mNewsId, "2", mCategoryId);
                                    } else {
                                        StatsReporter.reportNewsEvent(getContext(), positionType, "picture", "pic_save", String.valueOf(savePosition - saveOffset + 1), "2", saveNewsId);
                                    }
                                }
                            } else {
                                // With no cached full-size file, only news mode has a fallback:
                                // the small image from the memory cache is written as a JPEG;
                                // otherwise nothing is saved or reported.
                                if (mType == 1) {
                                    String url = ((NewsDetailItemBean) detailItemBeanList.get(savePosition)).smallUrl;
                                    BitmapDrawable bitmapDrawable = ImageLoader.getInstance().getCache().getBitmapFromMemCache(url);
                                    if (null != bitmapDrawable) {
                                        Bitmap bitmap = bitmapDrawable.getBitmap();
                                        if (null != bitmap) {
                                            CacheManager.saveJpeg(getContext(), bitmap, FileUtils.getAppDirectory(), CacheManager.sanitizeName(url));
                                            MessageBus.getInstance().post(MessageType.GLOBAL_TOAST_MESSAGE_TIPS, getContext().getResources().getString(R.string.image_download_tips));
                                            StatsReporter.reportNewsEvent(getContext(), positionType, "detail", "pic_save", mNewsId, "1", mCategoryId);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.btnOriginal:
                // Starts the full-size download for the current news image; progress and
                // completion return as FILE_DOWNLOAD_CHANGE and FILE_DOWNLOAD_COMPLETED messages.
                if (!isDownloading) {
                    isDownloadFailed = false;
                    isDownloading = true;
                    // -1 clears any failed marker in the adapter before the new try.
                    mAdapter.setFailedPosition(-1);
                    ImageDownloader.getInstance().download(((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl);
                }
                break;
            case R.id.imgCancel:
                // Cancels the current image's download and restores the size label with the same
                // formatting as startLoadData.
                ImageDownloader.getInstance().cancelDownload(((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl);
                String downloadTips = getContext().getResources().getString(R.string.image_get_original);
                String size;
                if (((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize > 0) {
                    size = String.format(downloadTips, ((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize / 1024);
                } else {
                    downloadTips = downloadTips.replace("(%dK)", "");
                    size = downloadTips;
                }
                btnOriginal.setText(size);
                imgCancel.setVisibility(View.GONE);

                isDownloading = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page change hides the loading spinner through the bus.
        MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_HIDE, null);
        // Reaching the blank left page of an album with a previous album loads that album.
        if (mType == 2 && (position == 0) && leftOffset > 0 && mCurrentAlbumPosition > 0) {
            setLastAlbum();
        } else if (mType == 2 && ((mAlbumDetailBean == null && position == leftOffset + rightOffset)
                || (mAlbumDetailBean != null && (position == mAlbumDetailBean.contents.size() - 1 + leftOffset + rightOffset)))
                && null != mNewsDataContent && mCurrentAlbumPosition < mNewsDataContent.list.size() - 1) {
            setNextAlbum();
        } else if (mType == 2 && mAlbumDetailBean == null) {
            return;
        } else if (mType == 2 && leftOffset > 0 && position == 0) {
            mViewPager.setCurrentItem(leftOffset);
        } else if (mType == 2 && rightOffset > 0 && position == leftOffset + mAlbumDetailBean.contents.size() - 1 + rightOffset) {
            mViewPager.setCurrentItem(leftOffset + mAlbumDetailBean.contents.size() - 1);
        } else {
            int direction;
            // Direction compares with the previous page still held in this.position: 2 for
            // backward and 1 for forward, sent with the slide stats.
            if (position < this.position) {
                direction = 2;
            } else {
                direction = 1;
            }
            if (mType == 2) {
                StatsReporter.reportNewsEvent(getContext(), positionType, "picture", "pic_slide", String.valueOf(position - leftOffset + 1), String.valueOf(direction), mNewsId);
            } else {
                StatsReporter.reportNewsEvent(getContext(), positionType, "detail", "pic_slide", mNewsId, String.valueOf(direction), mCategoryId);
            }

            // The field is updated only after the comparison above so the old value is used there.
            this.position = position;
            mAdapter.setFailedPosition(-1);
            mAdapter.setCurrentPosition(position);

            if (mType == 1) {
                // In news mode leftOffset is 0, so the counter is simply position + 1 over the
                // list size.
                tvPosition.setText(position + 1 - leftOffset + "/" + detailItemBeanList.size());
            } else {
                tvPosition.setText(position + 1 - leftOffset + "/" + mAlbumDetailBean.contents.size());
            }
            // A new page starts with no download running or failed, which enables saving again.
            isDownloading = false;
            isDownloadFailed = false;

            // Same original-image button logic as startLoadData, also hiding a cancel icon left
            // over from the previous page.
            if (NetworkUtils.getNetworkType(getContext()) != "wifi"
                    && mType != 2) { // 非WIFI时提示查看原图
                if (!new File(CacheManager.getImagePath(getContext(), ((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl)).exists()) { // 图片没有下载过的时候，展示下载原图提示
                    btnOriginal.setVisibility(View.VISIBLE);
                    String downloadTips = getContext().getResources().getString(R.string.image_get_original);
                    String size;
                    if (((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize > 0) {
                        size = String.format(downloadTips, ((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize / 1024);
                    } else {
                        downloadTips = downloadTips.replace("(%dK)", "");
                        size = downloadTips;
                    }
                    btnOriginal.setText(size);
                    imgCancel.setVisibility(View.GONE);
                } else {
                    btnOriginal.setVisibility(View.GONE);
                }
            } else {
                btnOriginal.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves to the next album: shows the spinner, recomputes both offsets, puts the adapter in
     * placeholder mode with no images, and requests the album detail with this view as callback.
     */
    private void setNextAlbum() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        mAlbumDetailBean = null;

        MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_SHOW, null);

        // The page index in mNewsDataContent is advanced too, so a later setImageData reads the
        // new album index; e.g. page 1 of 3 becomes 2, giving leftOffset 1 and rightOffset 0.
        mCurrentAlbumPosition++;
        mNewsDataContent.page = mCurrentAlbumPosition;
        if (mCurrentAlbumPosition == 0) {
            leftOffset = 0;
        } else {
            leftOffset = 1;
        }

        if (mCurrentAlbumPosition == mNewsDataContent.list.size() - 1) {
            rightOffset = 0;
        } else {
            rightOffset = 1;
        }

        mAdapter.setImageData(null, mType, leftOffset, rightOffset);
        // -1 means no real page is current while the placeholder shows.
        mAdapter.setCurrentPosition(-1);

        mAdapter.setShowPlaceholder(true);

        mAdapter.notifyDataSetChanged();

        // The counter is hidden until the new album binds in startLoadData.
        tvPosition.setVisibility(View.GONE);

        // The news id of the target album keys the detail request and later stats.
        mNewsId = ((NewsItem2) mNewsDataContent.list.get(mCurrentAlbumPosition)).newsId;

        CacheManager.loadAlbumDetail(getContext(), mNewsId, this);

        loadAlbumType = 2;
    }

    /**
     * Mirror of setNextAlbum for the previous album; it sets loadAlbumType 1 so the loaded album
     * opens on its last image.
     */
    private void setLastAlbum() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        mAlbumDetailBean = null;

        MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_SHOW, null);

        // Page goes down by one, e.g. 2 of 3 becomes 1, giving leftOffset 1 and rightOffset 1.
        mCurrentAlbumPosition--;
        mNewsDataContent.page = mCurrentAlbumPosition;
        if (mCurrentAlbumPosition == 0) {
            leftOffset = 0;
        } else {
            leftOffset = 1;
        }

        if (mCurrentAlbumPosition == mNewsDataContent.list.size() - 1) {
            rightOffset = 0;
        } else {
            rightOffset = 1;
        }

        mAdapter.setImageData(null, mType, leftOffset, rightOffset);
        mAdapter.setCurrentPosition(-1);

        mAdapter.setShowPlaceholder(true);

        mAdapter.notifyDataSetChanged();

        tvPosition.setVisibility(View.GONE);

        mNewsId = ((NewsItem2) mNewsDataContent.list.get(mCurrentAlbumPosition)).newsId;

        CacheManager.loadAlbumDetail(getContext(), mNewsId, this);

        loadAlbumType = 1;
    }

    /**
     * Returns the id of the album or news now shown, which changes each time an album switch
     * starts.
     */
    public String getNewsId() {
        return mNewsId;
    }

    @Override
    public void onResponseSuccess(Object data, Object extra, boolean isFromCache) {
        // Only album detail responses are handled, and none after onDestroy.
        if (!isDestroyed && extra instanceof PictureDetailRequest) {
            mAdapter.setShowPlaceholder(false);
            isLoading = false;
            MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_HIDE, null);
            PictureDetailRequest request = (PictureDetailRequest) extra;
            AlbumDetailBean rspData2 = (AlbumDetailBean) data;
            // A non-null album is bound at image 0, or at its last image after setLastAlbum, and
            // its index is broadcast; a null album leaves the view without an album.
            if (null != rspData2) {
                setImageData(mNewsDataContent, rspData2, 0, mType);
                startLoadData();
                MessageBus.getInstance().post(MessageType.ALBUM_LIST_POSITION_CHANGE, mCurrentAlbumPosition);
            }
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object data) {
        // On failure the adapter shows only the edge pages, the first real page is marked failed
        // and selected, and saving stays blocked through isDownloadFailed.
        if (!isDestroyed) {
            mAdapter.setShowPlaceholder(false);
            isLoading = false;
            MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_HIDE, null);
            mAdapter.setImageData(null, mType, leftOffset, rightOffset);
            isDownloadFailed = true;
            mAdapter.setFailedPosition(leftOffset);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(leftOffset);
            tvPosition.setVisibility(View.GONE);
            // Resets the direction flag so the next loaded album opens at its first image.
            loadAlbumType = 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions thrown while drawing the children are printed instead of propagated.
        try {
            super.dispatchDraw(canvas);
        } catch (RuntimeException exp) {
            exp.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishHide() {
        // Resets the inherited touch mode from 1 to 0 before announcing that the browser was
        // hidden.
        if (mTouchMode == 1) {
            mTouchMode = 0;
        }

        MessageBus.getInstance().post(MessageType.NEWS_IMAGE_BROWSER_HIDE, null);
    }

    @Override
    public void onReceiveMessage(Message2 message) {
        // Every payload is treated as a Bundle; the spinner messages carry null, which is never
        // read.
        Bundle data = (Bundle) message.payload;
        switch (message.type) {
            case NEWS_IMAGE_BROWSER_CLOSE_ANIM:
                startFinishAnimation(true);
                break;
            case FILE_DOWNLOAD_CHANGE: {
                // Progress is shown only in news mode off wifi, for the current image's URL, and
                // while the original-image button is visible, e.g. 42 becomes "42%".
                if (NetworkUtils.getNetworkType(getContext()) != "wifi" && mType != 2) {
                    int progress = data.getInt("progress");
                    String fileUrl = data.getString("file_url");
                    if (mType == 1
                            && ((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl.equalsIgnoreCase(fileUrl)
                            && btnOriginal.getVisibility() == View.VISIBLE) {
                        btnOriginal.setText(progress + "%");
                        imgCancel.setVisibility(View.VISIBLE);
                        isDownloading = true;
                    }
                }
                break;
            }
            case FILE_DOWNLOAD_COMPLETED:
                // Completions are ignored while an album loads and when the finished URL is not
                // the current image's, e.g. contents[position - leftOffset] in album mode.
                if (mType == 2 && mAlbumDetailBean == null) {
                    return;
                }
                if (!((mType == 2 && ((String) mAlbumDetailBean.contents.get(position - leftOffset)).equalsIgnoreCase(data.getString("file_url")))
                        || (mType == 1 && ((NewsDetailItemBean) detailItemBeanList.get(position)).largeUrl.equalsIgnoreCase(data.getString("file_url"))))) {
                    return;
                }

                MessageBus.getInstance().post(MessageType.IMAGE_BROWSER_LOADING_HIDE, null);

                boolean ret = data.getBoolean("is_success");

                isDownloading = false;
                btnOriginal.setVisibility(View.GONE);
                imgCancel.setVisibility(View.GONE);

                // A success refreshes the adapter so the new file is shown, except in news mode on
                // wifi.
                if (ret) {
                    if (!(mType == 1 && NetworkUtils.getNetworkType(getContext()) == "wifi")) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failure marks the current page as failed, blocks saving, and off wifi in
                    // news mode restores the size label for a new try.
                    MessageBus.getInstance().post(MessageType.GLOBAL_TOAST_MESSAGE_TIPS, getContext().getResources().getString(R.string.image_download_failed_tips));
                    mAdapter.setFailedPosition(position);
                    mAdapter.notifyDataSetChanged();
                    isDownloadFailed = true;
                    if (NetworkUtils.getNetworkType(getContext()) != "wifi" && mType == 1) {
                        String downloadTips = getContext().getResources().getString(R.string.image_get_original);
                        String size;
                        if (((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize > 0) {
                            size = String.format(downloadTips, ((NewsDetailItemBean) detailItemBeanList.get(position)).largeSize / 1024);
                        } else {
                            downloadTips = downloadTips.replace("(%dK)", "");
                            size = downloadTips;
                        }
                        btnOriginal.setText(size);
                    }
                }
                break;
            case FILE_DOWNLOAD_SIZE:

                break;
            // This view posts these messages itself from onPageSelected, the album loaders and the
            // responses, so the spinner state goes through the bus.
            case IMAGE_BROWSER_LOADING_SHOW:
                setLoadingView(true);
                break;
            case IMAGE_BROWSER_LOADING_HIDE:
                setLoadingView(false);
                break;
        }
    }

    /**
     * Takes effect at the next startLoadData and in later stats reports.
     */
    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    /**
     * Visibility and the progress view's loading state are switched together.
     */
    private void setLoadingView(boolean showLoading) {
        if (showLoading) {
            mNewProgressView.setVisibility(View.VISIBLE);
            mNewProgressView.setLoading(true);
        } else {
            mNewProgressView.setVisibility(View.GONE);
            mNewProgressView.setLoading(false);
        }
    }
}
