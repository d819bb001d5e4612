/*
 * Shows a row of three mall images that each open a link when tapped, and takes their bitmaps from
 * an image loader. setInfo copies the url, id, data source and track info of up to three layout
 * items into per-slot fields. It then styles the row and dividers from the layout type and passes
 * each image, with its file item, to layoutMallThumb. The click listeners set up in
 * onFinishInflate read those fields at tap time, so a tap reports whatever setInfo last stored.
 * Loaded bitmaps come back through loadResult, which finds the slot by request tag.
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

public class MallCrazyBuyB5_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {
    /**
     * Kept from the last setInfo so that loadResult can map a request tag back to a slot index. It
     * is null until setInfo runs with a non-null item.
     */
    private List<FileItem> fileItemList;
    private ImageView leftIv;
    private ImageView midIv;
    private ImageView rightIv;

    private ImageView leftDiv;
    private ImageView rightDiv;

    /**
     * Per-slot click data. resetState clears it, setInfo fills it, and the listeners read it when
     * tapped.
     */
    private String leftUrl;
    private String midUrl;
    private String rightUrl;

    private long leftId;
    private long midId;
    private long rightId;

    private int leftDataSource;
    private int midDataSource;
    private int rightDataSource;

    private String leftLogTrackInfo;
    private String midLogTrackInfo;
    private String rightLogTrackInfo;



    public MallCrazyBuyB5_1View(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three image ids and two divider ids must exist in the inflated layout. A missing
        // image id leaves a null field, and the setOnClickListener call below then throws.
        leftIv = (ImageView) this.findViewById(R.id.left_iv);
        midIv = (ImageView) this.findViewById(R.id.mid_iv);
        rightIv = (ImageView) this.findViewById(R.id.right_iv);

        leftDiv = (ImageView) this.findViewById(R.id.left_div);
        rightDiv = (ImageView) this.findViewById(R.id.right_div);


        // Each listener reads its slot's fields at tap time, so setInfo never has to register
        // listeners again when it rebinds the view. With no mQbb6UrlListener set, a tap does
        // nothing.
        leftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(leftId,leftUrl,leftDataSource,
                            leftLogTrackInfo);
                }
            }
        });
        midIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(midId,midUrl,midDataSource,
                            midLogTrackInfo);
                }
            }
        });
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(rightId,rightUrl,rightDataSource,
                            rightLogTrackInfo);
                }
            }
        });
    }

    /**
     * Nulls all three images and zeroes every slot field. A reused view therefore shows nothing of
     * its previous item, and a slot the new item doesn't fill keeps id 0, data source 0 and a null
     * url and track info.
     */
    private void resetState() {
        setThumb(null,0);

        setThumb(null,1);

        setThumb(null,2);

        leftUrl = null;
        leftId = 0;

        midUrl = null;
        midId = 0;

        rightUrl = null;
        rightId = 0;
        leftDataSource = 0;
        midDataSource = 0;
        rightDataSource = 0;
        leftLogTrackInfo = null;
        midLogTrackInfo = null;
        rightLogTrackInfo = null;
    }

    @Override
    public void setInfo(SaleLayoutUIItem item) {
        // A null item returns at once and leaves the previous content, fields and fileItemList in
        // place.
        if (item == null) {
            return;
        }
        // Stored before any layout so that bitmaps arriving later are matched against this item's
        // list and not the previous one.
        fileItemList = item.fileItemList;
        applyLayoutStyle(item.layoutType);
        // Must run before the copying below. A null id or data source skips its assignment and
        // depends on the 0 set here.
        resetState();
        // Slots are filled by list position: 0 left, 1 middle, 2 right. A shorter list or a null
        // entry leaves that slot cleared, and entries after the third are ignored.
        if (item.layoutItems != null) {
            if (!item.layoutItems.isEmpty()) {
                SaleLayoutItem layoutItem = item.layoutItems.get(0);
                if (layoutItem != null) {
                    leftUrl = layoutItem.getUrl();
                    // getId() returns a boxed value, so it is checked for null before it is
                    // unboxed into the long field.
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
                SaleLayoutItem midItem = item.layoutItems.get(1);
                if (midItem != null) {
                    midUrl = midItem.getUrl();
                    if (midItem.getId() != null) {
                        midId = midItem.getId();
                    }
                    if (midItem.getDataSource() != null) {
                        midDataSource = midItem.getDataSource();
                    }
                    midLogTrackInfo = midItem.getLogTrackInfo();
                }
            }
            if (item.layoutItems.size() >= 3) {
                SaleLayoutItem rightItem = item.layoutItems.get(2);
                if (rightItem != null) {
                    rightUrl = rightItem.getUrl();
                    if (rightItem.getId() != null) {
                        rightId = rightItem.getId();
                    }
                    if (rightItem.getDataSource() != null) {
                        rightDataSource = rightItem.getDataSource();
                    }
                    rightLogTrackInfo = rightItem.getLogTrackInfo();
                }
            }
        }

       if (item.fileItemList != null) {
            // scale is set from the layout type before any image is laid out, and only when a file
            // list exists.
            scale = scale(item.layoutType);

            // File items map to images by position, as layout items do. An image with no file item
            // at its position is not passed to layoutMallThumb in this call.
            if (!item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                layoutMallThumb(leftIv, fileItem);
            }

            if (item.fileItemList.size() >= 2) {
                FileItem fileItem = item.fileItemList.get(1);
                layoutMallThumb(midIv, fileItem);
            }
            if (item.fileItemList.size() >= 3) {
                FileItem fileItem = item.fileItemList.get(2);
                layoutMallThumb(rightIv, fileItem);
            }

        }
    }

    /**
     * Type 12 gives px_20 side padding and px_10 gaps, while 13 and 14 give no side padding and
     * px_3 gaps. Any other type leaves thumbWidth, padding, background and dividers as they were.
     */
    private void applyLayoutStyle(int layoutType) {
        if (layoutType == 12) {
            // The width left after two side paddings and two gaps is split three ways with integer
            // division. With screenWidth 1080, px_20 40 and px_10 20, this gives (1080 - 80 - 40)
            // / 3 = 320.
            thumbWidth = (screenWidth - 2 * px_20 - 2 * px_10) / 3;
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(-1);
            layoutVerticalMidDiv(leftDiv, px_10);
            layoutVerticalMidDiv(rightDiv, px_10);

            // The dividers get the same color value as the background set above.
            leftDiv.setImageDrawable(new ColorDrawable(-1));
            rightDiv.setImageDrawable(new ColorDrawable(-1));

        } else if (layoutType == 13 || layoutType == 14) {
            // With no side padding, only the two gaps come off. With screenWidth 1080 and px_3 6,
            // this gives (1080 - 12) / 3 = 356.
            thumbWidth = (screenWidth - 2 * px_3) / 3;
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(-460552);
            layoutVerticalMidDiv(leftDiv, px_3);
            layoutVerticalMidDiv(rightDiv, px_3);

            leftDiv.setImageDrawable(new ColorDrawable(-460552));
            rightDiv.setImageDrawable(new ColorDrawable(-460552));
        }
    }

    /**
     * Routes a bitmap to a slot by index: 0 left, 1 middle, 2 right. Any other index is ignored.
     */
    public void setThumb(Bitmap bitmap, int index) {
        switch (index) {
            case 0 :
                setThumb(leftIv, bitmap);
                break;
            case 1 :
                setThumb(midIv, bitmap);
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
        // An error is treated as a null bitmap for the same tag, which gives the failed slot the
        // same null value resetState uses.
        loadResult(null, requestTag);

    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // Sends the bitmap to the first file item whose requestTag matches, using that item's
        // index field and not its list position. With no list or no match, the result is dropped.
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
