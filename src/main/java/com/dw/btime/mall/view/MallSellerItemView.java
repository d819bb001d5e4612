/*
 * Renders one seller row in a mall list: a selection icon, the seller's nickname, and either an
 * item count or a promotional tip bar that takes the count's place. setInfo copies the seller id,
 * the selection flag and the tip values into fields. The two click listeners set up in the
 * constructor read those fields later, so each click reports whatever the last setInfo stored. The
 * select icon and the whole row are separate click targets, each with its own callback interface.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class MallSellerItemView extends LinearLayout {
    private TextView saleTipBarView;
    private TextView nameView;
    private TextView sumView;
    private ImageView selectView;
    private boolean selected;
    private long sellerId;
    private OnSelectClickListener selectClickListener;
    private OnSaleTipBarClickListener saleTipBarClickListener;
    private String saleTipSubTitle;
    private long saleTipId = -1L;
    private long saleTipSid = -1L;

    public MallSellerItemView(Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's children under this LinearLayout and
        // returns this view, so root and this find the same children.
        View root = LayoutInflater.from(context).inflate(R.layout.mall_seller_list_item, this, true);
        saleTipBarView = findViewById(R.id.tv_addon_bar_title);
        nameView = root.findViewById(R.id.tv_name);
        selectView = root.findViewById(R.id.iv_select);
        sumView = root.findViewById(R.id.tv_sum);
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectClickListener != null) {
                    selectClickListener.onSelectSeller(selected, sellerId);
                }
            }
        });
        // Registering a click listener makes the row clickable; setInfo then turns clickability
        // off unless the tip carries data.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saleTipBarClickListener != null) {
                    saleTipBarClickListener.onSaleTipBarClick(saleTipId, saleTipSid, saleTipSubTitle);
                }
            }
        });
    }

    /**
     * A null info leaves every field and view as it was. Example: a tip with a null id, sid 7 and
     * non-empty data gives saleTipId -1, saleTipSid 7, a visible tip bar with the arrow icon, and
     * a clickable row.
     */
    public void setInfo(MallSellerItem info) {
        if (info != null) {
            sellerId = info.sid;
            selected = info.isSelected;
            if (info.isSelected) {
                selectView.setImageResource(R.drawable.ic_mall_card_default_sel);
            } else {
                selectView.setImageResource(R.drawable.ic_mall_card_default_nor);
            }
            if (!TextUtils.isEmpty(info.nick)) {
                nameView.setText(info.nick);
            } else {
                nameView.setText("");
            }
            if (sumView != null) {
                sumView.setText(getResources().getString(R.string.str_mall_sum_text, info.count));
            }
            // The tip bar is shown only when a tip exists and the item is not in edit-selection
            // mode; otherwise the count is shown instead.
            if (info.mSaleCardBarTip != null && !info.isEditSelected) {
                if (info.mSaleCardBarTip.getId() != null) {
                    saleTipId = info.mSaleCardBarTip.getId();
                } else {
                    saleTipId = -1L;
                }
                if (info.mSaleCardBarTip.getSid() != null) {
                    saleTipSid = info.mSaleCardBarTip.getSid();
                } else {
                    saleTipSid = -1L;
                }
                saleTipSubTitle = info.mSaleCardBarTip.getSubTitle();
                BTViewUtils.setViewVisible(saleTipBarView);
                BTViewUtils.setViewGone(sumView);
                saleTipBarView.setText(info.mSaleCardBarTip.getDes());
                // Only a tip with data gets the highlight colour, the trailing arrow and a
                // clickable row. Without data the text is plain and taps on the row do nothing.
                if (TextUtils.isEmpty(info.mSaleCardBarTip.getData())) {
                    saleTipBarView.setTextColor(Color.parseColor("#333333"));
                    saleTipBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    setClickable(false);
                } else {
                    saleTipBarView.setTextColor(Color.parseColor("#F6B108"));
                    saleTipBarView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_coudan_arrow, 0);
                    setClickable(true);
                }
            } else {
                // Clearing the tip values keeps a reused view from reporting an earlier seller's
                // tip.
                saleTipId = -1L;
                saleTipSid = -1L;
                saleTipSubTitle = null;
                BTViewUtils.setViewVisible(sumView);
                BTViewUtils.setViewGone(saleTipBarView);
                setClickable(false);
            }
        }
    }

    public void setOnSaleTipBarClickListener(OnSaleTipBarClickListener l) {
        this.saleTipBarClickListener = l;
    }

    public void setOnSelectClickListener(OnSelectClickListener l) {
        this.selectClickListener = l;
    }

    /**
     * tipId and tipSid arrive as -1 when the tip did not supply them.
     */
    public interface OnSaleTipBarClickListener{
        void onSaleTipBarClick(long tipId, long tipSid, String subTitle);
    }

    /**
     * selected is the state as of the last setInfo; this view never flips it on click.
     */
    public interface OnSelectClickListener {
        void onSelectSeller(boolean selected, long sellerId);
    }
}
