/*
 * Exposes RefreshableView to React Native under the name AlaleiRefreshControl, creating it without
 * attributes and supporting one boolean prop.
 */
package com.dw.btime.rn.view;

import com.dw.btime.view.RefreshableView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MyViewManager extends SimpleViewManager<RefreshableView> {
    @Override
    protected RefreshableView createViewInstance(ThemedReactContext reactContext) {
        return new RefreshableView(reactContext,null);
    }

    @Override
    public String getName() {
        return "AlaleiRefreshControl";
    }

    /**
     * The JavaScript refreshing flag is forwarded unchanged to setRefreshEnabled.
     */
    @ReactProp(name = "refreshing")
    public void setRefreshing(RefreshableView view, boolean on) {
        view.setRefreshEnabled(on);
    }


}
