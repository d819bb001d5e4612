/*
 * Returns the cached thumbnail for a key at the given size. On a cache miss it returns null and
 * starts an asynchronous load of path into target. An empty key skips both steps and returns null.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;

public class BBMusicThumbLoader {

    public static Bitmap loadThumb(String key, String path, int width, int height, ITarget target) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key)) {
            bitmap = BTImageLoader.getCacheBitmap(SimpleImageLoader.with((Activity) null), key,
                    width, height, 0f, 2);
            if (bitmap == null) {
                BTImageLoader.loadImage(SimpleImageLoader.with((Activity) null),
                        path, key, 2,
                        width, height, target, Request.generateRequestTag());
            }
        }
        return bitmap;
    }
}
