package com.dw.btime.core.imageload.request.target;

import android.graphics.drawable.Drawable;

/** Receives a load's outcome; the int is the request tag the caller gave the request. */
public interface ITarget<T> {
    void loadResult(T result, int requestTag);

    void loadPlaceholder(Drawable placeholder, int requestTag);

    void loadError(Drawable errorDrawable, int requestTag);
}
