/*
 * Binds a section title row with a title, a description and a subhead, and reports a tap anywhere
 * on the row to a click callback with the bound item. The right icon is shown only for items whose
 * type is 4.
 */
package com.dw.btime.hardware.holder;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHomeTitleItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeTitleHolder extends BaseRecyclerHolder {

    private TextView titleTv;
    private TextView subheadTv;
    private TextView descTv;
    private ImageView rightIconIv;
    private OnClickCallBack clickCallBack;

    public HdHomeTitleHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        // The subhead text goes into the view with id tv_account.
        subheadTv = (TextView) itemView.findViewById(R.id.tv_account);
        descTv = (TextView) itemView.findViewById(R.id.tv_desc);
        rightIconIv = (ImageView) itemView.findViewById(R.id.iv_right);
    }

    public void setInfo(final HdHomeTitleItem item) {
        if (item == null) {
            return;
        }
        titleTv.setText(StringUtils.getNoNullString(item.title));
        descTv.setText(StringUtils.getNoNullString(item.desc));
        subheadTv.setText(StringUtils.getNoNullString(item.subhead));
        // Every other type hides the icon, so a recycled row does not keep it from an earlier
        // bind.
        if (item.type == 4) {
            BTViewUtils.setViewVisible(rightIconIv);
        } else {
            BTViewUtils.setViewGone(rightIconIv);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.onClickCallBack(item);
                }
            }
        });
    }

    /**
     * The callback is read when a tap happens, so it may be set before or after setInfo.
     */
    public void setOnClickTitleCallback(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_title;
    }
}
