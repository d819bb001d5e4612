/*
 * Exposes a view's left margin as a getter and setter pair, working on the RelativeLayout params
 * it reads once in the constructor.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.view.View;
import android.widget.RelativeLayout;

public class ViewWrapper {
    private RelativeLayout.LayoutParams mParams;
    private View mView;

    /**
     * A view whose layout params are not RelativeLayout.LayoutParams throws ClassCastException
     * here.
     */
    public ViewWrapper(View view) {
        mView = view;
        mParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
    }

    public int getLeftMargin() {
        return mParams.leftMargin;
    }

    /**
     * Writes into the cached params, reapplies them and requests layout so the new margin takes
     * effect.
     */
    public void setLeftMargin(int leftMargin) {
        mParams.leftMargin = leftMargin;
        mView.setLayoutParams(mParams);
        mView.requestLayout();
    }
}
