package com.base.res;

import com.flylnc.flynews.R;

/**
 * Holder of the attribute arrays that views read by index, pointed at the ones aapt makes from
 * values/attrs_components.xml (declared in index order, so aapt's order matches the indices).
 */
public final class Styleable {

	/** 0 icon, 1 title, 2 summary, 3 type, 4 title colour, 5 title size, 6 box width, 7 box height, 8 expand drawable. */
	public static final int[] SettingItemView = R.styleable.SettingItemView;
}
