/*
 * Shows either a class's notice list or its homework list from data held by LitClassMgr; the
 * "type" extra chooses which (1 for notices, 3 for homework). onCreate draws any cached activities
 * at once and asks the manager to refresh. The manager's answers arrive as messages registered in
 * onRegisterMessageReceiver; these rebuild, append to, patch or trim the shared mItems list that
 * NoticeAdapter draws. While the screen is paused, changes set pendingRefresh instead of
 * redrawing, and onResume applies them. For homework, a header above the rows reports local upload
 * progress and counts, and destroying the screen resets the manager's upload record for the class.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitClassNoticeItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mItems, mListView, mState, mIsScroll, mIsGetMore, mEmpty, mProgress and mUpdateBar without
 * declaring them here, and starts and stops file loading around each change to the list.
 */
public class LitClassNoticeListActivity extends BTListBaseActivity {
    private NoticeAdapter adapter;
    private long litClassId;
    private MonitorTextView uploadTitleView;
    private View uploadHeadView;
    private ImageView uploadProgressView;
    private ImageView uploadDoneView;
    private AnimationDrawable uploadAnimation;
    private TitleBar titleBar;
    /**
     * Holds the id returned by the last request for more items, and stays 0 until onBTMore runs.
     * While it is 0, no list reply counts as the current page.
     */
    private int requestId = 0;
    private View noticeEmptyView;
    /**
     * Set once a publish or detail screen returns RESULT_OK; finishWithResult then passes
     * RESULT_OK back to the caller.
     */
    private boolean needResult = false;
    /**
     * While paused, message handlers only set pendingRefresh; onResume then calls refreshItems
     * once and clears the flag.
     */
    private boolean paused;
    private boolean pendingRefresh;
    /**
     * Stays -1 when the extra is missing; then no notice or homework branch runs, so nothing loads
     * and no title is set.
     */
    private int listType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getIntent().getIntExtra("type", -1);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // When the manager has no class for the id (0 when the extra is missing), the screen
        // finishes before any layout is set, so no later step of onCreate runs.
        if (litClassMgr.getLitClass(litClassId) == null) {
            finish();
            return;
        }

