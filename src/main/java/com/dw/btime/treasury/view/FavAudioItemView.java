/*
 * Shows one saved audio entry: its title, its duration and a "more" button. setAudioInfo decides
 * whether that button shows, using the HD manager's state when the entry is not FM. For FM entries
 * it hides both the button and the duration, and changes the title's margins.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class FavAudioItemView extends RelativeLayout {
    private MonitorTextView nameView;
    private TextView durationView;
    /**
     * Public, so callers can reach this button directly.
     */
    public ImageView moreIv;

    public FavAudioItemView(Context context) {
        this(context, null);
    }

    public FavAudioItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavAudioItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_fav_audio_item, this, true);

        nameView = (MonitorTextView) findViewById(R.id.tv_fav_audio_item_name);
        durationView = (TextView) findViewById(R.id.tv_fav_audio_item_duration);
        moreIv= (ImageView)findViewById(R.id.more_iv);
    }

    public void setAudioInfo(TreasuryAudioItem audioItem, boolean isFM) {
        if (audioItem != null){
            // A null title leaves the name view's text as it was, so a recycled view can still
            // show the last title.
            if (audioItem.title != null) {
                nameView.setBTText(audioItem.title);
            }
            durationView.setText(TreasuryAudioItemView.getDurationString(audioItem.duration));
        }

        // For non-FM entries, the more button shows only when HD is open, the bound-device cache
        // is not empty and the SDK is newer than JELLY_BEAN_MR2. In every other case it is hidden.
        if (!isFM){
            HdMgr hdMgr = BTEngine.singleton().getHdMgr();
            boolean isHdOpen = hdMgr.isHdOpen();
            if (isHdOpen) {
                if (hdMgr.getBindDevicesCache() != null
                        && hdMgr.getBindDevicesCache().size() > 0) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        BTViewUtils.setViewVisible(moreIv);
                    }else {
                        BTViewUtils.setViewGone(moreIv);

                    }

                } else {
                    BTViewUtils.setViewGone(moreIv);
                }
            } else {
                BTViewUtils.setViewGone(moreIv);

            }
        }else {
            // The FM layout hides the button and the duration, then gives the title 15dp side
            // margins, 18dp above and 9dp below. The try block means a failed cast or layout error
            // is only printed.
            try {
                BTViewUtils.setViewGone(moreIv);
                BTViewUtils.setViewGone(durationView);
                RelativeLayout.LayoutParams nameViewLp=(LayoutParams) nameView.getLayoutParams();
                int marginTop= ScreenUtils.dp2px(getContext(),18);
                int marginButton= ScreenUtils.dp2px(getContext(),9);
                int marginHorizontal= ScreenUtils.dp2px(getContext(),15);

                if (nameViewLp!=null){
                    nameViewLp.setMargins(marginHorizontal,marginTop,marginHorizontal,marginButton);
                    // Applying the margins again is needed so the new margins take effect on the
                    // next layout pass.
                    nameView.setLayoutParams(nameViewLp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public TextView getNameTv() {
        return nameView;
    }
}
