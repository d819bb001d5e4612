/*
 * A FrameLayout over the photo that serves as the container for sticker views. Its three
 * constructors only pass through to FrameLayout, so adding views and laying them out work as in
 * any FrameLayout.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the photo that holds the StickerPage views. */
public class StickerAddPage extends FrameLayout {
    public StickerAddPage(Context context) {
        super(context);
    }

    public StickerAddPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerAddPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
