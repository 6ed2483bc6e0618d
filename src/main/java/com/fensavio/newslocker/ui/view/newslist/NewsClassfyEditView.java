/*
 * A dimmed overlay for choosing and ordering news categories. A drag-sort list takes 70% of the
 * screen width and shows the adapter's ConfigItems. Tapping a row toggles its enabled flag, and
 * dragging reorders rows through the drag controller and adapter. Hiding the view moves the
 * enabled items to the front and sends event 15 with them to the parent. On first entry a
 * NewsClassfyGuideView covers the overlay, placed in onLayout from the list width and the arrow
 * view. Theme changes arrive through notifyListener once init registers the view, so onDestory
 * must be called to unregister it.
 */
package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.ClassifyDragAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.component.DragCallback;
import com.fensavio.newslocker.ui.view.component.draglist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class NewsClassfyEditView extends RelativeLayout implements
		AdapterView.OnItemClickListener, Listener, ChildEventListener,
		DragCallback {
	private View mArrowView;

	public NewsClassfyEditView(Context context) {
		super(context);
		init();
	}

	public NewsClassfyEditView(Context context, AttributeSet as) {
		super(context, as);
		init();
	}

	public NewsClassfyEditView(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.news_classfy_edit_layout, this);
		// 0x55 alpha gives a translucent black backdrop behind the list.
		setBackgroundColor(0x55000000);
		initClassfyList();
		ThemeManager.getInstance().addListener(this);
		// Clicks that reach the backdrop itself report an exit and send event 32 upward.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsReporter.reportNewsEvent(getContext(), mTrackPositionType,
						"editcate", "click_exit", "", "", "");
				OnChildEventCallback(NewsClassfyEditView.this, 32, 0, 0, null);
			}
		});

		mArrowView = findViewById(R.id.classfy_edit_arrow);

		// The guide appears while the flag is unset or true. The flag is cleared only when the
		// view becomes visible with the guide present.
		if (PrefsManager.getInstance().getBoolean(
				"is_first_enter_classfy_edit", true)) {
			mGuideView = new NewsClassfyGuideView(getContext());
			mGuideView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NewsClassfyEditView.this.removeView(mGuideView);
					mGuideView = null;
				}
			});
			addView(mGuideView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Divider position 1 is fixed here. The guide's setItemHeight ignores the height it is passed
	 * and must run before its positions are set.
	 */
	public void setData(List<ConfigItem> datas) {
		mClassfyAdapter.setItems(datas);

		mClassfyAdapter.setDividerPosition(1);
		mClassfyAdapter.notifyDataSetChanged();
		if (mGuideView != null)
			mGuideView
					.setItemHeight(DensityUtil.getViewHeight(mClassfyListView));
	}

	private NewsClassfyDragController mSectionController;

	private ClassifyDragAdapter mClassfyAdapter;
	private DragSortListView mClassfyListView;
	NewsClassfyGuideView mGuideView;

	private void initClassfyList() {
		// This looks up the same view id as mArrowView.
		mNarrow = (ImageView) findViewById(R.id.classfy_edit_arrow);
		mNarrow.setImageDrawable(ThemeManager.getInstance().getThemeDrawable(
				"_classfy_arrow"));
		mClassfyListView = (DragSortListView) findViewById(R.id.classfy_edit_list);
		mClassfyAdapter = new ClassifyDragAdapter(getContext());
		mClassfyAdapter.setDragCallback(this);
		mClassfyListView.setDropListener(mClassfyAdapter);
		mClassfyListView.setDivider(new ColorDrawable(ThemeManager
				.getInstance().getThemeColor("_list_classfy_line_color")));
		mClassfyListView.setDividerHeight(1);
		// Example: a 1080 px wide screen gives 1080*7/10 = 756 px.
		mClassfyListView.getLayoutParams().width = getResources()
				.getDisplayMetrics().widthPixels * 7 / 10;
		mClassfyListView.setBackgroundDrawable(ThemeManager.getInstance()
				.getThemeDrawable("_classfy_bg"));
		// The controller serves as both the float-view manager and the touch listener, so drags
		// start from its touch handling.
		mSectionController = new NewsClassfyDragController(this,
				mClassfyListView, mClassfyAdapter);
		mClassfyListView.setFloatViewManager(mSectionController);
		mClassfyListView.setOnTouchListener(mSectionController);
		mClassfyListView.setAdapter(mClassfyAdapter);
		mClassfyListView.setOnItemClickListener(this);
	}

	/**
	 * Walks backward and inserts each enabled item at index 0, so the enabled items keep their
	 * relative order. It also moves them to the front of the adapter's own list. Example: [A on, B
	 * off, C on] returns [A, C] and leaves the adapter with [A, C, B].
	 */
	public List getSelectClassfy() {
		List<ConfigItem> cs = mClassfyAdapter.getItems();
		List<ConfigItem> datas = new ArrayList<ConfigItem>();
		for (int i = cs.size() - 1; i >= 0; i--) {
			ConfigItem configItem = cs.get(i);
			if (configItem.enabled) {
				datas.add(0, cs.get(i));
				cs.remove(i);
			}
		}
		cs.addAll(0, datas);
		mClassfyAdapter.notifyDataSetChanged();
		return datas;
	}

	/**
	 * Each adapter item whose key matches an item in cs is removed, and its value is copied onto
	 * that item, which is marked enabled. All of cs is then put at the front. Items in cs with no
	 * match are still put in front, but their enabled flag is left as it was.
	 */
	public void setSelectClassfy(List cs) {
		for (int i = mClassfyAdapter.getItems().size() - 1; i >= 0; i--) {
			for (Object ob : cs) {
				if (((ConfigItem) ob).key.equals(((ConfigItem) mClassfyAdapter.getItems()
						.get(i)).key)) {
					((ConfigItem) ob).value = ((ConfigItem) mClassfyAdapter.getItems().get(i)).value;
					mClassfyAdapter.getItems().remove(
							mClassfyAdapter.getItems().get(i));
					((ConfigItem) ob).enabled = true;
					break;
				}
			}
		}
		mClassfyAdapter.getItems().addAll(0, cs);

		mClassfyAdapter.notifyDataSetChanged();
	}

	public void setTrackPostionType(int trackPositionType) {
		this.mTrackPositionType = trackPositionType;
		// The adapter also receives the tracking type.
		mClassfyAdapter.setDragPosition(mTrackPositionType);
	}

	private ImageView mNarrow;

	int mTrackPositionType;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is never toggled. toDataPosition maps the list row to the item index.
		if (position != 0) {
			ConfigItem configItem = (ConfigItem) mClassfyAdapter.getItems().get(
					mClassfyAdapter.toDataPosition(position));
			if (configItem.enabled) {
				configItem.enabled = false;
				StatsReporter.reportNewsEvent(getContext(), mTrackPositionType,
						"editcate", "delete", configItem.key, "", "");
			} else {
				configItem.enabled = true;
				StatsReporter.reportNewsEvent(getContext(), mTrackPositionType,
						"editcate", "add", configItem.key, "", "");
			}
			// Updates the checkbox on the tapped row directly rather than redrawing the whole
			// list.
			ImageView check = (ImageView) view
					.findViewById(R.id.classfy_checkbox);
			if (check != null) {
				check.setSelected(configItem.enabled);
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		// Both INVISIBLE and GONE take this branch, which reorders the adapter before notifying.
		// Every call with a non-visible value sends event 15 again, even if the view is already
		// hidden.
		if (visibility != View.VISIBLE) {
			OnChildEventCallback(this, 15, 0, 0, getSelectClassfy());
		} else if (visibility == View.VISIBLE) {
			if (mGuideView != null) {
				PrefsManager.getInstance().putBoolean(
						"is_first_enter_classfy_edit", false);
			}
			// Each show scrolls the list back to its first row.
			mClassfyListView.setSelection(0);
		}
		super.setVisibility(visibility);
	}

	@Override
	public boolean OnChildEventCallback(Object sender, int what, int arg0,
			int arg1, Object arg2) {
		if (getParent() instanceof ChildEventListener) {
			((ChildEventListener) getParent()).OnChildEventCallback(this, what,
					arg0, arg1, arg2);
		}
		return false;
	}

	/**
	 * Unregisters from ThemeManager, which holds this view from init on.
	 */
	public void onDestory() {
		ThemeManager.getInstance().removeListener(this);
	}

	@Override
	public void notifyListener(int notifyType) {
		switch (notifyType) {
		// 1001 re-reads every themed resource applied in initClassfyList. Invalidating the data
		// set rebuilds rows with the new theme.
		case 1001:
			mNarrow.setImageDrawable(ThemeManager.getInstance()
					.getThemeDrawable("_classfy_arrow"));
			mClassfyListView.setBackgroundDrawable(ThemeManager.getInstance()
					.getThemeDrawable("_classfy_bg"));
			mClassfyListView.setDivider(new ColorDrawable(ThemeManager
					.getInstance().getThemeColor("_list_classfy_line_color")));
			mClassfyListView.setDividerHeight(1);
			mClassfyAdapter.notifyDataSetInvalidated();
			break;

		default:
			break;
		}
	}

	@Override
	public void listDragCallback(int start, int last) {
		if (mClassfyAdapter != null) {
			// last is a list row, so it is mapped to a data index before the item is looked up.
			// The raw row is what gets reported.
			ConfigItem configItem = (ConfigItem) mClassfyAdapter.getItems().get(
					mClassfyAdapter.toDataPosition(last));
			StatsReporter.reportNewsEvent(getContext(), mTrackPositionType,
					"editcate", "drag", configItem.key, last + "", "");
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The guide gets the span from r minus the list's measured width to r, and a top just
		// below the arrow view. This is set before super.onLayout lays out the children.
		if (mGuideView != null) {
			int top = ((LayoutParams) mArrowView.getLayoutParams()).topMargin;
			mGuideView.setLayoutParms(r - mClassfyListView.getMeasuredWidth(),
					r, top + mArrowView.getMeasuredHeight());
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * The margin is 52dp plus top. Example: at density 2 with top=50, it is 104+50 = 154 px. No
	 * layout is requested here.
	 */
	public void setChildPaddingTop(int top) {
		((LayoutParams) mArrowView.getLayoutParams()).topMargin = DensityUtil
				.dpToPx(52f) + (top);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
