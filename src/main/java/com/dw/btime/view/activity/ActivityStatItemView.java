package com.dw.btime.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.ActiStatItemView;

import java.util.Date;
import java.util.List;

/**
 * The timeline's statistics row (inflated from activity_stat_item_view). Loaded thumbnails come
 * back by request tag and go to the slot of their file's index.
 */
public class ActivityStatItemView extends ActiStatItemView implements ITarget<Bitmap> {
    private List<FileItem> fileItems;

    public ActivityStatItemView(Context context) {
        super(context);
    }

    public ActivityStatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The title wording is worked out against the current time. */
    public void setInfo(ActiStatItemView.StatItem item) {
        if (item == null) {
            return;
        }
        fileItems = item.fileItemList;
        setInfo(item.key, item, getWidth(), new Date());
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        if (fileItems == null) {
            return;
        }
        for (FileItem fileItem : fileItems) {
            if (fileItem != null && fileItem.requestTag == requestTag) {
                setImage(result, fileItem.index);
                return;
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }
}
