/*
 * A frame for a loading state that, once inflated from XML, fills itself from view_book_loading.
 * It lays out its children as if it were 40dp shorter. reSize centers the inner content frame at
 * the engine's page-content size.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class BookLoadingView extends FrameLayout{
    private FrameLayout contentView;

    public BookLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public BookLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating here means contentView is set only after XML inflation. Calling reSize before
        // that point would dereference null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_book_loading, this, true);
        contentView = (FrameLayout)findViewById(R.id.view_book_loading_content);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Laying out against a bottom edge 40dp higher makes gravity-centered children center
        // within the upper part of the view.
        super.onLayout(changed, left, top, right, bottom
                - ScreenUtils.dp2px(getContext(), 40.0F));
    }

    public void reSize(){
        // Reads the engine's static page-content size, so those values must be set before this
        // call.
        LayoutParams params = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);
    }
}
