/*
 * Binds a baby row that shows an avatar, the nickname and an age line. It also shows a top line, a
 * bottom divider, and either an arrow or a selection flag depending on showType. The avatar is
 * loaded through BTImageLoader with a target that falls back to the default avatar on placeholder
 * or error; setHeadIcon supplies that fallback. setSelectBaby can be called alone to update only
 * the selection flag.
 */
package com.dw.btime.hardware.holder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BabyItemView;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdBabyViewHolder extends BaseRecyclerHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private ImageView selectFlagView;
    private ImageView arrowFlagView;
    private View bottomLineView;
    private View topLineView;


    public HdBabyViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        nameView = itemView.findViewById(R.id.baby_name_tv);
        ageView = itemView.findViewById(R.id.baby_age_tv);
        selectFlagView = itemView.findViewById(R.id.select_flag_iv);
        arrowFlagView = itemView.findViewById(R.id.arrow_flag_iv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_iv);
        topLineView = itemView.findViewById(R.id.top_line_iv);
    }

    /**
     * A null bitmap shows the default avatar; a null view is ignored.
     */
    public void setHeadIcon(ImageView headView, Bitmap bitmap) {
        if (headView != null) {
            if (bitmap != null) {
                headView.setImageBitmap(bitmap);
            } else {
                headView.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    public void setInfo(Common.BabyItem item, boolean hasDivider, int showType){
        //show first baby item with top line view
        if(getAdapterPosition() == 1){
            BTViewUtils.setViewVisible(topLineView);
        } else {
            // Every other position, including 0, hides the top line but keeps its space, since it
            // is made invisible rather than gone.
            BTViewUtils.setViewInVisible(topLineView);
        }

        if (hasDivider) {
            BTViewUtils.setViewVisible(bottomLineView);
        } else {
            BTViewUtils.setViewInVisible(bottomLineView);
        }

        final FileItem avatarItem = item.getAvatarItem();
        if (avatarView != null) {
            if (avatarItem == null) {
                // With no avatar item, the default image is set directly and the loader is not
                // called.
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            } else {
                // The context is cast to Activity, so this holder must be inflated from an
                // Activity context.
                BTImageLoader.loadImage((Activity) itemView.getContext(), avatarItem, new ITarget() {
                    @Override
                    public void loadResult(Object result, int reqId) {
                        // The result is cast to Bitmap and shown through showBitmap.
                        showBitmap((Bitmap) result, reqId);
                    }

                    @Override
                    public void loadPlaceholder(Drawable d, int reqId) {
                        setHeadIcon(avatarView, null);
                    }

                    @Override
                    public void loadError(Drawable d, int reqId) {
                        setHeadIcon(avatarView, null);
                    }

                    public void showBitmap(Bitmap bmp, int reqId) {
                        if (avatarView != null) {
                            avatarView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
        if (nameView != null) {
            nameView.setText(item.nickName);
        }

        if (ageView != null) {
            // A new BabyItemView is built on each bind, only to format the birthday into the age
            // text through formatInfoForHd.
            final BabyItemView babyItemView = new BabyItemView(itemView.getContext());
            String infoStr = babyItemView.formatInfoForHd(item.birthday, 0, false, false);
            ageView.setText(infoStr);
        }
        // Name and age colors are applied again on every bind, so a recycled row always shows
        // these default colors.
        Resources res = itemView.getContext().getResources();
        nameView.setTextColor(res.getColor(R.color.color_333));
        ageView.setTextColor(res.getColor(R.color.color_aaa));

        // show types 0 and 6 show the arrow instead of the selection flag
        if (showType == 0
                || showType == 6) {
            BTViewUtils.setViewVisible(arrowFlagView);
            BTViewUtils.setViewInVisible(selectFlagView);
        } else {
            BTViewUtils.setViewInVisible(arrowFlagView);
            // Other show types keep the arrow invisible and show the flag only when the baby is
            // selected.
            setSelectBaby(item.isSelected);
        }

    }

    public void setSelectBaby(boolean isSelect){
        if (isSelect) {
            BTViewUtils.setViewVisible(selectFlagView);
        } else {
            // In selectable show types an unselected flag is gone, whereas the arrow branch leaves
            // it invisible.
            BTViewUtils.setViewGone(selectFlagView);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_baby;
    }
}
