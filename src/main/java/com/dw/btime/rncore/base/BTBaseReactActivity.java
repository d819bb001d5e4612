/*
 * onCreate runs initUIParams, sets the layout, takes the subclass's delegate and finds the
 * container, in that order; the subclass later calls loadApp. Before loadApp the instance manager
 * is null, so the lifecycle and back-press handlers do nothing for React Native, and back presses
 * go to the activity. After loadApp, onResume, onPause and onDestroy pass the host's state to the
 * manager, and back presses go to the React Native instance.
 */
package com.dw.btime.rncore.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Screen that shows one React Native page in the view getReactRootViewContainerId names. The
 * page is started only by loadApp, once the delegate has a bundle; the instance follows the
 * screen's resume, pause and destroy.
 */
public abstract class BTBaseReactActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {
    protected BTBaseReactDelegate mReactDelegate;
    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;
    protected ViewGroup mReactRootViewContainer;

    public abstract int getLayoutId();

    public abstract int getReactRootViewContainerId();

    public abstract BTBaseReactDelegate getReactDelegate();

    public abstract void initUIParams();

    public Bundle getLaunchOptions() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so at this point no views from the layout exist.
        initUIParams();
        setContentView(getLayoutId());
        mReactDelegate = getReactDelegate();
        initView();
    }

    public void initView() {
        // Null when the layout has no such id; loadApp then starts the page without adding its
        // view.
        mReactRootViewContainer = (ViewGroup) findViewById(getReactRootViewContainerId());
    }

    /** Starts the page of the delegate in a new root view. */
    protected void loadApp() {
        if (mReactDelegate == null) {
            return;
        }
        mReactInstanceManager = mReactDelegate.getReactInstanceManager();
        mReactRootView = new ReactRootView(this);
        // The page name comes from the delegate and the launch options from getLaunchOptions,
        // which gives none unless a subclass overrides it.
        mReactRootView.startReactApplication(mReactInstanceManager, mReactDelegate.getPageName(), getLaunchOptions());
        if (mReactRootViewContainer != null) {
            mReactRootViewContainer.addView(mReactRootView);
        }
        // onResume may already have run while the manager was null, so the new instance is resumed
        // here.
        mReactInstanceManager.onHostResume(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            // The page is unmounted before the instance is told the host is destroyed; the nulled
            // fields make a later call skip both steps.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // React Native sends the press to JS, and if JS does not handle it, calls
            // invokeDefaultOnBackPressed on the handler given to onHostResume, which is this
            // activity.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the activity's own back handling directly; calling this class's onBackPressed
        // would pass the press back to React Native.
        super.onBackPressed();
    }
}
