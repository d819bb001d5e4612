/*
 * Exposes the rncore BTImageView to React Native as BTRNImageViewNew. Unlike BTRNImageView, the
 * src1 prop loads at once. It reads the uri entry, builds or reuses a cached FileItem keyed by
 * that uri, and passes it to BTImageLoader together with the topmost activity from ActivityStack.
 * localImageType sets a bundled drawable by name.
 */
package com.dw.btime.rn.view;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.rncore.view.BTImageView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = "BTRNImageViewNew")
public class BTImageViewManagerNew extends SimpleViewManager<BTImageView> {
    protected static final String REACT_CLASS = "BTRNImageViewNew";
    protected static final String S_HTTP_PRE = "http";
    private Map<String, FileItem> cacheFileItems = new HashMap<>();
    @Nullable
    @Override
    public Map<String, Object> getExportedViewConstants() {
        return super.getExportedViewConstants();
    }

    @Override
    protected BTImageView createViewInstance(ThemedReactContext reactContext) {
        return new BTImageView(reactContext);
    }

    @ReactProp(name = "src1")
    public void setImageSource(BTImageView viewV2, @Nullable ReadableMap data){
        if(data == null){
            return ;
        }
        // src1 is a map whose uri entry alone is used; a missing entry gives null, which clears
        // the image below.
        String url = (String) data.toHashMap().get("uri");
        if(viewV2 == null){
            return ;
        }
        viewV2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FileItem item = null;
        if(TextUtils.isEmpty(url)){
            viewV2.setImageDrawable(null);
            return;
        }else{
            // Keyed by the raw uri alone, so no display size enters the key or the item.
            item = cacheFileItems.get(url);
            if(item == null){
                item = new FileItem(0, 0, 1, String.valueOf(System.nanoTime()));
                // Values containing http anywhere go to url; all others are passed as gsonData.
                if(url.contains(S_HTTP_PRE)){
                    item.url = url;
                }else{
                    item.gsonData = url;
                }
                cacheFileItems.put(url, item);
            }
        }
        // The activity comes from the app's activity stack, not from the view's own context.
        BTImageLoader.loadRNImage(ActivityStack.getTopActivity(),item,viewV2);
    }

    @ReactProp(name = "localImageType")
    public void setLocalImageName(BTImageView viewV2,@Nullable String name){
        if(viewV2 == null){
            return ;
        }
        if(TextUtils.isEmpty(name)){
            return;
        }
        // Both names are drawn with CENTER_CROP, and the no-data icon here does not depend on
        // connectivity.
        viewV2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int resId = 0;
        switch (name){
            case "ic_no_data_icon":
                resId = R.drawable.ic_empty_no_data;
                break;
            case "ic_mall_arrow":
                resId = R.drawable.ic_mall_main_item;
                break;
            default:
                break;
        }
        viewV2.setImageResource(resId);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
