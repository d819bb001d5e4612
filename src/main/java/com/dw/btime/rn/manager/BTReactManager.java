/*
 * Manages downloaded React Native bundles. It throttles requests for the bundle config list, turns
 * a server version record into a ReactBundleItem with local zip and bundle paths, records that
 * item in ReactBundleDao, and then downloads, checks and unpacks the zip. The single instance,
 * created through Holder, owns downloadItem, so each new download cancels the one this manager
 * started before. When a download finishes, the item's row is updated, and for isInit callers
 * S_MESSAGE_BUNDLE_DOWNLOAD is posted with the page name and rn version.
 */
package com.dw.btime.rn.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.commons.ReactNativeBundleVersion;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.ReactUtils;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BTReactManager {

    /**
     * The download in flight. The listener clears it on completion, and it is cancelled before a
     * new one starts.
     */
    private DownloadItem downloadItem;

    /**
     * Holder is loaded on the first getInstance call, so JVM class initialization creates the
     * instance once and lazily.
     */
    public static class Holder {
        public static BTReactManager instance = new BTReactManager();
    }

    public static BTReactManager getInstance(){
        return Holder.instance;
    }

    /**
     * request the react bundle config list when the last request is old enough
     * @param context context
     */
    public void canGetReactNativeConfigList(Context context) {
        // The list is requested only after more than ten minutes and only when both RN switches
        // are on. For example, a stored time 11 minutes ago gives 660000 ms, which is more than
        // 600000, so the request is sent.
        long getTime = BTEngine.singleton().getSpMgr().getLastGetBundlesTime();
        if (System.currentTimeMillis() - getTime > IReactNative.S_GET_BUNDLE_LIST_TIME_INTERVAL) {
            if (BtimeSwitcher.isRnOpen() && BtimeSwitcher.isMallMainRnOpen()) {
                BTEngine.singleton().getCommonMgr().getReactNativeConfigList(context, IReactNative.S_REACT_PAGE_MALL, false, false);
            }
        }
    }

    /**
     * Builds an item in memory only, with no disk or database access. It loads from a file, has
     * use and download states NOT and a download time of zero, and its zip and bundle paths come
     * from ReactUtils keyed by page name and version.
     */
    public ReactBundleItem getReactBundle(Context context, @NonNull ReactNativeBundleVersion bundleVersion){
        String pageName = bundleVersion.getPageName();
        // A missing rnVersion becomes -1, so the paths are built under the version text "-1".
        int rid = -1;
        if(null != bundleVersion.getRnVersion()){
            rid = bundleVersion.getRnVersion();
        }
        //zip path
        String downLoadUrl = ReactUtils.getBundleZipPath(context, pageName, String.valueOf(rid));
        //js bundle path
        String jsBundlePath = ReactUtils.getBundlePath(context, pageName, String.valueOf(rid));
        //save bundle
        ReactBundleItem bundleItem = new ReactBundleItem(bundleVersion, IReactNative.S_BUNFLE_FROM_FILE, jsBundlePath, downLoadUrl, IReactNative.S_USE_STATE_NOT, IReactNative.S_DOWNLOAD_STATE_NOT, 0L);
        BTLog.d(".zip", "jsBundle==>" + jsBundlePath);
        return bundleItem;
    }

    /**
     * 保存RN包数据到本地
     */
    public boolean saveReactBundleDataToDB(@NonNull ReactBundleItem reactBundleItem) {
        // Returns whether the bundle still needs downloading. An existing row for this page and
        // version counts only when its state is NOT or FAILURE, and only the first matching row is
        // checked. A new row is inserted and reported as needing a download.
        List<ReactBundleItem> itemList = ReactBundleDao.getInstance().queryBundles(reactBundleItem.getPageName(), String.valueOf(reactBundleItem.getRid()));
        if (itemList.size() > 0) {
            ReactBundleItem bundleItem = itemList.get(0);
            return (bundleItem.getDownloadState() == IReactNative.S_DOWNLOAD_STATE_NOT ||
                    bundleItem.getDownloadState() == IReactNative.S_DOWNLOAD_STATE_FAILURE);
        } else {
            ReactBundleDao.getInstance().insert(reactBundleItem);
            return true;
        }
    }

    /**
     * 保存RN包到文件
     */
    public void saveReactBundleToFile(final ReactBundleItem item, final boolean isInit) {
        if (item == null) {
            return;
        }

        OnDownloadListener listener = new OnDownloadListener() {
            @Override
            public void onDownload(int status, boolean isCache, Bitmap bmp, String localPath) {
                // Cleared first so that a later call does not cancel a download that has already
                // finished.
                downloadItem = null;
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString(IReactNative.S_KEY_PAGE_NAME, item.getPageName());
                data.putInt(IReactNative.S_KEY_RN_VERSION, item.getRnVersion());
                message.setData(data);
                // Any non-zero status is a failure. Each branch sets message.what to the same code
                // as the item's new download state.
                if (status != 0) {
                    //failure
                    item.setDownloadState(IReactNative.S_DOWNLOAD_STATE_FAILURE);
                    message.what = IReactNative.S_DOWNLOAD_STATE_FAILURE;
                } else {
                    item.setDownloadTimeStamp(System.currentTimeMillis());
                    //success
                    String zipMD5 = MD5Digest.getFileMD5(localPath);
                    if (!(TextUtils.equals(item.getMD5(), zipMD5))) {
                        item.setDownloadState(IReactNative.S_DOWNLOAD_STATE_FAILURE);
                        message.what = IReactNative.S_DOWNLOAD_STATE_FAILURE;
                    } else {
                        File file = new File(localPath);
                        try {
                            // Unpacks next to the zip, then scans that folder for a file ending in
                            // .jsbundle and moves it to the item's local path.
                            ZipUtils.unZipFolder(file, file.getParent());
                            File fileRoot = new File(file.getParent());
                            if (fileRoot.exists()) {
                                File[] files = fileRoot.listFiles();
                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        File unzippedFile = files[i];
                                        String absPath = unzippedFile.getAbsolutePath();
                                        if (absPath.endsWith(IReactNative.S_SUFFIX_BUNDLE)) {
                                            // A successful rename removes the whole unpack folder,
                                            // zip included, and stops the scan. A failed rename
                                            // removes the folder and any partial bundle file, and
                                            // the scan goes on.
                                            if (unzippedFile.renameTo(new File(item.getLocalPath()))) {
                                                if (new File(item.getLocalPath()).exists()) {
                                                    SpMgr spMgr = BTEngine.singleton().getSpMgr();
                                                    long old = spMgr.getReactNativeListUpdateTime(item.getPageName());
                                                    long localUpdateTime = item.getUpdateTime();
                                                    // The stored update time for the page only moves
                                                    // forward. For example, a stored 200 and an item
                                                    // time of 150 leaves 200.
                                                    if (localUpdateTime > old) {
                                                        spMgr.setReactNativeListUpdateTime(item.getPageName(), localUpdateTime);
                                                    }
                                                    item.setDownloadState(IReactNative.S_DOWNLOAD_STATE_SUCCESS);
                                                    message.what = IReactNative.S_DOWNLOAD_STATE_SUCCESS;
                                                }
                                                //delete zip
                                                BTFileUtils.deleteFolder(new File(file.getParent()));
                                                break;
                                            } else {
                                                BTFileUtils.deleteFolder(new File(file.getParent()));
                                                BTFileUtils.deleteFile(item.getLocalPath());
                                            }
                                        }
                                    }
                                }
                            }

                            // If the state is still NOT here, no .jsbundle was placed, and that is
                            // reported as a failure. This relies on the item entering with state
                            // NOT, as getReactBundle creates it.
                            if(item.getDownloadState() ==  IReactNative.S_DOWNLOAD_STATE_NOT){
                                item.setDownloadState(IReactNative.S_DOWNLOAD_STATE_FAILURE);
                                message.what = IReactNative.S_DOWNLOAD_STATE_FAILURE;
                            }

                        } catch (IOException e) {
                            // If unpacking throws, the outcome is reported as a failure, and the
                            // item is still written below.
                            e.printStackTrace();
                            item.setDownloadState(IReactNative.S_DOWNLOAD_STATE_FAILURE);
                            message.what = IReactNative.S_DOWNLOAD_STATE_FAILURE;
                        }
                    }
                }

                // The row is written whatever the outcome, so later calls see the new state.
                ReactBundleDao.getInstance().update(item);
                if (isInit == true) {
                    BTEngine.singleton().getMessageLooper().sendMessage(IReactNative.S_MESSAGE_BUNDLE_DOWNLOAD, message);
                }
                // The success flag in the log reflects only the network status, not the MD5 or
                // unpack result.
                BTLog.d("ReactNative-Android", "download JsBundle: " + item.getPageName() + " " + item.getRnVersion() + " success:" + (status == 0));
            }

            @Override
            public void onError(String networkUrl, String localPath) {

            }

            @Override
            public void onProgress(String networkUrl, int localPath, int uri) {

            }
        };

        // With no bundle file on disk, a download starts. Otherwise the stored row decides between
        // downloading again and reporting success at once.
        if (!new File(item.getLocalPath()).exists()) {
            //download javaScript bundle
            if (downloadItem != null) {
                downloadItem.cancel();
                downloadItem = null;
            }
            downloadItem = new DownloadItem(item.getDownloadUrl(), item.getZipPath(), false, listener);
            DownloadUtils.downloadAsync(downloadItem);
        } else {
            List<ReactBundleItem> itemList = ReactBundleDao.getInstance().queryBundles(item.getPageName(), String.valueOf(item.getRid()));
            // With no stored row, nothing is downloaded and no message is sent.
            if (itemList != null && itemList.size() > 0) {
                ReactBundleItem bundleItem = itemList.get(0);
                if (bundleItem.getDownloadState() == IReactNative.S_DOWNLOAD_STATE_FAILURE || bundleItem.getDownloadState() == IReactNative.S_DOWNLOAD_STATE_NOT) {
                    if (downloadItem != null) {
                        downloadItem.cancel();
                        downloadItem = null;
                    }
                    downloadItem = new DownloadItem(item.getDownloadUrl(), item.getZipPath(), false, listener);
                    DownloadUtils.downloadAsync(downloadItem);
                }else{
                    // An already usable bundle is announced as success only to isInit callers,
                    // with the same data as a finished download.
                    if(isInit){
                        Message message = Message.obtain();
                        message.what = IReactNative.S_DOWNLOAD_STATE_SUCCESS;
                        Bundle data = new Bundle();
                        data.putString(IReactNative.S_KEY_PAGE_NAME, item.getPageName());
                        data.putInt(IReactNative.S_KEY_RN_VERSION, item.getRnVersion());
                        message.setData(data);
                        BTEngine.singleton().getMessageLooper().sendMessage(IReactNative.S_MESSAGE_BUNDLE_DOWNLOAD, message);
                    }
                }
            }
        }
    }

    /**
     * delete js bundle
     */
    public void deleteBundleFiles(@Nullable List<ReactBundleItem> removeBundles) {
        // For each bundle present on disk, deletes its whole parent folder, including other files
        // in it. Any exception ends the loop silently.
        try {
            if (removeBundles == null || removeBundles.size() == 0) {
                return;
            }
            for (int i = 0; i < removeBundles.size(); i++) {
                ReactBundleItem item = removeBundles.get(i);
                String localPath = item.getLocalPath();
                File file = new File(localPath);
                if (file.exists()) {
                    //delete bundle folder
                    BTFileUtils.deleteFolder(new File(file.getParent()));
                }
            }
        } catch (Exception e) {
        }
    }
}
