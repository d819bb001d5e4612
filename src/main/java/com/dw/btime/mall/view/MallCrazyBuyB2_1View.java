/*
 * Binds a sale layout item to a two-image tile with a divider between the images, and each image
 * reports its own link data to mQbb6UrlListener when tapped. setInfo applies the layout type's
 * width, padding and divider color, clears the old state, copies the first two SaleLayoutItems
 * into the left and right slots, and lays out the matching FileItems. Bitmaps arrive through the
 * ITarget callbacks and go to a slot by matching the request tag against the stored FileItem list.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class MallCrazyBuyB2_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {
    private ImageView leftImage;
    private ImageView rightImage;

    /**
     * Divider between the two images; applyLayoutType sets its width and fills it with the tile's
     * background color.
     */
    private ImageView midImage;

    /**
     * Per-slot link data read by the click listeners at tap time.
     */
    private String leftUrl;
    private String rightUrl;

    private long leftId;
    private long rightId;

    private int leftDataSource;
    private int rightDataSource;

    private String leftLogTrackInfo;
    private String rightLogTrackInfo;

    /**
     * Same list as uiItem.fileItemList, used by loadResult to map request tags to slots.
     */
    private List<FileItem> fileItems;

    public MallCrazyBuyB2_1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftImage = (ImageView) findViewById(R.id.left_iv);
        rightImage = (ImageView) findViewById(R.id.right_iv);
        midImage = (ImageView) findViewById(R.id.mid_iv);

        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(leftId, leftUrl, leftDataSource, leftLogTrackInfo);
                }
            }
        });
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(rightId, rightUrl, rightDataSource, rightLogTrackInfo);
                }
            }
        });
    }

    /**
     * Clears both bitmaps and all link fields so missing items in the next bind leave empty slots
     * that send id 0 and a null url.
     */
    private void resetData() {
        setThumb(null, 0);
        setThumb(null, 1);

        leftUrl = null;
        leftId = 0;
        leftDataSource = 0;
        leftLogTrackInfo = null;
        rightUrl = null;
        rightId = 0;
        rightDataSource = 0;
        rightLogTrackInfo = null;
    }

    /**
     * applyLayoutType runs first because it sets thumbWidth before the images are laid out. Layout
     * item index 0 goes to the left slot and index 1 to the right; null entries or shorter lists
     * leave those slots reset.
     */
    @Override
    public void setInfo(SaleLayoutUIItem uiItem) {
        if (uiItem != null) {
            this.fileItems = uiItem.fileItemList;
            applyLayoutType(uiItem.layoutType);
            resetData();

            if (uiItem.layoutItems != null) {
                if (!uiItem.layoutItems.isEmpty()) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                    if (layoutItem != null) {
                        leftUrl = layoutItem.getUrl();
                        // A null boxed id or data source keeps the zero set by resetData.
                        if (layoutItem.getId() != null) {
                            leftId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            leftDataSource = layoutItem.getDataSource();
                        }
                        leftLogTrackInfo = layoutItem.getLogTrackInfo();
                    }
                }
                if (uiItem.layoutItems.size() >= 2) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(1);
                    if (layoutItem != null) {
                        rightUrl = layoutItem.getUrl();
                        if (layoutItem.getId() != null) {
                            rightId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            rightDataSource = layoutItem.getDataSource();
                        }
                        rightLogTrackInfo = layoutItem.getLogTrackInfo();
                    }
                }
            }

            if (uiItem.fileItemList != null) {
                // scale is set once for both images, because here both halves share one layout.
                scale = scale(uiItem.layoutType);

                if (!uiItem.fileItemList.isEmpty()) {
                    FileItem leftFile = uiItem.fileItemList.get(0);
                    layoutMallThumb(leftImage, leftFile);
                }

                if (uiItem.fileItemList.size() >= 2) {
                    FileItem rightFile = uiItem.fileItemList.get(1);
                    layoutMallThumb(rightImage, rightFile);
                }
            }
        }
    }

    /**
     * Types 7, 9 and 11 give a white tile with outer padding and a px_10 gap; types 8 and 10 give
     * an edge-to-edge tile on 0xfff8f8f8 with a px_3 gap. Other types keep the previous width and
     * styling. Example: screenWidth 1080 and px_3 4 give thumbWidth 538.
     */
    private void applyLayoutType(int layoutType) {
        if (layoutType == 7
                || layoutType == 9
                || layoutType == 11) {
            thumbWidth = (screenWidth - px_20 * 2 - px_10) / 2;
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(0xffffffff);
            layoutVerticalMidDiv(midImage, px_10);
            midImage.setImageDrawable(new ColorDrawable(0xffffffff));
        } else if (layoutType == 8
                || layoutType == 10) {
            thumbWidth = (screenWidth - px_3) / 2;
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(0xfff8f8f8);
            layoutVerticalMidDiv(midImage, px_3);
            midImage.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }

    /**
     * Only index 0 (left) and index 1 (right) map to a slot; any other index is ignored.
     */
    public void setThumb(Bitmap thumb, int index) {
        switch (index) {
            case 0:
                setThumb(leftImage, thumb);
                break;
            case 1:
                setThumb(rightImage, thumb);
                break;
            default:
                break;
        }
    }

    /**
     * A failed load clears the matching slot.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (this.fileItems != null) {
            for (FileItem fileItem : this.fileItems) {
                // The first FileItem with a matching requestTag wins, and its index chooses the
                // slot.
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setThumb(bitmap, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * No placeholder is applied, so the slot keeps its current image.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

    }
}
