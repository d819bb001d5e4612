/*
 * Shows one audio search result: a title led by an animated play icon, a description that falls
 * back to the album name, and a thumbnail. When a click listener is set, the thumbnail is overlaid
 * with a play or pause badge. A Handler steps the play icon's level while the bound item is
 * playing. It starts in setInfo and again on reattach, and stops on detach or when the item is not
 * playing. The bound item is kept as the thumbnail's tag. The view also acts as an image-loading
 * target for the thumbnail.
 */
package com.dw.btime.treasury.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.ScreenUtils;

@SuppressLint("DefaultLocale")
public class TreasurySearchAudioItemView extends RelativeLayout implements ITarget<Bitmap> {
    private TextView titleView;
    private TextView descView;
    private ImageView thumbView;
    private Drawable playIcon;
    private Drawable thumbDrawable;
    private Drawable stateDrawable;
    private int playLevel;
    private int baseTopPadding;
    private int baseBottomPadding;

    public TreasurySearchAudioItemView(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
        playIcon = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        // Starts as a grey fill so buildLayerDrawable has a bottom layer before any bitmap
        // arrives.
        thumbDrawable = new ColorDrawable(0xfff0f0f0);
        stateDrawable = getResources().getDrawable(R.drawable.ic_treasury_search_audio_play);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = findViewById(R.id.iv_thumbnail);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_description);
        baseTopPadding = getPaddingTop();
        baseBottomPadding = getPaddingBottom();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending ticks so the self-rescheduling animation stops while the row is off
        // screen.
        animHandler.removeMessages(100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag holds the item last passed to setInfo; if it is still playing when the row is
        // attached again, the animation restarts.
        Object tag = thumbView.getTag();
        if (tag instanceof TreasuryAudioItem && ((TreasuryAudioItem) tag).isPlaying) {
            animHandler.removeMessages(100);
            animHandler.sendEmptyMessage(100);
        }
    }

    private View.OnClickListener clickListener;

    public void setInfo(TreasuryAudioItem item, View.OnClickListener listener) {
        clickListener = listener;
        // The listener and tag are set before the null check, so a null item still clears the tag
        // and installs the listener.
        thumbView.setOnClickListener(clickListener);
        thumbView.setTag(item);
        if(item == null) {
            return;
        }
        if(!TextUtils.isEmpty(item.title)){
            titleView.setText(item.title);
        } else{
            titleView.setText("");
        }
        if(!TextUtils.isEmpty(item.des)){
            descView.setText(item.des);
        } else {
            if(!TextUtils.isEmpty(item.albumTitle)){
                String lq = getResources().getString(R.string.str_left_shuminghao);
                String rq = getResources().getString(R.string.str_right_shuminghao);
                // If the album title already contains either bracket string from resources,
                // str_from_album1 is used; otherwise str_from_album2 is used.
                if(item.albumTitle.contains(lq) || item.albumTitle.contains(rq)){
                    descView.setText(getResources().getString(R.string.str_from_album1, item.albumTitle));
                }else{
                    descView.setText(getResources().getString(R.string.str_from_album2, item.albumTitle));
                }
            } else {
                descView.setText("");
            }
        }
        // A playing item restarts the tick loop from the current playLevel and shows the pause
        // badge. Paused and idle items both stop the loop and show the play badge.
        if(item.isPlaying){
            if(animHandler != null){
                animHandler.removeMessages(100);
                animHandler.sendEmptyMessage(100);
            }
            showPlaying();
        }else if(item.isPaused){
            if(animHandler != null){
                animHandler.removeMessages(100);
            }
            showPaused();
        }else{
            if(animHandler != null){
                animHandler.removeMessages(100);
            }
            showPaused();
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        playIcon.setBounds(0, 0, playIcon.getMinimumWidth(), playIcon.getMinimumHeight());
        titleView.setCompoundDrawables(playIcon, null, null, null);
        // stateDrawable is set here even without a click listener, in which case showPlaying and
        // showPaused skipped it.
        if(item.isPlaying){
            stateDrawable = getResources().getDrawable(R.drawable.ic_treasury_search_audio_pause);
        } else{
            stateDrawable = getResources().getDrawable(R.drawable.ic_treasury_search_audio_play);
        }
        int padding = ScreenUtils.dp2px(getContext(), 14);
        if(item.first && item.last){
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }else if(item.first){
            setPadding(getPaddingLeft(), padding, getPaddingRight(), baseBottomPadding);
        }else if(item.last){
            setPadding(getPaddingLeft(), baseTopPadding, getPaddingRight(), padding);
        }else{
            setPadding(getPaddingLeft(), baseTopPadding, getPaddingRight(), baseBottomPadding);
        }
    }

    /**
     * Each tick applies playLevel to the icon, then advances it and wraps after 7, cycling through
     * levels 0 to 7 every 150 ms, which is 1.2 s per loop. It reschedules itself until message 100
     * is removed.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100) {
                if (playIcon != null) {
                    playIcon.setLevel(playLevel);
                }
                playLevel += 1;
                if (playLevel > 7) {
                    playLevel = 0;
                }
                animHandler.sendEmptyMessageDelayed(100, 150);
            }
        }
    };

    /**
     * The thumbnail is layered with the state badge only when a click listener exists, matching
     * showPlaying and showPaused; otherwise the plain image is shown.
     */
    public void setThumb(Bitmap bitmap){
        if(bitmap == null) {
            thumbDrawable = new ColorDrawable(0xfff0f0f0);
        }else{
            thumbDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        if(clickListener != null){
            thumbView.setImageDrawable(buildLayerDrawable());
        }else{
            thumbView.setImageDrawable(thumbDrawable);
        }
    }

    private void showPlaying(){
        if(clickListener != null){
            stateDrawable = getResources().getDrawable(R.drawable.ic_treasury_search_audio_pause);
            thumbView.setImageDrawable(buildLayerDrawable());
        }
    }

    private void showPaused(){
        if(clickListener != null){
            stateDrawable = getResources().getDrawable(R.drawable.ic_treasury_search_audio_play);
            thumbView.setImageDrawable(buildLayerDrawable());
        }
    }

    /**
     * Layer 0 is the thumbnail and layer 1 the badge, inset 20dp on every side. Example: an 80dp
     * square thumbnail leaves a 40dp badge in the centre.
     */
    private LayerDrawable buildLayerDrawable (){
        Drawable[] drawables = new Drawable[2];
        drawables[0] = thumbDrawable;
        drawables[1] = stateDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        int inset = ScreenUtils.dp2px(getContext(), 20);
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        return layerDrawable;
    }

    /**
     * Placeholder requests leave the current thumbnail alone, whereas errors reset it to grey
     * through loadResult.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestId) {
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Bitmap loadedImage, int requestId) {
        setThumb(loadedImage);
    }
}
