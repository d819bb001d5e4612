/*
 * Shows one address row: name, phone and an address text built from a Location parsed out of the
 * item's JSON, plus a default marker and a selected background. The constructor inflates the
 * layout into this view and wires the set-default, edit and delete buttons to the
 * OnAddrClickListener. setInfo stores the row position those callbacks report and fills the views,
 * so it must run before clicks report a real row.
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
import com.dw.btime.dto.mall.Location;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

public class MallAddrItemView extends LinearLayout {
    private View contentView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView setDefaultView;
    private TextView editView;
    private TextView deleteView;
    private ImageView lineView;

    private OnAddrClickListener listener;
    /**
     * Row index passed to every listener callback; setInfo updates it even when the item has no
     * data.
     */
    private int position;

    public MallAddrItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mall_addr_list_item, this, true);

        contentView = layout.findViewById(R.id.view_content);
        nameView = (TextView) layout.findViewById(R.id.tv_name);
        phoneView = (TextView) layout.findViewById(R.id.tv_phone);
        addressView = (TextView) layout.findViewById(R.id.tv_address);
        setDefaultView = (TextView) layout.findViewById(R.id.tv_set_default);
        editView = (TextView) layout.findViewById(R.id.tv_edit);
        deleteView = (TextView) layout.findViewById(R.id.tv_detele);
        lineView = (ImageView) layout.findViewById(R.id.line_iv);

        // These listeners read listener and position when clicked, so both can be set after
        // construction; with no listener a click does nothing.
        setDefaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetDefault(position);
                }
            }
        });

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position);
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
    }

    public void setInfo(MallAddressItem item, int position) {
        this.position = position;

        // A null item or empty JSON returns before any view is touched, so the row keeps the texts
        // and states it showed before.
        if (item == null || TextUtils.isEmpty(item.jsonData)) {
            return;
        }

        Gson gson = GsonUtil.createGson();
        Location location = null;
        // Parse failures are swallowed. A null location clears the texts, and the
        // default and selected states below still apply.
        try {
            location = gson.fromJson(item.jsonData, Location.class);
        } catch (Exception e) {}

        if (location != null) {
            if (!TextUtils.isEmpty(location.getName())) {
                nameView.setText(location.getName());
            } else {
                nameView.setText("");
            }

            if (!TextUtils.isEmpty(location.getPhone())) {
                phoneView.setText(location.getPhone());
            } else {
                phoneView.setText("");
            }

            // Parts are joined with no separator and empty parts are skipped: province P, empty
            // city, district D and address A give PDA.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(location.getProvince())) {
                builder.append(location.getProvince());
            }
            if (!TextUtils.isEmpty(location.getCity())) {
                builder.append(location.getCity());
            }
            if (!TextUtils.isEmpty(location.getDistrict())) {
                builder.append(location.getDistrict());
            }
            if (!TextUtils.isEmpty(location.getAddress())) {
                builder.append(location.getAddress());
            }
            addressView.setText(builder.toString());
        } else {
            nameView.setText("");
            phoneView.setText("");
            addressView.setText("");
        }

        // The default marker is the left compound drawable, switched between the selected and
        // normal icons.
        if (item.isDefault) {
            setDefaultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_sel, 0, 0, 0);
        } else {
            setDefaultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_nor, 0, 0, 0);
        }

        // Selected rows get a different background and 4 px side padding on the divider line;
        // unselected rows reset both, so a reused row does not keep the selected look.
        if (item.isSelected) {
            contentView.setBackgroundResource(R.drawable.ic_mall_addr_selected_bg);
            lineView.setPadding(4, 0, 4, 0);
        } else {
            contentView.setBackgroundResource(R.drawable.bg_mall_addr_list_item);
            lineView.setPadding(0, 0, 0, 0);
        }
    }

    public void setOnAddrClickListener(OnAddrClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the position given to the last setInfo call.
     */
    public interface OnAddrClickListener {
        void onSetDefault(int position);
        void onEdit(int position);
        void onDelete(int position);
    }
}
