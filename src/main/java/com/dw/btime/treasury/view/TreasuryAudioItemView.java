/*
 * Renders one audio row for album and non-album lists. setInfo sizes the picture and content area,
 * fills the subtitle line and title, and shows a playing indicator; while the item plays, the
 * animHandler loop advances that indicator's level. When a click listener comes through the
 * five-argument setInfo, the picture becomes a play/stop button. createThumbDrawable builds it
 * from the current thumbnail and state icon, and thumbnails arrive through the ITarget callbacks
 * into setThumb. A click on the delete button reports the position stored by setPosition to the
 * OnAudioDeleteListener. Static helpers format durations and play counts, and onFontChanged
 * rescales text when the large-font setting flips.
 */
package com.dw.btime.treasury.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

@SuppressLint("DefaultLocale")
public class TreasuryAudioItemView extends LinearLayout  implements ITarget<Bitmap> {
    private Drawable playingDrawable;
    /**
     * thumbDrawable and stateDrawable are the bottom and top layers that createThumbDrawable
     * combines. Both are replaced as thumbnails arrive and play state changes.
     */
    private Drawable thumbDrawable;
    private Drawable stateDrawable;
    private ImageView picView;
    private ImageView deleteButton;
    private TextView albumTitleView;
    private TextView audioTitleView;
    private TextView downStateView;
    private ImageView bottomImageView;
    private View contentView;
    private Context context;
    private OnAudioDeleteListener deleteListener;
    /**
     * This is the value passed to the delete listener, so it must be refreshed with setPosition
     * whenever the row is bound to a different index.
     */
    private int position;
    /**
     * Runs from 0 to 7 and wraps. It is not reset between bindings, so a replayed row continues
     * from its last level.
     */
    private int animLevel;
    private View.OnClickListener itemClickListener;
    /**
     * Holds the font setting seen by the previous onFontChanged call. It starts false.
     */
    private boolean largeFont = false;
    // Cycles the playing indicator's level every 150 ms
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each message shows the current level, then advances it with wrap: after level 7 is
            // shown, animLevel becomes 8 and resets to 0. The handler then reposts itself, so the
            // loop runs until message 100 is removed.
            if (message.what == 100) {
                if (playingDrawable != null) {
                    playingDrawable.setLevel(animLevel);
                }
                ++animLevel;
                if (animLevel > 7) {
                    animLevel = 0;
                }
                animHandler.sendEmptyMessageDelayed(100, 150);
            }
        }
    };

    public TreasuryAudioItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();
        playingDrawable = res.getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);

        // This flat color is the thumbnail until setThumb receives a real bitmap.
        thumbDrawable = new ColorDrawable(0xfff0f0f0);
        stateDrawable = res.getDrawable(R.drawable.btn_treasury_audio_play);

        View view = inflater.inflate(R.layout.treasury_audio_list_item, this, true);
        setOrientation(VERTICAL);
        // Blocking descendant focus lets the row itself, not its children such as the delete
        // button, take focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        picView = view.findViewById(R.id.iv_article_pic);
        deleteButton = view.findViewById(R.id.btn_del);
        albumTitleView = view.findViewById(R.id.tv_album_title);
        audioTitleView = view.findViewById(R.id.tv_audio_title);
        downStateView = view.findViewById(R.id.tv_down_state);
        bottomImageView = view.findViewById(R.id.bottom_iv);
        contentView = view.findViewById(R.id.content);

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click with no listener set does nothing.
                if(deleteListener != null){
                    deleteListener.onAudioDelete(position);
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting animation loop once the row leaves the window. Otherwise the loop
        // would keep running, and the handler, as an inner class, would keep a reference to this
        // view.
        animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Indents the divider image with left padding equal to the audio_item_layout_height dimension,
     * or with none. It also forces the divider VISIBLE, so setBottomDividerVisibility must run
     * after it.
     */
    private void setBottomLayoutParams(boolean leftPadding) {
        if (bottomImageView != null) {
            bottomImageView.setVisibility(VISIBLE);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.audio_item_layout_height);
            if (leftPadding) {
                bottomImageView.setPadding(leftMargin, 0, 0, 0);
            } else {
                bottomImageView.setPadding(0, 0, 0, 0);
            }
        }
    }

    private void setBottomDividerVisibility(boolean visible) {
        if (bottomImageView == null) {
            return;
        }
        if (visible) {
            bottomImageView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space, so the row height stays the same.
            bottomImageView.setVisibility(INVISIBLE);
        }
    }
    /**
     * A null item changes nothing. The steps run in order, and divider visibility is applied last
     * so that it overrides the VISIBLE set by setBottomLayoutParams.
     */
    public void setInfo(TreasuryAudioItem item, final boolean fromAlbum, boolean showDeletBtn, boolean isPlayListPage){
        if (item != null) {
            Resources res = getResources();
            int picHeight = res.getDimensionPixelSize(R.dimen.treasury_audio_thumb_width);

            int audioLayoutHeight = 0;
            int albumBootomMargin = 0;
            int pad = getResources().getDimensionPixelSize(R.dimen.parent_assist_task_content_padding_l_and_r);
            // albumBootomMargin serves as both the picture's bottom margin and the content's top
            // padding. Album rows use audio_item_layout_height with the side padding; other rows
            // use audio_item_layout_height1 with audio_item_layout_padding.
            if (!fromAlbum) {
                audioLayoutHeight = getResources().getDimensionPixelSize(R.dimen.audio_item_layout_height1);
                albumBootomMargin = getResources().getDimensionPixelSize(R.dimen.audio_item_layout_padding);

            } else {
                audioLayoutHeight = getResources().getDimensionPixelSize(R.dimen.audio_item_layout_height);
                albumBootomMargin = pad;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picView.getLayoutParams();
            // If the picture has no layout params yet, a square picHeight box is created. The cast
            // assumes the picture's parent is a RelativeLayout.
            if(lp == null){
                lp = new RelativeLayout.LayoutParams(picHeight, picHeight);
            }
            lp.bottomMargin = albumBootomMargin;
            picView.setLayoutParams(lp);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, audioLayoutHeight);
            contentView.setLayoutParams(layoutParams);
            // Right padding is applied only when the delete button is shown.
            contentView.setPadding(pad, albumBootomMargin, showDeletBtn ? pad : 0, 0);

            setAlbumTvState(showDeletBtn);
            if (fromAlbum) {
                if (!TextUtils.isEmpty(item.albumTitle)) {
                    String left = getResources().getString(R.string.str_left_shuminghao);
                    String right = getResources().getString(R.string.str_right_shuminghao);
                    // If the album title already contains the str_left_shuminghao or
                    // str_right_shuminghao string, it goes into str_from_album1; otherwise it goes
                    // into str_from_album2.
                    if (item.albumTitle.contains(left) || item.albumTitle.contains(right)) {
                        albumTitleView.setText(getResources().getString(R.string.str_from_album1, item.albumTitle));
                    } else {
                        albumTitleView.setText(getResources().getString(R.string.str_from_album2, item.albumTitle));
                    }
                } else {
                    albumTitleView.setText("");
                }
            } else {
                // Non-album rows prefer the description. Only an empty description falls back to
                // the album-title line, and an empty album title then clears the line.
                if (TextUtils.isEmpty(item.des)) {
                    if (!TextUtils.isEmpty(item.albumTitle)) {
                        String left = getResources().getString(R.string.str_left_shuminghao);
                        String right = getResources().getString(R.string.str_right_shuminghao);
                        if (item.albumTitle.contains(left) || item.albumTitle.contains(right)) {
                            albumTitleView.setText(getResources().getString(R.string.str_from_album1, item.albumTitle));
                        } else {
                            albumTitleView.setText(getResources().getString(R.string.str_from_album2, item.albumTitle));
                        }
                    } else {
                        albumTitleView.setText("");
                    }
                } else {
                    albumTitleView.setText(item.des);
                }
            }

            if (!TextUtils.isEmpty(item.title)) {
                audioTitleView.setText(item.title);
            } else {
                audioTitleView.setText("");
            }

            if (item.isPlaying) {
                if (animHandler != null) {
                    // Removing pending messages before sending keeps exactly one animation loop
                    // running. Without this, each rebind of a playing row would start another loop
                    // and speed up the indicator.
                    animHandler.removeMessages(100);
                    animHandler.sendEmptyMessage(100);
                }
                // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is
                // used.
                playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(),
                        playingDrawable.getMinimumHeight());
                audioTitleView.setCompoundDrawables(playingDrawable, null, null, null);
                applyPlayingState();
            } else if (item.isPaused){
                // A paused row keeps the indicator visible but frozen at its current level,
                // because the loop is stopped and the level is not reset.
                if (animHandler != null) {
                    animHandler.removeMessages(100);
                }
                playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(),
                        playingDrawable.getMinimumHeight());
                audioTitleView.setCompoundDrawables(playingDrawable, null, null, null);
                applyPausedState();
            } else {
                if (animHandler != null) {
                    animHandler.removeMessages(100);
                }
                // A row that is neither playing nor paused shows no indicator at all.
                audioTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                applyPausedState();
            }
            // This runs after the apply*State calls. The icon set here is what later setThumb
            // calls layer over a newly arrived thumbnail.
            stateDrawable = item.isPlaying ?
                    res.getDrawable(R.drawable.btn_treasury_audio_stop) :
                    res.getDrawable(R.drawable.btn_treasury_audio_play);

            if (fromAlbum) {
                audioTitleView.setTextColor(Color.BLACK);
                // downState 0 clears the text. Values 1, 3, and 4 or 5 select the wait, failed and
                // pause strings. Any other value, such as 2, leaves the text as it was, for
                // example a percentage set by setProgress.
                if (item.downState == 0) {
                    downStateView.setText("");
                } else if (item.downState == 1) {
                    downStateView.setText(R.string.str_wait);
                } else if (item.downState == 3) {
                    downStateView.setText(R.string.str_failed);
                } else if (item.downState == 4 || item.downState == 5) {
                    downStateView.setText(R.string.str_pause);
                }
                downStateView.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
            } else {
                audioTitleView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                downStateView.setVisibility(GONE);
                deleteButton.setVisibility(GONE);
            }

            setAudioTitleParams(fromAlbum);

            // Album rows and the last non-album row get an unindented divider. Every other
            // non-album row is indented.
            if (fromAlbum) {
                setBottomLayoutParams(false);
            } else {
                if (!item.last) {
                    setBottomLayoutParams(true);

                } else {
                    setBottomLayoutParams(false);
                }
            }

            setBottomDividerVisibility(!item.isBottomDividerHidden);

        }
    }

    /**
     * Stores the listener and tags the picture with the item before delegating. This lets the
     * apply*State calls inside setInfo see the listener, and lets a click handler read the item
     * back through the view's getTag.
     */
    public void setInfo(TreasuryAudioItem item, final boolean fromAlbum, boolean showDeletBtn, boolean isPlayListPage, View.OnClickListener listener){
        itemClickListener = listener;
        picView.setOnClickListener(itemClickListener);
        picView.setTag(item);
        setInfo(item, fromAlbum, showDeletBtn, isPlayListPage);
    }

    private void setAlbumTvState(boolean showDeletBtn){
        if(albumTitleView != null){
            // With the delete button shown, the subtitle sits at the bottom of its box; otherwise
            // it is centered vertically.
            if(showDeletBtn){
                albumTitleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            }else{
                albumTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    private void setAudioTitleParams(boolean fromAlbum){
        if (audioTitleView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) audioTitleView.getLayoutParams();
            if(lp == null){
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            if(fromAlbum){
                // Album rows end the title left of the delete button. An anchor of 0 removes that
                // rule when the same params are reused for a non-album row.
                lp.addRule(RelativeLayout.LEFT_OF, deleteButton.getId());
            }else{
                lp.addRule(RelativeLayout.LEFT_OF, 0);
            }
            lp.addRule(RelativeLayout.ALIGN_TOP, picView.getId());
            lp.addRule(RelativeLayout.RIGHT_OF, picView.getId());
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.treasury_audio_item_audio_title_margin_top);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.treasury_audio_item_audio_title_margin_left);

            audioTitleView.setLayoutParams(lp);
        }
    }

    /**
     * Shows, for example, 45 as "45%". The label becomes visible even on non-album rows, where
     * setInfo had set it GONE.
     */
    public void setProgress(int progress) {
        if (downStateView != null) {
            downStateView.setVisibility(VISIBLE);
            downStateView.setText(progress + "%");
        }
    }

    public void setThumb(Bitmap thumb) {
        // Null is ignored, so placeholder and error callbacks keep the current thumbnail, which is
        // either the default color or an earlier bitmap.
        if(thumb == null){
            return;
        }
        thumbDrawable = new BitmapDrawable(getResources(), thumb);
        // With a click listener, the picture shows the layered play/stop thumbnail; otherwise it
        // shows the plain bitmap.
        if (itemClickListener != null) {
            picView.setImageDrawable(createThumbDrawable());
        } else {
            picView.setImageDrawable(thumbDrawable);
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int rotate) {
        setThumb(null);
    }

    @Override
    public void loadError(Drawable drawable, int rotate) {
        setThumb(null);
    }

    @Override
    public void loadResult(Bitmap bitmap, int rotate) {
        setThumb(bitmap);
    }

    /**
     * Without a click listener these methods do nothing, so rows bound through the four-argument
     * setInfo never show the play/stop icon.
     */
    private void applyPlayingState() {
        if (itemClickListener != null) {
            stateDrawable = getResources().getDrawable(R.drawable.btn_treasury_audio_stop);
            picView.setImageDrawable(createThumbDrawable());
        }
    }


    private void applyPausedState() {
        if (itemClickListener != null) {
            stateDrawable = getResources().getDrawable(R.drawable.btn_treasury_audio_play);
            picView.setImageDrawable(createThumbDrawable());
        }
    }

    // Thumbnail with a translucent circle and the play/stop icon on top
    private LayerDrawable createThumbDrawable() {

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(0x66000000);

        Drawable[] pd = new Drawable[3];
        pd[0] = thumbDrawable;
        pd[1] = shapeDrawable;
        pd[2] = stateDrawable;
        LayerDrawable ld = new LayerDrawable(pd);
        // Layer 0, the thumbnail, fills the whole bounds. The circle and icon are inset 20 dp on
        // each side so they sit inside the thumbnail's edge.
        int padding = ScreenUtils.dp2px(getContext(), 20);
        ld.setLayerInset(1, padding, padding, padding, padding);
        ld.setLayerInset(2, padding, padding, padding, padding);
        return ld;
    }

    /**
     * Takes milliseconds and truncates to whole seconds. For example, 3,725,000 ms becomes 3725 s,
     * which is 1 h, 2 min and 5 s, giving 01:02:05. 65,000 ms gives 01:05. Hours above 99 print
     * more than two digits.
     */
    public static String getDurationString(long duration) {
        duration /= 1000;

        long hours = (duration / 3600) ;
        long minutes = (duration % 3600) / 60;
        long remainingSeconds = duration % 60;


        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }

    public void setListener(OnAudioDeleteListener listener){
        deleteListener = listener;
    }

    public void setPosition(int pos){
        position = pos;
    }

    /**
     * Values from 1 to 9,999, and any value of 0 or less, are returned as plain digits. From
     * 10,000 to 999,999, one decimal of ten-thousands is used, so 12,345 gives "1.2". From
     * 1,000,000 to 99,999,999, whole ten-thousands are used, so 2,500,000 gives "250". From
     * 100,000,000 up, whole hundred-millions go into str_treasury_audio_playnum_2, so 300,000,000
     * gives "3". The decimal separator follows the default locale.
     */
    public static String getPlayNumString(Context context, int num) {
        String numStr = "";
        if(num > 0){
            if (num >= 10000 && num < 1000000) {
                numStr = context.getResources().getString(R.string.str_treasury_audio_playnum_1, String.format("%.1f", (float) num / 10000));
            } else if (num >= 1000000 && num < 100000000) {
                numStr = context.getResources().getString(R.string.str_treasury_audio_playnum_1, num / 10000 + "");
            } else if (num >= 100000000) {
                numStr = context.getResources().getString(R.string.str_treasury_audio_playnum_2, num / 10000 / 10000 + "");
            } else {
                numStr = num+"";
            }
        }else{
            numStr = num+"";
        }
        return numStr;
    }

    /**
     * Receives the index stored by setPosition when the row's delete button is clicked.
     */
    public static interface OnAudioDeleteListener{
        void onAudioDelete(int position);
    }

    /**
     * Text sizes are updated only when the setting differs from the one recorded on the previous
     * call. A first call with large font off does nothing, because largeFont starts false.
     */
    public void onFontChanged(){
        boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        boolean fontChanged = false;

        if( (isLargeFont && !largeFont) || (!isLargeFont && largeFont) ){
            fontChanged = true;
        }
        if(fontChanged){
            BTViewUtils.updateTextSizeAfterFontChange(albumTitleView);
            BTViewUtils.updateTextSizeAfterFontChange(audioTitleView);
            BTViewUtils.updateTextSizeAfterFontChange(downStateView);
        }
        largeFont = isLargeFont;
    }

}
