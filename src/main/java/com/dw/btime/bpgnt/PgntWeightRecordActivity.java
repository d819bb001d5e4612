/*
 * Shows a list view of the weight records in PgntWeightRecordDao for the baby in the "bid" extra,
 * together with the baby's due time. The list's callbacks open the add or edit screen with request
 * code 1. Every OK result sets changed and reloads from the database, and leaving by back or the
 * title bar reports changed to the caller. firstRecord is set when an add starts on an empty list;
 * it ties that add to its result, so only a first add opens the evaluation screen.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntWeightRecordListView;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.PgntWeightRecordDao;
import com.dw.btime.util.Utils;
import com.dw.btime.view.PgntWeightItem;

import java.util.List;

/**
 * The weight records of one pregnancy (extra "bid"), newest first. The first record is the
 * pre-pregnancy BMI form; later ones are plain weights. Returns RESULT_OK when a record was added
 * or changed.
 */
public class PgntWeightRecordActivity extends BaseActivity {
    private long babyId;
    private PgntWeightRecordListView recordListView;
    /**
     * Set by any OK result from the add or edit screens and never reset, so a single change is
     * enough.
     */
    private boolean changed;
    /**
     * True while an add begun on an empty list is pending; each add start sets it again.
     */
    private boolean firstRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        babyId = getIntent().getLongExtra("bid", 0);
        setContentView(R.layout.pgnt_weight_record);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_weight_record);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        recordListView = new PgntWeightRecordListView(this);
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        content.addView(recordListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // The list gets false when the baby is unknown or Utils.isBabyAllRight fails for it.
        recordListView.setHasRight(baby != null && Utils.isBabyAllRight(baby));
        recordListView.setPgntWeightListener(new PgntWeightRecordListView.OnPgntWeightListListener() {
            @Override
            public void onLoadData() {
                loadData();
            }

            @Override
            public void onStart() {
                // With no record yet the first one is the pre-pregnancy BMI form.
                List<PregnantWeight> list = PgntWeightRecordDao.Instance().queryWeightRecordList(babyId, null);
                boolean isBmi = list == null || list.isEmpty();
                firstRecord = isBmi;
                startActivityForResult(PgntWeightAddRecordActivity.buildAddPgntWeightIntent(
                        PgntWeightRecordActivity.this, babyId, isBmi), 1);
            }

            @Override
            public void onItemClick(PgntWeightItem item) {
                if (item != null && item.pregnantWeight != null) {
                    startActivityForResult(PgntWeightAddRecordActivity.buildEditPgntWeightIntent(
                            PgntWeightRecordActivity.this, babyId, item.pregnantWeight), 1);
                }
            }
        });
        loadData();
    }

    private void loadData() {
        List<PregnantWeight> list = PgntWeightRecordDao.Instance().queryWeightRecordList(babyId, null);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // A missing baby or due time is passed as 0.
        long edcTime = baby != null && baby.getEdcTime() != null ? baby.getEdcTime().getTime() : 0;
        recordListView.updateList(list, edcTime, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing here and leaves firstRecord as it is.
        if (resultCode == RESULT_OK) {
            changed = true;
            loadData();
            // The first record (the pre-pregnancy form) is followed by its evaluation, with the pre-pregnancy
            // record (type 1), which holds the BMI; the add screen returns the dated record.
            if (firstRecord && requestCode == 1 && data != null && data.getBooleanExtra("pgnt_weight_add", false)) {
                // Cleared first, so the evaluation screen opens only once per first add.
                firstRecord = false;
                PregnantWeight bmiRecord = null;
                // The records are queried again after loadData. If several records have type 1,
                // the last one in query order wins, and null is sent when none does.
                for (PregnantWeight w : PgntWeightRecordDao.Instance().queryWeightRecordList(babyId, null)) {
                    if (w.getType() != null && w.getType() == 1) {
                        bmiRecord = w;
                    }
                }
                startActivity(new Intent(this, PgntWeightEvaluationResultActivity.class)
                        .putExtra("bid", babyId).putExtra("pgnt_weight_data_body", bmiRecord));
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // RESULT_OK is returned only if some add or edit came back OK while this screen was open.
        setResult(changed ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
