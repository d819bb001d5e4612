/*
 * Lets a class member create or edit a homework submission made of photos or one video, an
 * optional audio recording and a text description. In edit mode, initEditActivityInfo loads the
 * stored HomeWorkSubmitData and wraps it in a HomeWorkItem. loadStoredSubmission then copies its
 * files, trim positions, description and audio into the inherited editor fields that onCreate
 * renders. On save, a new submission is built by addNewSubmission and passed to
 * LitClassMgr.addHomework. An edit is rebuilt by updateSubmitData, which reuses unchanged items
 * and calls editHomeWork only when something differs. Deleting a local submission completes
 * asynchronously through the "action_homework_delete" message.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.module.qbb_fun.FileItem;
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
import java.util.Date;
import java.util.List;

/**
 * Editor screen for one student's homework submission; item types used throughout are 0 for
 * photos, 1 for video and 2 for audio, matching the setType calls below.
 */
public class SubmitHomeworkActivity extends LitAddRecoder {
    /**
     * Submission being edited; set only by initEditActivityInfo and stays null for a new
     * submission, so edit-only code paths rely on it.
     */
    private HomeWorkSubmitData submitData;
    /**
     * View model built from submitData; its workType of 1 marks a video submission, and its
     * fileItemList and audioData are the original media that edits are compared against.
     */
    private  HomeWorkItem homeWorkItem;
    /**
     * Extra change flag that hasFormChanges folds into its result and isDataChanged returns.
     */
    private boolean dataChanged = false;
    /**
     * Id of the submission being edited, read from the intent in edit mode; also keys the
     * upload-progress and audio-progress calls.
     */
    private long homeworkId = 0;
    /**
     * Student id: taken from the intent when editing, or from the class's own student entry when
     * creating.
     */
    private long studentId = 0;
    private LitClass litClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must set mIsEdit, mCurCid and, for edits, submitData and homeWorkItem
        // before the checks below read them.
        super.onCreate(savedInstanceState);

        // Marks the shared recorder base class as working on homework rather than an ordinary
        // entry.
        mFromHomeWork = true;
        setContentView(R.layout.submit_class_homework);

        litClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        // A new submission takes its student from the class and its activity id from the "actId"
        // extra; when the class has no student with an sid, both stay at their defaults (0 and
        // whatever the base class set).
        if (!mIsEdit) {
            if (litClass != null && litClass.getStudent() != null && litClass.getStudent().getSid() != null) {
                studentId = litClass.getStudent().getSid();
                if (getIntent() != null) {
                    mActId = getIntent().getLongExtra("actId", 0);
                }
            }
        }

