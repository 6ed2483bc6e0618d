package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.newslocker.manager.ThemeManager;

/**
 * A row of tab titles over a ViewPager, one per page title of its adapter, with an indicator line
 * under the current tab that follows the pager's scroll; PagerTabListener keeps it in step.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    LinearLayout tabsContainer;
    ViewPager pager;
    ViewPager.OnPageChangeListener delegatePageListener;
    private final PagerTabListener pageListener = new PagerTabListener(this);

    int tabCount;
    int currentPosition = 0;
    float currentPositionOffset = 0f;
    private int lastScrollX = 0;

    int tabTextColor;
    int tabSelectTextColor;
    private int indicatorColor;
    private int tabTextWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int tabTextSize;
    private int indicatorHeight;
    private int scrollOffset;
    private final Paint indicatorPaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width when the tabs together are narrower.
        setFillViewport(true);
        // HorizontalScrollView is a ViewGroup, which skips onDraw by default. Without this call
        // the indicator is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Converted to pixels once. At density 2 and font scale 1, this gives 32 px text, a 6 px
        // indicator and a 104 px lead before the scrolled-to tab.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        readThemeColors();
    }

    private void readThemeColors() {
        tabTextColor = ThemeManager.getInstance().getThemeColor("_list_item_text_color");
        tabSelectTextColor = ThemeManager.getInstance().getThemeColor("_main_color");
        // The indicator always takes the selected-text colour.
        indicatorColor = tabSelectTextColor;
    }

    /** Width of each tab in pixels, for the tabs there are and those built later. */
    public void setTabTextWidth(int width) {
        tabTextWidth = width;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The params are changed in place, so the requestLayout below is what applies them.
            tabsContainer.getChildAt(i).getLayoutParams().width = width;
        }
        tabsContainer.requestLayout();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Replaces any page listener already set on the pager.
        pager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // All tabs are rebuilt on each call. An empty adapter leaves tabCount 0, and onDraw and
        // scrollToChild then do nothing.
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, pager.getAdapter().getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTextTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Tabs are added in order after removeAllViews, so position always equals the current
        // child count.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(tabTextWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        // currentPosition is used only while there is no pager. After setViewPager, the pager's
        // current item decides.
        int selected = pager != null ? pager.getCurrentItem() : currentPosition;
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? tabSelectTextColor : tabTextColor);
            }
        }
    }

    /** Scrolls so the tab at position, moved on by offset pixels, stays in view. */
    void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // Example: tab left 300, offset 40, scrollOffset 104 gives scrollX 236, so the tab sits
        // 104 px in from the left edge.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab with no offset is left flush at its own left edge.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skips repeated scrollTo calls while the page drag reports the same spot.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /** Re-reads the themed colours and repaints the tabs and the indicator. */
    public void onThemeChange() {
        readThemeColors();
        updateTabStyles();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, getChildAt below would return null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The line runs under the current tab and slides toward the next one as the page moves.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: current tab 0..200, next 200..400, offset 0.25 gives a line from 50 to 250. The
        // last tab has no next tab, so its line stays put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        indicatorPaint.setColor(indicatorColor);
        // Drawn along the bottom edge, indicatorHeight tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }
}
