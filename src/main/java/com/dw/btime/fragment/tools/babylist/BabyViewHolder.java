/*
 * Wraps a list row so the adapter can fill it and load an avatar into it. Each method forwards to
 * the row only when the inflated view is a BabyItemView; otherwise it does nothing or returns
 * null.
 */
package com.dw.btime.fragment.tools.babylist;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.BabyItemView;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class BabyViewHolder extends BaseRecyclerHolder {
    private BabyItemView babyItemView;

    BabyViewHolder(View itemView) {
        super(itemView);
        // Any other view type leaves babyItemView null, and the null checks below depend on that.
        if (itemView instanceof BabyItemView) {
            babyItemView = (BabyItemView) itemView;
        }
    }

    /**
     * The row itself is the image target, so this is null when the row is not a BabyItemView.
     */
    public ITarget<Bitmap> getAvatarView() {
        return babyItemView;
    }

    public void setInfo(Common.BabyItem info, boolean showArrow, boolean showVideoIcon, boolean showTaskCount){
        if(babyItemView != null){
            babyItemView.setInfo(info, showArrow, showVideoIcon, showTaskCount);
        }
    }

    public void setBottomLineStyle(boolean isLast){
        if(babyItemView != null){
            babyItemView.setBottomLineStyle(isLast);
        }
    }
}
