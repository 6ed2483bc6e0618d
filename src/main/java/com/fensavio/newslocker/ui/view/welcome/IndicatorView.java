/*
 * Shows a horizontal row of small dot images, one for each page, with one dot marked as current. A
 * caller may first set the two image resources, then sets the dot count, then calls
 * setCurrentIndex on each page change. An id of 0 for either image falls back to the bundled
 * indicator drawables. Dots are rebuilt only when the count changes, so new image ids reach
 * existing dots only through the next setCurrentIndex call.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;

public class IndicatorView extends LinearLayout {

    /**
     * Drawable resource ids for the current dot and the other dots; 0, the default, selects the
     * built-in drawables.
     */
    int mSelectId,mNoSelectId;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorImageResource(int noSelectId,int selectId){
        this.mNoSelectId = noSelectId;
        this.mSelectId = selectId;
    }

    public void setIndicatorCount(int count){
        // An unchanged count keeps the existing dots and their images. A count of 0 or 1 leaves
        // the row empty, so a single page shows no indicator.
        if(count != getChildCount()){
            removeAllViews();
            if(count >1) {
                for(int index = 0;index < count;index ++) {
                    ImageView img = new ImageView(getContext());
                    // Each dot is 6dp square with 2dp on each side, so neighbouring dots sit 4dp
                    // apart.
                    LayoutParams l = new LayoutParams(DensityUtil.dpToPx(6f), DensityUtil.dpToPx(6f));
                    l.leftMargin = DensityUtil.dpToPx(2f);
                    l.rightMargin = DensityUtil.dpToPx(2f);
                    img.setLayoutParams(l);
                    if (mNoSelectId == 0) {
                        img.setImageResource(R.drawable.indicator_no_select);
                    } else {
                        img.setImageResource(mNoSelectId);
                    }
                    addView(img);
                }
            }
        }
    }

    /**
     * Repaints every dot: the one at index gets the selected image and all others get the
     * unselected one. An index outside 0..childCount-1 leaves every dot unselected.
     */
    public void setCurrentIndex(int index){
        for(int i = 0;i < getChildCount();i ++){
            if(i == index){
                if(mSelectId == 0) {
                    ((ImageView) getChildAt(i)).setImageResource(R.drawable.indicator_select);
                }else{
                    ((ImageView) getChildAt(i)).setImageResource(mSelectId);
                }
            }else{
                if(mNoSelectId == 0){
                    ((ImageView) getChildAt(i)).setImageResource(R.drawable.indicator_no_select);
                }else{
                    ((ImageView) getChildAt(i)).setImageResource(mNoSelectId);
                }
            }
        }
    }
}
