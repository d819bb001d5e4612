/*
 * Binds one found Bluetooth device row: a signal icon chosen from the RSSI, and a name made of a
 * localized prefix plus the cleaned device name. For operators, the last five characters of the
 * device address are appended to tell similar devices apart.
 */
package com.dw.btime.hardware.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.BluetoothDeviceItem;
import com.dw.btime.util.Utils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSearchDeviceViewHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private ImageView flagView;
    private TextView nameView;
    private String aiNamePrefix;

    public HdSearchDeviceViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.avatar_iv);
        flagView = itemView.findViewById(R.id.flag_iv);
        nameView = itemView.findViewById(R.id.name_tv);

        Context context = itemView.getContext();
        aiNamePrefix = context.getString(R.string.str_hd_ai_name);
    }


    public void setInfo(BluetoothDeviceItem info){
        int rssi = info.getRssi();
        // RSSI is in dBm: -81 or below picks the first icon, -80 to -61 the second, and -60 and
        // above the third. For example, -70 picks rssi_2.
        if(rssi <= -81){
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_1);
        }else if(rssi <= -61){
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_2);
        }else {
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_3);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(aiNamePrefix);
        try{
            String name = info.getName();
            // Removes the "QBB_Story" marker and then every underscore, so "QBB_Story_A1" becomes
            // "A1".
            if(name.contains("QBB_Story")){
                name = name.replace("QBB_Story", "");
            }
            if(name.length() > 0){
                if(name.contains("_")){
                    name = name.replace("_", "");
                }
            }
            // Takes the last five characters of the address; an address shorter than that throws,
            // and the catch below handles it.
            String bluetoothDeviceNo = info.getAddress().substring(info.getAddress().length() - 5, info.getAddress().length());
            sb.append(name);
            if(Utils.isOperator()){
                sb.append(bluetoothDeviceNo);
            }
        }catch (Exception e){
            // missing name or address: show the prefix only
        }
        nameView.setText(sb.toString());
    }


    public static int getLayoutId(){
        return R.layout.item_hd_search_device;
    }
}
