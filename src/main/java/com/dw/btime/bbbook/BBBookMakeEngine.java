/*
 * Turns a list of diary activities into printable book pages made of positioned layers.
 * filterActivities prunes the activity list in place. layoutActivities then hands the list to a
 * single-thread executor, whose ActivityLayerTask converts each activity into date, age,
 * description and picture layers and puts them on layerQueue. A PageLayoutThread, started by the
 * constructor, takes layers from that queue, measures each one against the left and right frames
 * of the GrowthBookInfo template, and appends it to the last page in pages, opening new pages when
 * frames overflow; it reports progress through the MessageHandler. removeAndReLayout feeds
 * existing layers back through the same queue, output splices the finished pages into a template
 * ImgPageSet, and fonts are downloaded and cached by URL for getFont.
 */
package com.dw.btime.bbbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.bravero.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.GrowthBookInfo;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the layout state for one book. The static page size, scale, fixed-height flag and font
 * cache are shared by all instances, and each constructor overwrites them.
 */
public class BBBookMakeEngine {

    /**
     * Guards structural changes to pages and the snapshot copies taken from it. The layout thread,
     * appendPage, removeAndReLayout and getBookPageDataList lock it around their get, add, remove
     * or copy.
     */
    private final Object lock = new Object();
    private PageLayoutThread layoutThread;
    /**
     * Single-thread executor for ActivityLayerTask, so layer batches from successive
     * layoutActivities calls reach layerQueue in call order.
     */
    private ExecutorService executor;

    private BBBookMakeActivity.MessageHandler callback;
    private Context context;

    /**
     * Preview size in screen pixels, computed in the constructor so that it keeps the print page
     * proportions; mScale relates it to print pixels.
     */
    public static int mPageContentWidth;
    public static int mPageContentHeight;

    /**
     * True when screen width over real screen height is exactly 0.75. In that case the preview is
     * fitted by height instead of by width.
     */
    public static boolean mFixHeight;
    /**
     * Typefaces keyed by trimmed font URL. Each constructor creates this map anew, cacheFontList
     * fills it, getFont reads it and destroy sets it to null, after which getFont returns
     * Typeface.DEFAULT.
     */
    private static HashMap<String, Typeface> fontCache;
    private Typeface dateFont = null;
    private Typeface ageFont = null;
    private Typeface desFont = null;
    public static int padding_left_right;
    public static int padding_top_bottom;
    /**
     * Preview pixels per print pixel: preview width over PRINT_PAGE_WIDTH, or preview height over
     * PRINT_PAGE_HEIGHT in fixed-height mode. measureText uses it for line spacing.
     */
    public static float mScale = 0f;
    public static final int PRINT_PAGE_WIDTH = 1748;
    public static final int PRINT_PAGE_HEIGHT = 2480;
    public static final float PRINT_PAGE_RATIO = PRINT_PAGE_HEIGHT/(PRINT_PAGE_WIDTH*1.0f); /*1.4187*/

    /**
     * Laid-out pages in order. The layout thread only places layers on the last page, and each
     * page's pageNum is its index at the moment it was created.
     */
    private List<BookPageData> pages;
    /**
     * Hand-off between producers and the consumer: ActivityLayerTask and removeAndReLayout put
     * layers here, and PageLayoutThread takes them, blocking while the queue is empty.
     */
    private LinkedBlockingQueue<ImgLayer> layerQueue;
    /**
     * Set by ActivityLayerTask after it has queued a batch. The layout thread resets it and sends
     * a refresh for the last page once it finds the queue empty.
     */
    private boolean layoutFinished = false;
    private Gson gson = GsonUtil.createSimpleGson();
    /**
     * Marker layer with book item type -1. The layout thread recognizes it by equals and, instead
     * of placing it, asks the UI to refresh from page 0 and to update.
     */
    private ImgLayer sentinelLayer;

    private BabyData baby;
    private GrowthBookInfo bookInfo;
    private TextProperties dateProperties;
    private TextProperties ageProperties;
    private TextProperties desProperties;

