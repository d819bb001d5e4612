/*
 * Shows one FM program row: album name, track title, previous/play/next buttons and an animated
 * playing indicator. setFMAudio checks the global BBMusicHelper player to decide whether this
 * item's program is playing, and writes that to the item's isPlaying flag. It then picks a title
 * and starts or stops the indicator, while setPlayState switches the same visuals without checking
 * the player. Button taps go to OnFMControlClickListener with the bound item, and onFontChanged
 * resizes text when the large-font setting flips.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class PgntFmItemView extends FrameLayout{

    private ImageView preButton;
    private ImageView nextButton;
    private ImageView playButton;
    private TextView albumText;
    private TextView titleText;
    private ImageView playTagImage;
    /**
     * Item bound by the last accepted setFMAudio; null until then, and passed as is to the control
     * callbacks.
     */
    public PgntFmItem mFMItem;
    private int animFrame = 0;
    /**
     * Keeps animRunnable from being posted twice, since each post would start another 250ms loop.
     */
    private boolean animating = false;
    /**
     * Large-font setting seen at the last onFontChanged call; starts as not large.
     */
    private boolean largeFont = false;

    public PgntFmItemView(Context context) {
        this(context, null);
    }

    public PgntFmItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntFmItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_fm_item, this, true);

        int padding = ScreenUtils.dp2px(context,12);
        this.setPadding(padding, 0,padding,0);
        this.setBackgroundColor(getResources().getColor(R.color.bg));

        preButton = (ImageView) findViewById(R.id.img_pgnt_fm_pre);
        nextButton = (ImageView) findViewById(R.id.img_pgnt_fm_next);
        playButton = (ImageView) findViewById(R.id.img_pgnt_fm_play);
        albumText = (TextView) findViewById(R.id.tv_pgnt_fm_album);
        titleText = (TextView) findViewById(R.id.tv_pgnt_fm_title);
        playTagImage = (ImageView) findViewById(R.id.img_pgnt_fm_play_tag);

        preButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
    }

    /**
     * Ignored when the item or its program is null. Otherwise isPlaying is true only if the
     * player's current item is from the FM source, its setId equals this program's id, and the
     * player state is Playing.
     */
    public void setFMAudio(PgntFmItem fmItem) {
        if (fmItem == null || fmItem.mLibFM == null) {
            return;
        }
        this.mFMItem = fmItem;
        fmItem.isPlaying = false;

        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        // Title starts as the player's current track name; when this program is not playing, the
        // first audio's title replaces it if the list has one.
        String title = null;
        if (musicItem != null) {
            title = musicItem.musicName;
            boolean isFm = musicItem.bbSource == BBSource.FM;
            if (isFm) {
                if (fmItem.mLibFM.getId() != null && musicItem.setId == fmItem.mLibFM.getId().intValue()) {
                    if(BBMusicHelper.getBBState() == BBState.Playing){
                        fmItem.isPlaying = true;
                    }

                }
            }
        }
        if (!fmItem.isPlaying) {
            List<LibAudio> audioList = fmItem.mLibFM.getAudioList();
            if (audioList != null && !audioList.isEmpty() && audioList.get(0) != null) {
                title = audioList.get(0).getTitle();
            }
        }

        if (!TextUtils.isEmpty(fmItem.name)) {
            albumText.setText(fmItem.name);
        } else {
            albumText.setText(R.string.antenatal_training_daily);
        }
        setAudio(title);
        if (fmItem.isPlaying) {
            if (!animating) {
                playTagImage.postDelayed(animRunnable, 250);
                animating = true;
            }
            playButton.setImageResource(R.drawable.icon_music_pause);
        } else {
            playTagImage.removeCallbacks(animRunnable);
            animating = false;
            playButton.setImageResource(R.drawable.icon_music_play);
        }

    }

    /**
     * Same indicator and button switch as the end of setFMAudio, driven by the caller's flag;
     * mFMItem.isPlaying is not updated.
     */
    public void setPlayState(boolean isPlay){
        if(isPlay){
            if(!animating){
                playTagImage.postDelayed(animRunnable, 250);
                animating= true;
            }
            playButton.setImageResource(R.drawable.icon_music_pause);
        }else{
            playTagImage.removeCallbacks(animRunnable);
            animating= false;
            playButton.setImageResource(R.drawable.icon_music_play);
        }
    }
    /**
     * Shows the title through a format string, or hides the view when the title is null or empty.
     */
    public void setAudio(String title) {
        if (!TextUtils.isEmpty(title)) {
            BTViewUtils.setViewVisible(titleText);
            titleText.setText(getResources().getString(R.string.str_shuminghao_format, title));
        } else {
            BTViewUtils.setViewGone(titleText);
        }
    }

    /**
     * Runs every 250ms, stepping levels 1 to 8 and then back to 0, so nine levels in all, and
     * reposts itself until removeCallbacks stops it.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            animFrame++;
            if (animFrame > 8) {
                animFrame = 0;
            }
            playTagImage.setImageLevel(animFrame);
            playTagImage.postDelayed(animRunnable, 250);
        }
    };
    /**
     * Sends each tap by view id to clickListener with mFMItem, which stays null until setFMAudio
     * accepts an item; taps are dropped when no listener is set.
     */
    private View.OnClickListener controlClickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_pgnt_fm_pre: {
                    if (clickListener != null) {
                        clickListener.onPreClick(mFMItem);
                    }
                    break;
                }
                case R.id.img_pgnt_fm_next: {
                    if (clickListener != null) {
                        clickListener.onNextClick(mFMItem);
                    }
                    break;
                }
                case R.id.img_pgnt_fm_play: {
                    if (clickListener != null) {
                        clickListener.onPlayClick(mFMItem);
                    }
                    break;
                }
            }
        }
    }, 500L);

    public interface OnFMControlClickListener {
        void onPreClick(PgntFmItem fMItem);
        void onNextClick(PgntFmItem fMItem);
        void onPlayClick(PgntFmItem fMItem);
    }

    private OnFMControlClickListener clickListener;
    public void setFMControlClickListener(OnFMControlClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Resizes both texts only when the config differs from the value recorded at the previous
     * call. Since that value starts false, the first call with large font on resizes and the first
     * with it off does not.
     */
    public void onFontChanged() {
        boolean aBigFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((aBigFont && !largeFont) || (!aBigFont && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(albumText);
            BTViewUtils.updateTextSizeAfterFontChange(titleText);
        }
        largeFont = aBigFont;
    }

}
