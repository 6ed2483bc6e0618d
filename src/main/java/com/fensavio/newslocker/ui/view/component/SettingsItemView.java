package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

/**
 * Builds one settings row: an icon, a title, an optional summary, a trailing text and, depending
 * on type, a SettingsCheckBox, an expand image or neither. init inflates the layout and finds the
 * child views. The three-argument constructor then reads styled attributes and pushes them through
 * the public setters. setChecked and isChecked forward to the inner checkbox, which is made
 * non-clickable so the row itself handles touches.
 */
public class SettingsItemView extends RelativeLayout {

	private ImageView mIcon;

	private TextView mTitle;

	private TextView mSummry;

	private TextView mLastText;

	private SettingsCheckBox mCheckBox;

	private ImageView mExpand;

	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before the attributes are read, because the setters below use the inflated
		// child views.
		init();
		// Attributes are read by index within R.styleable.SettingItemView: 0 icon, 1 title, 2
		// summary, 3 type, 4 title color, 5 title size, 6 and 7 control width and height, 8 expand
		// drawable.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SettingItemView, defStyle, 0);

		// A missing icon attribute passes null to setIcon, which collapses the icon's space.
		setIcon(array.getDrawable(0));
		Drawable expandDrawble = array.getDrawable(8);
		if (expandDrawble != null) {
			mExpand.setImageDrawable(expandDrawble);
		}
		setTitle(array.getString(1));
		// Defaults to a white title at 16 dp when the attributes are absent.
		int textColor = array.getColor(4, 0xffffffff);
		mTitle.setTextColor(textColor);
		int textSize = array.getDimensionPixelSize(5, DensityUtil.dp(16));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		int boxW = array.getDimensionPixelSize(6, 0);
		int boxH = array.getDimensionPixelSize(7, 0);

		// Overrides sizes only when both dimensions are non-zero. The same size goes to the
		// checkbox and the expand image, editing their params in place during construction.
		if (boxW != 0 && boxH != 0) {
			mCheckBox.getLayoutParams().width = boxW;
			mCheckBox.getLayoutParams().height = boxH;

			mExpand.getLayoutParams().width = boxW;
			mExpand.getLayoutParams().height = boxH;
		}

		// An absent summary hides the summary view, and an absent type defaults to 0, the row with
		// neither control.
		setSummry(array.getString(2));
		setType(array.getInteger(3, 0));
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Without attributes, only init runs, so the summary stays visible and the inflated layout
	 * decides which controls show.
	 */
	public SettingsItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		
		setBackgroundResource(R.drawable.settings_item_selector);

		LayoutInflater.from(getContext()).inflate(R.layout.setting_item_layout,
				this);
		mIcon = (ImageView) findViewById(R.id.setting_icon);
		mTitle = (TextView) findViewById(R.id.setting_title);
		mSummry = (TextView) findViewById(R.id.setting_summry_text);
		mCheckBox = (SettingsCheckBox) findViewById(R.id.setting_select_box);
		mExpand = (ImageView) findViewById(R.id.setting_expand_view);
		mLastText = (TextView) findViewById(R.id.setting_item_last_text);
		// Keeps the checkbox from taking clicks, so the row's own click handling decides when
		// setChecked is called.
		mCheckBox.setClickable(false);

	}

	public void setLastText(String text) {
		mLastText.setText(text);
	}

	public void setTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setExpandDrawable(int resId) {
		mExpand.setImageResource(resId);
	}

	public void setExpandViewVisible(int visible) {
		mExpand.setVisibility(visible);
	}

	/**
	 * A null icon gets zero width and right margin, so it takes no horizontal space.
	 */
	public void setIcon(Drawable icon) {
		if (icon == null) {
			RelativeLayout.LayoutParams lp = (LayoutParams) mIcon
					.getLayoutParams();
			lp.width = 0;
			lp.rightMargin = 0;
			mIcon.setLayoutParams(lp);
		} else {
			mIcon.setImageDrawable(icon);
		}
	}

	/**
	 * A null or empty title leaves the existing text unchanged.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
	}

	/**
	 * Goes through SettingsCheckBox.setChecked, so a visible, laid-out box animates to the new
	 * state.
	 */
	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);

	}

	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	/**
	 * An empty or null summary hides the view instead of showing blank text.
	 */
	public void setSummry(String summer) {
		if (!TextUtils.isEmpty(summer)) {
			mSummry.setText(summer);
		} else {
			mSummry.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 0 hides both controls and aligns the trailing text to the parent's right edge. Type 1
	 * shows only the checkbox, and type 2 shows only the expand image. Any other value leaves
	 * visibility as it was.
	 */
	public void setType(int type) {
		switch (type) {
		case 0:
			mCheckBox.setVisibility(View.GONE);
			mExpand.setVisibility(View.GONE);
			LayoutParams lp = (LayoutParams) mLastText.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case 1:
			mCheckBox.setVisibility(View.VISIBLE);
			mExpand.setVisibility(View.GONE);
			break;
		case 2:
			mCheckBox.setVisibility(View.GONE);
			mExpand.setVisibility(View.VISIBLE);
			break;
		}
	}
}
