/*
 * A horizontally scrolling strip of recommendation entries, each a vertical column with a 36dp
 * icon above a 12sp single-line title. setRecommendItems rebuilds the columns and picks a width
 * scheme: four or fewer entries share the screen width by weight, while more entries all get one
 * common width so the strip scrolls. The view is also the image-load target for the icons.
 * loadResult and loadError find the FileItem whose requestTag matches and pass the bitmap, or null
 * for the default icon, to setIcon at that FileItem's index, so FileItem indices must match child
 * positions. A click reports the LibRecommendItem stored in the child's tag to the registered
 * listener.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.library.LibRecommendItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class TreasuryNavView extends HorizontalScrollView implements View.OnClickListener, ITarget<Bitmap> {

    /**
     * Holds one column per recommendation entry, in list order; child position is the index that
     * setIcon and findFileItem use.
     */
    private LinearLayout itemContainer;

    /**
     * Shared with setRecommendItems, which switches its width between WRAP_CONTENT and the screen
     * width on each call.
     */
    private FrameLayout.LayoutParams containerParams;

    /**
     * Replaced on every non-empty setRecommendItems call and read later by image callbacks to map
     * a requestTag to a child index.
     */
    private List<FileItem> fileItemList;

    private OnRecommendItemClick recommendClickListener;

    public TreasuryNavView(Context context) {
        this(context, null);
    }

    public TreasuryNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = new LinearLayout(context);
        itemContainer.setBackgroundColor(Color.WHITE);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.BOTTOM);
        containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int topBottom = context.getResources().getDimensionPixelOffset(
                R.dimen.treasury_album_recommend_padding_top_bottom);
        itemContainer.setPadding(0, topBottom, 0,
                topBottom);
        itemContainer.setLayoutParams(containerParams);
        addView(itemContainer);
        // Lets the container stretch to the viewport width when the columns are narrower than the
        // screen.
        setFillViewport(true);
    }

    public void setRecommendItems(TreasuryNavItem recommendItem) {
        // Null or empty input returns early and leaves the previous columns and fileItemList
        // untouched.
        if (recommendItem == null) {
            return;
        }
        List<LibRecommendItem> items = recommendItem.items;
        if (items == null || items.isEmpty()) {
            return;
        }
        int avgWidth;
        boolean fixMin = false;
        // With four or fewer entries the columns are weighted to split the screen, so titles are
        // not measured.
        if (items.size() <= 4) {
            fixMin = true;
        }
        double screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Start from the width that fits 4.5 columns on screen; for a 1080px screen that is 240px,
        // which shows a partial fifth column as a scroll hint.
        avgWidth = (int) (screenWidth / 4.5);

        // Clears old columns so a repeated call replaces the strip instead of appending to it.
        itemContainer.removeAllViews();
        fileItemList = recommendItem.getFileItemList();
        for (int i = 0; i < items.size(); i++) {
            LibRecommendItem item = items.get(i);
            View view = createItemView(item, fixMin);

            if (!fixMin) {
                // Text is measured at size 12 to match the 12sp title in createItemView. avgWidth
                // becomes the largest of 240 and every title width, e.g. a 260px title raises it
                // to 260 for all columns.
                int itemWidth = BTViewUtils.measureTextViewWidth(getContext(),
                        item.getTitle(), 12);
                if (itemWidth > avgWidth) {
                    avgWidth = itemWidth;
                }
            }

            view.setTag(item);
            view.setOnClickListener(this);
            // The FileItem for this child is the one whose index equals the child position. It may
            // be absent when the entry has no icon.
            FileItem fileItem = findFileItem(i);
            // A size is filled in only when one is missing, and it matches the 36dp ImageView, so
            // sizes set elsewhere are kept.
            if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                fileItem.fitType = 1;
                fileItem.displayWidth = ScreenUtils.dp2px(getContext(), 36);
                fileItem.displayHeight = ScreenUtils.dp2px(getContext(), 36);
            }
            itemContainer.addView(view);
        }

        // Widths are applied only after the loop because avgWidth is final only once every title
        // has been measured.
        if (!fixMin) {
            int childCount = itemContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = itemContainer.getChildAt(i);
                // These are the LinearLayout params set in createItemView, so they are never null
                // here.
                ViewGroup.LayoutParams childParam = child.getLayoutParams();
                childParam.width = avgWidth;
                child.setLayoutParams(childParam);
            }
            containerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A fixed screen-wide container lets weight-1, zero-width columns share it equally,
            // e.g. three entries on a 1080px screen get 360px each.
            containerParams.width = ScreenUtils.getScreenWidth(getContext());
        }


        itemContainer.setLayoutParams(containerParams);
    }

    /**
     * Linear scan that returns the first non-null FileItem with the given index, or null when the
     * list is unset or has no match.
     */
    private FileItem findFileItem(int index) {
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item != null && item.index == index) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * An index with no child makes getChildAt return null, so the call does nothing; a null bitmap
     * restores the default icon. The icon is always the column's first child.
     */
    public void setIcon(Bitmap bitmap, int index) {
        View child = itemContainer.getChildAt(index);
        if (child instanceof LinearLayout) {
            View imageView = ((LinearLayout) child).getChildAt(0);
            if (bitmap != null) {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageBitmap(bitmap);
                }

            } else {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
                }

            }
        }
    }

    private View createItemView(LibRecommendItem item, boolean fixMin) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new LinearLayout.LayoutParams(ScreenUtils.dp2px(getContext(), 36),
                ScreenUtils.dp2px(getContext(), 36)));

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setSingleLine(true);
        textView.setText(item.getTitle());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ScreenUtils.dp2px(getContext(), 4);
        layout.addView(textView, textParams);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Zero width with weight 1 gives equal shares; otherwise WRAP_CONTENT stays until
        // setRecommendItems sets the common width.
        if (fixMin) {
            itemParams.width = 0;
            itemParams.weight = 1;
        }
        layout.setLayoutParams(itemParams);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (recommendClickListener != null) {
            Object tag = v.getTag();
            // Only views tagged in setRecommendItems carry a LibRecommendItem; a click with no
            // listener set is ignored.
            if (tag != null && tag instanceof LibRecommendItem) {
                recommendClickListener.onClick((LibRecommendItem) tag);
            }
        }
    }

    /**
     * Placeholders are not shown; each column keeps the default icon set in createItemView until a
     * result or error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {

    }

    @Override
    public void loadResult(Bitmap object, int requestTag) {
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                // The first FileItem with the matching requestTag wins; a tag with no match
                // changes nothing.
                if (item != null && item.requestTag == requestTag) {
                    setIcon(object, item.index);
                    break;
                }
            }
        }
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        // Passing null makes setIcon show the default icon for the failed entry.
        loadResult(null, requestTag);

    }

    public interface OnRecommendItemClick {
        void onClick(LibRecommendItem item);
    }

    public void setOnRecommendItemClick(OnRecommendItemClick recommendClickListener) {
        this.recommendClickListener = recommendClickListener;
    }
}
