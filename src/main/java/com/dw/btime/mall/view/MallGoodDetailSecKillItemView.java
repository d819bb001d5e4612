/*
 * Shows a flash-sale banner with a price, a state line and an hh:mm:ss countdown. setItem sets the
 * price, then uses MallMgr's countdown values for the start and end dates to pick one of three
 * phases: before start, selling, or finished. updateDownCount and updateState then set the texts
 * and colors for that phase. Server time from MallMgr decides whether the start counts as today or
 * tomorrow. The view never refreshes the countdown by itself; updateDownCount is public, and each
 * new remaining time must be passed to it.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MallGoodDetailSecKillItemView extends RelativeLayout {
    private TextView stateTv, timeTv, priceTv;
    private boolean timeWidthAdjusted;

    public MallGoodDetailSecKillItemView(Context context) {
        this(context, null);
    }

    public MallGoodDetailSecKillItemView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MallGoodDetailSecKillItemView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this view, so
        // initViews can find them directly.
        inflate(context, R.layout.view_mall_good_detail_sec_kill, this);
        initViews();
    }

    private void initViews() {
        priceTv = findViewById(R.id.pro_price_tv);
        timeTv = findViewById(R.id.tv_time);
        stateTv = findViewById(R.id.skill_state);
    }

    /**
     * item and both of its dates must be non-null, because they are used without checks. The price
     * is set first, and in the selling phase updateState then overwrites the price text.
     */
    public void setItem(MallGoodDetailSecKillItem item) {
        setPrice(item.secKillPrice);
        updateCountdown(item.seckillStart, item.seckillEnd);
        if (timeTv != null) {
            // Posted so it runs after layout, when timeTv has a measured width. It adds 5dp to the
            // width and takes the same 5dp off the right margin. This is applied only once per view,
            // so later setItem calls do not add another 5dp.
            timeTv.post(new Runnable() {
                @Override
                public void run() {
                    int twidth = ScreenUtils.dp2px(getContext(), 5);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeTv.getLayoutParams();
                    if (layoutParams != null && !timeWidthAdjusted) {
                        layoutParams.width = timeTv.getWidth() + twidth;
                        layoutParams.rightMargin -= twidth;
                        timeTv.setLayoutParams(layoutParams);
                        timeWidthAdjusted = true;
                    }
                }
            });
        }
    }

    // Counts down to the start first, then to the end, otherwise shows the sale as finished
    private void updateCountdown(Date seckillStart, Date seckillEnd) {
        if (timeTv == null) {
            return;
        }
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // A positive result is treated as time left before the start. Otherwise the end date is
        // checked the same way.
        long t = mgr.getCountdownTime(seckillStart.getTime());
        if (t > 0) {
            updateDownCount(false, false, t, seckillStart);
        } else {
            t = mgr.getCountdownTime(seckillEnd.getTime());
            if (t > 0) {
                // The start date is still passed while selling, but updateState's selling branch
                // never reads it.
                updateDownCount(true, false, t, seckillStart);
            } else {
                updateDownCount(true, true, 0, seckillStart);
            }
        }

    }


    /**
     * sellIn means the sale is running and finish means it has ended. time is the remaining time
     * in milliseconds, formatted only in the unfinished phases.
     */
    public void updateDownCount(boolean sellIn, boolean finish, long time, Date nextStartDate) {
        if (finish) {
            updateState(sellIn, nextStartDate);
            timeTv.setText(R.string.str_mall_sec_kill_end);
            return;
        }
        if (!sellIn) {
            updateState(false, nextStartDate);
        } else {
            updateState(true, nextStartDate);
            timeTv.setText(formatCountdown(time));
            return;
        }
        boolean today = false;
        long serverTime = BTEngine.singleton().getMallMgr().getCurrentServerTime();
        // The countdown shows only when the start falls on the server's current day or the next
        // day. For example, a start two days ahead hides timeTv and leaves only the start text in
        // stateTv.
        if (DateUtils.isTheSameDay(serverTime, nextStartDate.getTime())
                || DateUtils.isTheSameDay(BTEngine.singleton().getMallMgr().getCurrentServerTime(),
                nextStartDate.getTime() - 86400000L)) {
            today = true;
        }
        if (!today) {
            BTViewUtils.setViewGone(timeTv);
        } else {
            BTViewUtils.setViewVisible(timeTv);
        }
        timeTv.setText(formatCountdown(time));
    }

    private void updateState(boolean selling, Date nextStart) {
        updatePriceColor(selling);
        if (!selling) {
            // The before-start state shows the formatted start time in dark text on the pre-sale
            // background.
            stateTv.setText(formatStartTime(nextStart));
            stateTv.setTextColor(getResources().getColor(R.color.color_111));
            timeTv.setTextColor(getResources().getColor(R.color.color_111));
            setBackgroundColor(getResources().getColor(R.color.color_before_flash_sale));
        } else {
            setBackgroundColor(getResources().getColor(R.color.color_flash_sale));
            stateTv.setText(R.string.str_mall_sec_kill_end_tip);
            timeTv.setTextColor(getResources().getColor(R.color.white));
            stateTv.setTextColor(getResources().getColor(R.color.white));
            // The selling state replaces the price text set by setPrice with the "on sale" string.
            priceTv.setText(R.string.str_mall_good_detail_sec_kill_saling);
        }
    }

    private void updatePriceColor(boolean selling) {
        if (priceTv == null) {
            return;
        }
        if (selling) {
            priceTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            priceTv.setTextColor(getResources().getColor(R.color.color_111));
        }
    }

    /**
     * A null start falls back to the device's current time. today and tomorrow are judged against
     * server time by moving the start back 24 hours.
     */
    private String formatStartTime(Date nextStartTime) {
        String text = null;
        if (nextStartTime == null) {
            nextStartTime = new Date();
        }
        boolean today = DateUtils.isTheSameDay(nextStartTime.getTime(), BTEngine.singleton().getMallMgr().getCurrentServerTime());
        boolean tomorrow = DateUtils.isTheSameDay(nextStartTime.getTime() - 86400000L, BTEngine.singleton().getMallMgr().getCurrentServerTime());
        if (tomorrow || today) {
            String pre = "";
            if (!today) {
                pre = getResources().getString(R.string.str_mall_good_detail_sec_kill_tomorrow);
            }
            // The "tomorrow" prefix goes into the date pattern itself, in front of the
            // data_format_10 pattern.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pre + getResources().getString(R.string.data_format_10), Locale.CHINA);
            try {
                text = simpleDateFormat.format(nextStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_22), Locale.CHINA);
            try {
                text = simpleDateFormat.format(nextStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getResources().getString(R.string.str_mall_sec_kill_cur_start, text);
    }

    /**
     * Converts milliseconds to zero-padded hours, minutes and seconds. For example, 3725000 gives
     * hour 1, min 2 and second 5, shown as "01:02:05". Hours do not wrap at 24, so 90000000 gives
     * "25:00:00".
     */
    private String formatCountdown(long time) {
        long hour = time / 3600000L;
        long min = (time - hour * 3600000L) / 60000L;
        long second = (time % 60000L) / 1000L;
        StringBuilder f = new StringBuilder();
        if (hour < 10) {
            f.append("0");
        }
        f.append(hour);
        f.append(":");
        if (min < 10) {
            f.append("0");
        }
        f.append(min);
        f.append(":");
        if (second < 10) {
            f.append("0");
        }
        f.append(second);
        return f.toString();
    }

    /**
     * A null price shows only the no-price text. Otherwise the cents are divided by 100 and
     * formatted with the precision string for the number of decimals that
     * MallUtils.getDecimalCount reports. A count other than 0, 1 or 2 leaves the earlier text
     * unchanged.
     */
    public void setPrice(Long price) {
        priceTv.setVisibility(VISIBLE);
        String endText;
        if (price == null) {
            endText = getResources().getString(R.string.str_mall_good_detail_sec_kill_no_price);
        } else {
            endText = getResources().getString(R.string.str_mall_good_detail_sec_kill_price);
        }
        if (price != null) {
            long otp = price.longValue();
            float priceTxt = price / 100f;
            int decimal = MallUtils.getDecimalCount(otp);
            if (decimal == 0) {
                priceTv.setText(endText + String.format(getContext().getString(R.string.str_mall_price_only_precision_zero), priceTxt));
            } else if (decimal == 1) {
                priceTv.setText(endText + String.format(getContext().getString(R.string.str_mall_price_only_precision_one), priceTxt));
            } else if (decimal == 2) {
                priceTv.setText(endText + String.format(getContext().getString(R.string.str_mall_price_only_precision_two), priceTxt));
            }
        } else {
            priceTv.setText(endText);
        }
    }
}
