/*
 * Binds one Wi-Fi network entry to a list row. setWifi writes the SSID, shows or hides the
 * divider, and hands the check mark to notifySelect, which can also be called on its own to
 * refresh the selection without rebinding the text.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdWifiItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdWifiViewHolder extends BaseRecyclerHolder {
    private TextView mSsidTv;
    private ImageView mSelectFlagIv;
    private View mDividerView;

    public HdWifiViewHolder(View itemView) {
        super(itemView);
        mSsidTv = itemView.findViewById(R.id.ssid_tv);
        mSelectFlagIv = itemView.findViewById(R.id.select_flag_iv);
        mDividerView = itemView.findViewById(R.id.divider_view);
    }


    /**
     * The view ids looked up in the constructor come from this layout, so the row view must be
     * inflated from it.
     */
    public static int getLayoutId(){
        return R.layout.item_hd_wifi;
    }

    public void setWifi(HdWifiItem item, boolean hideDividerView) {
        if (item == null) {
            return;
        }
        mSsidTv.setText(item.getSsid());
        notifySelect(item);
        if (hideDividerView) {
            BTViewUtils.setViewGone(mDividerView);
        } else {
            BTViewUtils.setViewVisible(mDividerView);
        }
    }

    /**
     * A null item or an unselected one hides the check mark; only a selected item shows it.
     */
    public void notifySelect(HdWifiItem item) {
        if (item == null) {
            BTViewUtils.setViewGone(mSelectFlagIv);
        } else {
            if (item.isSelect()) {
                BTViewUtils.setViewVisible(mSelectFlagIv);
            } else {
                BTViewUtils.setViewGone(mSelectFlagIv);
            }
        }
    }
}
