/*
 * Adds, renames or deletes a user-defined childbirth package item for one baby and returns the
 * result to the caller. All three actions build a ChildbirthPackage and send it through the same
 * requestAddOrEditBirthPackage call. They store the returned id in pendingRequestId, and one
 * listener on "/pregnant/childbirth/package/add" handles the reply. Edit mode, taken from the
 * intent, decides whether saving updates or creates, and whether the delete button is shown.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

/**
 * 添加/编辑 自定义 待产包
 */
public class PgntBirthPackageAddingActivity extends BaseActivity {
    private MonitorEditText editText;

    /**
     * True when opened with "is_edit"; only then are the title and package id read and updating or
     * deleting allowed.
     */
    private boolean isEdit;
    /**
     * Server id of the package being edited; 0 makes update and delete do nothing.
     */
    private long birthPackageId;
    private String title;  // 编辑时, 默认input中的内容
    /**
     * Owning baby id; a value of 0 closes the screen right away in initIntent.
     */
    private long bid;

    /**
     * Id of the request in flight; replies with a different id are ignored, and it is reset to 0
     * once a reply is handled.
     */
    private int pendingRequestId;

    /**
     * Longest allowed item title in characters, enforced both while typing and on submit.
     */
    public static final int CUSTOM_MAX_SIZE = 12;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_birth_package_adding;
    }

    @Override
    public void initIntent(Intent intent) {
        isEdit = intent.getBooleanExtra("is_edit", false);
        if (isEdit) {
            title = intent.getStringExtra("title");
            birthPackageId = intent.getLongExtra("birth_package_id", 0);
        }
        bid = intent.getLongExtra("bid", 0);
        if (bid == 0) {
            finish();
        }
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_package_add_custom);
        View leftBack = titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg((TextView) leftBack);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        View vSave = titleBar.setRightTool(2);
        if (vSave instanceof TextView) {
            TextView tvSave = (TextView) vSave;
            String save = getString(R.string.str_save);
            tvSave.setText(save);
            BTViewUtils.setTitleBarRightBg(tvSave);
        }
        // The save button updates in edit mode and creates a new item otherwise.
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                if (isEdit) {
                    updatePackage();
                } else {
                    submitNew();
                }
            }
        });

        // delete
        MonitorTextView btnDel = (MonitorTextView) findViewById(R.id.btn_delete);
        editText = (MonitorEditText) findViewById(R.id.et_adding);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Input longer than the limit is cut back to 12 characters and the cursor is
                // placed at the end. The setText call runs this watcher again, but the length is
                // then 12, so it stops there.
                if (s.length() > CUSTOM_MAX_SIZE) {
                    CommonUI.showTipInfo(PgntBirthPackageAddingActivity.this,
                            getResources().getString(R.string.str_pgnt_more_package_custom_toast2),
                            0);
                    editText.setText(s.toString().substring(0, CUSTOM_MAX_SIZE));
                    editText.setSelection(CUSTOM_MAX_SIZE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!isEdit) {
            btnDel.setVisibility(View.GONE);
        } else {
            // In edit mode the field starts with the current title, with the cursor at its end.
            if (!TextUtils.isEmpty(title)) {
                editText.setText(title);
                editText.setSelection(title.length());
            }
            btnDel.setVisibility(View.VISIBLE);
        }
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        editText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/childbirth/package/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the id check, so any reply on this endpoint
                // hides it.
                hideBTWaittingDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId != requestId) {
                    return;
                }
                pendingRequestId = 0;
                // On success the result intent carries the returned package under
                // "birth_package_data" when there is one. For a delete this may be absent, and the
                // caller still gets RESULT_OK.
                if (isMessageOK(msg)) {
                    ChildbirthPackageRes res = (ChildbirthPackageRes) msg.obj;
                    ChildbirthPackage data = null;
                    if (res != null) {
                        data = res.getChildbirthPackage();
                    }
                    Intent intent = new Intent();
                    if (data != null) {
                        intent.putExtra("birth_package_data", data);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Network failures use the error code; any other failure shows the message
                    // taken from the reply.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(PgntBirthPackageAddingActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(PgntBirthPackageAddingActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Checks that the title is not empty and not over the limit, then sends a package with only a
     * title and baby id. It has no package id, so the request is an add.
     */
    private void submitNew() {
        String item = editText.getText().toString();
        if (TextUtils.isEmpty(item)) {
            CommonUI.showFastTipInfo(PgntBirthPackageAddingActivity.this, getResources().getString(R.string.str_pgnt_more_package_custom_toast1));
            return;
        } else if (item.length() > CUSTOM_MAX_SIZE) {
            CommonUI.showFastTipInfo(PgntBirthPackageAddingActivity.this, getResources().getString(R.string.str_pgnt_more_package_custom_toast2));
            return;
        }
        ChildbirthPackage birthPackage = new ChildbirthPackage();
        birthPackage.setTitle(item);
        birthPackage.setBid(bid);
        showBTWaittingDialog();
        pendingRequestId = BTEngine.singleton().getPregnantMgr().requestAddOrEditBirthPackage(birthPackage);
    }

    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.birth_package_delete_custom),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deletePackage();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Delete is sent as an edit of the existing package id with status 1, through the same request
     * as add and update.
     */
    private void deletePackage() {
        if (!isEdit) {
            return;
        }
        if (birthPackageId == 0) {
            return;
        }
        ChildbirthPackage item = new ChildbirthPackage();
        item.setPkgId(birthPackageId);
        item.setBid(bid);
        // 1 for delete
        item.setStatus(1);
        showBTWaittingDialog();
        pendingRequestId = BTEngine.singleton().getPregnantMgr().requestAddOrEditBirthPackage(item);
    }

    /**
     * Unlike submitNew, an empty title returns here without a tip.
     */
    private void updatePackage() {
        String item = editText.getText().toString();
        if (TextUtils.isEmpty(item)) {
            return;
        }
        if (!isEdit) {
            return;
        }
        if (birthPackageId == 0) {
            return;
        }
        ChildbirthPackage birthPackage = new ChildbirthPackage();
        birthPackage.setPkgId(birthPackageId);
        birthPackage.setBid(bid);
        birthPackage.setTitle(item);
        showBTWaittingDialog();
        pendingRequestId = BTEngine.singleton().getPregnantMgr().requestAddOrEditBirthPackage(birthPackage);
    }

    private void hideKeyboard() {
        if (editText != null) {
            KeyBoardUtils.hideSoftKeyBoard(this, editText);
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while the edit field still exists, before the activity is torn
        // down.
        hideKeyboard();
        super.onDestroy();
    }
}
