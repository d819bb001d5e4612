/*
 * A placeholder page built in code by init(). It stacks a book-page background, a centered content
 * frame at the engine's page-content size, and a grey "no print content" text. It lays out its
 * children as if it were 20dp shorter in fixed-height mode, or 40dp shorter otherwise.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class BookPageEmptyView extends FrameLayout {
    private FrameLayout contentView;

    public BookPageEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public BookPageEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The engine's page-content size and mFixHeight must be set first. Each call adds the whole
     * view set again.
     */
    public void init(){
        Context context = getContext();
        ImageView contentImage = new ImageView(context);
        int width = ScreenUtils.getScreenWidth(context);
        int height;
        // In fixed-height mode, the background is the content size plus a 20dp margin on every
        // side.
        if (BBBookMakeEngine.mFixHeight){
            contentImage.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            height = BBBookMakeEngine.mPageContentHeight + ScreenUtils.dp2px(context, 20.0F) * 2;
            width = BBBookMakeEngine.mPageContentWidth + ScreenUtils.dp2px(context, 20.0F) * 2;
        }else {
            contentImage.setBackgroundResource(R.drawable.bg_book_page);
            // Otherwise the width is the screen width, and the height comes from the width less
            // 24dp, scaled and then padded by 120dp. At density 3 on a 1080px screen, (1080 - 72)
            // * 1.4187644 truncates to 1430, and adding 360 gives 1790.
            height = (int)((width - ScreenUtils.dp2px(context, 12.0F) * 2)
                    * 1.4187644F) + ScreenUtils.dp2px(context, 60.0F) * 2;
        }
        LayoutParams ilp = new LayoutParams(width, height);
        ilp.gravity = Gravity.CENTER;
        addView(contentImage, ilp);
        contentView = new FrameLayout(context);
        // Added after the background, so it draws on top. It is centered at the same page-content
        // size the engine uses for real pages.
        ilp = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        ilp.gravity = Gravity.CENTER;
        addView(contentView, ilp);

        TextView textView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.no_print_content);
        lp.gravity = Gravity.CENTER;
        contentView.addView(textView, lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Trimming the bottom edge by 20dp in fixed-height mode, or 40dp otherwise, moves the
        // centered background and text upward.
        super.onLayout(changed, left, top, right, BBBookMakeEngine.mFixHeight ? bottom -
                ScreenUtils.dp2px(getContext(), 20.0F) :
                bottom - ScreenUtils.dp2px(getContext(), 40.0F));
    }
}
