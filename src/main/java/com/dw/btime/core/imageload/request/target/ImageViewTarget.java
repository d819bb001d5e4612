/*
 * Puts placeholder, result and error drawables into one ImageView on behalf of RequestManager.
 */
package com.dw.btime.core.imageload.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dw.btime.core.imageload.request.RequestManager;

/** Shows the result in an ImageView: a Bitmap or a Drawable (an animated GIF, say). */
public class ImageViewTarget implements ITarget<Object> {
    private final RequestManager requestManager;
    /**
     * RequestManager reads this view to tie the request to it, so setImageView moves that tie for
     * later lookups.
     */
    private ImageView imageView;

    public ImageViewTarget(RequestManager requestManager, ImageView imageView) {
        this.requestManager = requestManager;
        this.imageView = imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void loadResult(Object result, int requestTag) {
        if (imageView == null) {
            return;
        }
        // Bodies that are neither a Bitmap nor a Drawable are ignored, which leaves the
        // placeholder in place.
        if (result instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) result);
        } else if (result instanceof Drawable) {
            imageView.setImageDrawable((Drawable) result);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        if (imageView != null) {
            // A null placeholder clears the view's image.
            imageView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        if (imageView != null) {
            imageView.setImageDrawable(errorDrawable);
        }
    }
}
