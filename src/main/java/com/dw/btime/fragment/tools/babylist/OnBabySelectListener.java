package com.dw.btime.fragment.tools.babylist;

/**
 * Told which baby the user picked (or the only one, picked for them when finishType is true).
 */
public interface OnBabySelectListener {
    void onBabySelected(long bid, int type, boolean finishType);
}
