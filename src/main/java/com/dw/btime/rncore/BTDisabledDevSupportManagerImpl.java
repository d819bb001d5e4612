/*
 * Wraps React Native's DisabledDevSupportManager, logging several dev-support callbacks under one
 * tag and passing the remaining calls to the superclass. It reports dev support as enabled
 * regardless of what is set. Instead of using the superclass's exception handling, handleException
 * hands each exception to the subclass through onLoadError. A concrete subclass only has to
 * implement that hook.
 */
package com.dw.btime.rncore;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.devsupport.DisabledDevSupportManager;
import com.facebook.react.devsupport.interfaces.DevOptionHandler;
import com.facebook.react.devsupport.interfaces.ErrorCustomizer;
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

import java.io.File;

import javax.annotation.Nullable;

public abstract class BTDisabledDevSupportManagerImpl extends DisabledDevSupportManager {
    /**
     * This tag is shared by every log line in the class, so the output can be filtered as one
     * stream.
     */
    private static final  String TAG = "ReactNative-Android";
    @Override
    public void showNewJavaError(String message, Throwable e) {
        super.showNewJavaError(message, e);
        // Each logging override calls super first and then logs, so the superclass behaviour is
        // unchanged apart from the extra log line.
        Log.d(TAG,"showNewJavaError");
    }

    @Override
    public void addCustomDevOption(String optionName, DevOptionHandler onSelect) {
        super.addCustomDevOption(optionName, onSelect);
        Log.d(TAG,"addCustomDevOption");
    }

    @Override
    public void showNewJSError(String message, ReadableArray stack, int errorCookie) {
        super.showNewJSError(message, stack, errorCookie);
        Log.d(TAG,"showNewJavaError");
    }

    @Override
    public void updateJSError(String message, ReadableArray stack, int errorCookie) {
        super.updateJSError(message, stack, errorCookie);
        Log.d(TAG,"showNewJavaError");
    }

    @Override
    public void hideRedboxDialog() {
        super.hideRedboxDialog();
        Log.d(TAG,"showNewJavaError");
    }

    @Override
    public void showDevOptionsDialog() {
        super.showDevOptionsDialog();
        Log.d(TAG,"showNewJavaError");
    }

    @Override
    public void setDevSupportEnabled(boolean isDevSupportEnabled) {
        super.setDevSupportEnabled(isDevSupportEnabled);
        Log.d(TAG,"showNewJavaError");
    }

    /**
     * This override and most of those below add no behaviour of their own and delegate straight to
     * the superclass.
     */
    @Override
    public void startInspector() {
        super.startInspector();
    }

    @Override
    public void stopInspector() {
        super.stopInspector();
    }

    @Override
    public DeveloperSettings getDevSettings() {

        return super.getDevSettings();
    }

    @Override
    public void onNewReactContextCreated(ReactContext reactContext) {

        super.onNewReactContextCreated(reactContext);
    }

    @Override
    public void onReactInstanceDestroyed(ReactContext reactContext) {
        super.onReactInstanceDestroyed(reactContext);
    }

    @Override
    public String getSourceMapUrl() {

        return super.getSourceMapUrl();
    }

    @Override
    public String getSourceUrl() {

        return super.getSourceUrl();
    }

    @Override
    public String getJSBundleURLForRemoteDebugging() {

        return super.getJSBundleURLForRemoteDebugging();
    }

    @Override
    public String getDownloadedJSBundleFile() {

        return super.getDownloadedJSBundleFile();
    }

    @Override
    public boolean hasUpToDateJSBundleInCache() {
        return super.hasUpToDateJSBundleInCache();
    }

    @Override
    public void reloadSettings() {
        super.reloadSettings();
    }


    @Override
    public void handleReloadJS() {

        super.handleReloadJS();
    }

    @Override
    public void reloadJSFromServer(String bundleURL) {

        super.reloadJSFromServer(bundleURL);
    }

    @Override
    public boolean getDevSupportEnabled() {
        // Returns true whatever was passed to setDevSupportEnabled, so callers that check this
        // flag act as if dev support were on.
        return true;
    }

    @Override
    public void isPackagerRunning(PackagerStatusCallback callback) {
        super.isPackagerRunning(callback);
    }

    @Nullable
    @Override
    public File downloadBundleResourceFromUrlSync(String resourceURL, File outputFile) {
        // Logging happens before delegation, so the line is written even if the superclass call
        // throws.
        Log.d(TAG,"downloadBundleResourceFromUrlSync");
        return super.downloadBundleResourceFromUrlSync(resourceURL, outputFile);
    }

    @Nullable
    @Override
    public String getLastErrorTitle() {
        return super.getLastErrorTitle();
    }

    @Nullable
    @Override
    public StackFrame[] getLastErrorStack() {
        return super.getLastErrorStack();
    }

    @Override
    public void registerErrorCustomizer(ErrorCustomizer errorCustomizer) {
        super.registerErrorCustomizer(errorCustomizer);
    }

    @Override
    public void handleException(Exception e) {
        // super.handleException is not called, so the exception is neither rethrown nor handled
        // here. What happens to it depends entirely on onLoadError.
        Log.d(TAG,"handleException");
        onLoadError(e);
    }

    /**
     * A concrete subclass must supply this hook. It receives each exception passed to
     * handleException, on whichever thread called that method.
     */
    public abstract void onLoadError(Exception e);
}
