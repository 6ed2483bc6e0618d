/*
 * A horizontally scrolling strip of category tabs that follows a pager. setClassfyList builds one
 * TextView per ConfigItem inside a horizontal LinearLayout. The pager then feeds scroll offsets
 * and page changes into onScrollChange, onScreenChange and onScrollFinish, which keep
 * mCurrentScreen, mDrawColorLeft and mChildWidth current. dispatchDraw paints a bottom divider and
 * an indicator bar from mDrawColorLeft to mDrawColorLeft + mChildWidth. Categories are loaded
 * through CacheManager after onStart, and the result or failure is passed up to the parent as a
 * child event rather than shown here. Colours come from ThemeManager at init and again on each
 * theme notification until onDestroy unregisters.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.manager.CacheManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.CategoryRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.List;

public class NewsClassfyView extends HorizontalScrollView implements View.OnClickListener, Listener, ResponseCallback,
    ChildEventListener, LifecycleCallbacks
{
  /**
   * Width in pixels of the indicator bar; 0 makes dispatchDraw fall back to the width of the tab
   * at mCurrentScreen.
   */
  private int mChildWidth;
  /**
   * Raw list whose elements are cast to ConfigItem wherever they are read; key identifies the
   * category and value is the tab label.
   */
  List mClassfyNameList;
  private LinearLayout mContainer;
  public String mCurrentLanguage;
  /**
   * Left edge of the indicator bar, in the container's coordinates.
   */
  int mDrawColorLeft;
  Paint mLinePaint;
  Paint mPaint;
  public long mStartTime;
  int mTrackPositionType = 0;
  /**
   * Set by setClassfyList so that the next onLayout scrolls the selected tab into place once the
   * new tabs have real positions.
   */
  boolean mIsInit = false;
  private int mNormalColor = -10066330;
  private int mSelectColor = -39424;
  /**
   * Index of the selected tab, used both for text colours and to pick the child whose width sizes
   * the indicator.
   */
  private int mCurrentScreen = 0;

  public NewsClassfyView(Context context)
  {
    super(context);
    init();
  }

  public NewsClassfyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public NewsClassfyView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  public void init()
  {
    // Registers for theme notifications; only onDestroy removes the listener.
    ThemeManager.getInstance().addListener(this);
    this.mContainer = new LinearLayout(getContext());
    // Orientation 0 is horizontal, so the tabs sit side by side and may be wider than the scroll
    // view.
    this.mContainer.setOrientation(0);
    this.mContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    // Kept invisible until setClassfyList fills it.
    this.mContainer.setVisibility(4);
    addView(this.mContainer);
    this.mPaint = new Paint();
    // The indicator bar shares the selected-text colour.
    this.mPaint.setColor(ThemeManager.getInstance().getThemeColor("_list_classfy_force_text_color"));
    this.mNormalColor = ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color");
    this.mSelectColor = ThemeManager.getInstance().getThemeColor("_list_classfy_force_text_color");
    this.mCurrentLanguage = LanguageManager.getInstance().getSelectLanguage();
    this.mLinePaint = new Paint();
    this.mLinePaint.setColor(ThemeManager.getInstance().getThemeColor("_list_classfy_line_color"));
  }

  public String getCurrentClassfy()
  {
    // Returns the selected category's key, or an empty string when no list is set or
    // mCurrentScreen is past its end.
    if ((this.mClassfyNameList != null) && (this.mClassfyNameList.size() > this.mCurrentScreen))
      return ((ConfigItem)this.mClassfyNameList.get(this.mCurrentScreen)).key;
    return "";
  }

  public void setTrackPositionType(int trackPositionType)
  {
    this.mTrackPositionType = trackPositionType;
  }

  public List getClassfyList()
  {
    return this.mClassfyNameList;
  }

  public void setClassfyList(List classfyList, int currentScreen)
  {
    // A null list is ignored and the current tabs stay.
    if (classfyList == null)
      return;
    this.mClassfyNameList = classfyList;
    // Rebuilds from scratch; resetting mChildWidth to 0 lets dispatchDraw take the selected
    // child's width once it is laid out.
    this.mContainer.removeAllViews();
    this.mChildWidth = 0;
    this.mDrawColorLeft = 0;
    this.mIsInit = true;
    for (int i = 0; i < classfyList.size(); i++)
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
      TextView textView = new TextView(getContext());
      if (i == currentScreen)
        textView.setTextColor(this.mSelectColor);
      else
        textView.setTextColor(this.mNormalColor);
      // Unit 0 is pixels, so the size is converted from dp first.
      textView.setTextSize(0, DensityUtil.dpToPx(15.0F));
      textView.setLayoutParams(layoutParams);
      textView.setPadding(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(12.0F), DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(12.0F));
      // The ConfigItem is kept as the tag so that clicks and selectItemChange can recover it from
      // the view.
      textView.setTag(classfyList.get(i));
      textView.setOnClickListener(this);
      textView.setText(((ConfigItem)classfyList.get(i)).value);
      this.mContainer.addView(textView);
    }
    this.mCurrentScreen = currentScreen;
    // The scroll to the selected tab waits for onLayout, because the children have no left or
    // width until layout.
    this.mContainer.setVisibility(0);
    postInvalidate();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Only the first layout after setClassfyList repositions; later layouts keep the user's scroll
    // position.
    if (this.mIsInit)
    {
      scrollSelectToLeft(this.mCurrentScreen);
      this.mIsInit = false;
    }
  }

  public boolean notifyDataSetChange()
  {
    boolean changed = false;
    // Returns true when the tabs were rebuilt and reset to index 0, false when no list is set or
    // every tab's tag still matches.
    if (this.mClassfyNameList != null)
    {
      // A different child count means the list changed size, so it is rebuilt without comparing
      // items.
      if (this.mClassfyNameList.size() == this.mContainer.getChildCount())
      {
        for (int i = 0; i < this.mClassfyNameList.size(); i++)
        {
          this.mContainer.getChildAt(i).getTag();
          // Items are compared to each tab's stored tag by toString output; the first mismatch
          // rebuilds and returns.
          if (!((ConfigItem)this.mClassfyNameList.get(i)).toString().equals(this.mContainer.getChildAt(i).getTag().toString()))
          {
            setClassfyList(this.mClassfyNameList, 0);
            return true;
          }
        }
        return changed;
      }
      setClassfyList(this.mClassfyNameList, 0);
      changed = true;
    }
    return changed;
  }

  public void selectItemChange(ConfigItem selectedItem)
  {
    // Matches by key rather than index so that it works from a clicked tag; mCurrentScreen is not
    // changed, and selectedItem must not be null.
    for (int i = 0; i < this.mContainer.getChildCount(); i++)
    {
      TextView textView = (TextView)this.mContainer.getChildAt(i);
      ConfigItem item = (ConfigItem)textView.getTag();
      if (selectedItem.key.equals(item.key))
        textView.setTextColor(this.mSelectColor);
      else
        textView.setTextColor(this.mNormalColor);
    }
  }

  // Moves the indicator between the two tabs around the pager's scroll offset
  public void onScrollChange(int scrollX, int scrollY, int pageWidth)
  {
    // scrollX is the pager's total offset, page index times pageWidth plus in-page pixels.
    // pageWidth 0 is skipped to avoid dividing by it, but the strip is still redrawn.
    if ((this.mContainer.getChildCount() > 0) && (pageWidth != 0))
    {
      // Clamped to 0..(count-1)*pageWidth so both child indices below stay in range.
      if (scrollX <= 0)
        scrollX = 0;
      if (scrollX >= (this.mContainer.getChildCount() - 1) * pageWidth)
        scrollX = (this.mContainer.getChildCount() - 1) * pageWidth;
      // Example: with pageWidth 1000 and scrollX 1300, the current index is 1 by integer division
      // and nextIndex is 2; at exactly 1000 both are 1.
      int nextIndex = (int)Math.ceil(scrollX / (pageWidth * 1.0D));
      int curWidth = this.mContainer.getChildAt(scrollX / pageWidth).getWidth();
      // A zero width means the tabs are not laid out yet, so nothing is interpolated or redrawn.
      if (curWidth == 0)
        return;
      int nextWidth = this.mContainer.getChildAt(nextIndex).getWidth();
      int curLeft = this.mContainer.getChildAt(scrollX / pageWidth).getLeft();
      int nextLeft = this.mContainer.getChildAt(nextIndex).getLeft();
      int widthDelta = nextWidth - curWidth;
      int leftDelta = nextLeft - curLeft;
      // On an exact page boundary the bar snaps to that tab; otherwise it is interpolated. With
      // curLeft 200, nextLeft 350 and scrollX 1300, the fraction is (1000-(2000-1300))/1000 = 0.3,
      // giving 200+150*300/1000 = 245.
      if ((int)Math.ceil(scrollX / (pageWidth * 1.0D)) == scrollX / pageWidth)
        this.mDrawColorLeft = this.mContainer.getChildAt(scrollX / pageWidth).getLeft();
      else
        this.mDrawColorLeft = (curLeft + leftDelta * (pageWidth - (nextIndex * pageWidth - scrollX)) / pageWidth);
      // The width interpolates the same way: curWidth 150 and nextWidth 190 at fraction 0.3 give
      // 40*300/1000+150 = 162.
      if ((int)Math.ceil(scrollX / (pageWidth * 1.0D)) == scrollX / pageWidth)
        this.mChildWidth = this.mContainer.getChildAt(scrollX / pageWidth).getWidth();
      else
        this.mChildWidth = ((pageWidth - (nextIndex * pageWidth - scrollX)) * widthDelta / pageWidth + curWidth);
      // Scrolls the strip right just enough to bring the bar's left plus the selected tab's width
      // into the visible window.
      if (this.mDrawColorLeft + this.mContainer.getChildAt(this.mCurrentScreen).getWidth() > getScrollX() + getWidth())
        scrollBy(this.mDrawColorLeft + this.mContainer.getChildAt(this.mCurrentScreen).getWidth() - (getScrollX() + getWidth()), 0);
      // Scrolls left so the bar's left edge is not hidden.
      if (this.mDrawColorLeft < getScrollX())
        scrollBy(this.mDrawColorLeft - getScrollX(), 0);
    }
    postInvalidate();
  }

  public void onScreenChange(int currentScreen, int unused)
  {
    // Only records the index; unlike the one-argument overload, it leaves colours unchanged.
    this.mCurrentScreen = currentScreen;
  }

  public void onScreenChange(int currentScreen)
  {
    this.mCurrentScreen = currentScreen;
    for (int i = 0; i < this.mContainer.getChildCount(); i++)
    {
      TextView textView = (TextView)this.mContainer.getChildAt(i);
      if (i == currentScreen)
        textView.setTextColor(this.mSelectColor);
      else
        textView.setTextColor(this.mNormalColor);
    }
  }

  public void onScrollFinish(int currentScreen)
  {
    this.mCurrentScreen = currentScreen;
    // Zero makes the next draw take the bar width from the newly selected tab.
    this.mChildWidth = 0;
    for (int i = 0; i < this.mContainer.getChildCount(); i++)
    {
      TextView textView = (TextView)this.mContainer.getChildAt(i);
      if (i == currentScreen)
      {
        textView.setTextColor(this.mSelectColor);
        postInvalidate();
      }
      else
      {
        textView.setTextColor(this.mNormalColor);
      }
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    // A 1dp divider as wide as the view or the whole tab row, whichever is larger, drawn before
    // the children so the tabs paint over it.
    canvas.drawRect(0.0F, getHeight() - DensityUtil.dpToPx(1.0F), Math.max(getWidth(), this.mContainer.getMeasuredWidth()), getHeight(), this.mLinePaint);
    super.dispatchDraw(canvas);
    if (this.mContainer.getChildCount() > 0)
    {
      if (this.mChildWidth == 0)
        this.mChildWidth = this.mContainer.getChildAt(this.mCurrentScreen).getWidth();
      // The 3dp indicator is drawn after the children so it sits on top of them.
      canvas.drawRect(this.mDrawColorLeft, getHeight() - DensityUtil.dpToPx(3.0F), this.mDrawColorLeft + this.mChildWidth, getHeight(), this.mPaint);
    }
  }

  @Override
  public void onClick(View view)
  {
    // Highlights at once by key; mCurrentScreen is left for the pager callbacks to update.
    selectItemChange((ConfigItem)view.getTag());
    // 16: a category tab was clicked
    OnChildEventCallback(this, 16, 0, 0, view.getTag());
    ConfigItem tag = (ConfigItem)view.getTag();
    StatsReporter.reportNewsEvent(getContext(), this.mTrackPositionType, "newslist", "click", tag.key, "", "");
  }

  @Override
  public void onResume()
  {
  }

  @Override
  public void onStart(Bundle bundle)
  {
    // Category loading is deferred by 400 ms after onStart.
    postDelayed(new Runnable()
    {
      public void run()
      {
        NewsClassfyView.this.loadData();
      }
    }
    , 400L);
  }

  public void reloadData()
  {
    loadData();
  }

  final void loadData()
  {
    // Re-reads the selected language on each load, so a changed language is both requested and
    // later compared in onResponseSuccess.
    this.mCurrentLanguage = LanguageManager.getInstance().getSelectLanguage();
    // This view is the callback, so results arrive in onResponseSuccess or onResponseFailure.
    CacheManager.loadCategories(getContext(), this.mCurrentLanguage, this);
  }

  @Override
  public void onPause()
  {
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public void onDestroy()
  {
    ThemeManager.getInstance().removeListener(this);
  }

  @Override
  public void onMonitor(Bundle bundle)
  {
  }

  // Forwards child events to the parent with this view as the source
  @Override
  public boolean OnChildEventCallback(Object source, int eventType, int arg1, int arg2, Object data)
  {
    // Returns false whether or not a parent received the event.
    if ((getParent() instanceof ChildEventListener))
      ((ChildEventListener)getParent()).OnChildEventCallback(this, eventType, arg1, arg2, data);
    return false;
  }

  public void onThemeChange()
  {
    // Re-reads all four colours and recolours the tabs by mCurrentScreen, as init and
    // onScreenChange do.
    this.mLinePaint.setColor(ThemeManager.getInstance().getThemeColor("_list_classfy_line_color"));
    this.mPaint.setColor(ThemeManager.getInstance().getThemeColor("_list_classfy_force_text_color"));
    this.mNormalColor = ThemeManager.getInstance().getThemeColor("_list_classfy_normal_text_color");
    this.mSelectColor = ThemeManager.getInstance().getThemeColor("_list_classfy_force_text_color");
    for (int i = 0; i < this.mContainer.getChildCount(); i++)
    {
      TextView textView = (TextView)this.mContainer.getChildAt(i);
      if (i == this.mCurrentScreen)
        textView.setTextColor(this.mSelectColor);
      else
        textView.setTextColor(this.mNormalColor);
    }
    postInvalidate();
  }

  @Override
  public void notifyListener(int what)
  {
    switch (what)
    {
    // 1001 is the only notification acted on here.
    case 1001:
      onThemeChange();
      break;
    default:
      break;
    }
  }

  @Override
  public void onResponseSuccess(Object response, Object request, boolean fromCache)
  {
    // Responses to other request types are ignored.
    if ((request instanceof CategoryRequest))
    {
      String language = ((CategoryRequest)request).language;
      // Ignore responses for a language other than the one currently selected
      if ((!TextUtils.isEmpty(language)) && (!TextUtils.isEmpty(LanguageManager.getInstance().getSelectLanguage())) && (!LanguageManager.getInstance().getSelectLanguage().equals(language)))
      {
        Logger.debug("classfy", "!!language:" + language + " select:" + LanguageManager.getInstance().getSelectLanguage());
      }
      else
      {
        Logger.debug("classfy", "!!show classfy list");
        // The NewsCategory goes up as event 13 and no tabs are built here; tabs come only from
        // setClassfyList.
        OnChildEventCallback(this, 13, 0, 0, (NewsCategory)response);
        onFinish();
      }
    }
  }

  @Override
  public void onResponseFailure(VolleyError error, Object request)
  {
    // Failure is reported upward as event 14 with no data.
    OnChildEventCallback(this, 14, 0, 0, null);
    onFinish();
  }

  public void onFinish()
  {
    // mStartTime is public and not assigned in this class, so the logged duration depends on
    // whoever sets it.
    Logger.warn("loadTime", "classfy_load_finish_time:" + (System.currentTimeMillis() - this.mStartTime));
  }

  public void scrollSelectToLeft(int index)
  {
    // Out-of-range indexes are ignored; otherwise the bar and the scroll both align to the tab's
    // left edge, which puts that tab at the strip's left.
    if (this.mContainer.getChildCount() > index)
    {
      this.mDrawColorLeft = this.mContainer.getChildAt(index).getLeft();
      this.mChildWidth = this.mContainer.getChildAt(index).getWidth();
      setScrollX(this.mDrawColorLeft);
    }
  }
}
