/*
 * Base class for the app's fragments. It owns a BTUrlHelper and a BTListViewHelper, both created
 * in onCreate and released in onDestroy, and keeps a paused flag that also follows hide and show.
 * Tapped link text goes either to the BTUrl loader or to the Help web page. Static helpers read
 * result codes and error info from handler Messages. The listener callbacks from AddPhotoHelper,
 * BTUrlHelper and BTVideoUtils are empty, so subclasses override only what they need. loadBTUrl
 * uses urlHelper, so onCreate must have run first.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.alianalytics.IALiAnalyticsV1;
import com.dw.btime.BTListViewHelper;
import com.dw.btime.BTUrlHelper;
import com.dw.btime.BaseActivity;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.module.uiframe.LifeProcessorFragment;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.util.bturl.OnBTUrlListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends LifeProcessorFragment implements AddPhotoHelper.OnHelperResultListener,
        BTUrlHelper.OnHelperUrlResultListener, BTVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    /**
     * True from onPause until the next onResume, including while the fragment is hidden.
     */
    public boolean mPause;
    private BTUrlHelper urlHelper;
    protected BTListViewHelper mBTListViewHelper;
    /** The inflated page, kept so a fragment that is shown again reuses it. */
    protected View rootView;
    public BaseFragment() {}

    /** Looks a view up in the page: the kept root while it is being built, else the fragment's view. */
    public View findViewById(int id) {
        View v = rootView != null ? rootView : getView();
        return v == null ? null : v.findViewById(id);
    }

    /** A kept page is detached from its old container before it is returned again. */
    protected void removeRootViewParent() {
        // removeView runs only for a ViewGroup parent, so a detached root is left alone.
        if (rootView != null && rootView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Closes the page: in the main tabs the baby tab goes back to its list, elsewhere the host closes. */
    public void finish() {
        MainTabActivity tab = getTabActivity();
        if (tab != null) {
            tab.backToBaby();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this fragment for both arguments; it implements
        // BTUrlHelper.OnHelperUrlResultListener.
        urlHelper = new BTUrlHelper(this, this);
        // Created here so that BaseListFragment.onActivityCreated, which runs later, can call
        // initConfig on it.
        mBTListViewHelper = new BTListViewHelper();
        mBTListViewHelper.onCreate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (urlHelper != null) {
            urlHelper.unInitHelper();
        }
        // Nulled so that the null checks in BaseListFragment turn any later calls into no-ops.
        if (mBTListViewHelper != null) {
            mBTListViewHelper.onDestroy();
            mBTListViewHelper = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown or hidden through a transaction gets no lifecycle pause or resume of
        // its own, so the calls are made here to keep mPause and subclass overrides in step with
        // visibility.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** Logs the time spent on this page when it is left. */
    public void addBackLog(long duration) {
        addBackLog(getPageName(), duration);
    }

    public void addBackLog(String pageName, long duration) {
        logBackEvent(pageName, duration);
    }

    /** A "Back" event of the page with the time spent on it; pages without a name log nothing. */
    public static void logBackEvent(String pageName, long duration) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        HashMap<String, String> ext = new HashMap<>();
        // The duration goes into the extras map as a decimal string under the duration key.
        ext.put(IALiAnalyticsV1.ALI_PARAM_DURATION, String.valueOf(duration));
        AliAnalytics.logEventV3(pageName, IALiAnalyticsV1.ALI_BHV_TYPE_BACK, null, null, ext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BaseActivity getBTActivity() {
        Context context = getContext();
        // Both lookups go through getContext(), and instanceof is false for null, so a detached
        // fragment or a host of another type gives null.
        if (context != null && context instanceof BaseActivity) {
            return (BaseActivity) context;
        }
        return null;
    }

    public MainTabActivity getTabActivity() {
        Context context = getContext();
        if (context != null && context instanceof MainTabActivity) {
            return (MainTabActivity) context;
        }
        return null;
    }

    @Override
    public void initFontSize(Map<String, String> shareMap) {}
    @Override
    public void initShare(Map<String, String> shareMap) {}

    @Override
    public void onSelectPhotoList(ArrayList<String> ltPaths, long[] frameTimes, int[] widths, int[] heights, boolean origin, int format) {

    }

    @Override
    public void onSelectPhoto(String path, long imageId, boolean origin) {

    }

    @Override
    public void onCaptureVideo(String path, Uri uri, int duration, int width, long fileLength, int height,
                               int fps, int bitrate, int status, int retCode, int exportTime, int thumIndex) {

    }

    @Override
    public void onEditPhoto(String paths, String tmpPath) {

    }

    @Override
    public void onSelected(String path) {}

    @Override
    public void onSelectVideoList(ArrayList<String> ltPaths, long[] frameTimes, int[] widths, int[] heights, long[] durations) {

    }

    @Override
    public void onEditVideo(String path, int quality, int rotation, long timems, int thumIndex, String targetFile) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> newPhotoStatuses, ArrayList<String> newPhotos) {

    }

    @Override
    public void onSelectCloudVideo(String newVideoStatus) {

    }
    protected boolean isIM() {
        return false;
    }
    @Override
    public void putCustomExtras(Intent intent) {}
    public static boolean isMessageOK(Message msg) {
        // The result code travels in arg1; msg must not be null.
        return ErrorCode.isOK(msg.arg1);
    }
    public static boolean isMessageError(Message msg) {return ErrorCode.isError(msg.arg1);}
    public static String getErrorInfo(Message msg) {
        try {
            if (msg != null) {
                // msg.obj is expected to be a CommonRes; any other type throws ClassCastException,
                // which is caught, so a null message, a null obj or a wrong type all give null.
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void closeWebview() {}
    public void onQbb6Click(String text, int trackType) {
        // Passes a null activity, unlike onQbb6Click(String), which goes through the four-argument
        // loadBTUrl and gets getActivity().
        onQbb6Click(null, text, trackType);
    }
    public void onQbb6Click(Activity activity, String text, int trackType) {
        // Empty text does nothing. Text that BTUrl.parser accepts is loaded with trackType in the
        // requestCode position; any other text opens the Help page with the text as webview_url
        // and title type 0.
        if (!TextUtils.isEmpty(text)) {
            BTUrl url = BTUrl.parser(text);
            if (url != null) {
                loadBTUrl(url, null, 0, getPageName(), activity, trackType);
            } else {
                Intent intent = new Intent(getContext(), Help.class);
                intent.putExtra("webview_url", text);
                intent.putExtra("webview_title_type", 0);
                startActivity(intent);
            }
        }
    }
    public void onQbb6Click(String text) {
        if (!TextUtils.isEmpty(text)) {
            BTUrl url = BTUrl.parser(text);
            if (url != null) {
                loadBTUrl(url, null, 0, getPageName());
            } else {
                Intent intent = new Intent(getContext(), Help.class);
                intent.putExtra("webview_url", text);
                intent.putExtra("webview_title_type", 0);
                startActivity(intent);
            }
        }
    }

    public boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener btUrlListener, int trackId, String pageName) {
        // Fills in the host activity and Integer.MIN_VALUE as requestCode, and the next overload
        // adds startNewTask false.
        return loadBTUrl(btUrl, btUrlListener, trackId, pageName, getActivity(), Integer.MIN_VALUE);
    }

    protected boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener btUrlListener, int trackId, String pageName, Activity activity, int requestCode) {
        return loadBTUrl(btUrl, btUrlListener, trackId, pageName, activity, requestCode, false);
    }

    protected boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener btUrlListener, int trackId, String pageName, Activity activity, int requestCode, boolean startNewTask) {
        return urlHelper.loadBTUrl(activity, btUrl, btUrlListener, trackId, pageName, requestCode, startNewTask);
    }

    @Override
    public void share(Map<String, String> paramMap, boolean directShare) {}
    public void onUserRemindChanged() {}
    public void onFontChanged() {}
    /**
     * Returns false, reporting the back press as not handled by this fragment; an override returns
     * true once it has handled the press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPayLoaded(String service, String trade, String errStr) {

    }

    /**
     * Like onBackPressed, these return false to report the event as not handled by this fragment.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
