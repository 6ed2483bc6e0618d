/*
 * Shows a news category name as a tile filled with the theme's main colour, with no image and no
 * data to fetch. Because of that, it marks itself as loaded and to be shown as soon as it is
 * built. Its title is set through setClassfyBean, from the bean's value or from a default string.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.manager.ThemeManager;

/**
 * 新闻的分类
 *
 */
public class NewsPushClassfyItem extends NewsPushRectItemImpl {
	TextView mClassfyTextView;
	ConfigItem mClassfyBean;

	public NewsPushClassfyItem(Context context) {
		super(context);
		init();
	}

	public NewsPushClassfyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsPushClassfyItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.news_push_classfy_item, this);

		setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));


		mClassfyTextView = (TextView) findViewById(R.id.push_classfy_text);
		// Both flags start true, so code that checks them never waits on this tile.
		mIsLoadDataFinish = true;
		mIsNeedToShow = true;
		
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	public void setTitle(String title) {
		mClassfyTextView.setText(title);
		
	}

	public void setClassfyBean(ConfigItem mClassfyBean) {
		// On a null bean only the text falls back to the default string, and the field keeps the
		// last bean given, so getClassfyBean can still return an earlier category.
		if (mClassfyBean == null) {
			setTitle(getContext().getString(R.string.push_news_classfy_name));
		} else {
			this.mClassfyBean = mClassfyBean;
			setTitle(mClassfyBean.value);
		}
	}

	public ConfigItem getClassfyBean() {
		return mClassfyBean;
	}
}
