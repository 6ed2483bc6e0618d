package com.fensavio.newslocker.ui.view.newslist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;
import com.fensavio.newslocker.util.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * News screen body: a title bar with a left button, the category tabs (NewsClassfyView) and the
 * edit button, the pager of category lists (NewsListPaper) below it, and the in-place category
 * editor (NewsClassfyEditView) over both. The tabs load the categories of the selected language
 * (event 13, 14 on failure); a tab tap (16) selects its page; closing the editor (15) saves the
 * chosen categories, which come back through ClassfyManager's CLASSFY_LIST_CHANGE; a tap beside
 * the editor (32) closes it. A language change (1003) reloads the tabs, a theme change (1001)
 * recolours the bar. The tabs, pager and editor are direct children, since each passes its
 * events to its parent.
 */
public class LockNewsListView extends RelativeLayout implements ChildEventListener, View.OnClickListener,
		LifecycleCallbacks, Listener {

	protected int mTrackPosition;
	protected ImageView mLeftButton;
	protected NewsClassfyEditView mClassfyEditView;
	protected NewsClassfyView mNewsClassfyView;
	protected NewsListPaper mListScroll;
	private View mTitleBar;
	private TextView mMenuView;

	public LockNewsListView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.lock_news_list_layout, this);
		mTitleBar = findViewById(R.id.title_bar);
		mLeftButton = (ImageView) findViewById(R.id.news_list_left_button);
		mNewsClassfyView = (NewsClassfyView) findViewById(R.id.news_classfy_view);
		mListScroll = (NewsListPaper) findViewById(R.id.news_list_paper);
		mClassfyEditView = (NewsClassfyEditView) findViewById(R.id.news_classfy_edit_view);
		mMenuView = (TextView) findViewById(R.id.detail_news_menu_view);
		mMenuView.setOnClickListener(this);
		// the pager moves the tabs' underline as it is swiped
		mListScroll.setClassfyView(mNewsClassfyView);
		onThemeChange();
		// Both listeners are removed in onDestroy.
		ThemeManager.getInstance().addListener(this);
		LanguageManager.getInstance().addListener(this);
	}

	@Override
	public void onStart(Bundle bundle) {
		mNewsClassfyView.onStart(bundle);
	}

	@Override
	public void onResume() {
		mListScroll.onResume();
	}

	@Override
	public void onPause() {
		mListScroll.onPause();
	}

	@Override
	public void onStop() {
		mListScroll.onStop();
	}

	@Override
	public void onDestroy() {
		ThemeManager.getInstance().removeListener(this);
		LanguageManager.getInstance().removeListener(this);
		mNewsClassfyView.onDestroy();
		mClassfyEditView.onDestory();
		mListScroll.onDestroy();
	}

	@Override
	public void onMonitor(Bundle bundle) {
	}

	public void onThemeChange() {
		mTitleBar.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
		setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
		mMenuView.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_force_text_color"));
	}

	@Override
	public void notifyListener(int what) {
		switch (what) {
		case 1001:
			onThemeChange();
			break;
		// the news language changed: load the tabs (and with them the lists) of the new language
		case 1003:
			mNewsClassfyView.reloadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.detail_news_menu_view) {
			// The edit button toggles the editor.
			mClassfyEditView.setVisibility(isClassfyEditVisible() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean OnChildEventCallback(Object sender, int event, int param1, int param2, Object obj) {
		switch (event) {
		case 13:
			if (obj instanceof NewsCategory) {
				onClassfyLoaded(((NewsCategory) obj).items);
			}
			break;
		case 14:
			// no categories from the server: show the kept choice if nothing is shown yet
			if (mNewsClassfyView.getClassfyList() == null) {
				List kept = ClassfyManager.getInstance().getSelectedClassfies();
				if (kept != null && kept.size() > 0) {
					// The kept list is copied before it is shown.
					classfySelectFinish(new ArrayList(kept));
				}
			}
			break;
		case 15:
			onClassfyEdited((List) obj);
			break;
		case 16:
			if (obj instanceof ConfigItem) {
				mListScroll.selectClassfy((ConfigItem) obj);
			}
			break;
		case 32:
			mClassfyEditView.setVisibility(View.GONE);
			break;
		default:
			// Any other event goes to the parent with this view as the sender.
			if (getParent() instanceof ChildEventListener) {
				((ChildEventListener) getParent()).OnChildEventCallback(this, event, param1, param2, obj);
			}
			break;
		}
		return false;
	}

	/**
	 * Shows the chosen categories of a language: those marked chosen, else the kept choice's keys
	 * found here, else all of them. A choice made up here is kept through ClassfyManager.
	 */
	private void onClassfyLoaded(List all) {
		if (all == null || all.size() == 0) {
			return;
		}
		List selected = new ArrayList();
		for (Object o : all) {
			// Every element of all must be a ConfigItem.
			if (((ConfigItem) o).enabled) {
				selected.add(o);
			}
		}
		List kept = ClassfyManager.getInstance().getSelectedClassfies();
		if (selected.size() == 0) {
			if (kept != null) {
				// The result follows the kept order, not the server's. Kept keys missing here are
				// dropped, and a key kept twice adds its item twice.
				for (Object k : kept) {
					for (Object o : all) {
						if (((ConfigItem) o).key.equals(((ConfigItem) k).key)) {
							selected.add(o);
							break;
						}
					}
				}
			}
			if (selected.size() == 0) {
				selected.addAll(all);
			}
		}
		// Saves only when the keys or their order differ. With nothing kept, sameKeys is false, so
		// the first load always saves.
		if (!sameKeys(kept, selected)) {
			ClassfyManager.getInstance().saveSelectedClassfies(new ArrayList(selected), false, 0);
		}
		// The editor gets its own copies of both lists.
		mClassfyEditView.setData(new ArrayList<ConfigItem>(all));
		mClassfyEditView.setSelectClassfy(new ArrayList(selected));
		// The tabs and the pager start at the first category.
		classfySelectFinish(selected);
	}

	/** Keeps the editor's choice when it differs from the tabs, staying on the current category. */
	private void onClassfyEdited(List list) {
		// An empty or unchanged choice is ignored. Otherwise only the save happens here; the tabs
		// change when ClassfyManager reports the new list.
		if (list == null || list.size() == 0 || sameKeys(mNewsClassfyView.getClassfyList(), list)) {
			return;
		}
		// Index of the current category in the new list, or 0 if it was removed. For example,
		// current "sports" in [news, sports, tech] gives 1.
		int tab = 0;
		String current = getCurrentClassfy();
		for (int i = 0; i < list.size(); i++) {
			if (((ConfigItem) list.get(i)).key.equals(current)) {
				tab = i;
				break;
			}
		}
		ClassfyManager.getInstance().saveSelectedClassfies(new ArrayList(list), true, tab);
	}

	/**
	 * Order matters. A null list never matches, so two nulls differ.
	 */
	private static boolean sameKeys(List a, List b) {
		if (a == null || b == null || a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!((ConfigItem) a.get(i)).key.equals(((ConfigItem) b.get(i)).key)) {
				return false;
			}
		}
		return true;
	}

	public void classfySelectFinish(List data) {
		mNewsClassfyView.setClassfyList(data, 0);
		mListScroll.setData(data, 0);
	}

	public void setIsNoNeedtoSendScreen(boolean notNeedToSend) {
		mListScroll.setIsNoNeedtoSendScreen(notNeedToSend);
	}

	/** Height from the top that stays with the children: the title bar and the list's banner. */
	public int getUnScrollHeight() {
		// For example, a pager top of 120 and a banner of 200 give 320. With no current page, only
		// the pager top counts.
		int height = mListScroll.getTop();
		NewsItemListView current = mListScroll.mPagerAdapter.getCurrentView();
		if (current != null) {
			height += current.getUnScrollheight();
		}
		return height;
	}

	public boolean isClassfyEditVisible() {
		return mClassfyEditView.getVisibility() == View.VISIBLE;
	}

	public void stopAllListScrollCarousel() {
		mListScroll.stopAllChildCarousel();
	}

	public void startListScrollCarousel() {
		mListScroll.startCurrentChildCarousel();
	}

	public String getCurrentClassfy() {
		return mNewsClassfyView.getCurrentClassfy();
	}

	/** Back closes the category editor when it is open. */
	public boolean onBackPress() {
		if (isClassfyEditVisible()) {
			mClassfyEditView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
