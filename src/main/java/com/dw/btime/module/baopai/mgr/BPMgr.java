/*
 * Caches the authoring resources (filters, recommended sticker categories and stickers,
 * sticker-store categories, series and stickers) in three layers: the server, DAO-backed SQLite
 * tables, and in-memory lists and LongSparseArrays. Each request method sends an HTTPS GET through
 * the one shared CloudCommand. Its listener's onResponse rewrites the tables and keeps what it
 * parsed in listener fields, which afterResponse later reads to refresh the memory caches, so the
 * two callbacks must run in that order. Getters read memory first and fall back to the DAOs when a
 * cache is empty. Filter and sticker files download on background threads to paths built from an
 * MD5 of their URL, reporting progress to a registered listener and completion by local broadcast.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.net.CloudCommand;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringFilterListRes;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeriesListRes;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.LoadMoreInfo;
import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One process-wide instance owns the CloudCommand, the database helper and every cache below; each
 * accessor re-creates a cache that is null before using it.
 */
public class BPMgr {
    /**
     * Action and extras of the local broadcast sent when a filter download ends;
     * EXTRA_DOWNLOAD_SUCCESS is also used by the sticker broadcast.
     */
    public static final String FILTER_DOWNLOAD_ACTION = "filter_download_action";
    public static final String EXTRA_DOWNLOAD_FILTER_ID = "extra_download_filter_id";
    public static final String EXTRA_DOWNLOAD_FILTER_FILE_PATH = "extra_download_filter_file_path";
    public static final String EXTRA_DOWNLOAD_SUCCESS = "extra_download_success";

    /**
     * Action and extras of the local broadcast sent by downloadSticker; its success flag uses
     * EXTRA_DOWNLOAD_SUCCESS from the filter group.
     */
    public static final String STICKER_DOWNLOAD_ACTION = "sticker_download_action";
    public static final String EXTRA_DOWNLOAD_STICKER_ID = "extra_download_sticker_id";
    public static final String EXTRA_DOWNLOAD_STICKER_FILE_PATH = "extra_download_sticker_file_path";


    /**
     * Sent as the "count" parameter of every requestStickersWithScid page.
     */
    public static final int MAX_SERIES_REQUEST_COUNT = 10;
    private static BPMgr instance;

    /**
     * Either the context passed to the first getInstance call or one of the constructor's
     * fallbacks; used to send download broadcasts.
     */
    private Context context;
    private CloudCommand cloudCommand;
    private BPDatabaseHelper databaseHelper;

    private List<AuthoringFilter> filters = new ArrayList<>();
    /**
     * Long.MIN_VALUE means no filter download is running; isFilterDownloading compares it with a
     * filter's ftId.
     */
    private long filterDownloadingId = Long.MIN_VALUE;
    /**
     * Last percent passed to filterProgressListener; reset to 0 when a download completes, so the
     * next download starts reporting from 0.
     */
    private int filterDownloadProgress = 0;
    /**
     * Non-null while a filter download runs; downloadFilter refuses to start another until
     * onDownload clears it or destroy drops it.
     */
    private Thread filterDownloadThread;
    private OnDownloadProgress filterProgressListener;

    /**
     * Memory copy of the recommended categories, rebuilt in place by requestRecommendStickers.
     */
    private List<AuthoringRecommendStickerCategory> recommendCategories;
    /**
     * Recommended stickers keyed by recoScId, filled from the recommend table or from the two
     * recommend requests.
     */
    private LongSparseArray<List<AuthoringSticker>> recommendStickers;
    /**
     * Stickers keyed by sid from every source, so getSticker can answer without a table query.
     */
    private LongSparseArray<AuthoringSticker> stickerCache = new LongSparseArray<>();
    /**
     * sid of the sticker downloadSticker is fetching; set to Long.MIN_VALUE when its thread
     * finishes.
     */
    private long stickerDownloadingId;
    private int stickerDownloadProgress = 0;
    private Thread stickerDownloadThread;
    private OnDownloadProgress stickerProgressListener;
    /**
     * State of downloadSticker2, a second download path that runs apart from downloadSticker and
     * hands all callbacks to the caller's listener.
     */
    private OnDownloadListener sticker2Listener;
    private Thread sticker2DownloadThread;
    private long sticker2DownloadingId;

    /**
     * Paging cursor per store category id, taken from the latest successful response for that
     * category.
     */
    private LongSparseArray<LoadMoreInfo> loadMoreInfos = new LongSparseArray<>();
    private List<AuthoringStickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Series of category 10000, filled from the first category of the store response and appended
     * by series pages requested for scid 10000.
     */
    private List<AuthoringStickerSeries> categorySeries = new ArrayList<>();

