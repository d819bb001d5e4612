/*
 * Shows a left-right promotion card: picture, title, description, tag, close button and top
 * divider. setInfo binds the title and description from a CommunityPromItem. If the first file
 * item has a zero display width or height, it gets the square ad size and index 0. setInfo also
 * shows the first tag and shows the top divider unless the item is first or
 * setNeedTopDivider(false) was called earlier. The bitmap arrives separately through setThumb, and
 * closing is handled through the AllowBannerClose methods.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.AllowBannerClose;
import com.dw.btime.view.MonitorTextView;

public class PgntTopicAdLRView extends RelativeLayout implements AllowBannerClose {
    private ImageView picImg;
    private MonitorTextView titleTv;
    private MonitorTextView desTv;
    private TextView tagTv;
    private ImageView closeBtn;
    private View topDivider;
    /**
     * Read inside setInfo, so it must be set before binding to take effect; true by default.
     */
    private boolean needTopDivider = true;

    /**
     * Both start from the same left-right dimension and are overwritten by setPaddingTopAndBottom.
     */
    private int paddingStart, paddingEnd;

    public PgntTopicAdLRView(Context context) {
        this(context, null);
    }

    public PgntTopicAdLRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here. It inflates the layout into this view, applies
     * horizontal padding with no vertical padding and a white background, then caches the child
     * views.
     */
    public PgntTopicAdLRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_pgnt_topic_ad_left_right, this, true);

        paddingStart = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        paddingEnd = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        setPadding(paddingStart, 0, paddingEnd, 0);
        setBackgroundColor(Color.WHITE);

        picImg = (ImageView) findViewById(R.id.img_pgnt_topic_ad_pic);
        titleTv = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_title);
        desTv = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_des);
        tagTv = (TextView) findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) findViewById(R.id.img_pgnt_topic_ad_close);
        topDivider = findViewById(R.id.img_pgnt_topic_ad_top_divider);
    }

    public void setInfo(CommunityPromItem info) {
        if (info != null) {
            titleTv.setBTText(info.title);
            desTv.setBTText(info.description);
            FileItem picPath = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                picPath = info.fileItemList.get(0);
            }
            if (picPath != null) {
                // Only fills sizes when either is zero. A 0 by 300 item gets the square
                // pgnt_topic_ad_lr_pic_width_height dimension for both sizes and index 0, while
                // items already sized are left untouched.
                if (picPath.displayWidth == 0 || picPath.displayHeight == 0) {
                    picPath.index = 0;
                    picPath.displayWidth = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_pic_width_height);
                    picPath.displayHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_pic_width_height);
                }
            }

            // Only the first tag is used; an empty first tag or no tags hides the tag view.
            if (info.tagList != null && info.tagList.size() > 0) {
                if (TextUtils.isEmpty(info.tagList.get(0))) {
                    BTViewUtils.setViewGone(tagTv);
                } else {
                    BTViewUtils.setViewVisible(tagTv);
                    tagTv.setText(info.tagList.get(0));
                }
            } else {
                BTViewUtils.setViewGone(tagTv);
            }

            // The first item in a list never shows the divider above it, and needTopDivider set to
            // false hides the divider for every item.
            if (needTopDivider) {
                if (info.isFirst) {
                    BTViewUtils.setViewGone(topDivider);
                } else {
                    BTViewUtils.setViewVisible(topDivider);
                }
            } else {
                BTViewUtils.setViewGone(topDivider);
            }
        }
    }

    public void setDesVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(desTv);
        } else {
            BTViewUtils.setViewGone(desTv);
        }
    }

    /**
     * Despite the name, sets all four paddings and records the new start and end values.
     */
    public void setPaddingTopAndBottom(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener clickListener) {
        if (closeBtn != null) {
            closeBtn.setOnClickListener(clickListener);
        }
    }

    @Override
    public void setCloseable(boolean canClose) {
        if (canClose) {
            BTViewUtils.setViewVisible(closeBtn);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the text does not shift when
            // closing is disabled.
            BTViewUtils.setViewInVisible(closeBtn);
        }
    }

    public void setNeedTopDivider(boolean needTopDivider) {
        this.needTopDivider = needTopDivider;
    }

    /**
     * A null bitmap shows a solid light-gray fill instead of keeping the previous picture.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            picImg.setImageBitmap(bitmap);
        } else {
            picImg.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public ImageView getPicImg() {
        return picImg;
    }

    /**
     * Overrides the tag shown by setInfo; empty text hides it.
     */
    public void setTagText(String text) {
        if (TextUtils.isEmpty(text)) {
            BTViewUtils.setViewGone(tagTv);
        } else {
            BTViewUtils.setViewVisible(tagTv);
            tagTv.setText(text);
        }
    }
}
