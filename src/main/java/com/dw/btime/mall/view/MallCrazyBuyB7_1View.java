/*
 * Shows a mall layout with one large image on the right and a column of two stacked images on the
 * left, each reporting its item on tap and filled by an image loader. setInfo copies three layout
 * items into click fields, styles the dividers from the layout type, and sizes the right image
 * first through the overridden layoutMallThumb. That call stores thumbHeight, which
 * applyLeftLayout then gives to the left column; this makes the call order within setInfo matter.
 * Loaded bitmaps are routed back through loadResult by request tag.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class MallCrazyBuyB7_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {

    /**
     * The file list of the last bound item. loadResult searches it by request tag.
     */
    private List<FileItem> fileItemList;
    private ImageView leftUpIv;
    private ImageView leftDownIv;
    private ImageView leftMidDiv;
    private ImageView rightIv;
    private ImageView midDiv;

    /**
     * leftUrl, leftDown and leftMid fields hold layout items 0, 1 and 2. The leftMid set is the
     * data the right image reports when tapped.
     */
    private String leftUrl;
    private String leftDownUrl;
    private String leftMidUrl;

    private long leftId;
    private long leftDownId;
    private long leftMidId;

    private int leftDataSource;
    private int leftDownDataSource;
    private int leftMidDataSource;

    private String leftLogTrackInfo;
    private String leftDownLogTrackInfo;
    private String leftMidLogTrackInfo;

    /**
     * The container holding the two left images. Only its height and weight are set here.
     */
    private View leftLayout;
    /**
     * Set by layoutMallThumb from the right image and read by applyLeftLayout. It is not reset
     * between setInfo calls and starts at 0.
     */
    private int thumbHeight;

    public MallCrazyBuyB7_1View(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every id looked up here must exist in the layout. The listeners below throw on a null
        // image field, and applyLayoutStyle throws on a null divider.
        leftLayout = this.findViewById(R.id.left_ll);
        leftUpIv = (ImageView) this.findViewById(R.id.left_up_iv);
        leftDownIv = (ImageView) this.findViewById(R.id.left_down_iv);
        leftMidDiv = (ImageView) this.findViewById(R.id.left_mid_div);
        rightIv = (ImageView) this.findViewById(R.id.right_iv);
        midDiv = (ImageView) this.findViewById(R.id.mid_div);

        // The right image reports the third layout item's fields, which were stored under the
        // leftMid names.
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(leftMidId,leftMidUrl,leftMidDataSource,
                            leftMidLogTrackInfo);
                }
            }
        });
        leftUpIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(leftId,leftUrl,leftDataSource,
                            leftLogTrackInfo);
                }
            }
        });
        leftDownIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(leftDownId,leftDownUrl,leftDownDataSource,
                            leftDownLogTrackInfo);
                }
            }
        });
    }

    /**
     * Makes the image take an equal weighted share of the row's width, with the height derived
     * from thumbWidth and scale. The result is also recorded in the file item as its display size.
     */
    @Override
    protected void layoutMallThumb(View thumb,
                                   FileItem fileItem) {
        if (thumb != null && fileItem != null) {
            // With thumbWidth 490 and scale 0.9, 490 / 0.9 = 544.4 truncates to a thumbHeight of
            // 544.
            thumbHeight = (int) (thumbWidth / scale);
            // The cast requires the image's parent to be a LinearLayout. With no params yet, new
            // ones are created with width 0 and weight 1.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, thumbHeight);
                lp.weight = 1f;
            } else {
                lp.weight = 1f;
                lp.height = thumbHeight;
                lp.width = 0;
            }
            thumb.setLayoutParams(lp);
            fileItem.displayWidth = thumbWidth;
            fileItem.displayHeight = thumbHeight;
        }
    }

    /**
     * Gives the left column the same weight and the thumbHeight left by the right image. It
     * records the first file item's display size from the scale then in force.
     */
    private void applyLeftLayout(FileItem fileItem) {
        if (leftLayout != null && fileItem != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, thumbHeight);
                lp.weight = 1f;
            } else {
                lp.weight = 1f;
                lp.height = thumbHeight;
                lp.width = 0;
            }
            leftLayout.setLayoutParams(lp);
            fileItem.displayWidth = thumbWidth;
            // Uses the current scale, not thumbHeight. With thumbWidth 490 and scale 1.84, 490 /
            // 1.84 = 266.3 gives 266.
            fileItem.displayHeight = (int) (thumbWidth / scale);
        }
    }

    /**
     * Nulls the three images and zeroes all click fields, so a layout item missing from the new
     * data reports id 0 and a null url.
     */
    private void resetState() {
        setThumb(null,0);

        setThumb(null,1);

        setThumb(null,2);

        leftUrl = null;
        leftId = 0;

        leftDownUrl = null;
        leftDownId = 0;

        leftMidUrl = null;
        leftMidId = 0;
        leftMidDataSource = 0;
        leftDownDataSource = 0;
        leftDataSource = 0;
        leftMidLogTrackInfo = null;
        leftDownLogTrackInfo = null;
        leftLogTrackInfo = null;
    }

    @Override
    public void setInfo(SaleLayoutUIItem item) {
        if (item == null) {
            return;
        }
        // The file list is replaced before styling so that results arriving later match this
        // item's tags.
        fileItemList = item.fileItemList;
        applyLayoutStyle(item.layoutType);
        // Must come before copying, because null ids and data sources rely on the zeros it sets.
        resetState();

        // Layout items 0, 1 and 2 go to the upper left, lower left and right click fields. Missing
        // or null entries keep their cleared values.
        if (item.layoutItems != null) {
            if (!item.layoutItems.isEmpty()) {
                SaleLayoutItem layoutItem = item.layoutItems.get(0);
                if (layoutItem != null) {
                    leftUrl = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        leftId = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        leftDataSource = layoutItem.getDataSource();
                    }
                    leftLogTrackInfo = layoutItem.getLogTrackInfo();
                }
            }
            if (item.layoutItems.size() >= 2) {
                SaleLayoutItem layoutItem = item.layoutItems.get(1);
                if (layoutItem != null) {
                    leftDownUrl = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        leftDownId = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        leftDownDataSource = layoutItem.getDataSource();
                    }
                    leftDownLogTrackInfo = layoutItem.getLogTrackInfo();
                }
            }
            if (item.layoutItems.size() >= 3) {
                SaleLayoutItem layoutItem = item.layoutItems.get(2);
                if (layoutItem != null) {
                    leftMidUrl = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        leftMidId = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        leftMidDataSource = layoutItem.getDataSource();
                    }
                    leftMidLogTrackInfo = layoutItem.getLogTrackInfo();
                }
            }
        }

        if (item.fileItemList != null) {

            // the right thumb is laid out first; its height is reused for the left column
            if (item.fileItemList.size() >= 3) {
                FileItem fileItem = item.fileItemList.get(2);
                // The right image uses the taller ratio so that its height can match the two left
                // images stacked.
                scale = item.layoutType == 17 ? 0.9f : 0.98f;
                layoutMallThumb(rightIv, fileItem);
            }

            // Set even when the right image was skipped. With fewer than three file items, the
            // left column gets whatever thumbHeight an earlier call or the initial 0 left.
            scale = item.layoutType == 17 ? 1.84f : 1.98f;
            if (!item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                applyLeftLayout(fileItem);
            }

            // The lower left image has no layout call of its own. Only its file item's display
            // size is set, with the same value as the upper left one.
            if (item.fileItemList.size() >= 2) {
                FileItem fileItem = item.fileItemList.get(1);
                if (fileItem != null) {
                    fileItem.displayWidth = thumbWidth;
                    fileItem.displayHeight = (int) (thumbWidth / scale);
                }
            }
        }
    }

    /**
     * Type 17 uses px_20 side padding and px_10 gaps, while type 18 uses no side padding and px_3
     * gaps. Other types keep the previous thumbWidth, padding, background and divider colors.
     */
    private void applyLayoutStyle(int layoutType) {
        if (layoutType == 17) {
            // Half of the width left after both paddings and the one gap. With screenWidth 1080,
            // px_20 40 and px_10 20, (1080 - 80 - 20) / 2 = 490.
            thumbWidth = (screenWidth - 2 * px_20 - px_10) / 2;
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(-1);
            layoutVerticalMidDiv(midDiv, px_10);
            layoutHorizontalMidDiv(leftMidDiv, px_10);

            midDiv.setImageDrawable(new ColorDrawable(-1));
            leftMidDiv.setImageDrawable(new ColorDrawable(-1));
        } else if (layoutType == 18) {
            // With screenWidth 1080 and px_3 6, (1080 - 6) / 2 = 537. The right image is then 537
            // / 0.98 = 547 high and each left item 537 / 1.98 = 271 high.
            thumbWidth = (screenWidth - px_3) / 2;
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(-460552);
            layoutVerticalMidDiv(midDiv, px_3);
            layoutHorizontalMidDiv(leftMidDiv, px_3);

            midDiv.setImageDrawable(new ColorDrawable(-460552));
            leftMidDiv.setImageDrawable(new ColorDrawable(-460552));
        }
    }

    /**
     * Index 0 is the upper left image, 1 the lower left and 2 the right. Any other index is
     * ignored.
     */
    public void setThumb(Bitmap bitmap, int index) {
        switch (index) {
            case 0 :
                setThumb(leftUpIv, bitmap);
                break;
            case 1 :
                setThumb(leftDownIv, bitmap);
                break;
            case 2 :
                setThumb(rightIv, bitmap);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {

    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        // A failed load becomes a null bitmap for the same tag, leaving that slot without an
        // image.
        loadResult(null, requestTag);

    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // The first file item with a matching tag decides the slot through its index field.
        // Without a list or a match, the bitmap is dropped.
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem != null) {
                    if (fileItem.requestTag == requestTag) {
                        setThumb(bitmap, fileItem.index);
                        break;
                    }
                }
            }
        }
    }
}
