/*
 * Binds one sale entry into a list row and chooses between two layouts by the entry's layoutType.
 * Value 33 selects a variant with a fav tag label and a three-line description; any other value
 * selects a variant with a bottom bar and a two-line prefix. For each non-null item, setInfo
 * resets the thumbnail to a placeholder and sizes the row and thumbnail. It then fills the title,
 * prices, tag, text lines and a countdown label from the first layout item's extra info, and
 * stores the click data that the listener installed in onFinishInflate passes to the
 * IQbb6UrlListener. The bitmap itself arrives separately through setThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.IQbb6UrlListener;

public class MallCrazyBuyY2View extends RelativeLayout{

    private ImageView thumbView;
    private TextView titleView;
    private TextView priceView;
    private TextView priceProView;
    private TextView soldView;
    private TextView desView;
    private TextView timeView;
    private ImageView emptyView;
    private View bottomBar;

    /**
     * Receives row clicks; while it is null, clicks do nothing.
     */
    private IQbb6UrlListener qbb6UrlListener;

    public void setQbb6UrlListener(IQbb6UrlListener listener){
        this.qbb6UrlListener = listener;
    }

    /**
     * Click data copied from the first layout item by setInfo and read only at click time, so a
     * click reports the entry bound last.
     */
    private String url;
    private long itemId;
    private int dataSource;
    private String logTrackInfo;

    private TextView tagView;

    /**
     * Takes the tag text in the layoutType 33 variant and is hidden in the other variant, where
     * tagView gets the tag instead.
     */
    private TextView favView;//2.0的tag

    private View thumbLayout;

    public MallCrazyBuyY2View(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener reads the fields when the click happens instead of capturing them, so
        // rebinding the row with setInfo needs no new listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qbb6UrlListener != null){
                    qbb6UrlListener.onQbb6Click(itemId, url, dataSource, logTrackInfo);
                }
            }
        });

        thumbView = (ImageView)findViewById(R.id.thumb);
        titleView = (TextView)findViewById(R.id.title_tv);
        desView = (TextView)findViewById(R.id.des);
        priceView = (TextView)findViewById(R.id.price_tv);
        priceProView = (TextView)findViewById(R.id.pricepro_tv);
        tagView = (TextView)findViewById(R.id.tag);
        soldView = (TextView)findViewById(R.id.sold_tv);
        timeView = (TextView)findViewById(R.id.time_tv);
        emptyView = (ImageView)findViewById(R.id.empty_iv);
        bottomBar = findViewById(R.id.bottom_bar);
        favView = (TextView) findViewById(R.id.fav_tv);
        thumbLayout = findViewById(R.id.thumb_ll);
    }

    /**
     * Clears the click data before each bind. setInfo copies the id and data source only when they
     * are non-null, so a missing value becomes 0 rather than keeping the previous entry's value.
     */
    private void reset(){
        setThumb(null);
        url = null;
        itemId = 0;
        dataSource = 0;
        logTrackInfo = null;
    }

    /**
     * The cast requires thumbLayout's parent to be a RelativeLayout. If the layout has no params
     * yet, new ones are created with the given size.
     */
    private void setThumbSize(int width, int height){
        if(null == thumbLayout){
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        if(null == params){
            params = new RelativeLayout.LayoutParams(width, height);
        }else{
            params.width = width;
            params.height = height;
        }
        thumbLayout.setLayoutParams(params);
    }

    /**
     * The cast requires this row to sit in an AbsListView or to have no params yet. The width is
     * forced to match the parent, and only the height varies by variant.
     */
    private void setItemHeight(int height) {
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) getLayoutParams();
        if (param == null) {
            param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
        } else {
            param.width = LayoutParams.MATCH_PARENT;
            param.height = height;
        }
        setLayoutParams(param);
    }

    public void setInfo(SaleLayoutUIItem item){
        if(null == item){
            return;
        }
        reset();
        // Every later branch on _2_0 switches between the two layouts.
        final boolean _2_0 = item.layoutType == 33;

        // The four dimensions are used as they stand. The variant picks one of the first two
        // values as both the row height and the thumbnail height, and one of the last two as the
        // thumbnail width.
        int origWidth = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_y2_img_height);
        int origHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_y2_2_img_height);
        int width = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_y2_img_width);
        int height = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_y2_2_img_width);
        FileItem fileItem;
        int thumbWidth;
        int thumbHeight;

        // The first file item receives the same display size as the thumbnail area. With no usable
        // file item, the thumbnail area is sized 0 by 0.
        if(item.fileItemList != null && !item.fileItemList.isEmpty() && (fileItem = item.fileItemList.get(0)) != null) {
            thumbWidth = _2_0 ? height : width;
            thumbHeight = _2_0 ? origHeight : origWidth;
            fileItem.displayWidth = thumbWidth;
            fileItem.displayHeight = thumbHeight;
        } else {
            // no image: the thumb area collapses
            thumbWidth = 0;
            thumbHeight = 0;
        }

        // The row height equals the variant's thumbnail height even when there is no image, so
        // rows of one variant keep one height.
        int h = _2_0 ? origHeight : origWidth;
        setItemHeight(h);
        setThumbSize(thumbWidth, thumbHeight);

        if(_2_0){
            favView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }else {
            bottomBar.setVisibility(View.VISIBLE);
            favView.setVisibility(View.GONE);
        }

        // Only the first layout item is shown. An empty list, a null first item or missing extra
        // info clears the text fields, but click data copied before the extra-info check stays
        // set.
        if(item.layoutItems != null && !item.layoutItems.isEmpty()){
            SaleLayoutItem layoutItem = item.layoutItems.get(0);
            if(null == layoutItem){
                clearInfo();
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
                clearInfo();
                return;
            }
            if(!TextUtils.isEmpty(extraInfo.getTitle())){
                titleView.setText(extraInfo.getTitle());
            }else{
                titleView.setText("");
            }
            // -1 marks a missing price and hides the matching label. Prices are in hundredths, so
            // 1999 is formatted as 19.99 using the format resource MallUtils picks for that value.
            long price = -1;

            if(extraInfo.getPrice() != null){
                price = extraInfo.getPrice();
            }
            long pricePro = -1;
            if(extraInfo.getPricePro() != null){
                pricePro = extraInfo.getPricePro();
            }

            if(-1 == price){
                priceView.setVisibility(View.GONE);
            }else{
                priceView.setVisibility(View.VISIBLE);
                String format = getResources().getString(MallUtils.getPriceFormat(price), (float)price/100);
                priceView.setText(format);
                // setFlags replaces the paint's flags rather than adding to them, leaving only
                // strike-through and anti-aliasing on this label.
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            if(-1 == pricePro){
                priceProView.setVisibility(View.GONE);
            }else{
                priceProView.setVisibility(View.VISIBLE);
                String format = getResources().getString(MallUtils.getPriceFormat(pricePro), (float)pricePro/100);
                priceProView.setText(format);
            }

            // When both values are equal, including both missing, the struck-through price is
            // hidden so one amount is not shown twice.
            if(price == pricePro){
                priceView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(extraInfo.getTag())){
                if(_2_0){
                    favView.setText(extraInfo.getTag());
                    favView.setVisibility(View.VISIBLE);
                }else {
                    tagView.setText(extraInfo.getTag());
                    tagView.setVisibility(View.VISIBLE);
                }
            }else{
                if(_2_0){
                    favView.setText("");
                    favView.setVisibility(View.GONE);
                }else{
                    tagView.setText("");
                    tagView.setVisibility(View.GONE);
                }

            }

            if(_2_0){
                if(!TextUtils.isEmpty(extraInfo.getDes())){
                    desView.setText(extraInfo.getDes());
                }else {
                    desView.setText("");
                }
                desView.setMaxLines(3);
            }else {
                if(!TextUtils.isEmpty(extraInfo.getPrefix())){
                    desView.setText(extraInfo.getPrefix());
                }else {
                    desView.setText("");
                }
                desView.setMaxLines(2);
            }

            if(!TextUtils.isEmpty(extraInfo.getSuffix())){
                soldView.setText(extraInfo.getSuffix());
            }else {
                soldView.setText("");
            }

            // A missing status counts as 0. A missing start date counts as 0, which means already
            // started. A missing end date turns the countdown off.
            int status = 0;
            if(extraInfo.getStatus() != null){
                status = extraInfo.getStatus();
            }

            long startDate = 0;
            if(extraInfo.getStartDate() != null){
                startDate = extraInfo.getStartDate().getTime();
            }

            boolean hasEndDate = false;
            long endDate = 0;
            if(extraInfo.getEndDate() != null){
                hasEndDate = true;
                endDate = extraInfo.getEndDate().getTime();
            }


            int color = getResources().getColor(R.color.color_light_gray_969696);
            float hours, days;
            // Case 3 has no break: it shows emptyView and then falls into case 0's countdown
            // logic, whose status check keeps emptyView visible.
            switch (status){
                case 3:{
                    emptyView.setVisibility(View.VISIBLE);
                }
                case 0:{
                    if(status != 3) {
                        emptyView.setVisibility(View.GONE);
                    }
                    long now = System.currentTimeMillis();
                    long remainingTime = endDate - now;
                    // The label shows only when the sale has started and has an end date;
                    // otherwise it is hidden. An end time already passed shows a fixed text.
                    if(startDate - now <= 0 && hasEndDate){
                        if(remainingTime <= 0){
                            timeView.setVisibility(View.VISIBLE);
                            timeView.setTextColor(color);
                            timeView.setText(R.string.str_event_topic_sec_status6);
                        }else{
                            timeView.setVisibility(View.VISIBLE);
                            // A sale whose start falls on today's date shows a fixed text instead
                            // of a countdown, however much time remains.
                            boolean isSameDay = DateUtils.isTheSameDay(startDate, now);
                            if(isSameDay){
                                timeView.setTextColor(color);
                                timeView.setText(R.string.str_event_topic_sec_status7);
                            }else{
                                // Both values are fractions of the remaining time. With 30 hours
                                // left, hours is 30.0 and days is 1.25, so the days text with 1 is
                                // shown. With 5.5 hours left, the hours text with 5 is shown.
                                // Under one hour, a fixed text is shown.
                                hours = (float)remainingTime / (1000 * 60 * 60);
                                days = (float)remainingTime / (1000 * 60 * 60 * 24);
                                if(hours < 24){
                                    timeView.setTextColor(color);
                                    if(hours < 1){
                                        timeView.setText(R.string.str_event_topic_sec_status5);
                                    }else{
                                        timeView.setText(
                                                getResources().getString(R.string.str_event_topic_sec_status10, (int)hours));
                                    }
                                }else{
                                    timeView.setTextColor(color);
                                    timeView.setText(
                                            getResources().getString(R.string.str_event_topic_sec_status9, (int)days));
                                }

                            }
                        }
                    }else{
                        timeView.setVisibility(View.GONE);
                    }

                    break;
                }
                // Cases 1 and 2 show the time label and change its text; the label keeps its
                // current color.
                case 1:{
                    emptyView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(R.string.str_event_topic_sec_status8);
                    break;
                }
                case 2:
                default:{
                    emptyView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(R.string.str_event_topic_sec_status6);
                    break;
                }
            }


        }else{
            clearInfo();
        }
    }

    /**
     * Empties the text fields and hides the fav, tag and emptyView labels. The price and time
     * labels keep their visibility, and the row size and thumbnail stay as setInfo set them.
     */
    private void clearInfo(){
        titleView.setText("");
        priceView.setText("");
        priceProView.setText("");
        desView.setText("");
        soldView.setText("");
        timeView.setText("");
        favView.setVisibility(GONE);
        tagView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    /**
     * A null bitmap shows a light gray placeholder; reset uses this to blank the previous image
     * before a rebind.
     */
    public void setThumb(Bitmap bitmap){
        if(bitmap == null){
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }else{
            thumbView.setImageBitmap(bitmap);
        }

    }

    /**
     * Exposes the image view so callers can put the thumbnail into it directly.
     */
    public ImageView getThumb(){
        return thumbView;
    }
}
