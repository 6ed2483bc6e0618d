package com.fensavio.newslocker.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen metrics and dp-to-pixel conversion. init fills the statics from the app's display.
 */
public class DensityUtil {
    /**
     * All four stay 0 until init runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int touchSlop;
    /**
     * Falls back to the system display's density so dpToPx works before init; init replaces it
     * with the app's.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        statusBarHeight = getStatusBarHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * The platform's status_bar_height dimen, or 0 when there is none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Measures the view unconstrained and returns its measured height.
     */
    public static int getViewHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Unspecified in both directions, so match_parent sizes act like wrap_content and the
        // width is not limited by the list.
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * Sets a list's height to the sum of its rows and dividers, so it shows every row when it
     * sits inside a scrolling parent.
     */
    public static void resetListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no convertView builds a fresh row view for every item, so the cost grows
            // with the count.
            height += getViewHeight(adapter.getView(i, null, listView));
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with 2 px dividers give 120 + 4 = 124.
        // An empty adapter gives 0. List padding is not added.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
