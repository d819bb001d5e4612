/*
 * A list row that shows four sale images: one large tile on the left and, on the right, one tile
 * on top of two side-by-side tiles. setInfo drives it: it clears old state, sizes the row and
 * tiles from the screen width for layout type 53 or 54, copies the id, url, data source and track
 * info of up to four layout items into per-slot fields, and writes each tile's display size into
 * its FileItem. Bitmaps arrive later through loadResult and are matched to a tile by request tag
 * and FileItem index. Taps pass that slot's fields to mQbb6UrlListener. When the first item has a
 * start date, a countdown bar is shown whose local target time is kept in Config and moved forward
 * by onSecKillReset.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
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

/**
 * Acts as the image-load target for all four tiles, and as the listener the countdown bar calls
 * when its period runs out.
 */
public class MallCrazyBuyF3View extends MallCrazyBuyX_xView implements ITarget<Bitmap>,
        MallSecKillCounter.OnSecKillTimeResetListener {

    private View rightView;
    private View leftLayout;
    private MallSecKillTimeBar secKillBar;

    /**
     * Slot fields: first is the left tile, second the right top tile, third the lower-left tile
     * and fourth the lower-right tile. setInfo fills them from layoutItems indexes 0 to 3, and
     * clearData resets them to 0 or null.
     */
    private long firstId;
    private long secondId;
    private long thirdId;
    private long fourthId;

    private String firstUrl;
    private String secondUrl;
    private String thirdUrl;
    private String fourthUrl;

    private int firstDataSource;
    private int secondDataSource;
    private int thirdDataSource;
    private int fourthDataSource;

    private String firstLogTrackInfo;
    private String secondLogTrackInfo;
    private String thirdLogTrackInfo;
    private String fourthLogTrackInfo;

    /**
     * Row height set by updateItemHeight. The right-hand tile heights are also derived from it.
     */
    private int thumbHeight;

    private ImageView leftImage;
    private ImageView midDivider;
    private ImageView rightTopImage;
    private ImageView rightHDivider;
    private ImageView rightDownLeftImage;
    private ImageView rightVDivider;
    private ImageView rightDownRightImage;

    /**
     * Kept so that loadResult can map a finished request's tag back to a tile index.
     */
    private List<FileItem> fileItems;
    /**
     * The last bound info. onSecKillReset reads the first item's countdown settings from it again.
     */
    private SaleLayoutUIItem layoutInfo;
    /**
     * Countdown target time in milliseconds. It is read back from Config in setInfo and moved
     * forward in onSecKillReset.
     */
    private long localTopicDate;

    public MallCrazyBuyF3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftImage = (ImageView) findViewById(R.id.left_iv);
        midDivider = (ImageView) findViewById(R.id.mid_div);
        rightTopImage = (ImageView) findViewById(R.id.right_top_iv);
        rightHDivider = (ImageView) findViewById(R.id.right_h_div);
        rightDownLeftImage = (ImageView) findViewById(R.id.right_down_left_iv);
        rightVDivider = (ImageView) findViewById(R.id.right_v_div);
        rightDownRightImage = (ImageView) findViewById(R.id.right_down_right_iv);
        rightView = findViewById(R.id.right_view);
        leftLayout = findViewById(R.id.left_ll);
        secKillBar = (MallSecKillTimeBar) findViewById(R.id.seckill_bar);
        // Each listener reads the slot fields when the tap happens, so it always uses the most
        // recent setInfo values. A tap does nothing when no mQbb6UrlListener is set.
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(firstId, firstUrl, firstDataSource, firstLogTrackInfo);
                }
            }
        });
        rightTopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(secondId, secondUrl, secondDataSource, secondLogTrackInfo);
                }
            }
        });
        rightDownLeftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(thirdId, thirdUrl, thirdDataSource, thirdLogTrackInfo);
                }
            }
        });
        rightDownRightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(fourthId, fourthUrl, fourthDataSource, fourthLogTrackInfo);
                }
            }
        });
    }

    /**
     * Derives the row height from the screen width. For type 53 on a 1080 px screen, thumbWidth is
     * 432 and thumbHeight is (int)(432 / .732) + px_10 = 590 + px_10. Any other type, 54 included,
     * gives thumbWidth 464 and thumbHeight 594 + px_3. The row's params are cast to
     * AbsListView.LayoutParams, so the view must sit in an AbsListView.
     */
    private void updateItemHeight(int layoutType) {
        if (layoutType == 53) {
            thumbWidth = (int) (screenWidth * .4f);
            thumbHeight = (int) (thumbWidth / .732f) + px_10;
        } else {
            thumbWidth = (int) (screenWidth * .43f);
            thumbHeight = (int) (thumbWidth / .78f) + px_3;
        }
        AbsListView.LayoutParams alp = (AbsListView.LayoutParams) getLayoutParams();
        if (alp == null) {
            alp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
        } else {
            alp.height = thumbHeight;
            alp.width = LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(alp);
    }

    /**
     * Clears all four images, every slot field and the countdown bar. A reused row then keeps
     * nothing from its last item when new info has fewer items or no start date.
     */
    private void clearData() {
        setThumb(null, 0);
        setThumb(null, 1);
        setThumb(null, 2);
        setThumb(null, 3);
        firstUrl = null;
        secondUrl = null;
        thirdUrl = null;
        fourthUrl = null;
        firstId = 0;
        secondId = 0;
        thirdId = 0;
        fourthId = 0;
        firstDataSource = 0;
        secondDataSource = 0;
        thirdDataSource = 0;
        fourthDataSource = 0;
        firstLogTrackInfo = null;
        secondLogTrackInfo = null;
        thirdLogTrackInfo = null;
        fourthLogTrackInfo = null;
        setViewVisible(secKillBar, false);
    }

    /**
     * Visibility is only changed when it differs. Showing works from both GONE and INVISIBLE, but
     * hiding only acts on a VISIBLE view, so an INVISIBLE view stays INVISIBLE and does not become
     * GONE.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Index 0 to 3 picks a tile in slot order; any other index is ignored. Each case hands off to
     * the two-argument setThumb overload.
     */
    public void setThumb(Bitmap bm, int index) {
        switch (index) {
            case 0: {
                setThumb(leftImage, bm);
                break;
            }
            case 1: {
                setThumb(rightTopImage, bm);
                break;
            }
            case 2: {
                setThumb(rightDownLeftImage, bm);
                break;
            }
            case 3: {
                setThumb(rightDownRightImage, bm);
                break;
            }
        }
    }

    @Override
    protected void layoutMallThumb(View thumb, FileItem fileItem) {
        // Height is thumbWidth / scale, so scale must be set first; setInfo does this just before
        // calling. The params are cast to LinearLayout.LayoutParams, so the view must be a child
        // of a LinearLayout. The size is also written onto the FileItem.
        if (thumb == null || fileItem == null) {
            return;
        }
        int height = (int) (thumbWidth / scale);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(thumbWidth, height);
        } else {
            lp.height = height;
            lp.width = thumbWidth;
        }
        thumb.setLayoutParams(lp);
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = height;
    }

    public void stop() {
        // Only a visible bar is paused or resumed, so a row without a countdown leaves its hidden
        // bar alone.
        if (secKillBar != null && secKillBar.getVisibility() == VISIBLE) {
            secKillBar.stop();
        }
    }

    public void reStart() {
        if (secKillBar != null && secKillBar.getVisibility() == VISIBLE) {
            secKillBar.reStart();
        }
    }

    private void applyLayoutStyle(int layoutType) {
        // Type 53 gets px_20 side padding, px_10 gaps and a white background. Type 54 gets px_3
        // gaps and a light grey background. Each divider is filled with the background colour, so
        // the gaps look like spacing. Any other type keeps the previous style.
        if (layoutType == 53) {
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(0xFFffffff);
            layoutVerticalMidDiv(midDivider, px_10);
            layoutVerticalMidDiv(rightVDivider, px_10);
            layoutHorizontalMidDiv(rightHDivider, px_10);
            midDivider.setImageDrawable(new ColorDrawable(0xFFffffff));
            rightVDivider.setImageDrawable(new ColorDrawable(0xFFffffff));
            rightHDivider.setImageDrawable(new ColorDrawable(0xFFffffff));
        } else if (layoutType == 54){
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(0xFFf8f8f8);
            layoutVerticalMidDiv(midDivider, px_3);
            layoutVerticalMidDiv(rightVDivider, px_3);
            layoutHorizontalMidDiv(rightHDivider, px_3);
            midDivider.setImageDrawable(new ColorDrawable(0xFFf8f8f8));
            rightVDivider.setImageDrawable(new ColorDrawable(0xFFf8f8f8));
            rightHDivider.setImageDrawable(new ColorDrawable(0xFFf8f8f8));
        }
    }

    private void layoutSecKillBar(int layoutType) {
        if (secKillBar == null) {
            return;
        }
        // Params that already exist are reused as they are. Gravity is only set when new ones are
        // created.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) secKillBar.getLayoutParams();
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.LEFT | Gravity.TOP;
        }
        // Both margins come from MallUtils.getRealOut, using the left image's height and
        // thumbWidth, with separate constants for each type. The height used here leaves out the
        // px_3 or px_10 that updateItemHeight adds to the row.
        if (layoutType == 54) {
            int height = (int) (thumbWidth / .78f);
            flp.topMargin = MallUtils.getRealOut(410, height, 104);

            flp.leftMargin = MallUtils.getRealOut(320, thumbWidth, 28);
        } else {
            int height = (int) (thumbWidth / .732f);
            flp.topMargin = MallUtils.getRealOut(410, height, 104);
            flp.leftMargin = MallUtils.getRealOut(300, thumbWidth, 18);
        }
        secKillBar.setLayoutParams(flp);
    }

    @Override
    public void setInfo(SaleLayoutUIItem info) {
        // The order matters. clearData runs before any slot is filled. updateItemHeight runs first
        // among the sizing steps, because layoutRightView, layoutSecKillBar, layoutMallThumb and
        // the tile-size helpers all read the thumbWidth and thumbHeight it sets.
        if (info == null) {
            return;
        }
        fileItems = info.fileItemList;
        layoutInfo = info;
        clearData();
        updateItemHeight(info.layoutType);
        layoutRightView(info.layoutType);
        applyLayoutStyle(info.layoutType);
        if (info.layoutItems != null) {
            if (!info.layoutItems.isEmpty()) {
                SaleLayoutItem item = info.layoutItems.get(0);
                if (item != null) {
                    firstUrl = item.getUrl();
                    // Id and data source are boxed. When either is null, the 0 set by clearData
                    // stays.
                    if (item.getId() != null) {
                        firstId = item.getId();
                    }
                    if (item.getDataSource() != null) {
                        firstDataSource = item.getDataSource();
                    }
                    firstLogTrackInfo = item.getLogTrackInfo();
                    SaleExtraInfo extraInfo = item.getExtraInfo();
                    if (extraInfo == null) {
                        setViewVisible(secKillBar, false);
                    } else {
                        Date startDate = extraInfo.getStartDate();
                        if (startDate == null) {
                            setViewVisible(secKillBar, false);
                        } else {
                            // Every value is stored in Config under the key -10000L. The local
                            // target is worked out again only when the stored start date no longer
                            // matches, or when the countdown hours have changed. Otherwise the
                            // stored target stays as it is, including any moves made by
                            // onSecKillReset, and it carries over from one binding to the next.
                            Config config = BTEngine.singleton().getConfig();
                            long secTime = config.getMallSecKillTopicDate(-10000L);

                            int hours = 0;
                            if (extraInfo.getCountDownHours() != null) {
                                hours = extraInfo.getCountDownHours();
                            }

                            if (!Utils.isTopicDateEqual(startDate, secTime)) {
                                long localTime = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, hours);
                                config.setMallSecKillTopicDate(-10000L, startDate.getTime());
                                config.setMallSecKillLocalTopicDate(-10000L, localTime);
                            }
                            if (hours != BTEngine.singleton().getConfig()
                                    .getMallSecKillHours(-10000L)) {
                                long localTime = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, hours);
                                config.setMallSecKillHours(-10000L, hours);
                                config.setMallSecKillLocalTopicDate(-10000L, localTime);
                            }
                            // Read back from Config, so it holds either the value just worked out
                            // or the one already stored and moved forward.
                            localTopicDate = BTEngine.singleton().getConfig()
                                    .getMallSecKillLocalTopicDate(-10000L);
                            // The bar is shown and positioned first. The reset listener is
                            // registered before setUp starts the countdown.
                            setViewVisible(secKillBar, true);
                            layoutSecKillBar(info.layoutType);
                            secKillBar.setOnSecKillTimeResetListener(this);
                            secKillBar.setUp(info.key, localTopicDate);
                        }
                    }
                }
            }
            // Slots 2 to 4 are filled only when the list is long enough. A missing or null item
            // leaves its slot at the cleared values.
            if (info.layoutItems.size() >= 2) {
                SaleLayoutItem item = info.layoutItems.get(1);
                if (item != null) {
                    secondUrl = item.getUrl();
                    if (item.getId() != null) {
                        secondId = item.getId();
                    }
                    if (item.getDataSource() != null) {
                        secondDataSource = item.getDataSource();
                    }
                    secondLogTrackInfo = item.getLogTrackInfo();
                }
            }
            if (info.layoutItems.size() >= 3) {
                SaleLayoutItem item = info.layoutItems.get(2);
                if (item != null) {
                    thirdUrl = item.getUrl();
                    if (item.getId() != null) {
                        thirdId = item.getId();
                    }
                    if (item.getDataSource() != null) {
                        thirdDataSource = item.getDataSource();
                    }
                    thirdLogTrackInfo = item.getLogTrackInfo();
                }
            }
            if (info.layoutItems.size() >= 4) {
                SaleLayoutItem item = info.layoutItems.get(3);
                if (item != null) {
                    fourthUrl = item.getUrl();
                    if (item.getId() != null) {
                        fourthId = item.getId();
                    }
                    if (item.getDataSource() != null) {
                        fourthDataSource = item.getDataSource();
                    }
                    fourthLogTrackInfo = item.getLogTrackInfo();
                }
            }
        }
        if (info.fileItemList != null) {
            if (!info.fileItemList.isEmpty()) {
                FileItem fileItem = info.fileItemList.get(0);
                // These are the same ratios that updateItemHeight uses, so the left layout's
                // height works out to thumbHeight without its extra padding. For example, 432 /
                // .732 gives 590 for type 53.
                if (info.layoutType == 53) {
                    scale = .732f;
                } else {
                    scale = .78f;
                }
                layoutMallThumb(leftLayout, fileItem);
            }
            // The second file item is sized for the right top tile. The third and fourth share the
            // lower-tile size.
            if (info.fileItemList.size() >= 2) {
                FileItem fileItem = info.fileItemList.get(1);
                setTopItemSize(fileItem, info.layoutType);
            }
            if (info.fileItemList.size() >= 3) {
                FileItem fileItem = info.fileItemList.get(2);
                setBottomItemSize(fileItem, info.layoutType);
            }
            if (info.fileItemList.size() >= 4) {
                FileItem fileItem = info.fileItemList.get(3);
                setBottomItemSize(fileItem, info.layoutType);
            }
        }
    }

    /**
     * The right column gets the width that is left over. For type 53 that is screenWidth -
     * thumbWidth - 2 * px_20 (row side padding) - px_10 (middle gap). On a 1080 px screen that is
     * 648 - 2 * px_20 - px_10.
     */
    private void layoutRightView(int layoutType) {
        if (rightView == null) {
            return;
        }
        int layoutWidth;
        if (layoutType == 53) {
            layoutWidth = screenWidth - thumbWidth - 2 * px_20 - px_10;
        } else {
            layoutWidth = screenWidth - thumbWidth - px_3;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(layoutWidth, LayoutParams.MATCH_PARENT);
        } else {
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = layoutWidth;
        }
        rightView.setLayoutParams(lp);
    }

    /**
     * The top tile spans the full right column. Its height is half the row height after taking out
     * two gaps. For type 54 with thumbHeight 594 + px_3, that is (594 - px_3) / 2.
     */
    private void setTopItemSize(FileItem fileItem, int layoutType) {
        if (fileItem == null) {
            return;
        }
        int imageWidth;
        int imageHeight;
        if (layoutType == 53) {
            imageWidth = screenWidth - thumbWidth - 2 * px_20 - px_10;
        } else {
            imageWidth = screenWidth - thumbWidth - px_3;
        }
        if (layoutType == 53) {
            imageHeight = (thumbHeight - px_10 * 2) / 2;
        } else {
            imageHeight = (thumbHeight - px_3 * 2) / 2;
        }
        fileItem.displayWidth = imageWidth;
        fileItem.displayHeight = imageHeight;
    }

    /**
     * Each lower tile gets half of the right column after the vertical divider is taken out. For
     * type 53 that is (screenWidth - thumbWidth - 2 * px_20 - 2 * px_10) / 2. Its height matches
     * the top tile's.
     */
    private void setBottomItemSize(FileItem fileItem, int layoutType) {
        if (fileItem == null) {
            return;
        }
        int imageWidth;
        int imageHeight;
        if (layoutType == 53) {
            imageWidth = (screenWidth - thumbWidth - 2 * px_20 - 2 * px_10) / 2;
        } else {
            imageWidth = (screenWidth - thumbWidth - 2 * px_3) / 2;
        }
        if (layoutType == 53) {
            imageHeight = (thumbHeight - px_10 * 2) / 2;
        } else {
            imageHeight = (thumbHeight - px_3 * 2) / 2;
        }
        fileItem.displayWidth = imageWidth;
        fileItem.displayHeight = imageHeight;
    }

    @Override
    public void onSecKillReset() {
        SaleLayoutUIItem info = layoutInfo;
        if (info == null) {
            return;
        }
        List<SaleLayoutItem> items = info.layoutItems;
        if (items != null && !items.isEmpty()) {
            SaleLayoutItem item = items.get(0);
            if (item != null) {
                SaleExtraInfo extraInfo = item.getExtraInfo();
                if (extraInfo == null) {
                    setViewVisible(secKillBar, false);
                } else {
                    Date startDate = extraInfo.getStartDate();
                    if (startDate == null) {
                        setViewVisible(secKillBar, false);
                    } else {
                        int hours = 0;
                        if (extraInfo.getCountDownHours() != null) {
                            hours = extraInfo.getCountDownHours();
                        }
                        // advance by the countdown period, in milliseconds
                        localTopicDate += (long) (hours * 3600000);
                        BTEngine.singleton().getConfig().setMallSecKillLocalTopicDate(
                                -10000L, localTopicDate);
                        secKillBar.resetUp(localTopicDate);
                    }
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {

    }

    @Override
    public void loadError(Drawable errDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setThumb(resource, fileItem.index);
                    break;
                }
            }
        }
    }
}
