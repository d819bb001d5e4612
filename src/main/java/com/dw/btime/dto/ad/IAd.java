/*
 * Groups the int constants for overlay mode: LAUNCH is 0 and RESUME is 1.
 */
package com.dw.btime.dto.ad;

public class IAd {

    public static class OverlayMode {
        public static final int LAUNCH = 0;
        public static final int RESUME = 1;
    }
}
