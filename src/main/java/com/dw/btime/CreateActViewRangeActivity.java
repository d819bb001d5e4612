/*
 * Turns the "ids" string extra into relative uids, skipping entries that do not parse as longs,
 * and shows their count under a name box. A save sends an ActivityViewRange with the name, baby,
 * current user and uid list, guarded by the saving flag. Success of "/acti/view/range/add"
 * triggers a fetch of the baby's ranges. The "/acti/view/range/get" reply then finds the new range
 * by the saved name and returns its id. A failure at either step clears saving and shows the
 * server's text or error code.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the relatives ticked on the privacy screen (extra "ids") as a named view range of the
 * baby; the new range's id goes back as "range_id" once the server lists it.
 */
public class CreateActViewRangeActivity extends BaseActivity {
    private EditText nameInput;
    private long babyId;
    private long uid;
    /**
     * Parsed relative ids. For example, ids ["12", "abc", "7"] give [12, 7], and the count line
     * shows 2.
     */
    private final List<Long> uids = new ArrayList<>();
    /**
     * Kept so that the range-list reply can find the new range by name.
     */
    private String savedName;
    /**
     * True from the send until the range list arrives or a step fails. Both listeners ignore
     * messages while it is false, so range lists fetched by other screens do not close this one.
     */
    private boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_act_view_range);
        babyId = getIntent().getLongExtra("bid", 0);
        uid = BTEngine.singleton().getUserMgr().getUID();
        ArrayList<String> ids = getIntent().getStringArrayListExtra("ids");
        if (ids != null) {
            for (String id : ids) {
                try {
                    uids.add(Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // not a relative id
                }
            }
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_save_group);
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
        nameInput = (EditText) findViewById(R.id.et_name);
        ((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.str_view_range_member_count, uids.size()));
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        // The name is checked before the saving flag, so an empty name shows its tip even while a
        // save is pending.
        if (TextUtils.isEmpty(name)) {
            CommonUI.showTipInfo(this, R.string.str_view_range_name_empty);
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        savedName = name;
        ActivityViewRange range = new ActivityViewRange();
        range.setName(name);
        range.setBid(babyId);
        range.setUid(uid);
        range.setUidList(uids);
        showBTWaittingDialog();
        BTEngine.singleton().getActivityMgr().requestAddActivityViewRange(range, false);
    }

    /**
     * Shared failure path of the add and get steps. It clears saving so the user can press save
     * again.
     */
    private void onSaveFailed(Message msg) {
        saving = false;
        hideBTWaittingDialog();
        // The server's error text is preferred; without one, the code in msg.arg1 picks the
        // message.
        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
            CommonUI.showError(this, getErrorInfo(msg));
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/view/range/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!saving) {
                    return;
                }
                if (isMessageOK(msg)) {
                    // The reply holds no id: the baby's ranges are fetched again to find it.
                    BTEngine.singleton().getActivityMgr().requestActivityViewRanges(babyId, uid);
                } else {
                    onSaveFailed(msg);
                }
            }
        });
        registerMessageReceiver("/acti/view/range/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!saving) {
                    return;
                }
                if (!isMessageOK(msg)) {
                    onSaveFailed(msg);
                    return;
                }
                // The flag is cleared before the lookup, so a later range-list message cannot
                // finish the screen twice.
                saving = false;
                hideBTWaittingDialog();
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                List<ActivityViewRange> ranges = mgr.getActivityViewRanges(uid, babyId);
                Intent data = new Intent();
                if (ranges != null) {
                    for (ActivityViewRange r : ranges) {
                        // Ranges are matched by name and the loop does not stop early, so if
                        // several share the name, the last one in the list sets range_id. With no
                        // match the result is still RESULT_OK, with no range_id extra.
                        if (r != null && r.getId() != null && TextUtils.equals(savedName, r.getName())) {
                            data.putExtra("range_id", r.getId().longValue());
                        }
                    }
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
