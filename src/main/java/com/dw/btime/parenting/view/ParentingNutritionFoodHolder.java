/*
 * Binds one food cell in the nutrition card's horizontal strip. setInfo fills the title and keeps
 * the item's URL and log info. The image-load callbacks show the thumbnail or, when there is none,
 * a flat light-grey fill.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingNutritionFoodHolder extends BaseRecyclerImgHolder
        implements ITarget<Bitmap> {
    private ImageView iconView;
    private TextView titleView;
    private String url;

    public ParentingNutritionFoodHolder(View itemView) {
        super(itemView);
        // With a null view the fields stay null; setInfo then does nothing because it checks
        // titleView.
        if (itemView == null) {
            return;
        }
        iconView = (ImageView) itemView.findViewById(R.id.food_icon_iv);
        titleView = (TextView) itemView.findViewById(R.id.food_title_tv);
        // Image loads that target the inherited img field land on the icon view.
        img = iconView;
    }

    /**
     * Ignores a null item. The URL is kept so getUrl can return it later.
     */
    public void setInfo(ParentingNutritionFoodItem item) {
        if (item == null || titleView == null) {
            return;
        }
        logTrackInfo = item.logTrackInfo;
        url = item.url;
        titleView.setText(item.title);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Resizes the title only when the large-font setting differs from the cached largeFont, then
     * caches it so repeated calls do nothing.
     */
    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFont && !this.largeFont)
                || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleView);
        }
        this.largeFont = largeFont;
    }

    /**
     * Placeholder and error both go through loadResult with null, which paints the grey fill.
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
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else {
            iconView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }
}
