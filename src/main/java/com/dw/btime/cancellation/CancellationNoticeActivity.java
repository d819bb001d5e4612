/*
 * Runs the notice screen of the cancellation flow. It requests the notice list and shows one row
 * per notice followed by a row of type 4. Its next listener opens CancellationAccountActivity.
 * Progress shows while the request is pending, and a failed response shows the network empty
 * state. Closing through the title bar or the back key also calls
 * CancellationVerifyActivity.resetTimeIfNeed.
 */
package com.dw.btime.cancellation;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.cancellation.adapter.CancellationNoticeAdapter;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.cancellation.NotificationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.NotificationItemInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class CancellationNoticeActivity extends BTUrlBaseActivity {
    private List<BaseItem> items;
    private CancellationNoticeAdapter adapter;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    /**
     * 0 means no request was issued; releaseCache cancels only a nonzero id.
     */
    private int requestId = 0;

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_cancellation_notice);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.recycler_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives both the list and this activity, and gets the movement and next
        // listeners before being attached.
        adapter = new CancellationNoticeAdapter(listView, this);
        adapter.setMovementListener(movementListener);
        adapter.setNextListener(nextClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void initDataV1() {
        // Hides the empty view and shows progress; the message handler hides progress when the
        // response arrives.
        setEmptyState(false, false);
        BTViewUtils.displayLoading(progressView, true);
        requestId = BTEngine.singleton().getUserMgr().requestCancellationNoticeList();
    }

    /**
     * Title-bar back: finishes first, then resets the verification timer state.
     */
    private void closePage() {
        finish();
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    /**
     * Forwards link clicks in notice rows to onQbb6Click with the original URL; onDestroy
     * unregisters it.
     */
    private BTMovementMethod.OnBTMovementListener movementListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String content, BTMovementMethod.LinkType linkType, String originUrl) {
            onQbb6Click(originUrl);
        }
    };

    private void setEmptyState(boolean show, boolean isNet) {
        BTViewUtils.setEmptyViewVisible(emptyView, CancellationNoticeActivity.this, show, isNet, null);
    }

    /**
     * Does not finish this screen, so backing out of the account screen returns here.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CancellationAccountActivity.open(CancellationNoticeActivity.this);
        }
    };

    /**
     * A null or empty list leaves the previous rows untouched. Otherwise each notice becomes a row
     * typed by the notice itself, and a fixed type-4 row is appended, so 2 notices give 3 rows.
     */
    private void showNotices(List<NotificationItemInfo> items) {
        if (items != null && items.size() > 0) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            for (NotificationItemInfo item : items) {
                this.items.add(new CancellationNoticeItem(item));
            }
            this.items.add(new CancellationNoticeItem(4));
            if (adapter != null) {
                adapter.setItems(this.items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/account/cancellation/notice", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BTViewUtils.displayLoading(progressView, false);
                // A successful message with a null response or notification info leaves the screen
                // blank, with progress hidden.
                if (BaseActivity.isMessageOK(msg)) {
                    NotificationInfoRes res = (NotificationInfoRes) msg.obj;
                    if (res != null) {
                        NotificationInfo notificationInfo = res.getNotificationInfo();
                        if (notificationInfo != null) {
                            List<NotificationItemInfo> notificationItemInfos = notificationInfo.getNotificationItemInfos();
                            showNotices(notificationItemInfos);
                        }
                    }
                } else {
                    setEmptyState(true, true);
                }

            }
        });
    }

    @Override
    public void releaseCache() {
        // Cancels the pending notice request if one was issued.
        if (requestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the next listener so the adapter no longer holds a callback into this activity.
        if (adapter != null){
            adapter.setNextListener(null);
        }
        BTMovementMethod.getInstance().removeOnBTMovementListener(movementListener);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_notice_list;
    }

    /**
     * Runs the default back behaviour first, then resets the verification timer state, matching
     * closePage.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CancellationVerifyActivity.resetTimeIfNeed();
    }
}
