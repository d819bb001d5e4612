package com.dw.btime.core.imageload.request.target;

import android.graphics.drawable.Drawable;

/** An ITarget that ignores placeholders and errors; subclasses take the result. */
public abstract class SimpleITarget<T> implements ITarget<T> {
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
    }
}
