/*
 * Hosts the shared flow for picking, capturing, clipping and editing photos and videos. It starts
 * picker, album, clipper and camera-editor activities with startActivityForResult under fixed
 * request codes, then in onActivityResult reads each result's extras, caps dates, rejects tiny
 * files and passes the values to empty hook methods. Picked photos can be grouped by day and time
 * gap and turned into local activities queued for upload, and edited files can be written back
 * into an existing activity. A one-per-day update prompt and an install receiver decide whether a
 * clip should resume once the clipper app is installed.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.util.BCameraConstants;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PhotoDateComparator;
import unnamed.UpdateMessageListener;
import unnamed.UpdateDialogListener;
import unnamed.VideoUpdateDialogListener;
import unnamed.PhotoDateInfo;
import unnamed.PhotoItem;

public class AddPhotoBaseActivity extends BaseActivity {
    /**
     * Download id that InstallReceiver compares with the engine's current download id; the default
     * -1 never equals a positive id, so a resumed clip needs this field set first.
     */
    public long mDownloadId = -1;
    /**
     * Id returned by checkAppVersion when the clipper could not be started; the static accessors
     * let code outside this instance read or reset it.
     */
    private long versionCheckId = 0;
    /**
     * Source video waiting to be clipped. The non-capture 203 branch sets it, clipVideo passes it
     * to the clipper, and the 204 result passes it on as the second onCaptureVideo argument and
     * then clears it to "".
     */
    private String videoFile;
    /**
     * Date of the video in videoFile, capped like the other dates; a 204 result replaces it with
     * the clipper's creation time only when that time lies in range.
     */
    private long videoTime;

    /**
     * One stateless comparator shared by all instances; it sets the order buildPhotoGroups sorts
     * by before it looks for day boundaries.
     */
    private static final Comparator<PhotoDateInfo> dateComparator =
            new PhotoDateComparator();
    /**
     * Null until registerApkReceiver runs, and set back to null by unregisterInstallReceiver so
     * onDestroy never unregisters twice.
     */
    private InstallReceiver installReceiver;

    /**
     * Static accessors stand in for direct field access to versionCheckId from other classes.
     */
    public static long getVersionCheckId(AddPhotoBaseActivity activity) {
        return activity.versionCheckId;
    }

    public static void setVersionCheckId(AddPhotoBaseActivity activity,
                                         long versionCheckId) {
        activity.versionCheckId = versionCheckId;
    }

    /**
     * Exposes the pending clip source path to other classes without giving them a setter.
     */
    public static String getVideoFile(AddPhotoBaseActivity activity) {
        return activity.videoFile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the clip source and its date so that a 204 result arriving after the activity was
        // recreated can still name the original file and time.
        outState.putString("video_file", this.videoFile);
        outState.putLong("video_time", this.videoTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the values saved in onSaveInstanceState; getLong yields 0 when the key is
        // absent.
        this.videoFile = savedInstanceState.getString("video_file");
        this.videoTime = savedInstanceState.getLong("video_time");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the install receiver after the base teardown, so a receiver registered by
        // registerApkReceiver does not outlive the activity.
        unregisterInstallReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are parsed; any other result code goes to the second switch at
        // the bottom.
        if (resultCode == RESULT_OK) {
            ArrayList<String> pathList = null;
            // Defaults to true, so a 201 result with null data still calls onSelectPhotoList, with
            // every list null.
            boolean multiSel = true;
            String path = null;
            long[] fileDates = null;
            int[] wList = null;
            int[] hList = null;
            int duration = 0;
            long date = 0;
            int w = 0;
            int h = 0;
            boolean captureMode = false;
            Uri uri = null;
            boolean isAutoImport = false;
            switch (requestCode) {
                // Request 201 is the code used by selectPhotoFromGallery and
                // importPhotoFromGallery to start MediaPicker; multi_sel tells which reply shape
                // to read.
                case 201:
                    if (data != null) {
                        multiSel = data.getBooleanExtra("multi_sel", true);
                        isAutoImport = data.getBooleanExtra("auto_import", false);
                        captureMode = data.getBooleanExtra("is_capture", false);
                        if (multiSel) {
                            pathList = data.getStringArrayListExtra("filename");
                            fileDates = data.getLongArrayExtra("filedate");
                            wList = data.getIntArrayExtra("width");
                            hList = data.getIntArrayExtra("height");
                        } else {
                            path = data.getStringExtra("filename");
                            // A missing date reads as -1; it passes through the cap unchanged, so
                            // onSelectPhoto may receive -1.
                            date = data.getLongExtra("filedate", -1);
                        }
                    }
                    if (multiSel) {
                        if (fileDates != null) {
                            for (int i = 0; i < fileDates.length; i++) {
                                // Caps each date in place at 2555978400700L; for example
                                // 2555978400900 becomes 2555978400700, and anything at or below
                                // the cap is left alone.
                                if (fileDates[i] > 2555978400700L) {
                                    fileDates[i] = 2555978400700L;
                                }
                            }
                        }
                        onSelectPhotoList(pathList, fileDates, wList, hList, isAutoImport);
                    } else {
                        if (date > 2555978400700L) {
                            date = 2555978400700L;
                        }
                        onSelectPhoto(path, date, captureMode);
                    }
                    break;
                // Request 203 comes from selectVideoFromGallery. In capture mode the recorded file
                // goes straight to onCaptureVideo; otherwise the picked file is sent through the
                // clipper.
                case 203:
                    if (data != null) {
                        captureMode = data.getBooleanExtra("is_capture", false);
                        if (captureMode) {
                            path = data.getStringExtra("filename");
                            uri = data.getParcelableExtra("uri");
                            w = data.getIntExtra("width", 0);
                            h = data.getIntExtra("height", 0);
                            date = data.getLongExtra("filedate", -1);
                            duration = data.getIntExtra("duration", 0);
                            if (date > 2555978400700L) {
                                date = 2555978400700L;
                            }
                            if (path != null) {
                                File f = new File(path);
                                // A missing file or one under 1024 bytes (for example 800 bytes)
                                // sets path to null and shows a tip, but onCaptureVideo is still
                                // called, so overrides must accept a null path.
                                if (!f.exists() || f.length() < 1024) {
                                    path = null;
                                    CommonUI.showTipInfo(this, R.string.str_photo_too_small);
                                }
                            }
                            // The same path is given as both the output and the source argument,
                            // because no clipping took place.
                            onCaptureVideo(path, path, uri, w, h, date, duration);
                        } else {
                            // Stores the picked file and date in fields before clipVideo runs,
                            // because the clipper's 204 result carries only the output and must be
                            // joined back to this source.
                            videoFile = data.getStringExtra("filename");
                            videoTime = data.getLongExtra("filedate", -1);
                            if (videoTime > 2555978400700L) {
                                videoTime = 2555978400700L;
                            }
                            clipVideo();
                        }
                    }
                    break;
                // For 205 and 206 only a file-scheme URI is resolved to a local path; other
                // schemes leave videoPath null and skip the size check.
                case 205:
                    if (data != null) {
                        Uri result = data.getData();
                        String videoPath = null;
                        if (result != null && "file".equals(result.getScheme())) {
                            videoPath = result.getPath();
                        }
                        if (videoPath != null) {
                            File file = new File(videoPath);
                            if (!file.exists() || file.length() < 1024) {
                                CommonUI.showTipInfo(this, R.string.str_photo_too_small);
                            }
                        }
                    }
                    break;
                case 206:
                    if (data != null) {
                        Uri result = data.getData();
                        String videoPath = null;
                        if (result != null && "file".equals(result.getScheme())) {
                            videoPath = result.getPath();
                        }
                        if (videoPath != null) {
                            File file = new File(videoPath);
                            if (!file.exists() || file.length() < 1024) {
                                CommonUI.showTipInfo(this, R.string.str_photo_too_small);
                            }
                        }
                    }
                    break;
                // Request 207 comes from both selectPhotoFromCloudAlbum overloads; the "filename"
                // and "filedate" string lists are handed on unchanged.
                case 207:
                    if (data != null) {
                        List<String> saved_path = data.getStringArrayListExtra("filename");
                        ArrayList<String> saved_paths = data.getStringArrayListExtra("filedate");
                        onSelectCloudPhotos(saved_path, saved_paths);
                    }
                    break;
                // Request 208 comes from selectVideoFromCloudAlbum, which asks for one video, so
                // only the first returned path is used; a missing list yields a null path.
                case 208:
                    if (data != null) {
                        ArrayList<String> videoPaths = data.getStringArrayListExtra("filename");
                        if (videoPaths != null) {
                            path = videoPaths.get(0);
                            onSelectCloudVideo(path);
                        } else {
                            onSelectCloudVideo(null);
                        }
                    }
                    break;
                // Request 210 comes from editPhotoFromBCamera; the first saved path (or null) and
                // the ext_info string are passed on, and parseBCameraExtInfo can read the
                // underscore-joined ids that joinIds builds.
                case 210:
                    if (data != null) {
                        ArrayList<String> saved_path = data.getStringArrayListExtra("saved_path");
                        String ext_info = data.getStringExtra("ext_info");
                        path = null;
                        if (saved_path != null && !saved_path.isEmpty()) {
                            path = saved_path.get(0);
                        }
                        onEditPhoto(path, ext_info);
                    }
                    break;
                // Request 211 comes from editVideoFromBCamera; each list extra contributes only
                // its first non-null element, falling back to 0 when it is absent or empty.
                case 211:
                    if (data != null) {
                        ArrayList<String> saved_path = data.getStringArrayListExtra("saved_path");
                        String ext_info = data.getStringExtra("ext_info");
                        path = null;
                        if (saved_path != null && !saved_path.isEmpty()) {
                            path = saved_path.get(0);
                        }
                        List<Integer> wList1 = data.getIntegerArrayListExtra("width");
                        w = 0;
                        if (wList1 != null && !wList1.isEmpty() && wList1.get(0) != null) {
                            w = wList1.get(0);
                        }
                        List<Integer> hList1 = data.getIntegerArrayListExtra("height");
                        h = 0;
                        if (hList1 != null && !hList1.isEmpty() && hList1.get(0) != null) {
                            h = hList1.get(0);
                        }
                        List<Long> createTime = (ArrayList<Long>) data.getSerializableExtra("create_time");
                        long time = 0;
                        if (createTime != null && !createTime.isEmpty() && createTime.get(0) != null) {
                            time = createTime.get(0);
                            if (time > 0) {
                                // Only positive create times are converted with transferUTC2GMC;
                                // zero or a missing list stays 0 and is replaced below.
                                time = com.dw.btime.util.DateUtils.transferUTC2GMC(time);
                            }
                        }
                        List<Integer> dList = data.getIntegerArrayListExtra("duration");
                        int md = 0;
                        if (dList != null && !dList.isEmpty() && dList.get(0) != null) {
                            md = dList.get(0);
                        }
                        // A missing or non-positive time becomes the current time; a positive one
                        // is capped, so onEditVideo always gets a positive time.
                        if (time <= 0) {
                            time = System.currentTimeMillis();
                        } else if (time > 2555978400700L) {
                            time = 2555978400700L;
                        }
                        onEditVideo(path, w, h, time, md, ext_info);
                    }
                    break;
                // Request 204 is the clipper started by clipVideo. The output file is validated,
                // and the clipper's converted creation time replaces videoTime only when 0 <
                // creation < 2555978400700L; for example creation 0 keeps the picker's date stored
                // by the 203 branch.
                case 204:
                    if (data != null) {
                        path = data.getStringExtra("output_file");
                        duration = data.getIntExtra("duration", 0);
                        long creation = data.getLongExtra("create_time", 0);
                        if (creation > 0) {
                            creation = com.dw.btime.util.DateUtils.transferUTC2GMC(creation);
                        }
                        if (path != null) {
                            File file = new File(path);
                            if (!file.exists() || file.length() < 1024) {
                                path = null;
                                CommonUI.showTipInfo(this, R.string.str_photo_too_small);
                            }
                        }
                        if (creation > 0 && creation < 2555978400700L) {
                            videoTime = creation;
                        }

                        // Passes the clip output as path and the original picked file as the
                        // second argument, then clears videoFile so a later result cannot reuse
                        // it.
                        onCaptureVideo(path, videoFile, null, 0, 0, videoTime, duration);
                        videoFile = "";
                        Flurry.logEvent("Clip Video Successful");
                    }
                    break;
                default:
                    break;
            }

        } else {
            // For cancelled clipper or editor runs, sends gesture true and ad-screen false, the
            // opposite of what clipVideo and the BCamera edit methods send when they start those
            // activities.
            switch (requestCode) {
                case 204:
                case 209:
                case 210:
                case 211:
                    Utils.sendGestureBroadcast(this, true);
                    Utils.sendAdScreenBroadcast(this, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Public wrapper that hides the shared waiting dialog; clipVideo shows it while a version
     * check is pending.
     */
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Same dialog as showWaitDialog/hideWaitDialog, but the protected show variant displays the
     * "processing" text.
     */
    protected void hideLoadDataDialog() {
        hideBTWaittingDialog();
    }

    protected void showLoadDataDialog() {
        showBTWaittingDialog(getString(R.string.processing), false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Subscribes a listener bound to this activity to "/commons/app/update" messages.
        registerMessageReceiver("/commons/app/update",
                new UpdateMessageListener(this));
    }

    /**
     * Sends videoFile to the clipper app for request 204, unless an update prompt takes its place.
     * A prompt is considered only when the clipper is installed and the config's video version
     * item reports a new version; checkVideoUpdate shows it at most once per 86400000 ms. When the
     * clipper cannot be started, the method asks the server for version info or offers a download.
     */
    public void clipVideo() {
        UpdateVersionItem item = BTEngine.singleton().getConfig().getVideoVersionItem();
        boolean newVersionExits = false;
        if (com.dw.btime.util.AppUtils.checkApkExist(this, "com.dw.videoclipper")
                && item != null && item.isHasNewVersion()) {
            // A true return means the update dialog is now on screen, so the clip is not started
            // this time; false means the prompt was skipped and clipping goes ahead.
            if (checkVideoUpdate(this, item.getDownloadUrl(), item.getDes())) {
                newVersionExits = true;
            }
        }
        if (!newVersionExits) {
            // With no pending source file nothing is launched, and no feedback is shown.
            if (!TextUtils.isEmpty(videoFile)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName("com.dw.videoclipper",
                        "com.dw.videoclipper.MainActivity");
                intent.setComponent(comp);
                intent.putExtra("input_file", videoFile);
                intent.putExtra("output_path",
                        Config.getCaptureTempPath());
                intent.putExtra("max_width",
                        Utils.getMaxVideoWidth());
                intent.putExtra("max_height",
                        Utils.getMaxVideoHeight());
                intent.putExtra("max_duration",
                        Utils.getMaxVideoDuration());
                intent.putExtra("out_bitrate",
                        Utils.getMaxVideoBitrate());
                intent.putExtra("hw_support",
                        Utils.getVideoClipHWSupport());
                intent.putExtra("out_bitrate_soft",
                        Utils.getMaxVideoBitrateSoft());
                // REORDER_TO_FRONT brings an existing clipper activity forward instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    startActivityForResult(intent, 204);
                    // Runs only after startActivityForResult has returned without throwing, so the
                    // broadcasts and the "successful" event are sent only when the clipper was
                    // started.
                    Utils.sendGestureBroadcast(this, false);
                    Utils.sendAdScreenBroadcast(this, true);
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("Result", "successful");
                    Flurry.logEvent("Select Video", parameters);

                } catch (ActivityNotFoundException e) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("Result", "fail");
                    Flurry.logEvent("Select Video", parameters);
                    if (item == null || TextUtils.isEmpty(item.getDownloadUrl())) {
                        versionCheckId = BTEngine.singleton().getCommonMgr().checkAppVersion(
                                "btve.android", BTEngine.singleton().getConfig().getVideoVersionCode(), false);
                        showWaitDialog();
                    } else {
                        showUpdateDialog(item.getDownloadUrl());
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Opens MediaPicker for one video under request 203, or shows the low-storage prompt instead
     * when storage is short.
     */
    public void selectVideoFromGallery(long bid, boolean uploadFlag) {
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
        } else {
            try {
                Intent intent = new Intent(this,
                        MediaPicker.class);
                intent.putExtra("sel_video", true);
                intent.putExtra("multi_sel", false);
                intent.putExtra("bid", bid);
                intent.putExtra("upload_flag", uploadFlag);
                startActivityForResult(intent, 203);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
            }
        }
    }

    /**
     * Single-photo form: delegates with maxPhotos 1 and multiSel false, so the 201 result takes
     * the single-path branch.
     */
    protected void selectPhotoFromGallery(long bid, boolean uploadFlag) {
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
        } else {
            selectPhotoFromGallery(1, false, bid, uploadFlag);
        }
    }

    /**
     * Opens MediaPicker under request 201; bid and upload_flag are forwarded to the picker
     * unchanged.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploadFlag) {
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
        } else {
            try {
                Intent intent = new Intent(this,
                        MediaPicker.class);
                intent.putExtra("multi_sel", multiSel);
                intent.putExtra("max_photos", maxPhotos);
                intent.putExtra("bid", bid);
                intent.putExtra("upload_flag", uploadFlag);
                startActivityForResult(intent, 201);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
            }
        }
    }

    /**
     * Same request code as photo selection, but auto_import is set and multi-select is forced, so
     * the 201 branch passes isAutoImport true to onSelectPhotoList.
     */
    public void importPhotoFromGallery(int maxPhotos, long bid, boolean uploadFlag) {
        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
        } else {
            try {
                Intent intent = new Intent(this,
                        MediaPicker.class);
                intent.putExtra("auto_import", true);
                intent.putExtra("multi_sel", true);
                intent.putExtra("max_photos", maxPhotos);
                intent.putExtra("bid", bid);
                intent.putExtra("upload_flag", uploadFlag);
                startActivityForResult(intent, 201);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
            }
        }
    }

    /**
     * Opens AlbumActivity as a picker of media_type 1 under request 207; the result arrives at
     * onSelectCloudPhotos.
     */
    protected void selectPhotoFromCloudAlbum(long bid, int maxPhotos, boolean isFromMall, boolean needCheckMax, boolean multiSel) {
        try {
            Intent intent = new Intent(this,
                    AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("is_from_mall", isFromMall);
            intent.putExtra("need_check_max", needCheckMax);
            intent.putExtra("media_type", 1);
            startActivityForResult(intent, 207);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
        }
    }

    /**
     * Variant that also hands back the previous list position, date filter, view and album choices
     * so the album can reopen in its earlier state; the last selected files are attached only when
     * there are any.
     */
    protected void selectPhotoFromCloudAlbum(long bid, int maxPhotos, boolean isFromMall, boolean needCheckMax, boolean multiSel, boolean needMallSelectDlg,
                                             int lastSelectStatusPos, int lastSelectYear,
                                             int lastSelectMonth, int lastSelectType, int lastSelectView, int lastSelectAlbumPos, ArrayList<String> lastSelects) {
        try {
            Intent intent = new Intent(this,
                    AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("is_from_mall", isFromMall);
            intent.putExtra("need_check_max", needCheckMax);
            intent.putExtra("need_mall_select_dlg", needMallSelectDlg);
            intent.putExtra("media_type", 1);
            intent.putExtra("last_select_status_pos", lastSelectStatusPos);
            intent.putExtra("last_select_album_pos", lastSelectAlbumPos);
            intent.putExtra("last_select_year", lastSelectYear);
            intent.putExtra("last_select_month", lastSelectMonth);
            intent.putExtra("last_select_type", lastSelectType);
            intent.putExtra("last_select_view", lastSelectView);
            if (lastSelects != null && !lastSelects.isEmpty()) {
                intent.putStringArrayListExtra("last_select_file", lastSelects);
            }
            startActivityForResult(intent, 207);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
        }
    }

    /**
     * Cloud video picker: media_type 2, single selection and at most one item, under request 208.
     */
    protected void selectVideoFromCloudAlbum(long bid) {
        try {
            Intent intent = new Intent(this,
                    AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("media_type", 2);
            startActivityForResult(intent, 208);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
        }
    }

    /**
     * Opens the BCamera photo editor under request 210 when it is installed with version code
     * above 19, passing ids joined by joinIds (bid 5, actId 7, itemId 9 become "5_7_9"). Otherwise
     * it opens the Help page for downloading the camera app. Either way it logs "Click Media Edit"
     * with the Result and Type.
     */
    public void editPhotoFromBCamera(long bid, long actId, long itemId, String path, String ext) {
        Map<String, String> parameters = new HashMap<>();
        if (BCameraConstants.isBCameraInstalled(this) && BCameraConstants.getBCameraVersionCode(this) > 19) {
            try {
                Intent intent = BCameraConstants.initEditPhotoIntent(path, ext, joinIds(bid, actId, itemId));
                startActivityForResult(intent, 210);
                Utils.sendGestureBroadcast(this, false);
                Utils.sendAdScreenBroadcast(this, true);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
            }
            // "YES" records that the editor branch was taken, and it is recorded even when the
            // start threw ActivityNotFoundException.
            parameters.put("Result", "YES");
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", "http://www.photoapp.example/common/staticPage/downloadCamera");
            startActivity(intent);
            parameters.put("Result", "NO");
        }
        parameters.put("Type", "Photo");
        Flurry.logEvent("Click Media Edit", parameters);
    }

    /**
     * Video twin of editPhotoFromBCamera: same version gate and id string, but request 211, so the
     * result reaches onEditVideo.
     */
    protected void editVideoFromBCamera(long bid, long actId, long itemId, String path, String ext) {
        Map<String, String> parameters = new HashMap<>();
        if (BCameraConstants.isBCameraInstalled(this) && BCameraConstants.getBCameraVersionCode(this) > 19) {
            try {
                Intent intent = BCameraConstants.initEditVideoIntent(path, ext, joinIds(bid, actId, itemId));
                startActivityForResult(intent, 211);
                Utils.sendGestureBroadcast(this, false);
                Utils.sendAdScreenBroadcast(this, true);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(this, getString(R.string.str_unknown_exception_caused_select_failed));
            }
            parameters.put("Result", "YES");
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", "http://www.photoapp.example/common/staticPage/downloadCamera");
            startActivity(intent);
            parameters.put("Result", "NO");
        }
        parameters.put("Type", "Video");
        Flurry.logEvent("Click Media Edit", parameters);
    }

    /**
     * Opens OriginFileActivity for file id and secret under request 136; bid and actId are
     * attached only when positive. onActivityResult has no case for 136, so its result reaches
     * only the superclass.
     */
    protected void toOriginFile(long fid, String secret, long bid, long actId, boolean isVideo) {
        Map<String, String> parameters = new HashMap<>();
        Intent toOriginPhotoIntent = new Intent(this,
                OriginFileActivity.class);
        toOriginPhotoIntent.putExtra("id", fid);
        toOriginPhotoIntent.putExtra("secret", secret);
        if (bid > 0) {
            toOriginPhotoIntent.putExtra("bid", bid);
        }
        if (actId > 0) {
            toOriginPhotoIntent.putExtra("actId", actId);
        }
        startActivityForResult(toOriginPhotoIntent,
                136);
        if (isVideo) {
            parameters.put("Type", "Video");
        } else {
            parameters.put("Type", "Photo");
        }
        Flurry.logEvent("Click Media Ori ", parameters);
    }

    /**
     * Returns true and shows a tip when the FileData duration is under 5000, with a null fd or a
     * null duration counted as 0 and so as short; for example a duration of 4999 returns true and
     * 5000 returns false.
     */
    protected boolean isVideoDurationShort(FileData fd) {
        long duration = 0;
        if (fd != null && fd.getDuration() != null) {
            duration = fd.getDuration().intValue();
        }
        if (duration < 5000) {
            CommonUI.showTipInfo(this, R.string.str_video_duration_short);
            return true;
        }
        return false;
    }

    /**
     * Result hooks that do nothing here; onActivityResult calls them, so a subclass acts on
     * results by overriding them.
     */
    protected void onSelectPhoto(String path, long date, boolean captureMode) {

    }

    public void onSelectPhotoList(ArrayList<String> pathList, long[] fileDates, int[] wList, int[] hList, boolean isAutoImport) {

    }

    protected void onCaptureVideo(String path, String dis, Uri uri, int w, int h, long date, int duration) {

    }

    protected void onSelectCloudPhotos(List<String> pathList, ArrayList<String> filePath) {

    }

    protected void onSelectCloudVideo(String path) {

    }

    protected void onEditPhoto(String path, String extData) {

    }

    protected void onEditVideo(String path, int w, int h, long gmt, int duration, String extInfo) {

    }

    /**
     * Joins ids with "_", skipping null entries; one id gives just its digits, and null or no ids
     * give null. For example (5, null, 9): index 0 appends "5_", index 1 is skipped and index 2
     * appends "9", giving "5_9".
     */
    private String joinIds(Long... ids) {
        String result = null;
        if (ids != null && ids.length > 0) {
            if (ids.length == 1) {
                result = String.valueOf(ids[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    Long temp = ids[i];
                    if (temp != null) {
                        if (i == ids.length - 1) {
                            sb.append(temp);
                        } else {
                            sb.append(temp).append("_");
                        }
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * Reverse of joinIds: "5_7_9" becomes [5, 7, 9]. A part that fails to parse stays 0, so
     * "5_x_9" becomes [5, 0, 9], and an empty or null string returns null.
     */
    protected long[] parseBCameraExtInfo(String ext) {
        long[] result = null;
        if (!TextUtils.isEmpty(ext)) {
            String[] split = ext.split("_");
            if (split != null && split.length > 0) {
                result = new long[split.length];
                for (int i = 0; i < split.length; i++) {
                    try {
                        result[i] = Long.valueOf(split[i]);
                    } catch (Exception e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * Requires fileDates, wList and hList to be at least as long as pathList. Each photo's date is
     * broken into year, month and day in the default time zone, the list is sorted, and
     * consecutive entries on the same day share a group. PhotoDateInfo.index keeps the position in
     * the caller's arrays so path and size can be read after sorting.
     */
    private ArrayList<ArrayList<PhotoItem>> buildPhotoGroups(ArrayList<String> pathList,
                                                             long[] fileDates, int[] wList,
                                                             int[] hList) {
        ArrayList<ArrayList<PhotoItem>> groupList = new ArrayList<>();
        ArrayList<PhotoDateInfo> dateList = new ArrayList<>(pathList.size());
        Calendar calendar = Calendar.getInstance();
        int count = pathList.size();
        for (int i = 0; i < count; i++) {
            calendar.setTimeInMillis(fileDates[i]);
            PhotoDateInfo info = new PhotoDateInfo(null);
            info.index = i;
            info.time = fileDates[i];
            info.year = calendar.get(Calendar.YEAR);
            info.month = calendar.get(Calendar.MONTH);
            info.day = calendar.get(Calendar.DATE);
            dateList.add(info);
        }
        // Sorting first matters because the loop below only compares neighbours; two same-day
        // photos not next to each other after sorting would land in separate groups.
        Collections.sort(dateList, dateComparator);
        ArrayList<PhotoItem> itemList = null;
        PhotoDateInfo last = null;
        for (int i = 0; i < count; i++) {
            // The first entry always opens the first group; later entries open a new one only when
            // their calendar day differs from the previous entry's.
            if (last == null) {
                last = dateList.get(i);
                itemList = new ArrayList<>();
                groupList.add(itemList);
            } else {
                PhotoDateInfo info = dateList.get(i);
                if (info.year != last.year
                        || info.month != last.month
                        || info.day != last.day) {
                    itemList = new ArrayList<>();
                    groupList.add(itemList);
                }
                last = info;
            }
            PhotoItem item = new PhotoItem(null);
            // Reads path and size through last.index, because the i-th sorted entry no longer
            // matches the i-th input position.
            item.path = pathList.get(last.index);
            item.width = wList[last.index];
            item.height = hList[last.index];
            item.time = last.time;
            itemList.add(item);
        }
        return mergeGroups(groupList);
    }


    /**
     * Groups of 9 or fewer items are kept whole. Larger groups are cut wherever two consecutive
     * non-null items are at least 21600000 ms (six hours) apart; for example 12 photos at
     * 08:00–09:00 plus one at 20:00 become groups of 12 and 1.
     */
    private ArrayList<ArrayList<PhotoItem>> splitByTimeGap(ArrayList<ArrayList<PhotoItem>> groupList) {
        ArrayList<ArrayList<PhotoItem>> result = new ArrayList<>();
        if (groupList != null) {
            ArrayList<PhotoItem> sub;
            for (int i = 0; i < groupList.size(); i++) {
                ArrayList<PhotoItem> itemList = groupList.get(i);
                if (itemList != null) {
                    if (itemList.size() > 9) {
                        sub = new ArrayList<>();
                        sub.add(itemList.get(0));
                        result.add(sub);
                        long time = itemList.get(0).time;
                        for (int j = 1; j < itemList.size(); j++) {
                            PhotoItem item = itemList.get(j);
                            if (item != null) {
                                // The gap is measured against the previous non-null item, not the
                                // group's first item, so a slow drift of small steps never forces
                                // a split.
                                if (Math.abs(item.time - time) >= 21600000L) {
                                    sub = new ArrayList<>();
                                    result.add(sub);
                                    sub.add(item);
                                } else {
                                    sub.add(item);
                                }
                                time = item.time;
                            }
                        }
                    } else {
                        result.add(itemList);
                    }
                }
            }
        }
        return result;
    }

    // Splits groups by time gap and size, then merges neighbouring single-item groups
    private ArrayList<ArrayList<PhotoItem>> mergeGroups(ArrayList<ArrayList<PhotoItem>> groupList) {
        // splitLargeGroups cuts each oversized group only once per call, so the loop repeats it.
        // It stops when no group exceeds 18 items or when a pass leaves the group count unchanged;
        // len2 starts at 0 so the first pass always runs when some group is still large.
        ArrayList<ArrayList<PhotoItem>> newGroupList = splitByTimeGap(groupList);
        newGroupList = splitLargeGroups(newGroupList);
        int len = newGroupList.size();
        int len2 = 0;
        while (!isAllGroupsSmall(newGroupList)
                && (len > 0 || len2 > 0) && len != len2) {
            len = newGroupList.size();
            newGroupList = splitLargeGroups(newGroupList);
            len2 = newGroupList.size();
        }
        return mergeSingleGroups(newGroupList);
    }

    /**
     * A single-item group is merged with the next group when its item is less than 21600000 ms
     * from that group's first item, and i++ skips the group just absorbed. Lists of size 0 or 1
     * come back unchanged, and a null input returns null.
     */
    private ArrayList<ArrayList<PhotoItem>> mergeSingleGroups(ArrayList<ArrayList<PhotoItem>> groupList) {
        ArrayList<ArrayList<PhotoItem>> newGroupList = null;
        if (groupList != null) {
            int len = groupList.size();
            if (groupList.size() <= 1) {
                return groupList;
            }
            newGroupList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                ArrayList<PhotoItem> itemList = groupList.get(i);
                if (itemList != null) {
                    if (itemList.size() == 1) {
                        if (i + 1 < len) {
                            PhotoItem cur = itemList.get(0);
                            PhotoItem next = null;
                            ArrayList<PhotoItem> nextItemList = groupList.get(i + 1);
                            if (nextItemList != null && !nextItemList.isEmpty()) {
                                next = nextItemList.get(0);
                            }
                            if (cur != null && next != null
                                    && Math.abs(cur.time - next.time) < 21600000L) {
                                ArrayList<PhotoItem> items = new ArrayList<>();
                                items.addAll(itemList);
                                items.addAll(nextItemList);
                                newGroupList.add(items);
                                i++;
                            } else {
                                newGroupList.add(itemList);
                            }
                        } else {
                            newGroupList.add(itemList);
                        }
                    } else {
                        newGroupList.add(itemList);
                    }
                }
            }
        }
        // The pass above never merges a trailing single-item group, so it is folded into the group
        // before it when it lies within 21600000 ms of that group's first item.
        if (newGroupList != null && newGroupList.size() > 1) {
            ArrayList<PhotoItem> itemList = newGroupList.get(newGroupList.size() - 1);
            ArrayList<PhotoItem> preItemList = newGroupList.get(newGroupList.size() - 2);
            if (itemList != null && itemList.size() == 1) {
                PhotoItem item = itemList.get(0);
                PhotoItem preItem = null;
                if (preItemList != null && preItemList.size() > 0) {
                    preItem = preItemList.get(0);
                }
                if (item != null && preItem != null
                        && Math.abs(item.time - preItem.time) < 21600000L) {
                    newGroupList.remove(newGroupList.size() - 1);
                    preItemList.addAll(itemList);
                }
            }
        }
        return newGroupList;
    }

    /**
     * Returns false as soon as any group holds more than 18 items; null groups and a null list
     * count as small.
     */
    private boolean isAllGroupsSmall(ArrayList<ArrayList<PhotoItem>> groupList) {
        boolean ret = true;
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                ArrayList<PhotoItem> itemList = groupList.get(i);
                if (itemList != null
                        && itemList.size() > 18) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    // Splits every group of more than 18 items at its largest time gap
    private ArrayList<ArrayList<PhotoItem>> splitLargeGroups(ArrayList<ArrayList<PhotoItem>> groupList) {
        // Each group over 18 items is cut once, after the adjacent pair with the largest time gap;
        // ties keep the first pair because the comparison is strict. For example, 20 items whose
        // largest gap lies between positions 11 and 12 become groups of 12 and 8.
        ArrayList<ArrayList<PhotoItem>> result = new ArrayList<>();
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                ArrayList<PhotoItem> itemList = groupList.get(i);
                if (itemList != null) {
                    if (itemList.size() > 18) {
                        int selectIndex = -1;
                        long maxTime = -1;
                        int size = itemList.size();
                        for (int j = 0; j < size; j++) {
                            if ((j + 1) < size) {
                                PhotoItem p0 = itemList.get(j);
                                PhotoItem p1 = itemList.get(j + 1);
                                if (p0 != null && p1 != null) {
                                    if (maxTime == -1) {
                                        maxTime = Math.abs(p0.time - p1.time);
                                        selectIndex = j;
                                    } else {
                                        if (Math.abs(p0.time - p1.time) > maxTime) {
                                            maxTime = Math.abs(p0.time - p1.time);
                                            selectIndex = j;
                                        }
                                    }
                                }
                            }
                        }
                        // A group whose neighbouring items are all null leaves selectIndex at -1
                        // and is passed through uncut.
                        if (selectIndex >= 0) {
                            ArrayList<PhotoItem> item1 = new ArrayList<>();
                            for (int j = 0; j < selectIndex + 1; j++) {
                                item1.add(itemList.get(j));
                            }
                            result.add(item1);
                            ArrayList<PhotoItem> item2 = new ArrayList<>();
                            for (int j = selectIndex + 1; j < size; j++) {
                                item2.add(itemList.get(j));
                            }
                            result.add(item2);
                        } else {
                            result.add(itemList);
                        }
                    } else {
                        result.add(itemList);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds an empty activity marked local 1 with the given id, child bid, current user as owner,
     * the photo time as its activity time and the current time as its creation time.
     */
    private Activity createLocalActivity(long bid, long time, long actId) {
        Activity act = new Activity();
        ArrayList<ActivityItem> aiList = new ArrayList<>();
        act.setItemNum(aiList.size());
        act.setItemList(aiList);
        act.setActid(actId);
        act.setCreateTime(new Date(System.currentTimeMillis()));
        act.setBID(bid);
        act.setOwner(BTEngine.singleton().getUserMgr().getUID());
        act.setActiTime(new Date(time));
        act.setLocal(1);
        return act;
    }

    /**
     * Turns picked photos into local activities of at most 20 items each, one run of activities
     * per photo group, and registers them with addPreUploadActis. Local ids count down from -1000,
     * one per activity, so they are negative and distinct within a call; a group of 45 photos
     * gives activities of 20, 20 and 5.
     */
    protected ArrayList<Activity> createActivities(long bid, ArrayList<String> pathList,
                                                   long[] fileDates, int[] wList,
                                                   int[] hList) {
        long localActId = -1000L;
        ArrayList<ArrayList<PhotoItem>> groupList
                = buildPhotoGroups(pathList, fileDates, wList, hList);
        ArrayList<Activity> actList = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            int count = 0;
            Activity curAct = null;
            ArrayList<PhotoItem> itemList = groupList.get(i);
            for (int j = 0; j < itemList.size(); j++) {
                PhotoItem item = itemList.get(j);
                if (count == 0) {
                    // A new activity takes the time of the first photo placed in it; count resets
                    // to 0 at 20 and is then raised to 1 by this item.
                    curAct = createLocalActivity(bid, item.time, localActId);
                    actList.add(curAct);
                    localActId--;
                } else if (count >= 20) {
                    curAct = createLocalActivity(bid, item.time, localActId);
                    actList.add(curAct);
                    localActId--;
                    count = 0;
                }
                List<ActivityItem> actItemList = curAct.getItemList();
                ActivityItem ai = new ActivityItem();
                LocalFileData ld = new LocalFileData();
                // File type comes from the path's extension; the upload path is a temp copy
                // location derived from the source path, while the source path itself is kept as
                // well.
                String type = com.dw.btime.core.utils.FileUtils.getFileType(item.path);
                ld.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                ld.setFilePath(Utils.getUploadTempPath(item.path,
                        Config.getUploadActPath()));
                ld.setSrcFilePath(item.path);
                ld.setWidth(item.width);
                ld.setHeight(item.height);

                Gson gson = GsonUtil.createGson();
                String data = gson.toJson(ld);
                ai.setData(data);
                ai.setActid(null);
                ai.setLocal(1);
                ai.setType(0);
                // Inserting at index 0 leaves each activity's items in the reverse of their group
                // order.
                actItemList.add(0, ai);
                curAct.setItemNum(actItemList.size());
                // The owner name is recomputed after every added item, so the value from the last
                // item is the one that remains.
                curAct.setOwnerName(ActiListItem.getLocalCommentOwner(
                        BTEngine.singleton().getUserMgr().getUID(), bid, curAct));
                count++;
            }
        }
        BTEngine.singleton().getActivityMgr().addPreUploadActis(actList);
        return actList;
    }

    /**
     * Rebuilds the activity named by ext ("bid_actId_itemId") around the edited file at path and
     * returns true only when the activity and its item list exist. Video mode replaces every
     * type-1 item; photo mode replaces only the item with itemId and drops that item if its data
     * does not parse. Each replacement keeps the old fid and secret and records path in
     * CloudFileDao; other items are marked local 0, and the new activity is saved as local 5 and
     * announced with "edit_from_bcamera".
     */
    protected boolean editActivityFromBCamera(String path, int w, int h, long gmt, String ext, boolean isVideo) {
        boolean done = false;
        if (!TextUtils.isEmpty(path)) {
            long[] ids = parseBCameraExtInfo(ext);
            if (ids != null) {
                // The first three parsed values are read as bid, actId and itemId, in the order
                // joinIds wrote them.
                long bid = ids[0];
                long actId = ids[1];
                long itemId = ids[2];
                Activity pact = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
                if (pact != null) {
                    Activity act = new Activity();
                    List<ActivityItem> olist = pact.getItemList();
                    ArrayList<ActivityItem> itemList = new ArrayList<>();
                    List<CloudFileDao.CloudFile> fileList;
                    if (olist != null) {
                        Gson gson = GsonUtil.createGson();
                        for (int i = 0; i < olist.size(); i++) {
                            ActivityItem item = olist.get(i);
                            if (item == null) {
                                continue;
                            }
                            if (isVideo) {
                                if (item.getType() != null && item.getType().intValue() == 1) {
                                    FileData data = null;
                                    try {
                                        data = gson.fromJson(item.getData(), FileData.class);
                                    } catch (Exception e) {

                                    }
                                    ActivityItem nItem = new ActivityItem();
                                    LocalFileData ld = new LocalFileData();
                                    String type = com.dw.btime.core.utils.FileUtils.getFileType(path);
                                    ld.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                                    // Video items point straight at the edited file, with the
                                    // width and height reported by the editor, unlike photos,
                                    // which use a temp upload path and a measured size.
                                    ld.setFilePath(path);
                                    ld.setSrcFilePath(path);
                                    if (data != null) {
                                        ld.setOriFid(data.getFid());
                                        ld.setOriSecret(data.getSecret());
                                    }
                                    ld.setWidth(w);
                                    ld.setHeight(h);
                                    String data2 = gson.toJson(ld);
                                    nItem.setData(data2);
                                    nItem.setActid(null);
                                    nItem.setItemid(item.getItemid());
                                    nItem.setLocal(1);
                                    nItem.setType(1);
                                    itemList.add(nItem);
                                    fileList = new ArrayList<>();
                                    CloudFileDao.CloudFile file = new CloudFileDao.CloudFile();
                                    file.filename = path;
                                    file.actId = actId;
                                    fileList.add(file);
                                    CloudFileDao.Instance().insert(fileList);
                                } else {
                                    item.setLocal(0);
                                    itemList.add(item);
                                }
                            } else {
                                if (item.getItemid() != null && item.getItemid().longValue() == itemId) {
                                    FileData fd = null;
                                    try {
                                        fd = gson.fromJson(item.getData(), FileData.class);
                                    } catch (Exception e) {

                                    }
                                    if (fd == null) {
                                        continue;
                                    }
                                    ActivityItem item2 = new ActivityItem();
                                    LocalFileData ld = new LocalFileData();
                                    String type = com.dw.btime.core.utils.FileUtils.getFileType(path);
                                    ld.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                                    ld.setFilePath(Utils.getUploadTempPath(path, Config.getUploadActPath()));
                                    ld.setSrcFilePath(path);
                                    // Photo size is read from the file itself, since the 210
                                    // result carries no width or height.
                                    int[] wh = com.dw.btime.core.utils.BitmapUtils.getImageSize(path, true);
                                    ld.setWidth(wh[0]);
                                    ld.setHeight(wh[1]);
                                    ld.setOriFid(fd.getFid());
                                    ld.setOriSecret(fd.getSecret());
                                    String data2 = gson.toJson(ld);
                                    item2.setData(data2);
                                    item2.setActid(null);
                                    item2.setItemid(itemId);
                                    item2.setLocal(1);
                                    item2.setType(0);
                                    itemList.add(item2);

                                    fileList = new ArrayList<>();
                                    CloudFileDao.CloudFile file = new CloudFileDao.CloudFile();
                                    file.filename = path;
                                    file.actId = actId;
                                    fileList.add(file);
                                    CloudFileDao.Instance().insert(fileList);
                                } else {
                                    item.setLocal(0);
                                    itemList.add(item);
                                }
                            }
                        }
                        act.setItemNum(itemList.size());
                        act.setItemList(itemList);
                        act.setVisible(pact.getVisible());
                        act.setPrivacy(null);
                        act.setActid(pact.getActid());
                        act.setDes(pact.getDes());
                        act.setCreateTime(pact.getCreateTime());
                        act.setBID(pact.getBID());
                        act.setOwner(pact.getOwner());
                        act.setActiTime(pact.getActiTime());
                        act.setLocal(5);

                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(pact.getActiTime());
                        int year = gc.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so 1 is added; an activity time in March
                        // gives month 3.
                        int month = gc.get(Calendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().editActivity(pact, act, year, month);
                        done = true;
                        Intent intent = new Intent("edit_from_bcamera");
                        sendBroadcast(intent);
                    }
                }
            }
        }
        return done;
    }

    /**
     * Writes data back as JSON into the first matching item of the stored activity: the first
     * type-1 item for video, or the item with itemId for a photo. The list is changed in place and
     * then shared with the new local-5 activity passed to editActivity. Returns whether a match
     * was found; without one nothing is saved or broadcast.
     */
    protected boolean editActivityFromRollBack(FileData data, long bid, long actId, long itemId, boolean isVideo) {
        boolean result = false;
        if (data != null) {
            if (data.getFid() != null) {
                long newFid = data.getFid();
            }
            Activity pact = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
            if (pact != null) {
                List<ActivityItem> itemList = pact.getItemList();
                if (itemList != null) {
                    Gson gson = GsonUtil.createGson();
                    for (int i = 0; i < itemList.size(); i++) {
                        ActivityItem item = itemList.get(i);
                        if (isVideo) {
                            if (item != null && item.getType() != null && item.getType().intValue() == 1) {
                                item.setData(gson.toJson(data));
                                result = true;
                                break;
                            }
                        } else {
                            if (item != null && item.getItemid() != null && item.getItemid().longValue() == itemId) {
                                item.setData(gson.toJson(data));
                                result = true;
                                break;
                            }
                        }

                    }
                    if (result) {
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(pact.getActiTime());
                        int year = gc.get(Calendar.YEAR);
                        int month = gc.get(Calendar.MONTH) + 1;
                        Activity act = new Activity();
                        act.setActid(pact.getActid());
                        act.setActiTime(pact.getActiTime());
                        act.setBID(pact.getBID());
                        act.setCommentList(pact.getCommentList());
                        act.setCommentNum(pact.getCommentNum());
                        act.setCreateTime(pact.getCreateTime());
                        act.setDes(pact.getDes());
                        act.setItemList(itemList);
                        act.setItemNum(itemList.size());
                        act.setLocal(5);
                        act.setOwner(pact.getOwner());
                        act.setOwnerName(pact.getOwnerName());
                        act.setPrivacy(null);
                        act.setVisible(pact.getVisible());
                        act.setSecret(pact.getSecret());
                        act.setUpdateTime(pact.getUpdateTime());
                        BTEngine.singleton().getActivityMgr().editActivity(pact, act, year, month);
                        Intent intent = new Intent("edit_from_bcamera");
                        sendBroadcast(intent);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Static entry point to the private showUpdateDialog, so code outside the instance can trigger
     * the dialog.
     */
    public static void showUpdateDialogFor(AddPhotoBaseActivity activity, String item) {
        activity.showUpdateDialog(item);
    }

    /**
     * Does nothing for an empty URL; otherwise shows the camera-app dialog, whose message depends
     * on isBCamaraOpen and whose buttons are handled by UpdateDialogListener with the URL.
     */
    private void showUpdateDialog(String item) {
        String url = item;

        if (!TextUtils.isEmpty(url)) {
            int dialogMsg = R.string.str_bcamera_add_sel_photo_message;
            if (BCameraConstants.isBCamaraOpen(this)) {
                dialogMsg = R.string.str_bcamera_add_sel_photo_message2;
            }
            BTDialog.showCommonDialog(this,
                    R.string.str_bcamera_add_sel_photo_info_title,
                    dialogMsg,
                    R.layout.common_setting_alert_dialog, true,
                    R.string.str_common_dlg_goto_app_store,
                    R.string.str_common_dlg_not_now,
                    new UpdateDialogListener(this, url));
        }
    }

    /**
     * Returns true only when it showed the clipper update dialog, and stamps the time so another
     * prompt waits until more than 86400000 ms have passed. For example, a prompt 10 hours earlier
     * gives 36000000, which is not above the limit, so it returns false and clipVideo goes on to
     * clip.
     */
    private boolean checkVideoUpdate(Context cxt, String item, String tip) {
        final String url = item;
        final String name = tip;
        final Context context = cxt;
        if (url != null && !url.equals("")) {
            Config config = BTEngine.singleton().getConfig();
            long t = config.getUpdateVideoTime();
            long now = System.currentTimeMillis();
            if (now - t > 86400000L) {
                BTDialog.showCommonDialog(context, context.getResources()
                                .getString(R.string.str_bcamera_add_sel_video_info_title),
                        name, R.layout.common_setting_alert_dialog, true,
                        context.getResources().getString(
                                R.string.add_video_update_not_right)
                        , context.getResources().getString(
                                R.string.add_keep_clip_now),
                        new VideoUpdateDialogListener(this, url, context));
                config.setUpdateVideoTime(System.currentTimeMillis());
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    protected void registerApkReceiver() {
        // Listens for the app's own "action_applist_changed" broadcast; onDestroy unregisters it,
        // so each call should be paired with that teardown.
        installReceiver = new InstallReceiver(this);
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction("action_applist_changed");
        registerReceiver(installReceiver, aFilter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Re-enters clipVideo with the videoFile still held, so a clip interrupted by an install can
     * resume.
     */
    protected void clipVideoAfterInstall() {
        clipVideo();
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    /**
     * Holds its activity so that, after the clipper package changes, it can clear the stored
     * new-version flag and resume the pending clip.
     */
    public static class InstallReceiver extends BroadcastReceiver {
        final AddPhotoBaseActivity activity;

        public InstallReceiver(AddPhotoBaseActivity a) {
            super();
            this.activity = a;
        }

        /**
         * Acts only on "action_applist_changed" for the clipper package. A positive version code
         * at least equal to the stored last version clears hasNewVersion and saves the item; the
         * clip resumes only when the engine's download id is positive, equals this activity's id
         * and the needClipAfterInstall flag is set.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_applist_changed".equals(intent
                    .getAction())) {
                if (intent != null
                        && "com.dw.videoclipper".equals(intent
                        .getStringExtra("package_name"))) {
                    Config config = BTEngine.singleton().getConfig();
                    int versionCode = BCameraConstants.getBCameraVersionCode(context);
                    if (versionCode > 0) {
                        UpdateVersionItem item = config.getVideoVersionItem();
                        //安装后清除更新提示
                        if (item != null
                                && item.getLastVersionCode() <= versionCode) {
                            item.setHasNewVersion(false);
                            BTEngine.singleton().getConfig().setVideoVersionItem(item);
                        }
                    }
                    long downId = BTEngine.singleton().getCommonMgr().getDownloadId();
                    if (downId > 0 && downId == activity.getDownloadId()) {
                        if (config.needClipAfterInstall()) {
                            activity.clipVideoAfterInstall();
                            // The flag is cleared after resuming, so a later package-change
                            // broadcast does not start a second clip.
                            config.setNeedClipAfterInstall(false);
                        }
                    }
                }
            }
        }
    }
}
