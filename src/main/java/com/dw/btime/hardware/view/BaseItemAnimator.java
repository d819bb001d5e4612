/*
 * Collects RecyclerView add and remove requests and plays them in runPendingAnimations, removals
 * first, while subclasses supply the view animations. Each holder moves from a pending list to
 * running and leaves it through finish. finish sends the matching finished callback at most once
 * per run, then reports the end of all animations when nothing is left. A row counts as done at
 * once if its subclass leaves the view at rest; otherwise a listener calls finish when the
 * animation ends. endAnimation and endAnimations cancel the animation, put the view back and
 * finish early.
 */
package com.dw.btime.hardware.view;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses say how a row is placed before it is added (preAnimateAddImpl)
 * and how it is animated in or out. Moves and changes are not animated: the row jumps.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * Holders queued by animateAdd and animateRemove, waiting for runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders whose animation has started. finish dispatches only for holders it can remove from
     * here, which stops a second callback for the same row.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();
    /**
     * The removals in running, so endAnimation knows which finished callback to send.
     */
    private final List<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();
    /**
     * Removals that registered a DefaultRemoveVpaListener; runPendingAnimations leaves these to
     * the listener rather than finishing them at once.
     */
    private final List<RecyclerView.ViewHolder> listenedRemoves = new ArrayList<>();

    /**
     * Called in animateAdd before the row is queued, so a subclass can set the view's starting
     * offset or alpha before the first frame.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Any animation still on this holder is ended first, so the holder is not queued twice.
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdds.add(holder);
        // Returning true tells RecyclerView that runPendingAnimations must be called to play this
        // add.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The move is reported finished right away, and false means no pending animation is needed
        // for it.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Both holders of a change are reported done at once, and a holder that is both old and
        // new is reported only once.
        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start before adds in the same frame.
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            running.add(holder);
            runningRemoves.add(holder);
            animateRemoveImpl(holder);
            // A removal is finished here only if no DefaultRemoveVpaListener was created for it
            // and its view shows no animation. The running check skips a row that a listener has
            // already finished.
            if (ViewCompat.animate(holder.itemView) != null && running.contains(holder)
                    && !listenedRemoves.contains(holder) && !isAnimating(holder.itemView)) {
                finish(holder, false);
            }
        }
        pendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            running.add(holder);
            animateAddImpl(holder);
            // An add whose view is still offset or faded stays in running until its listener, or
            // endAnimation, finishes it.
            if (running.contains(holder) && !isAnimating(holder.itemView)) {
                finish(holder, true);
            }
        }
        pendingAdds.clear();
    }

    /**
     * A subclass that animated nothing leaves no animation on the view: the row is done at once. A
     * removal animated through a DefaultRemoveVpaListener ends when its animation does.
     */
    private boolean isAnimating(View view) {
        // A ViewPropertyAnimator still in progress is seen only through the translation or alpha
        // it has already changed.
        return view.getAnimation() != null || view.getTranslationX() != 0 || view.getTranslationY() != 0
                || view.getAlpha() != 1f;
    }

    private void finish(RecyclerView.ViewHolder holder, boolean add) {
        // A holder that is not in running was already finished, for example by both the end and
        // cancel callbacks or by endAnimation, so this call does nothing.
        if (!running.remove(holder)) {
            return;
        }
        runningRemoves.remove(holder);
        listenedRemoves.remove(holder);
        if (add) {
            dispatchAddFinished(holder);
        } else {
            dispatchRemoveFinished(holder);
        }
        // dispatchAnimationsFinished fires only once no holder is pending or running.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // The view's property animation is cancelled first; its listener may call finish before
        // the checks below run.
        ViewCompat.animate(item.itemView).cancel();
        if (pendingAdds.remove(item)) {
            dispatchAddFinished(item);
        }
        if (pendingRemoves.remove(item)) {
            dispatchRemoveFinished(item);
        }
        // A row still running is put back at rest and finished as a remove or an add, depending on
        // runningRemoves.
        if (running.contains(item)) {
            item.itemView.setTranslationX(0);
            item.itemView.setTranslationY(0);
            item.itemView.setAlpha(1f);
            finish(item, !runningRemoves.contains(item));
        }
    }

    @Override
    public void endAnimations() {
        // Loops over copies because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            endAnimation(holder);
        }
        // Sent even when nothing was running, after each holder's own finished callback.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty();
    }

    /** Ends the add of its row when the row's slide-in ends or is cancelled. */
    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            finish(holder, true);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancelled add drops its horizontal offset so the row shows in place; only
            // translationX is reset here.
            view.setTranslationX(0);
            finish(holder, true);
        }
    }

    /**
     * Ends the removal of its row when the row's animation ends or is cancelled, and puts the view
     * back as it was, ready to be reused.
     */
    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
            // The removal is marked as listened when the listener is built, so it must be created
            // inside animateRemoveImpl for runPendingAnimations to leave the row running.
            listenedRemoves.add(holder);
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAlpha(1f);
            finish(holder, false);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancel is handled exactly like an end: the view is reset and the removal finished.
            onAnimationEnd(view);
        }
    }
}
