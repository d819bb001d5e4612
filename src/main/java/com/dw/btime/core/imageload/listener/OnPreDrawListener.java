package com.dw.btime.core.imageload.listener;

import android.graphics.drawable.Drawable;

/** Lets the caller swap what is about to be shown; the int is the request tag. */
public interface OnPreDrawListener {
    Drawable onPlaceHolderPreDraw(Drawable drawable, int requestTag);

    Drawable onErrorDrawablePreDraw(Drawable drawable, int requestTag);

    Object onResultPreDraw(Object result, int requestTag);
}
