/*
 * Displays one ad as a card with a title row, a single picture, a tag, a close button, an optional
 * video flag and an optional top divider. It can be bound from two sources: a community promotion
 * item or an ad banner item. When the first file item has no display size, the picture size is
 * derived from the screen width minus the stored side paddings and a fixed ratio. The image view
 * is then resized from that file item. Callers load the bitmap themselves, either through
 * getPicImg or setThumb, and setPaddingTopAndBottom and setNeedTopDivider must come before setInfo
 * to affect it.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.AllowBannerClose;
import com.dw.btime.view.MonitorTextView;

public class PgntTopicAdVerticalView extends LinearLayout implements AllowBannerClose {
    private MonitorTextView titleText;
    private ImageView picImg;
    private TextView tagText;
    private ImageView closeBtn;

    private ImageView videoFlag;
    private RelativeLayout titleLayout;

    private ImageView intoIcon;
    /**
     * The container around the picture. setInfo(AdBannerItem) forces its bottom margin.
     */
    private View picLayout;
    //是否显示上分割线
    private boolean showTopDivider = true;
    private View topDivider;

    /**
     * Side paddings subtracted from the screen width when a picture size must be derived. They
     * change only through setPaddingTopAndBottom.
     */
    int leftPadding, rightPadding;

    public PgntTopicAdVerticalView(Context context) {
        this(context, null);
    }

    public PgntTopicAdVerticalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicAdVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_ad_vertical, this, true);
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        int defaultBottomPadding = ScreenUtils.dp2px(context, 14);
        setOrientation(VERTICAL);
        // Top padding is zero, and the bottom gets 14dp converted to pixels.
        setPadding(leftPadding, 0, rightPadding, defaultBottomPadding);
        setBackgroundColor(Color.WHITE);
        picImg = (ImageView)root.findViewById(R.id.img_pgnt_topic_ad_pic);
        titleText = (MonitorTextView)root.findViewById(R.id.tv_pgnt_topic_ad_title);
        tagText = (TextView)root.findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) root.findViewById(R.id.img_pgnt_topic_ad_close);
        videoFlag = (ImageView) root.findViewById(R.id.img_pgnt_topic_ad_video_flag);
        topDivider = root.findViewById(R.id.img_pgnt_topic_ad_top_divider);
        intoIcon = (ImageView) root.findViewById(R.id.im_into);
        picLayout = root.findViewById(R.id.layout_vertical_ad_view_pic);
        titleLayout = (RelativeLayout) root.findViewById(R.id.rl_pgnt_topic_ad_title);
    }

    /**
     * Binds a promotion item. A null item changes nothing.
     */
    public void setInfo(CommunityPromItem promItem) {
        if(promItem != null){
            titleText.setBTText(promItem.title);
            // An empty title hides the whole title row. A non-empty one also re-shows titleText
            // itself, which setInfo(AdBannerItem) may have hidden on an earlier bind.
            if(TextUtils.isEmpty(promItem.title)){
                BTViewUtils.setViewGone(titleLayout);
            }else{
                BTViewUtils.setViewVisible(titleText);
                BTViewUtils.setViewVisible(titleLayout);
            }

            // Only the first file item is used; the rest of the list is ignored.
            FileItem fileItem = null;
            if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()){
                fileItem = promItem.fileItemList.get(0);
            }

            boolean isVideoType = false;
            // A flowType of 9 or 4 marks the item as video. That shows the video flag and into
            // icon, and selects the first ratio below.
            if(promItem.flowType == 9 || promItem.flowType == 4) {
                isVideoType = true;
                BTViewUtils.setViewVisible(videoFlag);
                BTViewUtils.setViewVisible(intoIcon);
            }else{
                BTViewUtils.setViewGone(videoFlag);
                BTViewUtils.setViewGone(intoIcon);
            }
            if(fileItem != null){
                // The size is derived only when either display dimension is zero, and the item's
                // index is reset to 0 first. For example, on a 1080 px wide screen with 40 px
                // paddings, the fixed width passed in is 1080 - 40 - 40 = 1000.
                if(fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                    fileItem.index = 0;
                    float picRatio = isVideoType ? 0.4985755f : 0.32763532f;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, ScreenUtils.getScreenWidth(getContext()) - leftPadding - rightPadding, picRatio);
                }
                // Runs whenever a file item exists, so picImg is resized to either the item's
                // existing display size or the one just derived.
                FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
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

            // The divider shows only when it is enabled and the item is not flagged first.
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
     * Binds an ad banner item. Unlike the promotion overload, this never shows the video flag or
     * into icon, always uses the non-video ratio, and takes the tag from extInfo's button title.
     */
    public void setInfo(AdBannerItem item){
        if(item != null){
            titleText.setBTText(item.displayTitle);
            if(TextUtils.isEmpty(item.displayTitle)){
                BTViewUtils.setViewGone(titleText);
                BTViewUtils.setViewGone(titleLayout);
            }else{
                BTViewUtils.setViewVisible(titleText);
                BTViewUtils.setViewVisible(titleLayout);
            }

            //统一处理pic布局和title的距离
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) picLayout.getLayoutParams();
            if(params.bottomMargin != ScreenUtils.dp2px(getContext(), 8)) {
                params.bottomMargin = ScreenUtils.dp2px(getContext(), 8);
                picLayout.setLayoutParams(params);
            }

            FileItem fileItem = null;
            if(item.fileItemList != null && !item.fileItemList.isEmpty()){
                fileItem = item.fileItemList.get(0);
            }

            BTViewUtils.setViewGone(videoFlag);
            BTViewUtils.setViewGone(intoIcon);
            if(fileItem != null){
                if(fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                    fileItem.index = 0;
                    float picRatio = 0.32763532f;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, ScreenUtils.getScreenWidth(getContext()) - leftPadding - rightPadding, picRatio);
                }

                FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
            }

            // A null extInfo or an empty button title hides the tag view.
            if(item.extInfo != null){
                if(TextUtils.isEmpty(item.extInfo.getBtnTitle())){
                    BTViewUtils.setViewGone(tagText);
                }else{
                    BTViewUtils.setViewVisible(tagText);
                    tagText.setText(item.extInfo.getBtnTitle());
                }
            }else{
                BTViewUtils.setViewGone(tagText);
            }

            // There is no isFirst check here, so the divider depends only on showTopDivider.
            if(showTopDivider) {
                BTViewUtils.setViewVisible(topDivider);
            }else{
                BTViewUtils.setViewGone(topDivider);
            }
        }
    }

    /**
     * Sets all four paddings and records left and right for the picture-width calculation. Call it
     * before setInfo for the new values to count.
     */
    public void setPaddingTopAndBottom(int left, int top, int right, int bottom){
        leftPadding = left;
        rightPadding = right;
        setPadding(left, top, right, bottom);
    }

    public void setNeedTopDivider(boolean needTopDivider){
        showTopDivider = needTopDivider;
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if(closeBtn != null) {
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setCloseable(boolean closeable) {
        if(closeable) {
            BTViewUtils.setViewVisible(closeBtn);
        }else{
            BTViewUtils.setViewInVisible(closeBtn);
        }
    }

    /**
     * A null bitmap shows an opaque light-grey color drawable instead of leaving the previous
     * image.
     */
    public void setThumb(Bitmap bitmap){
        if(bitmap != null) {
            picImg.setImageBitmap(bitmap);
        }else{
            picImg.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    /**
     * Exposes the picture view so callers can load an image into it directly.
     */
    public ImageView getPicImg(){
        return picImg;
    }

    /**
     * An empty or null text hides the tag view; otherwise it is shown with that text.
     */
    public void setTagText(String text) {
        if (TextUtils.isEmpty(text)) {
            BTViewUtils.setViewGone(tagText);
        } else {
            BTViewUtils.setViewVisible(tagText);
            tagText.setText(text);
        }
    }
}
