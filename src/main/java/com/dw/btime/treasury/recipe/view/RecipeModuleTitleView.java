/*
 * A horizontal header row with a title and optional right-side text. After inflation, and again on
 * every layout, a TouchDelegate stretches the right text's hit area 100 pixels above and below, so
 * taps near it reach the listener set by setOnRightClick. setInfo copies an item's strings into
 * both texts.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class RecipeModuleTitleView extends LinearLayout {
    private TextView titleText;
    private TextView rightText;

    public RecipeModuleTitleView(Context context) {
        this(context, null);
    }

    public RecipeModuleTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeModuleTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Horizontal padding comes from a dimension resource. Vertical padding is 16dp on top and
        // 8dp below.
        final int hp = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        final int vpTop = ScreenUtils.dp2px(context, 16);
        final int vpBottom = ScreenUtils.dp2px(context, 8);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(hp, vpTop, hp, vpBottom);

        LayoutInflater.from(context).inflate(R.layout.view_recipe_module_title, this, true);
        titleText = (TextView) findViewById(R.id.tv_recipe_module_title);
        rightText = (TextView) findViewById(R.id.tv_recipe_module_title_right);
        // The posted task runs later on the UI thread. By then the inflated text has usually been
        // measured, so its hit rect is real and not empty.
        post(new Runnable() {
            @Override
            public void run() {
                rightText.setEnabled(true);
                updateRightTouchDelegate();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The right text can move or resize on layout, so the stretched rect is rebuilt each time.
        updateRightTouchDelegate();
    }

    private void updateRightTouchDelegate() {
        // enlarge the touch area of the right text vertically
        Rect rect = new Rect();
        rightText.getHitRect(rect);
        // These are raw pixels, not dp, and the width stays the same. The new delegate replaces
        // any earlier one, since a view holds only one.
        rect.top -= 100;
        rect.bottom += 100;
        TouchDelegate delegate = new TouchDelegate(rect, rightText);
        setTouchDelegate(delegate);
    }

    public void setInfo(RecipeModuleTitleItem item) {
        if (item != null) {
            setTitle(item.title);
            setRightText(item.rightStr);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Null or empty text hides the right view and clears it, so a reused row does not keep old
     * text.
     */
    public void setRightText(String rightStr) {
        if (!TextUtils.isEmpty(rightStr)) {
            BTViewUtils.setViewVisible(rightText);
            rightText.setText(rightStr);
        } else {
            BTViewUtils.setViewGone(rightText);
            rightText.setText("");
        }
    }

    public void setOnRightClick(View.OnClickListener listener) {
        if (rightText != null) {
            rightText.setOnClickListener(listener);
        }
    }
}
