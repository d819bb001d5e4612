/*
 * Screen that re-shares an existing timeline or class activity as a new local activity for the
 * current baby. onCreate reads the source from the intent and strips items a share should not
 * carry. initActiData then builds an ActiListItem view model from the item list, and
 * loadEditorState copies its video, photos, text, audio, location and dates into the inherited
 * editor fields before the UI is drawn. saveActivity validates the edit and calls createActivity
 * or createActivityFromLit, which build a fresh Activity with a new id, reusing unchanged source
 * items and wrapping new media as local file data. hasEditChanged and hasLitEditChanged compare
 * the editor with the source to decide whether leaving must be confirmed.
 */
package com.dw.btime;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.FirstTimeItem;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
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
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A shareType of 1 narrows the copy to the one photo chosen by itemId and drops the text, audio
 * and location (plus first-time items for timeline sources); any other value copies the whole
 * trimmed source.
 */
public class AddShareRecorder extends AddRecoder {
    /**
     * View model built by initActiData from the source items; loadEditorState, both change checks
     * and the getFileItemList and isVideoActType overrides all read it, so it must exist before
     * any of them run.
     */
    private ActiListItem actiListItem = null;
    /**
     * Source timeline activity, set when from_lit_class is false; onCreate finishes the screen
     * when this extra is missing, so later code can assume it is set on that path.
     */
    private Activity activity;
    /**
     * Source class activity, used instead of activity when from_lit_class is true. Its items are
     * class ActivityItem objects, which createActivityFromLit converts into timeline items.
     */
    private com.bravero.webser.litclass.api.Activity litActivity;
    /**
     * Set once in onCreate; picks the class branch in hasAudioItem and saveActivity.
     */
    private boolean fromLitClass;
    private ArrayList<FirstTimeItem> firstTimeItems = null;
    /**
     * Value of the timeline_share_type extra; 1 selects the single-photo share, 0 is used when the
     * extra is absent.
     */
    private int shareType;
    /**
     * Item id of the one photo kept when shareType is 1; it is read from the intent only in that
     * case and otherwise stays 0.
     */
    private long itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // updatePhotoZone, updatePhotoVideoZone and setRecordTime run after the editor state is
        // loaded below, so they show the loaded files and the chosen date type.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.addnew);
        setupSoftkeyInputHelper();

        if (intent != null) {
            // The two flags are read first because the source extra is read differently for class
            // and timeline sources.
            shareType = intent.getIntExtra("timeline_share_type", 0);
            fromLitClass = intent.getBooleanExtra("from_lit_class", false);
            if (fromLitClass) {
                litActivity = (com.bravero.webser.litclass.api.Activity) intent.getSerializableExtra("activity_content");
                // A missing source ends the screen at once, and the return keeps the rest of
                // onCreate from running with no source.
                if (litActivity == null) {
                    finish();
                    return;
                }
            } else {
                activity = (Activity) intent.getSerializableExtra("activity_content");
                if (activity == null) {
                    finish();
                    return;
                }
            }
            // itemId only matters for single-photo shares, so other share types leave it at 0.
            if (shareType == 1) {
                itemId = intent.getLongExtra("itemId", 0L);
            }
            // Runs before initActiData, so the view model is built from the already trimmed item
            // list; for share type 1 this is the step that removes audio and location items and
            // clears the text.
            showThumbnailTypeInit();
        }

