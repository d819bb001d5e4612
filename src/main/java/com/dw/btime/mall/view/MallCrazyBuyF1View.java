/*
 * Renders one mall sale block: a full-width banner image, an optional countdown bar and a
 * horizontal strip of product cells. setInfo is the entry point. It first clears the previous
 * binding. It then sizes the banner from the first file's dimensions and derives a countdown start
 * time from the first layout item and values kept in Config. Finally it feeds the child items to a
 * RecyclerAdapter whose holders this view creates and binds. The bound SaleLayoutUIItem is kept,
 * and the strip's scroll position is written back into it, so rebinding the same item restores
 * where the user left off. When the countdown bar reports a reset, the stored start time is moved
 * on by the countdown interval and saved again.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallSecKillCounter;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RecyclerAdapter;

import java.util.Date;
import java.util.List;

/**
 * Acts as its own adapter callback (holder creation and binding), strip scroll listener and
 * countdown reset listener, so all three share the fields below.
 */
public class MallCrazyBuyF1View extends LinearLayout implements MallSecKillCounter.OnSecKillTimeResetListener, BTRecyclerView.OnRecyclerScrollListener, RecyclerAdapter.IAdapter{

    private ImageView thumbView;
    private MallSecKillTimeBar timeBar;
    private BTRecyclerView recyclerView;
    private RecyclerAdapter adapter;
    /**
     * Layout type the current adapter was built for; a change forces a new adapter because holders
     * inflate a different cell layout per type.
     */
    private int adapterLayoutType;
    /**
     * Banner click target, filled from the first layout item in setInfo and cleared by resetInfo.
     */
    private int dataSource;
    private String url;
    private long id;
    private String logTrackInfo;
    /**
     * Read once per construction; the banner height and the time bar margin are computed from it.
     */
    private int screenWidth;

    /**
     * Last item passed to setInfo; holder creation, binding and scroll restore all read its
     * layoutType, position and left.
     */
    private SaleLayoutUIItem uiItem;

    private IQbb6UrlListener qbb6UrlListener;
    private IScrollLogListener scrollLogListener;
    /**
     * Countdown start in milliseconds as last given to the time bar; onSecKillReset advances it.
     */
    private long localTopicDate;

    public void setScrollLogListener(IScrollLogListener l){
        scrollLogListener = l;
    }

    public void setQbb6UrlListener(IQbb6UrlListener qbb6UrlListener) {
        this.qbb6UrlListener = qbb6UrlListener;
    }

    public MallCrazyBuyF1View(Context context) {
        super(context);
        initScreenWidth();
    }

