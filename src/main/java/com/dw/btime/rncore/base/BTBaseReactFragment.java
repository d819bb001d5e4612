/*
 * Shows one React Native page inside a support Fragment. onCreateView inflates the layout and gets
 * a delegate, then loadApp puts a reused or newly started root view into the container.
 * mReactInstanceManager, set by loadApp, drives the resume, pause and destroy calls; if no page
 * loads it stays null and those calls do nothing.
 */
package com.dw.btime.rncore.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Fragment that shows one React Native page in the view getReactRootViewContainerId names. The
 * page loads when the view is made, in the root view getReactRootView gives (a cached one) or a
 * new one; the instance follows the fragment's resume, pause and destroy.
 */
public abstract class BTBaseReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    protected BTBaseReactDelegate mReactDelegate;
    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;
    protected ViewGroup mReactRootViewContainer;
    /**
     * Set only when loadApp starts the application itself; a reused cached view never lands here,
     * so onDestroy leaves its app running.
     */
    private ReactRootView mStartedRootView;

    public abstract int getLayoutId();

    public abstract int getReactRootViewContainerId();

    public abstract BTBaseReactDelegate getReactDelegate();

    public abstract void initUIParams();

    /** A root view to reuse, or null for a new one. */
    public ReactRootView getReactRootView() {
        return null;
    }

    public Bundle getLaunchOptions() {
        return null;
    }

    /**
     * The delegate builds the manager lazily and keeps it, so repeated calls return the same
     * instance; null until onCreateView assigns mReactDelegate.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactDelegate != null ? mReactDelegate.getReactInstanceManager() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mReactRootViewContainer = (ViewGroup) view.findViewById(getReactRootViewContainerId());
        // Runs before getReactDelegate, so a delegate may rely on what it sets up.
        initUIParams();
        mReactDelegate = getReactDelegate();
        // Without a delegate or a page name nothing starts, mReactInstanceManager stays null and
        // the lifecycle hooks below become no-ops.
        if (mReactDelegate != null && mReactDelegate.getPageName() != null) {
            loadApp(mReactDelegate.getPageName());
        }
        return view;
    }

    /** Starts the page in the cached root view (already running) or in a new one. */
    protected void loadApp(String pageName) {
        ReactRootView cached = getReactRootView();
        if (cached != null) {
            mReactRootView = cached;
            mReactInstanceManager = cached.getReactInstanceManager();
            // A view can have only one parent; addView below would throw if the cached view were
            // still attached elsewhere.
            if (cached.getParent() instanceof ViewGroup) {
                ((ViewGroup) cached.getParent()).removeView(cached);
            }
        } else {
            mReactRootView = new ReactRootView(getContext());
            mReactInstanceManager = getReactInstanceManager();
            // Only a fresh view is started here; the cached branch takes the manager from the view
            // itself and does not start it again.
            mReactRootView.startReactApplication(mReactInstanceManager, pageName, getLaunchOptions());
            mStartedRootView = mReactRootView;
        }
        if (mReactRootViewContainer != null) {
            mReactRootViewContainer.addView(mReactRootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null && getActivity() != null) {
            // Passing this fragment registers it as the back handler, so back presses JS does not
            // consume arrive at invokeDefaultOnBackPressed.
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null && getActivity() != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null && mReactRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mReactRootView.getParent()).removeView(mReactRootView);
        }
        // Only the view this fragment started is unmounted and reported destroyed; a cached view
        // is just detached, keeping its app alive for reuse.
        if (mStartedRootView != null && mStartedRootView == mReactRootView) {
            mReactRootView.unmountReactApplication();
            mStartedRootView = null;
            if (mReactInstanceManager != null && getActivity() != null) {
                mReactInstanceManager.onHostDestroy(getActivity());
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
