/*
 * Exposes native actions to React Native JavaScript under the module name "RNCallNativeAction":
 * URL navigation, cached-response lookup, GET and POST requests, analytics events, toasts,
 * image-loader pause and resume, and scroll-offset broadcasts. Every request method follows one
 * pattern. It starts the request through the engine's common manager and gets back a request id.
 * It then registers a listener on the URL's message channel for the current activity, and settles
 * the promise only when a message carrying that same id arrives. Cache lookups check the in-memory
 * response cache first, then a JSON map persisted in shared preferences.
 */
package com.dw.btime.rn.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlHelper;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rncore.base.BTBaseReactModule;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BTReactModule extends BTBaseReactModule {

    public BTReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches every @ReactMethod below through this name, so renaming it breaks all
        // JS callers.
        return "RNCallNativeAction";
    }

    /**
     * 解析并跳转 qbb6 地址，http 地址用网页打开
     */
    @Override
    @ReactMethod
    public void navigationQbb6Url(String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // When the URL does not parse into a BTUrl, the result is null and control falls through
        // to the http check.
        BTUrl btUrl = BTUrl.parser(url);
        // An activity is needed both to build the URL helper and to start the web-view intent, so
        // without one the call does nothing.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (btUrl != null) {
            BTUrlHelper urlHelper = new BTUrlHelper(activity, null);
            urlHelper.loadBTUrl(activity, btUrl, null, 0, "",
                    0, false);
        } else if (url != null && url.startsWith("http")) {
            Intent intent = new Intent(activity, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            activity.startActivity(intent);
        }
    }


    @ReactMethod
    public void navigationQbb6UrlNew(String url, ReadableMap params) {
    }

    /**
     * 获取缓存数据
     */
    @ReactMethod
    public void getLocalData(String urlString, ReadableMap params, Promise promise) {
        // A null params rejects with code 100, but urlString is passed to the key builder
        // unchecked.
        if (params == null) {
            promise.reject("100", "参数错误");
            return;
        }
            // The key is built from both the URL and the parameter map, so the same path with
            // different params reads a different cache entry.
            String key = IReactNative.getReactNativeCacheKey(urlString, params.toHashMap());
            // The in-memory cache is consulted first; only an empty hit falls back to the
            // persisted JSON below.
            String responseJson = (String) BTEngine.singleton().getCommonMgr().getRnRequestJsonCache().get(key);
            if (TextUtils.isEmpty(responseJson)) {
                //获取本地缓存
                String cacheJson = BTEngine.singleton().getSpMgr().getReactCacheJson();
                try {
                    Gson gson = GsonUtil.createGson();
                    // The persisted value is one JSON object mapping cache keys to response
                    // strings, parsed in full on every miss; if nothing is stored, Gson yields
                    // null, the lookup throws, and the catch rejects.
                    Map<String, String> cacheJsonMap = gson.fromJson(cacheJson, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    responseJson = cacheJsonMap.get(key);
                    if (!TextUtils.isEmpty(responseJson)) {
                        promise.resolve(responseJson);
                    } else {
                        // A miss in both caches rejects with code 100 and a message showing the
                        // empty value.
                        promise.reject("100", "responseJson = " + responseJson);
                    }
                } catch (Exception e) {
                    promise.reject("100", "参数错误");
                }
            } else {
                promise.resolve(responseJson);
            }
    }

    /**
     * 获取缓存数据
     */
    @ReactMethod
    public void getLocalDataV2(String urlString, ReadableMap params, ReadableMap options, Promise promise) {
        // Unlike getLocalData, the key comes straight from options.cacheKey, so urlString and
        // params play no part in the lookup.
        if (options != null) {
            String cacheKey = options.getString("cacheKey");
            if (!TextUtils.isEmpty(cacheKey)) {
                String responseJson = (String) BTEngine.singleton().getCommonMgr().getRnRequestJsonCache().get(cacheKey);
                if (TextUtils.isEmpty(responseJson)) {
                    //获取本地缓存
                    String cacheJson = BTEngine.singleton().getSpMgr().getReactCacheJson();
                    try {
                        Gson gson = GsonUtil.createGson();
                        Map<String, String> cacheJsonMap = gson.fromJson(cacheJson, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        responseJson = cacheJsonMap.get(cacheKey);
                        if (!TextUtils.isEmpty(responseJson)) {
                            promise.resolve(responseJson);
                        } else {
                            promise.reject("100", "responseJson = " + responseJson);
                        }
                    } catch (Exception e) {
                        promise.reject("100", "参数错误");
                    }
                } else {
                    promise.resolve(responseJson);
                }
            } else {
                // An empty cacheKey and missing options (below) reject with the same code and
                // message, so JS cannot tell them apart.
                promise.reject("100", "参数错误");
            }
        } else {
            promise.reject("100", "参数错误");
        }
    }

    /**
     * 获取页面数据
     */
    @Override
    @ReactMethod
    public void requestGet(String urlString, ReadableMap params, Promise promise) {
        // An empty path rejects with code "0" before any request is started or listener
        // registered.
        if (TextUtils.isEmpty(urlString)) {
            promise.reject(String.valueOf(0), "path is empty");
            return;
        }
        final int requestId;
        HashMap<String, Object> map = null;
        if (params != null) {
            map = params.toHashMap();
        }
        // The third argument is the cache key; GET passes none here, while requestGetV2 forwards
        // the caller's options.cacheKey.
        requestId = BTEngine.singleton().getCommonMgr().getReactNativeDataRes(urlString, map, null);
        // Listeners are keyed by URL on the current activity, so concurrent requests to the same
        // URL all receive each other's messages; the id check below settles only the matching
        // promise.
        BTListenerMgr.registerMessageReceiver(getCurrentActivity(), urlString, new BTMessageLooper.OnMessageListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(Message msg) {
                // The id travels in the message bundle and defaults to 0 when absent, so an
                // id-less message matches only a request whose id is 0.
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != requestId) {
                    return;
                }
                // arg1 carries the engine result code; on success obj holds the raw response
                // string, passed to JS unparsed.
                if (ErrorCode.isOK(msg.arg1)) {
                    String response;
                    response = (String) msg.obj;
                    promise.resolve(response);
                } else {
                    // Every failure code is reported to JS as the same "0"/"error" pair.
                    promise.reject("0", "error");
                }
            }
        });
    }

    /**
     * 获取页面数据
     */
    @ReactMethod
    public void requestGetV2(String urlString, ReadableMap params, ReadableMap options, Promise promise) {
        // With options null or lacking a key, cacheKey stays null and this call behaves exactly
        // like requestGet.
        String cacheKey = null;
        if (options != null) {
            cacheKey = options.getString("cacheKey");
        }
        if (TextUtils.isEmpty(urlString)) {
            promise.reject(String.valueOf(0), "path is empty");
            return;
        }
        final int requestId;
        HashMap<String, Object> map = null;
        if (params != null) {
            map = params.toHashMap();
        }
        // The cacheKey is handed to the common manager along with the URL and params.
        requestId = BTEngine.singleton().getCommonMgr().getReactNativeDataRes(urlString, map, cacheKey);
        BTListenerMgr.registerMessageReceiver(getCurrentActivity(), urlString, new BTMessageLooper.OnMessageListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != requestId) {
                    return;
                }
                if (ErrorCode.isOK(msg.arg1)) {
                    String response;
                    response = (String) msg.obj;
                    promise.resolve(response);
                } else {
                    promise.reject("0", "error");
                }
            }
        });
    }

    /**
     * 提交页面数据
     */
    @Override
    @ReactMethod
    public void requestPost(String urlString, ReadableMap params, Promise promise) {
        if (TextUtils.isEmpty(urlString)) {
            promise.reject(String.valueOf(0), "path is empty");
            return;
        }
        final int requestId;
        HashMap<String, Object> map = null;
        if (params != null) {
            map = params.toHashMap();
        }
        // POST counterpart of requestGet, with the same id-matched listener and no cache key.
        requestId = BTEngine.singleton().getCommonMgr().postReactNativeDataRes(urlString, map, null);

        BTListenerMgr.registerMessageReceiver(getCurrentActivity(), urlString, new BTMessageLooper.OnMessageListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != requestId) {
                    return;
                }
                if (ErrorCode.isOK(msg.arg1)) {
                    String response;
                    response = (String) msg.obj;
                    promise.resolve(response);
                } else {
                    promise.reject("0", "error");
                }
            }
        });
    }

    /**
     * 提交页面数据
     */
    @ReactMethod
    public void requestPostV2(String urlString, ReadableMap params, ReadableMap options, Promise promise) {
        String cacheKey = null;
        if (options != null) {
            cacheKey = options.getString("cacheKey");
        }
        if (TextUtils.isEmpty(urlString)) {
            promise.reject(String.valueOf(0), "path is empty");
            return;
        }
        final int requestId;
        HashMap<String, Object> map = null;
        if (params != null) {
            map = params.toHashMap();
        }
        // Same as requestPost except that the caller's cacheKey is forwarded.
        requestId = BTEngine.singleton().getCommonMgr().postReactNativeDataRes(urlString, map, cacheKey);

        BTListenerMgr.registerMessageReceiver(getCurrentActivity(), urlString, new BTMessageLooper.OnMessageListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != requestId) {
                    return;
                }
                if (ErrorCode.isOK(msg.arg1)) {
                    String response;
                    response = (String) msg.obj;
                    promise.resolve(response);
                } else {
                    promise.reject("0", "error");
                }
            }
        });
    }


    /**
     * 添加埋点
     *
     * @param page     地址
     * @param action   事件
     * @param label    事件信息
     * @param category 事件序号
     * @param params   信息
     */
    @ReactMethod
    void addLogInfo(String page, String action, String label, String category, String params) {
        // Starting with an empty map means a missing or unparsable params string still logs the
        // event with no extra fields.
        HashMap<String, String> extMap = new HashMap<>();
        if (!TextUtils.isEmpty(params)) {
            try {
                extMap = GsonUtil.createGson().fromJson(params, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception ex) {

            }
        }
        TextUtils.isEmpty(page);
        String pageJs = null;
        // Gson returns null for a params string of "null", hence this check.
        if (extMap != null) {
            pageJs = extMap.get("PageJs");
        }
        BTLog.d("ReactNative-Android", "PageJs=" + pageJs);
        // 商城首页的埋点只在生活 tab 的商城页可见时上报
        if ("MallMainPage".equals(pageJs)) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            // If the activity is not MainTabActivity, or the "tab_life" fragment is absent or of
            // another type, the mall event is logged without visibility checks.
            if (activity instanceof MainTabActivity) {
                MainTabActivity mainTabActivity = (MainTabActivity) activity;
                if (!mainTabActivity.isLifeTab()) {
                    return;
                }
                FragmentManager manager = mainTabActivity.getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("tab_life");
                if (fragment != null && fragment instanceof LifeFragment) {
                    if (!((LifeFragment) fragment).isMallTab()) {
                        return;
                    }
                }
            }
        }
        // Parsed params become the event's extension map; note the label is passed first.
        AliAnalytics.logEventV3(label, page, action, category, extMap);
    }


    /**
     * 显示Toast
     */
    @ReactMethod
    void showToast(final String text, final Promise promise) {
        if (TextUtils.isEmpty(text)) {
            promise.reject("100", " 内容为空");
        } else {
            // The promise resolves before the toast is shown, so JS sees success as soon as text
            // is non-empty.
            promise.resolve("成功");

            // Toasts must be created on the UI thread, and the application context keeps the toast
            // independent of the current activity.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getReactApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * 控制下拉刷新状态
     */
    @ReactMethod
    void controlRefreshState(final boolean status, Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            RequestManager loader = SimpleImageLoader.with(getCurrentActivity());
            if (loader == null) {
                promise.reject("");
            } else {
                try {
                    // true toggles the loader: a paused loader resumes, a running one pauses, so
                    // two true calls in a row pause and then resume; false always resumes.
                    if (status) {
                        if (SimpleImageLoader.with(activity).getPaused().get()) {
                            SimpleImageLoader.with(activity).resume();
                        } else {
                            SimpleImageLoader.with(activity).pause();
                        }

                    } else {

                        SimpleImageLoader.with(activity).resume();
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    @Deprecated
    @ReactMethod
    void scrollViewScrolled(final double scrollOffsetY) {

        // The offset is broadcast on the engine's message looper from the UI thread; the int cast
        // drops the fraction, so 120.7 becomes 120.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = (int) scrollOffsetY;
                BTEngine.singleton().getMessageLooper().sendMessage("S_MESSAGE_SCROLL_CHANGE", msg);
            }
        });
    }

}
