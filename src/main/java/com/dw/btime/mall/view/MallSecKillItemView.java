/*
 * Binds one flash-sale entry (a MallSecKillUIItem) onto an inflated row and animates its sales
 * progress bar. onFinishInflate finds the child views and wires the action button, so it must run
 * before setInfo. setInfo copies the item's ids, status and remind flag into fields, works out the
 * sold percentage and picks texts, colors and visibility. playAnim then posts ProgressAnimRunnable
 * on the Handler given to setInfo, and the runnable steps the shared progress field toward
 * saleRate*5 every 15 ms. As an image-load target, every load callback ends in setThumb, which
 * shows the bitmap or a flat gray fill.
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

import java.util.Date;

public class MallSecKillItemView extends RelativeLayout implements ITarget<Bitmap>{
    private ImageView thumbView;
    private TextView titleView;
    private TextView descView;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView priceView;
    private TextView priceProView;
    private TextView numView;
    private TextView buyButton;
    private TextView statusView;
    /**
     * Current animated bar position, raised only by advanceProgress; it can overshoot the target
     * because only the value handed to the bar is clamped.
     */
    private int progress = 0;
    /**
     * Sold percentage as a whole number, e.g. 30 sold of 120 gives 25; it feeds both the percent
     * label and the animation target.
     */
    private int saleRate;
    private boolean withRemind;
    private Date startDate;
    private long scheduleItemId;
    private long numIid;
    private String logTrackInfo;
    private int status;
    private String url;

    /**
     * Set by setInfo; playAnim and the runnable post nothing while it is null, so setInfo has to
     * come before playAnim.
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

    public MallSecKillItemView(Context context) {
        super(context);
    }

    public MallSecKillItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallSecKillItemView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        numView = (TextView) findViewById(R.id.num_tv);
        buyButton = (TextView) findViewById(R.id.btn_go);
        statusView = (TextView) findViewById(R.id.status_tv);
        // With a range of 500, a percentage becomes bar units by multiplying by 5, so 25% is drawn
        // at 125.
        progressBar.setMax(500);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set. Status 1 sends a reminder toggle with
                // the opposite of the current withRemind, so an item that already has a reminder
                // asks to cancel it. Any other status is passed on as a buy click.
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
        // The handler is stored even for a null item; in that case every view keeps whatever the
        // previous bind left.
        this.handler = handler;
        if(item != null){
            try{
                // If the division throws, the rate falls back to 0, and a negative result is
                // raised to 0 below; a rate above 100 is not capped.
                saleRate = (int)(item.saleVolume * 100 /item.quantity);
            }catch (Exception e) {
                saleRate  = 0;
                e.printStackTrace();
            }
            if (saleRate < 0){
                saleRate = 0;
            }
            percentView.setText(saleRate + "%");
            withRemind = item.withRemind;
            startDate = item.startDate;
            scheduleItemId = item.schItemId;
            numIid = item.numIId;
            logTrackInfo = item.logTrackInfo;
            status = item.status;
            url = item.url;
            // Only a positive index resets the animation to zero; at index 0 the previous progress
            // value and bar position are kept.
            if (itemIndex > 0){
                progress = 0;
                progressBar.setProgress(0);
            }

            int width = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_width);
            int height = getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_thumb_height);
            // Writes the thumbnail pixel size into the first file item only; a null or empty list,
            // or a null first entry, is skipped.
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

            long price = item.price;
            long pricePro = item.pricePro;
            // Prices are in hundredths and -1 means absent: 1990 is shown as 19.90 through the
            // format string that MallUtils.getPriceFormat picks. setFlags replaces the paint flags
            // with just strike-through and anti-aliasing, which marks the original price.
            if (-1 == price){
                priceView.setVisibility(View.GONE);
            }else{
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(getResources().getString(MallUtils.getPriceFormat(price),
                        (float)price/100));
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }
            if (-1 == pricePro){
                priceProView.setVisibility(View.GONE);
            }else{
                priceProView.setVisibility(View.VISIBLE);
                priceProView.setText(getResources().getString(MallUtils.getPriceFormat(pricePro),
                        (float)pricePro/100));
            }
            // Runs after the visibility choices above and overrides them: equal prices show only
            // the sale price, and this includes both being -1.
            if (price == pricePro){
                priceView.setVisibility(View.GONE);
            }
            int color;
            // Status 1 is the reminder layout. The progress bar is hidden, the status line shows
            // item.tips, and the count line shows how many people set a reminder. INVISIBLE rather
            // than GONE keeps their space in the layout.
            if (status == 1){
                if (withRemind){
                    buyButton.setBackgroundResource(R.drawable.mall_seckill_btn_line_green);
                    buyButton.setText(R.string.str_mall_seckill_unremind_me);
                    color = getResources().getColor(R.color.mall_seckill_item_view_green_color);
                    buyButton.setTextColor(color);
                }else{
                    buyButton.setBackgroundResource(R.drawable.mall_seckill_btn_green);
                    buyButton.setText(R.string.str_mall_seckill_remind_me);
                    buyButton.setTextColor(Color.WHITE);
                }
                // color is reassigned here, so the count and status text are green in both
                // reminder states.
                color = getResources().getColor(R.color.mall_seckill_item_view_green_color);
                numView.setTextColor(color);
                if (item.focusNum > 0){
                    numView.setText(getResources().getString(R.string.str_mall_seckill_remind_format,
                            String.valueOf(item.focusNum)));
                    numView.setVisibility(View.VISIBLE);
                }else {
                    numView.setText(R.string.str_mall_seckill_remind_no_one);
                    numView.setVisibility(View.INVISIBLE);
                }
                progressLayout.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(item.tips);
                statusView.setTextColor(color);
                descView.setTextColor(getResources().getColor(R.color.mall_seckill_item_view_red_color));
            }else{
                boolean isOver = false;
                // Sold out once sales reach quantity: gray button and text, the status line shows
                // the sold count in place of the bar, and isOver hides the count line below.
                if (item.saleVolume >= item.quantity){
                    buyButton.setBackgroundResource(R.drawable.mall_seckill_btn_gray);
                    buyButton.setText(R.string.str_mall_seckill_get_empty);
                    color = 0xff969696;
                    buyButton.setTextColor(color);
                    progressLayout.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.str_mall_seckill_get_format,
                            String.valueOf(item.saleVolume)));
                    statusView.setTextColor(color);
                    descView.setTextColor(color);
                    isOver = true;
                }else{
                    progressLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                    buyButton.setBackgroundResource(R.drawable.mall_seckill_btn_red);
                    buyButton.setText(R.string.str_mall_seckill_get_right_now);
                    buyButton.setTextColor(Color.WHITE);
                    descView.setTextColor(getResources().getColor(R.color.mall_seckill_item_view_red_color));
                    isOver = false;
                }
                color = getResources().getColor(R.color.mall_seckill_item_view_red_color);
                numView.setTextColor(color);
                // The count line appears only when there is at least one sale and stock remains.
                if (item.saleVolume <= 0 || isOver){
                    numView.setText(R.string.str_mall_seckill_get_no_one);
                    numView.setVisibility(View.INVISIBLE);
                }else{
                    numView.setText(getResources().getString(R.string.str_mall_seckill_get_num_format,
                            String.valueOf(item.saleVolume)));
                    numView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Creates the runnable once and reuses that instance, then posts it right away if a handler
     * was supplied.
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
     * The step size depends on the target: above 400 it is 15, above 300 it is 10, above 100 it is
     * 5, and otherwise 3. For a target of 125 the position rises by 5 per tick and reaches it
     * after 25 ticks. The bar is never set beyond the target.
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

    /**
     * Each run advances the bar once and then either stops or reposts itself 15 ms later. The
     * local progress is the target (saleRate*5) and shadows the outer field that holds the current
     * position. A rate of 0 gives a target of 0, so the first step of 3 passes it and the chain
     * ends.
     */
    class ProgressAnimRunnable implements Runnable {

        @Override
        public void run() {
            int progress = saleRate * 5;
            advanceProgress(progress);
            if (MallSecKillItemView.this.progress >= progress) {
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
        // A null bitmap, which the placeholder and error callbacks send, shows a light-gray fill;
        // before inflation has found thumbView, the call is ignored.
        if(bitmap == null){
            ColorDrawable cd = new ColorDrawable(0xffeeeeee);
            thumbView.setImageDrawable(cd);
        }else{
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * The placeholder and error drawables are ignored; both cases go through loadResult(null) and
     * end in the gray fill.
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
