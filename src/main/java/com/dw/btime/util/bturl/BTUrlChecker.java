package com.dw.btime.util.bturl;

/** Tells whether this version of the app knows what to do with a BTUrl. */
public class BTUrlChecker {
    public static boolean loadBTUrl(BTUrl btUrl) {
        return btUrl != null && btUrl.canLoad();
    }
}
