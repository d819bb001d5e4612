/*
 * Runs a screen for reporting another user: it reads the reported uid from the launching intent,
 * asks the engine for the complaint reasons, and lets the user pick one from a list dialog and
 * attach photos before sending a Complain. Both server replies come back asynchronously through
 * the two message receivers registered below. Each picked photo is uploaded at once, and on
 * success its FileData and local path are appended to three parallel lists that stay aligned by
 * index. The large-view screen can then remove photos; its result trims those lists, and submit
 * sends the remaining FileData as JSON evidence.
 */
package com.dw.btime.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.audit.ComplainReason;
import com.bravero.webser.audit.api.ComplainReasonListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.im.view.AutoFixedUserReportThumbView;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserReportActivity extends BaseActivity implements AddPhotoHelper.OnHelperResultListener,
        AutoFixedThumbBaseView.OnThumbClickListener {
    private TitleBar titleBar;
    private View progressView;
    private View emptyView;

    private View uploadPromptView;
    private AutoFixedUserReportThumbView photoZoneView;

    private View reasonView;
    private MonitorTextView reasonNameView;

    private TextView submitView;

    private long uid;
    private List<ComplainReason> reasonList;

    /**
     * Id of the most recently started upload; onUploadResult accepts only a result carrying this
     * id, and any other id goes to the failure tip.
     */
    private int uploadRequestId = 0;
    /**
     * Uploaded file descriptors, index-aligned with fileNames, so entry i describes the photo at
     * fileNames[i]; onActivityResult relies on this when removing photos.
     */
    private List<FileData> fileDataList;
    private ArrayList<String> fileNames = null;
    /**
     * Holds the same local paths as fileNames; it is passed to and read back from the viewer under
     * "gson_list".
     */
    private ArrayList<String> gsonList = null;

    private AddPhotoHelper photoHelper;

    @Override
    public void onRegisterMessageReceiver() {

        // Reply to submitReport2: the wait dialog is hidden either way; success shows a tip and
        // closes the screen, failure shows the error for the code in arg1.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(UserReportActivity.this, R.string.str_report_sucess_tip);
                    finish();
                } else {
                    CommonUI.showError(UserReportActivity.this, message.arg1);
                }
            }
        });

        // Reply to the reason request; the progress view was shown by loadIntentAndRequestReasons.
        registerMessageReceiver("/audit/complain/reason/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                showProgress(false);
                if (isMessageOK(message)) {
                    ComplainReasonListRes listRes = (ComplainReasonListRes) message.obj;
                    // reasonList is only replaced when the reply carries a non-null list, so a
                    // null list in the reply leaves the current one in place.
                    if (listRes != null && listRes.getReasonList() != null) {
                        reasonList = listRes.getReasonList();
                    }

                    if (reasonList == null || reasonList.isEmpty()) {
                        showEmptyView(true, true, getResources().getString(R.string.str_return_no_relative_info));
                    }

                } else {
                    showEmptyView(true, true, getResources().getString(R.string.str_return_no_relative_info));
                    CommonUI.showError(UserReportActivity.this, message.arg1);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up before the views, so it exists when the thumb view can first call
        // onAdd.
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        setContentView(R.layout.activity_user_report);
        initViews();
        initTitleBar();
        // Runs after initViews, since showProgress does nothing while progressView is still null.
        loadIntentAndRequestReasons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down the helper, then empties and drops every list the screen built.
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }

        if (fileDataList != null) {
            fileDataList.clear();
            fileDataList = null;
        }

        if (fileNames != null) {
            fileNames.clear();
            fileNames = null;
        }

        if (reasonList != null) {
            reasonList.clear();
            reasonList = null;
        }

        if (gsonList != null) {
            gsonList.clear();
            gsonList = null;
        }
    }

    private void showEmptyView(boolean show, boolean click, String text) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, click, text);
    }

    /**
     * Of the helper's result callbacks, only onSelectPhoto acts; this one and the other media
     * callbacks below have empty bodies.
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] videoDurations, int[] videoWidths, int[] videoHeights, boolean groupPic, int maxDuration) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> paths, long[] videoDurations, int[] videoWidths, int[] videoHeights, long[] videoSizes) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> ids, ArrayList<String> urls) {

    }

    @Override
    public void onSelectCloudVideo(String path) {

    }

    @Override
    public void onCaptureVideo(String path, Uri uri, int orientation, int sourceType, long duration, int width, int height, int from, int maxDuration, int facing, int captureType, int quality) {

    }

    @Override
    public void onEditPhoto(String originPath, String resultPath) {

    }

    @Override
    public void onEditVideo(String resultPath, int width, int height, long duration, int from, String originPath) {

    }

    /**
     * Called by the thumb view's add slot; the photo chosen through the helper's gallery picker
     * comes back through onSelectPhoto.
     */
    @Override
    public void onAdd() {
        if (photoHelper != null) {
            photoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
        }
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    /**
     * Opens the large-view screen on the tapped photo with the current path lists; request code 40
     * is matched in onActivityResult. With no photos, a tap does nothing.
     */
    @Override
    public void onThumbClick(int index) {
        if (fileNames != null && fileNames.size() > 0) {
            Intent intent = new Intent(UserReportActivity.this, DeleteLargeViewActivity.class);
            intent.putStringArrayListExtra("gson_list", gsonList);
            intent.putStringArrayListExtra("filename", fileNames);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("edit_show", false);
            startActivityForResult(intent, 40);
        }
    }

    @Override
    public void onSelectPhoto(final String path, long dlId, boolean groupPic) {
        // An empty path starts no upload and shows no prompt.
        if (!TextUtils.isEmpty(path)) {
            uploadRequestId = BTEngine.singleton().getMallMgr().uploadAfterSaleApply(path, new MallMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int code, final int request, final FileData fileData, final String msg) {
                    // The upload reply is moved onto the UI thread before it touches views and
                    // lists; the captured path pairs the result with the file that was sent.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadResult(code, request, path, fileData);
                        }
                    });

                }
            });
            // Shown after the upload starts and hidden again by onUploadResult whether it succeeds
            // or fails.
            showUploadPrompt(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored entirely, for the helper's requests as well as
        // for the viewer.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }

        // Result of the large-view screen opened in onThumbClick, carrying the paths still kept.
        if (requestCode == 40) {
            if (data != null) {
                ArrayList<String> nameList = data.getStringArrayListExtra("filename");
                // gsonList is replaced by whatever the viewer returned, which may be null.
                gsonList = data.getStringArrayListExtra("gson_list");
                if (nameList != null && nameList.size() > 0) {
                    if (fileDataList != null && fileNames != null) {
                        // Entries to drop are collected first and removed by object afterwards, so
                        // removing them cannot shift the indices still being scanned. Example:
                        // fileNames [a, b, c] and returned [a, c] mark i = 1, so the second
                        // FileData is removed.
                        List<FileData> deletFileList = new ArrayList<FileData>();
                        for (int i = 0; i < fileNames.size(); i++) {
                            if (!nameList.contains(fileNames.get(i))) {
                                // Guards against fileDataList being shorter than fileNames.
                                if (i < fileDataList.size()) {
                                    deletFileList.add(fileDataList.get(i));
                                }
                            }
                        }
                        for (int i = 0; i < deletFileList.size(); i++) {
                            FileData df = deletFileList.get(i);
                            if (df != null && fileDataList != null) {
                                fileDataList.remove(df);
                            }
                        }
                    }
                    fileNames = nameList;
                    if (photoZoneView != null) {
                        photoZoneView.setFiles(fileNames);
                    }
                } else {
                    if (photoZoneView != null) {
                        photoZoneView.setFiles(null);
                    }
                    fileNames = null;
                    fileDataList = null;
                }
            }
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_report);
        titleBar.setLeftTool(1);
        // The back button closes the screen without sending anything.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // Builds the thumb grid first, then the upload prompt whose label reads as uploading.
        initPhotoZone();
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView uploadText = (TextView) uploadPromptView.findViewById(R.id.tv_favorite_state);
        uploadText.setText(R.string.str_forum_post_uploading);

        reasonView = findViewById(R.id.reason_ll);
        reasonNameView = (MonitorTextView) findViewById(R.id.reason_name);
        reasonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReasonDialog();
            }
        });

        submitView = (TextView) findViewById(R.id.submit_tv);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport2();
            }
        });

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
    }

    private void loadIntentAndRequestReasons() {
        Intent intent = getIntent();
        if (intent != null) {
            // uid stays 0 when the intent carries no "uid" extra.
            uid = intent.getLongExtra("uid", 0);
        }

        ImMgr mgr = BTEngine.singleton().getImMgr();
        showProgress(true);
        // The reply is handled by the "/audit/complain/reason/get" receiver, which hides the
        // progress view again.
        mgr.requestReportReasonList(0L, 200L);
    }

    /**
     * Reads the choice from the displayed label, so the label text is the only record of which
     * reason was picked.
     */
    private void submitReport2() {
        String reason = null;
        if (reasonNameView != null) {
            reason = reasonNameView.getText().toString();
        }
        // The placeholder label counts as no selection, as does an empty label.
        if (TextUtils.isEmpty(reason) || getResources().getString(R.string.str_reason_select).equals(reason)) {
            CommonUI.showTipInfo(this, R.string.str_report_reason_not_select_1);
            return;
        } else {
            long id = findReasonId(reason);
            // Id 0 means the label matched no loaded reason; then nothing is sent and no tip is
            // shown.
            if (id != 0) {
                String fileList = null;
                Gson gson = GsonUtil.createGson();
                // With no uploaded photos fileDataList is null, and Gson serialises null as the
                // string "null".
                fileList = gson.toJson(fileDataList);
                Complain complain = new Complain();
                complain.setReasonId(id);
                complain.setUid(uid);
                complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                // Submission waits for the "/audit/complain/add" receiver, which hides the wait
                // dialog.
                complain.setSource(1);
                complain.setEvidence(fileList);
                showBTWaittingDialog();
                BTEngine.singleton().getImMgr().submitReport(complain);
            }
            return;
        }
    }

    private void initPhotoZone() {
        photoZoneView = (AutoFixedUserReportThumbView) findViewById(R.id.photo_zone);
        // The grid is capped at nine photos and reports add and thumb taps back to this activity.
        photoZoneView.setMaxPhotoCount(9);
        photoZoneView.setListener(this);
        photoZoneView.setFiles(null);
    }

    private void showReasonDialog() {
        final String[] reasonNames = getReasonNames();
        // With no usable reasons loaded, tapping the reason row opens nothing.
        if (reasonNames != null && reasonNames.length > 0) {
            BTDialog.showListDialog(this, R.string.str_report_reason_not_select, reasonNames, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int position) {
                    // The position indexes the filtered name array built by getReasonNames, not
                    // reasonList itself.
                    setReasonText(reasonNames[position]);
                }
            });
        }

    }

    private void setReasonText(String text) {
        // An empty name is ignored, so the previous label stays.
        if (reasonNameView != null && !TextUtils.isEmpty(text)) {
            reasonNameView.setText(text);
        }
    }

    /**
     * Maps a displayed reason name back to its id by a linear scan with an exact text match; 0
     * means no list, no name, or no match. Example: list [(3, "Spam"), (5, "Abuse")] and "Abuse"
     * gives 5. With duplicate names, the first match wins.
     */
    private long findReasonId(String reason) {
        if (reasonList == null) {
            return 0;
        }
        if (TextUtils.isEmpty(reason)) {
            return 0;
        }
        long rid = 0;
        for (int i = 0; i < reasonList.size(); i++) {
            ComplainReason re = reasonList.get(i);
            if (re != null && !TextUtils.isEmpty(re.getReason())) {
                if (TextUtils.equals(reason, re.getReason()) && re.getRid() != null) {
                    rid = re.getRid();
                    break;
                }
            }
        }
        return rid;
    }

    private void onUploadResult(int code, int requestId, String path, FileData fileData) {
        // Success needs code 0 and a reply to the latest upload; the non-zero check keeps a reply
        // from being accepted before any upload has started.
        if (code == 0 && uploadRequestId != 0 && requestId == uploadRequestId) {
            // The lists are created on the first success and appended together in the same order,
            // which keeps them index-aligned.
            if (fileNames == null) {
                fileNames = new ArrayList<String>();
            }
            if (gsonList == null) {
                gsonList = new ArrayList<>();
            }
            if (fileDataList == null) {
                fileDataList = new ArrayList<>();
            }
            fileDataList.add(fileData);
            gsonList.add(path);
            fileNames.add(path);
            photoZoneView.setFiles(fileNames);
        } else {
            CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
        }
        showUploadPrompt(false);
    }

    private void showUploadPrompt(boolean show) {
        if (uploadPromptView != null) {
            if (show) {
                // Fades in only when the prompt is actually hidden, so repeated calls do not
                // restart the animation.
                if (uploadPromptView.getVisibility() == View.INVISIBLE ||
                        uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    uploadPromptView.startAnimation(animation);
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the prompt's space in the layout, so the
                    // screen does not jump.
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    uploadPromptView.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Keeps only entries that have both a name and an id, the same test findReasonId applies, so
     * each listed name can be mapped back. The array is sized for the whole list and then trimmed
     * to the count filled. Example: five entries with one null give a four-name array. It returns
     * null before reasons arrive.
     */
    private String[] getReasonNames() {
        if (reasonList == null) {
            return null;
        }
        String[] names = new String[reasonList.size()];
        int index = 0;
        for (int i = 0; i < reasonList.size(); i++) {
            ComplainReason re = reasonList.get(i);
            if (re != null && !TextUtils.isEmpty(re.getReason()) && re.getRid() != null) {
                names[index] = re.getReason();
                index++;
            }
        }
        return Arrays.copyOf(names, index);
    }

    /**
     * Changes visibility only when it differs; hiding uses GONE, so the progress view gives up its
     * layout space.
     */
    private void showProgress(boolean show) {
        if (progressView == null) {
            return;
        }
        final int visibility = progressView.getVisibility();

        if (show) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }
}