        initTitleBar();
        initPhotoZone();
        initPhotoTipView();
        initClipVideoIndicatorView();
        mDeleteView = findViewById(R.id.ll_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDeleteSubmission();
            }
        });

        // Only a submission that is still local can be deleted here, so the delete row is hidden
        // for uploaded ones and for new ones.
        if (mIsEdit) {
            if (LitClassMgr.isLocal(submitData)) {
                mDeleteView.setVisibility(View.VISIBLE);
            } else {
                mDeleteView.setVisibility(View.GONE);
            }

            // Fills mFiles, mDes, trim positions and audio fields before the views below are built
            // from them.
            loadStoredSubmission();
        } else {
            mDeleteView.setVisibility(View.GONE);
        }

        initDesEt();
        mDesEt.setHint(R.string.str_lit_submit_homework_hint);

        mToolVideoBtn = (ImageButton) findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);
        mToolAudioBtn = (ImageButton) findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);

        // A video work type shows the video tool and hides audio, since video submissions carry no
        // audio item in updateSubmitData.
        if (homeWorkItem != null && homeWorkItem.workType == 1) {
            mToolAudioBtn.setVisibility(View.GONE);
            mToolVideoBtn.setVisibility(View.VISIBLE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            mToolVideoBtn.setVisibility(View.GONE);
        }

        ImageButton biaoqingBtn = (ImageButton) findViewById(R.id.btn_biaoqing);
        biaoqingBtn.setOnClickListener(this);

        updatePhotoZone();
        initAudio();
        initSmiley();
        initVideoZone();
        setVideoAudioState();
        // Restores the stored description with smiley spans; on a parse failure the exception is
        // logged and the field keeps whatever initDesEt left in it.
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try{
                CharSequence s = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if(!TextUtils.isEmpty(s)){
                    mDesEt.setText(s);
                    // Places the cursor at the end so further typing appends to the restored text.
                    mDesEt.setSelection(s.length());
                }else {
                    mDesEt.setText("");
                }
            }catch (StringIndexOutOfBoundsException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Shows the clip indicator when the video was changed or a local submission is being
        // edited, the same test toClip uses.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && LitClassMgr.isLocal(submitData) ;
    }

    @Override
    protected void onBack() {
        boolean hasDataChanged = false;
        if (mIsEdit) {
            // Trimmed text is compared, so adding only surrounding whitespace does not count as a
            // change.
            if (hasFormChanges(mDesEt.getText().toString().trim())) {
                BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_work_edit_prompt,
                        R.layout.bt_custom_hdialog, true, R.string.str_ok,
                        R.string.str_cancel, new BTDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {
                                // On confirmed discard, the recorder is released and its file
                                // deleted unless the submission is local, then the pending local
                                // edit is cancelled in LitClassMgr after finish().
                                if (mAudioRecoder != null) {
                                    mAudioRecoder.release();
                                    if (!isLocalActivity()) {
                                        mAudioRecoder.deleteAudio();
                                    }
                                    mAudioRecoder = null;
                                }
                                hideSoftKeyBoard(mDesEt);
                                finish();
                                if (mIsEdit) {
                                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                                    if(LitClassMgr.isLocal(submitData)){
                                        mgr.cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkId);
                                    }
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                hasDataChanged = true;
            }
        } else {
            // For a new submission, the inherited showPromptDlg decides whether a prompt is shown;
            // a false result lets the screen close directly.
            hasDataChanged = showPromptDlg();
        }
        // No dialog was needed, so the same cleanup as the dialog's positive branch runs
        // immediately.
        if (!hasDataChanged) {
            if (mAudioRecoder != null) {
                mAudioRecoder.release();
                if (!isLocalActivity()) {
                    mAudioRecoder.deleteAudio();
                }
                mAudioRecoder = null;
            }
            hideSoftKeyBoard(mDesEt);
            finish();
            if (mIsEdit) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                if (LitClassMgr.isLocal(submitData)) {
                    mgr.cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkId);
                }
            }
        }
    }
    /**
     * Reports whether the editor differs from submitData, checking media, then description, then
     * video trim, then the dataChanged flag; each later check runs only while nothing has been
     * found, and both null inputs report no change.
     */
    private boolean hasFormChanges(String des) {
        boolean hasDataChanged = false;
        if (submitData == null || homeWorkItem == null) {
            return hasDataChanged;
        }
        //同步文件
        if (mVideoSelected) {
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    hasDataChanged = true;
                }
            } else {
                hasDataChanged = true;
            }
        } else {
            // For photos, a count mismatch is a change; otherwise each current path must match an
            // original item through getItemPhoto. Example: 3 originals and 3 paths with one new
            // path gives a null lookup and a change.
            int num = 0;
            List<FileItem> fileItems = homeWorkItem.fileItemList;
            if (fileItems != null) {
                num = fileItems.size();
            }
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != num) {
                    hasDataChanged = true;
                }
                if (!hasDataChanged) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        FileItem fileItem = getItemPhoto(mFiles.get(i));
                        if (fileItem == null) {
                            hasDataChanged = true;
                        }
                    }
                }
            } else if (num != 0) {
                hasDataChanged = true;
            }

            if (!hasDataChanged) {
                //语音
                if (mAudioRecoder != null) {
                    String audioFileName = mAudioRecoder.getFileName();
                    if (TextUtils.isEmpty(audioFileName)) {
                        if (!TextUtils.isEmpty(mOriAudioFilename)) {
                            hasDataChanged = true;
                        }
                    } else {
                        if (!audioFileName.equals(mOriAudioFilename)) {
                            hasDataChanged = true;
                        }
                    }
                }
            }
        }

        //同步描述
        if (!hasDataChanged) {
            // An empty description matches an empty or null stored one; otherwise the text must
            // equal the stored description exactly.
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(submitData.getDes())) {
                    hasDataChanged = true;
                }
            } else {
                if (!des.equals(submitData.getDes())) {
                    hasDataChanged = true;
                }
            }
        }
        
        //视频剪辑
        if (!hasDataChanged) {
            // Trim positions are compared against the values saved by loadStoredSubmission, so
            // moving either trim bar marks the video as edited.
            if (mVideoSelected) {
                if (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                    hasDataChanged = true;
                }
            }
        }

        if (!hasDataChanged) {
            hasDataChanged = dataChanged;
        } else {
            hasDataChanged = true;
        }
        return hasDataChanged;
    }

    /**
     * Asks before deleting; the delete itself is asynchronous and its outcome arrives through the
     * receiver registered in onRegisterMessageReceiver.
     */
    private void confirmDeleteSubmission() {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_litclass_submit_delete),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), 
                new BTDialog.OnDlgClickListener() {
                    
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getLitClassMgr().deleteLocalHomework(submitData);
                    }
                    
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Completes the delete started by confirmDeleteSubmission: success calls deleteOk,
        // otherwise the error code in arg1 is shown.
        registerMessageReceiver("action_homework_delete", new BTMessageLooper.OnMessageListener() {
            
            @Override
            public void onMessage(Message msg) {
                if(BaseActivity.isMessageOK(msg)){
                    deleteOk();
                } else{
                    CommonUI.showError(SubmitHomeworkActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    protected boolean toClip() {
        // Clipping applies to a newly chosen video, or to any video of a local submission being
        // edited, since that video is still a local file.
        return mVideoChanged || (mIsEdit && LitClassMgr.isLocal(submitData));
    }
    @Override
    protected boolean hasAudioItem() {
        // Looks for a type 2 item in the stored submission; always false for a new submission
        // because submitData is null.
        HomeWorkSubmitDataItem audioItem = Utils.getHomeworkSubmitDataItem(submitData == null ? null : submitData.getItemList(), 2);
        return audioItem != null;
    }

    @Override
    protected void setTitle(TitleBar titleBar) {
        if (mIsEdit) {
            titleBar.setTitle(R.string.str_lit_class_add_work_title_edit);
        } else {
            titleBar.setTitle(R.string.str_homework_submit);
        }
    }

    @Override
    protected List<FileItem> getFileItemList() {
        // Original file items of the edited submission, or null when creating.
        return homeWorkItem == null?null:homeWorkItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        // A submission counts as a video one only when editing a stored submission whose work type
        // is 1.
        return homeWorkItem != null?homeWorkItem.workType == 1 : false;
    }

    /**
     * If the original audio file exists on disk it is played directly. In edit mode with a stored
     * type 2 item but no local file, playOriginalAudio resolves or downloads the file instead.
     */
    @Override
    protected void operRecord() {
        boolean hasLocalAudio = false;
        File file = null;
        if (!TextUtils.isEmpty(mOriAudioFilename)) {
            file = new File(mOriAudioFilename);
            if (file.exists()) {
                hasLocalAudio = true;
            }
        }
        if (mIsEdit && !hasLocalAudio) {
            HomeWorkSubmitData homeWorkSubmitData = submitData;
            if(homeWorkSubmitData != null){
                List<HomeWorkSubmitDataItem> homeWorkSubmitDataItems = homeWorkSubmitData.getItemList();
                HomeWorkSubmitDataItem audioItem = Utils.getHomeworkSubmitDataItem(homeWorkSubmitDataItems, 2);
                if (audioItem != null) {
                    playOriginalAudio();
                    return;
                }
            }
        }
        // Otherwise plays whatever file the recorder currently holds, whether newly recorded or
        // the existing local original.
        mAudioRecoder.play();
    }
    /**
     * Resolves the stored audio to a file and plays it, or starts a download when only a remote
     * source exists; any playback in progress is stopped first.
     */
    private void playOriginalAudio() {
        if (mAudioRecoder != null) {
            mAudioRecoder.stop();
        }
        String[] urls = null;
        String audioUrl = null;
        String audioFileUrl = null;
        // Local audio plays from its source path; for uploaded audio, urls[1] is used as a file
        // path on disk and urls[0] as the source handed to downloadAudioFile.
        if (homeWorkItem.localAudio) {
            LocalFileData localFileData = (LocalFileData) homeWorkItem.audioData;
            audioUrl = localFileData.getSrcFilePath();
        } else {
            FileData fileData = (FileData) homeWorkItem.audioData;
            urls = ImageUrlUtil.getFileUrl(fileData);
            if (urls == null) {
                CommonUI.showError(this, 100);
                return;
            }
            audioUrl = urls[1];
            audioFileUrl = urls[0];
        }
        if (audioUrl != null) {
            File file = new File(audioUrl);
            if (file.exists()) {
                // Remembering the path here lets later change checks and operRecord see the
                // original audio as present on disk.
                mOriAudioFilename = audioUrl;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(audioUrl);
                mAudioRecoder.play();
            } else {
                // With no download source, the error shown depends on whether the audio was local
                // or uploaded.
                if (TextUtils.isEmpty(audioFileUrl)) {
                    if (homeWorkItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    downloadAudioFile(audioUrl, audioFileUrl);
                }
            }
        } else {
            CommonUI.showError(this, 100);
        }
    }

    @Override
    protected void saveActivity() {
        if (mDesEt != null) {
            String des = mDesEt.getText().toString().trim();
            if (mIsEdit) {
                // In edit mode the form counts as empty only when there is no text, photos,
                // recorded or kept audio, video, and no trim change. A stored audio item counts as
                // kept unless the recorder is in state 260.
                if (TextUtils.isEmpty(des) && (mFiles == null || mFiles.size() <= 0) &&
                        (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName())) &&
                        (!hasAudioItem() || mAudioRecoder == null || mAudioRecoder.getStates() == 260) &&
                        TextUtils.isEmpty(mVideoRecoderFilename) &&
                        mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                } else {
                    {
                        // Descriptions over 1000 characters are rejected before anything is built.
                        if (des.length() > 1000) {
                            CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                            mIsSaving = false;
                            return;
                        }
                    }
                    // One-element array used as an out parameter: updateSubmitData sets it to 1
                    // when the new audio is too short, telling a blocked save apart from a null
                    // result that means nothing changed.
                    int[] errorCode = new int[1];
                    errorCode[0] = 0;
                    HomeWorkSubmitData homeWorkSubmitData = updateSubmitData(des, submitData, errorCode);
                    if (errorCode[0] != 0) {
                        mIsSaving = false;
                        return;
                    }
                    hideSoftKeyBoard(mDesEt);
                    // A non-null result was passed to editHomeWork, so the caller is given the hid
                    // and told this was an edit.
                    if (homeWorkSubmitData != null) {
                        Intent intent = new Intent();
                        intent.putExtra("lit_class_homework_hid", homeWorkSubmitData.getHid());
                        intent.putExtra("from_edit", mIsEdit);
                        setResult(RESULT_OK, intent);
                    }else{
                        // Nothing changed: no result is set and a pending local edit is cancelled
                        // before closing.
                        if (mIsEdit) {
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            if (LitClassMgr.isLocal(submitData)) {
                                mgr.cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkId);
                            }
                        }
                    }
                    finish();
                }
            } else {
                // A new submission needs text, at least one file path (photo or video) or a
                // recorded audio file.
                if (TextUtils.isEmpty(des) && (mFiles == null || mFiles.size() <= 0) &&
                        (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                } else {
                    {
                        if (des.length() > 1000) {
                            CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                            mIsSaving = false;
                            return;
                        }
                    }
                    // Null here means the recording was rejected as too short, so the screen stays
                    // open.
                    HomeWorkSubmitData homeWorkSubmitData = addNewSubmission(des);
                    if (homeWorkSubmitData == null) {
                        mIsSaving = false;
                        return;
                    }
                    hideSoftKeyBoard(mDesEt);
                    Intent intent = new Intent();
                    intent.putExtra("lit_class_homework_hid", homeWorkSubmitData.getHid());
                    intent.putExtra("from_edit", mIsEdit);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Builds a new local submission from the editor state, registers it through
     * LitClassMgr.addHomework and returns it; returns null only when the recording exists but is
     * missing or under 1024 bytes.
     */
    private HomeWorkSubmitData addNewSubmission(String des) {
        BTEngine engine = BTEngine.singleton();
        HomeWorkSubmitData data = new HomeWorkSubmitData();
        List<HomeWorkSubmitDataItem> itemList = new ArrayList<>();
        // A video submission uses only mFiles.get(0) and stores the trim, scroll, start, end and
        // mode values so the clip can be reproduced later.
        if (mVideoSelected) {
            if (mFiles != null && mFiles.size() > 0) {
                HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();
                LocalFileData localFileData = new LocalFileData();
                String fileName = BTFileUtils.getFileType(mFiles.get(0));
                int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                localFileData.setFileType(fileType);
                localFileData.setFilePath(mFiles.get(0));
                // mOriFiles, when present, supplies the unclipped source path.
                if (mOriFiles != null) {
                    localFileData.setSrcFilePath(mOriFiles.get(0));
                }
                //剪辑相关信息
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                //剪辑相关信息
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setFarm("file");
                String localFileDataStr = GsonUtil.createGson().toJson(localFileData);
                dataItem.setData(localFileDataStr);

                dataItem.setLocal(1);
                dataItem.setType(1);
                itemList.add(dataItem);
                data.setHasVideo(true);
            }
        } else {
            // Each photo gets its own type 0 item whose upload path is derived from the source
            // under the upload folder and whose size is read from the image itself.
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); i++) {
                    String file = mFiles.get(i);
                    HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();

                    LocalFileData localFileData = new LocalFileData();
                    String fileName =  BTFileUtils.getFileType(file);
                    int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                    localFileData.setFileType(fileType);
                    localFileData.setFilePath(Utils.getUploadTempPath(file, Config.getUploadActPath()));
                    localFileData.setSrcFilePath(file);

                    int[] xy = BTBitmapUtils.getImageSize(file, true);
                    localFileData.setWidth(xy[0]);
                    localFileData.setHeight(xy[1]);
                    localFileData.setFarm("file");

                    String localFileDataStr = GsonUtil.createGson().toJson(localFileData);
                    dataItem.setData(localFileDataStr);

                    dataItem.setLocal(1);
                    dataItem.setType(0);
                    itemList.add(dataItem);
                }
                data.setHasPhoto(true);
            }
        }
        if (mAudioRecoder != null) {
            String fileName = mAudioRecoder.getFileName();
            if (fileName != null && !fileName.equals("")) {
                // Recording and playback are stopped first so the file is complete before its size
                // is checked.
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();
                File audioFile = new File(fileName);
                // Files under 1024 bytes are treated as too short and abort the whole submission,
                // not just the audio item.
                if (!audioFile.exists() || audioFile.length() < 1024) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return null;
                }
                HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();

                LocalFileData localFileData = new LocalFileData();
                String fileStr = BTFileUtils.getFileType(fileName);
                int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileStr);
                localFileData.setFileType(fileType);
                localFileData.setFilePath(fileName);
                localFileData.setSrcFilePath(fileName);
                localFileData.setFarm("file");

                // Duration is read by opening the file with MediaPlayer; if create returns null
                // the duration is stored as 0.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(fileName));
                int duration = 0;
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                localFileData.setDuration(duration);

                String localFileDataStr = GsonUtil.createGson().toJson(localFileData);
                dataItem.setData(localFileDataStr);

                dataItem.setLocal(1);
                dataItem.setType(2);
                itemList.add(dataItem);
                data.setHasAudio(true);
            }
        }
        // The item count and list are set only when there are items, so a text-only submission
        // leaves both unset.
        int itemSize = itemList.size();
        if (itemSize > 0) {
            data.setItemNum(itemSize);
            data.setItemList(itemList);
        }

        String screenName = null;
        String avatar = null;

        // Owner name and avatar come from the signed-in user's data and stay null if that is
        // unavailable.
        UserData userData = engine.getUserMgr().getMyUserData();
        if (userData != null) {
            screenName = userData.getScreenName();
            avatar = userData.getAvatar();
        }
        data.setSubmitType(1);
        data.setOwnerName(screenName);
        data.setDes(des);
        data.setCreateTime(new Date());
        data.setUpdateTime(new Date());

        data.setCid(mCurCid);

        data.setOwner(engine.getUserMgr().getUID());
        data.setOwnerAvatar(avatar);
        data.setLocal(1);
        data.setSid(studentId);
        data.setActid(mActId);
        LitClassMgr mgr = engine.getLitClassMgr();

        // Registers the submission as a local item with LitClassMgr; later uploading is left to
        // the manager.
        mgr.addHomework(data, true);

        return data;
    }

    /**
     * Builds a replacement for the stored submission from the editor state. It returns null when
     * submitData is null, when new audio is too short (errorCode[0] is then 1), or when nothing
     * changed. Otherwise it calls editHomeWork and returns the new data. The parameter hides the
     * field of the same name; the only caller passes the field, so both refer to the same object.
     */
    private HomeWorkSubmitData updateSubmitData(String des, HomeWorkSubmitData submitData, int[] errorCode) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (submitData == null) {
            return null;
        }
        HomeWorkSubmitData data = new HomeWorkSubmitData();
        List<HomeWorkSubmitDataItem> originItemList = submitData.getItemList();
        List<HomeWorkSubmitDataItem> itemList = new ArrayList<HomeWorkSubmitDataItem>();
        Gson gson = GsonUtil.createGson();
        // isFilesChanged tracks new local files that need uploading; itemChanged tracks any
        // difference at all, including removals and text edits.
        boolean isFilesChanged = false;
        boolean itemChanged = false;
        // An existing video item is dropped if video is no longer selected, replaced if its path
        // or trim bars changed, and otherwise reused.
        HomeWorkSubmitDataItem item = Utils.getHomeworkSubmitDataItem(originItemList, 1);
        if (item != null) {
            if (!mVideoSelected) {
                itemChanged = true;
            } else if (TextUtils.isEmpty(mVideoRecoderFilename) || TextUtils.isEmpty(mOriVideoFilename) ||
                    !mOriVideoFilename.equals(mVideoRecoderFilename) || mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                itemChanged = true;
                isFilesChanged = true;
                HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();
                LocalFileData localFileData = new LocalFileData();
                String fileName = BTFileUtils.getFileType(mVideoRecoderFilename);
                int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                localFileData.setFileType(fileType);
                localFileData.setFilePath(mVideoRecoderFilename);
                localFileData.setSrcFilePath(mRecoderOriVideo);
                localFileData.setFarm("file");
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                //剪辑相关信息
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                //剪辑相关信息

                String localFileDataStr = gson.toJson(localFileData);
                dataItem.setData(localFileDataStr);
                dataItem.setHid(null);
                dataItem.setLocal(1);
                dataItem.setType(1);
                itemList.add(dataItem);
            } else {
                // Reused items have their local flag reset from LitClassMgr.isLocal, so the stored
                // flag matches the item's real state.
                if(LitClassMgr.isLocal(item)){
                    item.setLocal(1);
                }else {
                    item.setLocal(0);
                }
                itemList.add(item);
            }
        } else if (mVideoSelected) {
            HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();
            LocalFileData localFileData = new LocalFileData();
            String fileName = BTFileUtils.getFileType(mVideoRecoderFilename);
            int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
            localFileData.setFileType(fileType);
            localFileData.setFilePath(mVideoRecoderFilename);
            localFileData.setSrcFilePath(mRecoderOriVideo);
            localFileData.setFarm("file");
            localFileData.setWidth(mVideoWidth);
            localFileData.setHeight(mVideoHeight);

            //剪辑相关信息
            localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
            localFileData.setVideoTrimRight(mRightTrimBarLeft);
            localFileData.setVideoTrimScroll(mScrollPos);
            localFileData.setVideoStartPos(mStartPos);
            localFileData.setVideoEndPos(mEndPos);
            localFileData.setVideoMode(mVideoMode);
            //剪辑相关信息

            String localFileDataStr = gson.toJson(localFileData);
            dataItem.setData(localFileDataStr);
            dataItem.setHid(null);
            dataItem.setLocal(1);
            dataItem.setType(1);
            itemList.add(dataItem);
            itemChanged = true;
            isFilesChanged = true;
        }
        if (!mVideoSelected) {//视频时该方法内的不处理
            // Photo handling compares against the number of stored type 0 items; a reorder
            // reported by swapped() also counts as a change.
            int size = Utils.getHomeworkSubmitItemCount(originItemList, 0);
            if (swapped()) {
                itemChanged = true;
            }
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != size) {
                    itemChanged = true;
                }
                for (int i = 0; i < mFiles.size(); i++) {
                    String file = mFiles.get(i);
                    {
                        //只过滤图片
                        String originFile = file;
                        // Only paths whose media type is 1 are kept as photos; any other path in
                        // mFiles is skipped.
                        int mediaType = BTFileUtils.getMediaType(originFile);
                        if (mediaType != 1) {
                            continue;
                        }
                    }
                    // Stored items are matched by path and reused as they are; unmatched paths
                    // become new local photo items and mark the files as changed.
                    HomeWorkSubmitDataItem dataItem = findSubmitItem(originItemList, file, 0);
                    if (dataItem != null) {
                        if(LitClassMgr.isLocal(dataItem)){
                            dataItem.setLocal(1);
                        }else {
                            dataItem.setLocal(0);
                        }
                        itemList.add(dataItem);
                    } else {
                        itemChanged = true;
                        dataItem = new HomeWorkSubmitDataItem();

                        LocalFileData localFileData = new LocalFileData();
                        String fileName =  BTFileUtils.getFileType(file);
                        int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                        localFileData.setFileType(fileType);
                        localFileData.setFilePath(Utils.getUploadTempPath(file, Config.getUploadActPath()));
                        localFileData.setSrcFilePath(file);
                        localFileData.setFarm("file");

                        int[] xy = BTBitmapUtils.getImageSize(file, true);
                        localFileData.setWidth(xy[0]);
                        localFileData.setHeight(xy[1]);

                        String localFileDataStr = gson.toJson(localFileData);
                        dataItem.setData(localFileDataStr);
                        dataItem.setHid(null);
                        dataItem.setLocal(1);
                        dataItem.setType(0);
                        itemList.add(dataItem);
                        isFilesChanged = true;
                    }
                }
            } else {
                if (size != 0) {
                    itemChanged = true;
                }
            }
            //语音
            if (mAudioRecoder != null) {
                String audioFileName = mAudioRecoder.getFileName();
                // No current recording: if none existed originally, the stored audio item, if any,
                // is carried over; if one existed, the audio was cleared and the item is left out.
                if (TextUtils.isEmpty(audioFileName)) {
                    if (TextUtils.isEmpty(mOriAudioFilename)) {
                        HomeWorkSubmitDataItem dataItem = Utils.getHomeworkSubmitDataItem(originItemList, 2);
                        if (dataItem != null) {
                            if (LitClassMgr.isLocal(dataItem)) {
                                dataItem.setLocal(1);
                            } else {
                                dataItem.setLocal(0);
                            }
                            itemList.add(dataItem);
                        }
                    } else {
                        // Audio is being replaced or removed, so playback progress for this
                        // homework is reset and the recorder stopped.
                        resetAudioProgressNotify(homeworkId);
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        itemChanged = true;
                    }

                } else {
                    if (!audioFileName.equals(mOriAudioFilename)) {
                        resetAudioProgressNotify(homeworkId);
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        File audioFile = new File(audioFileName);
                        // As in addNewSubmission, a missing or sub-1024-byte recording aborts the
                        // save with error code 1.
                        if (!audioFile.exists() || audioFile.length() < 1024) {
                            errorCode[0] = 1;
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }
                        HomeWorkSubmitDataItem dataItem = new HomeWorkSubmitDataItem();

                        LocalFileData localFileData = new LocalFileData();
                        String fileName  = BTFileUtils.getFileType(audioFileName);
                        int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                        localFileData.setFileType(fileType);
                        localFileData.setFilePath(audioFileName);
                        localFileData.setSrcFilePath(audioFileName);
                        localFileData.setFarm("file");
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFileName));
                        int duration = 0;
                        if (mediaPlayer != null) {
                            duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        localFileData.setDuration(duration);
                        String localFileDataStr = gson.toJson(localFileData);
                        dataItem.setData(localFileDataStr);
                        dataItem.setHid(null);
                        dataItem.setLocal(1);
                        dataItem.setType(2);
                        itemList.add(dataItem);
                        itemChanged = true;
                        isFilesChanged = true;
                    } else {
                        // Same file as the original: the stored audio item is carried over
                        // unchanged.
                        HomeWorkSubmitDataItem dataItem = Utils.getHomeworkSubmitDataItem(originItemList, 2);
                        if (dataItem != null) {
                            if(LitClassMgr.isLocal(dataItem)){
                                dataItem.setLocal(1);
                            }else {
                                dataItem.setLocal(0);
                            }
                            itemList.add(dataItem);
                        }
                    }
                }
            }
        }
        data.setItemNum(itemList.size());
        data.setItemList(itemList);
        // Text changes are checked against the field; an empty description only counts as a change
        // when the stored one was not empty.
        if (TextUtils.isEmpty(des)) {
            if (!TextUtils.isEmpty(this.submitData.getDes())) {
                itemChanged = true;
            }
        } else {
            if (!des.equals(this.submitData.getDes())) {
                itemChanged = true;
            }
        }
        // Identity, owner and creation time come from the stored submission so the edit replaces
        // it; the update time is now and the result is marked local.
        data.setSubmitType(1);
        data.setActid(submitData.getActid());
        data.setSid(submitData.getSid());
        data.setCid(submitData.getCid());
        data.setHid(submitData.getHid());
        data.setOwnerAvatar(submitData.getOwnerAvatar());
        data.setOwnerName(submitData.getOwnerName());

        data.setDes(des);
        data.setCreateTime(submitData.getCreateTime());
        data.setOwner(submitData.getOwner());
        data.setUpdateTime(new Date());
        data.setLocal(1);
        // The isEdit value is carried over only for a submission that is still local; an uploaded
        // one starts at 0.
        if(LitClassMgr.isLocal(submitData)){
            data.setIsEdit(submitData.getIsEdit());
        }else {
            data.setIsEdit(0);
        }

        // New files make any saved upload progress for this homework obsolete, so it is deleted
        // before the edit is stored.
        if(isFilesChanged){
            mgr.deleteUploadedWorkProgress(mCurCid, homeworkId);
        }

        if (itemChanged) {
            mgr.editHomeWork(submitData, data);
            return data;
        }

        return null;
    }

    /**
     * Finds the stored item of the given type that a path in the editor came from, or null. Local
     * items match on source path, ignoring case. Uploaded items match on file name only, because
     * loadStoredSubmission put their fit-in URLs rather than the original paths into mFiles.
     */
    private HomeWorkSubmitDataItem findSubmitItem(List<HomeWorkSubmitDataItem> originItemList, String file, int type) {
        HomeWorkSubmitDataItem tempItem;
        if (originItemList != null) {
            int fSize = originItemList.size();
            for (int i = 0; i < fSize; i++) {
                tempItem = originItemList.get(i);
                if (tempItem != null && tempItem.getType() == type) {
                    if (LitClassMgr.isLocal(tempItem)) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(tempItem.getData());
                        if (localFileData != null) {
                            String preAudioName = localFileData.getSrcFilePath();
                            if (file.equalsIgnoreCase(preAudioName)) {
                                return tempItem;
                            }
                        }
                    } else {
                        FileData fileData = FileDataUtils.createFileData(tempItem.getData());
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                        if (urls != null && !TextUtils.isEmpty(urls[1])) {
                            String url = urls[1];
                            if (TextUtils.equals(BTFileUtils.getFileNameByPath(url), BTFileUtils.getFileNameByPath(file))) {
                                return tempItem;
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
            Intent intent = getIntent();
            homeworkId = intent.getLongExtra("lit_class_homework_hid", 0);
            studentId = intent.getLongExtra("lit_class_student_id", 0);
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            this.submitData = mgr.getSubmitData(mCurCid, mActId, studentId, homeworkId);
            if (submitData == null) {
                finish();
                mgr.cancelEditLocalHomeWork(mCurCid, mActId, studentId, homeworkId);
                return;
            }
            // Starts with audio marked as selected when the stored submission already has an audio
            // item.
            mAudioSelected = hasAudioItem();
            homeWorkItem = new HomeWorkItem(0, submitData, this);
            // Video submissions switch the editor into video mode before the views are built.
            if (homeWorkItem.workType == 1) {
                mVideoSelected = true;
            }
        }
    }
    /**
     * Copies the stored submission into the editor fields: video path and trim state, photo paths
     * and dates, description and original audio.
     */
    private void loadStoredSubmission() {
        if (homeWorkItem == null) {
            return;
        }
        //视频
        if (TextUtils.isEmpty(mOriVideoFilename) && homeWorkItem.workType == 1) {
            List<FileItem> videoFileItems = homeWorkItem.fileItemList;
            FileItem fileItem = null;
            if (videoFileItems != null && !videoFileItems.isEmpty()) {
                fileItem = videoFileItems.get(0);
            }
            if (fileItem != null) {
                // File data is parsed lazily from the item's JSON and cached on the item, as local
                // or uploaded data depending on its local flag.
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
                    if (fileItem.local) {
                        LocalFileData localFileData = (LocalFileData)fileItem.fileData;
                        String file = localFileData.getSrcFilePath();
                        mFiles.add(file);
                        // For a local video both the original and current video names start as its
                        // source path, so hasFormChanges sees no change until the user picks
                        // another.
                        mDates[0] = getFileTimestamp(file);
                        mOriVideoFilename = file;
                        mVideoRecoderFilename = mOriVideoFilename;
                        //视频剪辑
                        if (localFileData.getVideoTrimLeft() != null) {
                            mLeftTrimBarLeft = localFileData.getVideoTrimLeft();
                        }
                        if (localFileData.getVideoTrimRight() != null) {
                            mRightTrimBarLeft = localFileData.getVideoTrimRight();
                        }
                        if (localFileData.getVideoTrimScroll() != null) {
                            mScrollPos = localFileData.getVideoTrimScroll();
                        }
                        if (localFileData.getVideoStartPos() != null) {
                            mStartPos = localFileData.getVideoStartPos();
                        }
                        if (localFileData.getVideoEndPos() != null) {
                            mEndPos = localFileData.getVideoEndPos();
                        }
                        // The loaded trim positions are saved as originals; the change checks
                        // compare the live bars against these.
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                        //视频剪辑
                    } else {
                        FileData fileData = (FileData) fileItem.fileData;
                        String[] urls = ImageUrlUtil.getFileUrl(fileData);
                        if (urls != null) {
                            // For an uploaded video, urls[1] of the file URL becomes the original
                            // video name, while the fit-in image URL is what goes into mFiles.
                            mOriVideoFilename = urls[1];
                            mVideoRecoderFilename = mOriVideoFilename;
                        }

                        {
                            urls = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                        }

                        if (urls != null) {
                            mFiles.add(urls[1]);
                            if (fileData.getOrigTime() != null) {
                                mDates[0] = DateUtils.transferUTC2GMC(fileData.getOrigTime().getTime());
                            }
                        }
                    }
                }
            }
        }
        //图片
        int size = 0;
        List<FileItem> fileItemsList = homeWorkItem.fileItemList;
        if (fileItemsList != null) {
            size = fileItemsList.size();
        }
        // Photos load only for non-video work. Each item's JSON goes to mGsonList. Items whose
        // data cannot be parsed or resolved are skipped, and i counts only the accepted ones.
        if (homeWorkItem.workType != 1 && size > 0) {
            ArrayList<String> files = new ArrayList<String>(size);
            long[] dates = new long[size];
            int i = 0;
            for (FileItem fileItem : fileItemsList) {
                if(mGsonList == null) {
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
                            String file = ((LocalFileData)fileItem.fileData).getSrcFilePath();
                            files.add(file);
                            dates[i] = getFileTimestamp(file);
                            i++;
                        }
                    } else {
                        if (fileItem.fileData instanceof FileData) {
                            FileData fileData = (FileData)fileItem.fileData;
                            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                            if (urls != null) {
                                files.add(urls[1]);
                                if (fileData.getOrigTime() != null) {
                                    dates[i] = fileData.getOrigTime().getTime();
                                }
                                i++;
                            }
                        }
                    }
                }
            }
            mFiles = files;

            // A separate copy of the loaded paths is kept in mCopyedFiles for later comparison in
            // the base class.
            mCopyedFiles = new ArrayList<String>(files);

            // dates was sized for every item, so it is cut down to the i accepted entries.
            // Example: 3 items with one unparsable gives a 3-slot array copied into a 2-slot
            // mDates. If none are accepted, mDates is left as it was.
            if (i > 0) {
                mDates = new long[i];
                System.arraycopy(dates, 0, mDates, 0, i);
            }
        }
        // A null description becomes an empty string, so onCreate takes its empty branch.
        if (!TextUtils.isEmpty(this.submitData.getDes())) {
            mDes = this.submitData.getDes();
        } else {
            mDes = "";
        }
        // The original audio path is the local source path, or urls[1] for uploaded audio; its
        // duration seeds mAudioTime.
        if (homeWorkItem.audioData != null) {
            if (homeWorkItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) homeWorkItem.audioData;
                mAudioTime = localFileData.getDuration().intValue();
                mOriAudioFilename = localFileData.getSrcFilePath();
            } else {
                FileData fileData = (FileData) homeWorkItem.audioData;
                mAudioTime = fileData.getDuration().intValue();
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (urls != null && urls.length >= 2) {
                    mOriAudioFilename = urls[1];
                }
            }
        }
    }

    @Override
    protected boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    protected void resetAudioProgressNotify(long homeworkId) {
        if (mIsEdit) {
            Message message = new Message();
            message.obj = homeworkId;
            message.arg1 = 1;
            BTEngine.singleton().getMessageLooper().sendMessage("key_audio_play_progress", message);
        }
    }
    
    @Override
    protected boolean isHomeworkSubmit() {
        return true;
    }
}
