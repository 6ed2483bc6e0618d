/*
 * Feeds a list view with UpdateInfo entries, one language_item row each, putting the entry itself
 * in the row's tag so whoever handles a row click can read the entry from the view.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.UpdateInfo;
import com.fensavio.newslocker.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists UpdateInfo entries by their language name (version; name holds the language id). The
 * selected entry is drawn in the theme main colour and the others in white.
 */
public class LanguageAdapter extends BaseAdapter {

	List languages = new ArrayList();
	Context context;

	public LanguageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list itself; a null list makes getCount throw NullPointerException.
	 */
	public void setLanguages(List languages) {
		this.languages = languages;
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.language_item, null);
		}
		TextView language = (TextView) convertView
				.findViewById(R.id.language_name);
		// The entry is in the row's tag, so whoever handles the click reads it from the view.
		convertView.setTag(languages.get(position));
		// The colour is set on both branches because a recycled row keeps the previous row's
		// colour.
		if (((UpdateInfo) languages.get(position)).forceUpdate) {
			language.setTextColor(ThemeManager.getInstance().getThemeColor(
					"_main_color"));
		} else {
			language.setTextColor(Color.WHITE);
		}
		language.setText(((UpdateInfo) languages.get(position)).version);
		return convertView;
	}

}
