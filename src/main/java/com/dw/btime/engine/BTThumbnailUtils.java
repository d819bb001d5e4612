/*
 * Builds a video thumbnail from the frame MediaMetadataRetriever returns for 2 microseconds,
 * returning null when no frame can be read. MINI_KIND scales the frame so its longer side is at
 * most 512. MICRO_KIND crops and scales it to 96x96, recycling the full frame; other kinds return
 * the frame unchanged.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class BTThumbnailUtils extends ThumbnailUtils {
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(2L);
        } catch (RuntimeException ex) {
            // no frame could be read, bitmap stays null
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) return null;

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // Keeps aspect ratio: a 1920x1080 frame gets scale 512/1920, about 0.267, and becomes
            // 512x288; frames already within 512 are left as is.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = extractThumbnail(bitmap, 96, 96,
                    OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
