/*
 * Renders one buyer record row, inflated from mall_group_buy_user: avatar, screen name, relative
 * purchase time and bought count. setInfo fills the texts from a MallBuyerRecordItem, while the
 * avatar is set separately through setHeadIcon once a bitmap has been obtained.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.Common;

public class MallBuyerRecordView extends LinearLayout {
    private ImageView headView;
    private TextView nameView;
    private TextView timeView;
    private TextView countView;

    public MallBuyerRecordView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mInflater.inflate(R.layout.mall_group_buy_user, this,
                true);
        headView = root.findViewById(R.id.iv_head);
        nameView = root.findViewById(R.id.tv_name);
        timeView = root.findViewById(R.id.tv_time);
        countView = root.findViewById(R.id.tv_count);
    }

    public void setInfo(MallBuyerRecordItem item) {
        if (item == null)
            return;
        if (!TextUtils.isEmpty(item.screenName))
            nameView.setText(item.screenName);
        else
            nameView.setText("");

        // The relative time span from Common.getTimeSpan is inserted into the
        // str_add_relationship_visit_time format.
        CharSequence timeStr = Common.getTimeSpan(getContext(), item.createTime);
        timeStr = getContext().getString(R.string.str_add_relationship_visit_time, timeStr);
        timeView.setText(timeStr);

        // The count text joins two resources, the formatted count and then a suffix; a count of 0
        // or less clears it.
        if (item.count > 0) {
            countView.setText(getResources().getString(R.string.str_mall_goods_count, item.count)
                    + getResources().getString(R.string.str_mall_goods_part));
        } else
            countView.setText("");
    }

    /**
     * A null bitmap shows the default avatar, so a reused row does not keep a previous buyer's
     * image.
     */
    public void setHeadIcon(Bitmap bmp) {
        if (bmp != null)
            headView.setImageBitmap(bmp);
        else
            headView.setImageResource(R.drawable.ic_relative_default_f);
    }

}
