/*
 * Binds a device row in a choose-device list. Depending on the item's from value, the row shows
 * either an arrow or a selection flag. It then shows the screen name from the user data, an avatar
 * and an optional bottom line. setInfo also records source, which addViewLog reads to send an
 * extra view event only when source is AI_CHOOSE_DEVICE. notifyItem refreshes just the selection
 * flag.
 */
package com.dw.btime.hardware.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdChooseDeviceHolder extends BaseRecyclerHolder {

    private ImageView selectFlagView;
    private ImageView arrowFlagView;
    private ImageView avatarView;
    private TextView titleView;
    private View bottomLineView;
    /**
     * Set by setInfo and read by addViewLog; it is null until the first bind.
     */
    private String source;
    public HdChooseDeviceHolder(View itemView) {
        super(itemView);
        selectFlagView = itemView.findViewById(R.id.select_flag_iv);
        arrowFlagView = itemView.findViewById(R.id.arrow_flag_iv);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        titleView = itemView.findViewById(R.id.title_tv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_view);
    }

    public void setInfo(HDBindInfoItem item,String source) {
        if(item == null){
            // A null item returns early, leaving source and all views as the previous bind set
            // them.
            return;
        }
        this.source = source;

        // from 4 shows the arrow, from 3 and others show the selection flag
        if(item.getFrom() == 4) {
            BTViewUtils.setViewVisible(arrowFlagView);
            BTViewUtils.setViewGone(selectFlagView);

        } else if(item.getFrom() == 3) {

            // From 3 and any other value take the same path: no arrow, and the flag shows only
            // when the item is selected.
            BTViewUtils.setViewGone(arrowFlagView);
            if(item.isSelected()){
                BTViewUtils.setViewVisible(selectFlagView);
            } else {
                BTViewUtils.setViewGone(selectFlagView);
            }
        } else {
            BTViewUtils.setViewGone(arrowFlagView);
            if(item.isSelected()){
                BTViewUtils.setViewVisible(selectFlagView);
            } else {
                BTViewUtils.setViewGone(selectFlagView);
            }
        }

        // Without user data the title is cleared, so no earlier text remains.
        if(item.getHdUserData() != null) {
            titleView.setText(item.getHdUserData().getScreenName());
        } else {
            titleView.setText("");
        }
        if(item.getAvatarItem() == null){
            // Without an avatar item, the default image is set instead of loading one.
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            // The context is cast to Activity, so the holder needs an Activity context.
            BTImageLoader.loadImage((Activity) itemView.getContext(), item.getAvatarItem(), avatarView);
        }
        if(item.isHasBottomLine()){
            BTViewUtils.setViewVisible(bottomLineView);
        } else {
            BTViewUtils.setViewGone(bottomLineView);
        }
    }

    @Override
    public void addViewLog() {
        super.addViewLog();

        // The equals test alone decides: any other or missing source logs only the base view
        // event.
        if(!TextUtils.isEmpty(source) && "AI_CHOOSE_DEVICE".equals(source)){
            AliAnalytics.logAiV3(source, "View", null, null);
        }

    }

    public void notifyItem(HDBindInfoItem item){
        if(item == null){
            return;
        }
        if(item.isSelected()){
            BTViewUtils.setViewVisible(selectFlagView);
        } else {
            BTViewUtils.setViewGone(selectFlagView);
        }
    }


    public static int getLayoutId() {
        return R.layout.item_hd_device;
    }
}
