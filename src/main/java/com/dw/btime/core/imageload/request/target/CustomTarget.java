/*
 * Forwards placeholder, result and error calls to a caller's ITarget, and skips them while no
 * target is set.
 */
package com.dw.btime.core.imageload.request.target;

import android.graphics.drawable.Drawable;

import com.dw.btime.core.imageload.request.RequestManager;

/** Wraps a caller's ITarget so the engine can hand it any result body. */
public class CustomTarget<T> implements ITarget<T> {
    private final RequestManager requestManager;
    /**
     * Replaceable through setTarget; a null target makes each call a no-op.
     */
    private ITarget target;

    public CustomTarget(RequestManager requestManager, ITarget target) {
        this.requestManager = requestManager;
        this.target = target;
    }

    public void setTarget(ITarget target) {
        this.target = target;
    }

    public ITarget getTarget() {
        return target;
    }

    /**
     * The inner target is raw, so the result passes through unchecked; any type mismatch surfaces
     * only in the caller's implementation.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void loadResult(T result, int requestTag) {
        if (target != null) {
            target.loadResult(result, requestTag);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        if (target != null) {
            target.loadPlaceholder(placeholder, requestTag);
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        if (target != null) {
            target.loadError(errorDrawable, requestTag);
        }
    }
}
