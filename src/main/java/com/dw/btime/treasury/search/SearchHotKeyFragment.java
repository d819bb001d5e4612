/*
 * Shows hot search keywords in a three-column grid inside the search container activity and turns
 * a tap into a category jump, a redirect or a keyword search. Keywords cached in the config are
 * shown first, then replaced by the network reply whose request id matches the pending one; that
 * reply also sets the activity's search hint and reports tracking for the default keyword. The
 * fragment and its adapter share one list instance, so updateHotKeys clears and refills it in
 * place and then notifies the adapter. onActivityCreated relies on the adapter and recycler view
 * built in onViewCreated, which runs before it.
 */
package com.dw.btime.treasury.search;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.treasury.search.adapter.HotKeyItem;
import com.dw.btime.treasury.search.adapter.SearchHotKeyAdapter;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHotKeyFragment extends BaseFragment {

    private SearchHotKeyAdapter adapter;
    private RecyclerListView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Same instance handed to the adapter through setItems; stays null until onActivityCreated
     * creates it.
     */
    private List<BaseItem> items;

    /**
     * Id of the outstanding hot-key request, or 0 when none is pending; used to filter replies and
     * to cancel on destroy.
     */
    private int hotKeyRequestId = 0;

    public static SearchHotKeyFragment newInstance(){
        Bundle args = new Bundle();
        SearchHotKeyFragment fragment = new SearchHotKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_hotkey_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerListView) findViewById(R.id.hot_key_recyclerlist);
        // Three columns; the adapter hides the divider in every third cell to match this span
        // count.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchHotKeyAdapter(getPageName(),recyclerView,getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The clicked position is checked against the current list, because the list may
                // have been refilled since the cell was laid out.
                if (position >= 0
                        && items != null && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (!(item instanceof HotKeyItem)) {
                        return;
                    }
                    HotKeyItem keyItem = (HotKeyItem) item;
                    // Items with from 2 open the category tab given by keyItem.type and show the
                    // keyboard instead of running a search.
                    if(keyItem.from == 2){
                        //跳转对应分类的tab
                        if(getSearchActivity() != null) {
                            //显示键盘
                            KeyBoardUtils.showSoftKeyBoard(getSearchActivity(),getSearchActivity().getTextView());
                            getSearchActivity().showCategoryFragment(keyItem.type);
                        }

                        //埋点
                        HashMap<String,String> map = new HashMap<>();
                        // type is -1 when the server key carried no type.
                        map.put("Type",keyItem.type+"");
                        AliAnalytics.logParentingV3(getPageName(),
                                "Click",null, map);
                    }else{
                        //执行搜索操作
                        if(getSearchActivity() != null) {
                            //隐藏键盘
                            KeyBoardUtils.hideSoftKeyBoard(getSearchActivity(),getSearchActivity().getTextView());

                            //qbb6url不为空时直接跳转
                            if(!TextUtils.isEmpty(keyItem.qbb6url)) {
                                // A non-empty redirect URL wins over a text search, and only this
                                // branch logs the "Search" event here; the other branch passes the
                                // tracking info to the activity's search call.
                                onQbb6Click(keyItem.qbb6url);

                                HashMap<String,String> map = new HashMap<>();
                                map.put("Key_Words",keyItem.title);
                                AliAnalytics.logParentingV3(getPageName(),
                                        "Search", keyItem.logTrackInfo, map);
                            }else {
                                // The activity's search key is filled before the search runs with
                                // the "Hot_Key" source label.
                                getSearchActivity().setSearchKey(keyItem.title);
                                getSearchActivity().search("Hot_Key", keyItem.logTrackInfo, keyItem.title);
                            }
                        }

                        // Logged with code 2 for every non-category tap, even when no search
                        // activity is attached; view impressions elsewhere use code 1.
                        AdMonitor.addMonitorLog(getContext(), keyItem.trackApiList, 2);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is bound to the adapter before the adapter is set on the recycler view, so the
        // first layout already sees this list.
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        //从config中获取
        List<LibSearchKey> keys = BTEngine.singleton().getConfig().getSearchHotKeys();
        // Cached keys fill the grid right away while the request is pending; a successful reply
        // replaces them.
        if(keys != null && !keys.isEmpty()){
            updateHotKeys(keys);
        }

        //从网络请求更新
        hotKeyRequestId  = BTEngine.singleton().getTreasuryMgr().requestSearchHotKey(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that has been handled has already reset the id to 0, so only a still-pending
        // request is cancelled.
        if(hotKeyRequestId != 0){
            BTEngine.singleton().getTreasuryMgr().cancelRequest(hotKeyRequestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/search/hot/keys/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message without a requestId reads as 0.
                int requestId = msg.getData().getInt("requestId", 0);
                // If nothing is pending, both ids are 0 and the inner non-zero check still rejects
                // the message; for example, a stray reply without an id is ignored.
                if(requestId == hotKeyRequestId){
                    if (hotKeyRequestId != 0) {
                        // The pending id is cleared before the success check, so a failed reply
                        // also ends the request and onDestroy will not cancel it.
                        hotKeyRequestId = 0;
                        if (isMessageOK(msg)) {
                            LibSearchKeyListRes res = (LibSearchKeyListRes) msg.obj;
                            if(res != null){
                                String defaultKey = res.getDefaultKey();
                                // The default keyword's "View" event is logged only while the
                                // fragment is visible and the keyword is non-empty.
                                if (isVisible()&& !TextUtils.isEmpty(defaultKey)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("Key_Words", defaultKey);
                                    AliAnalytics.logParentingV3(getPageName(), "View",
                                            null, map);
                                }

                                if(getSearchActivity() != null){
                                    // The hint is passed to the activity even when defaultKey is
                                    // empty or null.
                                    getSearchActivity().setSearchHint(0,defaultKey);
                                }

                                LibSearchKey searchKey =res.getLibSearchKey();
                                // The default keyword's track list is reported with code 1 and
                                // also stored on the activity.
                                if(searchKey != null){
                                    //默认搜索词也要抛出埋点
                                    AdMonitor.addMonitorLog(getContext(),searchKey
                                            .getTrackApiList(),1);
                                    if(getSearchActivity() != null) {
                                        getSearchActivity().setHotKeyTrackApiList(searchKey.getTrackApiList());
                                    }
                                }
                                // A null or empty list leaves the grid empty, because
                                // updateHotKeys clears before adding.
                                updateHotKeys(res.getList());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-logs impressions for the cells now on screen, but only for items whose from is still the
     * default -1. findFirstVisibleItemPosition returns -1 when no item is visible; that index
     * fails the bounds check and nothing is logged.
     */
    public void onVisible(){
        if(items != null && adapter != null && items.size() > 0){
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            for(int i = firstPos; i <= lastPos; i++){
                if(i >= 0 && i < items.size()){
                    BaseItem item = items.get(i);
                    if(item instanceof HotKeyItem){
                        HotKeyItem hotKeyItem = (HotKeyItem) item;
                        if(hotKeyItem.from == -1) {
                            AdMonitor.addMonitorLog(getContext(),
                                    ((HotKeyItem) item).trackApiList, 1);
                            AliAnalytics.logParentingV3(getPageName(), "View",
                                    ((HotKeyItem) item).logTrackInfo);
                        }
                    }
                    if (firstPos == lastPos) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Search";
    }

    /**
     * Returns null when the fragment is hosted by another activity; every caller checks before
     * use.
     */
    private SearchContainerActivity getSearchActivity(){
        if(getActivity() instanceof SearchContainerActivity){
            return (SearchContainerActivity)getActivity();
        }else{
            return null;
        }
    }

    /**
     * Does nothing before onViewCreated has built the adapter. The existing list is reused so the
     * adapter's reference stays valid; a new one is created and bound only if items is still null.
     * Null keys are skipped, and each item gets view type 0.
     */
    private void updateHotKeys(List<LibSearchKey> list){
        if(adapter == null){
            return;
        }
        if(items != null){
            items.clear();
        }else{
            items = new ArrayList<>();
            adapter.setItems(items);
        }

        if(list != null && !list.isEmpty()){
            for(LibSearchKey key : list){
                if(key != null){
                    HotKeyItem item = new HotKeyItem(0,key);
                    items.add(item);
                }
            }
        }
        if(adapter!= null){
            adapter.notifyDataSetChanged();
        }
    }
}