    /**
     * Store series keyed by category id, and stickers keyed by series id and by sticker id, all
     * filled from store responses or DAO lookups.
     */
    private LongSparseArray<List<AuthoringStickerSeries>> seriesByScid = new LongSparseArray<>();
    private LongSparseArray<List<AuthoringSticker>> stickersBySsid = new LongSparseArray<>();
    private LongSparseArray<AuthoringSticker> stickerById = new LongSparseArray<>();

    /**
     * Stays true until a store category request succeeds in this process.
     */
    private boolean needRequestStore = true;
    /**
     * Category ids whose series page has come back successfully at least once.
     */
    private LongSparseArray<Boolean> seriesRequested = new LongSparseArray<>();

    /**
     * Receives the download id and a percent from 0 to 100, only when the percent changes.
     */
    public interface OnDownloadProgress {
        void onProgress(long id, int progress);
    }

    /**
     * Without a context the constructor falls back to the module context and then to the image
     * loader's application context.
     */
    public static BPMgr getInstance() {
        if (instance == null) {
            synchronized (BPMgr.class) {
                if (instance == null) {
                    instance = new BPMgr(null);
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only if this call creates the instance; later calls return the existing
     * one and ignore it.
     */
    public static BPMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (BPMgr.class) {
                if (instance == null) {
                    instance = new BPMgr(context);
                }
            }
        }
        return instance;
    }

    /**
     * One of the three contexts must be non-null, since the constructor calls
     * getApplicationContext on the chosen one.
     */
    private BPMgr(Context context) {
        Context appContext = BaoPaiModule.getContext();
        if (context == null) {
            context = appContext;
        }
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        this.context = context;
        cloudCommand = new CloudCommand("BPMgr");
        cloudCommand.init(context.getApplicationContext());
        // The helper is built on the application context and handed out through getDatabaseHelper.
        databaseHelper = new BPDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Empties the recommended and filter caches, cancels pending requests and drops the filter
     * download; store caches and sticker downloads are left as they are, and the singleton stays
     * in place.
     */
    public void destroy() {
        if (recommendStickers != null) {
            recommendStickers.clear();
        }
        if (recommendCategories != null) {
            recommendCategories.clear();
        }
        if (filters != null) {
            filters.clear();
        }
        try {
            // Any exception from cancelAll is swallowed so the rest of the teardown still runs.
            cloudCommand.cancelAll();
        }catch (Exception e){}
        // Setting the field to null after interrupting lets downloadFilter start a new download
        // right away.
        if (filterDownloadThread != null) {
            filterDownloadThread.interrupt();
            filterDownloadThread = null;
        }
        filterProgressListener = null;
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * sessionId is the value one of the request methods returned from runGetHttps.
     */
    public void cancelRequest(int sessionId) {
        if (cloudCommand != null) {
            cloudCommand.cancel(sessionId);
        }
    }

    @Nullable
    public AuthoringFilter getFilter(long fid) {
        // The memory list is searched first; a filter found in the table is appended to it, once
        // the list is loaded, so the next lookup skips the DAO.
        if (filters != null) {
            for (AuthoringFilter filter : filters) {
                if (filter != null && filter.getFtId() != null && filter.getFtId() == fid) {
                    return filter;
                }
            }
        }
        // On a miss in memory the filter table is queried; a null result is returned as is.
        AuthoringFilter result = FilterDao.Instance().queryFilter(fid);
        if (result != null && filters != null && !filters.isEmpty()) {
            filters.add(result);
        }
        return result;
    }

    //
    // Filter
    //

    @Nullable
    public List<AuthoringFilter> getFilterList() {
        // When memory is empty the whole list is replaced by the DAO result, which becomes the
        // cache and may be null; callers get the live cache object, not a copy.
        if (filters == null || filters.isEmpty()) {
            filters = FilterDao.Instance().queryFilterList();
        }
        return filters;
    }

    /**
     * 判断后期是否已经被下载
     * @param url   后期的下载链接
     * @return 已经被下载返回本地文件路径，否则返回null
     */
    @Nullable
    public String isFilterDownloaded(String url) {
        // Builds the path filterFilePath would use and reports it only when a file exists there,
        // so a URL whose file was never fetched gives null.
        String f = filterFilePath(url);
        String path = null;
        if (f != null) {
            if (FileUtils.isFileExist(f)) {
                path = f;
            }
        }
        return path;
    }

    public boolean isFilterDownloading(long ftId) {
        return filterDownloadingId == ftId;
    }

    /**
     * Fetches the filter list; returns the CloudCommand session id, which cancelRequest accepts.
     */
    public int requestFilters() {
        HashMap<String, Object> params = new HashMap<>();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringFilter> filterList;

            @Override
            public void onResponse(int url, int error, Object returnObject) {
                // Reset first, so a failed response leaves afterResponse nothing to copy.
                filterList = null;
                if (error == 0) {
                    AuthoringFilterListRes res = (AuthoringFilterListRes) returnObject;
                    filterList = res.getFilters();
                    // The table is emptied on every successful response, so an empty server list
                    // also leaves the table empty.
                    FilterDao.Instance().deleteAll();
                    if (filterList != null && !filterList.isEmpty()) {
                        FilterDao.Instance().insertFilterList(filterList);
                    }
                }
            }

            @Override
            public void afterResponse(int url, int error, Object returnObject, Bundle shared) {
                if (error == 0) {
                    // The cache is cleared and refilled instead of reassigned, so a list already
                    // returned by getFilterList sees the new contents.
                    if (filters != null) {
                        filters.clear();
                        if (filterList != null) {
                            filters.addAll(filterList);
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/filter/list/get",
                params, AuthoringFilterListRes.class, listener, null);
    }

    /**
     * Returns -1 for a filter without id or property file, or when no save path can be built, 0
     * while another filter download runs, and 1 once the thread has started.
     */
    public int downloadFilter(AuthoringFilter filter) {
        if (filter == null || filter.getFtId() == null || TextUtils.isEmpty(filter.getPropertyFile())) {
            return -1;
        }
        // Only one filter download runs at a time, whatever its filter.
        if (filterDownloadThread != null) {
            return 0;
        }
        final String uri = filter.getPropertyFile();
        final String save = filterFilePath(uri);
        if (save == null) {
            return -1;
        }
        // Set before the thread starts so isFilterDownloading is true from the moment this
        // returns.
        filterDownloadingId = filter.getFtId();
        filterDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadSync blocks this worker thread, not the caller, until the transfer ends.
                DownloadUtils.downloadSync(new DownloadItem(uri, save, false,
                        new OnDownloadListener() {
                            @Override
                            public void onDownload(int infoType, boolean header, Bitmap bitmap, String uri) {
                                // infoType 0 is taken as success. filterDownloadingId is copied
                                // into the intent before it is reset, so receivers get the id of
                                // the filter that finished.
                                filterDownloadProgress = 0;
                                Intent intent = new Intent(FILTER_DOWNLOAD_ACTION);
                                intent.putExtra(EXTRA_DOWNLOAD_SUCCESS, infoType == 0);
                                intent.putExtra(EXTRA_DOWNLOAD_FILTER_ID, filterDownloadingId);
                                intent.putExtra(EXTRA_DOWNLOAD_FILTER_FILE_PATH, uri);
                                // The downloading id and thread are cleared before the broadcast
                                // goes out, so a receiver can start the next filter download at
                                // once.
                                filterDownloadingId = Long.MIN_VALUE;
                                filterDownloadThread = null;
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            @Override
                            public void onProgress(String uri, int loaded, int totalLen) {
                                // loaded carries the bytes received so far, turned into an
                                // integer percent: 512 of 2048 gives 51200 /
                                // 2048 = 25. A totalLen of 0 or less gives 0, and the product is
                                // taken as a long so large counts do not overflow.
                                int progress = totalLen > 0 ? (int) (loaded * 100L / totalLen) : 0;
                                // Only a changed percent is forwarded; several chunks that all
                                // round to 25 give one callback.
                                if (progress != filterDownloadProgress) {
                                    filterDownloadProgress = progress;
                                    if (filterProgressListener != null) {
                                        filterProgressListener.onProgress(filterDownloadingId, filterDownloadProgress);
                                    }
                                }
                            }

                            @Override
                            public void onError(String uri, String error) {

                            }
                        }));
            }
        });
        filterDownloadThread.start();
        return 1;
    }

    /**
     * Percent of the running filter download, or 0 when none has reported yet or the last one
     * finished.
     */
    public int getFilterDownloadProgress() {
        return filterDownloadProgress;
    }

    public void setDownloadFilterProgressListener(OnDownloadProgress listener) {
        filterProgressListener = listener;
    }

    /**
     * Name is the MD5 of the URL followed by the string FileUtils.getFileType returns for it,
     * inside BPConfig.FILTER_DIR; the same URL always maps to the same path, which is how
     * isFilterDownloaded finds finished files.
     */
    @Nullable
    private String filterFilePath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String filterFileType = FileUtils.getFileType(uri);
        String filterFileName = null;
        try {
            filterFileName = new MD5Digest().md5crypt(uri);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        filterFileName += filterFileType;
        return new File(BPConfig.FILTER_DIR, filterFileName).getAbsolutePath();
    }

    //
    // Sticker
    //

    /**
     * 获取贴纸item，先从缓存中获取，未找到时依次从推荐贴纸和贴纸目录中获取
     */
    @Nullable
    public AuthoringSticker getSticker(long sid) {
        // Lookup order is cache, then recommend table, then store table. A miss stores null, but
        // get returns null for that entry too, so the next call queries the tables again.
        if (stickerCache == null) {
            stickerCache = new LongSparseArray<>();
        }
        AuthoringSticker item = stickerCache.get(sid);
        if (item == null) {
            item = StickerRecommendItemDao.Instance().querySticker(sid);
            if (item == null) {
                item = StickerItemDao.Instance().queryStikcer(sid);
            }
            stickerCache.put(sid, item);
        }
        return item;
    }

    /**
     * 获取推荐贴纸
     * @param recScid   推荐贴纸集合id
     * @return 贴纸列表，未下载返回null
     */
    @Nullable
    public List<AuthoringSticker> getRecommendStickers(long recScid) {
        // A null or empty cached list counts as not loaded, so the recommend table is queried on
        // every call until it returns stickers for this recScid.
        if (recommendStickers == null) {
            recommendStickers = new LongSparseArray<>();
        }
        List<AuthoringSticker> list = recommendStickers.get(recScid);
        if (list == null || list.isEmpty()) {
            list = list = StickerRecommendItemDao.Instance().queryStickersWithRecScid(recScid);
            if (list != null) {
                recommendStickers.put(recScid, list);
            }
        }
        return list;
    }

    /**
     * 判断贴纸是否已经被下载
     * @param url   贴纸的下载链接
     * @return 已经被下载返回本地文件路径，否则返回null
     */
    @Nullable
    public String isStickerDownloaded(String url) {
        // Same check as isFilterDownloaded, against the sticker directory.
        String f = stickerFilePath(url);
        String path = null;
        if (f != null) {
            if (FileUtils.isFileExist(f)) {
                path = f;
            }
        }
        return path;
    }

    /**
     * Before any download has run the field holds 0, so only a sid of 0 matches then.
     */
    public boolean isStickerDownloading(long sid) {
        return stickerDownloadingId == sid;
    }

    /**
     * Return codes match downloadFilter: -1 for bad input or no path, 0 while a downloadSticker
     * transfer runs, 1 when started.
     */
    public int downloadSticker(AuthoringSticker sticker) {
        if (sticker == null || TextUtils.isEmpty(sticker.getPicture()) || sticker.getSid() == null) {
            return -1;
        }
        if (stickerDownloadThread != null) {
            return 0;
        }
        final String uri = sticker.getPicture();
        final String save = stickerFilePath(uri);
        if (save == null) {
            return -1;
        }
        stickerDownloadingId = sticker.getSid();
        stickerDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadSync(new DownloadItem(uri, save, false,
                        new OnDownloadListener() {
                            @Override
                            public void onDownload(int infoType, boolean header, Bitmap bitmap, String uri) {
                                // The broadcast goes out inside the download callback while
                                // stickerDownloadThread is still set; the state is cleared only
                                // after downloadSync returns.
                                stickerDownloadProgress = 0;
                                Intent intent = new Intent(STICKER_DOWNLOAD_ACTION);
                                intent.putExtra(EXTRA_DOWNLOAD_SUCCESS, infoType == 0);
                                intent.putExtra(EXTRA_DOWNLOAD_STICKER_ID, stickerDownloadingId);
                                intent.putExtra(EXTRA_DOWNLOAD_STICKER_FILE_PATH, uri);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            @Override
                            public void onProgress(String uri, int loaded, int totalLen) {
                                // loaded carries the bytes received so far, turned into an
                                // integer percent: 300 of 1200 gives 30000 / 1200 = 25. A totalLen
                                // of 0 or less gives 0, and the product is taken as a long so
                                // large counts do not overflow.
                                int progress = totalLen > 0 ? (int) (loaded * 100L / totalLen) : 0;
                                if (progress != stickerDownloadProgress) {
                                    stickerDownloadProgress = progress;
                                    if (stickerProgressListener != null) {
                                        stickerProgressListener.onProgress(stickerDownloadingId, stickerDownloadProgress);
                                    }
                                }
                            }

                            @Override
                            public void onError(String uri, String error) {

                            }
                        }));
                // Cleared on the worker thread after downloadSync returns, whatever the outcome,
                // so downloadSticker can be called again.
                stickerDownloadingId = Long.MIN_VALUE;
                stickerDownloadThread = null;
            }
        });
        stickerDownloadThread.start();
        return 1;
    }

    public int getStickerDownloadProgress() {
        return stickerDownloadProgress;
    }

    public void setDownloadStickerProgressListener(OnDownloadProgress listener) {
        stickerProgressListener = listener;
    }

    /**
     * Same naming rule as filterFilePath but under BPConfig.STICKER_DIR; downloadSticker and
     * downloadSticker2 share these paths, so either one makes isStickerDownloaded return the file.
     */
    @Nullable
    private String stickerFilePath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String filterFileType = FileUtils.getFileType(uri);
        String filterFileName = null;
        try {
            filterFileName = new MD5Digest().md5crypt(uri);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        filterFileName += filterFileType;
        return new File(BPConfig.STICKER_DIR, filterFileName).getAbsolutePath();
    }

    /**
     * Never returns null; the same list object is reused and filled from the recommend category
     * table while it is empty.
     */
    @NonNull
    public List<AuthoringRecommendStickerCategory> getStickerRecommendCategories() {
        if (recommendCategories == null) {
            recommendCategories = new ArrayList<>();
        }
        if (recommendCategories.isEmpty()) {
            List<AuthoringRecommendStickerCategory> list = StickerRecommendCategoryDao.Instance().queryRecommendCategoryList();
            if (list != null) {
                recommendCategories.addAll(list);
            }
        }
        return recommendCategories;
    }

    /**
     * bid is sent only when positive; otherwise the request carries no parameters. The response
     * lists the categories, and the first category carries its stickers inline.
     */
    public int requestRecommendStickers(long bid) {
        HashMap<String, Object> params = null;
        if (bid > 0) {
            params = new HashMap<>(1);
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringRecommendStickerCategory> categoryList;
            private List<AuthoringSticker> stickers;
            private long recoScId;

            @Override
            public void onResponse(int url, int error, Object returnObject) {
                if (error == 0) {
                    // Reset inside the success branch, so on an error afterResponse skips the
                    // update anyway.
                    categoryList = null;
                    AuthoringRecommendStickerCategoryListRes res = (AuthoringRecommendStickerCategoryListRes) returnObject;
                    // The category table is emptied on success even when the response holds no
                    // list.
                    StickerRecommendCategoryDao.Instance().deleteAll();
                    List<AuthoringRecommendStickerCategory> list = res.getCategories();
                    categoryList = list;
                    if (list != null) {
                        StickerRecommendCategoryDao.Instance().insertRecommendCategoryList(list);
                        if (!list.isEmpty()) {
                            // Only the first category's stickers are written here; other
                            // categories' stickers are written by
                            // requestRecommendStickersWithCategory.
                            AuthoringRecommendStickerCategory category = list.get(0);
                            if (category != null && category.getRecoScId() != null) {
                                recoScId = category.getRecoScId();
                                // Old rows of that category are deleted before inserting, so
                                // repeating the request does not duplicate stickers.
                                StickerRecommendItemDao.Instance().deleteStickersWithCid(category.getRecoScId());
                                stickers = category.getStickers();
                                if (stickers != null && !stickers.isEmpty()) {
                                    StickerRecommendItemDao.Instance().insertStickers(stickers);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int url, int error, Object returnObject, Bundle shared) {
                if (error == 0) {
                    // The category list is refilled in place so callers holding it from
                    // getStickerRecommendCategories see the update.
                    if (recommendCategories == null) {
                        recommendCategories = new ArrayList<>();
                    }else {
                        recommendCategories.clear();
                    }
                    if (categoryList != null) {
                        recommendCategories.addAll(categoryList);
                    }

                    if (recommendStickers == null) {
                        recommendStickers = new LongSparseArray<>();
                    } else {
                        // When there was no usable first category, recoScId keeps its default 0:
                        // remove(0) runs and, with stickers null, nothing is put.
                        recommendStickers.remove(recoScId);
                    }
                    if (stickers != null) {
                        recommendStickers.put(recoScId, stickers);

                        if (stickerCache == null) {
                            stickerCache = new LongSparseArray<>();
                        }
                        // Indexing the new stickers lets getSticker answer by sid without touching
                        // the tables.
                        for (AuthoringSticker sticker : stickers) {
                            if (sticker != null && sticker.getSid() != null) {
                                stickerCache.put(sticker.getSid(), sticker);
                            }
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/recommend/sticker/category/list/get",
                params, AuthoringRecommendStickerCategoryListRes.class,
                listener, null);
    }

    /**
     * Loads the stickers of one recommended category; bid is sent only when positive and recoScId
     * always.
     */
    public int requestRecommendStickersWithCategory(long bid, final long recoScId) {
        HashMap<String, Object> params = new HashMap<>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        params.put("recoScId", recoScId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringSticker> stickers;

            @Override
            public void onResponse(int url, int error, Object returnObject) {
                if (error == 0) {
                    stickers = null;
                    AuthoringStickerListRes res = (AuthoringStickerListRes) returnObject;
                    // Delete then insert replaces that category's rows instead of adding to them.
                    StickerRecommendItemDao.Instance().deleteStickersWithCid(recoScId);
                    stickers = res.getStickers();
                    if (stickers != null) {
                        StickerRecommendItemDao.Instance().insertStickers(stickers);
                    }
                }
            }

            @Override
            public void afterResponse(int url, int error, Object returnObject, Bundle shared) {
                if (error == 0) {
                    if (recommendStickers == null) {
                        recommendStickers = new LongSparseArray<>();
                    } else {
                        // A successful response replaces the category's memory entry; with a null
                        // list the entry is simply dropped.
                        recommendStickers.remove(recoScId);
                    }
                    if (stickers != null) {
                        recommendStickers.put(recoScId, stickers);

                        if (stickerCache == null) {
                            stickerCache = new LongSparseArray<>();
                        }
                        for (AuthoringSticker sticker : stickers) {
                            if (sticker != null && sticker.getSid() != null) {
                                stickerCache.put(sticker.getSid(), sticker);
                            }
                        }
                    }

                    // Only on success is recoScId put into the shared bundle under
                    // "extra_recscid".
                    shared.putLong("extra_recscid", recoScId);
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/recommend/sticker/list/get/by/category",
                params, AuthoringStickerListRes.class, listener, null);
    }


    /**
     * Same checks and return codes as downloadSticker, but with its own thread field; no broadcast
     * or progress tracking happens here, and the caller's listener gets every callback.
     */
    public int downloadSticker2(AuthoringSticker sticker, final OnDownloadListener listener) {
        if (sticker == null || TextUtils.isEmpty(sticker.getPicture()) || sticker.getSid() == null) {
            return -1;
        }
        if (sticker2DownloadThread != null) {
            return 0;
        }
        final String uri = sticker.getPicture();
        final String save = stickerFilePath(uri);
        if (save == null) {
            return -1;
        }
        sticker2DownloadingId = sticker.getSid();
        // Stored in a field and read when the worker thread runs to build the DownloadItem.
        sticker2Listener = listener;
        sticker2DownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadSync(new DownloadItem(uri, save, false, sticker2Listener));
                // The state is cleared only if this thread is still the current download; if
                // cancelDownloadSticker2 ran and a new download started, finishing the old thread
                // must not wipe the new one's thread and id.
                if (sticker2DownloadThread == Thread.currentThread()) {
                    sticker2DownloadingId = Long.MIN_VALUE;
                    sticker2DownloadThread = null;
                }
            }
        });
        sticker2DownloadThread.start();
        return 1;
    }

    /**
     * Drops the listener, interrupts the worker and resets the id so downloadSticker2 can start a
     * new transfer immediately.
     */
    public void cancelDownloadSticker2() {
        sticker2Listener = null;
        if (sticker2DownloadThread != null) {
            sticker2DownloadThread.interrupt();
            sticker2DownloadThread = null;
        }
        sticker2DownloadingId = Long.MIN_VALUE;
    }


    //
    // BabyPai store
    //

    public boolean isNeedRequestStore() {
        return needRequestStore;
    }

    /**
     * True when the category has no entry or a false one, so it is needed until one page has
     * succeeded.
     */
    public boolean needRequestSeries(long scid) {
        if (seriesRequested == null) {
            seriesRequested = new LongSparseArray<>();
        }
        Boolean requested = seriesRequested.get(scid);
        return requested == null || !requested;
    }

    /**
     * Null when no page of this category has succeeded yet or the last request for it failed.
     */
    @Nullable
    public LoadMoreInfo getLoadMoreInfo(long scid) {
        if (loadMoreInfos != null) {
            return loadMoreInfos.get(scid);
        }
        return null;
    }

    /**
     * Never returns null; the same list is filled from the category table while it is empty.
     */
    @NonNull
    public List<AuthoringStickerCategory> getStickerCategories() {
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<>();
        }
        if (stickerCategories.isEmpty()) {
            List<AuthoringStickerCategory> list = StickerCategoryDao.Instance().queryCategories();
            if (list != null) {
                stickerCategories.addAll(list);
            }
        }
        return stickerCategories;
    }

    /**
     * A null or empty entry triggers a DAO query whose result, null included, is cached. scid
     * 10000 is passed to the DAO as a flag, matching the flag used when series are inserted.
     */
    @Nullable
    public List<AuthoringStickerSeries> getStickerSeries(long scid) {
        if (seriesByScid == null) {
            seriesByScid = new LongSparseArray<>();
        }
        List<AuthoringStickerSeries> list = seriesByScid.get(scid);
        if (list == null || list.isEmpty()) {
            list = StickerSeriesDao.Instance().querySeriesListWithScid(scid, scid == 10000L);
            seriesByScid.put(scid, list);
        }
        return list;
    }

    /**
     * While empty, the cache is replaced by the DAO result, so this may return a different list
     * object, or null, after the first load.
     */
    public List<AuthoringStickerSeries> getCategoryAllSeries() {
        if (categorySeries == null) {
            categorySeries = new ArrayList<>();
        }
        if (categorySeries.isEmpty()) {
            categorySeries = StickerSeriesDao.Instance().queryAllCategorySeries();
        }
        return categorySeries;
    }

    /**
     * A null or empty entry triggers a query by series id, and its result, null included, is
     * cached.
     */
    @Nullable
    public List<AuthoringSticker> getStickerWithSsid(long ssid) {
        if (stickersBySsid == null) {
            stickersBySsid = new LongSparseArray<>();
        }
        List<AuthoringSticker> list = stickersBySsid.get(ssid);
        if (list == null || list.isEmpty()) {
            list = list = StickerItemDao.Instance().queryStickersWithSsid(ssid);
            stickersBySsid.put(ssid, list);
        }
        return list;
    }

    /**
     * Fetches all store categories; the first one arrives with its series, each with its stickers,
     * plus a paging cursor for that category. Sends no parameters.
     */
    public int requestStickerStoreCategories() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringStickerCategory> categoryList;

            @Override
            public void onResponse(int url, int error, Object returnObject) {
                categoryList = null;
                if (error == 0) {
                    // Cleared only on success, so a failed first request leaves isNeedRequestStore
                    // true.
                    needRequestStore = false;
                    AuthoringStickerCategoryListRes res = (AuthoringStickerCategoryListRes) returnObject;
                    categoryList = res.getCategories();

                    // The category table is replaced wholesale on every successful response.
                    StickerCategoryDao.Instance().deleteAll();
                    if (categoryList != null && !categoryList.isEmpty()) {
                        StickerCategoryDao.Instance().insertCategories(categoryList);

                        AuthoringStickerCategory category = categoryList.get(0);
                        if (category != null && category.getScId() != null) {
                            if (loadMoreInfos == null) {
                                loadMoreInfos = new LongSparseArray<>();
                            }
                            // The response's top-level cursor belongs to the first category, so
                            // the next requestStickersWithScid for that scid continues after the
                            // series included here.
                            loadMoreInfos.put(category.getScId(), new LoadMoreInfo(res.getStartId(), res.getStartIndex(), res.getListId()));
                            // The first category's series are stored with the flag true after
                            // clearing the old ones.
                            StickerSeriesDao.Instance().deleteAllCategorySeries();
                            List<AuthoringStickerSeries> seriesList = category.getSerieses();
                            if (seriesList != null && !seriesList.isEmpty()) {
                                StickerSeriesDao.Instance().insertSeriesList(seriesList, true);

                                for (AuthoringStickerSeries series : seriesList) {
                                    if (series != null && series.getSsId() != null) {
                                        // Each series' stickers are deleted before insert, so a
                                        // repeated response replaces them rather than duplicating
                                        // rows.
                                        StickerItemDao.Instance().deleteStickersWithSsid(series.getSsId());
                                        if (series.getStickers() != null) {
                                            StickerItemDao.Instance().insertStickers(series.getStickers());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int url, int error, Object returnObject, Bundle shared) {
                if (error == 0) {
                    // Memory caches are rebuilt from the lists kept by onResponse, reusing
                    // existing list objects where possible.
                    if (stickerCategories == null) {
                        stickerCategories = new ArrayList<>();
                    } else {
                        stickerCategories.clear();
                    }
                    if (categoryList != null && !categoryList.isEmpty()) {
                        stickerCategories.addAll(categoryList);

                        AuthoringStickerCategory category = categoryList.get(0);
                        if (category != null && category.getScId() != null) {
                            if (seriesByScid == null) {
                                seriesByScid = new LongSparseArray<>();
                            }
                            if (categorySeries == null) {
                                categorySeries = new ArrayList<>();
                            } else {
                                categorySeries.clear();
                            }
                            List<AuthoringStickerSeries> seriesList = category.getSerieses();
                            // The first category's entry is replaced even when its series list is
                            // null.
                            seriesByScid.put(category.getScId(), seriesList);

                            if (seriesList != null && !seriesList.isEmpty()) {
                                categorySeries.addAll(seriesList);

                                if (stickersBySsid == null) {
                                    stickersBySsid = new LongSparseArray<>();
                                }

                                for (AuthoringStickerSeries series : seriesList) {
                                    if (series != null && series.getSsId() != null) {
                                        List<AuthoringSticker> stickers = series.getStickers();
                                        // The series entry is replaced even when its sticker list
                                        // is null.
                                        stickersBySsid.put(series.getSsId(), stickers);

                                        if (stickerById == null) {
                                            stickerById = new LongSparseArray<>();
                                        }
                                        if (stickerCache == null) {
                                            stickerCache = new LongSparseArray<>();
                                        }
                                        if (stickers != null) {
                                            for (AuthoringSticker sticker : stickers) {
                                                if (sticker != null && sticker.getSid() != null) {
                                                    stickerById.put(sticker.getSid(), sticker);
                                                    stickerCache.put(sticker.getSid(), sticker);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/sticker/category/list/get",
                null, AuthoringStickerCategoryListRes.class, listener, null);
    }

    /**
     * Requests one page of series for a store category. startId, startIndex and listId are sent
     * only when positive, so a first page sends just scId and count. refresh replaces stored
     * series instead of appending.
     */
    public int requestStickersWithScid(final long scid, final long startId, final int startIndex, final long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scId", scid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", MAX_SERIES_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int url, int error, Object returnObject) {
                if (error == 0) {
                    if (seriesRequested == null) {
                        seriesRequested = new LongSparseArray<>();
                    }
                    // Marks the category as loaded, so needRequestSeries returns false for it from
                    // now on.
                    seriesRequested.put(scid, true);

                    AuthoringStickerSeriesListRes res = (AuthoringStickerSeriesListRes) returnObject;
                    if (loadMoreInfos == null) {
                        loadMoreInfos = new LongSparseArray<>();
                    }
                    // The cursor is replaced by the one in each successful response, ready for the
                    // next page.
                    loadMoreInfos.put(scid, new LoadMoreInfo(res.getStartId(), res.getStartIndex(), res.getListId()));
                    List<AuthoringStickerSeries> seriesList = res.getSerieses();
                    if (seriesList != null) {
                        // A refresh deletes the category's series and stickers before inserting;
                        // otherwise the page is added to what is stored.
                        if (refresh) {
                            StickerSeriesDao.Instance().deleteWithScid(scid, scid == 10000L);
                            StickerItemDao.Instance().deleteStickersWithScid(scid);
                        }
                        // The flag matches the one getStickerSeries passes when reading, so
                        // category 10000 is written and read the same way.
                        StickerSeriesDao.Instance().insertSeriesList(seriesList, scid == 10000L);

                        for (AuthoringStickerSeries series : seriesList) {
                            if (series != null && series.getSsId() != null) {
                                StickerItemDao.Instance().deleteStickersWithSsid(series.getSsId());
                                List<AuthoringSticker> stickers = series.getStickers();
                                if (stickers != null) {
                                    StickerItemDao.Instance().insertStickers(stickers);
                                }
                            }
                        }
                    }
                } else {
                    // A failed page drops the cursor, so getLoadMoreInfo returns null for this
                    // category.
                    if (loadMoreInfos != null) {
                        loadMoreInfos.remove(scid);
                    }
                }
            }

            @Override
            public void afterResponse(int url, int error, Object returnObject, Bundle shared) {
                if (error == 0) {
                    AuthoringStickerSeriesListRes res = (AuthoringStickerSeriesListRes) returnObject;
                    List<AuthoringStickerSeries> seriesList = res.getSerieses();
                    if (seriesByScid == null) {
                        seriesByScid = new LongSparseArray<>();
                    }
                    if (seriesList != null) {
                        // On refresh the memory list is dropped and replaced by the page;
                        // otherwise the page is appended, for example 10 cached series plus a page
                        // of 10 gives 20.
                        if (refresh) {
                            seriesByScid.remove(scid);
                        }
                        List<AuthoringStickerSeries> list = seriesByScid.get(scid);
                        if (list == null) {
                            seriesByScid.put(scid, seriesList);
                        } else {
                            list.addAll(seriesList);
                            seriesByScid.put(scid, list);
                        }
                        // Pages of category 10000 also feed categorySeries, which is cleared first
                        // on refresh.
                        if (scid == 10000L) {
                            if (categorySeries == null) {
                                categorySeries = new ArrayList<>();
                            } else if (refresh) {
                                categorySeries.clear();
                            }
                            categorySeries.addAll(seriesList);
                        }

                        if (stickersBySsid == null) {
                            stickersBySsid = new LongSparseArray<>();
                        }
                        for (AuthoringStickerSeries series : seriesList) {
                            if (series != null && series.getSsId() != null) {
                                List<AuthoringSticker> stickers = series.getStickers();
                                stickersBySsid.put(series.getSsId(), series.getStickers());
                                if (stickers != null) {
                                    if (stickerById == null) {
                                        stickerById = new LongSparseArray<>();
                                    }
                                    if (stickerCache == null) {
                                        stickerCache = new LongSparseArray<>();
                                    }
                                    for (AuthoringSticker sticker : stickers) {
                                        if (sticker != null && sticker.getSid() != null) {
                                            stickerById.put(sticker.getSid(), sticker);
                                            stickerCache.put(sticker.getSid(), sticker);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Both extras are written to the shared bundle whether or not the request
                // succeeded.
                shared.putLong("extra_scid", scid);
                shared.putBoolean("extra_refresh", refresh);
            }
        };
        return cloudCommand.runGetHttps("/authoring/sticker/series/list/get/by/category",
                params, AuthoringStickerSeriesListRes.class, listener, null);
    }
}
