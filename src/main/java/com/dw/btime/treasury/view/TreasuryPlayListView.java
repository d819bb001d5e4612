/*
 * A white playlist row inflated from a layout with a thumbnail, title, description and divider.
 * setInfo fills the text, hides the divider on the first row and gives the first FileItem a
 * display size if it has none. The thumbnail arrives separately through the ITarget returned by
 * getPicImg, and each of its callbacks goes to setThumb. A loaded bitmap is cropped to fill, while
 * a placeholder or error shows the default album drawable.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class TreasuryPlayListView extends RelativeLayout {

    /**
     * requestTag is ignored, so any result delivered to this target replaces the row's single
     * thumbnail.
     */
    ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap o, int requestTag) {
            setBitmapThumb(o, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestTag) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable drawable, int requestTag) {
            setThumb(null);
        }

        public void setBitmapThumb(Bitmap bmp, int requestTag) {
            setThumb(bmp);
        }
    };
    private ImageView thumbView;
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private ImageView dividerView;

    public TreasuryPlayListView(Context context) {
        this(context, null);
    }

    public TreasuryPlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_playlist_item, this, true);
        // The 14dp bottom padding spaces rows apart without extra views in the layout.
        setPadding(0, 0, 0, ScreenUtils.dp2px(context, 14));
        setBackgroundColor(Color.WHITE);

        thumbView = (ImageView) findViewById(R.id.img_treasury_playlist_pic);
        titleView = (MonitorTextView) findViewById(R.id.tv_treasury_playlist_name);
        desView = (MonitorTextView) findViewById(R.id.tv_treasury_playlist_des);
        dividerView = (ImageView) findViewById(R.id.img_treasury_playlist_divider);

    }

    public void setInfo(TreasuryPlayListItem item) {
        if (item == null) {
            return;
        }
        titleView.setBTText(item.title);
        // suitableAge takes priority; des is shown only when suitableAge is null or empty.
        if (!TextUtils.isEmpty(item.suitableAge)) {
            desView.setBTText(item.suitableAge);
        } else {
            desView.setBTText(item.des);
        }

        // Only the first FileItem is sized, and only when a dimension is zero. The size comes from
        // the thumbnail dimens, so values set elsewhere are kept.
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_img_width);
                fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_img_height);
            }
        }

        // The first row has no divider above it; every other row shows one.
        if (item.isFirst) {
            BTViewUtils.setViewInVisible(dividerView);
        } else {
            BTViewUtils.setViewVisible(dividerView);
        }
    }

    public void setDividerMatchParent() {
        RelativeLayout.LayoutParams marginLayoutParams = (LayoutParams) dividerView.getLayoutParams();
        marginLayoutParams.addRule(RelativeLayout.RIGHT_OF);

        dividerView.setLayoutParams(marginLayoutParams);
    }

    /**
     * A null bitmap shows the default drawable with CENTER_INSIDE, which does not enlarge it. A
     * real bitmap uses CENTER_CROP to fill the frame.
     */
    public void setThumb(Bitmap thumb) {
        if (thumb != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageBitmap(thumb);
        } else {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setImageResource(R.drawable.drawable_default_album_view_thumb);
        }
    }

    /**
     * The same target instance is returned on every call, so all loads requested through it update
     * this row's thumbnail.
     */
    public ITarget<Bitmap> getPicImg() {
        return thumbTarget;
    }

}