        setContentView(R.layout.lit_notice_list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mEmpty = findViewById(R.id.empty);
        //空状态
        noticeEmptyView = findViewById(R.id.notice_empty);
        TextView publishTv = noticeEmptyView.findViewById(R.id.publish_tv);
        publishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublishNotice();
            }
        });
        TextView tipTv = noticeEmptyView.findViewById(R.id.tip_tv);
        // The texts for the empty view and the title are chosen per list type; any other type
        // keeps the layout defaults.
        if (listType == 1) {
            tipTv.setText(R.string.str_lit_notice_empty_tip);
            tipTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_notice, 0, 0);
            publishTv.setText(R.string.str_lit_notice_publish);
            titleBar.setTitle(R.string.str_lit_class_notice);
        } else if (listType == 3) {
            tipTv.setText(R.string.str_lit_work_empty_tip);
            tipTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_homework, 0, 0);
            publishTv.setText(R.string.str_lit_work_publish);
            titleBar.setTitle(R.string.str_lit_class_work);
        }
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                LitClassNoticeListActivity.this.onListItemClick(position);
            }
        });
        // Only the homework list gets the upload header, so for notices uploadHeadView and the
        // other upload views stay null and the upload methods return early.
        if (listType == 3) {
            initUploadBar();
        }
        if (listType == 1) {
            List<Activity> activities = litClassMgr.getNoticeList(litClassId);
            if (activities == null || activities.isEmpty()) {
                // With no cached activities the screen enters state 1 and waits for the refresh
                // reply; otherwise it shows the cached rows in state 0 at once.
                setState(1, false, false, true);
            } else {
                setState(0, false, false, true);
                refreshItems();
            }
            // The refresh runs in both cases. requestId is still 0 at this point, so its list/get
            // reply is not treated as a page and is rebuilt through refreshItems.
            litClassMgr.refreshNoticeList(litClassId);
        } else if (listType == 3) {
            List<Activity> activities = litClassMgr.getWorkList(litClassId);
            if (activities == null || activities.isEmpty()) {
                setState(1, false, false, true);
            } else {
                setState(0, false, false, true);
                refreshItems();
            }
            litClassMgr.refreshWorkList(litClassId);
        }
    }

    /**
     * Inflates the header with the list as parent for layout parameters but does not attach it;
     * addHeaderView puts it above the rows, which is why click positions are shifted by the header
     * count.
     */
    private void initUploadBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View upload = inflater.inflate(R.layout.lit_home_work_upload_bar, mListView, false);
        uploadHeadView = upload.findViewById(R.id.head_view);
        TextView lookup = (TextView) upload.findViewById(R.id.lookup);
        lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassNoticeListActivity.this, UploadHomeWorkListActivity.class);
                intent.putExtra("lit_class_id", litClassId);
                startActivity(intent);
            }
        });
        uploadTitleView = (MonitorTextView) upload.findViewById(R.id.title_tv);
        uploadProgressView = (ImageView) upload.findViewById(R.id.upload_pro);
        // The cast needs the progress image's drawable to be an AnimationDrawable; the start and
        // stop calls below drive it.
        uploadAnimation = (AnimationDrawable) uploadProgressView.getDrawable();
        uploadDoneView = (ImageView) upload.findViewById(R.id.iv_upload_done);

        mListView.addHeaderView(upload);
    }

    /**
     * Runs for each progress message: it reveals the header and writes the percentage.
     */
    private void updateUploadProgress(int progress) {
        setViewShown(uploadHeadView, true);
        setUploadingText(progress);
    }

    /**
     * Accepts a null view and does nothing with it. Hiding uses GONE so the header takes no space,
     * and visibility is written only when it would change.
     */
    private void setViewShown(View v, boolean shown) {
        if (v == null) {
            return;
        }
        int visibility = v.getVisibility();
        if (shown) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner, starts its animation if it is not running, and writes the uploading label
     * followed by the percent; for example, progress 42 gives the label text plus "42%".
     */
    private void setUploadingText(int progress) {
        if (uploadTitleView != null) {
            BTViewUtils.setViewVisible(uploadProgressView);
            if (uploadAnimation != null && !uploadAnimation.isRunning()) {
                uploadAnimation.start();
            }
            uploadTitleView.setTextColor(0xff858d9a);
            uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_uploading) + progress + "%");
        }
    }

    /**
     * Reacts to upload and submit messages using the four counts from getWorkLocalState, read as
     * succeeded, failed, ready and uploading. Unlike refreshWorkUploadState, it never shows or
     * hides the header and never reads the progress value.
     */
    private void refreshUploadState() {
        if (uploadProgressView == null || uploadTitleView == null || uploadDoneView == null) {
            return;
        }
        // The array needs at least four entries; indexes 0 to 3 are read below.
        int[] progressData = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, true);
        int succeededUp = progressData[0];
        int failedUp = progressData[1];
        int ready = progressData[2];
        int uploading = progressData[3];
        // When nothing has failed, is waiting or is uploading, the manager's stored file size is
        // cleared and the label first reads 100%. The success text below replaces it when the
        // succeeded count is not negative.
        if (failedUp > 0 || uploading > 0 || ready > 0) {
        } else {
            BTEngine.singleton().getLitClassMgr().clearFileSize(5);
            setUploadingText(100);
        }
        // While anything is uploading, the current label and spinner are left as they are.
        // Otherwise the spinner stops and the label shows, in priority order, the failed count,
        // then the ready count, then success.
        if (uploading > 0) {
        } else {
            uploadProgressView.setVisibility(View.GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            if (failedUp > 0) {
                // The failure count uses its own text colour, so it stands apart from the waiting
                // and success labels.
                uploadTitleView.setTextColor(0xffff6248);
                uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading, failedUp));
                uploadDoneView.setVisibility(View.GONE);
            } else {
                if (ready > 0) {
                    //UI上显示待发布数量
                    uploadTitleView.setTextColor(0xff858d9a);
                    uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading, ready));
                    uploadDoneView.setVisibility(View.GONE);
                } else if (succeededUp >= 0) {
                    uploadTitleView.setTextColor(0xff858d9a);
                    uploadDoneView.setVisibility(View.VISIBLE);
                    uploadTitleView.setText(R.string.str_lit_home_work_upload_succeed);
                    uploadDoneView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Redraws the whole header from the manager's state each time the screen resumes. The header
     * is hidden when all four counts are zero or less; otherwise it is shown and picks the
     * uploading, failed, waiting or success view in that order. For example, counts {2,1,0,0} give
     * the failed label with count 1.
     */
    private void refreshWorkUploadState() {
        if (uploadProgressView == null || uploadTitleView == null || uploadDoneView == null) {
            return;
        }
        int[] progressData = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, true);
        int succeededUp = progressData[0];
        int failedUp = progressData[1];
        int ready = progressData[2];
        int uploading = progressData[3];
        if (succeededUp <= 0 && failedUp <= 0 && uploading <= 0 && ready <= 0) {
            //隐藏
            setViewShown(uploadHeadView, false);
        } else {
            setViewShown(uploadHeadView, true);
            if (uploading > 0) {
                //上传中
                uploadProgressView.setVisibility(View.VISIBLE);
                uploadDoneView.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                // Reads the percentage from the manager rather than waiting for the next progress
                // message, so the label is current right after resume.
                int progress = BTEngine.singleton().getLitClassMgr().getWorkProgress(litClassId);
                setUploadingText(progress);
            } else {
                uploadProgressView.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                if (failedUp > 0) {
                    uploadTitleView.setTextColor(0xffff6248);
                    uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading, failedUp));
                    uploadDoneView.setVisibility(View.GONE);
                } else {
                    if (ready > 0) {
                        //UI上显示待发布数量
                        uploadTitleView.setTextColor(0xff858d9a);
                        uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading, ready));
                        uploadDoneView.setVisibility(View.GONE);
                    } else if (succeededUp >= 0) {
                        uploadTitleView.setTextColor(0xff858d9a);
                        uploadDoneView.setVisibility(View.VISIBLE);
                        uploadTitleView.setText(R.string.str_lit_home_work_upload_succeed);
                        uploadDoneView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Positions from the ListView include header rows, so the header count is subtracted. With the
     * upload header, position 1 maps to item 0, and a tap on the header itself gives -1 and is
     * ignored. The more row (type 1) opens nothing.
     */
    private void onListItemClick(int position) {
        if (adapter == null || mListView == null)
            return;
        int headerCount = mListView.getHeaderViewsCount();
        int index = position - headerCount;
        if (index >= 0 && index < adapter.getCount()) {
            BaseItem baseItem = (BaseItem) adapter.getItem(index);
            if (baseItem == null) {
                return;
            }
            if (baseItem.itemType == 0
                    || baseItem.itemType == 2) {
                LitActivityItem item = (LitActivityItem) baseItem;
                openActivityDetail(item.actId);
            }
        }
    }

    /**
     * Rebuilds mItems from the manager's cached list for the current type, mapping notices to item
     * type 0 and homework to type 2. An old item with the same actId is reused and updated in
     * place, so its state survives. A type 1 more row is added when the cloud reports more.
     */
    private void refreshItems() {
        List<BaseItem> items = new ArrayList<>();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> activities = null;
        boolean hasMore = false;
        int type = 0;
        if (listType == 1) {
            activities = litClassMgr.getNoticeList(litClassId);
            hasMore = litClassMgr.hasMoreNoticeOnCloud(litClassId);
            type = 0;
        } else if (listType == 3) {
            activities = litClassMgr.getWorkList(litClassId);
            hasMore = litClassMgr.hasMoreWorkOnCloud(litClassId);
            type = 2;
        }
        if (activities != null && !activities.isEmpty()) {
            int i = 0;
            long actId = 0;
            while (i < activities.size()) {
                Activity a = activities.get(i);
                if (a != null) {
                    if (a.getActid() != null) {
                        actId = a.getActid();
                    }

                    LitActivityItem item = null;

                    // Each matched old item is removed from mItems, so it cannot be matched again.
                    // For example, old [A,B] and new [B,C] reuse B and create C, and A is dropped
                    // when mItems is replaced.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem oldItem = mItems.get(j);
                            if (oldItem != null && oldItem.itemType == type) {
                                LitActivityItem old = (LitActivityItem) oldItem;
                                if (old.actId == actId) {
                                    old.update(a, this);
                                    item = old;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new LitActivityItem(type, a, this);
                    }
                    items.add(item);
                }
                i++;
            }
            // The more row is added only when at least one activity exists; an empty result has no
            // more row even if the cloud reports more.
            if (hasMore) {
                BaseItem item = new BaseItem(1);
                items.add(item);
            }
        }
        mItems = items;
        // File loading is stopped before the adapter sees the new items.
        stopFileLoad();

        // An empty result shows the empty view that fits the viewer's role and removes the right
        // tool; a non-empty result hides it and lets updateRightTool decide.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
            updateRightTool(false);
        } else {
            setEmptyVisible(false, false, null);
            updateRightTool(true);
        }
        // The adapter is created on the first build and only notified after that.
        if (adapter == null) {
            adapter = new NoticeAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page from a load-more reply. It first drops the last type 1 more row, searching
     * from the end, then adds an item for each non-null activity and a fresh more row if hasMore.
     * With a null or empty list only the more row is removed, which ends paging.
     */
    private void addActivities(List<Activity> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem oldItem = mItems.get(i);
                    if (oldItem != null && oldItem.itemType == 1) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Activity a = list.get(i);
                if (a != null) {
                    mItems.add(new LitActivityItem(type, a, this));
                }
            }
            if (hasMore) {
                BaseItem item = new BaseItem(1);
                mItems.add(item);
            }
        }
        stopFileLoad();

        if (adapter == null) {
            adapter = new NoticeAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a change deferred while paused with one full rebuild; otherwise it restarts file
     * loading unless the list is scrolling. The homework header is redrawn on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingRefresh) {
            refreshItems();
            pendingRefresh = false;
        } else {
            if (!mIsScroll) {
                startFileLoad();
            }
        }
        if (listType == 3) {
            refreshWorkUploadState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * For homework, tells the manager to reset this class's upload record when the screen is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listType == 3) {
            BTEngine.singleton().getLitClassMgr().resetHomeWorkUpload(litClassId);
        }

        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Both the title-bar back button and the hardware back key end here, so the caller receives
     * RESULT_OK once a child screen has reported success.
     */
    private void finishWithResult() {
        if (needResult) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Set on back key down, so onKeyUp finishes only for a press whose down event reached this
     * activity.
     */
    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Managers and the waiting mode use the generic empty view. Other users get the notice empty
     * view with its publish button, and for that view the waiting flag is always passed as false.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean waittingMode, String msg) {
        if (hasManageRight() || waittingMode) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, waittingMode, msg);
        } else {
            BTViewUtils.setEmptyViewVisible(noticeEmptyView, this, visible, false, msg);
        }
    }

    /**
     * Handles the /litclass/acti/new reply. It swaps the local item whose actId is localActId for
     * a fresh item built from the manager's activity actId. Cached files are copied index by
     * index, with load state and tag reset, and the old key is kept, so the new item starts from
     * the files the local item already had.
     */
    private void updateActivity(long localActId, long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity a = litClassMgr.findActivity(litClassId, actId);
        if (a == null) return;
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        LitActivityItem old = null;
        int index = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem oldItem = mItems.get(i);
                if (oldItem != null && oldItem.itemType == type) {
                    old = (LitActivityItem) oldItem;
                    // Only items the manager reports as local can match, so a server item that
                    // happens to share the number is never replaced.
                    if (LitClassMgr.isLocal(old.actState) && old.actId == localActId) {
                        index = i;
                        break;
                    } else {
                        old = null;
                    }
                }
            }
        }
        if (old != null) {
            LitActivityItem newActivity = new LitActivityItem(type, a, this);
            if (old.fileItemList.size() > 0) {
                for (int i = 0; i < old.fileItemList.size(); i++) {
                    FileItem newFileItem = null;
                    if (newActivity.fileItemList != null && i < newActivity.fileItemList.size()) {
                        newFileItem = newActivity.fileItemList.get(i);
                    }
                    if (newFileItem != null) {
                        FileItem oldFileItem = old.fileItemList.get(i);
                        if (oldFileItem != null) {
                            newFileItem.cachedFile = oldFileItem.cachedFile;
                            newFileItem.loadState = 0;
                            newFileItem.loadTag = null;
                        }
                    }
                }
            }
            newActivity.updateKey(old.key);
            mItems.set(index, newActivity);
            // When the screen is visible, the list also scrolls to the replaced row, offset by the
            // header count; when paused, a full rebuild runs on resume instead.
            if (paused) {
                pendingRefresh = true;
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (index >= 0) {
                    mListView.setSelection(index + mListView.getHeaderViewsCount());
                }
            }
        }
    }

    /**
     * Updates the item with this actId in place from the manager's copy; this serves the confirm,
     * read and update messages. An id that is not in the list or not in the manager changes
     * nothing.
     */
    private void refreshActivity(long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity a = litClassMgr.findActivity(litClassId, actId);
        if (a == null) return;
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        LitActivityItem old = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem oldItem = mItems.get(i);
                if (oldItem != null && oldItem.itemType == type) {
                    old = (LitActivityItem) oldItem;
                    if (old.actId == actId) {
                        break;
                    } else {
                        old = null;
                    }
                }
            }
        }
        if (old != null) {
            old.update(a, this);
            if (paused) {
                pendingRefresh = true;
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Adding or removing a remark only triggers a new homework list refresh, and the reply to
        // that refresh rebuilds the rows.
        registerMessageReceiver("/litclass/acti/homework/remark", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (listType == 3) {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        litClassMgr.refreshWorkList(litClassId);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/remark/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (listType == 3) {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        litClassMgr.refreshWorkList(litClassId);
                    }
                }
            }
        });
        // A successful submit for this class refreshes the header counts and rebuilds the rows. An
        // error is shown only while the screen is visible, using the network message for network
        // codes and the reply's error text otherwise.
        registerMessageReceiver("/litclass/acti/homework/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long classId = msg.getData().getLong("cid", 0);
                    if (classId == litClassId) {
                        refreshUploadState();
                        refreshItems();
                    }
                } else {
                    if (paused) {
                        return;
                    }
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassNoticeListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        // Upload state changes are applied only when the message's cid equals this class.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    if (bundle.getLong("cid", 0) == litClassId) {
                        refreshUploadState();
                    }
                }
            }
        });
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long classId = bundle.getLong("cid", 0);
                    int progress = bundle.getInt("upload_progress", 0);
                    // The condition holds only for a positive cid equal to this class, so a
                    // message without cid, read as 0, is ignored. A missing percentage reads as 0.
                    if (classId > 0 && (classId <= 0 || classId == litClassId)) {
                        updateUploadProgress(progress);
                    }
                }
            }
        });
        // Notice confirmations and homework read receipts refresh the single affected row.
        registerMessageReceiver("/litclass/acti/notice/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    refreshActivity(actId);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/confirm/read", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    refreshActivity(actId);
                }
            }
        });
        // setState(0) runs first, so the refresh or load-more state ends whatever the result. A
        // reply is the current page only when requestId is set and equals the reply's id; any
        // other reply is rebuilt from the manager's cache.
        registerMessageReceiver("/litclass/acti/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle extra = msg.getData();
                boolean isCurMsg = false;
                int reqId = extra.getInt("requestId", 0);
                if (requestId != 0 && requestId == reqId) {
                    isCurMsg = true;
                }

                if (isMessageOK(msg)) {
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    List<Activity> list = res.getActivities();

                    boolean hasMore = false;
                    // A page of 20 or more activities is taken to mean more may follow; for
                    // example, 20 appends a more row and 19 does not.
                    if (isCurMsg && list != null && list.size() >= 20) {
                        hasMore = true;
                    }
                    if (isCurMsg) {
                        addActivities(list, hasMore);
                    } else {
                        refreshItems();
                    }
                } else {
                    // On failure with nothing shown, the empty view appears in waiting mode, which
                    // setEmptyVisible sends to the generic view. A failed current page with rows
                    // already shown only removes the more row.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                        updateRightTool(false);
                    } else if (isCurMsg) {
                        addActivities(null, false);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long localActId = data.getLong("lactid", 0);
                    // lactid names the local item to replace and actid names the server activity
                    // that replaces it.
                    long actId = data.getLong("actid", 0);
                    updateActivity(localActId, actId);
                } else if (isMessageError(msg)) {
                    if (paused) {
                        return;
                    }
                    CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    refreshActivity(actId);
                } else if (isMessageError(msg)) {
                    if (paused) {
                        return;
                    }
                    CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                }
            }
        });
        // Removes the first row of the current type with this actId and redraws, or defers the
        // redraw while paused.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0);
                    if (mItems != null) {
                        int type = 0;
                        if (listType == 1) {
                            type = 0;
                        } else if (listType == 3) {
                            type = 2;
                        }
                        int index = -1;
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem oldItem = mItems.get(i);
                            if (oldItem != null && oldItem.itemType == type) {
                                LitActivityItem old = (LitActivityItem) oldItem;
                                if (old.actId == actId) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index >= 0 && index < mItems.size()) {
                            mItems.remove(index);
                            if (paused) {
                                pendingRefresh = true;
                            } else {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } else {
                    if (paused) {
                        return;
                    }
                    CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Only RESULT_OK matters here. Code 21 comes from the publish screen, and this list then
     * finishes and hands RESULT_OK on. Code 29 comes from the detail screen: the list rebuilds, or
     * marks pendingRefresh while paused, since the platform normally delivers results before
     * onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 21) {
            needResult = true;
            finishWithResult();
        } else if (requestCode == 29) {
            needResult = true;
            if (paused) {
                pendingRefresh = true;
            } else {
                refreshItems();
            }
        }
    }

    /**
     * True only when the class right level from Utils is 3. This flag chooses the empty view and
     * the right tool, and it is passed to each row.
     */
    private boolean hasManageRight() {
        return Utils.getLitClassRight(litClassId) == 3;
    }

    /**
     * Returns 1, the itemType this screen uses for its more row.
     */
    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    /**
     * A pull to refresh acts only in state 0, so it cannot overlap a running load-more in state 3;
     * its reply rebuilds the rows through the list/get listener.
     */
    @Override
    public void onDoRefresh(RefreshableView bar) {
        if (mState == 0) {
            setState(2, false, false, true);
            if (listType == 1) {
                BTEngine.singleton().getLitClassMgr().refreshNoticeList(litClassId);
            } else if (listType == 3) {
                BTEngine.singleton().getLitClassMgr().refreshWorkList(litClassId);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    /**
     * Stores the request id the manager returns, so the list/get listener can recognise its page
     * and append it.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            if (listType == 1) {
                requestId = litClassMgr.requestMoreNoticeList(litClassId);
            } else if (listType == 3) {
                requestId = litClassMgr.requestMoreWorkList(litClassId);
            }
        }
    }

    /**
     * Reads mItems directly, so every change to that list needs notifyDataSetChanged before the
     * ListView draws again.
     */
    class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The three view types cover itemType 0, 1 and 2; itemType is used directly as the
            // view type, so it must stay below 3.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem != null) {
                return baseItem.itemType;
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem baseItem = (BaseItem) getItem(i);
            if (baseItem == null) return null;
            // A recycled view always has this row's view type, so a view is inflated by type only
            // when none is given.
            if (view == null) {
                if (baseItem.itemType == 0 || baseItem.itemType == 2) {
                    view = LayoutInflater.from(LitClassNoticeListActivity.this).inflate(R.layout.lit_notice_list_item, viewGroup, false);
                } else {
                    view = LayoutInflater.from(LitClassNoticeListActivity.this).inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }

            if (baseItem.itemType == 0 || baseItem.itemType == 2) {
                LitActivityItem item = (LitActivityItem) baseItem;
                LitClassNoticeItemView itemView = (LitClassNoticeItemView) view;
                itemView.setInfo(item, hasManageRight(), listType);
                if (item.avatarItem != null) {
                    item.avatarItem.isAvatar = true;
                }
                // The avatar and thumb are cleared before loading, so a recycled row does not keep
                // the previous row's picture.
                itemView.setAvatar(null);
                BTImageLoader.loadImage(LitClassNoticeListActivity.this, item.avatarItem, itemView.getAvatar());

                FileItem fileItem = null;
                // Only the first file is shown, sized as a square of the photo-width dimension;
                // with no files the loader is given null.
                FileItem cover = item.fileItemList != null && item.fileItemList.size() > 0 ? item.fileItemList.get(0) : null;
                if (cover != null) {
                    int size = getResources().getDimensionPixelSize(R.dimen.lit_notice_photo_width);
                    cover.displayWidth = size;
                    cover.displayHeight = size;
                    fileItem = cover;
                }
                itemView.setThumb(null);
                BTImageLoader.loadImage(LitClassNoticeListActivity.this, fileItem, itemView.getThumb());
            } else { // more progress
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner in the more row follows mIsGetMore.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Opens the notice or homework detail screen by list type under request code 29, and an OK
     * result from it rebuilds the list. Any other type opens nothing.
     */
    private void openActivityDetail(long actId) {
        Intent intent = null;
        if (listType == 1) {
            intent = new Intent(this, LitClassNoticeDetailActivity.class);
        } else if (listType == 3) {
            intent = new Intent(this, LitClassWorkDetailActivity.class);
        }
        if (intent == null) return;
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("actId", actId);
        startActivityForResult(intent, 29);
    }

    /**
     * Opens the publishing screen with the list type under request code 21, and an OK result from
     * it finishes this screen.
     */
    private void openPublishNotice() {
        Intent intent = new Intent(LitClassNoticeListActivity.this, AddClassNoticeActivity.class);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class_add_type", listType);
        startActivityForResult(intent, 21);
    }

    /**
     * Managers get no right tool. Other users get a submit button that opens the publish screen,
     * shown only when the list has rows.
     */
    private void updateRightTool(boolean show) {
        if (hasManageRight()) {
            titleBar.setRightTool(0);
        } else if (show) {
            View rightView = titleBar.setRightTool(2);
            Button button = rightView.findViewById(R.id.btn_next);
            button.setText(getResources().getString(R.string.str_lit_submit));
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    openPublishNotice();
                }
            });
        } else {
            titleBar.setRightTool(0);
        }
    }
}
