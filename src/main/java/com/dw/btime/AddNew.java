/*
 * Receives content shared into the app through ACTION_SEND, ACTION_SEND_MULTIPLE or the app's
 * "com.dw.btime.SEND" action, and routes the stream URIs to a baby record screen. When exactly one
 * baby accepts new activities, AddBabyRecorder opens directly; otherwise SelectBabyDialog lets the
 * user pick. The child's outcome is relayed back with a "share_result" extra, and then this
 * activity finishes.
 */
package com.dw.btime;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class AddNew extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if(action != null && (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals("com.dw.btime.SEND"))) {
            // Without a login the share is dropped: the launcher opens and this screen finishes
            // before any stream is read.
            if(!BTEngine.singleton().isLogin()) {
                startActivity(new Intent(this, Launcher.class));
                finish();
                return;
            }
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            // Single-item actions wrap the one EXTRA_STREAM Uri in a list, so both targets receive
            // "filename" in the same list shape.
            if (action.equals(Intent.ACTION_SEND) || action.equals("com.dw.btime.SEND")) {
                imageUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            } else {
                imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            List<BabyData> babys = BTEngine.singleton().getBabyMgr().getAllowAddActBabies();
            // The picker is skipped only when the list holds exactly one baby. A null list, an
            // empty list or several babies all go to SelectBabyDialog.
            if(babys != null && babys.size() == 1) {
                BabyData babyData = babys.get(0);
                // bid stays 0 when the entry or its BID is null.
                long bid = 0;
                if (babyData != null && babyData.getBID() != null) {
                    bid = babyData.getBID();
                }
                intent = new Intent(this, AddBabyRecorder.class);
                intent.putExtra("bid", bid);
                intent.putExtra("is_intent_share", true);
                intent.putExtra("type", type);
                intent.putExtra("filename", imageUris);
                // is_bcamera is true only for shares that arrived through the app's own action.
                intent.putExtra("is_bcamera", action.equals("com.dw.btime.SEND"));
                startActivityForResult(intent, 21);
            } else {
                intent = new Intent(this, SelectBabyDialog.class);
                intent.putExtra("is_intent_share", true);
                intent.putExtra("type", type);
                intent.putExtra("filename", imageUris);
                intent.putExtra("is_bcamera", action.equals("com.dw.btime.SEND"));
                startActivityForResult(intent, 70);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21
                || requestCode == 70) {
            // shareResult defaults to 1 when the child returned no data or no "share_result"
            // extra. The child's resultCode is passed through unchanged.
            int shareResult = 1;
            if (data != null) shareResult = data.getIntExtra("share_result", 1);
            setShareResult(resultCode, shareResult);
            finish();
        }
    }

    private void setShareResult(int resultCode, int shareResult) {
        Intent data = new Intent();
        data.putExtra("share_result", shareResult);
        setResult(resultCode, data);
    }
}
