/*
 * Draws one day cell. After inflation it sizes itself to a seventh of the screen width, with a
 * square circle behind the number. setInfo then sets the number, dot visibility, text size, text
 * color, circle background and dot image from a BTDatePickerItem. Colors and drawables are fixed
 * in initResources, which every constructor calls, so they are ready before setInfo. setInfo needs
 * the child views found in onFinishInflate and fails if they are missing.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class BTDatePickerItemView extends RelativeLayout {
    private TextView dayTextView;
    private ImageView ovalImage;//圆点
    private View background;//数字背后的圆圈
    private int todayBgRes;//今天, 又圈起来的大圆的resId
    private int whiteOvalRes;//背后是白色的
    private int grayOvalRes;//背后是灰色的
    private int selectedBgRes;//选中的数字, 最外面的大圈的bgResId
    private int selectedOvalRes;//选中的数字, 中间的圆的resId
    private int todayTextColor;//今天的字体颜色
    private int selectedTextColor;//选中的日期的字体颜色
    private int selectedTodayTextColor;//选中的今天的字体颜色
    private int inRangeTextColor;//在范围内的字体颜色
    private int outOfRangeTextColor;//超出范围的字体的颜色

    public BTDatePickerItemView(Context context) {
        super(context);
        initResources();
    }

    public BTDatePickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public BTDatePickerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Each constructor calls this, so the values are set whichever constructor inflation uses.
     */
    private void initResources(){
        todayBgRes = R.drawable.febf28_oval;
        whiteOvalRes = R.drawable.ffffff_oval;
        grayOvalRes = R.drawable.cccccc_oval;

        selectedBgRes = R.drawable.cb4_oval;
        selectedOvalRes = R.drawable._333_oval;

        todayTextColor = 0xFFF6B108;
        selectedTextColor = 0xFF333333;
        selectedTodayTextColor = 0xFFFFFFFF;
        inRangeTextColor = 0xFFB2B2B2;
        outOfRangeTextColor = 0xFFE0E0E0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayTextView = (TextView)findViewById(R.id.day_tv);
        ovalImage = (ImageView)findViewById(R.id.oval_iv);
        background = findViewById(R.id.background);
        // Example: on a 1080 px wide screen at density 3, padding is 27 px, so the width is (1080
        // - 27) / 7 = 150 px after integer division. The circle is then (int)(150 * 0.8) = 120 px.
        int padding = BTScreenUtils.dp2px(getContext(), 9.0f);
        int itemViewWidth = (ScreenUtils.getScreenWidth(getContext()) - padding) / 7;
        ViewGroup.LayoutParams params = getLayoutParams();
        int ovalWidth = (int)(itemViewWidth * 0.8);
        if(background != null){
            ViewGroup.LayoutParams ovalParams = background.getLayoutParams();
            if(ovalParams != null) {
                ovalParams.width = ovalWidth;
                ovalParams.height = ovalWidth;
                background.setLayoutParams(ovalParams);
            }
        }

        // The cell is as wide as a seventh of the screen but only as tall as the circle. With the
        // numbers above that is 150 by 120 px.
        if(params != null){
            params.width = itemViewWidth;
            params.height = ovalWidth;
            setLayoutParams(params);
        }
    }

    public void setInfo(BTDatePickerItem item){
        if(item == null){
            return;
        }
        // The dot image is set in every branch below, even when the dot is gone, so visibility
        // alone decides whether it shows.
        dayTextView.setText(String.valueOf(item.day));
        if(item.needSmallOval){
            BTViewUtils.setViewVisible(ovalImage);
        }else{
            BTViewUtils.setViewGone(ovalImage);
        }

        // A selected day uses 18 sp text; any other day uses 16 sp.
        if(item.selected) {
            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }else{
            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // Previous-month and next-month cells test the range and use the isToday() comparison.
        // Current-month cells skip the range test and use the isToday field.
        if(item.prev || item.next){
            // Both bounds are inclusive: a time equal to minTime or maxTime counts as in range.
            if(item.time >= item.minTime && item.time <= item.maxTime){
                if(item.selected){
                    background.setBackgroundResource(selectedBgRes);
                    dayTextView.setTextColor(selectedTextColor);
                    ovalImage.setImageResource(selectedOvalRes);
                }else{
                    background.setBackgroundColor(Color.WHITE);
                    if(item.isToday()){
                        dayTextView.setTextColor(todayTextColor);
                        ovalImage.setImageResource(todayBgRes);
                    }else{
                        dayTextView.setTextColor(inRangeTextColor);
                        ovalImage.setImageResource(grayOvalRes);
                    }
                }
            }else{
                background.setBackgroundColor(Color.WHITE);
                if(item.isToday()){
                    dayTextView.setTextColor(todayTextColor);
                    ovalImage.setImageResource(todayBgRes);
                }else{
                    dayTextView.setTextColor(outOfRangeTextColor);
                    ovalImage.setImageResource(whiteOvalRes);
                }
            }
        }else{
            if(item.selected){
                // A selected today gets the today circle as its background, white text and a white
                // dot, so the number stays readable on the filled circle.
                if(item.isToday){
                    background.setBackgroundResource(todayBgRes);
                    dayTextView.setTextColor(selectedTodayTextColor);
                    ovalImage.setImageResource(whiteOvalRes);
                }else{
                    background.setBackgroundResource(selectedBgRes);
                    dayTextView.setTextColor(selectedTextColor);
                    ovalImage.setImageResource(selectedOvalRes);
                }
            }else{
                background.setBackgroundColor(Color.WHITE);
                if(item.isToday){
                    dayTextView.setTextColor(todayTextColor);
                    ovalImage.setImageResource(todayBgRes);
                }else{
                    // An unselected current-month day reuses the selected text color with a gray
                    // dot.
                    dayTextView.setTextColor(selectedTextColor);
                    ovalImage.setImageResource(grayOvalRes);
                }
            }
        }
    }
}
