/*
 * Shows a baby's childbirth package list and lets close relatives check, cancel or edit its
 * packages. Each server reply is turned into one flat list of typed rows (spacer, heading, package
 * rows, an optional bottom topic row with its dividers, and an optional load-more row), which
 * PackageAdapter binds by row type. List requests go out through the pregnant manager and store a
 * request id, and the list receiver applies only the reply whose id matches. Check and cancel
 * requests come back on a second channel, and that reply updates matching rows and the checked and
 * total counters in place. Results from the edit screen are applied locally first, and then a full
 * reload from the first page follows.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.BirthPackageStrokedTextView;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BirthPackageBottomItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.PgntBirthPackageItem;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the refresh listener, the row click listener and the load-more listener for its
 * own list, so all paging and clicks come back to these methods.
 */
public class PgntBirthPackageActivity extends BTUrlBaseActivity implements RefreshableView.RefreshListener, OnItemClickListener, OnLoadMoreListener{

    /**
     * This request code is used for the edit screen started by openPackageList, and
     * onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_CODE_FOR_LIST = 2;
    /**
     * setAvatars uses this as an upper bound, so a topic row never shows more than four avatar
     * images, however many files the bottom item carries.
     */
    public static final int MAX_TOPIC_AVATAR_COUNT = 4;

    /**
     * These values are stored in BaseItem.itemType and double as adapter view types, and
     * onCreateViewHolder maps each one to its own layout and holder class.
     */
    public static final int TYPE_CONTENT                   = 1;
    public static final int TYPE_DIV                       = 3;
    public static final int TYPE_HEAD                      = 4;
    public static final int TYPE_TOPIC                     = 5;
    public static final int TYPE_MORE                      = 6;

    private TitleBar titleBar;
    private RefreshableView refreshableView;
    private RefreshProgressView refreshProgressView;
    private RecyclerListView recyclerListView;
    private PackageAdapter adapter;
    /**
     * This list is handed to the adapter in initDataV1 as the same instance. It is always changed
     * in place and then followed by notifyDataSetChanged, and replacing it would leave the adapter
     * showing the old list.
     */
    private List<BaseItem> items;
    /**
     * Per-package flags keyed by package id. They restore isUnFold on rows rebuilt by setPackages
     * or appendPackages. An operate reply deletes the entry for its package, and releaseCache
     * clears them all.
     */
    private LongSparseArray<Boolean> foldStates;
    /**
     * startId, listId and startIndex form the paging cursor copied from the last accepted reply.
     * onBTMore sends them back, and every full reload resets them to null, null and 0.
     */
    private Long startId;
    private Long listId;
    private LinearLayoutManager layoutManager;
    private Integer startIndex;

    private View emptyView;
    private View reloadView;
    private View progressView;

    private long bid;
    /**
     * The id of the list request in flight. The list receiver drops any reply with a different id
     * and sets this back to 0 once a reply is accepted.
     */
    private int requestId;
    private BabyData babyData;
    /**
     * The heading row. setPackages creates it only when a reply has packages. Later counter
     * changes rewrite its title only while it is non-null.
     */
    private Common.TitleItem titleItem;
    /**
     * checkCount and count are the checked and total package counts. They are seeded from each
     * reply and then adjusted locally by operate replies and edit results until the next reload
     * reseeds them.
     */
    private int checkCount;
    private int count;

    @Override
    public void initIntent(Intent intent) {
        // A missing or zero bid closes the screen, because every request and every operate reply
        // filter depends on it.
        bid = intent.getLongExtra("bid", 0);
        if(0 == bid){
            finish();
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.birth_package_title);

        refreshableView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshProgressView = (RefreshProgressView) findViewById(R.id.refresh_progress_view);
        // The refresh view takes the progress view as its indicator and reports refreshes to
        // onDoRefresh through the listener set below.
        refreshableView.setRefreshProgressView(refreshProgressView);
        refreshProgressView.setVisibility(View.VISIBLE);
        refreshableView.setNeedRefreshTop(false);

        emptyView = findViewById(R.id.empty);
        reloadView = findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);
        refreshableView.setRefreshListener(this);

