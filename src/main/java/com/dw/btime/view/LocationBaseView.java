/*
 * Base list view for picking a location: it shows a header strip, location rows and a trailing
 * load-more row, and runs reverse geocoding and paged nearby POI search through the AMap services
 * SDK. A subclass such as LocationCurrentView creates mItems and mAdapter, sets mLatitude and
 * mLongitude, then calls getLocationAddress. getLocationAddressDone stores the city, and
 * aroundSearch then queries POIs around the point within that city. Search callbacks update
 * mLocateState, which the Adapter reads to decide whether the trailing row exists and whether it
 * shows progress. List changes and refreshes are posted to MyApplication.mHandler, and a click
 * turns the chosen row into an Intent passed to the listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class LocationBaseView extends BTListBaseView {
    public static final int LOC_NONE = 0;
    public static final int LOC_PHOTO = 2;
    public static final int LOC_ACTIVITY = 3;

    public static final int ITEM_LOC_NONE = 0;
    public static final int ITEM_LOC_ADDRESS = 1;

    protected static final int LOCATING = 1;
    protected static final int LOCATE_REGECODE = 2;
    protected static final int REGECODE_FAILED = 3;
    protected static final int POI_SEARCHING = 4;
    protected static final int POI_SEARCH_DONE = 5;
    protected static final int POI_NO_RESULT = 6;
    protected static final int POI_SEARCH_FAILED = 7;
    /**
     * Values for mLocateState. LOCATE_NONE has the same value as LOCATING, so isSearching and the
     * adapter treat the initial state the same as an active location request.
     */
    protected static final int LOCATE_NONE = 1;

    /**
     * Row kinds, used both as BaseItem.itemType, which is the view type and must stay below
     * getViewTypeCount's 3, and as LocationItem.locType, which drives click handling.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_LOCATION = 1;
    protected static final int TYPE_HEAD = 2;

    private Context mContext;

    protected String mTitle;
    protected String mAddress;
    protected String mCity;
    protected String mCityFull;
    protected String mDistance;
    protected double mLatitude = 0.0;
    protected double mLongitude = 0.0;
    /**
     * Drives the Adapter: it decides whether the trailing row is counted and whether that row
     * shows progress, and it gates aroundSearchNext and getLocationAddress.
     */
    protected int mLocateState = LOCATE_NONE;
    /**
     * Stays null until a subclass creates it, and addPoiItems does nothing while it is null.
     */
    protected List<LocationItem> mItems = null;
    protected LayoutInflater mInflater;
    protected Adapter mAdapter;
    /**
     * Returned by the adapter for the trailing row past mItems; its type 0 is TYPE_MORE.
     */
    protected BaseItem mMoreItem = new BaseItem(0);
    /**
     * When true, clicks on location rows report this view's own coordinates and isCurrent false.
     */
    protected boolean mIsPhotoTab = false;
    protected boolean isFromCurrent = false;

    protected OnLocationTabListItemClickListener mListener;
    /**
     * Posted to the shared handler; onDestroy removes them and clears both fields.
     */
    protected Runnable mCurNotiRunnable;
    protected Runnable mPhotoNotiRunnable;

    protected PoiSearch.Query mQuery;// Poi查询条件类
    protected PoiSearch mPoiSearch;
    protected PoiResult mPoiResult; // poi返回的结果
    /**
     * 1-based page of the current query, compared with the result's page count to set
     * mHaveMorePoi.
     */
    protected int mCurrentPage; // 当前搜索的已经页数
    protected boolean mHaveMorePoi;
    /**
     * Once true, reverse-geocode callbacks return without touching state.
     */
    protected boolean mDestory = false;
    protected boolean mIsManual = false;

    /**
     * Inflates the list layout into this view, hides the empty view, and sends scroll events to
     * onScroll and item clicks to handleItemClick.
     */
    public LocationBaseView(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.locatoin_list, this, true);

        mEmpty = v.findViewById(R.id.empty);
        mEmpty.setVisibility(BTListBaseView.GONE);
        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleItemClick((ListView) parent, view, position, id);
            }
        });
    }

    public void setListener(OnLocationTabListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Changes visibility only when it differs from the requested state; when showing, it also sets
     * the cannot-locate prompt and the no-data icon above it.
     */
    public void setEmptyVisible(boolean visible) {
        if (mEmpty != null) {
            if (visible) {
                if (mEmpty.getVisibility() == BTListBaseView.INVISIBLE
                        || mEmpty.getVisibility() == BTListBaseView.GONE) {
                    mEmpty.setVisibility(BTListBaseView.VISIBLE);
                    TextView tv = (TextView) mEmpty
                            .findViewById(R.id.tv_empty_prompt);
                    if (tv != null) {
                        String prompt = getResources().getString(R.string.str_location_cant_accquire);
                        if (!TextUtils.isEmpty(prompt)) {
                            tv.setText(prompt);
                        }
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_data, 0, 0);
                    }
                }
            } else {
                if (mEmpty.getVisibility() == BTListBaseView.VISIBLE) {
                    mEmpty.setVisibility(BTListBaseView.GONE);
                }
            }
        }
    }

    public String getCity() {
        return mCity;
    }

    /**
     * Builds the Intent for the listener. Location rows carry coordinates, title, address and
     * distance; on the photo tab the view's coordinates replace the row's own, and elsewhere the
     * row's lp is used when present. A TYPE_MORE row, such as the hide-location row, carries only
     * isCurrent and manual, and any other row produces an empty Intent that is still delivered.
     */
    private void handleItemClick(ListView listView, final View view, int position, long id) {
        if (mListView == null || mAdapter == null) {
            return;
        }
        // Positions that fall outside the adapter once header views are subtracted are ignored.
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount())
            return;

        Intent intent = new Intent();
        LocationItem item = mItems.get(position);
        if (item != null) {
            if (item.locType == TYPE_LOCATION) {
                if (mIsPhotoTab) {
                    intent.putExtra("latitude", mLatitude);
                    intent.putExtra("longitude", mLongitude);
                } else {
                    if (item.lp != null) {
                        intent.putExtra("latitude", item.lp.getLatitude());
                        intent.putExtra("longitude", item.lp.getLongitude());
                    } else {
                        intent.putExtra("latitude", mLatitude);
                        intent.putExtra("longitude", mLongitude);
                    }
                }
                intent.putExtra("title", item.title);
                intent.putExtra("address", item.address);
                intent.putExtra("distance", item.distance);
                intent.putExtra("isCurrent", !mIsPhotoTab);
                intent.putExtra("manual", false);
            } else if (item.locType == TYPE_MORE) {
                intent.putExtra("isCurrent", !mIsPhotoTab);
                intent.putExtra("manual", false);
            }
        }
        if (mListener != null) {
            mListener.tabListItemClick(intent);
        }
    }

    /**
     * Removing the runnables from the shared handler keeps them from running after destruction;
     * clearing the field also stops LocationCurrentView from posting mCurNotiRunnable again.
     */
    public void onDestroy() {
        if (mCurNotiRunnable != null) {
            MyApplication.mHandler.removeCallbacks(mCurNotiRunnable);
            mCurNotiRunnable = null;
        }
        if (mPhotoNotiRunnable != null) {
            MyApplication.mHandler.removeCallbacks(mPhotoNotiRunnable);
            mPhotoNotiRunnable = null;
        }
        super.onDestroy();
    }

    /**
     * A point of exactly 0,0 counts as no fix.
     */
    protected boolean isLatLongOk() {
        return !(mLatitude == 0.0 && mLongitude == 0.0);
    }

    /**
     * Runs on the handler. An empty or null address marks the reverse geocode as failed, drops
     * mCityFull, shows a tip, refreshes the list and shows the empty view. Otherwise it only
     * stores the city and leaves mLocateState at LOCATE_REGECODE until a POI search starts.
     */
    protected void getLocationAddressDone(final String address) {

        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(address)) {
                    mLocateState = REGECODE_FAILED;
                    mCityFull = null;
                    CommonUI.showTipInfo(mContext, getResources().getString(R.string.str_location_regecode));
                    notifyDataChanged();
                    setEmptyVisible(true);
                } else {
                    mCity = address;
                }
            }
        });
    }

    /**
     * Posted to the handler, so the refresh runs after any list change posted earlier, such as the
     * rows added by addPoiItems.
     */
    protected void notifyDataChanged() {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads the next POI page once the last row is visible and more pages remain; aroundSearchNext
     * refuses unless the previous page finished, so repeated scroll events do not stack requests.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && mHaveMorePoi) {
            aroundSearchNext();
        }
    }

    /**
     * Reverse-geocodes mLatitude and mLongitude, and ignores new calls while a request is pending.
     * The callback builds mCityFull from province plus city, then passes the city, or mCityFull
     * when the city is empty, to getLocationAddressDone. A missing formatted address passes null,
     * which takes the failure path.
     */
    protected void getLocationAddress() {
        if (mLocateState == LOCATE_REGECODE)
            return;
        mLocateState = LOCATE_REGECODE;
        LatLonPoint lp = new LatLonPoint(mLatitude, mLongitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext.getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }

            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (mDestory) {
                    return;
                }
                BTLog.i("LocationBaseView", "onRegeocodeSearched : rCode = " + rCode);
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String city = result.getRegeocodeAddress().getCity();
                    if (result.getRegeocodeAddress().getProvince() != null) {
                        // For province P and city C this gives PC.
                        mCityFull = result.getRegeocodeAddress().getProvince() + city;
                    } else {
                        mCityFull = city;
                    }
                    if (!TextUtils.isEmpty(city)) {
                        getLocationAddressDone(city);
                    } else {
                        // With an empty city the full name is used instead; when the province is
                        // also null this is the empty city itself, so the failure path runs.
                        getLocationAddressDone(mCityFull);
                    }
                } else {
                    getLocationAddressDone(null);
                }
            }
        });

        // Searches within 200 metres of the point; the result arrives asynchronously in the
        // listener above.
        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Starts page 1 of a nearby POI search. The type code comes from stored preferences and falls
     * back to a string resource when empty; the keyword is empty and the city is mCity. Any
     * exception during setup marks the search as failed and refreshes the list, so the trailing
     * row stops showing progress.
     */
    protected void aroundSearch() {
        try {
            mLocateState = POI_SEARCHING;
            mPoiResult = null;
            mCurrentPage = 1;

            String code = BTEngine.singleton().getSpMgr().getPoiCode();
            if (TextUtils.isEmpty(code)) {
                code = getResources().getString(R.string.amap_keys);
            }
            BTLog.d("LocationBaseView", "aroundSearch: " + code);
            mQuery = new PoiSearch.Query("", code, mCity);
            mQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
            mQuery.setPageNum(mCurrentPage);// 设置查第一页
            LatLonPoint lp = new LatLonPoint(mLatitude, mLongitude);

            mPoiSearch = new PoiSearch(mContext, mQuery);
            mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                public void onPoiSearched(PoiResult result, int rcode) {
                    // Any code other than 1000 counts as failure.
                    if (rcode == 1000) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            // Results whose query differs from the current mQuery are dropped
                            // without changing state.
                            if (result.getQuery().equals(mQuery)) {// 是否是同一条
                                mPoiResult = result;
                                final List<PoiItem> poiItems = mPoiResult.getPois();// 取得poiitem数据
                                if (poiItems != null && poiItems.size() > 0) {
                                    // For example, a page count of 3 leaves more pages after pages
                                    // 1 and 2, but none after page 3.
                                    if (mPoiResult.getPageCount() > mCurrentPage) {
                                        mHaveMorePoi = true;
                                    } else {
                                        mHaveMorePoi = false;
                                    }
                                    // The state is set before the rows are posted, so the next
                                    // scroll may request the following page before they appear.
                                    mLocateState = POI_SEARCH_DONE;
                                    addPoiItems(poiItems);
                                } else {
                                    mLocateState = POI_NO_RESULT;
                                }
                            }
                        } else {
                            mLocateState = POI_NO_RESULT;
                        }
                    } else {
                        mLocateState = POI_SEARCH_FAILED;
                    }
                }

                public void onPoiItemSearched(PoiItem poiItem, int rcode) {
                    // 返回单个POI的详情，回调
                }
            });

            // Limits results to a 3000 metre circle around the current point.
            mPoiSearch.setBound(new PoiSearch.SearchBound(lp, 3000));// 设置搜索区域为以lp点为圆心，其周围3000米范围
            mPoiSearch.searchPOIAsyn();// 异步搜索
        } catch (Exception ex) {
            ex.printStackTrace();
            mLocateState = POI_SEARCH_FAILED;
            notifyDataChanged();
        }
    }


    /**
     * Appends POI rows on the handler thread. The selected location row is found first, so a POI
     * with the same title and address is not listed twice. The address joins province, city,
     * district and snippet and skips empty parts: province P, city C, an empty district and
     * snippet S give PCS. POIs without a title are skipped, and distance is shown in metres with
     * an m suffix.
     */
    private void addPoiItems(final List<PoiItem> poiItems) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mItems == null)
                    return;
                LocationItem curLocationItem = null;
                for (int i = 0; i < mItems.size(); i++) {
                    LocationItem item = mItems.get(i);
                    if (item != null && item.locType == TYPE_LOCATION
                            && item.selected) {
                        curLocationItem = item;
                        break;
                    }
                }

                StringBuilder strBuilder = new StringBuilder();
                for (PoiItem poiItem : poiItems) {
                    // The builder is reused, so it is cleared for each POI.
                    strBuilder.setLength(0);
                    BTLog.d("LocationBaseView",
                            poiItem.getTitle() + ";" + poiItem.getProvinceName()
                                    + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet() + ";"
                                    + poiItem.getDistance() + "m;"
                                    + poiItem.getTypeDes());
                    String title = poiItem.getTitle();
                    if (!TextUtils.isEmpty(poiItem.getProvinceName())) {
                        strBuilder.append(poiItem.getProvinceName());
                    }
                    if (!TextUtils.isEmpty(poiItem.getCityName())) {
                        strBuilder.append(poiItem.getCityName());
                    }
                    if (!TextUtils.isEmpty(poiItem.getAdName())) {
                        strBuilder.append(poiItem.getAdName());
                    }
                    if (!TextUtils.isEmpty(poiItem.getSnippet())) {
                        strBuilder.append(poiItem.getSnippet());
                    }
                    String snippet = strBuilder.toString();
                    if (!TextUtils.isEmpty(title)
                            && !(curLocationItem != null
                            && title.equals(curLocationItem.title) && snippet
                            .equals(curLocationItem.address))) {
                        LocationItem newItem = new LocationItem(TYPE_LOCATION);
                        newItem.locType = TYPE_LOCATION;
                        newItem.title = title;
                        newItem.address = strBuilder.toString();
                        newItem.distance = poiItem.getDistance() + "m";
                        newItem.poiId = poiItem.getPoiId();
                        newItem.lp = poiItem.getLatLonPoint();
                        mItems.add(newItem);
                    }
                }
                notifyDataChanged();
            }
        });
    }

    /**
     * Requests the next page by reusing mQuery and mPoiSearch with the page number raised, so the
     * listener's equality check still matches. It runs only after a completed page, and the
     * refresh makes the trailing row show progress.
     */
    protected void aroundSearchNext() {
        if (mLocateState != POI_SEARCH_DONE)
            return;
        if (mQuery != null && mPoiSearch != null && mPoiResult != null) {
            if (mPoiResult.getPageCount() > mCurrentPage) {
                mLocateState = POI_SEARCHING;
                mCurrentPage++;
                mQuery.setPageNum(mCurrentPage);
                mPoiSearch.searchPOIAsyn();
                notifyDataChanged();
            }
        }
    }

    protected void onBTMore() {
    }

    protected int getBTItemMoreType() {
        return ITEM_LOC_NONE;
    }

    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    public void onTabSelected() {


    }

    /**
     * LOCATE_REGECODE counts as searching, so the trailing row keeps its spinner from the location
     * fix through the POI request.
     */
    protected boolean isSearching() {
        return (mLocateState == LOCATING || mLocateState == POI_SEARCHING || mLocateState == LOCATE_REGECODE);
    }

    public interface OnLocationTabListItemClickListener {
        void tabListItemClick(Intent intent);
    }

    /**
     * Serves mItems plus an optional trailing row backed by mMoreItem.
     */
    public class Adapter extends BaseAdapter {

        protected Adapter() {
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mItems != null) {
                count = mItems.size();
            }
            // The trailing row is left out after a failed reverse geocode and after the last POI
            // page. For example, 5 items with state POI_SEARCH_DONE give 5 rows when no pages
            // remain and 6 when more do.
            if (mLocateState != REGECODE_FAILED && (mLocateState != POI_SEARCH_DONE || mHaveMorePoi)) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return mMoreItem;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // itemType comes from the BaseItem constructor, not from locType.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three row kinds TYPE_MORE, TYPE_LOCATION and TYPE_HEAD, so item types
            // must stay between 0 and 2.
            return 3;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            View view = convertView;
            if (view == null) {
                // Header rows are a plain coloured strip 10dp tall with no content.
                if (item.itemType == TYPE_HEAD) {
                    int height = ScreenUtils.dp2px(mContext, 10);
                    ImageView image = new ImageView(mContext);
                    image.setImageDrawable(new ColorDrawable(0xfff5f5f5));
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    image.setLayoutParams(params);
                    view = image;
                } else if (item.itemType == TYPE_MORE) {
                    view = mInflater.inflate(R.layout.location_list_item_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    holder.more = view.findViewById(R.id.more_item_tv);
                    holder.loading = view.findViewById(R.id.more_item_loading);
                    ((TextView) holder.loading).setText(R.string.str_get_location);
                    view.setTag(holder);
                    // Clicking the trailing row requests the next page, just as reaching the end
                    // of the list does.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aroundSearchNext();
                        }
                    });
                } else {
                    view = mInflater.inflate(R.layout.location_list_item, parent, false);
                }
            }

            if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                // Shows progress while searching, and the load-more text otherwise.
                if (isSearching()) {
                    holder.progressBar.setVisibility(BTListBaseView.VISIBLE);
                    holder.loading.setVisibility(BTListBaseView.VISIBLE);
                    holder.more.setVisibility(BTListBaseView.GONE);
                } else {
                    holder.more.setVisibility(BTListBaseView.VISIBLE);
                    holder.loading.setVisibility(BTListBaseView.GONE);
                    holder.progressBar.setVisibility(BTListBaseView.GONE);
                    ((TextView) holder.more).setText(R.string.str_location_more);
                }
            } else {
                // Location rows are filled only when the inflated layout is a LocationItemView.
                if (view instanceof LocationItemView) {
                    ((LocationItemView) view).setInfo((LocationItem) item, null);
                }
            }
            return view;
        }
    }
}
