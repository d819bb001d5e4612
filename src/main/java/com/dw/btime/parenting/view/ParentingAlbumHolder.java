/*
 * Binds one album card row in a recycler list: thumbnail, title, description, bottom divider, and
 * a play/pause button with an animated level indicator. setInfo fills the views from a
 * ParentingSelectedAlbumCardItem and chooses play or pause by comparing the item's playAudioId
 * with the passed audio id and the music helper's state. Taps on the button are forwarded to the
 * listener from setListener. The image loader receives thumbTarget through getIvThumb, and its
 * results reach setAvatar. play and pause only switch the icon and the animation; they start or
 * stop no audio.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingAlbumHolder extends BaseRecyclerImgHolder {

    private TextView nameView;
    private TextView desView;
    private ImageView bottomLineView;
    private ImageView musicPlayView;
    /**
     * Placeholder and error both clear the thumb through setAvatar(null). A result goes through
     * applyBitmap to setAvatar, so a null bitmap also shows the gray fill.
     */
    private ITarget<Bitmap> thumbTarget  = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int i) {
            applyBitmap(bitmap, i);
        }

        //占位图
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            setAvatar(null);
        }

        public void applyBitmap(Bitmap bitmap, int i) {
            setAvatar(bitmap);
        }
    };
    /**
     * Stays null until setListener is called; the click handler checks for null, so earlier taps
     * do nothing.
     */
    private OnAlbumMusicPlayListener listener;
    private Context context;
    private AnimationDrawable levelDrawable;
    public ParentingAlbumHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        img = (ImageView) itemView.findViewById(R.id.img_parenting_album_card_thumb);
        nameView = (TextView) itemView.findViewById(R.id.tv_parenting_album_card_name);
        desView = (TextView) itemView.findViewById(R.id.tv_parenting_album_card_des);
        bottomLineView = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        musicPlayView = (ImageView) itemView.findViewById(R.id.iv_music_play);
        musicPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                if(listener != null) {
                    listener.onAlbumPlay();
                }
            }
        });
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv_level);
        // The cast needs iv_level's drawable to be an AnimationDrawable or null; when it is null,
        // play and pause skip the animation because of their null checks.
        levelDrawable = (AnimationDrawable) iv.getDrawable();
    }

    public void setListener(OnAlbumMusicPlayListener listener){
        this.listener = listener;
    }

    public void setInfo(ParentingSelectedAlbumCardItem item,long audioId) {
        if(item == null) {
            return;
        }
        logTrackInfo = item.logTrackInfo;
        if (item.avatarItem != null) {
            // The sizes are written onto the item's own avatarItem, so any later use of that same
            // item sees these thumb dimensions.
            item.avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_width);
            item.avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_height);
        }
        if (!TextUtils.isEmpty(item.parentingAlbumTitle)) {
            nameView.setText(item.parentingAlbumTitle);
        } else {
            // Setting the text explicitly stops a recycled holder from keeping the previous row's
            // title.
            nameView.setText("");
        }
        desView.setText(item.parentingAlbumDes);
        // The last row hides its divider; every other row shows it again, which matters when
        // holders are reused.
        if (item.isLast) {
            bottomLineView.setVisibility(View.GONE);
        }else{
            bottomLineView.setVisibility(View.VISIBLE);
        }
        // Example: item.playAudioId 12, audioId 12 and state Playing gives play(); the same ids
        // while paused, or any other id, give pause(). The int id is widened to long for the
        // comparison.
        if(item.playAudioId == audioId && BBMusicHelper.getBBState() == BBState.Playing){
            play();
        }else{
            pause();
        }
    }

    public void play(){
        if(musicPlayView != null){
            musicPlayView.setImageResource(R.drawable.icon_music_pause);
        }
        // The isRunning guards mean start is only called on a stopped animation and stop only on a
        // running one, so repeated binds do not call either twice.
        if(levelDrawable != null && !levelDrawable.isRunning()){
            levelDrawable.start();
        }
    }

    public void pause(){
        if(musicPlayView != null){
            musicPlayView.setImageResource(R.drawable.icon_music_play);
        }
        if(levelDrawable != null && levelDrawable.isRunning()){
            levelDrawable.stop();
        }
    }

    @Override
    public void onFontChanged() {
        boolean isLarge = BTEngine.singleton().getConfig().isLargeFont();
        // Text sizes change only when the current large-font setting differs from the last one
        // recorded. Example: largeFont false and config now large, so both views update and
        // largeFont becomes true; a second call then changes nothing.
        if ((isLarge && !largeFont) || (!isLarge && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(nameView);
            BTViewUtils.updateTextSizeAfterFontChange(desView);
        }
        this.largeFont = isLarge;
    }

    @Override
    public void setAvatar(Bitmap bmp) {
        if (img != null) {
            if (bmp != null) {
                img.setImageBitmap(bmp);
            } else {
                // With no bitmap, the thumb gets a flat light fill rather than keeping an old
                // image.
                ColorDrawable cd = new ColorDrawable(0xffeeeeee);
                img.setImageDrawable(cd);
            }
        }
    }

    /**
     * The same target instance is returned on every call, so all loads for this holder end in
     * setAvatar.
     */
    public ITarget<Bitmap> getIvThumb() {
        return thumbTarget;
    }
}
