/*
 * Lists the relatives the engine holds for transfer for one baby ("bid") as single-choice rows. On
 * confirm it asks the engine to remove the current user and make the chosen relative the manager.
 * updateList fills relatives and the adapter together, so a checked row position is also an index
 * into relatives. requesting guards the one request in flight and gates the reply on its path.
 * Success reopens the main tabs; failure reloads the list and shows the error.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A guardian who leaves a baby that still has relatives hands the guardianship over first: the
 * relatives the server named are listed, the chosen one becomes the manager and the user leaves.
 */
public class RelativeTransferListActivity extends BaseActivity {
    private long babyId;
    /**
     * Parallel to the adapter rows: entry i is the relative shown in row i.
     */
    private final List<Relative> relatives = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * True from sending the transfer until its reply; it blocks a second confirm and ignores
     * replies that come with no transfer pending.
     */
    private boolean requesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyId = getIntent().getLongExtra("bid", 0);
        setContentView(R.layout.relative_transfer_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relative_transfer_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(11);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                transfer();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        updateList();
    }

    private void updateList() {
        relatives.clear();
        adapter.clear();
        List<Relative> list = BTEngine.singleton().getBabyMgr().getTransferRelativeList(babyId);
        if (list != null) {
            for (Relative r : list) {
                // Null entries and relatives with no user id get no row; they are left out of
                // relatives too, so rows and entries stay aligned.
                if (r == null || r.getUID() == null) {
                    continue;
                }
                relatives.add(r);
                // Row text is the title, else the relationship name, else an empty string, so each
                // kept relative always has a row.
                String name = r.getTitle();
                if (TextUtils.isEmpty(name)) {
                    name = r.getRsName();
                }
                adapter.add(name == null ? "" : name);
            }
        }
        adapter.notifyDataSetChanged();
        // The rows may have changed, so an earlier checked position is cleared and the user must
        // choose again.
        listView.clearChoices();
    }

    private void transfer() {
        int pos = listView.getCheckedItemPosition();
        // Nothing is sent with no row checked; the size check keeps pos a valid index into
        // relatives.
        if (requesting || pos == AdapterView.INVALID_POSITION || pos >= relatives.size()) {
            return;
        }
        requesting = true;
        showBTWaittingDialog();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        BTEngine.singleton().getBabyMgr().requestRelativeRemoveAndTransferManager(babyId, uid, relatives.get(pos).getUID());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies for another baby, or with no transfer pending, are left alone.
                if (!requesting || msg.getData().getLong("bid", 0) != babyId) {
                    return;
                }
                requesting = false;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    List<BabyData> babies = babyMgr.getBabyList();
                    Intent intent = new Intent(RelativeTransferListActivity.this, MainTabActivity.class);
                    // Tells the main tabs whether the user has any baby left, read from the
                    // engine's list after the transfer; a null list counts as none.
                    intent.putExtra("have_no_baby", babies == null || babies.isEmpty());
                    // If the main tabs are already in the task, the screens above them are closed
                    // instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // 7024: the relatives changed meanwhile; the engine stored the new list.
                    updateList();
                    // The server's error text, when present, is shown in place of the message for
                    // the error code.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RelativeTransferListActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RelativeTransferListActivity.this, msg.arg1);
                    }
                }
            }
        });
    }
}