    /**
     * Computes the preview size and scale, starts the layout thread and creates the sentinel.
     * Example without fixed height: on a 1080 px wide screen where 12 dp is 36 px, the content
     * width is 1008, the height is (int)(1008 × 1.4188) = 1430, and mScale is 1008 / 1748 ≈ 0.577.
     */
    public BBBookMakeEngine(Activity activity, BBBookMakeActivity.MessageHandler callback, BabyData baby, GrowthBookInfo bookInfo) {
        this.context = activity;
        this.baby = baby;
        this.bookInfo = bookInfo;
        fontCache = new HashMap<>();
        dateFont = Typeface.DEFAULT;
        ageFont = Typeface.DEFAULT;
        desFont = Typeface.DEFAULT;
        float screenWidth = ScreenUtils.getScreenWidth(activity);
        float screenHeight = ScreenUtils.getRealScreenHeight(activity);
        // This is an exact float equality, so only a ratio that is exactly 0.75 in float
        // arithmetic, such as 1536 × 2048, takes the fixed-height branch.
        mFixHeight = (screenWidth / (screenHeight * 1.0f)) == 0.75f;

        setLayerTextProperties(bookInfo.dateFont, bookInfo.ageFont, bookInfo.desFont);

        executor = Executors.newSingleThreadExecutor();
        this.callback = callback;
        padding_left_right = (int)ScreenUtils.dp2px(activity, 12f);
        padding_top_bottom = (int)ScreenUtils.dp2px(activity, 20f);
        if(mFixHeight) {
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            Rect visibleRect = new Rect();
            rootView.getWindowVisibleDisplayFrame(visibleRect);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            int titleHeight = activity.getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
            // Visible window height minus the status bar, the title bar and the top and bottom
            // padding. The width then follows from the print ratio, so the preview keeps the page
            // proportions.
            mPageContentHeight = visibleRect.bottom-visibleRect.top-statusBarHeight-titleHeight - padding_top_bottom*2;
            mPageContentWidth = (int)(mPageContentHeight/PRINT_PAGE_RATIO);
            mScale = mPageContentHeight/(PRINT_PAGE_HEIGHT *1.0f);
        } else {
            mPageContentWidth = ScreenUtils.getScreenWidth(activity) - padding_left_right*2;
            mPageContentHeight = (int)(mPageContentWidth*PRINT_PAGE_RATIO);
            mScale = mPageContentWidth/(PRINT_PAGE_WIDTH *1.0f);
        }
        pages = new ArrayList<>();
        layerQueue = new LinkedBlockingQueue<>();
        layoutThread = new PageLayoutThread();
        // The thread blocks on layerQueue right away; layers arrive only through layoutActivities
        // or removeAndReLayout.
        layoutThread.start();

        sentinelLayer = new ImgLayer();
        // The value -1 sets it apart from real layers, which use types 1 to 4, and from spacers,
        // which use Integer.MAX_VALUE.
        sentinelLayer.setBookItemType(-1);
    }

    /**
     * Stops the executor, drops pending UI messages, interrupts the layout thread and clears the
     * font cache. After this, layoutActivities does nothing because executor is null.
     */
    public void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (callback != null) {
            callback.removeAllMessages();
            callback = null;
        }

        if (layoutThread != null) {
            // The interruption wakes the thread from layerQueue.take. take then throws
            // InterruptedException, which ends the loop in run.
            layoutThread.interrupt();
            layoutThread = null;
        }

