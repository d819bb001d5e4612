/*
 * Binds one sale layout entry to an inflated card: a picture whose height is derived from the
 * file's pixel size, a title, a description, a scene tag, up to three count labels and a colored
 * prefix label with a triangle. The constructor inflates the layout and looks up the child views.
 * setInfo then fills them from the first file item and the first layout item of a
 * SaleLayoutUIItem. It also stores the id, url, data source and tracking string that a later click
 * passes to the registered IQbb6UrlListener. The bitmap is set separately through setThumb, and
 * getPicImg exposes the image view to callers.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;

import java.io.Serializable;

public class MallCrazyBuyX3View extends FrameLayout{

    private MonitorTextView tagTv;
    private MonitorTextView labelTv;
    private MonitorTextView titleTv;
    private MonitorTextView desTv;
    private MonitorTextView collectNumTv;
    private MonitorTextView seenNumTv;
    private MonitorTextView salesNumTv;
    private ImageView picImg;
    private TriangleView triangleView;
    /**
     * Click target; when it is null, clicks on the card are ignored.
     */
    private IQbb6UrlListener mQbb6UrlListener;
    /**
     * This value and the next three form the click payload written by setInfo; mId and mDataSrc
     * keep their previous values when the new item has null for them.
     */
    private int mDataSrc;
    private long mId;
    private String mUrl;
    private String logTrackInfo;
    private View numsLayout;
    private View collectImg;
    private View seenImg;
    private View salesImg;


    public MallCrazyBuyX3View(Context context) {
        this(context, null);
    }

    public MallCrazyBuyX3View(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MallCrazyBuyX3View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is what lets initViews find them with findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.view_mall_crazy_x3, this,true);
        initViews();
        // The whole card is the click target, so a tap anywhere forwards the stored id, url,
        // source and tracking info.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mQbb6UrlListener != null ){
                    mQbb6UrlListener.onQbb6Click(mId,mUrl,mDataSrc,logTrackInfo);
                }
            }
        });
    }


    public void setQbb6UrlListener(IQbb6UrlListener mQbb6UrlListener) {
        this.mQbb6UrlListener = mQbb6UrlListener;
    }

    private void initViews(){
        setBackgroundColor(Color.WHITE);
        tagTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_tag);
        labelTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_label);
        picImg = (ImageView) findViewById(R.id.img_mall_crazy_x3_pic);
        titleTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_title);
        desTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_des);
        collectNumTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_collect_num);
        seenNumTv = (MonitorTextView) findViewById(R.id.tv_mall_crazy_x3_seen_num);
        salesNumTv = (MonitorTextView)findViewById(R.id.tv_mall_crazy_x3_sales_num);


        triangleView = (TriangleView) findViewById(R.id.triangle_mall_crazy_x3_label);

        numsLayout = findViewById(R.id.layout_mall_crazy_x3_nums);
        salesImg = findViewById(R.id.img_mall_crazy_x3_sales_num);
        collectImg = findViewById(R.id.img_mall_crazy_x3_collect_num);
        seenImg = findViewById(R.id.img_mall_crazy_x3_seen_num);

        // Title and description widths are a fixed fraction of the screen width, for example 1080
        // px gives (int)(1080 * 0.75714284) = 817 px.
        ViewGroup.LayoutParams tLParams = titleTv.getLayoutParams();
        tLParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.75714284F);
        titleTv.setLayoutParams(tLParams);

        ViewGroup.LayoutParams desTvLparams = desTv.getLayoutParams();
        desTvLparams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.75714284F);
        desTv.setLayoutParams(desTvLparams);
    }

    public void setInfo(SaleLayoutUIItem uiItem){
        if(uiItem == null){
            return;
        }
        // Only the first file item is laid out; an empty or null list leaves the picture height
        // unchanged.
        if(uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()){
            FileItem fileItem = uiItem.fileItemList.get(0);
            if(fileItem != null) {
                // A display size computed on an earlier bind is stored in the FileItem and reused,
                // so the file JSON is parsed only once per item.
                if (fileItem.displayWidth > 0 && fileItem.displayHeight > 0) {
                    ViewGroup.LayoutParams imgLP = picImg.getLayoutParams();
                    imgLP.height = fileItem.displayHeight;
                    picImg.setLayoutParams(imgLP);
                } else {
                    fileItem.index = 0;
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    // The picture spans the screen minus the left padding on both sides, for
                    // example 1080 - 2 * 30 = 1020 px.
                    int thumbWidth = ScreenUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.padding_left_crazy_x3_layout) * 2;
                    if (fileData != null && fileData.getHeight() != null && fileData.getWidth() != null) {
                        // Height follows the source aspect ratio: an 800 x 400 file gives a scale
                        // of 0.5, so the height is 1020 * 0.5 = 510 px.
                        float scale = fileData.getHeight() / (fileData.getWidth() * 1.0F);
                        int thumbHeight = (int) (thumbWidth * scale);
                        fileItem.displayWidth = thumbWidth;
                        fileItem.displayHeight = thumbHeight;
                    } else {
                        fileItem.displayWidth = thumbWidth;
                        // Without usable dimensions a fixed width-to-height ratio of 1.84 is
                        // assumed, so 1020 px wide becomes (int)(1020 / 1.84) = 554 px high.
                        float scale = 1.84f;
                        int thumbHeight = (int) (thumbWidth / scale);
                        fileItem.displayHeight = thumbHeight;
                    }
                    ViewGroup.LayoutParams imgLP = picImg.getLayoutParams();
                    imgLP.height = fileItem.displayHeight  ;
                    picImg.setLayoutParams(imgLP);
                }

            }
        }

        // Only the first layout item is read; with no items, the text views and the click payload
        // keep whatever the previous bind left.
        if(uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()){
            SaleLayoutItem saleLayoutItem = uiItem.layoutItems.get(0);
            mUrl = saleLayoutItem.getUrl();
            if (saleLayoutItem.getId() != null){
                mId = saleLayoutItem.getId();
            }
            if(saleLayoutItem.getDataSource() != null){
                mDataSrc = saleLayoutItem.getDataSource();
            }
            logTrackInfo = saleLayoutItem.getLogTrackInfo();

            SaleExtraInfo saleExtraInfo = saleLayoutItem.getExtraInfo();
            if(saleExtraInfo != null){
                // Each text view is hidden with GONE when its field is empty, so that the
                // surrounding layout closes the gap.
                if(TextUtils.isEmpty(saleExtraInfo.getTitle())){
                    titleTv.setVisibility(GONE);
                }else{
                    titleTv.setVisibility(VISIBLE);
                    titleTv.setText(saleExtraInfo.getTitle());
                }

                if(TextUtils.isEmpty(saleExtraInfo.getDes())){
                    desTv.setVisibility(GONE);
                }else{
                    desTv.setVisibility(VISIBLE);
                    desTv.setText(saleExtraInfo.getDes());
                }

                if(TextUtils.isEmpty(saleExtraInfo.getScene())){
                    tagTv.setVisibility(GONE);
                }else{
                    tagTv.setVisibility(VISIBLE);
                    tagTv.setText(saleExtraInfo.getScene());
                }

                String numStr ;
                // Set when any of the three count strings is non-empty; the row that holds all
                // three is shown only in that case.
                boolean showNum = false;
                numStr = saleExtraInfo.getFavorStr();
                if(!TextUtils.isEmpty(numStr)){
                    showNum = true;
                    // Visibility is changed only when it differs, which avoids redundant
                    // visibility updates during repeated binds.
                    if(collectImg.getVisibility() != VISIBLE){
                        collectImg.setVisibility(VISIBLE);
                    }
                    if( collectNumTv.getVisibility() != VISIBLE){
                        collectNumTv.setVisibility(VISIBLE);
                    }
                    // adjustText shrinks a trailing '+', so a value such as "999+" renders its
                    // plus sign slightly smaller.
                    collectNumTv.setText( adjustText(numStr));
                }else {
                    if(collectImg.getVisibility() != GONE){
                        collectImg.setVisibility(GONE);
                    }
                    if(collectNumTv.getVisibility() != GONE){
                        collectNumTv.setVisibility(GONE);
                    }
                }

                numStr = saleExtraInfo.getViewStr();
                if(!TextUtils.isEmpty(numStr)){
                    showNum = true;
                    if(seenImg.getVisibility() != VISIBLE){
                        seenImg.setVisibility(VISIBLE);
                    }
                    if( seenNumTv.getVisibility() != VISIBLE){
                        seenNumTv.setVisibility(VISIBLE);
                    }
                    seenNumTv.setText( adjustText(numStr));
                }else {
                    if(seenImg.getVisibility() != GONE){
                        seenImg.setVisibility(GONE);
                    }
                    if(seenNumTv.getVisibility() != GONE){
                        seenNumTv.setVisibility(GONE);
                    }
                }

                numStr = saleExtraInfo.getSaleStr();
                if(!TextUtils.isEmpty(numStr)){
                    showNum = true;
                    if(salesImg.getVisibility() != VISIBLE){
                        salesImg.setVisibility(VISIBLE);
                    }
                    if( salesNumTv.getVisibility() != VISIBLE){
                        salesNumTv.setVisibility(VISIBLE);
                    }
                    salesNumTv.setText( adjustText(numStr));
                }else {
                    if(salesImg.getVisibility() != GONE){
                        salesImg.setVisibility(GONE);
                    }
                    if(salesNumTv.getVisibility() != GONE){
                        salesNumTv.setVisibility(GONE);
                    }
                }

                if(!showNum){
                    if(numsLayout.getVisibility() != GONE){
                        numsLayout.setVisibility(GONE);
                    }
                }else {
                    if(numsLayout.getVisibility() != VISIBLE){
                        numsLayout.setVisibility(VISIBLE);
                    }
                }

                // The label and triangle use INVISIBLE rather than GONE, so they keep their space
                // and the rest of the card does not shift.
                if(!TextUtils.isEmpty(saleExtraInfo.getPrefix())){
                    labelTv.setText(saleExtraInfo.getPrefix());
                    labelTv.setVisibility(VISIBLE);
                    triangleView.setVisibility(VISIBLE);
                }else{
                    labelTv.setVisibility(INVISIBLE);
                    triangleView.setVisibility(INVISIBLE);
                }

            }else {
                numsLayout.setVisibility(GONE);
                titleTv.setVisibility(GONE);
                desTv.setVisibility(GONE);
                tagTv.setVisibility(GONE);

                labelTv.setVisibility(INVISIBLE);
                triangleView.setVisibility(INVISIBLE);
            }

            // The style JSON supplies the label background color and the triangle color as hex
            // strings without a leading '#'.
            String styleJson = saleLayoutItem.getStyleJson();
            if(!TextUtils.isEmpty(styleJson)){
                Gson gson = GsonUtil.createGson();
                try {
                    StyleInfo styleInfo = gson.fromJson(styleJson, StyleInfo.class);
                    if(!TextUtils.isEmpty(styleInfo.getBackgroundColor())){
                        int backColor = Color.parseColor("#"+styleInfo.getBackgroundColor());
                        // mutate gives this view its own drawable state, so recoloring does not
                        // change other views that share the same background resource.
                        GradientDrawable gradientDrawable = (GradientDrawable) labelTv.getBackground().mutate();
                        gradientDrawable.setColor(backColor);
                    }
                    if(!TextUtils.isEmpty(styleInfo.getTriangleColor())){
                        int color = Color.parseColor("#"+styleInfo.getTriangleColor());
                        triangleView.setFillColor(color);
                        triangleView.setStrokeColor(color);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A null bitmap shows a solid fill of fixed color in place of the picture, so a recycled card
     * does not keep an older image.
     */
    public void setThumb(Bitmap bitmap){
        if(bitmap != null){
            picImg.setImageBitmap(bitmap);
        }else{
            ColorDrawable drawable = new ColorDrawable(0xfff0f0f0);
            picImg.setImageDrawable(drawable);
        }
    }

    public ImageView getPicImg() {
        return picImg;
    }



    /**
     * Wraps the string in a span builder and applies a 0.9 relative size to a final '+' only; for
     * example "1.2w+" keeps "1.2w" at full size. An empty or null input returns null, but setInfo
     * calls this only with non-empty strings.
     */
    private SpannableStringBuilder adjustText(String s){
        if(!TextUtils.isEmpty(s)){
            SpannableStringBuilder builder = null;
            if(s.charAt(s.length() - 1) == '+'){
                builder = new SpannableStringBuilder(s);
                builder.setSpan(new RelativeSizeSpan(0.9f),
                        builder.length()-1,builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                builder = new SpannableStringBuilder(s);
            }
            return builder;
        }else{
            return null;
        }
    }


    /**
     * Target type for the style JSON; Gson creates it through the private no-argument constructor
     * and fills the two fields by name.
     */
    static class StyleInfo implements Serializable{
        // Field names are the JSON keys read by Gson
        private String a;
        private String b;

        private StyleInfo() {}

        public String getBackgroundColor() {
            return a;
        }

        public String getTriangleColor() {
            return b;
        }
    }

}
