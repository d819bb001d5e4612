/*
 * Lets the user pick a Wi-Fi network name from scan results and hands the choice back to the
 * screen that opened it. The caller starts it for a result, passing the currently chosen SSID. The
 * screen shows cached scan results at once, or starts a scan and fills the list when the
 * scan-results broadcast arrives. Results pass through noSameName and become list items with the
 * current SSID marked, and a tap moves the mark. Pressing back returns the marked SSID, and the
 * broadcast receiver registered during data setup is unregistered on destroy.
 */
package com.dw.btime.hardware;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.hardware.adapter.HdWifiAdapter;
import com.dw.btime.hardware.model.HdWifiItem;
import com.dw.btime.hardware.utils.BTWifiUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdWifiListActivity extends BTUrlBaseActivity implements OnItemClickListener {
    private RecyclerListView recyclerView;
    private HdWifiAdapter adapter;

    /**
     * The currently marked network. It starts as the caller's value, may be null, and is what
     * onBackPressed returns.
     */
    private String ssid;
    public static boolean isFlag = true;

    /**
     * Launches for a result under IHDConst.S_CHOOSE_WIFI_REQUEST_ID, so the caller's
     * onActivityResult gets the picked SSID under IHDConst.S_KEY_SSID.
     */
    public static void startActivity(Activity context, String ssid) {
        Intent intent = new Intent(context, HdWifiListActivity.class);
        intent.putExtra(IHDConst.S_KEY_SSID, ssid);
        context.startActivityForResult(intent, IHDConst.S_CHOOSE_WIFI_REQUEST_ID);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_wifi_list;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        ssid = intent.getStringExtra(IHDConst.S_KEY_SSID);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });
        mTitleBar.setTitle(R.string.str_hd_bind_wifi_list_title);

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setViewGone(mEmpty);
        mProgress = findViewById(R.id.progress);
        recyclerView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mItems = new ArrayList<>();
        adapter = new HdWifiAdapter(recyclerView);
        recyclerView.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered before startScan is called below, so the broadcast for that scan reaches this
        // receiver.
        registerReceiver(scanReceiver, intentFilter);

        List<ScanResult> list = BTWifiUtils.getWifiManager(this).getScanResults();
        //显示WiFi列表
        list = noSameName(list);
        if (list == null || list.size() == 0) {
            // With no usable cached results a fresh scan is requested. If the request is refused,
            // the empty view shows at once; otherwise the list waits for the broadcast.
            if (!BTWifiUtils.getWifiManager(this).startScan()) {
                setEmptyVisible(true, false, null);
            }
        } else {
            setState(0, false, false, false);
            showScanResults(list);
        }
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each completed scan rebuilds the whole list, so the view reflects the latest
            // results.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                setState(0, false, false, false);
                //显示WiFi列表
                List<ScanResult> results = BTWifiUtils.getWifiManager(HdWifiListActivity.this).getScanResults();
                results = noSameName(results);
                showScanResults(results);
            }
        }
    };

    /**
     * Replaces mItems with one item per result and marks those whose SSID equals the current one.
     * The flag records whether that SSID was seen at all.
     */
    private void showScanResults(List<ScanResult> results) {
        mItems = new ArrayList<>();
        if (results != null && results.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < results.size(); i++) {
                ScanResult temp = results.get(i);

                //初始化
                HdWifiItem info = new HdWifiItem(0);
                info.setSsid(temp.SSID);
                if (temp.SSID != null) {
                    if (!flag) {
                        flag = temp.SSID.equals(ssid);
                    }
                    info.setSelect(temp.SSID.equals(ssid));
                } else {
                    info.setSelect(false);
                }
                mItems.add(info);
            }
            // A chosen network missing from the scan is still offered, selected, at the top. For
            // example, ssid "Home" with results [A, B] gives [Home (selected), A, B].
            if (!flag && !TextUtils.isEmpty(ssid)) {
                HdWifiItem info = new HdWifiItem(0);
                info.setSelect(true);
                info.setSsid(ssid);
                mItems.add(0, info);
            }
        }

        // Empty only when there were no results, since every result adds one item.
        if (mItems.size() == 0) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops entries with an empty SSID and keeps only the first entry of each name, in scan order.
     * Null input gives an empty list, and [A, "", A, B] becomes [A, B]. Each check scans the kept
     * list, so the cost grows with the square of the list size.
     */
    public static List<ScanResult> noSameName(List<ScanResult> sourceList) {
        if (sourceList == null) {
            return new ArrayList<>();
        }
        List<ScanResult> targetList = new ArrayList<>();
        for (ScanResult scanResult : sourceList) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;//去除无效的ssid
            }
            if (containName(targetList, scanResult.SSID)) {//去除重复的ssid
                continue;
            }
            targetList.add(scanResult);
        }
        return targetList;
    }

    /**
     * Returns true when any non-empty SSID in the list equals the given one. A null list gives
     * false.
     */
    public static boolean containName(List<ScanResult> list,
                                      String ssid) {
        if (list == null) {
            return false;
        }
        for (ScanResult scanResult : list) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            if (scanResult.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-marks every item from the current ssid, so only items with that name stay selected, then
     * redraws all rows.
     */
    public void notifyItem() {
        for (int i = 0; i < mItems.size(); i++) {
            HdWifiItem info = (HdWifiItem) mItems.get(i);
            info.setSelect(false);
            if (TextUtils.equals(info.getSsid(), ssid)) {
                info.setSelect(true);
            }
        }
        adapter.notifyItemRangeChanged(0, mItems.size());
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        try {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                HdWifiItem info = (HdWifiItem) mItems.get(position);
                // A tap on an item with no name or on the already marked network changes nothing.
                // Any exception while handling the tap is discarded.
                if (info.getSsid() == null) {
                    return;
                }
                if (info.getSsid().equals(ssid)) {//点击结果与之前的一样，则认为无选择
                    return;
                }
                ssid = info.getSsid();
                notifyItem();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with the current ssid, whether or not the user changed
        // it.
        Intent intent = new Intent();
        intent.putExtra(IHDConst.S_KEY_SSID, ssid);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initDataV1.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
    }
}
