/*
 * Shows a small tip popup below an anchor view, with a text and a close icon. show inflates the
 * layout, measures it unconstrained so its height is known in advance, sets a flag through
 * BTEngine's LitClassMgr, and shows the popup 100 ms later on the app handler; dismiss closes it.
 * canShowPop asks the same manager whether the tip may be shown.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.ScreenUtils;

public class PhotoShopTipPop {
    private PopupWindow mPopWnd;

    private LinearLayout mContainer;
    private TextView mTipTv;
    private ImageView mCancelIV;

    public void show(Context context, View view) {
        // Uses 10dp for both the horizontal offset and the vertical padding.
        show(context, view, ScreenUtils.dp2px(context,10), ScreenUtils.dp2px(context,10));
    }

    /**
     * Each call inflates a new popup and replaces mPopWnd, so dismiss acts only on the latest one.
     */
    public void show(Context context, final View anchorView, final int xOffset, final int yPadding) {
        mContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.drag_picture_indicator, null);
        mPopWnd = new PopupWindow(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTipTv = (TextView) mContainer.findViewById(R.id.drag_indicator_tv);
        mTipTv.setText(R.string.str_click_to_photo_shop_pic);

        mCancelIV = (ImageView) mContainer.findViewById(R.id.drag_indicator_cancel_iv);
        mCancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Measuring with UNSPECIFIED gives the popup's natural height, which the offset below
        // needs before the popup is shown.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(spec, spec);

        final int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        // Moves the popup up by its height less yPadding; a 60px popup with 10px padding gives
        // -50, so its bottom ends 10px below the anchor's bottom.
        final int yOffset = yPadding - mContainer.getMeasuredHeight();
        BTEngine.singleton().getLitClassMgr().setShowPhotoShopIndicatorFlag(true);
        // Shown after 100 ms through the app's handler; an exception from showAsDropDown is
        // caught, so a failed show leaves no popup instead of crashing.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPopWnd.showAsDropDown(anchorView, xOffset, yOffset);
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    public void dismiss() {
        if (mPopWnd != null) {
            mPopWnd.dismiss();
        }
    }

    public static boolean canShowPop() {
        return BTEngine.singleton().getLitClassMgr().isShowPhotoShopIndicator();
    }
}
