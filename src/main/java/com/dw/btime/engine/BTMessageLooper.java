/*
 * Re-exposes the core message looper and its listener interface under the engine package, adding
 * no behaviour of its own.
 */
package com.dw.btime.engine;

public class BTMessageLooper extends com.dw.btime.core.BTMessageLooper {
    public BTMessageLooper(android.os.Handler handler) {
        super(handler);
    }

    public interface OnMessageListener extends com.dw.btime.core.BTMessageLooper.OnMessageListener {

    }
}
