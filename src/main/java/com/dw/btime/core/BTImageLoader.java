/*
 * Builds and starts bitmap loads for several kinds of list items by resolving each item's image
 * source into a request URL plus an optional local cache path and passing both to the
 * image-loading framework. The View, Fragment, Activity and Context overloads obtain a
 * RequestManager through SimpleImageLoader.with and delegate to the RequestManager overload, which
 * does the work. The worker methods write the resolved URL, cache path and a newly generated
 * request tag back onto the item, so the item and its request share one identifier. A source
 * string containing "http" is requested as is; otherwise it is parsed as file data and turned into
 * a sized URL and cache path by ImageUrlUtil. The list variants collect one BitmapRequest per item
 * into a MultiRequest and deliver them all to one target.
 */
package com.dw.btime.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.MultiRequest;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadMgr;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallSaleUIItem;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.ActiListItem;

import java.io.File;
import java.util.List;

/**
 * 加载图片工具类
 */
public class BTImageLoader extends ImageLoaderUtil {
    public static void loadImage(View view, ActiListItem.ItemPhoto item, int width, int height, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(view), item, width, height, target);
    }

    public static void loadImage(Fragment fragment, ActiListItem.ItemPhoto item, int width, int height, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(fragment), item, width, height, target);
    }

    public static void loadImage(Activity activity, ActiListItem.ItemPhoto item, int width, int height, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(activity), item, width, height, target);
    }

    public static void loadImage(RequestManager requestManager, ActiListItem.ItemPhoto item, int width, int height, ITarget<Bitmap> target) {
        // With a null item but a usable manager, an empty-URL load is still issued into target;
        // with a null manager nothing happens at all.
        if (item == null || requestManager == null) {
            if (requestManager != null) {
                requestManager.load("").into(target);
            }
            return;
        }

        // loadState is set to 2 before the source is resolved, so it stays set even when the
        // file-data parse below fails and the method returns early.
        item.loadState = 2;

        String url = null;
        String cacheFile = null;
        String existedFile = null;
        int reqSize = 0;

        // Any non-empty gsonData takes priority over url, even when url also holds an http link;
        // the plain URL is used only when no serialized file data exists.
        if (TextUtils.isEmpty(item.gsonData)
                && !TextUtils.isEmpty(item.url)
                && item.url.contains("http")) {
            //只有在没有fileData，并且url不为空且包含 http，再请求
            url = item.url;
        } else {
            // Parsed file data is cached on the item, so later loads of the same item skip
            // parsing; if parsing yields null, an empty-URL load is issued and the item's url and
            // cache fields keep their old values.
            if (item.fileData == null) {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
                if (item.fileData == null) {
                    requestManager.load("").into(target);
                    return;
                }
            }
            // The result is positional: index 0 is the request URL, 1 the local cache path and 2 a
            // size marker; only when the marker is "larger" are index 4 (an existing file path)
            // and index 5 (a request size parsed with Integer.parseInt) read. If the array is
            // null, url stays null.
            String[] attachDisplayUrlArray = ImageUrlUtil.getFitInImageUrl((FileData) item.fileData, width, height, true, item.isSquare);
            if (attachDisplayUrlArray != null) {
                url = attachDisplayUrlArray[0];
                cacheFile = attachDisplayUrlArray[1];
                String reqSizeString = attachDisplayUrlArray[2];
                if ("larger".equals(reqSizeString)) {
                    existedFile = attachDisplayUrlArray[4];
                    reqSize = Integer.parseInt(attachDisplayUrlArray[5]);
                }
            }
        }
        // Resolved values are written back even when null; for a file-data source, item.url now
        // holds the derived URL rather than the original link.
        item.cachedFile = cacheFile;
        item.url = url;
        item.existedFile = existedFile;
        item.requestTag = Request.generateRequestTag();

        BitmapRequest bitmapRequest = requestManager.load(url);
        // reqSize stays 0 unless the "larger" marker was present above.
        bitmapRequest.setSize(reqSize);
        bitmapRequest.setRequestTag(item.requestTag);
        bitmapRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(item.cachedFile));
        bitmapRequest.placeholder(default_placeholder_error);
        // Fitting needs both display dimensions non-zero; fitType 1 selects fitIn, 2 selects
        // fitOut, and any other value adds no fit.
        if (item.displayWidth != 0 && item.displayHeight != 0) {
            if (item.fitType == 1) {
                bitmapRequest.fitIn(item.displayWidth, item.displayHeight);
            } else if (item.fitType == 2) {
                bitmapRequest.fitOut(item.displayWidth, item.displayHeight);
            }
        }
        bitmapRequest.into(target);
    }

    //购买 商品 单个
    public static void loadImage(View view, MallRecommItem item, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(view), item, target);
    }

    public static void loadImage(Fragment fragment, MallRecommItem item, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(fragment), item, target);
    }

    /**
     * Unwraps context to an Activity when it is one itself or when the base context of a
     * ContextWrapper is one (one level deep); otherwise null is passed to SimpleImageLoader.with.
     */
    public static void loadImage(Context context, MallRecommItem item, ITarget<Bitmap> target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), item, target);
    }

    public static void loadImage(Activity activity, MallRecommItem item, ITarget<Bitmap> target) {
        loadImage(SimpleImageLoader.with(activity), item, target);
    }

    public static void loadImage(RequestManager requestManager, MallRecommItem item, ITarget<Bitmap> target) {
        // Unlike the photo worker, a null item or manager returns without touching target.
        // item.url holds either an http link or serialized file data; the file data is parsed on
        // every call and not kept on the item.
        if (requestManager == null || item == null) return;
        if (TextUtils.isEmpty(item.url)) {
            requestManager.load("").into(target);
            return;
        }
        item.loadState = 2;
        String url = null;
        String cacheFile = null;

        // The mall goods cache directory is created, with any missing parents, before any request
        // is built.
        final File f = new File(Config.getMallGoodCachePath());
        if (!f.exists()) {
            f.mkdirs();
        }

        if (item.url.contains("http")) {
            //只有在url不为空且包含 http，再请求
            url = item.url;
        } else {
            FileData data = FileDataUtils.createFileData(item.url);
            if (data == null) {
                requestManager.load("").into(target);
                return;
            }
            // Only index 0 (URL) and index 1 (cache path) are used here; the photo dimensions size
            // the derived URL.
            String[] fileUrl = ImageUrlUtil.getFitinImageUrl(data, item.photoWidth, item.photoHeight, true);
            if (fileUrl != null) {
                url = fileUrl[0];
                cacheFile = fileUrl[1];
            }
        }
        final CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cacheFile);
        BitmapRequest bitmapRequest = requestManager.load(url).addCacheInterceptor(interceptor);
        item.requestTag = Request.generateRequestTag();
        bitmapRequest.setRequestTag(item.requestTag);
        // fitOut is applied only when both photo dimensions are positive.
        if (item.photoWidth > 0 && item.photoHeight > 0) {
            bitmapRequest.fitOut(item.photoWidth, item.photoHeight);
        }
        // item.url is overwritten with the derived URL, so a later call takes the http branch and
        // skips parsing whenever that URL contains "http".
        item.cachedFile = cacheFile;
        item.url = url;
        bitmapRequest.into(target);
    }

    //加载购买列表图片 多个
    public static void loadMallSaleImages(Activity activity, List<MallSaleUIItem.MallSaleDataItem> list, ITarget<Bitmap> target) {
        loadMallSaleImages(SimpleImageLoader.with(activity), list, target);
    }

    public static void loadMallSaleImages(RequestManager requestManager, List<MallSaleUIItem.MallSaleDataItem> list, ITarget<Bitmap> target) {
        // Builds one MultiRequest with a child request per usable item, each keyed by a fresh tag
        // stored on the item, then delivers them all with a single into call. Null items are
        // skipped; an item with an empty picture is marked but gets no tag or request; an
        // unparsable picture still adds an empty-URL child under the item's tag.
        if (requestManager == null || list == null) return;
        MultiRequest multiRequest = requestManager.buildMulti();

        String url;
        String cacheFile;
        for (MallSaleUIItem.MallSaleDataItem item : list) {
            if (item == null) continue;
            // loadState is set before the empty-picture check, so skipped items are marked too.
            item.loadState = 2;
            if (TextUtils.isEmpty(item.picture)) continue;
            item.requestTag = Request.generateRequestTag();
            url = null;
            cacheFile = null;
            if (item.picture.contains("http")) {
                //只有在url不为空且包含 http，再请求
                url = item.picture;
            } else {
                FileData data = FileDataUtils.createFileData(item.picture);
                if (data == null) {
                    multiRequest.loadBitmap("", item.requestTag);
                    continue;
                }
                String[] fileUrl = ImageUrlUtil.getFitinImageUrl(data, item.displayWidth, item.displayHeight, true);
                if (fileUrl != null) {
                    url = fileUrl[0];
                    cacheFile = fileUrl[1];
                }
            }
            item.cacheFile = cacheFile;
            final CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cacheFile);
            item.cacheFile = cacheFile;
            BitmapRequest bitmapRequest = multiRequest.loadBitmap(url, item.requestTag);
            // The placeholder and the error image are both the shared default_placeholder_error
            // field reached through ImageLoaderUtil.
            bitmapRequest.placeholder(default_placeholder_error);
            bitmapRequest.error(default_placeholder_error);
            // fitIn is skipped when either display dimension is zero.
            if (item.displayWidth != 0 && item.displayHeight != 0) {
                bitmapRequest.fitIn(item.displayWidth, item.displayHeight);
            }
            bitmapRequest.addCacheInterceptor(interceptor);
        }
        multiRequest.into(target);
    }

    //不同实体 加载item中的多张图片
    public static void loadItemPhotoImages(Context context, List<ActiListItem.ItemPhoto> list, ITarget<Bitmap> target) {
        // Same one-level Context-to-Activity unwrapping as the mall overload; a non-Activity
        // context passes null on.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadItemPhotoImages(SimpleImageLoader.with(activity), list, target);
    }

    public static void loadItemPhotoImages(Activity activity, List<ActiListItem.ItemPhoto> list, ITarget<Bitmap> target) {
        loadItemPhotoImages(SimpleImageLoader.with(activity), list, target);
    }

    public static void loadItemPhotoImages(RequestManager requestManager, List<ActiListItem.ItemPhoto> list, ITarget<Bitmap> target) {
        // Uses the same per-item resolution as the single-photo worker but leaves loadState
        // untouched, skips the "larger" size handling, ignores isSquare and sizes the URL by each
        // item's display dimensions instead of caller-given ones.
        if (list == null || requestManager == null) {
            return;
        }
        MultiRequest multiRequest = requestManager.buildMulti();

        String url;
        String cacheFile;
        for (ActiListItem.ItemPhoto item : list) {
            if (item == null) {
                continue;
            }
            item.requestTag = Request.generateRequestTag();

            url = null;
            cacheFile = null;

            if (TextUtils.isEmpty(item.gsonData)
                    && !TextUtils.isEmpty(item.url)
                    && item.url.contains("http")) {
                //只有在没有fileData，并且url不为空且包含 http，再请求
                url = item.url;
            } else {
                // File data is cached on the item; a null parse result still adds an empty-URL
                // child under the item's tag, so every non-null item gets an entry.
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
                if (item.fileData == null) {
                    multiRequest.loadBitmap("", item.requestTag);
                    continue;
                }
                String[] attachDisplayUrlArray = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, item.displayWidth, item.displayHeight, true);
                if (attachDisplayUrlArray != null) {
                    url = attachDisplayUrlArray[0];
                    cacheFile = attachDisplayUrlArray[1];
                }
            }
            item.url = url;
            item.cachedFile = cacheFile;
            BitmapRequest bitmapRequest = multiRequest.loadBitmap(item.url, item.requestTag);
            bitmapRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(item.cachedFile)).placeholder(default_placeholder_error);
            // Both dimensions must be positive here, whereas the single-photo worker only needs
            // them non-zero; fitType 2 selects fitOut and 1 selects fitIn.
            if(item.displayWidth > 0 && item.displayHeight > 0){
                if (item.fitType == 2) {
                    bitmapRequest.fitOut(item.displayWidth, item.displayHeight);
                } else if (item.fitType == 1) {
                    bitmapRequest.fitIn(item.displayWidth, item.displayHeight);
                }
            }
        }
        multiRequest.into(target);
    }

    //我的tab 按钮
    public static void loadMineButtonIcon(RequestManager requestManager, String iconUrl, int width, int height, ImageView imageView) {
        // Loads an icon directly into an ImageView. For an http URL the cache path comes from
        // DownloadMgr.generateDstImage; otherwise the string is parsed as file data and sized to
        // width by height with the square flag false. An empty iconUrl issues an empty-URL load
        // into the view.
        if (requestManager == null) return;
        if (!TextUtils.isEmpty(iconUrl)) {
            String url = null;
            String cacheFile = null;
            if (iconUrl.contains("http")) {
                //url 包含 http 时直接请求
                url = iconUrl;
                cacheFile = DownloadMgr.generateDstImage(iconUrl);
            } else {
                FileData fileData = FileDataUtils.createFileData(iconUrl);
                String[] attachDisplayUrlArray = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, false);
                if (attachDisplayUrlArray != null) {
                    url = attachDisplayUrlArray[0];
                    cacheFile = attachDisplayUrlArray[1];
                }
            }
            final CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cacheFile);
            BitmapRequest bitmapRequest = requestManager.load(url).addCacheInterceptor(interceptor);
            // The tag is generated fresh and not stored anywhere else.
            bitmapRequest.setRequestTag(Request.generateRequestTag());
            if (width > 0 && height > 0) {
                bitmapRequest.fitIn(width, height);
            }
            bitmapRequest.into(imageView);
        } else {
            requestManager.load("").into(imageView);
        }
    }


}
