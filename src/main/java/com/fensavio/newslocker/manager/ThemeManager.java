/*
 * Singleton that resolves theme-specific Android resources by prefixing a resource name with the
 * theme key stored in preferences, which defaults to theme_white. init must run before
 * getInstance, which returns null until then. Changing the theme saves the new key and notifies
 * listeners with code 1001.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fensavio.newslocker.util.ListenerList;
import com.fensavio.newslocker.util.PrefsManager;

public class ThemeManager extends ListenerList {

	private Context context;
	private Resources resources;

	private static ThemeManager instance;

	public static void init(Context context) {
		if (instance == null) {
			instance = new ThemeManager(context);
		}
	}

	private ThemeManager(Context context) {
		this.context = context;
		this.resources = this.context.getResources();
	}

	public static ThemeManager getInstance() {
		return instance;
	}

	public void setTheme(String theme) {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		// Setting the current theme again saves nothing and notifies no one.
		if (!curTheme.equals(theme)) {
		PrefsManager.getInstance().putString("theme", theme);
			this.notifyListeners(1001);
		}
	}

	public int getThemeColor(String name) {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		// No separator is added, so theme_white with name _text looks up theme_white_text;
		// getIdentifier returns 0 when nothing matches, and getColor then throws
		// Resources.NotFoundException.
		int color = resources
				.getColor(resources.getIdentifier(curTheme + name, "color",
						context.getPackageName()));
		return color;
	}

	public Drawable getThemeDrawable(String name) {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		Drawable drawable = resources.getDrawable(resources.getIdentifier(
				curTheme + name, "drawable", context.getPackageName()));
		return drawable;
	}

	public String[] getThemeArray(String name) {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		String[] list = resources.getStringArray(resources.getIdentifier(
				curTheme + name, "array", context.getPackageName()));
		return list;
	}

	public int getThemeResourceId(String type, String name) {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		// Returns 0 when no resource of that type and name exists.
		return resources.getIdentifier(curTheme + name, type,
				context.getPackageName());
	}

	public boolean isBlackTheme() {
		String curTheme = PrefsManager.getInstance().getString("theme",
				"theme_white");
		// Any stored key other than theme_black, including the default, counts as not black.
		return curTheme.equals("theme_black");
	}

}
