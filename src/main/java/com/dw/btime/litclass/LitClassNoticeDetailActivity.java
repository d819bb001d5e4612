/*
 * Shows one class notice as a list: a description row, an optional lead video, the attached files,
 * a divider and, for rights 1 or 2, a received/unreceived section with a head row and one tab's
 * rows. onCreate binds the views, then takes the notice from the class manager's cache or, when
 * mIsModuleSkip is set, asks the server and builds the page in onActivityInfoGetted. Menu actions
 * lead to edit, delete and share flows, and message receivers answer server results by rebuilding
 * mItems, refreshing the receive rows or leaving the page. mItems, the two receive row lists,
 * mCurTab and mIsActOwner are shared by the list builders, the tab switcher and the bottom bar.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dw.btime.AddShareRecorder;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.bravero.webser.litclass.api.NoticeReceiveInfoListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LitClassNoticeDetailActivity extends LitClassActDetailBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindNoticeViews looks up its views, and
        // initAddCommentHelper runs first so the share menu entry has a helper to use.
        setContentView(R.layout.lit_class_notice_detail);
        initAddCommentHelper();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        mLitClass = mgr.getLitClass(mCid);

        bindNoticeViews();

        // With no cached class the right falls back to -1, which matches none of the checks for 1,
        // 2 or 3, so no receive list is loaded and the bottom bar logic runs as for a non-owner.
        mRight = mLitClass == null ? -1 : Utils.getLitClassRight(mLitClass);
        // On the module-skip path the notice is not read from the cache; the request carries
        // mSecret, and the menu and list are built later in onActivityInfoGetted.
        if (mIsModuleSkip) {
            setState(1, false, false, false);
            mgr.requestActivityInfo(mCid, mActId, mSecret);
        } else {
            mLitActivity = mgr.findActivity(mCid, mActId);
            // If the cached notice is missing, onCreate returns here, so neither the bottom bar
            // update nor the receive list and visit-count requests are made.
            if (mLitActivity == null) {
                setEmptyVisible(true, false, getResources().getString(R.string.str_notice_detail_empty));
                return;
            }
            mLogTrackInfo = mLitActivity.getLogTrackInfo();
            setEmptyVisible(false, false, null);
            setupNoticeMenu();
            rebuildNoticeItems();
        }
        updateBottomView();

        // Only rights 1 and 2 fetch who has received the notice; the reply comes back through the
        // receive list receiver registered in onRegisterMessageReceiver.
        if (mRight == 2 || mRight == 1) {
            mgr.requestNoticeReceiveList(mActId, mCid);
        }
        int ship = Utils.getLitClassShip(mLitClass);
        mgr.requestVisitNum(ship, mCid);
    }

    @Override
    protected void onActivityInfoGetted() {
        // Repeats the cache path of onCreate once the requested notice has arrived, with the same
        // order: menu first, so mIsActOwner is set before the rows and bottom bar read it.
        if (mLitActivity == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_notice_detail_empty));
            return;
        }
        setEmptyVisible(false, false, null);
        setupNoticeMenu();
        rebuildNoticeItems();
        updateBottomView();
    }

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    private void bindNoticeViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mBottomView = findViewById(R.id.view_bottom);
        mBottomTv = (MonitorTextView) findViewById(R.id.tv_bottom);
        // The bottom bar sends one remind to everyone still unreceived: uid 0 with remindAll true,
        // while onRemind passes a single row's ids. Right 3 never triggers it.
        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRight == 3) {
                    return;
                }
                String message = getResources().getString(R.string.str_litclass_notice_remind_confirm);
                String title = getResources().getString(R.string.str_prompt);
                String leftStr = getResources().getString(R.string.str_ok);
                String rightStr = getResources().getString(R.string.str_cancel);
                BTDialog.showCommonDialog(LitClassNoticeDetailActivity.this, title,
                        message, R.layout.bt_custom_hdialog, true,
                        leftStr, rightStr,
                        new BTDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {
                                BTEngine.singleton().getLitClassMgr().remindNotice(mActId, mCid, 0, true);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_title_detail_notice);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View back) {
                back();
            }
        });

        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                // A double tap on the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mListView = (ListView) findViewById(R.id.notice_detail_list);

        // Scroll events go to a listener bound to this activity's image loader, so image loading
        // follows the list's scroll state.
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader
                .with(LitClassNoticeDetailActivity.this), true, LitClassNoticeDetailActivity.this);
        mListView.setOnScrollListener(listener);
    }

    /**
     * Works out the title-bar menu for this notice and sets mIsActOwner. It must run before
     * rebuildNoticeItems, because the unreceived rows and the bottom bar both read mIsActOwner.
     */
    private void setupNoticeMenu() {
        boolean isLocal = false;
        // A notice counts as local when getLocal is non-null and positive; local notices can be
        // edited and deleted but not shared.
        if (mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0) {
            isLocal = true;
        }

        boolean actOwner = false;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid) {
            actOwner = true;
        }
        mIsActOwner = actOwner;
        // Module-skip pages never offer edit or delete, even to the owner. Share also depends on
        // Utils.allowShare for this class.
        boolean allowDelete = isLocal || actOwner;
        boolean allowEdit = isLocal || actOwner;
        if (mIsModuleSkip) {
            allowDelete = false;
            allowEdit = false;
        }
        boolean allowShare = !isLocal;

        if (!Utils.allowShare(mCid)) {
            allowShare = false;
        }

        // Menu entries are prepended, so the final order is share, edit, delete, then the default ones
        String[] oper = getResources().getStringArray(R.array.activity_oper);
        String[] operStrs = oper;
        int[] operTypes = {1};
        String operDelete = getResources().getString(R.string.str_activity_opera_delete);
        String operEdit = getResources().getString(R.string.str_activity_opera_edit);
        String operShare = getResources().getString(R.string.str_activity_opera_share);
        // Each enabled entry is written at index 0 of both arrays, so a string and its type code
        // stay at the same index. Example: owner of a shared, non-local notice gives types {4,1},
        // then {3,4,1}, then {8,3,4,1}.
        if (allowDelete) {
            operStrs = new String[oper.length + 1];
            operStrs[0] = operDelete;
            System.arraycopy(oper, 0, operStrs, 1, oper.length);

            int[] grownTypes = new int[operTypes.length + 1];
            grownTypes[0] = 4;
            System.arraycopy(operTypes, 0, grownTypes, 1, operTypes.length);
            operTypes = grownTypes;
        }
        if (allowEdit) {
            String[] grownStrs = new String[operStrs.length + 1];
            grownStrs[0] = operEdit;
            System.arraycopy(operStrs, 0, grownStrs, 1, operStrs.length);
            operStrs = grownStrs;

            int[] grownTypes = new int[operTypes.length + 1];
            grownTypes[0] = 3;
            System.arraycopy(operTypes, 0, grownTypes, 1, operTypes.length);
            operTypes = grownTypes;
        }
        if (allowShare) {
            String[] grownStrs = new String[operStrs.length + 1];
            grownStrs[0] = operShare;
            System.arraycopy(operStrs, 0, grownStrs, 1, operStrs.length);
            operStrs = grownStrs;

            int[] grownTypes = new int[operTypes.length + 1];
            grownTypes[0] = 8;
            System.arraycopy(operTypes, 0, grownTypes, 1, operTypes.length);
            operTypes = grownTypes;
        }

        // The more button appears only when there is more than one string entry and the page was
        // not opened from an album; otherwise the right tool is set to 0.
        if (!mFromAlbum && (operStrs.length > 1)) {
            mTitleBar.setRightTool(9);
            final String[] actStrs = operStrs;
            final int[] actTypes = operTypes;
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View more) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(actTypes)
                            .withValues(actStrs)
                            .build();
                    BTDialogV2.showListDialogV2(LitClassNoticeDetailActivity.this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            // Dispatch uses the type codes placed in actTypes, not list positions:
                            // 3 edits, 4 asks to delete, 8 loads the current notice into the
                            // comment helper and opens the share bar. Any other type does nothing
                            // here.
                            switch (type) {
                                case 3: {
                                    editNotice();
                                }
                                break;
                                case 4: {
                                    confirmDeleteNotice();
                                }
                                break;
                                case 8: {
                                    mAddCommentHelper.setReplyActId(mActId);
                                    mAddCommentHelper.updateLitActivity(mLitActivity);
                                    mAddCommentHelper.showShareBar();
                                }
                            }
                        }
                    });
                }
            });
        } else {
            mTitleBar.setRightTool(0);
        }
    }

    /**
     * Builds mItems anew on every call, so a refresh after an edit or update message drops every
     * old row, receive rows included.
     */
    private void rebuildNoticeItems() {
        if (mLitActivity == null) {
            return;
        }

        mItems = new ArrayList<>();
        mLitActItem = new LitActivityItem(0, mLitActivity, this);
        BaseItem baseItem = new NoticeDesItem(0, mLitActItem);
        mItems.add(baseItem);

        // The status defaults to 0 when the notice has no data or status; only status 1 leads to
        // the confirm call at the end.
        int status = 0;
        if (mLitActItem.noticeData != null && mLitActItem.noticeData.getStatus() != null) {
            status = mLitActItem.noticeData.getStatus();
        }

        int imgCount = 0;
        if (mLitActItem.fileItemList != null) {
            imgCount = mLitActItem.fileItemList.size();
        }

        // For actType 1 the first file becomes a lead video row of type 3, and imgCount drops by
        // one so that file is not listed again below. Example: three files give one lead row and
        // rows for indexes 1 and 2.
        if (mLitActItem.actType == 1) {
            FileItem fileItem = null;
            if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
                fileItem = mLitActItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                BaseItem videoFirstItem = new BTVideoItem(3, fileItem);
                mItems.add(videoFirstItem);
                imgCount--;
            }
        }

        if (imgCount > 0) {
            baseItem = new BaseItem(5);
            mItems.add(baseItem);
            // The loop skips a file already shown as the lead item. Only the first entry is built with
            // singleFileItem set to true.
            for (int i = 0; i < imgCount; i++) {
                // The index counts from the end of the list: with 3 files and imgCount 2 it reads
                // size 3 minus 2 plus i, that is 1 and 2; with no lead item and imgCount 3 it
                // reads 0, 1 and 2.
                FileItem fileItem = mLitActItem.fileItemList.get(mLitActItem.fileItemList.size() - imgCount + i);
                if (fileItem != null) {
                    boolean singleFileItem = false;
                    if (i == 0) {
                        singleFileItem = true;
                    }
                    BTVideoItem videoItem = new BTVideoItem(1, fileItem, singleFileItem);
                    mItems.add(videoItem);
                }
            }
        }

        BaseItem lineItem = new BaseItem(5);
        mItems.add(lineItem);

        // Receive rows are taken from the manager's cache here; the fresh list from the server
        // replaces them when its message arrives.
        if (mRight == 2 || mRight == 1) {
            List<NoticeReceiveInfo> list = BTEngine.singleton().getLitClassMgr().getNoticeReceiveInfo(mCid, mActId);
            updateReceiveItems(list);
        }

        // The adapter is created once and attached on the first build; later builds only notify
        // it.
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // For right 3 with notice status 1, each rebuild sends a confirm for the student's sid,
        // provided the class, its student and the sid are all present.
        if (mRight == 3 && status == 1 && mLitClass != null && mLitClass.getStudent() != null) {
            if (mLitClass.getStudent().getSid() != null) {
                BTEngine.singleton().getLitClassMgr().confirmNotice(mLitActivity, mLitClass.getStudent().getSid());
            }
        }
    }

    @Override
    public void onRemind(long actId, long cid, long uid, boolean remindAll) {
        BTEngine.singleton().getLitClassMgr().remindNotice(actId, cid, uid, remindAll);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        String key = "/litclass/acti/update";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // Only an update for the notice on screen rebuilds the page; a missing actid
                    // reads as 0.
                    long actId = bundle.getLong("actid", 0);
                    if (mActId == actId) {
                        showUpdatedActivity(actId);
                    }
                }
            }
        });

        key = "/litclass/acti/new";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lactId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    // Here the message is matched by its lactid against the current id, and the
                    // page then switches to the actid it carries, so mActId changes inside
                    // showUpdatedActivity.
                    if (mActId == lactId) {
                        showUpdatedActivity(actId);
                    }
                }
            }
        });

        key = "/litclass/acti/notice/receive/list/get";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    NoticeReceiveInfoListRes responseData = (NoticeReceiveInfoListRes) msg.obj;
                    List<NoticeReceiveInfo> list = null;
                    // A null response leaves the current receive rows as they are; otherwise the
                    // rows are rebuilt and the adapter notified.
                    if (responseData != null) {
                        list = responseData.getInfos();
                        updateReceiveItems(list);
                        notifyDataChanged();
                    }
                }
            }
        });
        key = "/litclass/acti/single/delete";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    // A successful delete marks the data as changed and as deleted before leaving,
                    // so back can report it; a failure shows the error for message.arg1.
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(LitClassNoticeDetailActivity.this, message.arg1);
                }
            }
        });

        key = "/litclass/acti/notice/remind";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    // After a remind the rows are rebuilt from the manager's cache, then the
                    // bottom bar is refreshed so its text and enabled state follow hasUnRemind.
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    List<NoticeReceiveInfo> list = mgr.getNoticeReceiveInfo(mCid, mActId);
                    updateReceiveItems(list);
                    notifyDataChanged();
                    updateBottomView();
                } else {
                    CommonUI.showError(LitClassNoticeDetailActivity.this, message.arg1);
                }
            }
        });
    }

    /**
     * Sorts receive entries into two row lists: status 1 becomes an unreceived row, which also
     * gets mIsActOwner, and any other status becomes a received row. Null entries are skipped.
     */
    private void updateReceiveItems(List<NoticeReceiveInfo> list) {
        if (mReceivedItemList == null) {
            mReceivedItemList = new ArrayList<>();
        } else {
            mReceivedItemList.clear();
        }
        if (mUnReceivedItemList == null) {
            mUnReceivedItemList = new ArrayList<>();
        } else {
            mUnReceivedItemList.clear();
        }
        // The row lists are cleared and removeAllReceiveItem runs before the empty check, so a
        // null or empty list leaves the page with no receive rows and no head row.
        removeAllReceiveItem();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (NoticeReceiveInfo noticeReceiveInfo : list) {
            if (noticeReceiveInfo == null) {
                continue;
            }
            if (noticeReceiveInfo.getStatus() == 1) {
                mUnReceivedItemList.add(new NoticeUnreceivedItem(7, noticeReceiveInfo, mIsActOwner));
            } else {
                mReceivedItemList.add(new NoticeReceivedItem(6, noticeReceiveInfo));
            }
        }


        // The head row is added only when at least one entry was sorted, and updateTabItem then
        // appends the rows of the current tab under it.
        if (((mReceivedItemList != null && !mReceivedItemList.isEmpty()) || (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()))) {
            if (mItems != null) {
                mItems.add(new ReceivedHeadItem(4, 4));
            }
            updateTabItem();
        }
    }


    private void confirmDeleteNotice() {
        String msg;
        // The delete prompt wording depends on whether anyone has received the notice yet.
        if (mReceivedItemList == null || mReceivedItemList.isEmpty()) {
            msg = getResources().getString(R.string.str_litclass_notice_delete1);
        } else {
            msg = getResources().getString(R.string.str_litclass_notice_delete2);
        }
        String title = getResources().getString(R.string.str_prompt);
        String leftStr = getResources().getString(R.string.str_ok);
        String rightStr = getResources().getString(R.string.str_cancel);
        BTDialog.showCommonDialog(this, title,
                msg, R.layout.bt_custom_hdialog, true,
                leftStr, rightStr,
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        Flurry.logEvent("Delete activity");
                        int year = 0;
                        int month = 0;
                        // Without a stored year and month, both come from the notice time;
                        // Calendar.MONTH counts from 0, so a March time gives month 3. With no
                        // notice time both stay 0.
                        if (mYear == 0 || mMonth == 0) {
                            if (mLitActivity.getActiTime() != null) {
                                GregorianCalendar gc = new GregorianCalendar();
                                gc.setTime(new Date(mLitActivity.getActiTime()));
                                year = gc.get(Calendar.YEAR);
                                month = gc.get(Calendar.MONTH) + 1;
                            }
                        } else {
                            year = mYear;
                            month = mMonth;
                        }
                        BTEngine.singleton().getLitClassMgr().deleteSingleActivity(mLitActivity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void editNotice() {
        // A local notice must first be prepared for editing; a non-zero return is an error code,
        // shown to the user, and the editor is not opened.
        if (LitClassMgr.isLocal(mLitActItem.actState)) {
            int temp = BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (temp != 0) {
                CommonUI.showError(LitClassNoticeDetailActivity.this, temp);
                return;
            }
        }
        Intent intent = new Intent(LitClassNoticeDetailActivity.this,
                AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 1);
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        // Request code 21 is the one onActivityResult reads back for edit results.
        startActivityForResult(intent, 21);
        Flurry.logEvent("Open edit activity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results reach neither the comment helper nor the
        // branches below.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Code 40 closes the page when its result reports the activity as deleted.
        if (requestCode == 40) {
            if (data != null) {
                boolean isDeleted = data.getBooleanExtra("act_delete", false);
                if (isDeleted) {
                    finish();
                }
            }
        } else if (requestCode == 21) {
            // After an edit the data is marked changed; unless the notice was deleted, its receive
            // state is reset in the manager and the page reloads it by the returned actId,
            // otherwise the page leaves.
            if (data != null) {
                mDataChanged = true;
                boolean isDeleted = data.getBooleanExtra("act_deleted", false);
                if (!isDeleted) {
                    long actId = data.getLongExtra("actId", 0);
                    BTEngine.singleton().getLitClassMgr().resetReceiveAfterEditAct(mCid, actId);
                    showUpdatedActivity(actId);
                } else {
                    back();
                }
            }
        } else if (requestCode == 186) {
            // Code 186 opens the share recorder with the returned bid, 0 when no data came back,
            // and the current notice when there is one.
            long bid = 0l;
            if (data != null) {
                bid = data.getLongExtra("bid", 0L);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("timeline_share_type", 0);
            if (mLitActivity != null) {
                intent.putExtra("activity_content", mLitActivity);
            }
            startActivityForResult(intent, 187);
        }

    }

    @Override
    protected void updateBottomView() {
        // Right 3 leaves the bottom bar untouched. For owners, tab 0 hides it and tab 1 shows it
        // only while someone is unreceived; other tab values change nothing.
        if (mRight == 3) {
            return;
        }
        if (mIsActOwner) {
            if (mCurTab == 0) {
                mBottomView.setVisibility(View.GONE);
            } else if (mCurTab == 1) {
                if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                    mBottomView.setVisibility(View.VISIBLE);
                    // The button stays enabled only while hasUnRemind is true; otherwise it shows
                    // the already-reminded text and is disabled.
                    if (hasUnRemind()) {
                        mBottomTv.setBTText(getResources().getString(R.string.str_litclass_remind_all));
                        mBottomTv.setEnabled(true);
                    } else {
                        mBottomTv.setBTText(getResources().getString(R.string.str_notice_has_remind));
                        mBottomTv.setEnabled(false);
                    }
                } else {
                    mBottomView.setVisibility(View.GONE);
                }
            }
        } else {
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * An id not found in the cache leaves the page as it was. When opened from a message, the
     * found notice is also stored as the selected object in config.
     */
    private void showUpdatedActivity(long actId) {
        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        if (activity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(activity);
            }
            mActId = actId;
            mLitActivity = activity;
            rebuildNoticeItems();
        }
    }

    @Override
    protected void updateTabItem() {
        // Rows of types 6 and 8 belong to tab 0 and types 7 and 9 to tab 1; each tab shows its own
        // rows, or its empty row when its list is empty.
        if (mCurTab == 0) {
            if (mItems != null && !mItems.isEmpty()) {
                // Drop the items of the other tab before adding this tab's items
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == 7 || item.itemType == 9) {
                        mItems.remove(item);
                    }
                }
                if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
                    mItems.addAll(mReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(8, 4));
                }
            }
        } else {
            // With mItems null or empty nothing is added, so the tab rows need the list built
            // first.
            if (mItems != null && !mItems.isEmpty()) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == 6 || item.itemType == 8) {
                        mItems.remove(item);
                    }
                }
                if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                    mItems.addAll(mUnReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(9, 4));
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // Page name reported for this screen; changing it changes how the screen is identified
        // wherever the name is used.
        return "Lit_Notice_Detail";
    }
}
