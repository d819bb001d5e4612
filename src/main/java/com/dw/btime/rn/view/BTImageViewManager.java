/*
 * Exposes an ImageView subclass to React Native as the BTRNImageView component and turns its props
 * into image loads. The src and srcMap props do not load right away. They build or reuse a
 * FileItem from the per-manager cache and park it in the view's tag. After every prop of the batch
 * is applied, onAfterUpdateTransaction hands that tag to BTImageLoader and clears it. The base64
 * prop decodes on a background executor and sets the bitmap on the main thread, while
 * localImageType picks a bundled drawable by name.
 */
package com.dw.btime.rn.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.module.qbb_fun.FileItem;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = "BTRNImageView")
public class BTImageViewManager extends SimpleViewManager<BTImageViewV2> {
    protected static final String REACT_CLASS = "BTRNImageView";
    protected static final String S_HTTP_PRE = "http";
    /**
     * Maps a source string (from src) or a src_width_height key (from srcMap) to its FileItem, so
     * repeated props for the same image reuse one item instead of building a new one.
     */
    private Map<String, FileItem> cacheFileItems = new HashMap<>();
    @Nullable
    @Override
    public Map<String, Object> getExportedViewConstants() {
        return super.getExportedViewConstants();
    }

    /**
     * Left empty, so this manager wires no events from the view back to JavaScript.
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, BTImageViewV2 view) {

    }

    @Override
    protected BTImageViewV2 createViewInstance(ThemedReactContext reactContext) {
        return new BTImageViewV2(reactContext);
    }

    @ReactProp(name = "src")
    public void setImageSource(BTImageViewV2 viewV2,@Nullable String url){
        if(viewV2 == null){
            return ;
        }
        viewV2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FileItem item = null;
        if(TextUtils.isEmpty(url)){
            viewV2.setImageDrawable(null);
            // Clearing the tag drops any FileItem parked earlier in this batch, so
            // onAfterUpdateTransaction loads nothing for this view.
            viewV2.setTag(null);
            return;
        }else{
            item = cacheFileItems.get(url);
            if(item == null){
                // The last constructor argument is built from System.nanoTime() at the moment the
                // item is first created for this url.
                item = new FileItem(0, 0, 1, String.valueOf(System.nanoTime()));
                // Any value containing http anywhere is stored as a remote url; everything else
                // goes into gsonData for the loader to interpret.
                if(url.contains(S_HTTP_PRE)){
                    item.url = url;
                }else{
                    item.gsonData = url;
                }
                cacheFileItems.put(url, item);
            }
        }
        // Parks the item until onAfterUpdateTransaction; if srcMap is set in the same batch,
        // whichever setter runs last decides the tag.
        viewV2.setTag(item);
    }

    @ReactProp(name = "base64")
    public void setBase64Bitmap(BTImageViewV2 viewV2,@Nullable String base64){
        if(viewV2 == null){
            return ;
        }
        // An empty value leaves the current image as it is, unlike an empty src, which clears it.
        if(TextUtils.isEmpty(base64)){
            return;
        }
        try{
            // Decoding runs off the UI thread, and the result is posted to the main handler
            // because the view may only be changed there.
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = base64ToBitmap(base64);
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed decode yields null and keeps whatever image was shown
                            // before.
                            if(bitmap != null) {
                                viewV2.setImageBitmap(bitmap);
                            }
                        }
                    });

                }
            });
        }catch (Exception e){
            //ignoreError
        }
    }

    @ReactProp(name = "srcMap")
    public void setImageSource(BTImageViewV2 viewV2,@Nullable ReadableMap map){
        if(viewV2 == null){
            return ;
        }
        if(map == null){
            return ;
        }
        String src = null;
        int displayWidth=0,displayHeight=0;
        try{
            src = map.getString("src");
            // Width and height arrive in dp and are scaled to pixels by screen density: width 100
            // and height 50 at density 2.0 give 200 and 100. A missing key throws and leaves the
            // later values at 0, and a missing src leaves src null, which clears the view below.
            double width = map.getDouble("width") * viewV2.getContext().getResources().getDisplayMetrics().density;
            displayWidth = (int) width;
            double height = map.getDouble("height") * viewV2.getContext().getResources().getDisplayMetrics().density;
            displayHeight = (int) height;
        }catch (Exception e){
            //ignoreError
        }
        // The pixel size is part of the key, so the same src at different sizes gets separate
        // items; a.jpg at 200x100 becomes a.jpg_200_100.
        String key = src + "_" + displayWidth + "_" + displayHeight;
        viewV2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FileItem item = null;
        if(TextUtils.isEmpty(src)){
            viewV2.setImageDrawable(null);
            viewV2.setTag(null);
            return;
        }else{
            item = cacheFileItems.get(key);
            if(item == null){
                item = new FileItem(0, 0, 1, String.valueOf(System.nanoTime()));
                if(src.contains(S_HTTP_PRE)){
                    item.url = src;
                }else{
                    item.gsonData = src;
                }
                // A display size is only stored when both sides are positive; otherwise the item
                // carries none.
                if(displayWidth > 0 && displayHeight > 0){
                    item.displayWidth = displayWidth;
                    item.displayHeight = displayHeight;
                }
                cacheFileItems.put(key, item);
            }
        }
        viewV2.setTag(item);
    }

    @ReactProp(name = "localImageType")
    public void setLocalImageName(BTImageViewV2 viewV2,@Nullable String name){
        if(viewV2 == null){
            return ;
        }
        if(TextUtils.isEmpty(name)){
            return;
        }
        // Bundled drawables are shown whole with FIT_CENTER rather than cropped like loaded
        // images.
        viewV2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int resId = 0;
        switch (name){
            case "ic_no_data_icon":
                // The no-data icon depends on connectivity at the moment the prop is set and shows
                // the no-network image when offline.
                if(NetWorkUtils.networkIsAvailable(viewV2.getContext())) {
                    resId = R.drawable.ic_empty_no_data;
                }else{
                    resId = R.drawable.ic_empty_no_net;
                }
                break;
            case "ic_mall_arrow":
                resId = R.drawable.ic_mall_main_item;
                break;
            default:
                break;
        }
        // Unknown names leave resId at 0, so the current image stays untouched.
        if(resId > 0){
            viewV2.setImageResource(resId);
        }
    }

    /**
     * Runs once after all props of an update batch are applied, so a src or srcMap change triggers
     * a single load. Only a FileItem tag starts a load, and clearing it afterwards keeps a later
     * batch that doesn't touch the source from loading again. The context is the
     * ThemedReactContext from createViewInstance, which supplies the current activity; any
     * exception is swallowed.
     */
    @Override
    protected void onAfterUpdateTransaction(BTImageViewV2 view) {
        super.onAfterUpdateTransaction(view);
        try{
            if(view != null && view.getTag() != null && view.getTag() instanceof FileItem){
                FileItem fileItem = (FileItem)view.getTag();
                if(fileItem != null){
                    BTImageLoader.loadRNImage(((ThemedReactContext)view.getContext()).getCurrentActivity(),fileItem,view);
                    view.setTag(null);
                }
            }
        }catch (Exception e){
            //ignoreError
        }
    }

    /**
     * Decodes a Base64 string with default flags into a Bitmap and returns null when the data is
     * malformed or not a decodable image. On OutOfMemoryError it frees half of the image cache and
     * also returns null, so the caller's null check covers every failure.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            ImageCacheMgr.getInstance().releaseHalfCache();
        }
        return null;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
