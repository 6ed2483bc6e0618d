/*
 * Stores the chosen text size type under text_type in PrefsManager, with "normal" as the default.
 * It tells its listeners when the type changes and maps the type to an index or to a pixel size
 * from dimen resources.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.res.Resources;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.ListenerList;
import com.fensavio.newslocker.util.PrefsManager;

public class TextSizeManager extends ListenerList {

	Context context;

	Resources resources;

	static TextSizeManager instance;

	private TextSizeManager(Context context) {
		this.context = context;
		this.resources = this.context.getResources();
	}

	public static TextSizeManager getInstance() {
		if (instance == null) {
			instance = new TextSizeManager(NewsLockerApplication.getInstance());
		}
		return instance;
	}

	public void setTextType(String textType) {
		String currentType = PrefsManager.getInstance().getString("text_type", "normal");
		// Writes and notifies only on an actual change, so setting the same type again sends
		// nothing.
		if (!currentType.equals(textType)) {
			PrefsManager.getInstance().putString("text_type", textType);
			notifyListeners(1002);
		}
	}
	
	public int getTextTypeIndex() {
		String currentType = PrefsManager.getInstance().getString("text_type", "normal");
		// Any value other than small or normal, including unknown ones, maps to 3.
		if (currentType.equals("small")) {
			return 1;
		} else if (currentType.equals("normal")) {
			return 2;
		} else {
			return 3;
		}
	}

	public int getTextDimension(String suffix) {
		String currentType = PrefsManager.getInstance().getString("text_type", "normal");
		// Looks up a dimen named type + suffix at run time; an unknown name gives id 0 and
		// therefore a size of 0.
		int id = resources.getIdentifier(currentType + suffix, "dimen", context.getPackageName());
		int size = 0;
		if (id != 0) {
			size = resources.getDimensionPixelSize(id);
		}
		return size;
	}

}
