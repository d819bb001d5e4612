/*
 * Draws a book page whose content is a MallImgPageView rendered from an ImgPage, in the same
 * background frame as BookPageView. The background, content size and upward layout shift all come
 * from BBBookMakeEngine's static page settings. Content appears only after render is called.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.util.ScreenUtils;

public class BookSpecialView extends FrameLayout {
    private MallImgPageView pageView;
    public BookSpecialView(@NonNull Context context) {
        this(context,null);
    }

    public BookSpecialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background size follows the same two modes as BookPageView, and the content frame takes
     * the engine's page content size.
     */
    public BookSpecialView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //底页内容背景
        ImageView bg = new ImageView(context);
        int w = ScreenUtils.getScreenWidth(context);
        int h = 0;
        if(BBBookMakeEngine.mFixHeight){
            bg.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            h= BBBookMakeEngine.mPageContentHeight + ScreenUtils.dp2px(context, 20) * 2;
            w= BBBookMakeEngine.mPageContentWidth + ScreenUtils.dp2px(context, 20) * 2;
        }else {
            bg.setBackgroundResource(R.drawable.bg_book_page);
            h = (int) ((w - ScreenUtils.dp2px(context, 12) * 2) * 1.4187644f) + ScreenUtils.dp2px(context, 60) * 2;
        }
        LayoutParams bgParams = new LayoutParams(w, h);
        bgParams.gravity = Gravity.CENTER;
        addView(bg, bgParams);

        pageView = new MallImgPageView(context);
        LayoutParams contentParams = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        contentParams.gravity = Gravity.CENTER;
        addView(pageView, contentParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset;
        if(BBBookMakeEngine.mFixHeight){
            offset = ScreenUtils.dp2px(getContext(), 20);
        }else {
            offset = ScreenUtils.dp2px(getContext(), 40);
        }
        // Shortening the bottom shifts the centred children up by half the offset.
        super.onLayout(changed, left, top, right, bottom - offset);
    }

    /**
     * Delegates the whole page to pageView.init with the content frame's size and the shared
     * application handler. Scale, segment type, alignment and spacing are fixed constants, so
     * every call uses the same settings.
     */
    public void render(ImgPage imgPage){
        float scale = 1.0f;
        int segType = 0;
        int align = 0;
        int space = 10;
        pageView.init(getContext(), imgPage, BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight, scale, segType, align, space, MyApplication.mHandler, 1.0f, false, false);
    }
}
