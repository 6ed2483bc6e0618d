/*
 * Shows the second welcome screen, where the user picks news categories in a grid and then leaves
 * through a start button. setClassfyContent moves the first category out of the grid as a selected
 * item and fills the adapter with the rest. Item clicks flip each item's enabled flag and keep
 * mAdd and mDelete as the net change made here. getSelectClassfyList and uploadSelectClassfyEvent
 * read that state to report the choice, and the upload clears the change lists. startEnterAnim
 * fades in the title and summary, then the grid items in groups of three, then the start button,
 * whose first click leaves the host activity.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.FlyNewsMainActivity;
import com.fensavio.newslocker.ui.adapter.ClassifyAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeSecondClassfyView extends RelativeLayout implements View.OnClickListener {
    View mTitleView;
    View mSummaryView;
    GridView mClassfyGridView;
    View mStartNowView;
    ClassifyAdapter mAdapter;
    /**
     * Public flag set on the first start button click, so the tracking calls and navigation run
     * only once.
     */
    public boolean mHasSendScreen = false;
    /**
     * Holds the item taken out of the grid by setClassfyContent; getSelectClassfyList puts its
     * contents before the grid selections.
     */
    List mNoImageList = new ArrayList();
    private List mDefault;
    /**
     * Net adds and deletes since the last upload; the click handler keeps each item in at most one
     * of these lists.
     */
    private List mAdd;
    private List mDelete;
    // 1表示用户调用了选择或者取消新闻分类
    int mHasControl;
    /**
     * Set when the staggered grid fade starts, not when it ends.
     */
    boolean isAnimOver = false;

    public WelcomeSecondClassfyView(Context context) {
        this(context, null, 0);
    }

    public WelcomeSecondClassfyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeSecondClassfyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.welcome_second_classfy_layout, this);
        mTitleView = findViewById(R.id.welcome_second_title);
        mSummaryView = findViewById(R.id.welcome_second_summary);
        mClassfyGridView = (GridView) findViewById(R.id.classfy_grid_view);
        mAdapter = new ClassifyAdapter(getContext());
        mClassfyGridView.setAdapter(mAdapter);
        mStartNowView = findViewById(R.id.start_now_btn);
        mStartNowView.setOnClickListener(this);
        mStartNowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The grid, button, title and summary all begin hidden, and startEnterAnim reveals them in
        // order.
        mClassfyGridView.setVisibility(INVISIBLE);
        mStartNowView.setAlpha(0.0f);
        mTitleView.setAlpha(0.0f);
        mSummaryView.setAlpha(0.0f);
        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        mClassfyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatsReporter.reportNewsEvent(getContext(), 1, "welcome", "cate_click", "1", "1", "");
                ConfigItem item = (ConfigItem) mAdapter.getItems().get(position);
                // Any click marks that the user touched the selection; nothing here resets it, and
                // it is sent as the first field of the upload.
                mHasControl = 1;
                // Turning an item off cancels a pending add if there is one, otherwise it records
                // a delete; turning it on does the reverse. For example, an item that starts off
                // and is clicked twice ends in neither list. The select icon is toggled directly
                // on the clicked row.
                if (item.enabled) {
                    item.enabled = false;
                    if (!mAdd.remove(item)) mDelete.add(item);
                    view.findViewById(R.id.classfy_item_select_icon).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.classfy_item_select_icon).setVisibility(VISIBLE);
                    item.enabled = true;
                    if (!mDelete.remove(item)) mAdd.add(item);
                }
            }
        });
        mDefault = new ArrayList();
        mAdd = new ArrayList();
        mDelete = new ArrayList();
    }

    public void setClassfyContent(NewsCategory category) {
        // Only index 0 passes the check, so the loop moves just the first item. That item is
        // enabled, kept in mNoImageList and removed from the caller's category.items, which the
        // adapter then shows. An empty list moves nothing.
        for (int i = category.items.size() - 1; i >= 0; --i) {
            ConfigItem item = (ConfigItem) category.items.get(i);
            if (i == 0) {
                item.enabled = true;
                mNoImageList.add(item);
                category.items.remove(item);
            }
        }
        mAdapter.setItems(category.items);
        mAdapter.notifyDataSetChanged();
    }

    public void uploadSelectClassfyEvent() {
        // Each buffer joins keys with commas and no trailing comma; the index counter supplies the
        // last-element check inside the for-each loop.
        StringBuffer selectBuffer = new StringBuffer();
        List selectList = getSelectClassfyList();
        int index = 0;
        for (ConfigItem item : (List<ConfigItem>) selectList) {
            selectBuffer.append(item.key);
            if (index != selectList.size() - 1) {
                selectBuffer.append(",");
            }
            ++index;
        }

        StringBuffer addBuffer = new StringBuffer();
        for (int i = 0; i < mAdd.size(); ++i) {
            addBuffer.append(((ConfigItem) mAdd.get(i)).key);
            if (i != mAdd.size() - 1) {
                addBuffer.append(",");
            }
        }
        // Clearing after each join means a later upload reports only changes made since this one.
        mAdd.clear();

        StringBuffer deleteBuffer = new StringBuffer();
        for (int i = 0; i < mDelete.size(); ++i) {
            deleteBuffer.append(((ConfigItem) mDelete.get(i)).key);
            if (i != mDelete.size() - 1) {
                deleteBuffer.append(",");
            }
        }
        mDelete.clear();

        // The select field puts mHasControl in front of the keys. For example, 1 with keys a and b
        // gives "1,a,b", and with nothing selected it is just "1,".
        StatsReporter.reportNewsEvent(getContext(), 1, "newscate",
                "selectclassfy", mHasControl + "," + selectBuffer.toString(), addBuffer.toString(), deleteBuffer.toString());
    }

    public List getSelectClassfyList() {
        // The moved first item comes first, followed by the enabled grid items in adapter order.
        List list = new ArrayList();
        list.addAll(mNoImageList);
        for (ConfigItem item : (List<ConfigItem>) mAdapter.getItems()) {
            if (item.enabled)
                list.add(item);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_now_btn:
                // Later clicks do nothing, because the flag stays true.
                if (!mHasSendScreen) {
                    mHasSendScreen = true;
                    StatsReporter.sendServiceTrack(getContext(), 1, "welcomeinttypeend", "", "");
                    StatsReporter.reportNewsEvent(getContext(), 1, "welcome",
                            "enterlocker", "", "", "");
                    // The isUseLocker preference defaults to true; when true, the lock screen
                    // controller receives handleMessage(0, 1, true), otherwise the main activity
                    // opens. In both cases the context is cast to Activity and finished, so this
                    // view must live in an Activity context.
                    if (PrefsManager.getInstance().getBoolean("isUseLocker", true)) {
                        LockScreenController.getInstance().handleMessage(0, 1, true);
                    } else {
                        getContext().startActivity(new Intent(getContext(), FlyNewsMainActivity.class));
                    }
                    ((Activity) getContext()).finish();
                }
                break;
            default:
                break;
        }
    }

    public void startEnterAnim() {
        mTitleView.setAlpha(0.0f);
        mSummaryView.setAlpha(0.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTitleView, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(400);
        alphaAnimator.start();
        ObjectAnimator alphaAnimatorSec = ObjectAnimator.ofFloat(mSummaryView, "alpha", 0.0f, 1.0f);
        alphaAnimatorSec.setDuration(400);
        alphaAnimatorSec.start();
        // Children already laid out are hidden before the grid becomes visible, so none appears
        // ahead of its own fade.
        for (int i = 0; i < mClassfyGridView.getChildCount(); ++i) {
            mClassfyGridView.getChildAt(i).setVisibility(INVISIBLE);
        }
        mClassfyGridView.setVisibility(VISIBLE);
        // Waits out the 400 ms title fade, then fades children in groups of three: child i starts
        // after (i / 3) * 300 ms. For example, child 4 starts at 300 ms and child 7 at 600 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimOver = true;
                final int count = mClassfyGridView.getChildCount();
                Logger.warn("ZSR", "grid child count:" + count);
                for (int i = 0; i < count; ++i) {
                    int delay = i / 3;
                    final View child = mClassfyGridView.getChildAt(i);
                    final int index = i;
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    alphaAnimation.setStartOffset(delay * 300);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Each child's visibility is switched to VISIBLE only when its own
                            // fade ends.
                            child.setVisibility(VISIBLE);
                            // The last child has the largest start offset (shared with its group),
                            // so its end starts the button fade; if the grid has no children, the
                            // button stays transparent.
                            if (index == count - 1) {
                                startBtnAnim();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    child.startAnimation(alphaAnimation);
                }
            }
        }, 400);
    }

    public void startBtnAnim() {
        mStartNowView.setAlpha(0.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mStartNowView, "alpha", 0, 1.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
    }

    public boolean isStartBtnVisible() {
        // Returns true as soon as the button fade has moved alpha off 0, not only once it is fully
        // shown.
        return mStartNowView.getAlpha() == 0 ? false : true;
    }
}
