/*
 * Shows a banner-style item: an optional title with a date, an optional description, a tag line
 * and a wide thumbnail whose size is fixed for the screen. After inflation it binds the child
 * views, computes the thumbnail size from the screen width minus the side padding, and builds the
 * date formatter. setInfo fills the texts, writes the thumbnail size onto the first file item and
 * resizes the thumbnail view. The bitmap arrives later through the target from getThumb.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

import java.text.SimpleDateFormat;

public class ScriptionB2ItemView extends FrameLayout {
    private MonitorTextView titleView;
    private MonitorTextView dateView;
    private ImageView thumbView;
    private MonitorTextView contentView;
    private MonitorTextView tagView;

    private SimpleDateFormat dateFormat;
    private int thumbWidth;
    private int thumbHeight;

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int position) {
            setThumb(bitmap);
        }
    };

    public ScriptionB2ItemView(Context context) {
        super(context);
    }

    public ScriptionB2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB2ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        dateView = (MonitorTextView) findViewById(R.id.date_tv);
        thumbView = (ImageView) findViewById(R.id.thumb);
        contentView = (MonitorTextView) findViewById(R.id.des_tv);
        tagView = (MonitorTextView) findViewById(R.id.tag_tv);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        // The thumbnail spans the screen minus padding on both sides, with a 650:360 shape. For a
        // 1080 px screen and 30 px padding, width is 1020 and height is 1020 * 360 / 650 = 564
        // after integer division.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        thumbWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.scription_ll_padding) * 2;
        thumbHeight = thumbWidth * 360 / 650;
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_17));
    }

    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setInfo(ScriptionItem scription) {
        if (scription == null) {
            return;
        }
        if (!TextUtils.isEmpty(scription.title)) {
            setViewVisible(titleView, true);
            titleView.setBTText(scription.title);
            // The date is shown only alongside a title; without a title, both are hidden.
            if (scription.displayDate != null) {
                dateView.setBTText(dateFormat.format(scription.displayDate));
                setViewVisible(dateView, true);
            } else {
                setViewVisible(dateView, false);
            }
        } else {
            titleView.setBTText("");
            setViewVisible(titleView, false);
            setViewVisible(dateView, false);
        }

        // The description is hidden entirely when empty, independently of the title and date.
        if (!TextUtils.isEmpty(scription.content)) {
            contentView.setBTText(scription.content);
            setViewVisible(contentView, true);
        } else {
            contentView.setBTText("");
            setViewVisible(contentView, false);
        }

        // The tag line is never hidden here, only emptied.
        if (!TextUtils.isEmpty(scription.detail)){
            tagView.setText(scription.detail);
        } else {
            tagView.setText("");
        }

        // Records the fixed thumbnail size on the first file, so it matches the view size applied
        // below.
        if (scription.fileItemList != null && !scription.fileItemList.isEmpty()) {
            FileItem fileItem = scription.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = thumbWidth;
                fileItem.displayHeight = thumbHeight;
            }
        }
        // Applied even when there are no files, so the thumbnail view has the same size for every
        // item.
        applyThumbSize();
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the thumbnail must be a direct child of a
     * LinearLayout; the other params are kept.
     */
    private void applyThumbSize() {
        if (thumbView == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
        } else {
            params.width = thumbWidth;
            params.height = thumbHeight;
        }
        thumbView.setLayoutParams(params);
    }

    /**
     * A null bitmap shows a solid placeholder color instead of an empty view.
     */
    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            return;
        }
        if (bitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffdedede));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}
