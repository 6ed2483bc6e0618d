/*
 * Builds a clock-style block from an inflated layout: hour and minute text split by a small
 * divider, plus date and weekday labels. Construction loads an ultralight font from assets for the
 * digits, sizes everything at scale 1 and sets locale-dependent spacing for the date line.
 * setScaleTarget can later resize all the parts together, with every size being a fixed dp design
 * value multiplied by the target.
 */
package com.fensavio.newslocker.ui.view.welcome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.util.DensityUtil;
import com.fensavio.newslocker.util.DeviceUtils;

public class TimeItem extends RelativeLayout {

    private TextView mTimeHourView,mTimeMinuteView;

    private View mTimeDiv;


    private TextView mDateView,mWeekView;

    public TimeItem(Context context) {
        super(context);
        init();
    }

    public TimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Inflating into this attaches the layout's views directly to this view, so the
        // findViewById calls below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.time_view_layout,this);
        mTimeHourView = (TextView) findViewById(R.id.time_hour_view);
        mTimeMinuteView = (TextView) findViewById(R.id.time_minute_view);
        mTimeDiv = findViewById(R.id.time_div);

        mDateView = (TextView) findViewById(R.id.date_view);
        mWeekView = (TextView) findViewById(R.id.week_view);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaneue_ultralight.ttf");
        mTimeHourView.setTypeface(typeface);
        mTimeMinuteView.setTypeface(typeface);
        // Needs the views found above. At scale 1 the digits are 32dp and the date text is 7dp.
        setScaleTarget(1);
        RelativeLayout.LayoutParams hourParams = (LayoutParams) mTimeHourView.getLayoutParams();
        hourParams.leftMargin = 0;
        // Chinese locales show the date before the weekday, others the other way round
        if(DeviceUtils.getLocale().contains("zh")){
            // Only the view that gets the 4dp left margin is spaced off its neighbour; the other
            // view has its margin cleared.
            RelativeLayout.LayoutParams dateParams = (LayoutParams) mDateView.getLayoutParams();
            dateParams.leftMargin = 0;
            RelativeLayout.LayoutParams weekParams = (LayoutParams) mWeekView.getLayoutParams();
            weekParams.leftMargin = DensityUtil.dpToPx(4f);
        }else{
            RelativeLayout.LayoutParams weekParams = (LayoutParams) mWeekView.getLayoutParams();
            weekParams.leftMargin = 0;
            RelativeLayout.LayoutParams dateParams = (LayoutParams) mDateView.getLayoutParams();
            dateParams.leftMargin = DensityUtil.dpToPx(4f);
        }
    }

    /**
     * Multiplies each dp design size by target before converting it. For example, target 0.5 gives
     * 16dp digits, a divider 1.5dp wide and 10dp tall, and 3.5dp date text.
     */
    public void setScaleTarget(float target){
        mTimeHourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(32 * target));
        mTimeMinuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(32*target));

        RelativeLayout.LayoutParams divParams = (LayoutParams) mTimeDiv.getLayoutParams();
        divParams.width = DensityUtil.dpToPx(3*target);
        divParams.height = DensityUtil.dpToPx(20*target);
        divParams.leftMargin = DensityUtil.dpToPx(4*target);
        divParams.rightMargin = DensityUtil.dpToPx(4*target);
        // Centres the divider vertically in a 40dp band: at target 1 each vertical margin is half
        // of 40dp minus 20dp, about 10dp. Each dp value is converted separately before the
        // subtraction.
        divParams.topMargin = (DensityUtil.dpToPx(40*target) - DensityUtil.dpToPx(20*target)) /2;
        divParams.bottomMargin = (DensityUtil.dpToPx(40*target) - DensityUtil.dpToPx(20*target))/2;
        // Reassigning the params requests a new layout, so the changed divider size and margins
        // take effect.
        mTimeDiv.setLayoutParams(divParams);
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(7 * target));
        mWeekView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dpToPx(7*target));
    }
}
