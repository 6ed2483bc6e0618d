/*
 * Common base for detail fragments that slide in and out inside a LeftEdgeTouchRelativelayout.
 * onCreateView builds that container and adds the subclass view from createContentView, with a
 * centered loading view on top. onActivityCreated hides the container, starts the entrance
 * animation after 50 ms and calls showDetail after 350 ms. onBackPressed starts the finish
 * animation and posts FRAGMENT_EXIT_ANIM with a "back" payload. The other lifecycle overrides log
 * the fragment's class name, and onPause also hides the soft keyboard.
 */
package com.fensavio.newslocker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.component.LeftEdgeTouchRelativelayout;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.Logger;

public abstract class BaseFragment extends Fragment {
    private int pageType;
    /**
     * Root view returned by onCreateView; it stays null until then, which onBackPressed checks.
     */
    protected LeftEdgeTouchRelativelayout container;
    /**
     * Centered indicator drawn over the content; subclasses may hide it, and a tap on it calls
     * showDetail.
     */
    protected NewsLoadingView loadingView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root; the view is returned below and attached by the fragment
        // manager.
        this.container = (LeftEdgeTouchRelativelayout) inflater.inflate(R.layout.fragment_base_layout, null);
        // With translucent status enabled, the container fits system windows so its content is
        // padded clear of the status bar.
        if (AppConfig.translucentStatus) {
            this.container.setFitsSystemWindows(true);
            Logger.info("BaseFragment", "setFitsSystemWindows");

        }
        /* 设置fragment加载动画 */
        loadingView = new NewsLoadingView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(lp);
        // A tap on the indicator asks for the detail again.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetail();
            }
        });
        // createContentView runs here, so any fields a subclass sets in it exist before
        // onActivityCreated; the returned view fills the container.
        View view = createContentView(inflater);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (view != null) {
            this.container.addView(view);
        }
        // Added after the content so the indicator draws above it.
        this.container.addView(loadingView);
        return this.container;
    }

    public abstract View createContentView(LayoutInflater inflater);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.verbose("BaseFragment", "onActivityCreated " + getFragmentName());
        super.onActivityCreated(savedInstanceState);
        // Kept invisible until the first post so the fragment is not seen before the entrance
        // animation starts.
        container.setVisibility(View.INVISIBLE);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                // Passes the shorter screen side, e.g. 1080 on a 1080x1920 screen in either
                // orientation, and then starts the animation with false, while onBackPressed
                // passes true.
                container.setTrancatX(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                container.startFinishAnimation(false);
            }
        }, 50);
        // showDetail runs 350 ms after this call, whether or not a subclass has already called it.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDetail();
            }
        }, 350);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose("BaseFragment", "onCreate");

    }


    public void setPageType(int pageType) {
        this.pageType = pageType;
    }


    /**
     * Consumes the press whenever the container exists: it starts the finish animation and posts
     * FRAGMENT_EXIT_ANIM with "back" as payload, which AlbumDetailFragment uses to tell a back
     * press from a swipe. It returns false only while container is null, i.e. before onCreateView.
     */
    public boolean onBackPressed() {
        if (container != null && container instanceof LeftEdgeTouchRelativelayout) {
            ((LeftEdgeTouchRelativelayout) container).startFinishAnimation(true);
            MessageBus.getInstance().post(MessageType.FRAGMENT_EXIT_ANIM, "back");
            return true;
        }
        return false;
    }

    @Override
    public void onDetach() {
        Logger.verbose("BaseFragment", "onDetach " + getFragmentName());
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        Logger.verbose("BaseFragment", "onLowMemory " + getFragmentName());
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        Logger.verbose("BaseFragment", "onPause " + getFragmentName());
        // The keyboard is hidden before super.onPause, while the activity and the focused view are
        // still reachable.
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.verbose("BaseFragment", "onResume " + getFragmentName());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.verbose("BaseFragment", "onSaveInstanceState " + getFragmentName());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.verbose("BaseFragment", "onStart " + getFragmentName());
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.verbose("BaseFragment", "onStop " + getFragmentName());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.verbose("BaseFragment", "onViewCreated " + getFragmentName());
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Logger.verbose("BaseFragment", "onCreateAnimation " + getFragmentName());
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.verbose("BaseFragment", "onPrepareOptionsMenu " + getFragmentName());
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        Logger.verbose("BaseFragment", "onInflate " + getFragmentName());
        super.onInflate(activity, attrs, savedInstanceState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose("BaseFragment", "onActivityResult " + getFragmentName());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.verbose("BaseFragment", "onAttach " + getFragmentName());
        super.onAttach(activity);
    }

    /**
     * Simple class name used in the log lines; it is protected so a subclass can supply another
     * name.
     */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Uses the focused view's window token; it does nothing without an activity or a focused view,
     * and it prints any exception instead of throwing it.
     */
    private void hideSoftInput() {
        if (getActivity() != null) {
            try {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    DeviceUtils.hideKeyboard(NewsLockerApplication.getInstance(), view.getWindowToken());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the loading view's click and from the 350 ms post in onActivityCreated;
     * subclasses may also call it directly.
     */
    public abstract void showDetail();
}
