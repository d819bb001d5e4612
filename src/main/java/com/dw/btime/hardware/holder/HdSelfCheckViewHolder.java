/*
 * Binds a self-check row that shows the item's key and value as two texts; any view not found in
 * the layout is skipped.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdSelfCheckItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSelfCheckViewHolder extends BaseRecyclerHolder {
    private TextView keyView;
    private TextView valueView;
    public HdSelfCheckViewHolder(View itemView) {
        super(itemView);

        keyView = itemView.findViewById(R.id.key_tv);
        valueView = itemView.findViewById(R.id.value_tv);
    }

    public void setInfo(HdSelfCheckItem itemInfo){
        // A null item leaves the recycled row's previous text in place.
        if(itemInfo == null){
            return;
        }

        if(keyView != null){
            keyView.setText(itemInfo.getKey());
        }

        if(valueView != null){
            valueView.setText(itemInfo.getValue());
        }
    }

    public static int getLayoutId(){
        return R.layout.item_hd_self_check;
    }
}
