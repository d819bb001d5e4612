/*
 * Implements a horizontal bottom bar with a close button, a confirm button and a title, inflated
 * from a layout into this LinearLayout. Clicks on the two buttons go to a single
 * OnBottomClickListener, and setTitle sets the title from a string resource.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.module.baopai.R;

public class PhotoEditBottomBar extends LinearLayout {

    private ImageView closeView;
    private ImageView confirmView;
    private TextView titleView;

    private OnBottomClickListener bottomClickListener;

    public PhotoEditBottomBar(Context context) {
        this(context, null);
    }

    public PhotoEditBottomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditBottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the children directly, which the findViewById calls
        // just below depend on.
        inflate(getContext(), R.layout.view_photo_edit_bottom_bar, this);
        setOrientation(HORIZONTAL);
        closeView = (ImageView) findViewById(R.id.iv_close);
        confirmView = (ImageView) findViewById(R.id.iv_confirm);
        titleView = (TextView) findViewById(R.id.tv_bottom_title);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped. The field is read at click
                // time, so a listener set later takes effect at once.
                if (bottomClickListener != null) {
                    bottomClickListener.onCloseClick();
                }
            }
        });

        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomClickListener != null) {
                    bottomClickListener.onConfirmClick();
                }
            }
        });
    }

    public void setOnBottomClickListener(OnBottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

    public void setTitle(@StringRes int strId) {
        titleView.setText(strId);
    }

    public interface OnBottomClickListener {
        void onCloseClick();
        void onConfirmClick();
    }
}
