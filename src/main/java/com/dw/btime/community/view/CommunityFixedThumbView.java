/*
 * An auto-fixed thumbnail grid with square cells sized so that three fit across the screen. It
 * also declares a small holder that describes one image by cloud flag, URL, local path, file data
 * and share flag.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.view.AutoFixedThumbBaseView;

public class CommunityFixedThumbView extends AutoFixedThumbBaseView {


    static public class CommunityImgItem {
        public boolean isCloud = false;
        public String url;
        public String path;
        public FileData fileData;
        public boolean isShare = false;
    }

    public CommunityFixedThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int mViewMarginWidth = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        int mViewMarginLeft = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        // Example: screen 1080, padding 30, margin 10 gives (1080 - 60 - 20 - 10) / 3 = 330
        // pixels.
        mItemWidth = (mScreenWidth - mViewMarginLeft * 2 - mViewMarginWidth * 2 - 5 * 2) / 3;
        // Cells are square.
        mItemHeight = mItemWidth;
    }

    /**
     * Returns a new array of {width, height}; it holds zeros until onFinishInflate has run.
     */
    public int[] getSize() {
        return new int[]{mItemWidth, mItemHeight};
    }

}
