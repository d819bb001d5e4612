/*
 * Shows one article or recipe row in a list. setInfo fills the title, description and an optional
 * tag icon from whichever model is given, then updateDividers and setBottomDividerVisible lay out
 * the top and bottom dividers. As an ITarget<Bitmap>, the row receives the image loader's
 * callbacks. Placeholder, error and result all end in setPicture, which shows the bitmap or a flat
 * color when no bitmap arrives.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class TreasuryArticleItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView picView;
    private ImageView tagView;
    private TextView titleView;
    private TextView  descView;
    private TextView topDividerView;
    private TextView bottomDividerView;

    public TreasuryArticleItemView(Context context) {
        super(context);
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.treasury_article_item, this, true);

        picView = view.findViewById(R.id.iv_article_pic);
        tagView = view.findViewById(R.id.iv_tag);
        descView = view.findViewById(R.id.tv_des);
        titleView = view.findViewById(R.id.tv_title);
        topDividerView = view.findViewById(R.id.tv_divider_top);
        bottomDividerView= view.findViewById(R.id.tv_divider_bottom);
    }

    /**
     * Either model may be null. When both are given, the recipe block runs second, so its title,
     * description, tag and divider positions win. The bottom divider's visibility comes only from
     * the article.
     */
    public void setInfo(TreasuryArticleItem articleItem, TreasuryRecipeItem recipeItem) {
        if (null != articleItem) {
            if (!TextUtils.isEmpty(articleItem.title)) {
                titleView.setText(articleItem.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(articleItem.des)) {
                descView.setText(articleItem.des);
            } else {
                descView.setText("");
            }
            // Only a showTag of exactly 1 shows the tag. Any other value clears the image and uses
            // GONE, so the tag takes no space in the row.
            if (articleItem.showTag == 1) {
                tagView.setImageResource(R.drawable.ic_treasury_new_tag);
                tagView.setVisibility(VISIBLE);
            } else {
                tagView.setImageResource(0);
                tagView.setVisibility(GONE);
            }

            updateDividers(articleItem.first, articleItem.last);
            setBottomDividerVisible(!articleItem.isBottomDividerHidden);
        }

        if (null != recipeItem) {
            if (!TextUtils.isEmpty(recipeItem.title)) {
                titleView.setText(recipeItem.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(recipeItem.des)) {
                descView.setText(recipeItem.des);
            } else {
                descView.setText("");
            }
            if (recipeItem.showTag == 1) {
                tagView.setImageResource(R.drawable.ic_treasury_new_tag);
                tagView.setVisibility(VISIBLE);
            } else {
                tagView.setImageResource(0);
                tagView.setVisibility(GONE);
            }
            updateDividers(recipeItem.first, recipeItem.last);
        }

    }

    /**
     * When first is set, the top divider is shown. For the bottom divider, last gives a full-width
     * line with left margin 0. Any other row indents the line by the item's left margin plus the
     * picture width plus the side padding, so it starts past the picture. The cast expects the
     * divider's parent to be a RelativeLayout.
     */
    private void updateDividers(boolean first, boolean last) {
        int padding = getResources().getDimensionPixelSize(R.dimen.parent_assist_task_content_padding_l_and_r);
        if (first) {
            topDividerView.setVisibility(VISIBLE);
        } else {
            topDividerView.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomDividerView.getLayoutParams();
        if (last) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.treasury_article_item_margin_left) +
                            getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width)
                            + padding;
        }
        bottomDividerView.setLayoutParams(layoutParams);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's height, so the row does not change size when
     * the divider is hidden.
     */
    private void setBottomDividerVisible(boolean visible) {
        if (visible) {
            bottomDividerView.setVisibility(VISIBLE);
        } else {
            bottomDividerView.setVisibility(INVISIBLE);
        }
    }

    public void setPicture(Bitmap bitmap) {
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        } else {
            // With no bitmap, a solid color drawable replaces whatever image the picture view held
            // before.
            ColorDrawable img = new ColorDrawable(0xffeeeeee);
            picView.setImageDrawable(img);
        }
    }

    public ImageView getPicIv() {
        return picView;
    }

    /**
     * Placeholder and error both ignore the given drawable and rotation and fall through to the
     * color fill in setPicture.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int rotate) {
        loadResult(null, rotate);
    }

    @Override
    public void loadError(Drawable drawable, int rotate) {
        loadResult(null, rotate);
    }

    @Override
    public void loadResult(Bitmap bitmap, int rotate) {
        setPicture(bitmap);
    }
}
