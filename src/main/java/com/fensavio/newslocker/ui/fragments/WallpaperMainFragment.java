/*
 * Builds the wallpaper screen: a themed title bar with back and menu buttons above a two-tab pager
 * whose pages come from ChannelPagerAdapter, which is given the entrance value. The menu button
 * flips a local delete flag, swaps its icon and calls WallpaperManager.notifyDeleteStatus. Theme
 * notifications with code 1001 re-colour the screen, and a WALLPAPER_CHANGE message switches to
 * the second tab. Resume and pause send start and end stats events tagged with the entrance.
 */
package com.fensavio.newslocker.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.ChannelPagerAdapter;
import com.fensavio.newslocker.ui.view.component.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class WallpaperMainFragment extends BaseFragment implements View.OnClickListener, Listener, MessageListener {
    /**
     * Static, so all instances share one value. It starts at 1 and changes only when a tab is
     * selected.
     */
    public static int currentPage = 1;

    private Context context;

    private View rootView;

    private ViewPager viewPager;
    private View titleBar;
    private PagerSlidingTabStrip tabStrip;

    private List tabTitles;

    private int entrance;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The hosting activity is kept to read the tab title strings in onActivityCreated.
        context = getActivity();
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper_main, null);

        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.title_scroll_view);
        // Each tab's text takes half the screen width, one half for each of the two tabs.
        tabStrip.setTabTextWidth(DensityUtil.getScreenWidth() / 2);
        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);

        rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));

        // This theme listener and the bus subscription below are both removed in onDestroyView.
        ThemeManager.getInstance().addListener(this);

        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));

        ImageView backIcon = (ImageView)rootView.findViewById(R.id.back_icon);
        backIcon.setImageResource(R.drawable.theme_black_back_image);
        backIcon.setOnClickListener(this);

        menuIcon = (ImageView)rootView.findViewById(R.id.menu_icon);
        menuIcon.setImageResource(R.drawable.wallpaper_icon_delete_selector);
        menuIcon.setOnClickListener(this);

        MessageBus.getInstance().subscribe(MessageType.WALLPAPER_CHANGE, this);

        return rootView;
    }

    /**
     * Tracks only which icon the menu button shows; the list fragments keep their own delete state
     * and flip it when messaged.
     */
    private boolean deleteMode = false;
    ImageView menuIcon;

    @Override
    public void showDetail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.sendServiceEvent(getActivity(), 1, "wallpaperpage",
                String.valueOf(entrance), "");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.sendServiceTrack(getActivity(), 1, "wallpaperpageend",
                String.valueOf(entrance), "");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Arguments are optional here; without them entrance stays 0.
        if (getArguments() != null) {
            entrance = getArguments().getInt("key_entrance");
        }

        loadingView.setVisibility(View.GONE);

        // Title order fixes tab positions: index 0 is wallpaper_tab_recommand and index 1 is
        // wallpaper_tab_mine.
        tabTitles = new ArrayList();
        tabTitles.add(context.getResources().getString(R.string.wallpaper_tab_recommand));
        tabTitles.add(context.getResources().getString(R.string.wallpaper_tab_mine));

        viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), tabTitles, entrance));
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onPageSelected(int position) {
                // Every selection updates the shared static index before the menu icon's
                // visibility is set.
                currentPage = position;
                // The delete/ok menu is only shown on the second tab
                if (currentPage == 0) {
                    menuIcon.setVisibility(View.GONE);
                } else {
                    menuIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Re-applies the theme colours to the root, the title bar and the tab strip. Any exception is
     * printed and otherwise ignored.
     */
    public void hideKeyboard() {
        try {
            rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
            if (titleBar != null) {
                titleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
            }
            if (tabStrip != null) {
                tabStrip.onThemeChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyListener(int what) {
        switch (what) {
            // Code 1001 is the only notification handled; the theme re-colouring runs only for it.
            case 1001:
                hideKeyboard();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // Back finishes the whole hosting activity, not only this fragment.
                getActivity().finish();
                break;
            case R.id.menu_icon:
                // While delete mode is on the button shows the ok icon, and otherwise the delete
                // icon.
                deleteMode = !deleteMode;
                if (deleteMode) {
                    menuIcon.setImageResource(R.drawable.wallpaper_icon_ok_selector);
                } else {
                    menuIcon.setImageResource(R.drawable.wallpaper_icon_delete_selector);
                }
                WallpaperManager.getInstance().notifyDeleteStatus();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Both registrations from createContentView are removed before the view is torn down.
        ThemeManager.getInstance().removeListener(this);
        MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_CHANGE, this);
        super.onDestroyView();
    }

    @Override
    public void onReceiveMessage(Message2 message) {
        switch (message.type) {
            case WALLPAPER_CHANGE:
                // Any wallpaper change jumps to tab 1, the second tab.
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
