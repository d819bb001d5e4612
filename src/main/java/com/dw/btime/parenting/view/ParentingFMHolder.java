/*
 * Binds a ParentingAlbumCardItem to the FM card row: the album title, the current audio's title,
 * and a play/pause button whose icon and small frame animation show whether this album's audio is
 * the one now playing. The holder updates its animation only inside setInfo, so that method must
 * be called with the playing audio id each time the row binds or playback changes. Clicks on play,
 * next and previous are forwarded with the bound item to the listener set through setListener.
 * They are ignored while no listener is set.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingFMHolder extends BaseRecyclerHolder implements View.OnClickListener{
    private Context context;
    private TextView albumText, titleText;
    private ImageView playButton, nextButton, prevButton, playTagImage;
    private OnParentingFMPlayListener listener;
    private ParentingAlbumCardItem albumItem;
    /**
     * Current level of the play tag drawable, cycled from 0 to 8 by frameTicker.
     */
    private int frame = 0;
    /**
     * True while frameTicker is scheduled; it prevents posting a second ticker, which would double
     * the animation speed.
     */
    private boolean animating;
    /**
     * Advances the tag one level every 250 ms and wraps 8 to 0, so nine levels repeat every 2.25
     * s; it stops rescheduling itself once animating is false.
     */
    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            frame++;
            if (frame > 8)
                frame = 0;

            playTagImage.setImageLevel(frame);
            if (animating)
                playTagImage.postDelayed(this, 250);
        }
    };

    public ParentingFMHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        albumText = (TextView) itemView.findViewById(R.id.tv_pgnt_fm_album);
        titleText = (TextView) itemView.findViewById(R.id.tv_pgnt_fm_title);
        playButton = (ImageView) itemView.findViewById(R.id.img_pgnt_fm_play);
        nextButton = (ImageView) itemView.findViewById(R.id.img_pgnt_fm_next);
        prevButton = (ImageView) itemView.findViewById(R.id.img_pgnt_fm_pre);
        playTagImage = (ImageView) itemView.findViewById(R.id.img_pgnt_fm_play_tag);
        // Only the play button is wrapped by BTViewUtils.createInternalClickListener; next and
        // previous call onClick directly.
        playButton.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    public void setListener(OnParentingFMPlayListener listener) {
        this.listener = listener;
    }

    public void setInfo(ParentingAlbumCardItem item, long playAudioId) {
        if(item != null){
            this.logTrackInfo = item.logTrackInfo;
            if (!TextUtils.isEmpty(item.parentingAlbumTitle)) {
                albumText.setText(item.parentingAlbumTitle);
            } else {
                albumText.setText("");
            }

            albumItem = item;
            if (item.currentAudio != null) {
                BBState bbState = BBMusicHelper.getBBState();
                // The row counts as playing only when the player state is Playing and the item's
                // playAudioId equals a positive playAudioId argument; an argument of 0 never
                // matches, even if the item's id is also 0.
                if (bbState == BBState.Playing && playAudioId > 0 && item.playAudioId == playAudioId) {
                    if (!animating) {
                        playTagImage.postDelayed(frameTicker, 250);
                        animating = true;
                    }
                    playButton.setImageResource(R.drawable.icon_music_pause);
                } else {
                    // removeCallbacks cancels the pending tick, so the animation halts at once
                    // instead of drawing one more frame.
                    playTagImage.removeCallbacks(frameTicker);
                    animating = false;
                    playButton.setImageResource(R.drawable.icon_music_play);
                }

                playTagImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.currentAudio.getTitle())) {
                    titleText.setText(context.getResources().getString(R.string.str_shuminghao_format,
                            item.currentAudio.getTitle()));
                } else {
                    titleText.setText("");
                }
            } else {
                // With no current audio the tag is hidden but keeps its layout space (INVISIBLE),
                // and the animation is stopped.
                playTagImage.removeCallbacks(frameTicker);
                animating = false;
                titleText.setText("");
                playTagImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == playButton) {
            listener.play(albumItem);
        } else if (v == nextButton) {
            listener.next(albumItem);
        } else if (v == prevButton) {
            listener.prev(albumItem);
        }
    }

    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        // Text sizes are refreshed only when the large-font setting has flipped since the last
        // call; the condition is an exclusive-or of the new and stored flags.
        if (largeFont && !this.largeFont || !largeFont && this.largeFont) {
            BTViewUtils.updateTextSizeAfterFontChange(albumText);
            BTViewUtils.updateTextSizeAfterFontChange(titleText);
        }
        this.largeFont = largeFont;
    }

    public ParentingAlbumCardItem getItem() {
        return albumItem;
    }
}
