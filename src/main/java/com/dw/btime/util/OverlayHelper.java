package com.dw.btime.util;

/** Whether an ad overlay is on screen now, so other popups can wait for it. */
public class OverlayHelper {
    public static boolean isHasAdOverlay;
}
