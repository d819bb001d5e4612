/*
 * Binds one audio track row in a theme detail list: the title, a duration formatted from
 * milliseconds, and an animated marker at the right end of the title when the track matches the
 * one HdMusicController reports as current. setInfo stores the tracking info, then calls
 * updateTitle and sets the duration. updateTitle can also be called alone to refresh only the
 * marker when playback changes. addViewLog reports a view event using the tracking info saved by
 * the last setInfo.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.view.HdFrameAnimDrawable;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdThemeAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView durationTv;
    private int iconSize;
    private HdFrameAnimDrawable playFrameAnim;
    /**
     * Eight frame drawables cycled by playFrameAnim; their array order is the frame order.
     */
    int[] playFlagIds = {R.drawable.ic_audio_play_flag_1, R.drawable.ic_audio_play_flag_2
            , R.drawable.ic_audio_play_flag_3, R.drawable.ic_audio_play_flag_4, R.drawable.ic_audio_play_flag_5
            , R.drawable.ic_audio_play_flag_6, R.drawable.ic_audio_play_flag_7, R.drawable.ic_audio_play_flag_8};

    public HdThemeAudioViewHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        durationTv = (TextView) itemView.findViewById(R.id.duration_tv);
        iconSize = ScreenUtils.dp2px(itemView.getContext(), 17);
        // One animated drawable is built per holder and reused across binds, so start and stop in
        // updateTitle act on the same instance; its bounds are set to a 17dp square.
        playFrameAnim = new HdFrameAnimDrawable(6, playFlagIds, itemView.getResources());
        playFrameAnim.setBounds(0, 0, iconSize, iconSize);
    }

    public void setInfo(HDAudioFullItem item) {
        if (item == null)
            return;
        logTrackInfo = item.getLogTrackInfo();
        updateTitle(item);
        if (durationTv != null) {
            durationTv.setText(formatDuration(item.getDuration()));
        }
    }

    /**
     * Precondition: item must not be null. setInfo checks this before calling; any other caller
     * must check too.
     */
    public void updateTitle(HDAudioFullItem item) {
        if (titleTv != null) {
            titleTv.setText(item.getTitle());
            BBMusicItem bbMusicItem = HdMusicController.getInstance().getCurMusicItem();
            if (bbMusicItem != null) {
                final long aid = (int) bbMusicItem.musicId;
                final int channel = bbMusicItem.playMode;
                // On a match the title is selected and shows the marker. The marker runs only
                // while the status is playing, and is shown stopped for paused or any other
                // status.
                if (aid == item.getAid()) {//同一首歌
                    // 1: playing, 3: paused
                    if (HdMusicController.getInstance().getCurPlayStatus() == 1) {
                        titleTv.setSelected(true);
                        titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, playFrameAnim, null);
                        playFrameAnim.start();
                    } else if (HdMusicController.getInstance().getCurPlayStatus() == 3) {
                        titleTv.setSelected(true);
                        titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, playFrameAnim, null);
                        playFrameAnim.stop();
                    } else {
                        titleTv.setSelected(true);
                        titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, playFrameAnim, null);
                        playFrameAnim.stop();
                    }
                } else {
                    // A different track is current, so the marker is cleared and the title
                    // unselected; this also resets a recycled row that showed the marker before.
                    titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    titleTv.setSelected(false);
                }
            } else {
                titleTv.setSelected(false);
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Treats duration as milliseconds, drops any remainder under a second, and adds the hour field
     * only when it is non-zero. Example: 3725000 gives 3725 s, so h=1, m=2, s=5 and the result is
     * "01:02:05"; 125000 gives "02:05".
     */
    private String formatDuration(long duration) {
        long lDuration = duration / 1000;
        long h = lDuration / 3600;
        long m = lDuration % 3600 / 60;
        long s = lDuration % 60;
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_theme_audio;
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
        // Nothing is logged when setInfo stored no tracking info or an empty one.
        if (!TextUtils.isEmpty(logTrackInfo)) {
            AliAnalytics.logAiV3("AI_THEME_DETAIL", "View", logTrackInfo, null);
        }
    }
}
