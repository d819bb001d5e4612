/*
 * Turns FileItem descriptors and plain URLs into bitmap, GIF and video-thumbnail requests on
 * SimpleImageLoader and delivers them to ImageView or ITarget targets. Most FileItem entry points
 * first reduce a Context, View, Activity or Fragment to a RequestManager. They then resolve the
 * item the same way: a url starting with "{" is moved to gsonData, gsonData is parsed into
 * FileData or LocalFileData, and the static imageUrl service turns FileData into a sized URL plus
 * cache paths. The resolved url, cachedFile, existedFile and a fresh request tag are written back
 * onto the FileItem, so every load mutates the item it is given. Cache interceptors, fit mode,
 * placeholders and an optional face rectangle are applied before into(). Separate static helpers
 * read bitmaps from memory cache, cache media info per video path, and build a rectangle covering
 * detected faces.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.core.GifRequest;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.MultiRequest;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;
import com.bravero.webser.file.api.DetectInfo;
import com.dw.btime.dto.file.FaceInfo;
import com.bravero.webser.file.api.Faces;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.ffwrapper.TMediaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds no instance fields; its state is the static placeholder, URL service and media-info map,
 * shared by every caller and thread. Only getVideoCacheBitmap needs an instance.
 */
public class ImageLoaderUtil {

    /**
     * One ColorDrawable, opaque light grey in ARGB, is handed to requests as both placeholder and
     * error image. It is public, static and not final, so reassigning it changes the default for
     * every later load, and every request and view shares this same drawable instance.
     */
    public static ColorDrawable default_placeholder_error = new ColorDrawable(0xffe0e0e0);
    /**
     * URL service that maps FileData plus a display size to a String array. Element 0 is read as
     * the request URL, 1 as the cache path, 2 as a mode compared with "larger" or "smaller", 4 as
     * an extra path and 5 as a size. Most load methods return without doing anything while this
     * field is null.
     */
    private static IImageUrl imageUrl = ImageUrlImpl.getInstance();//图片链接服务

