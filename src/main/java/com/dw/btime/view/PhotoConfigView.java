package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.commons.ClientPhotoConfigData;

import java.util.List;

/**
 * The photo-quality picker that pops over the picture screens: one row per quality config (at
 * most maxCount), the chosen one marked. Picking a row hides the picker and reports its type.
 */
public class PhotoConfigView extends LinearLayout {

    public interface PhotoConfigClickListener {
        void onConfigClick(int type);
    }

    private PhotoConfigClickListener listener;

    public PhotoConfigView(Context context) {
        this(context, null);
    }

    public PhotoConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(PhotoConfigClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** showDes: each row also shows the config's description. */
    public void show(List<ClientPhotoConfigData> configs, int maxCount, boolean showDes, int selectedType) {
        removeAllViews();
        if (configs != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int count = 0;
            for (ClientPhotoConfigData config : configs) {
                if (config == null || config.getType() == null) {
                    continue;
                }
                if (count++ >= maxCount) {
                    break;
                }
                final int type = config.getType();
                View row = inflater.inflate(R.layout.photo_config_item, this, false);
                TextView title = (TextView) row.findViewById(R.id.tv_title);
                TextView des = (TextView) row.findViewById(R.id.tv_des);
                title.setText(config.getTitle());
                if (showDes && !TextUtils.isEmpty(config.getDes())) {
                    des.setVisibility(VISIBLE);
                    des.setText(config.getDes());
                } else {
                    des.setVisibility(GONE);
                }
                row.findViewById(R.id.iv_selected).setVisibility(type == selectedType ? VISIBLE : INVISIBLE);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        if (listener != null) {
                            listener.onConfigClick(type);
                        }
                    }
                });
                addView(row);
            }
        }
        setVisibility(VISIBLE);
    }
}
