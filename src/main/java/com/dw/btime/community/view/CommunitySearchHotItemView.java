/*
 * Renders hot search keywords as tappable chips in a FlowLayout. Only statuses 0 and 2 produce a
 * chip, each with its own text color. Each chip's click carries its key, qbb6Url, tracking list
 * and log info to the registered listener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.view.FlowLayout;

import java.util.List;

public class CommunitySearchHotItemView extends LinearLayout {

    private FlowLayout flowLayout;
    private OnHotKeyClickListener clickListener;

    public CommunitySearchHotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHotKeyClickListener(OnHotKeyClickListener listener){
        clickListener = listener;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation; addHotKeys does nothing while this is null.
        flowLayout = (FlowLayout) findViewById(R.id.flow_hotkeys);
    }

    public void setInfo(CommunityHotKeyListItem item) {
        if (item == null) return;
        addHotKeys(item.hotKeyItems);
    }

    private void addHotKeys(List<CommunityHotKeyItem> items) {
        // A null or empty list returns before removeAllViews, so the previous chips stay.
        if (items == null || items.isEmpty() || flowLayout == null) return;
        flowLayout.removeAllViews();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            CommunityHotKeyItem hotKeyItem = items.get(i);
            if (hotKeyItem == null) continue;
            View view = createHotKeyView(hotKeyItem);
            if (view != null) {
                // Each chip gets its own wrap-content params, which replace the root attributes
                // dropped by inflating with a null parent.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                flowLayout.addView(view, params);
            }
        }
    }

    private View createHotKeyView(CommunityHotKeyItem item) {
        if (item == null) return null;
        // Status 0 uses color G2 and status 2 uses Y2; any other status, for example 1, gives no
        // chip, and neither does an empty key.
        if (!(item.status == 0 || item.status == 2)) return null;
        if (TextUtils.isEmpty(item.key)) return null;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.community_search_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_hot_key);
        textView.setText(item.key);
        if (item.status == 0) {
            textView.setTextColor(getResources().getColor(R.color.G2));
        } else if (item.status == 2) {
            textView.setTextColor(getResources().getColor(R.color.Y2));
        }
        // The values are captured when the chip is built, so a later change to the item does not
        // reach an existing chip.
        textView.setOnClickListener(new HotKeyClickListener(item.key, item.qbb6Url,item.trackApiList,item.logTrackInfo));
        return view;
    }

    class HotKeyClickListener implements OnClickListener {
        private String keyText;
        private String qbb6Url;
        private List<AdTrackApi> trackApiList;
        private String logTrackInfo;
        public HotKeyClickListener(String key, String qbb6Url, List<AdTrackApi> trackApiList,String logTrackInfo) {
            this.keyText = key;
            this.qbb6Url = qbb6Url;
            this.trackApiList =  trackApiList;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a tap does nothing.
            if (clickListener != null)
                clickListener.onHotKeyClick(keyText, qbb6Url,trackApiList,logTrackInfo);
        }
    }

    public interface OnHotKeyClickListener {
        void onHotKeyClick(String key, String qbb6Url,List<AdTrackApi> trackApiList,String logTrackInfo);
    }
}
