/*
 * Describes one still-image load and its display options, then runs itself through RequestManager
 * when into is called. The URI, sizing mode, size, rect and scale together make up the memory and
 * cache key, so requests differing in any of them are cached apart. The memory, file and network
 * steps are delegated to a BitmapRequestLoader built around this request. Hits are wrapped in the
 * request's Response with the tag, listener and target copied in.
 */
package com.dw.btime.core.imageload.request.image;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.ImageViewTarget;

import unnamed.BitmapRequestLoader;

/**
 * A still image from a URL, file or content URI, optionally sized: type 1 fits it inside
 * width x height, type 2 fills the box (cropping to rect when set), type 3 scales by a factor.
 */
public class BitmapRequest extends Request {
    private final RequestManager requestManager;
    private Uri uri;
    /**
     * Stays 0 until fitIn, fitOut or scale sets it to 1, 2 or 3; the last of these calls wins.
     */
    private int type;
    /**
     * Kept after a later fitIn or fitOut, so it still appears in the memory key.
     */
    private float scale;
    private int size;
    /**
     * Created for each request and given this request, so its loads read the options set here.
     */
    private final BitmapRequestLoader loader;

    public BitmapRequest(RequestManager requestManager) {
        this(requestManager, null);
    }

    public BitmapRequest(RequestManager requestManager, Uri uri) {
        this.requestManager = requestManager;
        this.uri = uri;
        this.loader = new BitmapRequestLoader(this);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        // Changes the memory and cache key used by later loads.
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public float getScale() {
        return scale;
    }

    public BitmapRequest scale(float scale) {
        // Width and height are left as they were, so with type 3 they still show in the key.
        this.type = 3;
        this.scale = scale;
        return this;
    }

    public int getSize() {
        return size;
    }

    /** The longest side kept for the shared original copy written beside a custom cache. */
    public BitmapRequest setSize(int size) {
        this.size = size;
        return this;
    }

    public BitmapRequest fitIn(int width, int height) {
        type = 1;
        setWidth(width);
        setHeight(height);
        return this;
    }

    public BitmapRequest fitOut(int width, int height) {
        type = 2;
        setWidth(width);
        setHeight(height);
        return this;
    }

    public BitmapRequest placeholder(Drawable drawable) {
        setPlaceholderDrawable(drawable);
        return this;
    }

    public BitmapRequest placeholder(int resId) {
        setPlaceholderDrawable(drawableOf(resId));
        return this;
    }

    public BitmapRequest error(Drawable drawable) {
        setErrorDrawable(drawable);
        return this;
    }

    public BitmapRequest error(int resId) {
        setErrorDrawable(drawableOf(resId));
        return this;
    }

    public BitmapRequest skipMemoryCache() {
        setSkipMemory(true);
        return this;
    }

    @Override
    public BitmapRequest addCacheInterceptor(ICacheInterceptor interceptor) {
        super.addCacheInterceptor(interceptor);
        return this;
    }

    @Override
    public BitmapRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }

    /**
     * The ImageView wrapper lets RequestManager cancel whatever this view showed before.
     */
    public void into(ImageView imageView) {
        mTarget = new ImageViewTarget(requestManager, imageView);
        requestManager.run(this);
    }

    public void into(ITarget target) {
        // Wrapped so the target is not tied to a view; earlier requests into the same target are
        // not cancelled.
        mTarget = new CustomTarget(requestManager, target);
        requestManager.run(this);
    }

    public String generateMemoryKey() {
        return uri + "_" + type + "_" + getWidth() + "x" + getHeight() + "_" + getRect() + "_" + scale;
    }

    @Override
    public String getCacheKey() {
        return generateMemoryKey();
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        return ImageCacheMgr.getInstance().getBitmap(generateMemoryKey());
    }

    @Override
    public Response loadFromMemory() {
        Bitmap bitmap = loader.loadFromMemory();
        // A recycled bitmap counts as a miss, so it is never shown.
        return bitmap != null && !bitmap.isRecycled() ? success(bitmap) : null;
    }

    @Override
    public Response loadFromFile() {
        Bitmap bitmap = loader.loadCache();
        return bitmap != null && !bitmap.isRecycled() ? success(bitmap) : null;
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
        loader.load(listener);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Stops the loader's work as well as marking the request cancelled.
        loader.cancel();
    }

    @Override
    public String generateTag() {
        // The identity hash makes the tag differ for each instance, even when two instances share
        // a uri.
        return hashCode() + "_" + uri;
    }

    private Response success(Bitmap bitmap) {
        Response response = getResponse();
        response.setLoadStatus(LoadStatus.SUCCESS);
        response.setRequestTag(getRequestTag());
        response.setOnPreDrawListener(getOnPreDrawListener());
        // The target is copied in so deliverNow can reach it through the response.
        response.setTarget(getTarget());
        response.setRetBody(bitmap);
        return response;
    }

    @SuppressWarnings("deprecation")
    static Drawable drawableOf(int resId) {
        // Resource 0 or a missing application context yields a null drawable instead of a lookup.
        if (resId == 0 || SimpleImageLoader.getApplicationContext() == null) {
            return null;
        }
        return SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId);
    }
}
