/*
 * Shows the available news languages as a themed list and records the user's choice. onStart calls
 * LanguageManager's login with this view as the callback. A non-null Channel from a
 * LanguageRequest whose position is not -1 becomes the list data. refreshData sets forceUpdate
 * only on items whose name matches the selected language, and a click changes the selection and
 * notifies LanguageManager's listeners. The view also registers with ThemeManager and restyles
 * itself when action 1001 arrives.
 */
package com.fensavio.newslocker.ui.view.setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.util.Listener;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.request.LanguageRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.LanguageAdapter;
import com.fensavio.newslocker.ui.callback.ChildEventListener;
import com.fensavio.newslocker.ui.view.locker.LifecycleCallbacks;

import java.util.List;

public class NewsLanguageView extends ListView implements AdapterView.OnItemClickListener, Listener, ResponseCallback, ChildEventListener,LifecycleCallbacks{

    LanguageAdapter mAdapter;
    Channel mContentBean;
	int mTrackHeadType;

    public NewsLanguageView(Context context) {
        super(context);
        init();
    }

    public NewsLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mAdapter = new LanguageAdapter(getContext());
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        // The view is styled once at construction and then registered, so later theme changes
        // reach notifyListener.
        onThemeChange();
        ThemeManager.getInstance().addListener(this);
    }

    private void refreshData(){
        if(mContentBean != null) {
            String selectLanguage = LanguageManager.getInstance().getSelectLanguage();
            // With no stored choice, the channel's title becomes the selection and is saved, so
            // later clicks compare against a non-empty name.
            if(TextUtils.isEmpty(selectLanguage)){
                selectLanguage = mContentBean.title;
                LanguageManager.getInstance().setSelectLanguage(selectLanguage);
            }
            // flag only the currently selected language
            for (UpdateInfo updateInfo : (List<UpdateInfo>) mContentBean.items) {
                // Every item is rewritten, which clears the flag left by any previous selection;
                // here forceUpdate serves as the selection marker.
                if(updateInfo.name.equals(selectLanguage)){
                    updateInfo.forceUpdate = true;
                }else{
                    updateInfo.forceUpdate = false;
                }
            }
            // Code 22 goes to the parent only when there is more than one language, the same
            // threshold hasLanguageData uses.
            if (mContentBean.items.size() > 1) {
                OnChildEventCallback(this, 22, 0, 0, null);
            }
            mAdapter.setLanguages(mContentBean.items);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    public void setHeadType(int type){
    	this.mTrackHeadType = type;
    }

	@Override
	public void onResume() {
	}

	@Override
	public void onStart(Bundle savedInstanceState) {
		LanguageManager.getInstance().login(getContext(), this);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onMonitor(Bundle timeBundle) {
	}

	@Override
	public boolean OnChildEventCallback(Object obj, int code, int arg1, int arg2, Object arg3) {
		if(getParent() instanceof ChildEventListener){
			((ChildEventListener)getParent()).OnChildEventCallback(this, code, arg1, arg2, arg3);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView viewPager, View view, int i, long l) {
		// Code 31 is sent on every click, before checking whether the tapped row carries an
		// UpdateInfo tag.
		OnChildEventCallback(this, 31, 0, 0, null);

		if(view.getTag() instanceof UpdateInfo){
			UpdateInfo info = (UpdateInfo)view.getTag(); 
			// Tapping the current language does nothing. A different one is reported, saved and
			// re-flagged in the list, and then listeners receive 1003.
			if(!LanguageManager.getInstance().getSelectLanguage().equals(info.name)){
				StatsReporter.reportNewsEvent(getContext(), 1, "setting", "languageselect", info.name, "", "");
				LanguageManager.getInstance().setSelectLanguage(info.name);
				refreshData();
				LanguageManager.getInstance().notifyListeners(1003);
			}
		}
	}
	
	/**
	 * Returns true only when there is more than one item, so a channel with a single language
	 * counts as having no data.
	 */
	public boolean hasLanguageData(){
		return mContentBean != null && mContentBean.items != null && mContentBean.items.size() > 1;
	}
	
	public void onThemeChange() {
		setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_shadow_bg"));
		setDivider(new ColorDrawable(ThemeManager.getInstance().getThemeColor("_list_line_color")));
		setDividerHeight(1);
	}

	@Override
	public void notifyListener(int actionCode) {
		if (actionCode == 1001) {
			onThemeChange();
		}
	}
	


	@Override
	public void onResponseSuccess(Object response, Object request,
			boolean fromNet) {
		
		if(request instanceof LanguageRequest){
			Channel contentBean = (Channel) response;
			// A null response or position -1 is ignored and the previous data stays; responses to
			// other request types are ignored too.
			if(contentBean == null || contentBean.position == -1){
				return;
			}
			this.mContentBean = contentBean;
			refreshData();
		}
	}

	@Override
	public void onResponseFailure(VolleyError error, Object request) {
		
	}




}
