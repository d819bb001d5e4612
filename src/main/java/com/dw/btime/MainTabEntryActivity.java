/*
 * Opens the activity list for the baby id given in the intent. If the baby is already known
 * locally, the list opens and this screen finishes at once. Otherwise it asks for the baby data,
 * shows a wait dialog and waits for the "/baby/info/get" message. That message opens the list with
 * the returned id or shows a not-exist tip, and the screen finishes in either case.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;

public class MainTabEntryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(true);
        Intent intent = getIntent();
        // A missing extra gives id 0, which then goes through the lookup like any other id.
        long bid = intent.getLongExtra("bid", 0);

        if (BTEngine.singleton().getBabyMgr().getBaby(bid) == null) {
            BTEngine.singleton().getBabyMgr().refreshBabyData(bid);
            showBTWaittingDialog(false);
        } else {
            openActiList(bid);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // The list opens only when the reply is OK and carries a baby id; any other
                // outcome shows the same not-exist tip.
                if (isMessageOK(msg)) {
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    if (res != null && res.getBabyData() != null
                            && res.getBabyData().getBID() != null) {
                        openActiList(res.getBabyData().getBID());
                    }else {
                        CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                    }
                }else {
                    CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                }
                finish();
            }
        });
    }

    private void openActiList(long bid) {
        Intent intent = ActiListContainerActivity.buildActiIntent(this, 1);
        intent.putExtra("bid", bid);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }
}
