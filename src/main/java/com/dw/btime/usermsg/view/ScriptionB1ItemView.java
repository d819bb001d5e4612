/*
 * Shows an article-style item with a title, an optional date, a description, an optional thumbnail
 * and an optional detail row with a divider. setInfo fills each field from a ScriptionItem and
 * hides the date, thumbnail and detail row when their data is missing. It limits the description
 * to four lines only when a thumbnail is shown. The date formatter is built from a string-resource
 * pattern after inflation, together with the view lookups, so setInfo must not run before
 * onFinishInflate. The thumbnail bitmap is delivered later through the target from getThumb.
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

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

import java.text.SimpleDateFormat;

public class ScriptionB1ItemView extends FrameLayout {
    private MonitorTextView titleView;
    private MonitorTextView dateView;
    private ImageView thumbView;
    private MonitorTextView contentView;
    private MonitorTextView tagView;
    private ImageView lineView;
    private View detailLayout;

    private SimpleDateFormat dateFormat;

    /**
     * Forwards each loaded bitmap to setThumb and ignores the position argument.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int position) {
            setThumb(bitmap);
        }
    };

    public ScriptionB1ItemView(Context context) {
        super(context);
    }

    public ScriptionB1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB1ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        dateView = (MonitorTextView) findViewById(R.id.date_tv);
        thumbView = (ImageView) findViewById(R.id.thumb);
        contentView = (MonitorTextView) findViewById(R.id.des_tv);
        tagView = (MonitorTextView) findViewById(R.id.tag_tv);
        detailLayout = findViewById(R.id.detail_ll);
        lineView = (ImageView) findViewById(R.id.line);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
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

    /**
     * Title and content are always set, to an empty string when missing, so a reused view never
     * keeps text from an earlier item.
     */
    public void setInfo(ScriptionItem scription) {
        if (scription == null) {
            return;
        }
        if (!TextUtils.isEmpty(scription.title)) {
            titleView.setBTText(scription.title);
        } else {
            titleView.setBTText("");
        }

        if (scription.displayDate != null) {
            dateView.setBTText(dateFormat.format(scription.displayDate));
            setViewVisible(dateView, true);
        } else {
            setViewVisible(dateView, false);
        }

        if (!TextUtils.isEmpty(scription.content)) {
            contentView.setBTText(scription.content);
        } else {
            contentView.setBTText("");
        }

        if (scription.fileItemList == null || scription.fileItemList.isEmpty()) {
            setViewVisible(thumbView, false);
            contentView.setMaxLines(Integer.MAX_VALUE);
        } else {
            // Only the first file counts. Its display size is fixed from dimension resources
            // rather than taken from the file, and is stored on the FileItem. A null first entry
            // is treated like an empty list.
            FileItem fileItem = scription.fileItemList.get(0);
            if (fileItem != null) {
                setViewVisible(thumbView, true);
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.scription_b2_thumb_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.scription_b2_thumb_height);
                contentView.setMaxLines(4);
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
                setViewVisible(thumbView, false);
            }
        }

        // The detail row needs both detail text and a url. If either is empty, the row and its
        // divider are hidden and the tag text is cleared together.
        if (TextUtils.isEmpty(scription.detail) || TextUtils.isEmpty(scription.url)) {
            setViewVisible(detailLayout, false);
            setViewVisible(lineView, false);
            tagView.setBTText("");
        } else {
            setViewVisible(detailLayout, true);
            setViewVisible(lineView, true);
            tagView.setBTText(scription.detail);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    /**
     * A null bitmap shows a solid placeholder color.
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
}
