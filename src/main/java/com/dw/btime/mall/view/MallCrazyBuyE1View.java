/*
 * Shows two side-by-side sale panels, each with an image and a title. Tapping a panel passes its
 * item's url, id, data source and track info to the inherited mQbb6UrlListener. setInfo keeps the
 * bind's file item list, clears both panels and sets thumbWidth to half the screen width after
 * three px_20 gaps. It then copies layout items 0 and 1 into the left and right fields, and gives
 * each panel that has a file item an equal weight and a sized image. Image loads report back
 * through the ITarget callbacks, and loadResult finds the file item by request tag and puts the
 * bitmap in the slot named by its index.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class MallCrazyBuyE1View extends MallCrazyBuyX_xView implements ITarget<Bitmap> {

    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTitleTv;
    private TextView rightTitleTv;

    /**
     * These are the tappable containers. setWeightLayout gives each one an equal share of its
     * LinearLayout parent.
     */
    private View leftView;
    private View rightView;

    /**
     * Click data for each panel is filled by setInfo and reset to null or 0 by resetFields, so a
     * panel with no item sends those reset values.
     */
    private String leftUrl;
    private String rightUrl;

    private long leftId;
    private long rightId;

    private int leftDataSource;
    private int rightDataSource;

    private String leftLogTrackInfo;
    private String rightLogTrackInfo;

    //item1 and item2
    private List<FileItem> fileItems;


    public MallCrazyBuyE1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftView = findViewById(R.id.left_view);
        leftIv = (ImageView) findViewById(R.id.left_iv);
        leftTitleTv = (TextView) findViewById(R.id.left_title_tv);
        // The listener reads the fields when tapped, so it sends what the latest setInfo stored.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(leftId, leftUrl, leftDataSource, leftLogTrackInfo);
                }
            }
        });

        rightView = findViewById(R.id.right_view);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        rightTitleTv = (TextView) findViewById(R.id.right_title_tv);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQbb6UrlListener != null){
                    mQbb6UrlListener.onQbb6Click(rightId, rightUrl, rightDataSource, rightLogTrackInfo);
                }
            }
        });
    }

    /**
     * Runs at every bind so a shorter list leaves no image, title or click data from an earlier
     * bind. It needs the views found in onFinishInflate.
     */
    private void resetFields(){
        setThumb(null, 0);
        setThumb(null, 1);
        leftUrl = null;
        rightUrl = null;
        leftDataSource = 0;
        rightDataSource = 0;
        leftLogTrackInfo = null;
        rightLogTrackInfo = null;
        leftId = 0;
        rightId = 0;
        leftTitleTv.setText("");
        rightTitleTv.setText("");
    }

    @Override
    public void setInfo(SaleLayoutUIItem info) {
        // A null info leaves the previous bind in place.
        if(info != null){
            fileItems = info.fileItemList;

            resetFields();

            // For example, screenWidth 1080 and px_20 of 20 give (1080 - 60) / 2 = 510 per panel.
            // This must be set before layoutThumb reads it.
            thumbWidth = (screenWidth - px_20*3) / 2;
            if(info.layoutItems != null){
                if(!info.layoutItems.isEmpty()){
                    SaleLayoutItem layoutItem = info.layoutItems.get(0);
                    if(layoutItem != null){
                        leftUrl = layoutItem.getUrl();
                        // A null boxed id or data source keeps the reset 0 instead of unboxing
                        // null.
                        if (layoutItem.getId() != null) {
                            leftId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            leftDataSource = layoutItem.getDataSource();
                        }
                        leftLogTrackInfo = layoutItem.getLogTrackInfo();

                        SaleExtraInfo saleExtraInfo = layoutItem.getExtraInfo();
                        // A missing extra info or an empty title blanks the text, so no old title
                        // survives.
                        if(saleExtraInfo != null && !TextUtils.isEmpty(saleExtraInfo.getTitle())){
                            leftTitleTv.setText(saleExtraInfo.getTitle());
                        }else{
                            leftTitleTv.setText("");
                        }
                    }
                }
                // The right panel is filled only when there are at least two items; items past the
                // second are not read.
                if(info.layoutItems.size() >= 2){
                    SaleLayoutItem layoutItem = info.layoutItems.get(1);
                    if(layoutItem != null){
                        rightUrl = layoutItem.getUrl();
                        if (layoutItem.getId() != null) {
                            rightId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            rightDataSource = layoutItem.getDataSource();
                        }
                        rightLogTrackInfo = layoutItem.getLogTrackInfo();

                        SaleExtraInfo saleExtraInfo = layoutItem.getExtraInfo();
                        if(saleExtraInfo != null && !TextUtils.isEmpty(saleExtraInfo.getTitle())){
                            rightTitleTv.setText(saleExtraInfo.getTitle());
                        }else{
                            rightTitleTv.setText("");
                        }
                    }
                }
            }

            if(info.fileItemList != null){
                // scale is recomputed only when a file list is present; otherwise the last value
                // stays.
                scale = scale(info.layoutType);

                if(!info.fileItemList.isEmpty()){
                    FileItem item = info.fileItemList.get(0);
                    // Only a panel that has a file item gets the weight layout. layoutThumb
                    // depends on the thumbWidth set above.
                    setWeightLayout(leftView);
                    layoutThumb(leftIv, item);
                }
                if(info.fileItemList.size() >= 2){
                    FileItem item = info.fileItemList.get(1);
                    setWeightLayout(rightView);
                    layoutThumb(rightIv, item);
                }

            }
        }
    }

    private void setWeightLayout(View v){
        if(v == null){
            return;
        }
        // The cast requires the view's parent to use LinearLayout.LayoutParams. Width 0 with
        // weight 1 makes the two panels split the row's width equally, and the height wraps the
        // content.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
        } else {
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 1;
            lp.width = 0;
        }
        v.setLayoutParams(lp);
    }

    private void layoutThumb(ImageView thumbView, FileItem fileItem){
        if(thumbView == null || fileItem == null){
            return;
        }
        int displayWidth = thumbWidth;
        // Height is width divided by scale, truncated: thumbWidth 510 and scale 1.5 give 340.
        int displayHeight = (int)(displayWidth/scale);

        // The cast requires a RelativeLayout parent. The image fills the panel's width at the
        // computed height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumbView.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayHeight);
        } else {
            lp.height = displayHeight;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        thumbView.setLayoutParams(lp);


        // Writes the slot size back onto the file item, so code that reads displayWidth and
        // displayHeight after this bind sees it.
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = displayHeight;

    }

    /**
     * Index 0 is the left image and 1 the right; any other index is ignored.
     */
    public void setThumb(Bitmap bmp, int index){
        switch (index) {
            case 0:
                setThumb(leftIv, bmp);
                break;
            case 1:
                setThumb(rightIv, bmp);
                break;
            default:
                break;
        }
    }


    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {

    }

    @Override
    public void loadError(Drawable placeholder, int tag) {
        // A failed load is handled as a null bitmap for that tag.
        loadResult(null, tag);
    }

    @Override
    public void loadResult(Bitmap t, int tag) {
        // The first file item with a matching tag wins. A null list or no match drops the bitmap.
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
