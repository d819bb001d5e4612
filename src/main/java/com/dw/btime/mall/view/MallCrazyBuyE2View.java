/*
 * Shows one full-width tappable sale banner, with text taken from the first layout item's extra
 * info. setInfo clears the view and picks one of two text sets and a fallback aspect ratio by
 * layout type. It then derives the banner height from the first file item's stored image size,
 * sizes the banner in layoutBanner, and fills the texts and click data. Taps send the stored url,
 * id, data source and track info to the listener set through setQbb6UrlListener. Bitmaps are set
 * from outside through setThumb, and getThumbIv gives callers the banner view.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.IQbb6UrlListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class MallCrazyBuyE2View extends RelativeLayout{

    /**
     * Banner height in pixels for this bind. A value of 0 means no height was derived, and
     * layoutBanner replaces it with the aspect-ratio fallback.
     */
    private int thumbHeight;
    /**
     * Read in onFinishInflate, so it stays 0 until inflation finishes.
     */
    private int screenWidth;

    private ImageView bannerIv;
    private TextView timeTv;
    private TextView priceTv;
    private TextView titleTv;
    private TextView desTv;

    private TextView titleE2Tv;
    private TextView desE2Tv;

    private String url;
    private long id;
    private int dataSource;
    private String logTrackInfo;

    private IQbb6UrlListener listener;

    /**
     * Width-to-height ratio used when the image size is unknown. setInfo sets it to 1.875 for
     * layout type 32 and 1.79 otherwise, before any code reads it.
     */
    private float aspectRatio = 1.79f;

    public void setQbb6UrlListener(IQbb6UrlListener listener){
        this.listener = listener;
    }


    public MallCrazyBuyE2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerIv = (ImageView) findViewById(R.id.banner_iv);
        timeTv = (TextView) findViewById(R.id.tv_time);
        priceTv = (TextView) findViewById(R.id.tv_price);
        titleTv = (TextView) findViewById(R.id.tv_title);
        desTv = (TextView) findViewById(R.id.tv_des);

        titleE2Tv = (TextView) findViewById(R.id.tv_title_e2_2);
        desE2Tv = (TextView) findViewById(R.id.tv_des_e2_2);

        // Both the banner's width and its height come from this display width, so the banner spans
        // the full screen width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;


        // The whole view is the tap target, and the listener reads the fields when tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onQbb6Click(id, url, dataSource, logTrackInfo);
                }
            }
        });
    }

    private void layoutBanner(){
        if(bannerIv == null){
            return;
        }
        // thumbHeight is reset at each bind, so the fallback applies when this bind derived no
        // height. With screenWidth 1080 the fallback is 603, or 576 for
        // layout type 32.
        if (thumbHeight <= 0) {
            thumbHeight = (int) (screenWidth / aspectRatio);
        }
        // Width is also set to screenWidth, so the banner matches the width its height was
        // computed for.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerIv.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(screenWidth, thumbHeight);
        } else {
            lp.width = screenWidth;
            lp.height = thumbHeight;
        }
        bannerIv.setLayoutParams(lp);
    }

    /**
     * Runs first at each bind so that a bind without a file item or extra info shows no old image,
     * text or height.
     */
    private void resetFields(){
        setThumb(null);
        clearTexts();
        thumbHeight = 0;
        url = null;
        id = 0;
        dataSource = 0;
        logTrackInfo = null;
    }

    public void setInfo(SaleLayoutUIItem info){
        if(info != null){
            // A null info leaves the previous bind shown. Visibility and aspectRatio are set next,
            // before the height fallback reads aspectRatio.
            resetFields();

            // layout type 32 shows only the second title/description pair
            if(info.layoutType == 32){
                timeTv.setVisibility(GONE);
                priceTv.setVisibility(GONE);
                titleTv.setVisibility(GONE);
                desTv.setVisibility(GONE);

                titleE2Tv.setVisibility(VISIBLE);
                desE2Tv.setVisibility(VISIBLE);
                aspectRatio = 1.875f;
            }else{
                timeTv.setVisibility(VISIBLE);
                priceTv.setVisibility(VISIBLE);
                titleTv.setVisibility(VISIBLE);
                desTv.setVisibility(VISIBLE);

                titleE2Tv.setVisibility(GONE);
                desE2Tv.setVisibility(GONE);
                aspectRatio = 1.79f;
            }

            List<FileItem> fileItems = info.fileItemList;
            if(fileItems != null && !fileItems.isEmpty()){
                FileItem fileItem = fileItems.get(0);
                // Only a first file item with non-empty gsonData yields a height. Otherwise
                // thumbHeight stays 0 and layoutBanner uses the fallback.
                if(fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)){
                    try {
                        FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        if(fileData != null){
                            int h = fileData.getHeight();
                            int w = fileData.getWidth();
                            // Keeps the image's proportions at full width: a 750x400 image on a
                            // 1080-wide screen gives 1080 * 400 / 750 = 576. A width of 0 throws
                            // and lands in the catch, and a non-positive result is replaced by
                            // layoutBanner's fallback.
                            thumbHeight = screenWidth * h / w;
                            fileItem.displayWidth = screenWidth;
                            fileItem.displayHeight = thumbHeight;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while parsing or dividing falls back to the aspect-ratio
                        // height, and the file item is given the same size.
                        thumbHeight = (int) (screenWidth / aspectRatio);
                        fileItem.displayWidth = screenWidth;
                        fileItem.displayHeight = thumbHeight;
                    }
                }
            }
            // Runs whether or not a height was derived, so the banner is sized on every non-null
            // bind.
            layoutBanner();

            List<SaleLayoutItem> saleLayoutItems = info.layoutItems;
            if(saleLayoutItems != null && !saleLayoutItems.isEmpty()){
                SaleLayoutItem layoutItem = saleLayoutItems.get(0);
                if(layoutItem != null){
                    url = layoutItem.getUrl();
                    // A null boxed id or data source keeps the reset 0.
                    if (layoutItem.getId() != null) {
                        id = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource = layoutItem.getDataSource();
                    }
                    logTrackInfo = layoutItem.getLogTrackInfo();

                    SaleExtraInfo saleExtraInfo = layoutItem.getExtraInfo();
                    // Both text sets are filled, and the visibility chosen above decides which one
                    // shows. With no extra info, every text stays blank from resetFields.
                    if(saleExtraInfo != null){
                        // A missing start date leaves the time text empty.
                        long time = 0;
                        if(saleExtraInfo.getStartDate() != null){
                            time = saleExtraInfo.getStartDate().getTime();
                        }
                        String todayTime = "";
                        if (saleExtraInfo.getStartDate() == null) {
                            todayTime = "";
                        } else if (DateUtils.isTheSameDay(time, System.currentTimeMillis())) {
                            //今天
                            todayTime = getResources().getString(R.string.str_today);
                        } else {
                            // Dates in the same year use the data_format_13 pattern and older ones
                            // use data_format_3. SimpleDateFormat formats the millisecond value as
                            // a date.
                            if (DateUtils.isSameYear(time)) {
                                //今年
                                todayTime = new SimpleDateFormat(getResources().getString(R.string.data_format_13)).format(time);
                            } else {
                                todayTime = new SimpleDateFormat(getResources().getString(R.string.data_format_3)).format(time);
                            }
                        }
                        timeTv.setText(todayTime);

                        if(!TextUtils.isEmpty(saleExtraInfo.getSuffix())){
                            priceTv.setText(saleExtraInfo.getSuffix());
                        }else{
                            priceTv.setText("");
                        }

                        if(!TextUtils.isEmpty(saleExtraInfo.getTitle())){
                            titleTv.setText(saleExtraInfo.getTitle());
                        }else{
                            titleTv.setText("");
                        }

                        if(!TextUtils.isEmpty(saleExtraInfo.getDes())){
                            desTv.setText(saleExtraInfo.getDes());
                        }else{
                            desTv.setText("");
                        }

                        if(!TextUtils.isEmpty(saleExtraInfo.getTitle())){
                            titleE2Tv.setText(saleExtraInfo.getTitle());
                        }else{
                            titleE2Tv.setText("");
                        }

                        if(!TextUtils.isEmpty(saleExtraInfo.getDes())){
                            desE2Tv.setText(saleExtraInfo.getDes());
                        }else{
                            desE2Tv.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Blanks all six texts and also clears the click data, which resetFields then clears again.
     */
    private void clearTexts(){
        titleE2Tv.setText("");
        desE2Tv.setText("");
        timeTv.setText("");
        priceTv.setText("");
        titleTv.setText("");
        desTv.setText("");
        url = null;
        id = 0;
        dataSource = 0;
        logTrackInfo = null;
    }

    public void setThumb(Bitmap bmp){
        if(bannerIv == null){
            return;
        }
        // A null bitmap shows a solid ColorDrawable instead of an image.
        if (bmp != null) {
            bannerIv.setImageBitmap(bmp);
        } else {
            bannerIv.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }

    /**
     * Exposes the banner view to callers.
     */
    public ImageView getThumbIv(){
        return bannerIv;
    }

}
