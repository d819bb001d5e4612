/*
 * Shows one homework activity as a list screen in one of two modes, chosen by the
 * lit_class_detail_type extra. Value 1 shows a single student's submitted homework with its
 * remark. Any other value shows the homework itself, then a tail that depends on mRight: the own
 * submission, a group notice row, or the receipt tabs. onCreate reads cached data from
 * LitClassMgr, fills the shared mItems list behind LitActDetailAdapter, and sends requests. Their
 * replies come back through the receivers registered in onRegisterMessageReceiver, which patch
 * mItems, submitData, remarkData and homeWorkItem. A list header tracks the upload of the
 * submission whose hid matches submitData.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.bravero.webser.litclass.api.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.bravero.webser.litclass.api.HomeWorkSubmitDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.litclass.view.RemarkInfoItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Fields such as mCid, mActId, mItems, mLitActivity, mLitActItem, mRight, mTitleBar and mListView
 * are inherited from LitClassActDetailBaseActivity. The methods here keep them in step, and most
 * rebuild steps assume bindWorkViews has already bound mListView and mTitleBar.
 */
public class LitClassWorkDetailActivity extends LitClassActDetailBaseActivity {
    /**
     * 1 selects the submitted-homework view. Any other value, including the default 0 when the
     * extra is absent, selects the homework detail view. Several receivers branch on it.
     */
    private int detailType;

    /**
     * The submission on screen. It comes from the first entry of the LitClassMgr cache, from the
     * submit info reply, or from a hid returned by SubmitHomeworkActivity, and is set back to null
     * when the submission is deleted. Upload progress and status broadcasts are matched against
     * its hid.
     */
    private HomeWorkSubmitData submitData;
    /**
     * When non-null, a RemarkInfoItem is appended after the submission rows and the title remark
     * button offers deletion instead of adding.
     */
    private HomeWorkRemarkData remarkData;

    /**
     * These views belong to the upload bar header inflated in initUploadBar. reuploadButton's text
     * doubles as its click state, so only updateUploadState, updateUploadProgress and the click
     * handler change that text.
     */
    private MonitorTextView uploadTitleView;
    private View uploadHeadView;
    private ImageView uploadProgressIcon;
    private AnimationDrawable uploadAnimation;
    private ImageView uploadDoneIcon;
    private TextView reuploadButton;

    /**
     * Wraps submitData for toEditSubmit and toWorkLargeView. It is rebuilt each time submitData is
     * replaced, sometimes from a lookup that returned null.
     */
    private HomeWorkItem homeWorkItem;

    /**
     * Set once mLitActItem.endTime is earlier than the current time. It blocks submitting,
     * resubmitting and reminding through the bottom bar and the menu.
     */
    private boolean isOverDeadline;
    private int submitType;         // 提交类型
    private int completeStatus;     // 提交状态
    private int remarkStatus;       // 可备注状态
    private Button remarkButton;
    private long studentId;         // 孩子id
    private boolean isInGroup;      // 分组
    private boolean isSubmittable;  // 可提交

