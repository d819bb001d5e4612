/*
 * Holds a list row's thumbnail, title and divider views and serves as the image loader's Bitmap
 * target, showing each loaded bitmap in thumb.
 */
package com.dw.btime.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.imageload.request.target.ITarget;

public class CommonHolder implements ITarget<Bitmap> {

    public ImageView thumb;
    public TextView titleTv;
    public ImageView div;
    public Object tag;
    @Override
    public void loadPlaceholder(Drawable placeholder, int reqType) {
        // Placeholder and error drawables are ignored; both cases clear thumb to a transparent
        // drawable through loadResult.
        loadResult(null, reqType);
    }

    @Override
    public void loadError(Drawable fail, int reqType) {
        loadResult(null, reqType);
    }

    @Override
    public void loadResult(Bitmap result, int reqType) {
        if (result != null)
            thumb.setImageBitmap(result);
        else
            thumb.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
