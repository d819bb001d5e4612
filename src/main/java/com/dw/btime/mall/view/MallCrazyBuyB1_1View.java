/*
 * Binds a sale layout item to a three-image tile, with one large left image and two stacked right
 * images, and each image reports its own link data to mQbb6UrlListener when tapped. setInfo
 * applies the layout type's width, padding and divider colors, clears the old state, copies each
 * SaleLayoutItem into the slot with the same index, and sizes the matching FileItems. For layout
 * types 51 and 52 the first item's extra info drives a countdown bar. Its target time is cached in
 * the engine config, given to the bar, and moved forward each time the bar calls onSecKillReset.
 * Bitmaps arrive through the ITarget callbacks and are routed to a slot by matching the request
 * tag against the stored FileItem list.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallSecKillCounter;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;

import java.util.Date;
import java.util.List;

public class MallCrazyBuyB1_1View extends MallCrazyBuyX_xView implements ITarget<Bitmap>,
        MallSecKillCounter.OnSecKillTimeResetListener {
    /**
     * Slots 0, 1 and 2 in that order, as setThumb(Bitmap, int) and FileItem.index use them.
     */
    private ImageView leftImage;
    private ImageView rightUpImage;
    private ImageView rightDownImage;

    /**
     * Gaps between the slots; applyLayoutType sizes them and fills them with the tile's background
     * color so they read as spacing.
     */
    private ImageView verticalDivider;
    private ImageView horizontalDivider;

    /**
     * Shown only for layout types 51 and 52 when a start date is present; hidden by resetData on
     * every bind.
     */
    private MallSecKillTimeBar secKillBar;
    private View leftLayout;
    private View rightLayout;

    /**
     * Per-slot link data captured in setInfo and read by the click listeners at tap time, so a tap
     * always sends what the latest bind stored.
     */
    private String leftUrl;
    private String rightUpUrl;
    private String rightDownUrl;

    private long leftId;
    private long rightUpId;
    private long rightDownId;

    private int leftDataSource;
    private int rightUpDataSource;
    private int rightDownDataSource;

    private String leftLogTrackInfo;
    private String rightUpLogTrackInfo;
    private String rightDownLogTrackInfo;

    /**
     * Same list as uiItem.fileItemList, kept so loadResult can map a request tag back to a slot
     * index.
     */
    private List<FileItem> fileItems;
    /**
     * Left column height, set by layoutMallThumb and reused by layoutRightThumb so both columns
     * share one height; it keeps its previous value if layoutMallThumb exits early.
     */
    private int thumbHeight;

    /**
     * Kept for onSecKillReset, which rereads the first layout item's countdown hours.
     */
    private SaleLayoutUIItem uiItem;

    /**
     * Countdown target in milliseconds, loaded from config in setInfo and advanced by
     * onSecKillReset.
     */
    private long localTopicDate;

    public MallCrazyBuyB1_1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listeners read the slot fields when a tap happens rather than when they are attached, so
     * they are attached once here and stay valid across later setInfo calls.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        secKillBar = (MallSecKillTimeBar) findViewById(R.id.seckill_bar);
        leftLayout = findViewById(R.id.left_ll);
        rightLayout = findViewById(R.id.right_ll);

        leftImage = (ImageView) findViewById(R.id.left_iv);
        verticalDivider = (ImageView) findViewById(R.id.mid_div);
        rightUpImage = (ImageView) findViewById(R.id.right_up_iv);
        horizontalDivider = (ImageView) findViewById(R.id.right_mid_div);
        rightDownImage = (ImageView) findViewById(R.id.right_down_iv);

        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener!= null) {
                    mQbb6UrlListener.onQbb6Click(leftId, leftUrl, leftDataSource,
                            leftLogTrackInfo);
                }
            }
        });
        rightUpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener!= null) {
                    mQbb6UrlListener.onQbb6Click(rightUpId, rightUpUrl, rightUpDataSource,
                            rightUpLogTrackInfo);
                }
            }
        });
        rightDownImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener!= null) {
                    mQbb6UrlListener.onQbb6Click(rightDownId, rightDownUrl, rightDownDataSource,
                            rightDownLogTrackInfo);
                }
            }
        });
    }

    /**
     * Sizes the left column; both thumbLayout and fileItem must be non-null or nothing changes,
     * including thumbHeight. Example: thumbWidth 360 with scale 0.9 gives a height of 400, and
     * with 0.98 it gives 367.
     */
    @Override
    protected void layoutMallThumb(View thumbLayout, FileItem fileItem) {
        if (thumbLayout != null && fileItem != null) {
            thumbHeight = (int) (thumbWidth / scale);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbLayout.getLayoutParams();
            // Width 0 with weight 1 makes the parent LinearLayout share its width equally between
            // this column and the right one.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, thumbHeight);
                lp.weight = 1;
            } else {
                lp.weight = 1;
                lp.height = thumbHeight;
                lp.width = 0;
            }
            thumbLayout.setLayoutParams(lp);
            // The display size recorded on the FileItem is the full left cell size.
            fileItem.displayWidth = thumbWidth;
            fileItem.displayHeight = thumbHeight;
        }
    }

    /**
     * Margins depend on thumbWidth, which applyLayoutType must already have set; type 52 uses the
     * 0.98 ratio and the other margin inputs, while any other type uses the 0.9 ratio.
     */
    private void updateTimeBarLayout(int layoutType) {
        if (secKillBar == null) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) secKillBar.getLayoutParams();
        // A missing LayoutParams gets a wrap-content, top-left default so the margins below have
        // something to apply to.
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.TOP | Gravity.LEFT;
        }
        if (layoutType == 52) {
            flp.topMargin = MallUtils.getRealOut(380, (int) (thumbWidth / 0.98f), 104);
            flp.leftMargin = MallUtils.getRealOut(373, thumbWidth, 28);
        } else {
            flp.topMargin = MallUtils.getRealOut(390, (int) (thumbWidth / 0.9f), 104);
            flp.leftMargin = MallUtils.getRealOut(350, thumbWidth, 18);
        }
        secKillBar.setLayoutParams(flp);
    }

    /**
     * The right container takes the same weighted width and the left column's thumbHeight, so both
     * halves line up. Each right image's display height uses the right-column scale. Example: 360
     * / 1.84 gives 195.
     */
    private void layoutRightThumb(FileItem fileItem) {
        if (rightLayout != null && fileItem != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(0, thumbHeight);
                lp.weight = 1;
            } else {
                lp.weight = 1;
                lp.height = thumbHeight;
                lp.width = 0;
            }
            rightLayout.setLayoutParams(lp);

            fileItem.displayWidth = thumbWidth;
            fileItem.displayHeight = (int) (thumbWidth / scale);
        }
    }

    /**
     * Clears all three bitmaps and every link field, so slots with no data in the next setInfo
     * show nothing and tap with id 0 and null url.
     */
    private void resetData() {
        setThumb(null, 0);
        setThumb(null, 1);
        setThumb(null, 2);

        leftUrl = null;
        leftId = 0;
        rightUpUrl = null;
        rightUpId = 0;
        rightDownUrl = null;
        rightDownId = 0;
        leftDataSource = 0;
        rightUpDataSource = 0;
        rightDownDataSource = 0;
        leftLogTrackInfo = null;
        rightUpLogTrackInfo = null;
        rightDownLogTrackInfo = null;
        setViewVisible(secKillBar, false);
    }

    /**
     * Changes visibility only when it actually differs: GONE or INVISIBLE becomes VISIBLE, and
     * VISIBLE becomes GONE.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null)
            return;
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

    /**
     * Acts only while the bar is visible, which is the case only for countdown layouts that have a
     * start date.
     */
    public void stop() {
        if (secKillBar != null
                && secKillBar.getVisibility() == View.VISIBLE) {
            secKillBar.stop();
        }
    }

    public void reStart() {
        if (secKillBar != null
                && secKillBar.getVisibility() == View.VISIBLE) {
            secKillBar.reStart();
        }
    }

    /**
     * The order matters: applyLayoutType sets thumbWidth, which updateTimeBarLayout and the thumb
     * sizing below read, and resetData runs before new values are filled in. A null uiItem leaves
     * the view unchanged.
     */
    @Override
    public void setInfo(SaleLayoutUIItem uiItem) {
        if (uiItem != null) {
            this.fileItems = uiItem.fileItemList;
            this.uiItem = uiItem;
            applyLayoutType(uiItem.layoutType);
            resetData();

            if (uiItem.layoutItems != null) {
                if (!uiItem.layoutItems.isEmpty()) {
                    // List index 0 maps to the left slot, 1 to the top right and 2 to the bottom
                    // right; a null entry leaves that slot in its reset state.
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                    if (layoutItem != null) {
                        leftUrl = layoutItem.getUrl();
                        // Boxed id and data source are unboxed only when non-null; otherwise the
                        // zero set by resetData remains.
                        if (layoutItem.getId() != null) {
                            leftId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            leftDataSource = layoutItem.getDataSource();
                        }
                        leftLogTrackInfo = layoutItem.getLogTrackInfo();

                        // only these layout types carry the seckill countdown bar
                        if (uiItem.layoutType == 51
                                || uiItem.layoutType == 52) {
                            SaleExtraInfo extraInfo = layoutItem.getExtraInfo();
                            if (extraInfo == null) {
                                setViewVisible(secKillBar, false);
                            } else {
                                Date startDate = extraInfo.getStartDate();
                                if (startDate == null) {
                                    setViewVisible(secKillBar, false);
                                } else {
                                    Config cfg = BTEngine.singleton().getConfig();
                                    // Reads the cached server start date; both caches are keyed by
                                    // -10000L, so every bound view of this class shares them.
                                    long oldDate = cfg.getMallSecKillTopicDate(-10000L);
                                    int countDownHours = 0;
                                    if (extraInfo.getCountDownHours() != null) {
                                        countDownHours = extraInfo.getCountDownHours();
                                    }
                                    // The local target is recomputed and stored when the server
                                    // start date changes, or when the countdown hours differ from
                                    // the stored hours. When neither changed, the cached local
                                    // target is kept.
                                    if (!Utils.isTopicDateEqual(startDate, oldDate)) {
                                        long localTopicDate = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, countDownHours);
                                        cfg.setMallSecKillTopicDate(-10000L, startDate.getTime());
                                        cfg.setMallSecKillLocalTopicDate(-10000L, localTopicDate);
                                    }
                                    if (countDownHours != BTEngine.singleton().getConfig().getMallSecKillHours(-10000L)) {
                                        long localTopicDate = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, countDownHours);
                                        cfg.setMallSecKillHours(-10000L, countDownHours);
                                        cfg.setMallSecKillLocalTopicDate(-10000L, localTopicDate);
                                    }
                                    // The field is always loaded back from config, so a target
                                    // already advanced by onSecKillReset survives a rebind with
                                    // unchanged data.
                                    localTopicDate = BTEngine.singleton().getConfig().getMallSecKillLocalTopicDate(-10000L);
                                    setViewVisible(secKillBar, true);
                                    updateTimeBarLayout(uiItem.layoutType);
                                    // The listener is registered before setUp so the bar can call
                                    // back onSecKillReset when its countdown ends.
                                    secKillBar.setOnSecKillTimeResetListener(this);
                                    secKillBar.setUp(uiItem.key, localTopicDate);
                                }
                            }
                        }
                    }
                }
                // The size checks let shorter lists fill only the leading slots.
                if (uiItem.layoutItems.size() >= 2) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(1);
                    if (layoutItem != null) {
                        rightUpUrl = layoutItem.getUrl();
                        if (layoutItem.getId() != null) {
                            rightUpId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            rightUpDataSource = layoutItem.getDataSource();
                        }
                        rightUpLogTrackInfo = layoutItem.getLogTrackInfo();
                    }
                }
                if (uiItem.layoutItems.size() >= 3) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(2);
                    if (layoutItem != null) {
                        rightDownUrl = layoutItem.getUrl();
                        if (layoutItem.getId() != null) {
                            rightDownId = layoutItem.getId();
                        }
                        if (layoutItem.getDataSource() != null) {
                            rightDownDataSource = layoutItem.getDataSource();
                        }
                        rightDownLogTrackInfo = layoutItem.getLogTrackInfo();
                    }
                }
            }

            // scale is switched between calls: the left cell uses 0.9 or 0.98 to get thumbHeight,
            // then the right images use 1.84 or 1.98. Layout types 5 and 51 take the first value
            // of each pair and every other type takes the second.
            if (uiItem.fileItemList != null) {
                if (!uiItem.fileItemList.isEmpty()) {
                    FileItem leftFile = uiItem.fileItemList.get(0);
                    scale = uiItem.layoutType == 5
                            || uiItem.layoutType == 51 ?
                            0.9f : 0.98f;
                    layoutMallThumb(leftLayout, leftFile);
                }

                scale = uiItem.layoutType == 5
                        || uiItem.layoutType == 51 ?
                        1.84f : 1.98f;
                if (uiItem.fileItemList.size() >= 2) {
                    FileItem rightFile = uiItem.fileItemList.get(1);
                    layoutRightThumb(rightFile);
                }

                // The third image sets only its display size; its slot lives inside rightLayout,
                // which layoutRightThumb already sized.
                if (uiItem.fileItemList.size() >= 3) {
                    FileItem rightFile = uiItem.fileItemList.get(2);
                    if (rightFile != null) {
                        rightFile.displayWidth = thumbWidth;
                        rightFile.displayHeight = (int) (thumbWidth / scale);
                    }
                }
            }
        }
    }

    /**
     * Types 5 and 51 use a white tile with outer padding; types 6 and 52 use an edge-to-edge tile
     * on 0xfff8f8f8 with a thinner gap. Other types keep the previous thumbWidth and styling.
     * Example: screenWidth 1080, px_20 30 and px_10 15 give thumbWidth (1080 - 60 - 15) / 2 = 502.
     */
    private void applyLayoutType(int layoutType) {
        if (layoutType == 5
                || layoutType == 51) {
            thumbWidth = (screenWidth - px_20 * 2 - px_10) / 2;
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(0xffffffff);
            layoutVerticalMidDiv(verticalDivider, px_10);
            layoutHorizontalMidDiv(horizontalDivider, px_10);
            verticalDivider.setImageDrawable(new ColorDrawable(0xffffffff));
            horizontalDivider.setImageDrawable(new ColorDrawable(0xffffffff));
        } else if (layoutType == 6
                || layoutType == 52) {
            // Example: screenWidth 1080 and px_3 4 give thumbWidth (1080 - 4) / 2 = 538.
            thumbWidth = (screenWidth - px_3) / 2;
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(0xfff8f8f8);
            layoutVerticalMidDiv(verticalDivider, px_3);
            layoutHorizontalMidDiv(horizontalDivider, px_3);
            verticalDivider.setImageDrawable(new ColorDrawable(0xfff8f8f8));
            horizontalDivider.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }

    /**
     * Indexes other than 0, 1 or 2 are ignored, so an unexpected FileItem.index has no effect.
     */
    public void setThumb(Bitmap thumb, int index) {
        switch (index) {
            case 0:
                setThumb(leftImage, thumb);
                break;
            case 1:
                setThumb(rightUpImage, thumb);
                break;
            case 2:
                setThumb(rightDownImage, thumb);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the bar when its countdown ends; it does nothing outside layout types 51 and 52,
     * and it hides the bar if the start data has gone. Example: countDownHours 24 adds 86,400,000
     * ms to the target.
     */
    @Override
    public void onSecKillReset() {
        if (uiItem == null || (uiItem.layoutType != 51
                && uiItem.layoutType != 52)) {
            return;
        }
        List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
        if (layoutItems != null && !layoutItems.isEmpty()) {
            SaleLayoutItem layoutItem = layoutItems.get(0);
            if (layoutItem != null) {
                SaleExtraInfo extraInfo = layoutItem.getExtraInfo();
                if (extraInfo == null) {
                    setViewVisible(secKillBar, false);
                } else {
                    Date startDate = extraInfo.getStartDate();
                    if (startDate == null) {
                        setViewVisible(secKillBar, false);
                    } else {
                        int countDownHours = 0;
                        if (extraInfo.getCountDownHours() != null) {
                            countDownHours = extraInfo.getCountDownHours();
                        }
                        // move the countdown target forward by one period
                        localTopicDate += countDownHours * 60 * 60 * 1000;

                        // Storing the advanced target keeps the next setInfo from restoring the
                        // old one, since setInfo reloads it from config.
                        BTEngine.singleton().getConfig().setMallSecKillLocalTopicDate(-10000L, localTopicDate);
                        secKillBar.resetUp(localTopicDate);
                    }
                }
            }
        }

    }

    /**
     * A failed load clears the slot the same way a null bitmap would.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Only the first FileItem whose requestTag matches is used, and its index picks the slot; tags
     * matching no item are dropped.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (this.fileItems != null) {
            for (FileItem fileItem : this.fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setThumb(bitmap, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * No placeholder is shown, so the slot keeps whatever it held, usually the null set by
     * resetData.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

    }

}
