/*
 * Asks a hardware device, identified by hdUid, for its self-check report and shows it as a
 * key/value list. A request is sent through HdMgr, and its id is kept in pendingRequestId. Two
 * message receivers, one for replies and one for timeouts, accept only messages whose what equals
 * that id and whose sender uid equals hdUid, then clear the id. The screen switches between four
 * mutually exclusive states: loading, app empty view, outline empty view and the result list. A
 * reply's JSON content is parsed into a list of key/value rows.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISSelfCheckRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdSelfCheckAdapter;
import com.dw.btime.hardware.model.HdSelfCheckItem;
import com.dw.btime.module.uiframe.widget.BTCircleProgress;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HdSelfCheckActivity extends BTUrlBaseActivity {
    private TextView tipView;
    private BTCircleProgress progressBar;
    private RecyclerListView resultContainer;
    private TextView tryAgainView;
    private View emptyOutline;
    private HdSelfCheckAdapter adapter;
    private HdMgr hdMgr;
    /**
     * Taken from the "hdUid" extra, defaulting to 0; 0 or less stops the first request in
     * initDataV1.
     */
    private long hdUid;
    /**
     * Id of the outstanding request; 0 means none, so late or duplicate replies for an old id are
     * ignored.
     */
    private int pendingRequestId;


    public static void startActivity(Context context, long hdUid) {
        Intent intent = new Intent(context, HdSelfCheckActivity.class);
        intent.putExtra("hdUid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdUid = getIntent().getLongExtra("hdUid", 0);
        hdMgr = BTEngine.singleton().getHdMgr();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_device_self_test_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });

        mEmpty = findViewById(R.id.empty);
        progressBar = (BTCircleProgress) findViewById(R.id.progress_bar);
        progressBar.setSpinSpeed(180);
        tipView = (TextView) findViewById(R.id.tip_tv);
        resultContainer = (RecyclerListView) findViewById(R.id.result_container);
        resultContainer.setLayoutManager(new LinearLayoutManager(this));
        resultContainer.setHasFixedSize(true);
        adapter = new HdSelfCheckAdapter(resultContainer);
        mItems = new ArrayList<>();
        adapter.setItems(mItems);
        resultContainer.setAdapter(adapter);
        emptyOutline = findViewById(R.id.empty_outline);
        tryAgainView = (TextView) findViewById(R.id.try_again_tv);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Sends after 100 ms, after the loading state is shown; the new id replaces any
                // earlier pending one, so only the latest request is answered.
                tryAgainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingRequestId = hdMgr.sendGetAisSelfCheckInfo(hdUid);
                    }
                }, 100);
            }
        });
    }


    @Override
    public void initDataV1() {
        super.initDataV1();
        if (hdUid > 0) {
            pendingRequestId = hdMgr.sendGetAisSelfCheckInfo(hdUid);
        }
    }

    public void showLoading() {
        BTViewUtils.setViewGone(emptyOutline);
        setEmptyVisible(false, false, null);
        BTViewUtils.setViewGone(resultContainer);
        BTViewUtils.setViewVisible(progressBar);
        //显示暂时一句话
        BTViewUtils.setViewVisible(tipView);
    }

    public void showAppEmpty(boolean hasNet) {
        BTViewUtils.setViewGone(emptyOutline);
        BTViewUtils.setViewGone(resultContainer);
        BTViewUtils.setViewGone(progressBar);
        BTViewUtils.setViewGone(tipView);
        setEmptyVisible(true, hasNet, null);
    }

    public void showAiEmpty() {
        setEmptyVisible(false, false, null);
        BTViewUtils.setViewGone(resultContainer);
        BTViewUtils.setViewGone(progressBar);
        BTViewUtils.setViewGone(tipView);
        BTViewUtils.setViewVisible(emptyOutline);
    }

    /**
     * Expects a JSON array of key/value objects; a parse error leaves dataList null and, like an
     * empty array, shows the app empty view with hasNet false.
     */
    public void showResult(String result) {
        List<AISSelfCheckRespData> dataList = null;
        try {
            Type listType = new TypeToken<ArrayList<AISSelfCheckRespData>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            dataList = gson.fromJson(result, listType);
        } catch (Exception e) {
        }
        if (dataList == null || dataList.size() == 0) {
            showAppEmpty(false);
        } else {
            // Existing rows are cleared so a retry replaces rather than appends results; null
            // entries in the array are skipped.
            if (mItems == null) {
                mItems = new ArrayList<>();
            } else {
                mItems.clear();
            }
            for (int i = 0; i < dataList.size(); i++) {
                AISSelfCheckRespData data = dataList.get(i);
                if (data != null) {
                    // Every row uses item type 0, so the adapter has a single row layout.
                    HdSelfCheckItem item = new HdSelfCheckItem(0);
                    item.setKey(data.getKey());
                    item.setValue(data.getValue());
                    mItems.add(item);
                }
            }
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
            setEmptyVisible(false, false, null);
            BTViewUtils.setViewGone(progressBar);
            BTViewUtils.setViewGone(tipView);
            BTViewUtils.setViewGone(emptyOutline);
            BTViewUtils.setViewVisible(resultContainer);

        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Both receivers are registered together so a request can be answered by either a reply or
        // a timeout.
        onGetAisSelfCheckInfo();
        //注册超时信息
        registerTimeOutReceiver();

    }

    private void registerTimeOutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg obj = (AISBaseMsg) msg.obj;
                int requestType = msg.what;
                String content = obj.getContent();
                int msgType = 0;
                if (obj.getMsgType() != null) {
                    msgType = obj.getMsgType();
                }
                int errCode = msg.arg2;
                // Stays -1 when the message has no sender uid, so such messages never match a
                // positive hdUid and are dropped.
                long originId = -1;
                if (obj.getSendUid() != null) {
                    originId = obj.getSendUid();
                }

                if (requestType == 0 || !(hdUid == originId)) {
                    return;
                }
                // Handles only the current request; with network available and an arg2 error code
                // other than 1 the outline empty view is shown, otherwise the app empty view with
                // hasNet true.
                if (pendingRequestId != 0 && requestType == pendingRequestId) {
                    if (BTNetWorkUtils.networkIsAvailable(HdSelfCheckActivity.this) && errCode != 1) {
                        showAiEmpty();
                    } else {
                        showAppEmpty(true);
                    }
                    // Cleared so a reply arriving after the timeout is no longer matched.
                    pendingRequestId = 0;
                }
            }
        });
    }

    public void onGetAisSelfCheckInfo() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg obj = (AISBaseMsg) msg.obj;
                int requestType = msg.what;
                final String content = obj.getContent();
                int msgType = 0;
                if (obj.getMsgType() != null) {
                    msgType = obj.getMsgType();
                }
                long originId = -1;
                if (obj.getSendUid() != null) {
                    originId = obj.getSendUid();
                }
                if (requestType == 0 || !(hdUid == originId)) {
                    return;
                }
                // requestType 0 has already returned, so a cleared pendingRequestId of 0 cannot
                // match here.
                if (requestType == pendingRequestId) {
                    pendingRequestId = 0;
                    // An empty reply shows the app empty view at once; a non-empty one is parsed
                    // after a 1 s delay, keeping the loading view on screen briefly.
                    if (TextUtils.isEmpty(content)) {
                        //显示空盒子
                        showAppEmpty(false);
                    } else {
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showResult(content.trim());
                            }
                        }, 1000);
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
    public int generateIdLayout() {
        return R.layout.ac_hd_self_check;
    }
}