    /**
     * Set by playVideo from the tapped row's position and read by putCustomExtras, which sends its
     * negation as from_home_work.
     */
    private boolean isActivityVideo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lit_class_homework_detail);

        // studentId defaults to 0 when the extra is missing. On the mRight 3 path it may be
        // replaced below by the class's own student id.
        Intent intent = getIntent();
        if (intent != null) {
            detailType = getIntent().getIntExtra("lit_class_detail_type", 0);
            studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        }
        initAddCommentHelper();

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        mLitClass = litClassMgr.getLitClass(mCid);
        // mRight is -1 when the class is not in the cache. That value falls through to the last
        // branches of rebuildWorkItems and setupWorkMenu.
        mRight = mLitClass == null ? -1 : Utils.getLitClassRight(mLitClass);
        // With mRight 3, the class's student sid takes precedence over the intent extra, so
        // submissions and group membership are looked up for that student.
        if (mRight == 3 && mLitClass != null && mLitClass.getStudent() != null &&
                mLitClass.getStudent().getSid() != null) {
            studentId = mLitClass.getStudent().getSid();
        }

        // Views must be bound before either branch below, because both set the title and may
        // attach the adapter. initUploadBar, called inside, also adds the list header before any
        // adapter is set.
        bindWorkViews();

        // Submitted-homework view: the cached submission is shown at once and then refreshed by
        // requestSubmitInfo. Its reply reaches the submit info receiver, which rebuilds the list
        // again.
        if (detailType == 1) {
            mLitActivity = litClassMgr.findActivity(mCid, mActId);
            if (mLitActivity != null) {
                mLitActItem = new LitActivityItem(0, mLitActivity, this);
                readHomeworkState();
            }
            // Only the first cached submission for this activity and student is shown.
            List<HomeWorkSubmitData> submitDataList = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId);
            if (submitDataList != null && !submitDataList.isEmpty()) {
                submitData = submitDataList.get(0);
                homeWorkItem = new HomeWorkItem(0,submitData,LitClassWorkDetailActivity.this);
            }
            if (submitData != null && submitData.getHid() != null) {
                remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
            }
            //显示提交的作业内容
            findAudioItem(false);
            mTitleBar.setTitle(R.string.str_submited_homework);
            // The remark button is offered only when the activity's owner equals the current user
            // id.
            mIsActOwner = mLitActivity != null && mLitActivity.getOwner() != null && mLitActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID();
            if (mIsActOwner) {
                remarkButton = (Button)mTitleBar.setRightTool(2);
                mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
                    @Override
                    public void onNext(View v) {
                        if (remarkData == null) {
                            toAddRemark();
                        } else {
                            showDeleteRemarkDialog();
                        }
                    }
                });
                // With clear true and no remark yet, the button text is blank. A successful submit
                // info reply later calls stopAudio(false), which sets the add-remark text.
                stopAudio(true);
            }
            BTEngine.singleton().getLitClassMgr().requestSubmitInfo(mCid, mActId, studentId);
        } else {
            // When opened from another module the activity may not be cached, so the screen shows
            // its loading state and requests the activity. onActivityInfoGetted repeats the setup
            // of the branch below once the reply is handled.
            if (mIsModuleSkip) {
                setState(1, false, false, false);
                litClassMgr.requestActivityInfo(mCid, mActId, mSecret);
            } else {
                mTitleBar.setTitle(R.string.str_title_detail_homework);
                mLitActivity = litClassMgr.findActivity(mCid, mActId);
                // Returning here skips requestVisitNum and restoreUploadState and leaves only the
                // empty view.
                if(mLitActivity == null) {
                    setEmptyVisible(true, false, getResources().getString(R.string.str_work_detail_empty));
                    return;
                } else {
                    mLogTrackInfo = mLitActivity.getLogTrackInfo();
                    mIsActOwner =  mLitActivity.getOwner() != null && mLitActivity.getOwner()== BTEngine.singleton().getUserMgr().getUID();
                    mLitActItem = new LitActivityItem(0, mLitActivity, this);
                    setEmptyVisible(false, false, null);
                    // readHomeworkState must run first, because rebuildWorkItems,
                    // updateStudentBottomView and setupWorkMenu all read the flags and status
                    // fields it sets. setupWorkMenu comes after rebuildWorkItems because the
                    // rebuild may load submitData, which the menu checks.
                    readHomeworkState();
                    rebuildWorkItems();
                    updateStudentBottomView();
                    setupWorkMenu();
                    // The mRight 3 path confirms the read state. Other rights fetch the receipt
                    // list, whose reply arrives at the receive list receiver.
                    if (mRight == 3) {
                        sendReadConfirmation();
                    } else {
                        litClassMgr.requestWorkReceiveList(mActId, mCid);
                    }
                }
            }
        }
        litClassMgr.requestVisitNum(Utils.getLitClassShip(mLitClass), mCid);
        // Runs last so that whatever submitData was loaded above decides whether the upload bar is
        // shown.
        restoreUploadState();
    }

    /**
     * 显示上传状态
     */
    private void restoreUploadState() {
        // Only the mRight 3 path has its own submission to upload. A submitData.getLocal of 1, 2
        // or 3 shows the bar, and 3 shows the failed state with the reupload button. For 2,
        // updateUploadState first sets the waiting text, then updateUploadProgress replaces it
        // with the percentage read from LitClassMgr. For example, 40 gives the uploading text
        // followed by 40%. A null hid is looked up as 0.
        if (mRight == 3) {
            if (submitData != null && submitData.getLocal() != null &&
                    (submitData.getLocal() == 3 ||
                            submitData.getLocal() == 1 ||
                            submitData.getLocal() == 2)) {
                updateUploadState(submitData.getLocal());
                setViewVisible(uploadHeadView ,true);
                if (submitData.getLocal() != 3) {
                    int progress = BTEngine.singleton().getLitClassMgr().getSingleWorkProgress(mCid, submitData.getHid() == null ? 0 : submitData.getHid());
                    if (submitData.getLocal() == 1) {
                        updateUploadState(1);
                    } else {
                        updateUploadProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Copies the homework state from mLitActItem.homeWorkData into fields. Null Integer fields
     * keep their previous values. isOverDeadline, isInGroup and isSubmittable are only ever set to
     * true here, so a rerun from switchToActivity never lowers them. Remark JSON that fails to parse
     * leaves remarkData as it was.
     */
    private void readHomeworkState() {
        if (mLitActItem != null && mLitActItem.homeWorkData != null) {
            if (mLitActItem.endTime < System.currentTimeMillis()) {
                isOverDeadline = true;
            }
            if (mLitActItem.homeWorkData.getSubmitType() != null) {
                submitType = mLitActItem.homeWorkData.getSubmitType();
            }
            if (mLitActItem.homeWorkData.getCompleteStatus() != null) {
                completeStatus = mLitActItem.homeWorkData.getCompleteStatus();
            }
            if (mLitActItem.homeWorkData.getRemarkStatus() != null) {
                remarkStatus = mLitActItem.homeWorkData.getRemarkStatus();
            }
            // An empty remark string counts as no remark and leaves remarkData untouched, the same
            // as a parse failure.
            if (!TextUtils.isEmpty(mLitActItem.homeWorkData.getRemarkData())) {
                try {
                    remarkData = GsonUtil.createGson().fromJson(mLitActItem.homeWorkData.getRemarkData(), HomeWorkRemarkData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Group membership is worked out only for mRight 3. The group JSON is parsed as a list
            // of HomeWorkGroup. If parsing fails, groups stays null and isInGroup keeps its
            // previous value.
            if (mRight == 3) {

                List<HomeWorkGroup> groups = null;
                String groupsJson = mLitActItem.homeWorkData.getGroupJson();
                if (!TextUtils.isEmpty(groupsJson)) {
                    Type typeToken = new TypeToken<List<HomeWorkGroup>>(){}.getType();
                    try {
                        groups = GsonUtil.createGson().fromJson(groupsJson, typeToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (groups != null) {
                    // Membership is decided by sid: studentId is compared with each group's sid,
                    // null entries and null sids are skipped, and the loop stops at the first
                    // match.
                    for (HomeWorkGroup group : groups) {
                        if (group != null && group.getSid() != null && studentId == group.getSid()) {
                            isInGroup = true;
                            break;
                        }
                    }
                }

                // isSubmittable needs all three conditions: the student is in a group, submitType
                // is 1 and completeStatus is 0. rebuildWorkItems uses it to load and show the
                // cached submission. For example, submitType 2 never sets it, even when the group
                // matches.
                if (isInGroup && submitType == 1 && completeStatus == 0) {
                    isSubmittable = true;
                }
            }
        }
    }

    /**
     * Reply path for the request made in onCreate when mIsModuleSkip is set. It repeats the
     * non-skip setup, except that updateStudentBottomView runs before rebuildWorkItems. The bottom
     * bar is therefore decided from the submitData held before the rebuild's cache lookup.
     */
    @Override
    protected void onActivityInfoGetted() {
        if (mLitActivity == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_work_detail_empty));
            return;
        } else {
            mIsActOwner =  mLitActivity.getOwner() != null && mLitActivity.getOwner()== BTEngine.singleton().getUserMgr().getUID();
            mLitActItem = new LitActivityItem(0, mLitActivity, this);
            setEmptyVisible(false, false, null);
            readHomeworkState();
            updateStudentBottomView();
            rebuildWorkItems();
            setupWorkMenu();
            if (mRight == 3) {
                sendReadConfirmation();
            } else {
                BTEngine.singleton().getLitClassMgr().requestWorkReceiveList(mActId, mCid);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        // Files for this screen are cached under the lit class files directory.
        return Config.LIT_CLASS_FILES_DIR;
    }

    /**
     * Binds the views and listeners that every later step uses. onCreate calls it once, before any
     * list or title work.
     */
    private void bindWorkViews() {
        mEmpty = findViewById(R.id.empty);
        mBottomView = findViewById(R.id.view_bottom);
        mBottomTv = (MonitorTextView)findViewById(R.id.tv_bottom);
        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the mRight 3 path, the bottom bar either confirms completion (submitType 2)
                // or opens SubmitHomeworkActivity with request 185, which onActivityResult
                // handles. Other submitType values do nothing. On every other right, the bar
                // reminds all students after a confirmation dialog.
                if (mRight == 3) {
                    if (submitType == 2) {
                        showConfirmFinishDialog();
                    } else if (submitType == 1) {
                        Intent intent = new Intent(LitClassWorkDetailActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("actId", mActId);
                        intent.putExtra("lit_class_id", mCid);
                        startActivityForResult(intent, 185);
                    }
                } else {
                    String info = getResources().getString(R.string.str_litclass_notice_remind_confirm);
                    BTDialog.showCommonDialog(LitClassWorkDetailActivity.this, getResources().getString(R.string.str_prompt), info, R.layout.bt_custom_hdialog, true, LitClassWorkDetailActivity.this.getResources().getString(R.string.str_ok),
                            LitClassWorkDetailActivity.this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // sid 0 with isAll true requests a reminder for everyone. The
                                    // result reaches the remind receiver, which reloads the
                                    // receipt tabs.
                                    BTEngine.singleton().getLitClassMgr().remindHomework(mActId, mCid, 0, true);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                }
            }
        });
        mProgress = findViewById(R.id.progress);
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView)findViewById(R.id.detail_list);
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);

        // initUploadBar needs mListView, so it runs after the list is bound.
        initUploadBar();
    }

    /**
     * Rebuilds the title bar's more-menu from the current state. It is rerun whenever submitData,
     * the activity or the flags change. It reads mLitActivity without a null check, so callers
     * must have it set, and the paths that read actType also need mLitActItem.
     */
    private void setupWorkMenu() {
        boolean allowShareAct = true;
        boolean allowDelete = false;
        boolean allowEdit = false;
        boolean allowSaveLocal = false;
        boolean isLocalAct = false;
        // A positive getLocal marks an activity that exists only locally. Such an activity may be
        // deleted and edited but not shared.
        if (mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0) {
            isLocalAct = true;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        mIsActOwner = (mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid);
        // On the mRight 3 path, edit means resubmit and is allowed only when remarkStatus is 1 and
        // the deadline has not passed. Delete is offered only for a local submission whose isEdit
        // is null or non-zero.
        if (mRight == 3) {
            if (submitType == 1 && isInGroup && submitData != null) {
                allowEdit = remarkStatus == 1 && !isOverDeadline;
                if (LitClassMgr.isLocal(submitData) &&
                        (submitData.getIsEdit() == null || submitData.getIsEdit() != 0)) {
                    allowDelete = true;
                }
            }
        } else {
            if (isLocalAct) {
                allowDelete = true;
                allowEdit = true;
                allowShareAct = false;
            } else {
                // For a server activity only the owner may delete or edit. actType 1 adds the
                // option to save the video.
                allowDelete = mIsActOwner;
                allowEdit = mIsActOwner;
                if (mLitActItem.actType == 1) {
                    allowSaveLocal = true;
                }
            }
        }

        // Opening from another module overrides everything above: no delete or edit, and saving
        // only for a video activity (actType 1).
        if (mIsModuleSkip) {
            allowDelete = false;
            allowEdit = false;
            allowSaveLocal = mLitActItem.actType == 1;
        }

        // Sharing also needs the class-level permission from Utils.allowShare.
        if (!Utils.allowShare(mCid)) {
            allowShareAct = false;
        }

        String[] values = getResources().getStringArray(R.array.activity_oper);
        String delete = getResources().getString(R.string.str_activity_opera_delete);
        String edit = getResources().getString(R.string.str_activity_opera_edit);
        String share = getResources().getString(R.string.str_activity_opera_share);
        String saveLocal = getResources().getString(R.string.video_save_to_local);
        String submit = getResources().getString(R.string.str_resubmit);

        // types and values are parallel arrays passed to the list dialog, and types starts with 1
        // to pair with the resource array's entries. Each allowed action is prepended to both
        // arrays, so the last one added is shown first. Example with delete and share allowed:
        // values becomes share, delete, then the resource entries, and types becomes 8, 4, 1.
        int[] types = {1};
        // 每个允许的操作都插入到菜单最前面
        if (allowDelete) {
            String[] newValues = new String[values.length + 1];
            newValues[0] = delete;
            System.arraycopy(values, 0, newValues, 1, values.length);
            values = newValues;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 4;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if (allowEdit) {
            String[] newValues = new String[values.length + 1];
            // On the mRight 3 path this entry is labelled resubmit and carries type 9, which goes
            // to toEditSubmit. Otherwise it is labelled edit and carries type 3, which goes to
            // toEditActivity.
            newValues[0] = mRight == 3 ? submit : edit;
            System.arraycopy(values, 0, newValues, 1, values.length);
            values = newValues;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = mRight == 3 ? 9 : 3;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if (allowShareAct) {
            String[] newValues = new String[values.length + 1];
            newValues[0] = share;
            System.arraycopy(values, 0, newValues, 1, values.length);
            values = newValues;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 8;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if (allowSaveLocal) {
            String[] newValues = new String[values.length + 1];
            newValues[0] = saveLocal;
            System.arraycopy(values, 0, newValues, 1, values.length);
            values = newValues;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 5;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }

        // finalTypes and finalValues capture this run's arrays for the listener. A later
        // setupWorkMenu call builds fresh arrays and installs its own listener.
        if (!mFromAlbum && values.length > 1) {
            mTitleBar.setRightTool(9);
            final int[] finalTypes = types;
            final String[] finalValues = values;
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View view) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(finalTypes)
                            .withValues(finalValues)
                            .build();
                    BTDialogV2.showListDialogV2(LitClassWorkDetailActivity.this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 3:
                                    toEditActivity();
                                    break;
                                case 4:
                                    // Delete removes only the submission on the mRight 3 path and
                                    // the whole activity on every other path.
                                    if (mRight == 3) {
                                        showDeleteSubmitDialog();
                                    }else{
                                        showDeleteActivityDialog();
                                    }
                                    break;
                                case 5:
                                    saveActivityVideo();
                                    break;
                                case 8:
                                    // The share bar is pointed at the current activity before it
                                    // is shown, because switchToActivity can change mActId and
                                    // mLitActivity.
                                    mAddCommentHelper.setReplyActId(mActId);
                                    mAddCommentHelper.updateLitActivity(mLitActivity);
                                    mAddCommentHelper.showShareBar();
                                    break;
                                case 9:
                                    toEditSubmit();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }else{
            mTitleBar.setRightTool(0);
        }
    }

    /**
     * Saves the activity's video, which for actType 1 is the first entry of fileItemList. fileData
     * is built from gsonData on first use, as local or remote data depending on the item's flag,
     * and stored on the item for later taps. If it still cannot be built, nothing is logged or
     * saved.
     */
    private void saveActivityVideo() {
        if (mLitActItem.actType != 1) {
            return;
        }
        FileItem playItem = null;
        if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
            playItem = mLitActItem.fileItemList.get(0);
        }
        if (playItem == null) {
            return;
        }
        if (playItem.fileData == null) {
            if (playItem.local) {
                playItem.fileData = FileDataUtils.createLocalFileData(playItem.gsonData);
            } else {
                playItem.fileData = FileDataUtils.createFileData(playItem.gsonData);
            }
        }
        if (playItem.fileData != null){
            addLog("Download_Video", mLogTrackInfo, null);
            saveVideo(playItem.local, playItem.fileData);
        }
    }

    /**
     * Replaces mItems with the homework rows: description, video, audio, images and a BaseItem(5),
     * then a tail chosen by mRight. It returns early while mLitActivity is null and otherwise
     * needs the mLitActItem built from it. stopFileLoad runs before the old list is dropped.
     */
    private void rebuildWorkItems() {
        if (mLitActivity == null) {
            return;
        }
        stopFileLoad();
        mItems = new ArrayList<BaseItem>();
        mItems.add(new NoticeDesItem(0, mLitActItem));
        //放置fileItem列表
        int fileCount = 0;
        // fileCount counts the entries still to show as images. The video row below takes one of
        // them.
        if (mLitActItem.fileItemList != null) {
            fileCount = mLitActItem.fileItemList.size();
        }
        //视频展示
        if(mLitActItem.actType == 1) {
            FileItem playItem = null;
            if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
                playItem = mLitActItem.fileItemList.get(0);
            }
            if (playItem != null) {
                BTVideoItem videoItem = new BTVideoItem(3, playItem);
                videoItem.isActivity = true;
                mItems.add(videoItem);
                fileCount--;
            }
        }
        // 录音
        ActiAudioItem audioItem = null;
        // audioData is a LocalFileData when localAudio is set and a FileData otherwise, and the
        // casts follow that flag. For remote audio, urls[0] is the play url and urls[1] the cache
        // file name. A null urls leaves both fields unset.
        if (mLitActItem.audioData != null) {
            audioItem = new ActiAudioItem();
            if (mLitActItem.localAudio) {
                LocalFileData audioData = (LocalFileData)mLitActItem.audioData;
                audioItem.filename = audioData.getSrcFilePath();
                audioItem.duration = 0;
                if (audioData.getDuration() != null) {
                    audioItem.duration = audioData.getDuration();
                }
            } else {
                FileData data = (FileData)mLitActItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(data);
                if (urls != null) {
                    audioItem.duration = 0;
                    if (data.getDuration() != null) {
                        audioItem.duration = data.getDuration();
                    }
                    audioItem.filename = urls[1];
                    audioItem.url = urls[0];
                }
            }
            // Restores the saved play position as a percentage: position * 100 / duration,
            // truncated. Example: position 15 and duration 60 give 25. The duration check keeps
            // the division away from zero.
            if (mAudioPlayer != null && audioItem.duration > 0 && mLitActivity.getActid() != null) {
                int progress = mAudioPlayer.getSeekPosByActId(mLitActivity.getActid());
                progress = progress * 100 / audioItem.duration;
                audioItem.progress = progress;
            }
            mItems.add(audioItem);
        }
        //设置图片
        if(fileCount > 0) {
            if (audioItem == null) {
                mItems.add(new BaseItem(5));
            }
            for (int i = 0; i < fileCount; i++) {
                FileItem fileItem = mLitActItem.fileItemList.get(mLitActItem.fileItemList.size() - fileCount + i);
                if (fileItem != null) {
                    // The last flag is true only for the first image row.
                    BTVideoItem videoItem = new BTVideoItem(1, fileItem, true, i == 0 ? true : false);
                    mItems.add(videoItem);
                }
            }
        }
        mItems.add(new BaseItem(5));
        // mRight 3 tail: a BaseItem(12) when the student is in no group. When submittable, the
        // cached submission is reloaded and shown after a BaseItem(11) marker, which
        // removeSubmitItems later cuts back to. findAudioItem(true) appends to the homework rows
        // instead of clearing them.
        if (mRight == 3) {
            if (!isInGroup) {
                mItems.add(new BaseItem(12));
            } else if (isSubmittable) {
                List<HomeWorkSubmitData> submitDataList = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId);
                if (submitDataList != null && !submitDataList.isEmpty()) {
                    submitData = submitDataList.get(0);
                    homeWorkItem  = new HomeWorkItem(0,submitData,LitClassWorkDetailActivity.this);
                }
                if (submitData != null) {
                    if (submitData.getHid() != null) {
                        remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
                    }
                    mItems.add(new BaseItem(11));
                    findAudioItem(true);
                }
                // The server copy is requested only when the network is available and the
                // submission is not a local one. The reply arrives at the submit info receiver.
                if (BTNetWorkUtils.networkIsAvailable(this) && !LitClassMgr.isLocal(submitData)) {
                    BTEngine.singleton().getLitClassMgr().requestSubmitInfo(mCid, mActId, studentId);
                }
            }
        } else if (mRight == 1 || mRight == 2) {
            // Rights 1 and 2 get the receipt head and tab rows from the cached receive list. Any
            // other right gets a BaseItem(12).
            updateReceiveList(BTEngine.singleton().getLitClassMgr().getWorkReceiveInfo(mCid, mActId));
        } else {
            mItems.add(new BaseItem(12));
        }

        // The adapter is created once and reads mItems, so later rebuilds only notify it. It is
        // first set after initUploadBar has added the header.
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 确认已读作业
     */
    private void sendReadConfirmation() {
        // Missing homework data or a missing read status counts as 0. Only a readStatus of 1 sends
        // the confirmation for studentId, and its reply reaches the confirm read receiver.
        int readStatus = 0;
        if (mLitActItem != null && mLitActItem.homeWorkData != null && mLitActItem.homeWorkData.getReadStatus() != null) {
            readStatus = mLitActItem.homeWorkData.getReadStatus();
        }
        if (readStatus == 1) {
            BTEngine.singleton().getLitClassMgr().confirmHomeworkRead(mLitActivity, studentId);
        }
    }

    @Override
    public void onRemind(long actId, long cid, long sid, boolean isAll) {
        BTEngine.singleton().getLitClassMgr().remindHomework(actId, cid, sid, isAll);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // super registers the base class receivers first. Receivers below that read ids from the
        // bundle compare them with mActId, mCid or studentId and ignore broadcasts for other
        // activities.
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/homework/confirm/read", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    // Only the cached activity and mLitActItem are refreshed here. The list is not
                    // rebuilt.
                    if (mActId == actId) {
                        mLitActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
                        if (mLitActivity != null) {
                            mLitActItem = new LitActivityItem(0, mLitActivity, LitClassWorkDetailActivity.this);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    if (mActId == actId) {
                        // The activity changed elsewhere, so the screen reloads it. Every path
                        // except mRight 3 also refetches the receipt list.
                        switchToActivity(actId);
                        if (mRight != 3) {
                            BTEngine.singleton().getLitClassMgr().requestWorkReceiveList(mActId, mCid);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long localActId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    // A locally created activity received its server id. The match is on lactid,
                    // and switchToActivity moves mActId to the new actid so later messages match.
                    if (mActId == localActId) {
                        switchToActivity(actId);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/receive/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // Receipt lists are not part of the submitted-homework view.
                    if (detailType == 1) {
                        return;
                    }
                    HomeWorkReceiveInfoListRes res = (HomeWorkReceiveInfoListRes)msg.obj;
                    if (res != null) {
                        List<HomeWorkReceiveInfo> infoList = res.getInfos();
                        // updateReceiveList removes the old receipt rows before appending the new
                        // head and tab rows, so repeated replies do not pile up.
                        updateReceiveList(infoList);
                        notifyDataChanged();
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/submit/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes)msg.obj;
                    if (res != null && res.getData() != null) {
                        // Both remarkData and submitData come from the reply and replace the
                        // cached values, and homeWorkItem is rebuilt to match.
                        remarkData = res.getRemarkData();
                        submitData = res.getData();
                        homeWorkItem = new HomeWorkItem(0, submitData, LitClassWorkDetailActivity.this);
                        // In the submitted-homework view, stopAudio(false) sets the remark button
                        // text for the new remarkData and findAudioItem(false) rebuilds the whole
                        // list.
                        if (detailType == 1) {
                            stopAudio(false);
                            findAudioItem(false);
                        } else if (mRight == 3) {
                            removeSubmitItems();
                            if (submitData != null) {
                                mItems.add(new BaseItem(11));
                                findAudioItem(true);
                            }
                            if (isOverDeadline) {
                                String info = getResources().getString(R.string.str_homework_over_deadline);
                                updateBottomButton(true, info, false);
                            } else if (submitData == null) {
                                String info = getResources().getString(R.string.str_homework_submit);
                                updateBottomButton(true, info, true);
                            } else {
                                updateBottomButton(false, null, false);
                            }
                            setupWorkMenu();
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // The flags are set before back() so they are in place when it runs.
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("action_homework_delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // Clears the shown submission the same way as a delete result from request
                    // 185: rows cut, submitData set to null, upload bar hidden, bottom bar and
                    // menu recomputed. Nothing happens if no submission is shown.
                    if (submitData != null) {
                        removeSubmitItems();
                        notifyDataChanged();
                        submitData = null;
                        setViewVisible(uploadHeadView, false);
                        updateStudentBottomView();
                        setupWorkMenu();
                    }
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/remind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // Reminded states are held in LitClassMgr's cached receive info, so the tabs
                    // are rebuilt from it. The bottom bar may switch to the already-reminded text.
                    List<HomeWorkReceiveInfo>  infoList = BTEngine.singleton().getLitClassMgr().getWorkReceiveInfo(mCid, mActId);
                    updateReceiveList(infoList);
                    notifyDataChanged();
                    updateBottomView();
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    // Marks the homework complete (completeStatus 0) and writes the homework data
                    // back as JSON into the activity's item of type 7, so the cached activity
                    // carries the new state.
                    if (mLitActItem != null && mLitActItem.homeWorkData != null) {
                        mLitActItem.homeWorkData.setCompleteStatus(0);
                    }
                    if (mLitActivity != null && mLitActivity.getItemList() != null) {
                        ActivityItem activityItem = Utils.getLitActiItem(mLitActivity.getItemList(), 7);
                        if (activityItem != null) {
                            Gson gson = GsonUtil.createGson();
                            String data = gson.toJson(mLitActItem.homeWorkData);
                            activityItem.setData(data);
                        }
                    }
                    // submitType 2 only records completion, so the bottom bar just shows the
                    // finished text.
                    if (submitType == 2) {
                        String info = getResources().getString(R.string.str_homework_finished);
                        updateBottomButton(true, info, false);
                    } else {
                        Bundle bundle = message.getData();
                        long actId = bundle.getLong("actid", 0);
                        long hid = bundle.getLong("key_home_work_id", 0);
                        long cid = bundle.getLong("cid", 0);
                        long sid = bundle.getLong("sid", 0);
                        // For other types, the reply must match this class, activity and student
                        // before its hid is used to load the new submission. That submission
                        // replaces the rows after the marker, and upload state 0 shows success.
                        if (mCid == cid && mActId == actId && studentId == sid) {
                            submitData = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId, hid);
                            homeWorkItem = new HomeWorkItem(0, submitData, LitClassWorkDetailActivity.this);
                            if (submitData != null) {
                                removeSubmitItems();
                                mItems.add(new BaseItem(11));
                                findAudioItem(true);
                                setupWorkMenu();
                            }
                            updateUploadState(0);
                        }
                    }
                } else {
                    // Errors are shown only while the screen is not paused. Network errors are
                    // shown by code, and all others through getErrorInfo.
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(LitClassWorkDetailActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(LitClassWorkDetailActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/remark", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    // In the submitted-homework view, the remark is reloaded by hid and given the
                    // owner id, name and avatar from mLitActItem. The list is then rebuilt and the
                    // button text updated.
                    if (detailType == 1) {
                        if (submitData != null &&submitData.getHid() != null) {
                            remarkData = BTEngine.singleton().getLitClassMgr().getRemarkData(submitData.getHid());
                        }
                        if (remarkData != null && mLitActItem != null) {
                            remarkData.setOwner(mLitActItem.ownerId);
                            remarkData.setOwnerName(mLitActItem.ownerName);
                            remarkData.setOwnerAvatar(mLitActItem.workOwnerAvatar);
                        }
                        findAudioItem(false);
                        stopAudio(false);
                    } else {
                        Bundle bundle = message.getData();
                        // In the homework view only the receipt row for the bundle's sid changes,
                        // to remark state 0.
                        if (bundle != null) {
                            long sid = bundle.getLong("sid", 0);
                            openItem(sid, 0);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/remark/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message envelop) {
                // Closes the wait dialog opened by showDeleteRemarkDialog whether or not the
                // removal succeeded.
                hideWaitDialog();
                if (BaseActivity.isMessageOK(envelop)) {
                    if (detailType == 1) {
                        removeRemarkItem();
                    } else {
                        Bundle bundle = envelop.getData();
                        if (bundle != null) {
                            long sid = bundle.getLong("sid", 0);
                            // The receipt row for this sid goes to remark state 1.
                            openItem(sid, 1);
                        }
                    }
                } else {
                    CommonUI.showError(LitClassWorkDetailActivity.this, envelop.arg1);
                }
            }
        });
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                if (b != null) {
                    // Progress is matched on submitData's hid. Broadcasts with another hid, or
                    // that arrive while no submission is shown, are ignored. Values above 100 are
                    // clamped, so 120 shows as 100%.
                    long hid = b.getLong("key_home_work_id", 0L);
                    int progress = b.getInt("upload_progress", 0);
                    if (submitData != null && submitData.getHid() != null && submitData.getHid() == hid) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        showUploadProgress(progress);
                    }
                }
            }
        });
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                long hid = b.getLong("key_home_work_id", 0L);
                int status = b.getInt("status", 0);
                // Status broadcasts are matched by hid the same way, and the status goes straight
                // to updateUploadState.
                if (submitData != null && submitData.getHid() != null && submitData.getHid() == hid) {
                    updateUploadState(status);
                }
            }
        });
    }

    /**
     * 更新回执的评语状态
     */
    private void openItem(long sid, int remarkState) {
        // Sets remarkState on the first received row whose sid matches, then refreshes. A sid with
        // no row changes nothing. Callers pass 0 after a remark is added and 1 after one is
        // removed.
        if (mReceivedItemList == null || mReceivedItemList.isEmpty()) {
            return;
        }
        for (int index = 0; index < mReceivedItemList.size(); index++) {
            NoticeReceivedItem receivedItem = mReceivedItemList.get(index);
            if (receivedItem != null&& receivedItem.sid == sid) {
                receivedItem.remarkState = remarkState;
                notifyDataChanged();
                break;
            }
        }
    }

    /**
     * 更新作业回执页面
     */
    private void updateReceiveList(List<HomeWorkReceiveInfo> infoList) {
        // Both tab lists are emptied, and removeAllReceiveItem clears the old receipt rows from
        // mItems, before any early return. A null or empty list therefore leaves no receipt rows
        // at all, not even the head.
        if(mReceivedItemList == null) {
            mReceivedItemList = new ArrayList<NoticeReceivedItem>();
        } else {
            mReceivedItemList.clear();
        }
        if (mUnReceivedItemList == null) {
            mUnReceivedItemList = new ArrayList<NoticeUnreceivedItem>();
        } else {
            mUnReceivedItemList.clear();
        }
        removeAllReceiveItem();
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        for (HomeWorkReceiveInfo info : infoList) {
            if (info == null) {
                continue;
            }
            // completeStatus 1 puts a student in the unreceived tab as a type 7 row. Any other
            // value puts them in the received tab as a type 6 row. These are the types
            // updateTabItem swaps.
            if (info.getCompleteStatus() == 1) {
                mUnReceivedItemList.add(new NoticeUnreceivedItem(7, info, mIsActOwner, isOverDeadline));
            } else {
                NoticeReceivedItem item = new NoticeReceivedItem(6, info, submitType);
                item.isActOwner = mIsActOwner;
                mReceivedItemList.add(item);
            }
        }
        // The head row is appended only when at least one tab has entries. updateTabItem then
        // appends the rows of the current tab.
        if ((mReceivedItemList != null && !mReceivedItemList.isEmpty()) || (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty())) {
            if (mItems != null) {
                mItems.add(new ReceivedHeadItem(4, 7));
            }
            updateTabItem();
        }
    }

    /**
     * 删除作业
     */
    private void showDeleteActivityDialog() {
        String info = getResources().getString(R.string.str_litclass_homework_delete);
        BTDialog.showCommonDialog(LitClassWorkDetailActivity.this, getResources().getString(R.string.str_prompt), info, R.layout.bt_custom_hdialog, true, LitClassWorkDetailActivity.this.getResources().getString(R.string.str_ok),
                LitClassWorkDetailActivity.this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Flurry.logEvent("Delete activity");
                        // The year and month sent with the delete come from mYear and mMonth when
                        // both are set, otherwise from the activity time. Calendar months start at
                        // 0, hence the +1, so a March time gives month 3. With neither source,
                        // both stay 0. The result reaches the single delete receiver.
                        int year = 0;
                        int month = 0;
                        if (mYear != 0 && mMonth != 0) {
                            year = mYear;
                            month = mMonth;
                        } else if (mLitActivity.getActiTime() != null) {
                            GregorianCalendar calendar = new GregorianCalendar();
                            calendar.setTime(new Date(mLitActivity.getActiTime()));
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                        }
                        BTEngine.singleton().getLitClassMgr().deleteSingleActivity(mLitActivity, year, month);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 删除提交
     */
    private void showDeleteSubmitDialog() {
        String info = getResources().getString(R.string.str_litclass_submit_delete);
        BTDialog.showCommonDialog(LitClassWorkDetailActivity.this, getResources().getString(R.string.str_prompt), info, R.layout.bt_custom_hdialog, true, LitClassWorkDetailActivity.this.getResources().getString(R.string.str_ok),
                LitClassWorkDetailActivity.this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The shown submission is handed to LitClassMgr as it is. The list is not
                        // changed here.
                        BTEngine.singleton().getLitClassMgr().deleteLocalHomework(submitData);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 完成作业
     */
    private void showConfirmFinishDialog() {
        String info = getResources().getString(R.string.str_litclass_submit_confirm);
        BTDialog.showCommonDialog(LitClassWorkDetailActivity.this, getResources().getString(R.string.str_prompt), info, R.layout.bt_custom_hdialog, true, LitClassWorkDetailActivity.this.getResources().getString(R.string.str_confirm_finished),
                LitClassWorkDetailActivity.this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The completion is sent as a submission with submitType 2 and no items,
                        // carrying only the activity, class and student ids. The submit receiver
                        // then shows the finished text because this screen's submitType is also 2.
                        HomeWorkSubmitData data = new HomeWorkSubmitData();
                        data.setActid(mActId);
                        data.setSubmitType(2);
                        data.setCid(mCid);
                        data.setSid(studentId);
                        BTEngine.singleton().getLitClassMgr().submitHomework(mLitActivity, data);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 编辑作业
     */
    private void toEditActivity() {
        // A local activity must first be reserved for editing through LitClassMgr. A non-zero code
        // is shown as an error and the editor is not opened.
        if (LitClassMgr.isLocal(mLitActItem.actState)) {
            int err =  BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (err != 0) {
                CommonUI.showError(LitClassWorkDetailActivity.this, err);
                return;
            }
        }
        Intent intent = new Intent(this, AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 3);
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        // Request 21 is handled in onActivityResult, which either switches to the returned
        // activity or leaves the screen on deletion.
        startActivityForResult(intent, 21);
        Flurry.logEvent("Open edit activity");
    }

    /**
     * 编辑提交
     */
    private void toEditSubmit() {
        // homeWorkItem carries the ids of the shown submission. Without it there is nothing to
        // resubmit.
        if (this.homeWorkItem == null) {
            return;
        }

        // A local submission must be reserved through LitClassMgr before it can be edited. Any
        // error code stops here.
        if (LitClassMgr.isLocal(homeWorkItem.workState)) {
            int err =  BTEngine.singleton().getLitClassMgr().requestEditLocalHomeWork(mCid, homeWorkItem.actId,homeWorkItem.sid,homeWorkItem.hid);
            if (err != 0) {
                CommonUI.showError(LitClassWorkDetailActivity.this, err);
                return;
            }
        }
        Intent intent = new Intent(this, SubmitHomeworkActivity.class);
        intent.putExtra("actId", this.homeWorkItem.actId);
        intent.putExtra("lit_class_homework_hid", this.homeWorkItem.hid);
        intent.putExtra("lit_class_student_id", this.homeWorkItem.sid);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        // onActivityResult reads from_edit from the result to decide whether the old submission
        // rows are dropped first.
        startActivityForResult(intent, 185);//重新提交
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK stop here, before mAddCommentHelper sees them.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 40) {//大图浏览
            if (data != null) {
                // When the viewer reports act_delete, this screen finishes too.
                boolean isDelete = data.getBooleanExtra("act_delete", false);
                if (isDelete) {
                    finish();
                }
            }
        } else if (requestCode == 21) {//编辑返回
            if (data != null) {
                mDataChanged = true;
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                boolean isDelete = data.getBooleanExtra("act_deleted", false);
                // After an edit, the receipt state is reset for the returned actId and the screen
                // switches to it. A missing actId is passed as 0.
                if (!isDelete) {
                    long actId = data.getLongExtra("actId", 0);
                    litClassMgr.resetReceiveAfterEditAct(mCid, actId);
                    switchToActivity(actId);
                } else {
                    back();
                }
            }
        } else if (requestCode == 185) {
            // With no result data, this branch treats the result as a new, non-edit submission
            // with hid 0.
            boolean isDelete = false;
            boolean isHomeWorkEdit = false;
            long hid = 0;
            if (data != null) {
                mDataChanged = true;
                isDelete = data.getBooleanExtra("act_deleted", false);
                isHomeWorkEdit = data.getBooleanExtra("from_edit", false);
                hid = data.getLongExtra("lit_class_homework_hid", 0l);
            }
            if (isDelete) {
                removeSubmitItems();
                notifyDataChanged();
                submitData = null;
                setViewVisible(uploadHeadView, false);
                updateStudentBottomView();
                setupWorkMenu();
            } else {
                // An edit replaces the submission, so the old rows after the marker go first. A
                // new submission is appended after the current rows.
                if (isHomeWorkEdit) {
                    removeSubmitItems();
                }
                loadSubmittedHomework(hid);
                updateBottomButton(false, null, false);
                // The activity is reloaded so the menu sees the updated homework data. The upload
                // bar then starts in the waiting state until progress broadcasts arrive.
                mLitActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
                if (mLitActivity != null) {
                    mLitActItem = new LitActivityItem(0, mLitActivity, this);
                }
                setupWorkMenu();
                setViewVisible(uploadHeadView ,true);
                updateUploadState(1);
            }
        }
    }

    /**
     * 加载提交的作业
     */
    private void loadSubmittedHomework(long hid) {
        // Looks up the submission by hid. When it is found and a list exists, the BaseItem(11)
        // marker and its rows are appended and the adapter is notified. homeWorkItem is rebuilt
        // even when the lookup fails.
        submitData = BTEngine.singleton().getLitClassMgr().getSubmitData(mCid, mActId, studentId, hid);
        homeWorkItem = new HomeWorkItem(0,submitData,LitClassWorkDetailActivity.this);
        if (submitData != null && mItems != null) {
            mItems.add(new BaseItem(11));
            findAudioItem(true);
            notifyDataChanged();
        }
    }

    @Override
    protected void updateBottomView() {
        // Only the activity owner sees the bar, and tab 0 hides it. Tab 1 shows, in order of
        // precedence: the disabled deadline text; nothing when the unreceived list is empty; an
        // enabled remind-all when hasUnRemind is true; otherwise the disabled already-reminded
        // text. Any other mCurTab leaves the bar as it is.
        if (mIsActOwner) {
            if (mCurTab == 0) {
                updateBottomButton(false, null, false);
            } else if(mCurTab == 1){
                if (isOverDeadline) {
                    String info = getResources().getString(R.string.str_homework_over_deadline);
                    updateBottomButton(true, info, false);
                } else {
                    if (mUnReceivedItemList == null || mUnReceivedItemList.isEmpty()) {
                        updateBottomButton(false, null, false);
                    } else {
                        if (hasUnRemind()) {
                            String info = getResources().getString(R.string.str_litclass_remind_all );
                            updateBottomButton(true, info, true);
                        } else {
                            String info = getResources().getString(R.string.str_notice_has_remind );
                            updateBottomButton(true, info, false);
                        }
                    }
                }
            }
        } else {
            updateBottomButton(false, null, false);
        }
    }

    /**
     * Hiding ignores text and enable. An empty or null text keeps the label already shown.
     */
    private void updateBottomButton(boolean visable, String text, boolean enable) {
        mBottomView.setVisibility(visable ? View.VISIBLE : View.GONE);
        if (visable) {
            if (!TextUtils.isEmpty(text)) {
                mBottomTv.setBTText(text);
            }
            mBottomTv.setEnabled(enable);
        }
    }

    /**
     * 切换到指定的活动并刷新
     */
    private void switchToActivity(long actId) {
        // An unknown actId changes nothing. Otherwise mActId moves to the new id, so receivers
        // that compare mActId follow it, and the activity is stored as the selected object only
        // when opened from a message. The list is rebuilt here, but the menu and bottom bar are
        // not recomputed.
        Activity newActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        if(newActivity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(newActivity);
            }
            mActId = actId;
            mLitActivity = newActivity;
            if (mLitActivity != null) {
                mLitActItem = new LitActivityItem(0, mLitActivity,this);
                readHomeworkState();
                rebuildWorkItems();
            }
        }
    }

    @Override
    protected void updateTabItem() {
        // Swaps the tab rows at the end of mItems. Tab 0 removes unreceived rows (7) and the
        // unreceived empty row (9), then adds received rows or an empty row of type 8. The other
        // tab removes types 6 and 8 and adds unreceived rows or an empty row of type 9. Removal
        // walks backwards so earlier indexes stay valid. Nothing happens while mItems is empty.
        if (mCurTab == 0) {
            if (mItems != null && !mItems.isEmpty()) {
                for (int index = mItems.size()-1; index >= 0; index--) {
                    BaseItem item = mItems.get(index);
                    if (item != null && (item.itemType == 7 ||
                            item.itemType == 9)) {
                        mItems.remove(item);
                    }
                }
                if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
                    mItems.addAll(mReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(8, 7));
                }
            }
        } else {
            if (mItems != null && !mItems.isEmpty()) {
                for (int index = mItems.size()-1; index >= 0; index--) {
                    BaseItem item = mItems.get(index);
                    if (item != null && (item.itemType == 6 ||
                            item.itemType == 8)) {
                        mItems.remove(item);
                    }
                }
                if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                    mItems.addAll(mUnReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(9, 7));
                }
            }
        }
    }

    private void updateStudentBottomView() {
        // On the mRight 3 path the deadline wins. For a group member, completeStatus 0 shows the
        // disabled finished text for submitType 2 and hides the bar for submitType 1. Any other
        // completeStatus offers the enabled confirm-finish button for submitType 2, or the enabled
        // submit button for submitType 1 while no submission is shown. Outside any group, the bar
        // is left unchanged.
        if (mRight == 3) {
            if (isOverDeadline) {
                updateBottomButton(true, getResources().getString(R.string.str_homework_over_deadline), false);
            } else if (isInGroup) {
                if (completeStatus == 0) {
                    if (submitType == 2) {
                        updateBottomButton(true, getResources().getString(R.string.str_homework_finished), false);
                    } else if (submitType == 1) {
                        updateBottomButton(false, null, false);
                    }
                } else {
                    if (submitType == 2) {
                        String info = getResources().getString(R.string.str_homework_confirm_finish);
                        updateBottomButton(true, info, true);
                    } else if (submitType == 1) {
                        if (submitData == null) {
                            String info = getResources().getString(R.string.str_homework_submit);
                            updateBottomButton(true, info, true);
                        } else {
                            updateBottomButton(false, null, false);
                        }
                    }
                }
            }
        } else {
            updateBottomView();
        }
    }

    private void findAudioItem(boolean reset) {
        // Builds the submission rows: a NoticeDesItem, an optional video row, image rows, an audio
        // row, a BaseItem(5) and the remark row. With reset false the list is cleared first and
        // becomes the submitted-homework view. With reset true the rows are appended, as after the
        // BaseItem(11) marker in the homework view. A null submitData leaves the list untouched.
        if (submitData == null) {
            return;
        }
        if(mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if(!reset) {
            mItems.clear();
        }
        mItems.add(new NoticeDesItem(this, 0, submitData));

        List<HomeWorkSubmitDataItem> datas = submitData.getItemList();

        int count = 0;
        if(datas != null) {
            count = datas.size();
        }

        // 没有itemid的内容使用递减的临时id
        long tempItemId = -100;
        // A video is detected through type 1. The first list entry then becomes the video row,
        // whose data is taken as a URL when it contains http and as JSON otherwise, and count
        // drops by one. toWorkLargeView numbers entries without an itemid from the same starting
        // value.
        HomeWorkSubmitDataItem videoData = Utils.getHomeworkSubmitDataItem(submitData.getItemList(), 1);
        if(videoData != null) {
            HomeWorkSubmitDataItem homeWorkSubmitDataItem = null;
            if(datas != null && !datas.isEmpty()) {
                homeWorkSubmitDataItem = datas.get(0);
            }
            if (homeWorkSubmitDataItem != null) {
                FileItem playItem = new FileItem(0, 0, 1, "");
                playItem.local = homeWorkSubmitDataItem.getLocal() == null ? false : LitClassMgr.isLocal(homeWorkSubmitDataItem.getLocal());
                playItem.isVideo = true;
                if (homeWorkSubmitDataItem.getData().contains("http")) {
                    playItem.url = homeWorkSubmitDataItem.getData();
                } else {
                    playItem.gsonData = homeWorkSubmitDataItem.getData();
                }
                long index = 0;
                if (homeWorkSubmitDataItem.getItemid() != null) {
                    index = homeWorkSubmitDataItem.getItemid();
                } else {
                    index = tempItemId--;
                }
                playItem.id = index;
                BTVideoItem videoItem = new BTVideoItem(3, playItem);
                mItems.add(videoItem);
                count--;
            }
        }
        // fileItem列表
        List<FileItem> fileItems = null;
        HomeWorkSubmitDataItem audioData = null;
        if(count > 0) {
            long index = 0;
            for (int i = 0; i < count; i++) {
                HomeWorkSubmitDataItem homeWorkSubmitDataItem = datas.get(i);
                if (homeWorkSubmitDataItem != null) {
                    // Type 2 entries are audio and are not shown as files. If several exist, the
                    // last one is used.
                    if (homeWorkSubmitDataItem.getType() != null && homeWorkSubmitDataItem.getType() == 2) {
                        HomeWorkSubmitDataItem item = datas.get(i);
                        audioData = item;
                        continue;
                    }
                    FileItem item = new FileItem(0, i, 1, "");
                    item.local = homeWorkSubmitDataItem.getLocal() == null ? false : LitClassMgr.isLocal(homeWorkSubmitDataItem.getLocal());
                    item.isVideo = false;
                    if (homeWorkSubmitDataItem.getData().contains("http")) {
                        item.url = homeWorkSubmitDataItem.getData();
                    } else {
                        item.gsonData = homeWorkSubmitDataItem.getData();
                    }
                    if (homeWorkSubmitDataItem.getItemid() != null) {
                        index = homeWorkSubmitDataItem.getItemid();
                    } else {
                        index = tempItemId--;
                    }
                    item.id = index;
                    // fitType 2 is chosen from the stored JSON and the local flag, which together
                    // mark a long image.
                    if (FileDataUtils.isLongImage(item.gsonData, item.local)) {
                        item.fitType = 2;
                    }
                    if (fileItems == null) {
                        fileItems = new ArrayList<FileItem>();
                    }
                    fileItems.add(item);
                }
            }

            if (audioData != null) {
                ActiAudioItem audioItem = new ActiAudioItem();
                audioItem.isHomework = true;
                Gson gson = GsonUtil.createGson();
                try {
                    String data = audioData.getData();
                    // Local audio is stored as a LocalFileData with a source path. Anything else
                    // is read as FileData, where urls[0] is the play url and urls[1] the cache
                    // file name. A parse failure is logged and leaves the row with its default
                    // fields.
                    if (!TextUtils.isEmpty(data) && audioData.getLocal() != null && LitClassMgr.isLocal(audioData.getLocal())) {
                        LocalFileData fileData = gson.fromJson(data, LocalFileData.class);
                        audioItem.filename = fileData.getSrcFilePath();
                        audioItem.duration = 0;
                        if (fileData.getDuration() != null) {
                            audioItem.duration = fileData.getDuration();
                        }
                    } else {
                        FileData fileData = gson.fromJson(data, FileData.class);
                        String[] urls = ImageUrlUtil.getFileUrl(fileData);
                        if (urls != null) {
                            audioItem.duration = 0;
                            if (fileData.getDuration() != null) {
                                audioItem.duration = fileData.getDuration();
                            }
                            audioItem.filename = urls[1];
                            audioItem.url = urls[0];
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Homework audio keeps its play position under the fixed key -10000 instead of an
                // activity id. The percentage is worked out as in rebuildWorkItems.
                if (mAudioPlayer != null && audioItem.duration > 0) {
                    int progress = mAudioPlayer.getSeekPosByActId(-10000l);
                    progress = progress * 100 / audioItem.duration;
                    audioItem.progress = progress;
                }
                mItems.add(audioItem);
            }
            if (fileItems != null && !fileItems.isEmpty()) {
                // As in rebuildWorkItems, a BaseItem(5) comes before the images only when there is
                // no audio row.
                if(audioData == null) {
                    mItems.add(new BaseItem(5));
                }
                for (FileItem item : fileItems) {
                    if (item != null) {
                        BTVideoItem videoItem = new BTVideoItem(1, item);
                        mItems.add(videoItem);
                    }
                }
            }
        }
        mItems.add(new BaseItem(5));
        // The remark row, type 10, is appended last; removeRemarkItem looks for that type.
        if(remarkData != null) {
            mItems.add(new RemarkInfoItem(this, 10, remarkData));
        }
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemark(long sid) {
        // Opens another copy of this screen in the submitted-homework view (detail type 1) for the
        // given student.
        Intent intent = new Intent(this, LitClassWorkDetailActivity.class);
        intent.putExtra("lit_class_detail_type", 1);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("actId", mActId);
        intent.putExtra("lit_class_student_id", sid);
        startActivity(intent);
    }

    private void toAddRemark() {
        Intent intent = new Intent(this, AddRemarkActivity.class);
        // Only the ids that are set on submitData are passed. With no submission, the remark
        // editor opens without them.
        if (submitData != null) {
            if (submitData.getHid() != null) {
                intent.putExtra("lit_class_homework_hid", submitData.getHid());
            }
            if (submitData.getCid() != null) {
                intent.putExtra("lit_class_id", submitData.getCid());
            }
            if (submitData.getActid() != null) {
                intent.putExtra("actId", submitData.getActid());
            }
            if (submitData.getSid() != null) {
                intent.putExtra("lit_class_student_id", submitData.getSid());
            }
        }

        startActivity(intent);
    }

    private void showDeleteRemarkDialog() {
        // Needs a remark with a hid. The removal uses submitData's class, activity and student
        // ids, and the remark remove receiver closes the wait dialog.
        if (remarkData == null || remarkData.getHid() == null) {
            return;
        }
        String info = getResources().getString(R.string.str_homework_remark_del);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), info, R.layout.bt_custom_hdialog, true, this.getResources().getString(R.string.str_ok),
                this.getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getLitClassMgr().removeRemark(remarkData.getHid(), submitData.getCid(),
                                submitData.getActid(), submitData.getSid());
                        showWaitDialog();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void stopAudio(boolean clear) {
        // Only sets the title remark button text, and does nothing when there is no button; the
        // button exists only for the owner in the submitted-homework view. With no remark, the
        // text is the add text, or blank when clear is true. With a remark, it is the delete text.
        if (remarkButton != null) {
            if (remarkData == null) {
                if (clear) {
                    remarkButton.setText("");
                } else {
                    remarkButton.setText(R.string.str_homework_remark);
                }
            } else {
                remarkButton.setText(R.string.str_remark_delete);
            }
        }
    }

    /**
     * 删除评语控件
     */
    private void removeRemarkItem() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        // Removes the first type 10 row and breaks at once. The break matters because advancing a
        // for-each iterator after the list has changed throws ConcurrentModificationException.
        // remarkData is cleared and the button text reset only when such a row was found.
        for (BaseItem item : mItems) {
            if (item != null && item.itemType == 10) {
                mItems.remove(item);
                notifyDataChanged();
                remarkData = null;
                stopAudio(false);
                break;
            }
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
        // from_home_work is true unless the last played video was the activity's own.
        intent.putExtra("from_home_work", !isActivityVideo);
    }

    @Override
    protected void playVideo(FileItem item, int position) {
        if (item == null) {
            return;
        }
        // fileData is built from gsonData on first use and stored on the item. An item that cannot
        // produce one is not played.
        if (item.fileData == null) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
        if (item.fileData == null) {
            return;
        }
        // isActivityVideo is set before playback so putCustomExtras sees the value for this video.
        isActivityVideo = isActivityPosition(position);
        addLog("Click_Video", mLogTrackInfo, null);
        playVideo(mActId, 0, item.local, item.fileData, false, false, true);
    }

    private void removeSubmitItems() {
        if (mItems != null) {
            // Finds the first BaseItem(11) marker and removes it and every row after it, working
            // from the end backwards. Example: ten rows with the marker at index 6 lose indexes 9,
            // 8, 7 and 6, leaving six. A list without the marker is unchanged.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 11) {
                    continue;
                }
                for (int j = mItems.size()-1; j >= i; j--) {
                    mItems.remove(j);
                }
                break;
            }
        }
    }

    private void initUploadBar() {
        LayoutInflater inflaterBar = LayoutInflater.from(this);
        // The header is inflated against mListView with attachToRoot false, so the list's layout
        // params apply, and is then added explicitly below.
        View headView = inflaterBar.inflate(R.layout.lit_home_work_upload_bar, mListView ,false);
        uploadHeadView = headView.findViewById(R.id.head_view);
        reuploadButton = (TextView)headView.findViewById(R.id.lookup);
        reuploadButton.setVisibility(View.GONE);
        reuploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current text is its state. While it shows the reupload string, a
                // tap retries the upload; otherwise a tap opens the upload list. updateUploadState and
                // updateUploadProgress set that text, so their strings must stay in step with
                // this check.
                if (getResources().getString(R.string.str_lit_home_work_reupload).equals(reuploadButton.getText())) {
                   // A retry needs the network. Without it, a tip is shown and the button keeps
                   // the reupload text.
                   if (!BTNetWorkUtils.networkIsAvailable(LitClassWorkDetailActivity.this)) {
                       CommonUI.showTipInfo(LitClassWorkDetailActivity.this, R.string.err_network);
                       return;
                   }
                    // The text switches to lookup only when LitClassMgr accepts the retry, so a
                    // refused retry can be tapped again.
                    if (BTEngine.singleton().getLitClassMgr().reuploadHomeWork(submitData)) {
                        reuploadButton.setText(R.string.str_lit_home_work_lookup);
                    }
                } else {
                    Intent intent = new Intent(LitClassWorkDetailActivity.this, UploadHomeWorkListActivity.class);
                    intent.putExtra("lit_class_id", mCid);
                    startActivity(intent);
                }
            }
        });
        uploadTitleView = (MonitorTextView)headView.findViewById(R.id.title_tv);
        uploadProgressIcon = (ImageView)headView.findViewById(R.id.upload_pro);
        // The progress icon's drawable must be an AnimationDrawable for this cast to succeed.
        uploadAnimation = (AnimationDrawable)(uploadProgressIcon.getDrawable());
        uploadDoneIcon = (ImageView)headView.findViewById(R.id.iv_upload_done);
        // The upload bar is a list header. It is added from onCreate before rebuildWorkItems or
        // findAudioItem sets an adapter, and it starts hidden.
        mListView.addHeaderView(headView);
        setViewVisible(uploadHeadView, false);
    }

    private void showUploadProgress(int progress) {
        setViewVisible(uploadHeadView ,true);
        updateUploadProgress(progress);
    }

    private void setViewVisible(View view, boolean visiable) {
        // Null views are ignored. Showing lifts INVISIBLE or GONE to VISIBLE. Hiding changes only
        // VISIBLE to GONE, so an INVISIBLE view stays INVISIBLE.
        if (view == null) {
            return;
        }
        int state = view.getVisibility();
        if (visiable) {
            if (state == View.INVISIBLE || state == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (state == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void updateUploadProgress(final int progress) {
        // Starts the icon animation if it is idle and shows the uploading text followed by the
        // number; for example, 42 gives the uploading text and 42%. The button text returns to
        // lookup, so if the button is shown later a tap opens the upload list.
        if (uploadTitleView != null) {
            if (!uploadAnimation.isRunning()) {
                uploadAnimation.start();
            }
            uploadTitleView.setTextColor(0xFF858D9A);
            uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_uploading) + progress + "%");
        }
        if (reuploadButton != null) {
            reuploadButton.setText(R.string.str_lit_home_work_lookup);
            reuploadButton.setVisibility(View.GONE);
        }
    }

    private void updateUploadState(int type) {
        // Does nothing unless all four bar views exist. For every code, the progress icon is
        // hidden and its animation stopped. 3 shows the failed text and the reupload button, 1 or
        // 2 show the waiting text, and 0 shows the success text with the done icon. Any other code
        // changes nothing more. restoreUploadState passes submitData.getLocal, and the upload
        // receiver passes the broadcast status.
        if (uploadTitleView == null || uploadDoneIcon == null || uploadProgressIcon == null || reuploadButton == null) {
            return;
        }
        uploadProgressIcon.setVisibility(View.GONE);
        if (uploadAnimation != null) {
            uploadAnimation.stop();
        }
        if (type == 3) {
            uploadTitleView.setTextColor(0xFFFF6248);
            uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading1));
            uploadDoneIcon.setVisibility(View.GONE);
            reuploadButton.setText(R.string.str_lit_home_work_reupload);
            reuploadButton.setVisibility(View.VISIBLE);
        } else if (type == 1 || type == 2) {
            uploadTitleView.setTextColor(0xFF858D9A);
            uploadTitleView.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading1));
            uploadDoneIcon.setVisibility(View.GONE);
            reuploadButton.setText(R.string.str_lit_home_work_lookup);
            reuploadButton.setVisibility(View.GONE);
        } else if (type == 0) {
            uploadTitleView.setTextColor(0xFF858D9A);
            uploadDoneIcon.setVisibility(View.VISIBLE);
            uploadTitleView.setText(R.string.str_lit_home_work_upload_succeed);
            uploadDoneIcon.setVisibility(View.VISIBLE);
            reuploadButton.setText(R.string.str_lit_home_work_lookup);
            reuploadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toWorkLargeView(long itemId) {
        List<FileItem> fileItems = null;
        ArrayList<String> itemCacheNames = null;
        // Cache file names come from homeWorkItem.fileItemList. An item without a cached file adds
        // an empty string so the names stay aligned with the items.
        if (homeWorkItem != null && homeWorkItem.fileItemList != null) {
            fileItems = homeWorkItem.fileItemList;
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem item = fileItems.get(i);
                String itemFilename = "";
                if (item != null && !TextUtils.isEmpty(item.cachedFile)) {
                    itemFilename = item.cachedFile;
                }
                if (itemCacheNames == null) {
                    itemCacheNames = new ArrayList<String>();
                }
                itemCacheNames.add(itemFilename);
            }
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        ArrayList<String> gsonList = new ArrayList<String>();
        ArrayList<Long> idList = new ArrayList<Long>();
        List<HomeWorkSubmitDataItem> mediaItems = null;
        if (submitData != null) {
            // Only type 0 entries of the filtered list are sent to the viewer. Their ids come from
            // itemid, or are numbered -100, -101 and so on for entries without one. The start
            // position is the index of the entry whose id equals itemId, or 0 when none matches.
            // Example: itemId -101 matches the second entry that has no itemid.
            mediaItems = Utils.filterWorkItem(submitData.getItemList());
        }
        int index = 0;
        if (mediaItems != null && !mediaItems.isEmpty()) {
            long tempItemId = -100;
            for (int i = 0; i < mediaItems.size(); i++) {
                HomeWorkSubmitDataItem item = mediaItems.get(i);
                int type = 0;
                if (item != null) {
                    type =  item.getType() != null ? item.getType() : 0;
                }
                if (item != null && type == 0) {
                    long id = 0l;
                    if (item.getItemid() != null) {
                        id = item.getItemid();
                    } else {
                        id = tempItemId--;
                    }
                    if (id == itemId) {
                        index = i;
                    }
                    gsonList.add(item.getData());
                    idList.add(id);
                }
            }
        }
        intent.putExtra("gson_list", gsonList);
        intent.putExtra("item_id_list", idList);
        intent.putExtra("position", index);
        intent.putExtra("allow_favor", false);
        intent.putExtra("allow_delete", false);
        intent.putExtra("can_save", true);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", mActId);
        intent.putExtra("itemId", itemId);
        intent.putExtra("frommsg", mFromMsg);
        if (itemCacheNames != null) {
            intent.putStringArrayListExtra("filename", itemCacheNames);
        }
        // Request 40 is handled in onActivityResult, which closes this screen when the viewer
        // reports a delete.
        startActivityForResult(intent, 40);// 大图浏览
        addLog("View_Image", mLogTrackInfo, null);
    }

    @Override
    public String getPageName() {
        return "Lit_Homework_Detail";
    }

    @Override
    protected boolean isWorkDetail() {
        return true;
    }
}
