/*
 * Lets the user pick a place by searching nearby points of interest with the AMap services SDK. On
 * open it gets a device fix through BTLocationMgr and reverse-geocodes it to a city. The typed key
 * then drives a paged POI query limited to that city and a 50 km bound around the fix. Each answer
 * is filtered by title match, turned into LocationItem rows and placed in the base class's mItems,
 * which ends with either a load-more row or a create-custom-place row. Picking a place returns its
 * coordinates, title and address to the caller; the custom row goes through LocationManualActivity
 * and forwards its answer. The searching flag, poiQuery and pageNo tie search() to the
 * asynchronous result listener.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.LocationItem;
import com.dw.btime.view.LocationItemView;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends BTListBaseActivity {
    private static final String TAG = "LocationSearchActivity";
    /**
     * Request code for LocationManualActivity; onActivityResult forwards only answers that carry
     * this code.
     */
    private static final int REQUEST_LOCATING_MANUALLY = 94;

    /**
     * These item types are also the adapter's view types, so they must stay distinct and within
     * 0..2 to match getViewTypeCount(); TYPES_MORE is also reported to the base class through
     * getBTItemMoreType().
     */
    private static final int TYPES_LOCATION = 0;
    private static final int TYPES_CUSTOM = 1;
    private static final int TYPES_MORE = 2;

    /**
     * Longest key kept in the edit box; afterTextChanged cuts anything longer and shows a tip.
     */
    private static final int MAX_KEY_LEN = 20;

    private ImageView cleanButton;
    private MonitorEditText keyEdit;
    private TextView searchButton;

    private LocationSearchAdapter locationAdapter;
    /**
     * Set to true at the end of search() and cleared only by updateList(), so taps and load-more
     * requests made while a query is pending return at once.
     */
    private boolean searching = false;

    /**
     * Starts as the "city" intent extra and is replaced by the reverse-geocoded city; a new query
     * is limited to this city.
     */
    private String city;
    /**
     * Trimmed key of the last new search. It is used for the repeat check, the title filter,
     * highlighting, the custom row text and the title sent to LocationManualActivity.
     */
    private String searchKey;

    private PoiSearch poiSearch;
    /**
     * Query of the current search; results whose query is not equal to it are treated as stale.
     */
    private PoiSearch.Query poiQuery;
    /**
     * One-based page of the current query: reset to 1 by a new search and raised by one for each
     * load-more; pageNo == 1 means the list is replaced rather than appended to.
     */
    private int pageNo;
    /**
     * Both coordinates stay 0 until a successful fix. They center the search bound and are the
     * fallback position when a chosen POI has no point.
     */
    private double longitude;
    private double latitude;
    private BTLocationMgr locationMgr;
    /**
     * Counts failed fixes; the third failure stops locating and leaves the loading state with no
     * reverse geocoding.
     */
    private int locateFailCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        setContentView(R.layout.location_search_list);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view consumes touches so they do not fall through to the views beneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);

        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEdit != null) {
                    keyEdit.setText("");
                }
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        // Hides the keyboard as soon as the list is touched or dragged; returning false leaves
        // scrolling and item clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
                    hideKeyboard(keyEdit);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResultItemClick(position);
            }
        });

        searchButton = (TextView) findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(false);
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.back_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithoutResult();
            }
        });
        keyEdit = (MonitorEditText) findViewById(R.id.key_et);
        keyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(false);
                    return true;
                }
                return false;
            }
        });
        // The watcher enforces MAX_KEY_LEN, shows or hides the clean button and adds smiley spans.
        keyEdit.addTextChangedListener(textWatcher);
        keyEdit.requestFocus();

        // Without coordinates, the base state is set to 1 while a fix and then a city are
        // obtained; showLocatedState() later sets it to 0. With coordinates, the state goes to 0
        // at once.
        if (latitude == 0 || longitude == 0) {
            setState(1, false, false, false);
            if (latitude != 0 && longitude != 0) {
                requestCity();
            } else {
                requestLocation();
            }
            BTLog.d(TAG, "onCreate: requestCity");
        } else {
            setState(0, false, false, false);
        }
    }

    /**
     * Creates the manager only once and starts updates. A successful callback stores the
     * coordinates when a location is given, then tears the manager down before reverse geocoding,
     * so later fixes cannot start another geocode. Errors are only counted until the third one.
     */
    private void requestLocation() {
        if (locationMgr == null) {
            locationMgr = new BTLocationMgr(this);
        }

        final BTLocationMgr.OnLocationListener listener = new BTLocationMgr.OnLocationListener() {

            @Override
            public void onLocation(Location location, int errCode) {
                if (errCode == 0) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                    stopLocation();
                    requestCity();
                } else {
                    locateFailCount++;
                    if (locateFailCount >= 3) {
                        stopLocation();
                        showLocatedState();
                    }
                }
            }
        };
        locationMgr.setOnLocationListener(listener);
        locationMgr.startLocation();
    }

    /**
     * Stops, unhooks, releases and nulls the manager, so a second call, for example from
     * onDestroy, does nothing.
     */
    private void stopLocation() {
        if (locationMgr != null) {
            locationMgr.stopLocation();
            locationMgr.setOnLocationListener(null);
            locationMgr.release();
            locationMgr = null;
        }
    }

    /**
     * List positions include header views and must be shifted; with one header, a tap at position
     * 3 reads adapter item 2.
     */
    private void onResultItemClick(int position) {
        if (mListView == null || locationAdapter == null)
            return ;
        int headers = mListView.getHeaderViewsCount();
        int index = position - headers;
        if (index >= 0 && index < locationAdapter.getCount()) {
            BaseItem item = (BaseItem)locationAdapter.getItem(index);
            if (item == null)
                return ;
            // A place row finishes with its own point, or with the current coordinates when the
            // POI has none. The custom row opens manual entry with the key. A load-more row only
            // hides the keyboard.
            if (item.itemType == TYPES_LOCATION) {
                LocationItem l = (LocationItem) item;
                Intent result = new Intent();
                if (l.lp != null) {
                    result.putExtra("latitude", l.lp.getLatitude());
                    result.putExtra("longitude", l.lp.getLongitude());
                } else {
                    result.putExtra("latitude", latitude);
                    result.putExtra("longitude", longitude);
                }
                result.putExtra("title", l.title);
                result.putExtra("address", l.address);
                setResult(RESULT_OK, result);
                finish();
            } else if (item.itemType == TYPES_CUSTOM) {
                Intent intent = new Intent(this, LocationManualActivity.class);
                intent.putExtra("title", searchKey);
                startActivityForResult(intent, REQUEST_LOCATING_MANUALLY);
            }
            hideKeyboard(keyEdit);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful answer from manual entry is forwarded. It carries the address as the
        // title plus the manual flag, and no coordinates.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_LOCATING_MANUALLY) {
            if (data != null) {
                String address = data.getStringExtra("address");
                boolean manual = data.getBooleanExtra("manual", false);
                Intent result = new Intent();
                result.putExtra("title", address);
                result.putExtra("manual", manual);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * Reverse-geocodes the current coordinates within a 200 m radius, using AMap coordinates. The
     * city is replaced only when the answer has a formatted address, but the loading state ends
     * either way. An answer that arrives after destruction is dropped.
     */
    private void requestCity() {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
        GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (mDestroy) {
                    return;
                }
                if ( regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    city = regeocodeResult.getRegeocodeAddress().getCity();
                }
                showLocatedState();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        };
        geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Called from location and geocode callbacks, so the state change is posted to the UI thread.
     */
    private void showLocatedState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setState(0, false, false, false);
            }
        });
    }

    /**
     * A new search builds a fresh query and PoiSearch on page 1. A load-more search reuses both
     * and only raises pageNo. Either way the page is set and the asynchronous search starts.
     */
    private void search(boolean loadMore) {
        if (searching) {
            return;
        }

        hideKeyboard(keyEdit);
        if (!loadMore) {
            Flurry.logEvent("Location_Search");

            String key = keyEdit.getText().toString();
            // An empty key shows a tip and sends no request.
            if (TextUtils.isEmpty(key)) {
                CommonUI.showTipInfo(this, R.string.str_location_search_empty_tip);
                return;
            }

            // The raw key is compared with the trimmed searchKey: searching "park" twice sends one
            // request, but "park " after "park" searches again.
            if (TextUtils.equals(key, searchKey)) {
                return;
            }

            try {
                // Moves the cursor to the end of the key; a failure is only printed.
                keyEdit.setSelection(key.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchKey = key.trim();

            pageNo = 1;
            // The second query argument comes from stored settings and falls back to a string
            // resource when that is empty.
            String poiCode = BTEngine.singleton().getSpMgr().getPoiCode();
            if (TextUtils.isEmpty(poiCode)) {
                poiCode = getResources().getString(R.string.amap_keys);
            }
            poiQuery = new PoiSearch.Query(searchKey, poiCode, city);
            // Twenty results per page, kept inside the given city.
            poiQuery.setPageSize(20);
            poiQuery.setCityLimit(true);
            setupPoiSearch();
        } else {
            pageNo++;
        }

        if (poiQuery != null && poiSearch != null) {
            poiQuery.setPageNum(pageNo);
            poiSearch.searchPOIAsyn();
            BTLog.d(TAG, "search: key : " + searchKey + ", city : " + city
                    + " , mLatitude : " + latitude + " , mLongitude : " + longitude);
        }
        searching = true;
    }

    /**
     * Builds a PoiSearch for the current poiQuery and attaches the result listener and a 50 000 m
     * bound around the current coordinates. Every answer ends in updateList(), which clears the
     * searching flag.
     */
    private void setupPoiSearch() {
        poiSearch = new PoiSearch(this, poiQuery);
        PoiSearch.OnPoiSearchListener listener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (mDestroy) {
                    return;
                }
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                        // Drops answers to a query that a newer search has replaced.
                        if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                            List<PoiItem> poiItems = poiResult.getPois();
                            BTLog.d(TAG, "onPoiSearched: "+(poiItems != null ? poiItems.size() : 0));
                            // Example: with getPageCount() 5, pages 1 to 4 offer a load-more row,
                            // and the answer for page 5 ends the list.
                            if (poiItems != null && poiItems.size() > 0 && poiResult.getPageCount() > pageNo) {
                                updateList(poiItems, true, pageNo == 1);
                            } else {
                                updateList(poiItems, false, pageNo == 1);
                            }

                            return;
                        }
                    }
                }
                // Errors, null results and stale queries all land here: no places are added and
                // the custom row ends the list, so a failed first page still offers manual entry.
                updateList(null, false, pageNo == 1);
            }

            /**
             * POI信息查询回调方法
             */
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                // 不做处理
            }
        };

        poiSearch.setOnPoiSearchListener(listener);
        final LatLonPoint lp = new LatLonPoint(latitude, longitude);
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 50000, true));
    }

    /**
     * Turns one page of POIs into rows and either replaces mItems on the first page or appends to
     * them for later pages. Exactly one trailing row is added: load-more when another page exists,
     * otherwise the custom row.
     */
    private void updateList(List<PoiItem> poiItems, boolean more, boolean refresh) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (poiItems != null) {
            // Decided once per page: a key with Chinese characters is matched against titles
            // directly, any other key against their pinyin.
            boolean isChineseChar = RegexUtils.CHINESE.matcher(searchKey).find();
            StringBuilder address = new StringBuilder();
            for (PoiItem poiItem : poiItems) {
                if (poiItem == null) {
                    continue;
                }
                // One builder is reused for all items and emptied before each address.
                address.setLength(0);
                BTLog.d(TAG, "updateList: " + poiItem.getTitle() + ";"
                          + poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet() + ";"
                          + poiItem.getDistance() + "m;"
                        + poiItem.getTypeDes());

                String title = poiItem.getTitle();
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // -1 marks a title with no highlight range.
                int start = -1, end = -1;
                if (!isChineseChar) {
                    // for pinyin search.
                    String p = null;
                    try {
                        p = Utils.getPinyin(this, title);
                        // The pinyin match gives the title range to highlight as pos[0] and
                        // pos[1].
                        int[] pos = Utils.getHanyuIndexFromPinyin(this, title, searchKey);
                        if (pos != null) {
                            start = pos[0];
                            end = pos[1];
                            BTLog.d(TAG, "updateList: " + "start : " + start + ", end : " + end);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Titles whose pinyin is missing, including when the conversion threw, or does
                    // not contain the key are skipped.
                    if (TextUtils.isEmpty(p) || !p.contains(searchKey)) {
                        continue;
                    }
                } else {
                    if (!title.contains(searchKey)) {
                        continue;
                    }
                }
                // The address joins province, city, district and snippet, skipping empty parts,
                // with no separators.
                if (!TextUtils.isEmpty(poiItem.getProvinceName())) {
                    address.append(poiItem.getProvinceName());
                }
                if (!TextUtils.isEmpty(poiItem.getCityName())) {
                    address.append(poiItem.getCityName());
                }
                if (!TextUtils.isEmpty(poiItem.getAdName())) {
                    address.append(poiItem.getAdName());
                }
                if (!TextUtils.isEmpty(poiItem.getSnippet())) {
                    address.append(poiItem.getSnippet());
                }

                LocationItem item = new LocationItem(TYPES_LOCATION);
                item.locType = 1;
                item.title = title;
                item.address = address.toString();
                // Distance is stored as text with an "m" suffix, for example 350 becomes "350m".
                item.distance = poiItem.getDistance() + "m";
                item.poiId = poiItem.getPoiId();
                item.lp = poiItem.getLatLonPoint();
                item.start = start;
                item.end = end;
                items.add(item);
            }
        }

        if (more) {
            BaseItem loading = new BaseItem(TYPES_MORE);
            items.add(loading);
        } else {
            BaseItem custom = new BaseItem(TYPES_CUSTOM);
            items.add(custom);
        }

        // Appending removes the old load-more row first: [A, B, MORE] plus page two [C, D, CUSTOM]
        // becomes [A, B, C, D, CUSTOM].
        if (refresh) {
            mItems = items;
        } else {
            removeMoreItem();
            mItems.addAll(items);
        }

        notifyList(refresh);
        searching = false;
    }

    /**
     * Scans from the end and removes only the last load-more row, which is where updateList() puts
     * it.
     */
    protected void removeMoreItem() {
        if (mItems != null) {
            int len = mItems.size();
            for (int i = len - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPES_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Detaches the listener and query so an answer arriving after destruction reaches nothing.
     */
    private void releasePoiSearch() {
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
            poiSearch.setQuery(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(keyEdit != null){
            keyEdit.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        releasePoiSearch();
        stopLocation();
    }

    /**
     * Runs on the UI thread. The adapter is created and attached on the first call and only
     * notified after that; a refreshed list scrolls back to the top.
     */
    private void notifyList(final boolean refresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (locationAdapter == null) {
                    locationAdapter = new LocationSearchAdapter();
                    mListView.setAdapter(locationAdapter);
                } else {
                    locationAdapter.notifyDataSetChanged();
                }

                if (refresh) {
                    mListView.setSelection(0);
                }
            }
        });
    }

    private void closeWithoutResult() {
        hideKeyboard(keyEdit);
        finish();
    }

    private void hideKeyboard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    /**
     * Reads the activity's mItems directly, so any list replaced or changed in updateList() is
     * seen on the next notify.
     */
    class LocationSearchAdapter extends BaseAdapter {

        private LocationSearchAdapter() {}

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * The item's type is returned as the view type; this relies on position being in range,
         * because getItem returns null otherwise.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            int t = item.itemType;
            return t;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // Views are inflated by item type. Place rows need no holder because their layout root
            // is a LocationItemView, which setInfo is called on below.
            if (convertView == null) {
                if (item.itemType == TYPES_LOCATION) {
                    convertView = LayoutInflater.from(LocationSearchActivity.this)
                            .inflate(R.layout.location_list_item, parent, false);
                } else if (item.itemType == TYPES_CUSTOM) {
                    convertView = LayoutInflater.from(LocationSearchActivity.this)
                            .inflate(R.layout.location_custom_item, parent, false);
                    CustomItemHolder holder = new CustomItemHolder();
                    holder.textView = (MonitorTextView)convertView.findViewById(R.id.custom_tv);
                    convertView.setTag(holder);
                } else if (item.itemType == TYPES_MORE) {
                    convertView = LayoutInflater.from(LocationSearchActivity.this)
                            .inflate(R.layout.location_list_item_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    holder.more = convertView.findViewById(R.id.more_item_tv);
                    holder.loading = convertView.findViewById(R.id.more_item_loading);
                    ((TextView)holder.loading).setText(R.string.str_get_location);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == TYPES_LOCATION) {
                LocationItem locationItem = (LocationItem) item;
                convertView.setBackgroundColor(Color.WHITE);
                ((LocationItemView)convertView).setInfo(locationItem, searchKey);
            } else if (item.itemType == TYPES_CUSTOM) {
                CustomItemHolder holder = (CustomItemHolder) convertView.getTag();
                if (holder != null) {
                    // The custom row inserts the current key into its text.
                    holder.textView.setText(getResources().getString(
                            R.string.str_location_manually_create_format, searchKey));
                }
            } else if (item.itemType == TYPES_MORE) {
                // The load-more row is always drawn in its loading form: progress and loading text
                // shown, the more label hidden.
                convertView.setBackgroundColor(Color.WHITE);
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.VISIBLE);
                holder.more.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class CustomItemHolder {
        MonitorTextView textView;

        private CustomItemHolder() {}
    }

    /**
     * Adds smiley spans as the key changes and, after each change, updates the clean button and
     * caps the key at MAX_KEY_LEN.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(keyEdit != null){
                SmileyParser parser = SmileyParser.getInstance();
                parser.addSmileySpans(LocationSearchActivity.this, keyEdit.getText());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            setCleanVisible(!TextUtils.isEmpty(s));
            if (s.length() > MAX_KEY_LEN) {
                if (keyEdit != null) {
                    // The cut is based on the cursor position, so Utils.afterBeyondMaxText can
                    // take into account where the extra text was typed.
                    int selection = keyEdit.getSelectionStart();
                    String result = Utils.afterBeyondMaxText(selection, MAX_KEY_LEN, s.toString());

                    // Setting the text fires this watcher again with the shortened text, and the
                    // cursor is then moved to its end.
                    keyEdit.setText(result);
                    keyEdit.setSelection(result.length());
                }
                CommonUI.showTipInfo(LocationSearchActivity.this, R.string.str_comment_text_count_limit);
            }
        }
    };

    /**
     * Visibility is changed only when it differs, hiding with GONE.
     */
    private void setCleanVisible(boolean visible) {
        if (cleanButton != null) {
            int v = cleanButton.getVisibility();
            if (visible) {
                if (v == View.INVISIBLE || v == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (v == View.VISIBLE) {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return null;
    }

    /**
     * Tells the base class which item type is the load-more row.
     */
    @Override
    protected int getBTItemMoreType() {
        return TYPES_MORE;
    }

    /**
     * The base class's load-more hook asks for the next page of the current query.
     */
    @Override
    protected void onBTMore() {
        search(true);
    }
}
