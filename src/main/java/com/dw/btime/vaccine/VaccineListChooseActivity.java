/*
 * Builds a multiple-choice list from the config's vaccine list, filtered by
 * Utils.getVaccineByType(true, ...), and drops every vaccine whose id already appears in the
 * baby's own vaccine list. On OK, each ticked row becomes a BabyVaccineItem, and all of them go to
 * the server in one addVaccinesByBid call. addRequestId ties that call to the
 * "/vaccine/baby/item/add" reply and blocks a second send while the first is pending. The reply
 * clears the pending id and hides the wait dialog. It then either closes the screen with RESULT_OK
 * or shows the error and stays open.
 */
package com.dw.btime.vaccine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the additional vaccines the baby's plan does not hold yet; the ticked ones are added to
 * the plan and the screen closes once the server took them.
 */
public class VaccineListChooseActivity extends BaseActivity {
    private long bid;
    private ListView listView;
    /**
     * Kept in the same order as the adapter's names, so list position i stands for choices.get(i).
     */
    private final List<VaccineInfo> choices = new ArrayList<>();
    /**
     * 0 means no add request is pending; otherwise it holds the id returned by addVaccinesByBid,
     * which the reply's requestId must match.
     */
    private int addRequestId = 0;

    public static void openVaccineChooseActivity(Context context, long bid) {
        Intent intent = new Intent(context, VaccineListChooseActivity.class);
        intent.putExtra("bid", bid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_list_choose);
        // bid is 0 when the extra is missing.
        bid = getIntent().getLongExtra("bid", 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_vacci_title_right_add);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(4);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                addChecked();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Ids of vaccines the baby already has; null entries and null ids are skipped.
        List<Integer> owned = new ArrayList<>();
        List<BabyVaccineItem> babyItems = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(bid);
        if (babyItems != null) {
            for (BabyVaccineItem item : babyItems) {
                if (item != null && item.getVaccId() != null) {
                    owned.add(item.getVaccId());
                }
            }
        }
        List<VaccineInfo> addable = Utils.getVaccineByType(true, BTEngine.singleton().getConfig().getVaccineList());
        List<String> names = new ArrayList<>();
        if (addable != null) {
            for (VaccineInfo info : addable) {
                // A vaccine is offered only if it has an id that is not owned yet; e.g. owned ids
                // {3, 7} and addable ids {3, 5, 7} leave only 5.
                if (info.getId() != null && !owned.contains(info.getId())) {
                    choices.add(info);
                    names.add(info.getName());
                }
            }
        }
        // names is filled in step with choices, so checked positions map straight back to choices.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The empty view shows when every addable vaccine is already owned or none exist.
        BTViewUtils.setEmptyViewVisible(findViewById(R.id.empty), this, choices.isEmpty(), false);
    }

    private void addChecked() {
        // Ignores further OK taps while a request is in flight, so the same vaccines are not sent
        // twice.
        if (addRequestId != 0) {
            return;
        }
        List<BabyVaccineItem> items = new ArrayList<>();
        // Only positions below choices.size() are read; each checked position i becomes an item
        // for choices.get(i).
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < choices.size(); i++) {
            if (checked != null && checked.get(i)) {
                BabyVaccineItem item = new BabyVaccineItem();
                item.setBid(bid);
                item.setVaccd(choices.get(i).getId());
                // New entries start with status VACCINE_STATE_NONE.
                item.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_NONE);
                items.add(item);
            }
        }
        // With nothing ticked, the screen just closes and sends no request.
        if (items.isEmpty()) {
            finish();
            return;
        }
        showBTWaittingDialog();
        // The returned id is kept so that the listener can pick out this request's reply.
        addRequestId = BTEngine.singleton().getVaccineMgr().addVaccinesByBid(bid, items);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/vaccine/baby/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies whose requestId differs from the pending one belong to other requests
                // and are ignored.
                if (msg.getData().getInt("requestId", 0) != addRequestId) {
                    return;
                }
                // Cleared before handling, so that after an error the user can tap OK again and
                // retry.
                addRequestId = 0;
                hideBTWaittingDialog();
                // On success RESULT_OK is set before finishing; on failure the error comes from
                // msg.arg1 and the screen stays open with the ticks kept.
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CommonUI.showError(VaccineListChooseActivity.this, msg.arg1);
                }
            }
        });
    }
}