    public MallCrazyBuyF1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public MallCrazyBuyF1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenWidth();
    }

    /**
     * Called from every constructor, so screenWidth is set before any setInfo call.
     */
    private void initScreenWidth() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation; before then these fields are null, which the
        // null checks in stop, reStart, setThumb and the layout helpers guard against.
        thumbView = (ImageView) findViewById(R.id.thumb);
        timeBar = (MallSecKillTimeBar) findViewById(R.id.time_view);
        recyclerView = (BTRecyclerView) findViewById(R.id.recycleview);
        recyclerView.setOnRecyclerScrollListener(this);
        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at click time, so a click reports what setInfo last stored, or
                // the zero and null values resetInfo left when there was no layout item.
                if (qbb6UrlListener != null){
                    qbb6UrlListener.onQbb6Click(id, url, dataSource, logTrackInfo);
                }
            }
        });
    }

    /**
     * Clears banner state so a reused view never keeps the link, id or countdown of the item it
     * showed before; setInfo calls it before filling new values.
     */
    private void resetInfo() {
        setThumb(null);
        url = null;
        id = 0;
        dataSource = 0;
        logTrackInfo = null;
        setViewVisible(timeBar, false);
    }

    /**
     * Only a visible bar is stopped or restarted; a bar hidden by setInfo is left alone.
     */
    public void stop() {
        if (timeBar != null && timeBar.getVisibility() == VISIBLE) {
            timeBar.stop();
        }
    }

    public void reStart() {
        if (timeBar != null && timeBar.getVisibility() == VISIBLE) {
            timeBar.reStart();
        }
    }

    /**
     * Layout type 50 gets the second height dimension and every other type the first; width is
     * always forced to match the parent.
     */
    private void updateRecyclerHeight(int layoutType) {
        if (recyclerView == null) return;
        boolean isMultipleLine = layoutType == 50;
        int heightLineOnePx = getResources().getDimensionPixelSize(R.dimen.mall_seckill_recycler_height1);
        int heightLineTwoPx = getResources().getDimensionPixelSize(R.dimen.mall_seckill_recycler_height2);
        LinearLayout.LayoutParams params = (LayoutParams) recyclerView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, isMultipleLine ? heightLineTwoPx : heightLineOnePx);
        } else {
            params.height = isMultipleLine ? heightLineTwoPx : heightLineOnePx;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        recyclerView.setLayoutParams(params);
    }

    /**
     * Creates vertically centred wrap_content params if none exist; the left margin comes from
     * MallUtils.getRealOut using the screen width.
     */
    private void updateTimeBarMargin() {
        if (timeBar == null) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timeBar.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        params.leftMargin = MallUtils.getRealOut(750, screenWidth, 280);
        timeBar.setLayoutParams(params);
    }

    /**
     * A null item is ignored and leaves the previous binding, including uiItem, in place.
     */
    public void setInfo(SaleLayoutUIItem item) {
        if (item == null) return;
        uiItem = item;
        resetInfo();
        List<FileItem> fileItemList = item.fileItemList;
        if (fileItemList != null && !fileItemList.isEmpty()) {
            FileItem fileItem = fileItemList.get(0);
            if(fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)){
                try {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    int height = 0, width = 0, displayHeight = 0;
                    if(fileData != null) {
                        height = fileData.getHeight();
                        width = fileData.getWidth();
                    }
                    // Keeps the image aspect ratio at full screen width: a 640x320 image on a
                    // 1080-pixel screen gives 1080*320/640 = 540. A zero or missing width leaves
                    // the height at 0.
                    if(width != 0) {
                        displayHeight = screenWidth * height / width;
                    }
                    fileItem.displayWidth = screenWidth;
                    fileItem.displayHeight = displayHeight;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
                    if(params == null) {
                        params = new FrameLayout.LayoutParams(screenWidth, displayHeight);
                    }else {
                        params.width = screenWidth;
                        params.height = displayHeight;
                    }
                    thumbView.setLayoutParams(params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        //初始化秒杀倒计时控件
        List<SaleLayoutItem> layoutItems = item.layoutItems;
        if (layoutItems != null && !layoutItems.isEmpty()) {
            SaleLayoutItem saleLayoutItem = layoutItems.get(0);
            if (saleLayoutItem != null) {
                // Only the first layout item supplies the click target and countdown; a null id or
                // dataSource keeps the zero left by resetInfo.
                url = saleLayoutItem.getUrl();
                if (saleLayoutItem.getId() != null) {
                    id = saleLayoutItem.getId();
                }
                if (saleLayoutItem.getDataSource() != null) {
                    dataSource = saleLayoutItem.getDataSource();
                }
                logTrackInfo = saleLayoutItem.getLogTrackInfo();
                SaleExtraInfo extraInfo = saleLayoutItem.getExtraInfo();
                // Without extra info or a start date no countdown is shown.
                if (extraInfo == null) {
                    setViewVisible(timeBar, false);
                } else {
                    Date startTime = extraInfo.getStartDate();
                    if (startTime == null) {
                        setViewVisible(timeBar, false);
                    } else {
                        //更新本地秒杀时间戳
                        BTEngine btEngine = BTEngine.singleton();
                        Config config = btEngine.getConfig();
                        long localTopicDate;
                        // Every Config call here uses the same key -10000, so every instance of
                        // this view shares one stored topic date, hours value and local start
                        // time.
                        long lastTopicDate = config.getMallSecKillTopicDate(-10000);
                        int countDownHours = 0;
                        if (extraInfo.getCountDownHours() != null) {
                            countDownHours = extraInfo.getCountDownHours().intValue();
                        }
                        /*
                         *根据后台的topicDate，和本地存储的topicDate，来决策本地 local topicDate。
                         *如果后台topicDate=本地topicDate，信任本地保存的localtopicdate（可能是服务器时间，也可能是本地时间），不用更新
                         * 如果后台topicDate != 本地topicDate，需要重新表定倒计时开始时间，重新设置localTopicDate
                         */
                        boolean equal = Utils.isTopicDateEqual(startTime, lastTopicDate);
                        // A new start time means the countdown must be re-anchored: a fresh local
                        // start is computed, and both the new start date and the local start are
                        // saved.
                        if (!equal) {
                            localTopicDate = btEngine.getMallMgr().getLocalTopicDate(startTime, countDownHours);
                            config.setMallSecKillTopicDate(-10000, startTime.getTime());
                            config.setMallSecKillLocalTopicDate(-10000, localTopicDate);
                        }

                        // A changed interval re-anchors the start on its own; if both checks fire,
                        // the second computation replaces the first with the same inputs.
                        if (countDownHours != BTEngine.singleton().getConfig().getMallSecKillHours(-10000)) {
                            //如果倒计时间隔被后台改了，重新计算localtopicDate
                            localTopicDate = btEngine.getMallMgr().getLocalTopicDate(startTime, countDownHours);
                            config.setMallSecKillHours(-10000, countDownHours);
                            config.setMallSecKillLocalTopicDate(-10000, localTopicDate);
                        }
                        // The value used is always read back from Config, so when neither check
                        // fires, the start saved by an earlier bind or reset is kept.
                        localTopicDate = BTEngine.singleton().getConfig().getMallSecKillLocalTopicDate(-10000);
                        this.localTopicDate = localTopicDate;
                        setViewVisible(timeBar, true);
                        updateTimeBarMargin();
                        // Registering this view lets the bar's resets reach onSecKillReset, which
                        // advances this same start time.
                        timeBar.setOnSecKillTimeResetListener(this);
                        timeBar.setUp(item.key, localTopicDate);
                    }
                }
            }
        }
        List<BaseItem> c1_3List = item.c1_3List;
        // An empty or missing child list hides the strip with INVISIBLE, so it still takes its
        // space, and the adapter is left untouched.
        if (c1_3List != null && !c1_3List.isEmpty()) {
            updateRecyclerHeight(item.layoutType);
            recyclerView.setVisibility(VISIBLE);
            updateAdapter(c1_3List);
        } else {
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    private void updateAdapter(List<BaseItem> items) {
        // The first call creates the adapter, and so does a call whose layout type differs. Other
        // calls reuse it. The recycler and the adapter are given the same list each time.
        if (adapter == null || adapterLayoutType != uiItem.layoutType) {
            adapterLayoutType = uiItem.layoutType;
            adapter = new RecyclerAdapter(items, this);
            recyclerView.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            recyclerView.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // Restores the position recorded by onScrolled; either value at -1 scrolls back to the
        // start.
        if (uiItem != null) {
            int position = uiItem.position;
            int left = uiItem.left;
            if (position == -1 || left == -1) {
                recyclerView.setSelectionFromOffset(0, 0);
            } else {
                recyclerView.setSelectionFromOffset(position, left);
            }
        }
    }

    /**
     * Has no effect before inflation, while recyclerView is still null.
     */
    public void setViewPager(ExtendedViewPager viewPager) {
        if (recyclerView != null) {
            recyclerView.setViewpager(viewPager);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View v;
        // Layout 49 inflates a different cell layout; the holder looks up its title view only for
        // layout 50.
        if (uiItem.layoutType == 49) {
            // f1.1
            v = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_buy_f1_1_recycler_item, parent, false);
        } else {
            // f1
            v = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_recyle_item_f1, parent, false);
        }
        return new CrazyBuyItemHolder(v);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem item, int position) {
        try {
            CrazyBuyItemHolder itemHolder = (CrazyBuyItemHolder) holder;
            itemHolder.bind((SaleChildUIItem) item);
            // The first cell gets the 20px_div dimension on the left and 10px_div on the right,
            // the last cell the reverse, and inner cells 10px_div on both sides. A single cell
            // takes the first-cell rule.
            int container_mr = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div);
            int left_container_ml = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
            if (position == 0) {//如果是第一个，paddingleft设为全局，paddingright设为一半
                itemHolder.thumbLayout.setPadding(left_container_ml, 0, container_mr, 0);
            } else if (position == adapter.getItemCount() - 1) {//如果是最后一个，paddingright设为全局，paddingleft设为一半
                itemHolder.thumbLayout.setPadding(container_mr, 0, left_container_ml, 0);
            } else {
                itemHolder.thumbLayout.setPadding(container_mr, 0, container_mr, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility changes only when it differs; hiding uses GONE, so the view gives up its space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        int viewVisible = view.getVisibility();
        if (visible) {
            if (viewVisible == GONE || viewVisible == INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (viewVisible == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Items that are not SaleChildUIItem fail the cast and are skipped.
     */
    @Override
    public void onRecyclerScrolled(int pos, BaseItem baseItem) {
        if (baseItem != null) {
            try {
                SaleChildUIItem item = (SaleChildUIItem) baseItem;
                if (scrollLogListener != null) {
                    scrollLogListener.onScrollLoged(pos, item.childId, item.dataSrc, item.logTrackInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the strip's scroll position on the bound item so updateAdapter can restore it on the
     * next bind.
     */
    @Override
    public void onScrolled(int position, int left) {
        if (uiItem != null) {
            uiItem.position = position;
            uiItem.left = left;
        }
    }

    /**
     * A null bitmap shows an opaque light-grey placeholder instead of leaving the old image.
     */
    public void setThumb(Bitmap bm) {
        if (thumbView == null) return;
        if (bm == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xFFeeeeee));
        } else {
            thumbView.setImageBitmap(bm);
        }
    }

    public ImageView getThumb() {
        return thumbView;
    }

    /**
     * The interval comes from the currently bound item, not from the hours value kept in Config.
     */
    @Override
    public void onSecKillReset() {
        if (uiItem == null) return;
        List<SaleLayoutItem> layoutItems = uiItem.layoutItems;
        if (layoutItems != null && !layoutItems.isEmpty()) {
            SaleLayoutItem saleLayoutItem = layoutItems.get(0);
            if (saleLayoutItem != null) {
                SaleExtraInfo extraInfo = saleLayoutItem.getExtraInfo();
                if (extraInfo == null) {
                    setViewVisible(timeBar, false);
                } else {
                    Date startTime = extraInfo.getStartDate();
                    if (startTime == null) {
                        setViewVisible(timeBar, false);
                    } else {
                        int countDownHours = extraInfo.getCountDownHours() != null ? extraInfo.getCountDownHours() : 0;
                        // Moves the start on by one interval: with countDownHours 2, it grows by
                        // 2*60*60*1000 = 7,200,000 ms. A missing interval gives 0 and leaves the
                        // start unchanged. Saving it lets a later setInfo read the advanced value.
                        long next = localTopicDate + countDownHours * 60 * 60 * 1000;
                        localTopicDate = next;
                        BTEngine btEngine = BTEngine.singleton();
                        Config config = btEngine.getConfig();
                        config.setMallSecKillLocalTopicDate(-10000, next);
                        timeBar.resetUp(next);
                    }
                }
            }
        }
    }

    /**
     * Reads uiItem.layoutType when created, so setInfo must have stored an item first; the click
     * handler reports the child fields as last bound.
     */
    class CrazyBuyItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView thumbView;
        private TextView priceView;
        private TextView priceProView;
        private ImageView mEmptyView;
        private String url;
        private long childId;
        private int dataSrc;
        private String logTrackInfo;
        public View thumbLayout;

        CrazyBuyItemHolder(View v) {
            super(v);
            if (uiItem.layoutType == 50) {
                titleView = (TextView) v.findViewById(R.id.title_tv);
            }
            thumbLayout = v.findViewById(R.id.thumb_ll);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qbb6UrlListener != null) {
                        qbb6UrlListener.onQbb6Click(childId, url, dataSrc, logTrackInfo);
                    }
                }
            });
            thumbView = (ImageView) v.findViewById(R.id.thumb);
            priceView = (TextView) v.findViewById(R.id.price_tv);
            priceProView = (TextView) v.findViewById(R.id.pricepro_tv);
            mEmptyView = (ImageView) v.findViewById(R.id.empty_iv);
        }

        /**
         * Each field is set again on every call because holders are recycled across items.
         */
        public void bind(SaleChildUIItem item) {
            if (item == null) return;
            url = item.url;
            childId = item.childId;
            dataSrc = item.dataSrc;
            logTrackInfo = item.logTrackInfo;
            SaleExtraInfo extraInfo = item.extraInfo;
            if (extraInfo != null) {
                if (uiItem.layoutType == 50 && titleView != null) {
                    if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                        titleView.setText(extraInfo.getTitle());
                    } else {
                        titleView.setText("");
                    }
                }

                // -1 marks a missing price. Prices are divided by 100 before formatting, so 1999
                // is passed as 19.99.
                long price = -1, proPrice = -1;
                if (extraInfo.getPrice() != null) {
                    price = extraInfo.getPrice();
                }
                if (extraInfo.getPricePro() != null) {
                    proPrice = extraInfo.getPricePro();
                }
                if (-1 == price) {
                    priceView.setVisibility(GONE);
                } else {
                    priceView.setVisibility(VISIBLE);
                    priceView.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100f));
                    // The first price is always drawn struck through.
                    priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                if (-1 == proPrice) {
                    priceProView.setVisibility(GONE);
                } else {
                    priceProView.setVisibility(VISIBLE);
                    priceProView.setText(getResources().getString(MallUtils.getPriceFormat(proPrice), proPrice / 100f));
                }
                // Equal prices show only the second one, which also covers both being missing.
                if (price == proPrice) {
                    priceView.setVisibility(GONE);
                }

                int status = 0;
                if (extraInfo.getStatus() != null) {
                    status = extraInfo.getStatus();
                }
                // Status 3 shows the empty_iv image; any other or missing status hides it.
                if (status == 3) {
                    mEmptyView.setVisibility(VISIBLE);
                } else {
                    mEmptyView.setVisibility(GONE);
                }
            } else {
                if (uiItem.layoutType == 50) {
                    if (titleView != null) {
                        titleView.setText("");
                    }
                }
                priceView.setText("");
                priceProView.setText("");
                mEmptyView.setVisibility(GONE);
            }

            FileItem fileItem = null;
            List<FileItem> fileItemList = item.fileItemList;
            if (fileItemList != null && !fileItemList.isEmpty()) {
                fileItem = fileItemList.get(0);
            }
            if (fileItem != null) {
                // Cell images use fixed dimension sizes rather than the file's own size; a null
                // fileItem is still passed to the loader.
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_f1_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_f1_height);
            }
            BTImageLoader.loadImage(getContext(), fileItem, thumbView);
        }
    }

}
