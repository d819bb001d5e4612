/*
 * Shows one white list row, with a picture, name, description and tag, for a recipe, a nutrition
 * plan or an ad banner. Each setInfo overload fills the texts, chooses which of the description,
 * tag and ad views show, and gives the picture's FileItem a default display size when it has none;
 * none of them loads the picture. As an ITarget<Bitmap>, the view gets the image from whichever
 * loader targets it through loadResult, and both placeholder and error clear it to a flat colour.
 * Only ad rows show the close icon, whose click handler comes from setOnCloseBtnClick.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.AllowBannerClose;

import java.util.List;

public class RecipeItemView extends RelativeLayout implements ITarget<Bitmap>,AllowBannerClose {
    private ImageView picView;
    private TextView nameView;
    private TextView desView;
    private TextView tagView;
    private TextView adTagView;
    private LinearLayout adTagContainer;
    private ImageView closeView;

    public RecipeItemView(Context context) {
        this(context,null);
    }

    public RecipeItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecipeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        int paddingTopBottom = ScreenUtils.dp2px(context,8);
        // Default padding, which the adjustPadding overload replaces.
        setPadding(padding,paddingTopBottom,padding,paddingTopBottom);
        LayoutInflater.from(context).inflate(R.layout.view_recipe_item,this,true);
        picView = (ImageView)findViewById(R.id.img_recipe_item_pic);
        nameView = (TextView) findViewById(R.id.tv_recipe_item_name);
        desView = (TextView) findViewById(R.id.tv_recipe_item_des);
        tagView = (TextView)findViewById(R.id.tv_recipe_item_tag);
        adTagView = (TextView)findViewById(R.id.tv_recipe_item_ad_tag);
        adTagContainer = (LinearLayout) findViewById(R.id.ll_recipe_item_ad_tag_container);
        closeView = (ImageView)findViewById(R.id.img_recipe_item_ad_close);
    }

    /**
     * Only the first file is sized, and if either its width or height is 0, both are set from the
     * recipe picture dimensions.
     */
    public void setInfo(TreasuryRecipeItem item){
        hideAdViews();
        if (item != null){
            nameView.setText(item.title);
            desView.setText(item.des);
            BTViewUtils.setViewVisible(desView);
            tagView.setText(item.subDes);
            BTViewUtils.setViewVisible(tagView);
            List<FileItem> fileItemList = item.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()){
                FileItem fileItem = fileItemList.get(0);
                if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
                    fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    /**
     * Hides the ad views, then fills the row through setInfo, which hides them again.
     * First-and-last rows get 12dp on the sides and 14dp above and below; an inner edge gets half
     * of 17dp in pixels, truncated, so 51px becomes 25.
     */
    public void setInfo(TreasuryRecipeItem item,boolean adjustPadding){
        hideAdViews();
        setInfo(item);
        //按在列表中的首尾位置调整padding
        if (adjustPadding){
            int lrPadding = ScreenUtils.dp2px(getContext(),17);
            int udPadding = ScreenUtils.dp2px(getContext(),12);
            int upDownPadding = ScreenUtils.dp2px(getContext(),14);
            if (item.first && item.last){
                setPadding(udPadding,upDownPadding,udPadding,upDownPadding);
            }else if (item.first){
                setPadding(udPadding,upDownPadding,udPadding,(int)(lrPadding/2.0));
            }else if (item.last){
                setPadding(udPadding,(int)(lrPadding/2.0),udPadding,upDownPadding);
            }else{
                setPadding(udPadding,(int)(lrPadding/2.0),udPadding,(int)(lrPadding/2.0));
            }
        }
    }

    public void setInfo(RecipeNutritionPlanItem item){
        hideAdViews();
        if (item != null){
            nameView.setText(item.title);
            // Plan rows have no description; the tag uses the plural form that fits
            // recoRecipeCount and inserts that count.
            BTViewUtils.setViewGone(desView);
            String tagText = getContext().getResources().getQuantityString(R.plurals.has_x_recipes,item.recoRecipeCount
                ,item.recoRecipeCount);
            tagView.setText(tagText);
            BTViewUtils.setViewVisible(tagView);
            List<FileItem> fileItemList = item.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()){
                FileItem fileItem;
                // A plan with more than one file uses the second; otherwise it uses the only one.
                if (fileItemList.size() > 1){
                    fileItem = fileItemList.get(1);
                }else{
                    fileItem = fileItemList.get(0);
                }
                if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
                    fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    public void setInfo(AdBannerItem item){
        // Shows both ad views first; the button container is then hidden again when there is no
        // button title, and the tag is always gone.
        showAdViews();
        if (item != null){
            nameView.setText(item.displayTitle);
            desView.setText(item.description);
            BTViewUtils.setViewVisible(desView);
            BTViewUtils.setViewGone(tagView);
            if (item.extInfo != null && !TextUtils.isEmpty(item.extInfo.getBtnTitle())){
                BTViewUtils.setViewVisible(adTagContainer);
                adTagView.setText(item.extInfo.getBtnTitle());
            }else{
                BTViewUtils.setViewGone(adTagContainer);
            }
            List<FileItem> fileItemList = item.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()){
                FileItem fileItem = fileItemList.get(0);
                if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
                    fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int index) {
        loadResult(null, index);
    }

    @Override
    public void loadError(Drawable errorDrawable, int index) {
        loadResult(null, index);
    }

    @Override
    public void loadResult(Bitmap result, int index) {
        setPicture(result);
    }

    @Override
    public void setCloseable(boolean closeable) {
    }

    @Override
    public void setOnCloseBtnClick(View.OnClickListener listener) {
        if (closeView != null){
            closeView.setOnClickListener(listener);
        }
    }

    /**
     * A null bitmap replaces any earlier image with a solid colour drawable, so a reused row never
     * keeps the old picture.
     */
    public void setPicture(Bitmap bitmap){
        if (bitmap != null)
            picView.setImageBitmap(bitmap);
        else
            picView.setImageDrawable(new ColorDrawable(0xffeeeeee));
    }

    public ImageView getPicImg(){
        return picView;
    }

    /**
     * Every non-ad setInfo calls this, so a row reused after an ad loses its button and close
     * icon.
     */
    private void hideAdViews(){
        BTViewUtils.setViewGone(adTagContainer);
        BTViewUtils.setViewGone(closeView);
    }

    private void showAdViews(){
        BTViewUtils.setViewVisible(adTagContainer);
        BTViewUtils.setViewVisible(closeView);
    }
}
