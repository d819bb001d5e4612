/*
 * Row view that shows or hides its top and bottom images from a Custom20PxItem. Hidden images are
 * set to GONE, so they take up no space.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;

public class Custom20pxDiv extends LinearLayout {

    private ImageView topImage;
    private ImageView bottomImage;

    public Custom20pxDiv(Context context) {
        super(context);
    }

    public Custom20pxDiv(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public Custom20pxDiv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topImage = (ImageView)findViewById(R.id.top);
        bottomImage = (ImageView)findViewById(R.id.bottom);

    }

    /**
     * A null item leaves both images unchanged. The images are bound in onFinishInflate, so this
     * must only be called after inflation.
     */
    public void setInfo(Custom20PxItem item) {
        if (item == null) {
            return;
        }
        topImage.setVisibility(item.top ? VISIBLE : GONE);
        bottomImage.setVisibility(item.bottom ? VISIBLE : GONE);

    }
}