    /**
     * Resolves url, cachedFile and existedFile for an item and stores them on it without starting
     * any load, so a caller can later pass those fields to a URL-based loadImage. The item must be
     * non-null. All three fields are overwritten, so earlier values survive only when this method
     * derives them again.
     */
    public static void dealWithFileItem(FileItem fileItem) {
        String url = null;
        String cachedFile = null;
        String existedFile = null;

        // A url that begins with "{" after trimming holds JSON rather than an address. It is moved
        // into gsonData and the url is cleared, so the branch below parses it instead of
        // requesting it. Example: url " {...}" becomes gsonData, and url becomes null.
        if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
            fileItem.gsonData = fileItem.url;
            fileItem.url = null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            // When a plain url is given, the existing cachedFile is kept only for .bmp, .jpeg,
            // .jpg or .png types, compared case-insensitively. Example: a.PNG is kept, while a.gif
            // or a.webp leaves cachedFile null. existedFile is always null on this path.
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            // fileData is parsed from gsonData only while it is still null, so later calls reuse
            // the parsed object; the local flag picks the LocalFileData parser or the FileData
            // parser.
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    // Asks the service for a URL sized to displayWidth by displayHeight and passes
                    // the item's isSquare flag as the last argument. The FileItem load methods
                    // instead pass true when isSquare is set and keepAspect otherwise. A null
                    // array leaves url and cachedFile null.
                    String[] imageUrls = imageUrl.getFitInImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true, fileItem.isSquare);
                    if (imageUrls != null) {
                        url = imageUrls[0];
                        cachedFile = imageUrls[1];
                        // Only the "larger" mode supplies existedFile, taken from element 4.
                        // Element 5 goes through Integer.parseInt, which throws
                        // NumberFormatException for a non-numeric value, and nothing in this class
                        // catches it.
                        if ("larger".equals(imageUrls[2])) {
                            existedFile = imageUrls[4];
                            Integer.parseInt(imageUrls[5]);
                        }
                    }
                } else if (fileItem.fileData instanceof LocalFileData) {
                    // Local data loads directly from its existing file path, and that path also
                    // serves as the cache path. The item is marked local here, so the later
                    // fileItem.local checks see it even if the flag was false before.
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    fileItem.local = true;
                    cachedFile = url;
                }
            } else {
                // When gsonData parses into neither data type, the raw gsonData string is used as
                // both the request URL and the cache path, whatever it contains.
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }
        // The results are written back even when null, so a call clears any field it could not
        // derive.
        fileItem.url = url;
        fileItem.cachedFile = cachedFile;
        fileItem.existedFile = existedFile;
    }

    /**
     * Resolves an Activity from the Context: either the Context itself or the base Context of a
     * ContextWrapper, one level deep; otherwise null is handed to SimpleImageLoader.with. The
     * cachedFile argument is forwarded in the existedFile position with cachedFile set to null, so
     * only that one interceptor carries the path.
     */
    public static void loadImage(Context context, String url, String cachedFile,
                                 int fitType, int width, int height, ITarget target, int requestTag, RectF rectF) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }

        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, 0, target, requestTag, rectF);
    }

    /**
     * Same forwarding as the Context variant: the cachedFile argument becomes existedFile, size is
     * 0 and no rectangle is set.
     */
    public static void loadImage(Activity activity, String url, String cachedFile,
                                 int fitType, int width, int height, ITarget target, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, 0, target, requestTag, null);
    }

    /**
     * Unlike the shorter overloads, this Context variant keeps cachedFile and existedFile in their
     * own positions and forwards the size and an optional crop rectangle.
     */
    public static void loadImage(Context context, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, int size, ITarget target, int requestTag, RectF rectF) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }

        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, size, target, requestTag, rectF);
    }

    public static void loadImage(Activity activity, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, int size, ITarget target, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, size, target, requestTag, null);
    }

    /**
     * Fragment-scoped shortcut; like the other short overloads, it moves cachedFile into the
     * existedFile slot and uses size 0.
     */
    public static void loadImage(Fragment fragment, String url, String cachedFile,
                                 int fitType, int width, int height, ITarget target, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, 0, target, requestTag, null);
    }

    public static void loadImage(Fragment fragment, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, int size, ITarget target, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, size, target, requestTag, null);
    }

    /**
     * Manager-level shortcut with the same argument shuffle: cachedFile becomes existedFile, with
     * no size and no rectangle.
     */
    public static void loadImage(RequestManager requestManager, String url, String cachedFile,
                                 int fitType, int width, int height, ITarget target, int requestTag) {
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, 0, target, requestTag, null);
    }

    /**
     * Core URL loader for ITarget. A non-GIF URL becomes a BitmapRequest with a tag, a size, up to
     * two cache interceptors, the shared placeholder, a fit mode and a rectangle. A GIF URL
     * becomes a GifRequest with only the existedFile interceptor. Nothing happens when
     * requestManager or the URL service is null.
     */
    public static void loadImage(RequestManager requestManager, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, int size, ITarget target, int requestTag, RectF rectF) {
        if (requestManager != null && ImageLoaderUtil.imageUrl != null) {
            // A null URL is replaced with an empty string, so a request is still built and
            // delivered to the target instead of the call doing nothing.
            if (url == null) {
                url = "";
            }

            // The GIF branch sets no request tag, size, fit, placeholder or rectangle, and it
            // ignores cachedFile.
            if (FileDataUtils.isGIF(url)) {
                GifRequest gifRequest = new GifRequest(requestManager, url);
                gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(existedFile));
                gifRequest.into(target);
            } else {
                BitmapRequest imageRequest = requestManager.load(url);
                imageRequest.setRequestTag(requestTag);
                imageRequest.setSize(size);
                CustomOriginalCacheInterceptor cacheInterceptor = null;
                // A cachedFile interceptor is made only for a non-null path; the variable is
                // passed to addCacheInterceptor below even when it stays null.
                if (cachedFile != null) {
                    cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
                }
                CustomOriginalCacheInterceptor originalInterceptor = null;
                // Inside this branch the URL is never a GIF, so an interceptor for existedFile is
                // always created, including when existedFile is null.
                if (!FileDataUtils.isGIF(url)) {
                    originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
                }
                // Interceptors are added cachedFile first and existedFile second; the FileItem
                // loaders add them in the opposite order.
                imageRequest.addCacheInterceptor(cacheInterceptor)
                        .addCacheInterceptor(originalInterceptor)
                        .placeholder(default_placeholder_error);
                // A fit is applied only when both sizes are positive: fitType 1 calls fitIn, 2
                // calls fitOut, and any other value leaves the image unsized. Example: width 200
                // and height 0 skip sizing whatever fitType is.
                if (width > 0 && height > 0) {
                    if (fitType == 1) {
                        imageRequest.fitIn(width, height);
                    } else if (fitType == 2) {
                        imageRequest.fitOut(width, height);
                    }
                }
                // rectF may be null, which is what every overload without a rectangle passes.
                imageRequest.setRect(rectF);
                imageRequest.into(target);
            }
        }
    }

    /**
     * Variant of the core ITarget loader with the same GIF handling, but both bitmap interceptors
     * return null from getResultCacheFilePath and the memory cache is skipped. It sets no
     * placeholder, size or rectangle.
     */
    public static void loadImageWithLevelFile(RequestManager requestManager, String url, String cachedFile,
                                              String existedFile, int fitType, int width, int height, ITarget target, int requestTag) {
        if (requestManager != null && ImageLoaderUtil.imageUrl != null) {
            if (url == null) {
                url = "";
            }

            if (FileDataUtils.isGIF(url)) {
                GifRequest gifRequest = new GifRequest(requestManager, url);
                gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(existedFile));
                gifRequest.into(target);
            } else {
                BitmapRequest imageRequest = requestManager.load(url);
                imageRequest.setRequestTag(requestTag);
                CustomOriginalCacheInterceptor cacheInterceptor = null;
                if (cachedFile != null) {
                    // This anonymous subclass differs from the plain interceptor only in returning
                    // null from getResultCacheFilePath; the same override is applied to the
                    // existedFile interceptor below.
                    cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile) {
                        @Nullable
                        @Override
                        public String getResultCacheFilePath(Request request) {
                            return null;
                        }
                    };
                }
                CustomOriginalCacheInterceptor originalInterceptor = null;
                if (!FileDataUtils.isGIF(url)) {
                    originalInterceptor = new CustomOriginalCacheInterceptor(existedFile) {
                        @Nullable
                        @Override
                        public String getResultCacheFilePath(Request request) {
                            return null;
                        }
                    };
                }
                imageRequest.addCacheInterceptor(cacheInterceptor).addCacheInterceptor(originalInterceptor);
                // skipMemoryCache is called before into(), matching the placeholder-drawable
                // loader below.
                imageRequest.skipMemoryCache();
                if (width > 0 && height > 0) {
                    if (fitType == 1) {
                        imageRequest.fitIn(width, height);
                    } else if (fitType == 2) {
                        imageRequest.fitOut(width, height);
                    }
                }
                imageRequest.into(target);
            }
        }
    }

    /**
     * Loader that takes a placeholder drawable from the caller and uses it for both the
     * placeholder and the error image. A GIF URL uses cachedFile as its interceptor path and does
     * receive the request tag. A bitmap URL skips the memory cache and uses a single interceptor
     * whose getResultCacheFilePath returns null.
     */
    public static void loadImage(RequestManager requestManager, String url, String cachedFile, Drawable placeholder,
                                 int fitType, int width, int height, ITarget<Bitmap> target, int requestTag) {
        if (requestManager != null && ImageLoaderUtil.imageUrl != null) {
            if (url == null) {
                url = "";
            }

            if (FileDataUtils.isGIF(url)) {
                GifRequest gifRequest = new GifRequest(requestManager, url);
                gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile));
                gifRequest.setRequestTag(requestTag);
                gifRequest.into(target);
            } else {
                BitmapRequest imageRequest = requestManager.load(url);
                // The same drawable, which may be null if the caller passed null, goes to
                // setPlaceholderDrawable, setErrorDrawable and placeholder() below.
                imageRequest.setPlaceholderDrawable(placeholder);
                imageRequest.setErrorDrawable(placeholder);
                imageRequest.skipMemoryCache();
                imageRequest.setRequestTag(requestTag);
                imageRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile) {
                            @Override
                            public String getResultCacheFilePath(Request request) {
                                return null;
                            }
                        })
                        .placeholder(placeholder);
                if (width > 0 && height > 0) {
                    if (fitType == 1) {
                        imageRequest.fitIn(width, height);
                    } else if (fitType == 2) {
                        imageRequest.fitOut(width, height);
                    }
                }
                imageRequest.into(target);
            }
        }
    }

    /**
     * Builds a one-shot download with retries disabled, the request marked independent and one
     * cache interceptor for cachedFile. It sets no placeholder and no tag. Unlike the load
     * methods, it hands a null url to load() unchanged.
     */
    public static void downloadImage(RequestManager requestManager, String url, String cachedFile,
                                     int fitType, int width, int height, ITarget<Bitmap> target) {
        if (requestManager != null && ImageLoaderUtil.imageUrl != null) {
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setAllowRetry(false);
            imageRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile)).setIndependence(true);
            if (width > 0 && height > 0) {
                if (fitType == 1) {
                    imageRequest.fitIn(width, height);
                } else if (fitType == 2) {
                    imageRequest.fitOut(width, height);
                }
            }
            imageRequest.into(target);
        }
    }

    /**
     * ImageView variant: resolves the Activity as the other Context overloads do and forwards
     * cachedFile in the existedFile slot.
     */
    public static void loadImage(Context context, String url, String cachedFile,
                                 int fitType, int width, int height, ImageView target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }

        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, target);
    }

    public static void loadImage(Activity activity, String url, String cachedFile,
                                 int fitType, int width, int height, ImageView target) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, target);
    }

    /**
     * This Context + ImageView variant keeps both paths in their own positions; the Activity and
     * Fragment forms below follow the same split between three-path and two-path signatures.
     */
    public static void loadImage(Context context, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, ImageView target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }

        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, target);
    }

    public static void loadImage(Activity activity, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, ImageView target) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, target);
    }

    public static void loadImage(Fragment fragment, String url, String cachedFile,
                                 int fitType, int width, int height, ImageView target) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, url, null, cachedFile, fitType, width, height, target);
    }

    public static void loadImage(Fragment fragment, String url, String cachedFile, String existedFile,
                                 int fitType, int width, int height, ImageView target) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, url, cachedFile, existedFile, fitType, width, height, target);
    }

    /**
     * Core URL loader for ImageView. Each call generates a new request tag that is not returned to
     * the caller. It has no GIF branch: a GIF URL still goes through BitmapRequest, only without
     * the existedFile interceptor.
     */
    public static void loadImage(RequestManager requestManager, String url,
                                 String cachedFile, String existedFile, int fitType, int width, int height, ImageView target) {
        if (requestManager != null && ImageLoaderUtil.imageUrl != null) {
            if (url == null) {
                url = "";
            }
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setRequestTag(Request.generateRequestTag());
            CustomOriginalCacheInterceptor cacheInterceptor = null;
            if (cachedFile != null) {
                cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
            }
            CustomOriginalCacheInterceptor originalInterceptor = null;
            if (!FileDataUtils.isGIF(url)) {
                originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
            }
            // Either interceptor may be null here; the shared grey drawable is the placeholder,
            // and no error drawable is set.
            imageRequest.addCacheInterceptor(cacheInterceptor).addCacheInterceptor(originalInterceptor).placeholder(default_placeholder_error);
            if (width > 0 && height > 0) {
                if (fitType == 1) {
                    imageRequest.fitIn(width, height);
                } else if (fitType == 2) {
                    imageRequest.fitOut(width, height);
                }
            }
            imageRequest.into(target);
        }
    }

    /**
     * Resolves an Activity from the Context and delegates. A Context that is neither an Activity
     * nor a direct wrapper of one yields null, and the Activity overload then does nothing.
     */
    public static void loadGif(Context context, FileItem fileItem, ITarget target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }

        loadGif(activity, fileItem, target);
    }

    /**
     * Resolves a GIF URL for a FileItem and loads it into target. The item must be non-null. It
     * receives loadState 2, the resolved cachedFile and a fresh requestTag, but its url and
     * existedFile fields are not updated.
     */
    public static void loadGif(Activity activity, FileItem fileItem, ITarget target) {
        if (activity != null && ImageLoaderUtil.imageUrl != null) {
            String url = null;
            String cachedFile = null;
            fileItem.loadState = 2;

            // Same JSON move and image-type filter as dealWithFileItem, so a plain url with a .gif
            // cache file drops the cache path.
            if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
                fileItem.gsonData = fileItem.url;
                fileItem.url = null;
            }
            if (!TextUtils.isEmpty(fileItem.url)) {
                url = fileItem.url;
                if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                    String type = FileUtils.getFileType(fileItem.cachedFile);
                    if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                        cachedFile = fileItem.cachedFile;
                    }
                }
            } else {
                if (fileItem.local) {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    }
                } else {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }

                if (fileItem.fileData != null) {
                    if (fileItem.fileData instanceof FileData) {
                        // Calls getFitinImageUrl, a different service method from the one the
                        // still-image paths use, with false as its last argument. Only elements 0
                        // and 1 are read, so no existedFile or size comes out of it.
                        String[] fileUrls = imageUrl.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, false);
                        if (fileUrls != null) {
                            url = fileUrls[0];
                            cachedFile = fileUrls[1];
                        }
                    } else if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        fileItem.local = true; // 本地文件
                        cachedFile = localFileData.getExistFilePath();
                        url = cachedFile;
                    }
                } else {
                    url = fileItem.gsonData;
                    cachedFile = fileItem.gsonData;
                }
            }
            fileItem.cachedFile = cachedFile;

            // The tag is stored on the item before it goes on the request. The request is marked
            // independent and uses cachedFile, possibly null, as its only interceptor path.
            GifRequest gifRequest = new GifRequest(SimpleImageLoader.with(activity), url);
            fileItem.requestTag = Request.generateRequestTag();
            gifRequest.setRequestTag(fileItem.requestTag);
            gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile));
            gifRequest.setIndependence(true);
            gifRequest.into(target);
        }
    }

    /**
     * The Activity and Fragment shortcuts both pass independence true.
     */
    public static void loadGif(Activity activity, String url, String cachedFile, ITarget<GifDrawable> target, int requestTag) {
        loadGif(SimpleImageLoader.with(activity), url, cachedFile, target, requestTag, true);
    }

    public static void loadGif(Fragment fragment, String url, String cachedFile, ITarget<GifDrawable> target, int requestTag) {
        loadGif(SimpleImageLoader.with(fragment), url, cachedFile, target, requestTag, true);
    }

    /**
     * Returns at once if the manager or URL service is missing. With independence false,
     * setIndependence is not called at all, so the request keeps its own default instead of being
     * set to false.
     */
    public static void loadGif(RequestManager requestManager, String url, String cachedFile,
                               ITarget<GifDrawable> target, int requestTag, boolean independence) {
        if (requestManager == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        GifRequest gifRequest = new GifRequest(requestManager, url);
        gifRequest.setRequestTag(requestTag);
        gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile));
        if (independence) {
            gifRequest.setIndependence(true);
        }
        gifRequest.into(target);
    }

    /**
     * Activity shortcut that always marks the thumbnail request independent.
     */
    public static void loadVideoThumbnail(Activity activity, String videoUrl, int outWidth, int outHeight, boolean needSplitter,
                                          int frameAtTime, ITarget<Bitmap> target, int requestTag) {
        loadVideoThumbnail(SimpleImageLoader.with(activity), videoUrl, outWidth, outHeight, needSplitter,
                frameAtTime, target, requestTag, true);
    }

    /**
     * Chooses between two thumbnail requests. With needSplitter, it builds a
     * VideoSplitThumbnailRequest sized outWidth by outHeight and cached through
     * VideoSplitResultCacheInterceptor keyed on frameAtTime. Otherwise it builds a plain
     * VideoThumbnailRequest at frameAtTime, and outWidth and outHeight go unused. A null manager
     * or videoUrl skips everything; the URL service is not checked here.
     */
    public static void loadVideoThumbnail(RequestManager requestManager, String videoUrl, int outWidth,
                                          int outHeight, boolean needSplitter, int frameAtTime, ITarget<Bitmap> target, int requestTag,
                                          boolean independence) {
        if (requestManager != null && videoUrl != null) {
            if (needSplitter) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(requestManager, videoUrl);
                request.setRequestTag(requestTag);
                request.getFrameAtTime(frameAtTime).outWH(outWidth, outHeight).setIndependence(independence);
                request.addCacheInterceptor(new VideoSplitResultCacheInterceptor(frameAtTime));
                request.into(target);
            } else {
                // The plain path attaches no cache interceptor and no placeholder, only the tag
                // and the frame position.
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(videoUrl);
                thumbnailRequest.setRequestTag(requestTag);
                thumbnailRequest.frameAtTime(frameAtTime).setIndependence(independence).into(target);
            }
        }
    }

    /**
     * Context form of the batch loader; keepAspect defaults to false, and an unresolvable Context
     * falls back to the View-based manager lookup below.
     */
    public static void loadImages(Context context, List<FileItem> items, ITarget target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImages(activity, items, target, false);
    }

    public static void loadImages(Activity activity, List<FileItem> items, ITarget target) {
        loadImages(activity, items, target, false);
    }

    /**
     * Takes the RequestManager from the Activity, or from the target itself when it is a View.
     * With no Activity and a non-View target the manager stays null, and doLoadImages then does
     * nothing. A null target returns at once.
     */
    public static void loadImages(Activity activity, List<FileItem> items, ITarget target, boolean keepAspect) {
        if (target == null) {
            return;
        }
        RequestManager requestManager = null;
        if (activity == null) {
            if (target instanceof View) {
                requestManager = SimpleImageLoader.with((View) target);
            }
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }

        doLoadImages(requestManager, items, target, keepAspect);
    }

    public static void loadImages(Fragment fragment, List<FileItem> items, ITarget target) {
        loadImages(fragment, items, target, false);
    }

    /**
     * This Fragment variant also returns early for a null or empty list, a check the Activity
     * variant leaves to doLoadImages.
     */
    public static void loadImages(Fragment fragment, List<FileItem> items, ITarget target, boolean keepAspect) {
        if (target == null || items == null || items.isEmpty()) {
            return;
        }
        RequestManager requestManager = null;
        if (fragment == null) {
            if (target instanceof View) {
                requestManager = SimpleImageLoader.with((View) target);
            }
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        doLoadImages(requestManager, items, target, keepAspect);
    }

    /**
     * Batches one request per item into a MultiRequest, all delivered to the single shared target,
     * with each item identified by its fresh requestTag. Items are resolved as in the single-item
     * loaders, except that a plain url keeps no cachedFile. A null list or URL service returns
     * early, and a null manager skips the whole batch.
     */
    public static void doLoadImages(RequestManager requestManager, List<FileItem> items, ITarget target, boolean keepAspect) {
        if (items == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (requestManager != null) {
            MultiRequest multiRequest = requestManager.buildMulti();

            for (FileItem fileItem : items) {
                // A null item gets an empty-URL request sent straight to the target and is not
                // appended to the batch.
                if (handleNullItem(requestManager, fileItem, target)) {
                    continue;
                }
                // loadState is set before the size check, so an item skipped for a non-positive
                // display size still gets it. Such an item keeps its previous requestTag and
                // receives no request.
                fileItem.loadState = 2;
                if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
                    continue;
                }

                String url = null;
                String cachedFile = null;
                String existedFile = null;
                String smallerCacheFile = null;
                DetectInfo faceInfo = null;
                int size = 0;
                boolean isLong = false;
                if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
                    fileItem.gsonData = fileItem.url;
                    fileItem.url = null;
                }
                // Unlike the single-item loaders, a directly given url leaves cachedFile null, so
                // the item later gets a cache interceptor with a null path.
                if (!TextUtils.isEmpty(fileItem.url)) {
                    url = fileItem.url;
                } else {
                    if (fileItem.local) {
                        if (fileItem.fileData == null) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        }
                    } else {
                        if (fileItem.fileData == null) {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    Log.i("Face", "addFaceInfo: " + fileItem.gsonData);
                    if (fileItem.fileData != null) {
                        if (fileItem.fileData instanceof FileData) {
                            FileData srcFileData = (FileData) fileItem.fileData;
                            // Long-image status and face data are read only for FileData, so local
                            // files and plain urls never receive a face rectangle.
                            isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                            faceInfo = ImageLoaderUtil.getFaceDetectInfo(srcFileData);
                            String[] fileUrls = null;
                            // A square item forces true as the last argument; otherwise the
                            // caller's keepAspect is used.
                            if (fileItem.isSquare) {
                                fileUrls = imageUrl.getFitInImageUrl(srcFileData, fileItem.displayWidth,
                                        fileItem.displayHeight, true, true);
                            } else {
                                fileUrls = imageUrl.getFitInImageUrl(srcFileData, fileItem.displayWidth,
                                        fileItem.displayHeight, true, keepAspect);
                            }
                            if (fileUrls != null) {
                                url = fileUrls[0];
                                cachedFile = fileUrls[1];
                                if ("larger".equals(fileUrls[2])) {
                                    existedFile = fileUrls[4];
                                    size = Integer.parseInt(fileUrls[5]);
                                }
                                // The "smaller" mode puts element 4 into smallerCacheFile, which
                                // is stored on the item but not given to any interceptor here.
                                if ("smaller".equals(fileUrls[2])) {
                                    smallerCacheFile = fileUrls[4];
                                }
                            }
                        } else if (fileItem.fileData instanceof LocalFileData) {
                            fileItem.local = true; // 本地文件
                            LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                            url = localFileData.getExistFilePath();
                            cachedFile = url;
                        }
                    } else {
                        url = fileItem.gsonData;
                        cachedFile = fileItem.gsonData;
                    }
                }
                // smallerCacheFile is written for every resolved item, so it is reset to null
                // whenever the mode is not "smaller".
                fileItem.smallerCacheFile = smallerCacheFile;

                CustomOriginalCacheInterceptor originalInterceptor = null;
                // Here existedFile gets an interceptor only when it is non-null, and cachedFile
                // only when the URL is not a GIF, the reverse of the tests in the URL-based
                // loaders.
                if (existedFile != null) {
                    originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
                }
                CustomOriginalCacheInterceptor cacheInterceptor = null;
                if (!FileDataUtils.isGIF(url)) {
                    cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
                }
                fileItem.cachedFile = cachedFile;
                fileItem.existedFile = existedFile;
                fileItem.requestTag = Request.generateRequestTag();

                // Local videos get a thumbnail instead of an image. needVideoSplitter is consulted
                // only when fileData is LocalFileData; any other data takes the plain thumbnail
                // path.
                if (fileItem.local && fileItem.isVideo) {
                    boolean needSplitter = false;
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
                    }
                    if (needSplitter) {
                        VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                        thumbnailRequest.setPlaceholderDrawable(default_placeholder_error);
                        thumbnailRequest.setErrorDrawable(default_placeholder_error);
                        thumbnailRequest.setRequestTag(fileItem.requestTag);
                        // The split request is sized to the display size and positioned at
                        // startPos, then appended under the item's tag with no cache interceptor.
                        thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                        multiRequest.append(thumbnailRequest, fileItem.requestTag);
                    } else {
                        VideoThumbnailRequest thumbnailRequest = multiRequest.loadVideoThumbnail(url, fileItem.requestTag);
                        thumbnailRequest.placeholder(default_placeholder_error);
                        thumbnailRequest.error(default_placeholder_error);
                        // A startPos of zero or less takes the first frame; the single-item
                        // loaders test only for zero and pass a negative value on to frameAtTime.
                        if (fileItem.startPos <= 0) {
                            thumbnailRequest.first();
                        } else {
                            thumbnailRequest.frameAtTime(fileItem.startPos);
                        }
                    }
                } else {
                    // For a needOri item that is not long, an EXIF thumbnail is read from the
                    // existedFile just stored, which is null unless the mode was "larger". If a
                    // thumbnail is available it goes straight to the target with the tag,
                    // bypassing the batch. If not, fitType becomes 2 so the request below crops,
                    // and that change stays on the item.
                    if (fileItem.needOri && !isLong) {
                        //满足获取原始缩略图和不是长图条件
                        Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            try {
                                // An exception from loadResult is printed and the item is still
                                // skipped, so it gets no batched request either.
                                target.loadResult(bitmap, fileItem.requestTag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                        }
                    }
                    BitmapRequest imageRequest = multiRequest.loadBitmap(url, fileItem.requestTag);
                    // addFaceInfo sets the face rectangle, or sets null when there is no usable
                    // face data.
                    addFaceInfo(imageRequest, faceInfo);
                    imageRequest.placeholder(default_placeholder_error).error(default_placeholder_error);
                    imageRequest.setSize(size);
                    // fitType 2 or a long image crops with fitOut; any other fitType, including 0,
                    // uses fitIn. Example: fitType 1 on a long image still gets fitOut.
                    if (fileItem.fitType == 2 || isLong) {
                        if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                            imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
                        }
                    } else {
                        if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                            imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                        }
                    }
                    // existedFile's interceptor goes in before cachedFile's; either may be null.
                    imageRequest.addCacheInterceptor(originalInterceptor)
                            .addCacheInterceptor(cacheInterceptor);
                }
            }
            // The batch starts only after every item is appended, so EXIF thumbnails delivered in
            // the loop reach the target before any batched result.
            if (target != null) {
                multiRequest.into(target);
            }
        }
    }

    /**
     * The Fragment + ImageView shortcuts fill in onlyCache false, placeholderResId 0 (meaning the
     * shared grey drawable) and keepAspect false unless given, plus a null listener.
     */
    public static void loadImage(Fragment fragment, FileItem fileItem, ImageView target) {
        loadImage(fragment, fileItem, false, target, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ImageView target, boolean keepAspect) {
        loadImage(fragment, fileItem, false, target, 0, keepAspect, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ImageView target, OnPreDrawListener preDrawListener) {
        loadImage(fragment, fileItem, false, target, 0, false, preDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ImageView target, int placeholderResId) {
        loadImage(fragment, fileItem, false, target, placeholderResId, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ImageView target, int placeholderResId, boolean keepAspect) {
        loadImage(fragment, fileItem, false, target, placeholderResId, keepAspect, null);
    }

    /**
     * Full Fragment + ImageView loader. It puts a placeholder on the view right away, resolves the
     * item, then issues a video-thumbnail or bitmap request carrying onlyCache and an optional
     * pre-draw listener. Unlike the ITarget form, it leaves loadState unchanged.
     */
    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ImageView target, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (target == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (handleNullItem(fragment, fileItem, target)) {
            return;
        }

        // A resource id of 0 or less means no custom placeholder, so the view shows the shared
        // grey drawable. The requests below use the shared drawable as their placeholder whatever
        // placeholderResId is.
        if (placeholderResId <= 0) {
            target.setImageDrawable(default_placeholder_error);
        } else {
            target.setImageResource(placeholderResId);
        }
        String url = null;
        String cachedFile = null;
        String existedFile = null;
        int size = 0;
        boolean isLong = false;

        if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
            fileItem.gsonData = fileItem.url;
            fileItem.url = null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    String[] fileUrls = null;
                    if (fileItem.isSquare) {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, true);
                    } else {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, keepAspect);
                    }
                    if (fileUrls != null) {
                        url = fileUrls[0];
                        cachedFile = fileUrls[1];
                        if ("larger".equals(fileUrls[2])) {
                            existedFile = fileUrls[4];
                            size = Integer.parseInt(fileUrls[5]);
                        }
                    }
                    // isLong is computed here, but in this method it only gates the EXIF shortcut;
                    // the fit choice below ignores it.
                    isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                } else if (fileItem.fileData instanceof LocalFileData) {
                    fileItem.local = true; // 本地文件
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    cachedFile = url;
                    isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                }
            } else {
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }
        fileItem.cachedFile = cachedFile;
        fileItem.existedFile = existedFile;
        fileItem.requestTag = Request.generateRequestTag();

        RequestManager requestManager = null;
        // Without a Fragment, the manager is obtained from the ImageView itself.
        if (fragment == null) {
            requestManager = SimpleImageLoader.with(target);
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        CustomOriginalCacheInterceptor originalInterceptor = null;
        if (existedFile != null) {
            originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor cacheInterceptor = null;
        if (!FileDataUtils.isGIF(url)) {
            cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (fileItem.local && fileItem.isVideo) {
            boolean needSplitter = false;
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
            }
            if (needSplitter) {
                VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.setPlaceholderDrawable(default_placeholder_error);
                thumbnailRequest.setErrorDrawable(default_placeholder_error);
                thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                // onlyCache is passed to both thumbnail requests and to the bitmap request alike.
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            } else {
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(url);
                // The pre-draw listener is attached only to the plain thumbnail and to the bitmap
                // request, never to the split request.
                thumbnailRequest.setOnPreDrawListener(preDrawListener);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.placeholder(default_placeholder_error);
                thumbnailRequest.error(default_placeholder_error);
                if (fileItem.startPos == 0) {
                    thumbnailRequest.first();
                } else {
                    thumbnailRequest.frameAtTime(fileItem.startPos);
                }
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            }
        } else {
            // A usable EXIF thumbnail is set on the view directly and the method returns, so no
            // request, tag or listener is involved; otherwise fitType becomes 2.
            if (fileItem.needOri && !isLong) {
                //满足获取原始缩略图和不是长图条件
                Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    target.setImageBitmap(bitmap);
                    return;
                } else {
                    fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                }
            }
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setSize(size);
            imageRequest.setOnPreDrawListener(preDrawListener);
            imageRequest.setRequestTag(fileItem.requestTag);
            imageRequest.placeholder(default_placeholder_error).error(default_placeholder_error);
            imageRequest.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            // fitType 1 uses fitIn, and every other value, including 0 and 2, uses fitOut when
            // both display sizes are nonzero. Example: fitType 0 with a 300 by 300 display crops
            // via fitOut(300, 300).
            if (fileItem.fitType == 1) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                }
            } else if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
            }
            imageRequest.setOnlyCache(onlyCache);
            imageRequest.into(target);
        }
    }

    /**
     * The Fragment + ITarget shortcuts default onlyCache and keepAspect to false, placeholderResId
     * to 0 and the listener to null.
     */
    public static void loadImage(Fragment fragment, FileItem fileItem, ITarget target) {
        loadImage(fragment, fileItem, false, target, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ITarget target) {
        loadImage(fragment, fileItem, onlyCache, target, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ITarget target, boolean keepAspect) {
        loadImage(fragment, fileItem, false, target, 0, keepAspect, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ITarget target, boolean keepAspect) {
        loadImage(fragment, fileItem, onlyCache, target, 0, keepAspect, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ITarget target, OnPreDrawListener preDrawListener) {
        loadImage(fragment, fileItem, false, target, 0, false, preDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ITarget target, OnPreDrawListener preDrawListener) {
        loadImage(fragment, fileItem, onlyCache, target, 0, false, preDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ITarget target, int placeholderResId) {
        loadImage(fragment, fileItem, false, target, placeholderResId, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, ITarget target, int placeholderResId, boolean keepAspect) {
        loadImage(fragment, fileItem, false, target, placeholderResId, keepAspect, null);
    }

    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ITarget target, int placeholderResId, boolean keepAspect) {
        loadImage(fragment, fileItem, onlyCache, target, placeholderResId, keepAspect, null);
    }

    /**
     * Full Fragment + ITarget loader. It resolves the item exactly as the ImageView version does,
     * but it sets loadState 2, honours placeholderResId inside the requests themselves and
     * delivers results through the target instead of a view.
     */
    public static void loadImage(Fragment fragment, FileItem fileItem, boolean onlyCache, ITarget target, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (target == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (handleNullItem(fragment, fileItem, target)) {
            return;
        }
        fileItem.loadState = 2;
        String url = null;
        String cachedFile = null;
        String existedFile = null;
        int size = 0;
        boolean isLong = false;
        if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
            fileItem.gsonData = fileItem.url;
            fileItem.url = null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    String[] fileUrls = null;
                    if (fileItem.isSquare) {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, true);
                    } else {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, keepAspect);
                    }
                    if (fileUrls != null) {
                        url = fileUrls[0];
                        cachedFile = fileUrls[1];
                        if ("larger".equals(fileUrls[2])) {
                            existedFile = fileUrls[4];
                            size = Integer.parseInt(fileUrls[5]);
                        }
                    }
                    isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                } else if (fileItem.fileData instanceof LocalFileData) {
                    fileItem.local = true; // 本地文件
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    cachedFile = url;
                    isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                }
            } else {
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }
        fileItem.cachedFile = cachedFile;
        fileItem.existedFile = existedFile;
        fileItem.requestTag = Request.generateRequestTag();
        RequestManager requestManager = null;
        if (fragment == null) {
            // Without a Fragment, a View target supplies the manager; otherwise with((Fragment)
            // null) is called, and its handling of null is left to SimpleImageLoader.
            if (target instanceof View) {
                requestManager = SimpleImageLoader.with((View) target);
            } else {
                requestManager = SimpleImageLoader.with((Fragment) null);
            }
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        CustomOriginalCacheInterceptor originalInterceptor = null;
        if (existedFile != null) {
            originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor cacheInterceptor = null;
        if (!FileDataUtils.isGIF(url)) {
            cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (fileItem.local && fileItem.isVideo) {
            boolean needSplitter = false;
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
            }
            if (needSplitter) {
                VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                if (placeholderResId <= 0) {
                    thumbnailRequest.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    // A custom placeholder goes to the split request as a Drawable loaded from the
                    // application context through setPlaceholderDrawable, while the plain
                    // thumbnail and bitmap requests receive the resource id.
                    thumbnailRequest.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderResId));
                }
                thumbnailRequest.setErrorDrawable(default_placeholder_error);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            } else {
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(url);
                thumbnailRequest.setOnPreDrawListener(preDrawListener);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                if (placeholderResId <= 0) {
                    thumbnailRequest.placeholder(default_placeholder_error);
                } else {
                    thumbnailRequest.placeholder(placeholderResId);
                }
                thumbnailRequest.error(default_placeholder_error);
                if (fileItem.startPos == 0) {
                    thumbnailRequest.first();
                } else {
                    thumbnailRequest.frameAtTime(fileItem.startPos);
                }
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            }
        } else {
            if (fileItem.needOri && !isLong) {
                //满足获取原始缩略图和不是长图条件
                Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                // If loadResult succeeds, the method returns. If it throws, the exception is
                // printed and the bitmap request below still runs, and fitType is not switched to
                // 2 in that case.
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        target.loadResult(bitmap, fileItem.requestTag);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                }
            }
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setSize(size);
            imageRequest.setOnPreDrawListener(preDrawListener);
            imageRequest.setRequestTag(fileItem.requestTag);
            if (placeholderResId <= 0) {
                imageRequest.placeholder(default_placeholder_error);
            } else {
                imageRequest.placeholder(placeholderResId);
            }
            imageRequest.error(default_placeholder_error);
            imageRequest.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            // The fit rule is the same as in the Fragment ImageView loader: 1 gives fitIn,
            // anything else gives fitOut, and isLong is ignored.
            if (fileItem.fitType == 1) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                }
            } else if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
            }
            imageRequest.setOnlyCache(onlyCache);
            imageRequest.into(target);
        }
    }

    /**
     * The ImageView-only shortcuts take the Activity from the view's own Context; a null target
     * returns before anything else.
     */
    public static void loadImage(FileItem fileItem, ImageView target) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, 0, false, null);
    }

    /**
     * Context + ImageView shortcut with default options; a null target is left to the full
     * loader's own check.
     */
    public static void loadImage(Context context, FileItem fileItem, ImageView target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, 0, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ImageView target) {
        loadImage(activity, fileItem, false, target, 0, false, null);
    }

    /**
     * Same lookup as the one above, but it forwards the caller's onlyCache flag.
     */
    public static void loadImage(FileItem fileItem, boolean onlyCache, ImageView target) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, target, 0, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ImageView target) {
        loadImage(activity, fileItem, onlyCache, target, 0, false, null);
    }

    /**
     * Forwards keepAspect, which matters only for non-square FileData items as the service's last
     * argument.
     */
    public static void loadImage(FileItem fileItem, ImageView target, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, 0, keepAspect, null);
    }

    public static void loadImage(Context context, FileItem fileItem, ImageView target, boolean keepAspect) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, 0, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ImageView target, boolean keepAspect) {
        loadImage(activity, fileItem, false, target, 0, keepAspect, null);
    }

    public static void loadImage(FileItem fileItem, boolean onlyCache, ImageView target, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, target, 0, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ImageView target, boolean keepAspect) {
        loadImage(activity, fileItem, onlyCache, target, 0, keepAspect, null);
    }

    /**
     * Forwards only a pre-draw listener; the other options keep their defaults.
     */
    public static void loadImage(FileItem fileItem, ImageView target, OnPreDrawListener preDrawListener) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, 0, false, preDrawListener);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ImageView target, OnPreDrawListener preDrawListener) {
        loadImage(activity, fileItem, false, target, 0, false, preDrawListener);
    }

    /**
     * Forwards a placeholder resource id, which the requests use while the view itself still
     * starts grey.
     */
    public static void loadImage(FileItem fileItem, ImageView target, int placeholderResId) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, placeholderResId, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ImageView target, int placeholderResId) {
        loadImage(activity, fileItem, false, target, placeholderResId, false, null);
    }

    public static void loadImage(FileItem fileItem, ImageView target, int placeholderResId, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, target, placeholderResId, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ImageView target, int placeholderResId, boolean keepAspect) {
        loadImage(activity, fileItem, false, target, placeholderResId, keepAspect, null);
    }

    /**
     * The most general ImageView shortcut; it only resolves the Activity from the view and
     * forwards every option.
     */
    public static void loadImage(FileItem fileItem, boolean onlyCache, ImageView target, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, target, placeholderResId, keepAspect, preDrawListener);
    }

    /**
     * Full Activity + ImageView loader. It mirrors the Fragment version, except that it sets
     * loadState 2, uses placeholderResId in the requests and applies a different fit rule.
     */
    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ImageView target, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (target == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (handleNullItem(activity, fileItem, target)) {
            return;
        }

        // The view always shows the shared drawable first, even when placeholderResId is set; the
        // id affects only the requests' own placeholder.
        target.setImageDrawable(default_placeholder_error);

        String url = null;
        String cachedFile = null;
        String existedFile = null;
        boolean isLong = false;
        int size = 0;

        fileItem.loadState = 2;
        if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
            fileItem.gsonData = fileItem.url;
            fileItem.url = null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    String[] fileUrls = null;
                    if (fileItem.isSquare) {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, true);
                    } else {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, keepAspect);
                    }
                    if (fileUrls != null) {
                        url = fileUrls[0];
                        cachedFile = fileUrls[1];
                        if ("larger".equals(fileUrls[2])) {
                            existedFile = fileUrls[4];
                            size = Integer.parseInt(fileUrls[5]);
                        }
                    }
                    isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                } else if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                    fileItem.local = true; // 本地文件
                    cachedFile = url;
                }
            } else {
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }

        RequestManager requestManager = null;
        // Without an Activity, the manager comes from the ImageView.
        if (activity == null) {
            requestManager = SimpleImageLoader.with(target);
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }
        fileItem.cachedFile = cachedFile;
        fileItem.existedFile = existedFile;
        // A fresh tag replaces any earlier one, so a result carrying a previous tag no longer
        // matches fileItem.requestTag.
        fileItem.requestTag = Request.generateRequestTag();

        CustomOriginalCacheInterceptor originalInterceptor = null;
        if (existedFile != null) {
            originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor cacheInterceptor = null;
        if (!FileDataUtils.isGIF(url)) {
            cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (fileItem.local && fileItem.isVideo) {
            boolean needSplitter = false;
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
            }
            if (needSplitter) {
                VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                if (placeholderResId <= 0) {
                    thumbnailRequest.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    thumbnailRequest.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderResId));
                }
                thumbnailRequest.setErrorDrawable(default_placeholder_error);
                thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            } else {
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.setOnPreDrawListener(preDrawListener);
                if (placeholderResId <= 0) {
                    thumbnailRequest.placeholder(default_placeholder_error);
                } else {
                    thumbnailRequest.placeholder(placeholderResId);
                }
                thumbnailRequest.error(default_placeholder_error);
                if (fileItem.startPos == 0) {
                    thumbnailRequest.first();
                } else {
                    thumbnailRequest.frameAtTime(fileItem.startPos);
                }
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(target);
            }
        } else {
            // The EXIF thumbnail is read from the existedFile stored just above, which is null
            // unless the service mode was "larger".
            if (fileItem.needOri && !isLong) {
                //满足获取原始缩略图和不是长图条件
                Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    target.setImageBitmap(bitmap);
                    return;
                } else {
                    fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                }
            }
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setSize(size);
            imageRequest.setRequestTag(fileItem.requestTag);
            imageRequest.setOnPreDrawListener(preDrawListener);
            if (placeholderResId <= 0) {
                imageRequest.placeholder(default_placeholder_error);
            } else {
                imageRequest.placeholder(placeholderResId);
            }
            imageRequest.error(default_placeholder_error);
            imageRequest.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            // fitType 2 or a long image gives fitOut, fitType 1 gives fitIn, and any other value
            // leaves the bitmap unsized. Example: fitType 0 on a long image still gets fitOut,
            // while fitType 0 on a normal image gets neither.
            if (fileItem.fitType == 2 || isLong) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
                }
            } else if (fileItem.fitType == 1) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                }
            }
            imageRequest.setOnlyCache(onlyCache);
            imageRequest.into(target);
        }
    }

    /**
     * The View only supplies the Activity. Results go to iTarget, and the View reaches the manager
     * lookup only when iTarget itself is a View.
     */
    public static void loadImage(View target, FileItem fileItem, ITarget iTarget) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, 0, false, null);
    }

    /**
     * Context + ITarget shortcut; an unresolvable Context becomes a null Activity, and the full
     * loader then falls back to the target.
     */
    public static void loadImage(Context context, FileItem fileItem, ITarget iTarget) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, 0, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ITarget iTarget) {
        loadImage(activity, fileItem, false, iTarget, 0, false, null);
    }

    public static void loadImage(View target, FileItem fileItem, boolean onlyCache, ITarget iTarget) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, iTarget, 0, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ITarget iTarget) {
        loadImage(activity, fileItem, onlyCache, iTarget, 0, false, null);
    }

    public static void loadImage(View target, FileItem fileItem, ITarget iTarget, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, 0, keepAspect, null);
    }

    public static void loadImage(Context context, FileItem fileItem, ITarget iTarget, boolean keepAspect) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, 0, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ITarget iTarget, boolean keepAspect) {
        loadImage(activity, fileItem, false, iTarget, 0, keepAspect, null);
    }

    public static void loadImage(View target, FileItem fileItem, boolean onlyCache, ITarget iTarget, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, iTarget, 0, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ITarget iTarget, boolean keepAspect) {
        loadImage(activity, fileItem, onlyCache, iTarget, 0, keepAspect, null);
    }

    public static void loadImage(View target, FileItem fileItem, ITarget iTarget, OnPreDrawListener preDrawListener) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, 0, false, preDrawListener);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ITarget iTarget, OnPreDrawListener preDrawListener) {
        loadImage(activity, fileItem, false, iTarget, 0, false, preDrawListener);
    }

    public static void loadImage(View target, FileItem fileItem, ITarget iTarget, int placeholderResId) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, placeholderResId, false, null);
    }

    public static void loadImage(Context context, FileItem fileItem, ITarget iTarget, int placeholderResId) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, placeholderResId, false, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ITarget iTarget, int placeholderResId) {
        loadImage(activity, fileItem, false, iTarget, placeholderResId, false, null);
    }

    public static void loadImage(View target, FileItem fileItem, ITarget iTarget, int placeholderResId, boolean keepAspect) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, false, iTarget, placeholderResId, keepAspect, null);
    }

    public static void loadImage(Activity activity, FileItem fileItem, ITarget iTarget, int placeholderResId, boolean keepAspect) {
        loadImage(activity, fileItem, false, iTarget, placeholderResId, keepAspect, null);
    }

    /**
     * The most general View + ITarget shortcut; it resolves the Activity from the View and
     * forwards every option unchanged.
     */
    public static void loadImage(View target, FileItem fileItem, boolean onlyCache, ITarget iTarget, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (target == null) {
            return;
        }
        Activity activity = null;
        Context context = target.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        loadImage(activity, fileItem, onlyCache, iTarget, placeholderResId, keepAspect, preDrawListener);
    }

    /**
     * Full Activity + ITarget loader. Among the single-item loaders, it is the only one that
     * attaches a face rectangle and records smallerCacheFile.
     */
    public static void loadImage(Activity activity, FileItem fileItem, boolean onlyCache, ITarget iTarget, int placeholderResId, boolean keepAspect, OnPreDrawListener preDrawListener) {
        if (iTarget == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (handleNullItem(activity, fileItem, iTarget)) {
            return;
        }

        fileItem.loadState = 2;
        String url = null;
        String cachedFile = null;
        String existedFile = null;
        String smallerCacheFile = null;
        DetectInfo faceInfo = null;
        boolean isLong = false;
        int size = 0;

        // The JSON move and the image-type check on cachedFile run here once, and the check runs
        // again below for a plain url. A cachedFile picked up here before a JSON url is moved
        // survives only if the branch below does not overwrite it, for example when the service
        // returns null for FileData.
        if (!TextUtils.isEmpty(fileItem.url)) {
            if (fileItem.url.trim().startsWith("{")) {
                fileItem.gsonData = fileItem.url;
                fileItem.url = null;
            }
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        }

        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    // Face data is read only for FileData, before the URL lookup.
                    faceInfo = ImageLoaderUtil.getFaceDetectInfo(fileData);
                    String[] fileUrls = null;
                    if (fileItem.isSquare) {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, true);
                    } else {
                        fileUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                                fileItem.displayHeight, true, keepAspect);
                    }
                    if (fileUrls != null) {
                        url = fileUrls[0];
                        cachedFile = fileUrls[1];
                        if ("larger".equals(fileUrls[2])) {
                            existedFile = fileUrls[4];
                            size = Integer.parseInt(fileUrls[5]);
                        }
                        if ("smaller".equals(fileUrls[2])) {
                            smallerCacheFile = fileUrls[4];
                        }
                    }
                    isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                } else if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                    cachedFile = url;
                    fileItem.local = true;
                }
            } else {
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }
        // All four resolved values and a new tag are written before any request starts;
        // smallerCacheFile and existedFile are null unless the service mode set them.
        fileItem.smallerCacheFile = smallerCacheFile;
        fileItem.existedFile = existedFile;
        fileItem.requestTag = Request.generateRequestTag();
        fileItem.cachedFile = cachedFile;

        RequestManager requestManager = null;
        if (activity == null) {
            if (iTarget instanceof View) {
                requestManager = SimpleImageLoader.with((View) iTarget);
            } else {
                // with((Activity) null) is used when neither an Activity nor a View target is
                // available.
                requestManager = SimpleImageLoader.with((Activity) null);
            }
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }

        CustomOriginalCacheInterceptor originalInterceptor = null;
        if (existedFile != null) {
            originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor cacheInterceptor = null;
        if (!FileDataUtils.isGIF(url)) {
            cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (fileItem.local && fileItem.isVideo) {
            boolean needSplitter = false;
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
            }
            if (needSplitter) {
                VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                if (placeholderResId <= 0) {
                    thumbnailRequest.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    thumbnailRequest.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderResId));
                }
                thumbnailRequest.setErrorDrawable(default_placeholder_error);
                thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(iTarget);
            } else {
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(url);
                thumbnailRequest.setOnPreDrawListener(preDrawListener);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                if (placeholderResId <= 0) {
                    thumbnailRequest.placeholder(default_placeholder_error);
                } else {
                    thumbnailRequest.placeholder(placeholderResId);
                }
                thumbnailRequest.error(default_placeholder_error);
                if (fileItem.startPos == 0) {
                    thumbnailRequest.first();
                } else {
                    thumbnailRequest.frameAtTime(fileItem.startPos);
                }
                thumbnailRequest.setOnlyCache(onlyCache);
                thumbnailRequest.into(iTarget);
            }
        } else {
            // If loadResult throws, the exception is printed and the normal bitmap request still
            // runs, as in the Fragment variant.
            if (fileItem.needOri && !isLong) {
                //满足获取原始缩略图和不是长图条件
                Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        iTarget.loadResult(bitmap, fileItem.requestTag);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                }
            }
            BitmapRequest imageRequest = requestManager.load(url);
            addFaceInfo(imageRequest, faceInfo);
            imageRequest.setSize(size);
            imageRequest.setOnPreDrawListener(preDrawListener);
            imageRequest.setRequestTag(fileItem.requestTag);
            imageRequest.error(default_placeholder_error);
            imageRequest.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            if (placeholderResId <= 0) {
                imageRequest.placeholder(default_placeholder_error);
            } else {
                imageRequest.placeholder(placeholderResId);
            }
            // Same fit rule as the Activity ImageView loader: fitType 2 or a long image gives
            // fitOut, 1 gives fitIn, and other values give no fit.
            if (fileItem.fitType == 2 || isLong) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
                }
            } else if (fileItem.fitType == 1) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                }
            }
            imageRequest.setOnlyCache(onlyCache);
            imageRequest.into(iTarget);
        }
    }

    /**
     * Looks up an already decoded bitmap in memory without starting a load. It resolves the item
     * as the load methods do, builds a request with the same size, URI and fit, and asks that
     * request for its memory-cache bitmap. It still mutates the item, overwriting loadState,
     * smallerCacheFile, existedFile and cachedFile, though it generates no requestTag. Returns
     * null for a null item or URL service.
     */
    public static Bitmap getCacheBitmapInMemory(RequestManager manager, FileItem fileItem, boolean keepAspect) {
        if (fileItem != null && ImageLoaderUtil.imageUrl != null) {
            String url = null;
            String cachedFile = null;
            String existedFile = null;
            int size = 0;
            String smallerCacheFile = null;
            boolean isLong = false;
            fileItem.loadState = 2;

            if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
                fileItem.gsonData = fileItem.url;
                fileItem.url = null;
            }
            // A plain url keeps no cachedFile here, matching doLoadImages.
            if (!TextUtils.isEmpty(fileItem.url)) {
                url = fileItem.url;
            } else {
                if (fileItem.local) {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    }
                } else {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }

                if (fileItem.fileData != null) {
                    if (fileItem.fileData instanceof FileData) {
                        FileData srcFileData = (FileData) fileItem.fileData;
                        String[] fileUrls = null;
                        if (fileItem.isSquare) {
                            fileUrls = imageUrl.getFitInImageUrl(srcFileData, fileItem.displayWidth,
                                    fileItem.displayHeight, true, true);
                        } else {
                            fileUrls = imageUrl.getFitInImageUrl(srcFileData, fileItem.displayWidth,
                                    fileItem.displayHeight, true, keepAspect);
                        }
                        if (fileUrls != null) {
                            url = fileUrls[0];
                            cachedFile = fileUrls[1];
                            if ("larger".equals(fileUrls[2])) {
                                existedFile = fileUrls[4];
                                size = Integer.parseInt(fileUrls[5]);
                            }
                            if ("smaller".equals(fileUrls[2])) {
                                smallerCacheFile = fileUrls[4];
                            }
                        }
                        isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                    } else if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        url = localFileData.getExistFilePath();
                        isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                        fileItem.local = true; // 本地文件
                        cachedFile = url;
                    }
                } else {
                    url = fileItem.gsonData;
                    cachedFile = fileItem.gsonData;
                }
            }
            fileItem.smallerCacheFile = smallerCacheFile;
            fileItem.existedFile = existedFile;
            fileItem.cachedFile = cachedFile;

            // Local videos are looked up as a plain thumbnail: the first frame when startPos is 0,
            // otherwise the frame at startPos. Split thumbnails are not consulted here.
            if (fileItem.local && fileItem.isVideo) {
                VideoThumbnailRequest request = new VideoThumbnailRequest(manager);
                request.thumbnail(url);
                if (fileItem.startPos == 0) {
                    request.first();
                } else {
                    request.frameAtTime(fileItem.startPos);
                }
                return request.getMemoryCacheBitmap();
            } else {
                // A needOri item that is not long returns its EXIF thumbnail read from disk,
                // possibly null, without checking the memory cache.
                if (fileItem.needOri && !isLong) {
                    //满足获取原始缩略图和不是长图条件
                    Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                    return bitmap;
                }
                BitmapRequest request = new BitmapRequest(manager);
                // An empty url returns null, and the request object created just above is simply
                // dropped.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                request.setSize(size);
                request.setUri(Uri.parse(url));
                // Example: fitType 0 with a normal image sets no fit, so the lookup describes an
                // unsized request.
                if (fileItem.fitType == 2 || isLong) {
                    if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                        request.fitOut(fileItem.displayWidth, fileItem.displayHeight);
                    }
                } else if (fileItem.fitType == 1) {
                    if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                        request.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                    }
                }
                return request.getMemoryCacheBitmap();
            }
        }
        return null;
    }

    /**
     * Looks up url with a manager obtained from a null Activity and no sizing. Width, height,
     * scale and fitType are all 0, so neither fitIn nor fitOut is applied.
     */
    public static Bitmap getCacheBitmap(String url) {
        RequestManager requestManager = SimpleImageLoader.with((Activity) null);
        return getCacheBitmap(requestManager, url, 0, 0, 0, 0);
    }

    /**
     * Divides the requested size by scale before sizing the lookup, truncating toward zero.
     * Example: 300 by 450 at scale 1.5 becomes 200 by 300, and 100 at scale 3 becomes 33. A scale
     * of 0 or less leaves the size unchanged. fitType 1 or 2 picks fitIn or fitOut, and other
     * values apply no fit.
     */
    public static Bitmap getCacheBitmap(RequestManager manager, String url, int width, int height, float scale, int fitType) {
        if (scale > 0) {
            width = (int) (width / scale);
            height = (int) (height / scale);
        }
        BitmapRequest request = new BitmapRequest(manager);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        request.setUri(Uri.parse(url));
        if (fitType == 2) {
            request.fitOut(width, height);
        } else if (fitType == 1) {
            request.fitIn(width, height);
        }
        return request.getMemoryCacheBitmap();
    }

    /**
     * An instance method, unlike the rest of the class. It checks the plain thumbnail at startPos,
     * or the first frame when startPos is 0, and only on a miss checks the split thumbnail sized
     * width by height. The plain request is built with a null manager; only the split fallback
     * uses manager.
     */
    public Bitmap getVideoCacheBitmap(RequestManager manager, String url, int width, int height, int startPos) {
        VideoThumbnailRequest request = new VideoThumbnailRequest(null);
        request.thumbnail(url);
        if (startPos == 0) {
            request.first();
        } else {
            request.frameAtTime(startPos);
        }
        Bitmap bitmap = request.getMemoryCacheBitmap();
        if (bitmap == null) {
            VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(manager, url);
            thumbnailRequest.getFrameAtTime(startPos).outWH(width, height);
            return thumbnailRequest.getMemoryCacheBitmap();
        } else {
            return bitmap;
        }
    }

    /**
     * Each handleNullItem overload sends an empty-URL request into the target when the item is
     * null and returns true so the caller stops; a non-null item returns false with no effect.
     * This overload uses the caller's manager, which doLoadImages has already checked for null.
     */
    private static boolean handleNullItem(RequestManager requestManager, FileItem fileItem, ITarget target) {
        if (fileItem == null) {
            requestManager.load("").into(target);
            return true;
        }
        return false;
    }

    /**
     * The remaining overloads obtain the manager from the Activity or Fragment given, which may
     * itself be null.
     */
    private static boolean handleNullItem(Activity context, FileItem fileItem, ImageView target) {
        if (fileItem == null) {
            SimpleImageLoader.with(context).load("").into(target);
            return true;
        }
        return false;
    }

    private static boolean handleNullItem(Fragment context, FileItem fileItem, ImageView target) {
        if (fileItem == null) {
            SimpleImageLoader.with(context).load("").into(target);
            return true;
        }
        return false;
    }

    private static boolean handleNullItem(Activity context, FileItem fileItem, ITarget target) {
        if (fileItem == null) {
            SimpleImageLoader.with(context).load("").into(target);
            return true;
        }
        return false;
    }

    private static boolean handleNullItem(Fragment context, FileItem fileItem, ITarget target) {
        if (fileItem == null) {
            SimpleImageLoader.with(context).load("").into(target);
            return true;
        }
        return false;
    }

    /**
     * Maps a video path to its parsed TMediaInfo. Entries are never removed in this class, and
     * only non-null results are stored. ConcurrentHashMap lets several threads read and write it.
     */
    private static ConcurrentHashMap<String, TMediaInfo> mediaInfoCache = new ConcurrentHashMap<>();

    /**
     * Returns the cached info for a path, or probes the file through TMediaInfo.getMediaInfo. An
     * empty or null path, unsupported media and any exception all give null. Those results are not
     * cached, so a failing path is probed again on every call.
     */
    public static TMediaInfo getMediaInfo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (mediaInfoCache.containsKey(videoPath)) {
                TMediaInfo tMediaInfo = mediaInfoCache.get(videoPath);
                if (tMediaInfo != null) {
                    return tMediaInfo;
                }
            }
            TMediaInfo tMediaInfo = null;
            try {
                TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
                // An unsupported result returns at once and never reaches the cache.
                if (mediaInfo == null || !mediaInfo.isSupport()) {
                    return null;
                }
                tMediaInfo = mediaInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tMediaInfo != null) {
                mediaInfoCache.put(videoPath, tMediaInfo);
            }
            return tMediaInfo;
        }
        return null;
    }

    /**
     * Uses the same caching as the one-argument form, but tests the parsed fields instead of
     * isSupport. Media with no video stream, with video codec 0, or with audio whose codec is 0
     * returns null. Example: video present with a nonzero codec and no audio is accepted whatever
     * mAudioCodec holds.
     */
    public static TMediaInfo getMediaInfo(String videoPath, LocalFileData localFileData) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (mediaInfoCache.containsKey(videoPath)) {
                TMediaInfo tMediaInfo = mediaInfoCache.get(videoPath);
                if (tMediaInfo != null) {
                    return tMediaInfo;
                }
            }
            TMediaInfo tMediaInfo = null;
            try {
                tMediaInfo = TMediaInfo.getMediaInfo(videoPath);
                if (tMediaInfo == null) {
                    return null;
                }

                if (!tMediaInfo.mHasVideo || tMediaInfo.mVideoCodec == 0) {
                    return null;
                } else if (tMediaInfo.mHasAudio && tMediaInfo.mAudioCodec == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tMediaInfo != null) {
                mediaInfoCache.put(videoPath, tMediaInfo);
            }
            return tMediaInfo;
        }
        return null;
    }

    /**
     * Returns true only when the source path's media type is 3 and the item has a videoMode other
     * than 1 or 3. Example: type 3 with videoMode 2 gives true, while a null videoMode or a type
     * other than 3 gives false.
     */
    public static boolean needVideoSplitter(LocalFileData localFileData) {
        if (localFileData != null) {
            int fileType = FileUtils.getMediaType(localFileData.getSrcFilePath());
            Integer videoMode = localFileData.getVideoMode();
            if (videoMode != null) {
                if (fileType == 3 && videoMode != 1 && videoMode != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the request's crop rectangle from face data. The request must be non-null, and missing
     * face data still calls setRect, with null.
     */
    public static void addFaceInfo(Request request, DetectInfo detectInfo) {
        request.setRect(getFaceInfoRect(detectInfo));
    }

    /**
     * Builds one rectangle covering every detected face after clampFaceInfo has enlarged each.
     * Returns null when the detection info, faces or face list is missing, when the list is empty,
     * or when it holds more than five faces. Every coordinate ends up within 0..1 because each
     * face is clamped there.
     */
    public static RectF getFaceInfoRect(DetectInfo detectInfo) {
        Log.e("Face", "addFaceInfo: " + detectInfo);
        if (detectInfo == null) {
            return null;
        } else {
            Faces faces = detectInfo.getFaces();
            if (faces == null) {
                return null;
            } else {
                List<FaceInfo> faceInfos = faces.getFaceInfos();
                // Example: six faces return null and leave the request without a rectangle, while
                // five or fewer are combined.
                if (faceInfos == null || faceInfos.size() > 5 || faceInfos.isEmpty()) {
                    return null;
                } else {
                    List<FaceInfo> resList = new ArrayList<>(faceInfos.size());
                    Iterator<FaceInfo> iterator = faceInfos.iterator();

                    FaceInfo largeRect;
                    while (iterator.hasNext()) {
                        FaceInfo faceInfo = iterator.next();
                        largeRect = clampFaceInfo(faceInfo);
                        if (largeRect != null) {
                            resList.add(largeRect);
                        }
                    }

                    // The result is the union of the enlarged boxes: smallest left and top,
                    // largest right and bottom. Example: boxes (0.1,0.1)-(0.3,0.3) and
                    // (0.5,0.2)-(0.7,0.6) give (0.1,0.1)-(0.7,0.6).
                    RectF rectF = new RectF();
                    rectF.left = findMinLeft(resList);
                    rectF.top = findMinTop(resList);
                    rectF.bottom = findMaxBottom(resList);
                    rectF.right = findMaxRight(resList);
                    return rectF;
                }
            }
        }
    }

    /**
     * Grows a face box by half its width on each horizontal side and half its height on each
     * vertical side, doubling both dimensions, then clamps each edge to 0..1. Missing edges count
     * as 0. Example: left 0.4, right 0.6, top 0.2, bottom 0.4 become 0.3, 0.7, 0.1, 0.5. Left 0.0
     * with right 0.2 gives left -0.1, which is clamped to 0.
     */
    private static FaceInfo clampFaceInfo(FaceInfo faceInfo) {
        if (faceInfo == null) {
            return null;
        } else {
            FaceInfo largeRect = new FaceInfo();
            double left = faceInfo.getLeft() == null ? 0.0D : faceInfo.getLeft();
            double right = faceInfo.getRight() == null ? 0.0D : faceInfo.getRight();
            double top = faceInfo.getTop() == null ? 0.0D : faceInfo.getTop();
            double bottom = faceInfo.getBottom() == null ? 0.0D : faceInfo.getBottom();
            Log.e("Face", "addFaceInfo: largeRect left = " + left + ", right = " + right + ", top = " + top + ", bottom = " + bottom);
            // h and w are taken from the original edges before any edge moves, so all four shifts
            // use the original size.
            double h = (bottom - top) * 0.5;
            double w = (right - left) * 0.5;
            left -= w;
            left = left < 0.0D ? 0.0D : left;
            left = left > 1.0D ? 1.0D : left;
            right += w;
            right = right < 0.0D ? 0.0D : right;
            right = right > 1.0D ? 1.0D : right;
            top -= h;
            top = top < 0.0D ? 0.0D : top;
            top = top > 1.0D ? 1.0D : top;
            bottom += h;
            bottom = bottom < 0.0D ? 0.0D : bottom;
            bottom = bottom > 1.0D ? 1.0D : bottom;
            largeRect.setLeft(left);
            largeRect.setRight(right);
            largeRect.setTop(top);
            largeRect.setBottom(bottom);
            return largeRect;
        }
    }

    /**
     * Seeds the minimum from the first element's left value, then scans every element for a value
     * that is no larger. On an empty list get(0) throws, the exception is printed, and 0 is
     * returned. The other three helpers follow the same scheme, with >= for the maxima.
     */
    private static float findMinLeft(List<FaceInfo> list) {
        float minLeft = 0.0F;

        try {
            FaceInfo first = list.get(0);
            if (first != null && first.getLeft() != null) {
                minLeft = first.getLeft().floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator<FaceInfo> iterator = list.iterator();

        while (iterator.hasNext()) {
            FaceInfo faceInfo = iterator.next();
            if (faceInfo != null && faceInfo.getLeft() != null && faceInfo.getLeft() <= minLeft) {
                minLeft = faceInfo.getLeft().floatValue();
            }
        }

        return minLeft;
    }

    /**
     * Same scheme as findMinLeft, applied to the top edge; elements with a null top are skipped.
     */
    private static float findMinTop(List<FaceInfo> list) {
        float minTop = 0.0F;

        try {
            FaceInfo first = list.get(0);
            if (first != null && first.getTop() != null) {
                minTop = first.getTop().floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator<FaceInfo> iterator = list.iterator();

        while (iterator.hasNext()) {
            FaceInfo faceInfo = iterator.next();
            if (faceInfo != null && faceInfo.getTop() != null && faceInfo.getTop() <= minTop) {
                minTop = faceInfo.getTop().floatValue();
            }
        }

        return minTop;
    }

    /**
     * Maximum counterpart for the right edge, seeded from the first element and updated on any
     * value that is no smaller.
     */
    private static float findMaxRight(List<FaceInfo> list) {
        float maxRight = 0.0F;

        try {
            FaceInfo first = list.get(0);
            if (first != null && first.getRight() != null) {
                maxRight = first.getRight().floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator<FaceInfo> iterator = list.iterator();

        while (iterator.hasNext()) {
            FaceInfo faceInfo = iterator.next();
            if (faceInfo != null && faceInfo.getRight() != null && faceInfo.getRight() >= maxRight) {
                maxRight = faceInfo.getRight().floatValue();
            }
        }

        return maxRight;
    }

    /**
     * Maximum counterpart for the bottom edge; an empty list returns 0 after the printed
     * exception.
     */
    private static float findMaxBottom(List<FaceInfo> list) {
        float maxBottom = 0.0F;

        try {
            FaceInfo first = list.get(0);
            if (first != null && first.getBottom() != null) {
                maxBottom = first.getBottom().floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator<FaceInfo> iterator = list.iterator();

        while (iterator.hasNext()) {
            FaceInfo faceInfo = iterator.next();
            if (faceInfo != null && faceInfo.getBottom() != null && faceInfo.getBottom() >= maxBottom) {
                maxBottom = faceInfo.getBottom().floatValue();
            }
        }

        return maxBottom;
    }

    /**
     * Returns the detection info nested in the file's extra info, or null when the file or its
     * extra info is null.
     */
    public static DetectInfo getFaceDetectInfo(FileData fileData) {
        return fileData != null && fileData.getExtInfo() != null ? fileData.getExtInfo().getDetectInfo() : null;
    }

    /**
     * Activity + ImageView loader that shows no placeholder. The view is cleared to null rather
     * than set grey, the requests set only an error drawable, and there is no onlyCache, listener
     * or placeholder id. As in dealWithFileItem, the isSquare flag goes directly to the service as
     * its last argument. The fit rule matches the full Activity loader.
     */
    public static void loadRNImage(Activity activity, FileItem fileItem, ImageView target) {
        if (target == null || ImageLoaderUtil.imageUrl == null) {
            return;
        }

        if (handleNullItem(activity, fileItem, target)) {
            return;
        }
        // Clearing the drawable removes the image the view showed before the new load starts.
        target.setImageDrawable(null);
        fileItem.loadState = 2;
        String url = null;
        String cachedFile = null;
        String existedFile = null;
        int size = 0;
        boolean isLong = false;

        if (!TextUtils.isEmpty(fileItem.url) && fileItem.url.trim().startsWith("{")) {
            fileItem.gsonData = fileItem.url;
            fileItem.url = null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
            if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                String type = FileUtils.getFileType(fileItem.cachedFile);
                if (".bmp".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    cachedFile = fileItem.cachedFile;
                }
            }
        } else {
            if (fileItem.local) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    String[] imageUrls = imageUrl.getFitInImageUrl(fileData, fileItem.displayWidth,
                            fileItem.displayHeight, true, fileItem.isSquare);
                    if (imageUrls != null) {
                        url = imageUrls[0];
                        cachedFile = imageUrls[1];
                        if ("larger".equals(imageUrls[2])) {
                            existedFile = imageUrls[4];
                            size = Integer.parseInt(imageUrls[5]);
                        }
                    }
                    isLong = FileDataUtils.isLongImage((FileData) fileItem.fileData);
                } else if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    url = localFileData.getExistFilePath();
                    isLong = FileDataUtils.isLongImage((LocalFileData) fileItem.fileData);
                    fileItem.local = true; // 本地文件
                    cachedFile = url;
                }
            } else {
                url = fileItem.gsonData;
                cachedFile = fileItem.gsonData;
            }
        }

        RequestManager requestManager = null;
        if (activity == null) {
            requestManager = SimpleImageLoader.with(target);
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }
        fileItem.cachedFile = cachedFile;
        fileItem.existedFile = existedFile;
        fileItem.requestTag = Request.generateRequestTag();

        CustomOriginalCacheInterceptor originalInterceptor = null;
        if (existedFile != null) {
            originalInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor cacheInterceptor = null;
        if (!FileDataUtils.isGIF(url)) {
            cacheInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (fileItem.local && fileItem.isVideo) {
            boolean needSplitter = false;
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                needSplitter = ImageLoaderUtil.needVideoSplitter(localFileData);
            }
            // The split request here gets only the tag, the error drawable and the frame position
            // and size, with no placeholder.
            if (needSplitter) {
                VideoSplitThumbnailRequest thumbnailRequest = new VideoSplitThumbnailRequest(requestManager, url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.setErrorDrawable(default_placeholder_error);
                thumbnailRequest.getFrameAtTime(fileItem.startPos).outWH(fileItem.displayWidth, fileItem.displayHeight);
                thumbnailRequest.into(target);
            } else {
                VideoThumbnailRequest thumbnailRequest = requestManager.thumbnail(url);
                thumbnailRequest.setRequestTag(fileItem.requestTag);
                thumbnailRequest.error(default_placeholder_error);
                if (fileItem.startPos == 0) {
                    thumbnailRequest.first();
                } else {
                    thumbnailRequest.frameAtTime(fileItem.startPos);
                }
                thumbnailRequest.into(target);
            }
        } else {
            // The EXIF thumbnail comes from the existedFile just stored on the item, and a hit is
            // set on the view without any request.
            if (fileItem.needOri && !isLong) {
                //满足获取原始缩略图和不是长图条件
                Bitmap bitmap = BTBitmapUtils.getExifThumbnail(fileItem.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    target.setImageBitmap(bitmap);
                    return;
                } else {
                    fileItem.fitType = 2; //原图缩略图生成失败，按裁剪处理
                }
            }
            BitmapRequest imageRequest = requestManager.load(url);
            imageRequest.setSize(size);
            imageRequest.setRequestTag(fileItem.requestTag);
            imageRequest.error(default_placeholder_error);
            imageRequest.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            // Example: fitType 1 on a long image still crops with fitOut, because the long-image
            // test comes first.
            if (fileItem.fitType == 2 || isLong) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitOut(fileItem.displayWidth, fileItem.displayHeight);
                }
            } else if (fileItem.fitType == 1) {
                if (fileItem.displayWidth != 0 && fileItem.displayHeight != 0) {
                    imageRequest.fitIn(fileItem.displayWidth, fileItem.displayHeight);
                }
            }
            imageRequest.into(target);
        }
    }

}
