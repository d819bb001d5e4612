/*
 * Root layout that tells registered listeners about the start of every touch gesture inside it,
 * without taking part in the gesture. onInterceptTouchEvent reports each ACTION_DOWN to the
 * listeners and then returns the normal result, so child views still receive the touch.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dw.btime.parenting.interfaces.OnParentingTouchListener;
import com.dw.btime.parenting.interfaces.ParentingTouchEmitter;

import java.util.ArrayList;
import java.util.List;

public class ParentingRootView extends RelativeLayout implements ParentingTouchEmitter {
    /**
     * Created lazily on the first add and null until then, which is why both the dispatch and the
     * removal check for null.
     */
    private List<OnParentingTouchListener> listeners;


    public ParentingRootView(Context context) {
        super(context);
    }

    public ParentingRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentingRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is reported, so each listener hears once per gesture rather than for
        // every move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (listeners != null && !listeners.isEmpty()) {
                for (OnParentingTouchListener listener : listeners) {
                    listener.onTouch(ev);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void addOnParentingTouchListener(OnParentingTouchListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept: a listener added twice is called twice per down event and needs two
        // removals.
        listeners.add(listener);

    }

    @Override
    public void removeOnParentingTouchListener(OnParentingTouchListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

}
