/*
 * Keeps small settings for this module in the private SharedPreferences file BpModule through one
 * lazily created instance: the time each recommended category's reminder was closed, and whether
 * the sticker overlay has been shown.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.module.baopai.BaoPaiModule;

public class BPSpMgr {
    private static BPSpMgr instance;
    private SharedPreferences preferences;
    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BPSpMgr getInstance() {
        if (instance == null) {
            synchronized (BPSpMgr.class) {
                if (instance == null) {
                    instance = new BPSpMgr();
                }
            }
        }
        return instance;
    }

    private BPSpMgr() {
        // When there is no module context, the image loader's application context is used to open
        // the preferences.
        Context context = BaoPaiModule.getContext();
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        preferences = context.getSharedPreferences("BpModule", Context.MODE_PRIVATE);
    }

    /**
     * 关闭推荐分类的提醒
     */
    public void closeRecommendCategoryRemind(long categoryId) {
        // The key is "remind_" plus the id, so category 42 gives "remind_42", and it holds the
        // current time in milliseconds; apply writes to disk in the background.
        preferences.edit().putLong("remind_"+ categoryId, System.currentTimeMillis()).apply();
    }

    /**
     * 获取推荐分类提醒关闭时间
     */
    public long getRecommendCategoryRemindCloseTime(long categoryId) {
        // Returns 0 for a category whose reminder was never closed.
        return preferences.getLong("remind_"+ categoryId, 0);
    }

    /**
     * 记录已展示过贴纸浮层
     */
    public void hasShowStickerOverlay() {
        preferences.edit().putBoolean("key_show_sticker_overlay", true).apply();
    }

    /**
     * 贴纸浮层是否已展示过
     */
    public boolean isSticekrOverlayHasShown() {
        return preferences.getBoolean("key_show_sticker_overlay", false);
    }

    /**
     * clear all data
     */
    public void clearAll() {
        // Removes the reminder times and the overlay flag alike.
        preferences.edit().clear().apply();
    }
}
