/*
 * Vertical A to Z index drawn below a header strip whose height is the height_area_head_view
 * dimension. The space under the header is split into 26 equal slots. onDraw paints each letter
 * centred in its slot and highlights selectedIndex, and dispatchTouchEvent maps the touch y to a
 * slot. A new in-range slot notifies the listener, shows the letter in the optional hint view and
 * redraws; lifting or cancelling clears the highlight and hides the hint.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Target: 字母索引
 */

public class IntelCodeSideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener touchListener;
    // 26个字母
    public static String[] A_Z = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    private TextView hintView;

    public IntelCodeSideBar(Context context) {
        super(context);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景透明
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        int height = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        int realHeight = getHeight() - height;
        int width = getWidth(); // 获取宽度
        // Integer division drops the remainder, so any leftover pixels stay unused at the bottom.
        int singleHeight = realHeight / A_Z.length;// 获取每一个字母的高度
        for (int i = 0; i < A_Z.length; i++) {
            paint.setColor(Color.parseColor("#333333"));
            Typeface typeface = Typeface.DEFAULT;
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);// 设置抗锯齿
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_area_slider_bar));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ffc028"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(A_Z[i]) / 2; // 左右
            // drawText treats y as the baseline, so each letter sits on the bottom edge of its
            // slot: letter i at height + singleHeight × (i + 1).
            float yPos = singleHeight * i + singleHeight + height;// 每个字母的top位置
            canvas.drawText(A_Z[i], xPos, yPos, paint);
            // Reset so the highlight colour and fake bold of the selected letter don't carry over
            // to the next one.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 纵坐标
        final int oldSelectedIndex = selectedIndex;// 之前的字母索引
        int height = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        float realTop = y - height;
        int realHeight = getHeight() - height;
        float realProportion = realTop / realHeight;//相对整个view的高度的比例
        // Example: with 520px under the header, a touch 45px below it gives 45 / 520 × 26 = 2.25,
        // so index 2, letter C.
        final int index = (int) (realProportion * A_Z.length);// 计算触摸位置对应的字母索引
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP and ACTION_CANCEL clear the selection.
                selectedIndex = -1;// 索引改为-1
                invalidate();// 重绘制
                if (hintView != null) hintView.setVisibility(INVISIBLE);//隐藏提示
                break;
            default:
                // ACTION_DOWN and ACTION_MOVE both land here; the listener fires only when the
                // finger enters a different letter, and indices outside 0 to 25 are ignored.
                if (oldSelectedIndex != index) {
                    if (index >= 0 && index < A_Z.length) {
                        if (touchListener != null) {
                            touchListener.onTouchingLetterChanged(A_Z[index]);
                        }
                        if (hintView != null) {
                            hintView.setText(A_Z[index]);
                            hintView.setVisibility(VISIBLE);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Always consumes the event, so the view receives the whole gesture.
        return true;
    }


    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.touchListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String A_Z);
    }
}
