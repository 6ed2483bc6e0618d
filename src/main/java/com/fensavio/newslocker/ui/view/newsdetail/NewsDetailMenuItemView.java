/*
 * Draws one tile of the news detail menu: an icon plus either a title or, when its NewsAlbum
 * carries images, a row of "A" buttons for choosing the text size. setMenuData looks up the icon
 * by drawable name and builds one button per ImageItem, tagging each button with its item. onClick
 * turns the tapped item's position into a TextSizeManager text type and then highlights whichever
 * button's position matches the current text type index. NewsDetailMenuView creates these tiles
 * and can call setMenuData again on a theme change.
 */
package com.fensavio.newslocker.ui.view.newsdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.manager.TextSizeManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.model.ImageItem;
import com.fensavio.newslocker.ui.model.NewsAlbum;

public class NewsDetailMenuItemView extends RelativeLayout implements android.view.View.OnClickListener{

	private ImageView mIconImage;
	private TextView mNameText;

	private LinearLayout mSecondItemLayout;
	private NewsAlbum mMenuBean;
	
	int mTrackPositionType;
	
	public NewsDetailMenuItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsDetailMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsDetailMenuItemView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.new_menu_item, this);
		
		mSecondItemLayout = (LinearLayout)findViewById(R.id.second_item_layout);
		mNameText = (TextView)findViewById(R.id.menu_name);
		mIconImage = (ImageView)findViewById(R.id.menu_icon);
		
		setBackgroundColor(0xff252525);
	}

	public void setMenuData(NewsAlbum bean){
		this.mMenuBean = bean;
		// getIdentifier returns 0 when no drawable has the name in albumUrl; the icon then keeps
		// whatever image it already showed.
		int resId = getContext().getResources().getIdentifier(mMenuBean.albumUrl, "drawable", getContext().getPackageName());
		if(resId != 0){
			mIconImage.setImageResource(resId);
		}
		
		// A null or empty images array gives a plain title tile; otherwise the title is hidden and
		// the button row takes its place.
		if(mMenuBean.images == null || mMenuBean.images.length == 0){
			mNameText.setText(mMenuBean.albumTitle);
			
			mSecondItemLayout.setVisibility(View.GONE);
			mNameText.setVisibility(View.VISIBLE);
		}else{
			mSecondItemLayout.setVisibility(View.VISIBLE);
			mNameText.setVisibility(View.GONE);
			
			// Clearing first keeps repeated setMenuData calls, such as those made on a theme
			// change, from stacking extra buttons.
			mSecondItemLayout.removeAllViews();
			for(int i = 0;i < mMenuBean.images.length;i ++){
				TextView textView = new TextView(getContext());

				textView.setBackgroundColor(0x33ffffff);
				// The button whose position equals the current text type index gets the theme's
				// main color; for example, index 2 highlights the button with position 2 and
				// leaves the others translucent white.
				if(TextSizeManager.getInstance().getTextTypeIndex() == mMenuBean.images[i].position){
					textView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
				}else{
					textView.setBackgroundColor(0x33ffffff);
				}
				textView.setText("A");
				textView.setTag(mMenuBean.images[i]);
				textView.setOnClickListener(this);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.WHITE);
				// imageType carries a dp size taken from the theme_typemenu_textsize array; here
				// it is converted to pixels to size the letter.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(mMenuBean.images[i].imageType));

				// MATCH_PARENT with weight 1 splits the row evenly; the 1dp margins leave a 2dp
				// gap between neighbouring buttons.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = DensityUtil.dpToPx(1);
				params.rightMargin = DensityUtil.dpToPx(1);
				params.weight = 1f;
				textView.setLayoutParams(params);
				mSecondItemLayout.addView(textView);
			}
		}
	}
	
	public NewsAlbum getMenuData(){
		return mMenuBean;
	}

	public void setTrackPositionType(int type){
		this.mTrackPositionType = type;
	}
	@Override
	public void onClick(View v) {
		// Only the size buttons carry an ImageItem tag, so taps on anything else are ignored.
		if(!(v.getTag() instanceof ImageItem)){
			return;
		}
		// Positions 1, 2 and 3 select small, normal and large; any other position leaves the text
		// type as it was but still refreshes the highlight.
		switch(((ImageItem)v.getTag()).position){
		case 1:
			TextSizeManager.getInstance().setTextType("small");
			break;
		case 2:
			TextSizeManager.getInstance().setTextType("normal");
			break;
		case 3:
			TextSizeManager.getInstance().setTextType("large");
			break;
		}
		// Child i matches images[i] because setMenuData added the buttons in array order.
		for(int i = 0;i < mSecondItemLayout.getChildCount(); i ++){
			if(TextSizeManager.getInstance().getTextTypeIndex() == mMenuBean.images[i].position){
				mSecondItemLayout.getChildAt(i).setBackgroundColor(ThemeManager.getInstance().getThemeColor("_main_color"));
			}else{
				mSecondItemLayout.getChildAt(i).setBackgroundColor(0x33ffffff);
			}
		}
	}
}
