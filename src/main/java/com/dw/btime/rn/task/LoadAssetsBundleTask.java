package com.dw.btime.rn.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.iconst.IReactNative;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registers each bundle shipped in assets/bundle in the database, at most once per page name.
 */
public class LoadAssetsBundleTask implements Runnable {
    /**
     * The task is held weakly so that it does not keep the context alive. If the context has been
     * collected, the task does nothing.
     */
    private WeakReference<Context> contextRef;

    public LoadAssetsBundleTask(Context context){
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        if(context == null){
            return;
        }
        AssetManager manager = context.getAssets();
        try {
            String[] assetsFiles = manager.list("bundle");
            if(assetsFiles == null || assetsFiles.length == 0){
                return;
            }
            for(String item:assetsFiles){
                if(item.endsWith(".jsbundle")){
                    // The page name is everything before the first dot: "home.v2.jsbundle" gives
                    // "home".
                    String pageName = item.substring(0, item.indexOf('.'));
                    // A file named ".jsbundle" gives an empty name and is skipped.
                    if(TextUtils.isEmpty(pageName)){
                        continue;
                    }
                    List<ReactBundleItem> bundleItems = ReactBundleDao.getInstance().queryBundleFromAssets(pageName);
                    // A row is inserted only when no assets row exists for the page yet, so
                    // re-running the task adds no duplicates.
                    if(bundleItems == null || bundleItems.size() == 0){
                        ReactBundleItem bundleItem = createBundleItem(pageName);
                        ReactBundleDao.getInstance().insert(bundleItem);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private ReactBundleItem createBundleItem(@NonNull String pageName){
        StringBuilder sb = new StringBuilder();
        sb.append("assets://")
                .append("bundle")
                .append(File.separator)
                .append(pageName)
                .append(".jsbundle");
        String path = sb.toString();
        ReactBundleItem item = new ReactBundleItem(null, IReactNative.S_BUNDLE_FROM_ASSETS, path,
                null, IReactNative.S_USE_STATE_USED, IReactNative.S_DOWNLOAD_STATE_SUCCESS, 0L);
        item.setPageName(pageName);
        item.setFrom(IReactNative.S_BUNDLE_FROM_ASSETS);
        return item;
    }
}
