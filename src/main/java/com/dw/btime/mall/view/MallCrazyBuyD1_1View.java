/*
 * Shows a row of up to five tappable sale thumbnails, and each slot carries the url, id, data
 * source and track info of its matching layout item. setInfo must run after onFinishInflate has
 * found the thumb views. It keeps the bind's file item list, sets width and padding from the
 * layout type, clears every slot, then fills slot n from layout item n and sizes thumb n from file
 * item n. Image loads report back through the ITarget callbacks by request tag, and loadResult
 * uses the kept list to map that tag to a slot. Taps hand the tapped slot's stored values to the
 * inherited mQbb6UrlListener when one is set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class MallCrazyBuyD1_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {
    /**
     * These are the slot views in order: slot index 0 to 4, as used by setThumb and
     * FileItem.index, maps to thumb1View through thumb5View.
     */
    private ImageView thumb1View;
    private ImageView thumb2View;
    private ImageView thumb3View;
    private ImageView thumb4View;
    private ImageView thumb5View;

    /**
     * Per-slot click data comes from layout items 0 to 4 in setInfo and is reset by resetFields. A
     * slot with no item keeps a null url and track info and 0 for id and data source.
     */
    private String itemUrl1;
    private String itemUrl2;
    private String itemUrl3;
    private String itemUrl4;
    private String itemUrl5;

    private long itemId1;
    private long itemId2;
    private long itemId3;
    private long itemId4;
    private long itemId5;

    private int dataSource1;
    private int dataSource2;
    private int dataSource3;
    private int dataSource4;
    private int dataSource5;

    private String logTrackInfo1;
    private String logTrackInfo2;
    private String logTrackInfo3;
    private String logTrackInfo4;
    private String logTrackInfo5;

    /**
     * Holds the file item list of the latest bind. loadResult searches it by request tag, so a
     * result whose tag matches no item in this list is dropped.
     */
    private List<FileItem> fileItems;

    public MallCrazyBuyD1_1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup is cast to ImageView, so the layout needs ImageViews with ids thumb1 to
        // thumb5. A missing id leaves null, and the setOnClickListener call below then throws.
        thumb1View = (ImageView) findViewById(R.id.thumb1);
        thumb2View = (ImageView) findViewById(R.id.thumb2);
        thumb3View = (ImageView) findViewById(R.id.thumb3);
        thumb4View = (ImageView) findViewById(R.id.thumb4);
        thumb5View = (ImageView) findViewById(R.id.thumb5);

        // The listener reads the slot fields when tapped, not at bind time, so each tap sends
        // whatever the latest setInfo stored.
        thumb1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(itemId1, itemUrl1, dataSource1, logTrackInfo1);
                }
            }
        });
        thumb2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(itemId2, itemUrl2, dataSource2, logTrackInfo2);
                }
            }
        });
        thumb3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(itemId3, itemUrl3, dataSource3, logTrackInfo3);
                }
            }
        });
        thumb4View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(itemId4, itemUrl4, dataSource4, logTrackInfo4);
                }
            }
        });
        thumb5View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(itemId5, itemUrl5, dataSource5, logTrackInfo5);
                }
            }
        });
    }

    /**
     * Clears all five slots so that a bind with fewer items does not leave an earlier bind's image
     * or click data in the unused slots.
     */
    private void resetFields(){
        // Passes a null bitmap to every slot through setThumb(Bitmap, int).
        setThumb(null, 0);
        setThumb(null, 1);
        setThumb(null, 2);
        setThumb(null, 3);
        setThumb(null, 4);

        itemUrl1 = null;
        itemUrl2 = null;
        itemUrl3 = null;
        itemUrl4 = null;
        itemUrl5 = null;

        itemId1 = 0;
        itemId2 = 0;
        itemId3 = 0;
        itemId4 = 0;
        itemId5 = 0;

        dataSource1 = 0;
        dataSource2 = 0;
        dataSource3 = 0;
        dataSource4 = 0;
        dataSource5 = 0;

        logTrackInfo1 = null;
        logTrackInfo2 = null;
        logTrackInfo3 = null;
        logTrackInfo4 = null;
        logTrackInfo5 = null;
    }

    /**
     * A null info is ignored and leaves the previous bind on screen. Otherwise order matters:
     * applyLayoutType changes thumbWidth before any thumb is sized, and resetFields runs before
     * the copy so that slots past the list length stay cleared.
     */
    @Override
    public void setInfo(SaleLayoutUIItem info) {
        if(info != null){
            // The list is stored before any load can finish, so loadResult matches tags against
            // this bind's items.
            fileItems = info.fileItemList;
            applyLayoutType(info.layoutType);

            resetFields();
            if(info.layoutItems != null){
                if(!info.layoutItems.isEmpty()){
                    SaleLayoutItem item = info.layoutItems.get(0);
                    if(item != null){
                        itemUrl1 = item.getUrl();
                        // getId and getDataSource return boxed values. The null checks skip
                        // unboxing a null and leave the reset value of 0.
                        if (item.getId() != null) {
                            itemId1 = item.getId();
                        }
                        if (item.getDataSource() != null) {
                            dataSource1 = item.getDataSource();
                        }
                        logTrackInfo1 = item.getLogTrackInfo();
                    }
                }
                // Each later slot is guarded by the list size, so with three items slots 4 and 5
                // keep their reset values. Items past the fifth are never read.
                if(info.layoutItems.size() >= 2){
                    SaleLayoutItem item = info.layoutItems.get(1);
                    if(item != null){
                        itemUrl2 = item.getUrl();
                        if (item.getId() != null) {
                            itemId2 = item.getId();
                        }
                        if (item.getDataSource() != null) {
                            dataSource2 = item.getDataSource();
                        }
                        logTrackInfo2 = item.getLogTrackInfo();
                    }
                }
                if(info.layoutItems.size() >= 3){
                    SaleLayoutItem item = info.layoutItems.get(2);
                    if(item != null){
                        itemUrl3 = item.getUrl();
                        if (item.getId() != null) {
                            itemId3 = item.getId();
                        }
                        if (item.getDataSource() != null) {
                            dataSource3 = item.getDataSource();
                        }
                        logTrackInfo3 = item.getLogTrackInfo();
                    }
                }

                if(info.layoutItems.size() >= 4){
                    SaleLayoutItem item = info.layoutItems.get(3);
                    if(item != null){
                        itemUrl4 = item.getUrl();
                        if (item.getId() != null) {
                            itemId4 = item.getId();
                        }
                        if (item.getDataSource() != null) {
                            dataSource4 = item.getDataSource();
                        }
                        logTrackInfo4 = item.getLogTrackInfo();
                    }
                }

                if(info.layoutItems.size() >= 5){
                    SaleLayoutItem item = info.layoutItems.get(4);
                    if(item != null){
                        itemUrl5 = item.getUrl();
                        if (item.getId() != null) {
                            itemId5 = item.getId();
                        }
                        if (item.getDataSource() != null) {
                            dataSource5 = item.getDataSource();
                        }
                        logTrackInfo5 = item.getLogTrackInfo();
                    }
                }
            }

            if(info.fileItemList != null){
                // scale is recomputed from the layout type only when a file list is present, so a
                // bind without one keeps the previous value.
                scale = scale(info.layoutType);

                if(!info.fileItemList.isEmpty()){
                    FileItem fileItem = info.fileItemList.get(0);
                    // Here the list position picks the view, while loadResult uses fileItem.index
                    // to pick the slot that gets the bitmap.
                    layoutMallThumb(thumb1View, fileItem);
                }
                if(info.fileItemList.size() >= 2){
                    FileItem fileItem = info.fileItemList.get(1);
                    layoutMallThumb(thumb2View, fileItem);
                }
                if(info.fileItemList.size() >= 3){
                    FileItem fileItem = info.fileItemList.get(2);
                    layoutMallThumb(thumb3View, fileItem);
                }

                if(info.fileItemList.size() >= 4){
                    FileItem fileItem = info.fileItemList.get(3);
                    layoutMallThumb(thumb4View, fileItem);
                }

                if(info.fileItemList.size() >= 5){
                    FileItem fileItem = info.fileItemList.get(4);
                    layoutMallThumb(thumb5View, fileItem);
                }

            }
        }
    }

    // 25: four thumbs per row, 26: five thumbs per row
    private void applyLayoutType(int type){
        // For type 25, if screenWidth were 1080 and px_35 were 40, each thumb is (1080 - 80) / 4 =
        // 250 wide; type 26 divides by five instead. Any other type changes neither the width, the
        // padding nor the fifth view's visibility, so those carry over from the previous bind.
        if(type == 25){
            thumbWidth = (screenWidth - px_35*2) / 4;
            setPadding(px_35, px_30, px_35, px_30);
            thumb5View.setVisibility(GONE);
        }else if(type == 26){
            thumbWidth = (screenWidth - px_25*2) / 5;
            setPadding(px_25, px_20, px_25, px_20);
            thumb5View.setVisibility(VISIBLE);
        }
    }


    /**
     * Index 0 to 4 selects thumb1View to thumb5View, and any other index is ignored. The work is
     * done by the inherited setThumb(ImageView, Bitmap).
     */
    public void setThumb(Bitmap bmp, int index){
        switch (index) {
            case 0:
                setThumb(thumb1View, bmp);
                break;
            case 1:
                setThumb(thumb2View, bmp);
                break;
            case 2:
                setThumb(thumb3View, bmp);
                break;
            case 3:
                setThumb(thumb4View, bmp);
                break;
            case 4:
                setThumb(thumb5View, bmp);
                break;
            default:
                break;
        }
    }

    /**
     * Placeholders are not shown, so the slot keeps the state resetFields gave it.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {

    }

    @Override
    public void loadError(Drawable placeholder, int tag) {
        // A failed load takes the same path as a result with a null bitmap, so the failed slot
        // gets the cleared state.
        loadResult(null, tag);
    }

    @Override
    public void loadResult(Bitmap t, int tag) {
        // Scans the list in order and stops at the first file item with a matching tag. A null
        // list or no match drops the bitmap.
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == tag){
                    setThumb(t, fileItem.index);
                    break;
                }
            }
        }
    }
}