        if(fontCache!=null) {
            fontCache.clear();
            fontCache = null;
        }
    }

    /**
     * Checks the same file name that downloadFontFile writes: the MD5 of the trimmed URL plus the
     * URL's file type, or .ttf when no type is found, in the mall template cache directory.
     */
    public boolean isFontExist(String url) {
        if(url == null) return false;
        url = url.trim();
        String filename = new MD5FileNameGenerator().generator(url);
        String type = BTFileUtils.getFileType(url);
        if(type == null) {
            type = ".ttf";
        }
        filename += type;
        File file = new File(Config.getMallTemplateCachePath(), filename);
        return file.exists();
    }

    /**
     * Starts an asynchronous download and returns the destination path at once, before the file
     * exists. A null URL is reported to the listener as a finished, failed download, and the
     * method returns null.
     */
    public String downloadFontFile(String url, OnDownloadListener listener) {
        if(url == null) {
            if(listener!=null) {
                listener.onDownload(100, false, null, null);
            }
            return null;
        }
        url = url.trim();
        String filename = new MD5FileNameGenerator().generator(url);
        String type = BTFileUtils.getFileType(url);
        if(type == null) {
            type = ".ttf";
        }
        filename += type;
        File file = new File(Config.getMallTemplateCachePath(), filename);
        // Creates the cache directory so the download has a place to write.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String localPath = file.getAbsolutePath();
        DownloadItem item = new DownloadItem(url, localPath, false, listener);
        DownloadUtils.downloadAsync(item);
        return localPath;
    }

    /**
     * Pairs urls and localPaths by index, so urls must be at least as long as localPaths. Fonts
     * whose file is missing or fails to load are skipped silently, and getFont then falls back to
     * the default.
     */
    public void cacheFontList(List<String> urls, List<String> localPaths) {
        if(localPaths == null || localPaths.isEmpty()) return;
        for(int i = 0; i < localPaths.size(); i++) {
            String url = urls.get(i);
            if(url==null) continue;
            url = url.trim();
            String localPath = localPaths.get(i);
            if(BTFileUtils.isFileExist(localPath)) {
                try {
                    Typeface font = Typeface.createFromFile(localPath);
                    // Keyed by the trimmed URL, matching the trim that getFont applies to lookup
                    // names.
                    fontCache.put(url, font);
                }catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads an already downloaded font into the cache. Returns true whenever the cached file
     * exists, even if creating the typeface fails.
     */
    public boolean cacheFontList(String url) {
        if(url == null) return false;
        url = url.trim();
        String filename = new MD5FileNameGenerator().generator(url);
        String type = BTFileUtils.getFileType(url);
        if(type == null) {
            type = ".ttf";
        }
        filename += type;
        File file = new File(Config.getMallTemplateCachePath(), filename);
        if(file.exists()) {
            try {
                Typeface font = Typeface.createFromFile(file);
                fontCache.put(url, font);
            }catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Static, so it works without an instance. A miss, a null name or a destroyed cache all yield
     * Typeface.DEFAULT.
     */
    public static Typeface getFont(String name) {
        if(fontCache!=null && name!=null) {
            Typeface font = fontCache.get(name.trim());
            if (font != null) {
                return font;
            }
        }
        return Typeface.DEFAULT;
    }

    public void setDateFontFile(Typeface date) {
        this.dateFont = date;
    }
    public void setAgeFontFile(Typeface age) {
        this.ageFont = age;
    }

    public void setDesFontFile(Typeface des) {
        this.desFont = des;
    }

    public Typeface getDateFont() {
        return dateFont;
    }
    public Typeface getAgeFont() {
        return ageFont;
    }
    public Typeface getDesFont() {
        return desFont;
    }

    public int getNowBookPageSize() {
        if (pages != null) {
            return pages.size();
        } else {
            return 0;
        }
    }

    /**
     * Fills the caller's list with a snapshot of pages. The caller's list is cleared before the
     * lock is taken, and the copy holds the same BookPageData objects.
     */
    public void getBookPageDataList(List<BookPageData> pages) {
        if (pages == null || this.pages == null) {
            return;
        }
        pages.clear();
        synchronized (lock) {
            pages.addAll(this.pages);
        }
    }

    private void setLayerTextProperties(TextProperties date, TextProperties age,
            TextProperties des){
        dateProperties = date;
        ageProperties = age;
        desProperties = des;
    }

    /**
     * Prunes the list in place before layout. Activities without a time or id are dropped, and so
     * are those left with no items and no description. Within an activity, only type 0 items
     * survive whose data parses to file data that is not a GIF, is not flagged by
     * checkPhotoSizeInvalid against 960 × 1280, and is not a long image.
     */
    public void filterActivities(List<com.dw.btime.dto.activity.Activity> activities) {
        if (activities == null || activities.isEmpty()) {
            return;
        }
        List<com.dw.btime.dto.activity.Activity> removeActivities = new ArrayList<com.dw.btime.dto.activity.Activity>();
        List<ActivityItem> removeActivityItems = new ArrayList<ActivityItem>();
        for (com.dw.btime.dto.activity.Activity activity : activities) {
            if(activity == null) {
                continue;
            }
            // ActivityLayerTask reads the activity time without a null check, so activities
            // without one must not reach it.
            if (activity.getActiTime() == null || activity.getActid() == null) {
                removeActivities.add(activity);
                continue;
            }
            List<ActivityItem> items = activity.getItemList();
            if (items == null || items.isEmpty()) {
                if (TextUtils.isEmpty(activity.getDes())) {
                    removeActivities.add(activity);
                }
                continue;
            }
            // Reused for each activity. Items are collected first and removed after the loop, so
            // the list is not changed while it is being iterated.
            removeActivityItems.clear();
            for (ActivityItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.getType() != null && item.getType() == 0
                        && !TextUtils.isEmpty(item.getData())) {
                    FileData fd = FileDataUtils.createFileData(item.getData());
                    if (fd == null) {
                        removeActivityItems.add(item);
                    } else if (FileDataUtils.isGIF(fd)) {
                        removeActivityItems.add(item);
                    } else {
                        if(FileDataUtils.checkPhotoSizeInvalid(fd, 960, 1280)) {
                            removeActivityItems.add(item);
                        } else if (FileDataUtils.isLongImage(fd)) {
                            removeActivityItems.add(item);
                        }
                    }
                } else {
                    removeActivityItems.add(item);
                }
            }
            items.removeAll(removeActivityItems);
            if (items.isEmpty() && TextUtils.isEmpty(activity.getDes())) {
                removeActivities.add(activity);
            }

        }
        if(!removeActivities.isEmpty()) {
            activities.removeAll(removeActivities);
        }
    }

    /**
     * Queues one layout pass; it does nothing after destroy or for a null or empty list. The list
     * is kept by reference and read later on the executor thread.
     */
    public void layoutActivities(List<com.dw.btime.dto.activity.Activity> activities) {
        if(executor != null && !executor.isShutdown()) {
            if (activities != null && !activities.isEmpty()) {
                executor.execute(new ActivityLayerTask(activities));
            }
        }
    }

    /**
     * Builds the final page list without changing the template's own list. Template pages keep
     * their order except the third, which moves after the laid-out pages. With template A, B, C, D
     * and laid-out P1, P2, the result is A, B, D, P1, P2, C; with two template pages it is A, B,
     * P1, P2; an empty template yields an empty list.
     */
    public ImgPageSet output(ImgPageSet book) {
        if (pages == null || book == null) {
            return book;
        }
        ArrayList<ImgPage> imgPageList = book.getImgPageList();
        ArrayList<ImgPage> retPageList = new ArrayList<>();
        if(imgPageList!=null){
            retPageList.addAll(imgPageList);
        }
        if(!retPageList.isEmpty()){
            ImgPage remove = null;
            if(retPageList.size() >= 3){
                remove = retPageList.remove(2);
            }
            // Reads pages without taking lock.
            for(BookPageData item: pages){
                if(item!=null){
                    retPageList.add(item.mImagePage);
                }
            }
            if(remove!=null){
                retPageList.add(remove);
            }
        }
        book.setRetPageList(retPageList);
        return book;
    }

    /**
     * Deletes one layer and lays out everything from that page onward again. It runs on
     * BTExecutorService rather than on the engine's own executor. Out-of-range page or layer
     * indexes change nothing on the page.
     */
    public void removeAndReLayout(final int pageIndex, final int layerIndex) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (pages == null || pages.size() <= pageIndex) {
                    return;
                }
                ArrayList<ImgLayer> imgLayerList = pages.get(pageIndex).mImagePage.getImgLayerList();
                if (imgLayerList != null && imgLayerList.size() > layerIndex) {
                    // The activity id of the removed layer identifies its group among the
                    // remaining layers.
                    long actId = imgLayerList.remove(layerIndex).getActId();
                    ImgLayer dateLayer = null;
                    ImgLayer ageLayer = null;
                    boolean hasOtherLayer = false;
                    // Scans this page for layers of the same activity. Finding any layer other
                    // than a date (1) or an age (2) means the group still has content here, and
                    // the scan stops.
                    for (ImgLayer item : imgLayerList) {
                        if (item.getActId() == actId && item.getBookItemType() != null) {
                            if (item.getBookItemType() == 1) {
                                dateLayer = item;
                            } else if (item.getBookItemType() == 2) {
                                ageLayer = item;
                            } else {
                                hasOtherLayer = true;
                                break;
                            }
                        }
                    }
                    // 同一组只剩日期和年龄，且下一页不是它的内容时，一起删除
                    if (!hasOtherLayer) {
                        boolean removeHeader = false;
                        // A missing or empty next page, or a next page whose first layer belongs
                        // to another activity or is neither a description (3) nor a picture (4),
                        // counts as not continuing the group.
                        if (pageIndex + 1 >= pages.size()) {
                            removeHeader = true;
                        } else {
                            ArrayList<ImgLayer> nextLayers = pages.get(pageIndex + 1).mImagePage.getImgLayerList();
                            if (nextLayers == null || nextLayers.isEmpty()) {
                                removeHeader = true;
                            } else {
                                ImgLayer first = nextLayers.get(0);
                                if (first.getActId() != actId || first.getBookItemType() == null
                                        || (first.getBookItemType() != 4 && first.getBookItemType() != 3)) {
                                    removeHeader = true;
                                }
                            }
                        }
                        if (removeHeader) {
                            if (dateLayer != null) {
                                imgLayerList.remove(dateLayer);
                            }
                            if (ageLayer != null) {
                                imgLayerList.remove(ageLayer);
                            }
                        }
                    }
                }
                // An emptied page is dropped without relayout. Later pages keep their pageNum
                // values, and the UI is refreshed at the last page's number.
                if (imgLayerList == null || imgLayerList.isEmpty()) {
                    synchronized (lock) {
                        pages.remove(pageIndex);
                    }
                    if (!pages.isEmpty() && callback != null) {
                        callback.sendRefreshMessage(pages.get(pages.size() - 1).pageNum);
                    }
                    return;
                }
                // 当前页及之后所有页的层重新排版
                ArrayList<ImgLayer> relayoutLayers = new ArrayList<>();
                // Removes every page from pageIndex to the end and collects their layers in order.
                // The layout thread then resumes after the last layer of page pageIndex - 1, and
                // new pages are numbered from pages.size().
                synchronized (lock) {
                    while (pageIndex < pages.size()) {
                        ArrayList<ImgLayer> layers = pages.remove(pageIndex).mImagePage.getImgLayerList();
                        if (layers != null) {
                            relayoutLayers.addAll(layers);
                        }
                    }
                }
                // Because the queue is first in, first out, the trailing sentinel makes the layout
                // thread refresh from page 0 and send an update only after all re-queued layers
                // are placed.
                relayoutLayers.add(sentinelLayer);
                for (ImgLayer layer : relayoutLayers) {
                    try {
                        layerQueue.put(layer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 计算每一帧的布局
     */
    class PageLayoutThread extends Thread {

        /**
         * Layers that placeLayer took back from a full frame, in the order they must be placed.
         * run drains this list before taking anything new from layerQueue, so a date, an age and
         * the layer that follows them stay together.
         */
        private ArrayList<ImgLayer> pendingLayers = new ArrayList<>();

        /**
         * Font of the text layer being measured, set by measureLayer.
         */
        private Typeface textFont = Typeface.DEFAULT;

        /**
         * Consumer loop: takes one layer at a time, places it on the last page and acts on
         * placeLayer's result code. The loop ends on interruption, when layerQueue is null, or as
         * soon as bookInfo or either of its frames is missing.
         */
        @Override
        public void run() {
            ImgLayer imgLayer;
            while (!isInterrupted() && layerQueue != null) {
                // Checked at the top of each pass, before the thread blocks on take, so the
                // refresh fires only when the thread comes around after the batch.
                if (layerQueue.isEmpty() && layoutFinished) {
                    layoutFinished = false;
                    if (pages != null && !pages.isEmpty() && callback != null) {
                        int index = pages.size()-1;
                        callback.sendRefreshMessage(pages.get(index).pageNum);
                    }
                }
                try {
                    if (bookInfo == null || bookInfo.leftFrame == null || bookInfo.rightFrame == null) {
                        break;
                    }
                    if (!pendingLayers.isEmpty()) {
                        // Pending layers were already placed once, so they skip the sentinel
                        // check.
                        imgLayer = pendingLayers.remove(0);
                        if (imgLayer == null) {
                            continue;
                        }
                    } else {
                        imgLayer = layerQueue.take();
                        if (sentinelLayer.equals(imgLayer)) {
                            if (pages != null && !pages.isEmpty() && callback != null) {
                                callback.sendRefreshMessage(0);
                                callback.sendUpdateMessage();
                            }
                            continue;
                        }
                    }
                    BookPageData page = null;
                    synchronized (lock) {
                        if (!pages.isEmpty()) {
                            page = pages.get(pages.size() - 1);
                        }
                    }
                    // For the first layer of a book there is no page yet, so one is created.
                    if (page == null) {
                        page = appendPage();
                    } else {
                        if (page.mImagePage.getImgLayerList() == null) {
                            page.mImagePage.setImgLayerList(new ArrayList<ImgLayer>());
                        }
                    }
                    // The last placed layer decides which frame is current and where the next
                    // layer starts vertically.
                    ImgLayer last = null;
                    if (page.mImagePage != null) {
                        ArrayList<ImgLayer> imgLayerList = page.mImagePage.getImgLayerList();
                        if (!imgLayerList.isEmpty()) {
                            last = imgLayerList.get(imgLayerList.size() - 1);
                        }
                    }

                    int retCode = placeLayer(page.mImagePage, last, imgLayer);
                    // Result 1 also covers layers that placeLayer could not measure; run adds them
                    // without giving them a new position.
                    if (retCode == 1) {
                        page.mImagePage.getImgLayerList().add(imgLayer);
                    } else if (retCode == 0) {
                        // try place layer on the next page
                        if (callback != null) {//page拆分提示
                            callback.sendRefreshMessage(page.pageNum);
                        }
                        // On a fresh page, placeLayer is called with no previous layer, so the
                        // layer starts at the top of the left frame. It is added even if it still
                        // does not fit.
                        page = appendPage();
                        placeLayer(page.mImagePage, null, imgLayer);
                        page.mImagePage.getImgLayerList().add(imgLayer);
                    } else if (retCode == -1) {
                        // move on to the right frame with a spacer
                        if (callback != null) {//page拆分提示
                            callback.sendRefreshMessage(page.pageNum);
                        }
                        // The zero-height spacer sits at the top of the right frame. On the next
                        // pass, placeLayer treats the right frame as current with y 0 and removes
                        // the spacer, and the layers it pushed back are taken from pendingLayers.
                        imgLayer = createSpacerLayer(false);
                        page.mImagePage.getImgLayerList().add(imgLayer);
                    } else if (retCode == -2) {
                        // continue on a new page
                        if (callback != null) {//page拆分提示
                            callback.sendRefreshMessage(page.pageNum);
                        }
                        // On the new empty page, the pending layers start at the top of the left
                        // frame.
                        page = appendPage();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }


        /** return: 1: success 0: failed -1: move to the right frame -2: move to the next page */
        private int placeLayer(ImgPage imgPage, ImgLayer last, ImgLayer imgLayer) {
            // Decides where imgLayer goes relative to last, and sets its position and size when it
            // fits. It tries the current frame first, then, after a left-frame overflow, the top
            // of the right frame. Group rules may instead push the layer, together with its date
            // and age heading, into pendingLayers.
            boolean isLeftFrame = true;
            int y = 0;
            long lastActId = 0;
            Integer lastBookItemType = null;

            if (last != null) {
                // A last layer at or to the right of the right frame's x means the right frame is
                // current.
                if (last.getPosX() >= bookInfo.rightFrame.getX()) {
                    isLeftFrame = false;
                }
                y = last.getPosY() + last.getHeight();
                lastActId = last.getActId() != null ? last.getActId() : 0;
                lastBookItemType = last.getBookItemType();

                // remove the spacer layer if it's the last layer of some page
                if (lastBookItemType == Integer.MAX_VALUE) {
                    imgPage.getImgLayerList().remove(last);
                }
            }

            // When both frames have the same width, a size measured on an earlier pass is valid in
            // either frame and is reused. Otherwise, the layer is measured for the current frame
            // on every pass.
            final BTRect measuredSize = (bookInfo.leftFrame.getWidth() == bookInfo.rightFrame.getWidth()) ?
                    imgLayer.getExpectedRect() : null;
            BTRect layerRect = (measuredSize == null) ? measureLayer(imgLayer, isLeftFrame) : measuredSize;
            if (layerRect == null) {
                // this layer will be ignored
                return 1;
            }

            long curActId = (imgLayer.getActId() != null) ? imgLayer.getActId() : 0;
            // Stored so a later pass, after a move to another frame or page, can reuse the
            // measurement.
            imgLayer.setExpectedRect(layerRect);

            Integer curBookItemType = imgLayer.getBookItemType();
            int blockX = (int) (isLeftFrame ? bookInfo.leftFrame.getX() : bookInfo.rightFrame.getX());
            int maxY = isLeftFrame ?
                    (int) (bookInfo.leftFrame.getY() + bookInfo.leftFrame.getHeight()) :
                    (int) (bookInfo.rightFrame.getY() + bookInfo.rightFrame.getHeight());
            int blockY = 0;

            int paddingTop = 0;
            // At the top of a frame, the layer's own top margin is cancelled: with the frame at y
            // 100 and a 30 px margin, paddingTop is -30 and posY is 100. Lower down, the margin is
            // kept: after a layer ending at 400, a 30 px margin gives posY 430.
            if (y == 0) {
                paddingTop = (int) (- layerRect.getY());
                blockY = isLeftFrame ?
                        ((int) bookInfo.leftFrame.getY()) :
                        ((int) bookInfo.rightFrame.getY());
            } else {
                blockY = y;
            }

            // now figure out if we have enough space to place this layer.
            if ((blockY + layerRect.getY() + paddingTop + layerRect.getHeight()) <= maxY) {
                // we have enough space for this layer. place it.
                imgLayer.setPosX(blockX);
                imgLayer.setPosY((int) (blockY + paddingTop + layerRect.getY()));
                imgLayer.setWidth((int) layerRect.getWidth());
                imgLayer.setHeight((int) layerRect.getHeight());
                imgLayer.setFullHeight(false);

                return 1;
            } else {

                if (curBookItemType != null &&  //描述文字放不下，且本帧只有同一组的内容时，强制放置
                        curBookItemType == 3) {
                    // Scans the page backwards. In the right frame the scan stops at the first
                    // left-frame layer; in the left frame it covers the whole page. If every layer
                    // seen belongs to this activity, or there is none, the description is placed
                    // anyway and clipped.
                    long actId = imgLayer.getActId();
                    boolean skipCurrent = true;
                    ArrayList<ImgLayer> imgLayers = imgPage.getImgLayerList();
                    for (int index = imgLayers.size() - 1; index >= 0; index--) {
                        ImgLayer item = imgLayers.get(index);
                        if (!isLeftFrame && item.getPosX() < bookInfo.rightFrame.getX()) {
                            break;
                        }
                        if (item.getActId() != actId) {
                            skipCurrent = false;
                            break;
                        }
                    }

                    // force place the current description layer
                    if (skipCurrent) {
                        imgLayer.setPosX(blockX);
                        imgLayer.setPosY((int) (blockY + paddingTop + layerRect.getY()));
                        imgLayer.setWidth((int) layerRect.getWidth());
                        // The height runs to the frame bottom whatever the measured text height:
                        // maxY 2300, blockY 1900 and paddingTop 0 give 400. setFullHeight(true)
                        // records the clipping.
                        imgLayer.setHeight((int) (maxY - blockY - paddingTop));
                        imgLayer.setFullHeight(true);
                        return 1;
                    }
                }

                //同一组的日期和年龄不分开
                if (curBookItemType != null && curActId == lastActId) {
                    ArrayList<ImgLayer> imgLayers = imgPage.getImgLayerList();
                    //年龄放不下时，和同组的日期一起移到下一帧
                    if (curBookItemType == 2) {
                        // The previous layer of the same activity is taken off the page and queued
                        // with this age layer. Both are then placed in the right frame (-1) or on
                        // a new page (-2).
                        imgLayers.remove(last);
                        pendingLayers.add(last);
                        pendingLayers.add(imgLayer);
                        if (isLeftFrame) {
                            return -1;
                        } else {
                            return -2;
                        }
                    //上一层是同组的年龄时，一起移到下一帧
                    } else if (lastBookItemType != null && lastBookItemType == 2) {
                        // The age before this layer, and a date of the same activity directly
                        // before that age, are taken off the page and queued ahead of the current
                        // layer, so the heading moves with its first content.
                        imgLayers.remove(last);
                        //如果有同一组日期没打印出来，需要一起都放在下一页
                        ImgLayer preLast = null;
                        if (!imgLayers.isEmpty()) {
                            preLast = imgLayers.get(imgLayers.size() - 1);

                            if (preLast.getActId() != null && lastActId == (preLast.getActId())
                                    && preLast.getBookItemType() != null
                                    && preLast.getBookItemType() == 1) {
                                imgLayers.remove(preLast);
                            } else {
                                preLast = null;
                            }
                        }
                        if (preLast != null) {
                            pendingLayers.add(preLast);
                        }
                        pendingLayers.add(last);
                        pendingLayers.add(imgLayer);
                        if (isLeftFrame) {
                            return -1;
                        } else {
                            return -2;
                        }
                    }
                }

                // A description that is not force-placed goes to a new page, never to the right
                // frame.
                if (imgLayer.getBookItemType() == 3) {
                    return 0;
                }

                if (isLeftFrame) {
                    // Measured again for the right frame, whose width may differ, and tried at the
                    // right frame's top with its margin cancelled.
                    BTRect rect = measureLayer(imgLayer, false);
                    if (rect == null) {
                        return 1; //skip this layer
                    }
                    imgLayer.setExpectedRect(rect);

                    blockY = (int) bookInfo.rightFrame.getY();
                    paddingTop = (int) (- rect.getY());
                    int rightMaxY = (int) (bookInfo.rightFrame.getY() + bookInfo.rightFrame.getHeight());
                    if ((blockY + rect.getY() + paddingTop + rect.getHeight()) <= rightMaxY) {
                        imgLayer.setPosX((int) bookInfo.rightFrame.getX());
                        imgLayer.setPosY((int) (blockY + paddingTop + rect.getY()));
                        imgLayer.setWidth((int) rect.getWidth());
                        imgLayer.setHeight((int) rect.getHeight());
                        imgLayer.setFullHeight(false);
                        return 1;
                    }
                }

                // Still no room: run places the layer on a new page.
                return 0;
            }
        }

        /**
         * Zero-size marker at the top of a frame. Type Integer.MAX_VALUE lets placeLayer recognize
         * it and remove it once it is the last layer; run creates it only for the right frame.
         */
        ImgLayer createSpacerLayer(boolean isLeftFrame) {
            ImgLayer imgLayer = new ImgLayer();
            if (isLeftFrame) {
                imgLayer.setPosX((int) bookInfo.leftFrame.getX());
                imgLayer.setPosY(0);
            } else {
                imgLayer.setPosX((int) bookInfo.rightFrame.getX());
                imgLayer.setPosY(0);
            }
            imgLayer.setWidth(0);
            imgLayer.setHeight(0);
            imgLayer.setBookItemType(Integer.MAX_VALUE);
            return imgLayer;
        }

        /**
         * Maps the book item type to a measuring routine and its top margin: types 1 to 3 are text
         * in the date, age or description font, and 4 is a picture. A null type or any other value
         * yields null, which placeLayer reports as result 1 without positioning the layer.
         */
        private BTRect measureLayer(ImgLayer imgLayer, boolean isLeftFrame) {
            String data = imgLayer.getData();
            Integer bookItemType = imgLayer.getBookItemType();
            if (bookItemType == null) {
                return null;
            }
            BTRect size = null;
            switch (bookItemType) {
                case 1:
                    // textFont must be set before measureText runs, because measureText reads it.
                    textFont = dateFont;
                    size = measureText(isLeftFrame, gson.fromJson(data, TextLayerData.class),
                            bookInfo.dateMargin);
                    break;
                case 2:
                    textFont = ageFont;
                    size = measureText(isLeftFrame, gson.fromJson(data, TextLayerData.class),
                            bookInfo.ageTopMargin);
                    break;
                case 3:
                    textFont = desFont;
                    size = measureText(isLeftFrame, gson.fromJson(data, TextLayerData.class),
                            bookInfo.desTopMargin);
                    break;
                case 4:
                    size = measurePicture(isLeftFrame, gson.fromJson(data, PictureLayerData.class),
                            bookInfo.photoTopMargin);
                    break;
            }
            return size;
        }

        /**
         * Scales the picture to the frame width while keeping its aspect ratio: a 3000 × 4000
         * image in an 800-wide frame gets height 4000 / 3000 × 800 ≈ 1066.7. Returns null when the
         * source is empty or the file data lacks dimensions.
         */
        private BTRect measurePicture(boolean isLeftFrame, PictureLayerData imgData, int margin) {
            float frameWidth = isLeftFrame ? bookInfo.leftFrame.getWidth()
                    : bookInfo.rightFrame.getWidth();
            BTRect layerRect = null;
            //根据图片和frame宽度确定图片高度
                String src = imgData.getImgSrc();
                if (!TextUtils.isEmpty(src)) {
                    FileData fd = FileDataUtils.createFileData(src);
                    int w = 0;
                    int h = 0;
                    if (fd != null && fd.getWidth() != null && fd.getHeight() != null) {
                        w = fd.getWidth();
                        h = fd.getHeight();
                        layerRect = new BTRect();
                        layerRect.setX(0f);
                        layerRect.setY(margin);
                        float layerHeight = (h * 1.0f / w) * frameWidth;
                        layerRect.setWidth(frameWidth);
                        layerRect.setHeight(layerHeight);
                        return layerRect;
                    }
                }
            return layerRect;
        }

        /**
         * Lays the text out with StaticLayout at the full frame width to get its height. As in
         * measurePicture, x is 0 and y carries the top margin.
         */
        private BTRect measureText(boolean isLeftFrame, TextLayerData textData, int margin) {
            float frameWidth = isLeftFrame ? bookInfo.leftFrame.getWidth()
                    : bookInfo.rightFrame.getWidth();
            int width = (int)frameWidth;
            Paint.Align align_p = Paint.Align.LEFT;
            Layout.Alignment align_l = Layout.Alignment.ALIGN_NORMAL;
            TextProperties properties = textData.getTextProperties();
            TextPaint tp = new TextPaint();
            int fontColor = Color.parseColor("#333333");
            // A color that cannot be parsed falls back to #333333, because the exception is
            // swallowed.
            try {
                fontColor = Color.parseColor(properties.color);
            } catch (Exception e) {
            }

            int fontSize = (int)(properties.size);
            String tempText = textData.getContent();
            // Alignment codes: 0 is left, 1 is right, 2 is center, and any other value is left.
            // The paint alignment and the layout alignment are kept in step.
            switch (properties.alignment) {
                case 0:
                    align_p = Paint.Align.LEFT;
                    align_l = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    align_p = Paint.Align.RIGHT;
                    align_l = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 2:
                    align_p = Paint.Align.CENTER;
                    align_l = Layout.Alignment.ALIGN_CENTER;
                    break;
                default:
                    align_p = Paint.Align.LEFT;
                    align_l = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }


            tp.setColor(fontColor);
            tp.setAntiAlias(true);
            tp.setDither(true);
            tp.setTextSize(properties.size);
            tp.setTextAlign(align_p);
            Typeface type = null;
            // Bold styles also turn on fake bold, so the text is drawn bold even when the font has
            // no bold face.
            if(properties.bold && properties.italic) {
                type = Typeface.create(textFont, Typeface.BOLD_ITALIC);
                tp.setFakeBoldText(true);
            }else if(properties.bold) {
                type = Typeface.create(textFont, Typeface.BOLD);
                tp.setFakeBoldText(true);
            }else if(properties.italic) {
                type = Typeface.create(textFont, Typeface.ITALIC);
            }else {
                type = textFont;
            }
            tp.setTypeface(type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (properties.size != 0) {
                    // Letter spacing is set in ems, so the word space is divided by the text size:
                    // 10 at size 40 gives 0.25 em. A size of zero is skipped to avoid dividing by
                    // zero.
                    tp.setLetterSpacing(properties.wordSpace / properties.size);
                }
            }
            SmileyParser parser = SmileyParser.getInstance();
            // The text is measured after smiley spans are built at the integer font size.
            CharSequence spanned = parser.buildSmileySpans(context,
                    fontSize, tempText, false);
            StaticLayout sl = new StaticLayout(spanned, tp,
                    width, align_l, 1.0f, (properties.lineSpace - 1 / mScale), false);
            int height = sl.getHeight();

            BTRect layerRect = new BTRect();
            layerRect.setX(0f);
            layerRect.setY(margin);
            layerRect.setWidth(frameWidth);
            layerRect.setHeight(height);
            return layerRect;
        }

        private BookPageData appendPage() {
            BookPageData newPage = new BookPageData();
            ImgPage imgPage = new ImgPage();
            imgPage.setWidth(PRINT_PAGE_WIDTH);
            imgPage.setHeight(PRINT_PAGE_HEIGHT);
            imgPage.setImgLayerList(new ArrayList<ImgLayer>());
            newPage.mImagePage = imgPage;
            // pages.size() is read before the add, so pageNum equals the new page's index at
            // creation.
            newPage.pageNum = pages.size();
            synchronized (lock) {
                pages.add(newPage);
            }
            return newPage;
        }
    }

    /**
     * Producer: turns each activity into layers in a fixed order, puts them on layerQueue and
     * finally sets layoutFinished. The order is date (1), age (2), an optional description (3),
     * then one picture layer (4) for each type 0 item that has data.
     */
    class ActivityLayerTask implements Runnable {
        private List<com.dw.btime.dto.activity.Activity> activities;

        ActivityLayerTask(List<com.dw.btime.dto.activity.Activity> activities) {
            this.activities = activities;
        }

        @Override
        public void run() {
            if (activities==null) {
                return;
            }
            ImgLayer layer;
            for (com.dw.btime.dto.activity.Activity activity : activities) {
                // An activity whose id is Long.MIN_VALUE ends the batch: the sentinel is queued in
                // its place, and no later activity is processed.
                if (activity.getActid()!=null && activity.getActid()==Long.MIN_VALUE) {
                    try {
                        layerQueue.put(sentinelLayer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                layer = new ImgLayer();
                Date date = activity.getActiTime();
                layer.setActId(activity.getActid());
                // getActiTime must be non-null here; filterActivities removes activities without a
                // time.
                layer.setActTime(date.getTime());
                layer.setType(3);
                layer.setBookItemType(1);
                TextLayerData layerData = new TextLayerData();
                layerData.setTextProperties(dateProperties);
                layerData.setContent(DateUtils.getDateFormat(date, context.getString(R.string.data_format_1)));
                layer.setData(gson.toJson(layerData));
                try {
                    layerQueue.put(layer);
                } catch (InterruptedException e) {
                    // Interruption stops the whole batch, but layoutFinished is still set after
                    // the loop.
                    break;
                }

                layer = new ImgLayer();
                layer.setActId(activity.getActid());
                layer.setActTime(date.getTime());
                layer.setType(3);
                layer.setBookItemType(2);
                layerData = new TextLayerData();
                layerData.setTextProperties(ageProperties);
                String birthDayText = BTDateUtils.getBBBookBabyAge(context, baby, date, true);
                layerData.setContent(birthDayText);
                layer.setData(gson.toJson(layerData));
                try {
                    layerQueue.put(layer);
                } catch (InterruptedException e) {
                    break;
                }

                String itemDes = activity.getDes();
                if (!TextUtils.isEmpty(itemDes)) {
                    layer = new ImgLayer();
                    layer.setActTime(date.getTime());
                    layer.setType(3);
                    layer.setActId(activity.getActid());
                    layer.setBookItemType(3);
                    TextLayerData desLayerData = new TextLayerData();
                    desLayerData.setTextProperties(desProperties);
                    desLayerData.setContent(itemDes);
                    layer.setData(gson.toJson(desLayerData));
                    try {
                        layerQueue.put(layer);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                List<ActivityItem> items = activity.getItemList();
                if (items == null || items.isEmpty()) {
                    continue;
                } else {
                    for (ActivityItem item : items) {
                        if (item.getType() != null &&
                                item.getType() == 0) {
                            String picPath = item.getData();
                            if (!TextUtils.isEmpty(picPath)) {
                                ImgLayer layerPic = new ImgLayer();
                                layerPic.setType(0);
                                layerPic.setActTime(date.getTime());
                                layerPic.setActId(activity.getActid());
                                layerPic.setBookItemType(4);

                                PictureLayerData picLayerData = new PictureLayerData();
                                picLayerData.setSrcType(0);
                                picLayerData.setImgSrc(picPath);
                                layerPic.setData(gson.toJson(picLayerData));
                                try {
                                    layerQueue.put(layerPic);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Set even when the loop ended early. The layout thread sends its final refresh for
            // the batch once it finds the queue drained.
            layoutFinished = true;
        }
    }
}
