/*
 * Keeps the shop's client-side state and issues its HTTPS calls. Each request method builds a
 * parameter map, hands mRPCClient a CloudCommand.OnResponseListener and returns the request id at
 * once. In those listeners, onResponse mostly rewrites DAO tables, while afterResponse replaces or
 * appends to in-memory caches and adds values to the result bundle; a refresh flag usually chooses
 * replace over append for paged lists. Getters read the caches, and several fall back to a DAO
 * query whose result they memoize. Order data lives in both orderList and tempOrdersRes, and
 * order-changing responses patch both by oid. A server-time snapshot taken by five requests drives
 * the countdown helpers, and deleteAll empties caches and tables together.
 */
package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.dto.mall.AreaItemListRes;
import com.dw.btime.dto.mall.MallAddOnItemDataListRes;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallAddressListRes;
import com.dw.btime.dto.mall.MallAddressRes;
import com.bravero.webser.mall.api.MallComment;
import com.dw.btime.dto.mall.MallCommentListRes;
import com.dw.btime.dto.mall.MallCommentRes;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponItemListRes;
import com.dw.btime.dto.mall.MallCouponItemRes;
import com.bravero.webser.mall.api.MallFamousBrand;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallIDCardDataRes;
import com.dw.btime.dto.mall.MallItemBuyerRecordListRes;
import com.dw.btime.dto.mall.MallItemCommentAddCommentInput;
import com.dw.btime.dto.mall.MallItemCommentListRes;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.dto.mall.MallItemDetailCouponListRes;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemProp;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.dto.mall.MallHomeItemListRes;
import com.bravero.webser.mall.api.MallDirectory;
import com.bravero.webser.mall.api.MallHomeItem;
import com.dw.btime.dto.mall.MallFamousBrandListRes;
import com.dw.btime.dto.mall.MallLogisticsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrdersData;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.bravero.webser.mall.api.MallReject;
import com.bravero.webser.mall.api.MallRejectRes;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.MallTradeRes;
import com.bravero.webser.mall.api.afterSale.AfterSaleApply;
import com.bravero.webser.mall.api.afterSale.AfterSaleApplyRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleInfoRes;
import com.dw.btime.dto.mall.afterSale.Logistics;
import com.dw.btime.dto.mall.afterSale.LogisticsCompanyRes;
import com.dw.btime.dto.mall.express.ExpressMultiDataRes;
import com.dw.btime.dto.mall.sale.MallOrderCancelRequest;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.dto.mall.sale.SaleCartRes;
import com.dw.btime.dto.mall.sale.SaleCategory;
import com.dw.btime.dto.mall.sale.SaleCategoryListRes;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleDirectoryDetailRes;
import com.dw.btime.dto.mall.sale.SaleFieldTopic;
import com.dw.btime.dto.mall.sale.SaleFieldTopicListRes;
import com.dw.btime.dto.mall.sale.SaleHomeRes;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemsListRes;
import com.dw.btime.dto.mall.sale.SaleLayoutGroup;
import com.dw.btime.dto.mall.sale.SaleLayoutGroupListRes;
import com.dw.btime.dto.mall.sale.SaleRebateGoods;
import com.dw.btime.dto.mall.sale.SaleSearchItemListRes;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItemListRes;
import com.bravero.webser.mall.api.sale.SaleSeckillItemRes;
import com.bravero.webser.mall.api.sale.SaleSeckillRemindListRes;
import com.dw.btime.dto.mall.sale.SaleSeckillSet;
import com.dw.btime.dto.mall.sale.SaleSeckillSetListRes;
import com.dw.btime.dto.mall.sale.SaleSellerGoods;
import com.dw.btime.dto.mall.sale.SaleSet;
import com.dw.btime.dto.mall.sale.TradePayResultRes;
import com.dw.btime.dto.notification.Notification;
import com.dw.btime.dto.notification.NotificationListRes;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.MallAddressDao;
import com.dw.btime.engine.dao.MallAreaItemDao;
import com.dw.btime.engine.dao.MallCategoryDao;
import com.dw.btime.engine.dao.MallDirectoryDao;
import com.dw.btime.engine.dao.MallGroupDao;
import com.dw.btime.engine.dao.MallHomeItemDao;
import com.dw.btime.engine.dao.MallMsgDao;
import com.dw.btime.engine.dao.MallRecommItemDao;
import com.dw.btime.engine.dao.MallSaleFieldTopicDao;
import com.dw.btime.engine.dao.MallSaleItemDao;
import com.dw.btime.mall.MallSecKillHandler;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppressing UseSparseArrays lets the HashMap fields with Long keys stay HashMaps. mRPCClient and
 * the init and releaseClient hooks overridden below come from BaseMgr, and the constructor passes
 * BaseMgr the name RPC-MallMgr.
 */
@SuppressLint("UseSparseArrays")
public class MallMgr extends BaseMgr {
    public static final String MSG_PAY_SUCCEED = "MSG.PAY.SUCCEED";
    public static final String PROP_CUSTOM_NAME = "tl";
    public static final long DIRECTORY_MAMIIN = 100;
    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    public static final long RRFRESH_TIME = 1000 * 60 * 60;

    /**
     * Negative pseudo directory id used as the recommItemsCache key for the liked-items list.
     * refreshRecommItems only sends a did when it is positive, and this key lives in the same map
     * as those positive directory ids.
     */
    public static final long DIRECTORY_USER_LIKE = -100;
    /**
     * Page size sent by every recommendation list request in this class and echoed as count into
     * their result bundles. The same value also bounds each page of the seckill lists and the
     * liked-items list.
     */
    public static final int RECOMM_REQUEST_COUNT = 20;

    /**
     * refreshOrderList drops the status parameter for any negative status, so passing this value
     * sends the request with no status filter at all.
     */
    public static final int ORDER_STATUS_ALL = -1;
    public static long RECOMM_SET_ID = -1000;
    public static long RECOMM_SET_MORE_ID = -1001;
    public static final int SECKILL_LAYOUT_SET_ID = -10000;

    /**
     * Selector values for getMallSaleBannerItem. 257 makes it read areaHomeItems by set id, and
     * 258 makes it read brandHomeItems by brand id.
     */
    public static final int BANNER_TYPE_AREA = 257;
    public static final int BANNER_TYPE_BRAND = 258;

    /**
     * Negative pseudo directory ids. They key the global and special lists in the same caches and
     * DAO tables that real directory ids use. Example: createSaleItemKey(TYPE_SPECIL, 0) gives
     * "-10000_0".
     */
    public static class MallSaleType {
        public static final long TYPE_SPECIL = -10000;
        public static final long TYPE_GLOBAL = -10001;
    }
    /**
     * The item-type half of a sale item cache key. saleItemType maps TYPE_GLOBAL to 1000,
     * TYPE_SPECIL to 0 and any other directory id to 1001.
     */
    public static class MallSaleItemType {
        public static final int ITEM_TYPE_GLOBAL = 1000;
        public static final int ITEM_TYPE_DIRECTORY = 1001;
    }
    public final static int MAX_LATE = 20;

    public final static int COUPON_REQUEST_COUNT = 20;
    public static final int BRAND_REQUEST_COUNT = 20; //品牌列表数量

    public static final int REQUEST_MSG_COUNT = 20;
    public static final int REQUEST_SEARCH_COUNT = 20;
    public static final int REQUEST_SPECIL_COUNT = 20;

    /**
     * Buyer records come 100 per page, while most other lists here use pages of 20.
     */
    public static final int RECORD_REQUEST_COUNT = 100;

    public static final String LAST_SELECT_YEAR = "last_select_year";
    public static final String LAST_SELECT_MONTH = "last_select_month";
    public static final String LAST_SELECT_TYPE = "last_select_type";
    public static final String LAST_SELECT_FILE = "last_select_file";
    public static final String LAST_SELECT_VIEW = "last_select_view";

    public static final String LAST_SELECT_STATUS_POS = "last_select_status_pos";
    public static final String LAST_SELECT_ALBUM_POS = "last_select_album_pos";

    public static final int ITEM_LIST_COUNT = 20;
    public static final int GROUP_COUNT = 20;

    public static final int GOODS_REQUEST_COUNT = 50;
    public static final int COMMENT_REQUEST_COUNT = 20;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MAMIIN = 1;
    public static final int TYPE_MAMIGOU = 2;

    /**
     * Ten minutes: 10 × 60 × 1000 = 600,000 ms. It is in the same wall-clock units as the stamps
     * that getSecKillRefreshTime returns.
     */
    public static final long SECKILL_REFRESH_INTERVAL = 10 * 60 * 1000;
    private Context context;
    /**
     * Custom data strings keyed "numIId_gid". Both cacheGoodCustomData overloads and
     * requestMallGoodsDetailV4 fill it, and the map is created on first write.
     */
    private ArrayMap<String, String> goodCustomDataCache;

    /**
     * Recommendation lists keyed by directory id, including the pseudo ids TYPE_GLOBAL and
     * DIRECTORY_USER_LIKE. Refreshing responses replace a key's list and page loads append to it.
     * getRecommItems fills an absent key from MallRecommItemDao.
     */
    private LongSparseArray<List<MallItemRecommend>> recommItemsCache;
    /**
     * The last cart snapshot returned by any cart call. Each response replaces it wholesale.
     * clearCache and deleteAll drop it, and getGoodInCard searches it.
     */
    private SaleCartRes cartRes;//购物车
    /**
     * Item details keyed by numIId, written by refreshItemDetail through cacheItemData. An item
     * whose numIId is null is stored under 0.
     */
    private LongSparseArray<MallItemData> itemDataCache;
    /**
     * Template page sets per numIId. They are built from item models in refreshItemDetail, or from
     * goods custom data in requestMallGoodsDetailV4. Each put replaces the item's whole list.
     */
    private LongSparseArray<ArrayList<ImgPageSet>> imgPageSetCache;
    /**
     * Coupon pages keyed by the status passed to refreshCouponList. The matching sellers sit in
     * couponSellerCache under the same status key, so both are cleared together.
     */
    private SparseArrayCompat<ArrayList<MallCouponItem>> couponCache;
    private SparseArrayCompat<ArrayList<MallSeller>> couponSellerCache;
    // 订单列表
    private ArrayList<MallOrder> orderList;
    // 收货地址列表
    private ArrayList<MallAddress> addresses;
    /**
     * The order set of the last replacing response: order detail, add, update, confirm,
     * coupon-used orders, and add-on calls that carry goods. Other responses patch orders inside
     * it by oid rather than replacing it.
     */
    private MallOrdersRes tempOrdersRes;
    /**
     * The grouped preview from requestPrepareOrder. It is kept until the next prepare or until
     * deleteAll.
     */
    private MallOrderGroupRes tempGroupOrdersRes;

    /**
     * Selection state remembered across screens through the getters and setters below. deleteAll
     * puts every one of these back to the initial values written here.
     */
    private long lastSelectBid = 0;
    private int lastStatusPos = 0;
    private int lastAlbumPos = 0;

    private int lastSelYear = 0, lastSelMon = 0;
    private int lastSelType = 1, lastSelView = 1;

    private int[] size;

    /**
     * Seckill times keyed by string and read through getSecKillTime. deleteAll clears and nulls
     * this map together with secKillTimeBackupMap.
     */
    private HashMap<String, Long> secKillTimeMap;//秒杀数据
    /**
     * Device wall-clock time of the last refreshing seckill item request per set id. It is stamped
     * on any successful refresh, even when the response carries no items.
     */
    private HashMap<Long, Long> secKillRefreshTimes;//秒杀数据刷新时间
    /**
     * Brand pages from refreshBrandList. A refresh, or an empty cache, takes the response list
     * itself; later pages are appended to it.
     */
    private ArrayList<MallFamousBrand> brandList;

    private List<Notification> notifications;
    /**
     * Special-list topics per type. A refresh replaces them and paging appends. getSaleFieldTopics
     * fills an absent type from MallSaleFieldTopicDao.
     */
    private SparseArrayCompat<List<SaleFieldTopic>> fieldTopics;
    /**
     * Per directory id, the tags list from requestDirectoryDetail. couponTitles, couponSubTitles
     * and directoryCouponDatas hold that response's other parts under the same id, and
     * clearDirectoryDetailCache drops all four.
     */
    private LongSparseArray<List<SaleSet>> directorySets;
    private LongSparseArray<String> couponTitles;
    private LongSparseArray<String> couponSubTitles;
    private LongSparseArray<List<SaleCouponData>> directoryCouponDatas;

    /**
     * Sale items keyed by createSaleItemKey(did, type), such as "-10001_1000" for the global home.
     * getSaleItems falls back to MallSaleItemDao for an absent or null entry.
     */
    private HashMap<String, List<SaleItem>> saleItemsByKey;
    private List<SearchItem> searchItems;
    /**
     * The after-sale application from requestSaleAfterApplyGet. It is held until
     * clearCacheApplyRes nulls it.
     */
    private AfterSaleApplyRes cacheApplyRes;

    /**
     * Id of the cart request in flight when one was started with needCache; 0 means none. While it
     * is set, further cached callers get this id back instead of starting a second request.
     * onResponse resets it on any result.
     */
    private int goodsCartRequestId = 0;
    private List<SaleCategory> saleCategories;
    /**
     * Layout groups per category id, filled by requestGroupByCid and requestPreviewByCid, with
     * MallGroupDao as the fallback. removeMoreGroupCache trims each list back to GROUP_COUNT.
     */
    private LongSparseArray<List<SaleLayoutGroup>> groupsByCid;//mall group
    /**
     * Starts at construction time, so it reads as recent until requestCategories succeeds and
     * stamps it again.
     */
    private long lastCategoryRefreshTime = System.currentTimeMillis();
    /**
     * Server clock in milliseconds at the last response that carried a server time. A value of 0
     * or less means there is no snapshot, and the time helpers then use the device clock.
     */
    private long substitutionDate;
    /**
     * SystemClock.elapsedRealtime() at the moment substitutionDate was taken. The time elapsed
     * since then is added to substitutionDate, so changing the device's wall clock does not move
     * the estimate.
     */
    private long substitutionRTC;
    /**
     * Multi-parcel express data per order id, filled by refreshMallExpressMultiInfo and read by
     * getExpressMultiDataRes.
     */
    private LongSparseArray<ExpressMultiDataRes> expressMultiDataCache;
    private MallOrderList tempMallOrderList;
    /**
     * Only refreshGlobalItems() sets this, and only when its response carries the flag; otherwise
     * the last value stays, starting at false.
     */
    private boolean searchSupport = false;
    /**
     * Updated only by a non-empty key from refreshGlobalItems().
     */
    private String defaultSearchKey;
    // TYPE_NONE / TYPE_MAMIIN / TYPE_MAMIGOU
    private int mamiType = TYPE_NONE;

    /**
     * Area tree built from BTLocationUtils.getMallAreaItems. Provinces are items whose supperId is
     * 0, cities are grouped under their province id, and areas are grouped under their city id.
     */
    private ArrayList<AreaItem> provinces;
    private SparseArrayCompat<ArrayList<AreaItem>> cities;
    private SparseArrayCompat<ArrayList<AreaItem>> areas;

    /**
     * Per set id, the items and recommendations from refreshAreaItems. areaCouponDatas holds the
     * same set's coupons.
     */
    private LongSparseArray<ArrayList<SaleItem>> areaHomeItems;
    private LongSparseArray<List<MallItemRecommend>> areaRecommItems;
    /**
     * Brand pages from refreshBrandItems. The int brand id is widened to long for this map and
     * used as-is for brandRecommItems.
     */
    private LongSparseArray<ArrayList<SaleItem>> brandHomeItems;
    private SparseArrayCompat<List<MallItemRecommend>> brandRecommItems;
    private LongSparseArray<List<SaleCouponData>> areaCouponDatas;
    /**
     * Stamped when an area download succeeds. Starting at 0 makes needRefreshAreaItems return true
     * until the first success.
     */
    private long lastAreaRefreshTime = 0;
    /**
     * Add-on bar data handed between screens through setTempAddonBarInfo and getTempAddonBarInfo.
     * No request in this class writes it.
     */
    private SaleCartAddOnRes addonBarInfo;
    /**
     * Add-on cart request ids in flight per id, kept only for callers that pass needCache.
     * onResponse removes the id, so the next call for it starts a new request.
     */
    private LongSparseArray<Integer> addonRequestIds = new LongSparseArray<>();

    protected MallMgr() {
        super("RPC-MallMgr");
    }

    public int getMamiType() {
        return mamiType;
    }

    public void setMamiType(int mamiType) {
        this.mamiType = mamiType;
    }

    /**
     * true selects TYPE_MAMIGOU and false selects TYPE_NONE, so TYPE_MAMIIN can only be set
     * through setMamiType.
     */
    public void setIsMamiMall(boolean isMamiMall) {
        this.mamiType = isMamiMall ? TYPE_MAMIGOU : TYPE_NONE;
    }


    public MallOrderList getTempMallOrderList() {
        return tempMallOrderList;
    }

    public void setTempMallOrderList(MallOrderList tempMallOrderList) {
        this.tempMallOrderList = tempMallOrderList;
    }

    /**
     * Stores the caller's array itself, so later changes to its elements show through getSize.
     */
    public void setSize(int[] size) {
        this.size = size;
    }
    public int[] getSize() {
        return this.size;
    }

    /**
     * Stores the context that area loading and the photo copies in the upload helpers use later.
     * It then starts the first area-tree build on BTInitExecutor, so init returns without waiting
     * for the area data.
     */
    @Override
    void init(Context context) {
        super.init(context);
        this.context = context;
        loadAreaItemsAsync();
    }

    @Override
    void releaseClient() {
        super.releaseClient();
    }

    /**
     * Static, so it works without a MallMgr instance. It posts key_course_pay_result carrying the
     * flag under key_course_pay_success_ret through the engine's message looper, and does nothing
     * when the looper is null.
     */
    public static void sendCoursePayResultMsg(boolean paySuccess) {
        BTMessageLooper handler = BTEngine.singleton().getMessageLooper();
        if (handler != null) {
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            // The Bundle is attached before it is filled. The putBoolean below still reaches the
            // message because the message holds this same Bundle object.
            msg.setData(data);
            data.putBoolean("key_course_pay_success_ret",
                    paySuccess);
            handler.sendMessage(
                    "key_course_pay_result", msg);
        }
    }


