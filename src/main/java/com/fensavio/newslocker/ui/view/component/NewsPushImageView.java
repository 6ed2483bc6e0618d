/*
 * Image view that keeps the URL it was last asked to show, so owners can match late load results
 * against it. It also puts a translucent dark layer over its content, and catches exceptions
 * thrown while drawing.
 */
package com.fensavio.newslocker.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fensavio.newslocker.image.RecyclingImageView;

public class NewsPushImageView extends RecyclingImageView{
	private String mImgUrl;
	private Context mContext;
	private boolean mNeedDrawSource;
	
	public NewsPushImageView(Context context) {
		super(context);
		mContext = context;
	}

	public NewsPushImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}


	public void setImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}
	
	public String getImgUrl() {
		return mImgUrl;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Black at alpha 77 of 255, about 30%, is drawn in dispatchDraw, which runs after onDraw,
		// so it lies over the image.
		canvas.drawColor(Color.argb(77, 0, 0, 0));
		canvas.restore();
		
		// Any exception from drawing is printed rather than thrown, so one bad bitmap does not
		// stop the frame.
		try {
			super.dispatchDraw(canvas);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
