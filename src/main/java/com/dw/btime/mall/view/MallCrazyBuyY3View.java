/*
 * Binds one sale entry into a card whose thumbnail is a square as wide as the screen. The
 * constructors compute that size, and onFinishInflate looks up the children and applies the size
 * to the thumbnail. It also installs a click listener that forwards the stored id, url, data
 * source and tracking info. setInfo fills the title, the member price, the struck-through other
 * price and the emptyView overlay from the first layout item, while setThumb supplies the bitmap.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.MonitorTextView;

public class MallCrazyBuyY3View extends LinearLayout{

    private ImageView thumbView;
    private MonitorTextView titleView;
    private MonitorTextView priceView;
    private MonitorTextView priceProView;
    private ImageView emptyView;
    private IQbb6UrlListener qbb6UrlListener;
    private View rmbView;
    private TextView prefixView;

    public void setQbb6UrlListener(IQbb6UrlListener listener){
        this.qbb6UrlListener = listener;
    }

    private String url;
    private long itemId;
    private int dataSource;
    private String logTrackInfo;

    /**
     * Screen width in pixels and the thumbnail side. Dividing by 1.0f keeps the height equal to
     * the width, so a 1080-pixel-wide screen gives a 1080 by 1080 thumbnail.
     */
    private int screenWidth;
    private int thumbHeight;


    private void initSize(){
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        thumbHeight = (int)(screenWidth / 1.0f);
    }
    public MallCrazyBuyY3View(Context context) {
        super(context);
        initSize();
    }

    public MallCrazyBuyY3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public MallCrazyBuyY3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbView = (ImageView)findViewById(R.id.thumb);
        titleView = (MonitorTextView)findViewById(R.id.title_tv);
        priceProView = (MonitorTextView)findViewById(R.id.pricepro_tv);
        priceView = (MonitorTextView)findViewById(R.id.price_tv);
        emptyView = (ImageView)findViewById(R.id.empty_iv);
        rmbView = findViewById(R.id.tv_rmb);
        prefixView = (TextView)findViewById(R.id.tv_price_prefix);
        // Must follow the child lookups above, since it returns early while thumbView is null.
        updateThumbLayout();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qbb6UrlListener != null){
                    qbb6UrlListener.onQbb6Click(itemId, url, dataSource, logTrackInfo);
                }
            }
        });
    }

    /**
     * Click data is not cleared here, so when the new layout item has no id or data source, the
     * values from the previous bind remain.
     */
    public void setInfo(SaleLayoutUIItem item){
        if(null == item){
            return;
        }
        setThumb(null);

        // fileItemList is read without a null check, so callers must supply a list. The first file
        // item gets the square display size.
        if(!item.fileItemList.isEmpty()){
            FileItem fileItem = item.fileItemList.get(0);
            if(fileItem != null) {
                fileItem.displayWidth = screenWidth;
                fileItem.displayHeight = thumbHeight;
            }
        }

        if(item.layoutItems != null && !item.layoutItems.isEmpty()){
            SaleLayoutItem layoutItem = item.layoutItems.get(0);
            // A null first item or missing extra info blanks both prices and returns, leaving the
            // title from the previous bind in place.
            if(null == layoutItem){
                priceView.setText("");
                priceProView.setText("");
                return;
            }

            url = layoutItem.getUrl();
            if(layoutItem.getId() != null){
                itemId = layoutItem.getId();
            }
            if (layoutItem.getDataSource() != null) {
                dataSource = layoutItem.getDataSource();
            }
            logTrackInfo = layoutItem.getLogTrackInfo();

            SaleExtraInfo extraInfo = null;
            extraInfo = layoutItem.getExtraInfo();
            if(null == extraInfo){
                emptyView.setVisibility(GONE);
                priceView.setText("");
                priceProView.setText("");
                return;
            }

            if(!TextUtils.isEmpty(extraInfo.getTitle())){
                titleView.setText(extraInfo.getTitle());
            }else{
                titleView.setText("");
            }

            // The names are crossed as they stand. price holds getPricePro and goes to
            // priceProView next to rmbView; pricePro holds getPrice and goes struck through to
            // priceView. -1 marks a missing value.
            long price = -1;
            if(extraInfo.getPricePro() != null){
                price = extraInfo.getPricePro();
            }

            long pricePro = -1;
            if(extraInfo.getPrice() != null){
                pricePro = extraInfo.getPrice();
            }

            if (!TextUtils.isEmpty(extraInfo.getMemberPriceTitle())) {
                BTViewUtils.setViewVisible(prefixView);
                prefixView.setText(extraInfo.getMemberPriceTitle());
            } else {
                BTViewUtils.setViewGone(prefixView);
            }

            if(-1 == price){
                priceProView.setText("");
                BTViewUtils.setViewGone(rmbView);
            }else{
                BTViewUtils.setViewVisible(rmbView);
                // Prices are in hundredths, so 1999 shows as 19.99. This label uses
                // getPriceFormatNoChar, and rmbView is shown only while a value is present.
                String format = getResources().getString(MallUtils.getPriceFormatNoChar(price), (float)price/100);
                priceProView.setText(format);
            }

            if(-1 == pricePro){
                priceView.setText("");
            }else{
                priceView.setVisibility(View.VISIBLE);
                String format = getResources().getString(MallUtils.getPriceFormat(pricePro), (float)pricePro/100);
                priceView.setText(format);
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            // Equal values, including both -1, hide the struck price. priceView becomes visible
            // again only when getPrice is non-null, so an empty struck price keeps its earlier
            // visibility.
            if(price == pricePro){
                priceView.setVisibility(View.GONE);
            }

            // Only status 3 shows emptyView; any other or missing status hides it.
            int status = extraInfo.getStatus() != null ? extraInfo.getStatus() : 0;
            if (status == 3) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The cast requires the thumbnail's parent to be a FrameLayout. The size is applied once at
     * inflation, not on each bind.
     */
    private void updateThumbLayout(){
        if(null == thumbView ){
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
        if(null == params){
            params = new FrameLayout.LayoutParams(screenWidth, thumbHeight);
        }else{
            params.height = thumbHeight;
            params.width = screenWidth;
        }
        thumbView.setLayoutParams(params);
    }

    /**
     * Null shows a light gray placeholder. setInfo calls this first, so a reused card shows the
     * placeholder until a new bitmap is set.
     */
    public void setThumb(Bitmap bitmap){
        if(thumbView == null){
            return;
        }
        if(bitmap == null){
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }else{
            thumbView.setImageBitmap(bitmap);
        }

    }

    public ImageView getThumb(){
        return thumbView;
    }
}
