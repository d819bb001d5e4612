/*
 * Binds one story audio row: the title with a playing marker and a formatted duration, and it
 * records the page name and track info that addViewLog reports. The marker follows the shared
 * HdMusicController state. If the current item's id and play mode match this row, the title is
 * selected and shows the reused frame animation, which runs only for status 1. setInfo must come
 * before addViewLog. updateTitle can be called alone to refresh the marker when playback changes.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.utils.HDUtils;
import com.dw.btime.hardware.view.HdFrameAnimDrawable;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdStoryAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView durationView;
    private String logPageName;
    private int iconSize;
    /**
     * Created once per holder and reused, so rebinding only attaches, starts or stops this single
     * instance.
     */
    private HdFrameAnimDrawable playAnimDrawable;

    int[] playFlagIcons = new int[]{
            R.drawable.ic_audio_play_flag_1,
            R.drawable.ic_audio_play_flag_2,
            R.drawable.ic_audio_play_flag_3,
            R.drawable.ic_audio_play_flag_4,
            R.drawable.ic_audio_play_flag_5,
            R.drawable.ic_audio_play_flag_6,
            R.drawable.ic_audio_play_flag_7,
            R.drawable.ic_audio_play_flag_8
    };

    public HdStoryAudioViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title_tv);
        durationView = itemView.findViewById(R.id.duration_tv);
        // A 17dp square in pixels is used as the icon's bounds.
        iconSize = ScreenUtils.dp2px(itemView.getContext(), 17);
        playAnimDrawable = new HdFrameAnimDrawable(6, playFlagIcons, itemView.getResources());
        playAnimDrawable.setBounds(0, 0, iconSize, iconSize);
    }

    public void setInfo(HDAudioFullItem info, String logPageName){
        if(info == null){
            return;
        }

        this.logPageName = logPageName;
        this.logTrackInfo = info.getLogTrackInfo();
        // The title is bound first, and the duration is skipped if its view is missing from the
        // layout.
        updateTitle(info);
        if(durationView != null){
            String duration = formatDuration(info.getDuration());
            durationView.setText(duration);
        }
    }

    public void updateTitle(HDAudioFullItem info){
        if(titleView != null){
            titleView.setText(info.getTitle());
            BBMusicItem item = HdMusicController.getInstance().getCurMusicItem();
            if(item != null){
                long aid = (int)item.musicId;
                int curPlayMode = HdMusicController.getInstance().getCurPlayMode();
                // The row is marked only when both the audio id and the play mode match the
                // controller's current item.
                if(aid == info.getAid() && HDUtils.isSamePlayMode(info.playMode, curPlayMode)){
                    // Status 1 animates the icon. Status 3 and any other status keep the title
                    // selected with a still icon.
                    if(HdMusicController.getInstance().getCurPlayStatus() == 1){
                        titleView.setSelected(true);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, playAnimDrawable, null);
                        playAnimDrawable.start();
                    }else if(HdMusicController.getInstance().getCurPlayStatus() == 3){
                        titleView.setSelected(true);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, playAnimDrawable, null);
                        playAnimDrawable.stop();
                    }else{
                        titleView.setSelected(true);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, playAnimDrawable, null);
                        playAnimDrawable.stop();
                    }
                }else{
                    // Clears the icon a recycled holder may still carry from an earlier playing
                    // row.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    titleView.setSelected(false);
                }
            }else{
                titleView.setSelected(false);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Partial seconds are truncated, and hours appear only when non-zero. For example, 59999 ms
     * becomes 59 s and "00:59", and 7200000 ms becomes "02:00:00".
     */
    private String formatDuration(long duration){
        long m_duration = duration/1000;
        long h = m_duration / 3600;
        long m = (m_duration % 3600) / 60;
        long s = m_duration % 60;

        String dateTimeStr = "";
        if(h > 0)
            dateTimeStr = String.format("%02d:%02d:%02d", h, m, s);
        else
            dateTimeStr = String.format("%02d:%02d", m, s);
        return dateTimeStr;
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
        // Nothing is logged unless both the track info and the page name from setInfo are
        // non-empty.
        if (!TextUtils.isEmpty(logTrackInfo) && !TextUtils.isEmpty(logPageName)) {
            AliAnalytics.logAiV3(logPageName, "View", logTrackInfo, null);
        }
    }

    public static int getLayoutId(){
        return R.layout.item_hd_story_audio;
    }
}
