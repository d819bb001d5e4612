/*
 * Runs the screen that creates a new timeline record for a baby or edits an existing one. A record
 * can hold text, photos or one video, an audio clip, a first-time label, a location, a visibility
 * list and baby ids to sync it to. onCreate reads intent extras and, when editing, loads the
 * record through loadEditorState; that method reads editActivity and editListItem, which
 * initEditActivityInfo must fill first. saveActivity sends new records to createActivity and edits
 * to buildUpdatedActivity, then sets the result and finishes. The editor state these methods share
 * lives in fields inherited from AddRecoder.
 */
package com.dw.btime;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.LocationData;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.bbstory.api.BBStoryActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BTAvatarGroupView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Overrides base hooks such as toClip, isLocalActivity, hasAudioItem and qualityShow, which answer
 * from editActivity, editListItem and the selection flags.
 */
public class AddBabyRecorder extends AddRecoder {
    /** The first-time id the edited record had when it was opened; -1 when it had none. */
    private long mOriFtId = -1;
    /**
     * Opens this screen for a result with source_from set to 1. onCreate then turns content into
     * the text body and firstTime into a checked first-time label.
     */
    public static void open(android.app.Activity activity, long bid, String content, String firstTime, int requestCode) {
        Intent intent = new Intent(activity, AddBabyRecorder.class);
        intent.putExtra("bid", bid);
        intent.putExtra("content", content);
        intent.putExtra("firstTime", firstTime);
        intent.putExtra("source_from", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The record being edited, or null when creating. It is set only by initEditActivityInfo, and
     * most methods that read it check it for null first.
     */
    private Activity editActivity = null;
    /**
     * Display wrapper built from editActivity. Its actiType, fileItemList, audioData and times
     * drive loadEditorState, hasEditChanged and the cleanup of cloud records in
     * buildUpdatedActivity.
     */
    private ActiListItem editListItem = null;

    private View bbStoryShareView;
    private View bbStoryShareLayout;
    /**
     * Ids of other babies to copy a new record to. initSyncViews sets it to an empty list for new
     * records or to the stored list for local edits. It is replaced by the selection result for
     * request code 1. Null means no sync list was set up.
     */
    private List<Long> syncBidList;
    private View syncView;
    /**
     * Relationship value read from the current baby in initSyncViews. It is passed to the baby
     * picker as a filter when positive, and the value 1000 keeps the sync row hidden.
     */
    private int relationship;
    private View syncDividerView;
    private BTAvatarGroupView avatarGroupView;
    /**
     * These three story extras are read only when is_bbstory or from_bbstory_create is set.
     * Otherwise they keep their defaults: false, 0 and null.
     */
    private boolean isNewYearBBStory;
    private long templateId;
    private String bbStoryFrom;
    /**
     * Equals 1 when the screen was started through open(). It makes onCreate use the passed label
     * and text, makes onBack return RESULT_OK, forces a timeline refresh after creating, and adds
     * "task" to the creation log.
     */
    private int sourceFrom;
    /**
     * When true, a successfully created record always triggers sendRefreshTimeline.
     */
    private boolean forceRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mIsEdit, mIsSend and mActionType are read right after this call without being set in
        // this class, so they must be ready once the base onCreate returns.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The cast is unchecked. clipedActIds stays null when the extra is absent, and
        // createActivity treats null as no clipped ids.
        clipedActIds = (ArrayList) getIntent().getSerializableExtra("video_cliped_ids");
        // Defaults to 0 when the extra is missing, which turns off every source_from 1 branch.
        sourceFrom = intent.getIntExtra("source_from", 0);
        String today = intent.getStringExtra("firstTime");
        String content = intent.getStringExtra("content");

        // Must come before any findViewById call below, or those lookups return null.
        setContentView(R.layout.addnew);

        setupSoftkeyInputHelper();

        bbStoryShareView = findViewById(R.id.tv_addnew_bbstory_share);
        bbStoryShareLayout = findViewById(R.id.layout_addnew_bbstory_share);
        // isBBStory starts from the extra. For edits it is set again below from the record's own
        // items.
        isBBStory = getIntent().getBooleanExtra("is_bbstory", false);
        fromBBStoryCreate = getIntent().getBooleanExtra("from_bbstory_create", false);
        forceRefresh = getIntent().getBooleanExtra("extra_force_refresh", false);
        if (isBBStory || fromBBStoryCreate) {
            isNewYearBBStory = getIntent().getBooleanExtra("is_new_year_bbstory", false);
            templateId = getIntent().getLongExtra("current_template_id", 0);
            bbStoryFrom = getIntent().getStringExtra("bbstory_from");
        }
        // The share views appear only when creating a story record. Editing never shows them, even
        // for a story.
        if (isBBStory && !mIsEdit) {
            BTViewUtils.setViewVisible(bbStoryShareView);
            BTViewUtils.setViewVisible(bbStoryShareLayout);
        }

        mDeleteView = findViewById(R.id.ll_delete);
        View deleteTextView = findViewById(R.id.tv_delete);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteActivity();
            }
        });
        // The delete row is shown only for edits. Its click goes through confirmDeleteActivity.
        if (mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
        }
        initPhotoVideoZone();
        initPhotoZone();
        // After recreation only the four first-time fields written by onSaveInstanceState are
        // restored. loadEditorState and the extras-based defaults below are skipped in that case.
        if (savedInstanceState != null) {
            mFirstSelected = savedInstanceState.getBoolean("first_time", false);
            mFtDes = savedInstanceState.getString("first_title", null);
            mFtId = savedInstanceState.getLong("first_time_id", -1);
            mFtChecked = savedInstanceState.getBoolean("first_time_checked", false);
        } else {
            if (mIsEdit) {
                // For edits, isBBStory is recomputed from whether the record holds an item of type
                // 1000, so the intent flag no longer applies.
                loadEditorState();
                if (editActivity != null) {
                    isBBStory = Utils.getActiItem(editActivity.getItemList(), 1000) != null;
                }
            } else {
                // For new records the action type preselects media: 1 turns on video mode, and 2
                // takes an already recorded audio file and its duration from the extras.
                if (mActionType == 1) {
                    mVideoSelected = true;
                }
                if (mActionType == 2) {
                    mAudioFilename = intent
                            .getStringExtra("extra_audio_file");
                    mAudioTime = intent.getLongExtra(
                            "extra_audio_time", 0);
                    mAudioSelected = true;
                }
            }
            // New records outside the camera send path take first-time defaults from the extras.
            // The label counts as checked unless extra_ft_checked says otherwise, and mFtId is -1
            // when no id is passed.
            if (!mIsEdit && !mIsSend) {
                mFirstSelected = getIntent().getBooleanExtra("extra_ft_selected", false);
                mFtDes = getIntent().getStringExtra("extra_ft_name");
                mFtId = getIntent().getLongExtra("extra_ft_id", -1);
                mFtChecked = getIntent().getBooleanExtra("extra_ft_checked", true);
            }
        }

        // For source_from 1 the passed label overrides everything above. The localized prefix is
        // stripped because createActivity adds it again when mFtChecked is set; prefix + "X"
        // becomes "X".
        if (sourceFrom == 1 && !TextUtils.isEmpty(today)) {
            // Example: with prefix P and today set to P + "Walk", mFtDes becomes "Walk". Id 0 and
            // checked are then forced whatever earlier branches chose.
            Resources resources = getResources();
            String firstTimePrefix = resources.getString(R.string.str_add_new_first_time);
            if (today.contains(firstTimePrefix)) {
                mFtDes = today.replace(firstTimePrefix, "");
            } else {
                mFtDes = today;
            }
            mFirstSelected = true;
            mFtId = 0;
            mFtChecked = true;
        }

        // initFt runs after all first-time fields are final. setFtTitle at the end of onCreate
        // refreshes the title once the text is set.
        initFt();
        initTitleBar();
        initDesEt();
        initSyncViews();
        // Pregnancy records get a different hint text for the description field.
        if (Utils.isPregnancy(mCurBabyId)) {
            mDesEt.setHint(R.string.str_add_new_preg_hint);
        } else {
            mDesEt.setHint(R.string.str_add_new_hint);
        }
        setPhotoZoneToggledIfNeed();
        initPhotoTipView();
        initClipVideoIndicatorView();
        updatePhotoZone();
        updatePhotoVideoZone();
        initVideoZone();
        initRecord();
        initPrivacy();
        // mActiDateType was chosen by loadEditorState for edits, so the time row shows the type
        // that fits the loaded record.
        setRecordTime(mActiDateType);
        updatePrivacyText();
        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);
        initViews();
        focusView = (View) findViewById(R.id.view_focus);
        // For new records the video counts as changed from the start, and any draft text saved in
        // onPause is restored with the cursor placed at its end.
        if (!mIsEdit) {
            mVideoChanged = true;
            Config config = BTEngine.singleton().getConfig();
            String content1 = config.getActivityTextHistory();
            if (!TextUtils.isEmpty(content1)) {
                mDesEt.setText(content1);
                mDesEt.setSelection(content1.length());
            }
        }
        // The view-range cache is needed by updatePrivacyText to name custom visibility groups, so
        // it is requested here when empty.
        requestViewRangesIfMissing();

        mLocationManager = new BTLocationMgr(this);
        // Whether clipping applies follows the rules in toClip. For example, it is always false
        // when the screen came from story creation.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
        CommonMgr mgr = BTEngine.singleton().getCommonMgr();
        // Asks CommonMgr for location POI codes only when it reports that they are needed.
        if (mgr.checkIfNeedRequestPoiCode()) {
            mgr.requestLocationPOICode();
        }
        // Runs after the draft restore, so text passed through open() replaces any saved draft.
        if (sourceFrom == 1 && !TextUtils.isEmpty(content)) {
            mDesEt.setText(content);
            mDesEt.setSelection(content.length());
        }
        setFtTitle();
        // Schedules the keyboard or a focus change. It runs last so the views it touches are
        // already set up.
        requestInitialFocus();
    }

    /**
     * Starts with the sync row hidden and shows it only when each early check passes. The row
     * needs a new record or an edit from the local timeline, a known baby that is not a pregnancy,
     * a non-null relationship other than 1000, and at least one other baby with the same
     * relationship.
     */
    private void initSyncViews(){
        syncDividerView = findViewById(R.id.divider_sync_iv);
        syncView = findViewById(R.id.sync_view);
        avatarGroupView = (BTAvatarGroupView) findViewById(R.id.avatar_group_view);
        BTViewUtils.setViewGone(syncDividerView);
        BTViewUtils.setViewGone(syncView);
        if (mIsEdit && !mFromLocalTimeline) {
            return;
        }
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBabyId);
        if (babyData == null) {
            return;
        }
        if (Utils.isPregnancy(mCurBabyId)) {
            return;
        }
        if (babyData.getRelationship() == null) {
            return;
        }
        relationship = babyData.getRelationship();
        if (relationship == 1000) {
            return;
        }
        List<BabyData> datas = BTEngine.singleton().getBabyMgr().getSameRelationShipBabyList(relationship, mCurBabyId);
        if (datas == null || datas.size() < 1) {
            return;
        }
        BTViewUtils.setViewVisible(syncDividerView);
        BTViewUtils.setViewVisible(syncView);
        // Edits of records that are not local leave syncBidList untouched, so the avatar group may
        // get null.
        if (!mIsEdit) {
            syncBidList = new ArrayList<>();
        } else if (ActivityMgr.isLocal(editActivity)) {
            syncBidList = BTEngine.singleton().getActivityMgr().getSyncBidListByActId(mActId);
        }
        avatarGroupView.setInfo(syncBidList);
        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts in multi-select mode with the current list passed as JSON. Its
                // answer comes back to onActivityResult under request code 1.
                Intent intent = SelectBabyActivity.buildIntent(AddBabyRecorder.this, 3, 0, false);
                intent.putExtra("extra_multi_select_mode", true);
                if (syncBidList != null && syncBidList.size() > 0) {
                    intent.putExtra("extra_multi_select_bid_list", GsonUtil.createGson().toJson(syncBidList));
                }
                if (relationship > 0) {
                    intent.putExtra("EXTRA_BABY_FILTER_RELATION_SHIP", relationship);
                }
                if (mCurBabyId > 0) {
                    intent.putExtra("extra_baby_filter_bid", mCurBabyId);
                }
                startActivityForResult(intent, 1);
                addLog("Click_Sync", null, null);
            }
        });
    }

    /**
     * Action type 6 opens the keyboard on the description field 120 ms later. Edits instead move
     * focus to view_focus after the same delay, so the text field does not take focus. Other cases
     * change nothing.
     */
    private void requestInitialFocus() {
        if (mActionType == 6) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(mDesEt);
                }
            }, 120);
        }else if (mIsEdit){
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null){
                        focusView.requestFocus();
                    }
                }
            }, 120);
        }
    }

    @Override
    protected boolean isLocalActivity() {
        // True only for edits of a record that ActivityMgr reports as local. qualityShow and
        // toAudioAct rely on it.
        return mIsEdit && ActivityMgr.isLocal(editActivity);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to the delete request sent from confirmDeleteActivity. Success goes to deleteOk; a
        // failure shows the error code carried in arg1.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddBabyRecorder.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The first-time history is cleared on a background executor, so destroying the screen
        // does not wait for it.
        deleteFtHistoryAsync();
        // Resets the flag that saveActivity checks to add the "fdnew" creation log.
        FDMgr.fdOldBaby = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves draft text only for new records and only when AppUtils.isAppResume reports false.
        // Empty text never overwrites an earlier draft.
        if (!AppUtils.isAppResume(this) && !mIsEdit) {
            String content = null;
            content = mDesEt.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                BTEngine.singleton().getConfig().setActivityTextHistory(content);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared photo-helper origin to 1 on every resume. The privacy text is refreshed
        // because a visibility picker may have changed mVisibles.
        AddPhotoHelper.mFrom = 1;
        updatePrivacyText();
        if(syncView != null && syncView.getVisibility() == View.VISIBLE){
            addLog("View_Sync",null,null);
        }
    }

    @Override
    public void onExchange(int oldPosition, int newPosition) {
        super.onExchange(oldPosition, newPosition);
        // Reordering photos marks the edit as changed, so onBack asks before throwing away a new
        // order.
        hasPhotoChanged = true;
    }

    /**
     * Leaving asks first when there are unsaved changes. A shown dialog ends the method early; its
     * confirm button finishes the screen and releases the local edit itself.
     */
    @Override
    protected void onBack() {
        if (mIsEdit) {
            String des = mDesEt.getText().toString();
            des = des.trim();
            boolean changed = hasEditChanged(des);
            // Quality is compared on its own. A quality change alone shows the quality prompt
            // text, while any content or photo change shows the general edit prompt.
            boolean quliytyChanged = mQualityType != mTmpQualityType;
            if (changed || quliytyChanged || hasPhotoChanged) {
                BTDialog.showCommonDialog(AddBabyRecorder.this, R.string.str_prompt,
                        changed || hasPhotoChanged ? R.string.str_add_new_edit_prompt : R.string.str_add_act_photo_quality_changed_tip,
                        R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                        R.string.str_cancel, new BTDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {
                                hideSoftKeyBoard(mDesEt);
                                AddBabyRecorder.this.finish();
                                if (mIsEdit && ActivityMgr.isLocal(editActivity)) {
                                    BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, editListItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                return;
            }
        } else {
            int resId = Utils.isPregnancy(mCurBabyId) ? R.string.str_pgnt_cancel_acti_prompt : R.string.str_baby_cancel_acti_prompt;
            // showPromptDlg returning true means a dialog took over, so the normal exit below is
            // skipped.
            if (showPromptDlg(resId)) {
                return;
            }
        }
        hideSoftKeyBoard(mDesEt);
        // In the camera send flow, the camera is told the record was not saved.
        if (mIsSend) {
            onBcameraResult(false, 1);
        }
        if (sourceFrom == 1) {
            setResult(RESULT_OK);
        }
        this.finish();
        // Local records being edited are released through cancelEditLocalActivity after finishing.
        // saveActivity and the confirm dialog above do the same.
        if (mIsEdit && ActivityMgr.isLocal(editActivity)) {
            BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, editListItem.actId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate reads back from savedInstanceState.
        outState.putBoolean("first_time", mFirstSelected);
        outState.putString("first_title", mFtDes);
        outState.putLong("first_time_id", mFtId);
        outState.putBoolean("first_time_checked", mFtChecked);
    }

    private void deleteFtHistoryAsync() {
        // Runs on BTExecutorService, off the UI thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getFirstTimeMgr().deleteFtHistory();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes 91 and 119 return the visibility selection. Request code 1 returns the
        // sync baby selection; any other code is ignored here.
        if (requestCode != 91 && requestCode != 119) {
            if (requestCode == 1) {
                String mListBidString = data.getStringExtra("extra_multi_select_bid_list");

                if (!TextUtils.isEmpty(mListBidString)) {
                    try {
                        // The JSON list is parsed and stored in ActivityMgr under mActId. If
                        // parsing throws, the exception is swallowed and syncBidList keeps its
                        // previous value.
                        syncBidList = GsonUtil.createGson().fromJson(mListBidString, new TypeToken<List<Long>>() {

                        }.getType());
                        BTEngine.singleton().getActivityMgr().addActivitySyncBidList(mActId, syncBidList);
                    } catch (Exception e) {

                    }
                } else {
                    // An empty or missing list clears the sync selection.
                    syncBidList = new ArrayList<>();
                }
                if (avatarGroupView != null) {
                    avatarGroupView.setInfo(syncBidList);
                }
            }
        } else if (data != null) {
            // Each non-empty string becomes a Long and the existing list is reused. Example:
            // ["12", "", "34"] gives [12, 34]. A missing list clears the selection.
            ArrayList<String> times = data.getStringArrayListExtra("selected_time");
            if (times != null) {
                if (mVisibles == null) {
                    mVisibles = new ArrayList<Long>();
                } else {
                    mVisibles.clear();
                }
                for (int i = 0; i < times.size(); ++i) {
                    String tmp = times.get(i);
                    if (!TextUtils.isEmpty(tmp)) {
                        mVisibles.add(Long.valueOf(tmp));
                    }
                }
            } else {
                if (mVisibles != null) {
                    mVisibles.clear();
                }
            }
            updatePrivacyText();
        }
    }

    @Override
    protected boolean toClip() {
        // Chooses whether video clipping applies, checking each case in order. Story creation
        // gives false. A new record, a local record or an edit without an original video gives
        // true. Otherwise mVideoMode decides: 0 or below gives false, 3 gives false, any other
        // positive mode gives true.
        if(fromBBStoryCreate){
            return false;
        }
        if (editActivity == null) {
            return true;
        }
        if (ActivityMgr.isLocal(editActivity)) {
            return true;
        }
        if (TextUtils.isEmpty(mOriVideoFilename)) {
            return true;
        }
        if (mVideoMode <= 0) {
            return false;
        }
        return mVideoMode != 3;
    }

    private void confirmDeleteActivity() {
        // The prompt text comes from CommonUI for this baby and record.
        String prompt = CommonUI.getDeleteActPrompt(this, mCurBabyId, mActId, 0);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // Records from the local timeline are removed from the pre-upload store
                        // and reported back with act_deleted, the id and the clip flag. Other
                        // records go to the delete call, whose reply arrives through
                        // /acti/del/single.
                        if (mFromLocalTimeline) {
                            BTEngine.singleton().getActivityMgr().deletePreUploadAct(mActId);
                            Intent dlt_data = new Intent();
                            dlt_data.putExtra("act_deleted", true);
                            dlt_data.putExtra("actId", mActId);
                            dlt_data.putExtra("video_cliped", mIsCliped);
                            AddBabyRecorder.this.setResult(RESULT_OK, dlt_data);
                            AddBabyRecorder.this.finish();
                        } else {
                            Flurry.logEvent("Delete activity");
                            int year = mYear;
                            int month = mMonth;
                            // When the year or month is unknown, both are taken from the record
                            // time. Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
                            if (year == 0 || month == 0) {
                                GregorianCalendar c = new GregorianCalendar();
                                c.setTime(editActivity.getActiTime());
                                year = c.get(Calendar.YEAR);
                                month = c.get(Calendar.MONTH) + 1;
                            }
                            BTEngine.singleton().getActivityMgr()
                                    .deleteActivity(editActivity, year, month);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * True when no record is being edited. Otherwise it checks whether the record owner's id,
     * treated as 0 when missing, is in mVisibles. An empty or null list gives false.
     */
    private boolean isOwnerInVisibles() {
        if (editActivity == null) {
            return true;
        }
        long owner = 0;
        if (editActivity.getOwner() != null) {
            owner = editActivity.getOwner().longValue();
        }
        if (mVisibles != null && mVisibles.size() > 0) {
            for (int i = 0; i < mVisibles.size(); ++i) {
                if (mVisibles.get(i) == owner) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updatePrivacyText() {
        if (mPrivacyTv == null) {
            return;
        }
        // getActViewRangeId turns the list into a range id. -1000 shows the public text, -1001 the
        // private text, and -1002 a custom list.
        long visible = Utils.getActViewRangeId(mVisibles, mCurBabyId);
        if (visible == -1002L) {
            int size = 0;
            if (mVisibles != null) {
                size = mVisibles.size();
            }
            // For a custom list the count adds the owner when absent and leaves out the current
            // user when present. Example: [5, 7], owner 9, uid 7 gives 2 + 1 - 1 = 2.
            if (size > 0) {
                if (!isOwnerInVisibles()) {
                    size += 1;
                }
                for (Long v : mVisibles) {
                    if (v != null && v.longValue()== BTEngine.singleton().getUserMgr().getUID()) {
                        size -= 1;
                        break;
                    }
                }
                mPrivacyTv.setText(getResources()
                        .getString(R.string.str_add_new_privacy_unknow, size));
            } else {
                mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
            }
        } else if (visible == -1000L) {
            mPrivacyTv.setText(R.string.str_add_new_privacy_public);
        } else if (visible == -1001L) {
            mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
        } else {
            // Any other id names a cached view range. If it is not cached, the label keeps its
            // previous text.
            long uid = BTEngine.singleton().getUserMgr().getUID();
            ActivityViewRange viewRange = BTEngine.singleton().getActivityMgr().getActivityViewRange(uid, mCurBabyId, visible);
            if (viewRange != null) {
                mPrivacyTv.setText(viewRange.getName());
            }
        }
    }

    @Override
    protected void initEditActivityInfo() {
        // Looks up the record being edited. A message flow uses the object held in Config, the
        // local timeline uses the pre-upload store, and anything else uses the cached activity.
        if (mIsEdit) {
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            if (mFromMsg) {
                editActivity = (com.dw.btime.dto.activity.Activity)BTEngine.singleton().getConfig().getSelObject();
            } else {
                if (mFromLocalTimeline) {
                    editActivity = actMgr.findPreUploadAct(mActId);
                } else {
                    editActivity = actMgr.findActivity(mCurBabyId, mActId);
                }
            }
            // A missing record closes the screen and releases any local edit, so loadEditorState
            // never runs with a null editActivity from here.
            if (editActivity == null) {
                finish();
                actMgr.cancelEditLocalActivity(mCurBabyId, mActId);
                return;
            }
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mCurBabyId);
            editListItem = new ActiListItem(this, baby, editActivity, 0);
            // Video records (actiType 1) switch the editor to action type 1 with video selected.
            // Every other record uses action type 3.
            if (editListItem.actiType == 1) {
                mActionType = 1;
                mVideoSelected = true;
            } else {
                mActionType = 3;
            }
        }
    }

    /**
     * Copies the edited record into the editor fields and keeps original values for later
     * comparison. Video, then photos, text, audio, visibility, location and first-time data, and
     * the time type are loaded in that order.
     */
    private void loadEditorState() {
        // The video branch runs only once, while no original video name is stored, and only for
        // video records. It uses just the first file item.
        if (TextUtils.isEmpty(mOriVideoFilename)
                && editListItem != null
                && editListItem.actiType == 1) {
            FileItem item = null;
            if (editListItem.fileItemList != null
                    && !editListItem.fileItemList.isEmpty()) {
                item = editListItem.fileItemList.get(0);
            }
            if (item != null) {
                // File items may hold only raw JSON. fileData is parsed on demand and kept on the
                // item for later use.
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils
                                .createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils
                                .createFileData(item.gsonData);
                    }
                }
                if (item.fileData != null) {
                    int count = 1;
                    mFiles = new ArrayList<String>(count);
                    mDates = new long[count];
                    // For a local video the source path becomes both the original and the working
                    // file. The saved trim positions are restored, and copies of the trim bars are
                    // kept so later code can detect trim edits.
                    if (item.local) {
                        LocalFileData fileData = (LocalFileData) item.fileData;
                        String filePath = fileData.getSrcFilePath();
                        mFiles.add(filePath);
                        mDates[0] = getFileTimestamp(filePath);
                        mOriVideoFilename = filePath;
                        mVideoRecoderFilename = mOriVideoFilename;
                        if (fileData.getVideoTrimLeft() != null) {
                            mLeftTrimBarLeft = fileData.getVideoTrimLeft();
                        }
                        if (fileData.getVideoTrimRight() != null) {
                            mRightTrimBarLeft = fileData.getVideoTrimRight();
                        }
                        if (fileData.getVideoTrimScroll() != null) {
                            mScrollPos = fileData.getVideoTrimScroll();
                        }
                        if (fileData.getVideoStartPos() != null) {
                            mStartPos = fileData.getVideoStartPos();
                        }
                        if (fileData.getVideoEndPos() != null) {
                            mEndPos = fileData.getVideoEndPos();
                        }
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    } else {
                        FileData fileData = (FileData) item.fileData;
                        // For a remote video, the second file URL becomes the video name and a
                        // fit-in thumbnail URL is shown. The original time is converted with
                        // transferUTC2GMC.
                        String[] urls = ImageUrlUtil.getFileUrl(fileData);
                        if (urls != null) {
                            mOriVideoFilename = urls[1];
                            mVideoRecoderFilename = mOriVideoFilename;
                        }
                        urls = ImageUrlUtil.getFitinImageUrl(
                                fileData, mVideoThumbWidth,
                                mVideoThumbHeight, true);
                        if (urls != null) {
                            mFiles.add(urls[1]);
                            if (fileData.getOrigTime() != null) {
                                long time = fileData.getOrigTime().getTime();
                                time = DateUtils.transferUTC2GMC(time);
                                mDates[0] = time;
                            }
                        }
                    }
                }
            }
        }

        // The photo branch covers every record that is not a video. count is the number of file
        // items; loadEditorState uses it again below for the time type.
        int count = 0;
        if (editListItem != null && editListItem.fileItemList != null) {
            count = editListItem.fileItemList.size();
        }
        if (editListItem != null
                && editListItem.actiType != 1
                && count > 0) {
            // rcnt counts the files actually added. Items whose data cannot be parsed or that have
            // no thumbnail URL are skipped.
            int rcnt = 0;
            ArrayList<String> files = new ArrayList<String>(count);
            long[] dates = new long[count];
            for (FileItem item : editListItem.fileItemList) {
                if (mGsonList == null) {
                    mGsonList = new ArrayList<String>();
                }
                // The raw JSON of every file item is kept in mGsonList, including items skipped
                // below.
                mGsonList.add(item.gsonData);
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }
                if (item.fileData != null) {
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            LocalFileData fileData = (LocalFileData) item.fileData;
                            String filePath = fileData.getSrcFilePath();
                            files.add(filePath);
                            dates[rcnt] = getFileTimestamp(filePath);
                            rcnt++;
                            // A selected original wins and gives quality 3, a missing quality
                            // gives -1, and otherwise the stored value is used. Each local photo
                            // overwrites it, so the last one decides.
                            boolean selOri = false;
                            if (fileData.getSelectOri() != null) {
                                selOri = fileData.getSelectOri().booleanValue();
                            }
                            if (selOri) {
                                mQualityType = 3;
                            } else if (fileData.getQualityType() == null) {
                                mQualityType = -1;
                            } else {
                                mQualityType = fileData.getQualityType().intValue();
                            }

                            if(rcnt > 0){
                                // Matching copies make mQualityType equal mTmpQualityType after
                                // loading, so only a later change to one of them counts as a
                                // quality change.
                                mTmpQualityType = mQualityType;
                            }
                        }
                    } else {
                        if (item.fileData instanceof FileData) {
                            FileData fileData = (FileData) item.fileData;
                            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData,
                                    mThumbWidth, mThumbHeight, true);
                            if (urls != null) {
                                files.add(urls[1]);
                                if (fileData.getOrigTime() != null) {
                                    long time = fileData.getOrigTime().getTime();
                                    dates[rcnt] = time;
                                }
                                rcnt++;
                            }
                        }

                    }
                }
            }
            mFiles = files;
            // A separate copy of the loaded order, so later changes to mFiles do not alter it.
            mCopyedFiles = new ArrayList<>(files);
            // mDates is cut down to the files actually loaded. Example: three items with one
            // unusable gives rcnt 2, and the first two dates are copied.
            if (rcnt > 0) {
                mDates = new long[rcnt];
                System.arraycopy(dates, 0, mDates, 0, rcnt);
            }
        }

        // A null or empty description becomes "".
        if (editActivity != null && !TextUtils.isEmpty(editActivity.getDes())) {
            mDes = editActivity.getDes();
        } else {
            mDes = "";
        }
        // Audio comes from the local source path or from the second remote URL. It is marked
        // selected only when a file name was found.
        if (editListItem != null
                && editListItem.audioData != null) {
            if (editListItem.localAudio) {
                LocalFileData fileData = (LocalFileData) editListItem.audioData;
                mAudioTime = fileData.getDuration().intValue();
                mOriAudioFilename = fileData.getSrcFilePath();
            } else {
                FileData fileData = (FileData) editListItem.audioData;
                mAudioTime = fileData.getDuration().intValue();
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (urls != null && urls.length >= 2) {
                    mOriAudioFilename = urls[1];
                }
            }
            if (!TextUtils.isEmpty(mOriAudioFilename)) {
                mAudioFilename = mOriAudioFilename;
                mAudioSelected = true;
            }
        }
        if (editActivity != null) {
            // getVisibleList turns the stored visibility string into the original list.
            mOriVisibles = getVisibleList(editActivity.getVisible());
        }
        if (mOriVisibles != null) {
            // A clone, so that changes to mVisibles never alter mOriVisibles. Both lists are
            // compared later in hasEditChanged and buildUpdatedActivity.
            mVisibles = (ArrayList) mOriVisibles.clone();
        }
        // Scans every item. Type 6 holds location JSON with coordinates scaled by 1e6, so 39904200
        // becomes 39.9042. Type 7 holds first-time JSON; the last one found is used.
        Gson gson = GsonUtil.createGson();
        List<ActivityItem> itemList = null;
        if (editActivity != null) {
            itemList = editActivity.getItemList();
        }
        FirstTimeData ftData = null;
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem item = itemList.get(i);
                if (item == null) {
                    continue;
                }
                if (item.getType().intValue() == 6) {
                    String localStr = item.getData();
                    if (localStr != null) {
                        LocationData location = null;
                        try {
                            location = gson.fromJson(localStr, LocationData.class);
                            mLatitude = location.getLatitudeE6() / 1e6;
                            mLongitude = location.getLongitudeE6() / 1e6;
                            mActivityLatLong = new Utils.LatLong();
                            mActivityLatLong.latitude = mLatitude;
                            mActivityLatLong.longitude = mLongitude;
                        } catch (Exception e) {
                            // A bad location string is logged. If parsing threw, no address or
                            // name is set.
                            e.printStackTrace();
                        }
                        if (location != null) {
                            mAddress = location.getAddress();
                            mLocationTitle = location.getName();
                        }
                    }
                } else if (item.getType().intValue() == 7) {
                    String ftStr = item.getData();
                    if (ftStr != null) {
                        try {
                            ftData = gson.fromJson(ftStr, FirstTimeData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // A location counts as present when either the address or the name is non-empty.
        if (!TextUtils.isEmpty(mAddress)
                || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }
        // A prefix inside the stored text means the label was checked, and the prefix is removed
        // for editing. An empty description leaves mFtChecked and mFtDes as they were.
        if (ftData != null && ftData.getFTid() != null) {
            mFirstSelected = true;
            mOriFtId = ftData.getFTid();
            mFtId = ftData.getFTid();
            Resources resources = getResources();
            String firstTimePrefix = resources.getString(R.string.str_add_new_first_time);
            String description = ftData.getDes();
            if (!TextUtils.isEmpty(description)) {
                mFtChecked = description.contains(firstTimePrefix);
                mFtDes = description.replace(firstTimePrefix, "");
            }
        }

        // Without a record time the current time is used. The same value is kept in mOriActiTime
        // and mEditActiTime so later edits can be compared.
        long actTime = 0;
        if (editListItem != null && editListItem.time != null) {
            actTime = editListItem.time.getTime();
        } else {
            actTime = System.currentTimeMillis();
        }
        mOriActiTime = actTime;
        mEditActiTime = mOriActiTime;
        long createTime = 0;
        if (editListItem != null && editListItem.createTime != null) {
            createTime = editListItem.createTime.getTime();
        }
        long lastestDate = getLatelyDate();

        // Compares with the latest photo date when the first photo has a date, and otherwise with
        // the creation time.
        long tmp = createTime;
        if (mDates != null && mDates.length > 0 && mDates[0] > 0) {
            tmp = lastestDate;
        }
        mOriCreateTime = createTime;
        // within half an hour of the latest photo counts as "lately"
        if (count > 0
                && Math.abs(actTime - tmp) < 1800000L) {
            // Example: record at 10:00 with its latest photo at 9:45 differs by 15 minutes, so
            // type 1. With no photos but created on the same day it is type 0; anything else keeps
            // the exact time as a custom date.
            mActiDateType = 1;
        } else if (createTime != 0
                && DateUtils.isTheSameDay(createTime, actTime)) {
            mActiDateType = 0;
        } else {
            mActiDateType = 2;
            mCustomActiDate = actTime;
        }
        // Derives photo and record coordinates after the location fields above are set.
        getPhotoLatLong();
        checkActivityLatLong();
    }

    @Override
    protected boolean hasAudioItem() {
        // True only when the edited record holds an item of type 2. With no record, null is passed
        // and the result is false.
        return Utils.getActiItem(editActivity == null ? null : editActivity.getItemList(),
                2) != null;
    }

    /**
     * Requests the view ranges only when none are cached; updatePrivacyText reads that cache.
     */
    private void requestViewRangesIfMissing() {
        ActivityMgr am = BTEngine.singleton().getActivityMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> list = am.getActivityViewRanges(uid,
                mCurBabyId);
        // Sends the request only when the cache is null or empty.
        if (list == null || list.isEmpty()) {
            am.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    @Override
    protected void saveActivity() {
        // Nothing is saved before the layout has provided the description field.
        if (mDesEt == null) {
            return;
        }
        String des = mDesEt.getText().toString();
        des = des.trim();
        Activity activity = null;
        if (mIsEdit) {
            // An edit is refused when nothing would remain: no text, no photos, no audio file or
            // stored audio item, and no video file with unchanged trim bars. mIsSaving is cleared
            // on each early return so saving can be tried again.
            if (TextUtils.isEmpty(des)
                    && (mFiles == null || mFiles.size() <= 0)
                    && (!mAudioSelected || (TextUtils.isEmpty(mAudioFilename) && !hasAudioItem()))
                    && (!mVideoSelected || (TextUtils.isEmpty(mVideoRecoderFilename) && mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft))) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                return;
            }
            // Descriptions longer than 1000 characters are rejected after trimming.
            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
            // buildUpdatedActivity sets status[0] to 1 when it has already shown an error, and the
            // screen stays open then. A null result with status 0 means nothing changed.
            int[] status = new int[1];
            activity = buildUpdatedActivity(des, editActivity,
                    status);
            if (status[0] != 0) {
                mIsSaving = false;
                return;
            }
            hideSoftKeyBoard(mDesEt);
            // A changed record reports its id, the edit flag and the clip flag to the caller.
            if (activity != null) {
                Intent data = new Intent();
                long actId = activity.getActid() != null ? activity
                        .getActid().longValue() : 0;
                data.putExtra("actId", actId);
                data.putExtra("from_edit", mIsEdit);
                data.putExtra("video_cliped", mIsCliped);
                setResult(RESULT_OK, data);
            } else if (mIsEdit
                    && ActivityMgr.isLocal(editActivity)) {
                BTEngine.singleton().getActivityMgr()
                        .cancelEditLocalActivity(mCurBabyId, editListItem.actId);
                if (mFromLocalTimeline) {
                    Intent data = new Intent();
                    data.putExtra("actId", mActId);
                    data.putExtra("from_edit", mIsEdit);
                    data.putExtra("video_cliped", mIsCliped);
                    setResult(RESULT_OK, data);
                }
            }
            finish();
        } else {
            // Creation checks text, photos and audio. There is no video condition here.
            if (TextUtils.isEmpty(des)
                    && (mFiles == null || mFiles.size() <= 0)
                    && (!mAudioSelected || TextUtils.isEmpty(mAudioFilename))) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                return;
            }
            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
            // A null result means createActivity rejected the audio file and already showed a tip.
            activity = createActivity(des);
            if (activity == null) {
                mIsSaving = false;
                return;
            }
            // Sync ids are stored under the new local id so they follow the record.
            if (activity.getActid() != null) {
                BTEngine.singleton().getActivityMgr().addActivitySyncBidList(activity.getActid(), syncBidList);
            }

            // The timeline is refreshed for source_from 1, first-time records, audio-action
            // records, or when the extra_force_refresh extra was set.
            if (sourceFrom == 1 || mFirstSelected || mActionType == 2 || forceRefresh) {
                sendRefreshTimeline();
            }

            if (FDMgr.fdOldBaby) {
                // The log carries the number of photo and video items counted by
                // countActivityItems.
                int photoNum = countActivityItems(activity);
                HashMap<String,String> maps = new HashMap<String,String>();
                maps.put("Upload_Photonum",String.valueOf(photoNum));
                maps.put("from","fdnew");
                addLog("Create_Acti",null,maps);
            }
            hideSoftKeyBoard(mDesEt);
            // In the camera send flow, the last viewed baby is updated, the record list is marked
            // changed and the camera is told it succeeded. Otherwise a result is set for the
            // caller.
            if (mIsSend) {
                Config config = BTEngine.singleton().getConfig();
                config.setLastViewBaby(mCurBabyId);
                config.setLastViewLitClass(0);
                config.setActiChanged(true);
                onBcameraResult(true, 0);
                finish();
            } else {
                if (mFirstSelected) {
                    Utils.sendRefreshFtActList();
                }
                Intent data = new Intent();
                data.putExtra("actId",activity.getActid() == null ? 0L : activity
                        .getActid().longValue());
                data.putExtra("from_edit", mIsEdit);
                data.putExtra("video_cliped", mIsCliped);
                setResult(RESULT_OK, data);
                finish();
                // finish() returns at once, so this still runs. New story records broadcast
                // refresh_by_bbstory and store the local record id for this baby.
                if (isBBStory && !mIsEdit) {
                    Message msg = new Message();
                    long localActId = activity.getActid() != null? activity.getActid().longValue() : 0;
                    BTEngine.singleton().getMessageLooper().sendMessage(
                            "refresh_by_bbstory", msg);
                    BTEngine.singleton().getBBStoryMgr().saveBBStoryLocalActId(mCurBabyId, localActId);
                }
            }
        }
    }

    private void sendRefreshTimeline(){
        // The message carries the baby id under "bid".
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid",mCurBabyId);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper()
                .sendMessage("refresh_timeline_activity", msg);
    }

    /**
     * Counts items of types 0 and 1 only. Example: three photos give 3, and one video gives 1.
     */
    private int countActivityItems(Activity activity){
        if(activity == null || activity.getItemList() == null){
            return 0;
        }
        int count = 0;
        List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
        if(activityItems != null){
            count = count + activityItems.size();
        }
        List<ActivityItem> activityItems1 = Utils.getActiItems(activity.getItemList(), 1);
        if(activityItems1 != null){
            count = count + activityItems1.size();
        }
        return count;
    }

    /**
     * Builds the new local record in a fixed item order: video or photos, audio, first time,
     * location, story marker. It stores the record through ActivityMgr, sends a prompt message and
     * logs the creation. Returns null when the audio file is missing or too small.
     */
    private Activity createActivity(String des) {
        HashMap<String, String> logParams = new HashMap<>();
        HashMap<String, String> eventparams = new HashMap<String, String>();

        // Sync ids are logged as JSON only when at least one baby was chosen.
        if(syncBidList != null && syncBidList.size() > 0){
            logParams.put("tobidlist", GsonUtil.createSimpleGson().toJson(syncBidList));
        }

        Activity activity = new Activity();
        ArrayList<ActivityItem> itemList = new ArrayList<ActivityItem>();
        // A video record uses only the first entry of mFiles. The source path comes from the first
        // entry of mOriFiles when that list exists. The trim and mode values are stored so an edit
        // can restore them.
        if (mVideoSelected) {
            if (mFiles != null && mFiles.size() > 0) {
                ActivityItem actiItem = new ActivityItem();
                LocalFileData fileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(mFiles
                        .get(0));
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                fileData.setFilePath(mFiles.get(0));
                if (mOriFiles != null) {
                    fileData.setSrcFilePath(mOriFiles.get(0));
                }
                fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                fileData.setVideoTrimRight(mRightTrimBarLeft);
                fileData.setVideoTrimScroll(mScrollPos);
                fileData.setVideoStartPos(mStartPos);
                fileData.setVideoEndPos(mEndPos);
                fileData.setVideoMode(mVideoMode);
                fileData.setWidth(mVideoWidth);
                fileData.setHeight(mVideoHeight);
                fileData.setFarm("file");
                actiItem.setData(GsonUtil.createGson().toJson(fileData));
                actiItem.setActid(null);
                actiItem.setLocal(1);
                actiItem.setType(1);
                itemList.add(actiItem);
                eventparams.put("Video", "1");
            } else {
                eventparams.put("Video", "0");
            }
            // The record counts as clipped when mIsCliped is set or clipped ids were passed.
            // putClipState logs "1000" or "1001".
            boolean isClip = mIsCliped;
            if(clipedActIds != null && clipedActIds.size() > 0){
                isClip = true;
            }
            putClipState(isClip, logParams);
        } else {
            if (mFiles != null && mFiles.size() > 0) {
                // The quality log entry is left out for records coming from the local timeline.
                if (!mFromLocalTimeline) {
                    String state = Utils.getQualityLogType(mQualityType);
                    logParams.put("State", state);
                }
                // Each photo gets an upload temp path derived from the file and the upload folder,
                // plus its source path and pixel size. Every photo shares the quality in
                // mTmpQualityType.
                for (int i = 0; i < mFiles.size(); i++) {
                    String file = mFiles.get(i);
                    ActivityItem actiItem = new ActivityItem();
                    LocalFileData fileData = new LocalFileData();
                    fileData.setQualityType(mTmpQualityType);
                    String ext = BTFileUtils.getFileType(file);
                    fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    String dPath = Utils.getUploadTempPath(file, Config.getUploadActPath());
                    fileData.setFilePath(dPath);
                    fileData.setSrcFilePath(file);
                    int[] wh = BTBitmapUtils.getImageSize(file, true);
                    fileData.setWidth(wh[0]);
                    fileData.setHeight(wh[1]);
                    fileData.setFarm("file");
                    actiItem.setData(GsonUtil.createGson().toJson(fileData));
                    actiItem.setActid(null);
                    actiItem.setLocal(1);
                    actiItem.setType(0);
                    itemList.add(actiItem);
                }
                eventparams.put("Photo", Integer.toString(mFiles.size()));
            } else {
                eventparams.put("Photo", "0");
            }
        }
        if (mAudioSelected) {
            if (mAudioFilename != null && !mAudioFilename.equals("")) {
                File audiofile = new File(mAudioFilename);
                // Missing audio files and files under 1024 bytes abort the whole creation with a
                // tip, so nothing is stored.
                if (!audiofile.exists() || audiofile.length() < 1024) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return null;
                }
                ActivityItem actiItem = new ActivityItem();
                LocalFileData fileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(mAudioFilename);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                fileData.setFilePath(mAudioFilename);
                fileData.setSrcFilePath(mAudioFilename);
                fileData.setFarm("file");
                int duration = 0;
                // The duration is read with MediaPlayer, which is released at once. It stays 0
                // when the file cannot be opened.
                MediaPlayer mp = MediaPlayer.create(this,Uri.parse(mAudioFilename));
                if(mp != null){
                    duration = mp.getDuration();
                    mp.release();
                }
                fileData.setDuration(duration);
                actiItem.setData(GsonUtil.createGson().toJson(fileData));
                actiItem.setActid(null);
                actiItem.setLocal(1);
                actiItem.setType(2);
                itemList.add(actiItem);
                eventparams.put("Audio", "1");
            } else {
                eventparams.put("Audio", "0");
            }
        } else {
            eventparams.put("Audio", "0");
        }
        if (mFirstSelected) {
            ActivityItem actiItem = new ActivityItem();
            FirstTimeData firstTimeData = new FirstTimeData();
            // A checked label gets the localized prefix back in front of the text that
            // loadEditorState or onCreate stripped.
            if (mFtChecked) {
                firstTimeData.setDes(getResources().getString(
                        R.string.str_add_new_first_time)
                        + mFtDes);
            } else {
                firstTimeData.setDes(mFtDes);
            }
            firstTimeData.setFTid(mFtId);
            firstTimeData.setRecordTime(new Date());
            // Colour and icons are copied from the cached first-time entry for this baby when one
            // exists.
            FirstTimeData ftData = BTEngine.singleton().getActivityMgr()
                    .getFtData(mCurBabyId, mFtId);
            if (ftData != null) {
                firstTimeData.setNormalColor(ftData.getNormalColor());
                firstTimeData.setSmallIconData(ftData.getSmallIconData());
                firstTimeData.setBigIconData(ftData.getBigIconData());
            }
            actiItem.setData(GsonUtil.createGson().toJson(firstTimeData));
            actiItem.setActid(null);
            actiItem.setLocal(0);
            actiItem.setType(7);
            itemList.add(actiItem);
            eventparams.put("First_time", "1");
        } else {
            eventparams.put("First_time", "0");
        }
        if (mLocationAdded) {
            if (!TextUtils.isEmpty(mAddress)
                    || !TextUtils.isEmpty(mLocationTitle)) {
                ActivityItem actiItem = new ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                // Coordinates are multiplied by 1e6 and truncated by the int cast. Example:
                // 39.90421 becomes 39904210.
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                actiItem.setData(GsonUtil.createGson().toJson(locationData));
                actiItem.setActid(null);
                actiItem.setLocal(0);
                actiItem.setType(6);
                itemList.add(actiItem);
                eventparams.put("Location", "1");
            } else {
                eventparams.put("Location", "0");
            }
        } else {
            eventparams.put("Location", "0");
        }
        // A story marker of type 1000 is added only when original files exist. Its data is filled
        // only for new-year stories, with story type 2 and the template id.
        if (isBBStory && mOriFiles != null && mOriFiles.size() > 0) {
            ActivityItem item = new ActivityItem();
            item.setType(1000);
            if (isNewYearBBStory) {
                BBStoryActivityItem bbStoryActivityItem = new BBStoryActivityItem();
                bbStoryActivityItem.setTempateId(templateId);
                bbStoryActivityItem.setStoryType(2);
                try {
                    item.setData(GsonUtil.createGson().toJson(bbStoryActivityItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            itemList.add(item);
        }

        eventparams.put("Description", (des == null || des.length() <= 0) ? "NO" : "YES");
        Flurry.logEvent("Create activity", eventparams);
        // Records with no items keep the default item fields.
        if (itemList.size() > 0) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }
        BTEngine engine = BTEngine.singleton();
        activity.setVisible(Utils.toJson(mVisibles));
        activity.setPrivacy(null);
        activity.setDes(des);
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(
                BTEngine.singleton().getUserMgr()
                        .getUID(), mCurBabyId, activity));
        // The time follows the date type: latest photo date, custom date unless it holds -100, or
        // now. Any result at or below 57600000 ms is replaced by the current time.
        long date = 0;
        if (mActiDateType == 1) {
            date = getLatelyDate();
        } else if (mActiDateType == 2
                && mCustomActiDate != -100L) {
            date = mCustomActiDate;
        } else {
            date = System.currentTimeMillis();
        }
        if (date <= 57600000L) {
            date = System.currentTimeMillis();
        }
        activity.setActiTime(new Date(date));
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(mCurBabyId);
        activity.setOwner(engine.getUserMgr().getUID());
        activity.setLocal(1);
        // The record gets a fresh local id and is stored as local, and the creation log follows.
        activity.setActid(ActivityMgr.generateActivityId());
        engine.getActivityMgr().addActivity(activity, true);
        BTEngine.singleton().getConfig().setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", msg);
        if(isBBStory){
            logParams.put("Type","BabyStory");
            logParams.put("templateId",String.valueOf(templateId));
            logParams.put("from",bbStoryFrom);
        }else {
            logParams.put("Type","Activity");
            if(sourceFrom == 1){
                logParams.put("from", "task");
            }
        }
        addLog("Create_Acti", null, logParams);
        return activity;
    }

    @Override
    protected void toAudioAct(){
        // When editing, the audio starts from the original clip: the local source path, or the
        // remote URL with its stored duration.
        String origPath = null;
        String filePath = null;
        int duration = 0;
        if(editListItem != null){
            if(editListItem.localAudio){
                LocalFileData fileData = (LocalFileData) editListItem.audioData;
                filePath = fileData.getSrcFilePath();
            }else{
                FileData fileData = (FileData) editListItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                // A remote clip without URLs shows error 100 and does not open the audio screen.
                if(urls == null){
                    CommonUI.showError(this, 100);
                    return;
                }
                duration = fileData.getDuration() == null? 0: fileData.getDuration().intValue();
                filePath = urls[1];
                origPath = urls[0];
            }
            if(!TextUtils.equals(mAudioFilename,mOriAudioFilename)){ //不是原有声音
                filePath = mAudioFilename;
            }
        }else{
            // New records pass the current audio file, which may be null.
            filePath = mAudioFilename;
        }
        NewActAudioActivity.open(this,mCurBabyId, true,
                isLocalActivity(),filePath,origPath,duration, 65282);
    }

    /**
     * Reports whether the edit differs from the loaded record. Checks run in order and each one
     * runs only while no change has been found yet: media, location, first time, visibility,
     * description, then trim bars. Returns false when no record is loaded.
     */
    private boolean hasEditChanged(String des) {
        boolean changed = false;
        if (editActivity == null || editListItem == null) {
            return false;
        }
        List<ActivityItem> itemList = editActivity.getItemList();
        // For video records, a missing working file or one that differs from the original counts
        // as a change.
        if (editListItem.actiType == 1) {
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename)
                        || !mOriVideoFilename
                        .equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            } else {
                changed = true;
            }
        } else {
            int oriPhotoNum = 0;
            if (editListItem.fileItemList != null) {
                oriPhotoNum = editListItem.fileItemList.size();
            }
            // Photos count as changed when their number differs or any file does not match an
            // original item through getItemPhoto.
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != oriPhotoNum) {
                    changed = true;
                }
                if (!changed) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        FileItem item = getItemPhoto(mFiles.get(i));
                        if (item == null) {
                            changed = true;
                        }
                    }
                }
            } else {
                if (oriPhotoNum != 0) {
                    changed = true;
                }
            }
            // Audio counts as changed when its file name differs from the original. A cleared
            // selection counts only if there was an original clip.
            if (!changed) {
                if (mAudioSelected) {
                    String filename = mAudioFilename;
                    if (TextUtils.isEmpty((filename))) {
                        if (!TextUtils.isEmpty(mOriAudioFilename)) {
                            changed = true;
                        }
                    } else if (!filename.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        changed = true;
                    }
                }
            }

            // Choosing video on a photo record always counts as a change.
            if (!changed) {
                if (mVideoSelected) {
                    changed = true;
                }
            }
        }
        if (!changed) {
            ActivityItem item = Utils.getActiItem(itemList,
                    6);
            // Locations are compared by address and name only; coordinate changes alone do not
            // count. Removing or adding a location counts.
            if (item != null) {
                if (mLocationAdded) {
                    String data = item.getData();
                    LocationData locationData = new LocationData();
                    locationData.setAddress(mAddress);
                    locationData.setName(mLocationTitle);
                    locationData.setLatitudeE6((int) (mLatitude * 1e6));
                    locationData.setLongitudeE6((int) (mLongitude * 1e6));
                    LocationData oldLocation = null;
                    try {
                        Gson gson = GsonUtil.createGson();
                        oldLocation = gson.fromJson(data, LocationData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String address = oldLocation == null ? "" : oldLocation
                            .getAddress();
                    String name = oldLocation == null ? "" : oldLocation
                            .getName();
                    if (!TextUtils.equals(mAddress, address)
                            || !TextUtils.equals(mLocationTitle, name)) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }
            } else if (mLocationAdded) {
                changed = true;
            }
        }
        if (!changed) {
            ActivityItem item = Utils.getActiItem(itemList,
                    7);
            // For an existing first-time item only the ids are compared, and only when both are 0
            // or more. Clearing the label counts, and so does adding one.
            if (item != null) {
                if (mFirstSelected) {
                    if (mFtId >= 0 && mOriFtId >= 0 && mOriFtId != mFtId) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }
            } else {
                if (mFirstSelected) {
                    changed = true;
                }
            }
        }
        if (!changed) {
            if (mVisibles == null) {
                if (mOriVisibles != null && !mOriVisibles.isEmpty()){
                    changed = true;
                }
            } else {
                // Both lists are sorted in place, so the comparison ignores order: [3, 1] and [1,
                // 3] match. The stored order of both fields changes as a side effect.
                Collections.sort(mVisibles);
                if (mOriVisibles != null) {
                    Collections.sort(mOriVisibles);
                }
                if (!mVisibles.equals(mOriVisibles)) {
                    changed = true;
                }
            }
        }
        if (!changed) {
            // An empty description counts as a change only if the record had one.
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(editActivity.getDes())) {
                    changed = true;
                }
            } else if (!des.equals(editActivity.getDes())) {
                changed = true;
            }
        }

        // Trim bar changes are checked last, as a separate flag.
        boolean changeVideo = !changed && (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft);

        return changed || changeVideo;
    }

    /**
     * Builds the updated record from original items that can be kept and new items for replaced
     * media. updateData notes any difference, changeVideo notes when upload progress must be
     * cleared, and cloud file records are removed or added to match. Returns null when nothing
     * changed or oriActivity is null. Short audio sets status[0] to 1 and also returns null.
     */
    private Activity buildUpdatedActivity(String des,
                                          com.dw.btime.dto.activity.Activity oriActivity,
                                          int[] status) {
        if (oriActivity == null) {
            return null;
        }
        Activity activity = new Activity();
        List<ActivityItem> oriItemList = oriActivity.getItemList();
        ArrayList<ActivityItem> itemList = new ArrayList<ActivityItem>();
        Gson gson = GsonUtil.createGson();
        boolean updateData = false;
        boolean changeVideo = false;
        ActivityItem oriActiItem = Utils.getActiItem(oriItemList,
                1);
        if (oriActiItem != null) { // 删除或者替换视频
            // Turning off video removes all cloud records of the record and adds no video item, so
            // the video is dropped.
            if (!mVideoSelected) { // delete
                CloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                updateData = true;
            } else { // replace
                if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                    // The video is replaced when the working file differs, the trim bars moved or
                    // the clip flag is set. Selected video without a working file adds no item.
                    if (TextUtils.isEmpty(mOriVideoFilename)
                            || !mOriVideoFilename.equals(mVideoRecoderFilename) || mOriLeftTrimBarLeft != mLeftTrimBarLeft
                            || mOriRightTrimBarLeft != mRightTrimBarLeft || mIsCliped) {
                        CloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                        ActivityItem actiItem = new ActivityItem();
                        LocalFileData fileData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                        fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        fileData.setFilePath(mVideoRecoderFilename);
                        fileData.setSrcFilePath(mRecoderOriVideo);
                        fileData.setFarm("file");
                        fileData.setWidth(mVideoWidth);
                        fileData.setHeight(mVideoHeight);
                        fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                        fileData.setVideoTrimRight(mRightTrimBarLeft);
                        fileData.setVideoTrimScroll(mScrollPos);
                        fileData.setVideoStartPos(mStartPos);
                        fileData.setVideoEndPos(mEndPos);
                        fileData.setVideoMode(mVideoMode);
                        if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)){
                            // When only the trim changed, the duration is the trimmed span cut to
                            // whole seconds. Example: start 1500, end 9800 gives 8300 / 1000 = 8,
                            // stored as 8000.
                            int duration = (mEndPos - mStartPos) / 1000;
                            fileData.setDuration(duration * 1000);
                        }
                        actiItem.setData(gson.toJson(fileData));
                        actiItem.setActid(null);
                        actiItem.setLocal(1);
                        actiItem.setType(1);
                        itemList.add(actiItem);

                        List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                        CloudFile cloudFile = new CloudFile();
                        cloudFile.filename = mRecoderOriVideo;
                        cloudFile.actId = oriActivity.getActid();
                        cloudFiles.add(cloudFile);
                        // The source video is registered as a cloud file under the record id.
                        CloudFileDao.Instance().insert(cloudFiles);

                        changeVideo = true;
                        updateData = true;
                    } else { // not changed
                        // The unchanged video item is kept, with its local flag set to exactly 1
                        // or 0.
                        if (ActivityMgr.isLocal(oriActiItem)) {
                            oriActiItem.setLocal(1);
                        } else {
                            oriActiItem.setLocal(0);
                        }
                        itemList.add(oriActiItem);
                    }
                }
            }
        } else { // 添加新视频
            // A newly chosen video on a record without one is built like a replacement, after
            // clearing the record's cloud files.
            if (mVideoSelected) {
                CloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                ActivityItem actiItem = new ActivityItem();
                LocalFileData fileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                fileData.setFilePath(mVideoRecoderFilename);
                fileData.setSrcFilePath(mRecoderOriVideo);
                fileData.setFarm("file");
                fileData.setWidth(mVideoWidth);
                fileData.setHeight(mVideoHeight);
                fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                fileData.setVideoTrimRight(mRightTrimBarLeft);
                fileData.setVideoTrimScroll(mScrollPos);
                fileData.setVideoStartPos(mStartPos);
                fileData.setVideoEndPos(mEndPos);
                fileData.setVideoMode(mVideoMode);
                if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)){
                    int duration = (mEndPos - mStartPos) / 1000;
                    fileData.setDuration(duration * 1000);
                }
                actiItem.setData(gson.toJson(fileData));
                actiItem.setActid(null);
                actiItem.setLocal(1);
                actiItem.setType(1);
                itemList.add(actiItem);

                List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                CloudFile cloudFile = new CloudFile();
                cloudFile.filename = mRecoderOriVideo;
                cloudFile.actId = oriActivity.getActid();
                cloudFiles.add(cloudFile);
                CloudFileDao.Instance().insert(cloudFiles);

                changeVideo = true;
                updateData = true;
            }
        }
        // Photos and audio are handled only when no video is selected, so a video record's new
        // item list gets no photo or audio items.
        if (!mVideoSelected) {
            int oriPhotoNum = Utils.getActiItemCount(oriItemList, 0);

          //照片换序也算更改
            boolean mIsSwapped = false;

          //换序
            mIsSwapped = swapped();

            // A new photo order or a changed quality forces an update even when the files are the
            // same.
            if(mIsSwapped || mQualityType != mTmpQualityType) {

                updateData = true;
            }

            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != oriPhotoNum) {
                    updateData = true;
                }

                List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                for (int i = 0; i < mFiles.size(); i++) {
                    String file = mFiles.get(i);
                    int mediaType = BTFileUtils.getMediaType(file);
                    // Entries whose media type is not 1 are skipped and get no item.
                    if(mediaType != 1){//媒体类型
                        continue;
                    }
                    // Photos that match an original item keep it. Others get a new local item and
                    // a cloud record, and they mark upload progress to be cleared.
                    ActivityItem activityItemPhoto = containActiItem(
                            oriItemList, file);
                    if (activityItemPhoto != null) {
                        if (ActivityMgr.isLocal(activityItemPhoto)) {
                            activityItemPhoto.setLocal(1);
                        } else {
                            activityItemPhoto.setLocal(0);
                        }
                        itemList.add(activityItemPhoto);
                    } else {
                        ActivityItem actiItem = new ActivityItem();
                        LocalFileData fileData = new LocalFileData();
                        fileData.setQualityType(mTmpQualityType);
                        String ext = BTFileUtils.getFileType(file);
                        fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        String dPath = Utils.getUploadTempPath(file, Config.getUploadActPath());
                        fileData.setFilePath(dPath);
                        fileData.setSrcFilePath(file);
                        fileData.setFarm("file");
                        int[] wh = BTBitmapUtils.getImageSize(file, true);
                        fileData.setWidth(wh[0]);
                        fileData.setHeight(wh[1]);
                        actiItem.setData(gson.toJson(fileData));
                        actiItem.setActid(null);
                        actiItem.setLocal(1);
                        actiItem.setType(0);
                        itemList.add(actiItem);

                        CloudFile cloudFile = new CloudFile();
                        cloudFile.filename = file;
                        cloudFile.actId = oriActivity.getActid();
                        cloudFiles.add(cloudFile);
                        updateData = true;
                        changeVideo = true;
                    }
                }
                if (cloudFiles.size() > 0) {
                    CloudFileDao.Instance().insert(cloudFiles);
                }
                // Original files no longer in the list lose their cloud records: local ones by
                // source path, remote ones by file id when present.
                if(editListItem.fileItemList.size() > 0){
                    for (FileItem fileItem : editListItem.fileItemList) {
                        if (fileItem != null && fileItem.fileData != null && !containActiItem(fileItem)) {
                            if (fileItem.local) {
                                LocalFileData fileData = (LocalFileData) fileItem.fileData;
                                String filePath = fileData.getSrcFilePath();
                                CloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue(), filePath);
                            } else {
                                FileData fileData = (FileData) fileItem.fileData;
                                if (fileData.getFid() != null)
                                    CloudFileDao.Instance().deleteByFileId(fileData.getFid());
                            }
                        }
                    }
                }
            } else {
                // Removing every photo clears all cloud records of the record.
                if (oriPhotoNum != 0) {
                    CloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                    updateData = true;
                }
            }
            if (mAudioSelected) {
                String filename = mAudioFilename;
                // With no working audio file, the stored audio item is kept only when there was no
                // original clip. If an original clip existed, it is dropped and its upload
                // progress is reset.
                if (TextUtils.isEmpty(filename)) {
                    if (TextUtils.isEmpty(mOriAudioFilename)) {
                        ActivityItem activityItemAudio = Utils.getActiItem(oriItemList
                                , 2);
                        if (activityItemAudio != null) {
                            if (ActivityMgr.isLocal(activityItemAudio)) {
                                activityItemAudio.setLocal(1);
                            } else {
                                activityItemAudio.setLocal(0);
                            }
                            itemList.add(activityItemAudio);
                        }
                    } else {
                        if (oriActivity.getActid() != null) {
                            resetAudioProgressNotify(oriActivity.getActid());
                        }
                        updateData = true;
                    }
                } else if (filename.equals(mOriAudioFilename)) {
                    ActivityItem activityItemAudio = Utils.getActiItem(oriItemList
                            , 2);
                    if (activityItemAudio != null) {
                        if (ActivityMgr.isLocal(activityItemAudio)) {
                            activityItemAudio.setLocal(1);
                        } else {
                            activityItemAudio.setLocal(0);
                        }
                        itemList.add(activityItemAudio);
                    }
                } else {
                    // A new clip resets progress and must pass the 1024-byte check, which sets
                    // status[0] to 1 on failure. Its duration is read with MediaPlayer.
                    if (oriActivity.getActid() != null) {
                        resetAudioProgressNotify(oriActivity.getActid());
                    }
                    File audiofile = new File(mAudioFilename);
                    if (!audiofile.exists() || audiofile.length() < 1024) { //小于1K不让提交
                        status[0] = 1;
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return null;
                    }
                    ActivityItem actiItem = new ActivityItem();
                    LocalFileData fileData = new LocalFileData();
                    String ext = BTFileUtils.getFileType(mAudioFilename);
                    fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    fileData.setFilePath(mAudioFilename);
                    fileData.setSrcFilePath(mAudioFilename);
                    fileData.setFarm("file");
                    int duration = 0;
                    MediaPlayer mp = MediaPlayer.create(this,Uri.parse(mAudioFilename));
                    if(mp != null){
                        duration = mp.getDuration();
                        mp.release();
                    }
                    fileData.setDuration(duration);
                    actiItem.setData(gson.toJson(fileData));
                    actiItem.setActid(null);
                    actiItem.setLocal(1);
                    actiItem.setType(2);
                    itemList.add(actiItem);
                    updateData = true;
                    changeVideo = true;
                }
            } else {
                // Turning audio off on a record that had audio forces an update.
                if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    updateData = true;
                }
            }
        }
        ActivityItem activityItemLocation = Utils
                .getActiItem(oriItemList,
                        6);
        // For an existing location the new JSON is compared as a string. Here coordinates are
        // rounded with Math.round, so 39.9042149 gives 39904215. A difference also writes the new
        // JSON into the original item.
        if (activityItemLocation != null) {
            if (mLocationAdded) {
                String data = activityItemLocation.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) Math.round(mLatitude * 1e6));
                locationData.setLongitudeE6((int) Math.round(mLongitude * 1e6));
                String jsonStr = gson.toJson(locationData);
                if (!jsonStr.equals(data)) {
                    activityItemLocation.setData(jsonStr);
                    ActivityItem actiItem = new ActivityItem();
                    actiItem.setData(gson.toJson(locationData));
                    actiItem.setActid(null);
                    actiItem.setLocal(0);
                    actiItem.setType(6);
                    itemList.add(actiItem);
                    updateData = true;
                } else {
                    activityItemLocation.setLocal(0);
                    itemList.add(activityItemLocation);
                }
            } else {
                // Removing the location just leaves it out of the item list and forces an update.
                updateData = true;
            }
        } else {
            if (mLocationAdded) {
                ActivityItem activityItem = new ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                activityItem.setData(gson.toJson(locationData));
                activityItem.setActid(null);
                activityItem.setLocal(0);
                activityItem
                        .setType(6);
                itemList.add(activityItem);
                updateData = true;
            }
        }
        ActivityItem activityItemFt = Utils
                .getActiItem(oriItemList,
                        7);
        // The stored first-time data gives the old id and text. initSet shows whether the old text
        // carried the prefix, and ftDes gets the prefix when checked so both texts compare in the
        // same form.
        if (activityItemFt != null) {
            if (mFirstSelected) {
                long ftId = mFtId;
                String ftDes = mFtDes;
                long oriFtId = -1;
                String oldFtDes = "";
                if (!TextUtils.isEmpty(activityItemFt.getData())) {
                    try {
                        FirstTimeData data = gson.fromJson(
                                activityItemFt.getData(), FirstTimeData.class);
                        if (data != null && data.getFTid() != null) {
                            oriFtId = data.getFTid();
                            oldFtDes = data.getDes();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                boolean initSet = false;
                if (!TextUtils.isEmpty(oldFtDes) && oldFtDes.contains(getResources().getString(R.string.str_add_new_first_time))){
                    initSet = true;
                }
                if (mFtChecked && !ftDes.contains(getResources().getString(R.string.str_add_new_first_time))){
                    ftDes = getResources().getString(R.string.str_add_new_first_time) + ftDes;
                }
                // A new first-time item is built when the id changed (both 0 or more), the checked
                // state flipped, or the text differs. Example: an old text with the prefix, now
                // unchecked, gives true versus false, so a new item holds the bare text.
                if ((ftId >= 0 && oriFtId >= 0 && oriFtId != ftId) ||
                        initSet != mFtChecked || !ftDes.equals(oldFtDes)) { // FT更改
                    ActivityItem actiItem = new ActivityItem();
                    FirstTimeData firstTimeData = new FirstTimeData();
                    if (mFtChecked) {
                        firstTimeData.setDes(getResources().getString(
                                R.string.str_add_new_first_time)
                                + mFtDes);
                    } else {
                        firstTimeData.setDes(mFtDes);
                    }
                    firstTimeData.setFTid(mFtId);
                    firstTimeData.setRecordTime(new Date());
                    FirstTimeData ftData = BTEngine.singleton().getActivityMgr()
                            .getFtData(mCurBabyId, mFtId);
                    if (ftData != null) {
                        firstTimeData.setNormalColor(ftData.getNormalColor());
                        firstTimeData
                                .setSmallIconData(ftData.getSmallIconData());
                        firstTimeData
                                .setBigIconData(ftData.getBigIconData());
                    }
                    actiItem.setData(gson.toJson(firstTimeData));
                    actiItem.setActid(null);
                    actiItem.setLocal(0);
                    actiItem.setType(7);
                    itemList.add(actiItem);
                    updateData = true;
                } else {
                    activityItemFt.setLocal(0);
                    itemList.add(activityItemFt);
                }
            } else {
                // Clearing the label leaves the item out and forces an update.
                updateData = true;
            }
        } else {
            // A first-time label added during the edit gets a new item. Colour and icons are not
            // copied from the cache here, unlike the branches above.
            if (mFirstSelected) {
                ActivityItem activityItem = new ActivityItem();
                FirstTimeData firstTimeData = new FirstTimeData();
                if (mFtChecked) {
                    firstTimeData.setDes(getResources().getString(
                            R.string.str_add_new_first_time)
                            + mFtDes);
                } else {
                    firstTimeData.setDes(mFtDes);
                }
                firstTimeData.setFTid(mFtId);
                firstTimeData.setRecordTime(new Date());
                activityItem.setData(gson.toJson(firstTimeData));
                activityItem.setActid(null);
                activityItem.setLocal(0);
                activityItem.setType(7);
                itemList.add(activityItem);
                updateData = true;
            }
        }
        // The story marker is kept only when the video file was not replaced.
        if(isBBStory && !TextUtils.isEmpty(mOriVideoFilename) && mVideoRecoderFilename != null && mOriVideoFilename.equals(mVideoRecoderFilename)){
            ActivityItem activityItem = new ActivityItem();
            activityItem.setType(1000);
            itemList.add(activityItem);
        }
        activity.setItemNum(itemList.size());
        activity.setItemList(itemList);
        // Visibility is compared after sorting both lists in place. Only a real difference stores
        // new JSON; otherwise the original string is kept.
        if (mVisibles == null) {
            if (mOriVisibles != null && !mOriVisibles.isEmpty()) {
                updateData = true;
            } else {
                activity.setVisible(oriActivity.getVisible());
            }
        } else {
            Collections.sort(mVisibles);
            if (mOriVisibles != null) {
                Collections.sort(mOriVisibles);
            }
            if (!mVisibles.equals(mOriVisibles)) {
                activity.setVisible(Utils.toJson(mVisibles));
                updateData = true;
            } else {
                activity.setVisible(oriActivity.getVisible());
            }
        }
        activity.setPrivacy(null);
        // An empty description forces an update only if the record had one before.
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(editActivity.getDes())) {
                updateData = true;
            }
        } else if (!des.equals(editActivity.getDes())) {
            updateData = true;
        }
        // Id, creation time, baby and owner are copied from the original, and the update time is
        // set to now.
        activity.setActid(oriActivity.getActid());
        activity.setDes(des);
        activity.setCreateTime(oriActivity.getCreateTime());
        activity.setBID(oriActivity.getBID());
        activity.setOwner(oriActivity.getOwner());
        activity.setUpdateTime(new Date());
        long oriActiTime = System.currentTimeMillis();
        if (oriActivity.getActiTime() != null) {
            oriActiTime = oriActivity.getActiTime().getTime();
        }
        long actiTime = oriActiTime;
        // Date type 2 uses the custom date unless it holds -100. Types 0 and 1 use mEditActiTime.
        // A changed time forces an update, and values at or below 57600000 ms become now.
        if (mActiDateType == 2
                && mCustomActiDate != -100L) {
            actiTime = mCustomActiDate;
        } else if (mActiDateType == 1
                || mActiDateType == 0) {
            actiTime = mEditActiTime;
        }
        if (actiTime != oriActiTime) {
            if (actiTime <= 57600000L) {
                actiTime = System.currentTimeMillis();
            }
            activity.setActiTime(new Date(actiTime));
            updateData = true;
        } else {
            activity.setActiTime(oriActivity.getActiTime());
        }
        activity.setLocal(1);
        // The edit marker is kept only for local originals. Remote originals get 0.
        if (ActivityMgr.isLocal(oriActivity))
            activity.setIsEdit(oriActivity.getIsEdit());
        else
            activity.setIsEdit(0);
        BTEngine engine = BTEngine.singleton();
        // Changed media clears the uploaded progress for this record. New photos and new audio
        // also set changeVideo.
        if (changeVideo) {
            engine.getActivityMgr().deleteUploadedProgress(mCurBabyId, mActId);
        }

        if (updateData) {
            // Changes go to the pre-upload store for local-timeline records and otherwise to
            // editActivity with mYear and mMonth. Without changes the result is null.
            if (mFromLocalTimeline) {
                engine.getActivityMgr().updatePreUploadAct(activity);
            } else {
                engine.getActivityMgr().editActivity(oriActivity, activity, mYear, mMonth);
            }
        } else {
            activity = null;
        }
        return activity;
    }

    @Override
    protected List<FileItem> getFileItemList(){
        // The edited record's file items, or null when creating.
        return editListItem == null? null: editListItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        // True for video records being edited or whenever video is selected.
        return (editListItem != null && editListItem.actiType == 1) || mVideoSelected;
    }

    @Override
    protected boolean qualityShow() {
        // The quality option is offered for new records and for edits of local records.
        return isLocalActivity() || !mIsEdit;
    }

    /**
     * Stores "1000" for clipped and "1001" for not clipped under "State". A null map is ignored.
     */
    private void putClipState(boolean isClip, HashMap<String, String> params) {
        if (params != null) {
            params.put("State", isClip ? "1000" : "1001");
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Add_Record";
    }
}