        recyclerListView = (RecyclerListView) findViewById(R.id.rlv_content);
        recyclerListView.setItemClickListener(this);
        recyclerListView.setLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerListView.setLayoutManager(layoutManager);
        adapter = new PackageAdapter(recyclerListView);
        recyclerListView.setAdapter(adapter);
        // The reload button shows the progress state and asks for the first page again with every
        // cursor argument null and is_load_more false, so the reply goes through setPackages.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState(true, false, false);
                requestId = BTEngine.singleton().getPregnantMgr().requestBirthPackageList(bid, null, null, null, false);
            }
        });
    }

    /**
     * Adds the right title-bar button, which opens the package list for editing. It does nothing
     * until babyData is loaded and isCloseRelative() is true.
     */
    private void addEditButtonIfAllowed() {
        if(babyData != null) {
            boolean closeRelative = isCloseRelative();
            if (!closeRelative){
                return;
            }
            if (bid != 0) {
                if (titleBar != null){
                    View rightView = titleBar.setRightTool(2);
                    Button rightBtn = (Button) rightView;
                    rightBtn.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                    if (rightBtn != null){
                        rightBtn.setText(R.string.str_lit_submit);
                        rightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addLog("Click_Add", null, null);
                                openPackageList();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void initDataV1() {
        // The adapter keeps this list instance, so every later row change here shows up after
        // notifyDataSetChanged without calling setItems again.
        items = new ArrayList<>();
        foldStates = new LongSparseArray<>();
        adapter.setItems(items);

        startId = null;
        startIndex = 0;
        listId = null;

        // Only the progress view is visible until the first reply arrives. That reply switches to
        // the list, or to the empty view if it fails.
        showState(true, false, false);
        // The returned id is stored so the list receiver accepts this reply and ignores replies to
        // requests made before it.
        requestId = BTEngine.singleton().getPregnantMgr().requestBirthPackageList(bid, null, 0, null, false);
    }

    /**
     * Each flag drives one view on its own. Callers pass exactly one true, so only one of
     * progress, empty and list is visible at a time.
     */
    private void showState(boolean isProgress, boolean isEmpty, boolean isList){
        if (progressView != null){
            progressView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (refreshableView != null) {
            refreshableView.setVisibility(isList ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receiver for list replies. It hides the wait dialog for every reply, including replies
        // it then drops as stale.
        registerMessageReceiver("/pregnant/childbirth/package/list/for/baby/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                final int reqId = bundle.getInt("requestId", 0);
                // Stale-reply filter. If a pull refresh starts while a load-more is pending,
                // requestId holds the refresh id, so the load-more reply is dropped instead of
                // being appended to the refreshed list.
                if (requestId != reqId) {
                    return;
                }
                requestId = 0;
                if (isMessageOK(msg)) {
                    ChildbirthPackageListRes res = (ChildbirthPackageListRes) msg.obj;
                    if (res != null) {
                        showState(false, false, true);
                        babyData = res.getBabyData();
                        startId = res.getStartId();
                        listId = res.getListId();
                        startIndex = res.getStartIndex();
                        // The is_load_more flag in the reply bundle picks the path: false replaces
                        // all rows through setPackages, and true appends through appendPackages.
                        boolean isMore = bundle.getBoolean("is_load_more", false);
                        if (!isMore) {
                            setPackages(res);
                        } else {
                            appendPackages(res);
                        }
                        if (refreshableView != null) {
                            refreshableView.finishRefresh();
                        }
                        // The edit button is retried after every accepted reply because babyData
                        // first arrives here, and addEditButtonIfAllowed still checks
                        // close-relative status itself.
                        if (babyData!=null){
                            addEditButtonIfAllowed();
                        }
                    } else {
                        // A null result or a failure switches to the empty view only when no rows
                        // are shown yet, so a failed load-more or refresh leaves the existing list
                        // visible.
                        if(items == null || items.isEmpty()){
                            showState(false, true, false);
                        }
                    }
                }else{
                    if(items == null || items.isEmpty()){
                        showState(false, true, false);
                    }
                    // Network failures are reported by their error code, and any other failure by
                    // the error text taken from the message.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(PgntBirthPackageActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(PgntBirthPackageActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        // Receiver for check and cancel replies. It has no request id check and matches on the bid
        // and the package id in the reply bundle instead, and a zero in either means the reply is
        // ignored.
        registerMessageReceiver(
                "/pregnant/childbirth/package/list/operate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                boolean isSucceeded = isMessageOK(msg);
                if (isSucceeded) {
                    long reqBid = bundle.getLong("bid", 0L);
                    long reqId = bundle.getLong("birth_package_id", 0L);
                    boolean isAdd = bundle.getBoolean("birth_package_is_add", false);
                    boolean checked = bundle.getBoolean("birth_package_is_check", false);
                    // The reply's check flag is turned into 0 or 1 so it can be compared with the
                    // row state and written to the ChildbirthPackage, whose check field is an
                    // Integer.
                    int isCheck = checked ? 1 : 0;
                    if(reqBid == 0 || bid != reqBid || reqId == 0){
                        return;
                    }
                    if(items == null){
                        return;
                    }
                    // Every row is scanned, and only content rows whose pkgId equals the replied
                    // package id are changed.
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem item = items.get(i);
                        if(item == null){
                            continue;
                        }
                        if(item.itemType == TYPE_CONTENT){
                            PgntBirthPackageItem pBPItem = (PgntBirthPackageItem) item;
                            if(pBPItem.pkgId == reqId){
                                // Any saved fold flag for this package is dropped, so a rebuilt
                                // row for it starts folded.
                                boolean isUnFold = foldStates.get(reqId, false);
                                if (isUnFold){
                                    foldStates.delete(reqId);
                                }
                                // A reply whose add flag is false removes the row and decrements
                                // the total, and also the checked count if the row was checked.
                                if (!isAdd){
                                    items.remove(pBPItem);
                                    count--;
                                    if (pBPItem.isCheck){
                                        checkCount--;
                                    }
                                }
                                // The checked count follows the state change. For example, with
                                // checkCount 3, an unchecked row getting isCheck 1 makes it 4, and
                                // a checked row getting 0 makes it 2. The row flag and its
                                // ChildbirthPackage are both updated, so the next bind and the
                                // next toggleCheck read the new state.
                                if(pBPItem.isCheck && isCheck == 0){
                                    checkCount--;
                                }else if (!pBPItem.isCheck && isCheck != 0){
                                    checkCount++;
                                }
                                pBPItem.isCheck = isCheck != 0;
                                if (pBPItem.getChildbirthPackage() != null){
                                    pBPItem.getChildbirthPackage().setIsCheck(isCheck);
                                }
                            }
                        }
                    }
                    // Local counter edits can push the values below zero, so they are clamped
                    // before they reach the heading. The heading shows the counts only when
                    // isCloseRelative() is true.
                    if (titleItem!= null){
                        if (checkCount<0){
                            checkCount = 0;
                        }
                        if (count<0){
                            count = 0;
                        }
                        boolean closeRelative = isCloseRelative();
                        if (closeRelative){
                            titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, count);
                        }else{
                            titleItem.title = getString(R.string.birth_package_my_list);
                        }
                    }
                    // A full rebind is needed because rows may have been removed and the heading
                    // text may have changed.
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(PgntBirthPackageActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(PgntBirthPackageActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_child_birth_package;
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
        // Only the fold flags are cleared here, so rows built after this start folded.
        foldStates.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Each time the screen is shown again, a view event is logged for the content rows
            // currently on screen.
            adapter.callBottomMore();
        }
    }

    @Override
    public String getPageName() {
        return "Child_Package_List";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the edit screen with data is applied. Any other result
        // leaves the rows and counters as they are.
        if (requestCode == REQUEST_CODE_FOR_LIST && resultCode == RESULT_OK && data != null){
            if(items == null){
                return;
            }
            // The edit screen returns two serializable lists: packages that were changed and
            // packages that were newly added.
            List<ChildbirthPackage> editList = (ArrayList<ChildbirthPackage>)data.getSerializableExtra("birth_package_edit_list");
            List<ChildbirthPackage> addList = (ArrayList<ChildbirthPackage>)data.getSerializableExtra("birth_package_add_list");
            if (editList!=null && !editList.isEmpty()){
                // Rows to delete are collected in temp and removed after the loop, so removal does
                // not shift the indexes the loop is still walking.
                List<BaseItem> temp = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if(item == null){
                        continue;
                    }
                    if(item.itemType == TYPE_CONTENT){
                        PgntBirthPackageItem pBPItem = (PgntBirthPackageItem) item;
                        long id = pBPItem.pkgId;
                        if (id==0){
                            continue;
                        }
                        // Each content row is matched against editList by package id. A matched
                        // entry is removed from editList so it is applied once, and the outer loop
                        // stops as soon as editList is empty. For example, with edits for A and B,
                        // matching A leaves only B to look for in later rows.
                        for (int j = 0; j < editList.size(); j++) {
                            ChildbirthPackage edit = editList.get(j);
                            if (edit == null){
                                continue;
                            }
                            if (edit.getPkgId() == null){
                                continue;
                            }
                            if (edit.getPkgId() == id){
                                int status = edit.getStatus();
                                // Status 1 removes the row. Any other status updates the row in
                                // place and adjusts the checked count when its state changes.
                                if (status == 1){
                                    temp.add(item);
                                    count--;
                                    if (pBPItem.isCheck){
                                        checkCount--;
                                    }
                                }else{
                                    // A null check flag in the edit leaves the checked count as it
                                    // is, and only a real 0-to-1 or 1-to-0 change moves it.
                                    if (!pBPItem.isCheck && edit.getIsCheck() != null && edit.getIsCheck() == 1){
                                        checkCount++;
                                    }else if (pBPItem.isCheck && edit.getIsCheck() != null && edit.getIsCheck() == 0){
                                        checkCount--;
                                    }
                                    // The row copies its display fields from the edited package.
                                    pBPItem.update(edit);
                                }
                                editList.remove(j);
                                break;
                            }
                        }
                        if (editList.isEmpty()){
                            break;
                        }
                    }
                }
                items.removeAll(temp);
            }

            // New packages are inserted before the first content row. For example, with rows [div,
            // head, c1, c2], loc is 2 and the new rows take indices 2 onward, ahead of c1. With no
            // content row, loc stays 0 and nothing is inserted here, but the reload below still
            // brings the new packages in.
            if (addList!=null && !addList.isEmpty()){
                int type;
                int loc = 0;
                for (int i=0;i<items.size();i++){
                    BaseItem item = items.get(i);
                    if (item != null){
                        type = item.itemType;
                        if (type == TYPE_CONTENT){
                            loc = i;
                            break;
                        }
                    }
                }
                if (loc > 0 && loc<items.size()){
                    List<BaseItem> temp = new ArrayList<>();
                    for (int i = 0; i < addList.size(); i++) {
                        ChildbirthPackage pack = addList.get(i);
                        PgntBirthPackageItem item = new PgntBirthPackageItem(TYPE_CONTENT, pack);
                        temp.add(item);
                        if(item.isCheck){
                            checkCount++;
                        }
                        count++;
                    }
                    items.addAll(loc, temp);
                }
            }
            // The heading is rebuilt from the locally adjusted counters so it is right before the
            // reload reply arrives.
            if (titleItem!= null) {
                boolean closeRelative = isCloseRelative();
                if (closeRelative) {
                    titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, count);
                } else {
                    titleItem.title = getString(R.string.birth_package_my_list);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // After applying the local changes, the cursor is reset and the first page is
            // requested again. Its reply goes through setPackages, which replaces these rows and
            // reseeds the counters from the server.
            startId = null;
            listId = null;
            startIndex = 0;
            requestId = BTEngine.singleton().getPregnantMgr().requestBirthPackageList(bid, null, 0, null, false);
        }
    }

    /**
     * This stays false until a list reply has supplied babyData. Until then the edit button, row
     * checking, cancelling and the counts in the heading are all off.
     */
    private boolean isCloseRelative() {
        if (babyData == null){
            return false;
        }
        return Utils.closeRelative(babyData);
    }

    /**
     * Returns without a dialog unless the user is a close relative, the row is still in the list,
     * and its package has a non-null add flag.
     */
    private void showCancelAddDialog(final PgntBirthPackageItem item){
        boolean closeRelative = isCloseRelative();
        if(babyData == null || !closeRelative){
            return;
        }
        if (item == null) {
            return;
        }
        if (items == null || !items.contains(item)){
            return;
        }
        final ChildbirthPackage pack = item.getChildbirthPackage();
        if (pack == null){
            return;
        }
        if (pack.getIsAdd() == null){
            return;
        }
        // The operate request gets a new package that carries only the package id, the bid and an
        // add flag of 0. The list rows are not touched until the operate reply arrives.
        final ChildbirthPackage cp = new ChildbirthPackage();
        cp.setPkgId(pack.getPkgId());
        cp.setBid(bid);
        cp.setIsAdd(0);
        BTDialog.showListDialog(PgntBirthPackageActivity.this, R.string.birth_package_cancel,
                getResources().getStringArray(R.array.birth_package_cancel_adding), true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        // Only the first choice in the dialog list sends the request and shows the
                        // wait dialog, and any other choice does nothing.
                        if (position == 0){
                            showWaitDialog();
                            BTEngine.singleton().getPregnantMgr().requestOperateBirthPackage(cp, bid, item.pkgId, !item.isAdd, item.isCheck);
                        }
                    }
                });
    }

    /**
     * A goods link that BTUrl can parse is handled in-app. Any other non-empty link opens in the
     * Help web view with the URL as an extra, and an empty link does nothing.
     */
    private void openGoods(PgntBirthPackageItem.PgntBirthPackageGoodsItem goodsItem) {
        if (goodsItem == null) {
            return;
        }
        String url = goodsItem.url;
        if(TextUtils.isEmpty(url)){
            return;
        }
        BTUrl btUrl = BTUrl.parser(goodsItem.url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 1, getPageName());
        } else{
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 1);
            startActivity(intent);
        }
    }

    /**
     * Flips the stored check flag: 1 becomes 0 and any other value becomes 1. The row itself is
     * updated only when the operate reply arrives, and a null flag sends nothing.
     */
    private void toggleCheck(PgntBirthPackageItem item) {
        boolean closeRelative = isCloseRelative();
        if (babyData == null || !closeRelative){
            return;
        }
        if (item == null){
            return;
        }
        if (items == null || !items.contains(item)){
            return;
        }
        ChildbirthPackage pack = item.getChildbirthPackage();
        if (pack == null){
            return;
        }
        if (pack.getIsCheck() == null){
            return;
        }
        ChildbirthPackage cp = new ChildbirthPackage();
        cp.setPkgId(pack.getPkgId());
        cp.setBid(bid);
        if (pack.getIsCheck() == 1){
            cp.setIsCheck(0);
        }else{
            cp.setIsCheck(1);
        }
        BTEngine.singleton().getPregnantMgr().requestOperateBirthPackage(cp, bid, item.pkgId, item.isAdd, !item.isCheck);
    }

    /**
     * Opens the edit screen for a result, passing bid and babyData. It does nothing without both
     * or for a user who is not a close relative.
     */
    private void openPackageList() {
        if (bid == 0){
            return;
        }
        if (babyData == null){
            return;
        }
        if (!isCloseRelative()){
            return;
        }
        Intent intent = new Intent(this, PgntBirthPackageListActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("baby_data", babyData);
        startActivityForResult(intent, REQUEST_CODE_FOR_LIST);
    }

    private void openTopicPage() {
        Intent intent = new Intent(this, PgntBirthPackageTopicActivity.class);
        startActivity(intent);
    }

    /**
     * A tap on the topic row opens the topic page, and a tap on a content row toggles its check
     * and logs the row's tracking info. Taps on other row types are ignored.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if(items == null || holder == null){
            return;
        }
        BaseItem item = items.get(position);
        if(item == null){
            return;
        }
        final int type = item.itemType;
        if (type == TYPE_TOPIC){
            openTopicPage();
            addLog("Click_More", null, null);
        }else if (type == TYPE_CONTENT && item instanceof PgntBirthPackageItem){
            PgntBirthPackageItem pBPItem = (PgntBirthPackageItem)item;
            toggleCheck(pBPItem);
            addLog("Click", pBPItem.logTrackInfo, null);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // A pull refresh asks for the first page with is_load_more false, so its reply replaces
        // every row through setPackages.
        requestId = BTEngine.singleton().getPregnantMgr().requestBirthPackageList(bid, null, 0, null, false);
    }

    @Override
    public void onBTMore() {
        // Load-more sends back the saved cursor, with a null startIndex sent as 0, and its reply
        // is appended through appendPackages.
        requestId = BTEngine.singleton().getPregnantMgr().requestBirthPackageList(bid, startId,
                startIndex == null ? 0 : startIndex, listId, true);
    }

    @Override
    public void onUpMore() {}

    /**
     * Appends a page of packages while keeping the topic row and load-more row at the end. The
     * topic row with its neighbouring dividers and any more row are removed, the new content rows
     * are added, and then they are added back. For example, [div, head, c1..c100, div, topic, div,
     * more] loses its last four rows, gains c101 onward, and then gets div, topic, div, and more
     * again if this page also has at least 100 packages.
     */
    private void appendPackages(ChildbirthPackageListRes res) {
        // With no list yet there is nothing to append to, so a new list is made and the reply is
        // handled as a full replace.
        if (items == null) {
            items = new ArrayList<>();
            setPackages(res);
            return;
        }
        if (foldStates == null) {
            foldStates = new LongSparseArray<>();
        }
        if (res == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        List<ChildbirthPackage> packages = res.getPackages();
        if (packages != null && packages.size() > 0) {
            List<BaseItem> tempItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null){
                    continue;
                }
                // The dividers just before and just after the topic row are collected with it,
                // because each time the topic row is added it comes with one divider on each side.
                if (item.itemType == TYPE_TOPIC){
                    if (i>0){
                        BaseItem itemDiv = items.get(i-1);
                        if (itemDiv!=null && itemDiv.itemType==TYPE_DIV){
                            tempItems.add(itemDiv);
                        }
                    }
                    tempItems.add(item);
                    if (i<items.size()-1){
                        BaseItem itemDiv = items.get(i+1);
                        if (itemDiv!=null && itemDiv.itemType==TYPE_DIV){
                            tempItems.add(itemDiv);
                        }
                    }
                }
                if (item.itemType == TYPE_MORE){
                    tempItems.add(item);
                }
            }
            items.removeAll(tempItems);
            PgntBirthPackageItem tempItem;
            ChildbirthPackage pack;
            for (int i = 0; i < packages.size(); i++) {
                pack = packages.get(i);
                if(pack == null){
                    continue;
                }
                // Only packages whose add flag is 1 become rows. Null packages, packages with a
                // null flag and packages with any other value are skipped.
                if (pack.getIsAdd() == null){
                    continue;
                }
                if(pack.getIsAdd() == 1) {
                    tempItem = new PgntBirthPackageItem(TYPE_CONTENT, pack);
                    boolean isUnFold = foldStates.get(tempItem.pkgId, false);
                    if (isUnFold) {
                        tempItem.isUnFold = true;
                    } else {
                        tempItem.isUnFold = false;
                    }
                    items.add(tempItem);
                }
            }
            // The counters are reseeded from this page's reply and the heading text is rebuilt.
            // This runs only if setPackages created a heading earlier.
            if (titleItem!= null){
                checkCount = res.getCheckCount();
                count = res.getCount();
                boolean closeRelative = isCloseRelative();
                if (closeRelative){
                    titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, count);
                }else{
                    titleItem.title = getString(R.string.birth_package_my_list);
                }
            }

            BirthPackageBottomItem topicItem;
            BaseItem itemDiv;
            if (res.getBottomItem() != null) {
                itemDiv = new BaseItem(TYPE_DIV);
                items.add(itemDiv);
                topicItem = new BirthPackageBottomItem(TYPE_TOPIC, res.getBottomItem());
                items.add(topicItem);
                itemDiv = new BaseItem(TYPE_DIV);
                items.add(itemDiv);
            }
            // The more row appears only when this page held at least 100 packages, counting
            // packages that were skipped above, so a shorter page ends paging.
            if (packages.size() >= 100) {
                BaseItem item = new BaseItem(TYPE_MORE);
                items.add(item);
            }
        } else {
            // An empty page removes only the more row, so no further load-more is shown and the
            // topic row stays in place.
            List<BaseItem> tempItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null){
                    continue;
                }
                if (item.itemType == TYPE_MORE){
                    tempItems.add(item);
                }
            }
            items.removeAll(tempItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds all rows from a reply. A leading spacer row is always added, even when the reply
     * has no packages. The heading, the content rows, the topic block and the more row are added
     * only when the packages list is non-empty.
     */
    private void setPackages(ChildbirthPackageListRes res) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (foldStates == null) {
            foldStates = new LongSparseArray<>();
        }
        if (res == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        BaseItem itemPad = new BaseItem(TYPE_DIV);
        items.add(itemPad);
        List<ChildbirthPackage> packages = res.getPackages();
        if (packages != null && packages.size() > 0) {
            PgntBirthPackageItem tempItem;
            ChildbirthPackage pack;
            // A new heading row replaces the previous one each time there are packages, so
            // titleItem always points at the row in the current list.
            titleItem = new Common.TitleItem(TYPE_HEAD, "");
            items.add(titleItem);
            count = 0;
            for (int i = 0; i < packages.size(); i++) {
                pack = packages.get(i);
                if(pack == null){
                    continue;
                }
                if (pack.getIsAdd() == null){
                    continue;
                }
                if(pack.getIsAdd() == 1) {
                    tempItem = new PgntBirthPackageItem(TYPE_CONTENT, pack);
                    boolean isUnFold = foldStates.get(tempItem.pkgId, false);
                    if (isUnFold) {
                        tempItem.isUnFold = true;
                    } else {
                        tempItem.isUnFold = false;
                    }
                    items.add(tempItem);
                }
            }
            // The counters come from the reply's own counts, not from the number of rows built, so
            // packages skipped above still count toward count.
            checkCount = res.getCheckCount();
            count = res.getCount();
            boolean closeRelative = isCloseRelative();
            if (closeRelative){
                titleItem.title = getString(R.string.birth_package_my_list) + String.format(getString(R.string.birth_package_num_format), checkCount, count);
            }else{
                titleItem.title = getString(R.string.birth_package_my_list);
            }

            BirthPackageBottomItem topicItem;
            BaseItem itemDiv;
            if (res.getBottomItem() != null) {
                itemDiv = new BaseItem(TYPE_DIV);
                items.add(itemDiv);
                topicItem = new BirthPackageBottomItem(TYPE_TOPIC, res.getBottomItem());
                items.add(topicItem);
                itemDiv = new BaseItem(TYPE_DIV);
                items.add(itemDiv);
            }
            // As in appendPackages, a first page with at least 100 packages gets the more row,
            // which triggers onBTMore when reached.
            if (packages.size() >= 100) {
                BaseItem item = new BaseItem(TYPE_MORE);
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void addLog(String name, String logTrack, HashMap<String, String> args) {
        // Every analytics event from this screen is sent under this screen's page name.
        AliAnalytics.logParentingV3(getPageName(), name, logTrack, args);
    }

    /**
     * Maps each row type to its layout and holder, and binds rows from the activity's items list.
     * An unknown view type gets a null holder.
     */
    class PackageAdapter extends BaseRecyclerAdapter {

        public PackageAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            if (viewType == TYPE_CONTENT) {
                View view = LayoutInflater.from(PgntBirthPackageActivity.this).inflate(
                        R.layout.view_birth_package_content, parent, false);
                holder = new BirthPackageContentHolder(view);
            } else if (viewType == TYPE_DIV) {
                View view = LayoutInflater.from(PgntBirthPackageActivity.this).inflate(
                        R.layout.pgnt_main_list_div_item, parent, false);
                holder = new TopLineHolder(view);
            }else if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(PgntBirthPackageActivity.this).inflate(
                        R.layout.view_birth_package_head, parent, false);
                holder = new HeadHolder(view);
            }else if (viewType == TYPE_TOPIC) {
                View view = LayoutInflater.from(PgntBirthPackageActivity.this).inflate(
                        R.layout.view_birth_package_topic, parent, false);
                holder = new TopicHolder(view);
            }else if (viewType == TYPE_MORE) {
                View view = LayoutInflater.from(PgntBirthPackageActivity.this).inflate(
                        R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(view);
            }
            return holder;
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            // A view event is logged each time a content row is attached to the window, so
            // scrolling a row back into view logs it again.
            super.onViewAttachedToWindow(holder);
            if(holder == null){
                return;
            }
            if(holder instanceof BirthPackageContentHolder){
                BirthPackageContentHolder pHolder = (BirthPackageContentHolder)holder;
                PgntBirthPackageActivity.this.addLog("View", pHolder.logTrackInfo, null);
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int i) {
            final BaseItem baseItem = (BaseItem)getItem(i);
            if(baseItem == null){
                return;
            }
            int viewType = getItemViewType(i);
            if (viewType == TYPE_CONTENT) {
                if (viewHolder instanceof BirthPackageContentHolder) {
                    final BirthPackageContentHolder conViewHolder = (BirthPackageContentHolder)viewHolder;
                    final PgntBirthPackageItem item = (PgntBirthPackageItem)baseItem;
                    conViewHolder.logTrackInfo = item.logTrackInfo;
                    if (item.goodsItem != null && item.goodsItem.avatarItem != null) {
                        PgntBirthPackageItem.PgntBirthPackageGoodsItem goodsItem = item.goodsItem;
                        // The goods avatar is given the goods display size from resources before
                        // binding, so any image loaded for it fits that size.
                        goodsItem.avatarItem.displayWidth = PgntBirthPackageActivity.this.getResources().getDimensionPixelSize(R.dimen.parenting_goods_width);
                        goodsItem.avatarItem.displayHeight = PgntBirthPackageActivity.this.getResources().getDimensionPixelSize(R.dimen.parenting_goods_height);
                    }
                    // A recycled holder may still show the bitmap from its previous row, so it is
                    // cleared before the new row is bound.
                    conViewHolder.setGoodsIcon((Bitmap) null);
                    conViewHolder.bind(item, i, foldStates);
                    conViewHolder.setEditMode(PgntBirthPackageActivity.this.isCloseRelative());
                    // A new listener is set on each bind. It captures this row's item for goods
                    // clicks, while long clicks look up the row again from items by the position
                    // bind stored.
                    conViewHolder.setListener(new BirthPackageContentHolder.BirthPackageItemSelectListener() {
                        @Override
                        public void onLongClick(int position) {
                            // The position comes from the holder's last bind, so the row is
                            // re-read from items at long-click time and acted on only if it is
                            // still a content row.
                            if (PgntBirthPackageActivity.this.items.get(position) != null) {
                                BaseItem item = PgntBirthPackageActivity.this.items.get(position);
                                if (item.itemType == TYPE_CONTENT){
                                    PgntBirthPackageItem contentItem = (PgntBirthPackageItem) item;
                                    PgntBirthPackageActivity.this.showCancelAddDialog(contentItem);
                                }
                            }
                        }

                        @Override
                        public void onGoodsViewClick(PgntBirthPackageItem.PgntBirthPackageGoodsItem goodsItem) {
                            if (goodsItem != null) {
                                PgntBirthPackageActivity.this.openGoods(goodsItem);
                                PgntBirthPackageActivity.this.addLog("Click", ((PgntBirthPackageItem) baseItem).logTrackInfo, null);
                            }
                        }
                    });
                    // The bottom line is shown only when the next row exists and is a content row
                    // or null. For example, with rows c1, c2, div, c1 shows its line and c2, the
                    // last before the divider, hides it.
                    if (PgntBirthPackageActivity.this.items.size() - 1 > i
                            && (PgntBirthPackageActivity.this.items.get(i + 1) == null || PgntBirthPackageActivity.this.items.get(i + 1).itemType == 1)) {
                        conViewHolder.setBottomLineVisible(true);
                    } else {
                        conViewHolder.setBottomLineVisible(false);
                    }
                }
            }else if (viewType == TYPE_DIV){
                if (viewHolder instanceof TopLineHolder){
                    TopLineHolder holder = (TopLineHolder)viewHolder;
                    if (holder.topLine != null){
                        // Divider rows always hide their top line and keep their space.
                        holder.topLine.setVisibility(View.INVISIBLE);
                    }
                }
            }else if (viewType == TYPE_HEAD){
                if (viewHolder instanceof HeadHolder){
                    Common.TitleItem titleItem = (Common.TitleItem)baseItem;
                    HeadHolder holder = (HeadHolder)viewHolder;
                    holder.setHeadText(titleItem.title);
                }
            }else if (viewType == TYPE_TOPIC){
                if (viewHolder instanceof TopicHolder){
                    BirthPackageBottomItem topicItem = (BirthPackageBottomItem)baseItem;
                    TopicHolder holder = (TopicHolder)viewHolder;
                    // The topic row shows at most MAX_TOPIC_AVATAR_COUNT avatars from the bottom
                    // item's files, followed by its title.
                    holder.setAvatars(topicItem.fileItemList);
                    holder.setTopicTitle(topicItem.title);
                }
            }else if (viewType == TYPE_MORE){
                if (viewHolder instanceof RecyclerMoreHolder){
                    RecyclerMoreHolder holder = (RecyclerMoreHolder)viewHolder;
                    // The more row is always bound in its loading state.
                    holder.setLoading(true);
                }
            }
        }

        @Override
        public String getCacheDir() {
            return Config.getPregnentCachePath();
        }

        /**
         * Logs a view event for each content row between the first and last visible positions. It
         * is skipped when the layout manager reports -1, as before any layout, or when a position
         * falls outside items.
         */
        public void callBottomMore() {
            if(layoutManager == null || items == null || items.isEmpty()) {
                return;
            }
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (firstPos >= 0 && firstPos < items.size()
                    && lastPos >= 0 && lastPos < items.size()) {
                for (int i = firstPos; i <= lastPos; i++) {
                    BaseItem item = items.get(i);
                    if (item != null) {
                        if (item.itemType == TYPE_CONTENT) {
                            PgntBirthPackageItem pgntBirthPackageItem = (PgntBirthPackageItem) item;
                            PgntBirthPackageActivity.this.addLog("View", pgntBirthPackageItem.logTrackInfo, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for one package row. It also works as an image-load target, so a loaded bitmap goes
     * loadResult, then onImageLoaded, then setGoodsIcon, and load errors and placeholders are
     * ignored.
     */
    static class BirthPackageContentHolder extends BaseRecyclerHolder implements ITarget {
        private ImageView selectIcon;
        private ImageView moreIcon;
        private RelativeLayout mainContainer;
        private MonitorTextView titleView;
        private MonitorTextView subTitleView;
        private LinearLayout tagContainer;
        private LinearLayout hideContainer;
        private MonitorTextView descriptionView;
        private MonitorTextView prepareDetailView;
        private RelativeLayout goodsContainer;
        private ImageView goodsIcon;
        private MonitorTextView priceTypeView;
        private MonitorTextView priceView;
        private MonitorTextView goodsTitleView;
        private View bottomLine;
        private boolean selected;
        private int paddingTop;
        private int paddingBottom;
        /**
         * Set by bind and passed to the listener on long click. It stays -1 until the first bind.
         */
        private int position = -1;
        private BirthPackageContentHolder.BirthPackageItemSelectListener listener;

        @Override
        public void loadResult(Object result, int index) {
            this.onImageLoaded((Bitmap)result, index);
        }

        public BirthPackageContentHolder(View view) {
            super(view);
            selectIcon = (ImageView) view.findViewById(R.id.iv_birth_package);
            moreIcon = (ImageView) view.findViewById(R.id.iv_more);
            mainContainer = (RelativeLayout) view.findViewById(R.id.rl_main_container);
            titleView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_list_title);
            subTitleView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_list_sub_title);
            tagContainer = (LinearLayout) view.findViewById(R.id.ll_birth_package_tag_container);
            hideContainer = (LinearLayout) view.findViewById(R.id.ll_birth_package_hide_container);
            descriptionView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_item_description);
            prepareDetailView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_prepare_detail);
            goodsContainer = (RelativeLayout) view.findViewById(R.id.rl_birth_package_goods_container);
            goodsIcon = (ImageView) view.findViewById(R.id.iv_birth_package_goods_icon);
            priceTypeView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_price_type);
            priceView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_price);
            goodsTitleView = (MonitorTextView) view.findViewById(R.id.tv_birth_package_goods_title);
            bottomLine = view.findViewById(R.id.bottom_line);

            // Initial row state: the hidden details container is shown with the fold-up icon, the
            // row is unselected, long click is wired, the goods block is hidden and the more icon
            // is invisible. Paddings are converted from 5dp and 10dp to pixels once, here.
            foldUp();
            setSelected(false);
            setupLongClick();
            goodsContainer.setVisibility(View.GONE);
            moreIcon.setVisibility(View.INVISIBLE);
            paddingTop = ScreenUtils.dp2px(view.getContext(), 5);
            paddingBottom = ScreenUtils.dp2px(view.getContext(), 10);

        }

        private void setupLongClick() {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long clicks are always consumed by returning true, and they reach the
                    // listener only after setListener has been called.
                    if (BirthPackageContentHolder.this.listener != null) {
                        BirthPackageContentHolder.this.listener.onLongClick(BirthPackageContentHolder.this.position);
                    }
                    return true;
                }
            });
        }

        public void setListener(@NonNull BirthPackageContentHolder.BirthPackageItemSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Returns early if the row view or its context is missing. Otherwise it records the
         * adapter position and shows the check state, title and amount.
         */
        public void bind(@NonNull PgntBirthPackageItem item, int position, LongSparseArray<Boolean> foldStates) {
            if(itemView == null){
                return;
            }
            Context context = itemView.getContext();
            if (context == null) {
                return;
            }
            this.position = position;
            setSelected(item.isCheck);
            titleView.setText(item.title);
            subTitleView.setText(item.amount);

            // Tag views are rebuilt from scratch on every bind so a recycled row does not keep the
            // previous row's tags. Empty tag strings are skipped, and each tag gets a 7dp right
            // margin.
            tagContainer.removeAllViews();
            List<String> tags = item.tags;
            TextView tagTextView;
            if (tags != null && tags.size() > 0) {
                for (int index = 0; index < tags.size(); index++) {
                    String tag = tags.get(index);
                    if (!TextUtils.isEmpty(tag)) {
                        tagTextView = new BirthPackageStrokedTextView(context, tag);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = ScreenUtils.dp2px(context, 7);
                        tagTextView.setLayoutParams(params);
                        tagContainer.addView(tagTextView);
                    }
                }
            }

            // The description is hidden and cleared when it is empty or the row's type is 1. The
            // prepare detail is shown only when prepareNum is positive and the type is not 1,
            // formatted with the community number format.
            if (TextUtils.isEmpty(item.desc) || item.type == 1) {
                descriptionView.setVisibility(View.GONE);
                descriptionView.setText("");
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.desc);
            }
            if (item.prepareNum > 0 && item.type != 1) {
                prepareDetailView.setVisibility(View.VISIBLE);
                prepareDetailView.setText(String.format(context.getString(R.string.birth_package_prepare_detail), CommunityUtils.getCommunityFormatNum(context, item.prepareNum)));
            } else {
                prepareDetailView.setText("");
                prepareDetailView.setVisibility(View.GONE);
            }
            // The extra 10dp bottom padding is used only when both the description and the prepare
            // detail are hidden. Otherwise the bottom padding is 0.
            if (descriptionView.getVisibility() == View.GONE && prepareDetailView.getVisibility() == View.GONE) {
                mainContainer.setPadding(0, paddingTop, 0, paddingBottom);
            } else {
                mainContainer.setPadding(0, paddingTop, 0, 0);
            }
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            // Only the icon shows the selected state, and the stored flag is kept for the holder's
            // own use.
            selectIcon.setImageResource(selected ? R.drawable.ic_select_baby_selected : R.drawable.ic_select_baby_unselected);
        }

        /**
         * In edit mode the check icon is visible, the title has no left margin and the details
         * container is indented 50dp. Otherwise the icon is gone and both use a 14dp margin. The
         * margins are changed in the existing layout params.
         */
        public void setEditMode(boolean editMode) {
            if(selectIcon != null) {
                selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
            if(titleView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
                if(params != null) {
                    if (editMode) {
                        params.leftMargin = 0;
                    } else {
                        params.leftMargin = ScreenUtils.dp2px(titleView.getContext(), 14);
                    }
                }
            }
            if(hideContainer != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)hideContainer.getLayoutParams();
                if(params != null) {
                    if (editMode) {
                        params.leftMargin = ScreenUtils.dp2px(hideContainer.getContext(), 50);
                    } else {
                        params.leftMargin = ScreenUtils.dp2px(hideContainer.getContext(), 14);
                    }
                }
            }
        }

        /**
         * Shows the details container with the fold-up icon. The more icon stays invisible, as set
         * in the constructor.
         */
        public void foldUp() {
            if (hideContainer != null) {
                hideContainer.setVisibility(View.VISIBLE);
                moreIcon.setImageResource(R.drawable.ic_birth_package_fold_up);
            }
        }

        public void setGoodsIcon(Bitmap goodsBitmap) {
            // A null bitmap clears the goods image, which is how bind wipes recycled content.
            if (goodsIcon != null){
                goodsIcon.setImageBitmap(goodsBitmap);
            }
        }

        public void setBottomLineVisible(boolean visible) {
            if (bottomLine != null) {
                bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void onImageLoaded(Bitmap bitmap, int index) {
            this.setGoodsIcon(bitmap);
        }

        @Override
        public void loadError(Drawable drawable, int index) {}

        @Override
        public void loadPlaceholder(Drawable drawable, int index) {}

        public interface BirthPackageItemSelectListener {
            void onLongClick(int position);

            void onGoodsViewClick(PgntBirthPackageItem.PgntBirthPackageGoodsItem pgntBirthPackageGoodsItem);
        }
    }

    static class TopicHolder extends BaseRecyclerHolder{
        private MonitorTextView topicTitle;
        private LinearLayout avatarList;
        private int avatarSize;

        public TopicHolder(View view) {
            super(view);
            topicTitle = (MonitorTextView) view.findViewById(R.id.tv_topic_title);
            avatarList = (LinearLayout) view.findViewById(R.id.ll_topic_avatar_list);
            Context context = view.getContext();
            if(context != null) {
                // The avatar size stays 0 if the view has no context, and then createAvatarView
                // returns null so no avatars are added.
                avatarSize = ScreenUtils.dp2px(context, 21);
            }
        }

        public void setTopicTitle(String title){
            if(topicTitle != null) {
                topicTitle.setText(title);
            }
        }

        /**
         * fileItems must not be null. Old avatar views are removed first, and then up to
         * MAX_TOPIC_AVATAR_COUNT circle views are added. For example, six files give four views.
         * Each file is given the avatar size and a fit type before it is loaded into its view.
         */
        public void setAvatars(@NonNull List<FileItem> fileItems) {
            int maxSize = Math.min(fileItems.size(), MAX_TOPIC_AVATAR_COUNT);
            avatarList.removeAllViews();
            for (int i = 0; i < maxSize; ++i) {
                ImageView imageView = createAvatarView();
                if (imageView != null) {
                    avatarList.addView(imageView);
                    if (itemView != null)  {
                        FileItem fileItem = fileItems.get(i);
                        if (fileItem != null) {
                            fileItem.displayWidth = avatarSize;
                            fileItem.displayHeight = avatarSize;
                            fileItem.fitType = 2;
                            BTImageLoader.loadImage(itemView.getContext(), fileItem, imageView);
                        }
                    }
                }
            }
        }

        private ImageView createAvatarView() {
            if (itemView != null && avatarSize != 0) {
                CircleImageView imageView = new CircleImageView(itemView.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(avatarSize, avatarSize));
                return imageView;
            }
            return null;
        }

    }

    /**
     * Image view that rounds every bitmap set on it. A null bitmap, or running out of memory while
     * rounding, hides the view instead of showing an empty slot.
     */
    static class CircleImageView extends ImageView {

        public CircleImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            if (bm == null) {
                setVisibility(View.GONE);
                return;
            }
            try {
                super.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(bm, 0));
                setVisibility(View.VISIBLE);
            } catch (OutOfMemoryException e) {
                setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

    }

    /**
     * Holder for the heading row, whose text is the title built from the counters.
     */
    static class HeadHolder extends BaseRecyclerHolder{
        private TextView headText;

        public HeadHolder(View view) {
            super(view);
            headText = (TextView) view.findViewById(R.id.tv_birth_package_head);
        }

        public void setHeadText(String title){
            if(headText != null) {
                headText.setText(title);
            }
        }
    }

    /**
     * Holder for divider rows. Binding only hides their top line.
     */
    static class TopLineHolder extends BaseRecyclerHolder{
        private View topLine;

        public TopLineHolder(View view) {
            super(view);
            topLine = view.findViewById(R.id.top_line);
        }
    }
}
