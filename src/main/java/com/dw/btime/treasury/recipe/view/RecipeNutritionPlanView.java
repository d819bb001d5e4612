/*
 * Shows a nutrition plan row: a picture sized from the item's first FileItem, the plan title, and
 * the recommended recipe count. Top and bottom padding depend on isFirst and isLast, so the first
 * and last rows of a run get extra space. The bitmap comes in separately through setPicture, and
 * getPicImg exposes the image view for loading.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class RecipeNutritionPlanView extends RelativeLayout {
    private ImageView picImage;
    private TextView descText;
    private TextView numText;

    private int horizontalPadding;

    public RecipeNutritionPlanView(Context context) {
        this(context, null);
    }

    public RecipeNutritionPlanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeNutritionPlanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        // 2.5dp top and bottom is the base padding. setInfo sets both again on every bind.
        setPadding(horizontalPadding, ScreenUtils.dp2px(context, 2.5f), horizontalPadding, ScreenUtils.dp2px(context, 2.5f));
        LayoutInflater.from(context).inflate(R.layout.view_recipe_nutrition_plan, this, true);
        picImage = (ImageView) findViewById(R.id.img_recipe_nutrition_plan_pic);
        descText = (TextView) findViewById(R.id.tv_recipe_nutrition_plan_des);
        numText = (TextView) findViewById(R.id.tv_recipe_nutrition_plan_num);
    }

    public void setInfo(RecipeNutritionPlanItem item) {
        if (item != null) {
            List<FileItem> fileItemList = item.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                // Slot 0 holds the picture when the plan had one, and otherwise the icon.
                FileItem picFileItem = fileItemList.get(0);
                // An unsized picture gets a width of the screen width minus both side paddings,
                // and a height from the factor 0.56083083. The values are stored in the FileItem,
                // so later binds reuse them.
                if (picFileItem.displayHeight == 0 || picFileItem.displayWidth == 0) {
                    picFileItem.displayWidth = ScreenUtils.getScreenWidth(getContext()) - horizontalPadding * 2;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(picFileItem, picFileItem.displayWidth, 0.56083083F);
                }
                FileDataUtils.adjustViewSizeWithFileItem(picImage, picFileItem);
            }
            // A count of 0 hides the text, but it is still set below.
            if (item.recoRecipeCount == 0) {
                BTViewUtils.setViewGone(numText);
            } else {
                BTViewUtils.setViewVisible(numText);
            }
            // The count picks the plural form and also fills the placeholder.
            numText.setText(getContext().getResources().getQuantityString(R.plurals.has_x_recipes, item.recoRecipeCount, item.recoRecipeCount));
            descText.setText(item.title);
            // Both branches always set top and bottom, so a reused view drops old padding. A row
            // that is both first and last gets 10dp on top and 23.5dp below.
            if (item.isFirst) {
                setPadding(getPaddingLeft(), ScreenUtils.dp2px(getContext(), 10), getPaddingRight(), getPaddingBottom());
            } else {
                setPadding(getPaddingLeft(), ScreenUtils.dp2px(getContext(), 2.5f), getPaddingRight(), getPaddingBottom());
            }
            if (item.isLast) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.dp2px(getContext(), 23.5f));
            } else {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.dp2px(getContext(), 2.5f));
            }
        }
    }

    public void setPicture(Bitmap pic) {
        if (pic != null) {
            picImage.setImageBitmap(pic);
        } else {
            // A null bitmap shows a solid light grey placeholder.
            picImage.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public ImageView getPicImg() {
        return picImage;
    }
}
