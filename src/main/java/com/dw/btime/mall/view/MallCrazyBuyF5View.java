/*
 * Shows a full-width banner image with a seckill countdown bar pinned near its lower right corner,
 * and passes clicks on the whole view to an IQbb6UrlListener. The constructor fixes the banner
 * size from the screen width. onFinishInflate binds the children and places the bar. setInfo then
 * loads the first layout item of a SaleLayoutUIItem into the click fields and the countdown. The
 * countdown target is persisted in Config under the key -10000, and a MallSecKillCounter drives
 * the hour, minute and second text views. When the counter reports a reset, onSecKillReset moves
 * that target forward by the item's countdown hours.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallSecKillCounter;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.IQbb6UrlListener;

import java.util.Date;
import java.util.List;

public class MallCrazyBuyF5View extends FrameLayout implements MallSecKillCounter.OnSecKillTimeResetListener {
    private LinearLayout seckillBar;
    private ImageView thumbView;
    private int thumbHeight;
    private int screenWidth;
    private MallSecKillCounter secKillCounter;
    private TextView hourTv;
    private TextView minTv;
    private TextView secTv;
    /**
     * Last item passed to setInfo. onSecKillReset rereads its first layout item, so a reset before
     * any setInfo does nothing.
     */
    private SaleLayoutUIItem item;
    private String url;
    private long itemId;
    private int dataSource;
    private String logTrackInfo;
    /**
     * Countdown target as read back from Config at the end of setInfo. onSecKillReset advances it
     * in place by hours counted in milliseconds and writes it back.
     */
    private long localTopicDate;
    private IQbb6UrlListener qbb6UrlListener;

    public void setQbb6UrlListener(IQbb6UrlListener listener) {
        this.qbb6UrlListener = listener;
    }

    public MallCrazyBuyF5View(Context context) {
        super(context);
        initView();
    }

    public MallCrazyBuyF5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MallCrazyBuyF5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seckillBar = (LinearLayout) findViewById(R.id.seckill_bar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        hourTv = (TextView) findViewById(R.id.hour_tv);
        minTv = (TextView) findViewById(R.id.min_tv);
        secTv = (TextView) findViewById(R.id.sec_tv);

        // Clicks anywhere on the view report the values setInfo last stored; before any setInfo
        // they are 0 and null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qbb6UrlListener != null){
                    qbb6UrlListener.onQbb6Click(itemId, url, dataSource, logTrackInfo);
                }
            }
        });

        // Done here and not in initView because the bar child only exists once inflation has
        // finished.
        adjustSeckillBar();
    }

    private void initView() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The banner is 1.875 times wider than tall; on a 1080 px wide screen thumbHeight is (int)
        // (1080 / 1.875) = 576.
        thumbHeight = (int) (screenWidth / 1.875f);
    }

    private void adjustSeckillBar() {
        if (seckillBar == null) {
            return;
        }

        // A size cached in MallMgr is used first, and the bar is measured only when nothing is
        // cached.
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        int[] size = mallMgr.getSize();
        if (size == null) {
            size = BTViewUtils.measureView(seckillBar);
        }

        int end = 0, bottom = 0;
        // The margins place the bar's center at the distances MallUtils.getRealOut gives for 190
        // (with 750 and the screen width) and 124 (with 400 and the banner height), by subtracting
        // half the bar's width and height. A zero size skips this and is not cached.
        if (size[0] > 0 && size[1] > 0) {
            mallMgr.setSize(size);
            end = MallUtils.getRealOut(750, screenWidth, 190) - size[0] / 2;
            bottom = MallUtils.getRealOut(400, thumbHeight, 124) - size[1] / 2;
        }

        // When the size is unknown or the centered margin comes out zero or negative, a fixed
        // margin derived from 70 is used instead, and from 96 for the bottom.
        if (end <= 0) {
            end = MallUtils.getRealOut(750, screenWidth, 70);
        }

        if (bottom <= 0) {
            bottom = MallUtils.getRealOut(400, thumbHeight, 96);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seckillBar.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.rightMargin = end;
            lp.bottomMargin = bottom;
        } else {
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.rightMargin = end;
            lp.bottomMargin = bottom;
        }

        seckillBar.setLayoutParams(lp);
    }

    private void resetView() {
        setThumb(null);
        setViewVisible(seckillBar, false);
    }

    /**
     * Forces the banner to screenWidth by thumbHeight and records the same size as the FileItem's
     * display size; nothing happens when either the view or the item is missing.
     */
    private void applyThumbSize(FileItem thumbItem) {
        if (thumbView != null && thumbItem != null) {
            FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams =  new FrameLayout.LayoutParams(screenWidth, thumbHeight);
            } else {
                layoutParams.height = thumbHeight;
                layoutParams.width = screenWidth;
            }

            thumbView.setLayoutParams(layoutParams);
            thumbItem.displayWidth = screenWidth;
            thumbItem.displayHeight = thumbHeight;
        }
    }

    /**
     * A null item is ignored and keeps the previous state. Otherwise the banner is blanked, the
     * bar hidden and the click fields cleared before refilling, so a reused view never keeps an
     * earlier item's url or id.
     */
    public void setInfo(SaleLayoutUIItem item) {
        if (item == null) {
            return;
        }
        this.item = item;
        resetView();
        url = null;
        itemId = 0;
        dataSource = 0;
        logTrackInfo = null;

        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem thumbItem = item.fileItemList.get(0);
            applyThumbSize(thumbItem);
        }

        // Without layout items the bar stays hidden and clicks send id 0 and a null url.
        if (item.layoutItems == null || item.layoutItems.isEmpty()) {
            return;
        }

        SaleLayoutItem layoutItem = item.layoutItems.get(0);
        if (layoutItem != null) {
            url = layoutItem.getUrl();
            if (layoutItem.getId() != null) {
                this.itemId = layoutItem.getId();
            }
            if (layoutItem.getDataSource() != null) {
                this.dataSource = layoutItem.getDataSource();
            }

            this.logTrackInfo = layoutItem.getLogTrackInfo();
            SaleExtraInfo extraInfo = layoutItem.getExtraInfo();
            if (extraInfo == null) {
                setViewVisible(seckillBar, false);
                return;
            }

            Date startDate = extraInfo.getStartDate();
            if (startDate == null) {
                setViewVisible(seckillBar, false);
                return;
            }

            // getMallSecKillTopicDate returns the start time saved by an earlier call, which
            // decides whether the local target must be recomputed.
            Config config = BTEngine.singleton().getConfig();
            long topicLong = config.getMallSecKillTopicDate(-10000);

            int countDownHours = 0;
            if (extraInfo.getCountDownHours() != null) {
                countDownHours = extraInfo.getCountDownHours();
            }

            // A start date that differs from the stored one, as judged by Utils.isTopicDateEqual,
            // recomputes the local target through MallMgr and saves the start time with it. The
            // localTopicDate inside this block is a local variable; the field is only read back
            // from Config further down.
            boolean reset = false;
            if (!Utils.isTopicDateEqual(startDate, topicLong)) {
                reset = true;
            }

            if (reset) {
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                long localTopicDate = mallMgr.getLocalTopicDate(startDate, countDownHours);
                config.setMallSecKillTopicDate(-10000, startDate.getTime());
                config.setMallSecKillLocalTopicDate(-10000, localTopicDate);
            }

            int hours = BTEngine.singleton().getConfig().getMallSecKillHours(-10000);
            // A changed countdown length also recomputes the target, even when the start date is
            // unchanged. The new hours are saved, so a later call with the same hours skips this.
            if (countDownHours != hours) {
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                long localTopicDate = mallMgr.getLocalTopicDate(startDate, countDownHours);
                config.setMallSecKillHours(-10000, countDownHours);
                config.setMallSecKillLocalTopicDate(-10000, localTopicDate);
            }

            // Reading from Config keeps the field equal to what is stored, including a target that
            // onSecKillReset advanced earlier when neither the start date nor the hours changed.
            localTopicDate = BTEngine.singleton().getConfig()
                    .getMallSecKillLocalTopicDate(-10000);
            setViewVisible(seckillBar, true);
            // Registers this view on the same counter instance that startCountDown then configures
            // and starts.
            MallCrazyBuyF5View.this.setOnSecKillTimeResetListener(this);
            MallCrazyBuyF5View.this.startCountDown(item.key, localTopicDate);
        }
    }

    /**
     * Hiding uses GONE so the bar takes no space; visibility is only written when it actually
     * changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            return;
        }

        if (bitmap == null) {
            // A null bitmap shows a solid placeholder color, which is how resetView blanks the
            // banner between items.
            ColorDrawable cd = new ColorDrawable(0xffeeeeee);
            thumbView.setImageDrawable(cd);
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    public ImageView getThumb() {
        return thumbView;
    }

    /**
     * The counter is created lazily here and in the two methods below, so whichever runs first
     * creates it and the others reuse it.
     */
    private void startCountDown(String key, long localTopicDate) {
        if (secKillCounter == null) {
            secKillCounter = new MallSecKillCounter();
        }
        secKillCounter.setUpView(hourTv, minTv, secTv);
        secKillCounter.setUpTime(localTopicDate, key);
        secKillCounter.start();
    }

    private void resetCountDown(long localTopicDate) {
        if (secKillCounter == null) {
            secKillCounter = new MallSecKillCounter();
        }
        secKillCounter.resetTime(localTopicDate);
    }

    private void setOnSecKillTimeResetListener(MallSecKillCounter.OnSecKillTimeResetListener onSecKillTimeResetListener) {
        if (secKillCounter == null) {
            secKillCounter = new MallSecKillCounter();
        }
        secKillCounter.setOnSecKillTimeResetListener(onSecKillTimeResetListener);
    }

    /**
     * stop and reStart do nothing until something has created the counter.
     */
    public void stop() {
        if (secKillCounter != null) {
            secKillCounter.stop();
        }
    }

    public void reStart() {
        if (secKillCounter != null) {
            secKillCounter.reStart();
        }
    }

    /**
     * Runs when the counter reports a reset. Without extra info or a start date the bar is hidden
     * and the counter is left as it is.
     */
    @Override
    public void onSecKillReset() {
        if (item == null) {
            return;
        }

        if (item.layoutItems == null || item.layoutItems.isEmpty()) {
            return;
        }

        SaleLayoutItem layoutItem = item.layoutItems.get(0);
        if (layoutItem != null) {
            SaleExtraInfo extraInfo = layoutItem.getExtraInfo();
            if (extraInfo == null) {
                setViewVisible(seckillBar, false);
                return;
            }

            Date startDate = extraInfo.getStartDate();
            if (startDate == null) {
                setViewVisible(seckillBar, false);
                return;
            }

            int countDownHours = 0;
            if (extraInfo.getCountDownHours() != null) {
                countDownHours = extraInfo.getCountDownHours();
            }

            // The target moves forward one countdown period; with countDownHours 24 it grows by 24
            // * 60 * 60 * 1000 = 86,400,000 ms, and it is saved before the counter is reset to it.
            localTopicDate += countDownHours * 60 * 60 * 1000;
            BTEngine.singleton().getConfig()
                    .setMallSecKillLocalTopicDate(-10000, localTopicDate);
            resetCountDown(localTopicDate);
        }
    }
}
