/*
 * Builds a printable photo book for one baby from a mall template and passes it to order
 * confirmation, or shows an existing page set read-only in preview mode. In make mode a background
 * thread first downloads the template's uncached network fonts and waits on a latch until every
 * download has reported. It then pages through the baby's activities between the start and end
 * times and hands each batch to the engine on a single-thread executor. MessageHandler turns
 * refresh, progress and hint messages into pager, loading-bar and title updates on the main
 * thread, and the engine is given that handler. Progress is shared state: 5 for each cached or
 * finished font, up to 15 from live font downloads, up to 70 from how far activity times reach
 * into the range, capped at 90 until the final layout.
 */
package com.dw.btime.bbbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.activity.api.ActivityListRes;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.img.book.GrowthBookInfo;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallOrderConfirmActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BTProgressBar;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BBBookMakeActivity extends BaseActivity {
    /**
     * Preview input travels through this static field instead of the intent; buildIntent sets it,
     * initIntent reads it in preview mode, and onDestroy clears it, so only one preview set is
     * held at a time.
     */
    private static ImgPageSet previewPageSet;

    /**
     * Codes switched on in MessageHandler.handleMessage; the three values only need to differ from
     * each other.
     */
    private static final int MSG_REFRESH_DATA = 17;
    private static final int MSG_PROGRESS_VIEW = 34;
    private static final int MSG_UPDATE_PRINT_HINT = 51;

    /**
     * Nulled in onDestroy; background callbacks check it for null before posting, so a destroyed
     * activity gets no further progress messages from them.
     */
    private MessageHandler messageHandler = new MessageHandler();
    private ViewPager pager;
    private TextView tipView;
    /**
     * In make mode this comes from MallMgr by item and template id; in preview it is the static
     * set. engine.output writes into it before an order is submitted.
     */
    private ImgPageSet pageSet;

    private BookLoadingView loadingView;   // 自动排版的进度条
    private BTProgressBar progressBar;     // 进度条
    private TextView titleView;

    private BookPageAdapter pageAdapter;
    /**
     * A synchronized list because batches are appended on the executor thread while the back
     * button and the message listener read it on the main thread.
     */
    private List<Activity> selectedActivities;
    /**
     * Holds a single Activity with actid Long.MIN_VALUE; it is passed to layoutActivities each
     * time activity loading stops, instead of a real batch.
     */
    private List<Activity> placeholderActivities;
    private List<BookPageData> pageDataList;

    private BabyData baby;
    private GrowthBookInfo bookInfo;
    private BookPageEmptyView emptyView;
    /**
     * Page count reported by the engine, excluding the adapter's added pages; every min/max print
     * check uses this plus pageAdapter.getAddCount().
     */
    private int printPageCount;
    //是否为预览模式
    private boolean isPreview;
    private long startTime;
    private long endTime;
    private long babyId;
    private long mallNumIid;
    private long mallTemplateId;
    /**
     * 0 means no activity request is in flight; requestActivities only sends when it is 0, and the
     * response listener resets it before deciding on the next page.
     */
    private int activityRequestId = 0;
    private BBBookMakeEngine engine;

    /**
     * Single thread, so activity batches are filtered and laid out one at a time in the order
     * their pages arrived.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * elapsedRealtime of the last full refresh, used by refreshPages for its two-second throttle.
     */
    private long lastRequestTime;

    /**
     * Download percentage per font URL while that font is still downloading; a finished font's
     * entry is removed so it no longer counts toward the live 15-point share.
     */
    private HashMap<String, Integer> fontProgressMap;

    /**
     * Non-null only while the download thread waits; download callbacks treat a null value as a
     * sign to skip progress updates.
     */
    private CountDownLatch downloadLatch;
    /**
     * Progress already earned and not to be lost: font points, then accumulated activity points,
     * clamped to 90 in the response listener.
     */
    private int progressBase;
    /**
     * Highest value sent from onProgress, so live font progress never moves the bar backwards.
     */
    private int lastProgress = 0;

    /**
     * The first refresh attaches the adapter; later refreshes only notify it.
     */
    private boolean firstLoad = true;

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        isPreview = intent.getBooleanExtra("extra_is_preview", false);
        if (!isPreview) {
            babyId = intent.getLongExtra("bid", -1);
            mallNumIid = intent.getLongExtra("mall_numiid", -1);
            mallTemplateId = intent.getLongExtra("mall_template_id", -1);
            pageSet = BTEngine.singleton().getMallMgr().getImgPageSet(mallNumIid, mallTemplateId);
            // Both times default to the current time, so an intent without them asks for an empty
            // range.
            startTime = intent.getLongExtra("extra_start_time", System.currentTimeMillis());
            endTime = intent.getLongExtra("extra_end_time", System.currentTimeMillis());
            if (endTime < startTime) {
                finish();
                CommonUI.showError(BBBookMakeActivity.this, getString(R.string.please_set_correct_time));
                return;
            }
            // The -1 defaults above mark a missing id, so a missing id or a template MallMgr does
            // not have ends here.
            if (mallTemplateId < 0 || mallNumIid < 0 || pageSet == null) {
                finish();
                CommonUI.showTipInfo(BBBookMakeActivity.this, R.string.str_mall_detail_is_version_old);
                return;
            }
            // A parse failure is swallowed and leaves bookInfo null, which the check below then
            // turns into a template error; the baby is only looked up when the JSON is non-empty.
            String json = pageSet.getData();
            try {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    bookInfo = gson.fromJson(json, GrowthBookInfo.class);
                    if (babyId < 0) {
                        // showErrorDialogRes finishes the activity only when its dialog is
                        // confirmed.
                        showErrorDialogRes(R.string.err_baby_not_existed);
                    } else {
                        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                        if (baby == null) {
                            showErrorDialogRes(R.string.err_baby_not_existed);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            if (bookInfo == null) {
                CommonUI.showTipInfo(BBBookMakeActivity.this, R.string.error_template);
                finish();
            }
        } else {
            if (previewPageSet == null) {
                finish();
                return;
            }
            if (previewPageSet.getType() == null || previewPageSet.getType() != 10) {
                finish();
                return;
            }
            pageSet = previewPageSet;
            ArrayList<ImgPage> imgPages = pageSet.getRetPageList();
            ArrayList<ImgPage> layerPages = pageSet.getImgPageList();
            // Strips cover pages from the result list, with the count taken from the layer list:
            // one layer page removes one page, two remove two, three or more remove two from the
            // front and the last. For example, 5 layer pages and 10 result pages leave 7.
            if (imgPages == null || layerPages == null || layerPages.isEmpty()) {
                // The empty state is shown in initDataV1, once the views exist.
            } else {
                int size = layerPages.size();
                imgPages.remove(0);//去除封面前两页
                if (size > 1) {
                    imgPages.remove(0);
                    if (size > 2) {
                        imgPages.remove(imgPages.size() - 1);//去除封底
                    }
                }
            }
            String json = pageSet.getData();
            try {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    bookInfo = gson.fromJson(json, GrowthBookInfo.class);
                }
            } catch (Exception ignored) {

            }
            if (bookInfo == null) {
                CommonUI.showTipInfo(BBBookMakeActivity.this, R.string.error_template);
                finish();
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_book_make;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // Views stay null when the template is missing; initDataV1 finishes before touching them
        // in that case.
        if (bookInfo == null) {
            return;
        }
        titleView = findViewById(R.id.tv_book_make_title);
        findViewById(R.id.btn_book_make_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as onBackPressed: ask for confirmation only once make mode has
                // collected activities.
                if (!isPreview && selectedActivities != null && !selectedActivities.isEmpty()) {
                    confirmAbandon();
                } else {
                    finish();
                }
            }
        });
        View nextStepBtn = findViewById(R.id.btn_book_make_complete);
        // Checks run in order: layout still running, below the minimum, above the maximum. With
        // min 20, 18 pages and 1 added page, 19 < 20 shows the minimum dialog and no order is
        // built.
        nextStepBtn.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //排版中
                if (loadingView.getVisibility() == View.VISIBLE) {
                    CommonUI.showTipInfo(BBBookMakeActivity.this, R.string.being_creating_please_wait);
                    return;
                }
                if (printPageCount + ((pageAdapter == null ? 0 : pageAdapter.getAddCount())) < bookInfo.minPrintPages) {
                    showMessageDialog(getString(R.string.less_than_num_can_not_print, bookInfo.minPrintPages));
                    return;
                }
                if (printPageCount + ((pageAdapter == null ? 0 : pageAdapter.getAddCount())) > bookInfo.maxPrintPages) {
                    showMessageDialog(getString(R.string.more_than_num_can_not_print, bookInfo.maxPrintPages));
                    return;
                }
                // Runs before submitOrder; buildMallGoods then re-reads the template set from
                // MallMgr with the same ids initIntent used and serializes it into the order.
                engine.output(pageSet);
                submitOrder();
            }
        }));
        if (isPreview) {
            BTViewUtils.setViewGone(nextStepBtn);
        }
        pager = findViewById(R.id.vp_book_make);
        tipView = findViewById(R.id.tv_book_make_tip);
        loadingView = findViewById(R.id.layout_book_make_progress);
        progressBar = findViewById(R.id.pb_book_make);
        // Matches the 0 to 100 range that sendProgressMessage clamps to.
        progressBar.setMaxProgress(100);
        BTViewUtils.setOnTouchListenerReturnTrue(loadingView);
        emptyView = findViewById(R.id.view_book_make_empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        if (bookInfo == null) {
            finish();
            CommonUI.showError(BBBookMakeActivity.this, R.string.error_template);
            return;
        }
        pageDataList = new ArrayList<>();
        if (isPreview) {
            BTViewUtils.setViewGone(loadingView);
            if (pageSet == null) {
                return;
            }
            ArrayList<ImgPage> imgPages = pageSet.getRetPageList();
            ArrayList<ImgPage> layerPages = pageSet.getImgPageList();
            if (imgPages == null || layerPages == null || layerPages.isEmpty()) {
                showEmptyState();
                return;
            }
            if (imgPages == null || imgPages.isEmpty()) {
                return;
            }
            // pageNum is the 0-based index after the cover pages were removed.
            for (int i = 0; i < imgPages.size(); i++) {
                ImgPage imgPage = imgPages.get(i);
                BookPageData d = new BookPageData();
                d.mImagePage = imgPage;
                d.pageNum = i;
                pageDataList.add(d);
            }
            // Preview has no baby, so the engine gets null for it and onRegisterMessageReceiver
            // results are never requested.
            engine = new BBBookMakeEngine(this, messageHandler, null, bookInfo);
            List<TextProperties> list = bookInfo.fontList;
            if (list != null && !list.isEmpty()) {
                for (TextProperties textProperties : list) {
                    if (URLUtil.isNetworkUrl(textProperties.url)) {
                        // Preview starts no font download; each network font URL is only offered
                        // to cacheFontList, and its result is ignored.
                        engine.cacheFontList(textProperties.url);
                    }
                }
            }

            if (bookInfo.dateFont != null) {
                engine.setDateFontFile(BBBookMakeEngine.getFont(bookInfo.dateFont.url));
            }
            if (bookInfo.ageFont != null) {
                engine.setAgeFontFile(BBBookMakeEngine.getFont(bookInfo.ageFont.url));
            }
            if (bookInfo.desFont != null) {
                engine.setDesFontFile(BBBookMakeEngine.getFont(bookInfo.desFont.url));
            }
        } else {
            if (baby == null) {
                showErrorDialogRes(R.string.err_baby_not_existed);
                return;
            }
            selectedActivities = Collections.synchronizedList(new ArrayList<Activity>());
            placeholderActivities = new ArrayList<>();
            Activity activity = new Activity();
            activity.setActid(Long.MIN_VALUE);
            placeholderActivities.add(activity);
            engine = new BBBookMakeEngine(this, messageHandler, baby, bookInfo);
            loadingView.reSize();
            // The engine fills pageDataList in place; the first refreshPages call attaches it to
            // the pager.
            engine.getBookPageDataList(pageDataList);
        }
        pageAdapter = new BookPageAdapter(this, pageSet, engine, isPreview) {

            @Override
            public void onLayerDeleteClick(int insertIndex, int actId) {
                if (!isPreview) {
                    //最少页数判定
                    if (printPageCount + ((pageAdapter == null ? 0 : pageAdapter.getAddCount()))
                            <= bookInfo.minPrintPages) {
                        CommonUI.showTipInfo(BBBookMakeActivity.this, getString(R.string.less_than_num_can_not_print, bookInfo.minPrintPages));
                        return;
                    }
                    if (engine != null) {
                        engine.removeAndReLayout(insertIndex, actId);
                    }
                }
            }
        };

        // baby is null in preview, where no name is set.
        if (baby != null) {
            pageAdapter.setBabyName(baby.getNickName());
        }
        pageAdapter.setPageDataList(pageDataList);
        printPageCount = pageDataList.size();
        int addCount = pageAdapter == null ? 0 : pageAdapter.getAddCount();
        // Make mode attaches the adapter in the first refreshPages call, after the engine has laid
        // out pages.
        if (isPreview) { //直接SetAdapter
            pager.setAdapter(pageAdapter);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int addCount = pageAdapter == null ? 0 : pageAdapter.getAddCount();
                // Title shows the 1-based position and the total including added pages, for
                // example 3 of 24.
                titleView.setText(getString(R.string.print_preview_with_num, position + 1, printPageCount + addCount));
            }
        });
        emptyView.init();
        // Only make mode loads fonts and activities; preview titles itself once.
        if (!isPreview) { //预览模式不用进度条
            BTViewUtils.setViewVisible(loadingView);
            startFontDownload();
        } else {
            titleView.setText(getString(R.string.print_preview_with_num, pager.getCurrentItem() + 1, printPageCount + addCount));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (messageHandler != null) {
            messageHandler = null;
        }
        if (downloadLatch != null) {
            downloadLatch = null;
        }
        previewPageSet = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by submitOrder; a successful order closes this screen too
        // and passes RESULT_OK back.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 如果是预览或者还没有选中任何图片就退出
        if (isPreview || (selectedActivities == null || selectedActivities.isEmpty())) {
            finish();
        } else {
            // 提示是否放弃生成书
            confirmAbandon();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Drives activity paging: each successful page adds progress, queues its batch for layout
        // and asks for the next page. Paging stops on a failed request, an empty page or once
        // printPageCount reaches maxRequestPages, and then the placeholder list is laid out and
        // progress 99 is sent.
        registerMessageReceiver("/acti/get/for/print/photobook"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Cleared first so requestActivities below can send the next page.
                        activityRequestId = 0;
                        if (!isMessageOK(msg)) {
                            // A failure before any activity arrived is fatal; after some arrived,
                            // the book is finished with what was gathered if it already meets the
                            // minimum print pages.
                            if (selectedActivities.isEmpty()) {
                                showErrorDialogRes(R.string.err_network);
                            } else {
                                if (printPageCount >= bookInfo.minPrintPages) {
                                    if (progressBase > 90) {
                                        progressBase = 90;
                                    }
                                    if (messageHandler != null)
                                        messageHandler.sendProgressMessage(99);
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivities);
                                        }
                                    });
                                } else {
                                    showErrorDialogRes(R.string.err_network);
                                }
                            }
                        } else {
                            final ActivityListRes arp = (ActivityListRes) msg.obj;
                            final List<Activity> activities = arp.getList();
                            if (activities == null || activities.isEmpty()) {
                                if (selectedActivities.isEmpty()) {
                                    showEmptyState();
                                } else {
                                    if (messageHandler != null)
                                        messageHandler.sendProgressMessage(99);
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivities);
                                        }
                                    });
                                }
                            } else {
                                //获得progress
                                Date last = activities.get(activities.size() - 1).getActiTime();
                                long duration = endTime - startTime;
                                int progress = duration > 0 ? (int) ((last.getTime() - startTime) * 70 / duration) : 70;
                                //进度条为 5 + 15 + 70 + 10; 10为缓冲
                                if (messageHandler != null) {
                                    // With base 20 and progress 24, 44 is sent; with base 44 and
                                    // progress 49, the sum 93 is capped and 90 is sent.
                                    if (progressBase + progress < 90)
                                        messageHandler.sendProgressMessage(progressBase + progress);
                                    else {
                                        messageHandler.sendProgressMessage(90);
                                    }
                                }

                                if (printPageCount < bookInfo.maxRequestPages) {
                                    progressBase = progressBase + progress;
                                    if (progressBase > 90) {
                                        progressBase = 90;
                                    }
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the executor thread, because
                                            // refreshes may raise printPageCount between queuing
                                            // and running. Filtering runs before the batch is
                                            // recorded and laid out.
                                            if (engine != null && printPageCount < bookInfo.maxRequestPages) {
                                                engine.filterActivities(activities);
                                                selectedActivities.addAll(activities);
                                                engine.layoutActivities(activities);
                                            }
                                        }
                                    });
                                    // Starts 1 ms after the last activity's time so that activity
                                    // is not returned again; this request goes out while the batch
                                    // is still queued for layout.
                                    requestActivities(last.getTime() + 1);
                                } else {
                                    if (progressBase > 90) {
                                        progressBase = 90;
                                    }
                                    if (messageHandler != null)
                                        messageHandler.sendProgressMessage(99);
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivities);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds one goods entry of count 1 whose custom data is the template set as JSON; a
     * serialization error is only printed and the goods go out without it. The model id is taken
     * from the first model that lists a template whose tlsId equals mallTemplateId, and stays
     * unset when none does.
     */
    private MallGoods buildMallGoods() {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallGoods mallGoods = new MallGoods();
        mallGoods.setUid(BTEngine.singleton().getUserMgr().getUID());
        mallGoods.setNumIId(mallNumIid);
        mallGoods.setNum(1);
        ImgPageSet imgPageSet = mallMgr.getImgPageSet(mallNumIid, mallTemplateId);
        if (imgPageSet != null) {
            try {
                mallGoods.setCustomData(GsonUtil.createSimpleGson().toJson(imgPageSet, ImgPageSet.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 获得数据，确定模型 id
        MallItemData mallItemData = mallMgr.getMallItemData(mallNumIid);
        if (mallItemData != null) {
            List<MallItemModel> modelList = mallItemData.getModels();
            if (modelList != null && modelList.size() > 0) {
                MallItemModel mallItemModel;
                boolean isFindLatterId = false;
                for (int i = 0; i < modelList.size(); i++) {
                    mallItemModel = modelList.get(i);
                    if (mallItemModel != null) {
                        ArrayList<ImgPageSet> list = mallItemModel.getTemplates();
                        if (list != null) {
                            for (int j = 0; j < list.size(); j++) {
                                ImgPageSet templateImgPageSet = list.get(j);
                                if (templateImgPageSet != null) {
                                    // The null check must come first, because comparing the boxed
                                    // id with a long unboxes it.
                                    if (templateImgPageSet.getTlsId() != null
                                            && templateImgPageSet.getTlsId() == mallTemplateId) {
                                        isFindLatterId = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Stops the outer loop too, so the first matching model wins.
                        if (isFindLatterId) {
                            // 选中模板id对应的模型id
                            mallGoods.setModelId(mallItemModel.getMid());
                            break;
                        }
                    }
                }
            }
            mallGoods.setTitle(mallItemData.getTitle());
        }
        return mallGoods;
    }

    /**
     * Wraps the goods in a single order, stages it in MallMgr instead of the intent, and waits for
     * request code 101 in onActivityResult.
     */
    private void submitOrder() {

        List<MallGoods> goodsList = new ArrayList<>();
        goodsList.add(buildMallGoods());

        ArrayList<MallOrder> orders = new ArrayList<>();
        MallOrder mallOrder = new MallOrder();
        mallOrder.setGoodsList(goodsList);
        mallOrder.setUid(BTEngine.singleton().getUserMgr().getUID());
        mallOrder.setNum(goodsList.size());
        orders.add(mallOrder);
        MallOrderList mallteMplates = new MallOrderList();
        mallteMplates.setList(orders);

        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        intent.putExtra("is_from_mommy_detail", true);
        BTEngine.singleton().getMallMgr().setTempMallOrderList(mallteMplates);
        startActivityForResult(intent, 101);
    }

    /**
     * collectFontUrls runs here on the main thread and adds 5 to the base for each cached font.
     * The background task downloads the rest, blocks until each has reported, registers all fonts
     * with the engine and then requests the first activity page. With nothing to download it skips
     * straight to the font setup.
     */
    private void startFontDownload() {
        final List<String> fontUrls = collectFontUrls();
        fontProgressMap = new HashMap<>();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (fontUrls != null && !fontUrls.isEmpty()) {
                    List<String> files = new ArrayList<>();
                    // There is one count per font that needs downloading, and the first onDownload
                    // or onError callback of each font releases one.
                    final CountDownLatch latch = new CountDownLatch(fontUrls.size());
                    // Published so callbacks can tell that the download phase is still running.
                    downloadLatch = latch;
                    for (String url : fontUrls) {
                        files.add(engine.downloadFontFile(url, new OnDownloadListener() {
                            // Without this guard a repeated callback for one font would count down
                            // a second time and could open the latch before another font has
                            // reported.
                            private final AtomicBoolean released = new AtomicBoolean();

                            private void release() {
                                if (released.compareAndSet(false, true)) {
                                    latch.countDown();
                                }
                            }

                            @Override
                            public void onDownload(int reqId, boolean succ, Bitmap bm, String url) {
                                try {
                                    // A null latch field means the download phase is over or the
                                    // activity was destroyed. Late callbacks then only release
                                    // their count.
                                    if (downloadLatch != null) {
                                        // A finished font's percentage leaves the map and 5 points
                                        // move into the base instead.
                                        fontProgressMap.remove(url);
                                        progressBase = progressBase + 5;
                                        if (messageHandler != null && lastProgress < progressBase) {
                                            messageHandler.sendProgressMessage(progressBase);
                                        }
                                    }
                                } catch (Exception e) {
                                    //ignore
                                }
                                release();
                            }

                            @Override
                            public void onProgress(String url, int rate, int total) {
                                //字体总权重为15
                                fontProgressMap.put(url, 100 * rate / total);
                                int rateSum = 0;
                                for (String key : fontProgressMap.keySet()) {
                                    Integer rate_s = fontProgressMap.get(key);
                                    if (rate_s != null) {
                                        rateSum += rate_s;
                                    }
                                }

                                if (messageHandler != null) {
                                    // The sum of percentages is scaled so 300 maps to 15 points.
                                    // For example, base 10 with fonts at 50 and 100 gives 10 + 150
                                    // / 300 * 15 = 17.5, truncated to 17.
                                    final int progress = (int) (progressBase + rateSum / 300.0f * 15.0f);
                                    if (lastProgress < progress) {
                                        lastProgress = progress;
                                        messageHandler.sendProgressMessage(lastProgress);
                                    }
                                }
                            }

                            @Override
                            public void onError(String url, String error) {
                                release();
                            }
                        }));
                    }
                    try {
                        // Blocks this pool thread until every font has reported; an interrupt is
                        // only printed and the code goes on with whatever downloaded.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Cleared before registering fonts, so any late callback no longer changes
                    // progress.
                    downloadLatch = null;
                    // engine is null after onDestroy, and then nothing is registered or requested.
                    if (engine != null && bookInfo != null) {
                        // Pairs each URL with the string downloadFontFile returned for it, index
                        // for index, since both lists were filled in the same loop.
                        engine.cacheFontList(fontUrls, files);
                        if (bookInfo.dateFont != null) {
                            engine.setDateFontFile(BBBookMakeEngine.getFont(bookInfo.dateFont.url));
                        }
                        if (bookInfo.ageFont != null) {
                            engine.setAgeFontFile(BBBookMakeEngine.getFont(bookInfo.ageFont.url));
                        }
                        if (bookInfo.desFont != null) {
                            engine.setDesFontFile(BBBookMakeEngine.getFont(bookInfo.desFont.url));
                        }
                        // First page of the range; later pages are requested from the response
                        // listener.
                        requestActivities(startTime);
                    }
                } else {
                    // Same font setup as above, for a template with nothing to download.
                    if (bookInfo.dateFont != null) {
                        engine.setDateFontFile(BBBookMakeEngine.getFont(bookInfo.dateFont.url));
                    }
                    if (bookInfo.ageFont != null) {
                        engine.setAgeFontFile(BBBookMakeEngine.getFont(bookInfo.ageFont.url));
                    }
                    if (bookInfo.desFont != null) {
                        engine.setDesFontFile(BBBookMakeEngine.getFont(bookInfo.desFont.url));
                    }
                    requestActivities(startTime);
                }
            }
        });
        // Shows the points already earned by cached fonts right away, before any callback arrives.
        updateProgress(progressBase);//底板
    }

    /**
     * Splits network font URLs into cached ones, each adding 5 to the base, and ones still to
     * download. With three network fonts of which one is cached, the base grows by 5 and two URLs
     * are returned; non-network URLs are skipped.
     */
    private List<String> collectFontUrls() {
        List<String> files = new ArrayList<>();
        if (bookInfo != null) {
            List<TextProperties> fontList = bookInfo.fontList;
            if (fontList != null && !fontList.isEmpty()) {
                for (TextProperties textProperties : fontList) {
                    if (URLUtil.isNetworkUrl(textProperties.url)) {
                        if (engine.cacheFontList(textProperties.url)) {
                            progressBase = progressBase + 5;
                        } else {
                            files.add(textProperties.url);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Keeps at most one request in flight; a call while one is pending is dropped.
     */
    private void requestActivities(long time) {
        if (activityRequestId == 0) {
            activityRequestId = BTEngine.singleton().getActivityMgr().requestBookActivityList(babyId, time, endTime);
        }
    }

    private void refreshPages(int insertCount) { //不在当前页面的刷新则不刷新
        if (pageAdapter == null || engine == null) {
            return;
        }
        // Skips a full refresh when pages were inserted, the last full refresh is under two
        // seconds old and the current page lies before the insert count. For example, item 1 with
        // 3 inserted pages 800 ms later only updates printPageCount.
        if (insertCount != 0 && SystemClock.elapsedRealtime() - lastRequestTime < 2000) {
            if (pager.getCurrentItem() < insertCount) {//当前页面在插入页面前面，不刷新
                printPageCount = engine.getNowBookPageSize();
                return;
            }
        }
        // Only a full refresh resets the throttle timestamp.
        lastRequestTime = SystemClock.elapsedRealtime();
        engine.getBookPageDataList(pageDataList);//List里面的已经刷新
        printPageCount = engine.getNowBookPageSize();
        // Make mode gives the adapter the date range actually laid out: the first layer's time on
        // the first page to the last layer's time on the last page. The intent range is the
        // fallback when either page has no layers or reading a time throws.
        if (!isPreview) {
            if (pageDataList != null && !pageDataList.isEmpty()) {
                BookPageData start = pageDataList.get(0);
                BookPageData end = pageDataList.get(pageDataList.size() - 1);

                if (start.mImagePage != null && start.mImagePage.getImgLayerList() != null &&
                        end.mImagePage != null && end.mImagePage.getImgLayerList() != null) {//说明已插入图片
                    ArrayList<ImgLayer> startImages = start.mImagePage.getImgLayerList();
                    ArrayList<ImgLayer> endImages = end.mImagePage.getImgLayerList();
                    if (startImages != null && !startImages.isEmpty() && endImages != null && !endImages.isEmpty()) {
                        try {
                            long startTime = startImages.get(0).getActTime();
                            long endTime = endImages.get(endImages.size() - 1).getActTime();
                            pageAdapter.setStartTimeAndEndTime(startTime, endTime);
                        } catch (Exception e) {
                            // The locals are declared inside the try block, so here startTime and
                            // endTime are the intent's fields.
                            pageAdapter.setStartTimeAndEndTime(startTime, endTime);
                        }
                    } else {
                        pageAdapter.setStartTimeAndEndTime(startTime, endTime);
                    }
                } else {
                    pageAdapter.setStartTimeAndEndTime(startTime, endTime);
                }
            }
        }
        if (firstLoad) {
            firstLoad = false;
            pager.setAdapter(pageAdapter);
            if (pageDataList != null && !pageDataList.isEmpty()) {
                pager.setCurrentItem(2);//移动到开始插入的页面
            }
        } else {
            pageAdapter.notifyDataSetChanged();
        }

        // Stops the pending page request once enough pages exist; the listener's own check stops
        // later pages.
        if (printPageCount >= bookInfo.maxRequestPages) {
            if (activityRequestId != 0) {
                BTEngine.singleton().getActivityMgr().cancelRequest(activityRequestId);
            }
        }
    }

    /**
     * Finishes the loading bar, hides it after (100 - progressBase) * 20 ms, which is 200 ms when
     * the base is 90, then refreshes the title and the print-limit tip.
     */
    private void updatePrintHint() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            updateProgress(100);
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTViewUtils.setViewGone(loadingView);
                }
            }, (100 - progressBase) * 20);
        }

        if (pageDataList != null) {
            int addCount = pageAdapter == null ? 0 : pageAdapter.getAddCount();
            titleView.setText(getString(R.string.print_preview_with_num, pager.getCurrentItem() + 1, printPageCount + addCount));
            // Counts pageDataList entries plus added pages; with min 20 and max 60, 18 shows the
            // minimum tip, 61 the maximum tip and 40 hides it.
            int nowCount = pageDataList.size() + addCount;

            if (nowCount < bookInfo.minPrintPages) {
                showTip(getString(R.string.less_than_num_can_not_print_tip, bookInfo.minPrintPages));
            } else if (nowCount > bookInfo.maxPrintPages) {
                showTip(getString(R.string.more_than_num_can_not_print_tip, bookInfo.maxPrintPages));
            } else {
                hideTip();
            }
        }

    }

    /**
     * Replaces both the loading overlay and the pager with the empty view.
     */
    private void showEmptyState() {
        BTViewUtils.setViewGone(loadingView);
        BTViewUtils.setViewVisible(emptyView);
        BTViewUtils.setViewGone(pager);
    }

    private void showTip(String tip) {
        BTViewUtils.setViewVisible(tipView);
        tipView.setText(tip);
    }

    private void hideTip() {
        BTViewUtils.setViewGone(tipView);
    }

    private void updateProgress(int progress) {
        // progressBar is null when initViewsV1 returned early for a missing template.
        if (progressBar != null) {
            progressBar.setProgress(progress, true);
        }
    }

    /**
     * Confirm closes the screen and drops the collected layout; cancel leaves everything as it is.
     */
    private void confirmAbandon() {
        BTDialog.showCommonDialog(this, R.string.str_prompt
                , R.string.confirm_to_abandon
                , R.layout.bt_custom_hdialog
                , true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Information only: the single confirm button just closes the dialog.
     */
    private void showMessageDialog(String msg) {
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt)
                , msg
                , R.layout.bt_custom_hdialog
                , false, getString(R.string.str_confirm), null, new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showErrorDialogRes(@StringRes int msgRes) {
        showErrorDialog(getString(msgRes));
    }

    /**
     * Confirming closes the whole screen; used for a missing baby and for failed activity
     * requests.
     */
    private void showErrorDialog(String msg) {
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt)
                , msg
                , R.layout.bt_custom_hdialog
                , false, getString(R.string.str_confirm), null, new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Preview mode: the set goes into the static field instead of the intent, so this must run
     * before the activity is started.
     */
    public static Intent buildIntent(Context context, ImgPageSet set) {
        Intent intent = new Intent(context, BBBookMakeActivity.class);
        intent.putExtra("extra_is_preview", true);
        previewPageSet = set;
        return intent;
    }

    /**
     * Make mode: these extras are the keys initIntent reads, and -1 or missing values make it
     * finish.
     */
    public static Intent buildIntent(Context context, long babyId, long numIId, long mallTemplateId, long startTime, long endTime) {
        Intent intent = new Intent(context, BBBookMakeActivity.class);
        intent.putExtra("extra_is_preview", false);
        intent.putExtra("bid", babyId);
        intent.putExtra("mall_numiid", numIId);
        intent.putExtra("mall_template_id", mallTemplateId);
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        return intent;
    }

    /**
     * Runs on the thread that created the activity and serializes page refreshes, hint updates and
     * bar changes there.
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {

        void sendUpdateMessage() {
            Message message = Message.obtain();
            message.what = MSG_UPDATE_PRINT_HINT;
            sendMessage(message);
        }

        /**
         * insertCount travels in arg1 and feeds the refreshPages throttle.
         */
        void sendRefreshMessage(int insertCount) {
            Message message = Message.obtain();
            message.what = MSG_REFRESH_DATA;
            message.arg1 = insertCount;
            sendMessage(message);
        }

        /**
         * Values above 100 are clamped, so 105 is shown as 100.
         */
        void sendProgressMessage(int progress) {
            Message message = Message.obtain();
            message.what = MSG_PROGRESS_VIEW;
            message.arg1 = progress > 100 ? 100 : progress;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    refreshPages(msg.arg1);
                    break;
                case MSG_UPDATE_PRINT_HINT:
                    updatePrintHint();
                    break;
                case MSG_PROGRESS_VIEW:
                    int progress = msg.arg1;
                    updateProgress(progress);
                    break;
                default:
                    break;
            }
        }

        /**
         * Drops pending messages of all three codes from the queue.
         */
        public void removeAllMessages() {
            removeMessages(MSG_REFRESH_DATA);
            removeMessages(MSG_PROGRESS_VIEW);
            removeMessages(MSG_UPDATE_PRINT_HINT);
        }
    }
}
