/*
 * Binds one audio row in a list: the title with a playing marker, a formatted duration, a
 * play-count label and a divider, and it stores the page name and track info that addViewLog
 * reports later. The playing marker follows the shared HdMusicController state, not the item. When
 * the controller's current item has this row's audio id and play mode, the title is selected and
 * shows the frame animation at its end, which runs only while the status is 1. setInfo must run
 * before addViewLog so the logging fields are filled. setTitle can also be called alone to refresh
 * the marker.
 */
package com.dw.btime.hardware.holder;

import android.content.Context;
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
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdPreEducationAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView durationView;
    private TextView repeatView;
    private View dividerView;
    private String logPageName;
    /**
     * Built once in the constructor and reused on every rebind, so the same instance is attached,
     * started or stopped as the row is recycled.
     */
    private HdFrameAnimDrawable playAnimDrawable;
    private int iconSize;
    /**
     * Eight frame resources that the constructor passes to HdFrameAnimDrawable.
     */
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
    public HdPreEducationAudioViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title_tv);
        durationView = itemView.findViewById(R.id.duration_tv);
        repeatView = itemView.findViewById(R.id.repeat_tv);
        dividerView = itemView.findViewById(R.id.divider_view);
        // 17dp converted to pixels for the icon's square bounds.
        iconSize = ScreenUtils.dp2px(itemView.getContext(), 17);
        playAnimDrawable = new HdFrameAnimDrawable(6, playFlagIcons, itemView.getResources());
        playAnimDrawable.setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
        // Both values must be non-empty, so a row bound without a page name or track info logs
        // nothing.
        if (!TextUtils.isEmpty(logTrackInfo) && !TextUtils.isEmpty(logPageName)) {
            AliAnalytics.logAiV3(logPageName, "View", logTrackInfo, null);
        }
    }

    public void setInfo(String logPageName, HDAudioFullItem info){
        // With a null item the recycled row keeps whatever it showed before.
        if(info == null){
            return;
        }
        this.logPageName = logPageName;
        this.logTrackInfo = info.getLogTrackInfo();
        // INVISIBLE rather than GONE, so the divider keeps its space in the layout.
        if(info.isHasBottomLine()){
            BTViewUtils.setViewVisible(dividerView);
        }else{
            BTViewUtils.setViewInVisible(dividerView);
        }
        setTitle(info);
        if(durationView != null){
            String duration = formatDuration(info.getDuration());
            durationView.setText(duration);
        }

        int count = info.getPlayCount();
        // A count of 0 or 1 hides the label but keeps its space; a count of 3 shows the play-count
        // string formatted with 3.
        if(count <= 1){
            BTViewUtils.setViewInVisible(repeatView);
        }else{
            BTViewUtils.setViewVisible(repeatView);
            Context context = itemView.getContext();
            String countStr = context.getString(R.string.str_hd_pre_education_play_count, count);
            repeatView.setText(countStr);
        }
    }

    public void setTitle(HDAudioFullItem info){
        if(titleView != null){
            titleView.setText(info.getTitle());
            BBMusicItem item = HdMusicController.getInstance().getCurMusicItem();
            if(item != null){
                long aid = (int)item.musicId;
                int curPlayMode = HdMusicController.getInstance().getCurPlayMode();
                // The id and the play mode must both match, so the same audio playing in another
                // mode leaves this row unmarked.
                if(aid == info.getAid() && HDUtils.isSamePlayMode(info.playMode, curPlayMode)){
                    // Status 1 animates the icon. Status 3 and every other status still select the
                    // title and show the icon, but frozen.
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
                    // Clears any icon left from an earlier binding of this recycled holder.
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
     * Converts milliseconds to a clock string and drops partial seconds; hours appear only when
     * non-zero. For example, 3725000 ms is 3725 s, giving h=1, m=2, s=5 and "01:02:05", while
     * 65000 ms gives "01:05".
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

    public static int getLayoutId(){
        return R.layout.item_hd_pre_education_audio;
    }
}
