/*
 * Shows a grid of wallpapers in one of two modes chosen by the "type" argument: type 1 pages
 * through wallpapers fetched over the network, 12 per page, and type 2 lists the wallpapers held
 * by WallpaperManager. For type 1, onActivityCreated first fills the grid from a cached first-page
 * JSON string in preferences. requestPage then sends a WallpaperRequest whose result comes back
 * through onResponseSuccess or onResponseFailure. Scrolling near the end, pull-to-refresh and the
 * reload button all start further requests by moving the shared page counter. The refreshing and
 * loadingMore flags are set before a request and cleared in those callbacks. Bus messages redraw
 * the grid on wallpaper changes and, for type 2, toggle delete mode.
 */
package com.fensavio.newslocker.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ListResult;
import com.fensavio.newslocker.bean.ShareInfo;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.manager.WallpaperManager;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.request.WallpaperRequest;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.activity.WallPaperBrowserActivity;
import com.fensavio.newslocker.ui.adapter.WallpaperAdapter;
import com.fensavio.newslocker.ui.view.component.NewsLoadingView;
import com.fensavio.newslocker.ui.view.component.PullRefreshLayout;
import com.fensavio.newslocker.ui.view.component.PullRefreshListener;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        MessageListener, ResponseCallback, PullRefreshListener {
    private static String TAG = "wallpaper";

    /**
     * Stores type and entrance under "type" and "key_entrance", the keys onCreate reads back;
     * onCreate calls getArguments() without a null check, so the fragment must be given these
     * arguments.
     */
    public static WallpaperListFragment newInstance(int type, int entrance) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("key_entrance", entrance);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RelativeLayout rootLayout;
    private GridView gridView;
    private NewsLoadingView loadingView;
    private WallpaperAdapter adapter;
    private int wallpaperType;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * One-based page number sent with each request. It is raised before a scroll-triggered load,
     * reset to 1 on refresh or reload, and lowered again when a later page fails so that page is
     * asked for again.
     */
    private int page = 1;
    /**
     * List shared with the adapter. For type 1 it stays null until cached or fetched data arrives,
     * and onResponseFailure relies on that null to decide whether to show the failure view.
     */
    private List items = null;

    /**
     * Marks a pull-to-refresh or reload in progress, so the scroll and response callbacks stop the
     * refresh animation.
     */
    private boolean refreshing = false;
    /**
     * True while a page request is outstanding; onScrollStateChanged will not start another
     * request until a callback clears it.
     */
    private boolean loadingMore = false;

    private int entrance;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.verbose(TAG, "onCreate");
        wallpaperType = getArguments().getInt("type");
        entrance = getArguments().getInt("key_entrance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_wallpaper_list_layout, null);

        initViews(inflater);

        // Each subscription made here is removed in onDestroyView. The delete-status subscription
        // exists only for type 2, so only that mode reacts to delete toggles.
        MessageBus.getInstance().subscribe(MessageType.WALLPAPER_CHANGE, this);
        if (wallpaperType == 2) {
            MessageBus.getInstance().subscribe(MessageType.WALLPAPER_DELETE_STATUS, this);
        }
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.verbose(TAG, "onActivityCreated");
        // Pull-to-refresh stays disabled until cached data is shown or a response or failure
        // arrives.
        pullRefreshLayout.setNeedRefresh(false);
        if (wallpaperType == 1) {
            // For type 1, a cached first page lets the grid show content at once, and an empty
            // cache starts the spinner instead. A request is sent either way, and a page-1
            // response replaces whatever the cache supplied.
            String firstPageJson = PrefsManager.getInstance().getString("wallpaper_first_page_content", "");
            if (TextUtils.isEmpty(firstPageJson)) {
                loadingView.startProgress(true);
            } else {
                ListResult result = NewsJsonParser.parseWallpapers(firstPageJson);
                if (result != null) {
                    pullRefreshLayout.setNeedRefresh(true);
                    items = result.list;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    // 12 is the page size passed to WallpaperRequest.create. A full cached page of
                    // 12 turns the adapter's load-more state on, and 7 cached items turn it off.
                    if (items.size() < 12) {
                        adapter.setLoadingMore(false);
                    } else {
                        adapter.setLoadingMore(true);
                    }
                }
            }
            requestPage();
        } else {
            // Type 2 shows WallpaperManager's list with no network request and no paging.
            items = WallpaperManager.getInstance().getAll();
            adapter.setLoadingMore(false);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void initViews(LayoutInflater inflater) {
        rootLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));

        gridView = (GridView)rootLayout.findViewById(R.id.wallpaper_grid_view);
        pullRefreshLayout = (PullRefreshLayout)rootLayout.findViewById(R.id.pull_view_main);
        pullRefreshLayout.setOnRefreshListener(this);

        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        adapter = new WallpaperAdapter(getActivity(), wallpaperType);
        gridView.setAdapter(adapter);

        loadingView = new NewsLoadingView(getActivity());
        // The loading view is built in code, 200dp wide and centred over the grid; its reload
        // button is routed to onClick.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(200.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingView.setTextColor(ThemeManager.getInstance().getThemeColor("_detail_content_text_color"));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(layoutParams);
        rootLayout.addView(loadingView);

        loadingView.setReloadListener(this);
    }

    private void requestPage() {
        loadingMore = true;
        // The page size of 12 must match the 12-item thresholds in onActivityCreated and
        // onResponseSuccess.
        WallpaperRequest request = WallpaperRequest.create(this, page, 12);
        request.send();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 re-reads WallpaperManager on every resume, so wallpapers added or removed while
        // the fragment was paused appear; type 1 only redraws.
        if (wallpaperType == 2) {
            pullRefreshLayout.setNeedRefresh(false);
            items = WallpaperManager.getInstance().getAll();
            adapter.setItems(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_CHANGE, this);
        if (wallpaperType == 2) {
            MessageBus.getInstance().unsubscribe(MessageType.WALLPAPER_DELETE_STATUS, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's items are released when the fragment itself is destroyed, not when only
        // its view is.
        adapter.clearItems();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps do not open the browser while the adapter is in delete mode.
        if (adapter.isDeleteMode()) {
            return;
        }
        // Keeps items.get from being called with a position past the end of the list.
        if (position >= items.size()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        ShareInfo info = (ShareInfo)items.get(position);
        if (info != null) {
            Intent intent = new Intent(getActivity(), WallPaperBrowserActivity.class);
            // ShareInfo fields are passed under other names: title as "id", url as "thumbUrl" and
            // content as "url".
            intent.putExtra("id", info.title);
            intent.putExtra("thumbUrl", info.url);
            intent.putExtra("url", info.content);
            intent.putExtra("key_entrance", entrance);
            getActivity().startActivity(intent);

            StatsReporter.reportNewsEvent(getActivity(), 1, "setting", "wallpaper_click", info.title, String.valueOf(wallpaperType), String.valueOf(entrance));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging runs only for type 1, when scrolling stops with the last visible cell within two
        // of the end, the adapter is not loading and no request is pending. For example, with 24
        // cells and last visible position 22, 22 >= 22 moves to the next page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && wallpaperType == 1) {
            if ((view.getLastVisiblePosition() >= (view.getCount() - 2)) && !adapter.isLoading() && !loadingMore) {
                page++;
                requestPage();
            }
        }
        // Stops the refresh animation when any scroll ends during a refresh; the refreshing flag
        // itself is cleared only by the response callbacks.
        if (refreshing) {
            pullRefreshLayout.setRefreshing(false, 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        refreshing = true;
        page = 1;
        // A short page sets the adapter's loading flag, which blocks scroll paging. Refresh clears
        // that flag so paging can resume after page 1 reloads.
        adapter.setLoading(false);
        requestPage();
    }

    private void showLoadFailure() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.loadProgressFail();
    }

    @Override
    public void onResponseSuccess(Object response, Object _request, boolean cacheResponse) {
        if (getActivity() == null) {
            return;
        }
        pullRefreshLayout.setNeedRefresh(true);
        if ((_request instanceof WallpaperRequest) && response != null) {
            ListResult result = (ListResult)response;
            // Twelve or more items keep load-more on. A shorter or empty page sets the adapter's
            // loading flag, which stops scroll-triggered requests until a refresh or reload clears
            // it.
            if (result.list != null && result.list.size() >= 12) {
                adapter.setLoadingMore(true);
            } else {
                adapter.setLoading(true);
                adapter.setLoadingMore(false);
            }

            // An empty page leaves items untouched. Page 1 replaces the contents, including any
            // cached first page, and later pages append; page 2 with 12 items takes a 12-item list
            // to 24.
            if (result.list != null && result.list.size() > 0) {
                if (items == null) {
                    items = new ArrayList();
                }
                if (page == 1) {
                    items.clear();
                }
                items.addAll(result.list);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            loadingView.setVisibility(View.GONE);
            if (refreshing) {
                pullRefreshLayout.setRefreshing(false, 0);
                refreshing = false;
            }
            // Flags are cleared only for WallpaperRequest responses with a body; other responses
            // leave state unchanged.
            loadingMore = false;
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object _request) {
        if (getActivity() == null) {
            return;
        }
        if (!(_request instanceof WallpaperRequest)) {
            return;
        }
        pullRefreshLayout.setNeedRefresh(true);
        // The failure view appears only when nothing has been shown yet; if items already exist,
        // the grid stays visible.
        if (items == null) {
            showLoadFailure();
        }
        if (refreshing) {
            pullRefreshLayout.setRefreshing(false, 0);
            refreshing = false;
        }

        // Rolls the counter back so the next scroll asks for the same page again; page 1 is never
        // decremented.
        if (page > 1) {
            page--;
        }
        loadingMore = false;
        adapter.setLoadingMore(false);
    }

    public void toggleEditMode() {
        if (getActivity() == null) {
            return;
        }
        // Flips the adapter's delete mode, which WALLPAPER_DELETE_STATUS messages trigger;
        // entering delete mode also shows a tip.
        boolean deleteMode = !adapter.isDeleteMode();
        adapter.setDeleteMode(deleteMode);
        if (deleteMode) {
            AppConfig.showDeleteTip(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Reload behaves like pull-to-refresh from page 1 but also shows the spinner in the
        // loading view.
        if (v.getId() == R.id.reload_btn) {
            refreshing = true;
            page = 1;
            adapter.setLoading(false);
            loadingView.startProgress(true);
            requestPage();
        }
    }

    /**
     * WALLPAPER_CHANGE redraws the grid only while the fragment is attached.
     * WALLPAPER_DELETE_STATUS reaches only type 2, since only that mode subscribes to it.
     */
    @Override
    public void onReceiveMessage(Message2 message) {
        switch (message.type) {
            case WALLPAPER_CHANGE:
                if (getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case WALLPAPER_DELETE_STATUS:
                toggleEditMode();
                break;
        }
    }
}
