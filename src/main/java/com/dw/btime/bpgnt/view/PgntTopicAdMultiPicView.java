/*
 * Displays one promotional entry as a vertical white card with a title, a picture grid, one tag, a
 * close button and an optional top divider. The card is filled from a CommunityPromItem and also
 * serves as the image-load target for the grid's pictures. setInfo keeps the item's file list in
 * fileItems, and loadResult later uses that list to turn a loader requestTag into a grid cell
 * index. setNeedTopDivider only takes effect on the next setInfo call, because the divider is
 * decided there.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AllowBannerClose;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.SimplePictureGridView;

import java.util.List;

public class PgntTopicAdMultiPicView extends LinearLayout implements ITarget<Bitmap>, AllowBannerClose {
    private MonitorTextView titleText;
    private SimplePictureGridView picGrid;
    private TextView tagText;
    /**
     * The file list from the last non-null setInfo. loadResult reads it to turn a requestTag into
     * a grid index; it is null until the first bind.
     */
    private List<FileItem> fileItems;
    private ImageView closeBtn;
    private int leftPadding, rightPadding;

    //是否显示上分割线
    private boolean showTopDivider = true;
    private ImageView topDivider;

    public PgntTopicAdMultiPicView(Context context) {
        this(context, null);
    }

    public PgntTopicAdMultiPicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicAdMultiPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, inflate returns this view itself, so the XML children become
        // direct children of this LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_ad_multi_pic, this, true);
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        int defaultBottomPadding = ScreenUtils.dp2px(context, 14);
        setOrientation(VERTICAL);
        // Both sides use the same dimension, top padding is zero, and the bottom gets 14dp
        // converted to pixels.
        setPadding(leftPadding, 0, rightPadding, defaultBottomPadding);
        setBackgroundColor(Color.WHITE);

        titleText = (MonitorTextView)root.findViewById(R.id.tv_pgnt_topic_ad_title);
        tagText = (TextView)root.findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) root.findViewById(R.id.img_pgnt_topic_ad_close);
        picGrid = (SimplePictureGridView)root.findViewById(R.id.view_pgnt_topic_ad_multi_pic);
        picGrid.setAllowChildrenClick(false);
        topDivider = (ImageView)root.findViewById(R.id.img_pgnt_topic_ad_top_divider);
    }

    /**
     * A null item leaves every child as it was. Otherwise the title, grid, tag and divider are
     * each updated from the item.
     */
    public void setInfo(CommunityPromItem promItem) {
        if(promItem != null){
            fileItems = promItem.fileItemList;

            titleText.setBTText(promItem.title);
            if(TextUtils.isEmpty(promItem.title)){
                BTViewUtils.setViewGone(titleText);
            }else{
                BTViewUtils.setViewVisible(titleText);
            }

            // When the list is null or empty, the grid's setInfo is skipped entirely, but
            // fileItems above is still replaced.
            if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()){
                picGrid.setInfo(promItem.fileItemList);
            }

            // Only the first tag is shown. A null list, an empty list or an empty first entry
            // hides the tag view.
            if(promItem.tagList != null && promItem.tagList.size() > 0) {
                if (TextUtils.isEmpty(promItem.tagList.get(0))) {
                    BTViewUtils.setViewGone(tagText);
                } else {
                    BTViewUtils.setViewVisible(tagText);
                    tagText.setText(promItem.tagList.get(0));
                }
            }else{
                BTViewUtils.setViewGone(tagText);
            }

            // The divider shows only when it is enabled and the item is not flagged first, so the
            // first card in a list has no line above it.
            if(showTopDivider) {
                if (promItem.isFirst) {
                    BTViewUtils.setViewGone(topDivider);
                } else {
                    BTViewUtils.setViewVisible(topDivider);
                }
            }else{
                BTViewUtils.setViewGone(topDivider);
            }
        }
    }

    /**
     * Despite its name, this sets all four paddings and also records the left and right values in
     * the fields.
     */
    public void setPaddingTopAndBottom(int left, int top, int right, int bottom){
        leftPadding = left;
        rightPadding = right;
        setPadding(left, top, right, bottom);
    }

    public void setMarginAndPaddingValue(int leftSideMargin, int itemPadding){
        picGrid.setMarginAndPaddingValue(leftSideMargin, itemPadding);
    }

    public void setDividerWidth(int pixels){
        picGrid.setDividerWidth(pixels);
    }

    public void setNeedTopDivider(boolean needTopDivider){
        showTopDivider = needTopDivider;
    }

    @Override
    public void setOnCloseBtnClick(View.OnClickListener onClickListener) {
        if(closeBtn != null){
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shows the close button when closeable. Otherwise it is hidden through setViewInVisible
     * rather than the gone helper used elsewhere.
     */
    @Override
    public void setCloseable(boolean closeable) {
        if(closeable) {
            BTViewUtils.setViewVisible(closeBtn);
        }else{
            BTViewUtils.setViewInVisible(closeBtn);
        }
    }

    /**
     * The arguments are in (bitmap, index) order, while the grid's own setThumb takes (index,
     * bitmap).
     */
    public void setThumb(Bitmap bitmap, int index){
        if(picGrid != null) {
            picGrid.setThumb(index, bitmap);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {

    }

    /**
     * A failed load is routed through loadResult with a null bitmap, so the matching cell still
     * gets a setThumb call.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        // Finds the first file item whose requestTag matches and sends the bitmap to that item's
        // grid index. For example, with tags 3 and 7 at indexes 0 and 1, a result tagged 7 fills
        // cell 1. An unmatched tag or a null list does nothing.
        if(fileItems != null) {
            for(FileItem fileItem : fileItems){
                if(fileItem != null && fileItem.requestTag == requestTag){
                    setThumb(result, fileItem.index);
                    break;
                }
            }
        }
    }
}
