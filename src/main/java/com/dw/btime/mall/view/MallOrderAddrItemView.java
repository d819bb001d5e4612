/*
 * Shows the shipping address block of an order: either the receiver's name, phone and full
 * address, or an empty-address tip. setInfo records whether an address exists and whether editing
 * is allowed. The click handler on the address area reads that state to call onAddrClick or
 * onEmpty on the registered listener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallOrderDetailBaseActivity;

import java.util.Locale;

public class MallOrderAddrItemView extends LinearLayout {
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private View addrTipView;
    private ImageView arrowView;
    private View infoView;
    private View addrView;
    private OnAddrClickListener addrClickListener;
    /**
     * Both flags are written by setInfo and read by the click handler. Before setInfo they are
     * false, so taps are ignored.
     */
    private boolean hasAddress;
    private boolean editable;

    public MallOrderAddrItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_order_address_list_item, this, true);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        addrTipView = view.findViewById(R.id.layout_addr_tip);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        infoView = view.findViewById(R.id.view_info);
        addrView = view.findViewById(R.id.view_addr);

        // Taps report only when the block is editable and a listener is set; otherwise they do
        // nothing.
        addrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && addrClickListener != null) {
                    if (hasAddress) {
                        addrClickListener.onAddrClick();
                    } else {
                        addrClickListener.onEmpty();
                    }
                }
            }
        });
    }

    /**
     * editable and the arrow are updated even for a null item, while hasAddress keeps its value
     * from the previous call.
     */
    public void setInfo(MallOrderDetailBaseActivity.MallOrderAddressItem item, boolean editable) {
        this.editable = editable;
        if (item != null) {
            hasAddress = item.hasAddress;
            if (item.hasAddress) {
                infoView.setVisibility(VISIBLE);
                addrTipView.setVisibility(GONE);
                if (!TextUtils.isEmpty(item.name)) {
                    // The name is inserted into the buyer format string using the default locale;
                    // an empty name clears the text instead.
                    nameView.setText(String.format(Locale.getDefault(),
                            getResources().getString(R.string.buyer), item.name));
                } else {
                    nameView.setText("");
                }

                if (!TextUtils.isEmpty(item.phone)) {
                    phoneView.setText(item.phone);
                } else {
                    phoneView.setText("");
                }

                // The parts are joined with no separators and empty parts are skipped. For
                // example, province "A", city "B", an empty district and address "D" give "ABD",
                // which is then wrapped in the receive_address format.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(item.province)) {
                    sb.append(item.province);
                }
                if (!TextUtils.isEmpty(item.city)) {
                    sb.append(item.city);
                }
                if (!TextUtils.isEmpty(item.district)) {
                    sb.append(item.district);
                }
                if (!TextUtils.isEmpty(item.address)) {
                    sb.append(item.address);
                }
                addressView.setText(String.format(Locale.getDefault(),
                        getResources().getString(R.string.receive_address), sb.toString()));
            } else {
                // With no address, the info area is hidden but its old texts are not cleared; the
                // tip is shown instead.
                infoView.setVisibility(GONE);
                addrTipView.setVisibility(VISIBLE);
            }
        }
        // The arrow is visible exactly when the block is editable, matching when clicks are
        // reported.
        if (editable) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    public interface OnAddrClickListener {
        void onAddrClick();

        void onEmpty();
    }

    public void setOnAddrClickListener(OnAddrClickListener l) {
        addrClickListener = l;
    }
}