        // initActiData creates actiListItem, and loadEditorState reads it, so this order is
        // required.
        initActiData();
        initPhotoVideoZone();
        initPhotoZone();
        // On recreation the media fields are not reloaded from actiListItem. The first-time fields
        // are restored from the saved state under the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mFirstSelected = savedInstanceState.getBoolean("first_time", false);
            mFtDes = savedInstanceState.getString("first_title");
            mFtId = savedInstanceState.getLong("first_time_id", -1L);
            mFtChecked = savedInstanceState.getBoolean("first_time_checked", false);
        } else {
            // A fresh start takes every editor field from the source through actiListItem,
            // including the first-time flag and the activity date type.
            loadEditorState();
        }
        initFt();
        initTitleBar();
        initDesEt();
        // The description hint differs when the current baby is in pregnancy mode.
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
        // On a fresh start the date type passed here was chosen at the end of loadEditorState.
        setRecordTime(mActiDateType);
        updatePrivacyText();

        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(this);
        initViews();

        // Action types 2, 7 and 8, or a send flow, keep the keyboard hidden and pan the window
        // instead of resizing it.
        if (mActionType == 2 || mActionType == 7 || mActionType == 8 || mIsSend) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The privacy label drawn above can only show a range name when view ranges are cached, so
        // missing ranges are requested here; onResume redraws the label.
        requestViewRangesIfMissing();

        mLocationManager = new BTLocationMgr(this);
        // Restores the clip indicator only when toClip reports that the video needs clipping.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Result of deleting a single activity: success calls deleteOk, failure shows the error
        // code carried in arg1.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddShareRecorder.this, message.arg1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list reference is dropped on destroy; the first-time history is then removed through
        // deleteFtHistoryAsync, so onDestroy does not wait for it.
        if (firstTimeItems != null) {
            firstTimeItems.clear();
            firstTimeItems = null;
        }
        deleteFtHistoryAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the typed text as activity text history when AppUtils.isAppResume reports false
        // and the screen is not editing; empty text never triggers a write, so it cannot overwrite
        // the stored history.
        if (!AppUtils.isAppResume(this) && !mIsEdit) {
            String text = mDesEt.getText().toString();
            if (!TextUtils.isEmpty(text))
                BTEngine.singleton().getConfig().setActivityTextHistory(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the privacy label each time the screen returns, so it reflects view ranges
        // cached since it was last drawn.
        updatePrivacyText();
    }

    @Override
    public void onExchange(final int fromIndex, final int toIndex) {
        super.onExchange(fromIndex, toIndex);
        // The change checks compare photo counts and membership only, so a reorder alone would not
        // be seen; this flag makes onBack ask before discarding it.
        hasPhotoChanged = true;
    }

    @Override
    protected void onBack() {
        // Both checks can be called: hasEditChanged returns false without a timeline source and
        // hasLitEditChanged returns false without a class source, so only the check for the actual
        // source can report a change.
        if (hasEditChanged(mDesEt.getText().toString().trim()) || hasLitEditChanged(mDesEt.getText().toString().trim())
                || hasPhotoChanged) {
            // Confirming hides the keyboard and closes, discarding the edit; cancelling does
            // nothing, so the screen stays open with the edit intact.
            BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_edit_prompt,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            hideSoftKeyBoard(mDesEt);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            hideSoftKeyBoard(mDesEt);
            // With nothing changed, a send flow reports onBcameraResult(false, 1) before the
            // screen closes.
            if (mIsSend) {
                onBcameraResult(false, 1);
            }
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the first-time fields are saved here, under the keys onCreate reads back; any other
        // state depends on super.onSaveInstanceState.
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_time", mFirstSelected);
        outState.putString("first_title", mFtDes);
        outState.putLong("first_time_id", mFtId);
        outState.putBoolean("first_time_checked", mFtChecked);
    }

    private void deleteFtHistoryAsync() {
        // The runnable is handed to BTExecutorService and nothing waits for or checks its result.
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
        // Cancelled or failed results change nothing, so the previous visible list and label stay.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both request codes return the chosen visible ids the same way and share one handler.
            case 91:
            case 119: {
                if (data != null) {
                    // Ids come back as strings. Empty ones are skipped and the rest parsed with
                    // Long.valueOf, which throws on text that is not a number. Example: ["12", "",
                    // "7"] gives mVisibles [12, 7].
                    ArrayList<String> visibles = data.getStringArrayListExtra("selected_time");
                    if (visibles != null) {
                        // The existing list is cleared and refilled rather than replaced, so other
                        // holders of the same list see the new contents.
                        if (mVisibles == null) {
                            mVisibles = new ArrayList<>();
                        } else {
                            mVisibles.clear();
                        }
                        for (int i = 0; i < visibles.size(); i++) {
                            String id = visibles.get(i);
                            if (!TextUtils.isEmpty(id)) {
                                mVisibles.add(Long.valueOf(id));
                            }
                        }
                    } else {
                        // A result without the extra clears the selection but keeps mVisibles
                        // non-null, which hasEditChanged later counts as a change.
                        if (mVisibles != null) {
                            mVisibles.clear();
                        }
                    }
                    updatePrivacyText();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected boolean toClip() {
        // Video mode 3 is never clipped; in any other mode clipping is needed only after the video
        // changed.
        if (mVideoMode == 3) {
            return false;
        } else {
            return mVideoChanged;
        }
    }

    /**
     * Always false, so updatePrivacyText always adds one to the visible count.
     */
    private boolean isOwnerInVisibles() {
        return false;
    }

    /**
     * Maps the id from Utils.getActViewRangeId to a label: -1002 shows a member count, -1000 the
     * public text, -1001 the private text, and any other id the name of the cached view range. If
     * that range is not cached the label is left as it was. A null label view makes this a no-op,
     * so it is safe to call before setup.
     */
    private void updatePrivacyText() {
        if (mPrivacyTv == null) {
            return;
        }
        long id = Utils.getActViewRangeId(mVisibles, mCurBabyId);
        if (id == -1002) {
            int size = 0;
            if (mVisibles != null) {
                size = mVisibles.size();
            }
            // A null or empty selection under -1002 shows the private text instead of a count of
            // zero.
            if (size > 0) {
                int speSize = 0;
                if (!isOwnerInVisibles())
                    speSize = 1;
                // Count example: mVisibles [5, 9] with current uid 9 gives 2 + 1 - 1 = 2; with uid
                // 4 it gives 2 + 1 = 3. The loop below subtracts at most once, even if the uid
                // appears twice.
                size += speSize;
                if (mVisibles != null && !mVisibles.isEmpty()) {
                    for (Long visible : mVisibles) {
                        // The null check comes first because the Long is unboxed for the
                        // comparison with the uid.
                        if (visible != null && visible == BTEngine.singleton().getUserMgr().getUID()) {
                            size--;
                            break;
                        }
                    }
                }
                mPrivacyTv.setText(getResources().getString(R.string.str_add_new_privacy_unknow, size));
            } else {
                mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
            }
        } else if (id == -1000) {
            mPrivacyTv.setText(R.string.str_add_new_privacy_public);
        } else if (id == -1001) {
            mPrivacyTv.setText(R.string.str_add_new_privacy_privacy);
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            ActivityViewRange vr = actMgr.getActivityViewRange(uid, mCurBabyId, id);
            if (vr != null) {
                mPrivacyTv.setText(vr.getName());
            }
        }
    }

    /**
     * Copies the source, through actiListItem, into the inherited editor fields: video, photos,
     * description, audio, location, first-time flag, times and the date type. It also fills in
     * fileData on the FileItem objects of the view model as a side effect, so later readers of
     * fileItemList find them parsed.
     */
    private void loadEditorState() {
        //video
        FileItem fileItem = null;
        // Video is taken only for a video view model and only when no video file name is set yet;
        // the first file item is taken as the video.
        if (TextUtils.isEmpty(mOriVideoFilename) && actiListItem != null && actiListItem.actiType == 1) {
            if (actiListItem.fileItemList != null && !actiListItem.fileItemList.isEmpty()) {
                fileItem = actiListItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                // fileData is parsed lazily from gsonData; a local item yields LocalFileData and a
                // remote one FileData, and the casts below rely on that pairing.
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    // A video activity uses a one-slot list and date array for the video or its
                    // thumbnail.
                    mFiles = new ArrayList<>(1);
                    mDates = new long[1];
                    mVideoSelected = true;
                    // A local video restores its trim bars and scroll position, and copies the bar
                    // positions into the original fields so createActivity and the change checks
                    // can tell whether the trim moved.
                    if (fileItem.local) {
                        LocalFileData data = (LocalFileData) fileItem.fileData;
                        String path = data.getSrcFilePath();
                        mFiles.add(path);
                        mDates[0] = getFileTimestamp(path);
                        mOriVideoFilename = path;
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
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    } else {
                        FileData data = (FileData) fileItem.fileData;
                        // For a remote video, element 1 of getFileUrl becomes both the original
                        // and current video name, while element 1 of the fitted image URL sized to
                        // mVideoThumbWidth by mVideoThumbHeight goes into mFiles.
                        String[] vstr = ImageUrlUtil.getFileUrl(data);
                        if (vstr != null) {
                            mOriVideoFilename = vstr[1];
                            mVideoRecoderFilename = mOriVideoFilename;
                        }
                        vstr = ImageUrlUtil.getFitinImageUrl(data, mVideoThumbWidth, mVideoThumbHeight, true);
                        if (vstr != null) {
                            mFiles.add(vstr[1]);
                            if (data.getOrigTime() != null) {
                                // The original time is converted with DateUtils.transferUTC2GMC
                                // before it becomes the video date; with no origTime, or no URL,
                                // mDates[0] stays 0.
                                mDates[0] = DateUtils.transferUTC2GMC(data.getOrigTime().getTime());
                            }
                        }
                    }
                }
            }
        }
        //photo
        int size = 0;
        // size counts every file item of the view model, video or photo, and is reused below when
        // choosing the date type.
        if (actiListItem != null && actiListItem.fileItemList != null) {
            size = actiListItem.fileItemList.size();
        }
        // Photos are loaded for any non-video view model that has at least one file item.
        if (actiListItem != null && actiListItem.actiType != 1 && size > 0) {
            ArrayList<String> files = new ArrayList<>(size);
            long[] dates = new long[size];
            int index = 0;
            for (FileItem fi : actiListItem.fileItemList) {
                // Each item's raw JSON goes into mGsonList before parsing, so items whose parse
                // fails are still listed there.
                if (mGsonList == null) {
                    mGsonList = new ArrayList();
                }
                mGsonList.add(fi.gsonData);
                if (fi.fileData == null) {
                    if (fi.local) {
                        fi.fileData = FileDataUtils.createLocalFileData(fi.gsonData);
                    } else {
                        fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                    }
                }
                // Items that still have no fileData after parsing are skipped, so files and dates
                // can end up shorter than size.
                if (fi.fileData != null) {
                    if (fi.local) {
                        if (fi.fileData instanceof LocalFileData) {
                            LocalFileData data = (LocalFileData) fi.fileData;
                            String path = data.getSrcFilePath();
                            files.add(path);
                            // A local photo always advances index, and its date comes from the
                            // file itself through getFileTimestamp.
                            dates[index++] = getFileTimestamp(path);
                            // Each local photo overwrites mQualityType, so the last local photo
                            // decides it: selectOri true gives 3, otherwise its stored quality, or
                            // -1 when none was stored.
                            boolean selectOri = data.getSelectOri() != null ? data.getSelectOri() : false;
                            if (selectOri) {
                                mQualityType = 3;
                            } else {
                                mQualityType = data.getQualityType() == null ? -1 :
                                        data.getQualityType();
                            }
                            mTmpQualityType = mQualityType;
                        }
                    } else {
                        if (fi.fileData instanceof FileData) {
                            FileData data = (FileData) fi.fileData;
                            // Remote photos are listed as fitted thumbnail URLs sized by
                            // mThumbWidth and mThumbHeight; findMatchingItem later uses the same
                            // sizes to recognise them. A photo with no URL is skipped and does not
                            // advance index.
                            String[] vstr = ImageUrlUtil.getFitinImageUrl(data, mThumbWidth, mThumbHeight, true);
                            if (vstr != null) {
                                files.add(vstr[1]);
                                if (data.getOrigTime() != null) {
                                    // With no origTime the slot keeps 0 but is still counted.
                                    dates[index] = data.getOrigTime().getTime();
                                }
                                index++;
                            }
                        }
                    }
                }
            }
            mFiles = files;
            // mCopyedFiles is a separate list holding the loaded paths.
            mCopyedFiles = new ArrayList<>(mFiles);
            // dates was sized for every file item and only the filled prefix is kept. Example: 3
            // items where one fails to parse give index 2 and a two-element mDates. With index 0
            // the previous mDates stays.
            if (index > 0) {
                mDates = new long[index];
                System.arraycopy(dates, 0, mDates, 0, index);
            }
        }

        // A single-photo share leaves mDes as it was; any other share takes the source text, or an
        // empty string when there is none.
        if (shareType != 1) {
            if (activity != null) {
                mDes = TextUtils.isEmpty(activity.getDes()) ? "" : activity.getDes();
            } else if (litActivity != null) {
                mDes = TextUtils.isEmpty(litActivity.getDes()) ? "" : litActivity.getDes();
            }
        }
        //audio
        if (actiListItem != null && actiListItem.audioData != null && shareType != 1) {
            if (actiListItem.localAudio) {
                LocalFileData data = (LocalFileData) actiListItem.audioData;
                mAudioTime = data.getDuration();
                mOriAudioFilename = data.getSrcFilePath();
                mAudioFilename = mOriAudioFilename;
            } else {
                FileData data = (FileData) actiListItem.audioData;
                mAudioTime = data.getDuration();
                String[] vstr = ImageUrlUtil.getFileUrl(data);
                // Remote audio needs both URL elements; element 1 becomes both the original and
                // the current audio name.
                if (vstr != null && vstr.length >= 2) {
                    mOriAudioFilename = vstr[1];
                    mAudioFilename = mOriAudioFilename;
                }
            }
            mAudioSelected = true;
        }
        Gson gson = GsonUtil.createGson();
        List<ActivityItem> litItemList = null;
        List<com.dw.btime.dto.activity.ActivityItem> itemList = null;
        // Location is read from whichever source exists, class first; a later type 6 item
        // overwrites an earlier one.
        if (litActivity != null) {
            litItemList = litActivity.getItemList();
        } else if (activity != null) {
            itemList = activity.getItemList();
        }
        if (litItemList != null) {
            for (int i = 0; i < litItemList.size(); i++) {
                ActivityItem item = litItemList.get(i);
                if (item == null) {
                    continue;
                }
                int type = item.getType();
                if (type == 6) {
                    if (shareType == 1) {
                        continue;
                    }
                    String source = item.getData();
                    if (source == null) {
                        continue;
                    }
                    LocationData locationData = null;
                    try {
                        // LatitudeE6 holds millionths of a degree, so 39904200 becomes 39.9042.
                        // Any exception, including one from a null parse result, is caught and
                        // printed and leaves earlier values in place; address and name are still
                        // copied whenever parsing produced an object.
                        locationData = gson.fromJson(source, LocationData.class);
                        mLatitude = (double) locationData.getLatitudeE6() / 1e6;
                        mLongitude = (double) locationData.getLongitudeE6() / 1e6;
                        mActivityLatLong = new Utils.LatLong();
                        mActivityLatLong.latitude = mLatitude;
                        mActivityLatLong.longitude = mLongitude;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (locationData != null) {
                        mAddress = locationData.getAddress();
                        mLocationTitle = locationData.getName();
                    }
                }
            }
        } else {
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                    if (item == null) {
                        continue;
                    }
                    int type = item.getType();
                    if (type == 6) {
                        if (shareType == 1) {
                            continue;
                        }
                        String source = item.getData();
                        if (source == null) {
                            continue;
                        }
                        LocationData locationData = null;
                        try {
                            locationData = gson.fromJson(source, LocationData.class);
                            mLatitude = (double) locationData.getLatitudeE6() / 1e6;
                            mLongitude = (double) locationData.getLongitudeE6() / 1e6;
                            mActivityLatLong = new Utils.LatLong();
                            mActivityLatLong.latitude = mLatitude;
                            mActivityLatLong.longitude = mLongitude;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (locationData != null) {
                            mAddress = locationData.getAddress();
                            mLocationTitle = locationData.getName();
                        }
                    }
                }
            }
        }
        // Either an address or a place name is enough to mark the location as added.
        if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = true;
        }
        // Every fresh start sets mFtChecked to true, whatever the source held.
        mFtChecked = true;
        // Without a source time the activity time defaults to now, and the edit time starts equal
        // to the original time.
        if (actiListItem != null && actiListItem.time != null) {
            mOriActiTime = actiListItem.time.getTime();
        } else {
            mOriActiTime = System.currentTimeMillis();
        }
        mEditActiTime = mOriActiTime;

        if (actiListItem != null && actiListItem.createTime != null) {
            mOriCreateTime = actiListItem.createTime.getTime();
        } else {
            // 0 marks an unknown create time and rules out date type 0 below.
            mOriCreateTime = 0;
        }
        // When the first loaded date is positive the comparison uses getLatelyDate(); otherwise it
        // uses the create time.
        long latelyDate = getLatelyDate();
        long date = mOriCreateTime;
        if (mDates != null && mDates.length != 0 && mDates[0] > 0) {
            date = latelyDate;
        }
        // within half an hour of the photo time counts as the photo date
        if (size > 0 && Math.abs(mOriActiTime - date) < 1800000L) {
            // Example: activity time 10:00 and photo date 09:45 differ by 900,000 ms, under the
            // limit, giving type 1; a text-only source made and timed on the same day gives type
            // 0; anything else gives type 2.
            mActiDateType = 1;
        } else if (mOriCreateTime != 0
                && DateUtils.isTheSameDay(mOriCreateTime, mOriActiTime)) {
            mActiDateType = 0;
        } else {
            mActiDateType = 2;
            // Type 2 keeps the original activity time as the custom date, so saving without
            // touching the date keeps that time.
            mCustomActiDate = mOriActiTime;
        }
        // getPhotoLatLong and checkActivityLatLong run last, after mActivityLatLong may have been
        // set from the source location.
        getPhotoLatLong();
        checkActivityLatLong();
    }

    @Override
    protected boolean hasAudioItem() {
        // Single-photo shares never report audio, matching the audio items stripped in
        // showThumbnailTypeInit.
        if (shareType == 1) {
            return false;
        }
        if (fromLitClass) {
            // Looks for an item of type 2 in the source list of the matching kind.
            return Utils.getLitActiItems((litActivity != null ? litActivity.getItemList() : null), 2) != null;
        } else {
            return Utils.getActiItem((activity != null ? activity.getItemList() : null), 2) != null;
        }
    }

    private void requestViewRangesIfMissing() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> activityViewRanges = activityMgr.getActivityViewRanges(uid, mCurBabyId);
        // Ranges are requested only when the cache for this user and baby is null or empty, so
        // opening the screen with cached ranges makes no request.
        if (activityViewRanges == null || activityViewRanges.isEmpty()) {
            activityMgr.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    @Override
    protected void saveActivity() {
        // Returns without saving if the description view was never set up.
        if (mDesEt == null) {
            return;
        }
        String des = mDesEt.getText().toString().trim();
        // An activity needs text, a file, a selected audio with a file name, or a selected video;
        // otherwise mIsSaving is cleared and a tip is shown.
        if (TextUtils.isEmpty(des) && (mFiles == null || mFiles.size() <= 0) &&
                !(mAudioSelected && !TextUtils.isEmpty(mAudioFilename)) && !mVideoSelected) {
            mIsSaving = false;
            CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            return;
        }
        // The limit counts chars of the trimmed text, so 1000 passes and 1001 is rejected.
        if (des.length() > 1000) {
            CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
            mIsSaving = false;
            return;
        }
        Activity act;
        if (fromLitClass) {
            act = createActivityFromLit(des);
        } else {
            act = createActivity(des);
        }
        // In both builders null comes only from the too-short audio check, which has already shown
        // its tip.
        if (act == null) {
            mIsSaving = false;
            return;
        }
        hideSoftKeyBoard(mDesEt);
        Intent intent = new Intent();
        // The caller receives the new local activity id; a null id is sent as 0.
        intent.putExtra("actId", act.getActid() == null ? 0L : act.getActid().longValue());
        setResult(RESULT_OK, intent);
        // finish() does not end this method, so the log entry and the timeline refresh message
        // below still run.
        finish();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Type", "Activity");
        addLog("Create_Acti", null, properties);
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid", mCurBabyId);
        msg.setData(bundle);
        // The refresh message carries the baby id under bid.
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_timeline_activity", msg);
    }

    /**
     * Builds the copy from a timeline source in a fixed order: video, then photos and audio only
     * when no video is selected, then first-time, then location. Unchanged source items are reused
     * with local 0; new media become LocalFileData JSON with local 1 and no actid. The result is
     * added to ActivityMgr and returned, or null is returned when a new audio file is too short.
     */
    private Activity createActivity(String des) {
        Activity activity = new Activity();
        ArrayList<com.dw.btime.dto.activity.ActivityItem> itemList = new ArrayList<>();
        // The source list has already been trimmed by showThumbnailTypeInit.
        List<com.dw.btime.dto.activity.ActivityItem> oldItemList = this.activity.getItemList();
        Gson gson = GsonUtil.createGson();
        com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(oldItemList, 1);
        if (item != null) {
            if (mVideoSelected && !TextUtils.isEmpty(mVideoRecoderFilename)) {
                // Reuse needs the same file and both trim bars unmoved; any other change records
                // the video again as a local file with its trim and position data.
                if (!TextUtils.isEmpty(mOriVideoFilename) && mOriVideoFilename.equals(mVideoRecoderFilename) && mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft) {
                    // The source item object itself goes into the new list, so its local flag is
                    // also changed on the source.
                    item.setLocal(0);
                    itemList.add(item);
                } else {
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mRecoderOriVideo);
                    localFileData.setFarm("file");
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    item.setData(gson.toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);
                    itemList.add(item);
                }
            }
        } else if (mVideoSelected) {
            item = new com.dw.btime.dto.activity.ActivityItem();
            LocalFileData localFileData = new LocalFileData();
            String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            localFileData.setFilePath(mVideoRecoderFilename);
            localFileData.setSrcFilePath(mRecoderOriVideo);
            localFileData.setFarm("file");
            localFileData.setWidth(mVideoWidth);
            localFileData.setHeight(mVideoHeight);
            localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
            localFileData.setVideoTrimRight(mRightTrimBarLeft);
            localFileData.setVideoTrimScroll(mScrollPos);
            localFileData.setVideoStartPos(mStartPos);
            localFileData.setVideoEndPos(mEndPos);
            localFileData.setVideoMode(mVideoMode);
            if (!TextUtils.isEmpty(mOriVideoFilename)) {
                if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                    if (mOriVideoFilename.equals(mVideoRecoderFilename)) {
                        // A duration is set only when the recorded file is the original: the
                        // trimmed span rounded down to whole thousands by integer division, e.g. 0
                        // to 12345 stores 12000.
                        localFileData.setDuration((mEndPos - mStartPos) / 1000 * 1000);
                    }
                }
            }
            item.setData(gson.toJson(localFileData));
            item.setActid(null);
            item.setLocal(1);
            item.setType(1);
            itemList.add(item);
        }
        // Photos and audio are added only when no video is selected, so a video copy never carries
        // them.
        if (!mVideoSelected) {
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); i++) {
                    String filePath = mFiles.get(i);
                    // Only paths whose media type is 1 are added; other entries in mFiles are left
                    // out.
                    if (BTFileUtils.getMediaType(filePath) == 1) {
                        // A photo found in the source by containActiItem is reused as is apart
                        // from local 0.
                        com.dw.btime.dto.activity.ActivityItem ai = containActiItem(oldItemList, filePath);
                        if (ai != null) {
                            ai.setLocal(0);
                            itemList.add(ai);
                        } else {
                            item = new com.dw.btime.dto.activity.ActivityItem();
                            LocalFileData localFileData = new LocalFileData();
                            // mTmpQualityType, seeded in loadEditorState, is stored on each new
                            // photo.
                            localFileData.setQualityType(mTmpQualityType);
                            String ext = BTFileUtils.getFileType(filePath);
                            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                            // The upload path is derived from the source path under the activity
                            // upload folder, while the source path is kept separately.
                            localFileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadActPath()));
                            localFileData.setSrcFilePath(filePath);
                            localFileData.setFarm("file");
                            // getImageSize returns width then height.
                            int[] size = BTBitmapUtils.getImageSize(filePath, true);
                            localFileData.setWidth(size[0]);
                            localFileData.setHeight(size[1]);
                            item.setData(gson.toJson(localFileData));
                            item.setActid(null);
                            item.setLocal(1);
                            item.setType(0);
                            itemList.add(item);
                        }
                    }
                }
            }
            if (mAudioSelected) {
                String filePath = mAudioFilename;
                // An empty current audio name keeps the source audio only when the original name
                // is empty too and this is not a single-photo share.
                if (TextUtils.isEmpty(filePath)) {
                    if (TextUtils.isEmpty(mOriAudioFilename) && shareType != 1) {
                        com.dw.btime.dto.activity.ActivityItem ai = Utils.getActiItem(oldItemList, 2);
                        if (ai != null) {
                            ai.setLocal(0);
                            itemList.add(ai);
                        }
                    }
                } else {
                    // A name equal to the original reuses the source audio item.
                    if (filePath.equals(mOriAudioFilename)) {
                        com.dw.btime.dto.activity.ActivityItem ai = Utils.getActiItem(oldItemList, 2);
                        if (ai != null) {
                            ai.setLocal(0);
                            itemList.add(ai);
                        }
                    } else {
                        File file = new File(filePath);
                        // A new recording must exist and be at least 1024 bytes; otherwise a tip
                        // shows and null aborts the whole save, including the items built so far.
                        if (!file.exists() || file.length() < 1024L) {
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }
                        item = new com.dw.btime.dto.activity.ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(filePath);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        localFileData.setFilePath(filePath);
                        localFileData.setSrcFilePath(filePath);
                        localFileData.setFarm("file");
                        int audioDuration = 0;
                        // Duration comes from a temporary MediaPlayer released right away; if
                        // create returns null the duration stays 0.
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                        if (mp != null) {
                            audioDuration = mp.getDuration();
                            mp.release();
                        }
                        localFileData.setDuration(audioDuration);
                        item.setData(gson.toJson(localFileData));
                        item.setActid(null);
                        item.setLocal(1);
                        item.setType(2);
                        itemList.add(item);
                    }
                }
            }
        }

        // The first-time item is always new. With mFtChecked its description is the
        // str_add_new_first_time text followed by mFtDes; otherwise it is mFtDes alone.
        if (mFirstSelected) {
            item = new com.dw.btime.dto.activity.ActivityItem();
            FirstTimeData firstTimeData = new FirstTimeData();
            if (mFtChecked) {
                firstTimeData.setDes(getResources().getString(R.string.str_add_new_first_time) + mFtDes);
            } else {
                firstTimeData.setDes(mFtDes);
            }
            firstTimeData.setFTid(mFtId);
            firstTimeData.setRecordTime(new Date());

            // Colour and icon data are copied from the cached first-time entry for this baby and
            // id, when one exists.
            FirstTimeData firstTimeDataCac = BTEngine.singleton().getActivityMgr().getFtData(mCurBabyId, mFtId);
            if (firstTimeDataCac != null) {
                firstTimeData.setNormalColor(firstTimeDataCac.getNormalColor());
                firstTimeData.setSmallIconData(firstTimeDataCac.getSmallIconData());
                firstTimeData.setBigIconData(firstTimeDataCac.getBigIconData());
            }
            item.setData(gson.toJson(firstTimeData));
            item.setActid(null);
            item.setLocal(0);
            item.setType(7);
            itemList.add(item);
        }
        // A location item is written only when mLocationAdded, so a source location the user
        // removed is not carried over.
        item = Utils.getActiItem(oldItemList, 6);
        if (item != null) {
            if (mLocationAdded) {
                String dataSource = item.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                // Degrees go back to integer millionths, rounded, so a stored value read back
                // as degrees gives the same number. The resulting JSON is compared with the old
                // item's data.
                locationData.setLatitudeE6((int) Math.round(mLatitude * 1e6));
                locationData.setLongitudeE6((int) Math.round(mLongitude * 1e6));
                String data = gson.toJson(locationData);
                // When the rebuilt JSON differs, the source item's data is overwritten and a new
                // item with that JSON is added; when equal, a new item copies the source JSON.
                if (!data.equals(dataSource)) {
                    item.setData(data);
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(gson.toJson(locationData));
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    itemList.add(item);
                } else {
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(dataSource);
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    itemList.add(item);
                }
            }
        } else {
            if (mLocationAdded) {
                item = new com.dw.btime.dto.activity.ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                // Without an older item to compare against, degrees become integer millionths by a
                // plain cast, which truncates toward zero.
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                item.setData(gson.toJson(locationData));
                item.setActid(null);
                item.setLocal(0);
                item.setType(6);
                itemList.add(item);
            }
        }

        // An empty list leaves itemNum and itemList unset instead of zero and empty.
        if (itemList.size() > 0) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }
        BTEngine eng = BTEngine.singleton();
        // Privacy is set to null whatever the source had.
        activity.setPrivacy(null);
        activity.setDes(des);
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, activity));
        // customTime is the source time, or now when the source has none.
        long customTime = System.currentTimeMillis();
        if (this.activity.getActiTime() != null) {
            customTime = this.activity.getActiTime().getTime();
        }

        long date = customTime;
        // Type 2 with mCustomActiDate of -100 falls back to customTime. Types 0 and 1 use
        // mEditActiTime, which loadEditorState set to the original time.
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            date = mCustomActiDate;
        } else if (mActiDateType == 1
                || mActiDateType == 0) {
            date = mEditActiTime;
        }
        // When the chosen time equals customTime the source's Date object is set directly;
        // otherwise a new Date is made.
        if (date != customTime) {
            activity.setActiTime(new Date(date));
        } else {
            activity.setActiTime(this.activity.getActiTime());
        }
        // The copy gets a fresh create time, this baby, the current user as owner, local 1 and a
        // newly generated id before addActivity.
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(mCurBabyId);
        activity.setOwner(eng.getUserMgr().getUID());
        activity.setLocal(1);
        activity.setActid(ActivityMgr.generateActivityId());
        eng.getActivityMgr().addActivity(activity, true);
        // Each successful build updates the upload photo time in Config and sends
        // msg.prompt.add.activity.
        BTEngine.singleton().getConfig().setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", msg);
        return activity;
    }

    /**
     * Same build order as createActivity for a class source, but every item is a new timeline
     * ActivityItem; reused class items contribute only their data JSON. No first-time item is
     * written, and the activity time is always a new Date.
     */
    private Activity createActivityFromLit(String des) {
        Activity activity = new Activity();
        ArrayList<com.dw.btime.dto.activity.ActivityItem> itemList = new ArrayList<>();
        com.dw.btime.dto.activity.ActivityItem item;
        List<ActivityItem> oldItemList = this.litActivity.getItemList();
        Gson gson = GsonUtil.createGson();
        ActivityItem litActivityItem = Utils.getLitActiItem(oldItemList, 1);
        if (litActivityItem != null) {
            if (mVideoSelected && !TextUtils.isEmpty(mVideoRecoderFilename)) {
                // Reuse follows the same rule as for timeline videos, but the class item's JSON is
                // copied into a new non-local item.
                if (!TextUtils.isEmpty(mOriVideoFilename) && mOriVideoFilename.equals(mVideoRecoderFilename) && mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft) {
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(litActivityItem.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(1);
                    itemList.add(item);
                } else {
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mRecoderOriVideo);
                    localFileData.setFarm("file");
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    item.setData(gson.toJson(localFileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(1);
                    itemList.add(item);
                }
            }
        } else if (mVideoSelected) {
            item = new com.dw.btime.dto.activity.ActivityItem();
            LocalFileData localFileData = new LocalFileData();
            String ext = BTFileUtils.getFileType(mVideoRecoderFilename);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            localFileData.setFilePath(mVideoRecoderFilename);
            localFileData.setSrcFilePath(mRecoderOriVideo);
            localFileData.setFarm("file");
            localFileData.setWidth(mVideoWidth);
            localFileData.setHeight(mVideoHeight);
            localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
            localFileData.setVideoTrimRight(mRightTrimBarLeft);
            localFileData.setVideoTrimScroll(mScrollPos);
            localFileData.setVideoStartPos(mStartPos);
            localFileData.setVideoEndPos(mEndPos);
            localFileData.setVideoMode(mVideoMode);
            if (!TextUtils.isEmpty(mOriVideoFilename)) {
                if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                    if (mOriVideoFilename.equals(mVideoRecoderFilename)) {
                        localFileData.setDuration((mEndPos - mStartPos) / 1000 * 1000);
                    }
                }
            }
            item.setData(gson.toJson(localFileData));
            item.setActid(null);
            item.setLocal(1);
            item.setType(1);
            itemList.add(item);
        }
        if (!mVideoSelected) {
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); i++) {
                    String filePath = mFiles.get(i);
                    if (BTFileUtils.getMediaType(filePath) == 1) {
                        // findMatchingItem searches type 0 class items by path or file name; a
                        // match copies its JSON as a non-local photo.
                        ActivityItem ai = findMatchingItem(oldItemList, filePath, 0);
                        if (ai != null) {
                            item = new com.dw.btime.dto.activity.ActivityItem();
                            item.setData(ai.getData());
                            item.setActid(null);
                            item.setLocal(0);
                            item.setType(0);
                            itemList.add(item);
                        } else {
                            item = new com.dw.btime.dto.activity.ActivityItem();
                            LocalFileData localFileData = new LocalFileData();
                            String ext = BTFileUtils.getFileType(filePath);
                            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                            localFileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadActPath()));
                            localFileData.setSrcFilePath(filePath);
                            localFileData.setFarm("file");
                            int[] size = BTBitmapUtils.getImageSize(filePath, true);
                            localFileData.setWidth(size[0]);
                            localFileData.setHeight(size[1]);
                            item.setData(gson.toJson(localFileData));
                            item.setActid(null);
                            item.setLocal(1);
                            item.setType(0);
                            itemList.add(item);
                        }
                    }
                }
            }

            if (mAudioSelected) {
                String filePath = mAudioFilename;
                if (TextUtils.isEmpty(filePath)) {
                    if (TextUtils.isEmpty(mOriAudioFilename) && shareType != 1) {
                        litActivityItem = Utils.getLitActiItem(oldItemList, 2);
                        if (litActivityItem != null) {
                            item = new com.dw.btime.dto.activity.ActivityItem();
                            item.setData(litActivityItem.getData());
                            item.setActid(null);
                            item.setLocal(0);
                            item.setType(2);
                            itemList.add(item);
                        }
                    }
                } else {
                    if (filePath.equals(mOriAudioFilename)) {
                        litActivityItem = Utils.getLitActiItem(oldItemList, 2);
                        if (litActivityItem != null) {
                            item = new com.dw.btime.dto.activity.ActivityItem();
                            item.setData(litActivityItem.getData());
                            item.setActid(null);
                            item.setLocal(0);
                            item.setType(2);
                            itemList.add(item);
                        }
                    } else {
                        File file = new File(filePath);
                        if (!file.exists() || file.length() < 1024L) {
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }

                        item = new com.dw.btime.dto.activity.ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(filePath);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        localFileData.setFilePath(filePath);
                        localFileData.setSrcFilePath(filePath);
                        localFileData.setFarm("file");
                        int audioDuration = 0;
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
                        if (mp != null) {
                            audioDuration = mp.getDuration();
                            mp.release();
                        }
                        localFileData.setDuration(audioDuration);
                        item.setData(gson.toJson(localFileData));
                        item.setActid(null);
                        item.setLocal(1);
                        item.setType(2);
                        itemList.add(item);
                    }
                }
            }
        }
        // The class location item is compared the same way as in createActivity; on a difference
        // its data is overwritten too.
        ActivityItem litActivityItemLocation = Utils.getLitActiItem(oldItemList, 6);
        if (litActivityItemLocation != null) {
            if (mLocationAdded) {
                String dataSource = litActivityItemLocation.getData();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) Math.round(mLatitude * 1e6));
                locationData.setLongitudeE6((int) Math.round(mLongitude * 1e6));
                String data = gson.toJson(locationData);
                if (!data.equals(dataSource)) {
                    litActivityItemLocation.setData(data);
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(gson.toJson(locationData));
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    itemList.add(item);
                } else {
                    item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setData(litActivityItemLocation.getData());
                    item.setActid(null);
                    item.setLocal(0);
                    item.setType(6);
                    itemList.add(item);
                }
            }
        } else {
            if (mLocationAdded) {
                item = new com.dw.btime.dto.activity.ActivityItem();
                LocationData locationData = new LocationData();
                locationData.setAddress(mAddress);
                locationData.setName(mLocationTitle);
                locationData.setLatitudeE6((int) (mLatitude * 1e6));
                locationData.setLongitudeE6((int) (mLongitude * 1e6));
                item.setData(gson.toJson(locationData));
                item.setActid(null);
                item.setLocal(0);
                item.setType(6);
                itemList.add(item);
            }
        }

        if (itemList.size() > 0) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }
        BTEngine eng = BTEngine.singleton();
        activity.setPrivacy(null);
        activity.setDes(des);
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, activity));
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        long customTime = System.currentTimeMillis();
        // The class time is a millisecond Long; null, zero or negative falls back to now.
        if (litActivity.getActiTime() != null && litActivity.getActiTime() > 0) {
            customTime = litActivity.getActiTime();
        }

        // Same date choice as createActivity: type 2 with a set custom date, types 0 and 1 the
        // edit time, otherwise customTime.
        long date = customTime;
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            date = mCustomActiDate;
        } else if (mActiDateType == 1
                || mActiDateType == 0) {
            date = mEditActiTime;
        }
        activity.setActiTime(new Date(date));

        activity.setBID(mCurBabyId);
        activity.setOwner(eng.getUserMgr().getUID());
        activity.setLocal(1);
        activity.setActid(ActivityMgr.generateActivityId());
        eng.getActivityMgr().addActivity(activity, true);
        BTEngine.singleton().getConfig().setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", msg);
        return activity;
    }

    /**
     * Compares the editor with the timeline source step by step, and once a step finds a change
     * the later steps are skipped: media, location, first-time, visible list, text, then trim
     * bars. Returns false when there is no timeline source or no view model.
     */
    private boolean hasEditChanged(String des) {
        List<com.dw.btime.dto.activity.ActivityItem> oldItemList = null;
        if (activity == null || actiListItem == null) {
            return false;
        }
        if (activity != null) {
            oldItemList = activity.getItemList();
        }
        boolean changed = false;
        // A video view model counts as changed when the recorded name is empty or not the
        // original.
        if (actiListItem.actiType == 1) {
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            } else {
                changed = true;
            }
        } else {
            int size = 0;
            if (actiListItem.fileItemList != null) {
                size = actiListItem.fileItemList.size();
            }
            if (mFiles != null && mFiles.size() > 0) {
                // Photos change when the count differs from the view model's file items or any
                // path in mFiles is not found by getItemPhoto.
                if (mFiles.size() != size)
                    changed = true;
                if (!changed) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        String newFilePath = mFiles.get(i);
                        FileItem fi = getItemPhoto(newFilePath);
                        if (fi == null) {
                            changed = true;
                        }
                    }
                }
            } else {
                if (size != 0) {
                    changed = true;
                }
            }
            if (!changed) {
                // Audio changes when the current and original names differ; TextUtils treats null
                // and empty alike.
                if (mAudioSelected) {
                    String path = mAudioFilename;
                    if (TextUtils.isEmpty(path)) {
                        if (!TextUtils.isEmpty(mOriAudioFilename))
                            changed = true;
                    } else if (!path.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(mOriAudioFilename))
                        changed = true;
                }
            }
        }
        if (!changed) {
            // The location rebuilt from the fields must match the source JSON exactly; removing a
            // source location or adding a new one is a change.
            com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(oldItemList, 6);
            if (item != null) {
                if (mLocationAdded) {
                    String dataSource = item.getData();
                    LocationData locationData = new LocationData();
                    locationData.setAddress(mAddress);
                    locationData.setName(mLocationTitle);
                    locationData.setLatitudeE6((int) Math.round(mLatitude * 1e6));
                    locationData.setLongitudeE6((int) Math.round(mLongitude * 1e6));
                    Gson gson = GsonUtil.createGson();
                    String data = gson.toJson(locationData);
                    if (!data.equals(dataSource)) {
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
        if (!changed) {
            com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(oldItemList, 7);
            if (item != null) {
                if (mFirstSelected) {
                    long nid = mFtId;
                    long oid = -1;
                    Gson gson = GsonUtil.createGson();
                    String source = item.getData();
                    if (!TextUtils.isEmpty(source)) {
                        FirstTimeData ftd = null;
                        try {
                            ftd = gson.fromJson(source, FirstTimeData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ftd != null) {
                            oid = ftd.getFTid() != null ? ftd.getFTid() : -1;
                        }
                    }
                    // A different first-time entry counts only when both ids are non-negative: old
                    // 4 and new 9 is a change, old -1 and new 9 is not. Deselecting a source
                    // first-time item is a change.
                    if (nid >= 0 && oid >= 0 && oid != nid) {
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
            // Any non-null visible list counts as a change, even an empty one; the list is also
            // sorted in place.
            if (mVisibles != null) {
                changed = true;
                Collections.sort(mVisibles);
            }
        }
        if (!changed) {
            // The trimmed edit text is compared with the source text; an empty edit equals both a
            // null and an empty source.
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(activity.getDes()))
                    changed = true;
            } else if (!des.equals(activity.getDes())) {
                changed = true;
            }
        }
        if (!changed) {
            // Last, moving either trim bar counts as a change.
            changed = !(mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft);
        }
        return changed;
    }

    /**
     * Same steps as hasEditChanged for a class source, except the first-time step: any selected
     * first-time entry counts as a change.
     */
    private boolean hasLitEditChanged(String des) {
        List<ActivityItem> oldItemList = null;
        if (litActivity == null || actiListItem == null) {
            return false;
        }
        if (litActivity != null) {
            oldItemList = litActivity.getItemList();
        }
        boolean changed = false;
        if (actiListItem.actiType == 1) {
            if (!TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            } else {
                changed = true;
            }
        } else {
            int size = 0;
            if (actiListItem.fileItemList != null) {
                size = actiListItem.fileItemList.size();
            }
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != size)
                    changed = true;
                if (!changed) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        String newFilePath = mFiles.get(i);
                        FileItem fi = getItemPhoto(newFilePath);
                        if (fi == null) {
                            changed = true;
                        }
                    }
                }
            } else {
                if (size != 0) {
                    changed = true;
                }
            }
            if (!changed) {
                if (mAudioSelected) {
                    String path = mAudioFilename;
                    if (TextUtils.isEmpty(path)) {
                        if (!TextUtils.isEmpty(mOriAudioFilename))
                            changed = true;
                    } else if (!path.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(mOriAudioFilename))
                        changed = true;
                }
            }
        }
        if (!changed) {
            ActivityItem item = Utils.getLitActiItem(oldItemList, 6);
            if (item != null) {
                if (mLocationAdded) {
                    String dataSource = item.getData();
                    LocationData locationData = new LocationData();
                    locationData.setAddress(mAddress);
                    locationData.setName(mLocationTitle);
                    locationData.setLatitudeE6((int) Math.round(mLatitude * 1e6));
                    locationData.setLongitudeE6((int) Math.round(mLongitude * 1e6));
                    Gson gson = GsonUtil.createGson();
                    String data = gson.toJson(locationData);
                    if (!data.equals(dataSource)) {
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
        if (!changed) {
            if (mFirstSelected) {
                changed = true;
            }
        }
        if (!changed) {
            if (mVisibles != null) {
                changed = true;
                Collections.sort(mVisibles);
            }
        }
        if (!changed) {
            if (TextUtils.isEmpty(des)) {
                if (!TextUtils.isEmpty(litActivity.getDes()))
                    changed = true;
            } else if (!des.equals(litActivity.getDes())) {
                changed = true;
            }
        }
        if (!changed) {
            changed = !(mOriLeftTrimBarLeft == mLeftTrimBarLeft && mOriRightTrimBarLeft == mRightTrimBarLeft);
        }
        return changed;
    }

    /**
     * Returns the first item of the given type that refers to filePath, or null. Local items match
     * when their source path equals filePath ignoring case. Remote items match when the file name
     * of their fitted thumbnail URL, built with the same sizes as loadEditorState, equals the file
     * name of filePath; e.g. a path ending in /123.jpg matches a thumbnail URL ending in /123.jpg.
     */
    private ActivityItem findMatchingItem(List<ActivityItem> itemList, String filePath, int type) {
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem ai = itemList.get(i);
                if (ai != null) {
                    if (ai.getType() == type) {
                        boolean filterCond = false;
                        // LitClassMgr.isLocal decides which JSON shape the data is parsed as.
                        if (LitClassMgr.isLocal(ai)) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(ai.getData());
                            if (localFileData != null) {
                                filterCond = filePath.equalsIgnoreCase(localFileData.getSrcFilePath());
                            }
                        } else {
                            FileData fileData = FileDataUtils.createFileData(ai.getData());
                            String[] vstr = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                            if (vstr != null && !TextUtils.isEmpty(vstr[1])) {
                                filterCond = TextUtils.equals(BTFileUtils.getFileNameByPath(vstr[1]), BTFileUtils.getFileNameByPath(filePath));
                            }
                        }
                        if (filterCond) {
                            return ai;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected List<FileItem> getFileItemList() {
        // Gives the base class the view model's file items, or null before initActiData has run.
        return actiListItem == null ? null : actiListItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        // True only when initActiData saw a video item.
        if (actiListItem != null) {
            return actiListItem.actiType == 1;
        }
        return false;
    }

    /**
     * Builds actiListItem from whichever source is set, walking its items in order: audio becomes
     * audioData, location becomes locationData, photos and videos become FileItem entries keyed to
     * the activity. With neither source the view model stays empty. Single-photo shares keep only
     * the photo whose item id equals itemId.
     */
    private void initActiData() {
        actiListItem = new ActiListItem(0);
        if (litActivity != null) {
            actiListItem.actState = 2;
            actiListItem.bid = mCurBabyId;
            if (litActivity.getActid() != null) {
                actiListItem.actId = litActivity.getActid();
            } else {
                actiListItem.actId = 0;
            }
            actiListItem.key = BaseItem.createKey(actiListItem.actId);
            // actiType starts at 4096 and is replaced by 1 for a video item or 4 for a welcome
            // item.
            actiListItem.actiType = 4096;
            actiListItem.days = 0;
            if (litActivity.getActiTime() != null) {
                actiListItem.time = new Date(litActivity.getActiTime());
            }
            if (litActivity.getCreateTime() != null) {
                actiListItem.createTime = new Date(System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(litActivity.getDes())) {
                actiListItem.des = SmileyParser.getInstance().addSmileySpans(
                        this, litActivity.getDes().trim(), false);
            } else {
                actiListItem.des = "";
            }
            if (litActivity.getItemNum() != null) {
                // A single-photo share always reports one item, whatever the source count.
                if (shareType == 1) {
                    actiListItem.itemNum = 1;
                } else {
                    actiListItem.itemNum = litActivity.getItemNum();
                }
            } else {
                actiListItem.itemNum = 0;
            }
            actiListItem.audioNum = 0;
            actiListItem.audioData = null;

            if (actiListItem.fileItemList == null) {
                actiListItem.fileItemList = new ArrayList<FileItem>();
            }
            // placeholder ids for items that have no server id yet
            long index = -100;
            int order = 0;
            List<ActivityItem> itemList = litActivity.getItemList();
            Gson gson = GsonUtil.createGson();
            if (itemList != null) {
                // order is the position in the source list, null entries included, and becomes the
                // FileItem order.
                for (order = 0; order < itemList.size(); order++) {
                    ActivityItem item = itemList.get(order);
                    if (item == null) {
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null) {
                        type = item.getType();
                    }
                    // Every audio item raises audioNum, but audioData comes from the last one that
                    // has data.
                    if (type == 2) {
                        actiListItem.audioNum++;
                        if (item.getData() != null) {
                            String data = item.getData();
                            actiListItem.localAudio = LitClassMgr.isLocal(item);
                            if (actiListItem.localAudio) {
                                actiListItem.audioData = FileDataUtils.createLocalFileData(data);
                            } else {
                                actiListItem.audioData = FileDataUtils.createFileData(data);
                            }
                            if (item.getItemid() != null) {
                                actiListItem.audioDataItemId = item.getItemid();
                            } else {
                                actiListItem.audioDataItemId = 0;
                            }
                        }
                    } else if (type == 6) {
                        String data = item.getData();
                        try {
                            if (data != null) {
                                actiListItem.locationData = gson.fromJson(data, LocationData.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == 0) {
                        if (!TextUtils.isEmpty(item.getData())) {
                            if (shareType == 1) {
                                // In a single-photo share a photo is kept only if its item id
                                // equals itemId; photos with no id are dropped.
                                if (item.getItemid() != null) {
                                    if (item.getItemid() != itemId) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            FileItem fi = new FileItem(actiListItem.itemType, order, 1, actiListItem.key);
                            fi.local = LitClassMgr.isLocal(item);
                            fi.isVideo = false;
                            // Data that contains http is kept as a URL; anything else is treated
                            // as file JSON in gsonData.
                            if (item.getData().contains("http")) {
                                fi.url = item.getData();
                            } else {
                                fi.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fi.id = item.getItemid();
                            } else {
                                // Example: the first two items without ids get -100 and -101.
                                fi.id = index--;
                            }
                            // Long images are marked with fitType 2.
                            if (FileDataUtils.isLongImage(fi.gsonData, fi.local)) {
                                fi.fitType = 2;
                            }
                            actiListItem.fileItemList.add(fi);
                        }
                    } else if (type == 1) {
                        // Video items are not filtered by itemId, even in a single-photo share.
                        FileItem fi = new FileItem(actiListItem.itemType, order, actiListItem.key);
                        fi.local = LitClassMgr.isLocal(item);
                        fi.isVideo = true;
                        if (item.getData().contains("http")) {
                            fi.url = item.getData();
                        } else {
                            fi.gsonData = item.getData();
                        }
                        if (item.getItemid() != null) {
                            fi.id = item.getItemid();
                        } else {
                            fi.id = index--;
                        }
                        // Any video item turns the whole view model into a video activity (type
                        // 1). loadEditorState and the change checks branch on this.
                        actiListItem.actiType = 1;
                        if (FileDataUtils.isLongImage(fi.gsonData, fi.local)) {
                            fi.fitType = 2;
                        }
                        actiListItem.fileItemList.add(fi);
                    } else if (type == 5) {
                        //Welcome Activity
                        actiListItem.des = getString(R.string.str_lit_class_welcome_activity);
                        actiListItem.actiType = 4;
                    }
                }
            }

            // When no audio item carried data, audioNum goes back to 0, so counted audio items
            // without data do not show as audio.
            if (actiListItem.audioData == null) {
                actiListItem.audioNum = 0;
            }
        } else if (activity != null) {
            actiListItem.actState = 2;
            if (activity.getActid() != null) {
                actiListItem.actId = activity.getActid();
            } else {
                actiListItem.actId = 0;
            }
            actiListItem.key = BaseItem.createKey(actiListItem.actId);
            actiListItem.actiType = 4096;
            actiListItem.days = 0;
            actiListItem.time = activity.getActiTime();
            actiListItem.createTime = activity.getCreateTime();
            if (!TextUtils.isEmpty(activity.getDes())) {
                actiListItem.des = SmileyParser.getInstance().addSmileySpans(
                        this, activity.getDes().trim(), false);
            } else {
                actiListItem.des = "";
            }
            if (activity.getItemNum() != null) {
                actiListItem.itemNum = activity.getItemNum();
            } else {
                actiListItem.itemNum = 0;
            }
            actiListItem.audioNum = 0;
            actiListItem.audioData = null;

            if (actiListItem.fileItemList == null) {
                actiListItem.fileItemList = new ArrayList<FileItem>();
            }
            // placeholder ids for items that have no server id yet
            long index = -100;
            int order;
            List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
            Gson gson = GsonUtil.createGson();
            if (itemList != null) {
                for (order = 0; order < itemList.size(); order++) {
                    com.dw.btime.dto.activity.ActivityItem item = itemList.get(order);
                    if (item == null) {
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null) {
                        type = item.getType();
                    }
                    if (type == 2) {
                        // Timeline single-photo shares skip audio here as well as in
                        // showThumbnailTypeInit.
                        if (shareType == 1) {
                            continue;
                        }
                        actiListItem.audioNum++;
                        if (item.getData() != null) {
                            String data = item.getData();
                            // Timeline items use ActivityMgr.isLocal where the class branch uses
                            // LitClassMgr.isLocal.
                            actiListItem.localAudio = ActivityMgr.isLocal(item);
                            if (actiListItem.localAudio) {
                                actiListItem.audioData = FileDataUtils.createLocalFileData(data);
                            } else {
                                actiListItem.audioData = FileDataUtils.createFileData(data);
                            }
                            if (item.getItemid() != null) {
                                actiListItem.audioDataItemId = item.getItemid();
                            } else {
                                actiListItem.audioDataItemId = 0;
                            }
                        }
                    } else if (type == 6) {
                        String data = item.getData();
                        try {
                            if (data != null) {
                                actiListItem.locationData = gson.fromJson(data, LocationData.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == 3
                            || type == 8
                            || type == 4
                            || type == 5) {
                        // these item types are not shown here
                    } else if (type == 0) {
                        if (!TextUtils.isEmpty(item.getData())) {
                            if (shareType == 1) {
                                if (item.getItemid() != null) {
                                    if (item.getItemid() != itemId) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            FileItem fi = new FileItem(actiListItem.itemType, order, 1, actiListItem.key);
                            fi.local = ActivityMgr.isLocal(item);
                            fi.isVideo = false;
                            if (item.getData().contains("http")) {
                                fi.url = item.getData();
                            } else {
                                fi.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fi.id = item.getItemid();
                            } else {
                                fi.id = index--;
                            }
                            if (FileDataUtils.isLongImage(fi.gsonData, fi.local)) {
                                fi.fitType = 2;
                            }
                            actiListItem.fileItemList.add(fi);
                        }
                    } else if (type == 1) {
                        FileItem fi = new FileItem(actiListItem.itemType, order, actiListItem.key);
                        fi.local = ActivityMgr.isLocal(item);
                        fi.isVideo = true;
                        if (item.getData().contains("http")) {
                            fi.url = item.getData();
                        } else {
                            fi.gsonData = item.getData();
                        }
                        if (item.getItemid() != null) {
                            fi.id = item.getItemid();
                        } else {
                            fi.id = index--;
                        }
                        actiListItem.actiType = 1;
                        if (FileDataUtils.isLongImage(fi.gsonData, fi.local)) {
                            fi.fitType = 2;
                        }
                        actiListItem.fileItemList.add(fi);
                    }
                }
            }

            if (actiListItem.audioData == null) {
                actiListItem.audioNum = 0;
            }
        }
    }

    /**
     * Trims the source object from the intent in place before the view model is built. For a
     * single-photo share it clears the text and removes audio and location items, and for timeline
     * sources first-time items too; otherwise it removes the timeline first-time item and leaves
     * class sources alone.
     */
    private void showThumbnailTypeInit() {
        if (activity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> oldItemList = activity.getItemList();
            if (shareType == 1) {
                activity.setDes("");
                if (oldItemList != null) {
                    // Walking backwards keeps the remaining indices valid while removing; removing
                    // index 3 leaves indices 0 to 2 unchanged for the next steps.
                    for (int i = oldItemList.size() - 1; i >= 0; i--) {
                        com.dw.btime.dto.activity.ActivityItem item = oldItemList.get(i);
                        if (item != null && item.getType() != null) {
                            if (item.getType() == 2
                                    || item.getType() == 6
                                    || item.getType() == 7) {
                                oldItemList.remove(i);
                            }
                        }
                    }
                }
            } else {
                // Only the item Utils.getActiItem finds for type 7 is removed.
                com.dw.btime.dto.activity.ActivityItem item = Utils.getActiItem(oldItemList, 7);
                if (item != null) {
                    oldItemList.remove(item);
                    activity.setItemList(oldItemList);
                }
            }
        } else if (litActivity != null) {
            List<ActivityItem> oldItemList = litActivity.getItemList();
            if (shareType == 1) {
                litActivity.setDes("");
                if (oldItemList != null) {
                    for (int i = oldItemList.size() - 1; i >= 0; i--) {
                        ActivityItem item = oldItemList.get(i);
                        if (item != null && item.getType() != null) {
                            if (item.getType() == 2
                                    || item.getType() == 6) {
                                oldItemList.remove(i);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the audio screen with the current audio. pathsync is the local source path, or for
     * remote audio URL element 1 with element 0 as pathorig and the stored duration; it is
     * replaced by mAudioFilename when that differs from the original. Remote audio with no URL
     * shows error 100 and opens nothing.
     */
    @Override
    protected void toAudioAct() {
        String pathorig = null;
        String pathsync = null;
        long duration = 0;
        if (actiListItem != null) {
            if (actiListItem.localAudio) {
                // The cast depends on localAudio as set by initActiData, so audioData must have
                // been built in the same branch.
                LocalFileData data = (LocalFileData) actiListItem.audioData;
                pathsync = data.getSrcFilePath();
            } else {
                FileData data = (FileData) actiListItem.audioData;
                String[] vstr = ImageUrlUtil.getFileUrl(data);
                if (vstr == null) {
                    CommonUI.showError(this, 100);
                    return;
                }
                pathsync = vstr[1];
                pathorig = vstr[0];
                duration = data.getDuration() == null ? 0 : data.getDuration();
            }
            if (!TextUtils.equals(mAudioFilename, mOriAudioFilename)) {
                pathsync = mAudioFilename;
            }
        } else {
            // Without a view model the current audio name is passed alone, with no original path
            // and duration 0.
            pathsync = mAudioFilename;
        }
        NewActAudioActivity.open(this, mCurBabyId, true, false, pathsync,
                pathorig, (int) duration, 65282);
    }

    @Override
    public String getPageName() {
        return "Qbb_Add_Record_Share";
    }
}
