/*
 * Bottom panel of the beauty tool. It inflates its layout, then connects the seek bar's value
 * changes and the bottom bar's close and confirm clicks to one OnCuteBarAction. Events that arrive
 * while no listener is set are dropped. The owner sets or reads the slider's value through
 * getSeekBar.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;

/** Bottom panel of the beauty ("cute") tool: a strength seek bar over a cancel/confirm bar. */
public class PhotoCuteBottomView extends LinearLayout {
    private final PhotoEditSeekBar seekBar;
    /**
     * This may be null, and each forwarded event checks for it. Setting a new listener replaces
     * the old one.
     */
    private OnCuteBarAction cuteBarAction;

    public interface OnCuteBarAction {
        void onCuteValueChanged(int value);

        void onCancel();

        void onConfirm();
    }

    public PhotoCuteBottomView(Context context) {
        this(context, null);
    }

    public PhotoCuteBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout must be inflated into this view before the findViewById calls below, or they
        // would return null.
        inflate(getContext(), R.layout.view_photo_cute, this);
        seekBar = (PhotoEditSeekBar) findViewById(R.id.seek_bar_cute);
        seekBar.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
            @Override
            public void onValueChange(int progress) {
                if (cuteBarAction != null) {
                    // Each progress value from the seek bar is passed on as it changes, not only
                    // when the drag ends.
                    cuteBarAction.onCuteValueChanged(progress);
                }
            }
        });
        PhotoEditBottomBar bottomBar = (PhotoEditBottomBar) findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_cute);
        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {
            @Override
            public void onCloseClick() {
                if (cuteBarAction != null) {
                    cuteBarAction.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (cuteBarAction != null) {
                    cuteBarAction.onConfirm();
                }
            }
        });
    }

    public PhotoEditSeekBar getSeekBar() {
        // The seek bar is handed out so the owner can set its starting value. Changes made through
        // it still reach the listener.
        return seekBar;
    }

    public void setOnCuteBarAction(OnCuteBarAction action) {
        cuteBarAction = action;
    }
}
