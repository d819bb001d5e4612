/*
 * Loads the baby named by "bid" from the baby manager and finishes at once if it is not cached,
 * then shows either the nickname box or the blood radio group and hides the other. Saving copies
 * the cached baby through a Gson round trip, changes one field on the copy, and sends the copy
 * with updateBabyData. The returned id marks one save in flight. The "/baby/info/update" listener
 * matches replies by that id and clears it. On success it finishes with RESULT_OK; on failure it
 * shows the error and leaves the screen open for another try.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

/**
 * Edits one field of a baby, the nickname ("babyinfo_edit_type" 0) or the blood type (1), and
 * saves it to the server; RESULT_OK once saved.
 */
public class BabyInfoEditActivity extends BaseActivity {
    /**
     * Values of the "babyinfo_edit_type" extra. Any value other than MODE_BLOOD, including an
     * absent extra, runs the nickname edit.
     */
    private static final int MODE_NICKNAME = 0;
    private static final int MODE_BLOOD = 1;
    /** Blood codes as BabyData stores them: A, B, AB, O, unknown. */
    private static final int[] BLOOD_CODES = {1, 2, 3, 4, 1000};
    /**
     * Parallel to BLOOD_CODES: index i of one array pairs with index i of the other. For example,
     * code 3 sits at index 2, so it checks rb_blood_ab, and checking rb_blood_ab saves 3.
     */
    private static final int[] BLOOD_IDS = {R.id.rb_blood_a, R.id.rb_blood_b, R.id.rb_blood_ab, R.id.rb_blood_o, R.id.rb_blood_unknown};

    private long babyId;
    private int mode;
    private EditText nickEdit;
    private RadioGroup bloodGroup;
    /**
     * Id of the update request in flight, with 0 meaning none. save() returns early while it is
     * set, and the reply listener ignores every message while it is 0.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        mode = intent.getIntExtra("babyinfo_edit_type", MODE_NICKNAME);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            finish();
            return;
        }
        setContentView(R.layout.babyinfo_edit);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        int title = mode == MODE_BLOOD ? R.string.str_babyinfo_blood_type : R.string.str_babyinfo_nickname;
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                save();
            }
        });
        nickEdit = (EditText) findViewById(R.id.et_nickname);
        bloodGroup = (RadioGroup) findViewById(R.id.rg_blood);
        if (mode == MODE_BLOOD) {
            nickEdit.setVisibility(View.GONE);
            // A null or unlisted blood code leaves no button checked, so a save does nothing until
            // one is picked.
            Integer blood = baby.getBlood();
            for (int i = 0; i < BLOOD_CODES.length; i++) {
                if (blood != null && blood == BLOOD_CODES[i]) {
                    bloodGroup.check(BLOOD_IDS[i]);
                }
            }
        } else {
            bloodGroup.setVisibility(View.GONE);
            if (baby.getNickName() != null) {
                nickEdit.setText(baby.getNickName());
                // Puts the cursor after the existing name so typing appends to it.
                nickEdit.setSelection(nickEdit.length());
            }
        }
    }

    private void save() {
        if (requestId != 0) {
            return;
        }
        // Reads the baby again at save time so the copy starts from the current cached data.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            return;
        }
        // The cached baby changes only once the server has taken the edit.
        BabyData edited = GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(baby), BabyData.class);
        if (mode == MODE_BLOOD) {
            // With nothing checked, getCheckedRadioButtonId returns -1. That matches no entry of
            // BLOOD_IDS, so code stays null and save returns without a message.
            int checked = bloodGroup.getCheckedRadioButtonId();
            Integer code = null;
            for (int i = 0; i < BLOOD_IDS.length; i++) {
                if (BLOOD_IDS[i] == checked) {
                    code = BLOOD_CODES[i];
                }
            }
            if (code == null) {
                return;
            }
            edited.setBlood(code);
        } else {
            // The text is trimmed, so a name of only spaces counts as empty and brings up the tip.
            String nick = nickEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nick)) {
                CommonUI.showTipInfo(this, R.string.str_babyinfo_nickname_empty);
                return;
            }
            edited.setNickName(nick);
        }
        // Passes 0 as the second argument; the avatar and cover saves in MainTabActivity pass 1
        // and 2.
        requestId = BTEngine.singleton().getBabyMgr().updateBabyData(edited, 0);
        showBTWaittingDialog();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Other senders also post "/baby/info/update", for example the avatar upload of
                // MainTabActivity, so only the reply carrying this screen's request id is handled.
                if (requestId == 0 || msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                requestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // msg.arg1 carries the error code that showError turns into a message.
                    CommonUI.showError(BabyInfoEditActivity.this, msg.arg1);
                }
            }
        });
    }
}
