package com.dw.btime.rn.view.fresh.constant;

/** How a header or footer moves while pulled. */
public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
