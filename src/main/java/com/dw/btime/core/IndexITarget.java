/*
 * Adapts ITarget's placeholder, error and result callbacks into three-argument abstract versions
 * that also receive the index fixed at construction, so one subclass can serve several targets and
 * tell them apart.
 */
package com.dw.btime.core;

import android.graphics.drawable.Drawable;

import com.dw.btime.core.imageload.request.target.ITarget;

public abstract class IndexITarget<T> implements ITarget<T> {
    /**
     * Set once in the constructor and passed unchanged to every callback.
     */
    private int index;
    public IndexITarget(int index) {
        this.index = index;
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int message) {
        loadPlaceholder(drawable, message, index);
    }

    public abstract void loadPlaceholder(Drawable drawable, int message, int index);

    @Override
    public void loadError(Drawable drawable, int message) {
        loadError(drawable, message, index);
    }

    public abstract void loadError(Drawable drawable, int message, int index);

    @Override
    public void loadResult(T t, int message) {
        loadResult(t, message, index);
    }

    public abstract void loadResult(T t, int message, int index);
}
