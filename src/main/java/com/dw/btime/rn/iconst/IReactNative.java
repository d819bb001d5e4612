/*
 * Holds the keys, state codes, page names, path pieces and intervals shared by the React Native
 * bundle code, and builds cache keys from a URL plus request parameters. The download-state codes
 * are also used as Message.what values when a bundle download finishes, so listeners can compare a
 * message against the same constants.
 */
package com.dw.btime.rn.iconst;

import com.dw.btime.rncore.iconst.ReactNativeConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IReactNative extends ReactNativeConst{
    /**
     * 下载js包状态。
     */
    //未知状态
    public static int S_DOWNLOAD_STATE_NOT = 0;
    //下载失败
    public static int S_DOWNLOAD_STATE_FAILURE =  -1;
    //下载成功
    public static int S_DOWNLOAD_STATE_SUCCESS = 1;

    /**
     * 使用状态。
     */
    //未使用
    public static int S_USE_STATE_NOT = 0;
    //使用失败
    public static int S_USE_STATE_FAILURE = -100;
    //使用中
    public static int S_USE_STATE_USING = 100;
    //已使用
    public static int S_USE_STATE_USED  = 200;

    /**
     * 加载js包来源
     */
    //assets文件
    public static int S_BUNDLE_FROM_ASSETS = 1;
    //文件中
    public static int S_BUNFLE_FROM_FILE = 0;

    //5天 86400*1000*5 ms
    public static final long   S_DELETE_BUNDLE_TIME_INTERVAL = 86400*1000*5;
    //10分钟  60*1000*10  ms
    public static final long   S_GET_BUNDLE_LIST_TIME_INTERVAL = 60*1000*10;
    /**
     * Key names for the stored timestamps of the last bundle cleanup, a page's list update time
     * and the last config-list request.
     */
    public static final String S_KEY_LAST_DELETE_BUNDLE_TIME = "s_key_last_delete_bundle_time";
    public static final String S_KEY_REACT_NATIVE_LIST_UPDATE_TIME = "s_key_react_native_list_update_time";
    public static final String S_KEY_GET_BUNDLE_LIST_LAST_TIME = "s_key_get_bundle_list_last_time";
    //js包下载状态改变，key
    public static final String S_MESSAGE_BUNDLE_DOWNLOAD = "S_MESSAGE_BUNDLE_DOWNLOAD_STATE";

    public static final String S_KEY_REQUEST_JSON_CACHE = "s_key_request_json_cache";


    public static final String S_MESSAGE_SCROLL_CHANGE = "S_MESSAGE_SCROLL_CHANGE";
    //RN页面名称 Mall_Main
    public static final String S_REACT_PAGE_MALL = "Mall_Main";
    public static final String S_REACT_PAGE_H5 = "H5";

    //mall的商品专区
    public static final String S_REACT_PAGE_MALL_AREA = "Mall_Area";
    public static final String S_REACT_PAGE_YOUPIN = "100youpinhome";

    /**
     * 下载ReactNative资源路径根目录，和临时文件的路径
     */
    public static final String S_PATH_ROOT_DIR_NAME = "bundle";
    public static final String S_PATH_TEMP_DIR_NAME = "temp";
    //mallMainPage
    public static final String S_PAGE_JS_MALL_MAIN = "MallMainPage";

    /**
     * Prefixes that separate a bundle location in the app assets from a network one; "http" is
     * also a prefix of "https".
     */
    public static final String S_ASSETS_PREFIX = "assets://";
    public static final String S_URL_PREFIX = "http";

    /**
     * A download arrives as a .zip, and saveReactBundleToFile finds the unpacked bundle file by
     * its .jsbundle suffix.
     */
    public static final String S_SUFFIX_ZIP = ".zip";
    public static final String S_SUFFIX_BUNDLE = ".jsbundle";

    public static final String S_KEY_CACHE ="cacheKey";
    public static final String KEY_ANDROID_VERSION = "androidVersion";
    public static final String KEY_PAGE_NAMES = "pageNames";
    public static final String KEY_UPDATE_TIME = "updateTime";
    public static final String KEY_VERSION_APP_VERSION = "versionAppCode";
    public static final String KEY_PAGE_NATIVE_PARAMS = "nativeParams";
    public static final String ReactNativeConfigResAsync = "ReactNativeConfigResAsync";

    /**
     * Bundle keys for the page name and rn version; BTReactManager puts both into the data of each
     * download-state message.
     */
    public static String S_KEY_PAGE_NAME = "page_name";
    public static String S_KEY_RN_VERSION = "rnVersion";
    public static String S_KEY_TITLE = "title";

    public static String S_CMD_REFRESH_IMG = "S_CMD_REFRESH_IMG";

    public static String S_KEY_BUNDLE = "bundle";

    /**
     * Appends every key and then its value straight onto url, with no separator, in the map's
     * iteration order. For example, url "u" with {"a": 1} gives "ua1". A null params returns the
     * url alone, and a null value appends the text "null".
     */
    public static String getReactNativeCacheKey(String url, HashMap<String, Object> params){
        StringBuilder eventIdBuilder = new StringBuilder(url);
        try{
            if (params != null) {
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    eventIdBuilder.append(entry.getKey());
                    eventIdBuilder.append(entry.getValue());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventIdBuilder.toString();
    }
}
