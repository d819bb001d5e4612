/*
 * Shows a multi-picture topic promotion by wrapping a PgntTopicAdMultiPicView child. It also acts
 * as the image loader's ITarget for that child's pictures. setInfo remembers the promotion's file
 * items. Each loaded or failed bitmap is then matched to an item by its requestTag and placed in
 * the picture slot at that item's index. Results that arrive before setInfo are dropped, because
 * there are no file items yet to match against.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntTopicAdMultiPicView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class CommunityAdItemCustomImgView extends LinearLayout implements ITarget<Bitmap> {
    private PgntTopicAdMultiPicView multiPicView;
    /**
     * These are the file items of the last bound promotion. They are read only to translate a
     * loader requestTag into a picture position.
     */
    private List<FileItem> fileItems;

    public CommunityAdItemCustomImgView(Context context) {
        super(context);
    }

    public CommunityAdItemCustomImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAdItemCustomImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        multiPicView = (PgntTopicAdMultiPicView) findViewById(R.id.topic_ad_multi_pic_community);
        int paddingTop = ScreenUtils.dp2px(getContext(), 16);
        int paddingBottom = ScreenUtils.dp2px(getContext(), 14);
        int picPadding = ScreenUtils.dp2px(getContext(), 14);
        int margin = ScreenUtils.dp2px(getContext(), 10);

        // The top padding value is passed twice. The pixel sizes come from dp values of 16, 14 and
        // 14.
        multiPicView.setPaddingTopAndBottom(paddingTop, paddingBottom, paddingTop, picPadding);
        multiPicView.setMarginAndPaddingValue(margin, paddingTop);
    }

    public void setInfo(CommunityPromItem info) {
        // info must be non-null here, since its file list is read before anything is forwarded.
        fileItems = info.fileItemList;
        multiPicView.setNeedTopDivider(false);
        multiPicView.setInfo(info);
    }

    public void setThumb(Bitmap thumb, int position) {
        multiPicView.setThumb(thumb, position);
    }

    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        multiPicView.setOnCloseBtnClick(onClickListener);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // A failed load is treated as a null bitmap for the matching slot.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        if (fileItems != null) {
            // Only the first item with a matching tag is updated. For example, if an item has
            // requestTag 7 and index 2, a result for tag 7 calls setThumb(bitmap, 2).
            for (FileItem fileItem : fileItems) {
                if (fileItem.requestTag == requestTag) {
                    setThumb(resource, fileItem.index);
                    break;
                }
            }
        }
    }
}
