/*
 * Picks a baby for an incoming share. It keeps the share type, file URIs and a camera flag from
 * the intent, lists only the babies the engine allows adding to, and on a tap passes all of it to
 * AddBabyRecorder. The recorder's result code and share_result are returned to the caller, with
 * share_result defaulting to 1.
 */
package com.dw.btime;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class SelectBabyDialog extends SelectBabyBaseActivity {
    private String shareType;
    private ArrayList<Uri> shareFilenames = null;
    private boolean isBcamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        shareType = intent.getStringExtra("type");
        shareFilenames = intent.getParcelableArrayListExtra("filename");
        isBcamera = intent.getBooleanExtra("is_bcamera", false);
        // Set before super.onCreate so the base skips its no-baby exit and wires up the empty
        // view's back button.
        mFromShare = true;
        super.onCreate(savedInstanceState);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.select_baby);
        titleBar.setLeftTool(1);
        // Going back reports a cancel with share_result 1.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                setShareResult(RESULT_CANCELED, 1);
                finish();
            }
        });
    }

    @Override
    protected void updateBabyList(List<BabyData> unuse, boolean bAdd,
            boolean bUser) {
        // The list passed in is ignored; only babies from getAllowAddActBabies are shown.
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getAllowAddActBabies();
        super.updateBabyList(babies, bAdd, bUser);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (mItems == null || position >= mItems.size()) {
            return;
        }

        long bid = 0;
        try {
            bid = ((Common.BabyItem) mItems.get(position)).babyId;
        } catch (Exception e) {
        }
        Intent iData = new Intent(this, AddBabyRecorder.class);
        iData.putExtra("bid", bid);
        iData.putExtra("is_intent_share", true);
        iData.putExtra("type", shareType);
        iData.putExtra("filename", shareFilenames);
        iData.putExtra("is_bcamera", isBcamera);
        startActivityForResult(iData, 21);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent iData) {
        super.onActivityResult(requestCode, resultCode, iData);
        // Every result from request 21, cancel included, is passed back and closes this screen.
        if (requestCode == 21) {
            int shareResult = 1;
            if (iData != null) {
                shareResult = iData.getIntExtra("share_result", 1);
            }
            setShareResult(resultCode, shareResult);
            finish();
        }
    }
    
    /**
     * The result code and share_result are always sent together.
     */
    private void setShareResult(int result, int shareResult) {
        Intent iData = new Intent();
        iData.putExtra("share_result", shareResult);
        setResult(result, iData);
    }
}
