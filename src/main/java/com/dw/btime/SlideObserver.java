/*
 * Forwards slide position changes to a single listener held in a public static field, and does
 * nothing while none is set.
 */
package com.dw.btime;

public class SlideObserver {

    public static OnSlideObserver observer;

    public static void notifyChanged(int position) {
        if (observer != null) {
            observer.notifyObservable(position);
        }
    }

    public interface OnSlideObserver {
        void notifyObservable(int position);
    }

}
