/*
 * Binds one flash-sale entry onto a notice-style row and animates its sales bar, following the
 * same flow as MallSecKillItemView. onFinishInflate finds the views, sets the bar range to 500 and
 * wires the action button, so it runs before setInfo. setInfo copies ids, status and remind flag
 * into fields and sets texts, prices, divider and button state. playAnim then runs
 * ProgressAnimRunnable on the Handler given to setInfo, which steps the progress field toward
 * saleRate*5 every 15 ms. All image-load callbacks end in setThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;

import java.util.Date;

public class MallSecKillNoticeItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private TextView titleView;
    private TextView descView;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView priceView;
    private TextView priceProView;
    private TextView buttonView;
    private TextView statusView;
    private View dividerView;
    /**
     * Current animated bar position; it can pass the target, since only the value handed to the
     * bar is clamped.
     */
    private int progress = 0;
    private int saleRate;
    private boolean withRemind;
    private Date startDate;
    private long scheduleItemId;
    private long numIid;
    private String logTrackInfo;
    private int status;
    private String url;

    /**
     * Set by setInfo; without it playAnim and the runnable post nothing.
     */
    private Handler handler;

    private ProgressAnimRunnable animRunnable;
    private OnHandleSecKillListener listener;

    public void setOnHandleSecKillListener(OnHandleSecKillListener listener) {
        this.listener = listener;
    }

    public interface OnHandleSecKillListener{
        void onNotice(String url, Date date, long scheduleItemId, boolean remindOrUnRemind);
        void onQbb6Click(String url, long secKillItemId, long numIId, String trackinfo);
    }

    public MallSecKillNoticeItemView(Context context) {
        super(context);
    }

    public MallSecKillNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallSecKillNoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleView = (TextView) findViewById(R.id.title_tv);
        descView = (TextView) findViewById(R.id.des_tv);
        progressLayout = findViewById(R.id.progress_ll);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentView = (TextView) findViewById(R.id.percent_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        priceProView = (TextView) findViewById(R.id.pricepro_tv);
        buttonView = (TextView) findViewById(R.id.btn_go);
        statusView = (TextView) findViewById(R.id.status_tv);
        progressBar.setMax(500);
        dividerView = findViewById(R.id.v_divider);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, status 1 toggles the reminder by passing the opposite of
                // withRemind, and any other status is reported as a buy click.
                if (listener != null){
                    if (status == 1){
                        listener.onNotice(url, startDate, scheduleItemId, !withRemind);
                    }else{
                        listener.onQbb6Click(url, scheduleItemId, numIid, logTrackInfo);
                    }
                }
            }
        });
    }
    public void setInfo(MallSecKillUIItem item, int itemIndex, Handler handler){
        this.handler = handler;
        if(item != null){
            // If the division throws, the rate becomes 0; negative results are raised to 0 below.
            try{
                saleRate = (int)(item.saleVolume * 100 /item.quantity);
            }catch (Exception e) {
                saleRate  = 0;
                e.printStackTrace();
            }
            if (saleRate < 0){
                saleRate = 0;
            }
            // The rate goes through a resource format first and a literal % is appended
            // afterwards, so a rate of 25 is substituted into str_mall_notice_percent before the
            // sign is added.
            String format = getResources().getString(R.string.str_mall_notice_percent);
            String percent = String.format(format, saleRate);
            percentView.setText(percent + "%");
            withRemind = item.withRemind;
            startDate = item.startDate;
            scheduleItemId = item.schItemId;
            numIid = item.numIId;
            logTrackInfo = item.logTrackInfo;
            status = item.status;
            url = item.url;
            // A positive index restarts the animation from zero; index 0 keeps the previous
            // position.
            if (itemIndex > 0){
                progress = 0;
                progressBar.setProgress(0);
            }

            int width = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_width);
            int height = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_height);
            // Only the first file item gets the thumbnail pixel size; null or empty lists are
            // skipped.
            if(item.fileItemList != null && !item.fileItemList.isEmpty()){
                FileItem fileItem = item.fileItemList.get(0);
                if(fileItem != null){
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                }
            }

            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            }else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(item.desc)) {
                descView.setText(item.desc);
            }else {
                descView.setText("");
            }
            // item.needBottom decides whether the bottom divider shows.
            if (item.needBottom) {
                BTViewUtils.setViewVisible(dividerView);
            } else {
                BTViewUtils.setViewGone(dividerView);
            }
            long price = item.price;
            long priceShow = item.pricePro;
            // When no sale price is set, the original price is shown in its place, e.g. price 5000
            // with pricePro -1 gives priceShow 5000. The equality check below then hides the
            // struck-through original, so only one price appears.
            if (-1 == priceShow && price != -1) {
                priceShow = price;
            }
            if (-1 == price){
                priceView.setVisibility(View.GONE);
            }else{
                priceView.setVisibility(View.VISIBLE);
                // The original price is in hundredths and uses the format string from
                // MallUtils.getPriceFormat; setFlags leaves only strike-through and anti-aliasing
                // on its paint.
                priceView.setText(getResources().getString(MallUtils.getPriceFormat(price),
                        (float)price/100));
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }
            if (-1 == priceShow){
                priceProView.setVisibility(View.GONE);
            }else{
                priceProView.setVisibility(View.VISIBLE);
                // The shown price is passed as the raw value to MallUtils.getAdaptivePriceNoRmb,
                // not divided by 100 here.
                priceProView.setText(MallUtils.getAdaptivePriceNoRmb(this.getContext(), priceShow));
            }
            if (price == priceShow){
                priceView.setVisibility(View.GONE);
            }
            int color;
            // Status 1 hides the bar and shows item.tips. The button is an outline with Y2 text
            // when a reminder is set, and a filled remind button with white text otherwise.
            if (status == 1){
                if (withRemind){
                    buttonView.setBackgroundResource(R.drawable.shape_mall_seckill_btn);
                    buttonView.setText(R.string.str_mall_seckill_unremind_me);
                    color = getResources().getColor(R.color.Y2);
                    buttonView.setTextColor(color);
                }else{
                    buttonView.setBackgroundResource(R.drawable.shape_mall_immediate_buy);
                    buttonView.setText(R.string.str_sec_kill_notice_remind);
                    buttonView.setTextColor(Color.WHITE);
                }
                progressLayout.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(item.tips);
            }else{
                // Any other status keeps the bar visible and removes the status line, even when
                // sold out; only the button background and label set sold out (sales reached
                // quantity) apart from on sale.
                if (item.saleVolume >= item.quantity) {
                    buttonView.setBackgroundResource(R.drawable.shape_mall_notice_out_of_stock);
                    buttonView.setText(R.string.str_sec_kill_notice_out_of_stock);
                } else {
                    buttonView.setBackgroundResource(R.drawable.shape_mall_immediate_buy);
                    buttonView.setText(R.string.str_sec_kill_notice_flash_sale);
                }
                BTViewUtils.setViewGone(statusView);
                buttonView.setTextColor(Color.WHITE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses one runnable instance and posts it at once when a handler was supplied.
     */
    public void playAnim(){
        if (animRunnable == null){
            animRunnable = new ProgressAnimRunnable();
        }
        if (handler != null){
            handler.post(animRunnable);
        }
    }

    /**
     * Step per tick grows with the target: 15 above 400, 10 above 300, 5 above 100, otherwise 3. A
     * target of 450 is reached after 30 ticks of 15.
     */
    private void advanceProgress(int maxProgress) {

        if (maxProgress > 400) {
            progress += 15;
        } else if (maxProgress > 300) {
            progress += 10;
        } else if (maxProgress > 100) {
            progress += 5;
        } else {
            progress += 3;
        }
        progressBar.setProgress(progress <= maxProgress ? progress : maxProgress);
    }

    class ProgressAnimRunnable implements Runnable {

        @Override
        public void run() {
            // The local progress is the target in bar units and shadows the outer position field;
            // the chain reposts every 15 ms until the position reaches it, then stops.
            int progress = saleRate * 5;
            advanceProgress(progress);
            if (MallSecKillNoticeItemView.this.progress >= progress) {
                if (handler != null){
                    handler.removeCallbacks(this);
                }
            } else {
                if (handler != null){
                    handler.postDelayed(this, 15);
                }
            }
        }
    }

    public void setThumb(Bitmap bitmap){
        if(thumbView == null){
            return;
        }
        // A null bitmap shows a light-gray fill; calls before inflation are ignored.
        if(bitmap == null){
            ColorDrawable cd = new ColorDrawable(0xffeeeeee);
            thumbView.setImageDrawable(cd);
        }else{
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * The placeholder and error drawables are not used; both cases show the gray fill through
     * loadResult(null).
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadError(Drawable errorDrawable, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadResult(Bitmap value, int loadFrom) {
        setThumb(value);
    }

}
