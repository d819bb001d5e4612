/*
 * Shows one class's homework submissions that are still local or were running in the last upload
 * run, and lets the user retry, delete, preview and play them. loadWorkList fills the inherited
 * mItems from LitClassMgr, and the inner HomeWorkAdapter draws each entry as a WorkUploadItemView.
 * Message receivers then change item state and upload progress in place, redrawing only rows that
 * are on screen. One AudioPlayer serves every row: its AudioHolder tag holds the hid being played,
 * and its per-hid seek cache feeds the progress bars. A bottom bar shows the failed count and a
 * retry-all button, and it is shown or hidden from counts computed after each change.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.litclass.view.WorkUploadItemView;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AudioHolder;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every lookup in this class casts each mItems entry to HomeWorkItem and matches rows by hid,
 * stopping at the first match.
 */
public class UploadHomeWorkListActivity extends BTListBaseActivity implements WorkUploadItemView.OnAudioPlayListener,
        WorkUploadItemView.OnPhotoClickListener, WorkUploadItemView.OnUploadListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener {
    /**
     * Read from the intent, with 0 as the default. It is used for every LitClassMgr query and is
     * passed to the activities this screen starts.
     */
    private long litClassId;
    private HomeWorkAdapter adapter;
    private AudioPlayer audioPlayer;
    /**
     * Base date for the per-item day numbers in updateDayHeaders. If the class has no create time,
     * the current time is used instead.
     */
    private Date classCreateTime;
    private View bottomBar;
    private TextView uploadInfoView;
    /**
     * True between onPause and onResume. While it is set, upload status messages defer the adapter
     * refresh through refreshPending, and submit errors are not shown.
     */
    private boolean paused;
    /**
     * Set when a row changed while the screen was paused. onResume uses it to refresh once instead
     * of refreshing on every message.
     */
    private boolean refreshPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        litClassId = intent.getLongExtra("lit_class_id", 0);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        // If the class is unknown, the activity finishes before any view or the player is set up.
        // Returning here matters because the rest of onCreate reads litClass.
        if (litClass == null) {
            finish();
            return;
        }
        classCreateTime = litClass.getCreateTime() == null ? new Date() : litClass.getCreateTime();
        setContentView(R.layout.upload_recoder);
        // The player is created before loadWorkList runs, so updateAudioProgress can read its seek
        // cache while building the rows.
        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_upload_homework_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView)findViewById(R.id.list);
        // A transparent selector, so tapping a row draws no highlight.
        mListView.setSelector(new ColorDrawable(0));
        boolean pauseOnScroll = true;
        // With pauseOnScroll set to true, image loading is paused while the list is being flung.
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), pauseOnScroll, this);
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position,
                                    long id) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // ListView positions count header views, so the headers are subtracted to get an
                // index into the adapter. Clicks on a header or past the end are ignored.
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }
                HomeWorkItem item = (HomeWorkItem) adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(UploadHomeWorkListActivity.this, LitClassWorkDetailActivity.class);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putExtra("actId", item.actId);
                    // Request code 29 is the only code onActivityResult handles. A RESULT_OK from
                    // the detail screen reloads the whole list.
                    startActivityForResult(intent, 29);
                }
            }
        });

        // The bottom bar views must exist before loadWorkList, because loadWorkList may show the
        // bar and write the failed count into it.
        initBottomBar();
        loadWorkList();
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        Button btnUpload = (Button) bottomBar.findViewById(R.id.btn_reupload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying everything needs a network. Without one, only a tip is shown and the
                // bar stays visible.
                if (!BTNetWorkUtils.networkIsAvailable(UploadHomeWorkListActivity.this)) {
                    CommonUI.showTipInfo(UploadHomeWorkListActivity.this, R.string.err_network);
                } else {
                    reuploadPendingWorks();
                    setBottomBarVisible(false);
                }
            }
        });
        uploadInfoView = (TextView) bottomBar.findViewById(R.id.tv_upload_info);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only when a refresh is pending or isForce is true. The pending flag is cleared
     * only when an adapter actually exists to notify.
     */
    private void refreshIfPending(boolean isForce) {
        if (refreshPending || isForce) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshPending = false;
            }
        }
    }

    private void updateFailCount(int failCount) {
        if (uploadInfoView != null) {
            // The plural form is chosen by failCount and filled in with the same number. For
            // example, 1 and 3 pick different plural forms of the same message.
            String infoText = getResources().getQuantityString(R.plurals.uploading_fail_count,
                    failCount, failCount);
            uploadInfoView.setText(infoText);
        }
    }

    /**
     * Acts only on a real visibility change. Showing the bar pads the list bottom by the bar
     * height so the last rows can scroll out from under it, and hiding it removes that padding.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (mListView != null) {
                        Resources resources = getResources();
                        int bottomHeight = resources.getDimensionPixelSize(R.dimen.upload_bottom_height);
                        mListView.setPadding(0, 0, 0, bottomHeight);
                    }
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    if (mListView != null) {
                        mListView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Takes the class's local submissions from the manager, not from mItems. Each one with local
     * state 3 or 6 first has its matching row set to workState 1 and redrawn, then is handed to
     * reuploadHomeWork. A submission with no row is still re-uploaded.
     */
    private void reuploadPendingWorks() {
        LitClassMgr lcMgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitData> myPendingHomeWorks = lcMgr.getLocalHomeWorkList(litClassId);
        if (myPendingHomeWorks != null && myPendingHomeWorks.size() > 0) {
            for (int i = 0; i < myPendingHomeWorks.size(); i++) {
                HomeWorkSubmitData hwdt = myPendingHomeWorks.get(i);
                if (hwdt != null && hwdt.getLocal() != null
                        && (hwdt.getLocal() == 3 ||
                        hwdt.getLocal() == 6)) {
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            HomeWorkItem item = (HomeWorkItem) mItems.get(j);
                            if (item.hid == hwdt.getHid()) {
                                item.workState = 1;
                                refreshAdapter();
                                break;
                            }
                        }
                    }
                    lcMgr.reuploadHomeWork(hwdt);
                }
            }
        }
    }

    /**
     * Counts only entries whose local state is exactly 3. Null entries and null states are
     * skipped. For example, states [3, 6, null, 3] give 2.
     */
    private int countFailedWorks(List<HomeWorkSubmitData> myHomeWorks) {
        int failCount = 0;
        if (myHomeWorks != null) {
            for (int i = 0; i < myHomeWorks.size(); i++) {
                HomeWorkSubmitData cwdt = myHomeWorks.get(i);
                if (cwdt != null && cwdt.getLocal() != null
                        && cwdt.getLocal() == 3) {
                    failCount++;
                }
            }
        }
        return failCount;
    }

    /**
     * Rebuilds mItems from scratch. The adapter is created on the first call and only notified
     * afterwards. The bottom bar is updated only when the list is not empty.
     */
    private void loadWorkList() {
        LitClassMgr lcMgr = BTEngine.singleton().getLitClassMgr();
        // The failed count comes from this same list, so the bar number matches the rows about to
        // be shown.
        List<HomeWorkSubmitData> homeWorkList = lcMgr.getLocalAndLastRunUploadWorkList(litClassId);
        int failCount = countFailedWorks(homeWorkList);
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (homeWorkList != null) {
            int count = homeWorkList.size();
            for (int i = 0; i < count; i++) {
                HomeWorkSubmitData hwdt = homeWorkList.get(i);
                if (hwdt != null) {
                    HomeWorkItem item = new HomeWorkItem(0, hwdt, UploadHomeWorkListActivity.this);
                    // Rows get back their audio position from the player's seek cache, so a clip
                    // listened to before a reload keeps its progress bar.
                    updateAudioProgress(item);
                    items.add(item);
                }
            }
        }

        mItems = items;
        // Called after mItems is replaced. onResume later calls startFileLoad again if no refresh
        // is pending.
        stopFileLoad();
        // Must run after mItems is assigned, since it writes days into the new items.
        updateDayHeaders();
        if (adapter == null) {
            adapter = new HomeWorkAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            if (failCount > 0) {
                setBottomBarVisible(true);
                updateFailCount(failCount);
            } else {
                setBottomBarVisible(false);
            }
        }
    }

    /**
     * The percentage is the cached seek position times 100, divided by the clip duration. The
     * duration is read from LocalFileData or FileData depending on localAudio. With integer math,
     * seek 15000 and duration 60000 give 25. A missing or zero duration leaves audioProgress
     * untouched.
     */
    private void updateAudioProgress(HomeWorkItem item) {
        if (item == null || item.audioData == null) {
            return;
        }
        if (audioPlayer != null) {
            int duration = 0;
            if (item.localAudio) {
                LocalFileData lfData = (LocalFileData) item.audioData;
                if (lfData.getDuration() != null) {
                    duration = lfData.getDuration();
                }
            } else {
                FileData fData = (FileData) item.audioData;
                if (fData.getDuration() != null) {
                    duration = fData.getDuration();
                }
            }
            if (duration > 0) {
                item.audioProgress = audioPlayer.getSeekPosByActId(item.hid) * 100 / duration;
            }
        }
    }

    /**
     * Marks the first item of each run of equal day numbers with that number and sets the rest of
     * the run to 0, so the row view can tell where to show a day header. For example, computed
     * days 3, 3, 5 become 3, 0, 5. Runs are compared only with the previous item, so grouping
     * follows list order.
     */
    private void updateDayHeaders() {
        if (mItems != null) {
            // Starts at -2 so the first item normally differs from it and gets its day number.
            int day = -2;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem bItem = mItems.get(i);
                if (bItem != null) {
                    HomeWorkItem item = (HomeWorkItem) bItem;
                    int days = DateUtils.calculateDay(classCreateTime, item.createTime);
                    if (days != day) {
                        day = days;
                        item.days = day;
                    } else {
                        item.days = 0;
                    }
                }
            }
        }
    }

    /**
     * A linear scan that returns the first row with this hid, or null.
     */
    private HomeWorkItem findItemByHid(long hid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (((HomeWorkItem) item).hid == hid) {
                        return ((HomeWorkItem) item);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.LIT_CLASS_FILES_DIR;
    }

    /**
     * Only a row that is on screen has an audio zone to update. Off-screen rows pick up the player
     * state when the adapter next binds them.
     */
    private void updateAudioState(AudioHolder audioHolder, int state) {
        View v = findAudioZone(audioHolder);
        if (v != null) {
            ((ActivityAudioZone) v).stateChanged(state);
        }
    }

    /**
     * Only changes made by the user are shown. A change to state 0 also resets that row's progress
     * to 0.
     */
    @Override
    public void onStateChanged(int state, boolean isByUser) {
        AudioHolder audioHolder = (AudioHolder)audioPlayer.getTag();
        if (audioHolder != null) {
            if (isByUser) {
                updateAudioState(audioHolder, state);
                if (state == 0) {
                    setItemAudioProgress(0, audioHolder.id);
                }
            }
        }
    }

    /**
     * Clamps progress to 100 and stores it on the item, then pushes it to the row view if the row
     * is on screen. The child index is i - first + headerCount. For example, item 6 with first 5
     * and one header is child 2. getChildAt returns null for off-screen rows, so those get only
     * the model update.
     */
    private void setItemAudioProgress(int progress, long hid) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                HomeWorkItem hwItem = (HomeWorkItem) item;
                if (hwItem.hid == hid) {
                    hwItem.audioProgress = progress;
                    View v = mListView.getChildAt(i - first + headerCount);
                    if (v != null && v instanceof WorkUploadItemView) {
                        try {
                            WorkUploadItemView civ = (WorkUploadItemView) v;
                            civ.setAudioProgress(progress);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Finds the item index for the holder's id, then returns that row's audio zone only if the row
     * is on screen. With first 4, one header and 6 children, items 3 through 8 are on screen.
     */
    private View findAudioZone(AudioHolder audioHolder) {
        if (mItems == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                HomeWorkItem it = (HomeWorkItem) item;
                if (it.hid == audioHolder.id) {
                    index  = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return null;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int displayCount = mListView.getChildCount();
        int start = first - headerCount;
        if (index >= start && index < start + displayCount) {
            // This cast assumes every visible child is a WorkUploadItemView, which holds because
            // the adapter inflates only that layout.
            WorkUploadItemView workItemV = (WorkUploadItemView) mListView.getChildAt(index - first + headerCount);
            return workItemV.getAudioZone();
        }
        return null;
    }

    /**
     * Player position callback. It works only while the playing row is on screen, because the
     * duration is read from its audio zone.
     */
    @Override
    public void onPosition(int position) {
        AudioHolder audioHolder = (AudioHolder)audioPlayer.getTag();
        if (audioHolder == null) {
            return;
        }
        View v = findAudioZone(audioHolder);
        if (v != null) {
            // Positive positions are cached per hid, so the position survives scrolling, reloads
            // and replays.
            if (position > 0 && audioPlayer != null) {
                audioPlayer.updateSeekCache(position, audioHolder.id);
            }
            long duration = ((ActivityAudioZone) v).getDuration();
            if (duration > 0) {
                // For example, position 30000 with duration 120000 gives 25. A progress of 0 is
                // not pushed, so a reset done by onStateChanged is not overwritten.
                int progress = (int) (position * 100 / duration);
                if (progress > 0) {
                    setItemAudioProgress(progress, audioHolder.id);
                }
            }
        }
    }

    @Override
    public void onError(int code) {
        CommonUI.showError(this, code);
    }

    @Override
    public void onAudioPlay(long hid, String url, String filePath) {
        playAudio(hid, url, filePath);
    }

    /**
     * The seek cache is always updated for the hid. The player itself seeks only when that hid is
     * the one loaded, so seeking a row that is not playing just sets where it will start.
     */
    @Override
    public void onSeekTo(int progress, long hid) {
        if (audioPlayer != null) {
            audioPlayer.updateSeekCache(progress, hid);
            AudioHolder audioHolder = (AudioHolder)audioPlayer.getTag();
            if (audioHolder != null && audioHolder.id == hid) {
                audioPlayer.seekTo(progress);
            }
            updatePlayProgress(progress, hid);
        }
    }

    /**
     * Updates only the model's audioProgress, and only when the row is on screen, because the
     * duration comes from its audio zone. The view is not redrawn here. The progress is the seek
     * value times 100, divided by the duration.
     */
    private void updatePlayProgress(int progress, long hid) {
        if (mItems == null) {
            return;
        }
        int index = -1;
        HomeWorkItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem bItem = mItems.get(i);
            if (bItem != null) {
                // After the break, item holds the matched row. If there was no match, index stays
                // -1 and the method returns before item is used.
                item = (HomeWorkItem)bItem;
                if (item.hid == hid) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return;
        }
        ActivityAudioZone audioZone = null;
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int displayCount = mListView.getChildCount();
        int start = first - headerCount;
        if (index >= start && index < start + displayCount) {
            WorkUploadItemView workItemV = (WorkUploadItemView) mListView.getChildAt(index - first + headerCount);
            if (workItemV != null) {
                audioZone = workItemV.getAudioZone();
            }
        }
        if (audioZone != null && audioZone.getDuration() > 0 && item != null) {
            item.audioProgress = progress * 100 / audioZone.getDuration();
        }
    }

    /**
     * reseat is passed straight to stopPlay. onPause passes false, while playback switches, video
     * launch and onDestroy pass true.
     */
    private void stopPlayer(boolean reseat) {
        if (audioPlayer != null) {
            audioPlayer.stopPlay(reseat);
        }
    }

    /**
     * Works as a toggle on the same hid: pause if playing, resume if paused. Any other case stops
     * the current clip first. A null url then ends there, so it acts as stop-only. A new holder
     * tags the player with the hid, which is how every other method knows which row is playing.
     */
    private void playAudio(long hid, String url, String filePath) {
        AudioHolder audioHolder = (AudioHolder)audioPlayer.getTag();
        if (audioHolder != null) {
            if (audioHolder.id == hid) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pausePlay();
                    return;
                } else if (audioPlayer.isPaused()) {
                    audioPlayer.startFromPaused();
                    return;
                }
            }
            stopPlayer(true);
        }
        if (url == null) {
            return;
        }
        audioHolder = new AudioHolder();
        audioHolder.id = hid;
        audioPlayer.startPlay(url, filePath, audioHolder);

        // The app's music service is paused only after a new clip starts, not on resume.
        Utils.pauseMusicService();
    }

    private void showDeleteDialog(final HomeWorkItem item) {
        String content = getResources().getString(R.string.str_pgnt_del_care);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), content,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The local record is deleted first, then the row is removed. The row
                        // removal does not depend on what deleteLocalHomework did.
                        LitClassMgr lcMgr = BTEngine.singleton().getLitClassMgr();
                        HomeWorkSubmitData work = lcMgr.getLocalWork(item.hid);
                        lcMgr.deleteLocalHomework(work);
                        removeItem(item.hid);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Retry for a single row. It needs a network and a row with this hid. The submit data is
     * looked up with the row's own cid, actId, sid and hid.
     */
    @Override
    public void onReUpload(long hid) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }

        HomeWorkItem item = findItemByHid(hid);
        if (item == null) {
            return;
        }
        LitClassMgr lcMgr = BTEngine.singleton().getLitClassMgr();
        HomeWorkSubmitData hwsData = lcMgr.getSubmitData(item.cid, item.actId, item.sid, item.hid);
        // Only local states 3 and 6 are retried. The row is set to workState 1 and redrawn before
        // reuploadHomeWork is called.
        if (hwsData != null && hwsData.getLocal() != null
                && (hwsData.getLocal() == 3
                || hwsData.getLocal() == 6)) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    HomeWorkItem it = (HomeWorkItem) mItems.get(i);
                    if (it.hid == hid) {
                        it.workState = 1;
                        refreshAdapter();
                        break;
                    }
                }
            }
            lcMgr.reuploadHomeWork(hwsData);
            // The bar is hidden once no row has workState 3 left.
            if (!hasUploadingWork()) {
                setBottomBarVisible(false);
            }
        }
    }

    /**
     * True if any row has workState 3. Rows are cast without a null check.
     */
    private boolean hasUploadingWork() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem bItem = mItems.get(i);
                HomeWorkItem item = (HomeWorkItem)bItem;
                if (item.workState == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDelete(long hid) {
        HomeWorkItem item = findItemByHid(hid);
        if (item != null) {
            showDeleteDialog(item);
        }
    }

    /**
     * Removes the first row with this hid. Day headers are recomputed in any case, so the item
     * after a removed run-start gets the day number, and the empty view is shown once the list is
     * empty.
     */
    private void removeItem(long hid) {
        boolean isDel = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem bItem = mItems.get(i);
                if (bItem != null) {
                    HomeWorkItem item = (HomeWorkItem)bItem;
                    if (item.hid == hid) {
                        mItems.remove(i);
                        isDel = true;
                        break;
                    }
                }
            }
        }
        updateDayHeaders();
        if (isDel) {
            refreshAdapter();
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        }
    }

    @Override
    public void onPhotoClick(long hid, int index) {
        openPhotoViewer(hid, index);
    }

    /**
     * Builds the data for the large viewer. From the tapped row it takes sid, actId, the clicked
     * file's id and each file's cached path, using an empty string when there is none so indexes
     * stay aligned. From the stored submit data it takes the type-0 items in order.
     */
    private void openPhotoViewer(long hid, int index) {
        int size;
        ArrayList<String> localFiles = null;
        long actId = 0, sid = 0, itemId = 0;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                HomeWorkItem hwItem = (HomeWorkItem)item;
                if (hwItem.hid == hid) {
                    sid = hwItem.sid;
                    actId = hwItem.actId;
                    List<FileItem> files = hwItem.fileItemList;
                    if (files != null) {
                        for (int i = 0; i < files.size(); i++) {
                            FileItem fileItem = files.get(i);
                            String localFile = "";
                            if (fileItem != null) {
                                if (index == i) {
                                    itemId = fileItem.id;
                                }
                                if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                                    localFile = fileItem.cachedFile;
                                }
                            }

                            // The filename extra is added only when the row has a non-null file
                            // list.
                            if (localFiles == null) {
                                localFiles = new ArrayList<String>();
                            }
                            localFiles.add(localFile);
                        }
                    }
                    break;
                }
            }
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        ArrayList<String> datas = new ArrayList<String>();
        ArrayList<Long> itemIds = new ArrayList<Long>();
        int position = 0;
        // This lookup uses the screen's litClassId, while onReUpload uses the row's cid.
        HomeWorkSubmitData hwsData = BTEngine.singleton().getLitClassMgr().getSubmitData(litClassId, actId, sid, hid);
        if (hwsData != null) {
            List<HomeWorkSubmitDataItem> items = Utils.filterWorkItem(hwsData.getItemList());
            if (items != null && !items.isEmpty()) {
                size = items.size();
                // items without an id get descending placeholder ids starting at -100
                long localItemId = -100;
                for (int i = 0; i < size; i++) {
                    HomeWorkSubmitDataItem item = items.get(i);
                    // A null type counts as 0, so only type-0 items reach the viewer.
                    if (item != null && (item.getType() != null ? item.getType() : 0) == 0) {
                        long itemIdTmp;
                        if (item.getItemid() != null) {
                            itemIdTmp = item.getItemid();
                        } else {
                            // For example, items with ids 7, none and none get ids 7, -100 and
                            // -101.
                            itemIdTmp = localItemId;
                            localItemId--;
                        }
                        // position is the index in datas of the item whose id equals the clicked
                        // file's id. If none matches, the viewer opens at 0.
                        if (itemIdTmp == itemId) {
                            position = datas.size();
                        }
                        datas.add(item.getData());
                        itemIds.add(itemIdTmp);
                    }
                }
            }
        }
        intent.putStringArrayListExtra("gson_list", datas);
        intent.putExtra("item_id_list", itemIds);
        intent.putExtra("position", position);
        intent.putExtra("allow_delete", false);
        intent.putExtra("allow_favor", false);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("can_save", true);
        intent.putExtra("actId", actId);
        intent.putExtra("itemId", itemId);
        if (localFiles != null) {
            intent.putStringArrayListExtra("filename", localFiles);
        }
        startActivity(intent);
    }

    /**
     * Plays only rows of workType 1, using their first file. fileData is built lazily from
     * gsonData, as local or remote data depending on the file. Audio is stopped before the video
     * starts.
     */
    @Override
    public void onPlayVideo(long hid) {
        HomeWorkItem item = findItemByHid(hid);
        if (item == null) {
            return;
        }
        if (item.workType != 1 || item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        stopPlayer(true);
        BTVideoUtils.playVideo(this, item.actId, 0, fileItem.local, fileItem.fileData, false, false, true, this);
    }

    /**
     * Every intent that receives these extras carries the class id and the flags for class
     * homework.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("from_home_work", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Passing false here, unlike the other stops, is the pause-time choice for the shared
        // player.
        stopPlayer(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A pending refresh replaces startFileLoad for this resume. The flag is cleared again here
        // because refreshIfPending leaves it set when there is no adapter.
        if (refreshPending) {
            refreshIfPending(false);
            refreshPending = false;
        } else if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        // File loading stops before the base class tears down, and the player is stopped with
        // reseat true afterwards.
        stopFileLoad();
        super.onDestroy();
        stopPlayer(true);
    }

    /**
     * Any progress message hides the bottom bar. Progress is clamped to 100 and drawn only on a
     * visible row; it is not stored on the item, so a row that scrolls back in shows whatever its
     * view holds.
     */
    private void setUploadProgress(long hid, int progress) {
        int index = -1;
        if (mItems == null || mListView == null) {
            return;
        }
        setBottomBarVisible(false);
        if (progress > 100) {
            progress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int displayCount = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem bItem = mItems.get(i);
            if (bItem != null) {
                HomeWorkItem item = (HomeWorkItem) bItem;
                if (item.hid == hid) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return;
        }
        int start = first - headerCount;
        if (index >= start && index < start + displayCount) {
            View v = mListView.getChildAt(index - first + headerCount);
            if (v != null && v instanceof WorkUploadItemView) {
                WorkUploadItemView workItemV = (WorkUploadItemView) v;
                workItemV.setProgress(progress);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The message carries the hid as a Long in obj. Each matching row with itemType 0 has its
        // cached seek position reset to 0, so its next play starts from the beginning.
        registerMessageReceiver("key_audio_play_progress",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (msg == null) {
                            return;
                        }
                        long hwId = (Long) msg.obj;
                        if (mItems == null || mItems.isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 0) {
                                HomeWorkItem wItem = (HomeWorkItem) item;
                                if (wItem.hid == hwId) {
                                    if (audioPlayer != null) {
                                        audioPlayer.updateSeekCache(0, hwId);
                                    }
                                }
                            }
                        }
                    }
                });
        // Upload status for one local work. The row takes the new workState. States 1 and 2 also
        // hide the bar and reset the visible row's progress to 0.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        final long localId = data.getLong("key_home_work_id", 0);
                        final int state = data.getInt("status", 0);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                HomeWorkItem item = (HomeWorkItem) mItems.get(i);
                                if (item.hid == localId) {
                                    item.workState = state;
                                    if (state == 1 || state == 2) {
                                        setBottomBarVisible(false);
                                        int headerCount = mListView.getHeaderViewsCount();
                                        int first = mListView.getFirstVisiblePosition();
                                        int count = mListView.getChildCount();
                                        int start = first - headerCount;
                                        if (i >= start && i < start + count) {
                                            View v = mListView.getChildAt(i - first + headerCount);
                                            if (v != null && v instanceof WorkUploadItemView) {
                                                WorkUploadItemView workItemV = (WorkUploadItemView) v;
                                                workItemV.setProgress(0);
                                            }
                                        }
                                    }
                                    // While paused, only a flag is set, and onResume does the
                                    // redraw.
                                    if (paused) {
                                        refreshPending = true;
                                    } else {
                                        refreshAdapter();
                                    }
                                    // Runs after every status change and may show the bar again
                                    // with a new failed count. It overrides the hide done above.
                                    refreshUploadState();
                                    break;
                                }
                            }
                        }
                    }
                });
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    long hid = data.getLong("key_home_work_id", 0);
                    int progress = data.getInt("upload_progress", 0);
                    setUploadProgress(hid, progress);
                }
            }
        });
        // Submit result. On success, the local row is replaced with the stored server record, but
        // only for this class. On failure, an error is shown only while the screen is in front:
        // network errors by code, others by message text.
        registerMessageReceiver("/litclass/acti/homework/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    // This local variable shadows the field, so the comparison below names the
                    // field explicitly.
                    long litClassId = data.getLong("cid", 0);
                    final long localId = data.getLong("key_home_work_local_id", 0);
                    final long hId = data.getLong("key_home_work_id", 0);
                    long sId = data.getLong("sid", 0);
                    long actId = data.getLong("actid", 0);
                    if (litClassId == UploadHomeWorkListActivity.this.litClassId) {
                        replaceLocalItem(actId, sId, hId, localId);
                    }
                } else if (!paused) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(UploadHomeWorkListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(UploadHomeWorkListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Replaces the local row with a row built from the stored submit data. Only rows whose
     * workState counts as local are checked. A row matches by hwId when isEdit is 0, and by
     * localId otherwise.
     */
    private void replaceLocalItem(long actId, long sId, final long hwId, long localId) {
        HomeWorkSubmitData hwsData = BTEngine.singleton().getLitClassMgr().getSubmitData(litClassId, actId, sId, hwId);
        if (hwsData == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem sItem = mItems.get(i);
                if (sItem != null) {
                    HomeWorkItem item = (HomeWorkItem) sItem;
                    if (!LitClassMgr.isLocal(item.workState)) {
                        continue;
                    }
                    boolean isReplace = (item.isEdit == 0 ? (item.hid == hwId) : (item.hid == localId));
                    if (isReplace) {
                        HomeWorkItem tmpItem = new HomeWorkItem(0, hwsData, UploadHomeWorkListActivity.this);
                        // Each new file entry takes the old entry's cached path at the same index,
                        // with load state and tag reset, so the loader starts over from the file
                        // already on disk. An index beyond the new list throws and is only logged.
                        if (item.fileItemList.size() > 0) {
                            for (int j = 0; j < item.fileItemList.size(); j++) {
                                try {
                                    FileItem fItem = tmpItem.fileItemList.get(j);
                                    fItem.cachedFile = item.fileItemList.get(j).cachedFile;
                                    fItem.loadState = 0;
                                    fItem.loadTag = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mItems.set(i, tmpItem);
                        // Day headers are recomputed because the new item may carry a different
                        // create time.
                        updateDayHeaders();
                        refreshAdapter();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Takes the counts at indexes 1, 2 and 3 of the manager's state array. The bar is shown with
     * the index 1 count only when that count is positive and the other two are not. For example,
     * counts 2, 0, 0 show "2", while 2, 1, 0 hide the bar.
     */
    private void refreshUploadState() {
        int[] localState = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, false);
        int count = localState[1];
        int uploadingCount = localState[2];
        int waitingCount = localState[3];
        if (count > 0 && uploadingCount <= 0 && waitingCount <= 0) {
            setBottomBarVisible(true);
            updateFailCount(count);
        } else {
            setBottomBarVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case 29:
                loadWorkList();
                break;
        }
    }

    /**
     * Reads the activity's mItems directly, so every change to that list must be followed by a
     * notify, as the callers do.
     */
    class HomeWorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem bItem = (BaseItem) getItem(position);
            if (bItem == null) {
                // A position outside mItems yields no view.
                return null;
            }
            // Recycled views are reused as they are. The inflated layout's root is cast to
            // WorkUploadItemView below.
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadHomeWorkListActivity.this).inflate(
                        R.layout.lit_work_upload_item, parent, false);
            }
            HomeWorkItem item = (HomeWorkItem) bItem;
            WorkUploadItemView v = (WorkUploadItemView)convertView;
            // Listeners are set again on every bind, so a recycled view always reports to this
            // activity.
            v.setOnAudioPlayListener(UploadHomeWorkListActivity.this);
            v.setOnPhotoClickListener(UploadHomeWorkListActivity.this);
            v.setOnUploadListener(UploadHomeWorkListActivity.this);
            v.setInfo(item, position);
            // For workType 1, only the first file is shown, as a video cover in slot 0. The slot
            // is cleared before loading so a recycled view does not show the previous row's image.
            if (item.workType == 1) {
                FileItem fItem;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fItem = item.fileItemList.get(0);
                } else {
                    fItem = null;
                }
                if (fItem != null) {
                    fItem.index = 0;
                    fItem.isVideo = true;
                }
                v.setImage(null, 0);
                BTImageLoader.loadImage(UploadHomeWorkListActivity.this, fItem, v);
            } else {
                // For other rows, each file is tagged with its list index, its slot is cleared,
                // and all files are loaded in one call.
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    for (int i = 0; i < item.fileItemList.size(); i++) {
                        FileItem fItem = item.fileItemList.get(i);
                        if (fItem != null) {
                            fItem.index = i;
                            fItem.isVideo = false;
                            v.setImage(null, fItem.index);
                        }
                    }
                    BTImageLoader.loadImages(UploadHomeWorkListActivity.this, item.fileItemList, v);
                }
            }
            // The audio zone mirrors the player only for the row whose hid is playing. Play state
            // 2 also resets the shown position to 0. Every other row is forced to state 0, so a
            // recycled view does not keep another row's playing look.
            AudioHolder audioHolder = (AudioHolder)audioPlayer.getTag();
            ActivityAudioZone aaz = v.getAudioZone();
            if (audioHolder != null && audioHolder.id == item.hid && aaz != null) {
                aaz.stateChanged(audioPlayer.getPlayState());
                if (audioPlayer.getPlayState() == 2) {
                    aaz.setPosition(0);
                }
            } else {
                if (aaz != null) {
                    aaz.stateChanged(0);
                }
            }
            return convertView;
        }
    }
}
