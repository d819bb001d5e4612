/*
 * Collects an application to become a community expert: a chosen expert, a reason of up to 400
 * characters, a real name of up to 20, a phone number and at most one certificate photo. The
 * expert comes back from CommunitySelectExportActivity under request code 143. Photos live in the
 * inherited mAddedFiles list. That list is shared by the photo picker, the thumb strip, the
 * large-view screen (request code 40) and the save/restore code, which stores it as JSON in the
 * Bundle. Submitting validates the fields, shows a waiting dialog and sends an ExpertApplyInfo
 * through the community manager. The "/community/apply/expert" receiver hides the dialog and
 * closes the page on success.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.community.Expert;
import com.dw.btime.dto.community.ExpertApplyInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedNewActThumbView;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CommunityApplyExpertActivity extends CommunityNewTopicBaseActivity implements AutoFixedThumbBaseView.OnThumbClickListener {
    private AutoFixedNewActThumbView photoZoneView;
    private EditText nameEditText;
    private EditText phoneEditText;
    private TextView exportorTextView;
    private EditText reasonEditText;
    /**
     * Display name of the chosen expert, either taken from the expert list or typed as a custom
     * name; submitApply sends nothing while it is empty.
     */
    private String expName;
    /**
     * Id of the chosen expert; it stays 0 when a custom name was picked or nothing was chosen, and
     * it is sent as-is in ExpertApplyInfo.
     */
    private long expId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_apply_export);
        // These overwrite inherited limits and must be set before initPhotoZone reads
        // MAX_PHOTO_COUNT. With a limit of 1 and one photo added, MAX_PHOTO_COUNT - mPhotoCount is
        // 0, so showPhotoSelectionDlg shows the limit tip instead of opening a picker.
        MAX_PHOTO_COUNT = 1;
        MAX_CONTENT_COUNT = 400;

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_apply_exportor_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });

        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView textView = findViewById(R.id.tv_favorite_state);
        textView.setText(R.string.str_forum_post_uploading);

        nameEditText = findViewById(R.id.name_et);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 20 characters, Utils.afterBeyondMaxText cuts the text using the cursor
                // position, the cursor moves to the end and the limit tip shows. setText runs this
                // watcher again; that pass changes nothing as long as the returned string fits the
                // limit.
                int selectionStart = nameEditText.getSelectionStart();
                int nameMaxNumber = 20;
                if (s.length() > nameMaxNumber) {
                    String deteleString = Utils.afterBeyondMaxText(selectionStart, nameMaxNumber, s.toString());
                    nameEditText.setText(deteleString);
                    nameEditText.setSelection(deteleString.length());
                    CommonUI.showTipInfo(CommunityApplyExpertActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        phoneEditText = findViewById(R.id.phone_et);

        // Both fields start with a hidden cursor. The listener in bindCursorVisibility shows it on
        // the first touch. The reason box is not bound here because it gets its own touch listener
        // below.
        bindCursorVisibility(nameEditText);
        bindCursorVisibility(phoneEditText);

        exportorTextView = findViewById(R.id.exportor_tv);
        View vipView = findViewById(R.id.vip_ll);
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 143 is matched in onActivityResult, which reads the picked expert
                // id or custom name from the result.
                Intent intent = new Intent(CommunityApplyExpertActivity.this, CommunitySelectExportActivity.class);
                startActivityForResult(intent, 143);
            }
        });

        reasonEditText = findViewById(R.id.reason_et);
        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming rule as the name field, but the limit is the 400 in
                // MAX_CONTENT_COUNT.
                int editStart = reasonEditText.getSelectionStart();
                if (s.length() > MAX_CONTENT_COUNT) {
                    String contentDelete = Utils.afterBeyondMaxText(editStart, MAX_CONTENT_COUNT, s.toString());
                    reasonEditText.setText(contentDelete);
                    reasonEditText.setSelection(contentDelete.length());
                    CommonUI.showTipInfo(CommunityApplyExpertActivity.this, R.string.str_comment_text_count_limit);
                }

            }
        });
        reasonEditText.requestLayout();
        reasonEditText.clearFocus();
        // once the reason text is long enough, keep the parent from stealing the touch so the box can scroll
        reasonEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.reason_et) {
                    // The measured width is the trimmed text laid out on one line, in px, and it
                    // is compared with the box height dimension, also in px. For example, with a
                    // 300px height and text measuring 320px, the parent stops intercepting until
                    // ACTION_UP hands touches back. Returning false lets the EditText handle the
                    // event itself.
                    int editHeight = getResources().getDimensionPixelSize(R.dimen.community_expert_reason_et_height);
                    int textWidth = measureReasonTextWidth();
                    if (textWidth >= editHeight) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                return false;
            }
        });
        // Runs after MAX_PHOTO_COUNT is set, so the thumb view gets the limit of 1.
        initPhotoZone();

        View submitBtn = findViewById(R.id.submit_tv);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApply();
            }
        });
        View ruleBtn = findViewById(R.id.rule_tv);
        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page in the Help activity, passing the page address and an
                // action code as extras.
                Intent intent = new Intent(CommunityApplyExpertActivity.this, Help.class);
                String url = "https://www.app-site.example/common/staticPage/expertRule";
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_action", 1013);
                startActivity(intent);
            }
        });
        // A fresh start issues requestExportorGet(0) on the community manager, whose getExpertList
        // is later read by findExpertById. A restore skips that call and refills every field from
        // the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            BTEngine.singleton().getCommunityMgr().requestExportorGet(0);
        } else {
            String reason = savedInstanceState.getString("reason");
            if (!TextUtils.isEmpty(reason)) {
                reasonEditText.setText(reason);
            }
            String photo = savedInstanceState.getString("photo");
            if (!TextUtils.isEmpty(photo)) {
                Gson gson = GsonUtil.createGson();
                try {
                    // If parsing fails, the stack trace is printed and mAddedFiles keeps whatever
                    // it held before. On success, updateFixedThumbView refreshes mPhotoCount and
                    // the thumbs that initPhotoZone already filled from the old list.
                    mAddedFiles = gson.fromJson(photo, new TypeToken<List<CommunityFixedThumbView.CommunityImgItem>>() {
                    }.getType());
                    updateFixedThumbView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String userName = savedInstanceState.getString("real_name");
            if (!TextUtils.isEmpty(userName)) {
                nameEditText.setText(userName);
            }
            String userPhone = savedInstanceState.getString("phone_num");
            if (!TextUtils.isEmpty(userPhone)) {
                phoneEditText.setText(userPhone);
            }
            String exporter = savedInstanceState.getString("expName");
            if (!TextUtils.isEmpty(exporter)) {
                expName = exporter;
                exportorTextView.setText(expName);
            }
            // Only a positive saved id is copied back, so 0 (a custom name, or no choice) leaves
            // the field at its default of 0.
            long exporterId = savedInstanceState.getLong("expId", 0);
            if (exporterId > 0) {
                expId = exporterId;
            }
        }
    }

    /**
     * Null-safe. The touch listener set here takes the EditText's single touch-listener slot,
     * replacing any listener set earlier.
     */
    private void bindCursorVisibility(EditText et) {
        if (et == null) return;
        et.setCursorVisible(false);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et.setCursorVisible(true);
                return false;
            }
        });
    }

    /**
     * Returns 0 when there is no view or the trimmed text is empty. Otherwise it returns the
     * single-line width in px at the box's text size, ignoring wrapping. A new TextPaint is used
     * if the view gives none.
     */
    private int measureReasonTextWidth() {
        int textWidth = 0;
        if (reasonEditText != null) {
            String text = reasonEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = reasonEditText.getPaint();
                if (paint == null) {
                    paint = new TextPaint();
                }
                float textSize = reasonEditText.getTextSize(); //注意这个值是px，而不是dp
                paint.setTextSize(textSize);
                textWidth = (int) paint.measureText(text);
            }
        }
        return textWidth;
    }

    /**
     * Hides the soft keyboard attached to the reason box; the View parameter is not read.
     */
    public void OnHideKeyBoard(View v) {
        hideSoftKeyBoard(reasonEditText);
    }

    /**
     * Writes the keys that onCreate reads on restore. expId is always written, even when 0, while
     * expName is written only when non-empty and the photo list only when it is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddedFiles != null) {
            Gson gson = GsonUtil.createGson();
            outState.putString("photo", gson.toJson(mAddedFiles));
        }
        if (reasonEditText != null) {
            outState.putString("reason", reasonEditText.getText().toString());
        }
        if (nameEditText != null) {
            outState.putString("real_name", nameEditText.getText().toString());
        }
        if (phoneEditText != null) {
            outState.putString("phone_num", phoneEditText.getText().toString());
        }
        if (!TextUtils.isEmpty(expName)) {
            outState.putString("expName", expName);
        }
        outState.putLong("expId", expId);
    }

    /**
     * Registers this activity as the thumb listener, so taps reach onAdd and onThumbClick, and
     * fills the view from the current mAddedFiles.
     */
    private void initPhotoZone() {
        photoZoneView = (AutoFixedNewActThumbView) findViewById(R.id.photo_zone);
        photoZoneView.setListener(this);
        photoZoneView.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZoneView.setVisibility(View.VISIBLE);
        photoZoneView.setItems(mAddedFiles);
    }


    /**
     * mPhotoCount is synced before the items are set. When mAddedFiles is null, the count keeps
     * its previous value.
     */
    @Override
    protected void updateFixedThumbView() {
        if (photoZoneView == null) {
            return;
        }
        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }
        photoZoneView.setItems(mAddedFiles);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the community manager's expert list, which findExpertById reads while the page is
        // alive.
        BTEngine.singleton().getCommunityMgr().deleteExpertList();
    }

    /**
     * Checks run in order: expert, reason, real name, empty phone, then phone format. The first
     * failure shows its tip and returns with nothing sent. The values sent are trimmed.
     */
    private void submitApply() {
        if (TextUtils.isEmpty(expName)) {
            CommonUI.showTipInfo(this, R.string.str_community_expert_expertor_empty);
            return;
        }
        String reason = reasonEditText.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            CommonUI.showTipInfo(this, R.string.str_community_expert_reason_empty);
            return;
        }
        String userName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            CommonUI.showTipInfo(this, R.string.str_community_expert_real_name_empty);
            return;
        }
        String userPhone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone)) {
            CommonUI.showTipInfo(this, R.string.str_community_expert_phone_empty);
            return;
        }
        if (!RegexUtils.isValidPhoneNum(userPhone)) {
            CommonUI.showTipInfo(this, R.string.err_phone_number_invaild);
            return;
        }
        ExpertApplyInfo applyInfo = new ExpertApplyInfo();
        applyInfo.setExpId(expId);
        applyInfo.setExpName(expName);
        applyInfo.setReason(reason);
        applyInfo.setPhoneNum(userPhone);
        applyInfo.setUserName(userName);
        applyInfo.setUid(BTEngine.singleton().getUserMgr().getUID());
        // The list is created only when an item has fileData, so with no uploaded photo the
        // certificate stays unset. For example, two items where one has null fileData give a JSON
        // array of one FileData.
        List<FileData> certificate = null;
        if (mAddedFiles != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                if (item == null || item.fileData == null) {
                    continue;
                }
                if (certificate == null) {
                    certificate = new ArrayList<>();
                }
                certificate.add(item.fileData);
            }
        }
        if (certificate != null) {
            Gson gson = GsonUtil.createGson();
            applyInfo.setCertificate(gson.toJson(certificate));
        }
        // This dialog is hidden in the "/community/apply/expert" receiver, whatever the outcome.
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestApplyExport(applyInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results get past this point, including the large-view result, so backing
        // out of the viewer leaves the photos unchanged. The photo helper sees every OK result
        // before the request-code checks.
        if (resultCode != RESULT_OK) return;
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 143) {
            if (data != null) {
                // A custom name wins and resets expId to 0. Otherwise the name is looked up by id
                // in the expert list. If no matching expert with a name is found, expName keeps
                // its previous value while expId takes the new one.
                long expId = data.getLongExtra("community_expert_id", 0);
                this.expId = expId;
                String customName = data.getStringExtra("community_expert_custom_name");
                if (!TextUtils.isEmpty(customName)) {
                    expName = customName;
                    this.expId = 0;
                } else {
                    Expert expert = findExpertById(expId);
                    if (expert != null && !TextUtils.isEmpty(expert.getName())) {
                        expName = expert.getName();
                    }
                }
                if (exportorTextView != null) {
                    exportorTextView.setText(expName);
                }

            }
        } else if (requestCode == 40) {
            // The result of onThumbClick's viewer is a "gson_list" of the kept entries, encoded
            // the same way: fileData JSON for cloud items and path for local ones. Each entry is
            // matched to the first equal item in mAddedFiles, so newList follows the viewer's
            // order and leaves out removed photos. A missing or empty list makes mAddedFiles
            // empty, so deleting the single photo brings mPhotoCount back to 0.
            if (data != null) {
                Gson gson = GsonUtil.createGson();
                List<CommunityFixedThumbView.CommunityImgItem> newList = new ArrayList<>();
                ArrayList<String> gsonImageArray = data.getStringArrayListExtra("gson_list");
                if (gsonImageArray != null && !gsonImageArray.isEmpty()) {
                    for (int i = 0; i < gsonImageArray.size(); i++) {
                        String selectValue = gsonImageArray.get(i);
                        if (!TextUtils.isEmpty(selectValue)) {
                            for (int j = 0; j < mAddedFiles.size(); j++) {
                                CommunityFixedThumbView.CommunityImgItem imgItem = mAddedFiles.get(j);
                                if (imgItem != null) {
                                    String itemValue;
                                    if (imgItem.isCloud) {
                                        itemValue = gson.toJson(imgItem.fileData);
                                    } else {
                                        itemValue = imgItem.path;
                                    }
                                    if (!TextUtils.isEmpty(itemValue) && itemValue.equals(selectValue)) {
                                        newList.add(imgItem);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                mAddedFiles = newList;
            }
            updateFixedThumbView();
        }
    }


    /**
     * Linear scan that skips null entries and null ids and returns the first expert whose id
     * equals expertId, or null if there is none or no list.
     */
    private Expert findExpertById(long expertId) {
        List<Expert> list = BTEngine.singleton().getCommunityMgr().getExpertList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Expert item = list.get(i);
                if (item == null || item.getId() == null || item.getId() != expertId) {
                    continue;
                }
                return item;
            }
        }
        return null;
    }

    @Override
    public String getPageName() {
        return "Community_Apply_For_Hot";
    }

    private void closeActivity() {
        hideSoftKeyBoard(reasonEditText);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The waiting dialog is hidden before any branch runs. On success, tracking info is logged
        // when a response body exists, the success tip shows and the page closes. A network error
        // is shown from its arg1 code and any other error from getErrorInfo, and in both cases the
        // page stays open for another try.
        registerMessageReceiver("/community/apply/expert", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommonRes commonRes = (CommonRes) msg.obj;
                    if (commonRes != null) {
                        AliAnalytics.logCommunityV3(getPageName(), null, commonRes.getLogTrackInfo());
                    }
                    CommonUI.showTipInfo(CommunityApplyExpertActivity.this, R.string.str_community_apply_expert_success);
                    hideSoftKeyBoard(reasonEditText);
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(CommunityApplyExpertActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(CommunityApplyExpertActivity.this, getErrorInfo(msg));
                }
            }
        });
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    /**
     * Two options are offered only when getLastViewBaby returns non-zero: index 0 is that baby's
     * cloud album and index 1 is the gallery. Otherwise the gallery opens directly. Each path
     * checks for free slots first, e.g. a limit of 1 with one photo leaves 0, and the limit tip
     * shows.
     */
    @Override
    protected void showPhotoSelectionDlg() {
        long babyID = getLastViewBaby();
        int len = 1;
        if (babyID != 0L) {
            len++;
        }
        final String[] items = new String[len];
        if (len == 2) {
            items[1] = getString(R.string.str_babyinfo_dialog_choose);
            items[0] = getString(R.string.album_for_baby);
            final long albumBabyId = babyID;
            BTDialog.showListDialog(this, R.string.str_operation, items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                if (MAX_PHOTO_COUNT - mPhotoCount <= 0) {
                                    CommonUI.showTipInfo(CommunityApplyExpertActivity.this,
                                            getResources().getQuantityString(R.plurals.select_photo_up_to, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                                    return;
                                }
                                // The cloud album gets the remaining slot count. With
                                // MAX_PHOTO_COUNT at 1, that equals the literal 1 passed to the
                                // gallery picker.
                                mAddPhotoHelper.selectPhotoFromCloudAlbum(albumBabyId,
                                        MAX_PHOTO_COUNT - mPhotoCount, false, true, true, true);
                            } else if (which == 1) {
                                int count = MAX_PHOTO_COUNT - mPhotoCount;
                                if (count <= 0) {
                                    CommonUI.showTipInfo(CommunityApplyExpertActivity.this,
                                            getResources().getQuantityString(R.plurals.select_photo_up_to, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                                    return;
                                }
                                mAddPhotoHelper.selectPhotoFromGallery(1
                                        , false, 0L, false, false, true);
                            }
                        }
                    });

        } else {
            int count = MAX_PHOTO_COUNT - mPhotoCount;
            if (count <= 0) {
                CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_photo_up_to, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                return;
            }
            mAddPhotoHelper.selectPhotoFromGallery(1
                    , false, 0L, false, false, true);
        }
    }

    @Override
    public void onThumbClick(int position) {
        // Builds the key list that onActivityResult matches under request code 40, encoding cloud
        // items as fileData JSON and local items by path. Null items are skipped.
        if (mAddedFiles == null || mAddedFiles.size() <= 0) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        ArrayList<String> gsonList = new ArrayList<>();
        for (int i = 0; i < mAddedFiles.size(); i++) {
            CommunityFixedThumbView.CommunityImgItem imgItem = mAddedFiles.get(i);
            if (imgItem != null) {
                if (imgItem.isCloud) {
                    gsonList.add(gson.toJson(imgItem.fileData));
                } else {
                    gsonList.add(imgItem.path);
                }
            }
        }
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_edit", false);
        intent.putExtra("edit_show", false);
        intent.putStringArrayListExtra("gson_list", gsonList);
        startActivityForResult(intent, 40);
    }

    @Override
    protected void uploadImg(String path, ArrayList<String> extraTags) {
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = BTEngine.singleton().getMallMgr().uploadIDCard(path,
                    new MallMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(int requestId, int err, final FileData fileData
                                , final String filePath) {
                            callback(extraTags, requestId, err, filePath, fileData);
                        }
                    });
        }
    }

    @Override
    protected void uploadImg(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            mUploadImgId = BTEngine.singleton().getMallMgr().uploadIDCard(imgPath,
                    new MallMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int requestId, final int err, final FileData fileData
                                , final String filePath) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadImgDone(requestId, err, filePath, fileData);
                                }
                            });
                        }
                    });
            setUploadPromptVisible(true);
        }
    }
}
