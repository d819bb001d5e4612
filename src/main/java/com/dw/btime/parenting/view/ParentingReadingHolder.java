/*
 * Binds one row of a parenting reading list: title, description and age range, plus a head image
 * loaded through the ITarget callbacks. The row's bottom decoration depends on whether it is the
 * last item. Font changes resize the three texts.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingReadingHolder extends BaseRecyclerImgHolder
        implements ITarget<Bitmap> {
    public ImageView ivHead;
    public TextView tvTitle;
    public TextView tvDes;
    public TextView tvAge;
    public ImageView ivBottomLine;
    public View bottomView;

    /**
     * Looks up every child view once; setInfo and setAvatar use these references on each bind.
     */
    public ParentingReadingHolder(View itemView) {
        super(itemView);
        ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDes = (TextView) itemView.findViewById(R.id.tv_des);
        tvAge = (TextView) itemView.findViewById(R.id.tv_age);
        ivBottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        bottomView = itemView.findViewById(R.id.bottom_view);
    }

    /**
     * A null item is ignored and leaves the previous content in place.
     */
    public void setInfo(ParentingReadingItem item) {
        if (item == null) {
            return;
        }
        logTrackInfo = item.logTrackInfo;

        // Empty or null values are written as "" so a recycled row never keeps the text of an
        // earlier item.
        if (!TextUtils.isEmpty(item.title)) {
            tvTitle.setText(item.title);
        } else {
            tvTitle.setText("");
        }

        if (!TextUtils.isEmpty(item.des)) {
            tvDes.setText(item.des);
        } else {
            tvDes.setText("");
        }

        if (!TextUtils.isEmpty(item.ageTarget)) {
            tvAge.setText(item.ageTarget);
        } else {
            tvAge.setText("");
        }

        // The last row shows bottomView instead of the divider line; the two are always set
        // together, so exactly one of them is visible.
        if (item.isLast) {
            ivBottomLine.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            ivBottomLine.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Resizes the three texts only when the large-font setting differs from the cached largeFont,
     * then caches it so repeated calls do nothing.
     */
    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFont && !this.largeFont)
                || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(tvTitle);
            BTViewUtils.updateTextSizeAfterFontChange(tvDes);
            BTViewUtils.updateTextSizeAfterFontChange(tvAge);
        }
        this.largeFont = largeFont;
    }

    /**
     * Shows the bitmap, or a flat light-grey fill when it is null.
     */
    @Override
    public void setAvatar(Bitmap bitmap) {
        if (ivHead != null) {
            if (bitmap != null) {
                ivHead.setImageBitmap(bitmap);
            } else {
                ivHead.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    /**
     * Placeholder and error both route through loadResult with null, so either case ends in the
     * grey fill.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int id) {
        loadResult(null, id);
    }

    @Override
    public void loadError(Drawable drawable, int id) {
        loadResult(null, id);
    }

    @Override
    public void loadResult(Bitmap bitmap, int id) {
        setAvatar(bitmap);
    }
}
