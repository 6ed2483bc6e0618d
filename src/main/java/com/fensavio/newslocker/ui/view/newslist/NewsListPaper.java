/*
 * A ViewPager that shows one news list page per category and drives a paired NewsClassfyView. Its
 * page-change listener passes scroll offsets and page selections to the tab strip, and sends page
 * statistics whenever the selected category key changes. Lifecycle calls fan out to each attached
 * child that implements LifecycleCallbacks, and child events are forwarded to the parent. Touch
 * handling wraps the framework calls in try/catch, and touches at or above the current list's
 * unscrolled height are left to the child.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.NewsPagerAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.List;

public class NewsListPaper extends ViewPager
  implements ChildEventListener, LifecycleCallbacks
{
  /**
   * Set by setClassfyView; every call to it is skipped while it is null.
   */
  NewsClassfyView mClassfyView;
  int mCurrentPosition;
  /**
   * Latched on the first MOVE of a gesture inside the header area so the rest of that gesture is
   * not intercepted; cleared on DOWN and UP.
   */
  boolean mHasInterrupt;
  /**
   * Mirrors the last value passed to requestDisallowInterceptTouchEvent, for use in
   * dispatchTouchEvent.
   */
  private boolean mIsDisallowIntercept;
  /**
   * One-shot flag: when set, the next setData skips its page event and clears the flag.
   */
  boolean mNotNeedtoSendScreen;
  NewsPagerAdapter mPagerAdapter;
  int mTrackPositionType;
  /**
   * Key of the category last reported as shown, used to send its page-end event when another key
   * is selected.
   */
  String mPreClassfyNetParam = "";
  /**
   * Set on ACTION_UP so that the next page selection is reported as a swipe; cleared after that
   * report.
   */
  boolean mIsTouchScroll = false;
  ViewPager.OnPageChangeListener mPagerChangerListener = new ViewPager.OnPageChangeListener()
  {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
      if (NewsListPaper.this.mClassfyView != null)
        NewsListPaper.this.mClassfyView.onScrollChange(NewsListPaper.this.getWidth() * position + positionOffsetPixels, 0, NewsListPaper.this.getWidth());
    }

    @Override
    public void onPageSelected(int position)
    {
      Logger.warn("ZSR", "onPageSelected : position" + position);
      NewsListPaper.this.mCurrentPosition = position;
      if (NewsListPaper.this.mClassfyView != null)
        NewsListPaper.this.mClassfyView.onScreenChange(position);
      String netParam = NewsListPaper.this.mPagerAdapter.getItem(position).key;
      // Statistics fire only when the key changes, sending an end event for the old key and a page
      // event for the new one.
      if (!NewsListPaper.this.mPreClassfyNetParam.equals(netParam))
      {
        StatsReporter.sendServiceTrack(NewsListPaper.this.getContext(), NewsListPaper.this.mTrackPositionType, "newslistpageend", "", NewsListPaper.this.mPreClassfyNetParam);
        StatsReporter.sendServiceEvent(NewsListPaper.this.getContext(), NewsListPaper.this.mTrackPositionType, "newslistpage", "", netParam);
        NewsListPaper.this.mPreClassfyNetParam = netParam;
      }
      if (NewsListPaper.this.mIsTouchScroll)
      {
        ConfigItem item = NewsListPaper.this.mPagerAdapter.getItem(position);
        if (item != null)
          StatsReporter.reportNewsEvent(NewsListPaper.this.getContext(), NewsListPaper.this.mTrackPositionType, "newslist", "slideclassfy", item.key, "", "");
        NewsListPaper.this.mIsTouchScroll = false;
      }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
      Logger.warn("ZSR", "onPageScrollStateChanged : state" + state);
      switch (state)
      {
      // State 1 is dragging; carousels in every attached page stop as soon as a drag begins.
      case 1:
        NewsListPaper.this.stopAllChildCarousel();
        break;
      default:
        break;
      }
    }
  };

  public NewsListPaper(Context context)
  {
    super(context);
    init();
  }

  public NewsListPaper(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  private void init()
  {
    this.mPagerAdapter = new NewsPagerAdapter(getContext());
    setAdapter(this.mPagerAdapter);
    setOnPageChangeListener(this.mPagerChangerListener);
    // Mode 2 disables over-scroll effects.
    setOverScrollMode(2);
  }

  public void setClassfyView(NewsClassfyView classfyView)
  {
    this.mClassfyView = classfyView;
  }

  public void setTrackPositionType(int trackPositionType)
  {
    this.mTrackPositionType = trackPositionType;
    this.mPagerAdapter.setTrackPositionType(this.mTrackPositionType);
  }

  public void setIsNoNeedtoSendScreen(boolean notNeedtoSendScreen)
  {
    this.mNotNeedtoSendScreen = notNeedtoSendScreen;
  }

  public void setData(List list, int currentItem)
  {
    // A null or empty list is ignored and the pager stays as it was.
    if ((list == null) || (list.size() == 0))
      return;
    setVisibility(0);
    this.mPagerAdapter.setItems(list);
    this.mPagerAdapter.notifyDataSetChanged();
    ConfigItem firstItem = (ConfigItem)list.get(0);
    // The first item becomes the reported category even when currentItem points elsewhere; a later
    // onPageSelected with a different key reports the switch.
    this.mPreClassfyNetParam = firstItem.key;
    if (firstItem != null)
    {
      if (!this.mNotNeedtoSendScreen)
        StatsReporter.sendServiceEvent(getContext(), this.mTrackPositionType, "newslistpage", "", firstItem.key);
      else
        this.mNotNeedtoSendScreen = false;
    }
    setCurrentItem(currentItem, false);
  }

  public void stopAllChildCarousel()
  {
    // Each child is cast to NewsItemListView, so every pager child must be of that type.
    for (int i = 0; i < getChildCount(); i++)
      ((NewsItemListView)getChildAt(i)).stopRecommentCarousel();
  }

  public void startCurrentChildCarousel()
  {
    NewsItemListView currentView = this.mPagerAdapter.getCurrentView();
    if (currentView != null)
      currentView.startRecommentCarousel();
  }

  public void cleanData()
  {
    this.mPagerAdapter.clear();
    setVisibility(4);
  }

  // Selecting the current category again refreshes its list instead of switching pages
  public void selectClassfy(ConfigItem item)
  {
    int index = this.mPagerAdapter.indexOfItem(item);
    if (index == this.mCurrentPosition)
    {
      NewsItemListView currentView = this.mPagerAdapter.getCurrentView();
      // A refresh already in progress is not restarted, and no statistic is sent.
      if (!currentView.isRefreshingData())
      {
        StatsReporter.reportNewsEvent(getContext(), this.mTrackPositionType, "newslist", "anchor_back", "", "", item.key);
        currentView.handMakeRefreshList();
      }
    }
    else
    {
      // Switches without animation; onPageSelected then updates the tab strip and the statistics.
      setCurrentItem(index, false);
    }
  }

  @Override
  public void onResume()
  {
    // Only children currently attached to the pager get the call.
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof LifecycleCallbacks))
        ((LifecycleCallbacks)child).onResume();
    }
  }

  @Override
  public void onStart(Bundle bundle)
  {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof LifecycleCallbacks))
        ((LifecycleCallbacks)child).onStart(bundle);
    }
  }

  @Override
  public void onPause()
  {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof LifecycleCallbacks))
        ((LifecycleCallbacks)child).onPause();
    }
  }

  @Override
  public void onStop()
  {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof LifecycleCallbacks))
        ((LifecycleCallbacks)child).onStop();
    }
  }

  @Override
  public void onDestroy()
  {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);
      if ((child instanceof LifecycleCallbacks))
        ((LifecycleCallbacks)child).onDestroy();
    }
    // After the children are destroyed, the views are removed and the adapter is released, so the
    // pager holds no pages afterwards.
    removeAllViews();
    this.mPagerAdapter.release();
  }

  @Override
  public void onMonitor(Bundle bundle)
  {
  }

  // Forwards child events to the parent with this view as the source
  @Override
  public boolean OnChildEventCallback(Object source, int eventType, int arg1, int arg2, Object data)
  {
    if ((getParent() instanceof ChildEventListener))
      ((ChildEventListener)getParent()).OnChildEventCallback(this, eventType, arg1, arg2, data);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Action 1 is ACTION_UP, the end of a finger drag.
    if (event.getAction() == 1)
      this.mIsTouchScroll = true;
    boolean handled = false;
    try
    {
      // Exceptions from the framework are swallowed and reported as not handled.
      handled = super.onTouchEvent(event);
    }
    catch (Exception e)
    {
    }
    return handled;
  }

  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
  {
    try
    {
      this.mIsDisallowIntercept = disallowIntercept;
      super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean handled;
    try
    {
      // Let multi-touch gestures through even while a child disallows interception
      if ((event.getPointerCount() > 1) && (this.mIsDisallowIntercept))
      {
        // The flag is cleared only for this dispatch and then set back to true, so the child's
        // request still holds for later single-finger events.
        requestDisallowInterceptTouchEvent(false);
        handled = super.dispatchTouchEvent(event);
        requestDisallowInterceptTouchEvent(true);
      }
      else
      {
        handled = super.dispatchTouchEvent(event);
      }
    }
    catch (Exception e)
    {
      handled = false;
    }
    return handled;
  }

  // Touches inside the current list's non-scrolling header area are not intercepted
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercept = false;
    int action = event.getAction() & 0xFF;
    NewsItemListView currentView = this.mPagerAdapter.getCurrentView();
    if (currentView != null)
    {
      // Actions 0, 1 and 2 are DOWN, UP and MOVE.
      switch (event.getAction())
      {
      case 0:
        // A DOWN inside the header height returns false without calling super, so the pager's drag
        // detection never sees it.
        if ((currentView != null) && (event.getY() <= currentView.getUnScrollheight()))
          return intercept;
        this.mHasInterrupt = false;
        break;
      case 1:
        this.mHasInterrupt = false;
        break;
      case 2:
        // Once latched, each later MOVE of the gesture returns false.
        if (!this.mHasInterrupt)
        {
          if ((currentView != null) && (event.getY() <= currentView.getUnScrollheight()))
          {
            this.mHasInterrupt = true;
            return intercept;
          }
          break;
        }
        return intercept;
      default:
        break;
      }
    }
    // All other cases defer to the ViewPager's own intercept logic.
    intercept = super.onInterceptTouchEvent(event);
    return intercept;
  }
}
