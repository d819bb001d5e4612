/*
 * Shows the recent-search history for one search category inside SearchContainerActivity and logs
 * the category's default hot keyword to analytics. onActivityCreated reads the category type from
 * the arguments, sends a hot-key request and builds the adapter. The container later reuses the
 * fragment through onVisible and requestHintText, which overwrite the same type field.
 * refreshRecentData rebuilds the shared items list from the treasury manager's history for that
 * type, and it runs again after every deletion. Tapping a history row hands its text to the host
 * activity, which runs the search.
 */
package com.dw.btime.treasury.search;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.treasury.search.adapter.CategoryItem;
import com.dw.btime.treasury.search.adapter.SearchCategoryAdapter;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCategoryFragment extends BaseFragment {
    private RecyclerListView recyclerView;
    private SearchCategoryAdapter adapter;
    private List<BaseItem> items;
    private View recentSearchLayout;
    /**
     * Starts as the "extra_category" argument, or -1 if that key is absent, and is later replaced
     * by onVisible or requestHintText. It selects which history list, hot-key type and page name
     * apply.
     */
    private int type;
    //热词
    private int hotKeyRequestId = 0;

    /**
     * The type is only stored here. It is read back in onActivityCreated, so a fragment built any
     * other way keeps type 0.
     */
    public static SearchCategoryFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category", type);
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the layout manager is set here. The adapter is attached in onActivityCreated, after
        // the type is known.
        recyclerView = (RecyclerListView) findViewById(R.id.subdivide_recyclerview);
        recentSearchLayout = findViewById(R.id.recent_search_layout);
        View delImg = findViewById(R.id.iv_search_category_clean);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole history for the current type, then refreshes so the empty list
                // hides recentSearchLayout.
                BTEngine.singleton().getTreasuryMgr().deleteRecentData(type);
                refreshRecentData();
            }
        });

        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // Bounds check against the live list, which refreshRecentData may have rebuilt
                // since the row was bound.
                if(items != null && pos > -1 && pos < items.size()) {
                    BaseItem item = items.get(pos);
                    if(item instanceof CategoryItem) {
                        String recentData = ((CategoryItem) item).recentData;
                        // getSearchActivity returns null under any other host, and then the tap
                        // does nothing.
                        if (getSearchActivity() != null) {
                            //点击最近的搜索，设置输入的key并进行搜索
                            getSearchActivity().setSearchKey(recentData);
                            // "Latest_Key" becomes the Search_Mode analytics value. The activity's
                            // search also re-adds the key to history when its searchType is
                            // non-zero, and it switches to the result fragment.
                            getSearchActivity().search("Latest_Key", recentData);
                            // Focus moves from the text field to the activity's placeholder view,
                            // and the clear button is hidden before the keyboard is dismissed.
                            getSearchActivity().getTextView().clearFocus();
                            getSearchActivity().getFocusView().requestFocus();
                            BTViewUtils.setViewInVisible(getSearchActivity().getClearImg());
                            KeyBoardUtils.hideSoftKeyBoard(getSearchActivity(), getSearchActivity().getTextView());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives -1, and getHotKeyType(-1) also returns -1.
            type = bundle.getInt("extra_category",-1);
            // The id is kept so the message listener can tell this request's reply from others on
            // the same channel.
            hotKeyRequestId = BTEngine.singleton().getTreasuryMgr().requestSearchHotKey(getHotKeyType(type));
        }

        items = new ArrayList<>();
        // Removing one row deletes only that entry for the current type, then rebuilds the list
        // from storage.
        adapter = new SearchCategoryAdapter(recyclerView) {
            @Override
            public void toDelHistory(String data) {
                BTEngine.singleton().getTreasuryMgr().deleteRecentDataItem(type,data);
                refreshRecentData();
            }
        };
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // The first fill happens only here, after adapter exists, because refreshRecentData calls
        // notifyDataSetChanged on it.
        refreshRecentData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/search/hot/keys/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // This local holds the request id, not a category, and it shadows the type field.
                int type = message.getData().getInt("requestId", 0);
                // Zero means no pending request. Resetting it makes a reply count once.
                if (type == hotKeyRequestId && hotKeyRequestId != 0) {
                    hotKeyRequestId = 0;
                    if (BaseFragment.isMessageOK(message)) {
                        LibSearchKeyListRes data = (LibSearchKeyListRes) message.obj;
                        if (data != null) {
                            String defaultKey = data.getDefaultKey();
                            // Logs only while the fragment is visible and the key is non-empty,
                            // under the page name for the current type.
                            if(isVisible() && !TextUtils.isEmpty(defaultKey)){
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put("Key_Words", defaultKey);
                                AliAnalytics.logParentingV3(getPageName(), "View",null,properties);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        // Types not listed, such as 0 or 2048, fall back to the base page name. The static
        // getPageName below differs here.
        switch (type){
            case 1:
                return "Lib_Article_Search_List";
            case 64:
                return "Lib_News_Search_List";
            case 32:
                return "Lib_Food_Search_List";
            case 128:
                return "Lib_PtPoint_Search_List";
            case 4:
                return "Lib_Recipe_Search_List";
            case 16:
                return "Lib_Album_Search_List";
            case 256:
                return "Lib_Idea_Search_List";
        }
        return super.getPageName();
    }

    /**
     * Called by the container when it shows an existing instance, so the history follows the newly
     * chosen type.
     */
    public void onVisible(int type) {
        this.type = type;
        refreshRecentData();
    }

    /**
     * 请求热词
     */
    public void requestHintText(int type) {
        // The returned request id is not stored, so this fragment's listener ignores the reply.
        // The container's own listener still caches it as a hint.
        this.type = type;
        BTEngine.singleton().getTreasuryMgr().requestSearchHotKey(getHotKeyType(this.type));
    }

    public int getType() {
        return type;
    }

    /**
     * 刷新历史记录
     */
    private void refreshRecentData(){
        //单个大类历史记录
        List<String> list = BTEngine.singleton().getTreasuryMgr().getRecentData(type);
        // The existing list is cleared in place so the adapter keeps the same reference.
        if(items != null){
            items.clear();
        }else{
            items = new ArrayList<>();
            adapter.setItems(items);
        }

        if(list != null) {
            for (String s : list) {
                // Empty strings from storage are skipped, so they never make the layout visible.
                if(!TextUtils.isEmpty(s)) {
                    CategoryItem item = new CategoryItem(0,s);
                    items.add(item);
                }
            }
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        // The "recent search" header and list show only when at least one non-empty entry remains.
        if(items != null && items.size() > 0){
            BTViewUtils.setViewVisible(recentSearchLayout);
        }else{
            BTViewUtils.setViewGone(recentSearchLayout);
        }
    }


    private SearchContainerActivity getSearchActivity(){
        if(getActivity() instanceof SearchContainerActivity){
            return (SearchContainerActivity)getActivity();
        }
        return null;
    }

    /**
     * 不同分类对应热词type
     */
    public static int getHotKeyType(int categoryType){
        // Maps a category to the hot-key type the container uses as its hint-cache key. For
        // example, 32 gives 5 and 0 gives 0. Categories without a case, such as 16, 64 or 128,
        // give -1.
        int type = -1;
        switch (categoryType){
            case 0:
                type = 0;
                break;
            case 1:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
            case 32:
                type = 5;
                break;
            case 256:
                type = 6;
                break;
        }
        return type;
    }

    //埋点切换
    public static String getPageName(int type) {
        // Unlike the instance getPageName, this also covers 2048 and returns "Lib_Search" for
        // every other value.
        switch (type) {
            case 64:
                return "Lib_News_Search_List";
            case 2048:
                return "Lib_FavNews_Search_List";
            case 32:
                return "Lib_Food_Search_List";
            case 128:
                return "Lib_PtPoint_Search_List";
            case 4:
                return "Lib_Recipe_Search_List";
            case 16:
                return "Lib_Album_Search_List";
            case 1:
                return "Lib_Article_Search_List";
            case 256:
                return "Lib_Idea_Search_List";
            default:
                return "Lib_Search";
        }
    }

}
