/*
 * Shows a sale block of five image slots: one large picture on the left and a two-by-two grid on
 * the right, sized from the screen width for layout type 55 or for any other type, with a
 * countdown bar laid over the first slot. onFinishInflate binds the views and click listeners, so
 * it must run before setInfo. setInfo is the entry point: it resets every slot, sizes the view,
 * the right pane and the gaps, and copies the url, id, data source and log-track info of up to
 * five layout items into per-slot fields that the click listeners read. It also writes display
 * sizes into the file items. Loaded bitmaps come back through the ITarget callbacks and are
 * matched to a slot by request tag. The countdown end time is kept in Config under key -10000, and
 * onSecKillReset moves it forward when the bar reports a reset.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class MallCrazyBuyF4View extends MallCrazyBuyX_xView
        implements ITarget<Bitmap>, MallSecKillCounter.OnSecKillTimeResetListener{
    /**
     * The nine image views are bound once in onFinishInflate. Five of them show pictures and four
     * only draw the gaps between them.
     */
    private ImageView leftThumb;
    private ImageView midDivider;
    private ImageView rightTopLeftThumb;
    private ImageView rightTopDivider;
    private ImageView rightTopRightThumb;
    private ImageView rightHorizontalDivider;
    private ImageView rightDownLeftThumb;
    private ImageView rightDownDivider;
    private ImageView rightDownRightThumb;

    private View rightView;
    private View leftLayout;

    /**
     * The file list from the last setInfo call, kept so that loadResult can map a request tag back
     * to a slot index.
     */
    private List<FileItem> fileItems;
    private String firstItemUrl;
    private String secondItemUrl;
    private String thirdItemUrl;
    private String fourthItemUrl;
    private String fifthItemUrl;

    /**
     * The height of the whole block, set by layoutThumbSize and read by setDisplaySize to size the
     * four right-hand cells.
     */
    private int thumbHeight;

    /**
     * Held so that onSecKillReset can read the first layout item's countdown hours again after
     * setInfo has returned.
     */
    private SaleLayoutUIItem uiItem;
    private MallSecKillTimeBar secKillBar;
    /**
     * The countdown end time that the bar counts toward. onSecKillReset adds to it cumulatively
     * and stores it back into Config each time.
     */
    private long localTopicDate;

    private long firstItemId;
    private long secondItemId;
    private long thirdItemId;
    private long fourthItemId;
    private long fifthItemId;

    private int firstItemDataSource;
    private int secondItemDataSource;
    private int thirdItemDataSource;
    private int fourthItemDataSource;
    private int fifthItemDataSource;

    private String firstItemLogTrackInfo;
    private String secondItemLogTrackInfo;
    private String thirdItemLogTrackInfo;
    private String fourthItemLogTrackInfo;
    private String fifthItemLogTrackInfo;


    public MallCrazyBuyF4View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftThumb = (ImageView) findViewById(R.id.left_iv);
        midDivider = (ImageView) findViewById(R.id.mid_div);

        rightTopLeftThumb = (ImageView) findViewById(R.id.right_top_left_iv);
        rightTopDivider = (ImageView) findViewById(R.id.right_top_v_div);
        rightTopRightThumb = (ImageView) findViewById(R.id.right_top_right_iv);

        rightHorizontalDivider = (ImageView) findViewById(R.id.right_h_div);

        rightDownLeftThumb = (ImageView) findViewById(R.id.right_down_left_iv);
        rightDownDivider = (ImageView) findViewById(R.id.right_down_v_div);
        rightDownRightThumb = (ImageView) findViewById(R.id.right_down_right_iv);

        rightView = findViewById(R.id.right_view);
        leftLayout = findViewById(R.id.left_ll);

        secKillBar = (MallSecKillTimeBar) findViewById(R.id.seckill_bar);

        // Each listener reads its slot's fields when the click happens, not when the listener is
        // created, so the fields filled in by a later setInfo take effect without creating new
        // listeners. A slot that setInfo did not fill reports id 0, a null url, data source 0 and
        // null track info.
        leftThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(firstItemId, firstItemUrl, firstItemDataSource, firstItemLogTrackInfo);
                }
            }
        });
        rightTopLeftThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(secondItemId, secondItemUrl, secondItemDataSource, secondItemLogTrackInfo);
                }
            }
        });
        rightTopRightThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(thirdItemId, thirdItemUrl, thirdItemDataSource, thirdItemLogTrackInfo);
                }
            }
        });
        rightDownLeftThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(fourthItemId, fourthItemUrl, fourthItemDataSource, fourthItemLogTrackInfo);
                }
            }
        });
        rightDownRightThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQbb6UrlListener != null) {
                    mQbb6UrlListener.onQbb6Click(fifthItemId, fifthItemUrl, fifthItemDataSource, fifthItemLogTrackInfo);
                }
            }
        });
    }

    /**
     * Puts all five slots back to empty before setInfo fills them, so a view that is reused for
     * another list row never shows or reports the previous row's items. A slot the new data does
     * not cover stays blank with id 0. The bar is hidden here and shown again only when the first
     * item carries a start date.
     */
    private void clearState() {
        setThumb(null, 0);
        setThumb(null, 1);
        setThumb(null, 2);
        setThumb(null, 3);
        setThumb(null, 4);
        firstItemUrl = null;
        secondItemUrl = null;
        thirdItemUrl = null;
        fourthItemUrl = null;
        fifthItemUrl = null;

        firstItemId = 0;
        secondItemId = 0;
        thirdItemId = 0;
        fourthItemId = 0;
        fifthItemId = 0;

        firstItemDataSource = 0;
        secondItemDataSource = 0;
        thirdItemDataSource = 0;
        fourthItemDataSource = 0;
        fifthItemDataSource = 0;

        firstItemLogTrackInfo = null;
        secondItemLogTrackInfo = null;
        thirdItemLogTrackInfo = null;
        fourthItemLogTrackInfo = null;
        fifthItemLogTrackInfo = null;
        setViewShown(secKillBar, false);
    }

    /**
     * Acts only while the bar is visible. A hidden bar has no countdown running for this row.
     */
    public void stop() {
        if (secKillBar != null && secKillBar.getVisibility() == VISIBLE) {
            secKillBar.stop();
        }
    }

    public void reStart() {
        if (secKillBar != null && secKillBar.getVisibility() == VISIBLE) {
            secKillBar.reStart();
        }
    }

    /**
     * Changes visibility only when it would differ, which avoids needless layout passes. Hiding
     * uses GONE rather than INVISIBLE, so the bar gives up its space.
     */
    private void setViewShown(View view, boolean shown) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (shown) {
            if (visibility == GONE || visibility == INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (visibility == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Index 0 is the left picture, 1 and 2 are the top-right pair, and 3 and 4 are the
     * bottom-right pair from left to right. Any other index is ignored. clearState passes null
     * here to blank a slot.
     */
    public void setThumb(Bitmap bitmap, int index) {
        switch (index) {
            case 0:
                setThumb(leftThumb, bitmap);
                break;
            case 1:
                setThumb(rightTopLeftThumb, bitmap);
                break;
            case 2:
                setThumb(rightTopRightThumb, bitmap);
                break;
            case 3:
                setThumb(rightDownLeftThumb, bitmap);
                break;
            case 4:
                setThumb(rightDownRightThumb, bitmap);
                break;
        }
    }

    /**
     * A failed load is treated as a null bitmap, so the matched slot is blanked and does not keep
     * an older picture.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
    }

    /**
     * Only the first file item whose requestTag matches is used, and its index chooses the slot.
     * If nothing matches, or fileItems is null, the bitmap is dropped.
     */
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

    /**
     * Sets the block's own width and height. For example, on a screen 1080 px wide with type 55,
     * thumbWidth = (int)(1080 × 0.40) = 432 and thumbHeight = (int)(432 / 0.732) + px_10 = 590 +
     * px_10. With any other type, thumbWidth = (int)(1080 × 0.43) = 464 and thumbHeight =
     * (int)(464 / 0.78) + px_3 = 594 + px_3. The layoutRightView and setDisplaySize methods both
     * read thumbWidth, so this method must run before them.
     */
    private void layoutThumbSize(int layoutType) {
        if (layoutType == 55) {
            thumbWidth = (int) (screenWidth * 0.40f);
            thumbHeight = (int) (thumbWidth / 0.732f) + px_10;
        } else {
            thumbWidth = (int) (screenWidth * 0.43f);
            thumbHeight = (int) (thumbWidth / 0.78f) + px_3;
        }
        // The cast expects list-item layout params, which fits a view used as a row of an
        // AbsListView.
        android.widget.AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new android.widget.AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, thumbHeight);
        } else {
            layoutParams.height = thumbHeight;
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * The right pane takes the width left over after the left picture. With type 55 it also loses
     * the side padding (2 × px_20) and one px_10 gap, so on a 1080 px screen that is 1080 − 432 −
     * 2·px_20 − px_10. With other types it loses one px_3 gap.
     */
    private void layoutRightView(int layoutType) {
        if (rightView == null) {
            return;
        }
        int width;
        if (layoutType == 55) {
            width = screenWidth - thumbWidth - px_20 * 2 - px_10;
        } else {
            width = screenWidth - thumbWidth - px_3;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = width;
        }
        rightView.setLayoutParams(layoutParams);
    }

    /**
     * Places the countdown bar with fixed top and left margins computed by MallUtils.getRealOut.
     * The height input uses the same ratio that layoutMallThumb uses: 0.78 for type 56 and 0.732
     * otherwise. Gravity is set only when new params have to be created. Existing params keep
     * their own gravity.
     */
    private void layoutSecKillBar(int layoutType) {
        if (secKillBar == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secKillBar.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        if (layoutType == 56) {
            // The type 56 branch uses 0.78 for the height and 320 and 28 as the other inputs for
            // the left margin. Every other type uses 0.732, 300 and 18.
            layoutParams.topMargin = MallUtils.getRealOut(410, (int) (thumbWidth / 0.78f), 104);
            layoutParams.leftMargin = MallUtils.getRealOut(320, thumbWidth, 28);
        } else {
            layoutParams.topMargin = MallUtils.getRealOut(410, (int) (thumbWidth / 0.732f), 104);
            layoutParams.leftMargin = MallUtils.getRealOut(300, thumbWidth, 18);
        }
        secKillBar.setLayoutParams(layoutParams);
    }
    /**
     * A null item is ignored and the view keeps its earlier content. fileItems is assigned before
     * clearState, which leaves it untouched, so the image callbacks that follow this call can find
     * their slots.
     */
    @Override
    public void setInfo(SaleLayoutUIItem item) {
        if (item != null) {
            fileItems = item.fileItemList;
            uiItem = item;
            clearState();
            // The three sizing calls depend on their order: the later two read thumbWidth, and
            // thumbWidth is set by layoutThumbSize.
            layoutThumbSize(item.layoutType);
            layoutRightView(item.layoutType);
            layoutDividers(item.layoutType);
            List<SaleLayoutItem> layoutItems = item.layoutItems;
            if (layoutItems != null) {
                if (!layoutItems.isEmpty()) {
                    SaleLayoutItem subItem = layoutItems.get(0);
                    if (subItem != null) {
                        firstItemUrl = subItem.getUrl();
                        // Id and data source are boxed and may be null. In that case the 0 set by
                        // clearState stays.
                        if (subItem.getId() != null) {
                            firstItemId = subItem.getId();
                        }
                        if (subItem.getDataSource() != null) {
                            firstItemDataSource = subItem.getDataSource();
                        }
                        firstItemLogTrackInfo = subItem.getLogTrackInfo();
                        // The countdown bar is shown only when the first item has extra info with
                        // a start date. Either one missing hides the bar.
                        SaleExtraInfo saleExtraInfo = subItem.getExtraInfo();
                        if (saleExtraInfo == null) {
                            setViewShown(secKillBar, false);
                        } else {
                            Date startDate = saleExtraInfo.getStartDate();
                            if (startDate == null) {
                                setViewShown(secKillBar, false);
                            } else {
                                Config config = BTEngine.singleton().getConfig();
                                long topicDate = config.getMallSecKillTopicDate(-10000);
                                int hours = 0;
                                if (saleExtraInfo.getCountDownHours() != null) {
                                    hours = saleExtraInfo.getCountDownHours().intValue();
                                }
                                // The stored start date and countdown hours are compared with the
                                // new ones. If either differs, the mall manager computes the local
                                // topic date again and the new values are saved under key -10000.
                                // Because the two checks are independent, a change to both causes
                                // two calculations, and the second one writes the final local
                                // date.
                                if (!Utils.isTopicDateEqual(startDate, topicDate)) {
                                    long realTopicDate = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, hours);
                                    config.setMallSecKillTopicDate(-10000, startDate.getTime());
                                    config.setMallSecKillLocalTopicDate(-10000, realTopicDate);
                                }
                                long oldHours = BTEngine.singleton().getConfig().getMallSecKillHours(-10000);
                                if (hours != oldHours) {
                                    long realTopicDate = BTEngine.singleton().getMallMgr().getLocalTopicDate(startDate, hours);
                                    config.setMallSecKillHours(-10000, hours);
                                    config.setMallSecKillLocalTopicDate(-10000, realTopicDate);
                                }
                                // The date is read back from Config, not taken from the local
                                // calculation, so it holds the saved value even when neither check
                                // above fired.
                                localTopicDate = BTEngine.singleton().getConfig().getMallSecKillLocalTopicDate(-10000);
                                setViewShown(secKillBar, true);
                                layoutSecKillBar(item.layoutType);
                                // The listener is set before setUp, so a reset reported while the
                                // bar starts up already reaches onSecKillReset.
                                secKillBar.setOnSecKillTimeResetListener(this);
                                secKillBar.setUp(item.key, localTopicDate);
                            }

                        }
                    }
                }
                // Each later slot is filled only if the list is long enough. Null entries are
                // skipped, and a list shorter than five leaves the remaining slots empty.
                if (layoutItems.size() >= 2) {
                    SaleLayoutItem subItem = layoutItems.get(1);
                    if (subItem != null) {
                        secondItemUrl = subItem.getUrl();
                        if (subItem.getId() != null) {
                            secondItemId = subItem.getId();
                        }
                        if (subItem.getDataSource() != null) {
                            secondItemDataSource = subItem.getDataSource();
                        }
                        secondItemLogTrackInfo = subItem.getLogTrackInfo();
                    }
                }

                if (layoutItems.size() >= 3) {
                    SaleLayoutItem subItem = layoutItems.get(2);
                    if (subItem != null) {
                        thirdItemUrl = subItem.getUrl();
                        if (subItem.getId() != null) {
                            thirdItemId = subItem.getId();
                        }
                        if (subItem.getDataSource() != null) {
                            thirdItemDataSource = subItem.getDataSource();
                        }
                        thirdItemLogTrackInfo = subItem.getLogTrackInfo();
                    }
                }

                if (layoutItems.size() >= 4) {
                    SaleLayoutItem subItem = layoutItems.get(3);
                    if (subItem != null) {
                        fourthItemUrl = subItem.getUrl();
                        if (subItem.getId() != null) {
                            fourthItemId = subItem.getId();
                        }
                        if (subItem.getDataSource() != null) {
                            fourthItemDataSource = subItem.getDataSource();
                        }
                        fourthItemLogTrackInfo = subItem.getLogTrackInfo();
                    }
                }

                if (layoutItems.size() >= 5) {
                    SaleLayoutItem subItem = layoutItems.get(4);
                    if (subItem != null) {
                        fifthItemUrl = subItem.getUrl();
                        if (subItem.getId() != null) {
                            fifthItemId = subItem.getId();
                        }
                        if (subItem.getDataSource() != null) {
                            fifthItemDataSource = subItem.getDataSource();
                        }
                        fifthItemLogTrackInfo = subItem.getLogTrackInfo();
                    }
                }
            }
            // The first file item is sized as the left picture. scale has to be set before
            // layoutMallThumb because that method divides by it. Items 2 to 5 all get the same
            // grid-cell size.
            if (item.fileItemList != null) {
                if (!item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (item.layoutType == 55) {
                        scale = 0.732f;
                    } else {
                        scale = 0.78f;
                    }
                    layoutMallThumb(leftLayout, fileItem);
                }
                if (item.fileItemList.size() >= 2) {
                    FileItem fileItem = item.fileItemList.get(1);
                    setDisplaySize(fileItem, item.layoutType);
                }
                if (item.fileItemList.size() >= 3) {
                    FileItem fileItem = item.fileItemList.get(2);
                    setDisplaySize(fileItem, item.layoutType);
                }
                if (item.fileItemList.size() >= 4) {
                    FileItem fileItem = item.fileItemList.get(3);
                    setDisplaySize(fileItem, item.layoutType);
                }
                if (item.fileItemList.size() >= 5) {
                    FileItem fileItem = item.fileItemList.get(4);
                    setDisplaySize(fileItem, item.layoutType);
                }
            }
        }
    }

    /**
     * Each grid cell is half of the right area, less two gaps in each direction. On a 1080 px
     * screen with type 55, width = (1080 − 432 − 2·px_20 − 2·px_10) / 2, using integer division
     * that drops any half pixel. Height = (thumbHeight − 2·px_10) / 2. Other types use px_3 gaps
     * and no side padding. The values are stored on the file item only and are not applied to the
     * image views.
     */
    private void setDisplaySize (FileItem fileItem, int layoutType) {
        if (fileItem == null) {
            return;
        }
        int width;
        int height;
        if (layoutType == 55) {
            width = (screenWidth - thumbWidth - px_20 * 2 - px_10 * 2) / 2;
            height = (thumbHeight - px_10 * 2) / 2;
        } else {
            width = (screenWidth - thumbWidth - px_3 * 2) / 2;
            height = (thumbHeight - px_3 * 2) / 2;
        }
        fileItem.displayWidth = width;
        fileItem.displayHeight = height;
    }
    /**
     * Sizes the left column to thumbWidth × thumbWidth / scale, for example 432 × (int)(432 /
     * 0.732) = 432 × 590. It copies the same size onto the file item. A null view or file item
     * leaves both unchanged.
     */
    @Override
    protected void layoutMallThumb(View view, FileItem fileItem) {
        if (view == null || fileItem == null) {
            return;
        }
        int width, height;
        width = thumbWidth;
        height = (int) (thumbWidth / scale);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
        fileItem.displayWidth = width;
        fileItem.displayHeight = height;
    }
    /**
     * Type 55 uses white px_10 gaps with side and bottom padding. Type 56 uses px_3 gaps with no
     * side padding, and its background and gaps share one fixed colour value. Any other type
     * leaves the padding, background and gap views as they were.
     */
    private void layoutDividers(int layoutType) {
        if (layoutType == 55) {
            setPadding(px_20, 0, px_20, px_10);
            setBackgroundColor(Color.WHITE);
            layoutVerticalMidDiv(midDivider, px_10);
            layoutVerticalMidDiv(rightTopDivider, px_10);
            layoutVerticalMidDiv(rightDownDivider, px_10);
            layoutHorizontalMidDiv(rightHorizontalDivider, px_10);
            midDivider.setImageDrawable(new ColorDrawable(Color.WHITE));
            rightTopDivider.setImageDrawable(new ColorDrawable(Color.WHITE));
            rightDownDivider.setImageDrawable(new ColorDrawable(Color.WHITE));
            rightHorizontalDivider.setImageDrawable(new ColorDrawable(Color.WHITE));
        } else if (layoutType == 56) {
            setPadding(0, 0, 0, px_3);
            setBackgroundColor(-460552);
            layoutVerticalMidDiv(midDivider, px_3);
            layoutVerticalMidDiv(rightTopDivider, px_3);
            layoutVerticalMidDiv(rightDownDivider, px_3);
            layoutHorizontalMidDiv(rightHorizontalDivider, px_3);
            midDivider.setImageDrawable(new ColorDrawable(-460552));
            rightTopDivider.setImageDrawable(new ColorDrawable(-460552));
            rightDownDivider.setImageDrawable(new ColorDrawable(-460552));
            rightHorizontalDivider.setImageDrawable(new ColorDrawable(-460552));
        }
    }

    /**
     * Called by the bar through the listener set in setInfo. It reads the first item of the last
     * uiItem again, and if there is no item, no extra info or no start date, it returns or hides
     * the bar.
     */
    @Override
    public void onSecKillReset() {
        if (uiItem == null) {
            return;
        }
        List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
        if (layoutItems == null || layoutItems.isEmpty()) {
            return;
        }
        SaleLayoutItem subItem = layoutItems.get(0);
        if (subItem != null) {
            SaleExtraInfo saleExtraInfo = subItem.getExtraInfo();
            if (saleExtraInfo == null) {
                setViewShown(secKillBar, false);
            } else {
                Date startDate = saleExtraInfo.getStartDate();
                if (startDate == null) {
                    setViewShown(secKillBar, false);
                } else {
                    int hours = 0;
                    if (saleExtraInfo.getCountDownHours() != null) {
                        hours = saleExtraInfo.getCountDownHours();
                    }
                    // move the countdown end forward by the countdown hours
                    localTopicDate += (long) (hours * 3600000);
                    // The new end time is saved so that a later setInfo with an unchanged start
                    // date and hours reads this moved value and not the first one.
                    BTEngine.singleton().getConfig().setMallSecKillLocalTopicDate(-10000, localTopicDate);
                    secKillBar.resetUp(localTopicDate);
                }
            }
        }
    }
}
