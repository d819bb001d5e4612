/*
 * Screen for creating or editing a class activity holding either one video or several photos, plus
 * optional audio, location, description and activity date; most form state lives in the
 * LitAddRecoder base class. When editing, initEditActivityInfo fetches the activity through
 * LitClassMgr, and loadStoredMedia copies its media, trims, audio, location and date into shared
 * fields as originals. saveActivity validates the form, then addNewClassActivity queues a new
 * local Activity, or buildEditedActivity rebuilds the item list and saves only real changes.
 * Results return through setResult extras; server deletion completes through a registered message.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.LocationData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AddClassRecorder extends LitAddRecoder {
    /**
     * Stored activity being edited; null when creating. Its item list is the baseline that
     * hasFormChanges and buildEditedActivity compare the form against, and the source of items
     * reused unchanged.
     */
    private Activity mActivity;
    /**
     * Display model built from mActivity in initEditActivityInfo; supplies actType, fileItemList,
     * audioData and the activity and creation times used to prefill the form.
     */
    private LitActivityItem mActivityItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_class_new);

        mDeleteView = findViewById(R.id.ll_delete);
        // Delete only asks for confirmation here; the actual removal happens in the dialog's
        // positive button.
        mDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDeleteClassActivity();
            }
        });
        initPhotoZone();
        // Only edits show the delete button and load stored media, and loadStoredMedia runs only
        // when the display model exists because it dereferences mActivityItem throughout.
        if (mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
            if (mActivityItem != null) {
                loadStoredMedia();
            }
        }
        initPhotoTipView();
        initClipVideoIndicatorView();
        initTitleBar();
        initDesEt();
        mDesEt.setHint(R.string.str_lit_new_class_hint);

        mToolVideoBtn = (ImageButton) findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);

        mToolAudioBtn = (ImageButton) findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);
        // A stored video activity (actType 1) or a new one of action type 1 gets the video tool
        // and no audio tool; every other type gets audio instead, matching addNewClassActivity,
        // which builds a video item only for action type 1.
        if ((mActivityItem != null && mActivityItem.actType == 1)
                || mActionType == 1) {
            mToolAudioBtn.setVisibility(View.GONE);
            mToolVideoBtn.setVisibility(View.VISIBLE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            mToolVideoBtn.setVisibility(View.GONE);
        }

        ImageButton mToolSmileyBtn = (ImageButton) findViewById(R.id.btn_biaoqing);
        mToolSmileyBtn.setOnClickListener(this);

        updatePhotoZone();
        initVideoZone();
        initRecord();
        initAudio();
        initSmiley();
        // When editing, mActiDateType used just below was derived by loadStoredMedia from the
        // stored activity, photo and creation times.
        displayViewByType(mActionType);
        setRecordTime(mActiDateType);

        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);
        initViews();
        // Action types 2 and 7 open with the soft keyboard kept hidden and pan the window rather
        // than resizing it.
        if(mActionType == 2 || mActionType == 7) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // For a new activity the video counts as changed from the start, which makes toClip return
        // true, and any description draft saved by onPause is restored with the cursor at its end.
        if(!mIsEdit){
            mVideoChanged = true;
            
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            String text = mgr.getActivityTextHistory();
            if(!TextUtils.isEmpty(text)) {
                mDesEt.setText(text);
                mDesEt.setSelection(text.length());
            }
        }

        mLocationManager = new BTLocationMgr(this);

        // Clip indicator state is set last, after the video zone and record views are initialized.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // A draft is saved only for new activities and only when AppUtils.isAppResume reports
        // false; empty text leaves any earlier draft untouched.
        if (!AppUtils.isAppResume(this) && !mIsEdit) {
            String text = mDesEt.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                BTEngine.singleton().getLitClassMgr().setActivityTextHistory(text);
            }
        }
    }
    
    @Override
    protected boolean isLocalActivity() {
        // Local here means LitClassMgr.isLocal accepts the stored activity; always false when
        // creating.
        return mIsEdit && LitClassMgr.isLocal(mActivity);
    }
    
    @Override
    protected void onBack() {
        // Edits ask for confirmation only when hasFormChanges finds a difference, while new
        // activities defer to the base class showPromptDlg. When a dialog is shown the method
        // returns and the dialog's positive button repeats the same teardown found below.
        if (mIsEdit) {
            if (hasFormChanges(mDesEt.getText().toString().trim())) {
                BTDialog.showCommonDialog(this,
                        R.string.str_prompt,
                        R.string.str_add_new_lit_edit_prompt,
                        R.layout.bt_custom_hdialog,
                        true,
                        R.string.str_ok,
                        R.string.str_cancel,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The recorder is released and cleared; deleteAudio is skipped for
                                // a local activity being edited, so its recorded file is kept.
                                if (mAudioRecoder != null) {
                                    mAudioRecoder.release();
                                    if(!isLocalActivity()) {
                                        mAudioRecoder.deleteAudio();
                                    }
                                    mAudioRecoder = null;
                                }
                                hideSoftKeyBoard(mDesEt);
                                finish();

                                // finish() does not stop this method, so a local activity's edit
                                // is cancelled in LitClassMgr after the screen is asked to close.
                                if (mIsEdit && LitClassMgr.isLocal(mActivity)) {
                                    BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, mActivityItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                return;
            }
        }
        else if (showPromptDlg()) {
            return;
        }

        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            if(!isLocalActivity()) {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        finish();

        if (mIsEdit && LitClassMgr.isLocal(mActivity)) {
            BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, mActivityItem.actId);
        }
    }

    /**
     * Compares the form with the stored activity in a fixed order (media, location, description,
     * trim bars), skipping later checks once one difference is found. Returns false when there is
     * nothing loaded to compare against.
     */
    private boolean hasFormChanges(String des){
        if (mActivity == null || mActivityItem==null) {
            return  false;
        }
        List<ActivityItem> items = mActivity.getItemList();

        boolean changed = false;

        // For a video activity an empty current path counts as a change (the video was removed),
        // and so does any path other than the one loaded.
        if (mActivityItem.actType == 1) {
            if(!TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            }
            else {
                changed = true;
            }

        }else{
            // comparing photos.
            int srcCount = 0;
            if(mActivityItem.fileItemList != null) {
                srcCount = mActivityItem.fileItemList.size();
            }
            // A different count is a change; with equal counts every current path must still
            // resolve through getItemPhoto, so replacing one photo with another is caught. Order
            // is not compared here.
            if(mFiles == null || mFiles.size() <= 0){
                if (srcCount != 0) {
                    changed = true;
                }
            }
            else {
                if(mFiles.size() != srcCount) {
                    changed = true;
                }
                if(!changed) {
                    // compare photos;
                    for (int i=0; i<mFiles.size(); i++) {
                        FileItem fileItem = getItemPhoto(mFiles.get(i));
                        if(fileItem == null){
                            changed = true;
                        }
                    }
                }
            }

            if (!changed) {
                //audio
                if (mAudioRecoder != null) {
                    String audioPath = mAudioRecoder.getFileName();
                    if (TextUtils.isEmpty(audioPath)) {
                        if (!TextUtils.isEmpty(mOriAudioFilename)) {
                            changed = true;
                        }
                    } else if (!audioPath.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                }
            }
        }

        //location
        if(!changed){
            // The form's location is rebuilt as JSON with coordinates truncated to integer
            // millionths (latitude 40.5 becomes 40500000) and compared as a string with the stored
            // item's data. A stored location with none in the form, or a form location with none
            // stored, is a change.
            ActivityItem aItem = Utils.getLitActiItem(items, 6);
            if (aItem!=null) {
                if (mLocationAdded) {
                    String json = aItem.getData();
                    LocationData exitedLoc = new LocationData();
                    exitedLoc.setAddress(mAddress);
                    exitedLoc.setName(mLocationTitle);
                    exitedLoc.setLatitudeE6((int)(mLatitude*1e6));
                    exitedLoc.setLongitudeE6((int)(mLongitude*1e6));
                    Gson gson = GsonUtil.createGson();
                    String exitingJson = gson.toJson(exitedLoc);
                    if (!exitingJson.equals(json)) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }
            } else {
                if (mLocationAdded) {
                    changed = true;
                }
            }
        }

        //des
        if (!changed) {
            // An empty trimmed description matches only an empty stored one.
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(mActivity.getDes())) {
                    changed = true;
                }
            } else if (!des.equals(mActivity.getDes())) {
                changed = true;
            }
        }
        if(!changed) {            
            // Moving either trim bar counts as a change even when nothing else differs.
            if(mOriLeftTrimBarLeft != mLeftTrimBarLeft 
                    || mOriRightTrimBarLeft != mRightTrimBarLeft){
                changed = true;
            }
            
        }

        return  changed;
    }

    /**
     *  弹出删除提示窗
     */
    private void confirmDeleteClassActivity() {
        // Prompt text is built from the class id and activity id, so the wording can depend on the
        // activity being deleted.
        String tipStr = CommonUI.getDeleteLitActPrompt(AddClassRecorder.this, mCurCid, mActId, 0);
       BTDialog.showCommonDialog(AddClassRecorder.this, getResources().getString(R.string.str_prompt),
                tipStr,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    public void onPositiveClick() {
                        // An activity from the local timeline has not been uploaded yet, so it is
                        // removed from the pre-upload store and the caller is told through the
                        // result extras.
                        if (mFromLocalTimeline) {
                            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                            litClassMgr.deletePreUploadAct(mActId);
                            
                            Intent intent = new Intent();
                            intent.putExtra("act_deleted", true);
                            intent.putExtra("actId", mActId);
                            intent.putExtra("video_cliped", mIsCliped);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            Flurry.logEvent("Delete activity");
                            int year = mYear;
                            int month = mMonth;
                            // A zero year or month is replaced by values from the activity time;
                            // Calendar months start at 0, hence the +1, so March gives 3.
                            if (mYear == 0 || mMonth == 0) {
                                GregorianCalendar calendar = new GregorianCalendar();
                                calendar.setTimeInMillis(mActivity.getActiTime());
                                year = calendar.get(GregorianCalendar.YEAR);
                                month = calendar.get(GregorianCalendar.MONTH) + 1;
                            }
                            // This server delete completes asynchronously: the screen stays open
                            // until the delete message arrives in onRegisterMessageReceiver.
                            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                            litClassMgr.deleteSingleActivity(mActivity, year, month);
                        }
                    }
                    
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Completes deleteSingleActivity: success calls deleteOk, failure shows the error code
        // carried in arg1.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    deleteOk();
                }else{
                    CommonUI.showError(AddClassRecorder.this, message.arg1);
                }
            }
        });
    }

    @Override
    protected boolean toClip() {
        if (mActivity != null && !LitClassMgr.isLocal(mActivity)) {
            return false;
        }
        return mVideoChanged || (mIsEdit && LitClassMgr.isLocal(mActivity));
    }

    @Override
    protected boolean hasAudioItem() {
        // Looks for a stored item of type 2, the type this class writes for audio; when creating a
        // null list is passed.
        return Utils.getLitActiItem(mActivity == null ? null : mActivity.getItemList(), 2) != null;
    }

    @Override
    protected void setTitle(TitleBar titleBar) {
        if(mIsEdit){
            titleBar.setTitle(R.string.str_title_bar_title_edit);
        }else{
            titleBar.setTitle(R.string.str_title_bar_title_litclass_addnew);
        }
    }

    @Override
    protected List<FileItem> getFileItemList() {
        return mActivityItem == null ? null : mActivityItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        return mActivityItem != null && mActivityItem.actType == 1;
    }

    @Override
    protected void operRecord() {
        // When editing, if the recorder still holds the original audio path and a stored audio
        // item exists, playback goes through playOriginalAudio, which can resolve or download the
        // stored file; any new recording plays directly.
        String modifiedAudioFileName = mAudioRecoder.getFileName();
        if(mIsEdit && TextUtils.equals(modifiedAudioFileName, mOriAudioFilename) && mActivity != null &&
                Utils.getLitActiItem(mActivity.getItemList(), 2)!=null) {
            playOriginalAudio();
        } else
            mAudioRecoder.play();
    }

    /**
     * Resolves a playable file for the stored audio: a local item uses its source path, a remote
     * one takes index 0 of ImageUrlUtil.getFileUrl as URL and index 1 as file path. An existing
     * file is loaded into the recorder and played; a missing one is downloaded when a URL exists,
     * otherwise an error is shown.
     */
    private void playOriginalAudio(){
        if(mAudioRecoder != null){
            mAudioRecoder.stop();
        }
        
        String audioFile = null;
        String url = null;
        // localAudio decides whether audioData is a LocalFileData or a FileData, and the casts
        // below rely on it.
        if(mActivityItem.localAudio) {
            audioFile = ((LocalFileData) mActivityItem.audioData).getSrcFilePath();
        } else {
            String[] nameAndUrl = ImageUrlUtil.getFileUrl((FileData) mActivityItem.audioData);
            if(nameAndUrl == null) {
                CommonUI.showError(this, 100);
                return;
            }
            audioFile = nameAndUrl[1];
            url = nameAndUrl[0];
        }

        if(audioFile != null){
            File file = new File(audioFile);
            if(file.exists()){
                // The resolved path becomes the original so the equality test in operRecord keeps
                // routing later taps here.
                mOriAudioFilename = audioFile;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(audioFile);
                mAudioRecoder.play();
            }else{
                // With no file and no URL, local and remote audio show different error codes.
                if(TextUtils.isEmpty(url)) {
                    if(mActivityItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    downloadAudioFile(audioFile, url);
                }
            }
        } else {
            CommonUI.showError(this, 100);
        }
    }
    
    @Override
    protected void saveActivity() {
        
        if (mDesEt == null)
            return;
        
        String des = mDesEt.getText().toString().trim();

        // An edit is empty only with no text, no files, no audio file, no stored audio left (no
        // audio item, no recorder, or recorder state 260), no video and unmoved trim bars; a new
        // activity is empty with just no text, files or audio file. Either way the same tip is
        // shown.
        if (mIsEdit) {
            //无内容
            if (TextUtils.isEmpty(des) &&
                    (mFiles == null || mFiles.size() <= 0) &&
                    (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName())) &&
                    (!hasAudioItem() || mAudioRecoder == null || mAudioRecoder.getStates() == 260) &&
                    TextUtils.isEmpty(mVideoRecoderFilename) &&
                    mOriLeftTrimBarLeft == mLeftTrimBarLeft &&
                    mOriRightTrimBarLeft == mRightTrimBarLeft) {
                mIsSaving = false;
                CommonUI.showTipInfo(AddClassRecorder.this, R.string.error_add_new_no_des);
                return;
            }
            // The limit applies to the trimmed text, so 1000 characters pass and 1001 are refused.
            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
        }else {
            //无输入
            if (TextUtils.isEmpty(des) &&
                    (mFiles == null || mFiles.size() <= 0) &&
                    (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                mIsSaving = false;
                CommonUI.showTipInfo(AddClassRecorder.this, R.string.error_add_new_no_des);
                return;
            }
            if (des.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                mIsSaving = false;
                return;
            }
        }

        Activity activity;
        // addNewClassActivity returns null only when the recorded audio is too short, keeping the
        // form open for another attempt.
        if (!mIsEdit) {
            activity = addNewClassActivity(des);
            if(activity == null){
                mIsSaving = false;
                return;
            }
            hideSoftKeyBoard(mDesEt);

            Intent intent = new Intent();
            intent.putExtra("actId", activity.getActid());
            intent.putExtra("from_edit", mIsEdit);
            intent.putExtra("video_cliped", mIsCliped);
            setResult(RESULT_OK, intent);

            finish();
        } else {
            // errorCode is a one-element out parameter that buildEditedActivity sets to 1 for a
            // too-short recording, keeping the form open. A null activity without an error means
            // nothing changed, so no result is set and a local activity's edit is cancelled
            // instead.
            int[] errorCode = new int[1];
            errorCode[0] = 0;
            activity = buildEditedActivity(des, mActivity, errorCode);
            if (errorCode[0] != 0) {
                mIsSaving = false;
                return;
            }
            hideSoftKeyBoard(mDesEt);
            if(activity != null){
                Intent intent = new Intent();
                intent.putExtra("actId", activity.getActid());
                intent.putExtra("from_edit", mIsEdit);
                intent.putExtra("video_cliped", mIsCliped);
                setResult(RESULT_OK, intent);
            } else if (mIsEdit && LitClassMgr.isLocal(mActivity)){
                BTEngine.singleton().getLitClassMgr().cancelEditLocalActivity(mCurCid, mActivityItem.actId);
            }
            finish();
        }
    }

    /**
     * Builds a local Activity from the form, adds it through LitClassMgr and returns it, or
     * returns null before adding anything if the recorded audio is too short. properties collects
     * analytics values per media kind; params carries the create log type.
     */
    private Activity addNewClassActivity(String des){
        HashMap<String,String> properties = new HashMap<String,String>();
        HashMap<String,String> params = new HashMap<String,String>();
        Activity activity = new Activity();
        List<ActivityItem> activityItems = new ArrayList<ActivityItem>();
        // Action type 1 yields a single type 1 item from the first file only, carrying trim bar
        // positions, scroll, start and end positions, mode and size; mOriFiles, when present,
        // supplies the source path.
        if(mActionType == 1) {
            if(mFiles != null && mFiles.size()>0){
                ActivityItem item = new ActivityItem();
                LocalFileData data = new LocalFileData();
                String ext = BTFileUtils.getFileType(mFiles.get(0));
                data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                data.setFilePath(mFiles.get(0));
                if (mOriFiles != null) {
                    data.setSrcFilePath(mOriFiles.get(0));
                }
                data.setVideoTrimLeft(mLeftTrimBarLeft);
                data.setVideoTrimRight(mRightTrimBarLeft);
                data.setVideoTrimScroll(mScrollPos);
                data.setVideoStartPos(mStartPos);
                data.setVideoEndPos(mEndPos);
                data.setVideoMode(mVideoMode);
                data.setWidth(mVideoWidth);
                data.setHeight(mVideoHeight);
                data.setFarm("file");

                Gson gson = GsonUtil.createGson();
                item.setData(gson.toJson(data));
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);
                activityItems.add(item);
                properties.put("Video", "1");
            }else{
                properties.put("Video", "0");
            }
        }else{
            // Other types yield one type 0 item per file: the upload path is derived inside the
            // upload directory while the picked file stays the source, and width and height are
            // read from the image.
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); i++) {
                    String file = mFiles.get(i);
                    ActivityItem item = new ActivityItem();
                    LocalFileData data = new LocalFileData();
                    String ext = BTFileUtils.getFileType(file);
                    data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    String filePath = Utils.getUploadTempPath(file, Config.getUploadActPath());
                    data.setFilePath(filePath);
                    data.setSrcFilePath(file);
                    int[] wh = BTBitmapUtils.getImageSize(file, true);
                    data.setWidth(wh[0]);
                    data.setHeight(wh[1]);
                    data.setFarm("file");

                    Gson gson = GsonUtil.createGson();
                    item.setData(gson.toJson(data));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(0);
                    activityItems.add(item);
                }
                properties.put("Photo", Integer.toString(mFiles.size()));
            } else {
                properties.put("Photo", "0");
            }
        }
        // Recording and playback are stopped before the file is checked; a missing file or one
        // under 1024 bytes is rejected with the too-short tip.
        if(mAudioRecoder != null){
            String audioFile = mAudioRecoder.getFileName();
            if(audioFile == null || audioFile.equals("")){
                properties.put("Audio", "0");
            }else {
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();
                File file = new File(audioFile);
                if (!file.exists() || (file.length() < 1024)) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return  null;
                }
                ActivityItem item = new ActivityItem();
                LocalFileData data = new LocalFileData();
                String ext = BTFileUtils.getFileType(audioFile);
                data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                data.setFilePath(audioFile);
                data.setSrcFilePath(audioFile);
                data.setFarm("file");

                int audioTime = 0;
                // Duration comes from MediaPlayer and stays 0 when no player can be created; the
                // player is released at once.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(audioFile));
                if(player != null){
                    audioTime = player.getDuration();
                    player.release();
                }
                data.setDuration(audioTime);

                Gson gson = GsonUtil.createGson();
                item.setData(gson.toJson(data));
                item.setActid(null);
                item.setLocal(1);
                item.setType(2);
                activityItems.add(item);
                properties.put("Audio", "1");
            }

        }else{
            properties.put("Audio", "0");
        }
        // A location is added only when the form has an address or title; unlike media items it is
        // marked non-local (0).
        if(mLocationAdded && (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle))){
            ActivityItem item = new ActivityItem();
            LocationData data = new LocationData();
            data.setAddress(mAddress);
            data.setName(mLocationTitle);
            data.setLatitudeE6((int)(mLatitude*1e6));
            data.setLongitudeE6((int)(mLongitude*1e6));

            Gson gson = GsonUtil.createGson();
            item.setData(gson.toJson(data));
            item.setActid(null);
            item.setLocal(0);
            item.setType(6);
            activityItems.add(item);
            properties.put("Location", "1");
        }else{
            properties.put("Location", "0");
        }
        final String status = (des == null || des.length() <= 0) ? "NO" : "YES";
        properties.put("Description", status);
        Flurry.logEvent("Create activity", properties);

        // Item count and list are set only when at least one item exists, so a text-only activity
        // leaves them unset.
        if(activityItems.size()>0){
            activity.setItemNum(activityItems.size());
            activity.setItemList(activityItems);
        }

        BTEngine eng = BTEngine.singleton();
        activity.setVisible(Utils.toJson(mVisibles));
        activity.setPrivacy(null);
        activity.setDes(des);
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        activity.setOwnerName(userData != null? userData.getScreenName(): null);
        long actiTime;
        // Date type 1 uses the latest photo date, type 2 the custom date unless it is still -100L,
        // and anything else the current time.
        if (mActiDateType == 1) {
            actiTime = getLatelyDate();
        } else if (mActiDateType == 2 && mCustomActiDate != -100L) {
            actiTime = mCustomActiDate;
        } else {
            actiTime = System.currentTimeMillis();
        }
        activity.setActiTime(actiTime);
        activity.setCreateTime(System.currentTimeMillis());
        activity.setCid(mCurCid);
        activity.setOwner(eng.getUserMgr().getUID());

        activity.setLocal(1);
        eng.getLitClassMgr().addActivity(activity, true);


        //参数
        params.put("Type", "Activity");
        addLog("Create_Acti", null, params);
        return activity;
    }

    /**
     * Rebuilds the edited activity's item list from the form, reusing stored items that are
     * unchanged and creating local items for new media while keeping LitClassCloudFileDao records
     * in step. Returns null when the original is missing, when audio is too short (errorCode[0]
     * becomes 1), or when nothing changed; otherwise saves through LitClassMgr first.
     */
    private Activity buildEditedActivity(String des, Activity oriActivity, int[] errorCode) {
        // deleteAudio, deleteVideo and addPhoto mark changes that clear upload progress near the
        // end; hasChanged decides whether anything is saved at all.
        boolean hasChanged = false;
        boolean deleteAudio = false;
        boolean deleteVideo = false;
        boolean addPhoto = false;
        if (oriActivity == null)
            return null;

        Activity newActivity = new Activity();
        List<ActivityItem> items = oriActivity.getItemList();
        List<ActivityItem> newItems = new ArrayList<ActivityItem>();
        Gson gson = GsonUtil.createGson();

        //video
        ActivityItem vItem = Utils.getLitActiItem(items, 1);
        // A stored type 1 item makes this a video edit, and in that case photos and audio are not
        // examined.
        if(vItem != null) {
            // A new path, a moved trim bar or a clip replaces the video: the activity's cloud file
            // records are dropped, a fresh local item is built, and a record for the recorded
            // source is inserted.
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                //video is changed.
                if (TextUtils.isEmpty(mOriVideoFilename) ||
                        !mOriVideoFilename.equals(mVideoRecoderFilename)
                        || mOriLeftTrimBarLeft != mLeftTrimBarLeft
                        || mOriRightTrimBarLeft != mRightTrimBarLeft
                        || mIsCliped
                        ) {
                    LitClassCloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                    deleteVideo = true;
                    hasChanged = true;
                    ActivityItem item = new ActivityItem();
                    LocalFileData data = new LocalFileData();
                    String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                    data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    data.setFilePath(mVideoRecoderFilename);
                    data.setSrcFilePath(mRecoderOriVideo);
                    data.setFarm("file");
                    data.setWidth(mVideoWidth);
                    data.setHeight(mVideoHeight);
                    data.setVideoTrimLeft(mLeftTrimBarLeft);
                    data.setVideoTrimRight(mRightTrimBarLeft);
                    data.setVideoTrimScroll(mScrollPos);
                    data.setVideoStartPos(mStartPos);
                    data.setVideoEndPos(mEndPos);
                    data.setVideoMode(mVideoMode);
                    //same source video
                    if(!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename)
                            && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                        // With the same source file only the trim changed, so duration is the
                        // trimmed span truncated to whole thousands: start 1500 and end 9800 give
                        // 8300, then 8000.
                        data.setDuration(((mEndPos - mStartPos)/1000)*1000);
                    }

                    item.setData(gson.toJson(data));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);
                    newItems.add(item);

                    List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                    CloudFile cf = new CloudFile();
                    cf.filename = mRecoderOriVideo;
                    cf.actId = oriActivity.getActid();
                    cloudFiles.add(cf);
                    LitClassCloudFileDao.Instance().insert(cloudFiles);
                } else {
                    // Unchanged video reuses the stored item, with its local flag refreshed from
                    // LitClassMgr.isLocal; the same pattern recurs for photos, audio and location
                    // below.
                    if (LitClassMgr.isLocal(vItem)) {
                        vItem.setLocal(1);
                    } else {
                        vItem.setLocal(0);
                    }
                    newItems.add(vItem);
                }
            }
            else {
                //delete video
                LitClassCloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                // An empty path means the video was removed: records are dropped and no video item
                // is added.
                hasChanged = true;
            }

        } else {
            // hasChanged starts from swapped() in the base class, and any count difference from
            // the stored type 0 items also counts.
            int oldImageCount = Utils.getlitActiItemCount(items, 0);
            hasChanged = swapped();
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != oldImageCount) {
                    hasChanged = true;
                }

                List<CloudFile> cfList = new ArrayList<CloudFile>();
                // Each path of media type 1 is matched to a stored type 0 item by findActivityItem
                // and reused; an unmatched path becomes a new local photo item plus a cloud file
                // record and sets addPhoto. Paths of other media types are skipped.
                for (int fi = 0; fi < mFiles.size(); fi++) {
                    String fileName = mFiles.get(fi);
                    int type = BTFileUtils.getMediaType(fileName);
                    if (type == 1) {
                        //findImageItem;
                        ActivityItem lastItem = findActivityItem(items, fileName, 0);
                        if (lastItem != null) {
                            if (LitClassMgr.isLocal(lastItem)) {
                                lastItem.setLocal(1);
                            } else {
                                lastItem.setLocal(0);
                            }
                            newItems.add(lastItem);
                            continue;
                        }

                        hasChanged = true;
                        addPhoto = true;

                        ActivityItem item = new ActivityItem();
                        LocalFileData data = new LocalFileData();
                        String ext = BTFileUtils.getFileType(fileName);
                        data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        String filePath = Utils.getUploadTempPath(fileName, Config.getUploadActPath());
                        data.setFilePath(filePath);
                        data.setSrcFilePath(fileName);
                        data.setFarm("file");
                        int[] wh = BTBitmapUtils.getImageSize(fileName, true);
                        data.setWidth(wh[0]);
                        data.setHeight(wh[1]);

                        item.setData(gson.toJson(data));
                        item.setActid(null);
                        item.setLocal(1);
                        item.setType(0);
                        newItems.add(item);

                        CloudFile cf = new CloudFile();
                        cf.filename = fileName;
                        cf.actId = oriActivity.getActid();
                        cfList.add(cf);
                    }
                }
                if (cfList.size() > 0) {
                    LitClassCloudFileDao.Instance().insert(cfList);
                }

                // Stored photos for which containActiItem is false lose their records: local ones
                // by activity id and source path, remote ones by file id when it is set.
                if (mActivityItem.fileItemList.size() > 0) {
                    for (FileItem activityItem : mActivityItem.fileItemList) {
                        if (activityItem == null || activityItem.fileData == null) {
                            continue;
                        }
                        /*Compare oriActivity and copyActivity*/
                        if (!containActiItem(activityItem)) {
                            if (activityItem.local) {
                                String fileName = ((LocalFileData)activityItem.fileData).getSrcFilePath();
                                LitClassCloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue(), fileName);
                            } else {
                                FileData data = (FileData)activityItem.fileData;
                                if (data.getFid() != null) {
                                    LitClassCloudFileDao.Instance().deleteByFileId(data.getFid());
                                }
                            }
                        }
                    }
                }
            } else {
                //Files has been deleted.
                if (oldImageCount != 0) {
                    // No current files while stored photos existed means all were removed.
                    LitClassCloudFileDao.Instance().deleteByActId(oriActivity.getActid().longValue());
                    hasChanged = true;
                }
            }

            //audio
            if (mAudioRecoder != null) {
                // Without a recorder no type 2 item is added, so stored audio is not carried into
                // the new list.
                String audioPath = mAudioRecoder.getFileName();
                // An empty path with an original file means the audio was removed; with no
                // original, the stored audio item, if any, is kept.
                if (TextUtils.isEmpty(audioPath)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        if(oriActivity.getActid() != null) {
                            resetAudioProgressNotify(oriActivity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        hasChanged = true;
                    } else {
                        //keep the old.
                        ActivityItem item = Utils.getLitActiItem(items, 2);
                        if (item != null) {
                            if (LitClassMgr.isLocal(item)) {
                                item.setLocal(1);
                            } else {
                                item.setLocal(0);
                            }
                            newItems.add(item);
                        }
                    }
                } else {
                    if (audioPath.equals(mOriAudioFilename)) {
                        //keep the old.
                        ActivityItem item = Utils.getLitActiItem(items, 2);
                        if (item != null) {
                            if (LitClassMgr.isLocal(item)) {
                                item.setLocal(1);
                            } else {
                                item.setLocal(0);
                            }
                            newItems.add(item);
                        }
                    } else {
                        // A different path is a new recording; it passes the same 1024-byte check
                        // as addNewClassActivity, and on failure errorCode tells saveActivity to
                        // keep the form open.
                        if(oriActivity.getActid() != null) {
                            resetAudioProgressNotify(oriActivity.getActid());
                        }
                        //audio is changed.
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        File file = new File(audioPath);
                        if (!file.exists() || (file.length() < 1024)) {
                            errorCode[0] = 1;
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }
                        deleteAudio = true;
                        hasChanged = true;
                        ActivityItem newItem = new ActivityItem();
                        LocalFileData audioData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(audioPath);
                        audioData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        audioData.setFilePath(audioPath);
                        audioData.setSrcFilePath(audioPath);
                        audioData.setFarm("file");

                        int audioTime = 0;
                        MediaPlayer player = MediaPlayer.create(this, Uri.parse(audioPath));
                        if(player != null){
                            audioTime = player.getDuration();
                            player.release();
                        }
                        audioData.setDuration(audioTime);

                        newItem.setData(gson.toJson(audioData));
                        newItem.setActid(null);
                        newItem.setLocal(1);
                        newItem.setType(2);
                        newItems.add(newItem);
                    }
                }
            }
        }


        //location
        ActivityItem lItem = Utils.getLitActiItem(items, 6);
        // A form location whose JSON differs from the stored one yields a new non-local type 6
        // item; an identical one reuses the stored item. Removing or adding a location counts as a
        // change.
        if(lItem != null) {
            if (mLocationAdded) {
                boolean add = true;
                //has changed
                String json = lItem.getData();
                LocationData exitedLoc = new LocationData();
                exitedLoc.setAddress(mAddress);
                exitedLoc.setName(mLocationTitle);
                exitedLoc.setLatitudeE6((int)(mLatitude*1e6));
                exitedLoc.setLongitudeE6((int)(mLongitude*1e6));
                String exitingJson = gson.toJson(exitedLoc);
                if (!exitingJson.equals(json)) {
                    hasChanged = true;
                    lItem.setData(exitingJson);
                    ActivityItem item = new ActivityItem();
                    LocationData data = new LocationData();
                    data.setAddress(mAddress);
                    data.setName(mLocationTitle);
                    data.setLatitudeE6((int)(mLatitude*1e6));
                    data.setLongitudeE6((int)(mLongitude*1e6));
                    item.setData(gson.toJson(data));
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    newItems.add(item);
                    add = false;
                }
                if (add) {
                    lItem.setLocal(0);
                    newItems.add(lItem);
                }
            }else{
                hasChanged = true;
            }

        } else {
            if (mLocationAdded) {
                ActivityItem item = new ActivityItem();
                LocationData data = new LocationData();
                data.setAddress(mAddress);
                data.setName(mLocationTitle);
                data.setLatitudeE6((int)(mLatitude*1e6));
                data.setLongitudeE6((int)(mLongitude*1e6));
                item.setData(gson.toJson(data));
                item.setActid(null);
                item.setLocal(0);
                item.setType(6);
                newItems.add(item);
                hasChanged = true;
            }
        }

        newActivity.setItemNum(newItems.size());
        newActivity.setItemList(newItems);
        newActivity.setPrivacy(null);
        // Same description rule as hasFormChanges, compared against the activity loaded for
        // editing.
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(mActivity.getDes())) {
                hasChanged = true;
            }
        } else if (!des.equals(mActivity.getDes())){
            hasChanged = true;
        }
        // Identity, creation time, class and owner are copied from the original; the update time
        // is now.
        newActivity.setActid(oriActivity.getActid());
        newActivity.setDes(des);
        newActivity.setCreateTime(oriActivity.getCreateTime());
        newActivity.setCid(oriActivity.getCid());
        newActivity.setOwner(oriActivity.getOwner());
        newActivity.setUpdateTime(System.currentTimeMillis());

        long systemTime = System.currentTimeMillis();

        // The baseline is the stored activity time, or now when it is not positive. The chosen
        // time follows the date type: 2 uses the custom date unless it is -100L, 1 and 0 use
        // mEditActiTime, any other value keeps the baseline; only a different value replaces the
        // stored time and marks a change.
        long actiTime;
        if(oriActivity.getActiTime() > 0L) {
            actiTime = oriActivity.getActiTime();
        } else {
            actiTime = systemTime;
        }

        long selectTime = actiTime;
        if (mActiDateType == 2 && mCustomActiDate != -100L) {
            selectTime = mCustomActiDate;
        } else if(mActiDateType == 1 || mActiDateType == 0) {
            selectTime = mEditActiTime;
        }

        if(selectTime != actiTime) {
            newActivity.setActiTime(selectTime);
            hasChanged = true;
        } else {
            newActivity.setActiTime(oriActivity.getActiTime());
        }

        // Always saved as local; the edit flag is kept for a local original and reset to 0 for a
        // remote one.
        newActivity.setLocal(1);
        if(LitClassMgr.isLocal(oriActivity)) {
            newActivity.setIsEdit(oriActivity.getIsEdit());
        } else {
            newActivity.setIsEdit(0);
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Replacing audio or video or adding a photo clears this activity's upload progress.
        if (deleteAudio || deleteVideo || addPhoto) {
            litClassMgr.deleteUploadedProgress(mCurCid, mActId);
        }
        // Activities from the local timeline update the pre-upload store; others go through
        // editActivity with the original and the year and month.
        if (hasChanged) {
            if(mFromLocalTimeline) {
                litClassMgr.updatePreUploadAct(newActivity);
            } else {
                litClassMgr.editActivity(oriActivity, newActivity, mYear, mMonth);
            }
        } else {
            newActivity = null;
        }
        return newActivity;
    }

    /**
     * Finds the item of the given type whose file matches fileName.
     *
     * @return the matching item, or null if none matches
     */
    private ActivityItem findActivityItem(List<ActivityItem> items, String fileName, int type) {
        // Local items match when their source path equals fileName ignoring case. Remote items
        // match by bare file name of the thumbnail path built with mThumbWidth and mThumbHeight,
        // the same call loadStoredMedia uses to fill mFiles, so displayed paths map back to their
        // stored items.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;

                if (item.getType() == type) {
                    if (LitClassMgr.isLocal(item)) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if ((localFileData != null)
                                && (fileName.equalsIgnoreCase(localFileData.getSrcFilePath()))) {
                            return item;
                        }
                    } else {
                        FileData fileData = FileDataUtils.createFileData(item.getData());
                        String[] fileUrl = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                        if ((fileUrl != null)
                                && !TextUtils.isEmpty(fileUrl[1])) {
                            String itemFileName = BTFileUtils.getFileNameByPath(fileUrl[1]);
                            String wantedFileName = BTFileUtils.getFileNameByPath(fileName);
                            if (TextUtils.equals(itemFileName, wantedFileName)) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void initEditActivityInfo() {
        if (mIsEdit) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            if (mFromLocalTimeline){
                mActivity = litClassMgr.findPreUploadAct(mActId);
            } else {
                mActivity = litClassMgr.findActivity(mCurCid, mActId);
            }
            if (mActivity == null){
                finish();
                litClassMgr.cancelEditLocalActivity(mCurCid, mActId);
                return;
            }
            mActivityItem = new LitActivityItem(0, mActivity, AddClassRecorder.this);
        }
    }

    /**
     * Copies the stored activity into the form and records the originals (video path, trim bars,
     * audio path, times) that hasFormChanges and buildEditedActivity compare against. Needs
     * mActivityItem and mActivity to be non-null.
     */
    private void loadStoredMedia() {
        // Video is loaded only once, from the first file item, and only while no video path is
        // set; gsonData is parsed into fileData on first use.
        if (TextUtils.isEmpty(mOriVideoFilename) && mActivityItem.actType == 1) {
            FileItem fileItem = null;
            if (mActivityItem.fileItemList != null && !mActivityItem.fileItemList.isEmpty()) {
                fileItem = mActivityItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    mFiles = new ArrayList<String>(1);
                    mDates = new long[1];
                    // A local video restores saved trim and position values when present and
                    // snapshots the bar positions as originals; a remote one takes the cached file
                    // path as the video and the thumbnail path for display, with its original time
                    // passed through DateUtils.transferUTC2GMC.
                    if (fileItem.local) {
                        LocalFileData data = (LocalFileData) fileItem.fileData;
                        String localFilePath = data.getSrcFilePath();
                        mFiles.add(localFilePath);
                        mDates[0] = getFileTimestamp(localFilePath);
                        mOriVideoFilename = localFilePath;
                        mVideoRecoderFilename = mOriVideoFilename;
                        if (data.getVideoTrimLeft() != null) {
                            mLeftTrimBarLeft = data.getVideoTrimLeft();
                        }
                        if (data.getVideoTrimRight() != null) {
                            mRightTrimBarLeft = data.getVideoTrimRight();
                        }
                        if (data.getVideoTrimScroll() != null) {
                            mScrollPos = data.getVideoTrimScroll();
                        }
                        if (data.getVideoStartPos() != null) {
                            mStartPos = data.getVideoStartPos();
                        }
                        if (data.getVideoEndPos() != null) {
                            mEndPos = data.getVideoEndPos();
                        }
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    } else {
                        FileData data = (FileData) fileItem.fileData;
                        String[] fileUrl = ImageUrlUtil.getFileUrl(data);
                        if (fileUrl != null) {
                            mOriVideoFilename = fileUrl[1];
                            mVideoRecoderFilename = mOriVideoFilename;
                        }
                        String[] imageUrl = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                        if (imageUrl != null) {
                            mFiles.add(imageUrl[1]);
                            if (data.getOrigTime() != null) {
                                long time = data.getOrigTime().getTime();
                                mDates[0] = DateUtils.transferUTC2GMC(time);
                            }
                        }
                    }
                }
            }
        }

        int count = 0;
        if (mActivityItem != null && mActivityItem.fileItemList != null) {
            count = mActivityItem.fileItemList.size();
        }
        // Each photo's gsonData is kept in mGsonList, and only items parsed to the expected class
        // are listed. Timestamps fill only valid slots, so 3 items with one unparsable give 2
        // paths and 2 dates; a remote photo without an original time keeps 0. mCopyedFiles holds a
        // separate list of the loaded paths.
        if (mActivityItem.actType != 1) {
            if (count > 0) {
                ArrayList<String> filelist = new ArrayList<String>(count);
                long timestamps[] = new long[count];
                int validCount = 0;
                for (FileItem fileItem : mActivityItem.fileItemList) {
                    if (mGsonList == null) {
                        mGsonList = new ArrayList<String>();
                    }
                    mGsonList.add(fileItem.gsonData);
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                LocalFileData data = (LocalFileData) fileItem.fileData;
                                String localFilePath = data.getSrcFilePath();
                                filelist.add(localFilePath);
                                timestamps[validCount] = getFileTimestamp(localFilePath);
                                validCount++;
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                FileData data = (FileData) fileItem.fileData;
                                String[] imageUrl = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                                if (imageUrl != null) {
                                    filelist.add(imageUrl[1]);
                                    if (data.getOrigTime() != null)
                                        timestamps[validCount] = data.getOrigTime().getTime();
                                    validCount++;
                                }
                            }
                        }
                    }
                }
                mFiles = filelist;
                mCopyedFiles = new ArrayList<String>(mFiles);
                if (validCount > 0) {
                    mDates = new long[validCount];
                    System.arraycopy(timestamps, 0, mDates, 0, validCount);
                }
            }
        }

        // mDes is never left null; a missing description becomes an empty string.
        if (!TextUtils.isEmpty(mActivity.getDes())) {
            mDes = mActivity.getDes();
        } else {
            mDes = "";
        }
        // Original audio duration and path; a remote path is taken only from index 1 of a result
        // with at least two entries.
        if(mActivityItem != null && mActivityItem.audioData != null){
            if(mActivityItem.localAudio){
                LocalFileData data = (LocalFileData) mActivityItem.audioData;
                mAudioTime = data.getDuration();
                mOriAudioFilename = data.getSrcFilePath();
            }else {
                FileData data = (FileData) mActivityItem.audioData;
                mAudioTime = data.getDuration();
                String[] fileUrl = ImageUrlUtil.getFileUrl(data);
                if(fileUrl != null && fileUrl.length >= 2)
                    mOriAudioFilename = fileUrl[1];
            }
        }

        // Type 6 items are parsed as LocationData and coordinates divided back from integer
        // millionths, so 40500000 becomes 40.5. Parse errors are caught and printed so a bad
        // location does not stop loading.
        Gson gson = GsonUtil.createGson();
        List<ActivityItem> ateItems = mActivity.getItemList();
        if(ateItems != null){
            for (int i = 0; i < ateItems.size(); i++) {
                ActivityItem aItem = ateItems.get(i);
                if(aItem != null){
                    switch (aItem.getType()){
                        case 6:
                            String json = aItem.getData();
                            if(json != null){
                                LocationData data = null;
                                try {
                                    data = gson.fromJson(json, LocationData.class);
                                    double d = data.getLatitudeE6();
                                    mLatitude = d / 1e6;
                                    d = data.getLongitudeE6();
                                    mLongitude = d / 1e6;
                                    mActivityLatLong = new Utils.LatLong();
                                    mActivityLatLong.latitude = mLatitude;
                                    mActivityLatLong.longitude = mLongitude;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(data != null){
                                    mAddress = data.getAddress();
                                    mLocationTitle = data.getName();
                                }
                            }
                            break;
                    }
                }
            }
        }
        // The form treats a location as present when either the address or the title is non-empty.
        if(!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }
        // A non-positive stored time falls back to now; mEditActiTime starts equal to the original
        // and is used when saving with date type 0 or 1.
        long activityTime = 0;
        if (mActivityItem.actTime > 0L) {
            activityTime = mActivityItem.actTime;
        } else {
            activityTime = System.currentTimeMillis();
        }

        mOriActiTime = activityTime;
        mEditActiTime = mOriActiTime;
        // photoTime becomes 0 when there are no dates or the first one is not positive.
        long photoTime = getLatelyDate();
        if (mDates == null || mDates.length == 0 || mDates[0] <= 0L) {
            photoTime = 0;
        }
        long lastAddTime = 0;
        if (mActivityItem.createTime > 0L) {
            lastAddTime = mActivityItem.createTime;
        }

        mOriCreateTime = lastAddTime;
        //与照片时间相差半小时以内为"最近日期"；与创建时间在同一天为"创建日期"；否则为"自定义日期"
        if (Math.abs(activityTime - photoTime) < 1800000L) {
            // The threshold is 1800000 ms, half an hour: an activity at 10:00 with photoTime 10:20
            // gets type 1. With photoTime 0, a creation time on the same day gives type 0,
            // otherwise type 2 with the activity time kept as the custom date.
            mActiDateType = 1;
        } else if (lastAddTime == 0 || !DateUtils.isTheSameDay(lastAddTime, activityTime)) {
            mActiDateType = 2;
            mCustomActiDate = activityTime;
        } else {
            mActiDateType = 0;
        }

        getPhotoLatLong();
        checkActivityLatLong();
    }

    @Override
    public String getPageName() {
        return "LitClass_Add_Record";
    }

    @Override
    protected boolean isLitClass() {
        return true;
    }
}
