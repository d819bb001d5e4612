/*
 * Runs the account-cancellation check screen. It requests the server's verification result, then
 * shows either a list of verification rows (code 2) or a pager of warning items (code 1). On each
 * warning page the user keeps (save) or selects (delete) the item, which builds selectedInfos.
 * Moving past the last page, or confirming, opens CancellationVerifyActivity with those selections
 * plus the phone and area code from the response. showingWarnings, set when the response arrives,
 * decides whether back steps to the previous page or closes the screen. phone and areaCode are
 * filled only by the response handler, so an earlier openVerify sends empty strings.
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
import com.dw.btime.cancellation.adapter.CancellationAccountAdapter;
import com.dw.btime.cancellation.adapter.CancellationAccountPagerAdapter;
import com.dw.btime.cancellation.view.CancellationAccountViewPager;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.VerificationInfo;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.dw.btime.dto.cancellation.VerificationItemInfo;
import com.dw.btime.dto.cancellation.WarningInfo;
import com.dw.btime.dto.cancellation.WarningItemInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class CancellationAccountActivity extends BTUrlBaseActivity implements CancellationAccountPagerAdapter.OperateListener {
    /**
     * Rows for the code-2 list: one row of type 1 first, then one row of type 2 per verification
     * item.
     */
    private List<BaseItem> items;
    /**
     * Pager pages in warning mode: activity infos first, then the baby-relative info last if
     * present. It is still null when initViewsV1 hands it to the pager adapter; showWarnings
     * passes the filled list later.
     */
    private List<WarningItemInfo> warningItems;
    private final String tag = "CancellationAccountActivity";
    private CancellationAccountAdapter adapter;
    private CancellationAccountPagerAdapter pagerAdapter;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    /**
     * 0 means no request was issued; releaseCache cancels only a nonzero id.
     */
    private int requestId = 0;
    private CancellationAccountViewPager viewPager;
    /**
     * True only while the warning pager is showing; back handling and getCurrentWarningPage depend
     * on it.
     */
    private boolean showingWarnings = false;
    /**
     * Only ever set to true. When true, save and delete always advance the pager, even from the
     * last page, so in that case confirmOnClickLister is the listener path here to openVerify.
     */
    private boolean hasBabyRelative = false;
    private String phone = "";
    private String areaCode = "";
    /**
     * Warning items the user chose to delete. Save removes the current item again, and openVerify
     * sends the list as activity infos.
     */
    private List<WarningItemInfo> selectedInfos = new ArrayList<>();

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * The pager adapter receives warningItems while it is still null; the real list arrives
     * through setItems in showWarnings.
     */
    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_cancellation_account);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.recycler_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CancellationAccountAdapter(listView);
        adapter.setMovementListener(movementListener);
        adapter.setCloseListener(closeListener);
        listView.setAdapter(adapter);
        viewPager = (CancellationAccountViewPager) findViewById(R.id.vp_account_info);
        pagerAdapter = new CancellationAccountPagerAdapter(CancellationAccountActivity.this, warningItems);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void initDataV1() {
        // Hides the empty view and shows progress before requesting; the message handler hides
        // progress again.
        setEmptyState(false, false);
        BTViewUtils.displayLoading(progressView, true);
        requestId = BTEngine.singleton().getUserMgr().requestCancellationVerify();
    }

    /**
     * Title-bar back. On a warning page after the first it steps back one page instead of closing.
     * resetTimeIfNeed runs in both branches.
     */
    private void goBack() {
        if (showingWarnings && getCurrentWarningPage() != 0) {
            viewPager.setCurrentItem(getCurrentWarningPage() - 1);
        } else {
            finish();
        }
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    /**
     * Forwards link clicks in list rows to onQbb6Click with the original URL; onDestroy
     * unregisters it from BTMovementMethod.
     */
    private BTMovementMethod.OnBTMovementListener movementListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String content, BTMovementMethod.LinkType linkType, String originUrl) {
            onQbb6Click(originUrl);
        }
    };

    private void setEmptyState(boolean show, boolean isNet) {
        BTViewUtils.setEmptyViewVisible(emptyView, CancellationAccountActivity.this, show, isNet, null);
    }

    /**
     * Given to the list adapter; it only finishes this screen.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * The phone is encoded with PwdMaker inside CancelationInfo, while the raw phone and area code
     * also travel as separate extras. This method does not finish the current screen itself.
     */
    private void openVerify() {
        CancelationInfo info = new CancelationInfo();
        info.setActivityInfos(selectedInfos);
        info.setPhone(PwdMaker.encode(phone));
        info.setAreaCode(areaCode);
        Intent intent = new Intent(this, CancellationVerifyActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("intel_code", areaCode);
        intent.putExtra("cancellation_info", info);
        startActivity(intent);
    }

    /**
     * A null or empty list leaves the previous rows and adapter untouched. Otherwise the rows are
     * rebuilt, so 3 verification items give 4 rows: the type-1 row plus three type-2 rows.
     */
    private void showVerificationItems(List<VerificationItemInfo> items) {
        if (items != null && items.size() > 0) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.add(new CancellationAccountItem(1));
            for (VerificationItemInfo item : items) {
                this.items.add(new CancellationAccountItem(item, 2));
            }
            if (adapter != null) {
                adapter.setItems(this.items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Exactly one of list and pager is visible after each call.
     */
    private void setListVisible(boolean listVisible) {
        if (listVisible) {
            listView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If warningInfo is null, or it holds neither activity infos nor a baby-relative item, the
     * user goes straight to verification and this screen closes. Otherwise the pager gets the
     * combined list.
     */
    private void showWarnings(WarningInfo warningInfo) {
        if (warningInfo != null) {
            if (this.warningItems == null) {
                this.warningItems = new ArrayList<>();
            } else {
                this.warningItems.clear();
            }
            List<WarningItemInfo> activityInfos = warningInfo.getActivityInfos();
            if (activityInfos != null && activityInfos.size() > 0) {
                this.warningItems.addAll(activityInfos);
            }
            WarningItemInfo babyRelativeInfo = warningInfo.getBabyRelativeInfo();
            if (babyRelativeInfo != null) {
                hasBabyRelative = true;
                this.warningItems.add(babyRelativeInfo);
            }
            if (this.warningItems.isEmpty()) {
                openVerify();
                finish();
                return;
            } else {
                if (pagerAdapter != null) {
                    pagerAdapter.setItems(this.warningItems);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else {
            openVerify();
            finish();
        }
    }

    /**
     * Outside warning mode this returns 0, so back handling falls through to closing the screen.
     */
    private int getCurrentWarningPage() {
        if (viewPager != null && showingWarnings) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/account/cancellation/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BTViewUtils.displayLoading(progressView, false);
                // A failed message shows the network empty state. A successful one with a null
                // response or verification info leaves the screen blank, with progress hidden.
                if (BaseActivity.isMessageOK(msg)) {
                    VerificationInfoRes res = (VerificationInfoRes) msg.obj;
                    if (res != null) {
                        VerificationInfo verificationInfo = res.getVerificationInfo();
                        if (verificationInfo != null) {
                            // phone and areaCode are stored before branching so a later
                            // openVerify has them. Codes other than 1 and 2 show nothing
                            // once loading hides.
                            phone = verificationInfo.getPhone();
                            areaCode = verificationInfo.getAreaCode();
                            BTLog.i(tag, "cancellation is success：" + verificationInfo.getCode());
                            // showingWarnings is set together with the visible view so that back
                            // handling reads the pager only in warning mode.
                            if (verificationInfo.getCode() == 2) {
                                List<VerificationItemInfo> vierificationItemInfos = verificationInfo.getVierificationItemInfos();
                                showingWarnings = false;
                                setListVisible(true);
                                showVerificationItems(vierificationItemInfos);
                            } else if (verificationInfo.getCode() == 1) {
                                WarningInfo warningInfo = verificationInfo.getInfos();
                                showingWarnings = true;
                                setListVisible(false);
                                showWarnings(warningInfo);
                            }
                        }
                    }
                } else {
                    setEmptyState(true, true);
                }
            }
        });
    }

    /**
     * Cancels the pending verify request if one was issued.
     */
    @Override
    public void releaseCache() {
        if (requestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(requestId);
        }
    }

    /**
     * Detaches the adapter listeners and the movement listener so they no longer call back into
     * this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.setListener(null);
        }
        if (adapter != null) {
            adapter.setCloseListener(null);
        }
        BTMovementMethod.getInstance().removeOnBTMovementListener(movementListener);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_account_list;
    }


    /**
     * Same paging rule as goBack, but the closing branch defers to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (showingWarnings && getCurrentWarningPage() != 0) {
            viewPager.setCurrentItem(getCurrentWarningPage() - 1);
        } else {
            super.onBackPressed();
        }
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    /**
     * Keeps the current page's item by removing it from selectedInfos. It then advances if more
     * pages follow or a baby-relative item exists; otherwise it opens verification. Example: with
     * 3 items, no baby relative and page index 2, size 3 equals 2 + 1, so openVerify runs. Any
     * exception, such as warningItems being null or the index being out of range, is logged and
     * swallowed.
     */
    @Override
    public void saveOnClickLister() {
        try {
            selectedInfos.remove(warningItems.get(getCurrentWarningPage()));
            if (hasBabyRelative || (warningItems.size() != getCurrentWarningPage() + 1)) {
                viewPager.setCurrentItem(getCurrentWarningPage() + 1);
            } else {
                openVerify();
            }
        } catch (Exception e){
            BTLog.e(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds the current page's item to selectedInfos once; the contains check stops duplicates when
     * a page is revisited. Advancing follows the same rule as save.
     */
    @Override
    public void deleteOnClickLister() {
        try {
            if (!selectedInfos.contains(warningItems.get(getCurrentWarningPage()))) {
                selectedInfos.add(warningItems.get(getCurrentWarningPage()));
            }
            if (hasBabyRelative || (warningItems.size() != getCurrentWarningPage() + 1)) {
                viewPager.setCurrentItem(getCurrentWarningPage() + 1);
            } else {
                openVerify();
            }
        } catch (Exception e){
            BTLog.e(tag, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Opens verification with whatever selectedInfos holds now, without advancing pages.
     */
    @Override
    public void confirmOnClickLister() {
        openVerify();
    }
}