    /**
     * These three getters hand out the live collections, which are null before any load.
     * clearAreaItems empties these same objects, and deleteAll nulls them.
     */
    public SparseArrayCompat<ArrayList<AreaItem>> getAreas() {
        return areas;
    }

    public SparseArrayCompat<ArrayList<AreaItem>> getCities() {
        return cities;
    }

    public ArrayList<AreaItem> getProvinces() {
        return provinces;
    }

    /**
     * 同步加载地址数据
     */
    public void initAreaItemsSync() {
        // Runs on the calling thread. Provinces must be loaded first, because loadCitiesAndAreas
        // returns early without them and uses them to tell cities from areas.
        List<AreaItem> areaItems = BTLocationUtils.getMallAreaItems(context);
        loadProvinces(areaItems);
        loadCitiesAndAreas(areaItems);
    }

    /**
     * Empties the collections but keeps them allocated, whereas deleteAll also nulls them. Because
     * the loaders only append, this must run before a rebuild.
     */
    public void clearAreaItems() {
        if (provinces != null) {
            provinces.clear();
        }
        if (cities != null) {
            cities.clear();
        }
        if (areas != null) {
            areas.clear();
        }
    }

    /**
     * The same two-step load as initAreaItemsSync, run on BTInitExecutor so init does not block on
     * reading the area data.
     */
    private void loadAreaItemsAsync() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<AreaItem> areaItems = BTLocationUtils.getMallAreaItems(context);
                loadProvinces(areaItems);
                loadCitiesAndAreas(areaItems);
            }
        });
    }

    /**
     * Appends every item whose supperId is exactly 0 and skips items whose supperId is null.
     * Example: items 11 (supper 0), 1101 (supper 11) and 110101 (supper 1101) give provinces [11].
     * The list is created on the first match, so input with no province leaves the field null.
     */
    private void loadProvinces(List<AreaItem> areaItems) {
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }
        for (AreaItem areaItem : areaItems) {
            if (areaItem != null && areaItem.getSupperId() != null
                    && areaItem.getSupperId() == 0) {
                if (provinces == null) {
                    provinces = new ArrayList<>();
                }
                provinces.add(areaItem);
            }
        }

    }

    /**
     * Continuing that example: 1101's parent 11 is a province, so 1101 goes into cities[11].
     * 110101's parent 1101 is not a province, so 110101 goes into areas[1101]. Items with supperId
     * 0 or below are provinces or invalid and are skipped.
     */
    private void loadCitiesAndAreas(List<AreaItem> areaItems) {
        if (areaItems == null || areaItems.isEmpty() || provinces == null || provinces.isEmpty()) {
            return;
        }
        int supperId;
        for (AreaItem areaItem : areaItems) {
            if (areaItem != null && areaItem.getSupperId() != null) {
                supperId = areaItem.getSupperId();
                if (supperId <= 0) {
                    continue;
                }
                // Each item scans the whole province list, so one pass costs about items ×
                // provinces comparisons.
                if (isProvinceId(supperId)) {
                    if (cities == null) {
                        cities = new SparseArrayCompat<>();
                    }
                    // Get-or-create, then put. Putting an existing list back is harmless, and the
                    // put is what stores a newly created list.
                    ArrayList<AreaItem> list  = cities.get(supperId);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(areaItem);
                    cities.put(supperId, list);
                } else {
                    if (areas == null) {
                        areas = new SparseArrayCompat<>();
                    }
                    ArrayList<AreaItem> list  = areas.get(supperId);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(areaItem);
                    areas.put(supperId, list);
                }

            }
        }

    }

    /**
     * Linear search by province id. It returns false for ids of 0 or below, and when provinces
     * have not been loaded.
     */
    private boolean isProvinceId(int id) {
        if (provinces == null || id <= 0) {
            return false;
        }

        for (AreaItem item : provinces) {
            if (item != null && item.getId() != null && item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public int getLastAlbumPos() {
        return lastAlbumPos;
    }

    public void setLastAlbumPos(int lastAlbumPos) {
        this.lastAlbumPos = lastAlbumPos;
    }

    public int getLastSelType() {
        return lastSelType;
    }

    public void setLastSelType(int type) {
        lastSelType = type;
    }

    public int getLastSelView() {
        return lastSelView;
    }

    public void setLastSelView(int type) {
        lastSelView = type;
    }

    public int getLastSelMon() {
        return lastSelMon;
    }

    public void setLastSelMon(int mon) {
        lastSelMon = mon;
    }

    public int getLastSelYear() {
        return lastSelYear;
    }

    public void setLastSelYear(int year) {
        lastSelYear = year;
    }

    public long getLastSelectBid() {
        return lastSelectBid;
    }

    public void setLastSelectBid(long lastSelectBid) {
        this.lastSelectBid = lastSelectBid;
    }

    public int getLastStatusPos() {
        return lastStatusPos;
    }

    public void setLastStatusPos(int lastStatusPos) {
        this.lastStatusPos = lastStatusPos;
    }

    /**
     * Resets all shop state. Every cache below is cleared and nulled, the shop DAO tables are
     * emptied, the selection state returns to its initial values, and the seckill handler is
     * destroyed. Fields are nulled rather than only cleared, so getters with a DAO fallback will
     * query again and find the emptied tables.
     */
    public void deleteAll() {
        if (recommItemsCache != null) {
            recommItemsCache.clear();
            recommItemsCache = null;
        }
        // Nulling mallDirectories makes getMallDirectories read MallDirectoryDao again.
        // homeItemsCache and recommTopItems are final and never null, so they are cleared without
        // a check.
        mallDirectories = null;
        homeItemsCache.clear();
        recommTopItems.clear();
        if (cartRes != null) {
            cartRes = null;
        }

        if (itemDataCache != null) {
            itemDataCache.clear();
            itemDataCache = null;
        }

        if (imgPageSetCache != null) {
            imgPageSetCache.clear();
            imgPageSetCache = null;
        }
        if (couponCache != null) {
            couponCache.clear();
            couponCache = null;
        }
        if (couponSellerCache != null) {
            couponSellerCache.clear();
            couponSellerCache = null;
        }
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
        if (tempOrdersRes != null) {
            tempOrdersRes = null;
        }
        if (expressMultiDataCache != null) {
            expressMultiDataCache.clear();
            expressMultiDataCache = null;
        }
        if (tempGroupOrdersRes != null) {
            tempGroupOrdersRes = null;
        }
        if (secKillTimeMap != null) {
            secKillTimeMap.clear();
            secKillTimeMap = null;
        }
        if (secKillTimeBackupMap != null) {
            secKillTimeBackupMap.clear();
            secKillTimeBackupMap = null;
        }
        if (fieldTopics != null) {
            fieldTopics.clear();
            fieldTopics = null;
        }
        if (searchItems != null) {
            searchItems.clear();
            searchItems = null;
        }
        if (directorySets != null) {
            directorySets.clear();
            directorySets = null;
        }
        if (saleItemsByKey != null) {
            saleItemsByKey.clear();
            saleItemsByKey = null;
        }
        if (couponTitles != null) {
            couponTitles.clear();
            couponTitles = null;
        }
        if (couponSubTitles != null) {
            couponSubTitles.clear();
            couponSubTitles = null;
        }
        if (directoryCouponDatas != null) {
            directoryCouponDatas.clear();
            directoryCouponDatas = null;
        }
        if (areaCouponDatas != null) {
            areaCouponDatas.clear();
            areaCouponDatas = null;
        }

        if (notifications != null) {
            notifications.clear();
            notifications = null;
        }

        if (groupsByCid != null) {
            groupsByCid.clear();
            groupsByCid = null;
        }

        if (saleCategories != null) {
            saleCategories.clear();
            saleCategories = null;
        }

        if (provinces != null) {
            provinces.clear();
            provinces = null;
        }
        if (cities != null) {
            cities.clear();
            cities = null;
        }
        if (areas != null) {
            areas.clear();
            areas = null;
        }

        // These tables back the DAO fallbacks of getRecommItems, getAddresses, getMallDirectories,
        // getMallHomeItems, getSaleFieldTopics, getSaleItems, getNotificationCache,
        // getSaleCategoryList and getGroupsByCid.
        MallRecommItemDao.Instance().deleteAll();
        MallAddressDao.Instance().deleteAll();
        MallDirectoryDao.Instance().deleteAll();
        MallHomeItemDao.Instance().deleteAll();
        MallSaleFieldTopicDao.Instance().deleteAll();
        MallSaleItemDao.Instance().deleteAll();
        MallMsgDao.Instance().deleteAll();
        MallCategoryDao.Instance().deleteAll();
        MallGroupDao.Instance().deleteAll();

        lastSelectBid = 0;
        lastStatusPos = 0;
        lastAlbumPos = 0;
        lastSelYear = 0;
        lastSelMon = 0;
        lastSelType = 1;
        lastSelView = 1;
        // deleteSecKillCache drops secKillItems and secKillRefreshTimes, which the blocks above do
        // not touch.
        MallSecKillHandler.getInstance().destroy();
        deleteSecKillCache();
        // Forgetting the in-flight ids means the next cached cart or add-on call starts a fresh
        // request instead of returning an old id.
        if (addonRequestIds != null) {
            addonRequestIds.clear();
        }
        goodsCartRequestId = 0;
    }

    /**
     * Only the recommendations are removed per directory. The cart snapshot and all cached item
     * details are dropped whatever did is.
     */
    public void clearCache(long did) {

        if (recommItemsCache != null) {
            recommItemsCache.remove(did);
        }
        if (cartRes != null) {
            cartRes = null;
        }
        if (itemDataCache != null) {
            itemDataCache.clear();
        }
    }

    /**
     * Drops coupons and sellers of every status together, because getMallCouponSeller looks up
     * sellers under the same status key as the coupons.
     */
    public void clearCouponCache() {
        if (couponCache != null) {
            couponCache.clear();
            couponCache = null;
        }
        if (couponSellerCache != null) {
            couponSellerCache.clear();
            couponSellerCache = null;
        }
    }

    /**
     * Nulls the paged order list, so getMallOrder falls back to tempOrdersRes until
     * refreshOrderList fills the list again.
     */
    public void clearOrderCache() {
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
    }

    public void clearTempOrderCache() {
        if (tempOrdersRes != null) {
            tempOrdersRes = null;
        }
    }

    public void clearSaleFieldTopics() {
        if (fieldTopics != null) {
            fieldTopics.clear();
            fieldTopics = null;
        }
    }

    public void clearMallSearchItems() {
        if (searchItems != null) {
            searchItems.clear();
            searchItems = null;
        }
    }

    /**
     * Removes every piece that requestDirectoryDetail stores for one directory: its tags, its
     * directory sale items, its coupon title and subtitle, and its coupon data.
     */
    public void clearDirectoryDetailCache(long directoryId) {
        if (directorySets != null) {
            directorySets.remove(directoryId);
        }
        // The same key requestDirectoryDetail writes. Example: did 5 gives "5_1001".
        String saleItemKey = createSaleItemKey(directoryId, MallSaleItemType.ITEM_TYPE_DIRECTORY);
        if (saleItemsByKey != null && saleItemsByKey.containsKey(saleItemKey)) {
            saleItemsByKey.remove(saleItemKey);
        }
        if (couponTitles != null) {
            couponTitles.remove(directoryId);
        }
        if (couponSubTitles != null) {
            couponSubTitles.remove(directoryId);
        }
        if (directoryCouponDatas != null) {
            directoryCouponDatas.remove(directoryId);
        }
    }

    /**
     * Unlike clearCache, this leaves the cart snapshot and the item details alone.
     */
    public void clearCacheByDid(long did) {
        if (recommItemsCache != null) {
            recommItemsCache.remove(did);
        }
    }

    /**
     * Returns the cached list itself, so changes a caller makes show up in later reads. It is null
     * when that status has not loaded.
     */
    public ArrayList<MallCouponItem> getMallCouponList(int type) {
        if (couponCache != null) {
            return couponCache.get(type);
        }
        return null;
    }

    /**
     * Linear search by seller id within one coupon status. It returns null when the status or the
     * seller is absent, and sellers with a null sid never match.
     */
    public MallSeller getMallCouponSeller(int type, long sid) {
        if (couponSellerCache != null) {
            ArrayList<MallSeller> sellers = couponSellerCache.get(type);
            if (sellers != null) {
                for (int i = 0; i < sellers.size(); i++) {
                    MallSeller seller = sellers.get(i);
                    if (seller != null && seller.getSid() != null && seller.getSid() == sid) {
                        return seller;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<MallOrder> getMallOrderList() {
        return orderList;
    }

    /**
     * The order list of the last replacing response, or null when there has been none.
     */
    public ArrayList<MallOrder> getTempOrderList() {
        if (tempOrdersRes != null) {
            return tempOrdersRes.getList();
        }
        return null;
    }

    public MallOrdersRes getTempMallOrdersRes() {
        return tempOrdersRes;
    }

    public MallOrderGroupRes getTempGroupOrdersRes() {
        return tempGroupOrdersRes;
    }

    /**
     * The first order in tempOrdersRes with the given oid. Orders with a null oid never match.
     */
    public MallOrder getTempMallOrder(long oid) {
        if (tempOrdersRes != null) {
            List<MallOrder> list = tempOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null
                            && order.getOid() == oid) {
                        return order;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks in the paged order list first and falls back to tempOrdersRes. An order that only a
     * detail, confirm or add call returned is therefore still found.
     */
    public MallOrder getMallOrder(long oid) {
        MallOrder order = null;
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder item = orderList.get(i);
                if (item != null && item.getOid() != null
                        && item.getOid() == oid) {
                    order = item;
                    break;
                }
            }
        }
        if (order == null) {
            order = getTempMallOrder(oid);
        }
        return order;
    }

    /**
     * Swaps the fresh object into the first slot with the same oid. An order not already in
     * orderList is not added. An op with a null oid is matched as 0.
     */
    private void replaceOrderInList(MallOrder op) {
        if (op == null) {
            return;
        }
        long oid = 0;
        if (op.getOid() != null) {
            oid = op.getOid();
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null && order.getOid() != null
                        && order.getOid() == oid) {
                    orderList.set(i, op);
                    break;
                }
            }
        }
    }

    /**
     * Uses the same matching as replaceOrderInList and removes only the first order with that oid.
     */
    private void removeOrderFromList(MallOrder op) {
        if (op == null) {
            return;
        }
        long oid = 0;
        if (op.getOid() != null) {
            oid = op.getOid();
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null && order.getOid() != null
                        && order.getOid() == oid) {
                    orderList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Marks the order as paid in both copies: status 1, with the
     * str_mall_order_status_wait_seller_send_good_1 text. Each copy is patched on its own, so this
     * works whether the order is in one list, both or neither.
     */
    public void updateOrderAfterPaySucceed(Context context, long oid) {
        if (tempOrdersRes != null) {
            List<MallOrder> list = tempOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null
                            && order.getOid() == oid) {
                        order.setStatus(1);
                        order.setStatusText(context.getResources()
                                .getString(R.string.str_mall_order_status_wait_seller_send_good_1));
                        break;
                    }
                }

            }
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null && order.getOid() != null
                        && order.getOid() == oid) {
                    order.setStatus(1);
                    order.setStatusText(context.getResources()
                            .getString(R.string.str_mall_order_status_wait_seller_send_good_1));
                    break;
                }
            }
        }
    }

    /**
     * The tempOrdersRes counterpart of replaceOrderInList: it replaces the first order with the
     * same oid in place and adds nothing new.
     */
    private void replaceTempOrder(MallOrder op) {
        if (op == null) {
            return;
        }
        long oid = 0;
        if (op.getOid() != null) {
            oid = op.getOid();
        }
        if (tempOrdersRes != null) {
            List<MallOrder> list = tempOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null
                            && order.getOid() == oid) {
                        list.set(i, op);
                        break;
                    }
                }
            }
        }
    }

    public MallItemData getMallItemData(long numIId) {
        if (itemDataCache != null) {
            return itemDataCache.get(numIId);
        }
        return null;
    }

    public void clearMallItemData(long numIId) {
        if (itemDataCache != null) {
            itemDataCache.remove(numIId);
        }
    }

    /**
     * Replaces any earlier detail for the same numIId and ignores a null item.
     */
    private void cacheItemData(MallItemData item) {
        if (item != null) {
            if (itemDataCache == null) {
                itemDataCache = new LongSparseArray<MallItemData>();
            }
            long numIId = 0;
            if (item.getNumIId() != null) {
                numIId = item.getNumIId();
            }
            itemDataCache.put(numIId, item);
        }
    }

    /**
     * Reads memory first, then MallRecommItemDao. The DAO result is memoized even when null;
     * because a null entry fails the check above, it is queried again on the next call.
     */
    public List<MallItemRecommend> getRecommItems(long did) {
        List<MallItemRecommend> recommItems = null;
        if (recommItemsCache != null) {
            recommItems = recommItemsCache.get(did);
            if (recommItems != null) {
                return recommItems;
            }
        }
        recommItems = MallRecommItemDao.Instance().queryRecommItems(did);
        if (recommItemsCache == null) {
            recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
        }
        recommItemsCache.put(did, recommItems);
        return recommItems;
    }

    /**
     * Adds one recommendation unless an entry with the same numIId is already cached; isHead puts
     * it first. A null numIId counts as 0 in the duplicate test. When the key has no list yet, one
     * is created and stored.
     */
    private void addRecommendToCache(long did, MallItemRecommend recommend, boolean isHead) {
        if (recommend == null) {
            return;
        }
        long numIId = 0;
        if (recommend.getNumIId() != null) {
            numIId = recommend.getNumIId();
        }
        if (recommItemsCache == null) {
            recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
        }
        List<MallItemRecommend> recommItems = recommItemsCache.get(did);
        boolean contains = containsRecommend(recommItems, numIId);
        if (!contains) {
            if (recommItems == null) {
                recommItems = new ArrayList<>();
            }
            if (isHead) {
                recommItems.add(0, recommend);
            } else {
                recommItems.add(recommend);
            }
            recommItemsCache.put(did, recommItems);
        }
    }

    /**
     * Removes only the first entry with that numIId, and does nothing when the key has no list or
     * an empty one.
     */
    private void removeRecommendFromCache(long did, long numIId) {
        if (recommItemsCache != null) {
            List<MallItemRecommend> recommItems = recommItemsCache.get(did);
            if (recommItems == null || recommItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < recommItems.size(); i++) {
                MallItemRecommend recommend = recommItems.get(i);
                if (recommend != null && recommend.getNumIId() != null
                        && recommend.getNumIId() == numIId) {
                    recommItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns false for a null list. Entries whose numIId is null never match.
     */
    private boolean containsRecommend(List<MallItemRecommend> recommItems, long numIId) {
        boolean contains = false;
        if (recommItems != null) {
            for (int i = 0; i < recommItems.size(); i++) {
                MallItemRecommend recommend = recommItems.get(i);
                if (recommend != null && recommend.getNumIId() != null
                        && recommend.getNumIId() == numIId) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * A null list is ignored, which leaves any earlier sets for numIId in place. Otherwise the
     * given list replaces them, and the cache keeps this list object rather than a copy.
     */
    public void addImgPageSetsToCache(long numIId, ArrayList<ImgPageSet> imgPageSets) {
        if (imgPageSets != null) {
            if (imgPageSetCache == null) {
                imgPageSetCache = new LongSparseArray<ArrayList<ImgPageSet>>();
            }
            imgPageSetCache.put(numIId, imgPageSets);
        }
    }

    public ArrayList<ImgPageSet> getImgPageSets(long numIId) {
        if (imgPageSetCache != null) {
            return imgPageSetCache.get(numIId);
        }
        return null;
    }

    /**
     * Returns the first set for the item whose tlsId matches, or null. Sets with a null tlsId
     * never match.
     */
    public ImgPageSet getImgPageSet(long numIId, long tlsId) {
        if (imgPageSetCache != null) {
            ArrayList<ImgPageSet> sets = imgPageSetCache.get(numIId);
            if (sets != null) {
                for (int i = 0; i < sets.size(); i++) {
                    ImgPageSet set = sets.get(i);
                    if (set != null && set.getTlsId() != null
                            && set.getTlsId() == tlsId) {
                        return set;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the cart's seller → rebate group → goods nesting and returns the first goods with that
     * gid, or null. break only leaves the innermost loop, so the found flag is checked again to
     * leave the two outer loops.
     */
    public MallGoods getGoodInCard(long gid) {
        MallGoods mallGoods = null;
        if (cartRes != null) {
            List<SaleSellerGoods> sellerGoodsList = cartRes.getSellerGoodsList();
            if (sellerGoodsList != null) {
                boolean found = false;
                for (int i = 0; i < sellerGoodsList.size(); i++) {
                    SaleSellerGoods sellerGoods = sellerGoodsList.get(i);
                    if (sellerGoods != null) {
                        List<SaleRebateGoods> rebateGoodsList = sellerGoods.getRebateGoodsList();
                        if (rebateGoodsList != null) {
                            for (int j = 0; j < rebateGoodsList.size(); j++) {
                                SaleRebateGoods rebateGoods = rebateGoodsList.get(j);
                                if (rebateGoods != null) {
                                    List<MallGoods> goodsList = rebateGoods.getGoodsList();
                                    if (goodsList != null) {
                                        for (int g = 0; g < goodsList.size(); g++) {
                                            MallGoods goods = goodsList.get(g);
                                            if (goods != null && goods.getGid() != null &&
                                                    goods.getGid() == gid) {
                                                mallGoods = goods;
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }

                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }
        return mallGoods;
    }

    /**
     * Stores the cart count in the engine config and clamps negatives to 0. Example: -2 is stored
     * as 0.
     */
    private void setCartCount(int count) {
        if (count < 0) {
            count = 0;
        }
        BTEngine.singleton().getConfig().setMallCartCount(count);
    }

    /**
     * Reads MallAddressDao whenever the memory list is null or empty. An empty list, such as after
     * every address was deleted, therefore causes a DB query on each call.
     */
    public ArrayList<MallAddress> getAddresses() {
        if (addresses == null || addresses.isEmpty()) {
            addresses = MallAddressDao.Instance().queryAddresses();
        }
        return addresses;
    }

    /**
     * Checks memory first, then does a single DAO lookup. A DAO result is returned but not added
     * to the memory list.
     */
    public MallAddress getAddress(long id) {
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                MallAddress address = addresses.get(i);
                if (address != null && address.getId() != null
                        && address.getId() == id) {
                    return address;
                }
            }
        }
        MallAddress address = MallAddressDao.Instance().queryAddress(id);
        return address;
    }

    /**
     * Collects the templates of each model whose propSet JSON holds a prop named PROP_CUSTOM_NAME
     * ("tl"). The templates are added once per matching prop, so a model with two such props
     * contributes them twice. Returns null, not an empty list, when no model qualifies.
     */
    private ArrayList<ImgPageSet> buildImgPageSetsFromModels(MallItemData item) {
        ArrayList<ImgPageSet> sets = null;
        if (item == null) {
            return sets;
        }
        List<MallItemModel> models = item.getModels();
        if (models == null) {
            return sets;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<MallItemProp>>() {
        }.getType();
        for (int i = 0; i < models.size(); i++) {
            MallItemModel model = models.get(i);
            if (model != null && model.getTemplates() != null
                    && !TextUtils.isEmpty(model.getPropSet())) {
                List<MallItemProp> props = null;
                // Malformed propSet JSON is swallowed, and that model is simply skipped.
                try {
                    props = gson.fromJson(model.getPropSet(), type);
                } catch (Exception e) {
                }
                if (props != null) {
                    for (int j = 0; j < props.size(); j++) {

                        MallItemProp prop = props.get(j);
                        if (prop != null && PROP_CUSTOM_NAME.equals(prop.getName())) {
                            if (sets == null) {
                                sets = new ArrayList<ImgPageSet>();
                            }
                            sets.addAll(model.getTemplates());
                        }
                    }
                }
            }
        }
        return sets;
    }

    /**
     * Rebuilds the set's working copy in three steps: clear it, deep-copy the source pages, then
     * sort each page's layers. Clearing first means a failed copy leaves retPageList null rather
     * than an earlier copy. When no set matches, every step does nothing.
     */
    public void copyImgPageToRetPage(long numIId, long tlsId) {
        ImgPageSet set = getImgPageSet(numIId, tlsId);
        clearRetPageList(set);
        copyImgPagesToRetPages(set);
        sortRetPageLayers(set);
    }

    /**
     * Null here is what sortRetPageLayers and readers of the set see if the copy that follows
     * fails.
     */
    private void clearRetPageList(ImgPageSet set) {
        if (set == null) {
            return;
        }
        set.setRetPageList(null);
    }

    /**
     * Deep copy by Gson round trip. The pages are serialized and parsed back, so edits to
     * retPageList never reach imgPageList. Any Gson failure is printed and leaves retPageList
     * null.
     */
    private void copyImgPagesToRetPages(ImgPageSet set) {
        Type type = new TypeToken<ArrayList<ImgPage>>() {
        }.getType();
        if (set == null || set.getImgPageList() == null) {
            return;
        }
        ArrayList<ImgPage> imgPageList = set.getImgPageList();
        try {
            String json = GsonUtil.createGson().toJson(imgPageList, type);
            ArrayList<ImgPage> retList = GsonUtil.createGson().fromJson(json, type);
            set.setRetPageList(retList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the layers of every copied page. Null pages, or an absent or empty copy, are skipped.
     */
    private void sortRetPageLayers(ImgPageSet set) {
        if (set == null) {
            return;
        }
        ArrayList<ImgPage> retPageList = set.getRetPageList();
        if (retPageList == null || retPageList.isEmpty()) {
            return;
        }
        for (int i = 0; i < retPageList.size(); i++) {
            ImgPage page = retPageList.get(i);
            if (page != null) {
                sortLayersByZorder(page.getImgLayerList());
            }
        }
    }

    /**
     * Exchange sort into ascending zorder. For each i it compares with every later j and swaps
     * when i's value is larger. Example [3, 1, 2]: i=0 swaps with j=1 giving [1, 3, 2], then i=1
     * swaps with j=2 giving [1, 2, 3]. The two values are held outside the loops, so a null layer
     * or null zorder keeps the value read in an earlier comparison, 0 at first.
     */
    private void sortLayersByZorder(ArrayList<ImgLayer> layerList) {
        if (layerList == null) {
            return;
        }

        int imgLayerZorder = 0;
        int otherImgLayerZorder = 0;

        for (int i = 0; i < layerList.size(); i++) {
            for (int j = i + 1; j < layerList.size(); j++) {
                // The layers are fetched inside the inner loop because a swap changes which layer
                // sits at position i.
                ImgLayer imgLayer = layerList.get(i);
                ImgLayer otherImgLayer = layerList.get(j);

                if (imgLayer != null && imgLayer.getZorder() != null)
                    imgLayerZorder = imgLayer.getZorder();
                if (otherImgLayer != null && otherImgLayer.getZorder() != null)
                    otherImgLayerZorder = otherImgLayer.getZorder();

                if (imgLayerZorder > otherImgLayerZorder)
                    Collections.swap(layerList, i, j);
            }
        }
    }

    public ArrayList<SaleItem> getMallAreaHomeItems(long setId) {
        if (areaHomeItems != null) {
            return areaHomeItems.get(setId);
        }
        return null;
    }

    public List<MallItemRecommend> getAreaRecommItems(long setId) {
        if (areaRecommItems != null) {
            return areaRecommItems.get(setId);
        }
        return null;
    }

    /**
     * Drops a set's items and recommendations. Its coupons in areaCouponDatas stay.
     */
    public void clearAreaCache(long setId) {
        if (areaHomeItems != null) {
            areaHomeItems.remove(setId);
        }
        if (areaRecommItems != null) {
            areaRecommItems.remove(setId);
        }
    }

    public ArrayList<SaleItem> getMallBrandHomeItems(int brandId) {
        if (brandHomeItems != null) {
            return brandHomeItems.get(brandId);
        }
        return null;
    }

    public List<MallItemRecommend> getBrandRecommItems(int brandId) {
        if (brandRecommItems != null) {
            return brandRecommItems.get(brandId);
        }
        return null;
    }

    public ExpressMultiDataRes getExpressMultiDataRes(long oid) {
        if (expressMultiDataCache != null) {
            return expressMultiDataCache.get(oid);
        } else {
            return null;
        }
    }

    public void clearBrandCache(int brandId) {
        if (brandHomeItems != null) {
            brandHomeItems.remove(brandId);
        }
        if (brandRecommItems != null) {
            brandRecommItems.remove(brandId);
        }
    }

    /**
     * Picks the list by bannerType: BANNER_TYPE_AREA reads areaHomeItems by set id,
     * BANNER_TYPE_BRAND reads brandHomeItems after casting the id to int, and any other type
     * returns null. It returns the first item whose type is 0.
     */
    public SaleItem getMallSaleBannerItem(long directoryId, int bannerType) {

        List<SaleItem> list = null;
        if (bannerType == BANNER_TYPE_AREA) {
            list = getMallAreaHomeItems(directoryId);
        } else if (bannerType == BANNER_TYPE_BRAND) {
            list = getMallBrandHomeItems((int) directoryId);
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SaleItem item = list.get(i);
                if (item != null && item.getType() != null
                        && item.getType() == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * refactor picks secKillTimeMap, otherwise secKillTimeBackupMap. An absent map or key gives 0.
     */
    public long getSecKillTime(String key, boolean refactor) {
        HashMap<String, Long> map = refactor ? secKillTimeMap : secKillTimeBackupMap;
        long time = 0;
        if (map != null && map.containsKey(key)) {
            time = map.get(key);
        }
        return time;
    }

    /**
     * Milliseconds until expireTime, negative once it has passed. With a snapshot, server time is
     * estimated as substitutionDate plus the elapsedRealtime since substitutionRTC, then snapped
     * to the device clock when the two differ by under a minute. Example: snapshot 1,000,000 at
     * RTC 5,000 and elapsedRealtime now 65,000 give 1,060,000; a device clock of 1,030,000 is
     * within 60,000, so 1,030,000 is used.
     */
    public long getCountdownTime(long expireTime) {
        if (substitutionDate <= 0) {
            return expireTime - System.currentTimeMillis();
        }
        long realTime = SystemClock.elapsedRealtime() - substitutionRTC;
        long currentTime = realTime + substitutionDate;
        long localTime = System.currentTimeMillis();
        // server time close to local time: use local time
        if (Math.abs(currentTime - localTime) < 60 * 1000) {
            currentTime = localTime;
        }
        return expireTime - currentTime;
    }

    /**
     * Uses the same estimate without the one-minute snap. Within a minute of the device clock it
     * can therefore differ from getCountdownTime's clock by up to that gap.
     */
    public long getCurrentServerTime() {
        if (substitutionDate <= 0) {
            return System.currentTimeMillis();
        }
        long realTime = SystemClock.elapsedRealtime() - substitutionRTC;
        return realTime + substitutionDate;
    }

    /**
     * Drops the cached seckill items and refresh stamps, so getSecKillRefreshTime reads 0 and
     * getSaleSecKillItemList returns null until the next load.
     */
    public void deleteSecKillCache() {
        if (secKillItems != null) {
            secKillItems.clear();
            secKillItems = null;
        }

        if (secKillRefreshTimes != null) {
            secKillRefreshTimes.clear();
            secKillRefreshTimes = null;
        }
    }

    public ArrayList<MallFamousBrand> getMallBrandList() {
        return brandList;
    }

    /**
     * The brand list is nulled, so the next refreshBrandList page takes the response list itself
     * even when it is not a refresh.
     */
    public void clearBrandCache() {
        if (brandList != null) {
            brandList.clear();
            brandList = null;
        }
    }

    /**
     * Fetches one page of recommendations for a directory; start and did are sent only when
     * positive. With refresh, the DB rows and the cache entry for did are replaced. Otherwise the
     * page is appended to the cached list. count is put in the bundle whatever rc is.
     */
    public int refreshRecommItems(final long did, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", RECOMM_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        if (did > 0) {
            params.put("did", did);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                    if (res != null && refresh) {
                        // Delete then insert, so after a refresh the table holds exactly the first
                        // page.
                        MallRecommItemDao.Instance().deleteByDid(did);
                        MallRecommItemDao.Instance().insertRecommItems(did, res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                    if (res != null) {
                        if (refresh) {
                            if (recommItemsCache == null) {
                                recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            // Stores the response list itself, possibly null. A null entry makes
                            // getRecommItems fall back to the DB.
                            recommItemsCache.put(did, res.getList());
                        } else {
                            if (res.getList() != null) {
                                if (recommItemsCache == null) {
                                    recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                                }
                                List<MallItemRecommend> list = recommItemsCache.get(did);
                                if (list == null) {
                                    list = new ArrayList<MallItemRecommend>();
                                }
                                list.addAll(res.getList());
                                recommItemsCache.put(did, list);
                            }
                        }
                    }
                }
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };
        String url = "/mall/v4/mamiyin/items/get";

        int requestId = mRPCClient.runGetHttps(url, params, MallItemRecommendListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * The uncached form: it always starts a new cart request.
     */
    public int refreshGoodsInCard(String goodsId, boolean checkAll) {
        return refreshGoodsInCard(goodsId, checkAll, false);
    }

    /**
     * With needCache, a request already in flight is reused: its id is returned and no new call is
     * made. checkMids carries the URI-encoded goods ids; when there are none and checkAll is true,
     * checkAll=false goes into the query. On success the new-goods flag is cleared and cartRes is
     * replaced.
     */
    public int refreshGoodsInCard(String goodsId, boolean checkAll, final boolean needCache) {
        if (needCache && goodsCartRequestId != 0) {
            return goodsCartRequestId;
        } else {
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(goodsId)) {
                params.put("checkMids", Utils.paramURIEncode(goodsId));
            } else {
                if (checkAll) {
                    params.put("checkAll", false);
                }
            }
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                @Override
                public void onResponse(int requestId, int rc, Object cloudRes) {
                    // Cleared on any result, success or not, so the next cached call sends again.
                    if (needCache) {
                        goodsCartRequestId = 0;
                    }
                }

                @Override
                public void afterResponse(int requestId, int rc, Object cloudRes,
                                          Bundle data) {
                    if (rc == 0) {
                        BTEngine.singleton().getConfig().setHasNewInGoodCard(false);
                        cartRes = (SaleCartRes) cloudRes;
                    }
                }
            };
            String url = "/mall/v5/goods/list/get";
            int requestId = mRPCClient.runGetHttps(url, params, SaleCartRes.class,
                    listener, null);
            // Stored only for cached calls, so an uncached request never makes later cached calls
            // wait on it.
            if (needCache) {
                goodsCartRequestId = requestId;
            }
            return requestId;
        }
    }

    /**
     * Posts the goods with their check state. A null list returns 0 without any request. The
     * response object replaces cartRes.
     */
    public int requestUpdateGoodCheck(ArrayList<MallGoods> goodsList) {
        if (goodsList == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                cartRes = (SaleCartRes) cloudRes;
            }
        };
        String url = "/mall/v4/goods/check/update";
        int requestId = mRPCClient.runPostHttps(url, null, goodsList, SaleCartRes.class,
                listener);
        return requestId;
    }

    /**
     * Posts one goods with its new count. A null goods returns 0 without any request. The response
     * replaces cartRes.
     */
    public int requestUpdateGoodCount(MallGoods goods) {
        if (goods == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                cartRes = (SaleCartRes) cloudRes;
            }
        };
        String url = "/mall/v4/goods/update";
        int requestId = mRPCClient.runPostHttps(url, null, goods, SaleCartRes.class,
                listener);
        return requestId;
    }

    /**
     * Posts the ids of the goods to delete. On success the stored cart count also drops by one per
     * id and is clamped at 0: a count of 2 with 3 ids goes 1, 0, 0.
     */
    public int requestDeleteGoods(final List<String> ids) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                cartRes = (SaleCartRes) cloudRes;
                if (rc == 0) {
                    if (ids != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            int count = BTEngine.singleton().getConfig().getMallCartCount() - 1;
                            if (count < 0) {
                                count = 0;
                            }
                            setCartCount(count);

                        }
                    }
                }
            }
        };
        String url = "/mall/v4/goodss/delete";
        int requestId = mRPCClient.runPostHttps(url, null, ids, SaleCartRes.class,
                listener);
        return requestId;
    }

    /**
     * The same request with addOn sent as false.
     */
    public int refreshItemDetail(final long numIId, final int commentCount, String style, String logTrackInfo) {
        return refreshItemDetail(numIId, commentCount, false, style, logTrackInfo);
    }

    /**
     * Fetches an item's detail. numIId is sent as a string, commentCount, style and logTrackInfo
     * only when set, and addOn always. On success it takes the server-time snapshot, caches the
     * item and rebuilds its template page sets. item_id goes into the bundle whatever rc is.
     */
    public int refreshItemDetail(final long numIId, final int commentCount,
                                 boolean addUp, String style, String logTrackInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", String.valueOf(numIId));
        if (commentCount > 0) {
            params.put("commentCount", commentCount);
        }
        if (!TextUtils.isEmpty(style)) {
            params.put("style", style);
        }

        if (!TextUtils.isEmpty(logTrackInfo)) {
            params.put("logTrackInfo", logTrackInfo);
        }

        params.put("addOn", addUp);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallItemDataRes res = (MallItemDataRes) cloudRes;
                    if (res != null) {
                        // A response without serverTime sets substitutionDate to 0, which switches
                        // the time helpers back to the device clock.
                        if (res.getServerTime() != null) {
                            substitutionDate = res.getServerTime().getTime();
                        } else {
                            substitutionDate = 0;
                        }
                        // Taken right with substitutionDate, so the pair describes the same
                        // instant.
                        substitutionRTC = SystemClock.elapsedRealtime();
                        cacheItemData(res.getItem());
                        // buildImgPageSetsFromModels returns null when no model has the custom
                        // prop, and the cache then keeps any older sets for this item.
                        addImgPageSetsToCache(numIId, buildImgPageSetsFromModels(res.getItem()));
                    }
                }
                data.putLong("item_id", numIId);
            }
        };
        String url = "/mall/v4/saleItem/detail/get";

        int requestId = mRPCClient.runGetHttps(url, params, MallItemDataRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Fetches a page of coupons for one status. A refresh replaces the status's coupon and seller
     * lists, each only when the response has one; paging appends to them. count and type go into
     * the bundle.
     */
    public int refreshCouponList(final int statusIn, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", statusIn);
        params.put("count", COUPON_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallCouponItemListRes res = (MallCouponItemListRes) cloudRes;
                    if (res != null) {
                        if (refresh) {
                            if (res.getList() != null) {
                                if (couponCache == null) {
                                    couponCache = new SparseArrayCompat<ArrayList<MallCouponItem>>();
                                }
                                couponCache.put(statusIn, res.getList());
                            }
                            if (res.getSellerList() != null) {
                                if (couponSellerCache == null) {
                                    couponSellerCache = new SparseArrayCompat<ArrayList<MallSeller>>();
                                }
                                couponSellerCache.put(statusIn, res.getSellerList());
                            }
                        } else {
                            if (res.getList() != null) {
                                if (couponCache == null) {
                                    couponCache = new SparseArrayCompat<ArrayList<MallCouponItem>>();
                                }
                                ArrayList<MallCouponItem> list = couponCache.get(statusIn);
                                if (list == null) {
                                    list = new ArrayList<MallCouponItem>();
                                }
                                list.addAll(res.getList());
                                couponCache.put(statusIn, list);
                            }
                            if (res.getSellerList() != null) {
                                if (couponSellerCache == null) {
                                    couponSellerCache = new SparseArrayCompat<ArrayList<MallSeller>>();
                                }
                                ArrayList<MallSeller> list = couponSellerCache.get(statusIn);
                                if (list == null) {
                                    list = new ArrayList<MallSeller>();
                                }
                                list.addAll(res.getSellerList());
                                couponSellerCache.put(statusIn, list);
                            }
                        }

                    }
                }
                data.putInt("count", COUPON_REQUEST_COUNT);
                data.putInt("type", statusIn);
            }
        };
        String url = "/mall/coupon/items/get";

        int requestId = mRPCClient.runGetHttps(url, params, MallCouponItemListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * A page of up to RECORD_REQUEST_COUNT buyer records. Nothing is cached; item_id and count go
     * into the bundle.
     */
    public int requestBuyerRecord(final long numIId, long start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", numIId);
        params.put("count", RECORD_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("item_id", numIId);
                data.putInt("count", RECORD_REQUEST_COUNT);
            }
        };
        String url = "/mall/item/buyer/record/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallItemBuyerRecordListRes.class, listener, null);
        return requestId;
    }

    /**
     * Sends mid as a query parameter with no body. The response is not cached.
     */
    public int requestAddCoupon(long mid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/coupon/item/add";

        int requestId = mRPCClient.runPostHttps(url, params, null, MallCouponItemRes.class,
                listener);
        return requestId;
    }

    /**
     * Fetches a page of orders. A refresh empties orderList and refills it in place, keeping the
     * same list object; paging appends. A null response list leaves orderList untouched. count and
     * type go into the bundle.
     */
    public int refreshOrderList(final int status, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (status >= 0) {
            params.put("status", status);
        }
        params.put("count", ITEM_LIST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrderListRes res = (MallOrderListRes) cloudRes;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            if (refresh) {
                                if (orderList == null) {
                                    orderList = new ArrayList<MallOrder>();
                                }
                                orderList.clear();
                                orderList.addAll(list);
                            } else {
                                if (orderList == null) {
                                    orderList = new ArrayList<MallOrder>();
                                }
                                orderList.addAll(list);
                            }
                        }
                    }
                }
                data.putInt("count", ITEM_LIST_COUNT);
                data.putInt("type", status);
            }
        };
        String url = "/mall/v4/order/list/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallOrderListRes.class, listener, null);
        return requestId;
    }

    /**
     * Fetches orders by a URI-encoded oid string. The result becomes tempOrdersRes, and each
     * returned order replaces its older copy in orderList by oid. Orders not already in the list
     * are not added.
     */
    public int refreshOrderDetail(String oids) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oidStr", Utils.paramURIEncode(oids));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrdersRes res = (MallOrdersRes) cloudRes;
                    tempOrdersRes = res;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                }
                            }
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/orders/detail/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallOrdersRes.class, listener, null);
        return requestId;
    }

    /**
     * Posts the ids. Each order echoed back is removed from orderList by oid, and the ids go into
     * the bundle as a string list.
     */
    public int requestDeleteOrder(final ArrayList<String> ids) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrderListRes res = (MallOrderListRes) cloudRes;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    removeOrderFromList(op);
                                }
                            }
                        }
                    }
                }
                data.putStringArrayList("ids", ids);
            }
        };
        String url = "/mall/v4/orders/delete";

        int requestId = mRPCClient.runPostHttps(url, null, ids, MallOrderListRes.class,
                listener);
        return requestId;
    }

    /**
     * The oid and remark travel in the request body. Each returned order replaces its copies in
     * both orderList and tempOrdersRes, and the oid goes into the bundle.
     */
    public int requestCancelOrder(final long oid, String remark) {
        HashMap<String, Object> params = new HashMap<>();

        MallOrderCancelRequest mallOrderCancelRequest = new MallOrderCancelRequest();
        mallOrderCancelRequest.setOid(oid);
        mallOrderCancelRequest.setRemark(remark);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrderListRes res = (MallOrderListRes) cloudRes;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                    replaceTempOrder(op);
                                }
                            }
                        }
                    }
                }
                data.putLong("order", oid);
            }
        };
        String url = "/mall/v5/orders/cancel";

        int requestId = mRPCClient.runPostHttps(url, params, mallOrderCancelRequest,
                MallOrderListRes.class, listener);
        return requestId;
    }

    /**
     * Returned orders become tempOrdersRes and replace their copies in orderList.
     */
    public int requestUpdateOrders(MallOrdersData data) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrdersRes res = (MallOrdersRes) cloudRes;
                    tempOrdersRes = res;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {

                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                    replaceTempOrder(op);
                                }
                            }
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/orders/update";

        int requestId = mRPCClient.runPostHttps(url, null, data, MallOrdersRes.class,
                listener);
        return requestId;
    }

    /**
     * Downloads every address. onResponse rewrites MallAddressDao, and afterResponse clears and
     * refills the memory list in place, so holders of that list see the new content.
     */
    public int refreshAddresses() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    MallAddressListRes res = (MallAddressListRes) cloudRes;
                    if (res != null) {
                        MallAddressDao.Instance().deleteAll();
                        MallAddressDao.Instance().insertAddresses(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallAddressListRes res = (MallAddressListRes) cloudRes;
                    if (res != null) {
                        if (addresses == null) {
                            addresses = new ArrayList<MallAddress>();
                        }
                        addresses.clear();
                        if (res.getList() != null) {
                            addresses.addAll(res.getList());
                        }
                    }
                }
            }
        };
        String url = "/mall/receiver/address/list/get";

        int requestId = mRPCClient.runGetHttps(url, null,
                MallAddressListRes.class, listener, null);
        return requestId;
    }

    /**
     * oldId names the address whose default flag onResponse clears in the DB before it saves the
     * returned address. In memory, the returned address replaces the one with its id. If it is the
     * default, every other address loses its flag, so the loop only stops early for a non-default
     * update. Example: [A id1 default, B id2] updated with B as default clears A's flag, then
     * replaces B.
     */
    public int requestUpdateAddress(final long oldId, MallAddress address) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    MallAddressRes res = (MallAddressRes) cloudRes;
                    if (res != null) {
                        MallAddress oldAddress = MallAddressDao.Instance().queryAddress(oldId);
                        if (oldAddress != null) {
                            oldAddress.setIsDefault(false);
                            MallAddressDao.Instance().updateAddress(oldAddress);
                        }
                        if (res.getAddress() != null) {
                            MallAddressDao.Instance().updateAddress(res.getAddress());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallAddressRes res = (MallAddressRes) cloudRes;
                    if (res != null) {
                        MallAddress newAddress = res.getAddress();
                        long address = 0;
                        boolean isDefault = false;
                        if (newAddress != null) {
                            if (newAddress.getId() != null) {
                                address = newAddress.getId();
                            }

                            if (newAddress.getIsDefault() != null) {
                                isDefault = newAddress.getIsDefault();
                            }
                        }
                        if (addresses != null) {
                            for (int i = 0; i < addresses.size(); i++) {
                                MallAddress oldAddress = addresses.get(i);

                                if (oldAddress != null && oldAddress.getId() != null) {
                                    if (oldAddress.getId() == address) {
                                        addresses.set(i, newAddress);
                                        if (!isDefault) {
                                            break;
                                        }
                                    } else if (isDefault) {
                                        // Only in-memory objects change here; the DB side was
                                        // handled in onResponse through oldId.
                                        oldAddress.setIsDefault(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        String url = "/mall/address/update";

        int requestId = mRPCClient.runPostHttps(url, null, address, MallAddressRes.class,
                listener);
        return requestId;
    }

    /**
     * Removes the address by id from the DB, then the first memory entry with that id.
     */
    public int requestDeleteAddress(final long id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    MallAddressDao.Instance().deleteAddress(id);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    if (addresses != null) {
                        for (int i = 0; i < addresses.size(); i++) {
                            MallAddress oldAddress = addresses.get(i);
                            if (oldAddress != null && oldAddress.getId() != null
                                    && oldAddress.getId() == id) {
                                addresses.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        };
        String url = "/mall/address/remove";

        int requestId = mRPCClient.runPostHttps(url, params, null, MallAddressRes.class,
                listener);
        return requestId;
    }

    /**
     * The returned address is inserted into the DB and placed first in the memory list.
     */
    public int requestAddAddress(MallAddress address) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    MallAddressRes res = (MallAddressRes) cloudRes;
                    if (res != null) {
                        MallAddressDao.Instance().insertAddress(res.getAddress());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallAddressRes res = (MallAddressRes) cloudRes;
                    if (res != null && res.getAddress() != null) {
                        if (addresses == null) {
                            addresses = new ArrayList<MallAddress>();
                        }
                        addresses.add(0, res.getAddress());
                    }
                }
            }
        };
        String url = "/mall/address/add";

        int requestId = mRPCClient.runPostHttps(url, null, address, MallAddressRes.class,
                listener);
        return requestId;
    }


    /**
     * Returns -1 without any request for null data. Nothing is cached from the response.
     */
    public int requestUpdateIDCard(MallIDCardData idCardData) {
        if (idCardData == null) {
            return -1;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/idcard/update";
        int requestId = mRPCClient.runPostHttps(url, null, idCardData, MallIDCardDataRes.class,
                listener);
        return requestId;
    }

    /**
     * Same guard and -1 result as requestUpdateIDCard, posted to the add endpoint.
     */
    public int requestAddIDCard(MallIDCardData idCardData) {
        if (idCardData == null) {
            return -1;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/idcard/add";
        int requestId = mRPCClient.runPostHttps(url, null, idCardData, MallIDCardDataRes.class,
                listener);
        return requestId;
    }

    /**
     * Only moves the state from STATE_DEFAULT to STATE_NEED_SHOW and leaves any other state alone.
     */
    private void ensureGoodsCartCountState() {
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        if (spMgr.getGoodsCartCountState() == SpMgr.GoodsCartCountState.STATE_DEFAULT) {
            spMgr.updateGoodsCartCountState(SpMgr.GoodsCartCountState.STATE_NEED_SHOW);
        }
    }

    /**
     * On success it marks the cart as having new goods, broadcasts a cart refresh, adopts the
     * server's cart count when one is given, and advances the cart-count state. need_back goes
     * into the bundle whatever rc is.
     */
    public int requestAddGoodToCard(MallGoods goods, final boolean needBack) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    BTEngine.singleton().getConfig().setHasNewInGoodCard(true);
                    MallGoodsRes res = (MallGoodsRes) cloudRes;
                    if (res != null) {
                        BTEngine.singleton().getBroadcastMgr().sendRefreshGoodCard();
                        Integer count = res.getCartCount();
                        if (count != null) {
                            setCartCount(count);
                        }
                    }
                    ensureGoodsCartCountState();
                }
                data.putBoolean("need_back", needBack);
            }
        };
        String url = "/mall/v4/goods/add";
        int requestId = mRPCClient.runPostHttps(url, null, goods, MallGoodsRes.class,
                listener);
        return requestId;
    }

    /**
     * Like requestAddGoodToCard, but posts a list and leaves the cart-count state alone.
     */
    public int requestAddGoodListToCard(List<MallGoods> goodsList, final boolean needBack) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    BTEngine.singleton().getConfig().setHasNewInGoodCard(true);
                    MallGoodsRes res = (MallGoodsRes) cloudRes;
                    if (res != null) {
                        BTEngine.singleton().getBroadcastMgr().sendRefreshGoodCard();
                        Integer count = res.getCartCount();
                        if (count != null) {
                            setCartCount(count);
                        }
                    }
                }
                data.putBoolean("need_back", needBack);
            }
        };
        String url = "/mall/v5/goodsList/add";
        int requestId = mRPCClient.runPostHttps(url, null, goodsList, MallGoodsRes.class,
                listener);
        return requestId;
    }

    /**
     * The orders that used coupon cpid become tempOrdersRes and refresh their copies in orderList.
     */
    public int refreshCoupnUsedOrders(long couponId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cpid", couponId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrdersRes res = (MallOrdersRes) cloudRes;
                    tempOrdersRes = res;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                }
                            }
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/coupon/used/orders/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallOrdersRes.class, listener, null);
        return requestId;
    }

    /**
     * On success the created orders become tempOrdersRes; orderList is not touched.
     */
    public int requestAddOrder(MallOrderList op) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    tempOrdersRes = (MallOrdersRes) cloudRes;
                }
            }
        };
        String url = "/mall/v4/orders/add";

        int requestId = mRPCClient.runPostHttps(url, null, op, MallOrdersRes.class,
                listener);
        return requestId;
    }

    /**
     * A null list returns 0 without any request. On success the grouped preview is stored in
     * tempGroupOrdersRes.
     */
    public int requestPrepareOrder(List<MallGoods> goodList) {
        if (goodList == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    tempGroupOrdersRes = (MallOrderGroupRes) cloudRes;
                }
            }
        };
        String url = "/mall/v4/orders/prepare";

        int requestId = mRPCClient.runPostHttps(url, null, goodList, MallOrderGroupRes.class,
                listener);
        return requestId;
    }

    /**
     * oid is sent as a query parameter. Returned orders become tempOrdersRes and replace their
     * copies in orderList. item_id and isdetail go into the bundle.
     */
    public int requestConfirmOrder(final long oid, final boolean isdetail) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oid", oid);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrdersRes res = (MallOrdersRes) cloudRes;
                    tempOrdersRes = res;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                    replaceTempOrder(op);
                                }
                            }
                        }
                    }
                }
                data.putLong("item_id", oid);
                data.putBoolean("isdetail", isdetail);
            }
        };
        String url = "/mall/v4/order/confirm";

        int requestId = mRPCClient.runPostHttps(url, params, null, MallOrdersRes.class,
                listener);
        return requestId;
    }

    /**
     * Posts a trade; aid is sent unless it is -1. For each order in the returned trade, the
     * matching order in tempOrdersRes and in orderList gets status 0 and the returned pay options.
     * item_id goes into the bundle.
     */
    public int requestAddTrade(MallTrade trade, final long item_id, final boolean buyFlag,
                               final boolean fromCard, long aid) {
        HashMap<String, Object> params = new HashMap<>();

        if (aid != -1) {
            params.put("aid", aid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallTradeRes res = (MallTradeRes) cloudRes;
                    if (res != null) {
                        MallTrade tempTrade = res.getTrade();
                        if (tempTrade != null) {
                            List<MallOrder> opList = tempTrade.getOrders();
                            if (opList != null) {
                                for (int i = 0; i < opList.size(); i++) {
                                    MallOrder op = opList.get(i);
                                    if (op != null) {
                                        long oid = 0;
                                        if (op.getOid() != null) {
                                            oid = op.getOid();
                                        }
                                        if (tempOrdersRes != null) {
                                            List<MallOrder> tempOrders = tempOrdersRes.getList();
                                            if (tempOrders != null) {
                                                for (int j = 0; j < tempOrders.size(); j++) {
                                                    MallOrder tempOrder = tempOrders.get(j);
                                                    if (tempOrder != null
                                                            && tempOrder.getOid() != null
                                                            && tempOrder.getOid() == oid) {
                                                        tempOrder.setStatus(0);
                                                        tempOrder
                                                                .setSupportedPayInfos(op
                                                                        .getSupportedPayInfos());
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (orderList != null) {
                                            for (int j = 0; j < orderList.size(); j++) {
                                                MallOrder order = orderList.get(j);
                                                if (order != null && order.getOid() != null
                                                        && order.getOid() == oid) {
                                                    order.setStatus(0);
                                                    order.setSupportedPayInfos(op
                                                            .getSupportedPayInfos());
                                                    break;
                                                }
                                            }
                                        }

                                        // When buyFlag and fromCard are both false, the stored
                                        // cart count drops by the order's goods count, clamped at
                                        // 0, and a cart refresh is broadcast. Example: 5 with 2
                                        // goods gives 3.
                                        if (!buyFlag && !fromCard) {
                                            List<MallGoods> goodsList = op.getGoodsList();
                                            if (goodsList != null && !goodsList.isEmpty()) {
                                                int count = BTEngine.singleton().getConfig()
                                                        .getMallCartCount() - goodsList.size();
                                                if (count < 0) {
                                                    count = 0;
                                                }
                                                setCartCount(count);
                                            }
                                            BTEngine.singleton().getBroadcastMgr()
                                                    .sendRefreshGoodCard();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                data.putLong("item_id", item_id);
            }
        };
        String url = "/mall/v5/trade/add";

        int requestId = mRPCClient.runPostHttps(url, params, trade, MallTradeRes.class,
                listener);
        return requestId;
    }

    /**
     * payType goes as a query parameter and the goods as the body. Nothing is cached.
     */
    public int requestAddVirtualTrade(int payType, List<MallGoods> goods) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("payType", payType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/v4/trade/virtual/add";

        int requestId = mRPCClient.runPostHttps(url, params, goods, MallTradeRes.class,
                listener);
        return requestId;
    }

    /**
     * type is always 0. Nothing is cached from the response.
     */
    public int requestLogisticsInfo(long oid, boolean onlyLogistics) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("oid", oid);
        params.put("onlyLogistics", onlyLogistics);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/v4/logistics/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallLogisticsRes.class, listener, null);
        return requestId;
    }

    /**
     * Caches the response per oid for getExpressMultiDataRes and replaces any earlier entry.
     */
    public int refreshMallExpressMultiInfo(final long oid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    ExpressMultiDataRes res = (ExpressMultiDataRes) cloudRes;
                    if (res != null) {
                        if (expressMultiDataCache == null) {
                            expressMultiDataCache = new LongSparseArray<ExpressMultiDataRes>();
                        }
                        expressMultiDataCache.put(oid, res);
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/express/multi/info/get";
        int requestId = mRPCClient.runGetHttps(url, params, ExpressMultiDataRes.class,
                listener, null);
        return requestId;

    }

    /**
     * Has no refresh mode: every page is appended to the TYPE_GLOBAL entry, the slot that
     * refreshGlobalItems() replaces with the home recommends. item_id 0 and count go into the
     * bundle.
     */
    public int refreshUserRecommItems(long start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", RECOMM_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                    if (res != null) {
                        if (res.getList() != null) {
                            if (recommItemsCache == null) {
                                recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            List<MallItemRecommend> list = recommItemsCache.get(MallSaleType.TYPE_GLOBAL);
                            if (list == null) {
                                list = new ArrayList<MallItemRecommend>();
                            }
                            list.addAll(res.getList());
                            recommItemsCache.put(MallSaleType.TYPE_GLOBAL, list);
                        }
                    }
                }
                data.putInt("count", RECOMM_REQUEST_COUNT);
                data.putLong("item_id", 0);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/v4/user/recommend/items/get";
        int requestId = mRPCClient.runGetHttps(url, params, MallItemRecommendListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Liked items are stored under DIRECTORY_USER_LIKE, and gettop is sent as onlyValid. A refresh
     * stores the response list itself, possibly null; paging appends.
     */
    public int refreshUserLikeList(boolean gettop, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", RECOMM_REQUEST_COUNT);
        params.put("onlyValid", gettop);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                    if (res != null) {
                        if (refresh) {
                            if (recommItemsCache == null) {
                                recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            recommItemsCache.put(DIRECTORY_USER_LIKE, res.getList());
                        } else {
                            if (res.getList() != null) {
                                if (recommItemsCache == null) {
                                    recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                                }
                                List<MallItemRecommend> list = recommItemsCache.get(DIRECTORY_USER_LIKE);
                                if (list == null) {
                                    list = new ArrayList<MallItemRecommend>();
                                }
                                list.addAll(res.getList());
                                recommItemsCache.put(DIRECTORY_USER_LIKE, list);
                            }
                        }
                    }
                }
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/v4/user/like/items/get";
        int requestId = mRPCClient.runGetHttps(url, params, MallItemRecommendListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Each item echoed back is put at the head of the liked list unless its numIId is already
     * there, so a repeated add does not duplicate it. Walking forward with head inserts reverses
     * the echoed order: [x, y] ends up as [y, x, …].
     */
    public int requestUserLikeAdd(final long numIId) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                    if (res != null) {
                        ArrayList<MallItemRecommend> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                addRecommendToCache(DIRECTORY_USER_LIKE, list.get(i), true);
                            }
                        }
                    }
                }
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/user/like/item/add";
        int requestId = mRPCClient.runPostHttps(url, params, null, MallItemRecommendListRes.class,
                listener);
        return requestId;
    }


    /**
     * The liked item leaves the cache only after the server confirms. Only the first entry with
     * that numIId is removed.
     */
    public int requestUserLikeDelete(final long numIId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    removeRecommendFromCache(DIRECTORY_USER_LIKE, numIId);
                }
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/user/like/item/delete";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Fetches a page of a set's items. A refresh replaces items and recommendations, even with
     * null, and coupons when present. Paging appends recommendations and, only when
     * recommendations came back, coupons; the items from the refresh stay.
     */
    public int refreshAreaItems(final long setId, long start, final boolean refresh, String logTrackInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", ITEM_LIST_COUNT);
        params.put("setid", setId);
        if (!TextUtils.isEmpty(logTrackInfo)) {
            params.put("logTrackInfo", logTrackInfo);
        }
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    SaleItemsListRes res = (SaleItemsListRes) cloudRes;
                    if (res != null) {
                        // Created before the branch because both branches may write it; 5 is only
                        // the initial capacity.
                        if (areaCouponDatas == null) {
                            areaCouponDatas = new LongSparseArray<List<SaleCouponData>>(5);
                        }
                        if (refresh) {
                            if (areaHomeItems == null) {
                                areaHomeItems = new LongSparseArray<ArrayList<SaleItem>>();
                            }
                            areaHomeItems.put(setId, res.getItems());
                            if (areaRecommItems == null) {
                                areaRecommItems = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            areaRecommItems.put(setId, res.getRecommends());
                            if (res.getCouponDatas() != null) {
                                areaCouponDatas.put(setId, res.getCouponDatas());
                            }

                        } else {
                            if (res.getRecommends() != null) {
                                if (areaRecommItems == null) {
                                    areaRecommItems = new LongSparseArray<List<MallItemRecommend>>();
                                }
                                List<MallItemRecommend> list = areaRecommItems.get(setId);
                                if (list == null) {
                                    list = new ArrayList<MallItemRecommend>();
                                }
                                list.addAll(res.getRecommends());
                                areaRecommItems.put(setId, list);
                                if (res.getCouponDatas() != null) {
                                    List<SaleCouponData> lis = areaCouponDatas.get(setId);
                                    if (lis == null) {
                                        // Adopts the response list when nothing is cached;
                                        // otherwise it appends into the cached list itself.
                                        lis = res.getCouponDatas();
                                    } else {
                                        lis.addAll(res.getCouponDatas());
                                    }
                                    areaCouponDatas.put(setId, lis);
                                }
                            }
                        }
                    }
                }
                data.putInt("count", ITEM_LIST_COUNT);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/v4/set/items/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleItemsListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Follows the pattern of refreshAreaItems for one brand, without coupons. A refresh replaces
     * items and recommendations, and paging appends recommendations only.
     */
    public int refreshBrandItems(final int brandId, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", BRAND_REQUEST_COUNT);
        params.put("brandid", brandId);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                if (rc == 0) {
                    SaleItemsListRes res = (SaleItemsListRes) cloudRes;
                    if (res != null) {
                        if (refresh) {
                            if (brandHomeItems == null) {
                                brandHomeItems = new LongSparseArray<ArrayList<SaleItem>>();
                            }
                            brandHomeItems.put(brandId, res.getItems());
                            if (brandRecommItems == null) {
                                brandRecommItems = new SparseArrayCompat<List<MallItemRecommend>>();
                            }
                            brandRecommItems.put(brandId, res.getRecommends());
                        } else {
                            if (res.getRecommends() != null) {
                                if (brandRecommItems == null) {
                                    brandRecommItems = new SparseArrayCompat<List<MallItemRecommend>>();
                                }
                                List<MallItemRecommend> list = brandRecommItems.get(brandId);
                                if (list == null) {
                                    list = new ArrayList<MallItemRecommend>();
                                }
                                list.addAll(res.getRecommends());
                                brandRecommItems.put(brandId, list);
                            }
                        }
                    }
                }
                data.putInt("count", BRAND_REQUEST_COUNT);
            }

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }
        };
        String url = "/mall/v4/brand/items/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleItemsListRes.class,
                listener, null);
        return requestId;
    }


    /**
     * Posts a return request. The returned order's status and status text are copied onto its
     * copies in orderList and tempOrdersRes. item_id carries the oid, or 0 when the call failed or
     * returned no order.
     */
    public int requestOrderRejectAdd(MallReject reject) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                long longData = 0;
                if (rc == 0) {
                    MallRejectRes res = (MallRejectRes) cloudRes;
                    if (res != null) {
                        MallReject reject = res.getReject();
                        if (reject != null) {
                            MallOrder op = reject.getOrder();
                            if (op != null) {
                                long oid = op.getOid();
                                longData = oid;
                                if (orderList != null) {
                                    for (int i = 0; i < orderList.size(); i++) {
                                        MallOrder orderTemp = orderList.get(i);
                                        if (orderTemp != null && orderTemp.getOid() != null
                                                && orderTemp.getOid() == oid) {
                                            orderTemp.setStatus(op.getStatus());
                                            orderTemp.setStatusText(op.getStatusText());
                                            break;
                                        }
                                    }
                                }
                                if (tempOrdersRes != null) {
                                    List<MallOrder> tempOrders = tempOrdersRes.getList();
                                    if (tempOrders != null) {
                                        for (int j = 0; j < tempOrders.size(); j++) {
                                            MallOrder tempOrder = tempOrders.get(j);
                                            if (tempOrder != null && tempOrder.getOid() != null
                                                    && tempOrder.getOid() == oid) {
                                                tempOrder.setStatus(op.getStatus());
                                                tempOrder.setStatusText(op.getStatusText());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                data.putLong("item_id", longData);
            }
        };
        String url = "/mall/order/reject/add";

        int requestId = mRPCClient.runPostHttps(url, null, reject, MallRejectRes.class,
                listener);
        return requestId;
    }

    /**
     * start is always sent; startCommentId is sent only when paging with a positive id. Nothing is
     * cached; count and refresh go into the bundle.
     */
    public int requestDetailCommentList(final long numIId, long start, final boolean refresh,
                                        long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", numIId);
        params.put("count", COMMENT_REQUEST_COUNT);
        params.put("start", start);
        if (!refresh && commentId > 0) {
            params.put("startCommentId", commentId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putInt("count", COMMENT_REQUEST_COUNT);
                data.putBoolean("refresh", refresh);
            }
        };
        String url = "/mall/item/detail/comments/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallCommentListRes.class, listener, null);
        return requestId;
    }

    /**
     * gid is sent under the numIId parameter together with tagId. The bundle echoes count, refresh
     * and whether the call came from a comment tag.
     */
    public int requestGoodsCommentList(final long gid, long start, final boolean refresh, int tagId, final boolean fromCommentTag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", gid);
        params.put("count", COMMENT_REQUEST_COUNT);
        params.put("start", start);
        params.put("tagId", tagId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putInt("count", COMMENT_REQUEST_COUNT);
                data.putBoolean("refresh", refresh);
                data.putBoolean("key_from_comment_tag", fromCommentTag);
            }
        };
        String url = "/mall/v5/item/detail/comments/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallItemCommentListRes.class, listener, null);
        return requestId;
    }

    /**
     * oid is sent only when positive. The response is not cached.
     */
    public int requestOrderRejectGoods(long oid) {
        HashMap<String, Object> params = new HashMap<>();
        if (oid > 0) {
            params.put("oid", oid);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/order/reject/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallRejectRes.class, listener, null);
        return requestId;
    }

    /**
     * Creates a temp file, then on a new thread writes a copy of the photo into it and uploads
     * that through FileUploadRunnable on another thread. The returned id comes from
     * generateRequestID and is passed to the listener. The listener gets 100 with id 0 when no
     * temp file can be made, 106 when the copy fails, 107 when the upload returns no result, and
     * otherwise the server's rc with the file data.
     */
    public int uploadIDCard(final String srcPath, final FileUploadListener listener) {
        String extension = BTFileUtils.getFileType(srcPath);
        File file = null;
        try {
            file = File.createTempFile("idcard", extension);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No temp file means no thread is started and no id is generated, so 0 is both returned
        // and reported.
        if (file == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null, srcPath);
            }
            return 0;
        }

        final String dstPath = file.getAbsolutePath();
        // The id is generated up front so the caller can match the listener's later calls against
        // the returned value.
        final int requestId = mRPCClient.generateRequestID();
        Thread uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean bSuc = false;
                // The temp file is deleted first, so copyPhoto writes a fresh file at the same
                // path.
                File file = new File(dstPath);
                if (file.exists()) {
                    file.delete();
                }

                try {
                    // copyPhoto can throw OutOfMemoryException; it is caught and handled like a
                    // failed copy.
                    bSuc = BTBitmapUtils.copyPhoto(context, srcPath, dstPath, 800, 800, 85,
                            false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // On a failed copy, any partial file at dstPath is removed before reporting.
                if (!bSuc) {
                    if (listener != null) {
                        listener.onFileUpload(106,
                                requestId, null, srcPath);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                // The file type comes from the source path's extension, not from the copy's.
                LocalFileData pubData = new LocalFileData();
                String extension = BTFileUtils.getFileType(srcPath);
                pubData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                pubData.setUploadTempPath(dstPath);
                pubData.setFarm("file");
                com.dw.btime.engine.FileUploadListener fileListener = new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData pubData, int progress, long complete) {

                    }

                    @Override
                    public void onNewActProgress(LocalFileData pubData, int progress, long complete) {

                    }

                    // This overload reports nothing here; only the FileDataRes overload below
                    // calls the listener.
                    @Override
                    public void onFileUploadDone(LocalFileData pubData, int rc) {
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData pubData, FileDataRes res, String errMsg) {

                        int fileRc;
                        FileData fileData = null;
                        if (res != null) {
                            fileRc = res.getRc();
                            // rc 6001 is also logged as a Flurry event before being passed on
                            // unchanged.
                            if (fileRc == 6001) {
                                Map<String, String> paras = new HashMap<String, String>();
                                paras.put("From", "upload user head");
                                Flurry.logEvent("Error File Upload Fail", paras);
                            }
                            fileData = res.getFileData();
                            if (fileRc == 0) {
                                if (fileData != null) {
                                    // On success the temp file is renamed to the second path from
                                    // getLargeImageUrl, and that path is registered with
                                    // FileCacheMgr.
                                    String[] fname = ImageUrlUtil.getLargeImageUrl(fileData);
                                    if (fname != null) {
                                        new File(pubData.getUploadTempPath()).renameTo(new File(
                                                fname[1]));
                                        FileCacheMgr.Instance().addFile(fname[1]);
                                    }
                                }
                            }
                        } else {
                            // A null result is reported as 107 with no file data.
                            fileRc = 107;
                        }

                        if (listener != null) {
                            listener.onFileUpload(fileRc, requestId, fileData, srcPath);
                        }

                        // After a successful rename nothing exists at dstPath any more, so this
                        // delete only removes the temp copy when the rename did not happen.
                        File file = new File(dstPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                };

                // The upload gets the copy's length and runs on its own thread, so this thread
                // ends right after starting it.
                FileUploadRunnable fileUploadRunnable = new FileUploadRunnable(pubData, new File(dstPath).length(),
                        fileListener, 0, 0, -1);
                new Thread(fileUploadRunnable).start();
            }
        });
        uploadThread.start();

        return requestId;
    }

    /**
     * Refreshes the stored cart count from the server. requestId goes into the bundle whatever rc
     * is.
     */
    public int requestGoodsCount() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putInt("requestId", requestId);
                if (rc == 0) {
                    MallGoodsCountRes res = (MallGoodsCountRes) cloudRes;
                    if (res != null) {
                        Integer count = res.getCount();
                        if (count != null) {
                            setCartCount(count);
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/goods/count";

        int requestId = mRPCClient.runGetHttps(url, null,
                MallGoodsCountRes.class, listener, null);
        return requestId;
    }


    /**
     * After the comment is posted, the first goods with that gid in tempOrdersRes and the first in
     * orderList are marked commented. oid plays no part in the match and is only echoed into the
     * bundle.
     */
    public int requestGoodsCommentAdd(final long oid, final long gid, MallComment comment) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    if (tempOrdersRes != null) {
                        List<MallOrder> tempOrders = tempOrdersRes.getList();
                        if (tempOrders != null) {
                            boolean found = false;
                            for (int i = 0; i < tempOrders.size(); i++) {
                                MallOrder tempOrder = tempOrders.get(i);
                                if (tempOrder != null) {
                                    List<MallGoods> goodsList = tempOrder.getGoodsList();
                                    if (goodsList != null) {
                                        for (int j = 0; j < goodsList.size(); j++) {
                                            MallGoods mallGoods = goodsList.get(j);
                                            if (mallGoods != null && mallGoods.getGid() != null
                                                    && mallGoods.getGid() == gid) {
                                                mallGoods.setCommented(1);
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    }
                    if (orderList != null) {
                        boolean found = false;
                        for (int i = 0; i < orderList.size(); i++) {
                            MallOrder order = orderList.get(i);
                            if (order != null) {
                                List<MallGoods> goodsList = order.getGoodsList();
                                if (goodsList != null) {
                                    for (int j = 0; j < goodsList.size(); j++) {
                                        MallGoods mallGoods = goodsList.get(j);
                                        if (mallGoods != null && mallGoods.getGid() != null
                                                && mallGoods.getGid() == gid) {
                                            mallGoods.setCommented(1);
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
                data.putLong("mall_goods_id", gid);
                data.putLong("mall_order_id", oid);
            }
        };
        String url = "/mall/comment/add";

        int requestId = mRPCClient.runPostHttps(url, null, comment, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Marks every goods of order oid as commented. Neither loop stops at the first match, so each
     * order entry with that oid in tempOrdersRes and orderList is updated.
     */
    public int addOrderComment(final long oid, MallItemCommentAddCommentInput input) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    if (tempOrdersRes != null) {
                        List<MallOrder> tempOrders = tempOrdersRes.getList();
                        if (tempOrders != null) {
                            for (int i = 0; i < tempOrders.size(); i++) {
                                MallOrder tempOrder = tempOrders.get(i);
                                if (tempOrder != null && tempOrder.getOid() != null
                                        && tempOrder.getOid() == oid) {
                                    List<MallGoods> goodsList = tempOrder.getGoodsList();
                                    if (goodsList != null) {
                                        for (int j = 0; j < goodsList.size(); j++) {
                                            MallGoods mallGoods = goodsList.get(j);
                                            if (mallGoods != null) {
                                                mallGoods.setCommented(1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (orderList != null) {
                        for (int i = 0; i < orderList.size(); i++) {
                            MallOrder order = orderList.get(i);
                            if (order != null && order.getOid() != null
                                    && order.getOid() == oid) {
                                List<MallGoods> goodsList = order.getGoodsList();
                                if (goodsList != null) {
                                    for (int j = 0; j < goodsList.size(); j++) {
                                        MallGoods mallGoods = goodsList.get(j);
                                        if (mallGoods != null) {
                                            mallGoods.setCommented(1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                data.putLong("mall_order_id", oid);
            }
        };
        String url = "/mall/v5/comment/add";

        int requestId = mRPCClient.runPostHttps(url, null, input, CommonRes.class, listener);
        return requestId;
    }


    /**
     * Sends gid and caches nothing from the response.
     */
    public int refrashGoodsComments(long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/goods/comment/get";

        int requestId = mRPCClient.runGetHttps(url, params,
                MallCommentRes.class, listener, null);
        return requestId;
    }

    /**
     * like is sent as 1 or 0. The comment id and the flag go into the bundle.
     */
    public int addCommentPraise(final long cid, final boolean isAdd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentid", cid);
        params.put("like", isAdd ? 1 : 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("mall_comment_id", cid);
                data.putBoolean("mall_comment_like", isAdd);
            }
        };
        String url = "/mall/items/comment/like/add";

        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * A refresh replaces the MallMsgDao rows and makes the response list the memory cache. Paging
     * appends to the cached list. count goes into the bundle.
     */
    public int refreshMsgList(long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (start > 0) {
            params.put("start", start);
        }
        params.put("count", REQUEST_MSG_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    NotificationListRes res = (NotificationListRes) cloudRes;
                    // Only a refresh with a list rewrites the table, so the DB holds the first
                    // page only.
                    if (refresh && res.getList() != null) {
                        MallMsgDao.Instance().deleteAll();
                        MallMsgDao.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    NotificationListRes res = (NotificationListRes) cloudRes;
                    if (res.getList() != null) {
                        if (refresh) {
                            notifications = res.getList();
                        } else {
                            if (notifications == null) {
                                notifications = new ArrayList<Notification>();
                            }
                            notifications.addAll(res.getList());
                        }
                    }
                }
                data.putInt("count", REQUEST_MSG_COUNT);
            }
        };
        String url = "/mall/notification/get";
        int requestId = mRPCClient.runGetHttps(url, params, NotificationListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Falls back to MallMsgDao when memory is null and keeps the result, including an empty list.
     */
    public List<Notification> getNotificationCache() {
        if (notifications != null) {
            return notifications;
        }
        notifications = MallMsgDao.Instance().queryMallMsgList();
        return notifications;
    }

    public AfterSaleApplyRes getCacheApplyRes() {
        return cacheApplyRes;
    }

    public void clearCacheApplyRes() {
        cacheApplyRes = null;
    }

    public List<SearchItem> getMallSearchItems() {
        return searchItems;
    }

    public List<SaleSet> getMallSetList(long did) {
        if (directorySets != null) {
            return directorySets.get(did);
        }
        return null;
    }

    public String getCouponTitle(long did) {
        if (couponTitles != null) {
            return couponTitles.get(did);
        }
        return null;
    }

    public String getCouponSubTitle(long did) {
        if (couponSubTitles != null) {
            return couponSubTitles.get(did);
        }
        return null;
    }

    public List<SaleCouponData> getCouponDatas(long did) {
        if (directoryCouponDatas != null) {
            return directoryCouponDatas.get(did);
        }
        return null;
    }

    public List<SaleCouponData> getAreaCouponData(long directroyId) {
        if (areaCouponDatas != null) {
            return areaCouponDatas.get(directroyId);
        }
        return null;
    }

    /**
     * Joins did and type with "_". Example: (-10000, 0) gives "-10000_0", and (5, 1001) gives
     * "5_1001".
     */
    public String createSaleItemKey(long did, long type) {
        return did + "_" + type;
    }

    /**
     * Checks memory, then MallSaleFieldTopicDao. The DB result is stored even when null, in which
     * case the next call queries again.
     */
    public List<SaleFieldTopic> getSaleFieldTopics(int type) {
        List<SaleFieldTopic> list = fieldTopics != null ? fieldTopics.get(type) : null;
        if (list == null) {
            list = MallSaleFieldTopicDao.Instance().querySaleFieldTopics(type);
            if (fieldTopics == null) {
                fieldTopics = new SparseArrayCompat<>();
            }
            fieldTopics.put(type, list);
        }
        return list;
    }

    public boolean isSearchSupport() {
        return searchSupport;
    }

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }

    /**
     * Checks memory, then MallSaleItemDao. A null cached entry is treated like an absent one, so
     * it is queried again; the DB result is stored as-is.
     */
    public List<SaleItem> getSaleItems(long did, int type) {
        String key = createSaleItemKey(did, type);
        List<SaleItem> list = saleItemsByKey != null && saleItemsByKey.containsKey(key) ? saleItemsByKey.get(key) : null;
        if (list == null) {
            list = MallSaleItemDao.Instance().querySaleItems(did, type);
            if (saleItemsByKey == null) {
                saleItemsByKey = new HashMap<>();
            }
            saleItemsByKey.put(key, list);
        }
        return list;
    }

    //首页滚动条SaleItemType 默认都是0
    public SaleItem getSlideSaleItem(long did, int type) {
        // Loads the list through getSaleItems, so this may hit the DB, and returns the first item
        // of type 0 or null.
        List<SaleItem> items = getSaleItems(did, type);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SaleItem item = items.get(i);
                if (item != null && item.getType() != null
                        && item.getType() == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * History type 2 holds the shop search keys; every HistoryDao call in this class uses type 2.
     */
    public List<HistoryDao.HistoryObj> getMallSearchKeys() {
        return HistoryDao.Instance().queryList(2);
    }

    public int updateSearchKey(String key) {
        return HistoryDao.Instance().update(key, 2);
    }

    public void saveMallSearchKey(String key) {
        saveSearchKeyHistory(key);
    }

    /**
     * Keeps at most REQUEST_SEARCH_COUNT keys. When adding one would exceed 20, the last key
     * returned by queryAllList is deleted first. Example: with 20 stored, 20 + 1 > 20, so one is
     * dropped and the new key inserted, leaving 20. Empty keys are ignored.
     */
    private void saveSearchKeyHistory(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        int size = 0;
        List<String> keys = HistoryDao.Instance()
                .queryAllList(2);
        String deleteKey = "";
        if (keys != null && !keys.isEmpty()) {
            size = keys.size();
            deleteKey = keys.get(keys.size() - 1);
        }
        if (size + 1 > MallMgr.REQUEST_SEARCH_COUNT) {
            HistoryDao.Instance().delete(2, deleteKey);
        }
        HistoryDao.Instance().insert(key, 2);
    }

    public void deleteMallSearchKeys() {
        HistoryDao.Instance().delete(2);
    }

    public void deleteMallSearchKey(String key) {
        HistoryDao.Instance().delete(2, key);
    }

    public List<LibSearchKey> getSaleSearchHotKeys() {
        List<LibSearchKey> keys = BTEngine.singleton().getConfig()
                .getSaleSearchHotKeys();
        return keys;
    }

    /**
     * Fetches topics and items of one special-list type. onResponse rewrites both DAO tables on
     * any success, refresh or not. In memory, a refresh replaces topics and items, while paging
     * appends topics and leaves items alone. type goes into the bundle.
     */
    public int requestSpecilItems(final int start, final int type, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", REQUEST_SPECIL_COUNT);
        params.put("type", type);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    SaleFieldTopicListRes res = (SaleFieldTopicListRes) cloudRes;
                    if (res != null) {
                        if (res.getTopics() != null) {
                            // Runs for paging responses too, so after a later page the table holds
                            // only that page's topics.
                            MallSaleFieldTopicDao.Instance().deleteByType(type);
                            MallSaleFieldTopicDao.Instance().insertSaleFieldTopics(res.getTopics(), type);
                        }
                        if (res.getItems() != null) {
                            MallSaleItemDao.Instance().deleteByDid(MallSaleType.TYPE_SPECIL, type);
                            MallSaleItemDao.Instance().insertSaleItems(MallSaleType.TYPE_SPECIL, type, res.getItems());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleFieldTopicListRes res = (SaleFieldTopicListRes) cloudRes;
                    if (res != null) {
                        List<SaleFieldTopic> topics = res.getTopics();
                        if (refresh) {
                            if (topics != null) {
                                if (fieldTopics == null) {
                                    fieldTopics = new SparseArrayCompat<>();
                                }
                                fieldTopics.put(type, topics);
                            }
                            if (res.getItems() != null) {
                                String key = createSaleItemKey(MallSaleType.TYPE_SPECIL, type);
                                if (saleItemsByKey == null) {
                                    saleItemsByKey = new HashMap<>();
                                }
                                saleItemsByKey.remove(key);
                                saleItemsByKey.put(key, res.getItems());
                            }
                        } else {
                            // Later pages add topics only; the item list from the first page stays
                            // cached.
                            if (topics != null) {
                                if (fieldTopics == null) {
                                    fieldTopics = new SparseArrayCompat<>();
                                }
                                List<SaleFieldTopic> list = fieldTopics.get(type);
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.addAll(topics);
                                fieldTopics.put(type, list);
                            }
                        }
                    }
                }
                data.putInt("type", type);
            }
        };
        String url = "/mall/v4/sale/topic/list/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleFieldTopicListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Loads the global shopping home. Items go under the key (TYPE_GLOBAL, ITEM_TYPE_GLOBAL) and
     * recommends under TYPE_GLOBAL, each written to the DB and to memory only when present.
     * searchSupport and defaultSearchKey change only when the response carries them.
     */
    public int refreshGlobalItems() {
        // No query parameters are sent.
        HashMap<String, Object> params = null;

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    SaleHomeRes res = (SaleHomeRes) cloudRes;
                    if (res != null) {
                        if (res.getItems() != null) {
                            MallSaleItemDao.Instance().deleteByDid(MallSaleType.TYPE_GLOBAL, MallSaleItemType.ITEM_TYPE_GLOBAL);
                            MallSaleItemDao.Instance().insertSaleItems(MallSaleType.TYPE_GLOBAL, MallSaleItemType.ITEM_TYPE_GLOBAL, res.getItems());
                        }
                        if (res.getRecommends() != null) {
                            MallRecommItemDao.Instance().deleteByDid(MallSaleType.TYPE_GLOBAL);
                            MallRecommItemDao.Instance().insertRecommItems(MallSaleType.TYPE_GLOBAL, res.getRecommends());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleHomeRes res = (SaleHomeRes) cloudRes;
                    if (res != null) {
                        if (res.getItems() != null) {
                            String key = createSaleItemKey(MallSaleType.TYPE_GLOBAL, MallSaleItemType.ITEM_TYPE_GLOBAL);
                            if (saleItemsByKey == null) {
                                saleItemsByKey = new HashMap<>();
                            }
                            saleItemsByKey.remove(key);
                            saleItemsByKey.put(key, res.getItems());
                        }
                        if (res.getRecommends() != null) {
                            if (recommItemsCache == null) {
                                recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            recommItemsCache.put(MallSaleType.TYPE_GLOBAL, res.getRecommends());
                        }

                        if (res.getSearchSupport() != null) {
                            searchSupport = res.getSearchSupport();
                        }
                        if (!TextUtils.isEmpty(res.getDefaultSearchKey())) {
                            defaultSearchKey = res.getDefaultSearchKey();
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/global/shopping/home/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleHomeRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Fills the per-directory caches that clearDirectoryDetailCache drops. Empty titles leave any
     * earlier title in place, while null coupon data removes the cached coupons. Items and tags
     * replace their entries when present.
     */
    public int requestDirectoryDetail(final long did, String logTrackInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", did);
        if (!TextUtils.isEmpty(logTrackInfo)) {
            params.put("logTrackInfo", logTrackInfo);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleDirectoryDetailRes res = (SaleDirectoryDetailRes) cloudRes;
                    if (res != null) {
                        if (!TextUtils.isEmpty(res.getCouponTitle())) {
                            if (couponTitles == null) {
                                couponTitles = new LongSparseArray<String>();
                            }
                            couponTitles.put(did, res.getCouponTitle());
                        }
                        if (!TextUtils.isEmpty(res.getCouponSubTitle())) {
                            if (couponSubTitles == null) {
                                couponSubTitles = new LongSparseArray<String>();
                            }
                            couponSubTitles.put(did, res.getCouponSubTitle());
                        }
                        if (res.getCouponDatas() != null) {
                            if (directoryCouponDatas == null) {
                                directoryCouponDatas = new LongSparseArray<List<SaleCouponData>>();
                            }
                            directoryCouponDatas.put(did, res.getCouponDatas());
                        } else if (directoryCouponDatas != null) {
                            // Removing the entry makes getCouponDatas return null for this
                            // directory.
                            directoryCouponDatas.remove(did);
                        }
                        if (res.getItems() != null) {
                            String key = createSaleItemKey(did, MallSaleItemType.ITEM_TYPE_DIRECTORY);
                            if (saleItemsByKey == null) {
                                saleItemsByKey = new HashMap<>();
                            }
                            saleItemsByKey.remove(key);
                            saleItemsByKey.put(key, res.getItems());
                        }
                        if (res.getTags() != null) {
                            if (directorySets == null) {
                                directorySets = new LongSparseArray<List<SaleSet>>();
                            }
                            directorySets.put(did, res.getTags());
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/directory/detail/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleDirectoryDetailRes.class,
                listener, null);
        return requestId;
    }

    /**
     * The key is URI-encoded. With start 0, a non-null response list replaces searchItems. A
     * positive start appends, or adopts the list when nothing is cached. A null response list
     * changes nothing.
     */
    public int requestMallSearch(final String key, final int start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", Utils.paramURIEncode(key));
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleSearchItemListRes res = (SaleSearchItemListRes) cloudRes;
                    if (res != null) {
                        if (start > 0) {
                            if (res.getList() != null) {
                                if (searchItems != null) {
                                    searchItems.addAll(res.getList());
                                } else {
                                    searchItems = res.getList();
                                }
                            }
                        } else {
                            if (res.getList() != null) {
                                searchItems = res.getList();
                            }
                        }
                    }
                }
                data.putInt("count", REQUEST_SEARCH_COUNT);
            }
        };
        String url = "/mall/v4/goods/search";
        int requestId = mRPCClient.runGetHttps(url, params, SaleSearchItemListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Posts mid to the receive endpoint; did and the coupon id are echoed into the bundle.
     */
    public int requestCouponGet(final long couponId, final long did) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", couponId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("mall_did", did);
                data.putLong("mall_coupon_id", couponId);
            }
        };
        String url = "/mall/v4/sale/coupons/receive";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Same endpoint and body as requestCouponGet; it only echoes the set id instead of the
     * directory id.
     */
    public int requestAreaCouponGet(final long couponId, final long setId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", couponId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("mall_setid", setId);
                data.putLong("mall_coupon_id", couponId);
            }
        };
        String url = "/mall/v4/sale/coupons/receive";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Sends tid and payStatus. The response is not cached.
     */
    public int requestTradePayResult(final long tid, final int payStatus) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("payStatus", payStatus);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
            }
        };
        String url = "/mall/v4/trade/result/get";
        int requestId = mRPCClient.runGetHttps(url, params, TradePayResultRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Posts tid to /pay/trade. tid, oid and logTrackInfo are echoed into the bundle whatever rc
     * is.
     */
    public int payFreeTrade(final long tid, final long oid, final String logTrackInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("mall_trade_id", tid);
                data.putLong("mall_order_id", oid);
                data.putString("mall_log_track_info", logTrackInfo);
            }
        };
        String url = "/pay/trade";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Follows the same flow and result codes as uploadIDCard, with the saleApply temp prefix and
     * farm "event". Unlike uploadIDCard, the int-rc onFileUploadDone reports 107 to the listener.
     */
    public int uploadAfterSaleApply(final String srcPath, final FileUploadListener listener) {
        String extension = BTFileUtils.getFileType(srcPath);
        File file = null;
        try {
            file = File.createTempFile("saleApply", extension);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null, srcPath);
            }
            return 0;
        }

        final String dstPath = file.getAbsolutePath();
        final int requestId = mRPCClient.generateRequestID();
        Thread uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean bSuc = false;
                File file = new File(dstPath);
                if (file.exists()) {
                    file.delete();
                }

                try {
                    bSuc = BTBitmapUtils.copyPhoto(context, srcPath, dstPath, 800, 800, 85,
                            false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!bSuc) {
                    if (listener != null) {
                        listener.onFileUpload(106,
                                requestId, null, srcPath);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                LocalFileData pubData = new LocalFileData();
                String extension = BTFileUtils.getFileType(srcPath);
                pubData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(extension));
                pubData.setUploadTempPath(dstPath);
                // The farm differs from uploadIDCard's "file".
                pubData.setFarm("event");
                com.dw.btime.engine.FileUploadListener fileListener = new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData pubData, int progress, long complete) {

                    }

                    @Override
                    public void onNewActProgress(LocalFileData pubData, int progress, long complete) {

                    }

                    // This overload reports 107 with no file data.
                    @Override
                    public void onFileUploadDone(LocalFileData pubData, int rc) {
                        if (listener != null) {
                            listener.onFileUpload(107, requestId, null, srcPath);
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData pubData, FileDataRes res, String errMsg) {

                        int fileRc;
                        FileData fileData = null;
                        if (res != null) {
                            fileRc = res.getRc();
                            if (fileRc == 6001) {
                                Map<String, String> paras = new HashMap<String, String>();
                                paras.put("From", "upload saleApply");
                                Flurry.logEvent("Error File Upload Fail", paras);
                            }
                            fileData = res.getFileData();
                            if (fileRc == 0) {
                                if (fileData != null) {
                                    String[] fname = ImageUrlUtil.getLargeImageUrl(fileData);
                                    if (fname != null) {
                                        new File(pubData.getUploadTempPath()).renameTo(new File(
                                                fname[1]));
                                        FileCacheMgr.Instance().addFile(fname[1]);
                                    }
                                }
                            }
                        } else {
                            fileRc = 107;
                        }

                        if (listener != null) {
                            listener.onFileUpload(fileRc, requestId, fileData, srcPath);
                        }

                        File file = new File(dstPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                };

                FileUploadRunnable fileUploadRunnable = new FileUploadRunnable(pubData, new File(dstPath).length(),
                        fileListener, 0, 0, -1);
                new Thread(fileUploadRunnable).start();
            }
        });
        uploadThread.start();

        return requestId;
    }

    /**
     * On success the application is stored in cacheApplyRes for getCacheApplyRes.
     */
    public int requestSaleAfterApplyGet(long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    cacheApplyRes = (AfterSaleApplyRes) cloudRes;
                }
            }
        };
        String url = "/mall/v4/afterSale/user/apply/get";
        int requestId = mRPCClient.runGetHttps(url, params, AfterSaleApplyRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Posts an after-sale application. gid is read before the call, and is 0 when apply or its gid
     * is null. On success, and only when flag is set, goods gid in order oid gets after-sale
     * status 2.
     */
    public int requestAddSaleAfter(AfterSaleApply apply, final long oid, final boolean flag) {
        final long gid = apply != null && apply.getGid() != null ? apply.getGid() : 0;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0 && flag) {
                    updateAfterSaleStatusByOid(2, gid,
                            oid);
                }
            }
        };
        String url = "/mall/v4/afterSale/user/apply/add";
        int requestId = mRPCClient.runPostHttps(url, null, apply, CommonRes.class,
                listener);
        return requestId;
    }

    /**
     * Cancels through a GET with gid. On success, goods gid in order oid gets after-sale status
     * 10.
     */
    public int requestCancelSaleAfter(final long gid, final long oid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    updateAfterSaleStatusByOid(10, gid, oid);
                }
            }
        };
        String url = "/mall/v4/afterSale/user/apply/cancel";
        int requestId = mRPCClient.runGetHttps(url, params, AfterSaleInfoRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Sends gid and caches nothing from the response.
     */
    public int requestGetSaleInfo(long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {

            }
        };
        String url = "/mall/v4/afterSale/apply/info/get";
        int requestId = mRPCClient.runGetHttps(url, params, AfterSaleInfoRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Fetches the logistics company list. Nothing is cached.
     */
    public int requestGetLogistics() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {

            }
        };
        String url = "/mall/v4/afterSale/logistics/list";
        int requestId = mRPCClient.runGetHttps(url, null, LogisticsCompanyRes.class,
                listener, null);
        return requestId;
    }


    /**
     * Posts the return shipment. gid is read before the call, and is 0 when absent. On success,
     * goods gid in order oid gets after-sale status 6.
     */
    public int requestAddLogistics(Logistics logistics, final long oid) {
        final long gid = logistics != null && logistics.getGid() != null ? logistics.getGid() : 0;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    updateAfterSaleStatusByOid(6, gid,
                            oid);
                }
            }
        };
        String url = "/mall/v4/afterSale/user/logistics/add";
        int requestId = mRPCClient.runPostHttps(url, null, logistics, CommonRes.class,
                listener);
        return requestId;
    }

    /**
     * Sends tid and payType; tid is echoed into the bundle.
     */
    public int requestPayInfos(final long tid, int payType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("payType", payType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("mall_trade_id", tid);
            }
        };
        String url = "/mall/v4/trade/pay/info/get";
        int requestId = mRPCClient.runGetHttps(url, params, MallTradePayInfoListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Posts tid and payStatus as query parameters with no body. Nothing is cached.
     */
    public int reportPayResult(final long tid, final int payStatus) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("payStatus", payStatus);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {

            }
        };
        String url = "/mall/v4/trade/result/put";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Finds order oid in tempOrdersRes and in orderList, first match in each, and sets the status
     * on its goods gid. Orders with a null oid never match.
     */
    private void updateAfterSaleStatusByOid(int status, long gid, long oid) {
        if (tempOrdersRes != null) {
            List<MallOrder> tempOrders = tempOrdersRes.getList();
            if (tempOrders != null) {
                for (int i = 0; i < tempOrders.size(); i++) {
                    MallOrder tempOrder = tempOrders.get(i);
                    if (tempOrder != null && tempOrder.getOid() != null
                            && tempOrder.getOid() == oid) {
                        setGoodsAfterSaleStatus(status, gid, tempOrder);
                        break;
                    }
                }
            }
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null && order.getOid() != null
                        && order.getOid() == oid) {
                    setGoodsAfterSaleStatus(status, gid, order);
                    break;
                }
            }
        }
    }

    /**
     * Updates only the first goods with that gid. A null order or goods list is skipped.
     */
    private void setGoodsAfterSaleStatus(int status, long gid, MallOrder order) {
        if (order == null) {
            return;
        }
        List<MallGoods> goods = order.getGoodsList();
        if (goods != null) {
            for (int j = 0; j < goods.size(); j++) {
                MallGoods g = goods.get(j);
                if (g != null && g.getGid() != null && g.getGid() == gid) {
                    g.setAfterSaleStatus(status);
                    break;
                }
            }
        }
    }

    public long getLastCategoryRefreshTime() {
        return lastCategoryRefreshTime;
    }

    /**
     * Falls back to the DB only while the field is null, so an empty list from the DB stays
     * cached.
     */
    public List<SaleCategory> getSaleCategoryList() {
        if (saleCategories == null) {
            saleCategories = MallCategoryDao.Instance().queryCategories();
        }
        return saleCategories;
    }

    /**
     * The DB result is cached only when non-null, so a cid with no stored groups is queried again
     * on each call.
     */
    public List<SaleLayoutGroup> getGroupsByCid(long cid) {
        if (groupsByCid == null) {
            groupsByCid = new LongSparseArray<>();
        }
        List<SaleLayoutGroup> groups = groupsByCid.get(cid);
        if (groups == null) {
            groups = MallGroupDao.Instance().queryGroups(cid);
            if (groups != null) {
                groupsByCid.put(cid, groups);
            }

        }
        return groups;
    }


    /**
     * Trims every cached group list to its first GROUP_COUNT entries, removing from the end.
     * Example: 45 groups lose indices 44 down to 20, leaving 20. An exception is printed and ends
     * the pass.
     */
    public void removeMoreGroupCache() {
        if (groupsByCid == null) {
            return;
        }
        try {
            int size = groupsByCid.size();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                long cid = groupsByCid.keyAt(i);
                List<SaleLayoutGroup> groups = groupsByCid.get(cid);
                if (groups == null) {
                    continue;
                } else {
                    if (groups.size() > GROUP_COUNT) {
                        for (int g = groups.size() - 1; g >= GROUP_COUNT; g--) {
                            groups.remove(g);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it replaces the category table and memory list, stamps lastCategoryRefreshTime
     * even when there are no categories, and takes the server-time snapshot.
     */
    public int requestCategories() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    SaleCategoryListRes res = (SaleCategoryListRes) cloudRes;
                    if (res == null || res.getCategories() == null) {
                        return;
                    }
                    MallCategoryDao.Instance().deleteAll();
                    MallCategoryDao.Instance().insertCategories(res.getCategories());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    // Stamped before the null checks, so any successful response counts as a
                    // refresh.
                    lastCategoryRefreshTime = System.currentTimeMillis();
                    SaleCategoryListRes res = (SaleCategoryListRes) cloudRes;
                    if (res != null) {
                        if (res.getCategories() != null) {
                            saleCategories = res.getCategories();
                        }
                        if (res.getServerTime() != null) {
                            substitutionDate = res.getServerTime().getTime();
                        } else {
                            substitutionDate = 0;
                        }
                        substitutionRTC = SystemClock.elapsedRealtime();
                    }
                }

            }
        };
        String url = "/mall/v4/sale/category/list";
        int requestId = mRPCClient.runGetHttps(url, null, SaleCategoryListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Fetches a page of layout groups for a category; start and index are sent only when positive.
     * Only a refresh rewrites MallGroupDao rows for cid. In memory a refresh replaces the list,
     * and paging appends to it. The response also sets the server-time snapshot; id and
     * from_mall_tag go into the bundle.
     */
    public int requestGroupByCid(final long cid, long start, final int index,
                                 final boolean refresh, final boolean fromMallTag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("count", GROUP_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        if (index > 0) {
            params.put("index", index);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    SaleLayoutGroupListRes res = (SaleLayoutGroupListRes) cloudRes;
                    // Paging responses never touch the DB, so the table keeps only the first page.
                    if ((!refresh) || res == null) {
                        return;
                    }
                    List<SaleLayoutGroup> groups = res.getGroups();
                    if (groups == null) {
                        return;
                    }
                    MallGroupDao.Instance().deleteAll(cid);
                    MallGroupDao.Instance().insertGroups(cid, groups);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleLayoutGroupListRes res = (SaleLayoutGroupListRes) cloudRes;
                    if (res != null) {
                        List<SaleLayoutGroup> groups = res.getGroups();
                        if (groups != null) {
                            if (groupsByCid == null) {
                                groupsByCid = new LongSparseArray<>();
                            }
                            if (refresh) {
                                groupsByCid.put(cid, groups);
                            } else {
                                List<SaleLayoutGroup> list = groupsByCid.get(cid);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    // The new list is stored before it is filled, so the map
                                    // already holds it when addAll runs.
                                    groupsByCid.put(cid, list);
                                }
                                list.addAll(groups);
                            }

                        }
                        if (res.getServerTime() != null) {
                            substitutionDate = res.getServerTime().getTime();
                        } else {
                            substitutionDate = 0;
                        }
                        substitutionRTC = SystemClock.elapsedRealtime();
                    }
                }
                data.putLong("id", cid);
                data.putBoolean("from_mall_tag", fromMallTag);
            }
        };
        String url = "/mall/v4/sale/layout/list";
        int requestId = mRPCClient.runGetHttps(url, params, SaleLayoutGroupListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Same as requestGroupByCid but against the preview endpoint, and without the server-time
     * snapshot. Its results share groupsByCid and the same DAO rows.
     */
    public int requestPreviewByCid(final long cid, long start, final int index,
                                   final boolean refresh, final boolean fromMallTag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("count", GROUP_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        if (index > 0) {
            params.put("index", index);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    SaleLayoutGroupListRes res = (SaleLayoutGroupListRes) cloudRes;
                    if ((!refresh) || res == null) {
                        return;
                    }
                    List<SaleLayoutGroup> groups = res.getGroups();
                    if (groups == null) {
                        return;
                    }
                    MallGroupDao.Instance().deleteAll(cid);
                    MallGroupDao.Instance().insertGroups(cid, groups);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleLayoutGroupListRes res = (SaleLayoutGroupListRes) cloudRes;
                    if (res != null) {
                        List<SaleLayoutGroup> groups = res.getGroups();
                        if (groups != null) {
                            if (groupsByCid == null) {
                                groupsByCid = new LongSparseArray<>();
                            }
                            if (refresh) {
                                groupsByCid.put(cid, groups);
                            } else {
                                List<SaleLayoutGroup> list = groupsByCid.get(cid);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    groupsByCid.put(cid, list);
                                }
                                list.addAll(groups);
                            }

                        }
                    }
                }
                data.putLong("id", cid);
                data.putBoolean("from_mall_tag", fromMallTag);
            }
        };
        String url = "/mall/v4/sale/preview/layout/list";
        int requestId = mRPCClient.runGetHttps(url, params, SaleLayoutGroupListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * On success the refresh time is stamped and the area table is emptied before the null check,
     * so a null response still leaves the table empty. After that, the count is saved, and the
     * in-memory lists are rebuilt on the main thread, where screens read them. clearAreaItems must
     * come before initAreaItemsSync because the loaders append.
     */
    public int requestMallAreaItems() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                if (rc == 0) {
                    lastAreaRefreshTime = System.currentTimeMillis();
                    AreaItemListRes res = (AreaItemListRes) cloudRes;
                    MallAreaItemDao.Instance().deleteAll();
                    if (res == null) {
                        return;
                    }
                    MallAreaItemDao.Instance().insertList(res.getList());
                    // The count falls back to 0 when the response has none.
                    BTEngine.singleton().getConfig().setMallAreaItemCount(
                            res.getCount() != null ? res.getCount() : 0);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                // Needs a non-null response, so a failed download keeps the current in-memory
                // tree.
                if (rc == 0 && cloudRes != null) {
                    clearAreaItems();
                    initAreaItemsSync();
                }
            }
        };
        String url = "/mall/area/item/get";
        int requestId = mRPCClient.runGetHttps(url, null, AreaItemListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Counts the rows currently stored in MallAreaItemDao.
     */
    public int getMallAreaItemCountInDB() {
        int count = MallAreaItemDao.Instance().getCount();
        return count;
    }

    /**
     * Whole hours since the last successful download, truncated. Example: 23 h 59 min gives 23, so
     * false; 24 h gives true. Before any download the delta is the full current time, so it
     * returns true.
     */
    public boolean needRefreshAreaItems() {
        long curr = System.currentTimeMillis();
        long delta = curr - lastAreaRefreshTime;
        long dt = delta / 1000 / 60 / 60;
        return dt >= 24;
    }

    /**
     * Reads the area table on every call; nothing is cached.
     */
    public List<AreaItem> getMallAreaItems() {
        List<AreaItem> items = MallAreaItemDao.Instance().queryList();
        return items;
    }

    /**
     * Item lists per seckill set id. requestSecKillSetGet fills them from the default set,
     * refreshing item requests replace them, and getSaleSecKillItemList reads them.
     */
    private HashMap<Long, List<SaleSeckillItem>> secKillItems;
    /**
     * Read by getSecKillTime when refactor is false.
     */
    private HashMap<String, Long> secKillTimeBackupMap;

    public List<SaleSeckillItem> getSaleSecKillItemList(long setId) {
        return secKillItems != null ? secKillItems.get(setId) : null;
    }

    //获取楼层刷新时间
    public long getSecKillRefreshTime(long layoutSetId) {
        // 0 when the set was never refreshed or after deleteSecKillCache. Otherwise it is the
        // device wall-clock time of the last refreshing request.
        return secKillRefreshTimes != null && secKillRefreshTimes.get(layoutSetId) != null ? secKillRefreshTimes.get(layoutSetId) : 0;
    }

    /**
     * Takes only the hour and minute of topicsBeginDate and puts them on today's date by the
     * estimated server clock, which is snapped to the device clock within a minute. If that time
     * is still ahead it is returned; otherwise seckillEndHour hours are added. Example: begin
     * 10:00, now 09:30 gives today 10:00; now 11:00 with seckillEndHour 2 gives today 12:00. A
     * null date gives 0.
     */
    public long getLocalTopicDate(Date topicsBeginDate, int seckillEndHour) {
        if (topicsBeginDate == null) {
            return  0;
        }
        long timeMillis = 0;
        if (substitutionDate <= 0) {
            timeMillis = System.currentTimeMillis();
        } else {
            long realTime = SystemClock.elapsedRealtime() - substitutionRTC;
            timeMillis = realTime + substitutionDate;

            long localTime = System.currentTimeMillis();
            // server time close to local time: use local time
            if (Math.abs(timeMillis - localTime) < 60 * 1000) {
                timeMillis = localTime;
            }
        }

        // The calendar first reads the start's hour and minute, then is reused for the current
        // day, so the order of these calls matters.
        Calendar cal = Calendar.getInstance();
        cal.setTime(topicsBeginDate);
        int beginHour = cal.get(Calendar.HOUR_OF_DAY);
        int beginMinute = cal.get(Calendar.MINUTE);
        cal.setTime(new Date(timeMillis));
        // Seconds and milliseconds are zeroed, so the test works at minute precision: at 10:00:30
        // a 10:00 start counts as begun.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long currentDate = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, beginHour);
        cal.set(Calendar.MINUTE, beginMinute);
        long beginDate = cal.getTimeInMillis();

        if (beginDate > currentDate) {
            return beginDate;
        } else {
            return beginDate + seckillEndHour * 60 * 60 * 1000;
        }
    }

    /**
     * Stores the item list of the first set marked default that has an item list, then stops.
     * setId is declared outside the loop, so a default set with a null id lands under the last id
     * seen, or 0.
     */
    private void cacheDefaultSecKillSet(List<SaleSeckillSet> setList) {
        if (setList == null) {
            return;
        }
        long setId = 0;
        for (SaleSeckillSet set : setList) {
            if (set == null) {
                continue;
            }
            // Sets with a null default flag or no item list are skipped without updating setId.
            if (set.getIsDefault() == null || set.getItemList() == null) {
                continue;
            }
            if (set.getId() != null) {
                setId = set.getId();
            }
            if (set.getIsDefault()) {
                if (secKillItems == null) {
                    secKillItems = new HashMap<>();
                }
                secKillItems.remove(setId);
                secKillItems.put(setId, set.getItemList());
                break;
            }
        }
    }

    /**
     * type is always sent and setId only when positive. On success it takes the server-time
     * snapshot, cleared when absent, and caches the default set's items.
     */
    public int requestSecKillSetGet(int type, long setId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (setId > 0) {
            params.put("setId", setId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleSeckillSetListRes res = (SaleSeckillSetListRes) cloudRes;

                    if (res != null && res.getServerTime() != null) {
                        substitutionDate = res.getServerTime().getTime();
                    } else {
                        substitutionDate = 0;
                    }
                    substitutionRTC = SystemClock.elapsedRealtime();
                    if (res != null) {
                        cacheDefaultSecKillSet(res.getSetList());
                    }
                }

            }
        };
        String url = "/mall/sale/seckill/set/list/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleSeckillSetListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Fetches the items of one seckill set. Only a refresh updates memory: it stamps
     * secKillRefreshTimes and replaces the set's items when present. Paging just takes the
     * server-time snapshot. id carries setId whatever rc is.
     */
    public int requestSecKillItemListGet(final long setId, int start, long itemId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("setId", setId);
        if (start > 0) {
            params.put("start", start);
        }
        if (itemId > 0) {
            params.put("listId", itemId);
        }
        params.put("count", ITEM_LIST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    SaleSeckillItemListRes res = (SaleSeckillItemListRes) cloudRes;

                    if (res != null && res.getServerTime() != null) {
                        substitutionDate = res.getServerTime().getTime();
                    } else {
                        substitutionDate = 0;
                    }
                    substitutionRTC = SystemClock.elapsedRealtime();

                    // Paging pages are not merged into secKillItems; they reach callers only
                    // through the response.
                    if (refresh) {
                        if (secKillRefreshTimes == null) {
                            secKillRefreshTimes = new HashMap<>();
                        }
                        secKillRefreshTimes.remove(setId);
                        secKillRefreshTimes.put(setId, System.currentTimeMillis());


                        if (res != null && res.getItemList() != null) {
                            if (secKillItems == null) {
                                secKillItems = new HashMap<>();
                            }
                            secKillItems.remove(setId);
                            secKillItems.put(setId, res.getItemList());
                        }
                    }
                }
                data.putLong("id", setId);
            }
        };
        String url = "/mall/sale/seckill/item/list/get";
        int requestId = mRPCClient.runGetHttps(url, params, SaleSeckillItemListRes.class,
                listener, null);
        return requestId;
    }


    /**
     * On success, the remind flag is set on the cached item itemId of setId. A local alarm is then
     * scheduled at the item's start time, or cancelled using the notification id derived from that
     * start time.
     */
    public int requestSecKillRemindSet(final long setId, final long itemId, final boolean remind) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("schItemId", itemId);
        params.put("remind", remind);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    if (secKillItems != null) {
                        List<SaleSeckillItem> list = secKillItems.get(setId);
                        if (list != null) {
                            // Every cached item with this schItemId is updated, not only the
                            // first.
                            for (SaleSeckillItem item : list) {
                                if (item == null || item.getSchItemId() == null || item.getSchItemId() != itemId) {
                                    continue;
                                }
                                item.setWithRemind(remind);
                            }
                        }
                    }
                    SaleSeckillItemRes res = (SaleSeckillItemRes) cloudRes;
                    if (res != null) {
                        SaleSeckillItem item = res.getItem();
                        if (item != null) {
                            if (remind) {
                                BTEngine.singleton().getAlarmMgr().setMallAlarmNotice(item.getUrl(),
                                        item.getStartTime(),
                                        item.getTitle(), itemId);
                            } else {
                                BTEngine.singleton().getAlarmMgr().cancelMallAlarmNotice(
                                        AlarmMgr.getNotificationId(item.getStartTime()), itemId);
                            }
                        }
                    }
                }
                data.putBoolean("mall_seckill_remind", remind);
                data.putLong("id", itemId);
            }
        };
        String url = "/mall/sale/seckill/item/remind/set";
        int requestId = mRPCClient.runPostHttps(url, params, null, SaleSeckillItemRes.class,
                listener);
        return requestId;
    }

    /**
     * Fetches the remind list. Nothing is cached.
     */
    public int requestSecKillRemindListGet() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {


            }
        };
        String url = "/mall/sale/seckill/remind/list/get";
        int requestId = mRPCClient.runGetHttps(url, null, SaleSeckillRemindListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Posts numIId and num as query parameters. The response is not cached.
     */
    public int requestIsOverLimitation(long numIId, int num) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", numIId);
        params.put("num", num);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {


            }
        };
        String url = "/mall/v4/goods/limit";
        int requestId = mRPCClient.runPostHttps(url, params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Each optional paging value is sent only when positive, and count is always ITEM_LIST_COUNT.
     * Nothing is cached.
     */
    public int requestAddOnGoodList(final long id, long sid, int startIndex,
                                    long startId, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        if (sid > 0) {
            params.put("sid", sid);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }

        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", ITEM_LIST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {


            }
        };
        String url = "/mall/v4/goods/addon/items";
        int requestId = mRPCClient.runGetHttps(url, params, MallAddOnItemDataListRes.class,
                listener, null);
        return requestId;
    }

    /**
     * With needCache, an add-on request still in flight for the same id is returned instead of
     * starting another. Null goods marks the call as a plain refresh, which is echoed as
     * key_just_refresh together with id and sid.
     */
    public int requestAddToAddOnCart(final long id, final long sid, MallGoods goods,
                                     final boolean needCache) {
        if (needCache) {
            // get(id, 0) yields 0 when nothing is pending for id.
            Integer requestId = addonRequestIds.get(id, 0);
            if (requestId != 0) {
                return requestId;
            }
        }
        HashMap<String, Object> params = new HashMap<>();

        params.put("id", id);

        if (sid > 0) {
            params.put("sid", sid);
        }
        final boolean justRefresh = goods == null;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                // Removed on any result, so a failed request does not block later cached calls for
                // the same id.
                if (needCache) {
                    addonRequestIds.remove(id);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                data.putLong("key_id", id);
                data.putLong("key_sid", sid);
                data.putBoolean("key_just_refresh", justRefresh);
            }
        };
        String url = "/mall/v4/goods/addon/add";
        int requestId = mRPCClient.runPostHttps(url, params, goods, SaleCartAddOnRes.class,
                listener);
        // Recorded only for cached calls, keyed by id, so different ids run in parallel.
        if (needCache) {
            addonRequestIds.put(id, requestId);
        }
        return requestId;
    }

    /**
     * Fetches the coupon list for an item. Nothing is cached.
     */
    public int requestMallItemDetailCouponList(long numIId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {


            }
        };
        String url = "/mall/item/detail/coupon/list";
        int requestId = mRPCClient.runGetHttps(url, params, MallItemDetailCouponListRes.class,
                listener, null);
        return requestId;
    }

    public void setTempAddonBarInfo(SaleCartAddOnRes addonBarInfo) {
        this.addonBarInfo = addonBarInfo;
    }

    public SaleCartAddOnRes getTempAddonBarInfo() {
        return addonBarInfo;
    }


    /**
     * addonData must not be null because it is read before the request. Without goods the call
     * only refreshes, so tempOrdersRes is kept; with goods the response replaces it. Either way,
     * returned orders refresh their copies in orderList.
     */
    public int requestAddAddonToOrder(MallOrderAddOnData addonData) {
        final boolean justRefresh = addonData.getGoods() == null;
        final Long addOnOid = addonData.getAddOnOid();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallOrdersRes res = (MallOrdersRes) cloudRes;
                    if (!justRefresh) {
                        tempOrdersRes = res;
                    }
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder op = list.get(i);
                                if (op != null) {
                                    replaceOrderInList(op);
                                }
                            }
                        }
                    }
                }
                data.putLong("key_oid", addOnOid);
                data.putBoolean("key_just_refresh", justRefresh);
            }
        };
        String url = "/mall/v5/order/addon/add";

        int requestId = mRPCClient.runPostHttps(url, null, addonData, MallOrdersRes.class,
                listener);
        return requestId;
    }

    /**
     * When the goods has a positive numIId and gid and non-empty custom data, the data is cached
     * under "numIId_gid" and parsed as one ImgPageSet. That set replaces the item's page sets.
     * Parse errors are swallowed and leave the page sets untouched.
     */
    public int requestMallGoodsDetailV4(long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallGoodsRes res = (MallGoodsRes) cloudRes;
                    if (res == null) {
                        return;
                    }
                    MallGoods good = res.getGoods();
                    if (good == null) {
                        return;
                    }
                    // A null id becomes -1, which fails the positive checks below.
                    long numIId = good.getNumIId() == null ? -1 : good.getNumIId();
                    long gid = good.getGid() == null ? -1 : good.getGid();
                    String customData = good.getCustomData();
                    if (numIId > 0 && gid > 0 && !TextUtils.isEmpty(customData)) {
                        cacheGoodCustomData(numIId, gid, customData);
                        try {
                            Gson gson = GsonUtil.createGson();
                            ImgPageSet set = gson.fromJson(customData, ImgPageSet.class);
                            ArrayList<ImgPageSet> sets = new ArrayList<ImgPageSet>();
                            if (set != null) {
                                sets.add(set);
                                addImgPageSetsToCache(numIId, sets);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        String url = "/mall/v4/goods/detail/get";
        int requestId = mRPCClient.runGetHttps(url, params, MallGoodsRes.class,
                listener, null);
        return requestId;
    }

    /**
     * Builds the same key as the other overload: num_iid 12 and gid 34 give "12_34". The map is
     * created even when item is null.
     */
    public void cacheGoodCustomData(MallGoodItem item) {
        if (goodCustomDataCache == null) {
            goodCustomDataCache = new ArrayMap<String, String>();
        }
        if (item != null) {
            String key = item.num_iid + "_" + item.gid;
            goodCustomDataCache.put(key, item.custom_data);
        }
    }

    /**
     * Overwrites any earlier value for the key, and a null customData is stored as-is.
     */
    public void cacheGoodCustomData(long numIId, long gid, String customData) {
        if (goodCustomDataCache == null) {
            goodCustomDataCache = new ArrayMap<String, String>();
        }

        String key = numIId + "_" + gid;
        goodCustomDataCache.put(key, customData);

    }

    /**
     * null when nothing has been cached yet or the key is absent.
     */
    public String getCacheGoodCustomData(long numIId, long gid) {
        if (goodCustomDataCache == null) {
            return null;
        }

        String key = numIId + "_" + gid;
        String customData = goodCustomDataCache.get(key);
        return customData;
    }

    /**
     * True for any version outside 0 to 10. Example: 7 gives false, and 11 or -1 give true.
     */
    public boolean isVersionOld(int ver) {
        if (ver != 1
                && ver != 0
                && ver != 4
                && ver != 5
                && ver != 2
                && ver != 3
                && ver != 6
                && ver != 8
                && ver != 7
                && ver != 9
                && ver != 10) {
            return true;
        }
        return false;
    }


    /**
     * Result callback of the two upload helpers. rc is 0 on success, reqId is the id the helper
     * returned (0 when no temp file could be made), and localId is the source path.
     */
    public interface FileUploadListener {
        void onFileUpload(int rc, int reqId, FileData fileData, String localId);
    }

    // ---- the forms of the older sale screens (no item type: global, the special list, or a directory)

    private static int saleItemType(long did) {
        // Derives the item type for callers that pass none. TYPE_GLOBAL maps to ITEM_TYPE_GLOBAL,
        // TYPE_SPECIL to 0 (the type requestSpecilItems(start, refresh) stores under), and
        // anything else to ITEM_TYPE_DIRECTORY. Example: did 7 gives the key "7_1001".
        if (did == MallSaleType.TYPE_GLOBAL) {
            return MallSaleItemType.ITEM_TYPE_GLOBAL;
        }
        return did == MallSaleType.TYPE_SPECIL ? 0 : MallSaleItemType.ITEM_TYPE_DIRECTORY;
    }

    /**
     * Topics of type 0, the type requestSpecilItems(start, refresh) requests.
     */
    public List<SaleFieldTopic> getSaleFieldTopics() {
        return getSaleFieldTopics(0);
    }

    /**
     * Requests type 0, so results land under the keys the single-argument getters read.
     */
    public int requestSpecilItems(int start, boolean refresh) {
        return requestSpecilItems(start, 0, refresh);
    }

    /**
     * Uses saleItemType, so the key matches what requestDirectoryDetail, refreshGlobalItems() or
     * requestSpecilItems wrote for that did.
     */
    public List<SaleItem> getSaleItems(long did) {
        return getSaleItems(did, saleItemType(did));
    }

    /**
     * Same type mapping as getSaleItems(did); returns the first item of type 0.
     */
    public SaleItem getSlideSaleItem(long did) {
        return getSlideSaleItem(did, saleItemType(did));
    }

    // ---- brand list

    public int refreshBrandList(long start, final boolean refresh) {
        // start is sent only when paging. A refresh, or an empty cache, adopts the response list;
        // otherwise the page is appended. Nothing is put into the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", BRAND_REQUEST_COUNT);
        if (!refresh && start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes,
                                      Bundle data) {
                if (rc == 0) {
                    MallFamousBrandListRes res = (MallFamousBrandListRes) cloudRes;
                    if (res != null && res.getList() != null) {
                        if (refresh || brandList == null) {
                            brandList = res.getList();
                        } else {
                            brandList.addAll(res.getList());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/brand/list/get", params, MallFamousBrandListRes.class, listener, null);
    }

    // ---- recommended items of a list (global shopping), paged into the recommend cache

    public int refreshGlobalItems(long did, long start, boolean refresh) {
        // Goes through recommPage, so a refresh also rewrites directories and home items from the
        // response when present.
        return recommPage("/mall/global/items/get", did, start, refresh);
    }

    // ---- the older shop home (directory 0) and its directories: tabs, home items, top items

    public int refreshHomeItems(long did, long start, boolean refresh) {
        // Home pages share recommPage with the other two older list endpoints.
        return recommPage("/mall/home/items/get", did, start, refresh);
    }

    /**
     * Same as refreshHomeItems against the directory endpoint.
     */
    public int refreshDirectoryItems(long did, long start, boolean refresh) {
        return recommPage("/mall/directory/items/get", did, start, refresh);
    }

    /**
     * Older home data: the directory tabs (null until loaded), home items per directory and top
     * items per directory. The two maps are final and never null.
     */
    private List<MallDirectory> mallDirectories;
    private final LongSparseArray<List<MallHomeItem>> homeItemsCache = new LongSparseArray<>();
    private final LongSparseArray<List<MallItemRecommend>> recommTopItems = new LongSparseArray<>();

    /**
     * Falls back to MallDirectoryDao only while the field is null.
     */
    public List<MallDirectory> getMallDirectories() {
        if (mallDirectories == null) {
            mallDirectories = MallDirectoryDao.Instance().queryDirectories();
        }
        return mallDirectories;
    }

    /**
     * The DB result is cached even when null, and a null entry is queried again on the next call.
     */
    public List<MallHomeItem> getMallHomeItems(long did) {
        List<MallHomeItem> items = homeItemsCache.get(did);
        if (items == null) {
            items = MallHomeItemDao.Instance().queryHomeItems(did);
            homeItemsCache.put(did, items);
        }
        return items;
    }

    /**
     * Memory only: null until a refreshing recommPage for did succeeds.
     */
    public List<MallItemRecommend> getRecommTopItems(long did) {
        return recommTopItems.get(did);
    }

    /**
     * Shared by the three older list endpoints. A refresh rewrites the DB (recommendations and
     * home items of did, plus the whole directory table) and the memory directories, home items
     * and tops. Every successful page lands in recommItemsCache, replacing on refresh and
     * appending otherwise. Example: a refresh with 20, then a page from start 20 with 20 more,
     * leaves 40 cached.
     */
    private int recommPage(String path, final long did, long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", RECOMM_REQUEST_COUNT);
        params.put("did", did);
        if (!refresh && start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
                MallHomeItemListRes res = (MallHomeItemListRes) cloudRes;
                // Directories are not per did, so any refresh replaces the whole directory table.
                if (rc == 0 && res != null && refresh) {
                    MallRecommItemDao.Instance().deleteByDid(did);
                    MallRecommItemDao.Instance().insertRecommItems(did, res.getList());
                    if (res.getDirectories() != null) {
                        MallDirectoryDao.Instance().deleteAll();
                        MallDirectoryDao.Instance().insertDirectories(res.getDirectories());
                    }
                    if (res.getItems() != null) {
                        MallHomeItemDao.Instance().deleteByDid(did);
                        MallHomeItemDao.Instance().insertHomeItems(did, res.getItems());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                MallHomeItemListRes res = (MallHomeItemListRes) cloudRes;
                if (rc == 0 && res != null && refresh) {
                    if (res.getDirectories() != null) {
                        mallDirectories = res.getDirectories();
                    }
                    if (res.getItems() != null) {
                        homeItemsCache.put(did, res.getItems());
                    }
                    // Tops are stored even when null, which clears the previous tops for did.
                    recommTopItems.put(did, res.getTops());
                }
                if (rc == 0 && res != null && res.getList() != null) {
                    if (recommItemsCache == null) {
                        recommItemsCache = new LongSparseArray<List<MallItemRecommend>>();
                    }
                    // A refresh starts from a new list, so the cached list object changes on each
                    // refresh.
                    List<MallItemRecommend> list = refresh ? null : recommItemsCache.get(did);
                    list = list == null ? new ArrayList<MallItemRecommend>() : list;
                    list.addAll(res.getList());
                    recommItemsCache.put(did, list);
                }
                data.putLong("mall_did", did);
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps(path, params, MallHomeItemListRes.class, listener, null);
    }

    // ---- seckill lists, in memory while their screen is open

    private final SparseArrayCompat<List<MallItemRecommend>> secKillLists = new SparseArrayCompat<>();

    /**
     * Every access to secKillLists in this class synchronizes on the map itself. The getter
     * returns the cached list, which a later page for the same secId appends to.
     */
    public List<MallItemRecommend> getSecKillList(int secId) {
        synchronized (secKillLists) {
            return secKillLists.get(secId);
        }
    }

    /**
     * Drops one seckill list, so the next page request for it starts from an empty list.
     */
    public void clearSecKillCache(int secId) {
        synchronized (secKillLists) {
            secKillLists.remove(secId);
        }
    }

    /** A page of the seckill set after start; numIid (when positive) is the item the screen opened with. */
    public int refreshSecKillItems(final int secId, long numIid, long start, final boolean refresh) {
        // numIid is sent only when positive, and start only when paging. Pages are stored under
        // secId: a refresh replaces the list and a later page appends to it. mall_secid and count
        // go into the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("secId", secId);
        params.put("count", RECOMM_REQUEST_COUNT);
        if (numIid > 0) {
            params.put("numIid", numIid);
        }
        if (!refresh && start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object cloudRes) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object cloudRes, Bundle data) {
                MallItemRecommendListRes res = (MallItemRecommendListRes) cloudRes;
                if (rc == 0 && res != null && res.getList() != null) {
                    // The lock makes the read, append and put one step against concurrent getters
                    // and clears.
                    synchronized (secKillLists) {
                        List<MallItemRecommend> list = refresh ? null : secKillLists.get(secId);
                        list = list == null ? new ArrayList<MallItemRecommend>() : list;
                        list.addAll(res.getList());
                        secKillLists.put(secId, list);
                    }
                }
                data.putInt("mall_secid", secId);
                data.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };
        return mRPCClient.runGetHttps("/mall/seckill/items/get", params, MallItemRecommendListRes.class, listener, null);
    }
}
