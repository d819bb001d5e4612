/*
 * Shows a member description line with an optional icon, link label or close button, and also
 * serves as the image loader's target for the icon bitmap. Child views are looked up in
 * onFinishInflate, so the view must come from XML inflation before setInfo or any load callback;
 * the constructors themselves find no children. setInfo chooses between a closable layout for rank
 * 1 and an icon-plus-link layout for other ranks. The load callbacks only show or hide the icon.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;

public class MallVipItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView iconView;
    private TextView descView;
    private View closeView;
    private onCloseClickListener closeClickListener;
    private TextView arrowView;
    public MallVipItemView(Context context) {
        super(context);
    }

    public MallVipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallVipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descView = findViewById(R.id.tv_vip_item_view_des);
        closeView = findViewById(R.id.img_vip_item_view_close);
        iconView = findViewById(R.id.iv_vip_icon);
        arrowView = findViewById(R.id.img_vip_item_view_arrow);
        // closeView is used without a null check, so the layout has to contain
        // img_vip_item_view_close.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.onCloseClick();
                }
            }
        });
    }

    /**
     * A null item changes nothing. Rank 1 shows only the description and a close button. Any other
     * rank shows the icon, and the link label appears only when url is non-empty, showing urlTitle
     * or an empty label.
     */
    public void setInfo(MallDetailMemberItem item) {
        if (item != null) {
            if (item.rank == 1) {
                BTViewUtils.setViewGone(arrowView);
                BTViewUtils.setViewVisible(closeView);
                BTViewUtils.setViewGone(iconView);
                descView.setText(item.memberDes);
            } else {
                BTViewUtils.setViewGone(closeView);
                BTViewUtils.setViewVisible(iconView);
                descView.setText(item.memberDes);
                if (!TextUtils.isEmpty(item.url)) {
                    BTViewUtils.setViewVisible(arrowView);
                    if (!TextUtils.isEmpty(item.urlTitle)) {
                        if (arrowView != null) {
                            arrowView.setText(item.urlTitle);
                        }
                    } else {
                        if (arrowView != null) {
                            arrowView.setText("");
                        }
                    }
                } else {
                    BTViewUtils.setViewGone(arrowView);
                }
            }
        }
    }

    /**
     * A null bitmap resets the image to the default mark and hides the view, so a pending or
     * failed load shows no icon; a real bitmap makes it visible.
     */
    private void setIcon(Bitmap icon) {
        if (iconView != null) {
            if (icon != null) {
                BTViewUtils.setViewVisible(iconView);
                iconView.setImageBitmap(icon);
            } else {
                iconView.setImageResource(R.drawable.ic_vip_mark);
                BTViewUtils.setViewGone(iconView);
            }
        }
    }

    public void setOnCloseClickListener(onCloseClickListener l) {
        this.closeClickListener = l;
    }
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int loadSource) {
        setIcon(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int loadSource) {
        setIcon(null);
    }

    @Override
    public void loadResult(Bitmap result, int loadSource) {
        setIcon(result);
    }

    /**
     * Fired by the close button, which setInfo shows only for rank 1 items.
     */
    public interface onCloseClickListener {
        void onCloseClick();
    }
}
