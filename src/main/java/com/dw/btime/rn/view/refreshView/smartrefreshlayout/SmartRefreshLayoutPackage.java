/*
 * Gives React Native no native modules and a single view manager; it creates a new
 * ReactSmartRefreshLayout for each JS "SmartRefreshLayout" element and exports every Events
 * constant as a direct event, sent only to the view it comes from.
 */
package com.dw.btime.rn.view.refreshView.smartrefreshlayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Gives JS the "SmartRefreshLayout" view, with its refresh and load-more events. */
public class SmartRefreshLayoutPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new Manager());
        return managers;
    }

    static class Manager extends ViewGroupManager<ReactSmartRefreshLayout> {
        @Override
        public String getName() {
            return "SmartRefreshLayout";
        }

        @Override
        protected ReactSmartRefreshLayout createViewInstance(ThemedReactContext reactContext) {
            return new ReactSmartRefreshLayout(reactContext);
        }

        @Override
        public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
            MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
            // Each constant's string serves as both the key and its registrationName, e.g. an
            // event whose string is X is exported as X -> {registrationName: X}, so JS listens to
            // it with a prop named X.
            for (Events event : Events.values()) {
                builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
            }
            return builder.build();
        }
    }
}
