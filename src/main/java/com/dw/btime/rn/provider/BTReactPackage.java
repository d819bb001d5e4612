/*
 * React Native calls both methods with the app's context when it builds its bridge, and each call
 * returns new instances: a single BTReactModule tied to that context as the only native module,
 * and three view managers that take no context.
 */
package com.dw.btime.rn.provider;

import com.dw.btime.rn.module.BTReactModule;
import com.dw.btime.rn.view.BTImageViewManager;
import com.dw.btime.rn.view.BTImageViewManagerNew;
import com.dw.btime.rn.view.MyViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** The app's native module and view managers for its React Native pages. */
public class BTReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BTReactModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // JS reaches each manager by the name the manager reports, not by its position in this
        // list.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new BTImageViewManager());
        managers.add(new BTImageViewManagerNew());
        managers.add(new MyViewManager());
        return managers;
    }
}
