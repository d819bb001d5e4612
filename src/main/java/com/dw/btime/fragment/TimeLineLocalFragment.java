/*
 * Lists draft activities kept in the pre-upload lists of ActivityMgr or LitClassMgr, lets the user
 * edit, trim or drop them, and hands them over for saving. With newBabyFd set, it instead drives a
 * media-store scan through FDMgr and builds the list from the FDCallBack results. Scan callbacks
 * create Activity objects, add them to the pre-upload list and post row insertions to
 * MyApplication.mHandler, while startScanThread runs a timed progress loop; the end of that loop
 * and onScanEnd together decide when finishScanUi takes effect. Rows live in the inherited mItems,
 * and longVideoIds and clipedIds track drafts whose video exceeds the configured maximum and
 * drafts that were trimmed. setNewBabyFd, setFirstAct and setClipedIds are meant to run before the
 * view is created, because onViewCreated and onActivityCreated read what they set.
 */
package com.dw.btime.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.fd.FDCallBack;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdNewData;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.mine.LanguageManager;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ArrayUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BabyUploadPictureView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TimeLineLocalFragment extends ActiListFragment implements AddPhotoHelper.OnMediaSelectedListener, FDCallBack {
    private View emptyView;
    private TitleBar titleBar;
    /**
     * Chooses between the plain draft list and the scan-driven mode. It is read in onViewCreated
     * and onActivityCreated, and kept across recreation through onSaveInstanceState.
     */
    private boolean newBabyFd;
    private Button saveButton;
    private AddPhotoHelper photoHelper;
    private View tipView;
    /**
     * Ids of drafts whose video was trimmed; rows with such an id get clipedShowType 2. It stays
     * null until setClipedIds or a state restore runs, and refreshNormalList, refreshLitList and
     * the 136 and 204 results call contains or add on it directly, so one of those must run first.
     */
    private ArrayList<Long> clipedIds;
    /**
     * Ids of draft videos longer than the configured maximum duration. refreshNormalList and
     * refreshLitList rebuild it, and refreshActi and updateLitActi keep it current per row. While
     * it is non-empty, saveActivities refuses to save and updateUncutUi shows the clip tip.
     */
    private ArrayList<Long> longVideoIds;
    private TextView uncutNumText;
    private TextView selectedNumText;
    /**
     * Set by onScanEnd. It picks the texts and buttons of showSaveDialog and showSaveBackDialog,
     * and lets startScanThread post finishScanUi when its own timed loop ends after the real scan.
     */
    private boolean scanFinished = false;
    /**
     * Set when the first scan result is posted. Until then the timed loop does not call
     * showScanDoneUi at its end, and updateScanProgress shows no percentage in the title.
     */
    private boolean hasNewActi = false;
    /**
     * Pre-upload list captured by confirmSave when the user saves before the scan has ended; it is
     * read only when the save dialog's positive button is pressed.
     */
    private List<Activity> pendingActis;
    /**
     * Guards confirmSave against repeated taps. It is cleared once the screen has been closed
     * after saving, or when the save dialog is dismissed with its negative button.
     */
    private boolean savingInProgress = false;
    private BabyUploadPictureView uploadView;
    private long birthTime = 0;
    private View eventView;
    private TextView eventText;
    /**
     * Scan limits supplied by the module entry through extra_month_list, extra_start_time and
     * extra_end_time, and forwarded unchanged to FDMgr.createActivitiesByScanMediaStore. On the
     * other entries they stay null and 0.
     */
    private int[] monthList = null;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * True when the launching Intent set is_module_skip. In scan mode it starts the scan at once,
     * swaps several titles and texts, and makes the closing result carry callbackFun.
     */
    private boolean isModuleSkip;
    private View timelineView;
    private View forbidView;
    private View newBabyLoadingView;
    private ProgressBar newBabyProgressBar;
    private ProgressBar scanProgressBar;
    private ProgressBar newBabyLoadingBar;
    private TextView fdTitleText;
    private TextView fdSaveText;
    /**
     * Callbacks of the upload prompt, which is shown in scan mode only when neither isModuleSkip
     * nor firstAct holds. Confirming starts the scan with the stored birth time and range, clears
     * the draft list and hides the prompt; cancelling closes the screen without a result.
     */
    private BabyUploadPictureView.OnUpLoadListener uploadListener = new BabyUploadPictureView.OnUpLoadListener() {
        @Override
        public void onUpLoad() {
            FDMgr.instance().createActivitiesByScanMediaStore(TimeLineLocalFragment.this, birthTime, monthList, startTime, endTime);
            BTEngine.singleton().getActivityMgr().clearPreUploadActis();
            BTViewUtils.setViewGone(uploadView);
        }

        @Override
        public void onCancel() {
            finishScreen(false);
        }
    };
    /**
     * Set by the host. With it the scan starts without the upload prompt, finishScreen skips the
     * overlay action, and an empty scan result sends the empty-return action.
     */
    private boolean firstAct;
    private String callbackFun;
    /**
     * Target value of the last queued progress animation. animateProgress starts the next animator
     * from here, so the thin bar never animates backwards.
     */
    private int progressValue;
    /**
     * Set by onKeyDown, so that onKeyUp reacts only to a back press that also started on this
     * screen.
     */
    private boolean backPressed = false;
    /**
     * Set in onDestroy. Scan callbacks, finishScanUi and updateScanProgress check it, so results
     * arriving after destruction create no drafts and touch no views.
     */
    private boolean destroyed = false;
    /**
     * True while the timed loop of startScanThread runs. It is written on the executor thread and
     * read on the UI thread by showScanDoneUi, finishScanUi and handleBack, which wait or ask for
     * confirmation while it is set.
     */
    private boolean scanning = false;
    /**
     * Becomes true on taps, touch scrolls, back and save. After that, new scan rows are inserted
     * by time instead of appended, and the list stops following the newest row.
     */
    private boolean userTouched = false;

    /**
     * FIFO queue of progress animations. Only currentAnimator runs; animEndListener starts the
     * next one when it ends, so successive jumps in reported progress play one after another
     * instead of overlapping.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();
    private ValueAnimator currentAnimator = null;
    private AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            currentAnimator = null;
            playNextAnimation();
        }
    };
    /**
     * Feeds each animated integer to updateScanProgress, which moves scanProgressBar and refreshes
     * the FD title.
     */
    private ValueAnimator.AnimatorUpdateListener animUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int progress = (Integer) animation.getAnimatedValue();
            updateScanProgress(progress);
        }
    };

    /**
     * Returns a fragment with an empty argument bundle; the mode, first-activity flag and clipped
     * ids are set afterwards through the setters, not through arguments.
     */
    public static TimeLineLocalFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineLocalFragment fragment = new TimeLineLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_timeline_local, container, false);
    }

    /**
     * Restores clipped ids and mode, wires the title bar, the FD title row and the list, and
     * decides by newBabyFd which of them is visible. onActivityCreated runs after this and relies
     * on titleBar, uploadView and the other views found here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a recreated fragment carries saved state; a fresh one keeps clipedIds exactly as
        // setClipedIds left it.
        if (savedInstanceState != null) {
            ArrayList<Long> ids = null;
            // A failed cast leaves ids null, which setClipedIds turns into an empty list instead
            // of a null field.
            try {
                ids = (ArrayList<Long>) savedInstanceState.getSerializable("clipped_ids");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setClipedIds(ids);
            newBabyFd = savedInstanceState.getBoolean("new_baby_fd", false);
        }
        tipView = findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);
        uncutNumText = (TextView) findViewById(R.id.tv_video_uncut_num);
        selectedNumText = (TextView) findViewById(R.id.tv_num);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }

        });
        TextView leftText = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftText);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                showBackDialog();
            }
        });
        saveButton = (Button) titleBar.setRightTool(4);
        BTViewUtils.setTitleBarRightBg(saveButton);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                saveActivities();
            }
        });
        uploadView = (BabyUploadPictureView) findViewById(R.id.baby_upload_view);
        uploadView.setUpLoadListener(uploadListener);
        BTViewUtils.setOnTouchListenerReturnTrue(uploadView);
        timelineView = findViewById(R.id.timeline_view);
        View titleView = findViewById(R.id.fd_title_view);
        newBabyLoadingBar = (ProgressBar) findViewById(R.id.new_baby_fd_anim_loading);
        scanProgressBar = (ProgressBar) findViewById(R.id.scan_loading_bar);
        forbidView = findViewById(R.id.fd_forbid_view);
        BTViewUtils.setOnTouchListenerReturnTrue(forbidView);
        eventView = findViewById(R.id.fd_event);
        eventText = (TextView) findViewById(R.id.event_tv);
        BTViewUtils.setOnTouchListenerReturnTrue(eventView);
        fdTitleText = (TextView) findViewById(R.id.fd_title_tv);
        TextView fdCancelText = (TextView) findViewById(R.id.fd_cancel_tv);
        fdCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        fdSaveText = (TextView) findViewById(R.id.fd_save_tv);
        fdSaveText.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSave();
            }
        }));
        // Scan mode hides the normal title bar and shows the FD title row, the timeline area and
        // the loading view; the plain mode does the reverse.
        if (newBabyFd) {
            BTViewUtils.setViewVisible(timelineView);
            BTViewUtils.setViewVisible(titleView);
            BTViewUtils.setViewGone(titleBar);
            showNewBabyLoadingView();
        } else {
            BTViewUtils.setViewGone(timelineView);
            BTViewUtils.setViewGone(titleView);
            BTViewUtils.setViewVisible(titleBar);
        }
        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.local_acti_content_divider_height));
        // The position from the listener counts header views, so they are subtracted before asking
        // the adapter. Rows of itemType 0 are opened as baby drafts and 6 as class drafts,
        // matching the casts below; other rows, such as the itemType 7 marker from addEndItem, do
        // nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = mListView.getHeaderViewsCount();
                BaseItem item = (BaseItem) mAdapter.getItem(position - headerCount);
                if (item != null) {
                    if (item.itemType == 0) {
                        ActiListItem actiListItem = (ActiListItem) item;
                        openBabyActEditor(actiListItem.bid, actiListItem.actId);
                    } else if (item.itemType == 6) {
                        LitActivityItem actiListItem = (LitActivityItem) item;
                        openLitActEditor(actiListItem);
                    }
                }
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoClip();
            }
        });
    }

    /**
     * Inflates the ViewStub on the first call only, since a ViewStub can be inflated once; later
     * calls reuse the inflated view, look up its progress bar again, show it and log a View event
     * with from=fdnew.
     */
    private void showNewBabyLoadingView() {
        if (newBabyLoadingView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_new_baby_loading_view);
            newBabyLoadingView = viewStub.inflate();
        }
        newBabyProgressBar = (ProgressBar) newBabyLoadingView
                .findViewById(R.id.new_baby_fd_progress_bar);
        BTViewUtils.setViewVisible(newBabyLoadingView);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("from", "fdnew");
        addLog("View", null, properties);
    }

    /**
     * Only the clipped ids and the mode survive recreation; longVideoIds is rebuilt in
     * onActivityCreated and the scan flags start from their defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("clipped_ids", clipedIds);
        outState.putBoolean("new_baby_fd", newBabyFd);
    }

    /**
     * Must be called before onViewCreated, which lays the screen out by this flag.
     */
    public void setNewBabyFd(boolean newBabyFd) {
        this.newBabyFd = newBabyFd;
    }

    public void setFirstAct(boolean firstAct) {
        this.firstAct = firstAct;
    }

    /**
     * Null becomes an empty list, so later contains and add calls have a list to work on; a
     * non-null list is kept by reference and changed in place by this fragment.
     */
    public void setClipedIds(ArrayList<Long> clipedIds) {
        if (clipedIds == null) {
            this.clipedIds = new ArrayList<>();
        } else {
            this.clipedIds = clipedIds;
        }
    }

    /**
     * Save path of the plain list. Untrimmed long videos block it with a tip. On a mobile network
     * without the wifi-only setting, a dialog asks first: its positive button turns that setting
     * on, its negative one leaves it off, and both then queue the drafts with prepareUpload and
     * close with RESULT_OK. On any other network it saves directly.
     */
    private void saveActivities() {
        if (longVideoIds != null && !longVideoIds.isEmpty()) {
            CommonUI.showTipInfo(getContext(), R.string.str_video_is_long_after_clip_save);
            return;
        }
        if (BTNetWorkUtils.isMobileNetwork(getContext())) {
            if (BTEngine.singleton().getConfig().isUploadInWifi()) {
                prepareUpload();
                finishScreen(true);
            } else {
                BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                        R.string.str_no_wifi_upload_des, R.layout.bt_custom_hdialog, true,
                        R.string.str_has_wifi_auto_upload,
                        R.string.str_no_wifi_upload, new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                BTEngine.singleton().getConfig().setIsUploadInWifi(true);
                                prepareUpload();
                                finishScreen(true);
                            }

                            @Override
                            public void onNegativeClick() {
                                prepareUpload();
                                finishScreen(true);
                            }
                        });
            }
        } else {
            prepareUpload();
            finishScreen(true);
        }
    }

    /**
     * Builds one VideoClipper per long draft video and opens the clipper for all of them with
     * request 136. Each one takes its values from the LocalFileData JSON of the draft's type-1
     * item; missing duration, size, positions and scroll become 0, missing trim bars -1, and a
     * missing create time falls back to now. Ids whose draft or item can't be found are skipped,
     * and nothing starts when no clipper remains.
     */
    private void startVideoClip() {
        if (longVideoIds == null || longVideoIds.isEmpty()) {
            return;
        }
        ArrayList<VideoClipper> clippers = new ArrayList<>();
        Iterator<Long> iterator = longVideoIds.iterator();
        while (iterator.hasNext()) {
            Long id = iterator.next();
            long createTime = System.currentTimeMillis();
            LocalFileData data = null;
            if (isLitZone()) {
                com.bravero.webser.litclass.api.Activity act = BTEngine.singleton().getLitClassMgr()
                        .findPreUploadAct(id);
                if (act != null) {
                    createTime = act.getCreateTime() != null ? act.getCreateTime() : System.currentTimeMillis();
                    ActivityItem videoItem = Utils.getLitActiItem(act
                            .getItemList(), 1);
                    if (videoItem != null) {
                        data = FileDataUtils.createLocalFileData(videoItem.getData());
                    }
                }
            } else {
                Activity act = BTEngine.singleton().getActivityMgr()
                        .findPreUploadAct(id);
                if (act != null) {
                    createTime = act.getCreateTime() != null ? act.getCreateTime().getTime() : System.currentTimeMillis();
                    com.dw.btime.dto.activity.ActivityItem videoItem = Utils.getActiItem(act
                            .getItemList(), 1);
                    if (videoItem != null) {
                        data = FileDataUtils.createLocalFileData(videoItem.getData());
                    }
                }
            }
            if (data != null) {
                VideoClipper item = new VideoClipper();
                item.setActd(id);
                item.setCreate_time(createTime);
                item.setDuration(data.getDuration() != null ? data.getDuration() : 0);
                item.setWidth(data.getWidth() != null ? data.getWidth() : 0);
                item.setHeight(data.getHeight() != null ? data.getHeight() : 0);
                item.setInput_file(data.getSrcFilePath());
                item.setStart_pos(data.getVideoStartPos() != null ? data.getVideoStartPos() : 0);
                item.setEnd_pos(data.getVideoEndPos() != null ? data.getVideoEndPos() : 0);
                item.setLeft_trim_bar_left(data.getVideoTrimLeft() != null ? data.getVideoTrimLeft() : -1);
                item.setRight_trim_bar_left(data.getVideoTrimRight() != null ? data.getVideoTrimRight() : -1);
                item.setScrollx(data.getVideoTrimScroll() != null ? data.getVideoTrimScroll() : 0);
                // The limit comes from Config, the same value refreshActi compares durations with,
                // so a clip saved within it leaves longVideoIds on the next refresh.
                item.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                clippers.add(item);
            }
        }
        if (!clippers.isEmpty()) {
            Intent intent = MainActivity.buildIntent(getContext(), clippers, 0, isLitZone(), true);
            startActivityForResult(intent, 136);
        }
    }

    /**
     * Reads the launching Intent, sets the title and helper objects, then either prepares the scan
     * or fills the plain list. In scan mode with BtimeSwitcher.isFDOpen() false, the host is
     * closed at once and nothing else is set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here before any refresh can run, so refreshActi and the result handlers have a
        // list to update.
        longVideoIds = new ArrayList<>();
        if (!newBabyFd) {
            // Row margins used only by the plain list; scan mode keeps the inherited values.
            mActiLeftMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_left_padding);
            mActiRightMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_right_padding);
        }
        Intent intent = getActivity().getIntent();
        mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
        mCurCid = intent.getLongExtra("lit_class_id", 0);
        mCurBid = intent.getLongExtra("bid", 0);
        isModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        callbackFun = intent.getStringExtra("extra_cbFun");
        // A class entry wins over the pregnancy check on mCurBid; every other entry gets the
        // generic add-new title.
        if (mFromLitClass) {
            titleBar.setTitle(R.string.str_title_bar_title_litclass_addnew);
        } else if (Utils.isPregnancy(mCurBid)) {
            titleBar.setTitle(R.string.str_pgnt_addnew);
        } else {
            titleBar.setTitle(R.string.str_title_bar_title_addnew);
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
            mAddCommentHelper.setCurCid(mCurCid);
            mAddCommentHelper.setCurBid(mCurBid);
        }
        init();
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        photoHelper.setMediaSelectedListener(this);
        BTViewUtils.setViewGone(uploadView);
        if (newBabyFd) {
            if (!BtimeSwitcher.isFDOpen()) {
                finish();
                return;
            }
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
            TextView ftLoadingTv = (TextView) findViewById(R.id.ft_loading_tip_tv);
            // The module entry supplies birth time and scan range itself; other entries take the
            // birthday from the stored BabyData and leave monthList null and startTime and endTime
            // at 0.
            if (isModuleSkip) {
                if (ftLoadingTv != null) {
                    ftLoadingTv.setText(R.string.str_new_baby_fd_tip1);
                }
                monthList = intent.getIntArrayExtra("extra_month_list");
                birthTime = intent.getLongExtra("extra_baby_birth", 0);
                mBirthday = new Date(birthTime);
                startTime = intent.getLongExtra("extra_start_time", 0);
                endTime = intent.getLongExtra("extra_end_time", 0);
            } else {
                if (ftLoadingTv != null) {
                    ftLoadingTv.setText(R.string.str_new_baby_fd_tip);
                }
                if (babyData != null && babyData.getBirthday() != null) {
                    mBirthday = babyData.getBirthday();
                    birthTime = babyData.getBirthday().getTime();
                }
            }
            String title = getResources().getString(isModuleSkip ? R.string.str_new_baby_fd_scaning : R.string.str_new_baby_fd_title);
            if (fdTitleText != null) {
                fdTitleText.setText(title);
            }
            // A birth time of 0 stops scan mode here: neither the scan nor the upload prompt
            // starts, only a log line is written.
            if (birthTime > 0) {
                // Module and first-activity entries scan at once; other entries first show the
                // upload prompt, whose onUpLoad starts the same scan with the same arguments.
                if (isModuleSkip || firstAct) {
                    FDMgr.instance().createActivitiesByScanMediaStore(this, birthTime, monthList, startTime, endTime);
                    BTEngine.singleton().getActivityMgr().clearPreUploadActis();
                } else {
                    uploadView.loadAvatar(mCurBid);
                    BTViewUtils.setViewVisible(uploadView);
                    AliAnalytics.logTimeLineV3("Upload_Photo", "pageView", null, null);
                }
            } else {
                BTLog.d("TimeLineLocalFragment", "birth can't be 0");
            }
        } else {
            // An empty pre-upload list shows the empty view without creating an adapter.
            if (mFromLitClass) {
                List<com.bravero.webser.litclass.api.Activity> actis = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
                if (actis != null && !actis.isEmpty()) {
                    refreshLitList();
                } else {
                    showEmptyView(true, false);
                }
            } else {
                List<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                if (actis != null && !actis.isEmpty()) {
                    refreshNormalList();
                } else {
                    showEmptyView(true, false);
                }
            }
        }
    }


    /**
     * Keeps the clip tip in step with longVideoIds: hidden when the list is empty, otherwise shown
     * with a plural text and the bare count, so two long videos give the plural string for 2 and
     * the text 2. Scan mode has no tip and returns at once.
     */
    private void updateUncutUi() {
        if (newBabyFd) {
            return;
        }
        if (saveButton == null) {
            return;
        }
        if (longVideoIds == null || longVideoIds.isEmpty()) {
            saveButton.setTextColor(Color.WHITE);
            BTViewUtils.setViewGone(tipView);
        } else {
            saveButton.setTextColor(Color.WHITE);
            BTViewUtils.setViewVisible(tipView);
            uncutNumText.setText(getResources().getQuantityString(R.plurals.video_uncut_num, longVideoIds.size(), longVideoIds.size()));
            selectedNumText.setText(String.valueOf(longVideoIds.size()));
        }
    }

    @Override
    protected boolean isLitZone() {
        return mFromLitClass;
    }

    private void showEmptyView(boolean empty, boolean forceMiss) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(),
                empty, forceMiss);
    }

    /**
     * Opens the baby draft editor on an existing draft with request 21; onActivityResult handles
     * deletion, trimming and the row refresh from its result.
     */
    private void openBabyActEditor(long bid, long actId) {
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        startActivityForResult(intent, 21);
    }

    /**
     * Class drafts with praise or notice data go to AddClassNoticeActivity, praise winning when
     * both are set (add type 2, otherwise 1); all others go to AddClassRecorder. Every case uses
     * request 21 like the baby editor.
     */
    private void openLitActEditor(LitActivityItem item) {
        if (item == null) {
            return;
        }
        Intent intent;
        if (item.praiseData != null || item.noticeData != null) {
            intent = new Intent(getContext(), AddClassNoticeActivity.class);
            if (item.praiseData != null) {
                intent.putExtra("from_lit_class_add_type", 2);
            } else {
                intent.putExtra("from_lit_class_add_type", 1);
            }
        } else {
            intent = new Intent(getContext(), AddClassRecorder.class);
        }
        intent.putExtra("from_edit", true);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("lit_class_id", item.cid);
        intent.putExtra("actId", item.actId);
        startActivityForResult(intent, 21);
    }

    /**
     * Consumes the back key on the way down and only records it, so the action runs once, on key
     * up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scan mode goes through handleBack, which takes the scan state into account; the plain list
     * always asks for confirmation.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            if (newBabyFd) {
                handleBack();
            } else {
                showBackDialog();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stops the scan, clears FdNewBaby and resets FDMgr.fdOldBaby, which are class-level state
     * that outlives this fragment. Dropping the adapter turns notifyAdapterChanged into a no-op
     * for anything that still arrives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        FDMgr.instance().stopScaning();
        FdNewBaby.clearAll();
        mAdapter = null;
        FDMgr.fdOldBaby = false;
    }

    /**
     * Every result first goes to photoHelper, which delivers gallery picks through the onSelect
     * callbacks. The clipper result 136 is handled whatever its result code; all other requests
     * need RESULT_OK, which is -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        // Ids reported as trimmed are merged into clipedIds without duplicates, then the whole
        // list is rebuilt so clipedShowType and longVideoIds follow the current video durations.
        if (requestCode == 136) {
            if (data != null) {
                ArrayList<Long> ids = (ArrayList<Long>) data.getSerializableExtra("video_cliped_ids");
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        if (!clipedIds.contains(ids.get(i))) {
                            clipedIds.add(ids.get(i));
                        }
                    }
                }
            }
            if (isLitZone()) {
                refreshLitList();
            } else {
                refreshNormalList();
            }
            return;
        }
        if (resultCode != -1) {
            return;
        }
        // Result of the draft editors. A deleted draft leaves both id lists and its row, and the
        // screen closes when no activity row is left besides the end marker.
        if (requestCode == 21) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                boolean delete = data.getBooleanExtra("act_deleted", false);
                boolean clipVideo = data.getBooleanExtra("video_cliped", false);
                if (delete) {
                    if (clipedIds != null) {
                        clipedIds.remove(actId);
                    }
                    if (longVideoIds != null) {
                        longVideoIds.remove(actId);
                    }
                    if (mFromLitClass) {
                        removeItemById(actId);
                    } else {
                        removeBabyItemById(actId);
                    }
                    if (onlyEndItemLeft()) {
                        finishScreen(false);
                    }
                } else {
                    // A trimmed draft joins clipedIds once; the refresh below then shows it with
                    // clipedShowType 2 if its video is within the limit.
                    if (clipVideo && clipedIds != null && !clipedIds.contains(actId)) {
                        clipedIds.add(actId);
                    }
                    Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
                    if (activity != null) {
                        com.dw.btime.dto.activity.ActivityItem videoItem = Utils.getActiItem(activity
                                .getItemList(), 1);
                        // When the edited draft no longer has a type-1 item, its id leaves both
                        // lists so the tip and the save check stop counting it.
                        if (videoItem == null) {
                            if (clipedIds != null && clipedIds.contains(actId)) {
                                clipedIds.remove(actId);
                            }
                            if (longVideoIds != null && longVideoIds.contains(actId)) {
                                longVideoIds.remove(actId);
                            }
                        }
                    }
                    updateUncutUi();
                    if (mFromLitClass) {
                        updateLitActi(actId);
                    } else {
                        updateActi(actId);
                    }
                }
            }
        } else if (requestCode == 40) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                int qualityType = data.getIntExtra("selected_quality_type", -1);
                if (mFromLitClass) {
                    updateLitActiFiles(actId, data, qualityType);
                } else {
                    updateActiFiles(actId, data, qualityType);
                }
            }
        } else if (requestCode == 204) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                boolean clipVideo = data.getBooleanExtra("video_cliped", false);
                boolean delete = data.getBooleanExtra("delete", false);
                // An actId of 0 means the extra was missing, and nothing is changed.
                if (actId != 0) {
                    if (clipVideo && !clipedIds.contains(actId)) {
                        clipedIds.add(actId);
                    }
                    long createTime = data.getLongExtra("create_time", 0);
                    int duration = data.getIntExtra("duration", 0);
                    int start_pos = data.getIntExtra("start", -1);
                    int end_pos = data.getIntExtra("end", -1);
                    int left_trim = data.getIntExtra("left_trim_bar_left", -1);
                    int right_trim = data.getIntExtra("right_trim_bar_left", -1);
                    int scroll = data.getIntExtra("scrollx", -1);
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    String videofile = data.getStringExtra("filename");
                    LocalFileData fileData = null;
                    ActivityItem litItem = null;
                    com.dw.btime.dto.activity.ActivityItem item = null;
                    if (isLitZone()) {
                        com.bravero.webser.litclass.api.Activity itemList = BTEngine.singleton().getLitClassMgr()
                                .findPreUploadAct(actId);
                        if (itemList != null) {
                            if (createTime > 0) {
                                itemList.setCreateTime(createTime);
                            }
                            litItem = Utils.getLitActiItem(itemList
                                    .getItemList(), 1);
                            if (litItem != null) {
                                fileData = FileDataUtils.createLocalFileData(litItem.getData());
                            }
                        }
                    } else {
                        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
                        if (activity != null) {
                            if (createTime > 0) {
                                activity.setCreateTime(new Date(createTime));
                            }
                            // Only baby drafts honour the delete flag; onLocalVideoClick passes
                            // allow_delete as false for class drafts. Removing the video keeps a
                            // draft that still has a description and deletes the draft and its row
                            // otherwise.
                            if (delete) {
                                if (clipedIds != null && clipedIds.contains(actId)) {
                                    clipedIds.remove(actId);
                                }
                                if (longVideoIds != null && longVideoIds.contains(actId)) {
                                    longVideoIds.remove(actId);
                                }
                                Utils.removeActiItem(activity.getItemList(), 1);
                                if (!TextUtils.isEmpty(activity.getDes())) {
                                    updateActi(actId);
                                } else {
                                    BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                                    removeActiListItem(actId);
                                    notifyAdapterChanged(true);
                                }
                                updateUncutUi();
                                // Returns early because the draft no longer has a video item whose
                                // data could be updated.
                                return;
                            } else {
                                item = Utils.getActiItem(activity.getItemList(), 1);
                                if (item != null) {
                                    fileData = FileDataUtils.createLocalFileData(item.getData());
                                }
                            }
                        }
                    }
                    if (fileData != null) {
                        if (!TextUtils.isEmpty(videofile)) {
                            fileData.setSrcFilePath(videofile);
                        }
                        if (duration > 0) {
                            fileData.setDuration(duration);
                        }
                        if (start_pos >= 0) {
                            fileData.setVideoStartPos(start_pos);
                        }
                        if (end_pos >= 0) {
                            fileData.setVideoEndPos(end_pos);
                        }
                        if (left_trim >= 0) {
                            fileData.setVideoTrimLeft(left_trim);
                        }
                        if (right_trim >= 0) {
                            fileData.setVideoTrimRight(right_trim);
                        }
                        if (scroll >= 0) {
                            fileData.setVideoTrimScroll(scroll);
                        }
                        if (width >= 0) {
                            fileData.setWidth(width);
                        }
                        if (height >= 0) {
                            fileData.setHeight(height);
                        }
                        // The edited values are written back by serialising the LocalFileData with
                        // Gson into the item's data string, the same form createActivityItem
                        // produces.
                        if (isLitZone()) {
                            if (litItem != null) {
                                litItem.setData(GsonUtil.createGson().toJson(fileData));
                                updateLitActi(actId);
                            }
                        } else {
                            if (item != null) {
                                item.setData(GsonUtil.createGson().toJson(fileData));
                                updateActi(actId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Source paths of the given items in order; items whose data can't be turned into
     * LocalFileData are skipped, and null or empty input gives an empty list.
     */
    private List<String> getSrcFilePaths(List<com.dw.btime.dto.activity.ActivityItem> items) {
        List<String> files = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return files;
        }
        for (com.dw.btime.dto.activity.ActivityItem item : items) {
            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
            if (fileData == null) {
                continue;
            }
            files.add(fileData.getSrcFilePath());
        }
        return files;
    }

    /**
     * Replaces the locally picked files of a baby draft with the paths from a re-selection.
     * extractLocalItems strips every type-0 item first, and the new paths become fresh items
     * appended after whatever remains. With no paths returned, the draft stays only while
     * hasContent still finds something; otherwise it is deleted, its row removed and the screen
     * closed if no activity row is left.
     */
    private void updateActiFiles(long actId, Intent data, int qualityType) {
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (activity != null) {
            ArrayList<String> files = data.getStringArrayListExtra("gson_list");
            List<com.dw.btime.dto.activity.ActivityItem> items = activity.getItemList();
            List<com.dw.btime.dto.activity.ActivityItem> preItems = extractLocalItems(items);
            // Scan mode also keeps the per-day file map of FdNewBaby in step. Example: a group
            // that held a, b and c and is now given b and d removes a and c from that day; an
            // empty selection removes the group's data and all three paths.
            if (newBabyFd) {
                long time = FdNewBaby.getActTimeByActId(actId);
                if (time > 0) {
                    // Normalised to midnight, the key under which the day's files are stored in
                    // FdNewBaby.
                    time = BTDateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
                    List<String> preFiles = getSrcFilePaths(preItems);
                    FdNewData fdData = FdNewBaby.getFdData(actId, time);
                    if (files != null && !files.isEmpty()) {
                        FdNewBaby.checkFdDataFileList(fdData, files);
                        preFiles = excludeFiles(preFiles, files);
                        FdNewBaby.removeFileList(time, preFiles);
                    } else {
                        FdNewBaby.removeFdData(fdData, time);
                        FdNewBaby.removeFileList(time, preFiles);
                    }
                }
            }
            if (files == null || files.isEmpty()) {
                if (hasContent(activity)) {
                    updateActi(actId);
                } else {
                    BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                    removeBabyItemById(actId);
                    if (onlyEndItemLeft()) {
                        finishScreen(false);
                    }
                }
            } else {
                List<com.dw.btime.dto.activity.ActivityItem> fileItems = null;
                for (int i = 0; i < files.size(); i++) {
                    int currentQuality = qualityType;
                    if (newBabyFd) {
                        // Scan mode always uses quality type 2 for new items, whatever the result
                        // carried.
                        currentQuality = 2;
                    }
                    com.dw.btime.dto.activity.ActivityItem addItem = createActivityItemWithSize(files
                            .get(i), currentQuality);
                    if (addItem != null) {
                        if (fileItems == null) {
                            fileItems = new ArrayList<>();
                        }
                        fileItems.add(addItem);
                    }
                }
                if (fileItems != null) {
                    // A draft without an item list gets a new one attached, so the added items are
                    // stored on the activity itself.
                    if (items == null) {
                        items = new ArrayList<>();
                        activity.setItemList(items);
                    }
                    items.addAll(fileItems);
                    activity.setItemNum(items.size());
                    updateActi(actId);
                }
            }
        }
    }

    /**
     * Class counterpart of updateActiFiles without the FdNewBaby bookkeeping. Local items are
     * removed in place, and an emptied draft closes the screen only when mItems is null or empty,
     * not when only an end marker remains.
     */
    private void updateLitActiFiles(long actId, Intent data, int qualityType) {
        com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
        if (activity != null) {
            List<ActivityItem> items = activity.getItemList();
            removeLocalItems(items);
            ArrayList<String> files = data.getStringArrayListExtra("gson_list");
            if (files == null || files.isEmpty()) {
                if (hasContent(activity)) {
                    updateLitActi(actId);
                } else {
                    BTEngine.singleton().getLitClassMgr().deletePreUploadAct(actId);
                    removeItemById(actId);
                    if (mItems == null || mItems.size() <= 0) {
                        finishScreen(false);
                    }
                }
            } else {
                List<ActivityItem> fileItems = null;
                for (int i = 0; i < files.size(); i++) {
                    ActivityItem addItem = createLitActivityItem(files
                            .get(i), qualityType);
                    if (addItem != null) {
                        if (fileItems == null) {
                            fileItems = new ArrayList<>();
                        }
                        fileItems.add(addItem);
                    }
                }
                if (fileItems != null) {
                    if (items == null) {
                        items = new ArrayList<>();
                        activity.setItemList(items);
                    }
                    items.addAll(fileItems);
                    activity.setItemNum(items.size());
                    updateLitActi(actId);
                }
            }
        }
    }

    /**
     * A baby draft has content when it has a description, a type-2 item or at least one type-0
     * item; type-1 items alone do not count.
     */
    private boolean hasContent(Activity activity) {
        return activity != null && (!TextUtils.isEmpty(activity.getDes())
                || Utils.getActiItem(activity
                .getItemList(), 2) != null
                || (Utils.getActiItems(activity
                .getItemList(), 0) != null
                && Utils.getActiItems(activity
                .getItemList(), 0).size() > 0));
    }

    /**
     * Same rule for class drafts; the type-0 check needs both the single lookup and the list
     * lookup to succeed.
     */
    private boolean hasContent(com.bravero.webser.litclass.api.Activity activity) {
        return activity != null && (!TextUtils.isEmpty(activity.getDes())
                || Utils.getLitActiItem(activity
                .getItemList(), 2) != null
                || (Utils.getLitActiItem(activity
                .getItemList(), 0) != null
                && Utils.getLitActiItems(activity
                .getItemList(), 0).size() > 0));
    }

    /**
     * Builds a local type-0 item for one file, or returns null for an empty path. The file type
     * comes from the extension through Config, filePath is a temporary upload path under
     * Config.getUploadActPath() while srcFilePath keeps the original. The LocalFileData is stored
     * as Gson JSON in the item's data, with no activity id and the local flag 1.
     */
    private com.dw.btime.dto.activity.ActivityItem createActivityItem(String file, int quality, int width, int height) {
        com.dw.btime.dto.activity.ActivityItem item = null;
        if (!TextUtils.isEmpty(file)) {
            item = new com.dw.btime.dto.activity.ActivityItem();
            LocalFileData fileData = new LocalFileData();
            fileData.setQualityType(quality);
            String type = BTFileUtils.getFileType(file);
            int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(type);
            fileData.setFileType(fileType);
            String filePath = Utils.getUploadTempPath(file, Config.getUploadActPath());
            fileData.setFilePath(filePath);
            fileData.setSrcFilePath(file);
            fileData.setWidth(width);
            fileData.setHeight(height);
            fileData.setFarm("file");
            item.setData(GsonUtil.createGson().toJson(fileData));
            item.setActid(null);
            item.setLocal(1);
            item.setType(0);
        }
        return item;
    }

    /**
     * Reads the size from the file, index 0 as width and index 1 as height, before building the
     * item.
     */
    private com.dw.btime.dto.activity.ActivityItem createActivityItemWithSize(String file, int quality) {
        int[] size = BTBitmapUtils.getImageSize(file, true);
        return createActivityItem(file, quality, size[0], size[1]);
    }

    /**
     * Class counterpart of createActivityItemWithSize, producing the same JSON fields and flags
     * with the size read from the file.
     */
    private ActivityItem createLitActivityItem(String file, int quality) {
        ActivityItem item = null;
        if (!TextUtils.isEmpty(file)) {
            item = new ActivityItem();
            LocalFileData fileData = new LocalFileData();
            String type = BTFileUtils.getFileType(file);
            int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(type);
            fileData.setFileType(fileType);
            String filePath = Utils.getUploadTempPath(file, Config.getUploadActPath());
            fileData.setFilePath(filePath);
            fileData.setSrcFilePath(file);
            int[] size = BTBitmapUtils.getImageSize(file, true);
            fileData.setWidth(size[0]);
            fileData.setHeight(size[1]);
            fileData.setFarm("file");
            item.setData(GsonUtil.createGson().toJson(fileData));
            item.setActid(null);
            item.setLocal(1);
            item.setType(0);
        }
        return item;
    }

    /**
     * Removes every type-0 item from the list and returns the removed items; because the scan runs
     * from the end, the returned list is in reverse order. A null list gives an empty result and
     * changes nothing.
     */
    private List<com.dw.btime.dto.activity.ActivityItem> extractLocalItems(List<com.dw.btime.dto.activity.ActivityItem> items) {
        List<com.dw.btime.dto.activity.ActivityItem> removeItems = new ArrayList<>();
        if (items == null) {
            return removeItems;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            com.dw.btime.dto.activity.ActivityItem item = items.get(i);
            if (item != null && item.getType() != null
                    && item.getType() == 0) {
                removeItems.add(item);
            }
        }
        items.removeAll(removeItems);
        return removeItems;
    }

    /**
     * Removes type-0 items in place, walking backwards so each removal does not shift the indices
     * still to be visited.
     */
    private void removeLocalItems(List<ActivityItem> items) {
        if (items == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            ActivityItem item = items.get(i);
            if (item != null && item.getType() != null
                    && item.getType() == 0) {
                items.remove(i);
            }
        }
    }

    /**
     * Removes the first baby row with this id, regroups through mergeDays in scan mode, and
     * refreshes the adapter and the clip tip. The pre-upload draft itself is not deleted here.
     */
    private void removeBabyItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    if (listItem.actId == actId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (newBabyFd) {
            mergeDays();
        }
        notifyAdapterChanged(true);
        updateUncutUi();
    }

    /**
     * Class counterpart of removeBabyItemById; the adapter is notified only when a row was
     * actually removed.
     */
    private void removeItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    LitActivityItem listItem = (LitActivityItem) item;
                    if (listItem.actId == actId) {
                        mItems.remove(i);
                        notifyAdapterChanged(true);
                        break;
                    }
                }
            }
        }
        updateUncutUi();
    }

    /**
     * Rebuilds the row of one baby draft from its current Activity and re-evaluates its video
     * state; a draft no longer in the pre-upload list changes nothing. Only the first file of a
     * video row is checked: over the limit, its id joins longVideoIds and the row shows
     * clipedShowType 1; within it, the id leaves the list and a trimmed id shows 2.
     */
    private void refreshActi(long actId, boolean isNeedNotify) {
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 0) {
                    ActiListItem aItem = (ActiListItem) item;
                    if (aItem.actId == actId) {
                        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(aItem.bid);
                        ActiListItem newItem = new ActiListItem(getContext(), babyData, activity, 0);
                        newItem.fdNewBaby = newBabyFd;
                        updateItemAudioProgress(newItem);
                        mItems.set(i, newItem);
                        if (newItem.actiType == 1) {
                            List<FileItem> fileItems = newItem.getAllFileList();
                            if (fileItems != null && !fileItems.isEmpty()) {
                                FileItem fileItem = fileItems.get(0);
                                if (fileItem.isVideo) {
                                    if (fileItem.duration > BTEngine.singleton().getConfig().getMaxVideoDuration()) {
                                        if (longVideoIds != null && !longVideoIds.contains(actId)) {
                                            longVideoIds.add(actId);
                                        }
                                        ((ActiListItem) mItems.get(i)).clipedShowType = 1;
                                    } else {
                                        if (longVideoIds != null) {
                                            // The primitive long boxes to Long and selects
                                            // remove(Object), because a long can't narrow to the
                                            // int index overload, so this removes by value; an id
                                            // not in the list is a no-op.
                                            longVideoIds.remove(actId);
                                        }
                                        if (clipedIds.contains(actId)) {
                                            ((ActiListItem) mItems.get(i)).clipedShowType = 2;
                                        }
                                    }
                                }
                            }
                        }
                        if (isNeedNotify) {
                            notifyAdapterChanged(true);
                        }
                        break;
                    }
                }
            }
        }
        if (newBabyFd) {
            mergeDays();
        }
        updateUncutUi();
    }

    /**
     * Refreshes one baby row and always notifies the adapter.
     */
    private void updateActi(long actId) {
        refreshActi(actId, true);
    }

    /**
     * Class counterpart of refreshActi with the same long-video rules; it always notifies the
     * adapter and does no day grouping.
     */
    private void updateLitActi(long actId) {
        com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    LitActivityItem oldItem = (LitActivityItem) item;
                    if (oldItem.actId == actId) {
                        LitActivityItem newItem = new LitActivityItem(6, activity, getContext());
                        updateItemAudioProgress(newItem);
                        mItems.set(i, newItem);
                        if (newItem.actType == 1) {
                            List<FileItem> fileItems = newItem.getAllFileList();
                            if (fileItems != null && !fileItems.isEmpty()) {
                                FileItem fileItem = fileItems.get(0);
                                if (fileItem.isVideo) {
                                    if (fileItem.duration > BTEngine.singleton().getConfig().getMaxVideoDuration()) {
                                        if (longVideoIds != null && !longVideoIds.contains(actId)) {
                                            longVideoIds.add(actId);
                                        }
                                        ((LitActivityItem) mItems.get(i)).clipedShowType = 1;
                                    } else {
                                        if (longVideoIds != null) {
                                            longVideoIds.remove(actId);
                                        }
                                        if (clipedIds.contains(actId)) {
                                            ((LitActivityItem) mItems.get(i)).clipedShowType = 2;
                                        }
                                    }
                                }
                            }
                        }
                        notifyAdapterChanged(true);
                        break;
                    }
                }
            }
        }
        updateUncutUi();
    }

    /**
     * Applies list changes flagged while paused, and logs the upload prompt's page view again
     * while that prompt is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            notifyAdapterChanged(false);
        }
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            AliAnalytics.logTimeLineV3("Upload_Photo", "pageView", null, null);
        }
    }

    /**
     * Closes the screen. With needSave, RESULT_OK is set first, carrying
     * the callback name when FD was entered from the module. The overlay action is sent only for
     * FD entries that are neither firstAct nor from the module.
     */
    private void finishScreen(boolean needSave) {
        if (newBabyFd && !firstAct && !isModuleSkip) {
            FdNewBaby.sendFdNewBabyOverlayAction();
        }
        if (needSave && getActivity() != null) {
            if (newBabyFd && isModuleSkip) {
                Intent intent = new Intent();
                intent.putExtra("extra_cbFun", callbackFun);
                getActivity().setResult(-1, intent);
            } else {
                getActivity().setResult(-1);
            }
        }
        finish();
    }

    /**
     * Unlike finishScreen, sets RESULT_OK only for the module entry in scan mode, carrying
     * callbackFun; every other case closes without a result. It never sends the overlay action.
     */
    private void finishAndReturn() {
        if (!newBabyFd || !isModuleSkip || getActivity() == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_cbFun", callbackFun);
        getActivity().setResult(-1, intent);
        finish();
    }

    /**
     * Confirmation before leaving the plain list; OK closes without a result and Cancel does
     * nothing.
     */
    private void showBackDialog() {
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                R.string.str_add_new_back_prompt, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finishScreen(false);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Back confirmation in scan mode, with a different message once the scan has finished; OK
     * closes without saving.
     */
    private void showSaveBackDialog() {
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                scanFinished ? R.string.str_add_new_save_prompt3 : R.string.str_add_new_save_prompt2, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finishScreen(false);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Information dialog after a scan, filled with the formatted date of the last activity row and
     * the activity count; both buttons do nothing beyond closing.
     */
    private void showScanEndTip(String time, int num) {
        String title = getResources().getString(R.string.str_prompt);
        String content = getResources().getString(R.string.str_add_new_scan_end_tip, time, num);
        String ok = getResources().getString(R.string.str_ok);
        BTDialog.showCommonDialog(getContext(), title, content,
                R.layout.bt_custom_hdialog, true, ok, null, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Count-only variant of showScanEndTip, used when the last row is not far enough after the
     * birthday.
     */
    private void showScanEndCountTip(int num) {
        String title = getResources().getString(R.string.str_prompt);
        String content = getResources().getString(R.string.str_add_new_scan_end_tip1, num);
        String ok = getResources().getString(R.string.str_ok);
        BTDialog.showCommonDialog(getContext(), title, content,
                R.layout.bt_custom_hdialog, true, ok, null, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Counts only baby activity rows (itemType 0), so other row types such as the end marker do
     * not change the number shown in the dialogs.
     */
    private int countActiItems() {
        int num = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 0) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Save prompt of scan mode, opened by confirmSave before the scan ends and by finishScanUi for
     * the module entry. After the scan it only reports the count with a single OK button; before
     * it, Save stores the drafts collected so far and Cancel leaves the scan running. With the
     * scan finished and no activity row left, nothing is shown.
     */
    private void showSaveDialog() {
        String title = getResources().getString(R.string.str_prompt);
        String content;
        if (scanFinished) {
            if (onlyEndItemLeft()) {
                return;
            }
            // Example: three activity rows plus the end marker give num = 3.
            int num = countActiItems();
            if (isModuleSkip) {
                content = getResources().getString(R.string.str_add_new_save_prompt_add, num);
            } else {
                content = getResources().getQuantityString(R.plurals.str_add_new_save_prompt1, num, num);
            }
        } else {
            content = getResources().getString(R.string.str_add_new_save_prompt);
        }
        String ok = getResources().getString(scanFinished ? R.string.str_ok : R.string.str_save);
        String cancel = scanFinished ? null : getResources().getString(R.string.str_cancel);
        BTDialog.showCommonDialog(getContext(), title, content,
                R.layout.bt_custom_hdialog, true, ok, cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only the unfinished-scan path saves here; after the scan OK just
                        // re-enables saving, and the save itself then goes through confirmSave.
                        if (!scanFinished) {
                            int size = 0;
                            if (pendingActis != null && !pendingActis.isEmpty()) {
                                // Works on a copy, so later changes to the pre-upload list can't
                                // shift the indices used here or on the executor thread.
                                List<Activity> actis = new ArrayList<>(pendingActis);
                                final ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                                if (!actis.isEmpty()) {
                                    size = actis.size();
                                    // Walks from the end so index 0 is handled last; the database
                                    // pass below does the same and passes i == 0 as true only for
                                    // that final insert.
                                    for (int i = actis.size() - 1; i >= 0; i--) {
                                        Activity activity = actis.get(i);
                                        if (activity != null) {
                                            logActivityCreate(activity);
                                            mgr.addActivityInCache(activity);
                                        }
                                    }
                                }
                                int num = countPhotos(actis);
                                HashMap<String, String> properties = new HashMap<>();
                                // Detect_Photonum holds the value of FdNewBaby.getAllFdFileList()
                                // as a string. Upload_Photonum counts type-0 and type-1 items of
                                // the saved drafts, so two drafts with three photos and one video
                                // give 4.
                                properties.put("Detect_Photonum", String.valueOf(FdNewBaby.getAllFdFileList()));
                                properties.put("Upload_Photonum", String.valueOf(num));
                                properties.put("act_num", String.valueOf(size));
                                properties.put("from", "fdnew");
                                addLog("Create_Acti", null, properties);
                                BTExecutorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = actis.size() - 1; i >= 0; i--) {
                                            Activity activity = actis.get(i);
                                            if (activity != null) {
                                                BTEngine.singleton().getActivityMgr().addActivityInDb(activity, i == 0);
                                            }
                                        }
                                    }
                                });
                            }
                            // The module entry hides the title and loading bar, shows the return
                            // message for 1500 ms and then closes with the callback result;
                            // savingInProgress is reset only after the screen has been closed.
                            if (isModuleSkip) {
                                BTViewUtils.setViewGone(fdTitleText);
                                BTViewUtils.setViewGone(newBabyLoadingBar);
                                BTViewUtils.setViewVisible(eventView);
                                if (eventText != null) {
                                    eventText.setText(R.string.str_new_baby_fd_return_event);
                                }
                                MyApplication.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishScreen(true);
                                        savingInProgress = false;
                                    }
                                }, 1500);
                            } else {
                                finishScreen(true);
                                savingInProgress = false;
                            }
                        } else {
                            savingInProgress = false;
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        savingInProgress = false;
                    }
                });
    }

    /**
     * Sums countActivityItems over all drafts, skipping null drafts and drafts without items; null
     * or empty input gives 0.
     */
    private int countPhotos(List<Activity> actis) {
        int num = 0;
        if (actis == null || actis.isEmpty()) {
            return num;
        }
        for (Activity activity : actis) {
            if (activity == null || activity.getItemList() == null) {
                continue;
            }
            num += countActivityItems(activity);
        }
        return num;
    }

    /**
     * Counts type-0 plus type-1 items; other item types are left out.
     */
    private int countActivityItems(Activity activity) {
        if (activity == null || activity.getItemList() == null) {
            return 0;
        }
        int num = 0;
        List<com.dw.btime.dto.activity.ActivityItem> items = Utils.getActiItems(activity
                .getItemList(), 0);
        if (items != null) {
            num += items.size();
        }
        items = Utils.getActiItems(activity.getItemList(), 1);
        if (items != null) {
            num += items.size();
        }
        return num;
    }

    /**
     * Queues the drafts of the plain list for upload. Baby drafts are copied, logged and put in
     * the cache on the calling thread, then written to the database on BTExecutorService; class
     * drafts go straight to LitClassMgr.addActivity. Both loops run from the end, so the call for
     * index 0 comes last with the flag set.
     */
    private void prepareUpload() {
        final ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> actis = null;
        if (!mFromLitClass) {
            actis = activityMgr.getPreUploadActis();
            // The copy gives the background loop its own list, independent of later changes to the
            // manager's list.
            if (actis != null && !actis.isEmpty()) {
                actis = new ArrayList<>(actis);
            }
            if (actis != null && !actis.isEmpty()) {
                for (int i = actis.size() - 1; i >= 0; i--) {
                    Activity activity = actis.get(i);
                    if (activity != null) {
                        logActivityCreate(activity);
                        activityMgr.addActivityInCache(activity);
                    }
                }
            }
            // Logged only when FDMgr.fdOldBaby is set; onDestroy resets that flag.
            if (FDMgr.fdOldBaby) {
                int num = countPhotos(actis);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Upload_Photonum", String.valueOf(num));
                properties.put("from", "fdold_tip");
                addLog("Create_Acti", null, properties);
            }
        }
        if (mFromLitClass) {
            final LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            List<com.bravero.webser.litclass.api.Activity> litActivities = litClassMgr.getPreUploadActis();
            if (litActivities != null && !litActivities.isEmpty()) {
                for (int i = litActivities.size() - 1; i >= 0; i--) {
                    com.bravero.webser.litclass.api.Activity activity = litActivities.get(i);
                    if (activity != null) {
                        litClassMgr.addActivity(activity, i == 0);
                    }
                }
            }
        } else {
            final List<Activity> preUploadList = actis;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (preUploadList != null && !preUploadList.isEmpty()) {
                        for (int i = preUploadList.size() - 1; i >= 0; i--) {
                            Activity activity = preUploadList.get(i);
                            if (activity != null) {
                                activityMgr.addActivityInDb(activity, i == 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes up to two analytics events for one draft. If it has a type-1 item, logCreateState
     * records whether its id is in clipedIds, inside a try so a failure there can't stop the
     * quality event. For type-0 items the quality type and select-original flag of the last item
     * carrying them win, and selectOri forces type 3; items with quality 1 then 2 and no selectOri
     * log 2.
     */
    private void logActivityCreate(Activity activity) {
        if (activity == null) {
            return;
        }
        long actId = activity.getActid() == null ? 0 : activity.getActid();
        try {
            List<com.dw.btime.dto.activity.ActivityItem> items = activity.getItemList();
            items = Utils.getActiItems(items, 1);
            if (items != null && !items.isEmpty()) {
                boolean removed = clipedIds != null && clipedIds.contains(actId);
                logCreateState(removed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<com.dw.btime.dto.activity.ActivityItem> items = Utils.getActiItems(activity
                .getItemList(), 0);
        if (items == null || items.isEmpty()) {
            return;
        }
        int qualityType = -1;
        boolean selectOri = false;
        for (com.dw.btime.dto.activity.ActivityItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getData())) {
                LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                if (fileData != null) {
                    if (fileData.getSelectOri() != null) {
                        selectOri = fileData.getSelectOri();
                    }
                    if (fileData.getQualityType() != null) {
                        qualityType = fileData.getQualityType();
                    }
                }
            }
        }
        if (selectOri) {
            qualityType = 3;
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("State", Utils.getQualityLogType(qualityType));
        properties.put("Type", "Activity");
        AliAnalytics.logActivityV3(getPageName(), "Create_Acti", null, properties);
    }

    /**
     * Rebuilds mItems from the pre-upload list of ActivityMgr in that list's order. An existing
     * row with the same actId is updated in place and taken out of the old list, so each old row
     * is reused at most once. longVideoIds is rebuilt from scratch, and the BabyData found for the
     * first draft's BID is reused for every later row.
     */
    private void refreshNormalList() {
        if (longVideoIds != null) {
            longVideoIds.clear();
        } else {
            longVideoIds = new ArrayList<>();
        }
        List<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        List<BaseItem> items = new ArrayList<>();
        if (actis != null) {
            int size = actis.size();
            BabyData babyData = null;
            for (int i = 0; i < size; i++) {
                Activity activity = actis.get(i);
                if (activity != null) {
                    ActiListItem oldItem = null;
                    if (babyData == null) {
                        long bid = 0;
                        if (activity.getBID() != null) {
                            bid = activity.getBID();
                        }
                        babyData = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    }
                    if (mItems != null) {
                        long actId = 0;
                        if (activity.getActid() != null) {
                            actId = activity.getActid();
                        }
                        for (int k = 0; k < mItems.size(); k++) {
                            if (mItems.get(k).itemType == 0) {
                                ActiListItem ai = (ActiListItem) mItems.get(k);
                                if (ai.actId == actId) {
                                    oldItem = ai;
                                    oldItem.update(activity, babyData, getContext());
                                    mItems.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                    if (oldItem == null) {
                        oldItem = new ActiListItem(getContext(), babyData, activity, 0);
                    }
                    if (oldItem.actiType == 1) {
                        List<FileItem> fileItems = oldItem.getAllFileList();
                        if (fileItems != null && !fileItems.isEmpty()) {
                            FileItem fileItem = fileItems.get(0);
                            if (fileItem.isVideo && fileItem.duration > BTEngine.singleton().getConfig().getMaxVideoDuration()) {
                                if (activity.getActid() != null) {
                                    longVideoIds.add(activity.getActid());
                                }
                                oldItem.clipedShowType = 1;
                            }
                        }
                    }
                    items.add(oldItem);
                }
            }
        }
        mItems = items;
        // Runs after the long-video pass, so a trimmed id shows clipedShowType 2 even when its
        // video is still over the limit. Every row is cast to ActiListItem, which holds because
        // only activity rows were added above.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                ActiListItem ai = (ActiListItem) mItems.get(i);
                if (clipedIds.contains(ai.actId)) {
                    ai.clipedShowType = 2;
                }
            }
        }
        // The first call creates the adapter; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(getContext());
            mListView.setAdapter(mAdapter);
            notifyAdapterChanged(true);
        } else {
            notifyAdapterChanged(true);
        }
        if (mItems != null && mItems.size() > 0) {
            showEmptyView(false, false);
        } else {
            showEmptyView(true, false);
        }
        updateUncutUi();
    }

    /**
     * Class counterpart of refreshNormalList, reusing LitActivityItem rows of itemType 6 and
     * needing no BabyData.
     */
    private void refreshLitList() {
        if (longVideoIds != null) {
            longVideoIds.clear();
        } else {
            longVideoIds = new ArrayList<>();
        }
        List<com.bravero.webser.litclass.api.Activity> actis = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
        List<BaseItem> items = new ArrayList<>();
        if (actis != null) {
            int size = actis.size();
            for (int i = 0; i < size; i++) {
                com.bravero.webser.litclass.api.Activity activity = actis.get(i);
                if (activity != null) {
                    LitActivityItem oldItem = null;
                    if (mItems != null) {
                        long actId = 0;
                        if (activity.getActid() != null) {
                            actId = activity.getActid();
                        }
                        for (int k = 0; k < mItems.size(); k++) {
                            BaseItem baseItem = mItems.get(k);
                            if (baseItem != null && baseItem.itemType == 6) {
                                LitActivityItem ai = (LitActivityItem) baseItem;
                                if (ai.actId == actId) {
                                    oldItem = ai;
                                    oldItem.update(activity, getContext());
                                    mItems.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                    if (oldItem == null) {
                        oldItem = new LitActivityItem(6, activity, getContext());
                    }
                    if (oldItem.actType == 1) {
                        List<FileItem> fileItems = oldItem.getAllFileList();
                        if (fileItems != null && !fileItems.isEmpty()) {
                            FileItem fileItem = fileItems.get(0);
                            if (fileItem.isVideo && fileItem.duration > BTEngine.singleton().getConfig().getMaxVideoDuration()) {
                                if (activity.getActid() != null) {
                                    longVideoIds.add(activity.getActid());
                                }
                                oldItem.clipedShowType = 1;
                            }
                        }
                    }
                    items.add(oldItem);
                }
            }
        }
        mItems = items;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                LitActivityItem ai = (LitActivityItem) mItems.get(i);
                if (clipedIds.contains(ai.actId)) {
                    ai.clipedShowType = 2;
                }
            }
        }
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(getContext());
            mListView.setAdapter(mAdapter);
            notifyAdapterChanged(true);
        } else {
            notifyAdapterChanged(true);
        }
        if (mItems != null && mItems.size() > 0) {
            showEmptyView(false, false);
        } else {
            showEmptyView(true, false);
        }
        updateUncutUi();
    }

    /**
     * Notifies only when mDataChanged is set or force is true, then clears the flag. Without an
     * adapter the flag is kept, so onResume can still apply it once an adapter exists.
     */
    private void notifyAdapterChanged(boolean force) {
        if (!mDataChanged && !force) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    /**
     * Returns 5 in scan mode and 3 in the plain list.
     */
    @Override
    protected int getPageType() {
        return newBabyFd ? 5 : 3;
    }

    @Override
    protected void notifyDataChanged() {
        notifyAdapterChanged(true);
    }

    /**
     * Photo taps open the local viewer only in scan mode; in the plain list they do nothing.
     */
    @Override
    public void onPhotoClick(long actId, int photoIdx) {
        if (newBabyFd) {
            userTouched = true;
            onLocalPhotoClick(actId, photoIdx);
        }
    }

    /**
     * This, canEdit and isEnable all turn the inherited controls off in scan mode.
     */
    @Override
    protected boolean canQualityShow() {
        return !newBabyFd;
    }

    @Override
    public void onPlayVideo(long actId) {
        onLocalVideoClick(actId);
    }

    /**
     * Opens the clipper on a draft's video with request 204, restoring its saved trim state. A
     * missing end position falls back to the duration and then to 0, missing trims become -1 and
     * scroll 0. Deleting is offered only for baby drafts, matching the 204 handler, and a failing
     * start is caught and printed.
     */
    @Override
    public void onLocalVideoClick(long actId) {
        userTouched = true;
        LocalFileData fileData = null;
        if (isLitZone()) {
            com.bravero.webser.litclass.api.Activity act = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
            if (act == null) {
                return;
            }
            ActivityItem imageItem = Utils.getLitActiItem(act
                    .getItemList(), 1);
            if (imageItem != null) {
                fileData = FileDataUtils.createLocalFileData(imageItem.getData());
            }
        } else {
            Activity act = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
            if (act == null) {
                return;
            }
            com.dw.btime.dto.activity.ActivityItem imageItem = Utils.getActiItem(act
                    .getItemList(), 1);
            if (imageItem != null) {
                fileData = FileDataUtils.createLocalFileData(imageItem.getData());
            }
        }
        if (fileData != null) {
            String videofile = fileData.getSrcFilePath();
            Integer start_pos = fileData.getVideoStartPos();
            if (start_pos == null) {
                start_pos = 0;
            }
            Integer end_pos = fileData.getVideoEndPos();
            if (end_pos == null) {
                if (fileData.getDuration() != null) {
                    end_pos = fileData.getDuration();
                } else {
                    end_pos = 0;
                }
            }
            Integer left_trim = fileData.getVideoTrimLeft();
            if (left_trim == null) {
                left_trim = -1;
            }
            Integer right_trim = fileData.getVideoTrimRight();
            if (right_trim == null) {
                right_trim = -1;
            }
            Integer scrollx = fileData.getVideoTrimScroll();
            if (scrollx == null) {
                scrollx = 0;
            }
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("actId", actId);
            intent.putExtra("input_file", videofile);
            // The limit here comes from Utils.getMaxVideoDuration(), while startVideoClip reads it
            // from Config.
            intent.putExtra("max_duration", Utils.getMaxVideoDuration());
            intent.putExtra("start_pos", start_pos);
            intent.putExtra("end_pos", end_pos);
            intent.putExtra("left_trim_bar_left", left_trim);
            intent.putExtra("right_trim_bar_left", right_trim);
            intent.putExtra("scrollx", scrollx);
            intent.putExtra("edit_show", true);
            intent.putExtra("allow_delete", !isLitZone());
            try {
                startActivityForResult(intent, 204);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs Create_Acti with State 1000 when the draft's id was trimmed and 1001 otherwise.
     */
    private void logCreateState(boolean success) {
        HashMap<String, String> properties = new HashMap<>();
        if (success) {
            properties.put("State", "1000");
        } else {
            properties.put("State", "1001");
        }
        addLog("Create_Acti", null, properties);
    }

    /**
     * Appends the itemType 7 marker that onlyEndItemLeft and removeEndItem look for; a null or
     * empty list gets none.
     */
    private void addEndItem() {
        if (mItems != null && !mItems.isEmpty()) {
            BaseItem item = new BaseItem(7);
            mItems.add(item);
            notifyDataChanged();
        }
    }

    /**
     * Switches from the loading view of showNewBabyLoadingView to the list with its thin progress
     * bar once results exist. It waits while the timed loop runs; startScanThread calls it again
     * at the end when hasNewActi is set. The title is refreshed from the thin bar's current value.
     */
    private void showScanDoneUi() {
        if (scanning) {
            return;
        }
        if (scanProgressBar != null) {
            updateScanProgress(scanProgressBar.getProgress());
        }
        BTViewUtils.setViewVisible(fdSaveText);

        BTViewUtils.setViewVisible(newBabyLoadingBar);

        BTViewUtils.setViewGone(newBabyLoadingView);

        BTViewUtils.setViewVisible(scanProgressBar);

        if (newBabyProgressBar != null) {
            newBabyProgressBar.setProgress(100);
        }
    }

    /**
     * Covers the list with the forbid view during the scan and makes the save text invisible while
     * keeping its space.
     */
    private void showScanningUi() {
        BTViewUtils.setViewVisible(forbidView);
        BTViewUtils.setViewGone(newBabyLoadingBar);
        BTViewUtils.setViewInVisible(fdSaveText);
    }

    /**
     * Takes effect only when both the scan has ended and the timed loop has stopped; whichever
     * comes second calls it with effect, since an earlier call returns on scanning. An empty
     * result closes the screen, after a 1500 ms message for the module entry. Otherwise the
     * overlays go away, the end marker is appended, and after 200 ms the module entry gets the
     * save dialog and others the scan summary.
     */
    private void finishScanUi() {
        if (scanning || destroyed) {
            return;
        }
        boolean actEmpty = onlyEndItemLeft();
        if (actEmpty) {
            // The empty-return action is sent only for a scan entered as the first activity.
            if (newBabyFd && firstAct) {
                FdNewBaby.sendFdNewBabyEmptyReturnAction();
            }
            if (isModuleSkip) {
                if (eventText != null) {
                    eventText.setText(R.string.str_new_baby_fd_return_event1);
                }
                BTViewUtils.setViewVisible(eventView);
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the delay, since rows may have arrived meanwhile:
                        // still empty closes without a result, otherwise finishAndReturn returns
                        // the module callback.
                        if (onlyEndItemLeft()) {
                            finish();
                        } else {
                            finishAndReturn();
                        }
                    }
                }, 1500);
            } else {
                finishAndReturn();
            }
        } else {
            BTViewUtils.setViewGone(forbidView);
            BTViewUtils.setViewGone(newBabyLoadingView);
            BTViewUtils.setViewGone(newBabyLoadingBar);
            BTViewUtils.setViewGone(scanProgressBar);
            if (fdTitleText != null) {
                int resId = isModuleSkip ? R.string.str_new_baby_fd_scan_end : R.string.str_new_baby_fd_title;
                fdTitleText.setText(resId);
            }

            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isModuleSkip) {
                        showSaveDialog();
                    } else {
                        showScanEndTipDialog();
                    }
                }
            }, 200);
            showEmptyView(false, false);
            BTViewUtils.setViewVisible(fdSaveText);
            addEndItem();
        }
    }

    /**
     * Chooses the scan summary from the time of the last activity row in mItems. If that day lies
     * more than 15 days after the birthday, the long text with the date is used; otherwise, or
     * when no row has a time, only the count is shown. An English UI keeps the long text but drops
     * the date.
     */
    private void showScanEndTipDialog() {
        long actTime = -1;
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActiListItem actiListItem = (ActiListItem) item;
                    if (actiListItem.time != null) {
                        actTime = actiListItem.time.getTime();
                    }
                    break;
                }
            }
        }
        boolean dayOver = false;
        String time = "";
        if (actTime > 0) {
            long day1 = BTDateUtils.getCustomTimeInMillis(new Date(actTime), 0, 0, 0, 0);
            long day2 = BTDateUtils.getCustomTimeInMillis(mBirthday, 0, 0, 0, 0);
            // Both values are midnights, so this counts whole days; a row 20 days after birth
            // gives (20 × 86400000 + 1) / 86400000 = 20, which is over 15, while exactly 15 days
            // is not.
            long days = (day1 - day2 + 1) / (1000 * 24 * 3600);
            if (days > 15) {
                dayOver = true;
            }
            if (dayOver) {
                SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_1),
                        Locale.getDefault());
                time = format.format(new Date(actTime));
            }
        }
        int num = countActiItems();
        if (dayOver) {
            if (LanguageManager.isAppEnglish()) {
                time = "";
            }
            showScanEndTip(time, num);
        } else {
            showScanEndCountTip(num);
        }
    }

    /**
     * Back in scan mode: while the timed loop runs it always asks; afterwards an empty list closes
     * directly and anything else asks.
     */
    private void handleBack() {
        userTouched = true;
        if (scanning) {
            showSaveBackDialog();
            return;
        }
        boolean actEmpty = onlyEndItemLeft();
        if (actEmpty) {
            finishScreen(false);
        } else {
            showSaveBackDialog();
        }
    }

    /**
     * Save in scan mode. Before the scan ends it stores the current pre-upload list in
     * pendingActis and defers to showSaveDialog. Afterwards it saves a copy at once: cache on this
     * thread, database on BTExecutorService from the end, analytics tagged fdnew_event for the
     * module entry and fdnew otherwise.
     */
    private void confirmSave() {
        if (savingInProgress) {
            return;
        }
        savingInProgress = true;
        userTouched = true;
        final ActivityMgr mActivityMgr = BTEngine.singleton().getActivityMgr();
        ArrayList<Activity> actis = mActivityMgr.getPreUploadActis();
        if (!scanFinished) {
            pendingActis = actis;
            showSaveDialog();
            return;
        }
        // The copy keeps the indices used here and on the executor thread stable while the
        // manager's list changes.
        List<Activity> preUploadList = new ArrayList<>(actis);
        int size = 0;
        if (!preUploadList.isEmpty()) {
            size = preUploadList.size();
            for (int i = preUploadList.size() - 1; i >= 0; i--) {
                Activity activity = preUploadList.get(i);
                if (activity != null) {
                    logActivityCreate(activity);
                    mActivityMgr.addActivityInCache(activity);
                }
            }
        }
        int num = countPhotos(preUploadList);
        HashMap<String, String> props = new HashMap<>();
        props.put("Detect_Photonum", String.valueOf(FdNewBaby.getAllFdFileList()));
        props.put("Upload_Photonum", String.valueOf(num));
        props.put("act_num", String.valueOf(size));
        props.put("from", isModuleSkip ? "fdnew_event" : "fdnew");
        addLog("Create_Acti", null, props);
        final List<Activity> activities = preUploadList;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!activities.isEmpty()) {
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        Activity activity = activities.get(i);
                        if (activity != null) {
                            mActivityMgr.addActivityInDb(activity, i == 0);
                        }
                    }
                }
            }
        });
        // The module entry shows the return message for 1500 ms before closing with the callback
        // result; other entries close at once.
        if (isModuleSkip) {
            if (eventText != null) {
                eventText.setText(R.string.str_new_baby_fd_return_event);
            }
            BTViewUtils.setViewVisible(eventView);
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishScreen(true);
                    savingInProgress = false;
                }
            }, 1500);
        } else {
            finishScreen(true);
            savingInProgress = false;
        }
    }

    /**
     * Delegates to the inherited mergeBabyDays; every scan-mode list change goes through here.
     */
    private void mergeDays() {
        mergeBabyDays();
    }

    /**
     * Adds one scan result row on the UI thread. The scan UI switches even for a null activity,
     * which only adds no row. Until the user interacts, rows are appended in arrival order and the
     * list follows the newest; afterwards each row goes before the first activity row with an
     * older time, or at the end.
     */
    private void addNewActiItem(final Activity activity) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                hasNewActi = true;
                showScanDoneUi();
                if (activity == null) {
                    return;
                }
                BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
                ActiListItem newItem = new ActiListItem(getContext(), babyData, activity, 0);
                newItem.fdNewBaby = true;
                if (mItems == null) {
                    mItems = new ArrayList<>();
                }
                // Once the user has interacted, keep the list sorted by time (newest first)
                if (userTouched && !mItems.isEmpty()) {
                    boolean added = false;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == 0) {
                            ActiListItem listItem = (ActiListItem) item;
                            // A row without a time throws here; the exception is printed and the
                            // search goes on with the next row.
                            try {
                                if (newItem.time.getTime() > listItem.time.getTime()) {
                                    mItems.add(i, newItem);
                                    added = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!added) {
                        mItems.add(newItem);
                    }
                } else {
                    mItems.add(newItem);
                }
                mergeDays();
                // setAdapter shows the current rows by itself, so only an existing adapter needs a
                // notify.
                if (mAdapter == null) {
                    mAdapter = new TimelineAdapter(getContext());
                    mListView.setAdapter(mAdapter);
                } else {
                    notifyAdapterChanged(true);
                }
                // Follows the newest row only while the user has not touched the list, and only
                // once there are at least two rows.
                if (!userTouched && mListView != null && mItems.size() > 1) {
                    try {
                        mListView.smoothScrollToPositionFromTop(mItems.size() - 1, 0, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mItems != null && mItems.size() > 0) {
                    showEmptyView(false, false);
                } else {
                    showEmptyView(true, false);
                }
            }
        });
    }

    /**
     * Removes and returns every activity row whose time falls on the given midnight value; a day
     * of 0 or less matches nothing. The drafts stay in the pre-upload list until deleteActis runs
     * on the result.
     */
    private List<BaseItem> removeDay(long day) {
        List<BaseItem> remove = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    long time = BTDateUtils.getCustomTimeInMillis(listItem.time, 0, 0, 0, 0);
                    if (day > 0 && day == time) {
                        remove.add(listItem);
                    }
                }
            }
            mItems.removeAll(remove);
        }
        return remove;
    }

    /**
     * Like removeDay, but keeps rows whose actId belongs to one of the day's FdNewData groups;
     * only rows without such a group are removed and returned.
     */
    private List<BaseItem> playVideo(long day) {
        List<BaseItem> remove = new ArrayList<>();
        if (mItems != null) {
            List<FdNewData> fdList = FdNewBaby.getFdDataList(day);
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    long time = BTDateUtils.getCustomTimeInMillis(listItem.time, 0, 0, 0, 0);
                    if (day > 0 && day == time && !containsActId(fdList, listItem.actId)) {
                        remove.add(listItem);
                    }
                }
            }
            mItems.removeAll(remove);
        }
        return remove;
    }

    /**
     * Linear search over the groups; a null list contains nothing.
     */
    private boolean containsActId(List<FdNewData> fdList, long actId) {
        if (fdList != null) {
            for (FdNewData data : fdList) {
                if (data.actId == actId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Deletes the pre-upload drafts behind the given rows; the rows are not touched here,
     * removeDay and playVideo have already taken them out.
     */
    private void deleteActis(List<BaseItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        for (BaseItem item : items) {
            if (item != null && item.itemType == 0) {
                ActiListItem listItem = (ActiListItem) item;
                activityMgr.deletePreUploadAct(listItem.actId);
            }
        }
    }

    /**
     * Deletes the drafts of the given FdNewData groups; removeFdItems takes out their rows.
     */
    private void deletePreUploadFd(List<FdNewData> fdList) {
        if (fdList == null || fdList.isEmpty()) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        for (FdNewData data : fdList) {
            activityMgr.deletePreUploadAct(data.actId);
        }
    }

    private void removeFdItems(List<FdNewData> fdList) {
        if (fdList == null || fdList.isEmpty()) {
            return;
        }
        for (FdNewData data : fdList) {
            removeActiListItem(data.actId);
        }
    }

    /**
     * Removes the first activity row with this id without notifying the adapter; callers notify
     * afterwards.
     */
    private void removeActiListItem(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    if (listItem.actId == actId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the last itemType 7 marker, searching from the end where addFdActis and addEndItem
     * put it.
     */
    private void removeEndItem() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 7) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True when there are no rows or only the marker: an empty list or a lone marker give true, a
     * row plus the marker gives false.
     */
    private boolean onlyEndItemLeft() {
        if (mItems == null || mItems.isEmpty()) {
            return true;
        }
        return mItems.size() == 1 && mItems.get(0).itemType == 7;
    }

    /**
     * Inserts scan-mode drafts into mItems sorted by time, newest first, and records each draft's
     * time in FdNewBaby for later day lookups. The end marker is taken off first and appended
     * again afterwards, so it stays last. Example: rows dated the 5th and the 3rd plus a new draft
     * on the 4th put it at index 1.
     */
    private void addFdActis(ArrayList<Activity> actis) {
        if (actis == null || actis.isEmpty()) {
            return;
        }
        removeEndItem();
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        for (int i = 0; i < actis.size(); i++) {
            Activity activity = actis.get(i);
            if (activity == null) {
                continue;
            }
            ActiListItem newItem = new ActiListItem(getContext(), babyData, activity, 0);
            if (newItem.time != null) {
                FdNewBaby.addActTimeToMap(newItem.actId, newItem.time.getTime());
            }
            newItem.fdNewBaby = true;
            boolean added = false;
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null && item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    // A row without a time throws and is skipped; a draft that never finds its
                    // place is appended at the end.
                    try {
                        if (newItem.time.getTime() > listItem.time.getTime()) {
                            mItems.add(j, newItem);
                            added = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!added) {
                mItems.add(newItem);
            }
        }
        mItems.add(new BaseItem(7));
        mergeDays();
    }

    /**
     * True if at least one old path is still in the new selection; a null list throws inside the
     * try and yields false.
     */
    private boolean anyContained(List<String> oldFiles, List<String> newFiles) {
        try {
            for (String s : oldFiles) {
                if (newFiles.contains(s)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects every file path already assigned to the given groups: the video path for video
     * groups, all photo paths otherwise. An error while walking stops the collection and returns
     * what was gathered so far.
     */
    private List<String> collectFdPaths(List<FdNewData> fdList) {
        List<String> files = new ArrayList<>();
        try {
            for (FdNewData data : fdList) {
                if (data == null) {
                    continue;
                }
                if (data.isVideo) {
                    if (data.videoFile != null) {
                        files.add(data.videoFile.path);
                    }
                } else {
                    files.addAll(getFdPaths(data.fileList));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Keeps the order of all and drops entries found in exclude; a, b, c minus b gives a, c.
     */
    private List<String> excludeFiles(List<String> all, List<String> exclude) {
        List<String> files = new ArrayList<>();
        try {
            for (String s : all) {
                if (!exclude.contains(s)) {
                    files.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Picks up to num files from allFiles that are not in exclude and whose
     * BTFileUtils.getMediaType is 1, keeping their order. widths and heights are read at the same
     * index as allFiles, so the three must be parallel. A num of 0 or less gives an empty list at
     * once; with x, y, z where only y and z have media type 1, num 1 gives y.
     */
    private List<FdFile> createFdFiles(int num, List<String> allFiles, List<String> exclude, int[] widths, int[] heights) {
        List<FdFile> fileList = new ArrayList<>();
        try {
            int count = 0;
            for (int i = 0; i < allFiles.size(); i++) {
                String file = allFiles.get(i);
                if (count >= num) {
                    break;
                }
                if (exclude.contains(file)) {
                    continue;
                }
                if (BTFileUtils.getMediaType(file) == 1) {
                    FdFile fdFile = new FdFile();
                    fdFile.path = file;
                    fdFile.width = widths[i];
                    fdFile.height = heights[i];
                    fileList.add(fdFile);
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Paths of the given files in order; null or empty input gives an empty list.
     */
    private List<String> getFdPaths(List<FdFile> files) {
        List<String> paths = new ArrayList<>();
        if (files != null && !files.isEmpty()) {
            for (FdFile file : files) {
                paths.add(file.path);
            }
        }
        return paths;
    }

    /**
     * Runs a timed progress loop on BTExecutorService, independent of the real scan: 98 steps of
     * 5000 / 98 = 51 ms (integer division), about 5 s in all, reporting 1 to 98. At its end it
     * posts showScanDoneUi if results arrived and finishScanUi if the scan has already ended;
     * otherwise onScanEnd posts finishScanUi later.
     */
    private void startScanThread() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                scanning = true;
                // Advance the loading bar step by step over about five seconds
                int MAX_PROGRESS = 98;
                long stepTime = 5000 / MAX_PROGRESS;
                for (int i = 0; i < MAX_PROGRESS; i++) {
                    SystemClock.sleep(stepTime);
                    onSingleItemProgress((i + 1) * 1);
                }
                scanning = false;
                if (hasNewActi) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showScanDoneUi();
                        }
                    });
                }
                if (scanFinished) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishScanUi();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the scanning overlay on the UI thread and starts the timed loop.
     */
    @Override
    public void onScanStart() {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                showScanningUi();
            }
        });
        startScanThread();
    }

    /**
     * Drives the loading view's progress bar on the UI thread; startScanThread's loop also reports
     * through here.
     */
    @Override
    public void onSingleItemProgress(final int progress) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newBabyProgressBar != null) {
                    newBabyProgressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * Overall progress is animated on the thin bar rather than set directly; values arriving after
     * destruction are dropped.
     */
    @Override
    public void onAllProgress(final int progress) {
        if (destroyed) {
            return;
        }
        BTLog.d("TimeLineLocalFragment", "onAllProgress: " + progress);
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                animateProgress(progress);
            }
        });
    }

    /**
     * Turns one found video into a draft, adds it to the pre-upload list and registers its group,
     * time and file in FdNewBaby under the midnight of date. addNewActiItem runs even when no
     * draft could be created, so the scan UI still switches.
     */
    @Override
    public void onOneVideoReady(String videoFile, final long date, int width, int height, long duration) {
        if (destroyed) {
            return;
        }
        final Activity activity;
        BTLog.d("TimeLineLocalFragment", "onOneVideoReady: fileName = " +
                videoFile + ", date = " + date + ", width = " + width + ", height = " + height + ", duration = " + duration);
        activity = AddPhotoHelper.createVideoActivity(mCurBid, videoFile, width, height, duration, date);
        if (activity != null) {
            BTEngine.singleton().getActivityMgr().addPreUploadActi(activity);
            if (activity.getActid() != null) {
                FdNewBaby.addFdNewData(activity.getActid(), date, videoFile, width, height, duration);
                FdNewBaby.addActTimeToMap(activity.getActid(), date);
            }
            FdNewBaby.addFileToMap(BTDateUtils.getCustomTimeInMillis(new Date(date), 0, 0, 0, 0), videoFile);
        }
        addNewActiItem(activity);
    }

    /**
     * Photo counterpart of onOneVideoReady: one draft for a group of photos of one date,
     * registered the same way with its whole file list. The log line calls toString on all three
     * lists.
     */
    @Override
    public void onPhotoListReady(List<String> photoList, final long date, List<Integer> widthList, List<Integer> heightList) {
        if (destroyed) {
            return;
        }
        final Activity activity;
        BTLog.d("TimeLineLocalFragment", "onPhotoListReady: fileNameList = "
                + photoList.toString() + ", date = " + date + ", widths = " + widthList.toString() + ", heights = " + heightList.toString());
        activity = AddPhotoHelper.createPhotoActivity(mCurBid, photoList, widthList, heightList, date);
        if (activity != null) {
            BTEngine.singleton().getActivityMgr().addPreUploadActi(activity);
            if (activity.getActid() != null) {
                FdNewBaby.addFdNewData(activity.getActid(), date, photoList, widthList, heightList);
                FdNewBaby.addActTimeToMap(activity.getActid(), date);
            }
            FdNewBaby.addFileListToMap(BTDateUtils.getCustomTimeInMillis(new Date(date), 0, 0, 0, 0), photoList);
        }
        addNewActiItem(activity);
    }

    /**
     * Sets scanFinished before posting, so a timed loop ending in between also sees it and posts
     * finishScanUi itself.
     */
    @Override
    public void onScanEnd() {
        BTLog.d("TimeLineLocalFragment", "onScanEnd: ");
        scanFinished = true;
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishScanUi();
            }
        });
    }

    @Override
    public String getPageName() {
        return "ActivityCreateLine";
    }

    @Override
    protected boolean canEdit() {
        return !newBabyFd;
    }

    @Override
    protected boolean isEnable() {
        return !newBabyFd;
    }

    /**
     * Only SCROLL_STATE_TOUCH_SCROLL marks the user as having touched the list.
     */
    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            userTouched = true;
        }
    }

    /**
     * Video picks go through dispatchMedia as camera media with photo type -1 and null durations.
     */
    @Override
    public void onSelectVideoList(ArrayList<String> videolist, long[] dateList, int[] widthList, int[] heightList, long[] durationList) {
        dispatchMedia(videolist, dateList, widthList, heightList, null, true, -1);
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> photoList, long[] dateList, int[] widthList, int[] heightList, boolean isCameraPhoto, int photoType) {
        dispatchMedia(photoList, dateList, widthList, heightList, null, isCameraPhoto, photoType);
    }

    @Override
    public void onSelectMediaList(ArrayList<String> mediaList, long[] dateList, int[] widthList, int[] heightList, long[] durationList, boolean isCameraMedia, int photoType) {
        dispatchMedia(mediaList, dateList, widthList, heightList, durationList, isCameraMedia, photoType);
    }

    /**
     * Applies a gallery re-selection to the scan-mode drafts. In all-files mode, set by
     * onClickAllAddPhoto, picks are grouped by day, stored days with no pick left are cleared, and
     * each picked day is processed, the last group with isLastDay so an emptied list can close the
     * screen. In single-day mode, set by onAddPhotoClick, all picks belong to
     * FdNewBaby.currentDayTime.
     */
    private void dispatchMedia(ArrayList<String> items, long[] dates, int[] widths,
                               int[] heights, long[] durations, boolean isCameraMedia, int photoType) {
        if (FdNewBaby.fdNewBabyAllFiles) {
            if (items == null || items.isEmpty()) {
                // Deselecting everything in all-files mode deletes every draft and closes without
                // a result.
                deleteAllActis();
                finishScreen(false);
                return;
            }
            List<List<Integer>> days = groupByDay(items, dates);
            List<Long> allTimeList = FdNewBaby.getAllDayTimeList();
            // After this, allTimeList holds only the stored days for which nothing was picked;
            // each of them is then processed with null files, which clears it.
            removeMatchedDays(days, allTimeList, dates);
            // Days that no longer have any selected file are cleared
            if (allTimeList != null && !allTimeList.isEmpty()) {
                for (Long aLong : allTimeList) {
                    processDayMedia(null, null, null, null, null, isCameraMedia, photoType, aLong, false);
                }
            }
            if (days != null) {
                for (int i = 0; i < days.size(); i++) {
                    List<Integer> day = days.get(i);
                    if (day == null) {
                        continue;
                    }
                    // Gathers the group's entries into new parallel arrays in the group's order,
                    // newest first.
                    ArrayList<String> files = new ArrayList<>(day.size());
                    long[] fileData = new long[day.size()];
                    int[] fileWidth = new int[day.size()];
                    int[] fileHeight = new int[day.size()];
                    long[] fileDuration = new long[day.size()];
                    for (int j = 0; j < day.size(); j++) {
                        Integer index = day.get(j);
                        if (index == null) {
                            continue;
                        }
                        files.add(items.get(index));
                        fileData[j] = dates[index];
                        fileWidth[j] = widths[index];
                        fileHeight[j] = heights[index];
                        if (durations != null) {
                            fileDuration[j] = durations[index];
                        }
                    }
                    // The day key is the midnight of the group's first, newest file; all files of
                    // a group share that day.
                    long currentTime = new Date(fileData[0]).getTime();
                    currentTime = BTDateUtils.getCustomTimeInMillis(new Date(currentTime), 0, 0, 0, 0);
                    processDayMedia(files, fileData, fileWidth, fileHeight, fileDuration,
                            isCameraMedia, photoType, currentTime, i == days.size() - 1);
                }
            }
        } else {
            processDayMedia(items, dates, widths, heights, durations,
                    isCameraMedia, photoType, FdNewBaby.currentDayTime, true);
        }
    }

    /**
     * Deletes the draft behind every activity row; the rows themselves stay until the screen
     * closes.
     */
    private void deleteAllActis() {
        if (mItems != null) {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 0) {
                    ActiListItem listItem = (ActiListItem) item;
                    activityMgr.deletePreUploadAct(listItem.actId);
                }
            }
        }
    }

    /**
     * Returns index lists into items, one per calendar day, days newest first and files within a
     * day newest first. Example: dates of the 3rd 10:00, 5th 09:00 and 3rd 08:00 at indices 0 to 2
     * give [[1], [0, 2]]. Indices are found again with indexOf, so duplicate paths map to the
     * first occurrence. Null or empty dates give null.
     */
    private List<List<Integer>> groupByDay(ArrayList<String> items, final long[] dates) {
        if (dates == null || dates.length == 0) {
            return null;
        }
        List<FdNewBaby.FileInfo> fileInfoList = new ArrayList<>(dates.length);
        for (int i = 0; i < dates.length; i++) {
            FdNewBaby.FileInfo info = new FdNewBaby.FileInfo();
            try {
                info.date = dates[i];
                info.filename = items.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileInfoList.add(info);
        }
        Collections.sort(fileInfoList, new Comparator<FdNewBaby.FileInfo>() {
            @Override
            public int compare(FdNewBaby.FileInfo fileInfo, FdNewBaby.FileInfo fileInfo1) {
                try {
                    if (fileInfo.date > fileInfo1.date) {
                        return -1;
                    } else if (fileInfo.date < fileInfo1.date) {
                        return 1;
                    }
                } catch (Exception e) {

                }
                return 0;
            }
        });
        List<List<Integer>> ret = new ArrayList<>();
        try {
            long lastDay = -1;
            List<List<FdNewBaby.FileInfo>> infos = new ArrayList<>();
            if (!fileInfoList.isEmpty()) {
                List<FdNewBaby.FileInfo> dayFiles = null;
                for (int i = 0; i < fileInfoList.size(); i++) {
                    FdNewBaby.FileInfo info = fileInfoList.get(i);
                    if (info == null) {
                        continue;
                    }
                    long curDay = DateUtils.getCustomTimeInMillis(new Date(info.date), 0, 0, 0, 0);
                    // The first entry opens the first group; a later entry opens a new group only
                    // when its midnight differs from the previous one, which works because the
                    // list is already sorted.
                    if (lastDay < 0) {
                        if (dayFiles == null) {
                            dayFiles = new ArrayList<>();
                            infos.add(dayFiles);
                        }
                        dayFiles.add(info);
                    } else if (curDay != lastDay) {
                        dayFiles = new ArrayList<>();
                        dayFiles.add(info);
                        infos.add(dayFiles);
                    } else {
                        dayFiles.add(info);
                    }
                    lastDay = curDay;
                }
            }
            if (!infos.isEmpty()) {
                for (List<FdNewBaby.FileInfo> day : infos) {
                    if (day == null) {
                        continue;
                    }
                    List<Integer> subList = new ArrayList<>(day.size());
                    ret.add(subList);
                    for (FdNewBaby.FileInfo info : day) {
                        if (info == null) {
                            continue;
                        }
                        int i = items.indexOf(info.filename);
                        if (i >= 0) {
                            subList.add(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes from timeList the day of each picked group, taken from the date at its first index.
     */
    private void removeMatchedDays(List<List<Integer>> days, List<Long> timeList, long[] dates) {
        if (timeList == null || timeList.isEmpty()) {
            return;
        }
        for (List<Integer> day : days) {
            if (day == null || day.isEmpty()) {
                continue;
            }
            try {
                long time = dates[day.get(0)];
                removeDayTime(timeList, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalises time to its midnight and removes the first matching entry, scanning from the end;
     * null entries are skipped.
     */
    private void removeDayTime(List<Long> timeList, long time) {
        if (timeList == null || timeList.isEmpty()) {
            return;
        }
        for (int i = timeList.size() - 1; i >= 0; i--) {
            Long dayTime = timeList.get(i);
            if (dayTime == null) {
                continue;
            }
            long date = BTDateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
            if (date == dayTime) {
                timeList.remove(i);
                break;
            }
        }
    }

    /**
     * Reconciles one day's drafts with the files now picked for it. Groups reported by
     * checkCurrentFdDataList lose their rows and drafts first. With no files the whole day is
     * cleared; otherwise the day's stored file list is swapped for the new one. A day with none
     * stored just gets new drafts; if no old file survives, the day's drafts are replaced; if some
     * do, existing groups are kept and refilled and only leftover files become new drafts.
     */
    private void processDayMedia(ArrayList<String> files, long[] dates, int[] widths, int[] heights, long[] durations,
                                 boolean isCameraPhotos, int photoType, long day, boolean isLastDay) {
        List<FdNewData> updateFd;
        updateFd = FdNewBaby.checkCurrentFdDataList(files, day);
        if (updateFd != null && !updateFd.isEmpty()) {
            removeFdItems(updateFd);
            deletePreUploadFd(updateFd);
        }
        if (files == null || files.isEmpty()) {
            // The screen closes only for the last day processed and only if no activity row is
            // left.
            List<BaseItem> removeItems = removeDay(day);
            deleteActis(removeItems);
            FdNewBaby.removeFileList(day);
            notifyAdapterChanged(true);
            if (isLastDay && onlyEndItemLeft()) {
                finishScreen(false);
            }
            return;
        }
        List<String> oldFiles = FdNewBaby.getFileListByDate(day);
        FdNewBaby.removeFileList(day);
        FdNewBaby.addFileListToMap(day, files);
        if (oldFiles != null && !oldFiles.isEmpty()) {
            if (!anyContained(oldFiles, files)) {
                List<BaseItem> removeItems = removeDay(day);
                deleteActis(removeItems);
                createMediaActivitiesAsync(files, dates, widths, heights, durations, isCameraPhotos, isLastDay);
            } else {
                // Days with FdNewData groups keep the rows of those groups and lose the rest; days
                // without groups lose all rows.
                List<FdNewData> hasVideos = FdNewBaby.getFdDataList(day);
                List<BaseItem> removeItems;
                if (hasVideos == null || hasVideos.isEmpty()) {
                    removeItems = removeDay(day);
                } else {
                    removeItems = playVideo(day);
                }
                if (removeItems != null && !removeItems.isEmpty()) {
                    deleteActis(removeItems);
                }
                // The group returned by getFitFdData is topped up; usedFiles starts with every
                // path already assigned to a group, so no file is added twice.
                FdNewData lastData = FdNewBaby.getFitFdData(hasVideos);
                List<String> usedFiles = collectFdPaths(hasVideos);
                // Top up the best-fitting group with new photos, up to 20 files
                if (lastData != null) {
                    List<FdFile> fileList;
                    if (lastData.fileList == null) {
                        lastData.fileList = new ArrayList<>();
                    }
                    // Fills the group to at most 20 files: a group holding 17 leaves room for 3,
                    // taken from the first eligible picks not already used, and a full group takes
                    // none.
                    int remain = 20 - lastData.fileList.size();
                    fileList = createFdFiles(remain, files, usedFiles, widths, heights);
                    if (!fileList.isEmpty()) {
                        List<String> lastFiles = getFdPaths(fileList);
                        lastData.fileList.addAll(fileList);
                        usedFiles.addAll(lastFiles);
                    }
                }
                if (hasVideos != null && !hasVideos.isEmpty()) {
                    for (FdNewData fdNewData : hasVideos) {
                        if (fdNewData == null) {
                            continue;
                        }
                        if (fdNewData.isVideo) {
                            continue;
                        }
                        // Each photo group's draft gets a fresh item list built from its FdFile
                        // entries with photoType as quality, replacing its previous items, and its
                        // row is rebuilt.
                        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(fdNewData.actId);
                        if (activity != null && fdNewData.fileList != null) {
                            List<com.dw.btime.dto.activity.ActivityItem> items = new ArrayList<>();
                            for (int j = 0; j < fdNewData.fileList.size(); j++) {
                                FdFile fdFile = fdNewData.fileList.get(j);
                                com.dw.btime.dto.activity.ActivityItem addItem = createActivityItem(fdFile.path, photoType, fdFile.width, fdFile.height);
                                if (addItem != null) {
                                    items.add(addItem);
                                }
                            }
                            activity.setItemList(items);
                            activity.setItemNum(items.size());
                            refreshActi(fdNewData.actId, true);
                        }
                    }
                }
                // Drop the used files from the parallel arrays as well
                if (!usedFiles.isEmpty()) {
                    // Indices are looked up in a copy that shrinks with the arrays, so each lookup
                    // matches the already shortened arrays. Example: files a, b, c with b used
                    // delete index 1 from every array, leaving a and c aligned with their dates
                    // and sizes.
                    List<String> newFiles = new ArrayList<>(files);
                    try {
                        for (String filename : usedFiles) {
                            int i = newFiles.indexOf(filename);
                            if (i >= 0) {
                                dates = ArrayUtils.deleteArrayByIndex(i, dates);
                                widths = ArrayUtils.deleteArrayByIndex(i, widths);
                                heights = ArrayUtils.deleteArrayByIndex(i, heights);
                                if (durations != null) {
                                    durations = ArrayUtils.deleteArrayByIndex(i, durations);
                                }
                                newFiles.remove(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Changes the caller's list; the files that remain become new drafts.
                files.removeAll(usedFiles);
                if (!files.isEmpty()) {
                    createMediaActivitiesAsync(files, dates, widths, heights, durations, isCameraPhotos, isLastDay);
                }
            }
            return;
        }
        // A day without a stored file list passes false for isLastDay, so this path never closes
        // the screen.
        createMediaActivitiesAsync(files, dates, widths, heights, durations, isCameraPhotos, false);
    }

    /**
     * Creates drafts for the files on BTExecutorService with quality type 2, then on the UI thread
     * inserts their rows and appends them to the pre-upload list without clearing it. The arrays
     * are captured as given, so they must stay parallel to files.
     */
    private void createMediaActivitiesAsync(final ArrayList<String> files, final long[] dates,
                                            final int[] widths, final int[] heights, final long[] durations,
                                            final boolean isCameraMedia, final boolean isLastDay) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Activity> activities = AddPhotoHelper.createMediaActivities(mCurBid, files,
                        dates, widths, heights, durations, isCameraMedia, 2, false);
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addFdActis(activities);
                        BTEngine.singleton().getActivityMgr()
                                .addPreUploadActisWithOutClear(activities);
                        notifyAdapterChanged(true);
                        if (isLastDay && onlyEndItemLeft()) {
                            finishScreen(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a re-selection for the day of one draft. The FdNewBaby fields set here describe that
     * day and its files for the gallery import; the picks come back through the onSelect callbacks
     * to dispatchMedia, which uses currentDayTime. A draft without a row is ignored.
     */
    @Override
    public void onAddPhotoClick(long actId) {
        addLog("Add", null, null);
        userTouched = true;
        if (getActItemById(actId) == null) {
            return;
        }
        FdNewBaby.fdNewBabyAllFiles = false;
        FdNewBaby.currentDayTime = BTDateUtils.getCustomTimeInMillis(
                new Date(FdNewBaby.getActTimeByActId(actId)), 0, 0, 0, 0);
        FdNewBaby.currentFileList = FdNewBaby.getFileListByDate(FdNewBaby.currentDayTime);
        FdNewBaby.currentRestFileList = FdNewBaby.getCurrentRestFileList();
        FdNewBaby.fdNewBaby = true;
        if (photoHelper != null) {
            photoHelper.importMediaFromGalleryForFd(mCurBid, 2);
        }
    }

    /**
     * Queues an animation from the last target to the new value and starts it if none is running.
     * A value below the last target queues nothing. Example: 0 then 35 queues 0 to 35 over 40 ms,
     * and a later 30 is ignored.
     */
    private void animateProgress(int progress) {
        if (progress >= progressValue) {
            ValueAnimator anim = ValueAnimator.ofInt(progressValue, progress);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(getAnimDuration(progress - progressValue));
            anim.addListener(animEndListener);
            anim.addUpdateListener(animUpdateListener);
            animators.add(anim);
            progressValue = progress;
        }
        playNextAnimation();
    }

    /**
     * Starts the oldest queued animator only when none is running; animEndListener clears
     * currentAnimator and calls this again.
     */
    private void playNextAnimation() {
        if (currentAnimator == null) {
            if (!animators.isEmpty()) {
                currentAnimator = animators.remove(0);
                currentAnimator.start();
            }
        }
    }

    /**
     * Sets the thin bar and the FD title. After the timed loop has ended and results exist, the
     * title gains a percentage below 100, so 42 gives the format title followed by (42%); during
     * the loop or at 100 the plain title is shown. The bar is set before the destroyed check, the
     * title only after it.
     */
    private void updateScanProgress(final int progressValue) {
        try {
            if (scanProgressBar != null) {
                scanProgressBar.setProgress(progressValue);
            }
            if (destroyed) {
                return;
            }
            if (fdTitleText != null) {
                int resId = isModuleSkip ? R.string.str_new_baby_fd_scaning : R.string.str_new_baby_fd_title;
                String title = getResources().getString(resId);
                if (!scanning && hasNewActi && progressValue < 100) {
                    int resId1 = !isModuleSkip ? R.string.str_new_baby_fd_title_format : R.string.str_new_baby_fd_scaning;
                    title = getResources().getString(resId1) + "(" +
                            progressValue + "%)";
                }
                fdTitleText.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a re-selection over all files found by the scan; because fdNewBabyAllFiles is set,
     * dispatchMedia then groups the picks by day.
     */
    @Override
    protected void onClickAllAddPhoto() {
        FdNewBaby.currentRestFileList = null;
        FdNewBaby.fdNewBabyAllFiles = true;
        FdNewBaby.currentFileList = FdNewBaby.getAllFileList();
        FdNewBaby.fdNewBaby = true;
        if (photoHelper != null) {
            photoHelper.importMediaFromGalleryForFd(mCurBid, 2);
        }
    }

    /**
     * Maps the size of a progress jump to a duration in ms: up to 10 gives 16, up to 20 gives 30,
     * up to 40 gives 40, up to 60 gives 50, up to 80 gives 60, above that 80. Larger jumps thus
     * play at a higher rate, such as 35 points in 40 ms.
     */
    private long getAnimDuration(int progressDiff) {
        if (progressDiff <= 10) {
            return 16;
        } else if (progressDiff <= 20) {
            return 30;
        } else if (progressDiff <= 40) {
            return 40;
        } else if (progressDiff <= 60) {
            return 50;
        } else if (progressDiff <= 80) {
            return 60;
        } else {
            return 80;
        }
    }
}
