/*
 * Shows a recipe as a full-width banner image with its title below, and serves as an image-loading
 * target for that banner. The constructor inflates the row and sizes the image to the screen width
 * minus a margin on each side, at half that width in height. Placeholder, error and success
 * callbacks all funnel into setThumb, so a missing bitmap becomes a light grey fill.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class TreasuryRecipeItemView extends RelativeLayout implements ITarget<Bitmap> {
    public static final float SCALE_RECIPE_WIDTH = 2.0f;
    private ImageView thumbView;
    private TextView desView;

    public TreasuryRecipeItemView(Context context) {
        super(context);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int marginWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_recipe_item_margin);
        View root = LayoutInflater.from(context).inflate(R.layout.pgnt_recipe_item, this, true);
        thumbView = root.findViewById(R.id.thumb);
        int width = screenWidth - marginWidth*2;
        // The height is width / SCALE_RECIPE_WIDTH, giving a 2:1 box. Example: a 1080 px screen
        // with a 30 px margin gives 1020 x 510.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width/SCALE_RECIPE_WIDTH));
        layoutParams.bottomMargin = marginWidth;
        layoutParams.topMargin = marginWidth;
        layoutParams.leftMargin = marginWidth;
        layoutParams.rightMargin = marginWidth;
        thumbView.setLayoutParams(layoutParams);
        desView = root.findViewById(R.id.des);
    }

    /**
     * A null item leaves the previous text in place; an empty title shows the generic recipe
     * string instead.
     */
    public void setInfo(TreasuryRecipeItem item){
        if(item != null){
            if(!TextUtils.isEmpty(item.title)){
                desView.setText(item.title);
            }else{
                desView.setText(R.string.str_pgnt_recipe);
            }
        }
    }

    public void setThumb(Bitmap bitmap){
        if(thumbView != null){
            if(bitmap != null){
                thumbView.setImageBitmap(bitmap);
            }else{
                // A null bitmap clears the old image to a light grey block, so a recycled row does
                // not keep showing another recipe's picture.
                ColorDrawable drawable = new ColorDrawable(0xffeeeeee);
                thumbView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * The requestId is ignored; a placeholder request just resets the banner to grey through
     * loadResult.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Bitmap loadedImage, int requestId) {
        setThumb(loadedImage);
    }
}
