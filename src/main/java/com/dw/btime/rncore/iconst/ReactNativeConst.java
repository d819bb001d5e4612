package com.dw.btime.rncore.iconst;

/** Base of the app's React Native constants. */
public class ReactNativeConst {
}
