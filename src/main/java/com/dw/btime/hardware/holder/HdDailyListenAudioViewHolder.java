/*
 * Binds one audio row of a daily listen list and marks it when it is the track HdMusicController
 * currently holds. setInfo copies the log tracking info and sets the title. It then compares the
 * current music item with the row's album id, audio id and play mode. On a match, the title takes
 * a highlight color and gets an animated frame drawable that runs only while playing. setInfo also
 * shows the tag when present and hides the divider on the bottom row.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.view.HdFrameAnimDrawable;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdDailyListenAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView tagView;
    private View dividerView;
    /**
     * Built once per holder from frameIds and reused across binds; its size is set in the
     * constructor.
     */
    private HdFrameAnimDrawable frameDrawable;
    int[] frameIds = {R.drawable.ic_audio_play_flag_1, R.drawable.ic_audio_play_flag_2, R.drawable.ic_audio_play_flag_3, R.drawable.ic_audio_play_flag_4
            , R.drawable.ic_audio_play_flag_5, R.drawable.ic_audio_play_flag_6, R.drawable.ic_audio_play_flag_7, R.drawable.ic_audio_play_flag_8};

    public HdDailyListenAudioViewHolder(View view) {
        super(view);
        titleView = (TextView) findViewById(R.id.title_tv);
        tagView = (TextView) findViewById(R.id.tag_tv);
        dividerView = findViewById(R.id.div_iv);

        // The bounds are square: 17 dp converted to pixels for this screen.
        int imgSize = ScreenUtils.dp2px(view.getContext(), 17.0F);
        frameDrawable = new HdFrameAnimDrawable(6, frameIds, getResources());
        frameDrawable.setBounds(0, 0, imgSize, imgSize);
    }

    public static int getLayoutId() {
       return R.layout.hd_daily_listen_audio_item;
    }


    public void setInfo(HDAudioFullItem hdAudioItem) {
        if (hdAudioItem != null) {
            logTrackInfo = hdAudioItem.getLogTrackInfo();
            if (null != titleView) {
                titleView.setText(hdAudioItem.getTitle());
                BBMusicItem bbMusicItem = HdMusicController.getInstance().getCurMusicItem();
                if (null != bbMusicItem) {
                    long curAudioId = bbMusicItem.musicId;
                    // A row counts as current only when all three match: its album id equals the
                    // playing set id, its audio id equals the music id, and its play mode equals
                    // the controller's mode. The same audio id in another album does not count.
                    if (bbMusicItem.setId == hdAudioItem.albumId && curAudioId == hdAudioItem.getAid() && hdAudioItem.playMode == HdMusicController.getInstance().getCurPlayMode()) {
                        titleView.setTextColor(0xfffebf28);
                        int playStatus = HdMusicController.getInstance().getCurPlayStatus();
                        // status 1 is playing, status 3 is paused
                        if (playStatus == 1) {
                            titleView.setSelected(true);
                            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, frameDrawable, null);
                            frameDrawable.start();
                        } else if (playStatus == 3) {
                            titleView.setSelected(true);
                            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, frameDrawable, null);
                            frameDrawable.stop();
                        } else {
                            titleView.setSelected(true);
                            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, frameDrawable, null);
                            frameDrawable.stop();
                        }

                    } else {
                        // Rows that do not match remove the drawable and restore the default text
                        // color, so a recycled row does not keep the highlight.
                        titleView.setTextColor(0xff333333);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        titleView.setSelected(false);
                    }
                } else {
                    titleView.setTextColor(0xff333333);
                    titleView.setSelected(false);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            if (!TextUtils.isEmpty(hdAudioItem.tag)) {
                tagView.setText(hdAudioItem.tag);
                BTViewUtils.setViewVisible(tagView);
            } else {
                // The text is cleared as well as hidden, so no earlier tag stays in a recycled
                // row.
                tagView.setText("");
                BTViewUtils.setViewGone(tagView);
            }
            if (hdAudioItem.isBottom) {
                BTViewUtils.setViewGone(dividerView);
            } else {
                BTViewUtils.setViewVisible(dividerView);
            }
        }
    }


}
