/*
 * Supplies a ViewPager with one StickerAddPage per StickerPhotoData and reuses built pages through
 * a position-keyed cache of soft references. When a page is first built, fillPage works out the
 * display size and hands the data and a FileItem to the page through prepare. It then starts an
 * image or GIF load into the page's target. Finally it places the photo's stickers, either at once
 * or through a StickerAddTask posted on the application handler. Subclasses supply
 * getFirstStickerData, which page 0 uses to add one sticker automatically while the engine's
 * autoAddSticker flag is set.
 */
package com.dw.btime.media.largeview.sticker;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.MyApplication;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class PhotoAdapter extends PagerAdapter {
    private Context context;
    private List<StickerPhotoData> stickerPhotos;
    /**
     * A page is rebuilt only when its entry is missing or its soft reference has been cleared, so
     * removeViewCache is how a caller forces a fresh page for a position.
     */
    private SparseArrayCompat<SoftReference<StickerAddPage>> viewCache;

    PhotoAdapter(Context context, List<StickerPhotoData> stickerPhotos) {
        this.context = context;
        this.stickerPhotos = stickerPhotos;
        viewCache = new SparseArrayCompat<>();
    }

    public void removeViewCache(int position) {
        if (viewCache != null) {
            viewCache.remove(position);
        }
    }

    @Override
    public int getCount() {
        return stickerPhotos == null ? 0 : stickerPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerPhotoData data = null;
        // An out-of-range position leaves data null, which yields an empty page that is still
        // cached.
        if (stickerPhotos != null && stickerPhotos.size() > position && position >= 0) {
            data = stickerPhotos.get(position);
        }
        StickerAddPage root;
        SoftReference<StickerAddPage> ref = viewCache.get(position);
        if (ref == null || ref.get() == null) {
            root = new StickerAddPage(context);
            fillPage(root, data, position);
            viewCache.put(position, new SoftReference<>(root));
        } else {
            root = ref.get();
        }
        // A cached page may still sit in another container, and a view can have only one parent,
        // so it is detached before being added.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every item on notifyDataSetChanged, yet the cache
        // still returns the old page for a position unless removeViewCache cleared it.
        return POSITION_NONE;
    }

    private void fillPage(@NonNull StickerAddPage page, @Nullable StickerPhotoData data, int index) {
        if (data == null) {
            return;
        }

        FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
        String originalFile = data.getOriginalFile();
        if (originalFile != null) {
            // Any path starting with "http" is treated as a URL, and anything else is kept as
            // gsonData.
            if (originalFile.startsWith("http")) {
                fileItem.url = originalFile;
            } else {
                fileItem.gsonData = originalFile;
            }
        }
        fileItem.fitType = 1;
        FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
        if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null) {
            // Height over width decides which side is capped at 1280. A 2000x1000 image gives rate
            // 0.5, so width 1280 and height 640. A 1000x2000 image gives rate 2, so height 1280
            // and width 640.
            float rate = fileData.getHeight() / (fileData.getWidth() * 1.0f);
            if (rate < 1) {
                fileItem.displayWidth = 1280;
                fileItem.displayHeight = (int) (fileItem.displayWidth * rate);
            } else {
                fileItem.displayHeight = 1280;
                fileItem.displayWidth = (int) (fileItem.displayHeight / rate);
            }
        }
        page.prepare(data, fileItem);

        if (BTBitmapUtils.isGIF(fileItem.gsonData) || FileDataUtils.isGIF(fileItem)) {
            BTImageLoader.loadGif(context, fileItem, page.getImageTarget());
        } else {
            // Non-GIF loads cast the context to Activity, so the adapter needs an Activity context
            // for such photos.
            BTImageLoader.loadImage((Activity) context, fileItem, page.getImageTarget());
        }

        if (data.getStickers() != null && !data.getStickers().isEmpty()) {
            // Sticker placement uses the page's measured size, which is 0 before layout. In that
            // case the stickers are added 32 ms later by a task that does not check the size
            // again.
            if (page.getWidth() > 0 && page.getHeight() > 0) {
                for (StickerData sticker : data.getStickers()) {
                    page.addSticker(sticker);
                }
            } else {
                MyApplication.mHandler.postDelayed(new StickerAddTask(page, data.getStickers()),
                        32);
            }
        } else if (index == 0 && BTStickerEngine.getInstance().autoAddSticker) {
            BTStickerEngine.getInstance().autoAddSticker = false;
            StickerData first = getFirstStickerData();
            if (first != null && BTFileUtils.isFileExist(first.getLocalPath())) {
                // The copy is added to the photo data itself, so it is kept with the photo as well
                // as shown by the task.
                data.addSticker(StickerData.buildSticker(first));
                StickerAddTask task = new StickerAddTask(page, data.getStickers());
                task.setAutoFocus(true);
                MyApplication.mHandler.postDelayed(task, 32);
            }
        }
    }

    public abstract StickerData getFirstStickerData();

    /**
     * The weak reference lets a discarded page be collected before the task runs, in which case
     * run does nothing.
     */
    static class StickerAddTask implements Runnable {
        private WeakReference<StickerAddPage> pageRef;
        private final List<StickerData> stickers;
        private boolean autoFocus = false;

        StickerAddTask(StickerAddPage page, List<StickerData> stickers) {
            pageRef = new WeakReference<>(page);
            this.stickers = stickers;
        }

        void setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
        }

        @Override
        public void run() {
            if (pageRef != null && pageRef.get() != null) {
                StickerAddPage page = pageRef.get();
                // With autoFocus each added sticker is focused in turn, so the last one ends up as
                // the page's current sticker.
                for (StickerData sticker : stickers) {
                    StickerPage stickerPage = page.addSticker(sticker);
                    if (stickerPage != null && autoFocus) {
                        stickerPage.focus();
                        page.setCurrentSticker(stickerPage);
                    }
                }
            }
        }
    }
}
