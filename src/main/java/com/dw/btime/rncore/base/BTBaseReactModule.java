package com.dw.btime.rncore.base;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

/** The native calls every app module offers to JS: open an app link, and GET/POST requests. */
public abstract class BTBaseReactModule extends ReactContextBaseJavaModule {

    public BTBaseReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public abstract void navigationQbb6Url(String url);

    public abstract void requestGet(String urlString, ReadableMap params, Promise promise);

    public abstract void requestPost(String urlString, ReadableMap params, Promise promise);
}
