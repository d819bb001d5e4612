/*
 * Lists the user's babies for one tool, chosen by the integer "type" argument, and reports the
 * chosen baby id to an OnBabySelectListener. On activity creation it first shows the cached list
 * for that type, then requests a fresh one. The reply arrives as a "/baby/info/list/get" message
 * and is matched by requestId. When exactly one baby with an id is found, from the cache or the
 * reply, the listener is called at once with a third argument of true instead of showing the list.
 * The add-baby button opens AddBabyMult and reloads the list after a successful result.
 */
package com.dw.btime.fragment.tools.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AddBabyMult;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectBabyListFragment extends BaseFragment {

    private BaseRecyclerAdapter adapter;
    private View emptyView;
    private View emptyNoBabyView;
    private View addBabyView;
    private View progressView;
    private TitleBar titleBar;
    private RecyclerListView recyclerView;
    private OnBabySelectListener babySelectListener;
    /**
     * Zero means no request is pending. The checks against zero keep a second request from
     * starting while one is in flight, and the id is compared with each reply message.
     */
    private int requestId = 0;
    /**
     * Tool type read from the arguments; it is -1 when none is given.
     */
    private int type = -1;
    /**
     * The rows now shown. The click handler reads positions from this list, and showBabies hands
     * the same object to the adapter.
     */
    private List<BaseItem> babyItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_select_baby_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        recyclerView = (RecyclerListView) view.findViewById(R.id.recycler_view);
        progressView = view.findViewById(R.id.progress);
        initEmpty(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            type = bundle.getInt("type", -1);
        }
        if(titleBar != null){
            // Only types 0, 1, 4 and 5 set a title; any other type leaves the title unchanged.
            switch (type){
                case 0:
                    titleBar.setTitle(R.string.growth_parenting_tool_babylist_title);
                    break;
                case 1:
                    titleBar.setTitle(R.string.vaccine_parenting_tool_babylist_title);
                    break;
                case 4:
                    titleBar.setTitle(R.string.str_pgnt_baby);
                    break;
                case 5:
                    titleBar.setTitle(R.string.str_parentv3_task_plan_tool_title);
                    break;
                default:
                    break;
            }
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View view) {
                    finish();
                }
            });
        }
        addBabyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddBabyMult.class);
                // onActivityResult matches request code 25 to reload the list after a baby is
                // added.
                startActivityForResult(intent, 25);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultBabyListAdapter(this, recyclerView);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions line up with the shown rows because babyItems is the list given to the
                // adapter.
                if (babyItems == null || position < 0 || position >= babyItems.size()) {
                    return;
                }
                BaseItem item = babyItems.get(position);
                if(item instanceof Common.BabyItem){
                    if(babySelectListener != null){
                        // false marks a pick made by the user, unlike the automatic single-baby
                        // case, which passes true.
                        babySelectListener.onBabySelected(((Common.BabyItem) item).babyId, type, false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The cached list gives a display at once, before the network reply.
        List<BabyInfo> list = BTEngine.singleton().getBabyMgr().getCacheToolBabyList(type);
        if(list == null || list.isEmpty()) {
            showProgress();
        }else{
            // With a single baby that has an id, the listener is called at once and the method
            // returns before any request is made. For example, one cached baby skips both the list
            // and the refresh. A single entry without an id shows progress and waits for the
            // request.
            if(list.size() == 1){
                BabyInfo babyInfo = list.get(0);
                if(babyInfo != null && babyInfo.getBabyData() != null && babyInfo.getBabyData().getBID() != null){
                    if(babySelectListener != null){
                        babySelectListener.onBabySelected(babyInfo.getBabyData().getBID(), type, true);
                    }
                    return;
                }else{
                    showProgress();
                }
            }else{
                showBabies(list);
            }
        }
        // The request id is kept so the reply message can be matched to it.
        if(requestId == 0) {
            requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(type);
        }
    }

    private void initEmpty(View view){
        emptyView = view.findViewById(R.id.empty);
        emptyNoBabyView = view.findViewById(R.id.empty_no_baby);
        addBabyView = view.findViewById(R.id.tv_parenting_add_baby);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs a page-read event each time the fragment stops.
        logPageRead();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(requestId != 0){
            BTEngine.singleton().getBabyMgr().cancelRequest(requestId);
            requestId = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled or failed result leaves the screen as it is.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 25:
                showProgress();
                // Progress replaces any empty-state view while the list reloads.
                hideEmptyViews();
                if(requestId == 0) {
                    requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(type);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/info/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies whose requestId is 0, or differs from the one this fragment issued, are
                // ignored.
                int bundleKey = msg.getData().getInt("requestId", 0);
                if(bundleKey != requestId || bundleKey == 0){
                    return;
                }
                hideProgress();
                hideEmptyViews();
                // The id is cleared before the detached check, so it is reset even when the
                // fragment is detached and a later reload can start a new request.
                requestId = 0;
                if(isDetached()){
                    return;
                }
                if(isMessageOK(msg)){
                    BabyInfoListRes res = (BabyInfoListRes) msg.obj;
                    // A reply for a different tool type is dropped, leaving progress hidden and
                    // nothing new shown.
                    if(res != null && res.getType() != null && res.getType()==type){
                        // A null list, or any count other than one, goes to showBabies, so zero
                        // babies gives the no-baby view.
                        if(res.getList() == null || res.getList().size() != 1) {
                            showBabies(res.getList());
                        }else{
                            // When no listener is set, a single-baby reply changes nothing on
                            // screen.
                            if(babySelectListener != null){
                                BabyInfo babyInfo = res.getList().get(0);
                                if(babyInfo != null && babyInfo.getBabyData() != null && babyInfo.getBabyData().getBID() != null) {
                                    babySelectListener.onBabySelected(babyInfo.getBabyData().getBID(), type, true);
                                }else{
                                    // A single entry without a baby id falls back to an empty
                                    // list, which shows the no-baby view.
                                    showBabies(null);
                                }
                            }
                        }
                    }
                }else{
                    // A failed request shows the network-error view only when no rows are on
                    // screen, so cached rows stay visible.
                    if(babyItems == null || babyItems.isEmpty()) {
                        showEmptyState(true);
                    }
                }
            }
        });
    }
    /**
     * Rebuilds babyItems in place from list and hands that same object to the adapter. For type 5,
     * each row carries the completed count (null counts as 0) and the flag true; other types pass
     * 0 and false. An empty or null list shows the no-baby view but does not hide it again when
     * rows exist.
     */
    private void showBabies(List<BabyInfo> list){
        if(babyItems == null){
            babyItems = new ArrayList<>();
        }else{
            babyItems.clear();
        }
        if (list != null && !list.isEmpty()) {
            for (BabyInfo info : list) {
                Common.BabyItem temp = null;
                if(type == 5){
                    temp = new Common.BabyItem(info.getBabyData(), DefaultBabyListAdapter.TYPE_BABY, info.getCompletedCount() == null ? 0 : info.getCompletedCount(), true);
                }else{
                    temp = new Common.BabyItem(info.getBabyData(), DefaultBabyListAdapter.TYPE_BABY, 0, false);
                }

                babyItems.add(temp);
            }
        }
        if (babyItems.isEmpty()) {
            showEmptyState(false);
        }
        if(adapter != null){
            adapter.setItems(babyItems);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnBabySelectListener(OnBabySelectListener babySelectListener) {
        this.babySelectListener = babySelectListener;
    }

    private void showProgress(){
        BTViewUtils.setViewVisible(progressView);
    }

    private void hideProgress(){
        BTViewUtils.setViewGone(progressView);
    }
    /**
     * netError true shows the generic empty view with its network flags; false shows the no-baby
     * view. Each case hides the other view.
     */
    private void showEmptyState(boolean netError){
        if(!netError){
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewVisible(emptyNoBabyView);
        } else {
            BTViewUtils.setViewGone(emptyNoBabyView);
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
        }
    }
    private void hideEmptyViews(){
        BTViewUtils.setViewGone(emptyNoBabyView);
        BTViewUtils.setViewGone(emptyView);
    }

    private void logPageRead(){
        AliAnalytics.logPageEvent(getPageName(), "Page_Read",
                mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    /**
     * Only types 0 and 1 have their own analytics page names; other types use the base fragment's
     * name.
     */
    @Override
    public String getPageName() {
        switch (type){
            case 0:
                return "Growth_Baby_List";
            case 1:
                return "Vaccine_Baby_List";
        }
        return super.getPageName();
    }
    /**
     * Stores type in the arguments, where onActivityCreated reads it back. The listener must still
     * be set separately through setOnBabySelectListener.
     */
    public static DefaultSelectBabyListFragment newInstance(int type){
        Bundle args = new Bundle();
        DefaultSelectBabyListFragment fragment = new DefaultSelectBabyListFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
