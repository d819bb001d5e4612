/*
 * Static entry point for the module. It holds a weak reference to the application context, loads
 * the native "vebaopai" library, and clears either the module's download cache or its preferences
 * and DAO tables. init must run before getContext returns anything.
 */
package com.dw.btime.module.baopai;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;
import com.dw.btime.module.baopai.mgr.BPSpMgr;

import java.lang.ref.WeakReference;

public class BaoPaiModule {

    private static WeakReference<Context> appContext;

    public static void init(@NonNull Context applicationContext) {
        // Keeps the application context rather than the context passed in, and holds it weakly, so
        // an activity handed in is never retained.
        BaoPaiModule.appContext = new WeakReference<>(applicationContext.getApplicationContext());
    }

    @Nullable
    public static Context getContext() {
        // Returns null before init and after the referenced context has been collected.
        if (null == BaoPaiModule.appContext || BaoPaiModule.appContext.get() == null) {
            return null;
        }
        return BaoPaiModule.appContext.get();
    }

    public static void loadSo() {
        // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found.
        System.loadLibrary("vebaopai");
    }

    public static void clearCache(Context context) {
        BPConfig.deleteCacheFile(context);
    }

    /**
     * Wipes the BPSpMgr preferences and the data behind all six DAOs. Download cache files are
     * left to clearCache.
     */
    public static void deleteAll() {
        BPSpMgr.getInstance().clearAll();
        FilterDao.Instance().deleteAll();
        StickerRecommendItemDao.Instance().deleteAll();
        StickerRecommendCategoryDao.Instance().deleteAll();
        StickerItemDao.Instance().deleteAll();
        StickerSeriesDao.Instance().deleteAll();
        StickerCategoryDao.Instance().deleteAll();
    }
}
