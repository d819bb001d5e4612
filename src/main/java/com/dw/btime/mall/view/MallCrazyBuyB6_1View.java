/*
 * Shows a row of four mall images, each of which reports its item to a click listener and receives
 * a bitmap from an image loader. setInfo first stores the file list and styles the row from the
 * layout type. Next it clears every slot, copies up to four layout items into numbered fields by
 * position, and lays out each image with its file item. The listeners wired in onFinishInflate
 * read the numbered fields only when tapped. Asynchronous results go through loadResult, which
 * uses the stored file list to turn a request tag into a slot index for setThumb.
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

public class MallCrazyBuyB6_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {

    /**
     * The file list of the item last passed to setInfo. loadResult searches it, so a late result
     * is matched against the current item's tags.
     */
    private List<FileItem> fileItemList;
    private ImageView thumbView1;
    private ImageView thumbView2;
    private ImageView thumbView3;
    private ImageView thumbView4;

    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;

    /**
     * Numbered fields 1 to 4 belong to layout items 0 to 3 and to thumbView1 to thumbView4 in that
     * order.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;

    private long id1;
    private long id2;
    private long id3;
    private long id4;

    private int dataSource1;
    private int dataSource2;
    private int dataSource3;
    private int dataSource4;

    private String logTrackInfo1;
    private String logTrackInfo2;
    private String logTrackInfo3;
    private String logTrackInfo4;

    public MallCrazyBuyB6_1View(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the four images and every numbered field. A slot with no layout item then reports id
     * 0, data source 0 and null url and track info if tapped.
     */
    private void resetState() {
        setThumb(null,0);

        setThumb(null,1);

        setThumb(null,2);
        setThumb(null,3);

        url1 = null;
        url2 = null;
        url3 = null;
        url4 = null;

        id1 = 0;
        id2 = 0;
        id3 = 0;
        id4 = 0;
        dataSource1 = 0;
        dataSource2 = 0;
        dataSource3 = 0;
        dataSource4 = 0;
        logTrackInfo1 = null;
        logTrackInfo2 = null;
        logTrackInfo3 = null;
        logTrackInfo4 = null;
    }

    @Override
    public void setInfo(SaleLayoutUIItem item) {
        // A null item leaves the whole view unchanged.
        if (item == null) {
            return;
        }
        // Assigned before layout and loading so that tags are looked up in this item's list.
        fileItemList = item.fileItemList;
        applyLayoutStyle(item.layoutType);
        // Runs after styling and before copying. Null ids and data sources are skipped below, so
        // the zeros set here are the values they keep.
        resetState();
        // Each of the four positions is copied only if the list reaches it and the entry is not
        // null. A list with more than four entries has the rest ignored.
        if (item.layoutItems != null) {
            if (!item.layoutItems.isEmpty()) {
                SaleLayoutItem layoutItem = item.layoutItems.get(0);
                if (layoutItem != null) {
                    url1 = layoutItem.getUrl();
                    // getId() and getDataSource() return boxed values and are unboxed only after
                    // the null check.
                    if (layoutItem.getId() != null) {
                        id1 = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource1 = layoutItem.getDataSource();
                    }
                    logTrackInfo1 = layoutItem.getLogTrackInfo();
                }
            }
            if (item.layoutItems.size() >= 2) {
                SaleLayoutItem layoutItem = item.layoutItems.get(1);
                if (layoutItem != null) {
                    url2 = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        id2 = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource2 = layoutItem.getDataSource();
                    }
                    logTrackInfo2 = layoutItem.getLogTrackInfo();
                }
            }
            if (item.layoutItems.size() >= 3) {
                SaleLayoutItem layoutItem = item.layoutItems.get(2);
                if (layoutItem != null) {
                    url3 = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        id3 = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource3 = layoutItem.getDataSource();
                    }
                    logTrackInfo3 = layoutItem.getLogTrackInfo();
                }
            }
            // The fourth position fills the last slot. Unlike the three-image row, this one needs
            // it for its fourth image.
            if (item.layoutItems.size() >= 4) {
                SaleLayoutItem layoutItem = item.layoutItems.get(3);
                if (layoutItem != null) {
                    url4 = layoutItem.getUrl();
                    if (layoutItem.getId() != null) {
                        id4 = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource4 = layoutItem.getDataSource();
                    }
                    logTrackInfo4 = layoutItem.getLogTrackInfo();
                }
            }
        }

        if (item.fileItemList != null) {
            // scale is taken from the layout type before the images are laid out, and only when
            // the file list exists.
            scale = scale(item.layoutType);

            // Images are laid out from file items by position 0 to 3. An image whose position the
            // list doesn't reach is not passed to layoutMallThumb in this call.
            if (!item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                layoutMallThumb(thumbView1, fileItem);
            }

            if (item.fileItemList.size() >= 2) {
                FileItem fileItem = item.fileItemList.get(1);
                layoutMallThumb(thumbView2, fileItem);
            }
            if (item.fileItemList.size() >= 3) {
                FileItem fileItem = item.fileItemList.get(2);
                layoutMallThumb(thumbView3, fileItem);
            }
            if (item.fileItemList.size() >= 4) {
                FileItem fileItem = item.fileItemList.get(3);
                layoutMallThumb(thumbView4, fileItem);
            }

        }
    }

    /**
     * Type 15 pads the sides by px_20 and separates images by px_10, while type 16 has no side
     * padding and px_3 gaps. Any other type keeps thumbWidth, padding, background and divider
     * colors from before.
     */
    private void applyLayoutStyle(int layoutType) {
        if (layoutType == 15) {
            // Three gaps and two side paddings come off before the four-way integer split. With
            // screenWidth 1080, px_20 40 and px_10 20, this gives (1080 - 80 - 60) / 4 = 235.
            thumbWidth = (screenWidth - 2 * px_20 - 3 * px_10) / 4;
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(-1);
            layoutVerticalMidDiv(divider1, px_10);
            layoutVerticalMidDiv(divider2, px_10);
            layoutVerticalMidDiv(divider3, px_10);

            // Each divider gets the same color value as the background.
            divider1.setImageDrawable(new ColorDrawable(-1));
            divider2.setImageDrawable(new ColorDrawable(-1));
            divider3.setImageDrawable(new ColorDrawable(-1));
        } else if (layoutType == 16) {
            // Only the three gaps come off. With screenWidth 1080 and px_3 6, (1080 - 18) / 4 =
            // 265.5 truncates to 265.
            thumbWidth = (screenWidth - 3 * px_3) / 4;
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(-460552);
            layoutVerticalMidDiv(divider1, px_3);
            layoutVerticalMidDiv(divider2, px_3);
            layoutVerticalMidDiv(divider3, px_3);

            divider1.setImageDrawable(new ColorDrawable(-460552));
            divider2.setImageDrawable(new ColorDrawable(-460552));
            divider3.setImageDrawable(new ColorDrawable(-460552));
        }
    }

    /**
     * Index 0 to 3 selects thumbView1 to thumbView4. Any other index is ignored, so a file item
     * with an out-of-range index never shows its bitmap.
     */
    public void setThumb(Bitmap bitmap, int index) {
        switch (index) {
            case 0 :
                setThumb(thumbView1, bitmap);
                break;
            case 1 :
                setThumb(thumbView2, bitmap);
                break;
            case 2 :
                setThumb(thumbView3, bitmap);
                break;
            case 3 :
                setThumb(thumbView4, bitmap);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four image ids and three divider ids must be present in the layout. A null image
        // field makes the setOnClickListener calls below throw.
        thumbView1 = (ImageView) this.findViewById(R.id.thumb1);
        thumbView2 = (ImageView) this.findViewById(R.id.thumb2);
        thumbView3 = (ImageView) this.findViewById(R.id.thumb3);
        thumbView4 = (ImageView) this.findViewById(R.id.thumb4);

        divider1 = (ImageView) this.findViewById(R.id.div1);
        divider2 = (ImageView) this.findViewById(R.id.div2);
        divider3 = (ImageView) this.findViewById(R.id.div3);

        // Each listener sends its numbered fields as they are at tap time, so setInfo doesn't
        // re-register listeners. Without mQbb6UrlListener, a tap is ignored.
        thumbView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(id1,url1,dataSource1,logTrackInfo1);
                }
            }
        });
        thumbView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(id2,url2,dataSource2,logTrackInfo2);
                }
            }
        });
        thumbView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(id3,url3,dataSource3,logTrackInfo3);
                }
            }
        });
        thumbView4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(id4,url4,dataSource4,logTrackInfo4);
                }
            }
        });
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {

    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        // A failed load is passed on as a null bitmap for the same tag, so the slot gets the same
        // null that resetState sets.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // Stops at the first file item with a matching requestTag and uses that item's index field
        // for the slot. A null list or no match drops the bitmap.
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
