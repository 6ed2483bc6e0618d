package com.app.res;

import com.flylnc.flynews.R;

/**
 * Holder of the attribute arrays and indices that views read, pointed at the ones aapt makes from
 * values/attrs_keyguard.xml.
 */
public final class Styleable {

	/** Keypad key of keyguard.lock.PasswordItemView. */
	public static final int[] PasswordItemView = R.styleable.PasswordItemView;
	/**
	 * Indices into the PasswordItemView array above, in the order aapt assigns; each is read from
	 * the attributes obtained with that array.
	 */
	public static final int PasswordItemView_num_image_normal = R.styleable.PasswordItemView_num_image_normal;
	public static final int PasswordItemView_num_image_press = R.styleable.PasswordItemView_num_image_press;
	public static final int PasswordItemView_cricle_image_normal = R.styleable.PasswordItemView_cricle_image_normal;
	public static final int PasswordItemView_cricle_image_press = R.styleable.PasswordItemView_cricle_image_press;
	public static final int PasswordItemView_text = R.styleable.PasswordItemView_text;

	/** ui.view.component.AutoTextView: index 0 is the text size. */
	public static final int[] auto3d = R.styleable.auto3d;
	/**
	 * Index into auto3d, read from the attributes obtained with that array.
	 */
	public static final int auto3d_autoTextSize = R.styleable.auto3d_autoTextSize;
}
